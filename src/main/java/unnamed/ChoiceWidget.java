/*
 * A drop-down picker. Collapsed, it is a 20-pixel header showing the selected label and an arrow.
 * A press on the header expands it into a list backed by a ScrollBar. A press on a row starts a
 * short countdown, and when update4 runs it out, the hovered row is committed, the list collapses
 * and the parent may be notified. buildHitRegions feeds event types -1000 (open), -1001 (close)
 * and -1002 (list) into onPointerPressed. layoutMode 0 places the list below the header and 1
 * above it.
 */
package unnamed;

import dnd.mFont;

import java.util.Vector;

public class ChoiceWidget extends BaseWidget {

    public MenuData options;
    public String[] labels;
    public int contentWidth;
    public int contentHeight;
    public int visibleRows;
    /**
     * Height of the header and of each list row; all layout below is in multiples of it.
     */
    public int rowHeight = 20;
    private int maxWidth;
    private boolean notifyOnSelect;
    /**
     * Sprite frame for the arrow drawn at the header's right edge.
     */
    private short arrowFrame = 12;
    /**
     * Update ticks left before a pressed row is committed; while it is above zero,
     * onPointerPressed ignores input.
     */
    public int closeCountdown;
    public ScrollBar scroller;
    public boolean expanded;
    public int layoutMode;
    public int lastIndex = -1;

    public ChoiceWidget(int x, int y, int maxWidth, int visibleRows, MenuData menu, WidgetContainer parent, int layoutMode, boolean notifyOnSelect) {
        this.setXY(x, y);
        super.parent = parent;
        this.maxWidth = maxWidth;
        this.notifyOnSelect = notifyOnSelect;
        this.layoutMode = layoutMode;
        this.setOptions(menu, visibleRows);
    }

    public final void setOptions(MenuData menu, int visibleRows) {
        this.visibleRows = visibleRows;
        // The list rows, plus one header row, plus a 1-pixel gap. With visibleRows 5 and rowHeight
        // 20 this is 121, and the scroller built below gets 121 - 20 - 1 = 100, exactly five rows.
        this.contentHeight = visibleRows * this.rowHeight + this.rowHeight + 1;
        this.options = menu;
        this.labels = new String[menu.options.length];

        int textWidth;
        for(int i = 0; i < menu.options.length; ++i) {
            // Width grows to the widest label plus a 30-pixel margin for padding and the arrow.
            if ((textWidth = mFont.getTextWidth(mFont.fontLarge, menu.options[i])) + 30 > this.contentWidth) {
                this.contentWidth = textWidth + 30;
            }

            // Only the header uses these labels. A label wider than maxWidth - 30 is cut to its
            // first wrapped line plus "...", while the expanded list still draws the full option
            // text.
            if (textWidth > this.maxWidth - 30) {
                this.labels[i] = mFont.wrapTextLegacy(mFont.fontLarge, menu.options[i], this.maxWidth - 30).firstElement().toString() + "...";
            } else {
                this.labels[i] = menu.options[i];
            }
        }

        // Width is never below maxWidth. Since getDisplayWidth caps at maxWidth, the header is
        // exactly maxWidth wide, and only the expanded list can be wider.
        if (this.contentWidth < this.maxWidth) {
            this.contentWidth = this.maxWidth;
        }

        this.collapse();
        // A scroller exists only after a first expansion. It is rebuilt for the new option count
        // and keeps the old hover position as the selection. Size is set to the expanded
        // dimensions first because the scroller's geometry is taken from width and height.
        if (this.scroller != null) {
            int hoverIndex = this.scroller.hoverIndex;
            this.setSize(this.contentWidth, this.contentHeight);
            if (this.layoutMode == 0) {
                this.scroller = new ScrollBar((byte)1, 0, 21, this.width, this.height - this.rowHeight - 1, this.rowHeight, menu.options.length);
            } else if (this.layoutMode == 1) {
                this.scroller = new ScrollBar((byte)1, 0, 21 - this.height, this.width, this.height - this.rowHeight - 1, this.rowHeight, menu.options.length);
            }

            menu.selectedIndex = hoverIndex;
            this.scroller.setIndex(menu.selectedIndex);
            this.scroller.hoverIndex = menu.selectedIndex;
        }

    }

    public final void setSelectedIndex(int index) {
        this.options.selectedIndex = index;
    }

