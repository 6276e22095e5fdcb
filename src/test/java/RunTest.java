/*
 * Plays runs on the real EMidlet and reads its state through fields, painted pixels and drawn
 * strings. It covers starting, climbing and ducking, palette switching, losing runners to the
 * other colour or to obstacles, coins, the rocket, the extra-runner bar, holding, continuing a
 * saved run and speed steps. The screen is shared by all tests, so most return to the menu with
 * '#'. The game-over test's FIRE already returns there, and the speed test stops the timer and
 * calls finishFrame itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** A run, through the real EMidlet: each test starts a new game from the menu and ends there. */
public class RunTest {
    /**
     * Compared with Phone.pixel, which masks to 24 bits: (1, 45) shows the background, the screen
     * centre the popup.
     */
    private static final int LIGHT_BACKGROUND = 0xE0E0E0, DARK_BACKGROUND = 0x303030, POPUP = 0x303048;
    private static GameScreen screen;

    @BeforeClass
    public static void start() {
        screen = Phone.start();
    }

    private static Sprite runner() {
        return Phone.get(screen, "runnerSprite");
    }

    /** Puts the run's coin over the runner, showing the named image. */
    private static Sprite coinOnRunner(String image) {
        // Swaps the first coin's picture for the named image as one frame, then places it on the
        // runner so the next frame finds them overlapping.
        Sprite coin = (Sprite) ((Vector<?>) Phone.get(screen, "coins")).elementAt(0);
        Image picture = Phone.get(screen, image);
        coin.setImage(picture, picture.getWidth(), picture.getHeight());
        coin.setPosition(runner().getX(), runner().getY());
        coin.setVisible(true);
        return coin;
    }

    /**
     * '#' during a run keeps the run for Continue, as the Continue test shows.
     */
    private static void leaveToMenu() {
        Phone.press(screen, '#');
        assertEquals(8, screen.state);
    }

    @Test
    public void newGameShowsTheWorldAndZeroStartsTheCount() {
        Phone.select(screen, 2);
        Phone.action(screen, Canvas.FIRE);
        assertEquals(2, screen.state);
        // The world is on the screen, with the start hint over it.
        Phone.await(() -> Phone.pixel(screen, 1, 45) == LIGHT_BACKGROUND
                && Phone.pixel(screen, screen.getWidth() / 2, screen.getHeight() / 2) == POPUP);
        Phone.Recorder frame = new Phone.Recorder();
        screen.drawWorld(frame);
        assertTrue(frame.strings.contains("Press 0 to start"));
        assertEquals(0, screen.score);
        Phone.press(screen, '0');
        // A score of at least 2 with the popup gone shows that 0 started the frames.
        Phone.await(() -> screen.score >= 2
                && Phone.pixel(screen, screen.getWidth() / 2, screen.getHeight() / 2) != POPUP);
        leaveToMenu();
    }

    @Test
    public void upClimbsTheRunnerLandsOnItsColourAndDownDucks() {
        Phone.newRun(screen);
        int standing = runner().getY();
        screen.keyPressed(screen.getKeyCode(Canvas.UP));
        // Holding UP lifts the runner over 20 pixels; after release it must land at the same
        // height, still with one runner, so it landed on its own colour.
        Phone.await(() -> runner().getY() < standing - 20);
        screen.keyReleased(screen.getKeyCode(Canvas.UP));
        Phone.await(() -> runner().getY() == standing);
        assertEquals(1, screen.runnerCount);
        screen.keyPressed('8');
        // Holding '8' shows frame 11, the duck; releasing leaves it.
        Phone.await(() -> runner().getFrame() == 11);
        screen.keyReleased('8');
        Phone.await(() -> runner().getFrame() != 11);
        leaveToMenu();
    }

    @Test
    public void fireSwitchesThePaletteBothWays() {
        Phone.newRun(screen);
        // Up in the air, the runner stands on no platform of either colour.
        screen.keyPressed('2');
        Phone.await(() -> runner().getY() < 60);
        // '5' turns the background dark and FIRE turns it back to light.
        Phone.press(screen, '5');
        Phone.await(() -> Phone.pixel(screen, 1, 45) == DARK_BACKGROUND);
        Phone.action(screen, Canvas.FIRE);
        Phone.await(() -> Phone.pixel(screen, 1, 45) == LIGHT_BACKGROUND);
        screen.keyReleased('2');
        assertEquals(1, screen.runnerCount);
        leaveToMenu();
    }

    @Test
    public void theOtherColourCostsTheLastRunnerAndFireStoresTheScore() {
        Phone.newRun(screen);
        // With one runner, '3' here ends the game as FIRE does in HighScoreTest's game.
        Phone.press(screen, '3');
        Phone.await(() -> screen.halted);
        assertTrue(Phone.painted(screen).containsAll(Arrays.asList("Game over!", "Press FIRE.")));
        int score = screen.score;
        Phone.action(screen, Canvas.FIRE);
        assertEquals(8, screen.state);
        // Reading the store back must give the score shown at game over.
        screen.loadHighScore();
        assertEquals(score, screen.highScore);
    }

    @Test
    public void anObstacleCostsARunner() {
        Phone.newRun(screen);
        // Two runners, so one hit leaves one and the run goes on.
        screen.runnerCount = 2;
        Sprite obstacle = (Sprite) ((Vector<?>) Phone.get(screen, "obstacles")).elementAt(0);
        obstacle.setPosition(runner().getX(), runner().getY());
        obstacle.setVisible(true);
        Phone.await(() -> screen.runnerCount == 1);
        leaveToMenu();
    }

