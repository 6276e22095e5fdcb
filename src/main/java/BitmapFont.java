import javax.microedition.lcdui.Image;

/**
 * A digit font cut from one image; the game only constructs it.
 */
final class BitmapFont {
    /**
     * Keeps none of its arguments, so any image, chars or spacing is accepted.
     */
    BitmapFont(Image image, String chars, int spacing) {
    }
}
