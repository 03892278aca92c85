package unnamed;

import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Locale;
import java.util.Vector;

public class ChoiceDialog extends BaseDialog {

    private String[] options;
    private Vector wrappedLines;
    private int[] actionIds;
    private ScrollBar optionList;
    private boolean scrollable;
    private Entity target;
    private int targetId = -1;
    private int actionCode = -1;
    private String[] optionArgs;
    private int delayFrames;

    private void initOptions(AbstractMenuScreen screen, String message, String[] options) {
        this.screen = screen;
        dialogActive = false;

        optionArgs = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            optionArgs[i] = "";
        }

        Vector parsedOptions = new Vector();
        for (int i = 0; i < options.length; i++) {
            // Empty entries are dropped, so this.options can be shorter than the argument and
            // later indices count only the non-empty entries.
            if (options[i].length() <= 0) {
                continue;
            }

            String item = options[i];
            // An option may take the form "label#arg#rest". The shown text becomes label+rest, and
            // arg is kept in optionArgs as the message of its nested dialog. With only one '#',
            // everything after it is dropped and no argument is stored.
            String[] parts = Utlis.split(item, "#");
            item = parts[0];

            if (parts.length > 2) {
                item = parts[0] + parts[2];
                optionArgs[i] = parts[1];
            }

            // Items for which FontRenderer finds no font get a ":-chat" prefix. update4 strips
            // those six characters again before it matches the action text.
            if (FontRenderer.findKeywordIndex(item) == null) {
                parsedOptions.addElement(":-chat" + item);
            } else {
                parsedOptions.addElement(item);
            }
        }

        this.options = new String[parsedOptions.size()];
        for (int i = 0; i < parsedOptions.size(); i++) {
            this.options[i] = (String) parsedOptions.elementAt(i);
        }

        actionIds = new int[this.options.length];
        for (int i = 0; i < actionIds.length; i++) {
            actionIds[i] = actionIds[i];
        }

        setDialogSize(160, 200);
        // Width is measured on the raw argument text up to its first comma, plus 50 px, and only
        // grows. Entries still holding a '#' never widen the dialog. Example: a 130 px label makes
        // the dialog 180 wide.
        for (int i = 0; i < options.length; i++) {
            String option = Utlis.split(options[i], ",")[0];
            if (!option.contains("#")) {
                int width = mFont.calculateTextWidth(mFont.fontLarge, option) + 50;
                if (width > this.width) {
                    setDialogSize(width, this.height);
                }
            }
        }
        if (message.length() > 0) {
            wrappedLines = mFont.wrapText(mFont.fontLarge, message, this.width - 18);
        } else {
            wrappedLines = new Vector();
        }