    @Test
    public void onlyCoinsOfThePaletteColourScore() {
        Phone.newRun(screen);
        int before = screen.score;
        // The score still rises from running, but the light coin stays visible and gains under 10,
        // so it was not taken; the dark one disappears and adds at least 10.
        Sprite coin = coinOnRunner("coinLightImage");
        Phone.await(() -> screen.score > before);
        assertTrue(coin.isVisible());
        assertTrue(screen.score < before + 10);
        coinOnRunner("coinDarkImage");
        Phone.await(() -> !coin.isVisible());
        assertTrue(screen.score >= before + 10);
        leaveToMenu();
    }

    @Test
    public void thePowerItemStartsTheRocketAndFireLeavesIt() {
        Phone.newRun(screen);
        // Touching the power image hides the runner and shows the rocket; FIRE brings the runner
        // back with rocketActive false.
        coinOnRunner("powerImage");
        Sprite rocket = Phone.get(screen, "rocketSprite");
        Phone.await(() -> rocket.isVisible() && !runner().isVisible());
        Phone.action(screen, Canvas.FIRE);
        Phone.await(() -> runner().isVisible());
        assertEquals(false, Phone.get(screen, "rocketActive"));
        leaveToMenu();
    }

    @Test
    public void aFullBarBringsAnExtraRunner() {
        Phone.newRun(screen);
        // One more step fills the bar; a step is taken while the score is a multiple of 15.
        Phone.set(screen, "barTop", 7);
        screen.score = 15;
        Phone.await(() -> screen.runnerCount == 2);
        // The second runner shows as the near follower.
        assertTrue(((Sprite) Phone.get(screen, "nearFollowerSprite")).isVisible());
        leaveToMenu();
    }

    @Test
    public void starHoldsTheRunUntilStarAgain() {
        Phone.newRun(screen);
        // While on hold, '#' is ignored and the state stays 2; only '*' resumes, after which the
        // score rises.
        Phone.press(screen, '*');
        assertTrue(Phone.painted(screen).containsAll(Arrays.asList("Run on hold.", "Press * to go on.")));
        Phone.press(screen, '#');
        assertEquals(2, screen.state);
        Phone.press(screen, '*');
        int score = screen.score;
        Phone.await(() -> screen.score > score);
        leaveToMenu();
    }

    /** Shows the named sheet, cut into frames, in an obstacle slot ahead of the runner. */
    private static String obstacle(int slot, String sheet, int frames, boolean visible) {
        // Each slot gets its own position, for example slot 1 at 130,91, and a frame width of
        // sheet width over the frame count, so a restore into the wrong slot or shape shows in the
        // description.
        Sprite obstacle = (Sprite) ((Vector<?>) Phone.get(screen, "obstacles")).elementAt(slot);
        Image picture = Phone.get(screen, sheet);
        obstacle.setImage(picture, picture.getWidth() / frames, picture.getHeight());
        obstacle.setPosition(100 + 30 * slot, 90 + slot);
        obstacle.setVisible(visible);
        return describe(obstacle);
    }

    private static String describe(Sprite obstacle) {
        // Size, raw frame count, position and visibility, as one string that can be compared after
        // Continue.
        return obstacle.getWidth() + "x" + obstacle.getHeight() + " in " + obstacle.getRawFrameCount()
                + " at " + obstacle.getX() + "," + obstacle.getY() + " " + obstacle.isVisible();
    }

    @Test
    public void hashKeepsTheRunWithItsObstaclesForContinue() {
        Phone.newRun(screen);
        String ball = obstacle(0, "spikeBallDarkImage", 4, true);
        // This one is hidden, so visibility must be restored too, not only shape and place.
        String spikes = obstacle(1, "spikeLightImage", 5, false);
        leaveToMenu();
        int score = screen.score;
        assertEquals("Continue", Phone.painted(screen).get(0));
        // From the menu, UP then FIRE must reach Continue, which resumes in state 2 with the same
        // score and obstacles.
        Phone.action(screen, Canvas.UP);
        Phone.action(screen, Canvas.FIRE);
        Phone.await(() -> screen.state == 2);
        assertEquals(score, screen.score);
        Vector<?> obstacles = Phone.get(screen, "obstacles");
        assertEquals(ball, describe((Sprite) obstacles.elementAt(0)));
        assertEquals(spikes, describe((Sprite) obstacles.elementAt(1)));
        Phone.await(() -> screen.score > score);
        leaveToMenu();
    }

    @Test
    public void speedStepsOnceAtEachThreshold() {
        // With the timer stopped, only these finishFrame calls advance the run.
        screen.stopTimer();
        Phone.set(screen, "scrollSpeed", 10);
        int speed = 10;
        for (int threshold : new int[] {150, 300, 600, 1000, 3000}) {
            // Two frames from each threshold must end with progress at threshold plus 1 and speed
            // up by exactly one: 150 gives 11, 300 gives 12, up to 15 at 3000.
            screen.progress = threshold;
            screen.finishFrame();
            screen.finishFrame();
            assertEquals(++speed, (int) Phone.get(screen, "scrollSpeed"));
            assertEquals(threshold + 1, screen.progress);
        }
    }
}
