/*
 * Runs a side-scrolling runner game built from javax.microedition lcdui Sprites. startTimer
 * schedules a TickTask every 100 ms. drawFrame advances one step: death handling, scoring,
 * climbing and dropping, scrollWorld, then coin, obstacle and platform hits, and it ends by
 * painting through drawWorld. Two ground platforms leapfrog each other, and each respawns past the
 * other's right end with a random palette that is known only from its width. FIRE swaps the runner
 * between two palettes, which decides which platform palette carries it and which coins it can
 * take. runnerCount counts the runner plus its visible followers. newGame builds everything,
 * storeState and restoreState drop and rebuild sprites, and four methods keep saved-game and
 * best-score data in saveStore.
 */
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends BaseScreen {
    /**
     * Used only by shutdown, to end the application.
     */
    private EMidlet midlet;

    /**
     * Light-palette runner sheet, cut by newGame, restoreState and the FIRE handler into 6 columns
     * and 2 rows, which gives 12 frames. drawFrame uses frames 0 to 7 for running, 8 and 9 for
     * climbing, 10 for dropping and 11 for ducking. The frame count above 5 is also how drawFrame
     * tells this sheet from the fall sheet.
     */
    private Image runnerImage = null;

    /**
     * Same layout as runnerImage. The palette switch and restoreState use it while lightMode is
     * off.
     */
    private Image runnerDarkImage = null;

    /**
     * Follower sheets are cut into 6 columns of one row. drawFrame runs frames 0 to 3 in a loop
     * and uses 4 and 5 while climbing or dropping. The plain image is used while lightMode is on,
     * and the Dark one while it is off.
     */
    private Image nearFollowerImage = null;

    private Image nearFollowerDarkImage = null;

    private Image farFollowerImage = null;

    private Image farFollowerDarkImage = null;

    /**
     * Obstacle kinds are told apart at collision and restore time only by their frame width, so
     * each kind needs a width of its own. The Dark variants are placed on dark-width platforms and
     * the Light variants on light-width ones.
     */
    private Image obstacleDarkImage = null;

    private Image obstacleLightImage = null;

    /**
     * obstacleImage goes on dark-width platforms and obstacleAltImage on light-width ones. These
     * are the only kinds that ducking lets the runner pass. Each has a splash image drawn
     * splashOffset pixels to its right.
     */
    private Image obstacleImage = null;

    private Image obstacleAltImage = null;

    private Image splashObstacleImage = null;

    private Image splashObstacleAltImage = null;

    /**
     * Spike ball sheets have spikeFrameCount frames in one row and spike sheets have 5, so their
     * frame width is the sheet width divided by that count. The same division is repeated wherever
     * a width is compared.
     */
    private Image spikeBallLightImage = null;

    private Image spikeBallDarkImage = null;

    private Image spikeLightImage = null;

    private Image spikeDarkImage = null;

    /**
     * A coin with this image is collected only in reverseMode. A coin with coinLightImage is
     * collected only when collisionEnabled is set. A powerImage coin is collected in either mode.
     */
    private Image coinDarkImage = null;

    private Image coinLightImage = null;

    private Image powerImage = null;

    /**
     * Platform sheets hold two frames stacked vertically, half the image height each. The first
     * width of a palette table shows frame 0 and the second shows frame 1. Dark-width platforms
     * use whiteFramesImage and light-width ones use blackFramesImage.
     */
    private Image blackFramesImage = null;

    private Image whiteFramesImage = null;

    /**
     * Full-size backgrounds. The white one is used while lightMode is on and the black one
     * otherwise. Two sprites share the chosen image so it can wrap.
     */
    private Image blackBgImage = null;

    private Image whiteBgImage = null;

    /**
     * Five-frame fall sheet that replaces the runner sheet when the last runner is lost while
     * knockedOff. The Alt sheet is used while lightMode is off.
     */
    private Image manFallImage = null;

    private Image manFallAltImage = null;

    int scoreCount = 0;

    /**
     * drawFrame steps timed obstacle animations once this exceeds 2 and then sets it back to 0.
     */
    int animTick = 0;

    /**
     * Next frame of the fall sheet. drawFrame raises it up to 5 and ends the game once the frame
     * on screen passes 3.
     */
    private int fallFrame = 0;

    /**
     * Counts platform respawns in scrollWorld; newGame sets it back to 0.
     */
    private int spawnCount = 0;

    /**
     * Fuel of the rocket ride, drawn as a bar this many pixels wide; 50 fills the bar's 50-pixel
     * outline. scrollWorld ends the ride once it drops below 0 and refills it to 50.
     */
    int rocketFuel = 50;

    /**
     * Frame count of the spike ball sheets. In drawFrame an obstacle whose frame sequence is
     * exactly this long steps its animation every tick.
     */
    private int spikeFrameCount = 4;

    /**
     * bgOffsetLeft and bgOffsetRight keep the two background x positions from storeState until
     * restoreState places the new background sprites there.
     */
    private int bgOffsetLeft;

    private int bgOffsetRight;

    /**
     * coinX, coinY and coinWidth carry coin 0 across storeState and restoreState, and coinWidth
     * picks the coin image on rebuild. newGame also uses coinX as the first coin's start x.
     */
    private int coinX = 120;

    private int coinY = 150;

    private int coinWidth = 16;

    /**
     * Vertical spacing of coin rows: a coin sits at coinBaseY minus a whole number of coinSteps.
     */
    private int coinStep = 16;

    /**
     * Next running frame, counted 0 to 7 and wrapped when it reaches 8.
     */
    private int runFrame;

    int plusCount = 0;

    /**
     * A drop moves the runner only once climbFrames has reached this value. The platform checks
     * set climbFrames to it when the runner must fall at once.
     */
    private int climbFrameLimit = 2;

    /**
     * While bonusDone is false drawWorld shows "+10" over the runner. Once bonusTimer exceeds 2,
     * drawWorld clears it and sets bonusDone again.
     */
    int bonusTimer = 0;

    /**
     * joinedTextTimer and lostTextTimer keep their messages up while below 30. Each message
     * restarts its timer when it is raised.
     */
    int joinedTextTimer = 0;

    int lostTextTimer = 0;

    /**
     * progress thresholds for platform sizes in scrollWorld. newGame sets them to 100, 500 and
     * 1000, and higher tiers allow taller and more varied platforms.
     */
    private int difficultyThreshold1 = 0;

    private int difficultyThreshold2 = 0;

    private int difficultyThreshold3 = 0;

    /**
     * Fill grey level of a platform, 0 or 255, with its outline drawn in the opposite level.
     * Dark-width platforms get 0 and light-width ones 255.
     */
    private int topPlatformColor = 0;

    private int bottomPlatformColor = 255;

    /**
     * Score thresholds that choose the obstacle kind when a platform respawns. newGame sets them
     * to 50, 150, 300, 400 and 500.
     */
    private int stageThreshold1 = 0;

    private int stageThreshold2 = 0;

    private int stageThreshold3 = 0;

    private int stageThreshold4 = 0;

    private int stageThreshold5 = 0;

    /**
     * Pixels the world moves left per tick. newGame sets 10, finishFrame adds one at set progress
     * values, advance sets 20, and the knocked-off death sets 0 to freeze the scene.
     */
    private int scrollSpeed = 1;

    /**
     * Start positions of the runner and followers. storeState overwrites them with the sprites'
     * last positions so that restoreState can put the new sprites back there.
     */
    private int runnerStartX = 15;

    private int runnerStartY;

    private int nearFollowerStartX = 15;

    private int farFollowerStartX;

    /**
     * Number of entries of coins that drawFrame and drawWorld walk; newGame builds one coin.
     */
    private int coinCount = 1;

    /**
     * Obstacle slots in play. newGame sets two, slot 0 tied to the top platform and slot 1 to the
     * bottom one, matching the two entries of obstacleHit.
     */
    private int obstacleCount = 1;

    /**
     * Once above 200, the next coin that leaves the screen comes back as a power-up and the timer
     * restarts. It is also cleared when the rocket flies off the right edge.
     */
    int powerTimer = 0;

    int pauseCountdown = 0;

    /**
     * Ticks since the last point. drawFrame adds a point and clears it once it exceeds 3, or once
     * it exceeds 0 during a rocket ride.
     */
    int scoreTicks = 0;

    int tapCount = 0;

    int ticks = 0;

    /**
     * Pixels per tick for climbing, dropping, the knocked-off sink and the falling follower icon;
     * newGame sets 10.
     */
    private int climbSpeed = 0;

    /**
     * drawFrame clears it on every climbing tick.
     */
    int climbTimer = 0;

    /**
     * Climbing ticks since the climb key went down. The first tick shows frame 8 and later ones
     * frame 9, and drop movement waits until it reaches climbFrameLimit.
     */
    private int climbFrames = 0;

    private int nearFollowerStartY;

    private int farFollowerStartY;

    /**
     * Frame widths of obstacle slots 0 and 1 saved by storeState. restoreState rebuilds each slot
     * with the image whose frame width matches.
     */
    private int obstacleWidthA;

    private int obstacleWidthB;

    /**
     * Positions of obstacle slots 0 and 1 saved by storeState for restoreState.
     */
    private int obstacleAX;

    private int obstacleAY;

    /**
     * 1 when the slot was visible at storeState time, else 0.
     */
    private int obstacleAVisible = 0;

    private int obstacleBVisible = 0;

    private int obstacleBX;

    private int obstacleBY;

    /**
     * drawWorld shows one stage message while this lies strictly inside each window 200 to 220,
     * 600 to 620, 1100 to 1120, 1600 to 1620 and 4000 to 4020, unless the game is over.
     */
    int scoreMilestone = 0;

    /**
     * Starting values only: newGame recomputes x, y, width and height of both platforms before
     * play.
     */
    private int bottomPlatformX = getWidth() - 50;

    private int bottomPlatformY = getHeight() - 100;

    private int bottomPlatformWidth = 250;

    private int bottomPlatformHeight = 100;

    private int topPlatformWidth = 300;

    private int topPlatformHeight = 100;

    private int topPlatformX = 0;

    private int topPlatformY = getHeight() - 100;

    /**
     * Platform widths for one platform palette. Platforms are told apart only by testing their
     * width against this table, so its values must never appear in darkPlatformWidths.
     */
    private int[] lightPlatformWidths = {293, 245, 293, 245, 293, 245};

    /**
     * Widths for the other platform palette. They must stay distinct from lightPlatformWidths, or
     * the collision code cannot tell which palette a platform has.
     */
    private int[] darkPlatformWidths = {267, 240, 267, 267, 240, 240};

    /**
     * Pixels a platform's fill is inset at left, right and top, and how far sprites sink into a
     * platform top. newGame raises it to 5 for play.
     */
    private int platformInset = 2;

    /**
     * Baseline of coin rows: a power-up sits one or two coinSteps above it, and a coin two to
     * four.
     */
    private int coinBaseY = 85;

    /**
     * Heights a respawned platform can take. Its top is getHeight() minus the height, so a taller
     * platform stands higher.
     */
    private int[] platformHeights = {30, 40, 70, 50, 75, 65};

    /**
     * Gaps between platforms. The index is abs(nextInt() % 6), which ranges over 0 to 5.
     */
    private int[] platformGaps = {32, 19, 11, 24, 27, 5, 8};

    /**
     * Spot where the rocket sits during a ride; it returns here after flying off the right edge.
     */
    private int rocketX = 16;

    private int rocketY = 30;

    /**
     * HUD bar geometry: a 7 by 22 outline at (barX, barPadding), with a black fill that grows
     * upward as barTop falls and barFill rises.
     */
    private int barX = 18;

    private int barPadding = 4;

    private int barFill = 0;

    private int barHeight = 23;

    /**
     * Starts at barHeight + barPadding = 27. drawFrame lowers it by one per qualifying tick while
     * it is at least 7, so after 21 steps it is 6 with barFill 21. drawWorld then treats barTop <=
     * 6 as a full bar.
     */
    private int barTop = barHeight + barPadding;

    /**
     * x distance from a splash-type obstacle to its splash sprite.
     */
    private int splashOffset = 15;

    /**
     * Highest y the runner may reach by climbing; reaching it turns the climb into a drop.
     */
    private int climbLimitY = 10;

    int tickCounter = 0;

    private boolean climbing = false;

    private boolean dropping = false;

    /**
     * Latched after a side hit so that the side checks charge only once. It is cleared when the
     * runner is put back above the screen or a new game starts.
     */
    private boolean hitSide = false;

    /**
     * Every assignment sets lightMode and darkBackground to opposite values. lightMode picks the
     * light images and the palette switch direction, and darkBackground picks the black screen
     * fill in drawWorld.
     */
    private boolean lightMode = true;

    private boolean darkBackground = false;

    /**
     * Every assignment sets collisionEnabled and reverseMode to opposite values. With
     * collisionEnabled the runner stands on light-width platforms and takes light coins. With
     * reverseMode it stands on dark-width platforms and takes dark coins. Touching the other
     * palette's platform costs a runner.
     */
    private boolean collisionEnabled = true;

    private boolean reverseMode = false;

    /**
     * One hit latch per obstacle slot, so a single overlap costs runnerCount only once. The slot is
     * cleared when its platform respawns.
     */
    private boolean[] obstacleHit = {false, false};

    /**
     * Raised when runnerCount reaches 0 or the runner drops below the screen. drawFrame clears it
     * once that death or reset has been handled.
     */
    boolean dead = false;

    boolean bonusDone = true;

    /**
     * True during a rocket ride, started by a power-up coin. The ride ends when fuel runs out or
     * on FIRE.
     */
    boolean rocketActive = false;

    private boolean hintShown = false;

    /**
     * True while the HUD follower icon falls toward the runner. drawWorld adds a runner when the
     * icon's y passes the runner's.
     */
    private boolean followerIconDescending = false;

    /**
     * Stops scoring and shows the game-over pop-up through drawWorld.
     */
    private boolean gameOver = false;

    /**
     * Set on every tick without a ride and cleared only by newGame. It lets a visible rocket fly
     * right 10 pixels a tick until it leaves the screen.
     */
    private boolean rocketLaunched = false;

    /**
     * Set by any hit. It keeps further platform checks off and drives the falling-follower
     * animation until the runner is reset or the death is handled.
     */
    private boolean hurtThisFrame = false;

    /**
     * Set by an obstacle hit. The runner then sinks by climbSpeed per tick, is painted in front of
     * the platforms, and is skipped by platform checks until it is reset.
     */
    private boolean knockedOff = false;

    /**
     * Marks a fall below the screen while a follower is still shown. drawFrame takes a runner for
     * it on a later tick and clears it.
     */
    private boolean fellOff = false;

    /**
     * Held while the down key is down. It shows frame 11 and lets obstacleImage and
     * obstacleAltImage pass without a hit.
     */
    private boolean ducking = false;

    /**
     * Set when the fall animation starts. storeState then clears halted and sets menuSelection to
     * 2.
     */
    private boolean shownGameOver = false;

    boolean showLostText = false;

    boolean showJoinedText = false;

    /**
     * While set, scrollWorld hides every obstacle each tick, so a runner put back above the screen
     * does not land on a hazard. It clears once tickCounter passes 50.
     */
    boolean resetPending = false;

    private Sprite runnerSprite;

    private Sprite nearFollowerSprite;

    private Sprite farFollowerSprite;

    /**
     * Copy of the near follower sprite, used as the HUD icon that drops down to join the runner
     * when the bar fills.
     */
    private Sprite followerIconSprite;

    private Sprite rocketSprite;

    private Sprite topPlatformSprite;

    private Sprite bottomPlatformSprite;

    /**
     * Copy of the far follower sprite, shown falling 15 pixels a tick after a hit.
     */
    private Sprite followerFallSprite;

    /**
     * Two copies of the background laid side by side and wrapped by scrollWorld so the scroll
     * never shows a gap.
     */
    private Sprite backgroundSprite;

    private Sprite backgroundSprite2;

    /**
     * splashSprite goes with obstacle slot 0 and splashSprite2 with slot 1. drawFrame shows them
     * only beside splash-type obstacles.
     */
    private Sprite splashSprite;

    private Sprite splashSprite2;

    /**
     * Holds the last coin built; the live coins are the entries of coins.
     */
    private Sprite coinSprite;

    private Sprite obstacleSprite;

    /**
     * Slot i pairs with obstacleHit[i] and with the platform respawn that refills it.
     */
    private Vector obstacles;

    private Vector coins;

    /**
     * Created anew by each newGame. It drives every platform, obstacle and coin choice.
     */
    private Random random;

    /**
     * Loads the saved game record once, so loadSavedGame can later tell whether a resumable game
     * exists.
     */
    public GameScreen(EMidlet gameMidlet) {
        midlet = gameMidlet;
        saveStore.open("SampleGame");
        // loadSavedGame does nothing while savedData is null, so reading it here is what lets a
        // later newGame restore a saved run.
        savedData = saveStore.read();
        saveStore.close();
    }

    /**
     * Readies the menu and background tracks. finishFrame stops the menu track and starts the
     * background track when play begins.
     */
    public final void init() {
        prepareMenuMusic("menu.mid");
        prepareBackgroundMusic("bg.mid");
    }

    /**
     * Pop-up shown when runnerCount has run out. It loads the image on every call, and any failure
     * is swallowed so that drawing goes on.
     */
    public final void drawGameOver(Graphics graphics) {
        try {
            if (runnerCount <= 0) {
                graphics.setColor(255, 255, 255);
                graphics.setFont(titleFont);
                graphics.drawImage(Image.createImage("/popUp.png"), getWidth() / 2, getHeight() / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
                drawWrappedText(graphics, "" + texts[10], popupFont, getWidth() / 2, getHeight() / 5, 0, highlightColor,
                        Graphics.HCENTER | Graphics.TOP);
                // Requests another paint, so the pop-up keeps being redrawn while no runners are
                // left.
                repaint();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Advances the game by one step, then paints it. Any exception ends the step early, skips
     * drawWorld and is printed. The game logic runs only once gameStarted is set, but painting
     * happens either way so that the start pop-up appears.
     */
    public final void drawFrame(Graphics graphics) {
        try {
            if (gameStarted) {
                // Death is handled only in play state with no menus open. A hit taken while
                // flagged as knockedOff plays the fall animation first; otherwise the game goes
                // straight to the paused state.
                if (state == 2 && !quitConfirm && !paused && dead && runnerCount <= 0) {
                    if (knockedOff) {
                        shownGameOver = true;
                        if (lightMode) {
                            // Switch to the five-frame fall sheet. From the next tick
                            // getFrameSequenceLength() is 5, so the fall branch below runs instead
                            // of the movement code, and scrollSpeed 0 stops the scrolling.
                            runnerSprite.setImage(manFallImage, manFallImage.getWidth() / 5,
                                    manFallImage.getHeight());
                        } else {
                            runnerSprite.setImage(manFallAltImage, manFallAltImage.getWidth() / 5,
                                    manFallAltImage.getHeight());
                        }
                        runnerSprite.setFrame(0);
                        scrollSpeed = 0;
                        fallFrame = 0;
                        hurtThisFrame = false;
                        dead = false;
                    } else if (dead) {
                        halted = true;
                        hurtThisFrame = false;
                        dead = false;
                        gameOver = true;
                        dropping = true;
                        runnerCount = 0;
                        stopBackgroundMusic();
                        musicStarted = 0;
                    }
                }
                // While shown, the rocket cycles frames 0 to 2.
                if (rocketSprite.isVisible()) {
                    rocketSprite.nextFrame();
                    if (rocketSprite.getFrame() > 2) {
                        rocketSprite.setFrame(0);
                    }
                }
                // The bar fills one step per tick while score is a multiple of 15. A score that
                // stays on such a value for several ticks adds several steps, and score 0 counts
                // as a multiple, so the bar rises every tick at the start of a run with fewer than
                // three runners.
                if (runnerCount < 3 && score % 15 == 0 && barTop >= barPadding + 3) {
                    barTop--;
                    barFill++;
                }
                if (!gameOver) {
                    // Under the rocket every tick scores a point; otherwise a point is
                    // scored only once scoreTicks exceeds 3.
                    if (rocketActive) {
                        if (scoreTicks > 0) {
                            score++;
                            scoreTicks = 0;
                        }
                    } else if (scoreTicks > 3) {
                        score++;
                        scoreTicks = 0;
                    }
                }
                // Dropping below the screen bottom starts a reset. If runnerCount is still
                // positive, the runner is put back above the screen and the follower sprites that
                // match the remaining count are shown again.
                if (runnerSprite.getY() > getHeight() && !dead) {
                    dead = true;
                    resetPending = true;
                    if (runnerCount > 0) {
                        // y = -getHeight() / 2 puts the runner half a screen above the top: on a
                        // 320-pixel-high screen it restarts at -160 and falls back in.
                        runnerSprite.setPosition(runnerSprite.getX(), -getHeight() / 2);
                        fellOff = false;
                        hurtThisFrame = false;
                        if (knockedOff) {
                            knockedOff = false;
                        }
                        hitSide = false;
                        // The shown followers are made to match runnerCount: at 2 only the near
                        // follower, at 1 neither.
                        if (runnerCount == 2) {
                            farFollowerSprite.setVisible(false);
                            nearFollowerSprite.setVisible(true);
                        }
                        if (runnerCount == 1) {
                            farFollowerSprite.setVisible(false);
                            nearFollowerSprite.setVisible(false);
                        }
                        // dead is cleared only when runners remain. With none left it stays true,
                        // so the death handling at the top of the next tick runs.
                        dead = false;
                    }
                }
                // A sequence longer than 5 means the runner still uses its 12-frame run sheet; the
                // 5-frame fall sheet takes the else branch.
                if (runnerSprite.getFrameSequenceLength() > 5) {
                    // The climb moves one pixel at a time, up to climbSpeed pixels, so it stops
                    // exactly at climbLimitY. From y 25 with climbSpeed 10 the runner reaches 15.
                    // On the next tick it reaches 10, and the remaining steps switch to dropping.
                    if (climbing) {
                        climbFrames++;
                        if (climbFrames < 2) {
                            runnerSprite.setFrame(8);
                            nearFollowerSprite.setFrame(4);
                            farFollowerSprite.setFrame(4);
                        } else {
                            runnerSprite.setFrame(9);
                            nearFollowerSprite.setFrame(5);
                            farFollowerSprite.setFrame(5);
                        }
                        for (int i = 0; i < climbSpeed; i++) {
                            if (runnerSprite.getY() > climbLimitY) {
                                runnerSprite.move(0, -1);
                                nearFollowerSprite.move(0, -1);
                                farFollowerSprite.move(0, -1);
                            } else {
                                climbing = false;
                                dropping = true;
                            }
                        }
                        climbTimer = 0;
                    } else if (dropping) {
                        runnerSprite.setFrame(10);
                        nearFollowerSprite.setFrame(5);
                        farFollowerSprite.setFrame(5);
                        for (int i = 0; i < climbSpeed; i++) {
                            if (climbFrames > climbFrameLimit - 1) {
                                runnerSprite.move(0, 1);
                                nearFollowerSprite.move(0, 1);
                                farFollowerSprite.move(0, 1);
                            }
                        }
                    } else {
                        // Running shows runFrame 0 to 7 in turn, and each visible follower steps
                        // through frames 0 to 3.
                        if (runFrame == 8) {
                            runFrame = 0;
                        }
                        runnerSprite.setFrame(runFrame);
                        runFrame++;
                        if (nearFollowerSprite.isVisible()) {
                            nearFollowerSprite.nextFrame();
                        }
                        if (farFollowerSprite.isVisible()) {
                            farFollowerSprite.nextFrame();
                        }
                        if (nearFollowerSprite.getFrame() > 3) {
                            nearFollowerSprite.setFrame(0);
                        }
                        if (farFollowerSprite.getFrame() > 3) {
                            farFollowerSprite.setFrame(0);
                        }
                    }
                    // Ducking overrides whichever frame was chosen above.
                    if (ducking) {
                        runnerSprite.setFrame(11);
                    }
                    // A knocked-off runner sinks by climbSpeed each tick, whatever the climb
                    // state, until it falls below the screen and is reset.
                    if (knockedOff) {
                        runnerSprite.move(0, climbSpeed);
                    }
                    if (followerIconDescending) {
                        followerIconSprite.move(0, climbSpeed);
                    }
                } else {
                    // Fall sheet: the frame shown follows fallFrame while below 5, and the game
                    // ends once frame 4 shows. Traced from fallFrame 0, ticks show frames 0, 1, 2,
                    // 3 and 4, and the fifth tick sets gameOver, halted and dropping and stops the
                    // music.
                    if (runnerSprite.getFrame() < 5) {
                        runnerSprite.setFrame(fallFrame);
                    }
                    if (fallFrame < 5) {
                        fallFrame++;
                    }
                    if (runnerSprite.getFrame() > 3) {
                        halted = true;
                        dead = false;
                        gameOver = true;
                        dropping = true;
                        stopBackgroundMusic();
                        musicStarted = 0;
                    }
                }
                // scrollWorld moves and respawns everything before hits are tested, so the
                // collisions below use this tick's positions.
                scrollWorld();
                // gs4 is this same object; the rest of the step reaches fields through it.
                GameScreen gs4 = this;
                // A splash shows only beside a visible splash-type obstacle that has entered the
                // screen. Any other obstacle in the slot hides the splash once it is on screen,
                // and one still off to the right leaves the splash as it was.
                Sprite splashTarget = (Sprite) gs4.obstacles.elementAt(0);
                if (splashTarget.isVisible() && splashTarget.getWidth() == gs4.obstacleImage.getWidth()) {
                    if (splashTarget.getX() < gs4.getWidth()) {
                        gs4.splashSprite.setVisible(true);
                    }
                } else if (splashTarget.isVisible() && splashTarget.getWidth() == gs4.obstacleAltImage.getWidth()) {
                    if (splashTarget.getX() < gs4.getWidth()) {
                        gs4.splashSprite.setVisible(true);
                    }
                } else if (splashTarget.getX() < gs4.getWidth()) {
                    gs4.splashSprite.setVisible(false);
                }
                // Same rule for obstacle slot 1 and splashSprite2.
                Sprite splashTarget2 = (Sprite) gs4.obstacles.elementAt(1);
                if (splashTarget2.isVisible() && splashTarget2.getWidth() == gs4.obstacleImage.getWidth()) {
                    if (splashTarget2.getX() < gs4.getWidth()) {
                        gs4.splashSprite2.setVisible(true);
                    }
                } else if (splashTarget2.isVisible() && splashTarget2.getWidth() == gs4.obstacleAltImage.getWidth()) {
                    if (splashTarget2.getX() < gs4.getWidth()) {
                        gs4.splashSprite2.setVisible(true);
                    }
                } else if (splashTarget2.getX() < gs4.getWidth()) {
                    gs4.splashSprite2.setVisible(false);
                }
                // Coins are told apart by width. A light coin counts only when collisionEnabled is
                // set, a dark coin only in reverseMode, and a power-up sets rocketFuel to 50 and
                // starts the ride. A collected coin is only hidden; because Sprite.collidesWith is
                // false for a hidden sprite it cannot score twice, and scrollWorld shows it again
                // after it leaves the left edge.
                for (int i = 0; i < gs4.coinCount; i++) {
                    Sprite coin = (Sprite) gs4.coins.elementAt(i);
                    if (gs4.runnerSprite.collidesWith(coin, true)) {
                        if (coin.getWidth() == gs4.coinLightImage.getWidth()) {
                            if (gs4.collisionEnabled) {
                                coin.setVisible(false);
                                gs4.bonusDone = false;
                                gs4.score += 10;
                            }
                        } else if (coin.getWidth() == gs4.powerImage.getWidth()) {
                            coin.setVisible(false);
                            gs4.rocketFuel = 50;
                            gs4.rocketActive = true;
                        } else if (coin.getWidth() == gs4.coinDarkImage.getWidth() && gs4.reverseMode) {
                            coin.setVisible(false);
                            gs4.bonusDone = false;
                            gs4.score += 10;
                        }
                    }
                }
                // Animation speed depends on frame count. Spike balls, with spikeFrameCount
                // frames, step every tick, and spikes, with 5, step once animTick exceeds 2. A
                // spike ball also meets the length > 3 test, so on a timed tick it steps twice.
                for (int i = 0; i < gs4.obstacles.size(); i++) {
                    Sprite obstacle = (Sprite) gs4.obstacles.elementAt(i);
                    if (obstacle.getFrameSequenceLength() == gs4.spikeFrameCount) {
                        obstacle.nextFrame();
                    }
                    if (obstacle.getFrameSequenceLength() > gs4.spikeFrameCount && gs4.animTick > 2) {
                        obstacle.nextFrame();
                        gs4.animTick = 0;
                    }
                    if (obstacle.getFrameSequenceLength() > 3 && gs4.animTick > 2) {
                        obstacle.nextFrame();
                        gs4.animTick = 0;
                    }
                    // A visible pixel-level overlap costs a runner unless obstacleHit[i] is
                    // already latched. Each kind that hurts latches the slot, lowers runnerCount,
                    // raises hurtThisFrame and knockedOff, and restarts the lost text. At zero
                    // runners it also sets dead.
                    if (obstacle.isVisible() && gs4.runnerSprite.collidesWith(obstacle, true) && !gs4.obstacleHit[i]) {
                        if (obstacle.getWidth() == gs4.obstacleLightImage.getWidth()
                                || obstacle.getWidth() == gs4.obstacleDarkImage.getWidth()) {
                            gs4.obstacleHit[i] = true;
                            gs4.runnerCount--;
                            gs4.hurtThisFrame = true;
                            gs4.showLostText = true;
                            gs4.lostTextTimer = 0;
                            gs4.knockedOff = true;
                            if (gs4.runnerCount <= 0) {
                                gs4.dead = true;
                            }
                        } else if (obstacle.getWidth() == gs4.obstacleImage.getWidth()
                                || obstacle.getWidth() == gs4.obstacleAltImage.getWidth()) {
                            // Ducking passes these kinds without latching the slot, so standing up
                            // while still overlapping one costs a runner.
                            if (!gs4.ducking) {
                                gs4.obstacleHit[i] = true;
                                gs4.runnerCount--;
                                gs4.hurtThisFrame = true;
                                gs4.showLostText = true;
                                gs4.lostTextTimer = 0;
                                gs4.knockedOff = true;
                                if (gs4.runnerCount <= 0) {
                                    gs4.dead = true;
                                }
                            }
                        } else if (obstacle.getWidth() == gs4.spikeBallDarkImage.getWidth() / gs4.spikeFrameCount
                                || obstacle.getWidth() == gs4.spikeBallLightImage.getWidth() / gs4.spikeFrameCount) {
                            // Spikes and spike balls are matched by frame width, so the sheet
                            // width is divided by its frame count before comparing.
                            gs4.obstacleHit[i] = true;
                            gs4.runnerCount--;
                            gs4.hurtThisFrame = true;
                            gs4.showLostText = true;
                            gs4.lostTextTimer = 0;
                            gs4.knockedOff = true;
                            if (gs4.runnerCount <= 0) {
                                gs4.dead = true;
                            }
                        } else if (obstacle.getWidth() == gs4.spikeDarkImage.getWidth() / 5
                                || obstacle.getWidth() == gs4.spikeLightImage.getWidth() / 5) {
                            gs4.obstacleHit[i] = true;
                            gs4.runnerCount--;
                            gs4.hurtThisFrame = true;
                            gs4.showLostText = true;
                            gs4.lostTextTimer = 0;
                            gs4.knockedOff = true;
                            if (gs4.runnerCount <= 0) {
                                gs4.dead = true;
                            }
                        }
                    }
                }
                gs4.runnerSprite.getY();
                gs4.runnerSprite.getHeight();
                // A fall flagged on an earlier tick costs one runner here, once.
                if (gs4.fellOff) {
                    gs4.runnerCount--;
                    gs4.fellOff = false;
                }
                // Platform checks are skipped on a tick when a hit has already happened or the
                // runner is flagged as knockedOff, so one tick never charges twice.
                if (!gs4.hurtThisFrame && !gs4.knockedOff) {
                    // The runner must overlap the platform box, and its right edge must lie
                    // strictly inside the platform's x span. For a platform at x 100 and 267 wide,
                    // the right edge must be between 101 and 366, so a runner whose right edge has
                    // passed the end no longer stands on it.
                    if (gs4.runnerSprite.collidesWith(gs4.topPlatformSprite, false)
                            && gs4.runnerSprite.getX() + gs4.runnerSprite.getWidth() > gs4.topPlatformX
                            && gs4.runnerSprite.getX() + gs4.runnerSprite.getWidth() < gs4.topPlatformX
                            + gs4.topPlatformWidth) {
                        // A light width carries the runner when collisionEnabled is set and costs
                        // a runner in reverseMode.
                        if (gs4.topPlatformWidth == gs4.lightPlatformWidths[0]
                                || gs4.topPlatformWidth == gs4.lightPlatformWidths[1]
                                || gs4.topPlatformWidth == gs4.lightPlatformWidths[2]
                                || gs4.topPlatformWidth == gs4.lightPlatformWidths[3]
                                || gs4.topPlatformWidth == gs4.lightPlatformWidths[4]
                                || gs4.topPlatformWidth == gs4.lightPlatformWidths[5]) {
                            if (gs4.collisionEnabled) {
                                gs4.dropping = false;
                                // Landing puts each sprite's bottom 3 * platformInset / 2 below
                                // the platform top: with platformInset 5 that is 15 / 2 = 7
                                // pixels, hidden behind the platform fill. Hidden followers are
                                // moved too, so they are in place when shown.
                                gs4.runnerSprite.setPosition(gs4.runnerSprite.getX(),
                                        gs4.topPlatformSprite.getY()
                                                - gs4.runnerSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.nearFollowerSprite.setPosition(gs4.nearFollowerSprite.getX(),
                                        gs4.topPlatformSprite.getY()
                                                - gs4.nearFollowerSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.farFollowerSprite.setPosition(gs4.farFollowerSprite.getX(),
                                        gs4.topPlatformSprite.getY()
                                                - gs4.farFollowerSprite.getHeight() + 3 * gs4.platformInset / 2);
                            } else if (gs4.reverseMode && !gs4.hurtThisFrame) {
                                // This charge makes the runner drop through the platform it
                                // touched.
                                gs4.dropping = true;
                                gs4.runnerCount--;
                                gs4.hurtThisFrame = true;
                                gs4.showLostText = true;
                                gs4.lostTextTimer = 0;
                            }
                        } else if (gs4.topPlatformWidth == gs4.darkPlatformWidths[0]
                                || gs4.topPlatformWidth == gs4.darkPlatformWidths[1]
                                || gs4.topPlatformWidth == gs4.darkPlatformWidths[2]
                                || gs4.topPlatformWidth == gs4.darkPlatformWidths[3]
                                || gs4.topPlatformWidth == gs4.darkPlatformWidths[4]
                                || gs4.topPlatformWidth == gs4.darkPlatformWidths[5]) {
                            // A dark width costs a runner when collisionEnabled is set. Setting
                            // climbFrames to climbFrameLimit lets the drop move at once. In
                            // reverseMode a dark width carries the runner.
                            if (gs4.collisionEnabled && !gs4.hurtThisFrame) {
                                gs4.dropping = true;
                                gs4.runnerCount--;
                                gs4.hurtThisFrame = true;
                                gs4.showLostText = true;
                                gs4.lostTextTimer = 0;
                                gs4.climbFrames = gs4.climbFrameLimit;
                            } else if (gs4.reverseMode) {
                                gs4.dropping = false;
                                gs4.runnerSprite.setPosition(gs4.runnerSprite.getX(),
                                        gs4.topPlatformSprite.getY()
                                                - gs4.runnerSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.nearFollowerSprite.setPosition(gs4.nearFollowerSprite.getX(),
                                        gs4.topPlatformSprite.getY()
                                                - gs4.nearFollowerSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.farFollowerSprite.setPosition(gs4.farFollowerSprite.getX(),
                                        gs4.topPlatformSprite.getY()
                                                - gs4.farFollowerSprite.getHeight() + 3 * gs4.platformInset / 2);
                            }
                        }
                    } else if (gs4.runnerSprite.collidesWith(gs4.bottomPlatformSprite, false)
                            && gs4.runnerSprite.getX() + gs4.runnerSprite.getWidth() > gs4.bottomPlatformX
                            && gs4.runnerSprite.getX() + gs4.runnerSprite.getWidth() < gs4.bottomPlatformX
                            + gs4.bottomPlatformWidth) {
                        // Same rules for the bottom platform, checked only when the top one is not
                        // touched.
                        if (gs4.bottomPlatformWidth == gs4.lightPlatformWidths[0]
                                || gs4.bottomPlatformWidth == gs4.lightPlatformWidths[1]
                                || gs4.bottomPlatformWidth == gs4.lightPlatformWidths[2]
                                || gs4.bottomPlatformWidth == gs4.lightPlatformWidths[3]
                                || gs4.bottomPlatformWidth == gs4.lightPlatformWidths[4]
                                || gs4.bottomPlatformWidth == gs4.lightPlatformWidths[5]) {
                            if (gs4.collisionEnabled) {
                                gs4.dropping = false;
                                gs4.runnerSprite.setPosition(gs4.runnerSprite.getX(),
                                        gs4.bottomPlatformSprite.getY()
                                                - gs4.runnerSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.nearFollowerSprite.setPosition(gs4.nearFollowerSprite.getX(),
                                        gs4.bottomPlatformSprite.getY()
                                                - gs4.nearFollowerSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.farFollowerSprite.setPosition(gs4.farFollowerSprite.getX(),
                                        gs4.bottomPlatformSprite.getY()
                                                - gs4.farFollowerSprite.getHeight() + 3 * gs4.platformInset / 2);
                            } else if (gs4.reverseMode && !gs4.hurtThisFrame) {
                                gs4.dropping = true;
                                gs4.runnerCount--;
                                gs4.hurtThisFrame = true;
                                gs4.showLostText = true;
                                gs4.lostTextTimer = 0;
                                // Unlike the top platform's branch, this light-width charge also
                                // sets climbFrames to climbFrameLimit, so the drop starts on the
                                // next tick.
                                gs4.climbFrames = gs4.climbFrameLimit;
                            }
                        } else if (gs4.bottomPlatformWidth == gs4.darkPlatformWidths[0]
                                || gs4.bottomPlatformWidth == gs4.darkPlatformWidths[1]
                                || gs4.bottomPlatformWidth == gs4.darkPlatformWidths[2]
                                || gs4.bottomPlatformWidth == gs4.darkPlatformWidths[3]
                                || gs4.bottomPlatformWidth == gs4.darkPlatformWidths[4]
                                || gs4.bottomPlatformWidth == gs4.darkPlatformWidths[5]) {
                            if (gs4.collisionEnabled && !gs4.hurtThisFrame) {
                                gs4.dropping = true;
                                gs4.runnerCount--;
                                gs4.hurtThisFrame = true;
                                gs4.showLostText = true;
                                gs4.lostTextTimer = 0;
                                gs4.climbFrames = gs4.climbFrameLimit;
                            } else if (gs4.reverseMode) {
                                gs4.dropping = false;
                                gs4.runnerSprite.setPosition(gs4.runnerSprite.getX(),
                                        gs4.bottomPlatformSprite.getY()
                                                - gs4.runnerSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.nearFollowerSprite.setPosition(gs4.nearFollowerSprite.getX(),
                                        gs4.bottomPlatformSprite.getY()
                                                - gs4.nearFollowerSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.farFollowerSprite.setPosition(gs4.farFollowerSprite.getX(),
                                        gs4.bottomPlatformSprite.getY()
                                                - gs4.farFollowerSprite.getHeight() + 3 * gs4.platformInset / 2);
                            }
                        }
                    } else {
                        // Over no platform, a runner already below the screen with a follower
                        // still shown is flagged fellOff and shows the lost text.
                        if ((gs4.nearFollowerSprite.isVisible() || gs4.farFollowerSprite.isVisible())
                                && gs4.runnerSprite.getY() > gs4.getHeight()) {
                            gs4.fellOff = true;
                            gs4.showLostText = true;
                            gs4.lostTextTimer = 0;
                        }
                        // With no platform underneath the runner drops, and climbFrames at
                        // climbFrameLimit lets the drop move at once.
                        gs4.dropping = true;
                        gs4.climbFrames = gs4.climbFrameLimit;
                        // Being outside a platform's span while below the top of both platforms
                        // means the runner has run into a platform's side. hitSide makes sure
                        // this is charged only once.
                        if ((gs4.topPlatformX + gs4.topPlatformWidth <= gs4.runnerSprite.getX()
                                + gs4.runnerSprite.getWidth()
                                || gs4.runnerSprite.getX() + gs4.runnerSprite.getWidth() < gs4.topPlatformX
                                || gs4.runnerSprite.getX() < gs4.topPlatformX)
                                && !gs4.hitSide) {
                            if (gs4.topPlatformWidth == gs4.darkPlatformWidths[0]
                                    || gs4.topPlatformWidth == gs4.darkPlatformWidths[1]) {
                                // Example: on a 320-pixel-high screen, platforms 75 and 50 high
                                // have tops at 245 and 270. The runner's bottom must then be below
                                // 270 to be charged.
                                if (gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.topPlatformY
                                        && gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.bottomPlatformY) {
                                    gs4.runnerCount--;
                                    gs4.hitSide = true;
                                    gs4.hurtThisFrame = true;
                                }
                            } else if (gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.topPlatformY
                                    && gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.bottomPlatformY) {
                                gs4.runnerCount--;
                                gs4.hitSide = true;
                                gs4.hurtThisFrame = true;
                            }
                        }
                        if ((gs4.bottomPlatformX + gs4.bottomPlatformWidth <= gs4.runnerSprite.getX()
                                + gs4.runnerSprite.getWidth()
                                || gs4.runnerSprite.getX() + gs4.runnerSprite.getWidth() < gs4.bottomPlatformX
                                || gs4.runnerSprite.getX() < gs4.bottomPlatformX)
                                && !gs4.hitSide) {
                            if (gs4.bottomPlatformWidth == gs4.darkPlatformWidths[0]
                                    || gs4.bottomPlatformWidth == gs4.darkPlatformWidths[1]) {
                                if (gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.bottomPlatformY
                                        && gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.topPlatformY) {
                                    gs4.runnerCount--;
                                    gs4.hitSide = true;
                                    gs4.hurtThisFrame = true;
                                }
                            } else if (gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.bottomPlatformY
                                    && gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.topPlatformY) {
                                gs4.runnerCount--;
                                gs4.hitSide = true;
                                gs4.hurtThisFrame = true;
                            }
                        }
                    }
                }
                // After a hit the lost follower is animated. Both followers are hidden and
                // followerFallSprite falls 15 pixels per tick. Once it is past the screen bottom,
                // the far follower (at 2 runners) or the near one (at 1) is put back at its start
                // x at runnerStartY and stays hidden. At other counts the runner just drops.
                if (hurtThisFrame) {
                    if (runnerCount == 2) {
                        farFollowerSprite.setVisible(false);
                        nearFollowerSprite.setVisible(false);
                        followerFallSprite.setVisible(true);
                        followerFallSprite.move(0, 15);
                        if (followerFallSprite.getY() > getHeight()) {
                            farFollowerSprite.setPosition(farFollowerStartX, runnerStartY);
                            farFollowerSprite.setVisible(false);
                            followerFallSprite.setVisible(false);
                        }
                    } else if (runnerCount == 1) {
                        farFollowerSprite.setVisible(false);
                        nearFollowerSprite.setVisible(false);
                        followerFallSprite.setVisible(true);
                        followerFallSprite.move(0, 15);
                        if (followerFallSprite.getY() > getHeight()) {
                            nearFollowerSprite.setPosition(nearFollowerStartX, runnerStartY);
                            nearFollowerSprite.setVisible(false);
                            followerFallSprite.setVisible(false);
                        }
                    } else {
                        dropping = true;
                    }
                }
            }
            // Steps the animation of the last coin, which is coin 0 while coinCount is 1.
            if (coins != null) {
                Sprite coin = null;
                for (int i = 0; i < coinCount; i++) {
                    coin = (Sprite) coins.elementAt(i);
                }
                if (coin.getFrameSequenceLength() > 0) {
                    coin.nextFrame();
                }
            }
            // Painting runs even before the game has started.
            drawWorld(graphics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the score as at least four digits, for example 7 -> "0007", 42 -> "0042", 999 ->
     * "0999". Only a score above the stored best is written, and the earlier record is deleted
     * first, so the store holds a single entry.
     */
    public final void saveHighScore() {
        loadHighScore();
        // Reloading first makes highScore current. An empty store skips the comparison, so the
        // first score is always written.
        if (scores.size() > 0) {
            // A score not above the stored best leaves the store as it is. With "0120" stored,
            // score 95 returns here, while score 130 deletes the old entry and writes "0130".
            if (score <= highScore) {
                return;
            }
            saveStore.delete("HighScore");
        }
        saveStore.open("HighScore");
        if (score < 10) {
            saveStore.write("000" + String.valueOf(score));
        } else if (score < 100) {
            saveStore.write("00" + String.valueOf(score));
        } else if (score > 99 && score < 1000) {
            saveStore.write("0" + String.valueOf(score));
        } else {
            saveStore.write(String.valueOf(score));
        }
        saveStore.close();
    }

    /**
     * Reads the stored best score into highScore. The zero padding is harmless to parseInt.
     */
    public final void loadHighScore() {
        saveStore.open("HighScore");
        scores = saveStore.read();
        saveStore.close();
        // An empty or missing record leaves highScore as it was.
        if (scores != null && scores.size() > 0) {
            highScore = Integer.parseInt(scores.elementAt(0).toString());
        }
    }

    /**
     * Paints one frame back to front: screen fill, backgrounds, platform outlines, obstacles,
     * runner and followers, splashes, platform fills, HUD, coins, fuel bar, texts, rocket, the
     * knocked-off runner, platform sprites, the start pop-up and stage messages. HUD state also
     * changes here: the bar reset, the follower icon drop and arrival, and the bonus and text
     * timers. Exceptions are swallowed so that one bad frame does not stop the loop.
     */
    public final void drawWorld(Graphics graphics) {
        try {
            if (darkBackground) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.setColor(255, 255, 255);
            } else if (lightMode) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.setColor(0, 0, 0);
            }
            graphics.setColor(12105912);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            backgroundSprite.paint(graphics);
            backgroundSprite2.paint(graphics);
            // The outline uses the opposite grey to the fill: a platform filled with 0 gets a 255
            // outline, and the other way round.
            graphics.setColor(topPlatformColor == 0 ? 255 : 0, topPlatformColor == 0 ? 255 : 0,
                    topPlatformColor == 0 ? 255 : 0);
            graphics.drawRect(topPlatformX, topPlatformY, topPlatformWidth, topPlatformHeight);
            graphics.setColor(bottomPlatformColor == 0 ? 255 : 0, bottomPlatformColor == 0 ? 255 : 0,
                    bottomPlatformColor == 0 ? 255 : 0);
            graphics.drawRect(bottomPlatformX, bottomPlatformY, bottomPlatformWidth, bottomPlatformHeight);
            for (int i = 0; i < obstacles.size(); i++) {
                ((Sprite) obstacles.elementAt(i)).paint(graphics);
            }
            // A runner flagged as knockedOff is painted later, above the platforms, so that it shows
            // in front while falling.
            if (!knockedOff) {
                runnerSprite.paint(graphics);
            }
            nearFollowerSprite.paint(graphics);
            farFollowerSprite.paint(graphics);
            splashSprite.paint(graphics);
            splashSprite2.paint(graphics);
            // Fills are drawn after the sprites and inset by platformInset at left, right and top.
            // Feet and obstacle bases that sink into a platform are covered by the fill, while the
            // outline's top edge stays visible.
            graphics.setColor(topPlatformColor, topPlatformColor, topPlatformColor);
            graphics.fillRect(topPlatformX + platformInset, topPlatformY + platformInset,
                    topPlatformWidth - 2 * platformInset, topPlatformHeight);
            graphics.setColor(bottomPlatformColor, bottomPlatformColor, bottomPlatformColor);
            graphics.fillRect(bottomPlatformX + platformInset, bottomPlatformY + platformInset,
                    bottomPlatformWidth - 2 * platformInset, bottomPlatformHeight);
            try {
                // HUD images are loaded from resources on each paint. A failure skips the rest of
                // the HUD but not the drawing that follows.
                graphics.drawImage(Image.createImage("/hud.png"), 5, 8, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0);
                graphics.setFont(titleFont);
                graphics.drawImage(Image.createImage("/icon/icon4.png"), getWidth() / 2, 8,
                        Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + score, getWidth() / 2 + 15, 10, Graphics.TOP | Graphics.LEFT);
                // The bar shows only with fewer than three runners, because a full bar adds one
                // runner.
                if (runnerCount < 3) {
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(barX, barPadding, 7, 22);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(barX + 1, barTop - 1, 6, barFill);
                }
                followerIconSprite.paint(graphics);
            } catch (Exception e) {
            }
            // A full bar while the runner is not dropping empties it and drops a follower icon from
            // the HUD toward the runner. The icon picked depends on the current count and palette.
            if (barTop <= barPadding + 2 && runnerCount < 3 && !dropping) {
                joinedTextTimer = 0;
                barTop = barHeight + barPadding;
                barFill = 0;
                // In reverseMode the light follower images are used, otherwise the dark ones. At 1
                // runner the near follower comes and at 2 the far one.
                if (reverseMode) {
                    if (runnerCount == 1) {
                        followerIconSprite.setImage(nearFollowerImage, nearFollowerImage.getWidth() / 6,
                                nearFollowerImage.getHeight());
                    } else if (runnerCount == 2) {
                        followerIconSprite.setImage(farFollowerImage, farFollowerImage.getWidth() / 6,
                                farFollowerImage.getHeight());
                    }
                } else if (runnerCount == 1) {
                    followerIconSprite.setImage(nearFollowerDarkImage, nearFollowerDarkImage.getWidth() / 6,
                            nearFollowerDarkImage.getHeight());
                } else if (runnerCount == 2) {
                    followerIconSprite.setImage(farFollowerDarkImage, farFollowerDarkImage.getWidth() / 6,
                            farFollowerDarkImage.getHeight());
                }
                followerIconSprite.setVisible(true);
                followerIconDescending = true;
            }
            // The icon joins once its y passes the runner's. runnerCount rises and the follower
            // for the new count is shown. The icon goes back to (20, 3) hidden, with the dark
            // image for the next follower.
            if (runnerCount < 3 && followerIconSprite.getY() > runnerSprite.getY() && followerIconDescending) {
                showJoinedText = true;
                joinedTextTimer = 0;
                runnerCount++;
                followerIconDescending = false;
                followerIconSprite.setPosition(20, 3);
                if (runnerCount == 1) {
                    followerIconSprite.setImage(nearFollowerDarkImage, nearFollowerDarkImage.getWidth() / 6,
                            nearFollowerDarkImage.getHeight());
                } else if (runnerCount == 2) {
                    followerIconSprite.setImage(farFollowerDarkImage, farFollowerDarkImage.getWidth() / 6,
                            farFollowerDarkImage.getHeight());
                }
                if (runnerCount == 2) {
                    nearFollowerSprite.setVisible(true);
                } else if (runnerCount == 3) {
                    farFollowerSprite.setVisible(true);
                }
                followerIconSprite.setVisible(false);
            }
            if (coins != null) {
                for (int i = 0; i < coinCount; i++) {
                    ((Sprite) coins.elementAt(i)).paint(graphics);
                }
            }
            // Fuel bar: a 50-wide outline at x 9 and a fill rocketFuel pixels wide from x 10,
            // sitting on the rocket's top edge. With rocketY 30 and platformInset 5 the outline
            // spans y 24 to 30.
            if (rocketActive) {
                graphics.setColor(255, 255, 255);
                graphics.drawRect(9, rocketSprite.getY() - platformInset - 1, 50, 6);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(10, rocketSprite.getY() - platformInset, rocketFuel, 5);
            }
            // "+10" stays up until bonusTimer passes 2.
            if (bonusTimer > 2) {
                bonusTimer = 0;
                bonusDone = true;
            }
            if (!bonusDone) {
                drawWrappedText(graphics, "+10", popupFont, runnerSprite.getX(),
                        runnerSprite.getY() - 5 * platformInset, 0, highlightColor, Graphics.TOP | Graphics.LEFT);
            }
            // The new-best banner shows only for scores from highScore + 1 to highScore + 19 that
            // are above 10, with no hit, fall, menu, ride or game over. For a best of 120 it shows
            // from 121 to 139.
            if (state == 2 && score > highScore && score > 10
                    && !dead && !fellOff && !quitConfirm && !paused && !hurtThisFrame && !rocketActive
                    && !gameOver && score < highScore + 20) {
                drawWrappedText(graphics, "" + BaseScreen.texts[12], popupFont,
                        getWidth() / 2, getHeight() / 4 + popupFont.getHeight()
                        , 0, highlightColor, Graphics.HCENTER | Graphics.BASELINE);
            }
            rocketSprite.paint(graphics);
            if (knockedOff) {
                runnerSprite.paint(graphics);
            }
            topPlatformSprite.paint(graphics);
            bottomPlatformSprite.paint(graphics);
            // The rocket hint shows during the first ride only. Once the rocket is seen while no
            // ride is active, it is flying off, and hintShown keeps the hint away for the rest of
            // the run.
            if (rocketSprite.isVisible() && !hintShown) {
                if (rocketActive) {
                    drawWrappedText(graphics, "" + texts[13], popupFont,
                            getWidth() / 2, 3 * getHeight() / 4, 0, highlightColor,
                            Graphics.HCENTER | Graphics.BASELINE);
                } else {
                    hintShown = true;
                }
            }
            // The joined text needs at least two runners and no hit or fall. It hides once
            // joinedTextTimer reaches 30.
            if (showJoinedText && runnerCount > 1 && !hurtThisFrame && !fellOff) {
                if (joinedTextTimer < 30) {
                    drawWrappedText(graphics, "" + texts[11], popupFont,
                            getWidth() / 2, 3 * getHeight() / 4, 0, highlightColor, Graphics.HCENTER | Graphics.TOP);
                } else {
                    showJoinedText = false;
                }
            }
            // At 0 runners the lost text is not drawn, but its timer still runs out and clears the
            // flag.
            if (showLostText) {
                if (lostTextTimer < 30) {
                    if (runnerCount > 0) {
                        drawWrappedText(graphics, "" + texts[17], popupFont,
                                getWidth() / 2, 3 * getHeight() / 4 + titleFont.getHeight(), 0, highlightColor,
                                Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    lostTextTimer = 0;
                    showLostText = false;
                }
            }
            if (gameOver && !quitConfirm && !paused) {
                drawGameOver(graphics);
            }
            // Before the start key, a pop-up with its text is drawn over the game.
            if (!gameStarted) {
                graphics.drawImage(Image.createImage("/popUp.png"), getWidth() / 2, getHeight() / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
                drawWrappedText(graphics, "" + BaseScreen.texts[20], popupFont,
                        10, getHeight() / 5, 0, highlightColor, Graphics.TOP | Graphics.LEFT);
            }
            // Splash-type obstacles, told apart here by height, get a down arrow drawn on them.
            // This happens while score is under stageThreshold4 and the obstacle is in the right
            // half of the screen; ducking is what passes these obstacles.
            for (int i = 0; i < obstacles.size(); i++) {
                Sprite obs = (Sprite) obstacles.elementAt(i);
                if ((obs.getHeight() == obstacleImage.getHeight()
                        || obs.getHeight() == obstacleAltImage.getHeight())
                        && score < stageThreshold4 && obs.isVisible()
                        && obs.getX() < getWidth() && obs.getX() > getWidth() / 2) {
                    graphics.drawImage(Image.createImage("/down.png"), obs.getX(), obs.getY(), 0);
                }
            }
            // Each stage message shows while scoreMilestone is strictly inside its window, such as
            // 201 to 219.
            if (!gameOver && scoreMilestone > 200 && scoreMilestone < 220) {
                drawWrappedText(graphics, "" + BaseScreen.texts[15], popupFont,
                        getWidth() / 2, getHeight() / 4, 0, highlightColor, Graphics.HCENTER | Graphics.TOP);
            }
            if (!gameOver && scoreMilestone > 600 && scoreMilestone < 620) {
                drawWrappedText(graphics, "" + BaseScreen.texts[22], popupFont,
                        getWidth() / 2, getHeight() / 4, 0, highlightColor, Graphics.HCENTER | Graphics.TOP);
            }
            if (!gameOver && scoreMilestone > 1100 && scoreMilestone < 1120) {
                drawWrappedText(graphics, "" + BaseScreen.texts[23], popupFont,
                        getWidth() / 2, getHeight() / 4, 0, highlightColor, Graphics.HCENTER | Graphics.TOP);
            }
            if (!gameOver && scoreMilestone > 1600 && scoreMilestone < 1620) {
                drawWrappedText(graphics, "" + BaseScreen.texts[24], popupFont,
                        getWidth() / 2, getHeight() / 4, 0, highlightColor, Graphics.HCENTER | Graphics.TOP);
            }
            if (!gameOver && scoreMilestone > 4000 && scoreMilestone < 4020) {
                drawWrappedText(graphics, "" + BaseScreen.texts[25], popupFont,
                        getWidth() / 2, getHeight() / 4, 0, highlightColor, Graphics.HCENTER | Graphics.TOP);
            }
        } catch (Exception e) {
        }
    }

    // Scrolls the world and respawns platforms, obstacles and coins that left the screen.
    private void scrollWorld() {
        // During a ride the runner and followers are pinned at y 40, 50 and 60 and hidden, and the
        // rocket is shown at its fixed spot. Once fuel is below 0 the ride ends with a drop and
        // fuel back at 50.
        if (rocketActive) {
            runnerSprite.setPosition(runnerSprite.getX(), 40);
            nearFollowerSprite.setPosition(nearFollowerSprite.getX(), 50);
            farFollowerSprite.setPosition(farFollowerSprite.getX(), 60);
            rocketSprite.setVisible(true);
            rocketSprite.setPosition(rocketX, rocketY);
            runnerSprite.setVisible(false);
            nearFollowerSprite.setVisible(false);
            farFollowerSprite.setVisible(false);
            if (rocketFuel < 0) {
                rocketActive = false;
                dropping = true;
                rocketFuel = 50;
            }
        } else {
            // Without a ride, rocketLaunched lets any visible rocket fly off, frame 3 is set, and
            // the runner and followers are shown to match runnerCount.
            rocketLaunched = true;
            rocketSprite.setFrame(3);
            runnerSprite.setVisible(true);
            if (runnerCount == 2) {
                nearFollowerSprite.setVisible(true);
            }
            if (runnerCount == 3) {
                nearFollowerSprite.setVisible(true);
                farFollowerSprite.setVisible(true);
            }
        }
        // A rocket left visible after a ride moves right 10 pixels a tick. Once past the right
        // edge it is hidden and reset to frame 0 at its spot, and powerTimer restarts.
        if (rocketSprite.isVisible()) {
            if (rocketLaunched) {
                rocketSprite.move(10, 0);
            }
            if (rocketSprite.getX() > this.getWidth()) {
                powerTimer = 0;
                rocketSprite.setFrame(0);
                rocketSprite.setVisible(false);
                rocketSprite.setPosition(rocketX, rocketY);
            }
        }
        // Platform x values live in fields and are pushed to their sprites every tick; drawing and
        // collisions both read the fields.
        coinX -= scrollSpeed;
        topPlatformX -= scrollSpeed;
        bottomPlatformX -= scrollSpeed;
        topPlatformSprite.setPosition(topPlatformX, topPlatformY);
        bottomPlatformSprite.setPosition(bottomPlatformX, bottomPlatformY);
        backgroundSprite.move(-scrollSpeed, 0);
        backgroundSprite2.move(-scrollSpeed, 0);
        for (int i = 0; i < obstacles.size(); i++) {
            ((Sprite) obstacles.elementAt(i)).move(-scrollSpeed, 0);
        }
        splashSprite.move(-scrollSpeed, 0);
        splashSprite2.move(-scrollSpeed, 0);
        // Background wrap: a copy fully past the left edge moves to the right end of the other.
        // With a 240-wide image at speed 10, the first copy reaches x -250 while the second is at
        // -10, so the first moves to 230.
        if (backgroundSprite.getX() + backgroundSprite.getWidth() < 0) {
            backgroundSprite.setPosition(backgroundSprite2.getX() + backgroundSprite2.getWidth(),
                    backgroundSprite.getY());
        }
        if (backgroundSprite2.getX() + backgroundSprite2.getWidth() < 0) {
            backgroundSprite2.setPosition(backgroundSprite.getX() + backgroundSprite.getWidth(),
                    backgroundSprite2.getY());
        }
        // A coin that leaves the left edge comes back 0 to 49 pixels past the right edge. With
        // coinBaseY 85 and coinStep 16, a power-up row is y 69 or 53 and a coin row is 53, 37 or
        // 21. setVisible(true) brings back coins already collected.
        for (int i = 0; i < coins.size(); i++) {
            Sprite coin = (Sprite) coins.elementAt(i);
            coin.move(-scrollSpeed, 0);
            if (coin.getX() + coin.getWidth() < 0) {
                // powerImage is set with its full width, so a power-up is matched by that width
                // when collected or restored.
                if (powerTimer > 200) {
                    coin.setImage(powerImage, powerImage.getWidth(), powerImage.getHeight());
                    coin.setPosition(Math.abs(random.nextInt() % 50) + getWidth(),
                            coinBaseY - (Math.abs(random.nextInt() % 2) + 1) * coinStep);
                    powerTimer = 0;
                } else {
                    int pick = Math.abs(random.nextInt() % 2);
                    if (pick == 0) {
                        coin.setImage(coinDarkImage, coinDarkImage.getWidth(), coinDarkImage.getHeight());
                    } else if (pick == 1) {
                        coin.setImage(coinLightImage, coinLightImage.getWidth(), coinLightImage.getHeight());
                    }
                    coin.setPosition(Math.abs(random.nextInt() % 50) + getWidth(),
                            coinBaseY - (Math.abs(random.nextInt() % 3) + 2) * coinStep);
                }
                coin.setVisible(true);
            }
        }
        // The top platform respawns just past the bottom one's right end, plus a random gap, so
        // the two platforms leapfrog.
        if (topPlatformX + topPlatformWidth < 0) {
            spawnCount++;
            // pick 0 gives a dark-width platform on whiteFramesImage with fill 0. pick 1 gives a
            // light-width platform on blackFramesImage with fill 255.
            int pick = Math.abs(random.nextInt() % 2);
            if (pick == 0) {
                topPlatformSprite.setImage(whiteFramesImage, whiteFramesImage.getWidth(),
                        whiteFramesImage.getHeight() / 2);
                topPlatformX = bottomPlatformX + bottomPlatformWidth
                        + platformGaps[Math.abs(random.nextInt() % (platformGaps.length - 1))];
                topPlatformColor = 0;
                // Size by progress. Above 1000 the height and width come from any of the six
                // entries. Above 500 both come from indices 3 to 5. Above 100 the height comes
                // from 3 to 5 but the width from 0 to 2. Otherwise the height is kept and the
                // width comes from 0 to 2.
                if (progress > difficultyThreshold3) {
                    topPlatformHeight = platformHeights[Math.abs(random.nextInt() % 6)];
                    topPlatformWidth = darkPlatformWidths[Math.abs(random.nextInt() % 6)];
                } else if (progress > difficultyThreshold2) {
                    topPlatformHeight = platformHeights[Math.abs(random.nextInt() % 3) + 3];
                    topPlatformWidth = darkPlatformWidths[Math.abs(random.nextInt() % 3) + 3];
                } else {
                    if (progress > difficultyThreshold1) {
                        topPlatformHeight = platformHeights[Math.abs(random.nextInt() % 3) + 3];
                    }
                    topPlatformWidth = darkPlatformWidths[Math.abs(random.nextInt() % 3)];
                }
                // The platform stands on the screen bottom, so its top is getHeight() minus its
                // height: 320 - 75 = 245.
                topPlatformY = getHeight() - topPlatformHeight;
                // A respawn also frees the slot's hit latch, so its new obstacle can hurt again.
                obstacleHit[0] = false;
                Sprite obstacle = (Sprite) obstacles.elementAt(0);
                // Obstacle kind by score, with strict bounds: a plain obstacle, then a spike ball,
                // then a splash obstacle, then a random pick of three, then of four. Each is set
                // on the platform top, sunk by platformInset, at a half, a third or three quarters
                // of the width.
                if (score > stageThreshold1 && score < stageThreshold2) {
                    obstacle.setImage(obstacleDarkImage, obstacleDarkImage.getWidth(), obstacleDarkImage.getHeight());
                    obstacle.setPosition(topPlatformX + topPlatformWidth / 2,
                            topPlatformY - obstacle.getHeight() + platformInset);
                } else if (score > stageThreshold2 && score < stageThreshold3) {
                    obstacle.setImage(spikeBallDarkImage, spikeBallDarkImage.getWidth() / spikeFrameCount,
                            spikeBallDarkImage.getHeight());
                    obstacle.setPosition(topPlatformX + topPlatformWidth / 2,
                            topPlatformY - obstacle.getHeight() + platformInset);
                } else if (score > stageThreshold3 && score < stageThreshold4) {
                    obstacle.setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
                    obstacle.setPosition(topPlatformX + topPlatformWidth / 3,
                            topPlatformY - obstacle.getHeight() + platformInset);
                    splashSprite.setImage(splashObstacleImage, splashObstacleImage.getWidth(),
                            splashObstacleImage.getHeight());
                    splashSprite.setPosition(obstacle.getX() + splashOffset,
                            topPlatformY - splashSprite.getHeight() + platformInset);
                } else if (score > stageThreshold4 && score < stageThreshold5) {
                    int kind = Math.abs(random.nextInt() % 3);
                    if (kind == 0) {
                        obstacle.setImage(obstacleDarkImage, obstacleDarkImage.getWidth(),
                                obstacleDarkImage.getHeight());
                        obstacle.setPosition(topPlatformX + topPlatformWidth / 2,
                                topPlatformY - obstacle.getHeight() + platformInset);
                    } else if (kind == 1) {
                        obstacle.setImage(spikeBallDarkImage, spikeBallDarkImage.getWidth() / spikeFrameCount,
                                spikeBallDarkImage.getHeight());
                        obstacle.setPosition(topPlatformX + topPlatformWidth / 2,
                                topPlatformY - obstacle.getHeight() + platformInset);
                    } else {
                        obstacle.setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
                        obstacle.setPosition(topPlatformX + topPlatformWidth / 3,
                                topPlatformY - obstacle.getHeight() + platformInset);
                        splashSprite.setImage(splashObstacleImage, splashObstacleImage.getWidth(),
                                splashObstacleImage.getHeight());
                        splashSprite.setPosition(obstacle.getX() + splashOffset,
                                topPlatformY - splashSprite.getHeight() + platformInset);
                    }
                } else if (score > stageThreshold5) {
                    int kind = Math.abs(random.nextInt() % 4);
                    if (kind == 0) {
                        obstacle.setImage(obstacleDarkImage, obstacleDarkImage.getWidth(),
                                obstacleDarkImage.getHeight());
                        obstacle.setPosition(topPlatformX + topPlatformWidth / 2,
                                topPlatformY - obstacle.getHeight() + platformInset);
                    } else if (kind == 1) {
                        obstacle.setImage(spikeBallDarkImage, spikeBallDarkImage.getWidth() / spikeFrameCount,
                                spikeBallDarkImage.getHeight());
                        obstacle.setPosition(topPlatformX + topPlatformWidth / 2,
                                topPlatformY - obstacle.getHeight() + platformInset);
                    } else if (kind == 2) {
                        obstacle.setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
                        obstacle.setPosition(topPlatformX + topPlatformWidth / 3,
                                topPlatformY - obstacle.getHeight() + platformInset);
                        splashSprite.setImage(splashObstacleImage, splashObstacleImage.getWidth(),
                                splashObstacleImage.getHeight());
                        splashSprite.setPosition(obstacle.getX() + splashOffset,
                                topPlatformY - splashSprite.getHeight() + platformInset);
                    } else {
                        obstacle.setImage(spikeDarkImage, spikeDarkImage.getWidth() / 5, spikeDarkImage.getHeight());
                        obstacle.setPosition(topPlatformX + topPlatformWidth / 2,
                                topPlatformY - obstacle.getHeight() + platformInset);
                    }
                }
                // The obstacle is shown only from stageThreshold1 on, and then when the draw gives
                // 0 or 2, about two respawns in three.
                int show;
                if (score >= stageThreshold1 && ((show = Math.abs(random.nextInt() % 3)) == 0 || show == 2)) {
                    obstacle.setVisible(true);
                } else {
                    obstacle.setVisible(false);
                }
                // Each width in either table equals its table's entry 0 or entry 1, so one of
                // these two tests sets the frame on every respawn.
                if (topPlatformWidth == darkPlatformWidths[0]) {
                    topPlatformSprite.setFrame(0);
                } else if (topPlatformWidth == darkPlatformWidths[1]) {
                    topPlatformSprite.setFrame(1);
                }
            } else {
                // Light-width branch: the same steps as above, with the light images and
                // blackFramesImage.
                topPlatformX = bottomPlatformX + bottomPlatformWidth
                        + platformGaps[Math.abs(random.nextInt() % (platformGaps.length - 1))];
                topPlatformSprite.setImage(blackFramesImage, blackFramesImage.getWidth(),
                        blackFramesImage.getHeight() / 2);
                topPlatformColor = 255;
                if (progress > difficultyThreshold3) {
                    topPlatformHeight = platformHeights[Math.abs(random.nextInt() % 6)];
                    topPlatformWidth = lightPlatformWidths[Math.abs(random.nextInt() % 6)];
                } else if (progress > difficultyThreshold2) {
                    topPlatformHeight = platformHeights[Math.abs(random.nextInt() % 3) + 3];
                    topPlatformWidth = lightPlatformWidths[Math.abs(random.nextInt() % 3) + 3];
                } else {
                    if (progress > difficultyThreshold1) {
                        topPlatformHeight = platformHeights[Math.abs(random.nextInt() % 3) + 3];
                    }
                    topPlatformWidth = lightPlatformWidths[Math.abs(random.nextInt() % 3)];
                }
                if (topPlatformWidth == lightPlatformWidths[0]) {
                    topPlatformSprite.setFrame(0);
                } else if (topPlatformWidth == lightPlatformWidths[1]) {
                    topPlatformSprite.setFrame(1);
                }
                topPlatformY = getHeight() - topPlatformHeight;
                obstacleHit[0] = false;
                Sprite obstacle = (Sprite) obstacles.elementAt(0);
                if (score > stageThreshold1 && score < stageThreshold2) {
                    obstacle.setImage(obstacleLightImage, obstacleLightImage.getWidth(),
                            obstacleLightImage.getHeight());
                    obstacle.setPosition(topPlatformX + topPlatformWidth / 2,
                            topPlatformY - obstacle.getHeight() + platformInset);
                } else if (score > stageThreshold2 && score < stageThreshold3) {
                    obstacle.setImage(spikeBallLightImage, spikeBallLightImage.getWidth() / spikeFrameCount,
                            spikeBallLightImage.getHeight());
                    obstacle.setPosition(topPlatformX + topPlatformWidth / 2,
                            topPlatformY - obstacle.getHeight() + platformInset);
                } else if (score > stageThreshold3 && score < stageThreshold4) {
                    obstacle.setImage(obstacleAltImage, obstacleAltImage.getWidth(), obstacleAltImage.getHeight());
                    obstacle.setPosition(topPlatformX + topPlatformWidth / 3,
                            topPlatformY - obstacle.getHeight() + platformInset);
                    splashSprite.setImage(splashObstacleAltImage, splashObstacleAltImage.getWidth(),
                            splashObstacleAltImage.getHeight());
                    splashSprite.setPosition(obstacle.getX() + splashOffset,
                            topPlatformY - splashSprite.getHeight() + platformInset);
                }
                if (score > stageThreshold4 && score < stageThreshold5) {
                    int kind = Math.abs(random.nextInt() % 3);
                    if (kind == 0) {
                        obstacle.setImage(obstacleLightImage, obstacleLightImage.getWidth(),
                                obstacleLightImage.getHeight());
                        obstacle.setPosition(topPlatformX + topPlatformWidth / 2,
                                topPlatformY - obstacle.getHeight() + platformInset);
                    } else if (kind == 1) {
                        obstacle.setImage(spikeBallLightImage, spikeBallLightImage.getWidth() / spikeFrameCount,
                                spikeBallLightImage.getHeight());
                        obstacle.setPosition(topPlatformX + topPlatformWidth / 2,
                                topPlatformY - obstacle.getHeight() + platformInset);
                    } else {
                        obstacle.setImage(obstacleAltImage, obstacleAltImage.getWidth(),
                                obstacleAltImage.getHeight());
                        obstacle.setPosition(topPlatformX + topPlatformWidth / 3,
                                topPlatformY - obstacle.getHeight() + platformInset);
                        splashSprite.setImage(splashObstacleAltImage, splashObstacleAltImage.getWidth(),
                                splashObstacleAltImage.getHeight());
                        splashSprite.setPosition(obstacle.getX() + splashOffset,
                                topPlatformY - splashSprite.getHeight() + platformInset);
                    }
                } else if (score > stageThreshold5) {
                    int kind = Math.abs(random.nextInt() % 4);
                    if (kind == 0) {
                        obstacle.setImage(obstacleLightImage, obstacleLightImage.getWidth(),
                                obstacleLightImage.getHeight());
                        obstacle.setPosition(topPlatformX + topPlatformWidth / 2,
                                topPlatformY - obstacle.getHeight() + platformInset);
                    } else if (kind == 1) {
                        obstacle.setImage(spikeBallLightImage, spikeBallLightImage.getWidth() / spikeFrameCount,
                                spikeBallLightImage.getHeight());
                        obstacle.setPosition(topPlatformX + topPlatformWidth / 2,
                                topPlatformY - obstacle.getHeight() + platformInset);
                    } else if (kind == 2) {
                        obstacle.setImage(obstacleAltImage, obstacleAltImage.getWidth(),
                                obstacleAltImage.getHeight());
                        obstacle.setPosition(topPlatformX + topPlatformWidth / 3,
                                topPlatformY - obstacle.getHeight() + platformInset);
                        splashSprite.setImage(splashObstacleAltImage, splashObstacleAltImage.getWidth(),
                                splashObstacleAltImage.getHeight());
                        splashSprite.setPosition(obstacle.getX() + splashOffset,
                                topPlatformY - splashSprite.getHeight() + platformInset);
                    } else {
                        obstacle.setImage(spikeLightImage, spikeLightImage.getWidth() / 5,
                                spikeLightImage.getHeight());
                        obstacle.setPosition(topPlatformX + 3 * topPlatformWidth / 4,
                                topPlatformY - obstacle.getHeight() + platformInset);
                    }
                }
                int show;
                if (score >= stageThreshold1 && ((show = Math.abs(random.nextInt() % 3)) == 0 || show == 2)) {
                    obstacle.setVisible(true);
                } else {
                    obstacle.setVisible(false);
                }
            }
            // The sprite is drawn platformInset lower than the platform box used for drawing and
            // collisions.
            topPlatformSprite.setPosition(topPlatformX, topPlatformY + platformInset);
        }
        // Mirror of the top-platform respawn, placed after the top platform. It uses slot 1 of
        // obstacleHit and obstacles.
        if (bottomPlatformX + bottomPlatformWidth < 0) {
            spawnCount++;
            int pick = Math.abs(random.nextInt() % 2);
            if (pick == 0) {
                bottomPlatformX = topPlatformX + topPlatformWidth
                        + platformGaps[Math.abs(random.nextInt() % (platformGaps.length - 1))];
                bottomPlatformSprite.setImage(whiteFramesImage, whiteFramesImage.getWidth(),
                        whiteFramesImage.getHeight() / 2);
                bottomPlatformColor = 0;
                if (progress > difficultyThreshold3) {
                    bottomPlatformHeight = platformHeights[Math.abs(random.nextInt() % 6)];
                    bottomPlatformWidth = darkPlatformWidths[Math.abs(random.nextInt() % 6)];
                } else if (progress > difficultyThreshold2) {
                    bottomPlatformHeight = platformHeights[Math.abs(random.nextInt() % 3) + 3];
                    bottomPlatformWidth = darkPlatformWidths[Math.abs(random.nextInt() % 3) + 3];
                } else {
                    if (progress > difficultyThreshold1) {
                        bottomPlatformHeight = platformHeights[Math.abs(random.nextInt() % 3) + 3];
                    }
                    bottomPlatformWidth = darkPlatformWidths[Math.abs(random.nextInt() % 3)];
                }
                bottomPlatformY = getHeight() - bottomPlatformHeight;
                if (bottomPlatformWidth == darkPlatformWidths[0]) {
                    bottomPlatformSprite.setFrame(0);
                } else if (bottomPlatformWidth == darkPlatformWidths[1]) {
                    bottomPlatformSprite.setFrame(1);
                }
                // Slot 1's latch is freed with its platform, as slot 0's is above.
                obstacleHit[1] = false;
                Sprite obstacle = (Sprite) obstacles.elementAt(1);
                if (score > stageThreshold1 && score < stageThreshold2) {
                    obstacle.setImage(obstacleDarkImage, obstacleDarkImage.getWidth(), obstacleDarkImage.getHeight());
                    obstacle.setPosition(bottomPlatformX + 3 * bottomPlatformWidth / 4,
                            bottomPlatformY - obstacle.getHeight() + platformInset);
                } else if (score > stageThreshold2 && score < stageThreshold3) {
                    obstacle.setImage(spikeBallDarkImage, spikeBallDarkImage.getWidth() / spikeFrameCount,
                            spikeBallDarkImage.getHeight());
                    obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 2,
                            bottomPlatformY - obstacle.getHeight() + platformInset);
                } else if (score > stageThreshold3 && score < stageThreshold4) {
                    obstacle.setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
                    obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 3,
                            bottomPlatformY - obstacle.getHeight() + platformInset);
                    splashSprite2.setImage(splashObstacleImage, splashObstacleImage.getWidth(),
                            splashObstacleImage.getHeight());
                    splashSprite2.setPosition(obstacle.getX() + splashOffset,
                            bottomPlatformY - splashSprite.getHeight() + platformInset);
                } else if (score > stageThreshold4 && score < stageThreshold5) {
                    int kind = Math.abs(random.nextInt() % 3);
                    if (kind == 0) {
                        obstacle.setImage(obstacleDarkImage, obstacleDarkImage.getWidth(),
                                obstacleDarkImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 2,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                    } else if (kind == 1) {
                        obstacle.setImage(spikeBallDarkImage, spikeBallDarkImage.getWidth() / spikeFrameCount,
                                spikeBallDarkImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + 3 * bottomPlatformWidth / 4,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                    } else {
                        obstacle.setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 3,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                        splashSprite2.setImage(splashObstacleImage, splashObstacleImage.getWidth(),
                                splashObstacleImage.getHeight());
                        splashSprite2.setPosition(obstacle.getX() + splashOffset,
                                bottomPlatformY - splashSprite.getHeight() + platformInset);
                    }
                } else if (score > stageThreshold5) {
                    int kind = Math.abs(random.nextInt() % 4);
                    if (kind == 0) {
                        obstacle.setImage(obstacleDarkImage, obstacleDarkImage.getWidth(),
                                obstacleDarkImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 2,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                    } else if (kind == 1) {
                        obstacle.setImage(spikeBallDarkImage, spikeBallDarkImage.getWidth() / spikeFrameCount,
                                spikeBallDarkImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + 3 * bottomPlatformWidth / 4,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                    } else if (kind == 2) {
                        obstacle.setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 3,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                        splashSprite2.setImage(splashObstacleImage, splashObstacleImage.getWidth(),
                                splashObstacleImage.getHeight());
                        splashSprite2.setPosition(obstacle.getX() + splashOffset,
                                bottomPlatformY - splashSprite.getHeight() + platformInset);
                    } else {
                        obstacle.setImage(spikeDarkImage, spikeDarkImage.getWidth() / 5, spikeDarkImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 3,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                    }
                }
                int show;
                if (score >= stageThreshold1 && ((show = Math.abs(random.nextInt() % 3)) == 0 || show == 2)) {
                    obstacle.setVisible(true);
                } else {
                    obstacle.setVisible(false);
                }
            } else {
                bottomPlatformX = topPlatformX + topPlatformWidth
                        + platformGaps[Math.abs(random.nextInt() % (platformGaps.length - 1))];
                bottomPlatformSprite.setImage(blackFramesImage, blackFramesImage.getWidth(),
                        blackFramesImage.getHeight() / 2);
                bottomPlatformColor = 255;
                if (progress > difficultyThreshold3) {
                    bottomPlatformHeight = platformHeights[Math.abs(random.nextInt() % 6)];
                    bottomPlatformWidth = lightPlatformWidths[Math.abs(random.nextInt() % 6)];
                } else if (progress > difficultyThreshold2) {
                    bottomPlatformHeight = platformHeights[Math.abs(random.nextInt() % 3) + 3];
                    bottomPlatformWidth = lightPlatformWidths[Math.abs(random.nextInt() % 3) + 3];
                } else {
                    if (progress > difficultyThreshold1) {
                        bottomPlatformHeight = platformHeights[Math.abs(random.nextInt() % 3) + 3];
                    }
                    bottomPlatformWidth = lightPlatformWidths[Math.abs(random.nextInt() % 3)];
                }
                bottomPlatformY = getHeight() - bottomPlatformHeight;
                if (bottomPlatformWidth == lightPlatformWidths[0]) {
                    bottomPlatformSprite.setFrame(0);
                } else if (bottomPlatformWidth == lightPlatformWidths[1]) {
                    bottomPlatformSprite.setFrame(1);
                }
                obstacleHit[1] = false;
                Sprite obstacle = (Sprite) obstacles.elementAt(1);
                if (score > stageThreshold1 && score < stageThreshold2) {
                    obstacle.setImage(obstacleLightImage, obstacleLightImage.getWidth(),
                            obstacleLightImage.getHeight());
                    obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 3,
                            bottomPlatformY - obstacle.getHeight() + platformInset);
                } else if (score > stageThreshold2 && score < stageThreshold3) {
                    obstacle.setImage(spikeBallLightImage, spikeBallLightImage.getWidth() / spikeFrameCount,
                            spikeBallLightImage.getHeight());
                    obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 2,
                            bottomPlatformY - obstacle.getHeight() + platformInset);
                } else if (score > stageThreshold3 && score < stageThreshold4) {
                    obstacle.setImage(obstacleAltImage, obstacleAltImage.getWidth(), obstacleAltImage.getHeight());
                    obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 3,
                            bottomPlatformY - obstacle.getHeight() + platformInset);
                    splashSprite2.setImage(splashObstacleAltImage, splashObstacleAltImage.getWidth(),
                            splashObstacleAltImage.getHeight());
                    splashSprite2.setPosition(obstacle.getX() + splashOffset,
                            bottomPlatformY - splashSprite.getHeight() + platformInset);
                } else if (score > stageThreshold4 && score < stageThreshold5) {
                    int kind = Math.abs(random.nextInt() % 3);
                    if (kind == 0) {
                        obstacle.setImage(obstacleLightImage, obstacleLightImage.getWidth(),
                                obstacleLightImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 2,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                    } else if (kind == 1) {
                        obstacle.setImage(spikeBallLightImage, spikeBallLightImage.getWidth() / spikeFrameCount,
                                spikeBallLightImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 3,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                    } else {
                        obstacle.setImage(obstacleAltImage, obstacleAltImage.getWidth(),
                                obstacleAltImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 3,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                        splashSprite2.setImage(splashObstacleAltImage, splashObstacleAltImage.getWidth(),
                                splashObstacleAltImage.getHeight());
                        splashSprite2.setPosition(obstacle.getX() + splashOffset,
                                bottomPlatformY - splashSprite.getHeight() + platformInset);
                    }
                } else if (score > stageThreshold5) {
                    int kind = Math.abs(random.nextInt() % 4);
                    if (kind == 0) {
                        obstacle.setImage(obstacleLightImage, obstacleLightImage.getWidth(),
                                obstacleLightImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 2,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                    } else if (kind == 1) {
                        obstacle.setImage(spikeBallLightImage, spikeBallLightImage.getWidth() / spikeFrameCount,
                                spikeBallLightImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 3,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                    } else if (kind == 2) {
                        obstacle.setImage(obstacleAltImage, obstacleAltImage.getWidth(),
                                obstacleAltImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 3,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                        splashSprite2.setImage(splashObstacleAltImage, splashObstacleAltImage.getWidth(),
                                splashObstacleAltImage.getHeight());
                        splashSprite2.setPosition(obstacle.getX() + splashOffset,
                                bottomPlatformY - splashSprite.getHeight() + platformInset);
                    } else {
                        obstacle.setImage(spikeLightImage, spikeLightImage.getWidth() / 5,
                                spikeLightImage.getHeight());
                        obstacle.setPosition(bottomPlatformX + bottomPlatformWidth / 2,
                                bottomPlatformY - obstacle.getHeight() + platformInset);
                    }
                }
                int show;
                if (score >= stageThreshold1 && ((show = Math.abs(random.nextInt() % 3)) == 0 || show == 2)) {
                    obstacle.setVisible(true);
                } else {
                    obstacle.setVisible(false);
                }
            }
            // The sprite is shown again on every respawn.
            bottomPlatformSprite.setVisible(true);
            bottomPlatformSprite.setPosition(bottomPlatformX, bottomPlatformY + platformInset);
        }
        if (resetPending) {
            for (int i = 0; i < obstacles.size(); i++) {
                ((Sprite) obstacles.elementAt(i)).setVisible(false);
            }
        }
        // The reset window closes once tickCounter passes 50, and both are cleared so the next
        // reset starts a fresh count.
        if (resetPending && tickCounter > 50) {
            resetPending = false;
            tickCounter = 0;
        }
    }

    /**
     * Resumes play after state 10. It sets scrollSpeed 20, empties the HUD bar, hides every
     * obstacle slot and sets pauseCountdown to 400. It also shows followers to match runnerCount,
     * puts them back at their start, and clears climbing, dropping and halted.
     */
    public final void advance() {
        scrollSpeed = 20;
        barFill = 0;
        barTop = barHeight + barPadding;
        for (int i = 0; i < obstacleCount; i++) {
            ((Sprite) obstacles.elementAt(i)).setVisible(false);
        }
        pauseCountdown = 400;
        if (runnerCount == 2) {
            nearFollowerSprite.setVisible(true);
            farFollowerSprite.setVisible(false);
        } else if (runnerCount == 1) {
            nearFollowerSprite.setVisible(false);
            farFollowerSprite.setVisible(false);
        }
        if (collisionEnabled) {
            runnerSprite.setImage(runnerImage, runnerImage.getWidth() / 6, runnerImage.getHeight());
        } else {
            runnerSprite.setImage(runnerDarkImage, runnerDarkImage.getWidth() / 6, runnerDarkImage.getHeight());
        }
        nearFollowerSprite.setPosition(nearFollowerStartX, nearFollowerStartY);
        farFollowerSprite.setPosition(farFollowerStartX, farFollowerStartY);
        climbing = false;
        dropping = false;
        halted = false;
    }

    /**
     * Loads every image from the application resources. All loads share one try, so a failure
     * leaves the failed image and every later one as they were, which is null after releaseImages.
     */
    private void loadImages() {
        try {
            runnerDarkImage = Image.createImage("/man1.png");
            runnerImage = Image.createImage("/man.png");
            nearFollowerDarkImage = Image.createImage("/manB.png");
            nearFollowerImage = Image.createImage("/manB1.png");
            farFollowerDarkImage = Image.createImage("/manM.png");
            farFollowerImage = Image.createImage("/manM1.png");
            obstacleDarkImage = Image.createImage("/obsB.png");
            obstacleLightImage = Image.createImage("/obsW.png");
            obstacleImage = Image.createImage("/obs.png");
            obstacleAltImage = Image.createImage("/obs1.png");
            spikeBallLightImage = Image.createImage("/spikeballW.png");
            spikeBallDarkImage = Image.createImage("/spikeballB.png");
            spikeLightImage = Image.createImage("/spikeW.png");
            spikeDarkImage = Image.createImage("/spikeB.png");
            coinDarkImage = Image.createImage("/coinB.png");
            coinLightImage = Image.createImage("/coinW.png");
            powerImage = Image.createImage("/power.png");
            whiteFramesImage = Image.createImage("/whiteFrames.png");
            blackFramesImage = Image.createImage("/blackFrames.png");
            whiteBgImage = Image.createImage("/whiteBg.png");
            blackBgImage = Image.createImage("/blackBg.png");
            manFallImage = Image.createImage("/manfall.png");
            manFallAltImage = Image.createImage("/manfall1.png");
            splashObstacleImage = Image.createImage("/splObs.png");
            splashObstacleAltImage = Image.createImage("/splObs1.png");
        } catch (Exception e) {
        }
    }

    /**
     * Starts a run. The order matters: releaseSprites saves and frees the old state, loadImages
     * reloads the images, and loadSavedGame restores any saved score and runnerCount before the
     * sprites are built.
     */
    public final void newGame() {
        try {
            barFill = 0;
            barTop = barHeight + barPadding;
            loadHighScore();
            releaseSprites();
            loadImages();
            gameOver = false;
            hitSide = false;
            fellOff = false;
            showLostText = false;
            showJoinedText = false;
            hurtThisFrame = false;
            quitConfirm = false;
            paused = false;
            random = new Random();
            climbing = false;
            dropping = false;
            // A run starts in light mode with reverseMode, so the runner stands on dark-width
            // platforms; the first platform under it therefore gets darkPlatformWidths[0].
            lightMode = true;
            darkBackground = false;
            collisionEnabled = false;
            reverseMode = true;
            for (int i = 0; i < obstacleCount; i++) {
                obstacleHit[i] = false;
            }
            dead = false;
            bonusDone = true;
            rocketActive = false;
            followerIconDescending = false;
            knockedOff = false;
            ducking = false;
            rocketLaunched = false;
            shownGameOver = false;
            hintShown = false;
            resetPending = false;
            tickCounter = 0;
            climbTimer = 0;
            climbFrames = 0;
            scoreCount = 0;
            animTick = 0;
            spawnCount = 0;
            rocketFuel = 50;
            spikeFrameCount = 4;
            runnerStartX = 15;
            coinCount = 1;
            obstacleCount = 2;
            pauseCountdown = 0;
            scoreTicks = 0;
            tapCount = 0;
            ticks = 0;
            progress = 0;
            topPlatformColor = 0;
            bottomPlatformColor = 255;
            powerTimer = 0;
            plusCount = 0;
            climbFrameLimit = 2;
            joinedTextTimer = 0;
            lostTextTimer = 0;
            // The first platform starts a fifth of the way in, 75 pixels high. The second follows
            // after a random gap with a light width, which costs a runner in the starting mode
            // unless FIRE switches palettes before it is touched.
            topPlatformX = getWidth() / 5;
            topPlatformHeight = platformHeights[4];
            topPlatformY = getHeight() - topPlatformHeight;
            topPlatformWidth = darkPlatformWidths[0];
            bottomPlatformX = topPlatformX + topPlatformWidth
                    + platformGaps[Math.abs(random.nextInt() % (platformGaps.length - 1))];
            bottomPlatformHeight = platformHeights[4];
            bottomPlatformY = getHeight() - bottomPlatformHeight;
            bottomPlatformWidth = lightPlatformWidths[0];
            // For play, platformInset becomes 5 and climbSpeed and scrollSpeed become 10,
            // replacing the field defaults.
            platformInset = 5;
            climbSpeed = 10;
            scrollSpeed = 10;
            difficultyThreshold1 = 100;
            difficultyThreshold2 = 500;
            difficultyThreshold3 = 1000;
            rocketFuel = 50;
            // Runs before the sprites are built, because the follower visibility set below depends
            // on the restored runnerCount.
            loadSavedGame();
            stageThreshold1 = 50;
            stageThreshold2 = 150;
            stageThreshold3 = 300;
            stageThreshold4 = 400;
            stageThreshold5 = 500;
            scoreMilestone = 0;
            musicStarted = 0;
            obstacles = new Vector<Sprite>();
            coins = new Vector<Sprite>();
            // The runner sheet is 6 columns by 2 rows, giving 12 frames.
            runnerSprite = new Sprite(runnerImage, runnerImage.getWidth() / 6, runnerImage.getHeight() / 2);
            runnerStartX = getWidth() / 5 + 10;
            // The runner's bottom starts 2 * platformInset, that is 10 pixels, below the top of
            // the first platform.
            runnerStartY = topPlatformY + 2 * platformInset - runnerSprite.getHeight();
            runnerSprite.setPosition(runnerStartX, runnerStartY);
            runnerSprite.getY();
            runnerSprite.getHeight();
            nearFollowerSprite = new Sprite(nearFollowerImage, nearFollowerImage.getWidth() / 6, nearFollowerImage.getHeight());
            // The followers line up behind the runner: the near one just left of it, the far one just
            // left of the near one.
            nearFollowerStartX = runnerStartX - nearFollowerSprite.getWidth();
            nearFollowerStartY = topPlatformY + 2 * platformInset - nearFollowerSprite.getHeight();
            nearFollowerSprite.setPosition(nearFollowerStartX, nearFollowerStartY);
            // Only runnerCount 2 shows the near follower here; scrollWorld shows both followers on
            // the next tick when the count is 3.
            if (runnerCount == 2) {
                nearFollowerSprite.setVisible(true);
            } else {
                nearFollowerSprite.setVisible(false);
            }
            farFollowerSprite = new Sprite(farFollowerImage, farFollowerImage.getWidth() / 6, farFollowerImage.getHeight());
            farFollowerStartX = nearFollowerSprite.getX() - farFollowerSprite.getWidth();
            farFollowerStartY = topPlatformY + 2 * platformInset - farFollowerSprite.getHeight();
            farFollowerSprite.setPosition(farFollowerStartX, farFollowerStartY);
            if (runnerCount == 3) {
                farFollowerSprite.setVisible(true);
            } else {
                farFollowerSprite.setVisible(false);
            }
            // Both platform sprites start on frame 1, with their x and y taken from the geometry
            // computed above.
            topPlatformSprite = new Sprite(whiteFramesImage, whiteFramesImage.getWidth(),
                    whiteFramesImage.getHeight() / 2);
            topPlatformSprite.setVisible(true);
            topPlatformSprite.setFrame(1);
            topPlatformSprite.setPosition(topPlatformX, topPlatformY + platformInset);
            bottomPlatformSprite = new Sprite(blackFramesImage, blackFramesImage.getWidth(),
                    blackFramesImage.getHeight() / 2);
            bottomPlatformSprite.setVisible(true);
            bottomPlatformSprite.setFrame(1);
            bottomPlatformSprite.setPosition(bottomPlatformX, bottomPlatformY + platformInset);
            // Slot 0 goes with the top platform and splashSprite, and slot 1 with the bottom one
            // and splashSprite2. Both slots start hidden until a respawn shows them.
            for (int i = 0; i < obstacleCount; i++) {
                if (i == 0) {
                    obstacleSprite = new Sprite(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
                    obstacleSprite.setPosition(topPlatformX + topPlatformWidth / 2,
                            topPlatformY - obstacleSprite.getHeight() + platformInset);
                    splashSprite = new Sprite(splashObstacleImage, splashObstacleImage.getWidth(),
                            splashObstacleImage.getHeight());
                    splashSprite.setPosition(obstacleSprite.getX() + splashOffset,
                            topPlatformY - splashSprite.getHeight() + platformInset);
                    splashSprite.setVisible(false);
                } else {
                    obstacleSprite = new Sprite(obstacleAltImage, obstacleAltImage.getWidth(),
                            obstacleAltImage.getHeight());
                    obstacleSprite.setPosition(bottomPlatformX + bottomPlatformWidth / 2,
                            bottomPlatformY - obstacleSprite.getHeight() + platformInset);
                    splashSprite2 = new Sprite(splashObstacleAltImage, splashObstacleAltImage.getWidth(),
                            splashObstacleAltImage.getHeight());
                    splashSprite2.setPosition(obstacleSprite.getX() + splashOffset,
                            bottomPlatformY - splashSprite2.getHeight() + platformInset);
                    splashSprite2.setVisible(false);
                }
                obstacleSprite.setVisible(false);
                obstacles.addElement(obstacleSprite);
            }
            // Builds one coin at coinX, one or two coinSteps above coinBaseY. coinWidth keeps its
            // width for later storeState and restoreState calls.
            for (int i = 0; i <= 0; i++) {
                if (i == 0) {
                    coinSprite = new Sprite(coinLightImage, coinLightImage.getWidth(),
                            coinLightImage.getHeight());
                    coinSprite.setPosition(coinX,
                            coinBaseY - (Math.abs(random.nextInt() % 2) + 1) * coinStep);
                } else {
                    coinSprite = new Sprite(coinDarkImage, coinDarkImage.getWidth(),
                            coinDarkImage.getHeight());
                    coinSprite.setPosition(getWidth() + coinX,
                            coinBaseY - (Math.abs(random.nextInt() % 2) + 1) * coinStep);
                }
                coinWidth = coinSprite.getWidth();
                coinSprite.setVisible(true);
                coins.addElement(coinSprite);
            }
            // The icon and the falling follower are copies of the follower sprites, so they share
            // their images and frame layout.
            followerIconSprite = new Sprite(nearFollowerSprite);
            followerIconSprite.setFrame(1);
            followerIconSprite.setPosition(20, 3);
            followerIconSprite.setVisible(false);
            followerFallSprite = new Sprite(farFollowerSprite);
            followerFallSprite.setFrame(1);
            followerFallSprite.setPosition(nearFollowerSprite.getX(), nearFollowerSprite.getY());
            followerFallSprite.setVisible(false);
            Image rocketImage = Image.createImage("/rocket.png");
            // The rocket sheet has 4 frames in one row. Frame 3 is the launched pose set by
            // scrollWorld.
            rocketSprite = new Sprite(rocketImage, rocketImage.getWidth() / 4, rocketImage.getHeight());
            rocketSprite.setVisible(false);
            rocketSprite.setPosition(rocketX, rocketY);
            rocketSprite.setFrame(0);
            stopMenuMusic();
            // The two backgrounds start side by side, the second one a screen width to the right.
            backgroundSprite = new Sprite(whiteBgImage);
            backgroundSprite2 = new Sprite(whiteBgImage);
            backgroundSprite.setPosition(0, 0);
            backgroundSprite2.setPosition(getWidth(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the sprites from the positions and widths stored by storeState, using the images
     * for the current palette.
     */
    public final void restoreState() {
        try {
            // The images are reloaded because storeState dropped them. Sprites built below use the
            // palette given by lightMode.
            loadImages();
            if (lightMode) {
                backgroundSprite = new Sprite(whiteBgImage);
                backgroundSprite2 = new Sprite(whiteBgImage);
                runnerSprite = new Sprite(runnerImage, runnerImage.getWidth() / 6, runnerImage.getHeight() / 2);
                nearFollowerSprite = new Sprite(nearFollowerImage, nearFollowerImage.getWidth() / 6,
                        nearFollowerImage.getHeight());
                farFollowerSprite = new Sprite(farFollowerImage, farFollowerImage.getWidth() / 6, farFollowerImage.getHeight());
            } else {
                backgroundSprite = new Sprite(blackBgImage);
                backgroundSprite2 = new Sprite(blackBgImage);
                runnerSprite = new Sprite(runnerDarkImage, runnerDarkImage.getWidth() / 6,
                        runnerDarkImage.getHeight() / 2);
                nearFollowerSprite = new Sprite(nearFollowerDarkImage, nearFollowerDarkImage.getWidth() / 6,
                        nearFollowerDarkImage.getHeight());
                farFollowerSprite = new Sprite(farFollowerDarkImage, farFollowerDarkImage.getWidth() / 6,
                        farFollowerDarkImage.getHeight());
            }
            // The runner and followers go back to where storeState found them.
            runnerSprite.setPosition(runnerStartX, runnerStartY);
            nearFollowerSprite.setPosition(nearFollowerStartX, nearFollowerStartY);
            farFollowerSprite.setPosition(farFollowerStartX, farFollowerStartY);
            if (runnerCount == 2) {
                nearFollowerSprite.setVisible(true);
            } else {
                nearFollowerSprite.setVisible(false);
            }
            if (runnerCount == 3) {
                farFollowerSprite.setVisible(true);
            } else {
                farFollowerSprite.setVisible(false);
            }
            backgroundSprite.setPosition(bgOffsetLeft, 0);
            backgroundSprite2.setPosition(bgOffsetRight, 0);
            obstacles = new Vector<Sprite>();
            coins = new Vector<Sprite>();
            // coinWidth selects a dark coin, a power-up, or by default a light coin. Every coin is
            // placed at the stored coinX and coinY.
            for (int i = 0; i < coinCount; i++) {
                if (coinWidth == coinDarkImage.getWidth()) {
                    coinSprite = new Sprite(coinDarkImage, coinDarkImage.getWidth(),
                            coinDarkImage.getHeight());
                } else if (coinWidth == powerImage.getWidth()) {
                    coinSprite = new Sprite(powerImage, powerImage.getWidth(), powerImage.getHeight());
                } else {
                    coinSprite = new Sprite(coinLightImage, coinLightImage.getWidth(),
                            coinLightImage.getHeight());
                }
                coinSprite.setPosition(coinX, coinY);
                coins.addElement(coinSprite);
            }
            // Each slot's image is found by testing the stored frame width against each kind in a
            // fixed order. Visibility and position then come from the values storeState saved.
            for (int i = 0; i < obstacleCount; i++) {
                if (i == 0) {
                    if (obstacleWidthA == obstacleDarkImage.getWidth()) {
                        obstacleSprite = new Sprite(obstacleDarkImage, obstacleDarkImage.getWidth(),
                                obstacleDarkImage.getHeight());
                    } else if (obstacleWidthA == obstacleLightImage.getWidth()) {
                        obstacleSprite = new Sprite(obstacleLightImage, obstacleLightImage.getWidth(),
                                obstacleLightImage.getHeight());
                    } else if (obstacleWidthA == obstacleImage.getWidth()) {
                        obstacleSprite = new Sprite(obstacleImage, obstacleImage.getWidth(),
                                obstacleImage.getHeight());
                    } else if (obstacleWidthA == obstacleAltImage.getWidth()) {
                        obstacleSprite = new Sprite(obstacleAltImage, obstacleAltImage.getWidth(),
                                obstacleAltImage.getHeight());
                    } else if (obstacleWidthA == spikeDarkImage.getWidth() / 5) {
                        obstacleSprite = new Sprite(spikeDarkImage, spikeDarkImage.getWidth() / 5,
                                spikeDarkImage.getHeight());
                    } else if (obstacleWidthA == spikeLightImage.getWidth() / 5) {
                        obstacleSprite = new Sprite(spikeLightImage, spikeLightImage.getWidth() / 5,
                                spikeLightImage.getHeight());
                    } else if (obstacleWidthA == spikeBallDarkImage.getWidth() / spikeFrameCount) {
                        obstacleSprite = new Sprite(spikeBallDarkImage, spikeBallDarkImage.getWidth() / spikeFrameCount,
                                spikeBallDarkImage.getHeight());
                    } else if (obstacleWidthA == spikeBallLightImage.getWidth() / spikeFrameCount) {
                        obstacleSprite = new Sprite(spikeBallLightImage, spikeBallLightImage.getWidth() / spikeFrameCount,
                                spikeBallLightImage.getHeight());
                    }
                    if (obstacleAVisible == 0) {
                        obstacleSprite.setVisible(false);
                    } else {
                        obstacleSprite.setVisible(true);
                    }
                    obstacleSprite.setPosition(obstacleAX, obstacleAY);
                } else {
                    if (obstacleWidthB == obstacleDarkImage.getWidth()) {
                        obstacleSprite = new Sprite(obstacleDarkImage, obstacleDarkImage.getWidth(),
                                obstacleDarkImage.getHeight());
                    } else if (obstacleWidthB == obstacleLightImage.getWidth()) {
                        obstacleSprite = new Sprite(obstacleLightImage, obstacleLightImage.getWidth(),
                                obstacleLightImage.getHeight());
                    } else if (obstacleWidthB == obstacleImage.getWidth()) {
                        obstacleSprite = new Sprite(obstacleImage, obstacleImage.getWidth(),
                                obstacleImage.getHeight());
                    } else if (obstacleWidthB == obstacleAltImage.getWidth()) {
                        obstacleSprite = new Sprite(obstacleAltImage, obstacleAltImage.getWidth(),
                                obstacleAltImage.getHeight());
                    } else if (obstacleWidthB == spikeDarkImage.getWidth() / 5) {
                        obstacleSprite = new Sprite(spikeDarkImage, spikeDarkImage.getWidth() / 5,
                                spikeDarkImage.getHeight());
                    } else if (obstacleWidthB == spikeLightImage.getWidth() / 5) {
                        obstacleSprite = new Sprite(spikeLightImage, spikeLightImage.getWidth() / 5,
                                spikeLightImage.getHeight());
                    } else if (obstacleWidthB == spikeBallDarkImage.getWidth() / spikeFrameCount) {
                        obstacleSprite = new Sprite(spikeBallDarkImage, spikeBallDarkImage.getWidth() / spikeFrameCount,
                                spikeBallDarkImage.getHeight());
                    } else if (obstacleWidthB == spikeBallLightImage.getWidth() / spikeFrameCount) {
                        obstacleSprite = new Sprite(spikeBallLightImage, spikeBallLightImage.getWidth() / spikeFrameCount,
                                spikeBallLightImage.getHeight());
                    }
                    if (obstacleBVisible == 0) {
                        obstacleSprite.setVisible(false);
                    } else {
                        obstacleSprite.setVisible(true);
                    }
                    obstacleSprite.setPosition(obstacleBX, obstacleBY);
                }
                obstacles.addElement(obstacleSprite);
            }
        } catch (Exception e) {
        }
    }

    // Remembers positions and frees sprites so that restoreState can rebuild them.
    public final void storeState() {
        // A run whose fall animation has started returns to menu selection 2 rather than resuming
        // halted.
        if (shownGameOver) {
            halted = false;
            menuSelection = 2;
        }
        // Image fields are dropped first. The sprites are still in place, so their positions can
        // still be read below.
        releaseImages();
        bgOffsetLeft = backgroundSprite.getX();
        bgOffsetRight = backgroundSprite2.getX();
        runnerStartX = runnerSprite.getX();
        runnerStartY = runnerSprite.getY();
        nearFollowerStartX = nearFollowerSprite.getX();
        nearFollowerStartY = nearFollowerSprite.getY();
        farFollowerStartX = farFollowerSprite.getX();
        farFollowerStartY = farFollowerSprite.getY();
        if (nearFollowerSprite != null) {
            nearFollowerSprite = null;
        }
        if (farFollowerSprite != null) {
            farFollowerSprite = null;
        }
        if (runnerSprite != null) {
            runnerSprite = null;
        }
        if (backgroundSprite != null) {
            backgroundSprite = null;
        }
        if (backgroundSprite2 != null) {
            backgroundSprite2 = null;
        }
        // Reads slots 0 and 1 directly, so two obstacles must exist when this runs.
        if (((Sprite) obstacles.elementAt(0)).isVisible()) {
            obstacleAVisible = 1;
        } else {
            obstacleAVisible = 0;
        }
        if (((Sprite) obstacles.elementAt(1)).isVisible()) {
            obstacleBVisible = 1;
        } else {
            obstacleBVisible = 0;
        }
        obstacleAX = ((Sprite) obstacles.elementAt(0)).getX();
        obstacleAY = ((Sprite) obstacles.elementAt(0)).getY();
        obstacleBX = ((Sprite) obstacles.elementAt(1)).getX();
        obstacleBY = ((Sprite) obstacles.elementAt(1)).getY();
        obstacleWidthA = ((Sprite) obstacles.elementAt(0)).getWidth();
        obstacleWidthB = ((Sprite) obstacles.elementAt(1)).getWidth();
        // Only coin 0 is recorded, which covers the single coin newGame builds.
        coinX = ((Sprite) coins.elementAt(0)).getX();
        coinY = ((Sprite) coins.elementAt(0)).getY();
        coinWidth = ((Sprite) coins.elementAt(0)).getWidth();
        // Dropping both vectors makes restoreState the only way back to play.
        if (obstacles != null) {
           obstacles.removeAllElements();
           obstacles = null;
        }
        if (coins != null) {
           coins.removeAllElements();
           coins = null;
        }
    }

    /**
     * Drops every image field so the images can be reclaimed. loadImages loads them again.
     */
    private void releaseImages() {
        if (runnerImage != null) {
            runnerImage = null;
        }
        if (runnerDarkImage != null) {
            runnerDarkImage = null;
        }
        if (nearFollowerImage != null) {
            nearFollowerImage = null;
        }
        if (nearFollowerDarkImage != null) {
            nearFollowerDarkImage = null;
        }
        if (farFollowerImage != null) {
            farFollowerImage = null;
        }
        if (farFollowerDarkImage != null) {
            farFollowerDarkImage = null;
        }
        if (obstacleDarkImage != null) {
            obstacleDarkImage = null;
        }
        if (obstacleLightImage != null) {
            obstacleLightImage = null;
        }
        if (obstacleImage != null) {
            obstacleImage = null;
        }
        if (obstacleAltImage != null) {
            obstacleAltImage = null;
        }
        if (splashObstacleImage != null) {
            splashObstacleImage = null;
        }
        if (splashObstacleAltImage != null) {
            splashObstacleAltImage = null;
        }
        if (spikeBallLightImage != null) {
            spikeBallLightImage = null;
        }
        if (spikeBallDarkImage != null) {
            spikeBallDarkImage = null;
        }
        if (spikeLightImage != null) {
            spikeLightImage = null;
        }
        if (spikeDarkImage != null) {
            spikeDarkImage = null;
        }
        if (coinDarkImage != null) {
            coinDarkImage = null;
        }
        if (coinLightImage != null) {
            coinLightImage = null;
        }
        if (powerImage != null) {
            powerImage = null;
        }
        if (blackFramesImage != null) {
            blackFramesImage = null;
        }
        if (whiteFramesImage != null) {
            whiteFramesImage = null;
        }
        if (blackBgImage != null) {
            blackBgImage = null;
        }
        if (whiteBgImage != null) {
            whiteBgImage = null;
        }
        if (manFallImage != null) {
            manFallImage = null;
        }
        if (manFallAltImage != null) {
            manFallAltImage = null;
        }
    }

    /**
     * Drops images, sprites and both vectors. newGame calls it, and so does the state 10 exit
     * path.
     */
    private void releaseSprites() {
        // Saves score and runnerCount before anything is released.
        saveGame();
        releaseImages();
        if (runnerSprite != null) {
            runnerSprite = null;
        }
        if (nearFollowerSprite != null) {
            nearFollowerSprite = null;
        }
        if (farFollowerSprite != null) {
            farFollowerSprite = null;
        }
        if (followerIconSprite != null) {
            followerIconSprite = null;
        }
        if (rocketSprite != null) {
            rocketSprite = null;
        }
        if (topPlatformSprite != null) {
            topPlatformSprite = null;
        }
        if (bottomPlatformSprite != null) {
            bottomPlatformSprite = null;
        }
        if (followerFallSprite != null) {
            followerFallSprite = null;
        }
        if (backgroundSprite != null) {
            backgroundSprite = null;
        }
        if (backgroundSprite2 != null) {
           backgroundSprite2 = null;
        }
        if (coins != null) {
            coins.removeAllElements();
            coins = null;
        }
        if (obstacles != null) {
            obstacles.removeAllElements();
            obstacles = null;
        }
        if (splashSprite != null) {
            splashSprite = null;
        }
        if (splashSprite2 != null) {
            splashSprite2 = null;
        }
    }

    /**
     * Starts the background track once per run and raises scrollSpeed at fixed progress values.
     */
    public final void finishFrame() {
        // musicStarted keeps the track from restarting every frame. It is cleared when a run dies,
        // when a new game starts and when state 10 exits to the menu.
        if (musicStarted == 0 && !paused && !quitConfirm && !gameOver && gameStarted) {
            stopMenuMusic();
            startBackgroundMusic();
            musicStarted = 1;
        }
        // Each step also bumps progress, so the same value does not match on the next call:
        // progress 150 with speed 10 gives speed 11 and progress 151. From newGame's 10, the five
        // steps reach 15.
        if (progress == 150) {
            scrollSpeed++;
            progress++;
        } else if (progress == 300) {
            scrollSpeed++;
            progress++;
        } else if (progress == 600) {
            scrollSpeed++;
            progress++;
        } else if (progress == 1000) {
            scrollSpeed++;
            progress++;
        } else if (progress == 3000) {
            scrollSpeed++;
            progress++;
        }
    }

    /**
     * Starts the 100 ms game tick only once; stopTimer cancels it and clears the field, so a later
     * call starts a fresh timer.
     */
    public final void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new TickTask(this);
            timer.schedule(timerTask, 0L, 100L);
        }
    }

    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Handles a key press by screen state; only states 2 and 10 react.
     */
    public final void handleKey(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        this.getGraphics();
        switch (state) {
            case 2:
                // Play keys are ignored before the start, while paused, after game over and while
                // the fall sheet is shown.
                if (gameStarted && !paused && !gameOver && runnerSprite.getFrameSequenceLength() > 5) {
                    if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                        ducking = true;
                    }
                    // A climb can start only when not dropping, so there is no second climb in
                    // mid-fall. climbFrames restarts at 0 for the new climb.
                    if ((gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM1) && !dropping) {
                        climbFrames = 0;
                        climbing = true;
                    }
                    // FIRE switches palette when no ride is active. Going to light sets
                    // reverseMode, going to dark sets collisionEnabled, and the background, runner
                    // and follower images follow. During a ride, FIRE ends it and starts a drop.
                    if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM3) {
                        if (!rocketActive) {
                            if (!lightMode) {
                                lightMode = true;
                                darkBackground = false;
                                reverseMode = true;
                                collisionEnabled = false;
                                backgroundSprite.setImage(whiteBgImage, whiteBgImage.getWidth(), whiteBgImage.getHeight());
                                backgroundSprite2.setImage(whiteBgImage, whiteBgImage.getWidth(), whiteBgImage.getHeight());
                                runnerSprite.setImage(runnerImage, runnerImage.getWidth() / 6, runnerImage.getHeight() / 2);
                                nearFollowerSprite.setImage(nearFollowerImage, nearFollowerImage.getWidth() / 6, nearFollowerImage.getHeight());
                                farFollowerSprite.setImage(farFollowerImage, farFollowerImage.getWidth() / 6, farFollowerImage.getHeight());
                            } else if (!darkBackground) {
                                lightMode = false;
                                darkBackground = true;
                                collisionEnabled = true;
                                reverseMode = false;
                                backgroundSprite.setImage(blackBgImage, blackBgImage.getWidth(), blackBgImage.getHeight());
                                backgroundSprite2.setImage(blackBgImage, blackBgImage.getWidth(), blackBgImage.getHeight());
                                runnerSprite.setImage(runnerDarkImage, runnerDarkImage.getWidth() / 6, runnerDarkImage.getHeight() / 2);
                                nearFollowerSprite.setImage(nearFollowerDarkImage, nearFollowerDarkImage.getWidth() / 6, nearFollowerDarkImage.getHeight());
                                farFollowerSprite.setImage(farFollowerDarkImage, farFollowerDarkImage.getWidth() / 6, farFollowerDarkImage.getHeight());
                            }
                        } else {
                            rocketActive = false;
                            dropping = true;
                        }
                    }
                }
                // The 0 key starts play, only when not paused and not already started.
                if (paused || gameStarted || keyCode != Canvas.KEY_NUM0) {
                    return;
                }
                gameStarted = true;
                return;
            case 10:
                // In state 10, FIRE saves the best score. With runnerCount at 0 it goes to the
                // menu; otherwise the run resumes.
                if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    this.saveHighScore();
                    if (runnerCount == 0) {
                        menuSelection = 2;
                        state = 8;
                        // loadSavedGame deletes any saved record. releaseSprites then saves
                        // nothing because runnerCount is 0, which leaves no game to resume.
                        loadSavedGame();
                        releaseSprites();
                        musicStarted = 0;
                        score = 0;
                        return;
                    } else {
                        // Any other runnerCount resumes the run at once through advance.
                        advance();
                        state = 2;
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Key releases matter only in state 2. Letting go of a climb key turns an ongoing climb into a
     * drop, and letting go of down stops ducking.
     */
    public final void handleKeyReleased(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        this.getGraphics();
        if (state == 2) {
            if ((gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM1) && climbing) {
                climbing = false;
                dropping = true;
            }
            if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                ducking = false;
            }
        }
    }

    /**
     * Keeps at most one saved record, written as the score followed by runnerCount. loadSavedGame
     * reads back in that same order.
     */
    public final void saveGame() {
        if (saveStore != null) {
            saveStore.open("SampleGame");
            savedData = saveStore.read();
            saveStore.close();
            // Any old record is removed first. A new one is written only while runners remain, so
            // after the last runner is lost no game can be resumed.
            if (savedData.size() > 0) {
                saveStore.delete("SampleGame");
                savedData.removeAllElements();
            }
            if (runnerCount > 0) {
                saveStore.open("SampleGame");
                saveStore.write(String.valueOf(score));
                saveStore.write(String.valueOf(runnerCount));
                saveStore.close();
            }
        }
    }

    /**
     * Restores score and runnerCount from a saved record, then deletes it so that it is used only
     * once.
     */
    public final void loadSavedGame() {
        // Does nothing while saveStore or savedData is null; the constructor first sets savedData.
        if (saveStore != null && savedData != null) {
            saveStore.open("SampleGame");
            savedData = saveStore.read();
            saveStore.close();
            // Element 0 is the score and element 1 is runnerCount, in the order saveGame writes
            // them.
            if (savedData.size() > 0) {
                score = Integer.parseInt(savedData.elementAt(0).toString());
                runnerCount = Integer.parseInt(savedData.elementAt(1).toString());
            }
            // The record is deleted even when it was empty.
            saveStore.delete("SampleGame");
            savedData.removeAllElements();
        }
    }

    /**
     * Ends the application. A failure in destroyApp(false) is printed, and notifyDestroyed is
     * still called.
     */
    public final void shutdown() {
        try {
            midlet.destroyApp(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        midlet.notifyDestroyed();
    }
}
