/*
 * ItemBagDialog built for a given parent screen, passing null as the second superclass argument.
 */
package unnamed;

public class ScreenWrapper extends ItemBagDialog {
    public ScreenWrapper(AbstractMenuScreen parent) {
        super(parent, null);
    }
}
