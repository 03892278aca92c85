/*
 * Adds no behaviour of its own: the constructor hands screen and title to MaterialDialog, which
 * does all the work.
 */
package unnamed;

/**
 * The legendary workshop fed by ItemTooltipDialog events 161/162, for items that pass
 * isLegendaryFour.
 */
public class LegendaryFourDialog extends MaterialDialog {

    public LegendaryFourDialog(AbstractMenuScreen screen, String title) {
        super(screen, title);
    }
}
