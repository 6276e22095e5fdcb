/*
 * Runs a full-screen MIDP game shell as a state machine. The integer state decides what paint
 * draws and how keyPressed reacts, while run steps through the timed logo and splash screens and
 * renders play frames off-screen. Subclasses supply the game through the abstract hooks, which
 * this class calls when play starts, pauses, resumes, ends or the app exits. Language strings load
 * into the shared texts table before menu labels are read, and the saved score and runner count
 * from the record store decide whether the resume row is offered. Menu and in-game MIDI players
 * are created, started and torn down as the state changes, and both use one volume setting.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * States used here: 11 language menu, 12 logo, 9 splash, 8 main menu, 1 transition into play, 2
 * play, 3 and 6 scrolling text pages, 4 volume, 5 high score, 7 exit, and 10, which shows
 * drawGameOver or the pause popup. The paint and key methods read state on the UI thread while run
 * changes it on its own thread, so the shared flags are volatile.
 */
public abstract class BaseScreen extends GameCanvas implements Runnable {
    /**
     * Cached once after full-screen mode is set; drawWrappedText measures its wrap width and
     * visible rows from these values.
     */
    private int width, height;
    /**
     * Shared by every instance and filled in file order by loadTexts; entries stay null until a
     * language is loaded, so labels are read again at draw time instead of being kept.
     */
    protected static final String[] texts = new String[26];
    private static String[] langFiles = {
        "/lan/lang.en"
    };

    /**
     * langMap[k] is the langFiles index of the k-th readable language found by detectLanguages;
     * unused slots stay -1, and langCount says how many slots are filled.
     */
    private int[] langMap = {-1, -1, -1, -1, -1};
    private int langCount = 0;

    private Sprite upArrow, downArrow;
    public volatile int state;
    private Player menuPlayer = null;
    private Player bgPlayer = null;
    /**
     * musicStarted is 0 while the menu still has to start its music; highlightColor is the colour
     * of the popup text.
     */
    int musicStarted = 0, highlightColor = 0xFF7200;
    SaveStore saveStore;
    /**
     * savedData holds the record store contents, with the score as element 0 and the runner count
     * as element 1, both parsed as ints; scores is read in state 5 after loadHighScore has filled
     * it.
     */
    Vector savedData, scores;
    Timer timer;
    TimerTask timerTask;
    /**
     * Built while texts may still be null; paint in state 8 copies the current texts into this
     * array on every frame.
     */
    private String[] menuItems = {
        texts[0], texts[1], texts[2], texts[3],
        texts[4], texts[5], texts[6],
    };
    private Image volOffIcon, volOnIcon;
    /**
     * runnerCount above 0 means a saved game can be resumed, which adds the menu item at index 1.
     */
    volatile int score, runnerCount = 1, highScore, needsRedraw = 0, menuSelection, progress;
    /**
     * halted stops normal play drawing and key forwarding; quitConfirm marks the quit prompt, and
     * paused marks the popup with its star and pound choices.
     */
    volatile boolean quitConfirm, halted, paused;
    private volatile boolean running = true;
    boolean gameStarted = false;
    public Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Font popupFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font listFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private VolumeControl menuVolume, bgVolume;
    private int langSelection;
    /**
     * Set by the latest drawWrappedText call; lineCount and visibleLines bound scrollOffset on the
     * text pages, so they always reflect whichever text was drawn last.
     */
    private String[] wrappedLines;
    private int lineCount;
    private int scrollOffset;
    private int visibleLines;
    /**
     * Row spacing for the menu and language list; the arrows sit arrowMargin pixels (17) from the
     * top and bottom edges.
     */
    private int lineHeight = 15, arrowMargin = lineHeight + 2;
    private boolean soundOn = true;
    /**
     * Volume step from 0 to 5, mapped to VolumeControl level volume * 20, which gives 0 to 100.
     */
    private int volume = 5;
    private int menuTop;

