/*
 * Adds no behaviour of its own; the constructor forwards screen and title, and everything else is
 * inherited from MaterialDialog.
 */
package unnamed;

/**
 * The legendary workshop fed by ItemTooltipDialog events 159/160, for items that pass
 * isLegendaryThree.
 */
public class LegendaryThreeDialog extends MaterialDialog {

    public LegendaryThreeDialog(AbstractMenuScreen screen, String title) {
        super(screen, title);
    }
}
