/*
 * Shows a map name from DataCenter's MapTemplate table above a sprite at a world point; setLayout
 * places and names it, and render snaps it to the ground before drawing. Its edges form a box 56
 * wide, from 61 to 46 pixels above the point.
 */
package unnamed;

import dnd.Char;
import dnd.DataCenter;
import dnd.mFont;

public class SpeechBubble extends Entity {

    private String[] lines = null;
    public short slotIndex;
    public short templateIndex;
    private short left;
    private short top;
    private short right;
    private short bottom;
    public int spriteIndex = 0;
    public int spriteVariant = 0;

    public SpeechBubble(int x, int y) {
        // x and y are ignored; setLayout or setBounds places the bubble.
        setXY(0, 0);
    }

    public final void setLayout(final short slot, final short template, final short left, final short top, final short right, final short bottom, short spriteIndex, short spriteVariant) {
        slotIndex = slot;
        templateIndex = template;
        // Stored edges grow by 5 on every side, but the anchor uses the given ones: left 100,
        // right 160 and bottom 200 put it at 130,200 with edges 95 and 165.
        this.left = (short) (left - 5);
        this.top = (short) (top - 5);
        this.right = (short) (right + 5);
        this.bottom = (short) (bottom + 5);
        setXY(left + (right - left) / 2, bottom);
        final String mapName = DataCenter.gI().MapTemplate[template].name;
        // Names of 13 characters or fewer stay on one line; longer ones are split into two.
        if (mapName.length() <= 13) {
            lines = new String[]{mapName};
        } else {
            lines = mFont.splitTextInHalf(mapName, 2);
        }
this.spriteIndex = spriteIndex;
this.spriteVariant = spriteVariant;
    }

    /**
     * Sets the exact edges and centres the point but leaves lines as they are, so render needs
     * setLayout to have run once.
     */
    public final void setBounds(final short slot, final short template, final short left, final short top, final short right, final short bottom) {
        slotIndex = slot;
        templateIndex = template;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        setXY(left + (right - left) / 2, top + (bottom - top) / 2);
    }
   
    @Override
    public void render(final CanvasRenderer renderer) {
        final TilePoint slot;
        if ((slot = Char.findGroundAt(cx, cy)) != null) {
            cy = slot.cy;
        }
        int x = cx - 5;
        // Left of x 300 the sprite gets -360 and the text sits 5 right of the point, not 5 left.
        if (cx < 300) {
            x = cx + 5;
            SpriteDrawer.drawSprite(renderer, 29, -360, cx, cy, 33);
        } else {
            SpriteDrawer.drawSprite(renderer, 29, 0, cx, cy, 33);
        }
        // Two lines sit at 57 and 49 pixels above the point, a single line at 54.
        if (lines.length > 1) {
            mFont.drawTextWithMetrics2(mFont.fontDefault, renderer, lines[0], x, cy - 57, 2, -2560, -11184811);
            mFont.drawTextWithMetrics2(mFont.fontDefault, renderer, lines[1], x, cy - 49, 2, -2560, -11184811);
        } else {
            mFont.drawTextWithMetrics2(mFont.fontDefault, renderer, lines[0], x, cy - 54, 2, -2560, -11184811);
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public String getSubType() {
        return null;
    }
    
    @Override
    public int getRight() {
        return cx + 28;
    }
    
    @Override
    public int getLeft() {
        return cx - 28;
    }
    
    @Override
    public void renderShadow(final CanvasRenderer renderer) {
    }
    
    @Override
    public int getTop() {
        return cy - 61;
    }
    
    @Override
    public int getBottom() {
        return cy - 46;
    }
    
    @Override
    public int getFrameIndex() {
        return 4;
    }
}
