/*
 * Shows a small popup over an ItemTooltipDialog with a close button, a quick action copied from
 * the owner's buttons, a button that collapses back to the owner, and an optional second owner
 * action. Once the closed flag is set, drawing, updating, hit regions and presses all pass
 * straight to the owner. Static fields shared by every instance remember the last item and open
 * time, so opening an equal item again within 1000 Utlis.time() units fires the quick action at
 * once. During the first task indexes, update4 also positions and shows the shared task progress
 * tracker from DataCenter.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ActionMenu extends AbstractWidgetGroup {
    /**
     * Source of the action labels and ids, and the target of every call while closed is set; the
     * constructor links it back through owner.attachedPopup.
     */
    private ItemTooltipDialog owner;

    /**
     * Screen position of the open menu; the constructor shifts it so the menu stays inside the
     * parent and the screen.
     */
    private int x2;

    private int y2;

    /**
     * Starts at 157 and only grows, so the item's name line fits with 32 pixels to spare.
     */
    private int menuWidth = 157;

    private int menuHeight = 50;

    /**
     * Set when no quick action is found, or by event 101; the menu then stays attached to parent
     * but acts only as a pass-through to owner.
     */
    private boolean closed;

    /**
     * Slot 0 closes, 1 is the quick action, 2 sends event 101, 3 is the optional owner action;
     * slot 4 is never filled here, so loops over it must skip nulls.
     */
    private Button[] buttons = new Button[5];

    /**
     * Replaced in the constructor by createWidgets(buttons); buildHitRegions pairs entry i with
     * buttons[i].
     */
    private ScrollBar[] optionItems = new ScrollBar[3];

    /**
     * Static and shared by all menus, together with lastTime: the item and time of the last open
     * that did not auto-select.
     */
    private static ItemInstance lastItem;

    private static long lastTime;

    /**
     * Set on every construction, including one that finds no quick action; draw shows nothing
     * until 100 units past it.
     */
    private static long openTime;

    /**
     * Set when the constructor has already fired the quick action; the next draw then removes the
     * menu.
     */
    private boolean autoSelect;

    public ActionMenu(int x2, int y2, ItemTooltipDialog owner) {
        this.owner = owner;
        owner.attachedPopup = this;
        setSize(owner.width, owner.height);
        this.parent = ((ItemTooltipDialog) owner).parent;
        this.x2 = x2;
        this.y2 = y2;
        Button lastAction = null;
        int j;
        // Picks the first owner button labelled Caption.bk or Caption.aS, or Caption.aR when the
        // owner has more than two buttons; the nested ifs reach continue only when all three tests
        // fail.
        label58:
        for (j = 0; j < owner.buttons.length; j++) {
            if (!((Button) owner.buttons[j]).label.equals(Caption.bk))
                if (!((Button) owner.buttons[j]).label.equals(Caption.aR) || owner.buttons.length <= 2)
                    if (!((Button) owner.buttons[j]).label.equals(Caption.aS))
                        continue;
            lastAction = (Button) owner.buttons[j];
            break label58;
        }
        openTime = Utlis.time();
        // With no quick action the menu closes at once, and the owner keeps handling everything.
        if (lastAction == null) {
            this.closed = true;
            return;
        }
        ItemInstance item = owner.item;
        int itemWidth = mFont.getTextWidth(mFont.fontSmall, item.getTemplate().name + " (+" + item.enhanceLevel + ")");
        if (this.menuWidth < itemWidth + 32)
            this.menuWidth = itemWidth + 32;
        // Moves left in steps of 32 until the right edge fits; with parent width 320, x2 200 and
        // width 157, x2 goes 200, 168, 136.
        for (; this.x2 + this.menuWidth > this.parent.width; this.x2 -= 32);
        // Keeps an 8 pixel margin below the menu on screen.
        if (this.y2 + this.menuHeight + 8 > (DataCenter.gI()).heightScreen)
            this.y2 = (DataCenter.gI()).heightScreen - this.menuHeight - 8;
        this.buttons[0] = new Button(this.menuWidth - 17, 3, 0, 0, "", this.parent, 100, 52);
        this.buttons[1] = new Button(8, 23, 50, 0, lastAction.label, this.parent, lastAction.actionId, 15);
        this.buttons[2] = new Button(58, 23, 50, 0, Caption.ql, this.parent, 101, 15);
        Button tradeAction = null;
        // The optional fourth button takes the first owner button whose label matches one of these
        // four captions.
        for (int k = 0; k < owner.buttons.length; k++) {
            if (((Button) owner.buttons[k]).label.equals(Caption.n) || ((Button) owner.buttons[k]).label.equals(Caption.t) || ((Button) owner.buttons[k]).label.equals(Caption.qB) || ((Button) owner.buttons[k]).label.equals(Caption.qD)) {
                tradeAction = (Button) owner.buttons[k];
                break;
            }
        }
        if (tradeAction != null)
            this.buttons[3] = new Button(108, 23, 50, 0, tradeAction.label, this.parent, tradeAction.actionId, 15);
        // Starts at 1, so the close button keeps the size given in its constructor call.
        for (byte index = 1; index < this.buttons.length; index = (byte)(index + 1)) {
            if (this.buttons[index] != null)
                this.buttons[index].setSize(45, 20);
        }
        this.optionItems = createWidgets(this.buttons);
        // The same item reopened quickly fires the quick action through onPointerPressed, whose
        // default branch removes the menu and forwards the event to the owner. lastTime is not
        // refreshed here, so the window counts from the open that recorded the item.
        if (item.equals(lastItem) && openTime - lastTime < 1000L) {
            this.autoSelect = true;
            this.parent.tooltip = null;
            onPointerPressed(this.optionItems[2].createEvent((this.buttons[1]).actionId, this), 0, 0);
        } else {
            lastItem = item;
            lastTime = openTime;
        }
    }

    @Override
    public final void draw(CanvasRenderer g) {
        if (this.autoSelect) {
            closeMenu();
            this.parent.tooltip = null;
            return;
        }
        // Nothing is drawn until 100 units after the menu opened; the offsets are read before
        // drawing so the buttons line up with the frame.
        if (Utlis.time() - openTime >= 100L) {
            int offx = g.offsetX, offy = g.offsetY;
            if (this.closed)
                this.owner.draw(g);
            else {
                drawDialogFrame(g, 0, 0, this.menuWidth, this.menuHeight, -11, 55, 56, 1, 1);
                this.owner.drawStats(g, 8, 10);
                drawWidgets(g, this.buttons, offx, offy);
            }
        }
    }

    @Override
    public final void update4() {
        if (this.closed) {
            setXY(this.owner.cx, this.owner.cy);
            this.owner.update4();
        } else {
            setXY(this.x2, this.y2);
            updateWidgets(this.buttons, this.optionItems);
        }
        int taskIndex = WorldScreen.getInstance().currentTaskIndex;
        // Task hints apply only for task index 12 or below and only while this menu is the
        // parent's tooltip. Each case shows the progress marker when the step, the item and
        // sometimes the player's position match. Tasks without a case show nothing.
        if (taskIndex <= 12 && this.parent.tooltip.equals(this)) {
            ItemInfo3 location = WorldScreen.getInstance().getCurrentTaskStep();
            int right = this.parent.cx + this.cx + this.width;
            int bottom = this.parent.cy + this.cy + this.height;
            switch (WorldScreen.getInstance().currentTaskIndex) {
                case 0:
                    if (WorldScreen.getInstance().lastMp == 0 && this.owner.item.templateId == 28) {
                        showTaskProgressAt(right, bottom);
                        return;
                    }
                    return;
                case 1:
                    if (WorldScreen.getInstance().lastMp == 1 && this.owner.item.templateId == 378) {
                        showTaskProgressAt(right, bottom);
                        return;
                    }
                    return;
                case 2:
                    if (WorldScreen.getInstance().lastMp == 1 && this.owner.item.templateId == 194) {
                        showTaskProgressAt(right, bottom);
                        return;
                    }
                    return;
                // In task 3, lastMp 1 shows the marker for any item; only lastMp 4 also checks the
                // item template. The break leads to the same return as the other cases.
                case 3:
                    if (WorldScreen.getInstance().lastMp == 1) {
                        showTaskProgressAt(right, bottom);
                        return;
                    }
                    if (WorldScreen.getInstance().lastMp == 4 && this.owner.item.templateId == 379) {
                        showTaskProgressAt(right, bottom);
                        return;
                    }
                    break;
                // Also needs the player standing exactly on the task step's power and bonus
                // coordinates.
                case 6:
                    if (WorldScreen.getInstance().lastMp >= 0 && this.owner.item.templateId == 380 && location != null
                            && Char.gI().cx == location.power && Char.gI().cy == location.bonus) {
                        showTaskProgressAt(right, bottom);
                        return;
                    }
                    return;
                case 8: {
                    ItemInstance weapon = Char.gI().findSameElementWeapon();
                    if (WorldScreen.getInstance().lastMp == 9 && weapon != null && this.owner.item.templateId == weapon.templateId) {
                        showTaskProgressAt(right, bottom);
                        return;
                    }
                    return;
                }
                // Uses the top-left corner of the menu; the tracker is made visible whenever
                // lastMp is 10 inside an EnhanceDialog, even when it is not moved.
                case 9: {
                    int left = this.parent.cx + this.cx;
                    int top = this.parent.cy + this.cy;
                    if (WorldScreen.getInstance().lastMp == 10 && this.parent instanceof EnhanceDialog) {
                        if (((TabbedMenu) (EnhanceDialog) this.parent).options.selectedIndex != ((EnhanceDialog) this.parent).getLastIndex()
                                || this.owner.item.getTemplate().type == 1 || this.owner.item.getTemplate().type == 21) {
                            showTaskProgressAt(left, top);
                        }
                        (DataCenter.gI()).taskProgressTracker.visible = true;
                        return;
                    }
                    return;
                }
                // Cases 10 and 11 place the tracker directly instead of through
                // showTaskProgressAt, so the closed state does not change the position.
                case 10:
                    if (WorldScreen.getInstance().lastMp == 5 && this.parent instanceof CombineScreen) {
                        (DataCenter.gI()).taskProgressTracker.setPosition(right - 70, bottom - 12);
                        (DataCenter.gI()).taskProgressTracker.visible = true;
                        return;
                    }
                    return;
                case 11:
                    if (this.parent instanceof GameController && this.owner.item.templateId == 383 && location != null
                            && Char.gI().cx == location.power && Char.gI().cy == location.bonus) {
                        (DataCenter.gI()).taskProgressTracker.setPosition(right - 35, bottom - 12);
                        (DataCenter.gI()).taskProgressTracker.visible = true;
                    }
                    return;
                default:
                    break;
            }
            return;
        }
    }

    /**
     * When open, places the tracker 28 right and 35 down from the given point. When closed it
     * ignores the arguments and measures from its own bottom-right corner: 70 left for items with
     * a use count of 2 or more, else 35 left, and 12 up in both cases.
     */
    private void showTaskProgressAt(int x, int y) {
        if (!this.closed) {
            (DataCenter.gI()).taskProgressTracker.setPosition(x + 28, y + 35);
        } else {
            int x0 = this.parent.cx + this.cx + this.width;
            int y0 = this.parent.cy + this.cy + this.height;
            if (this.owner.item.getUseCount() >= 2) {
                (DataCenter.gI()).taskProgressTracker.setPosition(x0 - 70, y0 - 12);
            } else {
                (DataCenter.gI()).taskProgressTracker.setPosition(x0 - 35, y0 - 12);
            }
        }
        (DataCenter.gI()).taskProgressTracker.visible = true;
    }

    @Override
    public final Vector buildHitRegions() {
        Vector<GuiEvent> hits = new Vector();
        if (this.closed)
            return this.owner.buildHitRegions();
        // Loops over optionItems, which is shorter than buttons, so only buttons with a matching
        // widget get a region.
        for (byte i = 0; i < this.optionItems.length; i = (byte)(i + 1)) {
            if (this.buttons[i] != null) {
                GuiEvent item = this.optionItems[i].createEvent((this.buttons[i]).actionId, this);
                hits.addElement(item);
            }
        }
        // Covers the whole menu after the button regions; onPointerPressed ignores event 1011, so
        // taps on the background neither close the menu nor reach the owner.
        hits.addElement(new GuiEvent(1011, 0, 0, this.menuWidth, this.menuHeight, null, this));
        return hits;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int index, int count) {
        if (this.closed) {
            this.owner.onPointerPressed(event, index, count);
            return;
        }
        switch (event.type) {
            case 100:
                closeMenu();
                break;
            // Collapses to the owner's view without removing the menu from parent.
            case 101:
                this.closed = true;
                break;
            case 1011:
                break;
            // Any other event is an owner action: the menu removes itself, then the owner handles
            // the event.
            default:
                closeMenu();
                this.owner.onPointerPressed(event, index, count);
                break;
        }
    }

    /**
     * Only detaches from parent; owner.attachedPopup still points here.
     */
    private void closeMenu() {
        this.parent.removeChild(this);
    }
}
