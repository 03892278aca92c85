/*
 * Serves as the base for screens that own an ordered Vector of child widgets. It registers and
 * removes children, reorders them for bringToFront and focus cycling, and sends typed characters
 * and keys to the first visible TextField child. It also records slide moves as a PropertyTweener
 * before it changes cx or cy, and has factory helpers that build common widgets and register them
 * at once.
 */
package unnamed;

import com.tgame.model.Caption;

import java.util.Vector;

public abstract class WidgetContainer extends BaseScreen {
    public static boolean dirty = false;
    public byte mode = 0;
    public ScrollBar scrollBar;
    public BaseWidget pressed;
    public BaseWidget focused;
    public BaseScreen owner;
    public PropertyTweener animation;
    public Vector children = new Vector();
    public AbstractWidgetGroup tooltip;

    public abstract void onAction(int command);

    public abstract void onKeyAction(int key);

    /**
     * Only the first visible TextField child receives the character; elements that fail the cast
     * or throw are skipped, and the loop goes on to the next child.
     */
    public final boolean dispatchChar(char c) {
        for (int i = 0; i < this.children.size(); i++) {
            try {
                BaseScreen W = (BaseScreen) this.children.elementAt(i);
                if (W instanceof BaseWidget && ((BaseWidget) W).visible && (W instanceof TextField)) {
                    ((TextField) W).offset.dispatchChar(c);
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public final boolean dispatchKeyPress(int key) {
        for (int i = 0; i < this.children.size(); i++) {
            try {
                BaseScreen W = (BaseScreen) this.children.elementAt(i);
                if (W instanceof BaseWidget && ((BaseWidget) W).visible && (W instanceof TextField)) {
                    ((TextField) W).offset.onAction(key);
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Gives a key to the first visible TextField child in the same way as dispatchChar, passing it
     * through that field's dispatchKeyPress.
     */
    public final boolean dispatchKeyRelease(int key) {
        for (int i = 0; i < this.children.size(); i++) {
            try {
                BaseScreen W = (BaseScreen) this.children.elementAt(i);
                if (W instanceof BaseWidget && ((BaseWidget) W).visible && (W instanceof TextField)) {
                    ((TextField) W).offset.dispatchKeyPress(key);
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    protected final boolean isAnimating() {
        if (!(this.animation == null || !this.animation.isMoving())) {
            return true;
        }
        return false;
    }

    public final void scrollBy(int pos, byte direction) {
        switch (direction) {
            case (byte) 0:
                // Each tweener is built before the coordinate is overwritten, so it gets the value
                // the container had; directions 0 and 1 set cx to pos or -pos, directions 2 and 3
                // set cy, and any other value does nothing.
                this.animation = new PropertyTweener(this, (byte) 0, this.cx);
                this.cx = (short) pos;
                return;
            case (byte) 1:
                this.animation = new PropertyTweener(this, (byte) 0, this.cx);
                this.cx = (short) (-pos);
                return;
            case (byte) 2:
                this.animation = new PropertyTweener(this, (byte) 1, this.cy);
                this.cy = (short) pos;
                return;
            case (byte) 3:
                this.animation = new PropertyTweener(this, (byte) 1, this.cy);
                this.cy = (short) (-pos);
                return;
            default:
                return;
        }
    }

    public final void resetScrollY() {
        this.animation = new PropertyTweener(this, (byte) 1, this.cy);
        this.cy = 1000;
    }

    @Override
    public void setSize(int nWidth, int nHeight) {
        super.setSize(nWidth, nHeight);
    }

    public static IconChoiceWidget createProgressBar(int nX, int nY, int size, WidgetContainer parent, int progress) {
        // Icons follow the option index: index 7 gets 881, index 8 gets 497, and the rest get 496
        // plus the index, so index 0 is 496 and index 9 is 505.
        MenuData tmpo = new MenuData(progress);
        tmpo.options = Caption.qZ;
        tmpo.optionIcons = new short[tmpo.options.length];
        for (int j = 0; j < tmpo.optionIcons.length; j++) {
            if (j == 7) {
                tmpo.optionIcons[j] = (short) 881;
            } else if (j == 8) {
                tmpo.optionIcons[j] = (short) 497;
            } else {
                tmpo.optionIcons[j] = (short) (496 + j);
            }
        }
        return new IconChoiceWidget(nX, nY, 100, 20, size, tmpo, parent, true);
    }

    public abstract void onCommand(int command, Object Data, BaseScreen sender);

    public abstract void onEvent(int command, Object Data, BaseScreen sender);

    public final Button addLabel(int nX, int nY, String message, WidgetContainer owner, int nType, int nFunc) {
        Button lb = new Button(nX, nY, 0, 0, message, owner, nType, nFunc);
        addChild(lb);
        return lb;
    }

    public final TextField addButton(int nX, int nY, int width, String message, WidgetContainer owner, int nType, int nFunc) {
        TextField btn = new TextField(nX, nY, width, message, owner, nType, nFunc);
        addChild(btn);
        return btn;
    }

    public final TextField addIconButton(int nX, int nY, int nType, String message, WidgetContainer owner, int nFunc) {
        // The nType argument goes into the constructor's third slot, the same slot addButton fills
        // with width, and the type is fixed at -11.
        TextField btn = new TextField(nX, nY, nType, message, owner, -11, nFunc);
        addChild(btn);
        return btn;
    }

    public final TextEditBox addTextArea(int nX, int nY, int nStyle, String message, BaseDialog parent) {
        TextEditBox B = new TextEditBox(nX, nY, nStyle, message, parent, -11, 3);
        addChild(B);
        return B;
    }

    public final ChannelCheckBox addList(int nX, int nY, String message, DialogScreen owner, int nGroup) {
        ChannelCheckBox rb = new ChannelCheckBox(nX, nY, message, owner, nGroup);
        addChild(rb);
        return rb;
    }

    public final SelectableTextButton addSelector(int nX, int nY, String message, BaseDialog owner, OptionGroup group) {
        SelectableTextButton B = new SelectableTextButton(nX, nY, message, owner, group);
        addChild(B);
        return B;
    }


    public final ChoiceWidget addScrollArea(int nX, int nY, int nWidth, int nHeight, MenuData cm, BaseDialog parent, int nFlags) {
        ChoiceWidget ca = new ChoiceWidget(nX, nY, nWidth, nHeight, cm, parent, nFlags, true);
        addChild(ca);
        return ca;
    }

    /**
     * focused must be a ChoiceWidget when set, because it is collapsed before it is cleared.
     */
    final void releaseFocus() {
        if (this.focused != null) {
            ((ChoiceWidget) this.focused).collapse();
            this.focused = null;
        }
    }

    public final void addChild(BaseWidget child) {
        // Null and already-present children are ignored, so each widget appears at most once.
        if (child != null && !this.children.contains(child)) {
            this.children.addElement(child);
        }
    }

    public final void removeChild(BaseWidget child) {
        if (child != null) {
            this.children.removeElement(child);
            // A removed tooltip must not stay referenced.
            if (this.tooltip != null && child.equals(this.tooltip)) {
                this.tooltip = null;
            }
        }
    }

    /**
     * Moves the child to the end of the list and makes it visible. If it has a background, the
     * background's top child is moved after it, so that child ends up last.
     */
    public final void bringToFront(BaseWidget child) {
        if (child != null) {
            this.children.removeElement(child);
            this.children.addElement(child);
            child.visible = true;
            if (child.background != null) {
                child.background.moveToTop(child);
                BaseWidget title = child.background.getTopChild();
                this.children.removeElement(title);
                this.children.addElement(title);
            }
        }
    }

    public final void focusNext() {
        BaseWidget T = null;
        for (int cCurrVis = 0; cCurrVis < this.children.size(); cCurrVis++) {
            // T is assigned every pass, so when no child is visible it ends as the last child and
            // that child is brought to front; with no children it stays null.
            if ((T = (BaseWidget) this.children.elementAt(cCurrVis)).visible) {
                T.visible = false;
                // This is the same Vector as children, not a copy, so the sort below reorders the
                // container's children in place.
                Vector cCandidates = this.children;
                // order children by row, then by column
                try {
                    // The selection sort keeps W as the current element at k after each swap.
                    // Example: children at (50,10), (0,10), (0,0) end as (0,0), (0,10), (50,10).
                    for (int k = 0; k < cCandidates.size() - 1; k++) {
                        BaseWidget W = (BaseWidget) cCandidates.elementAt(k);
                        for (int n = k + 1; n < cCandidates.size(); n++) {
                            BaseWidget v = (BaseWidget) cCandidates.elementAt(n);
                            if (v.cy < W.cy) {
                                BaseWidget t = W;
                                W = v;
                                cCandidates.setElementAt(v, k);
                                cCandidates.setElementAt(t, n);
                            } else if (v.cy == W.cy && v.cx < W.cx) {
                                BaseWidget t = W;
                                W = v;
                                cCandidates.setElementAt(v, k);
                                cCandidates.setElementAt(t, n);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Searches forward, wrapping at the end, for the next TextField after the hidden
                // child in the new order.
                int n = this.children.indexOf(T);
                do {
                    n++;
                    if (n >= this.children.size()) {
                        n = 0;
                    }
                    // Coming back around to T means no other TextField exists; bringToFront
                    // ignores null, so nothing is brought forward.
                    if (this.children.elementAt(n).equals(T)) {
                        T = null;
                        bringToFront(T);
                        return;
                    }
                } while (!(this.children.elementAt(n) instanceof TextField));
                T = (BaseWidget) this.children.elementAt(n);
                break;
            }
        }
        bringToFront(T);
    }
}