    /**
     * Languages are probed first so the start state can be chosen, and the saved data is read
     * before menuSelection is set.
     */
    public BaseScreen() {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them in favour of getKeyStates.
        super(false);
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        // Menu rows start a third of the way down the screen; row i sits at menuTop + lineHeight *
        // i.
        menuTop = height / 3;
        detectLanguages();
        if (langCount == 1) {
            state = 12;
        } else {
            state = 11;
        }
        saveStore = new SaveStore();
        savedData = new Vector();
        try {
            Image upImage = Image.createImage("/up.png");
            Image downImage = Image.createImage("/down.png");
            upArrow = new Sprite(upImage, upImage.getWidth(), upImage.getHeight());
            downArrow = new Sprite(downImage, downImage.getWidth(), downImage.getHeight());
            // Both arrows are centred horizontally; the down arrow sits arrowMargin pixels above
            // the bottom edge.
            upArrow.setPosition(getWidth() / 2 - upArrow.getWidth() / 2, arrowMargin);
            downArrow.setPosition(getWidth() / 2 - upArrow.getWidth() / 2, getHeight() - arrowMargin);
            volOffIcon = Image.createImage("/vol0.png");
            volOnIcon = Image.createImage("/vol1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new BitmapFont(Image.createImage("/lan/font_bigB.png"), "1234567890", 0);
        } catch (Exception e) {
        }
        // The store is opened, read in full and closed once. If read yields null, the check below
        // falls through and row 2 stays preselected.
        if (saveStore != null && savedData != null) {
            saveStore.open("SampleGame");
            savedData = saveStore.read();
            saveStore.close();
        }
        // With saved data, a positive runner count preselects row 1, which leads to state 1;
        // otherwise row 2, a new game, is preselected.
        if (savedData != null && savedData.size() > 0) {
            score = Integer.parseInt(savedData.elementAt(0).toString());
            runnerCount = Integer.parseInt(savedData.elementAt(1).toString());
            if (runnerCount > 0) {
                menuSelection = 1;
            } else {
                menuSelection = 2;
            }
        } else {
            menuSelection = 2;
        }
        // init runs before the loop thread starts, so subclass setup is complete when run first
        // executes.
        init();
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Reads exactly 26 modified-UTF-8 strings in order into texts[0..25]. If the resource is
     * missing or shorter, reading stops at the failure and the later entries keep their previous
     * values.
     */
    private void loadTexts(String str) {
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(str);
            DataInputStream dis = new DataInputStream(is);
            for (int j = 0; j < 26; j++) {
                texts[j] = dis.readUTF();
            }
        } catch (Exception ex) {
        }
        // Closing is a separate step so that it still runs after a read failure; a null stream
        // just throws into the empty catch.
        try {
            is.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Probes five langFiles slots by reading one byte from each resource. A slot past the end of
     * the array or a missing resource throws and is skipped, so langCount counts only readable
     * files. When exactly one is found, its texts load at once and the language menu is skipped.
     */
    private void detectLanguages() {
        for (int i = 0; i < 5; i++) {
            try {
                InputStream is = getClass().getResourceAsStream(langFiles[i]);
                is.read();
                is.close();
            } catch (Exception ex) {
                continue;
            }
            // Found languages are packed in order, so langMap[0] is always the first readable
            // file.
            langMap[langCount] = i;
            langCount++;
        }
        if (langCount == 1) {
            loadTexts(langFiles[langMap[0]]);
        }
    }

    /**
     * Draws one row per found language: its icon from langIcons to the left of centre, and its
     * name from langNames indexed through langMap. The selection frame is then drawn over row
     * langSelection. Any failure, such as a missing icon, ends drawing and leaves the frame partly
     * drawn.
     */
    private void drawLanguageMenu(Graphics g) {
        try {
            String[] langNames = {"English", "Deutsch", "Español", "Italiano", "Français"};
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.setColor(0x000000);
            for (int i = 0; i < langCount; i++) {
                g.drawImage(Image.createImage("/langIcons/icon" + i + ".png"), (width / 2) - 50, (getHeight() / 4) + lineHeight * i, Graphics.HCENTER | Graphics.TOP);
                g.setColor(255, 255, 255);
                drawWrappedText(g, langNames[langMap[i]] + "", titleFont, getWidth() / 2, (getHeight() / 4) + lineHeight * i, 0, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
            }
            g.drawImage(Image.createImage("/menuRect.png"), getWidth() / 2, (getHeight() / 4) + lineHeight * langSelection, Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
        }
    }

    /**
     * Creates and realizes a MIDI player for the named file under /sound at the current volume,
     * set to loop without end (loop count -1). It does not start the player; failures are only
     * printed.
     */
    public final void prepareMenuMusic(String musicFileName) {
        InputStream musicDataStream = getClass().getResourceAsStream("/sound/" + musicFileName);
        try {
            menuPlayer = Manager.createPlayer(musicDataStream, "audio/midi");
            menuPlayer.realize();
            menuPlayer.setLoopCount(-1);
            menuVolume = (VolumeControl) menuPlayer.getControl("VolumeControl");
            menuVolume.setLevel(volume * 20);
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as prepareMenuMusic but for the in-game player; the caller starts it.
     */
    public final void prepareBackgroundMusic(String musicFileName) {
        InputStream musicDataStream = getClass().getResourceAsStream("/sound/" + musicFileName);
        try {
            bgPlayer = Manager.createPlayer(musicDataStream, "audio/midi");
            bgPlayer.realize();
            bgPlayer.setLoopCount(-1);
            bgVolume = (VolumeControl) bgPlayer.getControl("VolumeControl");
            bgVolume.setLevel(volume * 20);
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Word-wraps the text to the screen width ('&' forces a line break) and draws the visible lines.
    public final void drawWrappedText(Graphics g, String text, Font font, int left, int textTop, int bottomMargin, int highlightColor, int flags) {
        try {
            String s = text;
            // The wrap width is the space to the right of left. For centred text, left is the
            // screen centre, so lines wrap at half the screen width.
            int maxWidth = width - left;
            Font f = font;
            int textLen = s.length();
            // The first array size is three times the number of full-width lines the text spans,
            // and at least 5. For example, text 700 pixels wide with maxWidth 230 gives 700 / 230
            // = 3, times 3 = 9. The array doubles later if more lines are needed.
            int lineCapacity = f.stringWidth(s) / maxWidth * 3;
            if (lineCapacity < 5) {
                lineCapacity = 5;
            }
            String[] lines = new String[lineCapacity];
            boolean forceBreak = false;
            int lineCount = 0;
            int lineStart = 0;
            int lineEnd = 0;
            int nextWord = 0;
            // andIndex is the position of the next forced break. With no '&' it equals textLen,
            // which makes the end of the text act as a forced break, so the last line is always
            // emitted.
            int andIndex = s.indexOf('&');
            if (-1 == andIndex) {
                andIndex = textLen;
            }
            do {
                // lineEnd moves forward one space at a time. nextWord is the end of the word after
                // it, cut short by a following '&', so the width test below asks whether adding
                // that word would overflow the line.
                lineEnd = s.indexOf(' ', lineEnd + 1);
                if (-1 == lineEnd) {
                    lineEnd = textLen;
                } else {
                    nextWord = s.indexOf(' ', lineEnd + 1);
                    if (-1 == nextWord) {
                        nextWord = textLen;
                    }

                    if (andIndex != textLen) {
                        int nextAnd = s.indexOf('&', lineEnd + 1);
                        if (nextAnd < nextWord) {
                            nextWord = nextAnd;
                        }
                    }
                }
                // A '&' at or before the candidate end wins: the line ends at the '&' and andIndex
                // moves to the next one. Example: for "Hi&there", the first pass ends at 2 and
                // gives "Hi"; the second reaches textLen 8 and gives "there".
                if (andIndex <= lineEnd) {
                    forceBreak = true;
                    lineEnd = andIndex;
                    andIndex = s.indexOf('&', andIndex + 1);
                    if (-1 == andIndex) {
                        andIndex = textLen;
                    }
                }
                // A line is emitted on a forced break, or when the text up to nextWord is wider
                // than maxWidth; otherwise the loop keeps extending the current line.
                if (true == forceBreak || (maxWidth < f.substringWidth(s, lineStart, (nextWord - lineStart)))) {
                    forceBreak = false;
                    // A single word wider than the line is cut one character at a time until it
                    // fits in maxWidth - 10, which leaves room for the added hyphen. lineEnd then
                    // steps back one, so after the shared increment the next line starts at the
                    // first character not yet drawn.
                    if (maxWidth < f.substringWidth(s, lineStart, (lineEnd - lineStart))) {
                        do {
                            lineEnd = lineEnd - 1;
                        } while ((maxWidth - 10) < f.substringWidth(s, lineStart, (lineEnd - lineStart)));
                        lines[lineCount] = s.substring(lineStart, lineEnd) + "-";
                        lineEnd -= 1;
                    } else {
                        lines[lineCount] = s.substring(lineStart, lineEnd);
                    }
                    lineCount += 1;
                    // When the array is full, it doubles and the existing lines are copied across
                    // before the next line is written.
                    if (lineCount >= lineCapacity) {
                        String temp[] = new String[lineCapacity];
                        System.arraycopy(lines, 0, temp, 0, lineCapacity);
                        lineCapacity <<= 1;
                        lines = new String[lineCapacity];
                        System.arraycopy(temp, 0, lines, 0, temp.length);
                    }
                    // Skips the space or '&' that ended the line.
                    lineEnd += 1;
                    lineStart = lineEnd;
                }
            } while (lineEnd < textLen);
            // Trims the array to the lines found and publishes it, with the line count, for the
            // scroll checks in paint and keyPressed.
            String[] tempLines = new String[lineCount];
            System.arraycopy(lines, 0, tempLines, 0, lineCount);
            wrappedLines = tempLines;
            this.lineCount = wrappedLines.length;
            // Counts the rows that fit between textTop and the bottom margin. For a 320-pixel
            // screen, textTop 64, margin 30 and a 15-pixel font, that is 226 / 15 = 15.
            this.visibleLines = (height - textTop - bottomMargin) / font.getHeight();
            // Scrolling shifts all lines up by scrollOffset rows of fontHeight + 1, the same step
            // drawLines uses; drawLines then skips lines pushed above textTop.
            int drawOffset = textTop - scrollOffset * (font.getHeight() + 1);
            drawLines(g, textTop, height - bottomMargin, font, wrappedLines, highlightColor, left, drawOffset, flags);
        } catch (Exception e) {
        }
    }

    /**
     * Draws each line at y, stepping fontHeight + 1 per line, but only lines whose top lies in
     * [minY, maxY). It returns the y just after the last line.
     */
    private static int drawLines(Graphics graphic, int minY, int maxY, Font font, String[] words, int color, int x, int y, int anchor) {
        int lineHeight = font.getHeight() + 1;
        for (int i = 0; i < words.length; i++) {
            if (minY <= y && y < maxY) {
                graphic.setFont(font);
                graphic.setColor(color);
                graphic.drawString(words[i] + "", x, y, anchor);
            }
            y += lineHeight;
        }
        return y;
    }

    /**
     * Always builds a new background player, and starts it only when sound is on.
     */
    public final void startBackgroundMusic() {
        try {
            prepareBackgroundMusic("bg.mid");
            if (!soundOn) {
                if (bgPlayer != null) {
                    bgPlayer.stop();
                }
            } else if (bgPlayer != null) {
                bgPlayer.start();
            }
        } catch (MediaException me) {
            me.printStackTrace();
        }
    }

    /**
     * Stopping also deallocates the player and clears the field, so repeated calls do nothing and
     * the next prepare call creates a new player.
     */
    public final void stopMenuMusic() {
        try {
            if (menuPlayer != null) {
                menuPlayer.stop();
                menuPlayer.deallocate();
                menuPlayer = null;
            }
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same teardown as stopMenuMusic, applied to the in-game player.
     */
    public final void stopBackgroundMusic() {
        try {
            if (bgPlayer != null) {
                bgPlayer.stop();
                bgPlayer.deallocate();
                bgPlayer = null;
            }
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hooks the subclass implements. This class calls newGame when a game starts, advance when a
     * halted run continues with runnerCount above 0, and the timer, save and draw hooks at the
     * state changes below.
     */
    public abstract void newGame();

    public abstract void advance();

    abstract void startTimer();

    abstract void storeState();

    abstract void restoreState();

    abstract void drawGameOver(Graphics g);

    abstract void loadSavedGame();

    abstract void loadHighScore();

    abstract void saveHighScore();

    abstract void drawWorld(Graphics g);

    abstract void init();

    abstract void shutdown();

    abstract void stopTimer();

    abstract void drawFrame(Graphics g);

    abstract void saveGame();

    abstract void handleKey(int keyCode);

    abstract void finishFrame();

    abstract void handleKeyReleased(int keyCode);

    /**
     * Draws the screen for the current state. Several branches call repaint at the end, so those
     * screens redraw continuously while shown.
     */
    public void paint(Graphics g) {
        switch (state) {
            // One-pass transition into play: swaps music, resumes when halted is set or starts a
            // new game otherwise, then always moves to state 2.
            case 1:
                quitConfirm = false;
                stopMenuMusic();
                startBackgroundMusic();
                if (halted) {
                    restoreState();
                    halted = false;
                } else {
                    gameStarted = true;
                    newGame();
                }
                state = 2;
                startTimer();
                break;
            case 9:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, getWidth(), getHeight());
                try {
                    Image splash = Image.createImage("/splash.png");
                    g.drawImage(splash, 0, 0, Graphics.LEFT | Graphics.TOP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    drawWrappedText(g, texts[4], titleFont, getWidth() / 2, lineHeight, 0, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(Image.createImage("/vol.png"), getWidth() / 2 - volOffIcon.getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(volOffIcon, getWidth() / 2 + volOffIcon.getWidth() / 3, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    // The off icon is drawn in full, and the on icon is drawn over it through a
                    // clip volume * 16 pixels wide. At volume 3, a 48-pixel part shows as on.
                    g.setClip(getWidth() / 2 - (volOffIcon.getWidth()) / 5, getHeight() / 2 - 25, volume * 16, 55);
                    g.drawImage(volOnIcon, getWidth() / 2 + volOffIcon.getWidth() / 3, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    repaint();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            case 12:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, getWidth(), getHeight());
                try {
                    Image logo = Image.createImage("/logo.png");
                    g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            // Scrolling page for texts[14] titled texts[2]. Each arrow shows only when scrolling
            // in that direction is possible, using the counts drawWrappedText has just set.
            case 3:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, getWidth(), getHeight());
                try {
                    drawWrappedText(g, texts[14], listFont, 10, getHeight() / 5, 30, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
                    if (scrollOffset > 0) {
                        upArrow.paint(g);
                    }
                    if (scrollOffset < lineCount - visibleLines) {
                        downArrow.paint(g);
                    }
                    g.drawString(texts[2] + "", getWidth() / 2, 5, Graphics.TOP | Graphics.HCENTER);
                    repaint();
                } catch (Exception ex) {
                    return;
                }
                break;
            // Same page layout as state 3, for texts[16] titled texts[5].
            case 6:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, getWidth(), getHeight());
                try {
                    drawWrappedText(g, texts[16], listFont, 10, getHeight() / 5, 30, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
                    if (scrollOffset > 0) {
                        upArrow.paint(g);
                    }

                    // Draw down arrow if more lines below
                    if (scrollOffset < lineCount - visibleLines) {
                        downArrow.paint(g);
                    }
                    g.drawString(texts[5] + "", getWidth() / 2, 5, Graphics.TOP | Graphics.HCENTER);
                    repaint();
                } catch (Exception ex) {
                    return;
                }
                break;
            case 5:
                try {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setColor(0x000000);
                    drawWrappedText(g, texts[21], titleFont, getWidth() / 2, lineHeight, 0, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                    // loadHighScore must set scores before this frame reads it; a null scores
                    // throws into the catch and the frame ends early.
                    loadHighScore();
                    g.setColor(0xFFFFFF);
                    g.setFont(titleFont);
                    // With no stored scores "0000" is shown; scores is emptied after drawing so
                    // loadHighScore refills it each frame.
                    if (scores.size() == 0) {
                        g.drawString("0000", getWidth() / 2, getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (scores.size() > 0) {
                        g.drawString(scores.elementAt(0).toString() + "", getWidth() / 2, getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
                    }

                    scores.removeAllElements();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            case 11:
                drawLanguageMenu(g);
                break;
            case 2:
                // Outside the popups, run draws play off-screen; flushGraphics shows it from here.
                if (!halted) {
                    super.paint(g);
                }
                // Quit prompt: the world is redrawn under the popup, with the texts[8] question in
                // the highlight colour.
                if (quitConfirm && halted) {
                    try {
                        drawWorld(g);
                        g.setColor(255, 255, 255);
                        g.drawImage(Image.createImage("/popUp.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        drawWrappedText(g, texts[8] + "", popupFont, getWidth() / 2, getHeight() / 2, 0, highlightColor, Graphics.HCENTER | Graphics.TOP);
                        repaint();
                    } catch (Exception e2) {
                    }
                }
                if (paused) {
                    drawPopup(g);
                }
                // Halted with no popup is the end-of-run view, which waits for FIRE or 5 in
                // keyPressed.
                if (halted && !quitConfirm && !paused) {
                    drawWorld(g);
                    drawGameOver(g);
                    repaint();
                }
                break;
            case 8:
                // musicStarted 0 means menu music still has to be started; every path back to the menu
                // resets it to 0.
                if (musicStarted == 0) {
                    // Play music is stopped before menu music starts, so only one player runs.
                    stopBackgroundMusic();
                    try {
                        prepareMenuMusic("menu.mid");
                        if (soundOn) {
                            if (menuPlayer != null) {
                                menuPlayer.start();
                            }
                        } else if (menuPlayer != null) {
                            menuPlayer.stop();
                        }
                    } catch (MediaException me) {
                        me.printStackTrace();
                    }
                    musicStarted = 1;
                }
                try {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.drawImage(Image.createImage("/menu.png"), 0, 0, Graphics.LEFT | Graphics.TOP);
                    // Labels are refreshed from texts on every frame so that a language chosen
                    // after construction appears; rows 3 and 4 take texts[4] and texts[3].
                    menuItems[0] = texts[0];
                    menuItems[1] = texts[1];
                    menuItems[2] = texts[2];
                    menuItems[3] = texts[4];
                    menuItems[4] = texts[3];
                    menuItems[5] = texts[5];
                    menuItems[6] = texts[6];
                    g.setColor(0xFFFFFF);
                    g.setFont(titleFont);

                    // Without a resumable game (not halted, and no saved data or no runners left),
                    // row 0 is not drawn; the same condition limits menu navigation in keyPressed.
                    if (!halted && (savedData.size() <= 0 || runnerCount <= 0)) {
                        for (int i = 1; i < menuItems.length; i++) {
                            g.drawImage(Image.createImage("/icon/icon" + i + ".png"), 15, menuTop + lineHeight * i, Graphics.HCENTER | Graphics.TOP);
                            g.drawString(menuItems[i] + "", width / 4, menuTop + lineHeight * i, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        for (int i = 0; i < menuItems.length; i++) {
                            g.drawImage(Image.createImage("/icon/icon" + i + ".png"), 15, menuTop + lineHeight * i, Graphics.HCENTER | Graphics.TOP);
                            g.drawString(menuItems[i] + "", width / 4, menuTop + lineHeight * i, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // The selection frame is centred just above row menuSelection: with lineHeight
                    // 15 it sits at menuTop + 15 * menuSelection - 10.
                    g.drawImage(Image.createImage("/menuRect.png"), getWidth() / 2, menuTop + lineHeight * menuSelection - lineHeight / 2 - 3, Graphics.HCENTER | Graphics.VCENTER);
                    repaint();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            // Reached by choosing row 7 in the menu; exitGame clears running, which ends the loop
            // in run.
            case 7:
                exitGame();
                break;
            case 10:
                if (paused) {
                    drawPopup(g);
                    break;
                }
                drawGameOver(g);
                break;
            default:
                break;
        }
    }

    /**
     * Pause popup: the world behind it, the texts[7] message, and two bottom-row choices.
     * texts[19] with [*] is on the left and texts[18] with [#] on the right, matching the star and
     * pound handling in keyPressed.
     */
    private void drawPopup(Graphics g) {
        try {
            if (quitConfirm || paused) {
                drawWorld(g);
            }
            g.drawImage(Image.createImage("/popUp.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            drawWrappedText(g, texts[7] + "", popupFont, getWidth() / 2, getHeight() / 2, 0, highlightColor, Graphics.HCENTER | Graphics.TOP);
            g.setFont(popupFont);
            g.setColor(highlightColor);
            g.drawString(texts[19] + "[*]", 0, getHeight() - titleFont.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawString(texts[18] + "[#]", getWidth(), getHeight() - titleFont.getHeight(), Graphics.TOP | Graphics.RIGHT);
            repaint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops both players, then saves only when row 1 is the current menu selection. It stops the
     * timer, clears running to end the loop, and hands off to shutdown. An exception is printed
     * and skips the remaining steps.
     */
    private void exitGame() {
        try {
            stopMenuMusic();
            stopBackgroundMusic();
            if (menuSelection == 1) {
                saveGame();
            }
            stopTimer();
            running = false;
            shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving the screen in play (state 2) saves and pauses; music is always stopped and musicStarted
     * reset so the menu restarts its music later.
     */
    public void hideNotify() {
        try {
            // In state 10 the high score is saved, and paused makes paint show the popup when the
            // screen returns.
            if (state == 10) {
                saveHighScore();
                loadSavedGame();
                paused = true;
            }
            if (state == 2) {
                paused = true;
                saveGame();
                stopTimer();
            }
            if (menuPlayer != null) {
                stopMenuMusic();
            }

            if (bgPlayer != null) {
                stopBackgroundMusic();
            }

            musicStarted = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in two passes: the first block handles the language choice and star or pound during
     * play. The switch then acts on the possibly updated state, so a key that changed state above
     * can be handled again below. Exceptions in the first pass are swallowed.
     */
    public void keyPressed(int keyCode) {
        int actionKey = getGameAction(keyCode);
        getGraphics();

        try {
            if (state == 11) {
                if (actionKey == Canvas.DOWN) {
                    // Selection wraps over langFiles.length rather than langCount; with one entry,
                    // both UP and DOWN keep it at 0.
                    if (langSelection > langFiles.length - 2) {
                        langSelection = 0;
                    } else {
                        langSelection++;
                    }
                }
                if (actionKey == Canvas.UP) {
                    langSelection--;
                    if (langSelection < 0) {
                        langSelection = langFiles.length - 1;
                    }
                }
                if (actionKey == Canvas.FIRE) {
                    loadTexts(langFiles[langMap[langSelection]]);
                    state = 12;
                }
                repaint();
            }
            if (state == 2) {
                // '*' closes the pause popup or toggles the quit confirmation.
                if (keyCode == Canvas.KEY_STAR) {
                    // Paused and not halted: the timer resumes and every flag is cleared. Paused
                    // and halted: only the popup closes, and the halted view stays.
                    if (paused) {
                        if (!halted) {
                            startTimer();
                            musicStarted = 0;
                            halted = false;
                            quitConfirm = false;
                            paused = false;
                            repaint();
                        } else {
                            paused = false;
                            repaint();
                        }
                    } else {
                        // From normal play, star opens the quit prompt, which halts play and stops
                        // the music and timer; a second star cancels the prompt and restarts the
                        // timer.
                        if (!quitConfirm && !halted) {
                            quitConfirm = true;
                            halted = true;
                            musicStarted = 0;
                            stopBackgroundMusic();
                            stopTimer();
                            repaint();
                        } else if (quitConfirm) {
                            startTimer();
                            quitConfirm = false;
                            halted = false;
                            repaint();
                        }
                    }
                }
                // '#' exits from the pause popup or saves and returns to the menu
                // (state 8).
                if (keyCode == Canvas.KEY_POUND) {
                    if (paused) {
                        exitGame();
                        repaint();
                    } else {
                        // halted stays true, so the menu lists rows 0 and 1, and choosing row 1
                        // leads to state 1, which calls restoreState on the state stored here.
                        if (!halted && !quitConfirm) {
                            halted = true;
                            stopBackgroundMusic();
                            musicStarted = 0;
                            state = 8;
                            repaint();
                            stopTimer();
                            saveGame();
                            storeState();
                        }
                    }
                }

            }
        } catch (Exception re) {
        }
        switch (state) {
            case 6:
                if (actionKey == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
                    scrollOffset = 0; // reset when leaving
                    musicStarted = 0;
                    state = 8;
                    repaint();
                }
                if (actionKey == Canvas.UP) {
                    // UP needs both values positive, so it stops at offset 0; DOWN stops at
                    // lineCount - visibleLines. For example, 20 lines with 12 visible allow
                    // offsets 0 to 8.
                    if (visibleLines * scrollOffset > 0) {
                        scrollOffset--;
                    }
                } else if (actionKey == Canvas.DOWN) {
                    if (scrollOffset < lineCount - visibleLines) {
                        scrollOffset++;
                    }
                }
                repaint();
                break;
            case 2:
                // During play every key goes to handleKey, including a star that has just closed
                // the quit prompt, because the first block cleared halted before this switch ran.
                if (!halted) {
                    handleKey(keyCode);
                } else {
                    if (!paused && !quitConfirm) {
                        if (actionKey == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                            saveHighScore();
                            // runnerCount above 0 continues with advance; otherwise the run ends,
                            // scores are saved and the menu is shown with new game preselected.
                            if (runnerCount > 0) {
                                advance();
                                state = 2;
                                repaint();
                            } else {
                                halted = false;
                                musicStarted = 0;
                                state = 8;
                                repaint();
                                menuSelection = 2;
                                loadSavedGame();
                                musicStarted = 0;
                                score = 0;
                                return;
                            }
                        }
                    }
                }
                break;

            case 3:
                if (actionKey == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
                    scrollOffset = 0; // reset when leaving
                    musicStarted = 0;
                    state = 8;
                    repaint();
                }
                if (actionKey == Canvas.UP) {
                    if (visibleLines * scrollOffset > 0) {
                        scrollOffset--;
                    }
                } else if (actionKey == Canvas.DOWN) {
                    if (scrollOffset < lineCount - visibleLines) {
                        scrollOffset++;
                    }
                }
                repaint();
                break;

            case 5:
                if (actionKey == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
                    musicStarted = 0;
                    state = 8;
                    repaint();
                }
                break;

            case 4:
                if (actionKey == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
                    musicStarted = 0;
                    state = 8;
                    repaint();
                }
                // LEFT lowers the volume one step and updates any existing player. Reaching 0 also
                // turns sound off and tears down both players, so later music starts stay silent
                // until RIGHT sets soundOn again.
                if (actionKey == Canvas.LEFT) {
                    if (volume > 0) {
                        volume--;
                        if (menuPlayer != null) {
                            menuVolume.setLevel(volume * 20);
                        }
                        if (bgPlayer != null) {
                            bgVolume.setLevel(volume * 20);
                        }
                    }
                    if (volume == 0) {
                        soundOn = false;
                        stopMenuMusic();
                        stopBackgroundMusic();
                    }
                    state = 4;
                    repaint();
                } else if (actionKey == Canvas.RIGHT) {
                    // RIGHT raises the volume up to 5 and turns sound back on for the next player
                    // that starts; players stopped at volume 0 are not recreated here.
                    if (volume < 5) {
                        soundOn = true;
                        volume++;
                        if (menuPlayer != null) {
                            menuVolume.setLevel(volume * 20);
                        }
                        if (bgPlayer != null) {
                            bgVolume.setLevel(volume * 20);
                        }
                    }
                    state = 4;
                    repaint();
                }
                break;


            case 8:
                // '8' and '2' mirror DOWN and UP; the selection wraps within the
                // items currently drawn.
                if ((actionKey == Canvas.DOWN) || (keyCode == Canvas.KEY_NUM8)) {
                    // DOWN wraps from 7 back to the first selectable row: 2 without a resumable
                    // game, 1 with one.
                    if (!halted && (savedData.size() <= 0 || runnerCount <= 0)) {
                        if (menuSelection > menuItems.length - 1) {
                            menuSelection = 2;
                        } else {
                            menuSelection++;
                        }
                    } else {
                        if (menuSelection > menuItems.length - 1) {
                            menuSelection = 1;
                        } else {
                            menuSelection++;
                        }
                    }
                }

                // UP below the first selectable row wraps to menuItems.length, which is 7.
                if (actionKey == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                    menuSelection--;
                    if (!halted && (savedData.size() <= 0 || runnerCount <= 0)) {
                        if (menuSelection < 2) {
                            menuSelection = menuItems.length;
                        }
                    } else {
                        if (menuSelection <= 0) {
                            menuSelection = menuItems.length;
                        }
                    }
                }

                // Row 2 resets progress, score and runner count, and starts a new game and timer
                // at once. Every row then becomes the next state, so rows 1 to 7 lead to states 1
                // to 7.
                if ((actionKey == Canvas.FIRE) || (keyCode == Canvas.KEY_NUM5)) {
                    if (menuSelection == 2) {
                        progress = 0;
                        score = 0;
                        runnerCount = 1;
                        gameStarted = false;
                        newGame();
                        startTimer();
                        needsRedraw = 1;
                        halted = false;
                    }
                    state = menuSelection;
                    stopMenuMusic();
                }
                break;

            case 10:
                if ((keyCode == Canvas.KEY_STAR) && paused) {
                    paused = false;
                }
                if ((keyCode == Canvas.KEY_POUND) && paused) {
                    exitGame();
                }
                if ((actionKey == Canvas.FIRE) || (keyCode == Canvas.KEY_NUM5)) {
                    if (!paused) {
                        handleKey(keyCode);
                    }
                }
                break;
        }
    }

    /**
     * Blocks the loop thread; an interrupt ends the wait early and is only printed.
     */
    private static void sleep(int duration) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Game loop on its own thread: it works out the start state again, then loops until running is
     * cleared. It sleeps only in the logo and splash states.
     */
    public void run() {
        Graphics g = getGraphics();
        if (langCount == 1) {
            state = 12;
        } else {
            state = 11;
        }
        while (running) {
            // Logo for 3.5 s, then splash for 2.5 s, then the menu; both checks can pass in the
            // same loop iteration.
            if (state == 12) {
                sleep(3500);
                state = 9;
                repaint();
            }
            if (state == 9) {
                sleep(2500);
                state = 8;
                repaint();
            }
            if (state == 10) {
                repaint();
            }

            if (state == 2) {
                // needsRedraw works as a frame request: each time it is set, one drawFrame,
                // finishFrame and flushGraphics pass runs into the off-screen buffer g, and the
                // flag is cleared.
                if (!halted && needsRedraw > 0) {
                    needsRedraw = 0;
                    drawFrame(g);
                    finishFrame();
                    flushGraphics();
                }
                // While halted, the end-of-run view or the popup is redrawn on every loop pass.
                if (halted && !quitConfirm && !paused) {
                    drawWorld(g);
                    drawGameOver(g);
                    repaint();
                }
                if (halted && paused) {
                    drawPopup(g);
                    repaint();
                }
            }
        }
    }

    protected void keyReleased(int keyCode) {
        getGameAction(keyCode);
        getGraphics();
        // Key releases reach the subclass only in state 2 while halted is false.
        if (state == 2 && !halted) {
            handleKeyReleased(keyCode);
        }
    }

    /**
     * Repeated keys are not forwarded to the subclass.
     */
    protected void keyRepeated(int keyCode) {
        getGameAction(keyCode);
        getGraphics();
    }
}
