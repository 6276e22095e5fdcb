/*
 * Starts the EMidlet, begins a run with FIRE and 0, and hides the screen through hideNotify. It
 * checks the pause page, that '*' resumes with the score rising again, and that '#' on a second
 * pause ends the MIDlet.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void hidingTheRunPausesItStarResumesAndHashEndsTheMidlet() {
        GameScreen screen = Phone.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Phone.action(screen, Canvas.FIRE);
        Phone.press(screen, '0');
        screen.hideNotify();
        assertTrue(Phone.painted(screen).containsAll(Arrays.asList("Paused", "Resume[*]", "Exit[#]")));
        int score = screen.score;
        Phone.press(screen, '*');
        assertFalse(screen.paused);
        // A rising score shows frames run again after resuming.
        Phone.await(() -> screen.score > score);
        screen.hideNotify();
        Phone.press(screen, '#');
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
