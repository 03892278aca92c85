package unnamed;

import com.tgame.model.Caption;

/**
 * Base of the shield and legendary workshops as ItemTooltipDialog fills them from the bag tab:
 * the main item in slotItems, the materials in materialItems. mode is the grid tapped last, 1 for
 * the main slot and 2 for the material grid. Nothing in the client opens these windows; the
 * server would.
 */
public abstract class MaterialDialog extends EquipmentDialog {
    public ItemInstance[] slotItems = new ItemInstance[1];
    public ItemInstance[] materialItems = new ItemInstance[6];
    public int mode; // hides WidgetContainer.mode, the screen level

    public MaterialDialog(AbstractMenuScreen screen, String title) {
        super(screen, new String[]{title, Caption.H});
    }
}
