import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Main play screen: it scrolls two alternating platforms, two obstacle slots and a coin across the
 * screen, and works out hits, landing and scoring on each tick.
 */
public final class GameScreen extends BaseScreen {
    private EMidlet midlet;

    private Image runnerImage = null;

    private Image runnerDarkImage = null;

    private Image runnerSlideImage = null;

    private Image runnerSlideDarkImage = null;

    private Image runnerFlyImage = null;

    private Image runnerFlyDarkImage = null;

    private Image obstacleDarkImage = null;

    private Image obstacleLightImage = null;

    private Image obstacleImage = null;

    private Image obstacleAltImage = null;

    private Image splashObstacleImage = null;

    private Image splashObstacleAltImage = null;

    private Image spikeBallLightImage = null;

    private Image spikeBallDarkImage = null;

    private Image spikeLightImage = null;

    private Image spikeDarkImage = null;

    private Image coinDarkImage = null;

    private Image coinLightImage = null;

    private Image powerImage = null;

    private Image blackFramesImage = null;

    private Image whiteFramesImage = null;

    private Image blackBgImage = null;

    private Image whiteBgImage = null;

    private Image manFallImage = null;

    private Image manFallAltImage = null;

    int scoreCount = 0;

    int animTick = 0;

    private int fallFrame = 0;

    private int spawnCount = 0;

    int rocketFuel = 50;

    private int spikeFrameCount = 4;

    private int bgOffsetLeft;

    private int bgOffsetRight;

    private int coinX = 120;

    private int coinY = 150;

    private int coinWidth = 16;

    private int coinStep = 16;

    private int runFrame;

    int plusCount = 0;

    private int slideFrameLimit = 2;

    int bonusTimer = 0;

    int fallFrames = 0;

    int flashTimer = 0;

    private int difficultyThreshold1 = 0;

    private int difficultyThreshold2 = 0;

    private int difficultyThreshold3 = 0;

    private int obstacleColorLow = 0;

    private int obstacleColorHigh = 255;

    private int stageThreshold1 = 0;

    private int stageThreshold2 = 0;

    private int stageThreshold3 = 0;

    private int stageThreshold4 = 0;

    private int stageThreshold5 = 0;

    private int scrollSpeed = 1;

    private int runnerStartX = 15;

    private int runnerStartY;

    private int slideStartX = 15;

    private int flyStartX;

    private int coinCount = 1;

    private int obstacleCount = 1;

    int powerTimer = 0;

    int pauseCountdown = 0;

    int jumpCounter = 0;

    int tapCount = 0;

    int ticks = 0;

    private int climbSpeed = 0;

    int slideTimer = 0;

    private int slideFrames = 0;

    private int slideStartY;

    private int flyStartY;

    private int obstacleWidthA;

    private int obstacleWidthB;

    private int spriteAX;

    private int spriteAY;

    private int spriteAVisible = 0;

    private int spriteBVisible = 0;

    private int spriteBX;

    private int spriteBY;

    int scoreMilestone = 0;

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
     * width against this table, so its values must never appear in darkObstacleWidths.
     */
    private int[] lightObstacleWidths = {293, 245, 293, 245, 293, 245};

    /**
     * Widths for the other platform palette. They must stay distinct from lightObstacleWidths, or
     * the collision code cannot tell which palette a platform has.
     */
    private int[] darkObstacleWidths = {267, 240, 267, 267, 240, 240};

    private int platformInset = 2;

    private int coinBaseY = 85;

    /**
     * Platform heights. Easy stages draw from indexes 3..5 (50, 75, 65); the hardest stage draws
     * from all six.
     */
    private int[] obstacleHeights = {30, 40, 70, 50, 75, 65};

    /**
     * Gaps between consecutive platforms. The spawn code indexes with "% (length - 1)", so only
     * indexes 0..5 are ever picked.
     */
    private int[] obstacleGaps = {32, 19, 11, 24, 27, 5, 8};

    private int rocketX = 16;

    private int rocketY = 30;

    private int barX = 18;

    private int barPadding = 4;

    private int barFill = 0;

    private int barHeight = 23;

    /**
     * Top of the fill bar. It starts at barHeight + barPadding = 27 and counts down as barFill
     * grows.
     */
    private int barTop = barHeight + barPadding;

    private int splashOffset = 15;

    private int climbLimitY = 10;

    int tickCounter = 0;

    private boolean climbing = false;

    private boolean onGround = false;

    private boolean hitCeiling = false;

    private boolean lightMode = true;

    private boolean darkBackground = false;

    private boolean collisionEnabled = true;

    private boolean reverseMode = false;

    /**
     * One hit latch per obstacle slot, so a single overlap costs resumeFlag only once. The slot is
     * cleared when its platform respawns.
     */
    private boolean[] coinCollected = {false, false};

    boolean dead = false;

    boolean bonusDone = true;

    boolean rocketActive = false;

    private boolean hintShown = false;

    private boolean rocketDescending = false;

    private boolean paused2 = false;

    private boolean rocketLaunched = false;

    private boolean hurtThisFrame = false;

    private boolean jumping = false;

    private boolean fellOff = false;

    private boolean ducking = false;

    private boolean shownGameOver = false;

    boolean showDamageText = false;

    boolean showLevelText = false;

    boolean resetPending = false;

    private Sprite runnerSprite;

    private Sprite slideSprite;

    private Sprite flySprite;

    private Sprite rocketHudSprite;

    private Sprite rocketSprite;

    private Sprite topPlatformSprite;

    private Sprite bottomPlatformSprite;

    private Sprite flyFallSprite;

    private Sprite backgroundSprite;

    private Sprite backgroundSprite2;

    private Sprite splashSprite;

    private Sprite splashSprite2;

    private Sprite coinSprite;

    private Sprite obstacleSprite;

    private Vector obstacles;

    private Vector coins;

    private Random random;

    /**
     * Loads the saved game record once, so loadSavedGame can later tell whether a resumable game
     * exists.
     */
    public GameScreen(EMidlet gameMidlet) {
        midlet = gameMidlet;
        saveStore.open("SampleGame");
        savedData = saveStore.read();
        saveStore.close();
    }

    public final void init() {
        prepareMenuMusic("menu.mid");
        prepareBackgroundMusic("bg.mid");
    }

