/*
 * Adds no behaviour: it is a MaterialDialog under its own type, built from the same screen and
 * title.
 */
package unnamed;

/**
 * The legendary workshop fed by ItemTooltipDialog events 157/158, for items that pass
 * isLegendaryTwo.
 */
public class LegendaryTwoDialog extends MaterialDialog {

    public LegendaryTwoDialog(AbstractMenuScreen screen, String title) {
        super(screen, title);
    }
}
