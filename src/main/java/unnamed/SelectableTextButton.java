package unnamed;

import dnd.mFont;

import java.util.Vector;

/**
 * Radio-style button: selected2 is its checked state, kept apart from the inherited selected and
 * hidden flags that disable it. Pressing it unchecks every button in group.items.
 */
public class SelectableTextButton extends BaseWidget
{

    private String text;
    private OptionGroup group;
    private boolean hovered2;
    public boolean selected2;
    private final short gap = 10;

    public SelectableTextButton(int x, int y, String text, WidgetContainer owner, OptionGroup group)
    {
        this.text = text;
        parent = owner;
        this.group = group;
        // the button added at the group's preset index starts out checked
        if (group.items.size() == group.selectedIndex)
        {
            selected2 = true;
        }

        // This must follow the index check, or the size would already count this button.
        group.items.addElement(this);
        setXY(x, y);
        // The width is 18 plus the text width, so a 40-pixel caption gives 58. The height is
        // always 16.
        setSize(18 + mFont.getTextWidth(mFont.fontLarge, text), 16);
    }

    @Override
    public final void setHidden(boolean v)
    {
        hidden = v;
    }

    public final void setText(String s)
    {
        text = s;
        // This keeps the constructor's 18-pixel padding so the hit area follows the new text.
        setSize(18 + mFont.getTextWidth(mFont.fontLarge, s), 16);
    }

    @Override
    public final void update4()
    {
    }

    @Override
    public final void draw(CanvasRenderer g)
    {


        // Nothing at all is drawn while hidden is set.
        if (!hidden)
        {
            if (!selected && isPressed())
            {
                g.setGrayTint();
            }

            SpriteDrawer.drawSprite(g, 10, 0, 0, 0, 20);
            g.restoreTint();
            if ((selected || hidden) || !isPressed())
            {

                if (selected)
                {
                    mFont.drawTextWithOutline(mFont.fontLarge, g, text, 20, 7, 0, 0xFFD0D9DE, 0xFF000000);
                } else
                {
                    mFont.drawTextWithOutline(mFont.fontLarge, g, text, 20, 7, 0, 0xFFFFFFFF, 0xFF000000);
                }
            } else
            {
                // highlighted text is drawn shifted by one pixel
                mFont.drawTextWithOutline(mFont.fontLarge, g, text, 21, 8, 0, 0xFFFFFFFF, 0xFF000000);
            }


            if (selected2)
            {
                SpriteDrawer.drawSprite(g, 11, 0, 4, 4, 20);
            }
        }
    }

    @Override
    public final void onPointerPressed(GuiEvent region, int x, int y)
    {
        // Disabled buttons ignore presses. This matches buildHitRegions, which returns no region
        // for them.
        if (selected || hidden)
        {
            return;
        }
        // uncheck every button of the group and remember the index of this one
        for (int i = 0; i < group.items.size(); i++)
        {
            SelectableTextButton item = (SelectableTextButton) group.items.elementAt(i);
            item.selected2 = false;
            if (item.equals(this))
            {
                group.selectedIndex = i;
            }
        }

        // This is set after the loop because the loop clears every item, this one included.
        selected2 = true;
        parent.onEvent(region.type, group, this);
        AudioManager.getInstance().playConfirmSound();
    }

    @Override
    public final Vector buildHitRegions()
    {

        Vector result = new Vector();
        // Returns an empty vector while selected or hidden, so the button cannot be pressed then.
        if (!selected && !hidden)
        {
            result.addElement(new GuiEvent(group.groupId, 0, 0, width, height, null, this));
        }
        return result;
    }
}
