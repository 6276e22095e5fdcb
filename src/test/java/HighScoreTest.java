import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The stored score, through the real EMidlet. */
public class HighScoreTest {
    private static GameScreen screen;

    @BeforeClass
    public static void start() {
        screen = Phone.start();
    }

    /** A game lost on the other colour, that ends with the given score. */
    private static void game(int score) {
        Phone.newRun(screen);
        Phone.action(screen, Canvas.FIRE);
        Phone.await(() -> screen.inGame);
        screen.score = score;
        Phone.action(screen, Canvas.FIRE);
        assertEquals(8, screen.state);
    }

    @Test
    public void theLaterGameIsShownAndTheNewBestMessageComparesWithIt() {
        game(30);
        game(12);
        Phone.select(screen, 5);
        Phone.action(screen, Canvas.FIRE);
        assertTrue(Phone.painted(screen).contains("0012"));
        Phone.press(screen, '#');
        // 20 beats the 12 of the later game, though not the 30 of the first.
        Phone.newRun(screen);
        screen.score = 20;
        Phone.Recorder frame = new Phone.Recorder();
        screen.drawWorld(frame);
        assertTrue(frame.strings.contains("New best score!"));
        Phone.press(screen, '#');
    }

    @Test
    public void theScoreIsStoredWithAtLeastFourDigits() {
        int[] scores = {7, 42, 512, 1234};
        String[] stored = {"0007", "0042", "0512", "1234"};
        for (int i = 0; i < scores.length; i++) {
            screen.score = scores[i];
            screen.pause();
            screen.refreshScores();
            assertEquals(stored[i], screen.scores.elementAt(0));
        }
        assertEquals(1, screen.scores.size());
    }
}
