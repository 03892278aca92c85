/*
 * Builds a display settings dialog with a radio group of choices, a save checkbox and, in some
 * cases, a second checkbox. The number of choices, their order and their labels depend on
 * DataCenter's zoomLevelScreen. The chosen index is stored as byte 2 of GameConfig only after
 * confirmation. onCommand 100 parks the new pick in savedOption and raises a message, and
 * onPointerPressed then gets 2002 to store it or 2003 to drop it. The second checkbox toggles flag
 * 15 through a similar 2004/2005 message, and the save checkbox mirrors flag 8.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.Binary;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

public class DisplaySettingsDialog extends BaseDialog {
    private SelectableTextButton[] options;
    private OptionGroup optionGroup;
    private ChannelCheckBox saveButton;
    private ChannelCheckBox clearCacheBox;
    private int savedOption;

    public DisplaySettingsDialog(AbstractMenuScreen layout) {
        screen = layout;
        // Twelve extra pixels push every selector down to make room for the second checkbox at y
        // 68.
        int extraHeight = 0;
        if (GameConfig.getInstance().getFlag(15)
                || (AppListener.gI().canvas.viewWidth >= 1120 && ((GameScreen) AppListener.gI().canvas).viewHeight >= 840)) {
            extraHeight = 12;
            clearCacheBox = createLabel(25, 68, Caption.sW[0], 102);
            clearCacheBox.checked = GameConfig.getInstance().getFlag(15);
        }
        // Zoom level 3 gets 14 more pixels because it lays out four selectors, the lowest at y
        // 165.
        if (DataCenter.gI().zoomLevelScreen == 3) {
            setDialogSize(230, 224 + extraHeight);
        } else {
            setDialogSize(230, 210 + extraHeight);
        }
        optionGroup = new OptionGroup(100);
        // The stored index is put into the group before any selector is added to it.
        savedOption = GameConfig.getInstance().getByte(2);
        optionGroup.selectedIndex = savedOption;
        // Each zoom level has its own set of choices. For example, level 2 gives three selectors,
        // with index 2 drawn topmost at y 75 and indexes 0 and 1 below it at 110 and 145.
        switch (DataCenter.gI().zoomLevelScreen) {
            case 1:
                options = new SelectableTextButton[1];
                options[0] = addSelector(25, 75 + extraHeight, Caption.ij, this,
                        optionGroup);
                break;
            case 2:
                options = new SelectableTextButton[3];
                options[0] = addSelector(25, 110 + extraHeight, Caption.ik, this,
                        optionGroup);
                options[1] = addSelector(25, 145 + extraHeight, Caption.ij, this,
                        optionGroup);
                options[2] = addSelector(25, 75 + extraHeight, Caption.il, this,
                        optionGroup);
                break;
            case 3:
                options = new SelectableTextButton[4];
                options[0] = addSelector(25, 105 + extraHeight, Caption.il, this,
                        optionGroup);
                options[1] = addSelector(25, 135 + extraHeight, Caption.ik, this,
                        optionGroup);
                options[2] = addSelector(25, 165 + extraHeight, Caption.ij, this,
                        optionGroup);
                options[3] = addSelector(25, 75 + extraHeight, Caption.im, this,
                        optionGroup);
                break;
            case 4:
            case 5:
            case 6:
                options = new SelectableTextButton[3];
                options[0] = addSelector(25, 75 + extraHeight, Caption.il, this,
                        optionGroup);
                options[1] = addSelector(25, 110 + extraHeight, Caption.ik, this,
                        optionGroup);
                options[2] = addSelector(25, 145 + extraHeight, Caption.ij, this,
                        optionGroup);
                break;
        }
        // A stored index of 0 or less, or one past the last selector, is reset to 0 and written
        // back. For example, a stored 3 at zoom level 2 (three selectors) becomes 0. A stored 0
        // also takes this branch, which rewrites the same value and marks selector 0.
        if (optionGroup.selectedIndex <= 0 || optionGroup.selectedIndex >= options.length) {
            optionGroup.selectedIndex = 0;
            savedOption = 0;
            GameConfig.getInstance().setByte(2, savedOption);
            // Clearing every mark first leaves selector 0 as the only one shown as chosen.
            for (int i = 0; i < options.length; i++) {
                options[i].selected2 = false;
            }
            options[optionGroup.selectedIndex].selected2 = true;
        }

        // The save checkbox is placed 30 pixels above the bottom, so it follows whichever height
        // was set above. onCommand 101 writes its state back to flag 8.
        saveButton = createLabel(25, height - 30, Caption.in, 101);
        saveButton.checked = GameConfig.getInstance().getFlag(8);
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int px, int py) {
        try {
            switch (event.type) {
                // 2005 declines the flag 15 prompt: the checkbox is restored from the stored flag.
                case 2005:
                    clearCacheBox.checked = GameConfig.getInstance().getFlag(15);
                    break;
                // 2004 accepts the prompt: the flag flips and is stored, Binary.deleteAll runs,
                // and the world screen is resized to the canvas's scaled size.
                case 2004:
                    clearCacheBox.checked = !clearCacheBox.checked;
                    GameConfig.getInstance().setFlag(15, clearCacheBox.checked);
                    Binary.deleteAll();
                    WorldScreen.getInstance().setSize(AppListener.gI().canvas.getScaledWidth(),
                            AppListener.gI().canvas.getScaledHeight());
                    break;
                // 2003 declines the option change. onCommand 100 left the old index in the group,
                // so copying it back into savedOption drops the pending pick.
                case 2003:
                    savedOption = optionGroup.selectedIndex;
                    break;
                // 2002 accepts. savedOption still holds the new index from onCommand 100, so that
                // index is stored as byte 2 and only its selector is marked.
                case 2002:
                    for (int i = 0; i < options.length; i++) {
                        options[i].selected2 = false;
                    }
                    GameConfig.getInstance().setByte(2, savedOption);
                    options[GameConfig.getInstance().getByte(2)].selected2 = true;
                    Binary.deleteAll();
                    break;
            }
        } catch (Exception e) {
           // Exceptions from any branch are printed and not rethrown.
           Utlis.println(e);
        }
    }

    @Override
    public final void onCommand(int i, Object obj, BaseScreen control) {
        switch (i) {
            case 101:
                GameConfig.getInstance().setFlag(8, saveButton.checked);
                break;
            // 100 matches the id given to the OptionGroup in the constructor.
            case 100:
                // The pick is not applied yet: savedOption takes the new index, the group goes
                // back to the old one, and the marks return to the stored selector. For example,
                // with stored 1 and pick 2, savedOption becomes 2 and the group becomes 1. Then
                // 2002 stores 2, while 2003 sets savedOption back to 1.
                if (optionGroup.selectedIndex != savedOption) {
                    int index = savedOption;
                    savedOption = optionGroup.selectedIndex;
                    for (int i2 = 0; i2 < options.length; i2++) {
                        options[i2].selected2 = false;
                    }
                    options[GameConfig.getInstance().getByte(2)].selected2 = true;
                    optionGroup.selectedIndex = index;
                    DataCenter.gI().currentScreen.showMessageWithButtons(Caption.io, 2002,
                            2003, this);
                }
                break;
            case 102:
                // The checkbox is first reset from flag 15. The prompt then uses sW[1] when the
                // flag is on and sW[2] when it is off, and both prompts answer with 2004 or 2005.
                clearCacheBox.checked = GameConfig.getInstance().getFlag(15);
                if (clearCacheBox.checked) {
                    DataCenter.gI().currentScreen.showMessageWithButtons(Caption.sW[1],
                            2004, 2005, this);
                } else {
                    DataCenter.gI().currentScreen.showMessageWithButtons(Caption.sW[2],
                            2004, 2005, this);
                }
                break;
        }
    }

    @Override
    public final void onAction(int id) {
    }

    @Override
    public final void draw(CanvasRenderer g) {
        drawDialog(g, cx, cy, width, height, Caption.ip, (byte) 2);
        // Both header lines start at the first selector's x.
        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.iq, options[0].cx, 47, 0, -2560, -16777216);
        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.ir, options[0].cx, 60, 0, -2560, -16777216);
        // Each selector gets a label 18 pixels right of it and 21 below it, picked from rU to
        // match the captions used for that zoom level in the constructor. For example, level 2
        // labels options 0, 1 and 2 with rU[2], rU[3] and rU[1].
        switch (DataCenter.gI().zoomLevelScreen) {
            case 1:
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rU[0],
                        options[0].cx + 18, options[0].cy + 21, 0, -6488, -10275328);
                break;
            case 2:
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rU[2],
                        options[0].cx + 18, options[0].cy + 21, 0, -6488, -10275328);
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rU[3],
                        options[1].cx + 18, options[1].cy + 21, 0, -6488, -10275328);
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rU[1],
                        options[2].cx + 18, options[2].cy + 21, 0, -6488, -10275328);
                break;
            case 3:
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rU[3],
                        options[0].cx + 18, options[0].cy + 21, 0, -6488, -10275328);
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rU[4],
                        options[1].cx + 18, options[1].cy + 21, 0, -6488, -10275328);
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rU[5],
                        options[2].cx + 18, options[2].cy + 21, 0, -6488, -10275328);
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rU[1],
                        options[3].cx + 18, options[3].cy + 21, 0, -6488, -10275328);
                break;
            case 4:
            case 5:
            case 6:
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rU[5],
                        options[0].cx + 18, options[0].cy + 21, 0, -6488, -10275328);
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rU[6],
                        options[1].cx + 18, options[1].cy + 21, 0, -6488, -10275328);
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rU[7],
                        options[2].cx + 18, options[2].cy + 21, 0, -6488, -10275328);
                break;
        }
    }

    @Override
    public final void update4() {
    }
}
