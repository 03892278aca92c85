/*
 * Tabbed chat dialog that registers itself in WorldScreen.chatPanel3 while open. The given tab
 * names are followed by one final tab titled Caption.dialogTitle. That last tab shows a slot list,
 * five ChatLog panels (one per slot), a text field, a channel selector, a toggle and several
 * buttons. Pointer presses and commands are acted on only while that last tab is selected: presses
 * arrive in onPointerPressed keyed by the control id, and commands from child widgets and popups
 * arrive in onCommand. update4 shows only the selected slot's panel each frame, and starts a voice
 * recording while the action button is held.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;

import java.util.Vector;

public class UpgradeDialog extends TabbedMenu {
    public IconChoiceWidget modeSelector;
    public TextField inputField;
    public ItemListPanel3 itemList;
    public ChannelCheckBox toggleButton;
    private ChatLog[] slotPanels;
    /**
     * Static, so the chosen slot survives closing and reopening the dialog; selectTab restores it.
     */
    private static int lastSlot = 0;
    private Button actionButton;

    public UpgradeDialog(AbstractMenuScreen screen, int selectedChannel, String[] tabs) {
        super(screen);
        // onClose clears this reference again.
        WorldScreen.getInstance().chatPanel3 = this;
        this.dialogActive = false;
        this.setDialogSize(300, 220);
        MenuData menu;
        (menu = new MenuData(5000)).options = new String[1];
        if (tabs != null) {
            menu.options = new String[tabs.length + 1];

            for (int i2 = 0; i2 < tabs.length; ++i2) {
                menu.options[i2] = tabs[i2];
            }
        }

        menu.options[menu.options.length - 1] = Caption.dialogTitle;
        if (menu.options.length <= 3) {
            // Up to three options use 88 as the setOptions size argument; more options use 66 and
            // padding 4.
            this.setOptions(menu, 88, menu.options.length);
        } else {
            this.setOptions(menu, 66, menu.options.length);
            this.padding = 4;
        }

        // Its 5005 id matches the press case that selects a slot.
        this.itemList = new ItemListPanel3(new MenuData(5005, Caption.slotListTitle), 4, this.height - 49, this.width - 8, 23, 50, this, false);
        // Id 5002 shares the send case in onPointerPressed with the label at the bottom right.
        this.inputField = this.addButton(25, this.height - 25, this.width - 111, "", this, 5002, 0);
        this.inputField.maxLength = 80;
        this.inputField.height = 20;
        this.inputField.selected = false;
        // With this set, TextInputHandler sends the submitted text straight through
        // WorldScreen.sendChatString and empties the field.
        this.inputField.sendOnEnter = true;
        this.addItem(this.inputField, this.getLastIndex());

        // Command 6001 from this selector reaches onCommand, which saves the channel for slot 0.
        this.modeSelector = this.createProgressBar(5, this.height - 24, 10, this, 6001);
        this.modeSelector.options.selectedIndex = selectedChannel;
        this.addChild(this.modeSelector);
        this.addItem(this.modeSelector, this.getLastIndex());

        // The ids 5002, 5003, 5004 and 5006 given to these labels select the matching cases in
        // onPointerPressed.
        this.addItem(this.addLabel(this.width - 23, this.height - 23, "", this, 5002, 33), this.getLastIndex());
        this.addItem(this.addLabel(this.width - 43, this.height - 23, "", this, 5003, 38), this.getLastIndex());
        this.addItem(this.addLabel(this.width - 23, this.height - 45, "", this, 5004, 39), this.getLastIndex());
        this.addItem(this.addLabel(this.width - 83, this.height - 23, "", this, 5006, -25), this.getLastIndex());

        // Same expiry check as the 5006 press: once the current seconds pass WorldScreen's count,
        // lastItemId and chatPrefix are cleared.
        if (Utlis.currentTimeSeconds() > WorldScreen.getInstance().count) {
            WorldScreen.getInstance().lastItemId = -1;
            WorldScreen.getInstance().chatPrefix = "";
        }
        // While this button is held, update4 starts a recording; its 5555 press event calls
        // finishRecording.
        this.actionButton = this.addLabel(this.width - 63, this.height - 23, "", this, 5555, 942);
        this.addItem(this.actionButton, this.getLastIndex());

        // Command 6002 stores the toggle in GameConfig flag 6 and in WorldScreen.showGrid, which
        // it is initialised from here.
        this.toggleButton = this.addList(this.width - 43, this.height - 45, "", this, 6002);
        this.toggleButton.checked = WorldScreen.getInstance().showGrid;
        this.addItem(this.toggleButton, this.getLastIndex());
        // All five panels share one position and are indexed by the list's selectedIndex. The slot
        // list must therefore have no more than five options, because saveSlotStats reads a panel
        // for every option.
        this.slotPanels = new ChatLog[5];
        this.slotPanels[0] = new ChatLog(4, this.getTitleHeight() + 6, this.width - 8, 128, this, (byte) 0, 5006, 0x10);
        this.slotPanels[1] = new ChatLog(4, this.getTitleHeight() + 6, this.width - 8, 128, this, (byte) 1, 5006, 0x10);
        this.slotPanels[2] = new ChatLog(4, this.getTitleHeight() + 6, this.width - 8, 128, this, (byte) 2, 5006, 0x10);
        this.slotPanels[3] = new ChatLog(4, this.getTitleHeight() + 6, this.width - 8, 128, this, (byte) 3, 5006, 0x10);
        this.slotPanels[4] = new ChatLog(4, this.getTitleHeight() + 6, this.width - 8, 128, this, (byte) 4, 5006, 0x10);

        for (int i = 0; i < this.slotPanels.length; ++i) {
            this.addChild(this.slotPanels[i]);
        }

        // If index 0 is also the last index, selectTab restores lastSlot here as well.
        this.selectTab(0);
    }

    @Override
    public void onAction(int action) {
    }

    @Override
    public void draw(CanvasRenderer renderer) {
        if (this.getLastIndex() <= 0) {
            // When getLastIndex() is 0 or less, the frame is drawn directly instead of through
            // super.draw.
            this.drawDialogWithOptions(renderer, this.cx, this.cy, this.width, this.height, Caption.dialogTitle, (byte) 2, this.dialogActive);
        } else {
            super.draw(renderer);
        }

        if (super.options.selectedIndex == this.getLastIndex()) {
            // Drawn after the frame so the list appears on top, and only on the last tab.
            this.itemList.draw(renderer);
        }
    }

    @Override
    public Vector buildHitRegions() {
        Vector regions = super.buildHitRegions();
        if (this.getLastIndex() <= 0) {
            // Mirrors draw: when super.draw is skipped, the first region that super built is
            // dropped.
            regions.removeElementAt(0);
        }

        if (super.options.selectedIndex == this.getLastIndex()) {
            // The list's hover region is added only while the list is visible.
            regions.addElement(this.itemList.getHoveredEvent());
        }

        return regions;
    }

    @Override
    public void onPointerPressed(GuiEvent event, int pointerX, int pointerY) {
        // super handles the press first; the cases below then apply only on the last tab.
        super.onPointerPressed(event, pointerX, pointerY);
        if (super.options.selectedIndex == this.getLastIndex()) {
            switch (event.type) {
                case 5000:
                    break;
                case 5001:
                    break;
                case 5002:
                    // The first view sends on the saved channel, the others on the channel their
                    // selector shows (setModeForSlot), which is never saved.
                    byte saved = WorldScreen.chatChannel;
                    if (this.itemList.model.selectedIndex > 0) {
                        WorldScreen.chatChannel = (byte) this.modeSelector.options.selectedIndex;
                    }
                    WorldScreen.getInstance().sendChatInput(this.inputField);
                    // Restored straight after the send, so a slot's temporary channel never
                    // replaces the saved one.
                    WorldScreen.chatChannel = saved;
                    break;
                case 5003:
                    // Positioned from the pressed control's cx and cy. The popup reports back with
                    // command 6003, whose data is appended to the input field.
                    this.tooltip = new SkillDialog(event.source.cx - 86, event.source.cy - 88, 6003, this);
                    this.addChild(this.tooltip);
                    break;
                case 5004:
                    this.screen.pushScreen(new ChannelOptionsWindow(5001, this.screen));
                    break;
                case 5005:
                    // A hoverIndex of -1 means no row was under the pointer, so the press is
                    // ignored.
                    if (event.target.hoverIndex >= 0) {
                        this.itemList.setSelectedIndex(event.target.hoverIndex);
                        this.refreshSlot();
                        // For slot 1, an existing ChatLog.selectedName is kept if the panel lists
                        // it. Otherwise the panel's first entry becomes selected, and an empty
                        // panel changes nothing.
                        if (this.itemList.model.selectedIndex == 1) {
                            ChatLog panel = this.slotPanels[this.itemList.model.selectedIndex];

                            int entryIndex;
                            for (entryIndex = 0; entryIndex < panel.entries.size(); ++entryIndex) {
                                // Each entry must be a NamedItem; the return leaves the whole
                                // handler, since nothing follows this case.
                                if (((NamedItem) panel.entries.elementAt(entryIndex)).label.equals(ChatLog.selectedName)) {
                                    return;
                                }
                            }

                            if (panel.entries.size() > 0) {
                                ChatLog.selectedName = ((NamedItem) panel.entries.firstElement()).label;
                                panel.selectByName(ChatLog.selectedName);
                            }
                        }
                    }
                    break;
                case 5006:
                    if (Utlis.currentTimeSeconds() > WorldScreen.getInstance().count) {
                        WorldScreen.getInstance().lastItemId = -1;
                        WorldScreen.getInstance().chatPrefix = "";
                        this.screen.showLargeToast(Caption.expiredMessage, -1);
                    } else {
                        // Opened only while the expiry time has not passed.
                        this.tooltip = new ConfirmDialog(event.source.cx - 40, event.source.cy - 88, 6010, this);
                        this.addChild(this.tooltip);
                    }
                    break;
                case 5555:
                    // Ends the hold that update4 started.
                    VoiceRecorder.getInstance().finishRecording();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCommand(int command, Object data, BaseScreen source) {

        if (super.options.selectedIndex == this.getLastIndex()) {
            // Every command except 6002 and 6009 brings the input field to the front first.
            if (command != 6002 && command != 6009) {
                this.bringToFront(this.inputField);
            }

            switch (command) {
                case 6001:
                    // The channel is saved only while slot 0 is selected and the selector shows 0,
                    // 1, 2, 7 or 8. Any other index leaves chatChannel as it was.
                    if (this.itemList.model.selectedIndex == 0 && (this.modeSelector.options.selectedIndex == 1 || this.modeSelector.options.selectedIndex == 8 || this.modeSelector.options.selectedIndex == 7 || this.modeSelector.options.selectedIndex == 0 || this.modeSelector.options.selectedIndex == 2)) {
                        WorldScreen.getInstance().chatChannel = (byte) this.modeSelector.options.selectedIndex;
                    }
                    break;
                case 6002:
                    GameConfig.getInstance().setFlag(6, this.toggleButton.checked);
                    if (!this.toggleButton.checked) {
                        this.screen.showLargeToast(Caption.disabledMessage, -1);
                    } else {
                        // Enabling re-applies the current slot's panel at once; disabling only
                        // shows the toast.
                        this.slotPanels[this.itemList.model.selectedIndex].applySlot();
                        this.screen.showLargeToast(Caption.enabledMessage, -1);
                    }
                    WorldScreen.getInstance().showGrid = this.toggleButton.checked;
                    break;
                case 6003:
                    this.inputField.appendText(data.toString());
                    break;
                case 6004:
                    try {
                        // Commands 6004 to 6008 each act on the label of ChatLog.selectedItem.
                        // Exceptions from these sends are logged rather than thrown.
                        WorldScreen.sendTradeText(ChatLog.selectedItem.label);
                    } catch (Exception e) {
                        Utlis.println(e);
                    }
                    break;
                case 6005:
                    try {
                        WorldScreen.sendChatRequest(ChatLog.selectedItem.label);
                    } catch (Exception e) {
                        Utlis.println(e);
                    }
                    break;
                case 6006:
                    UpgradeDialog dialog = this;

                    try {
                        WorldScreen.getInstance().enterChatMode(ChatLog.selectedItem.label, dialog);
                    } catch (Exception e) {
                        Utlis.println(e);
                    }
                    break;
                case 6007:
                    WorldScreen.sendPacketD(ChatLog.selectedItem.label);
                    break;
                case 6008:
                    try {
                        WorldScreen.sendRequestText(ChatLog.selectedItem.label);
                    } catch (Exception e) {
                        Utlis.println(e);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void update4() {
        super.update4();

        // Every panel is marked hidden first. On the last tab only the current slot's panel is
        // then cleared, so exactly one panel is active.
        for (int i = 0; i < this.slotPanels.length; ++i) {
            this.slotPanels[i].hidden = true;
            // Hidden panels are still updated every frame.
            this.slotPanels[i].update4();
        }

        if (super.options.selectedIndex == this.getLastIndex()) {
            this.itemList.reset();
            // Only done on the last tab, so on other tabs every panel stays hidden.
            this.slotPanels[this.itemList.model.selectedIndex].hidden = false;
        }

        // The mic records while it is held: the press asks where to upload (-123/-33 false), and
        // its release (5555) ends the recording.
        if (this.actionButton.isPressed() && WorldScreen.getInstance().lastSkillCast == 0L) {
            WorldScreen.getInstance().lastSkillCast = Utlis.time();
            try {
                VoiceRecorder.sendRecordingState(false);
            } catch (Exception e) {
                // If the send fails, the exception is only logged and lastSkillCast stays set.
                Utlis.println(e);
            }
        }
    }

    @Override
    public void onClose() {
        WorldScreen.getInstance().chatPanel3 = null;
    }

    /**
     * Order matters: the panel is reset before its stats are read, and the icon array is replaced
     * before saveSlotStats fills one entry per option from the matching panel.
     */
    private void refreshSlot() {
        this.slotPanels[this.itemList.model.selectedIndex].resetSlot();
        this.itemList.model.optionIcons = new short[this.itemList.model.options.length];
        this.saveSlotStats();
        if (this.toggleButton.checked) {
            this.slotPanels[this.itemList.model.selectedIndex].applySlot();
        }

        if (this.itemList.model.selectedIndex == 0) {
            // Slot 0 shows the saved channel; the other slots show the fixed channel from
            // setModeForSlot.
            this.modeSelector.setSelectedIndexByte(WorldScreen.getInstance().chatChannel);
        } else {
            this.setModeForSlot(this.itemList.model.selectedIndex);
        }
        lastSlot = this.itemList.model.selectedIndex;
    }

    private void saveSlotStats() {
        for (int i = 0; i < this.itemList.model.options.length; ++i) {
            this.itemList.model.optionIcons[i] = this.slotPanels[i].getSlotStats();
        }
    }

    /**
     * Fixed mapping: slot 1 selects 6, slot 2 selects 4, slot 3 selects 5 and slot 4 selects 3.
     * Any other index leaves the selector unchanged.
     */
    private void setModeForSlot(int index) {
        if (index == 1) {
            this.modeSelector.setSelectedIndexByte((byte) 6);
        } else if (index == 2) {
            this.modeSelector.setSelectedIndexByte((byte) 4);
        } else if (index == 3) {
            this.modeSelector.setSelectedIndexByte((byte) 5);
        } else if (index == 4) {
            this.modeSelector.setSelectedIndexByte((byte) 3);
        }
    }

    /**
     * Re-selects the current slot and runs refreshSlot, which recomputes every list icon from the
     * panels.
     */
    public final void reloadSelection() {
        this.itemList.setSelectedIndex(this.itemList.model.selectedIndex);
        this.refreshSlot();
    }


    @Override
    public void selectTab(int tabIndex) {
        super.selectTab(tabIndex);
        if (super.options.selectedIndex == this.getLastIndex()) {
            // Returns to the slot used last, even across separate dialog instances.
            this.itemList.setSelectedIndex(lastSlot);
            this.refreshSlot();
        }
    }

    public final void resetList() {
        this.tooltip = null;
        ItemListPanel3 list;
        (list = this.itemList).scrollBar = new ItemListStyle(0, 0, 0, 0, (byte) 7, list.model.options.length);
    }
}
