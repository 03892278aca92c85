/*
 * Shows a 200x200 dialog with a scrolling list of MenuData options in 35-pixel rows. Pressing a
 * row starts a four-frame countdown, and while it runs other presses are ignored; update4 then
 * stores the pressed row's hover index as menuData.selectedIndex and tells the parent screen with
 * event -7 followed by the menu's id. Event -1000 sends the same two events without changing the
 * selection.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.mFont;

import java.util.Vector;

/**
 * Dropdown dialog listing the options of a {@link MenuData}.
 */
public class OptionMenuDialog extends DialogScreen {
    private ScrollBar optionList;
    private byte frameStyle;

    private MenuData menuData;

    private int closeCountdown;
    private GuiEvent pendingEvent;
    private boolean closeOnSelect;

    public OptionMenuDialog(MenuData menu, AbstractMenuScreen parent, byte frameType, boolean flag) {
        super.screen = parent;
        menuData = menu;
        frameStyle = 0;
        closeOnSelect = true;
        setDialogSize(200, 200);
        int listHeight = height - 62;
        // The list leaves 62 pixels for the title and frame; with height 200 it is 138 pixels
        // tall, about four rows.
        optionList = new ScrollBar((byte) 1, 3, 29, width - 6, listHeight, 35, menu.options.length);
    }

    @Override
    public final void draw(CanvasRenderer g) {
        drawDialogWithOptions(g, cx, cy, width, height, Caption.optionDialogTitle, frameStyle, super.dialogActive);
        drawChild(g, optionList);
        for (int d = 0; d < menuData.options.length; d++) {
            // The hovered row gets a filled background behind its text.
            if (d == optionList.hoverIndex) {
                g.setOpaqueTint(7173754);
                g.drawSolidRect(0, 2 + d * optionList.itemSize, optionList.width, optionList.itemSize - 2);
            }
            byte unusedStyle = frameStyle;
            byte unusedStyleCopy = frameStyle;

            // The pressed row's text moves one pixel right and down, so the press can be seen.
            if (d == optionList.pressIndex) {
                mFont.drawTextSimple(mFont.fontLarge, g, menuData.options[d], 21, 1 + d * optionList.itemSize + optionList.itemSize / 2,
                        0, -1);
            } else {
                mFont.drawTextSimple(mFont.fontLarge, g, menuData.options[d], 20, d * optionList.itemSize + optionList.itemSize / 2, 0, -1);

            }

            // Each row ends with two one-pixel lines in different colours, drawn across the row
            // minus 15 pixels on each side.
            g.setOpaqueTint(1585983);
            g.drawSolidRect(15, d * optionList.itemSize + optionList.itemSize, optionList.width - 30, 1);
            g.setOpaqueTint(7173754);
            g.drawSolidRect(15, d * optionList.itemSize + optionList.itemSize + 1, optionList.width - 30, 1);
        }

        clearBackground(g);
    }

    @Override
    public final void update4() {
        optionList.animate();
        if (closeCountdown > 0) {
            closeCountdown--;
            if (closeCountdown == 0) {
                // The selection is read only once the countdown reaches zero, from the event saved
                // at press time.
                menuData.selectedIndex = pendingEvent.target.hoverIndex;
                if (closeOnSelect) {
                    super.screen.onEvent(-7, OptionMenuDialog.this, OptionMenuDialog.this);
                    super.screen.onEvent(menuData.menuId, menuData, OptionMenuDialog.this);
                }
                pendingEvent = null;
            }
        }
    }

    @Override
    public final void onPointerPressed(GuiEvent ev, int pointerX, int pointerY) {
        // Ignoring presses during the countdown stops a second row from replacing pendingEvent.
        if (closeCountdown > 0) {
            return;
        }
        try {
            switch (ev.type) {
                case -1000:
                    super.screen.onEvent(-7, OptionMenuDialog.this, OptionMenuDialog.this);
                    super.screen.onEvent(menuData.menuId, menuData, OptionMenuDialog.this);
                    break;
                case -1001:
                    // A press with a negative hover index, between or outside rows, starts no
                    // countdown.
                    if (ev.target.hoverIndex >= 0) {
                        closeCountdown = 4;
                        pendingEvent = ev;
                    }
                    break;
                default:
                    super.onPointerPressed(ev, pointerX, pointerY);
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final Vector buildHitRegions() {
        Vector v = super.buildHitRegions();
        // One region covers the whole list, and the row pressed is read from its hoverIndex.
        v.addElement(new GuiEvent(-1001, optionList.cx, optionList.cy, optionList.cx + optionList.width, optionList.cy + optionList.height, optionList, this));
        return v;
    }

    @Override
    public final void onCommand(int cmd, Object source, BaseScreen dialog) {
    }

    @Override
    public final void onAction(int action) {
    }
}
