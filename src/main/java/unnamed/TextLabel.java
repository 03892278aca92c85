package unnamed;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import dnd.DataCenter;

/**
 * Stores a text segment or a fixed-width gap together with its
 * rendered width.
 */
public class TextLabel {

    /** The text content of this segment. */
    public String text;

    public int colorIndex;

    public int column;

    /** Rendered pixel width of this segment. */
    public float width;

    /**
     * Creates a segment from text content with a specific font.
     *
     * @param font the font for measuring text width
     * @param text the text content
     * @param colorIndex the color index for rendering
     */
    public TextLabel(int fontStyle, BitmapFont font, String text, int colorIndex) {
        this.text = text;
        this.colorIndex = colorIndex;
        // The measured text width gets one zoom unit of spacing added.
        this.width = CanvasRenderer.layoutText(fontStyle, font, text).width + DataCenter.gI().zoomLevel;
    }

    /**
     * Create a TextLabel with column and width.
     */
    public TextLabel(int colW, int width) {
        this.column = colW;
        // The gap is padded by 2 before scaling; e.g. width 10 at zoom 2 gives 24.
        this.width = (width + 2) * DataCenter.gI().zoomLevel;
    }
}