    @Override
    public void draw(CanvasRenderer g) {
        if (!super.hidden) {
            short frame = this.arrowFrame;
            // Header background is drawn 18 pixels narrower than the display width to leave room
            // for the arrow sprite.
            SpriteDrawer.drawPanel(g, 14, 67, 0, 0, this.getDisplayWidth() - 18, 20);
            // In the selected state the arrow is drawn gray-tinted, and the tint is reset right
            // after.
            if (this.selected) {
                g.setGrayTint();
            }

            if (this.layoutMode == 0) {
                // The arrow is drawn unrotated for a downward list and turned 180 for an upward
                // one.
                SpriteDrawer.drawSprite(g, frame, 0, this.getDisplayWidth(), 2, 24);
            } else if (this.layoutMode == 1) {
                SpriteDrawer.drawSprite(g, frame, 180, this.getDisplayWidth(), 2, 24);
            }

            g.restoreTint();
            // A selectedIndex outside the option range, such as -1, draws no label.
            if (this.options.selectedIndex >= 0 && this.options.selectedIndex < this.options.options.length) {
                if (super.selected) {
                    mFont.drawTextWithOutline(mFont.fontLarge, g, this.labels[this.options.selectedIndex], 5, 9, 0, -3089954, 0);
                } else {
                    mFont.drawTextWithOutline(mFont.fontLarge, g, this.labels[this.options.selectedIndex], 5, 9, 0, -1, -16777216);
                }
            }

            // Rows draw at i * itemSize in scroller space, and isVisibleIndex skips rows scrolled
            // out of view. The hovered row gets a highlight, and the pressed row's text is nudged
            // 1 pixel right and down.
            if (this.expanded) {
                GraphicsUtil.drawScaledRegion(g, -16, 0, this.scroller.cx, this.scroller.cy, this.scroller.width, this.scroller.height);
                this.drawChild(g, this.scroller);

                for(int i = 0; i < this.options.options.length; ++i) {
                    if (this.scroller.isVisibleIndex(i)) {
                        if (i == this.scroller.hoverIndex) {
                            GraphicsUtil.drawScaledRegion(g, -7, 0, 0, i * this.scroller.itemSize, this.scroller.width, this.scroller.itemSize);
                        }

                        if (i == this.scroller.pressIndex) {
                            mFont.drawTextWithOutline(mFont.fontLarge, g, this.options.options[i], 6, 1 + i * this.scroller.itemSize + this.scroller.itemSize / 2, 0, -1, -11184811);
                        } else {
                            mFont.drawTextWithOutline(mFont.fontLarge, g, this.options.options[i], 5, i * this.scroller.itemSize + this.scroller.itemSize / 2, 0, -1, -11184811);
                        }
                    }
                }

                // The scroll track is only drawn for the downward layout.
                if (this.layoutMode == 0) {
                    this.scroller.renderScrollTrackAt(g, -15, this.scroller.offset - 30);
                }

                this.clearBackground(g);
            }
        }

    }

    @Override
    public final void update4() {
        // Nothing animates or commits while the widget is in the selected state.
        if (!super.selected) {
            if (this.expanded) {
                this.scroller.animate();
            }

            if (this.closeCountdown > 0) {
                --this.closeCountdown;
                // A press sets the countdown to 4, so the commit happens on the fourth update4
                // after it. A negative hoverIndex at that point commits nothing, and the list
                // stays open.
                if (this.closeCountdown == 0 && this.scroller.hoverIndex >= 0) {
                    this.options.selectedIndex = this.scroller.hoverIndex;
                    this.collapse();
                    if (this.notifyOnSelect) {
                        super.parent.onEvent(this.options.menuId, this.options, this);
                    }
                }
            }

        }
    }

    public final void collapse() {
        this.expanded = false;
        this.setSize(this.getDisplayWidth(), 20);
    }

    /**
     * The smaller of contentWidth and maxWidth.
     */
    public final int getDisplayWidth() {
        return this.contentWidth > this.maxWidth ? this.maxWidth : this.contentWidth;
    }

    @Override
    public void onPointerPressed(GuiEvent event, int x, int y) {
        // Presses are ignored while selected, hidden or during a pending commit, so a second row
        // cannot be picked inside the 4-tick delay. Any exception thrown while handling is
        // swallowed.
        if (!super.selected && !super.hidden && this.closeCountdown <= 0) {
            try {
                switch(event.type) {
                    case -1002:
                        // The countdown only starts when a row is under the pointer, but the sound
                        // plays on every list press.
                        if (event.target.hoverIndex >= 0) {
                            this.closeCountdown = 4;
                        }

                        AudioManager.getInstance().playConfirmSound();
                        return;
                    case -1001:
                        this.collapse();
                        return;
                    // The scroller is created lazily on the first expansion, after the size is
                    // switched to the full list dimensions it is measured from.
                    case -1000:
                        this.expanded = true;
                        this.setSize(this.contentWidth, this.contentHeight);
                        if (this.scroller == null) {
                            if (this.layoutMode == 0) {
                                this.scroller = new ScrollBar((byte)1, 0, 21, this.width, this.height - this.rowHeight - 1, this.rowHeight, this.options.options.length);
                            } else if (this.layoutMode == 1) {
                                this.scroller = new ScrollBar((byte)1, 0, 21 - this.height, this.width, this.height - this.rowHeight - 1, this.rowHeight, this.options.options.length);
                            }
                        }

                        // The list is re-scrolled to the selection only when the current position
                        // is out of range or drifted too far. With visibleRows 5 the allowed band
                        // is selectedIndex ± 3, so a short scroll the user made is kept.
                        if (this.scroller.index < 0 || this.scroller.index >= this.options.options.length || this.scroller.index > this.options.selectedIndex + this.visibleRows / 2 + 1 || this.scroller.index < this.options.selectedIndex - (this.visibleRows / 2 + 1)) {
                            this.scroller.setIndex(this.options.selectedIndex);
                        }

                        // Falls through to the default return.
                        this.scroller.hoverIndex = this.options.selectedIndex;
                        AudioManager.getInstance().playConfirmSound();
                    default:
                        return;
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public final Vector buildHitRegions() {
        // Returns null while selected or hidden, so the widget takes no input then. Collapsed,
        // the only region is the header. Expanded, there is a header region that closes plus one
        // covering the scroller.
        if (!super.selected && !super.hidden) {
            Vector hitRegions = new Vector();
            if (!this.expanded) {
                hitRegions.addElement(new GuiEvent(-1000, 0, 0, this.getDisplayWidth(), 20, null, this));
            } else {
                hitRegions.addElement(new GuiEvent(-1001, 0, 0, this.getDisplayWidth(), 20, null, this));
                // The list region carries the scroller as its target, so onPointerPressed reads
                // the row under the pointer from event.target.hoverIndex.
                hitRegions.addElement(new GuiEvent(-1002, this.scroller.cx, this.scroller.cy, this.scroller.cx + this.scroller.width, this.scroller.cy + this.scroller.height, this.scroller, this));
            }

            return hitRegions;
        } else {
            return null;
        }
    }
}
