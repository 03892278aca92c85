package unnamed;

import com.tgame.model.Caption;

/**
 * The stacking workshop as ItemTooltipDialog fills it from the bag tab (events 138/139): up to 16
 * items that pass isMaxedSingle, one per template, in stackItems. type is 1 once the grid has been
 * tapped. Nothing in the client opens this window; the server would.
 */
public class StackDialog extends EquipmentDialog {
    public ItemInstance[] stackItems = new ItemInstance[16];
    public int type;

    public StackDialog(AbstractMenuScreen screen, String title) {
        super(screen, new String[]{title, Caption.H});
    }
}
