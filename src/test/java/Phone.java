import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real EMidlet in MicroEmulator's window-less mode and hands keys to its screen as the
 * host does.
 */
final class Phone {
    /** The states the screen showed from its start until the menu. */
    static final List<Integer> statesSeen = new ArrayList<Integer>();

    static GameScreen start() {
        // The system class loader lets the cast to GameScreen below see the same class the
        // emulator loaded.
        Headless.main(new String[] {"--usesystemclassloader", "EMidlet"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        await(() -> Display.getDisplay(midlet).getCurrent() != null);
        GameScreen screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
        await(() -> {
            // A state is appended only when it changes, so one held over many polls appears once.
            if (statesSeen.isEmpty() || statesSeen.get(statesSeen.size() - 1) != screen.state) {
                statesSeen.add(screen.state);
            }
            // Waiting ends on the menu, state 8.
            return screen.state == 8;
        });
        return screen;
    }

    static void await(BooleanSupplier condition) {
        // A one-minute bound for each wait. Past it the test fails instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 60 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void press(GameScreen screen, int keyCode) {
        // Press and release together, so no key stays held after the call.
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
    }

    static void action(GameScreen screen, int gameAction) {
        // Uses the key code the device maps to this game action.
        press(screen, screen.getKeyCode(gameAction));
    }

    /** Moves the menu highlight down to a row. */
    static void select(GameScreen screen, int row) {
        // Seven steps cover every row, so a row that is not shown stops the walk instead of
        // looping.
        for (int i = 0; i < 7 && screen.menuSelection != row; i++) {
            action(screen, Canvas.DOWN);
        }
    }

    /** New Game, then 0, in a world that holds still: the runner stays on its first platform. */
    static void newRun(GameScreen screen) {
        select(screen, 2);
        action(screen, Canvas.FIRE);
        set(screen, "scrollSpeed", 0);
        press(screen, '0');
        // Returns only once the score has begun counting.
        await(() -> screen.score > 0);
    }

    /** The colour at (x, y) of what one paint of the screen shows. */
    static int pixel(GameScreen screen, int x, int y) {
        // Paints one frame into an offscreen image of the screen's size, so a pixel can be read
        // back.
        Image shot = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(shot.getGraphics());
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so callers compare plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    /** A field of the screen's classes, private ones included. */
    static Field field(String name) {
        // Walks up from GameScreen, so fields declared in its base classes are found too.
        for (Class<?> type = GameScreen.class; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the base class
            }
        }
        throw new AssertionError("no field " + name);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(GameScreen screen, String name) {
        try {
            return (T) field(name).get(screen);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(GameScreen screen, String name, Object value) {
        try {
            field(name).set(screen, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** The strings one paint of the screen draws. */
    static List<String> painted(GameScreen screen) {
        Recorder recorder = new Recorder();
        screen.paint(recorder);
        return recorder.strings;
    }

    /** Keeps the strings drawn and the last clip width; draws nothing. */
    static final class Recorder extends Graphics {
        final List<String> strings = new ArrayList<String>();
        int clipWidth;

        public void drawString(String s, int x, int y, int anchor) {
            strings.add(s);
        }

        public void setClip(int x, int y, int width, int height) {
            // Only the width of the last setClip in a paint is kept.
            clipWidth = width;
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }

        public void drawRegion(Image image, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawRect(int x, int y, int width, int height) {
        }

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }
    }
}