        // Rows are the message lines plus the raw options, capped at 11. Above 10 the dialog shows
        // 10 rows and scrolls. Height is 17 px per row plus 68, never below 172. For example, 5
        // rows give 153, which is raised to 172, and 10 rows give 238.
        int totalItems = options.length + wrappedLines.size();
        if (totalItems > 11) {
            totalItems = 11;
        }
        int visibleItems = totalItems;
        if (totalItems > 10) {
            visibleItems = 10;
            scrollable = true;
        }
        int height = visibleItems * 17 + 68;
        // The list viewport is sized from the capped row count less the message lines, at 17 px
        // per option row.
        int displayedOptions = totalItems - wrappedLines.size();
        if (height < 172) {
            height = 172;
        }
        setDialogSize(width, height);
        // The dialog is anchored 5 px from the left, shifted by the app's horizontal offset, and 5
        // px above the bottom of the screen.
        setXY(5 + AppListener.gI().offsetX, DataCenter.gI().heightScreen - this.height - 5);
        // In scroll mode the list starts 16 px higher than otherwise. draw() and the task pointer
        // in update4 use their own mode-dependent offsets, so change these values together.
        if (scrollable) {
            optionList = new ScrollBar((byte) 1, 15, getTitleHeight() + wrappedLines.size() * 14 - 8, width - 20,
                    displayedOptions * 17, 17, options.length);
        } else {
            optionList = new ScrollBar((byte) 1, 15, getTitleHeight() + wrappedLines.size() * 14 + 8, width - 20,
                    displayedOptions * 17, 17, options.length);
        }
        // The close label raises event 1000, which onPointerPressed turns into closeScreen().
        addLabel(width - 67, this.height - 30, Caption.closeLabel, this, 1000, -8);
    }

    /**
     * This constructor is used only for nested dialogs. targetId is the parent option's index, so
     * choices made here send both indices.
     */
    private ChoiceDialog(AbstractMenuScreen screen, String message, String[] options, int actionCode, int targetId) {
        initOptions(screen, message, options);
        this.targetId = targetId;
        this.actionCode = actionCode;
    }

    /**
     * A choice sends its index to the server. Codes -2, -3 and -4 send without closing the dialog.
     * Any other negative code falls through to the actionIds switch, where every id is still zero.
     */
    public ChoiceDialog(AbstractMenuScreen screen, String message, String[] options, int actionCode) {
        initOptions(screen, message, options);
        this.actionCode = actionCode;
    }

    /**
     * actionCode stays -1, so choices dispatch on actionIds. actionIds must have at least as many
     * entries as there are non-empty options. The entity is kept for actions 50 to 62, which cast
     * it to Char.
     */
    public ChoiceDialog(AbstractMenuScreen screen, String message, String[] options, int[] actionIds, Entity entity) {
        initOptions(screen, message, options);
        target = entity;
        this.actionIds = new int[this.options.length];
        for (int i = 0; i < this.actionIds.length; i++) {
            this.actionIds[i] = actionIds[i];
        }
    }

    /**
     * There is no target here, so actions 50 to 62 throw on the null name read and are only
     * logged.
     */
    public ChoiceDialog(AbstractMenuScreen screen, String message, String[] options, int[] actionIds) {
        initOptions(screen, message, options);
        int[] actionIds1 = new int[this.options.length];
        this.actionIds = actionIds1;
        for (int i = 0; i < actionIds1.length; i++) {
            this.actionIds[i] = actionIds[i];
        }
    }

    @Override
    public final void update4() {
        try {
            optionList.animate();

            int selectedIndex = -1;

            // The first option whose text before the first comma starts with ":-!" or ":-?" is
            // where the task pointer goes.
            for (int i = 0; i < options.length; i++) {
                String option = Utlis.split(options[i], ",")[0];
                if (option.startsWith(":-!") || option.startsWith(":-?")) {
                    selectedIndex = i;
                    break;
                }
            }

            // Without a marked option, some task steps point at the second entry
            if (selectedIndex < 0) {
                if (WorldScreen.getInstance().currentTaskIndex == 3 && WorldScreen.getInstance().lastMp == 0) {
                    selectedIndex = 1;
                } else if (WorldScreen.getInstance().currentTaskIndex == 9) {
                    selectedIndex = 1;
                } else if (WorldScreen.getInstance().currentTaskIndex == 10
                        && (WorldScreen.getInstance().lastMp == 0 || WorldScreen.getInstance().lastMp == 2)) {
                    selectedIndex = 1;
                }
            }

            int itemId = -1;

            // The drop to point at is the current task step's cost value, or else the current
            // task's id. It stays -1 when there is neither.
            ItemInfo3 currentTaskStep = WorldScreen.getInstance().getCurrentTaskStep();
            if (currentTaskStep != null) {
                itemId = currentTaskStep.cost;
            }

            if (itemId == -1) {
                QuestState currentTask = WorldScreen.getInstance().getCurrentTask();
                if (currentTask != null) {
                    itemId = currentTask.id;
                }
            }

            TilePoint itemPosition = WorldScreen.getInstance().findItemDropById(itemId);

            // The pointer is shown only while this dialog is topmost, a row is picked, and the
            // character is within range 40 of that drop. Its y steps 14 px per index from just
            // under the title.
            if (((AbstractMenuScreen) screen).screenStack.lastElement().equals(this)
                    && selectedIndex >= 0
                    && itemPosition != null
                    && Utlis.getRange2(Char.gI().cx, Char.gI().cy, itemPosition.cx, itemPosition.cy) < 40) {

                if (scrollable) {
                    DataCenter.gI().taskProgressTracker.setPosition(cx + 60, cy + getTitleHeight() + 10 + selectedIndex * 14);
                } else {
                    DataCenter.gI().taskProgressTracker.setPosition(cx + 60, cy + getTitleHeight() + 26 + selectedIndex * 14);
                }

                DataCenter.gI().taskProgressTracker.visible = true;
            }

            // A press sets delayFrames to 3, so the choice runs on the third update after it. The
            // hover index at that moment is the one acted on.
            if (delayFrames > 0) {
                delayFrames--;
                if (delayFrames == 0 && optionList.hoverIndex >= 0 && optionList.hoverIndex < options.length) {
                    int selected = optionList.hoverIndex;
                    // Text matching is best effort. Any failure here is swallowed so that the
                    // dispatch below still runs.
                    try {
                        if (selected >= 0 && selected < options.length) {
                            String action = Utlis.split(options[selected], ",")[0];
                            if (action.startsWith(":-chat")) {
                                action = action.substring(6);
                            }

                            action = action.trim();
                            if (action.length() != 0) {
                                action = action.toLowerCase(java.util.Locale.ROOT);
                                // The longer phrase is checked first because it contains the
                                // shorter one. Each phrase is matched in its escaped form and its
                                // plain ASCII form, after lowercasing with Locale.ROOT so the
                                // result does not depend on the device locale.
                                if (action.contains("th\u1eed v\u1eadn may b\u1ea1c")
                                        || action.contains("thu van may bac")) {
                                    WorldScreen.getInstance().setOpenState((byte) 1);
                                } else if (action.contains("th\u1eed v\u1eadn may") || action.contains("thu van may")) {
                                    WorldScreen.getInstance().setOpenState((byte) 0);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // A non-negative actionCode closes the dialog and reports the chosen index to
                    // the server instead of using actionIds.
                    if (actionCode >= 0) {
                        closeScreen();
                        // targetId is non-negative only in a nested dialog. The packet then
                        // carries the parent index followed by this index. Code 30000 goes out as
                        // opcode -25, led by the bag item count instead of the code.
                        if (targetId >= 0) {
                            if (actionCode == 30000) {
                                Packet writer = new Packet((byte) -25);
                                writer.writeShort(WorldScreen.getInstance().getBagItemCount());
                                writer.writeByte(targetId);
                                writer.writeByte(optionList.hoverIndex);
                                writer.send();
                            } else {
                                Packet writer = new Packet((byte) 53);
                                writer.writeShort(actionCode);
                                writer.writeByte(targetId);
                                writer.writeByte(optionList.hoverIndex);
                                writer.send();
                            }
                        } else {
                            String[] parts = Utlis.split(options[optionList.hoverIndex], ",");
                            // An option without commas sends only its index.
                            if (parts.length < 2) {
                                if (actionCode == 30000) {
                                    Packet writer = new Packet((byte) -25);
                                    writer.writeShort(WorldScreen.getInstance().getBagItemCount());
                                    writer.writeByte(optionList.hoverIndex);
                                    writer.send();
                                } else {
                                    Packet writer = new Packet((byte) 53);
                                    writer.writeShort(actionCode);
                                    writer.writeByte(optionList.hoverIndex);
                                    writer.send();
                                }
                            } else {
                                String[] nestedOptions = new String[parts.length - 1];
                                for (int i = 0; i < nestedOptions.length; i++) {
                                    nestedOptions[i] = parts[i + 1];
                                }

                                // A comma-separated option opens a second dialog. Its options are
                                // the text after the first comma, its message is the option's '#'
                                // argument, and it carries this actionCode with the hovered index
                                // as targetId. Example: "Buy#Pick one#,Sword,Shield" shows "Buy"
                                // here. Choosing it opens "Pick one" with Sword and Shield, and
                                // choosing Shield there sends this index followed by 1.
                                WorldScreen.getInstance().addPending(new ChoiceDialog(screen, optionArgs[optionList.hoverIndex], nestedOptions, actionCode, optionList.hoverIndex));
                            }
                        }
                    } else if(actionCode == -2) {
                        Packet writer = new Packet((byte) 5);
                        writer.writeByte(optionList.hoverIndex);
                        writer.send();
                    } else if(actionCode == -3 || actionCode == -4 ) {
                        Packet writer = new Packet((byte) 53);
                        writer.writeShort(actionCode);
                        writer.writeByte(optionList.hoverIndex);
                        writer.send();
                    } else {
                        // Every other code closes the dialog first, then dispatches on the id
                        // mapped to the hovered option.
                        closeScreen();
                        runAction(screen, target, actionIds[optionList.hoverIndex]);
                    }
                }
            }
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    /**
     * The local action with the id: a window that opens without data, a sub-menu or a request.
     * Actions 50 to 62 act on target.
     */
    static void runAction(AbstractMenuScreen screen, Entity target, int id) {
        switch (id) {
            case 0:
                try {
                    // Case 0 needs rank 2, case 1 rank 1 and case 2 rank 3. Below
                    // that rank a toast names the requirement. Each submenu's id
                    // array must cover every entry of the matching Caption menu.
                    if (Char.gI().rank < 2) {
                        DataCenter.gI().currentScreen.showLargeToast(Utlis.replaceAll(Caption.rankRequired, "2"), -1);
                    } else {
                        screen.pushScreen(new ChoiceDialog(screen, "", Caption.rankTwoMenu, new int[]{100, 101}));
                    }
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 1:
                try {
                    if (Char.gI().rank <= 0) {
                        DataCenter.gI().currentScreen.showLargeToast(Utlis.replaceAll(Caption.rankRequired, "1"), -1);
                    } else {
                        screen.pushScreen(new ChoiceDialog(screen, "", Caption.rankOneMenu, new int[]{102, 103}));
                    }
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 2:
                try {
                    if (Char.gI().rank < 3) {
                        DataCenter.gI().currentScreen.showLargeToast(Utlis.replaceAll(Caption.rankRequired, "3"), -1);
                    } else {
                        screen.pushScreen(new ChoiceDialog(screen, "", Caption.rankThreeMenu, new int[]{104, 105}));
                    }
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 3:
                try {
                    screen.pushScreen(new ChoiceDialog(screen, "", Caption.requestMenu, new int[]{106, 107, 127}));
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 4:
                try {
                    screen.pushScreen(new ChoiceDialog(screen, Caption.pairMenuText, Caption.pairMenu, new int[]{108, 109, 110, 111, 112}));
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 5:
                try {
                    screen.pushScreen(new ChoiceDialog(screen, Caption.elementMenuText, Caption.elementMenu, new int[]{113, 114, 115, 116, 117}));
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 6:
                try {
                    screen.pushScreen(new ChoiceDialog(screen, Caption.elementExtraMenuText, Caption.elementExtraMenu, new int[]{118, 119, 120, 121}));
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 7:
                runFallbackAction();
                break;
            case 8:
                WorldScreen.getInstance().sendItemPair(8, 0);
                break;
            case 9:
                runFallbackAction();
                break;
            case 10:
                openRank5Menu(screen);
                break;
            case 11:
                try {
                    WorldScreen.getInstance().sendItemRequest(86);
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 13:
                try {
                    screen.pushScreen(new GemBonusDialog(screen, Caption.gemBonusTitle, (byte) 78));
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 14:
                try {
                    screen.pushScreen(new MapPanel(screen));
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 15:
                try {
                    screen.pushScreen(new QuestSelectDialog(screen));
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 16:
                // This sends a pick for the first NPC with template 59 and
                // returns. If none is present, nothing is sent.
                for (int i = 0; i < WorldScreen.getInstance().npcs.size(); i++) {
                    NpcObject npc = (NpcObject) WorldScreen.getInstance().npcs.get(i);
                    if (npc.templateId == 59) {
                        WorldScreen.getInstance().sendPickItem(npc);
                        return;
                    }
                }
                break;
            case 50:
                try {
                    // Cases 50 to 62 need the target from the entity constructor
                    // to be a Char. Otherwise the cast or the name read throws and
                    // is logged.
                    Char entity = (Char) target;
                    WorldScreen.getInstance().sendRequestText(entity.name);
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 51:
                // This case has no try of its own. A failure here is caught and
                // logged by the outer handler.
                Char entity = (Char) target;
                WorldScreen.getInstance().sendTradeText(entity.name);
                break;
            case 52:
                try {
                    Char entity2 = (Char) target;
                    Packet writer = new Packet((byte) 32);
                    writer.writeString(entity2.name);
                    writer.send();
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 53:
                try {
                    Char entity3 = (Char) target;
                    ChatLog.selectedName = entity3.name;
                    BasicUpgradeDialog event = new BasicUpgradeDialog(WorldScreen.getInstance(), 6);
                    WorldScreen.getInstance().enterChatMode(entity3.name, event);
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 54:
                try {
                    Char entity4 = (Char) target;
                    WorldScreen world = WorldScreen.getInstance();
                    String name = entity4.name;

                    try {
                        // The request is held back only when all four hold: a
                        // ProgressBar is topmost, the last action is non-null,
                        // that action is an ActorSprite whose target type is 223,
                        // and the settings tab is open. Any exception in the
                        // check, including one from an empty stack, also skips the
                        // send.
                        if (!(((AbstractMenuScreen) world).screenStack.lastElement() instanceof ProgressBar)
                                || world.actionStack.lastElement() == null
                                || ((ActorSprite) world.actionStack.lastElement()).target.templateId != 223
                                || !SettingsTab.getInstance().enabled) {
                            Packet wrter = new Packet((byte) 86);
                            wrter.writeString(name);
                            wrter.send();
                        }
                    } catch (Exception e) {
                        Utlis.println(e);
                    }
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 55:
                try {
                    Char entity5 = (Char) target;
                    WorldScreen.getInstance().sendPacketD(entity5.name);
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 58:
                try {
                    Char entity6 = (Char) target;
                    Packet writer = new Packet((byte) 19);
                    writer.writeString(entity6.name);
                    writer.send();
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 59:
                try {
                    Char entity7 = (Char) target;
                    WorldScreen.getInstance().sendChatRequest(entity7.name);
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 60:
                try {
                    Char entity8 = (Char) target;
                    Packet writer = Packet.createPacket123((byte) -104);
                    writer.writeString(entity8.name);
                    writer.send();
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 61:
                try {
                    Char entity9 = (Char) target;
                    Packet writer = Packet.createPacket123((byte) -105);
                    writer.writeString(entity9.name);
                    writer.send();
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 62:
                try {
                    Char entity10 = (Char) target;
                    WorldScreen.getInstance().sendPacketB(entity10.name);
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 100:
                WorldScreen.getInstance().sendItemRequest(0);
                break;
            case 101:
                WorldScreen.getInstance().sendItemRequest(1);
                break;
            case 102:
                WorldScreen.getInstance().sendItemRequest(2);
                break;
            case 103:
                WorldScreen.getInstance().sendItemRequest(3);
                break;
            case 104:
                WorldScreen.getInstance().sendItemRequest(4);
                break;
            case 105:
                WorldScreen.getInstance().sendItemRequest(5);
                break;
            case 106:
                WorldScreen.getInstance().sendItemRequest(18);
                break;
            case 107:
                WorldScreen.getInstance().sendItemRequest(19);
                break;
            case 108:
                WorldScreen.getInstance().sendItemPair(8, 1);
                break;
            case 109:
                WorldScreen.getInstance().sendItemPair(8, 2);
                break;
            case 110:
                WorldScreen.getInstance().sendItemPair(8, 3);
                break;
            case 111:
                WorldScreen.getInstance().sendItemPair(8, 4);
                break;
            case 112:
                WorldScreen.getInstance().sendItemPair(8, 5);
                break;
            case 113:
                WorldScreen.getInstance().sendItemPair(9, (int) Char.gI().idhe);
                break;
            case 114:
                WorldScreen.getInstance().sendItemPair(10, (int) Char.gI().idhe);
                break;
            case 115:
                WorldScreen.getInstance().sendItemPair(11, (int) Char.gI().idhe);
                break;
            case 116:
                WorldScreen.getInstance().sendItemPair(12, (int) Char.gI().idhe);
                break;
            case 117:
                WorldScreen.getInstance().sendItemPair(13, (int) Char.gI().idhe);
                break;
            case 118:
                WorldScreen.getInstance().sendItemPair(14, (int) Char.gI().idhe);
                break;
            case 119:
                WorldScreen.getInstance().sendItemPair(15, (int) Char.gI().idhe);
                break;
            case 120:
                WorldScreen.getInstance().sendItemPair(16, (int) Char.gI().idhe);
                break;
            case 121:
                WorldScreen.getInstance().sendItemPair(17, (int) Char.gI().idhe);
                break;
            case 122:
                WorldScreen.getInstance().sendItemRequest(81);
                break;
            case 123:
                WorldScreen.getInstance().sendItemRequest(82);
                break;
            case 124:
                WorldScreen.getInstance().sendItemRequest(83);
                break;
            case 125:
                WorldScreen.getInstance().sendItemRequest(84);
                break;
            case 126:
                WorldScreen.getInstance().sendItemRequest(85);
                break;
            case 127:
                WorldScreen.getInstance().sendItemRequest(30);
                break;
            case 200:
                WorldScreen.getInstance().addPending(new ScreenWrapper(WorldScreen.getInstance()));
                break;
            case 201:
                try {
                    // This action needs rank 4.
                    if (Char.gI().rank < 4) {
                        DataCenter.gI().currentScreen.showLargeToast(Utlis.replaceAll(Caption.rankRequired, "4"), -1);
                    } else {
                        WorldScreen.getInstance().sendItemRequest(50);
                    }
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 202:
                WorldScreen.getInstance().sendItemRequest(87);
                break;
            case 203:
                WorldScreen.getInstance().sendItemRequest(90);
                break;
            case 204:
                WorldScreen.getInstance().sendItemRequest(94);
                break;
            case 205:
                WorldScreen.getInstance().sendItemRequest(95);
                break;
            case 206:
                openRank5Menu(screen);
                break;
            case 207:
                try {
                    if (Char.gI().rank <= 0) {
                        DataCenter.gI().currentScreen.showLargeToast(Utlis.replaceAll(Caption.rankRequired, "2"), -1);
                    } else {
                        WorldScreen.getInstance().sendItemRequest(49);
                    }
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            case 208:
                WorldScreen.getInstance().sendItemRequest(99);
                break;
            case 209:
                WorldScreen.getInstance().addPending(new QuestItemPanel(WorldScreen.getInstance()));
                break;
            case 900:
                screen.pushScreen(new SettingsDialog(screen));
                break;
            case 901:
                ((WidgetContainer) WorldScreen.getInstance().createDialog(Caption.listWidgetName)).children.clear();
                // The list widget is emptied before the reset flag is raised, and
                // the app then waits 50 ticks.
                GameState.needsReload = true;

                AppListener.gI().delayTicks = 50;
                break;
            case 902:
                DataCenter.gI().currentScreen.showMessage(Caption.confirmText, 2991, DataCenter.gI().currentScreen);
                break;
            case 903:
                WorldScreen.getInstance().sendItemRequest(56);
                break;
            case 904:
                screen.pushScreen(new TextInputDialog(screen));
                break;
            case 905:
                screen.pushScreen(new OptionsDialog(screen));
                break;
            default:
                break;
        }
    }

    /**
     * Ids 7 and 9 both send request 50 with no rank check, unlike id 201.
     */
    private static void runFallbackAction() {
        try {
            WorldScreen.getInstance().sendItemRequest(50);
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    /**
     * This is shared by ids 10 and 206. Rank 5 unlocks nine entries, and the id array must match
     * the length of Caption.rankFiveMenu.
     */
    private static void openRank5Menu(AbstractMenuScreen screen) {
        try {
            if (Char.gI().rank < 5) {
                DataCenter.gI().currentScreen.showLargeToast(Utlis.replaceAll(Caption.rankRequired, "5"), -1);
            } else {
                screen.pushScreen(new ChoiceDialog(screen, "", Caption.rankFiveMenu, new int[]{122, 123, 124, 125, 126, 202, 203, 204, 205}));
            }
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    @Override
    public final void draw(CanvasRenderer g) {
        drawDialogWithOptions(g, cx, cy, width, height, "", (byte) 2, dialogActive);
        // Message lines sit 26 px higher in scroll mode, in step with the list's upward shift in
        // initOptions.
        if (scrollable) {
            for (int i = 0; i < wrappedLines.size(); i++) {
                mFont.drawTextWithMetrics(mFont.fontLarge, g, (String) wrappedLines.elementAt(i), 10,
                        getTitleHeight() - 16 + i * 14, 0, -1, -16777216);
            }
        } else {
            for (int i = 0; i < wrappedLines.size(); i++) {
                mFont.drawTextWithMetrics(mFont.fontLarge, g, (String) wrappedLines.elementAt(i), 10,
                        getTitleHeight() + 10 + i * 14, 0, -1, -16777216);
            }
        }

        drawChild(g, optionList);
        // Only rows the list reports as visible are drawn, each spaced by the list's item size of
        // 17 px.
        for (int i = 0; i < options.length; i++) {
            if (optionList.isVisibleIndex(i)) {
                if (i == optionList.hoverIndex) {
                    GraphicsUtil.drawScaledRegion(g, -7, 0, 20, i * optionList.itemSize, optionList.width - 25,
                            optionList.itemSize);
                }

                String option = Utlis.split(options[i], ",")[0];

                // A pressed row is drawn one pixel right and down so that it looks pushed.
                if(i == optionList.pressIndex) {
                    mFont.drawTextWithMetrics(mFont.fontLarge, g, option, 1, 8 + i * optionList.itemSize, 0, -1, -16777216);
                } else {
                    mFont.drawTextWithMetrics(mFont.fontLarge, g, option, 0, 7 + i * optionList.itemSize, 0, -1, -16777216);
                }

            }
        }
        clearBackground(g);
    }

    @Override
    public final void onAction(int command) {
    }

    @Override
    public final void onCommand(int id, Object targetName, BaseScreen parent) {
    }

    @Override
    public final Vector buildHitRegions() {
        Vector regions = super.buildHitRegions();
        // Hits on the option list arrive as event 1001.
        regions.addElement(optionList.createEvent(1001, this));
        return regions;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        switch (event.type) {
            case 1000:
                closeScreen();
                break;
            case 1001:
                // The chosen option is handled a few frames later in update4
                if (event.target.hoverIndex >= 0) {
                    delayFrames = 3;
                }
        }
    }

}
