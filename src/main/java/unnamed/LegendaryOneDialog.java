/*
 * Adds no behaviour: the constructor passes screen and title on, and MaterialDialog supplies the
 * slot, grid and close handling.
 */
package unnamed;

/**
 * The legendary workshop fed by ItemTooltipDialog events 143/144, for items that pass
 * isLegendaryOne.
 */
public class LegendaryOneDialog extends MaterialDialog {

    public LegendaryOneDialog(AbstractMenuScreen screen, String title) {
        super(screen, title);
    }
}
