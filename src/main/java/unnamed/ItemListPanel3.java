/*
 * Draws a one-row strip of option labels from a MenuData model inside its owner and keeps one
 * group of child widgets per option. Only the selected option's group sits in the owner's
 * children: addChild registers widgets, setSelectedIndex swaps groups in and clearSelection takes
 * them all out. Labels scroll through a ScrollBar when they are wider than the panel.
 */
package unnamed;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ItemListPanel3 extends BaseWindow {
    public MenuData model;
    public ScrollBar list;
    Vector[] itemWidgets;
    private WidgetContainer owner;
    public ItemListStyle scrollBar;

    /**
     * Arguments reach initialize by position: width and height become x and y, itemCount becomes
     * the width and listHeight the item size.
     */
    public ItemListPanel3(MenuData model, int width, int height, int itemCount, int itemRows, int listHeight, WidgetContainer owner) {
        initialize(model, width, height, itemCount, listHeight, owner);
    }

    public ItemListPanel3(MenuData model, int width, int height, int itemCount, int itemRows, int listHeight, WidgetContainer owner, boolean useSkillGrid) {
        initialize(model, width, height, itemCount, listHeight, owner);
    }

    /**
     * Height is fixed at 23; the list sits 2 pixels in and is 20 high.
     */
    private void initialize(MenuData model, int x, int y, int width, int itemSize, WidgetContainer owner) {
        setXY(x, y);
        setSize(width, 23);
        this.owner = owner;
        this.model = model;
        int listWidth;
        // The list spans all items when they fit in width - 4, else whole items only: width 200,
        // size 40 and 6 options give 240 > 196, so 196 / 40 * 40 = 160.
        if(model.options.length * itemSize > width - 4)
            listWidth = (width - 4) / itemSize * itemSize;
        else
            listWidth = model.options.length * itemSize;
        list = new ScrollBar((byte)0, 2, 2, listWidth, 20, itemSize, model.options.length);
        scrollBar = new ItemListStyle(0, 0, 0, 2, (byte)7, model.options.length);
        itemWidgets = new Vector[model.options.length];
        for(int i = 0; i < itemWidgets.length; i++)
            itemWidgets[i] = new Vector();
    }

    public final void clearSelection() {
        for(int i = 0; i < itemWidgets.length; i++)
            for(int j = 0; j < itemWidgets[i].size(); j++)
                ((WidgetContainer)owner).children.removeElement(itemWidgets[i].elementAt(j));
    }

    public final void reset() {
        list.animate();
        scrollBar.update();
    }

    public final GuiEvent getHoveredEvent() {
        return list.createEventAt(model.menuId, cx, cy, owner);
    }

    /**
     * v must be a valid option index, or the group lookup throws after selectedIndex is stored.
     * All groups leave the owner before the chosen one joins, so none of the old option's widgets
     * stay.
     */
    public final void setSelectedIndex(int v) {
        model.selectedIndex = v;
        for(int i = 0; i < itemWidgets.length; i++)
            for(int j = 0; j < itemWidgets[i].size(); j++)
                ((WidgetContainer)owner).children.removeElement(itemWidgets[i].elementAt(j));

        for(int k = 0; k < itemWidgets[model.selectedIndex].size(); k++)
            ((WidgetContainer)owner).children.addElement(itemWidgets[model.selectedIndex].elementAt(k));

    }

    public final void draw(CanvasRenderer renderer) {
        int savedX = renderer.offsetX;
        int savedY = renderer.offsetY;
        saveRestoreTransform(renderer, owner.cx + cx, owner.cy + cy);
        // When all labels fit, both marks are drawn in panel coordinates, 2 pixels in from the
        // edges.
        if(model.options.length * list.itemSize <= width - 4) {
            GraphicsUtil.drawIfNonZero(renderer, 24, 2 + model.selectedIndex * list.itemSize, 2, list.itemSize);
            GraphicsUtil.drawIfNonZero(renderer, 60, 2, 2, width - 4);
        }
        Utlis.drawBorder(renderer, width, height);
        // Scrolling or animating strips go through list.paint, and their marks use list
        // coordinates without the inset.
        if(scrollBar.animating || model.options.length * list.itemSize > width - 4) {
            list.paint(renderer, owner.cx + cx, owner.cy + cy, list.width, list.height);
            if(model.options.length * list.itemSize > width - 4) {
                GraphicsUtil.drawIfNonZero(renderer, 24, model.selectedIndex * list.itemSize, 0, list.itemSize);
                GraphicsUtil.drawIfNonZero(renderer, 60, 0, 0, model.options.length * list.itemSize);
            }
        } else {
            ScrollBar current = list;
            int x = owner.cx + cx;
            int y = owner.cy + cy;
            short listWidth = list.width;
            short listHeight = list.height;
            current.paintAt(renderer, x, y);
        }
        for(int l = 0; l < list.itemCount; l++) {
            if(!list.isVisibleIndex(l))
                continue;
            String s = model.options[l];
            // This applies only under an UpgradeDialog owner: "Sword" with count 3 shows as "Sword
            // (3)".
            if(owner instanceof UpgradeDialog && model.optionIcons != null && model.optionIcons[l] > 0)
                s = s + " (" + model.optionIcons[l] + ")";
            // Labels are centred in their column: with size 40, label 2 sits at x 1 + 80 + 20 - 1
            // = 100. The pressed one is drawn 1 pixel right and down.
            if(l == model.selectedIndex)
                mFont.drawTextWithOutline(mFont.fontMedium, renderer, s, 1 + l * list.itemSize + list.itemSize / 2 - 1, 11 + scrollBar.getOffset(l) - 2, 2, -2560, -11184811);
            else
            if(l == list.pressIndex)
                mFont.drawTextWithOutline(mFont.fontMedium, renderer, s, 1 + l * list.itemSize + list.itemSize / 2, 12 + scrollBar.getOffset(l) - 2, 2, -1, -11184811);
            else
                mFont.drawTextWithOutline(mFont.fontMedium, renderer, s, 1 + l * list.itemSize + list.itemSize / 2 - 1, 11 + scrollBar.getOffset(l) - 2, 2, -1, -11184811);
        }

        // This runs in the same cases as list.paint, and the bounds go back to the whole screen
        // before the saved offsets are restored.
        if(scrollBar.animating || model.options.length * list.itemSize > width - 4) {
            saveRestoreTransform(renderer, 0, 0);
            renderer.setBounds(0, 0, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen);
        }
        saveRestoreTransform(renderer, savedX, savedY);
    }

    public final void addChild(BaseWidget w, int i) {
        // The widget joins option i's group only; it is shown once setSelectedIndex picks i.
        itemWidgets[i].addElement(w);
    }

    public final void collectWidgets(Vector v) {
        for(int i = 0; i < itemWidgets.length; i++)
            for(int j = 0; j < itemWidgets[i].size(); j++)
                v.addElement(itemWidgets[i].elementAt(j));

    }

    /**
     * Only Buttons and TextFields get the flag, through setSelected.
     */
    public final void setLocked(boolean enabled) {
        for(int i = 0; i < itemWidgets.length; i++)
            for(int j = 0; j < itemWidgets[i].size(); j++) {
                BaseWidget w;
                if((w = (BaseWidget)itemWidgets[i].elementAt(j)) instanceof Button)
                    ((Button)w).setSelected(enabled);
                else
                if(w instanceof TextField)
                    w.setSelected(enabled);
            }

    }

    public final int getBottomEdge() {
        return cy + height;
    }
}
