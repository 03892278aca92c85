package unnamed;

import dnd.mFont;

/**
 * Represents a single text message in the HUD queue.
 */
class TextMessage {

    /** Message text content. */
    public String text;

    /** Font used for rendering. */
    public mFont font;

    /** Display time, starts at 50. */
    public int displayTime;

    /** Text color for rendering. */
    public int color;

    /** Reference to the parent HudPanel instance. */
    private HudPanel owner;

    /**
     * Create a TextMessage for HUD display.
     *
     * @param text    message string to display
     * @param font    mFont to render with
     * @param color   text color value
     * @param owner   parent HudPanel window
     */
    public TextMessage(HudPanel owner, String text, mFont font, int color) {
        this.owner = owner;
        this.font = font;
        this.text = text;
        this.color = color;
        // Every message starts with 50 units of display time, whatever its text or font.
        this.displayTime = 50;
    }
}
