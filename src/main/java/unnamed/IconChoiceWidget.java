/*
 * A ChoiceWidget variant that shows an icon per option. The header draws only the selected
 * option's icon, and the expanded list draws each row's icon from MenuData.optionIcons beside its
 * text. The list always opens above the header with notification on. Pressing row 7 or 8 also
 * posts a notice, and getIconIndex maps the selection to a byte code.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

public class IconChoiceWidget extends ChoiceWidget {

    public IconChoiceWidget(int x, int y, int widthHint, int heightHint, int visibleRows, MenuData options, WidgetContainer parent, boolean notify) {
        // The parent gets maxWidth 20, layoutMode 1 and notifyOnSelect true; the notify argument
        // is not passed on. With maxWidth 20, getDisplayWidth yields 20, so the header is one icon
        // wide.
        super(x, y, 20, visibleRows, options, parent, 1, true);
        // The parent's truncated labels are replaced with empty strings, as this class draws icons
        // instead of header text.
        this.labels = new String[options.options.length];
        this.setXY(x, y);
        this.contentWidth = 100;
        // There is no extra header row here. With 5 visible rows this is 100, and the scroller
        // built on expansion gets 100 - 20 = 80, four rows.
        this.contentHeight = visibleRows * this.rowHeight;

        for (int i = 0; i < this.labels.length; ++i) {
            this.labels[i] = "";
            mFont.getTextWidth(mFont.fontLarge, options.options[i]);
        }

    }

    @Override
    public final void draw(CanvasRenderer  g) {
        // An out-of-range selection is reset to 0 in the shared MenuData before it is used to
        // index optionIcons.
        if (super.options.selectedIndex < 0 || super.options.selectedIndex >= super.options.optionIcons.length) {
            super.options.selectedIndex = 0;
        }

        short icon = super.options.optionIcons[super.options.selectedIndex];
        if (this.selected) {
            g.setGrayTint();
        }

        SpriteDrawer.drawSprite(g, icon, 0, this.getDisplayWidth() - 1, 2, 24);
        g.restoreTint();
        if (this.expanded) {
            GraphicsUtil.drawScaledRegion(g, -16, 0, super.scroller.cx, super.scroller.cy, super.scroller.width, super.scroller.height);
            this.drawChild(g, super.scroller);

            int i = 0;
            try {
                for(; i < super.options.options.length; ++i) {
                    if (super.scroller.isVisibleIndex(i)) {
                        if (i == super.scroller.hoverIndex) {
                            GraphicsUtil.drawScaledRegion(g, -7, 0, 0, i * super.scroller.itemSize, super.scroller.width, super.scroller.itemSize);
                        }

                        if (i == super.scroller.pressIndex) {
                            SpriteDrawer.drawSprite(g, super.options.optionIcons[i], 0, 11, 1 + i * super.scroller.itemSize + super.scroller.itemSize / 2, 3);
                            mFont.drawTextWithOutline(mFont.fontLarge, g, super.options.options[i], 26, 0 + i * super.scroller.itemSize + super.scroller.itemSize / 2, 0, -1, -11184811);
                        } else {
                            SpriteDrawer.drawSprite(g, super.options.optionIcons[i], 0, 10, i * super.scroller.itemSize + super.scroller.itemSize / 2, 3);
                            mFont.drawTextWithOutline(mFont.fontLarge, g, super.options.options[i], 25, -1 + i * super.scroller.itemSize + super.scroller.itemSize / 2, 0, -1, -11184811);
                        }

                        // Row 8 gets an extra sprite at its right edge that cycles through four
                        // frames, advancing every 10 game ticks.
                        if (i == 8) {
                            SpriteDrawer.drawSprite(g, 752 + DataCenter.gI().gameTick / 10 % 4, 0, super.scroller.width - 3, 2 + i * super.scroller.itemSize + super.scroller.itemSize / 2 - 3, 10);
                        }
                    }
                }
            } catch (Exception e) {
                Utlis.println("loiiii: " + super.options.optionIcons.length + ", " + super.options.options.length + ", iii: " + 0);
                Utlis.println(e);
            }

            this.clearBackground(g);
        }
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        // Unlike the parent, this ignores the selected and hidden flags and plays no sound.
        if (this.closeCountdown <= 0) {
            try {
                switch(event.type) {
                    case -1002:
                        if (event.target.hoverIndex >= 0) {
                            this.closeCountdown = 4;
                            // Rows 7 and 8 each post a different notice. The countdown is already
                            // set, so the row is still committed after the delay.
                            if (super.scroller.hoverIndex == 7) {
                                NoticeBoard.getInstance().addNotice(Caption.oI, -3407617);
                                return;
                            }

                            if (super.scroller.hoverIndex == 8) {
                                NoticeBoard.getInstance().addNotice(Caption.nD, -7812062);
                                return;
                            }
                        }

                        return;
                    case -1001:
                        this.collapse();
                        return;
                    case -1000:
                        this.expanded = true;
                        this.setSize(this.contentWidth, this.contentHeight);
                        if (super.scroller == null) {
                            if (super.layoutMode == 0) {
                                // The scroller height here leaves out the 1-pixel gap the parent
                                // subtracts.
                                super.scroller = new ScrollBar((byte)1, 0, 21, this.width, this.height - super.rowHeight, super.rowHeight, super.options.options.length);
                            } else if (super.layoutMode == 1) {
                                super.scroller = new ScrollBar((byte)1, 0, 21 - this.height, this.width, this.height - super.rowHeight, super.rowHeight, super.options.options.length);
                            }
                        }

                        // Same re-scroll rule as the parent: the list jumps to the selection only
                        // when out of range or more than visibleRows / 2 + 1 rows away.
                        if (super.scroller.index < 0 || super.scroller.index >= super.options.options.length || super.scroller.index > super.options.selectedIndex + super.visibleRows / 2 + 1 || super.scroller.index < super.options.selectedIndex - (super.visibleRows / 2 + 1)) {
                            super.scroller.setIndex(super.options.selectedIndex);
                        }

                        super.scroller.hoverIndex = super.options.selectedIndex;
                    default:
                }
            } catch (Exception e) {

            }
        }
    }

    public final void setSelectedIndexByte(byte index) {
        super.options.selectedIndex = index;
    }

    public final byte getIconIndex() {
        // Selections 0 to 6 pass through unchanged, 7 becomes 8, and 8 or higher becomes 9. A
        // negative selection is returned as is.
        return (byte)(super.options.selectedIndex >= 8 ? 9 : ((super.options.selectedIndex >= 7) ? '\b' : super.options.selectedIndex));
    }
}
