/*
 * Routes platform input and the per-frame update and draw to whatever AbstractMenuScreen
 * DataCenter currently holds, and to the WidgetContainer that screen marks as current. Key and
 * character events go first to that container's own dispatch method, and reach its KeyState (the
 * offset field) only when that method returns false. update2 advances the timed NoticeBar,
 * MessageDialog7, ChatLog2 and HudPanel queues by one frame and then steps every stacked
 * container; draw paints the stack and then those overlays. The pointer methods share the
 * container's owner, scrollBar, focused and pressed fields. touchUp hit-tests a press and clears
 * any grab, touchDown moves a grabbed target or grabs a new one, and touchDragged delivers the
 * release and drops the grab.
 */
package unnamed;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

public class ScreenInputHandler extends GameScreen{
    /**
     * Point of the last press. touchUp replays it as a release when a new press arrives before
     * touchDragged has run.
     */
    private TilePoint p = new TilePoint();
    /**
     * True from a press in touchUp until the next touchDragged. A press that finds it still true
     * first releases at p.
     */
    private boolean pointerDown;

    static {
        System.currentTimeMillis();
    }

    /**
     * When the container's dispatchChar returns false, the current container must be a BaseScreen,
     * otherwise the cast throws and the character is only logged. Characters that reach the
     * fallback are queued for KeyState.getChar.
     */
    @Override
    public final void keyTyped(char c) {
        try {
            System.currentTimeMillis();
            if (DataCenter.gI().currentScreen != null) {
                AbstractMenuScreen menu = DataCenter.gI().currentScreen;
                if (!menu.currentScreen.dispatchChar(c))
                    ((BaseScreen) menu.currentScreen).offset.dispatchChar(c) ;
            }

        } catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    /**
     * The container sees the raw code k, while the KeyState fallback gets HotkeyManager.map(k).
     * onAction also stamps the press time that starts auto-repeat.
     */
    @Override
    public final void keyDown(int k) {
        try {
            System.currentTimeMillis();
            if (DataCenter.gI().currentScreen != null) {
                AbstractMenuScreen ie = DataCenter.gI().currentScreen;
                if (!ie.currentScreen.dispatchKeyPress(k))
                    ((BaseScreen) ie.currentScreen).offset.onAction(HotkeyManager.map(k));

            }

        } catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    /**
     * Release counterpart of keyDown. The mapped code goes to KeyState.dispatchKeyPress, which
     * clears the held slot and stops auto-repeat; the one-frame pressed flag is left for the next
     * update to clear.
     */
    @Override
    public final void keyUp(int k) {
        try {
            System.currentTimeMillis();
            if (DataCenter.gI().currentScreen != null) {
                AbstractMenuScreen sc = DataCenter.gI().currentScreen;
                if (!sc.currentScreen.dispatchKeyRelease(k))
                    ((BaseScreen) sc.currentScreen).offset.dispatchKeyPress(HotkeyManager.map(k));
            }

        } catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    /**
     * Runs once per frame. Each overlay block has its own empty catch, so an error inside one
     * overlay skips the rest of that overlay's step but not the later blocks or the widget passes.
     */
    @Override
    public final void update2() {

        try {
            if (DataCenter.gI().currentScreen == null) {
                return;
            }

            AbstractMenuScreen screen = DataCenter.gI().currentScreen;

            try {

                ///class NoticeBar
                NoticeBar ba = NoticeBar.getInstance();
                try {
                    boolean dismissed = ba.dismissed;

                    // When nothing is showing, layout() is asked to set up the queue head. The
                    // scrolling below runs only if it left current set, and the same pattern
                    // repeats for the other queues.
                    if (ba.current == null
                        && ba.entries.size() > 0) {
                        ba.layout();
                    }

                    if (ba.current != null) {
                        // currentLine counts frames. A one-pixel scroll step starts every
                        // displayTime / lines.length frames, and the else branch keeps adding a
                        // pixel per frame until scrollOffset is again a multiple of line height
                        // plus 2. Example: displayTime 300, 3 lines, line height 12: at frame 100
                        // the offset goes to 1, frames 101 to 113 bring it to 14, and it rests
                        // until frame 200. The clamp below caps it at (3 - 1) * 14 = 28.
                        ba.currentLine += 1;

                        if ((ba.currentLine
                            % (ba.current.displayTime
                            / ba.lines.length)) == 0) {
                            ba.scrollOffset += 1;
                        } else if ((ba.scrollOffset
                            % (mFont.getLineHeight(ba.current.font) + 2)) != 0) {
                            ba.scrollOffset += 1;
                        }

                        if (ba.scrollOffset >= ((ba.lines.length
                            - 1)
                            * (mFont.getLineHeight(ba.current.font) + 2))) {
                            ba.scrollOffset = ((ba.lines.length
                                - 1)
                                * (mFont.getLineHeight(ba.current.font) + 2));
                        }

                        // The head entry is dropped exactly when currentLine reaches displayTime,
                        // which relies on the counter rising by one per frame.
                        if (ba.currentLine == ba.current.displayTime) {
                            ba.current = null;
                            ba.entries.removeElementAt(0);
                        }
                    }

                } catch (Exception e) {
                }
                ///class MessageDialog7
                MessageDialog7 o1 = MessageDialog7.getInstance();

                try {
                    // visible works as a one-shot request. The frame that sees it true hides the
                    // dialog and discards the current and all queued messages instead of advancing
                    // them.
                    if (o1.visible) {
                        o1.visible = false;
                        o1.messages.clear();
                        o1.current = null;
                    } else {
                        if (o1.current == null
                            && o1.messages.size() > 0) {
                            o1.relayout();
                        }

                        if (o1.current != null) {
                            o1.scroll += 1;

                            // No line scrolling here: scroll only counts frames until displayTime,
                            // then the head message is removed.
                            if (o1.scroll == o1.current.displayTime) {
                                o1.current = null;
                                o1.messages.removeElementAt(0);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                ///class ChatLog2
                ChatLog2 lo = ChatLog2.getInstance();
                // The label lets break sliding leave the whole try block, which skips the line
                // scroll below while the log is still sliding in.
                sliding:
                try {

                    if (lo.currentEntry == null
                        && lo.messages.size() > 0) {
                        lo.layoutLines();
                    }

                    if (lo.currentEntry != null
                        && lo.messages.size() != 0) {
                        // marginLeft grows by 40 per frame while there is an entry and is capped
                        // at width; with no entry it shrinks by 40 down to 0. With width 200,
                        // frames one to four reach 40, 80, 120 and 160 and break. The fifth frame
                        // reaches 200, is clamped, and lets scrolling start.
                        lo.marginLeft += 40;

                        if (lo.marginLeft
                            < lo.width) {
                            // still sliding in: no scrolling this frame
                            break sliding;
                        } else {
                            lo.marginLeft = lo.width;
                        }

                    } else {
                        lo.marginLeft -= 40;

                        if (lo.marginLeft <= 0) {
                            lo.marginLeft = (0);
                        }

                    }

                // Same step-and-settle scrolling and clamp as the NoticeBar block, timed by
                // lifetime instead of displayTime.
                if (lo.currentEntry != null) {
                        lo.scrollIndex += 1;

                        if ((lo.scrollIndex
                            % (lo.currentEntry.lifetime
                            / lo.lines.length)) == 0) {
                            lo.scrollOffset += 1;
                        } else if ((lo.scrollOffset
                            % (mFont.getLineHeight(lo.currentEntry.font) + 2)) != 0) {
                            lo.scrollOffset += 1;
                        }

                        if (
                            lo.scrollOffset
                                >= (
                            (lo.lines.length
                                - 1)
                                * (mFont.getLineHeight(lo.currentEntry.font) + 2))) {
                            lo.scrollOffset = ((lo.lines.length
                                - 1)
                                * (mFont.getLineHeight(lo.currentEntry.font) + 2));
                        }

                        if (lo.scrollIndex == lo.currentEntry.lifetime) {
                            lo.currentEntry = null;
                            lo.messages.removeElementAt(0);
                        }
                    }

                } catch (Exception e) {
                }

                HudPanel hu = HudPanel.getInstance();
                try {
                    /*update animation of HudPanel info */
                    if (hu.currentMessage == null
                        && hu.messages.size() > 0) {
                        // When the panel is idle, the first queued message is set up in place.
                        // selectedIndex becomes its frame counter, buttonLabels holds the wrapped
                        // lines, and width, height and position follow from them. The message
                        // stays at the queue head until its time runs out.
                        hu.selectedIndex = 0;
                        hu.currentMessage = (TextMessage) hu.messages.firstElement();
                        hu.width = (short) (mFont.getTextWidth(
                            hu.currentMessage.font,
                            hu.currentMessage.text));

                        // Width is the text width, but at most the screen width minus 200 (600 on
                        // an 800-pixel screen), so long texts wrap within that.
                        if (hu.width
                            > DataCenter.gI().widthScreen
                            - 200) {
                            hu.width = (short) (DataCenter.gI().widthScreen
                                - 200);
                        }

                        hu.buttonLabels = mFont.wrapTextToArray(
                            hu.currentMessage.font,
                            hu.currentMessage.text,
                            hu.width);
                        // Display time is 50 frames per wrapped line with a floor of 80, so one
                        // line lasts 80 frames and three lines last 150.
                        hu.currentMessage.displayTime = hu.buttonLabels.length
                            * 50;

                        if (hu.currentMessage.displayTime < 80) {
                            hu.currentMessage.displayTime = 80;
                        }

                        // height is exactly lines times line height; draw's text layout relies on
                        // this to centre the lines in the box.
                        hu.height = (short) (hu.buttonLabels.length
                            * mFont.getLineHeight(hu.currentMessage.font));
                        // The box is centred horizontally, with its bottom 24 pixels above the
                        // screen bottom. With an 800 by 480 screen, width 300 and height 24, the
                        // origin is (250, 432).
                        hu.setXY(
                            DataCenter.gI().widthScreen / 2
                                - hu.width / 2,
                            DataCenter.gI().heightScreen
                                - hu.height
                                - 24);
                    }

                    if (hu.currentMessage != null) {
                        hu.selectedIndex += 1;

                        if (hu.selectedIndex
                            == hu.currentMessage.displayTime) {
                            hu.currentMessage = null;
                            hu.messages.removeElementAt(0);
                        }
                    }

                 } catch (Exception e) {
                }

                // Each stacked container runs three passes in this order: rebuildHitMap, then update4
                // with any finished animation dropped, then onEnter and the offset workers.
                // Children run before their container, and each child has its own try, so a
                // failure skips only that child.
                screen.onOpen();
                int u;

                for (u = 0;
                     u < screen.screenStack.size();
                     u++) {
                    WidgetContainer w = (WidgetContainer)
                        screen.screenStack.elementAt(u);

                    WidgetContainer w1 = w;
                    int v;

                    try {
                        for (v = 0;
                             v < w1.children.size();
                             v++) {
                            try {
                                BaseWidget member = (BaseWidget) w1.children.elementAt(
                                    v);
                                member.rebuildHitMap();
                            } catch (Exception e) {
                            }
                        }

                        w1.rebuildHitMap();
                    } catch (Exception e) {
                    }

                    WidgetContainer finishedChild = w;
                    int uu;

                    try {
                        if (finishedChild.animation != null
                            && finishedChild.animation.advance()) {
                            finishedChild.animation = null;
                        }

                        for (uu = 0;
                             uu < finishedChild.children.size();
                             uu++) {
                            try {
                                BaseWidget member1 = (BaseWidget) finishedChild.children.elementAt(
                                    uu);
                                member1.update4();
                            } catch (Exception e) {
                            }
                        }

                        finishedChild.update4();
                    } catch (Exception e) {
                    }

                    WidgetContainer w3 = w;
                    int innerIdx;

                    try {
                        for (innerIdx = 0;
                             innerIdx < w3.children.size();
                             innerIdx++) {
                            try {
                                // This assignment compiles only because BaseWidget is a BaseScreen
                                // subtype, which is what gives each child an offset KeyState.
                                BaseScreen n = (BaseWidget) w3.children.elementAt(
                                    innerIdx);
                                n.onEnter();
                                // Updating each KeyState here clears its one-frame presses and
                                // fires auto-repeat, so every child and container key state
                                // advances once per frame.
                                n.offset.update();
                            } catch (Exception e) {
                            }
                        }

                        w3.onEnter();
                        ((BaseScreen) w3).offset.update();
                    } catch (Exception e) {
                    }
                }

                // Whenever the current container is not a VietnameseKeyboard, any open
                // GraphicsUtil.dialog is closed every frame.
                if (!(screen.currentScreen instanceof VietnameseKeyboard)
                    && GraphicsUtil.dialog != null) {
                    GraphicsUtil.dialog.closeScreen();
                }
            } catch (Exception er) {
                Utlis.println(er);
            }
        } catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    /**
     * Paints each stacked container bottom to top, then the overlays. NoticeBar, MessageDialog7
     * and ChatLog2 are drawn on every screen except ExcludedScreen, and on a WorldScreen only once
     * it reports ready. In that WorldScreen case the HudPanel message is drawn last.
     */
    @Override
    public final void draw(CanvasRenderer g) {
        try {

            if (DataCenter.gI().currentScreen != null) {
                int u;
                AbstractMenuScreen screen = DataCenter.gI().currentScreen;

                try {
                    CanvasRenderer k2 = g;

                    for (u = 0; u < screen.screenStack.size(); u++) {
                        int row;

                        WidgetContainer ln = (WidgetContainer)
                            screen.screenStack.elementAt(u);

                        WidgetContainer nw=ln;
                        ln.drawWithOffset(g);

                        // While the static WidgetContainer.dirty flag is set, this loop draws no
                        // children at all, only the containers.
                        if (!WidgetContainer.dirty) {

                            for (
                                row = 0;
                                row < nw.children.size();
                                row++
                            ) {
                                BaseWidget richT;

                                // This loop skips children that have a background and children
                                // whose parent is a VietnameseKeyboard.
                                if ((richT = (BaseWidget) nw.children.elementAt(row)).background  != null
                                    || richT.parent instanceof VietnameseKeyboard) {
                                    continue;
                                }

                                richT.drawWithOffset(k2);
                            }
                        }
                    }

                    if (!(screen instanceof WorldScreen)) {
                        if (!(screen instanceof ExcludedScreen)) {
                            NoticeBar.getInstance().render(g);
                            MessageDialog7.getInstance().drawMessage(g);
                            ChatLog2.getInstance().paint(g);
                        }

                        return;
                    }

                    if (!WorldScreen.getInstance().isReady()) {
                        return;
                    }

                    NoticeBar.getInstance().render(g);
                    MessageDialog7.getInstance().drawMessage(g);
                    ChatLog2.getInstance().paint(g);

                    HudPanel i = HudPanel.getInstance();

                    CanvasRenderer g2 = g;
                    HudPanel i1 = i;
                    try {
                        // The renderer offset is saved so it can be put back after drawing at the
                        // panel's origin; the restore runs only when no exception occurs.
                        int oldX = g2.offsetX;
                        int oldY = g2.offsetY;
                        i1.saveRestoreTransform(
                            g2,
                            i1.cx,
                            i1.cy);

                        if (i1.currentMessage != null) {
                            // Both frames cover the text box grown by 10 pixels on each side and 8
                            // above and below; they differ only in the style argument (-10, then
                            // 24).
                            i1.drawDialogFrameSimple(
                                g2,
                                -10,
                                -8,
                                i1.width + 20,
                                i1.height + 16,
                                -10,
                                55,
                                56);
                            i1.drawDialogFrameSimple(
                                g2,
                                -10,
                                -8,
                                i1.width + 20,
                                i1.height + 16,
                                24,
                                55,
                                56);

                            int k1;
                            for (k1 = 0; k1 < i1.buttonLabels.length; k1++) {
                                // Line k sits at y = -1 + height/2 + lh/2 + k*lh - n*lh/2, with
                                // integer division. Since update2 sets height to n*lh, this
                                // centres the block: for n = 2 and lh = 12, the lines land at y =
                                // 5 and 17 around x = width/2.
                                mFont.drawTextSimple(
                                    i1.currentMessage.font,
                                    g2,
                                    i1.buttonLabels[k1],
                                    i1.width / 2,
                                    (-1)
                                        + i1.height / 2
                                        + mFont.getLineHeight(i1.currentMessage.font)
                                        / 2
                                        + (k1
                                        * mFont.getLineHeight(i1.currentMessage.font))
                                        - (i1.buttonLabels.length
                                        * mFont.getLineHeight(i1.currentMessage.font))
                                        / 2,
                                    2,
                                    i1.currentMessage.color);
                            }
                        }

                        i1.saveRestoreTransform(g2, oldX, oldY);
                    } catch (Exception r) {
                        Utlis.println(r);
                    }
                } catch (Exception rt) {
                    Utlis.println(rt);
                }
            }

        } catch (Exception ex) {
            Utlis.println(ex);
        }

    }

    /**
     * Handles pointer movement. Once a target is grabbed, each call forwards the position relative
     * to the owner's origin, minus the owner's hitMap lastX and lastY. Until then it looks for a
     * widget whose hit map has an active region and asks that map for a drag event.
     */
    @Override
    public final void touchDown(int x, int f) {
        try {
            System.currentTimeMillis();

            if (DataCenter.gI().currentScreen != null)
            {
                WidgetContainer w1 =
                    ((AbstractMenuScreen) DataCenter.gI().currentScreen).currentScreen;

                try {
                    if (w1.owner != null) {
                        // something is already grabbed: move its target along
                        int dx = x - w1.owner.cx;
                        int dy = f - w1.owner.cy;

                        try {
                            // Without a scrollBar the drag goes to the target of the owner's
                            // active region, if there is one; with a scrollBar it goes there.
                            // Errors here end the call silently. Example: owner at (100, 50),
                            // pointer at (130, 70), lastX 20 and lastY 15 give onDrag(10, 5).
                            if (w1.scrollBar == null) {
                                if (w1.owner.hitMap.regions[w1.owner.hitMap.activeIndex] != null
                                    && w1.owner.hitMap.regions[w1.owner.hitMap.activeIndex].target != null) {
                                    w1.owner.hitMap.regions[w1.owner.hitMap.activeIndex].target.onDrag(
                                        dx - w1.owner.hitMap.lastX,
                                        dy - w1.owner.hitMap.lastY);
                                }
                                return;
                            }

                            w1.scrollBar.onDrag(
                                dx - w1.owner.hitMap.lastX,
                                dy - w1.owner.hitMap.lastY);
                            return;
                        } catch (Exception ex) {
                            return;
                        }
                    }

                    BaseScreen child;

                    // Children are searched from the last index down. The first one with an active
                    // region ends the search, even when its onDrag yields no event.
                    for (int u = w1.children.size() - 1; u >= 0; u--) {
                        if ((child = (BaseScreen) w1.children.elementAt(u)).hitMap != null
                            && child.hitMap.activeIndex >= 0) {
                            GuiEvent event = child.hitMap.onDrag(x - child.cx, f - child.cy);

                            // A drag event with a target grabs it: owner and scrollBar are set, so
                            // later calls take the branch above until a release or press clears
                            // them.
                            if (event != null && event.target != null) {
                                w1.owner = child;
                                w1.scrollBar = event.target;
                            }
                            return;
                        }
                    }

                    GuiEvent event;

                    // The container's own hit map is tried only when no child has an active
                    // region, and then the container grabs itself as owner.
                    if (w1.hitMap != null
                        && w1.hitMap.activeIndex >= 0
                        && (event = w1.hitMap.onDrag(x - w1.cx, f - w1.cy)) != null
                        && event.target != null) {
                        w1.owner = w1;
                        w1.scrollBar = event.target;
                    }
                } catch (Exception ex) {
                    Utlis.println(ex);
                }
            }
        } catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    /**
     * Handles a press. It sets every child's visible flag to false, brings the topmost child whose
     * hitMap.hitTestPress returns 0 or more to the front, and in every outcome resets focused,
     * pressed, owner and scrollBar in the finally block.
     */
    @Override
    public final void touchUp(int x, int f) {
        try {

            System.currentTimeMillis();
            // A press that follows another press with no release in between first releases at the
            // stored point, so a lost release still reaches the widgets.
            if (this.pointerDown)
                touchDragged( p.cx, p.cy);

            this.pointerDown = true;
            p.setXY(x, f);


            if (DataCenter.gI().currentScreen != null) {
                WidgetContainer w1 =
                    ((AbstractMenuScreen) DataCenter.gI().currentScreen).currentScreen;

                if (w1.hitMap != null)
                {
                    // The container's hit map records the press point as a new TilePoint.
                    w1.hitMap.dragTarget = TilePoint.create(x, f);
                }

                BaseWidget w3 = null;
                int u = 0;

                try
                {
                    // Every child's visible flag is cleared before hit-testing; the loop order
                    // plays no part here.
                    for (
                        u = w1.children.size() - 1;
                        u >= 0;
                        u--
                    )
                    {
                        w3 = (BaseWidget) w1.children.elementAt(u);
                        w3.visible = false;
                    }

                    for (
                        u = w1.children.size() - 1;
                        u >= 0;
                        u--
                    )
                    {
                        w3 = (BaseWidget) w1.children.elementAt(u);

                        if (w3.hitMap != null
                            && w3.hitMap.hitTestPress(x - w3.cx, f - w3.cy) >= 0)
                        {
                            // The return still runs the finally block, with w3 holding this child.
                            // A tooltip or focus belonging to this child is kept, while any other
                            // is removed or released.
                            w1.bringToFront(w3);
                            return;
                        }
                    }

                    if (w1.hitMap != null)
                    {
                        // When the container itself is hit, w3 still holds the last child tested
                        // (index 0), or null if there are no children, and the finally block
                        // compares against that.
                        int w = w1.hitMap.hitTestPress(x - w1.cx, f - w1.cy);

                        if (w >= 0)
                        {
                            return;
                        }
                    }

                    // nothing was hit: release everything unconditionally
                    w3 = null;
                }
                catch (Exception ex)
                {
                }
                finally
                {
                    // equals is called only when w3 is non-null; a null w3 removes any tooltip and
                    // releases any focus.
                    if (w1.tooltip != null && (w3 == null || !w1.tooltip.equals(w3))) {
                        w1.removeChild(w1.tooltip);
                    }

                    if (w1.focused != null && (w3 == null || !w1.focused.equals(w3))) {
                        w1.releaseFocus();
                    }

                    if (w1.scrollBar != null) {
                        w1.scrollBar.resetSelection();
                    }

                    // These four references are always cleared here, so a grab or recorded focus
                    // never survives a press. releaseFocus above runs before focused is nulled.
                    w1.focused = null;
                    w1.pressed = null;
                    w1.owner = null;
                    w1.scrollBar = null;
                }
            }

        } catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    /**
     * Handles a release. Only the topmost child with an active hit region receives it; if no child
     * has one, the container's own map is tried, and failing that the container's onLeave is
     * called. The grab is dropped in the finally block however the call exits.
     */
    @Override
    public final void touchDragged(int x, int f) {
        try {
            System.currentTimeMillis();
            this.pointerDown = false;
            if (DataCenter.gI().currentScreen != null)
            {
                AbstractMenuScreen screen = DataCenter.gI().currentScreen;
                WidgetContainer w1 = screen.currentScreen;

                try
                {
                    if (w1.hitMap != null)
                    {
                        // Records the release point on the container's hit map, and the next line
                        // stops the container KeyState's repeating flag before any dispatch.
                        w1.hitMap.releasePoint = TilePoint.create(x, f);
                    }

                    ((BaseScreen) w1).offset.repeating = false;
                    BaseWidget w;
                    int u;

                    for (
                        u = w1.children.size() - 1;
                        u >= 0;
                        u--
                    )
                    {
                        // Children without a hit map or with no active region are passed over; the
                        // first child that has one is the only child handled.
                        if ((w = (BaseWidget) w1.children.elementAt(u))
                            .hitMap == null
                            || w.hitMap.activeIndex < 0)
                        {
                            continue;
                        }

                        GuiEvent event = w.hitMap.onRelease(
                            x - w.cx,
                            f - w.cy);

                        // For a MessageDialog6 the event goes to the container, in container
                        // coordinates, and the call ends without onLeave or any focus bookkeeping.
                        if (w instanceof MessageDialog6) {
                            w1.onPointerPressed(event, (x - w1.cx), (f - w1.cy));
                            return;
                        }

                        // The event is delivered unless it is null or its target's
                        // endGestureScrolled() returns true.
                        if (event != null
                            && (event.target == null
                            || !event.target.endGestureScrolled())) {

                            // The child gets coordinates relative to getOffsetX and getOffsetY,
                            // not the cx and cy used for the hit test.
                            w.onPointerPressed(event, (x - w.getOffsetX()), (f - w.getOffsetY()));
                        }

                        // An expanded ChoiceWidget is recorded as focused and a TextField as
                        // pressed. The next press calls releaseFocus unless it lands on that same
                        // widget, and clears both fields either way.
                        if (w instanceof ChoiceWidget
                            && ((ChoiceWidget) w).expanded) {
                            w1.focused = w;
                        } else if (w instanceof TextField) {
                            w1.pressed = w;
                        }

                        w.onLeave();
                        return;
                    }

                    if (w1.hitMap != null
                        && w1.hitMap.activeIndex >= 0)
                    {
                        GuiEvent event1;

                        if ((event1 = w1.hitMap.onRelease(x - w1.cx, f - w1.cy)) == null ||
                            (event1.target != null
                                && event1.target.endGestureScrolled()))
                            return;

                        w1.onPointerPressed(event1, (x - w1.cx), (f - w1.cy));
                        return;
                    }

                    // No child or container had an active region, so the container gets onLeave.
                    w1.onLeave();
                }
                catch (Exception ex) {
                    Utlis.println(ex);
                }
                finally
                {
                    // Runs after every path above, including the early returns, so the grab set up
                    // in touchDown ends with each release.
                    if (w1.scrollBar != null) {
                        w1.scrollBar.resetSelection();
                    }

                    w1.owner = null;
                    w1.scrollBar = null;
                }
            }
        } catch (Exception ex) {Utlis.println(ex);}
    }
}
