/*
 * Starts the real EMidlet, moves the menu highlight from New Game to Exit and fires it, then waits
 * until another MIDlet is current.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        GameScreen screen = Phone.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // From New Game, UP wraps to Exit.
        Phone.action(screen, Canvas.UP);
        Phone.action(screen, Canvas.FIRE);
        // Phone.await fails after 60 seconds if this MIDlet stays current.
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
