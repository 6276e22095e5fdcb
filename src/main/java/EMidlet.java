import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it shows one GameScreen, which ends the MIDlet itself on exit.
 */
public final class EMidlet extends MIDlet {
    private GameScreen screen;

    protected void startApp() {
        // startApp runs again after every pause, so the screen is built once and kept.
        if (screen == null) {
            screen = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
