/*
 * Drives the real EMidlet's menu with the key calls the host makes. It checks the state each row
 * opens, the strings each page paints, how the highlight wraps, how the volume steps, the record
 * store's order and the wrapping of text. The screen starts once for the class and is shared, so
 * every test ends back on the menu (state 8). The test that adds saved data removes it in a
 * finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu and its pages, through the real EMidlet; each test starts and ends on the menu. */
public class MenuTest {
    private static GameScreen screen;

    @BeforeClass
    public static void start() {
        screen = Phone.start();
    }

    /**
     * Rows and states share numbers: firing row 2 (New Game) gives state 2, and so on through row
     * 7 (Exit).
     */
    private static void open(int row) {
        Phone.select(screen, row);
        Phone.action(screen, Canvas.FIRE);
        assertEquals(row, screen.state);
    }

    @Test
    public void logoAndSplashLeadToTheMenuWithoutContinue() {
        // Phone.start logs each new state until 8; with no saved run, no Continue row is painted.
        assertEquals(Arrays.asList(12, 9, 8), Phone.statesSeen);
        assertEquals(Arrays.asList("New Game", "Help", "Sound", "High Score", "About", "Exit"),
                Phone.painted(screen));
    }

    @Test
    public void menuKeysMoveAndWrapOverTheRowsShown() {
        // Trace: from row 2, DOWN gives 3 and '8' gives 4; UP gives 3, '2' gives 2, UP wraps to 7
        // and DOWN wraps back to 2.
        Phone.select(screen, 2);
        Phone.action(screen, Canvas.DOWN);
        Phone.press(screen, '8');
        assertEquals(4, screen.menuSelection);
        Phone.action(screen, Canvas.UP);
        Phone.press(screen, '2');
        Phone.action(screen, Canvas.UP);
        assertEquals(7, screen.menuSelection);
        Phone.action(screen, Canvas.DOWN);
        assertEquals(2, screen.menuSelection);
        // A resumable run adds Continue as row 1, and the wrap takes it in.
        screen.savedData.addElement("5");
        try {
            assertEquals("Continue", Phone.painted(screen).get(0));
            Phone.action(screen, Canvas.UP);
            assertEquals(1, screen.menuSelection);
            Phone.action(screen, Canvas.UP);
            assertEquals(7, screen.menuSelection);
            Phone.action(screen, Canvas.DOWN);
            assertEquals(1, screen.menuSelection);
        } finally {
            screen.savedData.removeAllElements();
        }
    }

    @Test
    public void helpScrollsItsTextAndFireGoesBack() {
        // The page title is drawn after the text, so it is last; one DOWN scrolls by exactly one
        // line, and UP restores the first view.
        open(3);
        List<String> top = Phone.painted(screen);
        assertEquals("Keys:", top.get(0));
        assertEquals("Help", top.get(top.size() - 1));
        Phone.action(screen, Canvas.DOWN);
        assertEquals(top.get(1), Phone.painted(screen).get(0));
        Phone.action(screen, Canvas.UP);
        assertEquals(top, Phone.painted(screen));
        Phone.action(screen, Canvas.FIRE);
        assertEquals(8, screen.state);
    }

    @Test
    public void aboutFitsTheScreenAndFiveGoesBack() {
        // The About text fits, so DOWN leaves the page unchanged; KEY_NUM5 leaves the page as FIRE
        // does.
        open(6);
        List<String> page = Phone.painted(screen);
        assertEquals(Arrays.asList("Light and dark runner.", "Version 1.0", "About"), page);
        Phone.action(screen, Canvas.DOWN);
        assertEquals(page, Phone.painted(screen));
        Phone.press(screen, Canvas.KEY_NUM5);
        assertEquals(8, screen.state);
    }

    @Test
    public void soundStepsTheVolumeAndZeroMutes() {
        // The last setClip width in a paint is the volume bar: 80 is five steps of 16, so the
        // sixth LEFT checks that it stops at 0, where sound is off.
        open(4);
        Phone.Recorder page = new Phone.Recorder();
        screen.paint(page);
        assertEquals(80, page.clipWidth);
        for (int i = 0; i < 6; i++) {
            Phone.action(screen, Canvas.LEFT);
        }
        screen.paint(page);
        assertEquals(0, page.clipWidth);
        assertFalse((Boolean) Phone.get(screen, "soundOn"));
        // One RIGHT from zero gives 16 and turns sound back on.
        Phone.action(screen, Canvas.RIGHT);
        screen.paint(page);
        assertEquals(16, page.clipWidth);
        assertTrue((Boolean) Phone.get(screen, "soundOn"));
        Phone.press(screen, Canvas.KEY_NUM5);
        assertEquals(8, screen.state);
    }

    @Test
    public void highScoreShowsZerosBeforeAnyGameAndHashGoesBack() {
        open(5);
        // With no score stored, the page still shows four digits.
        assertTrue(Phone.painted(screen).contains("0000"));
        Phone.press(screen, '#');
        assertEquals(8, screen.state);
    }

    @Test
    public void saveStoreReadsInWriteOrderAndDeletes() {
        // Uses SaveStore on its own; records survive close and reopen, and come back in write
        // order, with "12" before "1", so nothing sorts them.
        SaveStore store = new SaveStore();
        store.open("Order");
        store.write("12");
        store.write("1");
        store.write("7");
        store.close();
        store.open("Order");
        assertEquals(Arrays.asList("12", "1", "7"), store.read());
        store.close();
        store.delete("Order");
        // After delete, open creates an empty store of the same name.
        store.open("Order");
        assertTrue(store.read().isEmpty());
        store.close();
    }

    @Test
    public void wrappedTextBreaksAtAmpersandsAndAtTheWidth() {
        // Each '&' ends a line, so two in a row give an empty line between the two texts.
        assertEquals(Arrays.asList("Keys:", "", "0 starts the run."), wrap("Keys:&&0 starts the run."));
        String words = "one two three four five six seven eight nine ten eleven twelve thirteen";
        List<String> lines = wrap(words);
        assertTrue(lines.size() > 1);
        // Joining the lines with single spaces gives back the input, so breaks fall only at
        // spaces, and those spaces are dropped.
        assertEquals(words, String.join(" ", lines));
        for (String line : lines) {
            assertTrue(line, screen.titleFont.stringWidth(line) <= screen.getWidth() - 10);
        }
        // A 61-letter word with no space is cut, and its first piece ends with a hyphen.
        assertTrue(wrap("a" + String.join("", java.util.Collections.nCopies(60, "x"))).get(0).endsWith("-"));
    }

    /**
     * Collects the strings drawWrappedText draws into a Recorder; the zeros leave position and
     * colour out of the result.
     */
    private static List<String> wrap(String text) {
        Phone.Recorder recorder = new Phone.Recorder();
        screen.drawWrappedText(recorder, text, screen.titleFont, 10, 0, 0, 0, 0);
        return recorder.strings;
    }
}
