/*
 * Adds nothing to MaterialDialog: it passes screen and title on and inherits the slot, grid and
 * close handling.
 */
package unnamed;

/**
 * The shield workshop fed by ItemTooltipDialog events 118/119, for items that pass isShieldType:
 * type 13 into the main slot, the rest into the grid.
 */
public class ShieldDialog extends MaterialDialog {

    public ShieldDialog(AbstractMenuScreen screen, String title) {
        super(screen, title);
    }
}
