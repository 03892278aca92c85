/*
 * Scrolls a row or column of equal-size items: orientation 1 works on height and the y pointer
 * value, and orientation 0 works on width and x. setItems or setItemLayout first fix the offset
 * range, and a pointer gesture then runs onPress, onDrag, onRelease and endGestureScrolled to move
 * index or pick an item into hoverIndex. animate eases the pixel offset toward index times
 * itemSize on each call. paint shifts the renderer by that offset for the contents, and
 * renderScrollTrack draws a fading position bar.
 */
package unnamed;

import dnd.Utlis;

public class ScrollBar extends BaseWindow {

    public int startPad;
    public int itemSize;
    public int itemCount;
    public int index;
    public int offset;
    /**
     * Pixel offset that animate eases offset toward; always kept within minOffset..maxOffset.
     */
    public int targetOffset;
    public int minOffset;
    public int maxOffset;
    public byte orientation;


    public int hoverIndex = -1;
    public int pressIndex = -1;
    public int startIndex = -1;
    public boolean dragging;

    private int dragX;
    private int dragY;
    /**
     * Time of the last offset change; renderScrollTrack fades the bar based on how long ago this
     * was.
     */
    private long lastMoveTime;
    private int trackLength;

    private int delta;
    private int velocity;

    public ScrollBar(byte axis, int x, int y, int width, int height, int nItems, int nSpacing) {

        this.orientation = axis;
        this.setXY(x, y);
        this.setSize(width, height);
        // setSize must come first, because the offset range is computed from height or width; the
        // first argument becomes itemSize and the second becomes itemCount.
        this.setItems(1, nItems, nSpacing);

        // The bar's track is 20 pixels shorter than the widget.
        this.trackLength = height - 20;
    }

    public void setItems(int startPad, int itemSize, int itemCount) {
        this.startPad = startPad;

        if (this.orientation == 1) {
            this.itemSize = itemSize;
            this.itemCount = itemCount;

            // Example with height 100, itemSize 30, itemCount 5 and startPad 1: content is 150, so
            // minOffset is -30, and maxOffset goes 50, then 60 after rounding up to a whole item,
            // then 90 after the padding.
            if (this.height < itemCount * itemSize) {

                this.minOffset = -(itemSize * this.startPad);
                this.maxOffset = itemCount * itemSize - this.height;

                if (this.maxOffset % itemSize != 0) {
                    this.maxOffset = this.maxOffset / itemSize * itemSize + itemSize;
                }

                this.maxOffset += itemSize * this.startPad;


            } else {
                this.minOffset = 0;
                this.maxOffset = itemCount * itemSize - this.height;
            }

            if (this.maxOffset < 0) {
                this.maxOffset = 0;
            }


        } else if (this.orientation == 0) {
            this.setItemLayout(itemSize, itemCount);
        }

    }


    public void animate() {

        try {

            // Index is kept between the items at minOffset and maxOffset; an itemSize of 0 throws
            // here, and the exception is printed.
            if (this.index < this.minOffset / this.itemSize) {
                this.index = this.minOffset / this.itemSize;
            }

            if (this.index > this.maxOffset / this.itemSize) {
                this.index = this.maxOffset / this.itemSize;
            }

            this.targetOffset = this.index * this.itemSize;

            if (this.targetOffset < this.minOffset) {
                this.targetOffset = this.minOffset;
            }

            if (this.targetOffset > this.maxOffset) {
                this.targetOffset = this.maxOffset;
            }

            if (this.offset != this.targetOffset) {

                // Uses fixed point with 4 fraction bits: each call adds a quarter of the remaining
                // distance, and the sub-pixel remainder carries in velocity. Example: from 0
                // toward 60 the offset moves 15, then 11 with 4 carried.
                this.delta = this.targetOffset - this.offset << 2;
                this.velocity += this.delta;

                this.offset += this.velocity >> 4;
                this.velocity &= 0xf;

                this.lastMoveTime = System.currentTimeMillis();
            }

        } catch (Exception ex) {
            Utlis.println(ex);
        }

    }

