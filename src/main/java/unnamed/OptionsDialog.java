/*
 * Dialog with two selectors sharing one option group that toggles config flag 9. The group starts
 * on index 0 when the flag is set and on index 1 otherwise. When the group reports event 1000, the
 * flag is written back as true only when the first selector is chosen.
 */
package unnamed;

import com.tgame.model.Caption;

public class OptionsDialog extends DialogWindow {

  public OptionsDialog(AbstractMenuScreen scr) {
    super.screen = scr;
    setDialogSize(180, 100);

    // Group id 1000 is the event value onCommand checks when the choice changes.
    this.toggleOption = new OptionGroup(1000,
        GameConfig.getInstance().getFlag(9) ? 0 : 1);
    firstToggle = addSelector(15, 40, Caption.enableOptionLabel, this, toggleOption);
    secondToggle = addSelector(15, 65, Caption.disableOptionLabel, this, toggleOption);
  }

  private SelectableTextButton firstToggle, secondToggle;
  private OptionGroup toggleOption;

  @Override
  public final void onAction(int commandId) {
  }

  @Override
  public final void onCommand(int event, Object data, BaseScreen  source) {
    // Index 0 means the first selector; any other index clears the flag.
    if (event == 1000) {
      GameConfig.getInstance().setFlag(9,
          toggleOption.selectedIndex == 0);
    }
  }

  @Override
  public final void onPointerPressed(GuiEvent uiEvent, int x, int y) {
  }

  @Override
  public final void draw(CanvasRenderer g) {
    drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height,
        Caption.settingTitles[1], (byte) 2, false);
  }

  @Override
  public final void update4() {
  }
}