    /**
     * Pop-up shown when resumeFlag has run out. It loads the image on every call, and any failure
     * is swallowed so that drawing goes on.
     */
    public final void drawGameOver(Graphics graphics) {
        try {
            if (resumeFlag <= 0) {
                graphics.setColor(255, 255, 255);
                graphics.setFont(titleFont);
                // Anchor 3 is HCENTER | VCENTER, so the pop-up is centred on the screen.
                graphics.drawImage(Image.createImage("/popUp.png"), getWidth() / 2, getHeight() / 2, 3);
                drawWrappedText(graphics, "" + texts[10], popupFont, getWidth() / 2, getHeight() / 5, 0, highlightColor,
                        17);
                repaint();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs one game tick: death handling, runner animation, scrolling, coin and obstacle hits,
     * platform landing, and then the drawing of the frame.
     */
    public final void drawFrame(Graphics graphics) {
        try {
            if (gameStarted) {
                GameScreen gs = this;
                // Death is handled only in play state with no menus open. A hit taken while
                // flagged as jumping plays the fall animation first; otherwise the game goes
                // straight to the paused state.
                if (state == 2 && !gs.quitConfirm && !gs.paused && gs.dead && gs.resumeFlag <= 0) {
                    if (gs.jumping) {
                        gs.shownGameOver = true;
                        if (gs.lightMode) {
                            // The fall sheet has 5 frames in one row, so each frame is width / 5.
                            gs.runnerSprite.setImage(gs.manFallImage, gs.manFallImage.getWidth() / 5,
                                    gs.manFallImage.getHeight());
                        } else {
                            gs.runnerSprite.setImage(gs.manFallAltImage, gs.manFallAltImage.getWidth() / 5,
                                    gs.manFallAltImage.getHeight());
                        }
                        gs.runnerSprite.setFrame(0);
                        // Stopping the scroll freezes the world while the fall frames play.
                        gs.scrollSpeed = 0;
                        gs.fallFrame = 0;
                        gs.hurtThisFrame = false;
                        gs.dead = false;
                    } else if (gs.dead) {
                        gs.inGame = true;
                        gs.hurtThisFrame = false;
                        gs.dead = false;
                        gs.paused2 = true;
                        gs.onGround = true;
                        gs.resumeFlag = 0;
                        gs.stopBackgroundMusic();
                        gs.menuInit = 0;
                    }
                }
                if (gs.rocketSprite.isVisible()) {
                    gs.rocketSprite.nextFrame();
                    if (gs.rocketSprite.getFrame() > 2) {
                        gs.rocketSprite.setFrame(0);
                    }
                }
                GameScreen gs2 = this;
                // Adds one bar step every 15 points while barTop stays at least barPadding + 3.
                // With padding 4, barTop goes 27 -> 6, which is 21 steps.
                if (gs2.resumeFlag < 3 && gs2.score % 15 == 0 && gs2.barTop >= gs2.barPadding + 3) {
                    gs2.barTop--;
                    gs2.barFill++;
                }
                if (!gs2.paused2) {
                    // Under the rocket each counted jump scores a point; otherwise a point is
                    // scored only once jumpCounter exceeds 3.
                    if (gs2.rocketActive) {
                        if (gs2.jumpCounter > 0) {
                            gs2.score++;
                            gs2.jumpCounter = 0;
                        }
                    } else if (gs2.jumpCounter > 3) {
                        gs2.score++;
                        gs2.jumpCounter = 0;
                    }
                }
                // Dropping below the screen bottom starts a reset. If resumeFlag is still
                // positive, the runner is put back above the screen and the follower sprites that
                // match the remaining count are shown again.
                if (gs2.runnerSprite.getY() > gs2.getHeight() && !gs2.dead) {
                    gs2.dead = true;
                    gs2.resetPending = true;
                    if (gs2.resumeFlag > 0) {
                        // Setting Y to -height/2 puts the runner above the visible area so that it
                        // falls back in.
                        gs2.runnerSprite.setPosition(gs2.runnerSprite.getX(), -gs2.getHeight() / 2);
                        gs2.fellOff = false;
                        gs2.hurtThisFrame = false;
                        if (gs2.jumping) {
                            gs2.jumping = false;
                        }
                        gs2.hitCeiling = false;
                        if (gs2.resumeFlag == 2) {
                            gs2.flySprite.setVisible(false);
                            gs2.slideSprite.setVisible(true);
                        }
                        if (gs2.resumeFlag == 1) {
                            gs2.flySprite.setVisible(false);
                            gs2.slideSprite.setVisible(false);
                        }
                        gs2.dead = false;
                    }
                }
                GameScreen gs3 = this;
                // A sequence longer than 5 frames means the runner uses the run sheet. A shorter
                // one is the 5-frame fall sheet set on death, and that case is handled in the else
                // branch.
                if (gs3.runnerSprite.getFrameSequenceLength() > 5) {
                    if (gs3.climbing) {
                        gs3.slideFrames++;
                        // The first climb tick shows the take-off frames; later ticks show the
                        // airborne frames.
                        if (gs3.slideFrames < 2) {
                            gs3.runnerSprite.setFrame(8);
                            gs3.slideSprite.setFrame(4);
                            gs3.flySprite.setFrame(4);
                        } else {
                            gs3.runnerSprite.setFrame(9);
                            gs3.slideSprite.setFrame(5);
                            gs3.flySprite.setFrame(5);
                        }
                        // Moves one pixel at a time so that the stop at climbLimitY is exact,
                        // rather than overshooting by up to climbSpeed.
                        for (int i = 0; i < gs3.climbSpeed; i++) {
                            if (gs3.runnerSprite.getY() > gs3.climbLimitY) {
                                gs3.runnerSprite.move(0, -1);
                                gs3.slideSprite.move(0, -1);
                                gs3.flySprite.move(0, -1);
                            } else {
                                gs3.climbing = false;
                                gs3.onGround = true;
                            }
                        }
                        gs3.slideTimer = 0;
                    } else if (gs3.onGround) {
                        gs3.runnerSprite.setFrame(10);
                        gs3.slideSprite.setFrame(5);
                        gs3.flySprite.setFrame(5);
                        for (int i = 0; i < gs3.climbSpeed; i++) {
                            if (gs3.slideFrames > gs3.slideFrameLimit - 1) {
                                gs3.runnerSprite.move(0, 1);
                                gs3.slideSprite.move(0, 1);
                                gs3.flySprite.move(0, 1);
                            }
                        }
                    } else {
                        // Run frames 0..7 loop; frames 8 and up are kept for the climb, fall and
                        // duck poses.
                        if (gs3.runFrame == 8) {
                            gs3.runFrame = 0;
                        }
                        gs3.runnerSprite.setFrame(gs3.runFrame);
                        gs3.runFrame++;
                        if (gs3.slideSprite.isVisible()) {
                            gs3.slideSprite.nextFrame();
                        }
                        if (gs3.flySprite.isVisible()) {
                            gs3.flySprite.nextFrame();
                        }
                        // The follower sheets use frames 0..3 for running, so their loop wraps
                        // after frame 3.
                        if (gs3.slideSprite.getFrame() > 3) {
                            gs3.slideSprite.setFrame(0);
                        }
                        if (gs3.flySprite.getFrame() > 3) {
                            gs3.flySprite.setFrame(0);
                        }
                    }
                    if (gs3.ducking) {
                        gs3.runnerSprite.setFrame(11);
                    }
                    if (gs3.jumping) {
                        gs3.runnerSprite.move(0, gs3.climbSpeed);
                    }
                    if (gs3.rocketDescending) {
                        gs3.rocketHudSprite.move(0, gs3.climbSpeed);
                    }
                } else {
                    // Plays fall frames 0..4 once. Past frame 3 the game switches to the paused
                    // state.
                    if (gs3.runnerSprite.getFrame() < 5) {
                        gs3.runnerSprite.setFrame(gs3.fallFrame);
                    }
                    if (gs3.fallFrame < 5) {
                        gs3.fallFrame++;
                    }
                    if (gs3.runnerSprite.getFrame() > 3) {
                        gs3.inGame = true;
                        gs3.dead = false;
                        gs3.paused2 = true;
                        gs3.onGround = true;
                        gs3.stopBackgroundMusic();
                        gs3.menuInit = 0;
                    }
                }
                scrollWorld();
                GameScreen gs4 = this;
                // Each splash sprite follows the obstacle in the same slot. It is shown only while
                // that slot holds an obstacleImage or obstacleAltImage and the obstacle has
                // scrolled onto the screen.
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
                // Coins are told apart by width, so coinLightImage, powerImage and coinDarkImage
                // must differ in width for these branches to stay distinct.
                for (int i = 0; i < gs4.coinCount; i++) {
                    Sprite coin = (Sprite) gs4.coins.elementAt(i);
                    if (gs4.runnerSprite.collidesWith(coin, true)) {
                        // Light coins count only while collisionEnabled; dark coins count only in
                        // reverseMode. The power item always refuels the rocket and starts it.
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
                for (int i = 0; i < gs4.obstacles.size(); i++) {
                    Sprite obstacle = (Sprite) gs4.obstacles.elementAt(i);
                    // Spike balls have exactly spikeFrameCount frames and advance on every tick.
                    // Longer sequences advance only every few ticks, paced by animTick.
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
                    // Obstacle kind is found by comparing its width with each image's frame width.
                    // The spike sheets are cut into 5 frames and the spike balls into
                    // spikeFrameCount frames.
                    if (obstacle.isVisible() && gs4.runnerSprite.collidesWith(obstacle, true) && !gs4.coinCollected[i]) {
                        if (obstacle.getWidth() == gs4.obstacleLightImage.getWidth()
                                || obstacle.getWidth() == gs4.obstacleDarkImage.getWidth()) {
                            gs4.coinCollected[i] = true;
                            gs4.resumeFlag--;
                            gs4.hurtThisFrame = true;
                            gs4.showDamageText = true;
                            gs4.flashTimer = 0;
                            gs4.jumping = true;
                            if (gs4.resumeFlag <= 0) {
                                gs4.dead = true;
                            }
                        } else if (obstacle.getWidth() == gs4.obstacleImage.getWidth()
                                || obstacle.getWidth() == gs4.obstacleAltImage.getWidth()) {
                            // Obstacles of this kind cost nothing while the player is ducking.
                            if (!gs4.ducking) {
                                gs4.coinCollected[i] = true;
                                gs4.resumeFlag--;
                                gs4.hurtThisFrame = true;
                                gs4.showDamageText = true;
                                gs4.flashTimer = 0;
                                gs4.jumping = true;
                                if (gs4.resumeFlag <= 0) {
                                    gs4.dead = true;
                                }
                            }
                        } else if (obstacle.getWidth() == gs4.spikeBallDarkImage.getWidth() / gs4.spikeFrameCount
                                || obstacle.getWidth() == gs4.spikeBallLightImage.getWidth() / gs4.spikeFrameCount) {
                            gs4.coinCollected[i] = true;
                            gs4.resumeFlag--;
                            gs4.hurtThisFrame = true;
                            gs4.showDamageText = true;
                            gs4.flashTimer = 0;
                            gs4.jumping = true;
                            if (gs4.resumeFlag <= 0) {
                                gs4.dead = true;
                            }
                        } else if (obstacle.getWidth() == gs4.spikeDarkImage.getWidth() / 5
                                || obstacle.getWidth() == gs4.spikeLightImage.getWidth() / 5) {
                            gs4.coinCollected[i] = true;
                            gs4.resumeFlag--;
                            gs4.hurtThisFrame = true;
                            gs4.showDamageText = true;
                            gs4.flashTimer = 0;
                            gs4.jumping = true;
                            if (gs4.resumeFlag <= 0) {
                                gs4.dead = true;
                            }
                        }
                    }
                }
                gs4.runnerSprite.getY();
                gs4.runnerSprite.getHeight();
                // A fall-off recorded in an earlier tick is charged here, once.
                if (gs4.fellOff) {
                    gs4.resumeFlag--;
                    gs4.fellOff = false;
                }
                // Platform checks are skipped on a tick when a hit has already happened or the
                // runner is flagged as jumping, so one tick never charges twice.
                if (!gs4.hurtThisFrame && !gs4.jumping) {
                    // The runner counts as on a platform only if its right edge lies strictly
                    // inside that platform's horizontal span.
                    if (gs4.runnerSprite.collidesWith(gs4.topPlatformSprite, false)
                            && gs4.runnerSprite.getX() + gs4.runnerSprite.getWidth() > gs4.topPlatformX
                            && gs4.runnerSprite.getX() + gs4.runnerSprite.getWidth() < gs4.topPlatformX
                            + gs4.topPlatformWidth) {
                        // On a light-palette platform, the runner stands on it while
                        // collisionEnabled is set and is hurt by it in reverseMode. Dark platforms
                        // behave the other way round.
                        if (gs4.topPlatformWidth == gs4.lightObstacleWidths[0]
                                || gs4.topPlatformWidth == gs4.lightObstacleWidths[1]
                                || gs4.topPlatformWidth == gs4.lightObstacleWidths[2]
                                || gs4.topPlatformWidth == gs4.lightObstacleWidths[3]
                                || gs4.topPlatformWidth == gs4.lightObstacleWidths[4]
                                || gs4.topPlatformWidth == gs4.lightObstacleWidths[5]) {
                            if (gs4.collisionEnabled) {
                                gs4.onGround = false;
                                // Snaps the feet to the platform top. With platformInset 5, 3 * 5
                                // / 2 is 7 in integer math, so the sprite sits 7 px into the
                                // platform.
                                gs4.runnerSprite.setPosition(gs4.runnerSprite.getX(),
                                        gs4.topPlatformSprite.getY()
                                                - gs4.runnerSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.slideSprite.setPosition(gs4.slideSprite.getX(),
                                        gs4.topPlatformSprite.getY()
                                                - gs4.slideSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.flySprite.setPosition(gs4.flySprite.getX(),
                                        gs4.topPlatformSprite.getY()
                                                - gs4.flySprite.getHeight() + 3 * gs4.platformInset / 2);
                            } else if (gs4.reverseMode && !gs4.hurtThisFrame) {
                                gs4.onGround = true;
                                gs4.resumeFlag--;
                                gs4.hurtThisFrame = true;
                                gs4.showDamageText = true;
                                gs4.flashTimer = 0;
                            }
                        } else if (gs4.topPlatformWidth == gs4.darkObstacleWidths[0]
                                || gs4.topPlatformWidth == gs4.darkObstacleWidths[1]
                                || gs4.topPlatformWidth == gs4.darkObstacleWidths[2]
                                || gs4.topPlatformWidth == gs4.darkObstacleWidths[3]
                                || gs4.topPlatformWidth == gs4.darkObstacleWidths[4]
                                || gs4.topPlatformWidth == gs4.darkObstacleWidths[5]) {
                            if (gs4.collisionEnabled && !gs4.hurtThisFrame) {
                                gs4.onGround = true;
                                gs4.resumeFlag--;
                                gs4.hurtThisFrame = true;
                                gs4.showDamageText = true;
                                gs4.flashTimer = 0;
                                gs4.slideFrames = gs4.slideFrameLimit;
                            } else if (gs4.reverseMode) {
                                gs4.onGround = false;
                                gs4.runnerSprite.setPosition(gs4.runnerSprite.getX(),
                                        gs4.topPlatformSprite.getY()
                                                - gs4.runnerSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.slideSprite.setPosition(gs4.slideSprite.getX(),
                                        gs4.topPlatformSprite.getY()
                                                - gs4.slideSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.flySprite.setPosition(gs4.flySprite.getX(),
                                        gs4.topPlatformSprite.getY()
                                                - gs4.flySprite.getHeight() + 3 * gs4.platformInset / 2);
                            }
                        }
                    } else if (gs4.runnerSprite.collidesWith(gs4.bottomPlatformSprite, false)
                            && gs4.runnerSprite.getX() + gs4.runnerSprite.getWidth() > gs4.bottomPlatformX
                            && gs4.runnerSprite.getX() + gs4.runnerSprite.getWidth() < gs4.bottomPlatformX
                            + gs4.bottomPlatformWidth) {
                        if (gs4.bottomPlatformWidth == gs4.lightObstacleWidths[0]
                                || gs4.bottomPlatformWidth == gs4.lightObstacleWidths[1]
                                || gs4.bottomPlatformWidth == gs4.lightObstacleWidths[2]
                                || gs4.bottomPlatformWidth == gs4.lightObstacleWidths[3]
                                || gs4.bottomPlatformWidth == gs4.lightObstacleWidths[4]
                                || gs4.bottomPlatformWidth == gs4.lightObstacleWidths[5]) {
                            if (gs4.collisionEnabled) {
                                gs4.onGround = false;
                                gs4.runnerSprite.setPosition(gs4.runnerSprite.getX(),
                                        gs4.bottomPlatformSprite.getY()
                                                - gs4.runnerSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.slideSprite.setPosition(gs4.slideSprite.getX(),
                                        gs4.bottomPlatformSprite.getY()
                                                - gs4.slideSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.flySprite.setPosition(gs4.flySprite.getX(),
                                        gs4.bottomPlatformSprite.getY()
                                                - gs4.flySprite.getHeight() + 3 * gs4.platformInset / 2);
                            } else if (gs4.reverseMode && !gs4.hurtThisFrame) {
                                gs4.onGround = true;
                                gs4.resumeFlag--;
                                gs4.hurtThisFrame = true;
                                gs4.showDamageText = true;
                                gs4.flashTimer = 0;
                                gs4.slideFrames = gs4.slideFrameLimit;
                            }
                        } else if (gs4.bottomPlatformWidth == gs4.darkObstacleWidths[0]
                                || gs4.bottomPlatformWidth == gs4.darkObstacleWidths[1]
                                || gs4.bottomPlatformWidth == gs4.darkObstacleWidths[2]
                                || gs4.bottomPlatformWidth == gs4.darkObstacleWidths[3]
                                || gs4.bottomPlatformWidth == gs4.darkObstacleWidths[4]
                                || gs4.bottomPlatformWidth == gs4.darkObstacleWidths[5]) {
                            if (gs4.collisionEnabled && !gs4.hurtThisFrame) {
                                gs4.onGround = true;
                                gs4.resumeFlag--;
                                gs4.hurtThisFrame = true;
                                gs4.showDamageText = true;
                                gs4.flashTimer = 0;
                                gs4.slideFrames = gs4.slideFrameLimit;
                            } else if (gs4.reverseMode) {
                                gs4.onGround = false;
                                gs4.runnerSprite.setPosition(gs4.runnerSprite.getX(),
                                        gs4.bottomPlatformSprite.getY()
                                                - gs4.runnerSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.slideSprite.setPosition(gs4.slideSprite.getX(),
                                        gs4.bottomPlatformSprite.getY()
                                                - gs4.slideSprite.getHeight() + 3 * gs4.platformInset / 2);
                                gs4.flySprite.setPosition(gs4.flySprite.getX(),
                                        gs4.bottomPlatformSprite.getY()
                                                - gs4.flySprite.getHeight() + 3 * gs4.platformInset / 2);
                            }
                        }
                    } else {
                        // Neither platform is under the runner. A follower that has dropped below
                        // the screen flags a fall-off, which is charged on the next tick.
                        if ((gs4.slideSprite.isVisible() || gs4.flySprite.isVisible())
                                && gs4.runnerSprite.getY() > gs4.getHeight()) {
                            gs4.fellOff = true;
                            gs4.showDamageText = true;
                            gs4.flashTimer = 0;
                        }
                        gs4.onGround = true;
                        gs4.slideFrames = gs4.slideFrameLimit;
                        // Being outside a platform's span while below the top of both platforms
                        // means the runner has run into a platform's side. hitCeiling makes sure
                        // this is charged only once.
                        if ((gs4.topPlatformX + gs4.topPlatformWidth <= gs4.runnerSprite.getX()
                                + gs4.runnerSprite.getWidth()
                                || gs4.runnerSprite.getX() + gs4.runnerSprite.getWidth() < gs4.topPlatformX
                                || gs4.runnerSprite.getX() < gs4.topPlatformX)
                                && !gs4.hitCeiling) {
                            if (gs4.topPlatformWidth == gs4.darkObstacleWidths[0]
                                    || gs4.topPlatformWidth == gs4.darkObstacleWidths[1]) {
                                if (gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.topPlatformY
                                        && gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.bottomPlatformY) {
                                    gs4.resumeFlag--;
                                    gs4.hitCeiling = true;
                                    gs4.hurtThisFrame = true;
                                }
                            } else if (gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.topPlatformY
                                    && gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.bottomPlatformY) {
                                gs4.resumeFlag--;
                                gs4.hitCeiling = true;
                                gs4.hurtThisFrame = true;
                            }
                        }
                        if ((gs4.bottomPlatformX + gs4.bottomPlatformWidth <= gs4.runnerSprite.getX()
                                + gs4.runnerSprite.getWidth()
                                || gs4.runnerSprite.getX() + gs4.runnerSprite.getWidth() < gs4.bottomPlatformX
                                || gs4.runnerSprite.getX() < gs4.bottomPlatformX)
                                && !gs4.hitCeiling) {
                            if (gs4.bottomPlatformWidth == gs4.darkObstacleWidths[0]
                                    || gs4.bottomPlatformWidth == gs4.darkObstacleWidths[1]) {
                                if (gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.bottomPlatformY
                                        && gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.topPlatformY) {
                                    gs4.resumeFlag--;
                                    gs4.hitCeiling = true;
                                    gs4.hurtThisFrame = true;
                                }
                            } else if (gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.bottomPlatformY
                                    && gs4.runnerSprite.getY() + gs4.runnerSprite.getHeight() > gs4.topPlatformY) {
                                gs4.resumeFlag--;
                                gs4.hitCeiling = true;
                                gs4.hurtThisFrame = true;
                            }
                        }
                    }
                }
                // After a hit, the follower sprite for the lost count drops 15 px per tick. Once
                // it is below the screen it is parked back at its start position and hidden.
                if (hurtThisFrame) {
                    if (resumeFlag == 2) {
                        flySprite.setVisible(false);
                        slideSprite.setVisible(false);
                        flyFallSprite.setVisible(true);
                        flyFallSprite.move(0, 15);
                        if (flyFallSprite.getY() > getHeight()) {
                            flySprite.setPosition(flyStartX, runnerStartY);
                            flySprite.setVisible(false);
                            flyFallSprite.setVisible(false);
                        }
                    } else if (resumeFlag == 1) {
                        flySprite.setVisible(false);
                        slideSprite.setVisible(false);
                        flyFallSprite.setVisible(true);
                        flyFallSprite.move(0, 15);
                        if (flyFallSprite.getY() > getHeight()) {
                            slideSprite.setPosition(slideStartX, runnerStartY);
                            slideSprite.setVisible(false);
                            flyFallSprite.setVisible(false);
                        }
                    } else {
                        onGround = true;
                    }
                }
            }
            // Only the last coin in the list is animated; coinCount is 1, so that is the only
            // coin.
            if (coins != null) {
                Sprite coin = null;
                for (int i = 0; i < coinCount; i++) {
                    coin = (Sprite) coins.elementAt(i);
                }
                if (coin.getFrameSequenceLength() > 0) {
                    coin.nextFrame();
                }
            }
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
        if (scores.size() > 0) {
            if (score <= pending) {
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
     * Reads the stored best score into pending. The zero padding is harmless to parseInt.
     */
    public final void loadHighScore() {
        saveStore.open("HighScore");
        scores = saveStore.read();
        saveStore.close();
        if (scores != null && scores.size() > 0) {
            pending = Integer.parseInt(scores.elementAt(0).toString());
        }
    }

    /**
     * Draws one frame. Painting order sets the layering: background, platform outlines, obstacles,
     * runner, platform fills, HUD, then the texts.
     */
    public final void drawWorld(Graphics graphics) {
        try {
            Graphics g = graphics;
            GameScreen gs = this;
            if (gs.darkBackground) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, gs.getWidth(), gs.getHeight());
                g.setColor(255, 255, 255);
            } else if (gs.lightMode) {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, gs.getWidth(), gs.getHeight());
                g.setColor(0, 0, 0);
            }
            g.setColor(12105912);
            g.fillRect(0, 0, gs.getWidth(), gs.getHeight());
            gs.backgroundSprite.paint(graphics);
            gs.backgroundSprite2.paint(graphics);
            // Each outline is drawn in the colour opposite to its platform fill, so it stays
            // visible on either palette.
            graphics.setColor(obstacleColorLow == 0 ? 255 : 0, obstacleColorLow == 0 ? 255 : 0,
                    obstacleColorLow == 0 ? 255 : 0);
            graphics.drawRect(topPlatformX, topPlatformY, topPlatformWidth, topPlatformHeight);
            graphics.setColor(obstacleColorHigh == 0 ? 255 : 0, obstacleColorHigh == 0 ? 255 : 0,
                    obstacleColorHigh == 0 ? 255 : 0);
            graphics.drawRect(bottomPlatformX, bottomPlatformY, bottomPlatformWidth, bottomPlatformHeight);
            for (int i = 0; i < obstacles.size(); i++) {
                ((Sprite) obstacles.elementAt(i)).paint(graphics);
            }
            // A runner flagged as jumping is painted later, above the platforms, so that it shows
            // in front while falling.
            if (!jumping) {
                runnerSprite.paint(graphics);
            }
            slideSprite.paint(graphics);
            flySprite.paint(graphics);
            splashSprite.paint(graphics);
            splashSprite2.paint(graphics);
            graphics.setColor(obstacleColorLow, obstacleColorLow, obstacleColorLow);
            graphics.fillRect(topPlatformX + platformInset, topPlatformY + platformInset,
                    topPlatformWidth - 2 * platformInset, topPlatformHeight);
            graphics.setColor(obstacleColorHigh, obstacleColorHigh, obstacleColorHigh);
            graphics.fillRect(bottomPlatformX + platformInset, bottomPlatformY + platformInset,
                    bottomPlatformWidth - 2 * platformInset, bottomPlatformHeight);
            try {
                // Anchor 20 is TOP | LEFT.
                graphics.drawImage(Image.createImage("/hud.png"), 5, 8, 20);
                graphics.setColor(0);
                graphics.setFont(titleFont);
                graphics.drawImage(Image.createImage("/icon/icon4.png"), getWidth() / 2, 8, 20);
                graphics.drawString("" + score, getWidth() / 2 + 15, 10, 20);
                if (resumeFlag < 3) {
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(barX, barPadding, 7, 22);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(barX + 1, barTop - 1, 6, barFill);
                }
                rocketHudSprite.paint(graphics);
            } catch (Exception e) {
            }
            // A full bar while airborne empties it and drops a follower icon from the HUD toward
            // the runner. The icon picked depends on the current count and palette.
            if (barTop <= barPadding + 2 && resumeFlag < 3 && !onGround) {
                fallFrames = 0;
                barTop = barHeight + barPadding;
                barFill = 0;
                if (reverseMode) {
                    if (resumeFlag == 1) {
                        rocketHudSprite.setImage(runnerSlideImage, runnerSlideImage.getWidth() / 6,
                                runnerSlideImage.getHeight());
                    } else if (resumeFlag == 2) {
                        rocketHudSprite.setImage(runnerFlyImage, runnerFlyImage.getWidth() / 6,
                                runnerFlyImage.getHeight());
                    }
                } else if (resumeFlag == 1) {
                    rocketHudSprite.setImage(runnerSlideDarkImage, runnerSlideDarkImage.getWidth() / 6,
                            runnerSlideDarkImage.getHeight());
                } else if (resumeFlag == 2) {
                    rocketHudSprite.setImage(runnerFlyDarkImage, runnerFlyDarkImage.getWidth() / 6,
                            runnerFlyDarkImage.getHeight());
                }
                rocketHudSprite.setVisible(true);
                rocketDescending = true;
            }
            // Once the icon passes the runner's Y, the count goes up by one and the matching
            // follower sprite is shown. The icon then goes back to its HUD spot.
            if (resumeFlag < 3 && rocketHudSprite.getY() > runnerSprite.getY() && rocketDescending) {
                showLevelText = true;
                fallFrames = 0;
                resumeFlag++;
                rocketDescending = false;
                rocketHudSprite.setPosition(20, 3);
                if (resumeFlag == 1) {
                    rocketHudSprite.setImage(runnerSlideDarkImage, runnerSlideDarkImage.getWidth() / 6,
                            runnerSlideDarkImage.getHeight());
                } else if (resumeFlag == 2) {
                    rocketHudSprite.setImage(runnerFlyDarkImage, runnerFlyDarkImage.getWidth() / 6,
                            runnerFlyDarkImage.getHeight());
                }
                if (resumeFlag == 2) {
                    slideSprite.setVisible(true);
                } else if (resumeFlag == 3) {
                    flySprite.setVisible(true);
                }
                rocketHudSprite.setVisible(false);
            }
            if (coins != null) {
                for (int i = 0; i < coinCount; i++) {
                    ((Sprite) coins.elementAt(i)).paint(graphics);
                }
            }
            if (rocketActive) {
                graphics.setColor(255, 255, 255);
                // The fuel bar is 50 px wide, matching the full rocketFuel value of 50.
                graphics.drawRect(9, rocketSprite.getY() - platformInset - 1, 50, 6);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(10, rocketSprite.getY() - platformInset, rocketFuel, 5);
            }
            if (bonusTimer > 2) {
                bonusTimer = 0;
                bonusDone = true;
            }
            if (!bonusDone) {
                drawWrappedText(graphics, "+10", popupFont, runnerSprite.getX(),
                        runnerSprite.getY() - 5 * platformInset, 0, highlightColor, 20);
            }
            // The new-best message shows only in a 20-point window above the stored best, and only
            // during calm play.
            if (state == 2 && score > pending && score > 10
                    && !dead && !fellOff && !quitConfirm && !paused && !hurtThisFrame && !rocketActive
                    && !paused2 && score < pending + 20) {
                drawWrappedText(graphics, "" + BaseScreen.texts[12], popupFont,
                        getWidth() / 2, getHeight() / 4 + popupFont.getHeight()
                        , 0, highlightColor, 17 + 48);
            }
            rocketSprite.paint(graphics);
            if (jumping) {
                runnerSprite.paint(graphics);
            }
            topPlatformSprite.paint(graphics);
            bottomPlatformSprite.paint(graphics);
            if (rocketSprite.isVisible() && !hintShown) {
                if (rocketActive) {
                    drawWrappedText(graphics, "" + texts[13], popupFont,
                            getWidth() / 2, 3 * getHeight() / 4, 0, highlightColor, 17 + 48);
                } else {
                    hintShown = true;
                }
            }
            if (showLevelText && resumeFlag > 1 && !hurtThisFrame && !fellOff) {
                if (fallFrames < 30) {
                    drawWrappedText(graphics, "" + texts[11], popupFont,
                            getWidth() / 2, 3 * getHeight() / 4, 0, highlightColor, 17);
                } else {
                    showLevelText = false;
                }
            }
            if (showDamageText) {
                if (flashTimer < 30) {
                    if (resumeFlag > 0) {
                        drawWrappedText(graphics, "" + texts[17], popupFont,
                                getWidth() / 2, 3 * getHeight() / 4 + titleFont.getHeight(), 0, highlightColor, 17);
                    }
                } else {
                    flashTimer = 0;
                    showDamageText = false;
                }
            }
            if (paused2 && !quitConfirm && !paused) {
                drawGameOver(graphics);
            }
            if (!gameStarted) {
                graphics.drawImage(Image.createImage("/popUp.png"), getWidth() / 2, getHeight() / 2, 3);
                drawWrappedText(graphics, "" + BaseScreen.texts[20], popupFont,
                        10, getHeight() / 5, 0, highlightColor, 20);
            }
            for (int i = 0; i < obstacles.size(); i++) {
                Sprite obs = (Sprite) obstacles.elementAt(i);
                // Obstacles of this kind get a "duck" marker while they are in the right half of
                // the screen, but only before stageThreshold4.
                if ((obs.getHeight() == obstacleImage.getHeight()
                        || obs.getHeight() == obstacleAltImage.getHeight())
                        && score < stageThreshold4 && obs.isVisible()
                        && obs.getX() < getWidth() && obs.getX() > getWidth() / 2) {
                    graphics.drawImage(Image.createImage("/down.png"), obs.getX(), obs.getY(), 0);
                }
            }
            // Milestone texts each show over a 20-point window of scoreMilestone.
            if (!paused2 && scoreMilestone > 200 && scoreMilestone < 220) {
                drawWrappedText(graphics, "" + BaseScreen.texts[15], popupFont,
                        getWidth() / 2, getHeight() / 4, 0, highlightColor, 17);
            }
            if (!paused2 && scoreMilestone > 600 && scoreMilestone < 620) {
                drawWrappedText(graphics, "" + BaseScreen.texts[22], popupFont,
                        getWidth() / 2, getHeight() / 4, 0, highlightColor, 17);
            }
            if (!paused2 && scoreMilestone > 1100 && scoreMilestone < 1120) {
                drawWrappedText(graphics, "" + BaseScreen.texts[23], popupFont,
                        getWidth() / 2, getHeight() / 4, 0, highlightColor, 17);
            }
            if (!paused2 && scoreMilestone > 1600 && scoreMilestone < 1620) {
                drawWrappedText(graphics, "" + BaseScreen.texts[24], popupFont,
                        getWidth() / 2, getHeight() / 4, 0, highlightColor, 17);
            }
            if (!paused2 && scoreMilestone > 4000 && scoreMilestone < 4020) {
                drawWrappedText(graphics, "" + BaseScreen.texts[25], popupFont,
                        getWidth() / 2, getHeight() / 4, 0, highlightColor, 17);
            }
        } catch (Exception e) {
        }
    }

    // Scrolls the world and respawns platforms, obstacles and coins that left the screen.
    private void scrollWorld() {
        // While the rocket is active, the runner and followers are pinned at fixed heights and
        // hidden, and the rocket sprite stands in for them. When fuel drops below 0 the rocket
        // ends.
        if (rocketActive) {
            runnerSprite.setPosition(runnerSprite.getX(), 40);
            slideSprite.setPosition(slideSprite.getX(), 50);
            flySprite.setPosition(flySprite.getX(), 60);
            rocketSprite.setVisible(true);
            rocketSprite.setPosition(rocketX, rocketY);
            runnerSprite.setVisible(false);
            slideSprite.setVisible(false);
            flySprite.setVisible(false);
            if (rocketFuel < 0) {
                rocketActive = false;
                onGround = true;
                rocketFuel = 50;
            }
        } else {
            rocketLaunched = true;
            rocketSprite.setFrame(3);
            runnerSprite.setVisible(true);
            if (resumeFlag == 2) {
                slideSprite.setVisible(true);
            }
            if (resumeFlag == 3) {
                slideSprite.setVisible(true);
                flySprite.setVisible(true);
            }
        }
        // A launched rocket flies right 10 px per tick and resets once it has left the screen.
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
        // The two background copies leapfrog: whichever scrolls fully off the left edge is placed
        // right after the other one.
        if (backgroundSprite.getX() + backgroundSprite.getWidth() < 0) {
            backgroundSprite.setPosition(backgroundSprite2.getX() + backgroundSprite2.getWidth(),
                    backgroundSprite.getY());
        }
        if (backgroundSprite2.getX() + backgroundSprite2.getWidth() < 0) {
            backgroundSprite2.setPosition(backgroundSprite.getX() + backgroundSprite.getWidth(),
                    backgroundSprite2.getY());
        }
        for (int i = 0; i < coins.size(); i++) {
            Sprite coin = (Sprite) coins.elementAt(i);
            coin.move(-scrollSpeed, 0);
            // A coin that leaves the left edge respawns 0..49 px past the right edge. The power
            // item appears at y = 85 - 16 or 85 - 32 (69 or 53); coins appear at 53, 37 or 21.
            if (coin.getX() + coin.getWidth() < 0) {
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
        // A top platform that has scrolled fully off re-spawns after the bottom platform plus a
        // gap. This keeps the two platforms alternating.
        if (topPlatformX + topPlatformWidth < 0) {
            spawnCount++;
            int pick = Math.abs(random.nextInt() % 2);
            if (pick == 0) {
                topPlatformSprite.setImage(whiteFramesImage, whiteFramesImage.getWidth(),
                        whiteFramesImage.getHeight() / 2);
                topPlatformX = bottomPlatformX + bottomPlatformWidth
                        + obstacleGaps[Math.abs(random.nextInt() % (obstacleGaps.length - 1))];
                obstacleColorLow = 0;
                // Higher progress unlocks more heights and widths. Below difficultyThreshold1 the
                // height stays as it was.
                if (progress > difficultyThreshold3) {
                    topPlatformHeight = obstacleHeights[Math.abs(random.nextInt() % 6)];
                    topPlatformWidth = darkObstacleWidths[Math.abs(random.nextInt() % 6)];
                } else if (progress > difficultyThreshold2) {
                    topPlatformHeight = obstacleHeights[Math.abs(random.nextInt() % 3) + 3];
                    topPlatformWidth = darkObstacleWidths[Math.abs(random.nextInt() % 3) + 3];
                } else {
                    if (progress > difficultyThreshold1) {
                        topPlatformHeight = obstacleHeights[Math.abs(random.nextInt() % 3) + 3];
                    }
                    topPlatformWidth = darkObstacleWidths[Math.abs(random.nextInt() % 3)];
                }
                // Platforms rest on the screen bottom, so Y is the screen height minus the
                // platform height.
                topPlatformY = getHeight() - topPlatformHeight;
                coinCollected[0] = false;
                Sprite obstacle = (Sprite) obstacles.elementAt(0);
                // The score range picks the obstacle kind for the slot. Only the obstacleImage
                // family also positions the splash sprite. A score exactly equal to a threshold
                // matches no branch and keeps the previous kind.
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
                int show;
                // Once past stageThreshold1, the obstacle shows with probability 2 in 3 (random
                // values 0 or 2).
                if (score >= stageThreshold1 && ((show = Math.abs(random.nextInt() % 3)) == 0 || show == 2)) {
                    obstacle.setVisible(true);
                } else {
                    obstacle.setVisible(false);
                }
                if (topPlatformWidth == darkObstacleWidths[0]) {
                    topPlatformSprite.setFrame(0);
                } else if (topPlatformWidth == darkObstacleWidths[1]) {
                    topPlatformSprite.setFrame(1);
                }
            } else {
                topPlatformX = bottomPlatformX + bottomPlatformWidth
                        + obstacleGaps[Math.abs(random.nextInt() % (obstacleGaps.length - 1))];
                topPlatformSprite.setImage(blackFramesImage, blackFramesImage.getWidth(),
                        blackFramesImage.getHeight() / 2);
                obstacleColorLow = 255;
                if (progress > difficultyThreshold3) {
                    topPlatformHeight = obstacleHeights[Math.abs(random.nextInt() % 6)];
                    topPlatformWidth = lightObstacleWidths[Math.abs(random.nextInt() % 6)];
                } else if (progress > difficultyThreshold2) {
                    topPlatformHeight = obstacleHeights[Math.abs(random.nextInt() % 3) + 3];
                    topPlatformWidth = lightObstacleWidths[Math.abs(random.nextInt() % 3) + 3];
                } else {
                    if (progress > difficultyThreshold1) {
                        topPlatformHeight = obstacleHeights[Math.abs(random.nextInt() % 3) + 3];
                    }
                    topPlatformWidth = lightObstacleWidths[Math.abs(random.nextInt() % 3)];
                }
                if (topPlatformWidth == lightObstacleWidths[0]) {
                    topPlatformSprite.setFrame(0);
                } else if (topPlatformWidth == lightObstacleWidths[1]) {
                    topPlatformSprite.setFrame(1);
                }
                topPlatformY = getHeight() - topPlatformHeight;
                coinCollected[0] = false;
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
            // The platform sprite sits platformInset below the logical Y, the same offset used
            // when it was created.
            topPlatformSprite.setPosition(topPlatformX, topPlatformY + platformInset);
        }
        // Mirror of the top-platform respawn, placed after the top platform. It uses slot 1 of
        // coinCollected and obstacles.
        if (bottomPlatformX + bottomPlatformWidth < 0) {
            spawnCount++;
            int pick = Math.abs(random.nextInt() % 2);
            if (pick == 0) {
                bottomPlatformX = topPlatformX + topPlatformWidth
                        + obstacleGaps[Math.abs(random.nextInt() % (obstacleGaps.length - 1))];
                bottomPlatformSprite.setImage(whiteFramesImage, whiteFramesImage.getWidth(),
                        whiteFramesImage.getHeight() / 2);
                obstacleColorHigh = 0;
                if (progress > difficultyThreshold3) {
                    bottomPlatformHeight = obstacleHeights[Math.abs(random.nextInt() % 6)];
                    bottomPlatformWidth = darkObstacleWidths[Math.abs(random.nextInt() % 6)];
                } else if (progress > difficultyThreshold2) {
                    bottomPlatformHeight = obstacleHeights[Math.abs(random.nextInt() % 3) + 3];
                    bottomPlatformWidth = darkObstacleWidths[Math.abs(random.nextInt() % 3) + 3];
                } else {
                    if (progress > difficultyThreshold1) {
                        bottomPlatformHeight = obstacleHeights[Math.abs(random.nextInt() % 3) + 3];
                    }
                    bottomPlatformWidth = darkObstacleWidths[Math.abs(random.nextInt() % 3)];
                }
                bottomPlatformY = getHeight() - bottomPlatformHeight;
                if (bottomPlatformWidth == darkObstacleWidths[0]) {
                    bottomPlatformSprite.setFrame(0);
                } else if (bottomPlatformWidth == darkObstacleWidths[1]) {
                    bottomPlatformSprite.setFrame(1);
                }
                coinCollected[1] = false;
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
                    // The splash height is taken from splashSprite, not splashSprite2; both are
                    // built from images of the same family.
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
                        + obstacleGaps[Math.abs(random.nextInt() % (obstacleGaps.length - 1))];
                bottomPlatformSprite.setImage(blackFramesImage, blackFramesImage.getWidth(),
                        blackFramesImage.getHeight() / 2);
                obstacleColorHigh = 255;
                if (progress > difficultyThreshold3) {
                    bottomPlatformHeight = obstacleHeights[Math.abs(random.nextInt() % 6)];
                    bottomPlatformWidth = lightObstacleWidths[Math.abs(random.nextInt() % 6)];
                } else if (progress > difficultyThreshold2) {
                    bottomPlatformHeight = obstacleHeights[Math.abs(random.nextInt() % 3) + 3];
                    bottomPlatformWidth = lightObstacleWidths[Math.abs(random.nextInt() % 3) + 3];
                } else {
                    if (progress > difficultyThreshold1) {
                        bottomPlatformHeight = obstacleHeights[Math.abs(random.nextInt() % 3) + 3];
                    }
                    bottomPlatformWidth = lightObstacleWidths[Math.abs(random.nextInt() % 3)];
                }
                bottomPlatformY = getHeight() - bottomPlatformHeight;
                if (bottomPlatformWidth == lightObstacleWidths[0]) {
                    bottomPlatformSprite.setFrame(0);
                } else if (bottomPlatformWidth == lightObstacleWidths[1]) {
                    bottomPlatformSprite.setFrame(1);
                }
                coinCollected[1] = false;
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
            bottomPlatformSprite.setVisible(true);
            bottomPlatformSprite.setPosition(bottomPlatformX, bottomPlatformY + platformInset);
        }
        // While a reset is pending, obstacles stay hidden until tickCounter passes 50.
        if (resetPending) {
            for (int i = 0; i < obstacles.size(); i++) {
                ((Sprite) obstacles.elementAt(i)).setVisible(false);
            }
        }
        if (resetPending && tickCounter > 50) {
            resetPending = false;
            tickCounter = 0;
        }
    }

    /**
     * Resumes after a lost count: the world speeds to 20, the bar is cleared, obstacles are
     * hidden, and the followers are put back at their start positions.
     */
    public final void advance() {
        scrollSpeed = 20;
        barFill = 0;
        barTop = barHeight + barPadding;
        for (int i = 0; i < obstacleCount; i++) {
            ((Sprite) obstacles.elementAt(i)).setVisible(false);
        }
        pauseCountdown = 400;
        if (resumeFlag == 2) {
            slideSprite.setVisible(true);
            flySprite.setVisible(false);
        } else if (resumeFlag == 1) {
            slideSprite.setVisible(false);
            flySprite.setVisible(false);
        }
        if (collisionEnabled) {
            runnerSprite.setImage(runnerImage, runnerImage.getWidth() / 6, runnerImage.getHeight());
        } else {
            runnerSprite.setImage(runnerDarkImage, runnerDarkImage.getWidth() / 6, runnerDarkImage.getHeight());
        }
        slideSprite.setPosition(slideStartX, slideStartY);
        flySprite.setPosition(flyStartX, flyStartY);
        climbing = false;
        onGround = false;
        inGame = false;
    }

    /**
     * Loads every image. A load failure is swallowed, which leaves the remaining fields null.
     */
    private void loadImages() {
        try {
            runnerDarkImage = Image.createImage("/man1.png");
            runnerImage = Image.createImage("/man.png");
            runnerSlideDarkImage = Image.createImage("/manB.png");
            runnerSlideImage = Image.createImage("/manB1.png");
            runnerFlyDarkImage = Image.createImage("/manM.png");
            runnerFlyImage = Image.createImage("/manM1.png");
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
     * reloads the images, and loadSavedGame restores any saved score and resumeFlag before the
     * sprites are built.
     */
    public final void newGame() {
        try {
            barFill = 0;
            barTop = barHeight + barPadding;
            loadHighScore();
            releaseSprites();
            loadImages();
            GameScreen gs = this;
            gs.paused2 = false;
            gs.hitCeiling = false;
            gs.fellOff = false;
            gs.showDamageText = false;
            gs.showLevelText = false;
            gs.hurtThisFrame = false;
            gs.quitConfirm = false;
            gs.paused = false;
            gs.random = new Random();
            gs.climbing = false;
            gs.onGround = false;
            gs.lightMode = true;
            gs.darkBackground = false;
            gs.collisionEnabled = false;
            gs.reverseMode = true;
            for (int i = 0; i < gs.obstacleCount; i++) {
                gs.coinCollected[i] = false;
            }
            gs.dead = false;
            gs.bonusDone = true;
            gs.rocketActive = false;
            gs.rocketDescending = false;
            gs.jumping = false;
            gs.ducking = false;
            gs.rocketLaunched = false;
            gs.shownGameOver = false;
            gs.hintShown = false;
            gs.resetPending = false;
            gs.tickCounter = 0;
            gs.slideTimer = 0;
            gs.slideFrames = 0;
            gs.scoreCount = 0;
            gs.animTick = 0;
            gs.spawnCount = 0;
            gs.rocketFuel = 50;
            gs.spikeFrameCount = 4;
            gs.runnerStartX = 15;
            gs.coinCount = 1;
            gs.obstacleCount = 2;
            gs.pauseCountdown = 0;
            gs.jumpCounter = 0;
            gs.tapCount = 0;
            gs.ticks = 0;
            gs.progress = 0;
            gs.obstacleColorLow = 0;
            gs.obstacleColorHigh = 255;
            gs.powerTimer = 0;
            gs.plusCount = 0;
            gs.slideFrameLimit = 2;
            gs.fallFrames = 0;
            gs.flashTimer = 0;
            gs.topPlatformX = gs.getWidth() / 5;
            gs.topPlatformHeight = gs.obstacleHeights[4];
            gs.topPlatformY = gs.getHeight() - gs.topPlatformHeight;
            gs.topPlatformWidth = gs.darkObstacleWidths[0];
            // The second platform starts right after the first one, plus a random gap taken from
            // indexes 0..5.
            gs.bottomPlatformX = gs.topPlatformX + gs.topPlatformWidth
                    + gs.obstacleGaps[Math.abs(gs.random.nextInt() % (gs.obstacleGaps.length - 1))];
            gs.bottomPlatformHeight = gs.obstacleHeights[4];
            gs.bottomPlatformY = gs.getHeight() - gs.bottomPlatformHeight;
            gs.bottomPlatformWidth = gs.lightObstacleWidths[0];
            gs.platformInset = 5;
            gs.climbSpeed = 10;
            gs.scrollSpeed = 10;
            gs.difficultyThreshold1 = 100;
            gs.difficultyThreshold2 = 500;
            gs.difficultyThreshold3 = 1000;
            gs.rocketFuel = 50;
            gs.loadSavedGame();
            gs.stageThreshold1 = 50;
            gs.stageThreshold2 = 150;
            gs.stageThreshold3 = 300;
            gs.stageThreshold4 = 400;
            gs.stageThreshold5 = 500;
            gs.scoreMilestone = 0;
            menuInit = 0;
            obstacles = new Vector<Sprite>();
            coins = new Vector<Sprite>();
            runnerSprite = new Sprite(runnerImage, runnerImage.getWidth() / 6, runnerImage.getHeight() / 2);
            runnerStartX = getWidth() / 5 + 10;
            // The runner's feet start 2 * platformInset below the top platform's surface.
            runnerStartY = topPlatformY + 2 * platformInset - runnerSprite.getHeight();
            runnerSprite.setPosition(runnerStartX, runnerStartY);
            runnerSprite.getY();
            runnerSprite.getHeight();
            slideSprite = new Sprite(runnerSlideImage, runnerSlideImage.getWidth() / 6, runnerSlideImage.getHeight());
            // The followers line up behind the runner: slide just left of it, fly just left of the
            // slide.
            slideStartX = runnerStartX - slideSprite.getWidth();
            slideStartY = topPlatformY + 2 * platformInset - slideSprite.getHeight();
            slideSprite.setPosition(slideStartX, slideStartY);
            if (resumeFlag == 2) {
                slideSprite.setVisible(true);
            } else {
                slideSprite.setVisible(false);
            }
            flySprite = new Sprite(runnerFlyImage, runnerFlyImage.getWidth() / 6, runnerFlyImage.getHeight());
            flyStartX = slideSprite.getX() - flySprite.getWidth();
            flyStartY = topPlatformY + 2 * platformInset - flySprite.getHeight();
            flySprite.setPosition(flyStartX, flyStartY);
            if (resumeFlag == 3) {
                flySprite.setVisible(true);
            } else {
                flySprite.setVisible(false);
            }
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
            rocketHudSprite = new Sprite(slideSprite);
            rocketHudSprite.setFrame(1);
            rocketHudSprite.setPosition(20, 3);
            rocketHudSprite.setVisible(false);
            flyFallSprite = new Sprite(flySprite);
            flyFallSprite.setFrame(1);
            flyFallSprite.setPosition(slideSprite.getX(), slideSprite.getY());
            flyFallSprite.setVisible(false);
            Image rocketImage = Image.createImage("/rocket.png");
            // The rocket sheet has 4 frames in one row. Frame 3 is the launched pose set by
            // scrollWorld.
            rocketSprite = new Sprite(rocketImage, rocketImage.getWidth() / 4, rocketImage.getHeight());
            rocketSprite.setVisible(false);
            rocketSprite.setPosition(rocketX, rocketY);
            rocketSprite.setFrame(0);
            stopMenuMusic();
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
            loadImages();
            if (lightMode) {
                backgroundSprite = new Sprite(whiteBgImage);
                backgroundSprite2 = new Sprite(whiteBgImage);
                runnerSprite = new Sprite(runnerImage, runnerImage.getWidth() / 6, runnerImage.getHeight() / 2);
                slideSprite = new Sprite(runnerSlideImage, runnerSlideImage.getWidth() / 6,
                        runnerSlideImage.getHeight());
                flySprite = new Sprite(runnerFlyImage, runnerFlyImage.getWidth() / 6, runnerFlyImage.getHeight());
            } else {
                backgroundSprite = new Sprite(blackBgImage);
                backgroundSprite2 = new Sprite(blackBgImage);
                runnerSprite = new Sprite(runnerDarkImage, runnerDarkImage.getWidth() / 6,
                        runnerDarkImage.getHeight() / 2);
                slideSprite = new Sprite(runnerSlideDarkImage, runnerSlideDarkImage.getWidth() / 6,
                        runnerSlideDarkImage.getHeight());
                flySprite = new Sprite(runnerFlyDarkImage, runnerFlyDarkImage.getWidth() / 6,
                        runnerFlyDarkImage.getHeight());
            }
            runnerSprite.setPosition(runnerStartX, runnerStartY);
            slideSprite.setPosition(slideStartX, slideStartY);
            flySprite.setPosition(flyStartX, flyStartY);
            if (resumeFlag == 2) {
                slideSprite.setVisible(true);
            } else {
                slideSprite.setVisible(false);
            }
            if (resumeFlag == 3) {
                flySprite.setVisible(true);
            } else {
                flySprite.setVisible(false);
            }
            backgroundSprite.setPosition(bgOffsetLeft, 0);
            backgroundSprite2.setPosition(bgOffsetRight, 0);
            obstacles = new Vector<Sprite>();
            coins = new Vector<Sprite>();
            // The coin kind is restored by comparing the stored width with each coin image width.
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
                    if (spriteAVisible == 0) {
                        obstacleSprite.setVisible(false);
                    } else {
                        obstacleSprite.setVisible(true);
                    }
                    obstacleSprite.setPosition(spriteAX, spriteAY);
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
                    if (spriteBVisible == 0) {
                        obstacleSprite.setVisible(false);
                    } else {
                        obstacleSprite.setVisible(true);
                    }
                    obstacleSprite.setPosition(spriteBX, spriteBY);
                }
                obstacles.addElement(obstacleSprite);
            }
        } catch (Exception e) {
        }
    }

    // Remembers positions and frees sprites so that restoreState can rebuild them.
    public final void storeState() {
        // Must run while the sprites still exist, because it reads their positions before nulling
        // them.
        if (shownGameOver) {
            inGame = false;
            menuSelection = 2;
        }
        releaseImages();
        bgOffsetLeft = backgroundSprite.getX();
        bgOffsetRight = backgroundSprite2.getX();
        runnerStartX = runnerSprite.getX();
        runnerStartY = runnerSprite.getY();
        slideStartX = slideSprite.getX();
        slideStartY = slideSprite.getY();
        flyStartX = flySprite.getX();
        flyStartY = flySprite.getY();
        if (slideSprite != null) {
            slideSprite = null;
        }
        if (flySprite != null) {
            flySprite = null;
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
        if (((Sprite) obstacles.elementAt(0)).isVisible()) {
            spriteAVisible = 1;
        } else {
            spriteAVisible = 0;
        }
        if (((Sprite) obstacles.elementAt(1)).isVisible()) {
            spriteBVisible = 1;
        } else {
            spriteBVisible = 0;
        }
        spriteAX = ((Sprite) obstacles.elementAt(0)).getX();
        spriteAY = ((Sprite) obstacles.elementAt(0)).getY();
        spriteBX = ((Sprite) obstacles.elementAt(1)).getX();
        spriteBY = ((Sprite) obstacles.elementAt(1)).getY();
        obstacleWidthA = ((Sprite) obstacles.elementAt(0)).getWidth();
        obstacleWidthB = ((Sprite) obstacles.elementAt(1)).getWidth();
        coinX = ((Sprite) coins.elementAt(0)).getX();
        coinY = ((Sprite) coins.elementAt(0)).getY();
        coinWidth = ((Sprite) coins.elementAt(0)).getWidth();
        if (obstacles != null) {
           obstacles.removeAllElements();
           obstacles = null;
        }
        if (coins != null) {
           coins.removeAllElements();
           coins = null;
        }
    }

    private void releaseImages() {
        if (runnerImage != null) {
            runnerImage = null;
        }
        if (runnerDarkImage != null) {
            runnerDarkImage = null;
        }
        if (runnerSlideImage != null) {
            runnerSlideImage = null;
        }
        if (runnerSlideDarkImage != null) {
            runnerSlideDarkImage = null;
        }
        if (runnerFlyImage != null) {
            runnerFlyImage = null;
        }
        if (runnerFlyDarkImage != null) {
            runnerFlyDarkImage = null;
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
     * Saves a resumable game first, then drops every image and sprite reference.
     */
    private void releaseSprites() {
        saveGame();
        releaseImages();
        if (runnerSprite != null) {
            runnerSprite = null;
        }
        if (slideSprite != null) {
            slideSprite = null;
        }
        if (flySprite != null) {
            flySprite = null;
        }
        if (rocketHudSprite != null) {
            rocketHudSprite = null;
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
        if (flyFallSprite != null) {
            flyFallSprite = null;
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

    public final void finishFrame() {
        if (menuInit == 0 && !paused && !quitConfirm && !paused2 && gameStarted) {
            stopMenuMusic();
            startBackgroundMusic();
            menuInit = 1;
        }
        // Each speed step moves progress past its threshold, so every threshold raises scrollSpeed
        // only once.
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

    public final void handleKey(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        this.getGraphics();
        switch (state) {
            case 2:
                if (gameStarted && !paused && !paused2 && runnerSprite.getFrameSequenceLength() > 5) {
                    // MIDP game actions used here: 6 is DOWN, 1 is UP and 8 is FIRE. Key codes
                    // 48..56 are the digit keys '0'..'8'.
                    if (gameAction == 6 || keyCode == 56) {
                        ducking = true;
                    }
                    if ((gameAction == 1 || keyCode == 50 || keyCode == 49) && !onGround) {
                        slideFrames = 0;
                        climbing = true;
                    }
                    // FIRE switches the palette, which reverses which platforms and coins are
                    // safe. During a rocket it ends the rocket instead.
                    if (gameAction == 8 || keyCode == 53 || keyCode == 51) {
                        if (!rocketActive) {
                            if (!lightMode) {
                                lightMode = true;
                                darkBackground = false;
                                reverseMode = true;
                                collisionEnabled = false;
                                backgroundSprite.setImage(whiteBgImage, whiteBgImage.getWidth(), whiteBgImage.getHeight());
                                backgroundSprite2.setImage(whiteBgImage, whiteBgImage.getWidth(), whiteBgImage.getHeight());
                                runnerSprite.setImage(runnerImage, runnerImage.getWidth() / 6, runnerImage.getHeight() / 2);
                                slideSprite.setImage(runnerSlideImage, runnerSlideImage.getWidth() / 6, runnerSlideImage.getHeight());
                                flySprite.setImage(runnerFlyImage, runnerFlyImage.getWidth() / 6, runnerFlyImage.getHeight());
                            } else if (!darkBackground) {
                                lightMode = false;
                                darkBackground = true;
                                collisionEnabled = true;
                                reverseMode = false;
                                backgroundSprite.setImage(blackBgImage, blackBgImage.getWidth(), blackBgImage.getHeight());
                                backgroundSprite2.setImage(blackBgImage, blackBgImage.getWidth(), blackBgImage.getHeight());
                                runnerSprite.setImage(runnerDarkImage, runnerDarkImage.getWidth() / 6, runnerDarkImage.getHeight() / 2);
                                slideSprite.setImage(runnerSlideDarkImage, runnerSlideDarkImage.getWidth() / 6, runnerSlideDarkImage.getHeight());
                                flySprite.setImage(runnerFlyDarkImage, runnerFlyDarkImage.getWidth() / 6, runnerFlyDarkImage.getHeight());
                            }
                        } else {
                            rocketActive = false;
                            onGround = true;
                        }
                    }
                }
                // Key '0' starts the run when it has not yet started and is not paused.
                if (paused || gameStarted || paused || keyCode != 48) {
                    return;
                }
                gameStarted = true;
                return;
            case 10:
                // In state 10, FIRE saves the best score. With resumeFlag at 0 it goes to the
                // menu; otherwise the run resumes.
                if (gameAction == 8 || keyCode == 53) {
                    this.saveHighScore();
                    if (resumeFlag == 0) {
                        menuSelection = 2;
                        state = 8;
                        loadSavedGame();
                        releaseSprites();
                        menuInit = 0;
                        score = 0;
                        return;
                    } else {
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

    public final void handleKeyReleased(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        this.getGraphics();
        if (state == 2) {
            if ((gameAction == 1 || keyCode == 50 || keyCode == 49) && climbing) {
                climbing = false;
                onGround = true;
            }
            if (gameAction == 6 || keyCode == 56) {
                ducking = false;
            }
        }
    }

    /**
     * Keeps at most one saved record, written as the score followed by resumeFlag. loadSavedGame
     * reads back in that same order.
     */
    public final void saveGame() {
        if (saveStore != null) {
            saveStore.open("SampleGame");
            savedData = saveStore.read();
            saveStore.close();
            if (savedData.size() > 0) {
                saveStore.delete("SampleGame");
                savedData.removeAllElements();
            }
            if (resumeFlag > 0) {
                saveStore.open("SampleGame");
                saveStore.write(String.valueOf(score));
                saveStore.write(String.valueOf(resumeFlag));
                saveStore.close();
            }
        }
    }

    /**
     * Restores score and resumeFlag from a saved record, then deletes it so that it is used only
     * once.
     */
    public final void loadSavedGame() {
        if (saveStore != null && savedData != null) {
            saveStore.open("SampleGame");
            savedData = saveStore.read();
            saveStore.close();
            if (savedData.size() > 0) {
                score = Integer.parseInt(savedData.elementAt(0).toString());
                resumeFlag = Integer.parseInt(savedData.elementAt(1).toString());
            }
            saveStore.delete("SampleGame");
            savedData.removeAllElements();
        }
    }

    public final void shutdown() {
        try {
            midlet.destroyApp(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        midlet.notifyDestroyed();
    }
}