    public void onPress(int nX, int nY) {
        this.hoverIndex = -1;
        this.clampIndex();

        this.startIndex = this.index;


        if (this.orientation == 1 && this.itemSize != 0) {
            // Turns the press position into the index of the item under it, in content
            // coordinates.
            this.pressIndex = (this.offset + nY) / this.itemSize;

        } else if (this.orientation == 0 && this.itemSize != 0) {
            this.pressIndex = (this.offset + nX) / this.itemSize;
        }

    }

    /**
     * nX and nY are the drag distance since the press, because index is set relative to
     * startIndex.
     */
    public void onDrag(int nX, int nY) {
        // items taller than 30 scale the drag distance up
        if (this.itemSize > 30) {

            int zoom = 0;

            if (this.itemSize > 55) {
                zoom = 55;
            } else {
                zoom = this.itemSize;
            }

            int divisor;
            // Example: itemSize 40 gives zoom 40 and divisor 25, so the drag counts 1.6 times. Any
            // itemSize of 55 or more gives 55/18, about 3 times.
            if ((divisor = 30 - (zoom - 30) / 2) <= 0) {
                divisor = 1;
            }

            nX = nX * zoom / divisor;
            nY = nY * zoom / divisor;
        }

        if (this.orientation == 1 && this.itemSize != 0) {
            this.index = this.startIndex - nY / this.itemSize;

        } else if (this.orientation == 0 && this.itemSize != 0) {
            this.index = this.startIndex - nX / this.itemSize;
        }

    }

    public void onRelease(int nX, int nY) {
        this.clampIndex();

        // A gesture that changed index was a scroll and selects nothing; otherwise the item is
        // selected when the release lands on the same item as the press.
        if (this.startIndex != this.index) {
            this.hoverIndex = -1;

        } else if (this.orientation == 1 && this.itemSize != 0 && this.pressIndex < this.itemCount && this.pressIndex == (this.offset + nY) / this.itemSize || this.orientation == 0 && this.itemSize != 0 && this.pressIndex < this.itemCount && this.pressIndex == (this.offset + nX) / this.itemSize) {
            this.hoverIndex = this.pressIndex;


        }

        if (this.hoverIndex >= 0) {
            AudioManager.getInstance().playConfirmSound();
        }


    }

    /**
     * Reports whether the gesture scrolled, and clears the press state in both cases so the next
     * gesture starts fresh.
     */
    public boolean endGestureScrolled() {
        if (this.startIndex != this.index) {
            this.pressIndex = -1;
            this.startIndex = -1;
            return true;
        }
        this.pressIndex = -1;
        this.startIndex = -1;
        return false;
    }


    public final void resetSelection() {
        this.clampIndex();
        this.hoverIndex = -1;
        this.pressIndex = -1;
    }


    public final void setIndex(int nIndex) {
        try {
            this.index = nIndex;
            this.clampIndex();

        } catch (Exception ex) {
            Utlis.println(ex);
        }

    }

    public void clampIndex() {

        try {

            if (this.index < 0) {
                this.index = 0;
            }

            // Example: maxOffset 90 with itemSize 30 limits index to 2; the upper bound is applied
            // after the lower one.
            if (this.index > this.maxOffset / this.itemSize - 1) {
                this.index = this.maxOffset / this.itemSize - 1;
            }

        } catch (Exception ex) {
            Utlis.println(ex);
        }


    }


    /**
     * The horizontal counterpart of the vertical branch in setItems: the first argument is the
     * item size and the second the count, and width is used instead of height.
     */
    public final void setItemLayout(int nItems, int nSpacing) {
        this.itemSize = nItems;
        this.itemCount = nSpacing;

        if (this.width < nSpacing * nItems) {

            this.minOffset = -(nItems * this.startPad);
            this.maxOffset = nSpacing * nItems - this.width;

            if (this.maxOffset % nItems != 0) {
                this.maxOffset = this.maxOffset / nItems * nItems + nItems;
            }

            this.maxOffset += nItems * this.startPad;


        } else {
            this.minOffset = 0;
            this.maxOffset = nSpacing * nItems - this.width;
        }


        if (this.maxOffset < 0) {
            this.maxOffset = 0;
        }

    }


