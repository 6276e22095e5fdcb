/*
 * Checks, through the running EMidlet, that the stored high score keeps the best of several games
 * and shows as at least four digits. It also checks that the in-run new-best message measures
 * against that best.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stored score, through the real EMidlet. */
public class HighScoreTest {
    private static GameScreen screen;

    @BeforeClass
    public static void start() {
        screen = Phone.start();
    }

    @Before
    public void emptyTheStore() {
        // The screen is shared by every test here, so the record is deleted first and earlier
        // scores cannot count.
        screen.saveStore.delete("HighScore");
    }

    /** A game lost on the other colour, that ends with the given score. */
    private static void game(int score) {
        Phone.newRun(screen);
        Phone.action(screen, Canvas.FIRE);
        // newRun leaves the runner on its first platform, so FIRE puts it on the other colour and
        // the game halts.
        Phone.await(() -> screen.halted);
        // Set after the halt, this becomes the final score that the next FIRE stores before
        // returning to the menu.
        screen.score = score;
        Phone.action(screen, Canvas.FIRE);
        assertEquals(8, screen.state);
    }

    @Test
    public void aLowerLaterGameKeepsTheBestAndTheNewBestMessageComparesWithIt() {
        game(30);
        game(12);
        // Row 5 is High Score; it must show 0030, not the later 12.
        Phone.select(screen, 5);
        Phone.action(screen, Canvas.FIRE);
        assertTrue(Phone.painted(screen).contains("0030"));
        Phone.press(screen, '#');
        // 20 beats the later game's 12, not the best 30; 35 beats it.
        Phone.newRun(screen);
        screen.score = 20;
        assertFalse(newBestShown());
        screen.score = 35;
        assertTrue(newBestShown());
        Phone.press(screen, '#');
    }

    private static boolean newBestShown() {
        Phone.Recorder frame = new Phone.Recorder();
        screen.drawWorld(frame);
        return frame.strings.contains("New best score!");
    }

    @Test
    public void theScoreIsStoredWithAtLeastFourDigits() {
        // Each score is higher than the one before it, so each save becomes the stored best, and
        // one record remains at the end.
        int[] scores = {7, 42, 512, 1234};
        String[] stored = {"0007", "0042", "0512", "1234"};
        for (int i = 0; i < scores.length; i++) {
            screen.score = scores[i];
            screen.saveHighScore();
            screen.loadHighScore();
            assertEquals(stored[i], screen.scores.elementAt(0));
        }
        assertEquals(1, screen.scores.size());
    }
}