    /**
     * Places the renderer at the bar's absolute origin, clips it to the given size and shifts it
     * by -offset, so contents drawn afterwards in content coordinates appear scrolled.
     */
    public void paint(CanvasRenderer d, int cSX, int cSY, int cEX, int cEY) {

        saveRestoreTransform(d, cSX + this.cx, cSY + this.cy);
        d.setBounds(0, 0, cEX, cEY);

        if (this.orientation == 1) {
            d.translate(0, -this.offset);
        } else if (this.orientation == 0) {
            d.translate(-this.offset, 0);
        }

    }

    public final void paintAt(CanvasRenderer d, int cSX, int cSY) {
        saveRestoreTransform(d, cSX + this.cx, cSY + this.cy);
    }


    /**
     * Each event-creating method reports the bar's own rectangle, from cx,cy to
     * cx+width,cy+height.
     */
    public final GuiEvent createEvent(int nEventType, BaseScreen source) {
        return new GuiEvent(nEventType, this.cx, this.cy, this.cx + this.width, this.cy + this.height, this, source);
    }

    public final GuiEvent createEventWithData(int nEventType, BaseDialog source, Object data) {
        return new GuiEvent(nEventType, this.cx, this.cy, this.cx + this.width, this.cy + this.height, this, source, data);
    }

    public final GuiEvent createEventAt(int nEventType, int dx, int dy, WidgetContainer source) {
        return new GuiEvent(nEventType, this.cx + dx, this.cy + dy, this.cx + dx + this.width, this.cy + dy + this.height, this, source);
    }

    public final boolean isVisibleIndex(int nIndex) {

        int visible;
        if (this.orientation == 1) {
            visible = this.height / this.itemSize;
        } else {
            visible = this.width / this.itemSize;
        }
        // Keeps one extra item on each side. Example: height 100, itemSize 30, index 2 gives 3
        // visible items, so indexes 1 to 6 pass.
        return -1 + this.index <= nIndex && nIndex <= 1 + this.index + visible;
    }

    public final boolean isVisiblePosition(int center) {
        // Pixel test with an itemSize margin around the visible range, measured against height.
        return this.offset - this.itemSize <= center && center <= this.offset + this.itemSize + this.height;
    }

    public final void renderScrollTrack(CanvasRenderer d) {
        if (this.orientation == 1 && this.itemCount * this.itemSize > this.height) {
            // Fraction of the way through the content, clamped so a thumb itemSize long stays
            // inside trackLength.
            float buffLen = (float) this.offset / (this.maxOffset - this.itemSize);

            if (buffLen < 0.0f) {
                buffLen = 0.0f;
            }

            if (buffLen > 1.0f - (float) this.itemSize / (float) this.trackLength) {
                buffLen = 1.0f - (float) this.itemSize / (float) this.trackLength;
            }

            short baseY;
            if (this.cy < 0) {
                baseY = 0;
            } else {
                baseY = this.cy;
            }

            int scrollY;
            if ((scrollY = (int) ((float) baseY + buffLen * (float) this.trackLength)) < 0) {
                scrollY = 0;
            }

            int alpha;

            // Alpha starts at 100 after a move and falls linearly to its floor of 30 about 0.7
            // seconds later.
            if ((alpha = (int) (100.0f - (float) (System.currentTimeMillis() - this.lastMoveTime) / 1000.0f * 100.0f)) < 30) {
                alpha = 30;
            }

            d.setAlpha(alpha);
            d.setOpaqueTint(0x50311C08);
            // The track and the thumb sit 10 pixels right of the bar and 20 below baseY, each 2
            // pixels wide, shifted by the offset from renderScrollTrackAt.
            d.drawSolidRect(this.cx + this.width + 10 + this.dragX, baseY + 20 + this.dragY, 2, this.trackLength);

            d.alpha = 1.0f;
            d.setOpaqueTint(0x50F9B660);
            d.drawSolidRect(this.cx + this.width + 10 + this.dragX, scrollY + 20 + this.dragY, 2, this.itemSize);

        }


    }

    public final void renderScrollTrackAt(CanvasRenderer d, int nDX, int nDY) {
        // The offset is stored, so later plain renderScrollTrack calls keep using it.
        this.dragX = nDX;
        this.dragY = nDY;
        this.renderScrollTrack(d);
    }


}
