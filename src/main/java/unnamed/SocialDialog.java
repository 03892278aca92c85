/*
 * Shows the social window, a tabbed dialog. Tab 0 holds three sub-lists: the player's group, the
 * parties received in packet 45, and the player followed by WorldScreen.charList. Tab 1 holds
 * friends and tab 2 holds enemies. The static read puts each incoming social packet into
 * WorldScreen's shared friendEntries, cacheList and blackList, or into an open dialog's quests,
 * and then asks any open SocialDialog and FriendListScreen to rebuild. Pointer presses open
 * context menus whose item ids come back through onCommand, which sends a request naming the
 * chosen row. buildHitRegions and draw read the per-tab ScrollBar and row-widget arrays that
 * refreshSlot, saveSlotStats and the build*List methods recreate.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Collections;
import java.util.Vector;

/**
 * The tab is options.selectedIndex, and on tab 0 the sub-tab is contentPanel.model.selectedIndex.
 * rowContainers is indexed [tab][sub-tab]. rowWidgets and rowSelectors are indexed by tab - 1,
 * because only tabs 1 and 2 have per-row check boxes.
 */
public class SocialDialog extends UpgradeDialog {

  /**
   * Sub-tab 0 button with event 101. refreshButtons labels it jh inside a non-empty group and jf
   * otherwise.
   */
  private Button markAllButton;
  /**
   * Sub-tab 0 button with event 102. A press sends packet 44; refreshButtons sets its label from
   * the group size.
   */
  private Button unblockAllButton;

  /**
   * Event 104 check box. Its state is loaded from blackList.locked, and a change sends packet 42
   * through onCommand. update4 shows it only to the leader of a non-empty group.
   */
  private ChannelCheckBox markOnlineCheckbox;
  /**
   * Event 105 check box, kept in step with WorldScreen.needsRepair.
   */
  private ChannelCheckBox markBlockedCheckbox;
  /**
   * Tab 2 filter: when checked, only flagged enemies are listed. Its state is stored under
   * "enermy" plus the entity id.
   */
  private ChannelCheckBox editModeCheckbox;
  /**
   * Tab 1 filter: when checked, only friends with pinned set (the online bool from the list
   * packet) are listed. Its state is stored under "friend" plus the entity id.
   */
  private ChannelCheckBox showMeToFriendsCheckbox;

  /**
   * Sub-tab strip of tab 0. Its model.selectedIndex chooses group members (0), parties (1) or
   * characters (2). Widgets added with addChild(w, n) belong to sub-tab n.
   */
  private ItemListPanel3 contentPanel;

  /**
   * [0] holds one ScrollBar per tab-0 sub-tab, [1] the friend list and [2] the enemy list. Each
   * bar's itemCount is fixed when it is built, so it must be rebuilt whenever its source list
   * changes size.
   */
  private ScrollBar[][] rowContainers;
  /**
   * Parties from packet 45, each a PartyRoster2 whose first member is shown as its leader. It is
   * public so the static read can refill it.
   */
  public Vector quests;
  /**
   * Friend rows for tab 1, filtered and sorted by refreshSlot.
   */
  private Vector friends;
  /**
   * Enemy rows for tab 2, filtered and sorted by saveSlotStats.
   */
  private Vector enemies;
  /**
   * Set by the 103 button. The next refreshButtons shows toast bS once if the party list came back
   * empty, then clears the flag.
   */
  private boolean waitingForSelect;

  /**
   * Last sub-tab picked on tab 0. It is static, so a newly opened SocialDialog returns to the same
   * sub-tab.
   */
  private static int lastSelectedTab;
  /**
   * The player whose party request (16 or 23) waits for this player's answer.
   */
  public static String asker;
  /**
   * Row pitch for tabs 1 and 2. Their lists are 7 rows tall, 7 * 21 = 147 px.
   */
  private int rowHeight;
  /**
   * Per-row check boxes, [0] for friends and [1] for enemies, in the same order as those lists.
   */
  private ChannelCheckBox[][] rowWidgets;
  /**
   * Hit bars matching rowWidgets one to one. buildHitRegions moves them onto their rows on each
   * call.
   */
  private ScrollBar[][] rowSelectors;

  /**
   * friends on tab 1 and enemies on tab 2, set by selectTab. getCharName, the menus and draw read
   * row names from it.
   */
  private Vector currentList;
  /**
   * The player's own Char at index 0, followed by WorldScreen.charList.
   */
  private Vector characters;
  private String[] tabTitles;
  /**
   * When false, draw paints a plain frame titled bI and buildHitRegions drops the first inherited
   * region.
   */
  private boolean dialogVisible;

  /**
   * Builds all widgets first, then the lists, picks tab 0 and finally requests the friend and
   * enemy lists. Both filter check boxes must exist and hold their saved states before refreshSlot
   * and saveSlotStats read them.
   */
  public SocialDialog(AbstractMenuScreen g) {
    super(g, 5, Caption.sj);
    tabTitles = Caption.sn;
    dialogVisible = true;
    this.friends = new Vector();
    this.enemies = new Vector();
    this.quests = new Vector();
    this.characters = new Vector();
    this.screen = g;
    this.dialogActive = false;
    // Every position below is derived from this 300x220 size. For example, markAllButton sits at x
    // = 300 - 8 - 56 = 236, y = 220 - 27 = 193.
    setDialogSize(300, 220);
    this.contentPanel = new ItemListPanel3(
        new MenuData(1001, this.tabTitles), 4,
        getTitleHeight(),
        this.width - 8, 23, 66, this);
    this.markAllButton = addLabel(this.width - 8 - 56, this.height - 27,
        Caption.rG[2], this, 101, 15);
    this.markAllButton.setSize(54, 20);

    // Placed one button width further left, at x = 300 - 8 - 113 = 179, so it sits beside
    // markAllButton.
    this.unblockAllButton = addLabel(this.width - 8 - 113,
        this.height - 27, Caption.jb, this, 102, 15);
    this.unblockAllButton.setSize(54, 20);

    this.markOnlineCheckbox = addList(9, this.height - 26, Caption.jc, this, 104);
    this.markBlockedCheckbox = addList(79, this.height - 26, Caption.jd, this, 105);
    this.markBlockedCheckbox.checked = WorldScreen.getInstance().needsRepair;
    // Event 103 button at markAllButton's position. It is given to sub-tab 1, while markAllButton
    // goes to sub-tab 0.
    Button showLeaveAllButton = addLabel(this.width - 8 - 56, this.height - 27, Caption.je, this, 103, 15);
    showLeaveAllButton.setSize(54, 20);
    this.contentPanel.addChild(this.markAllButton, 0);
    this.contentPanel.addChild(this.unblockAllButton, 0);
    this.contentPanel.addChild(this.markOnlineCheckbox, 0);
    this.contentPanel.addChild(this.markBlockedCheckbox, 0);
    this.contentPanel.addChild(showLeaveAllButton, 1);
    // Sub-tab 0 needs three list bars, one per sub-tab; tabs 1 and 2 need one each.
    this.rowContainers = new ScrollBar[3][0];
    this.rowContainers[0] = new ScrollBar[3];
    this.rowContainers[1] = new ScrollBar[1];
    this.rowContainers[2] = new ScrollBar[1];
    // Row arrays are filled by refreshSlot ([0], friends) and saveSlotStats ([1], enemies).
    this.rowWidgets = new ChannelCheckBox[2][];
    this.rowSelectors = new ScrollBar[2][];
    // Event 1004 button, which acts on checked rows. The same button is added to both tab 1 and
    // tab 2.
    Button b = addLabel(this.width - 70,
        this.getTitleHeight() + getContentHeight() - 23,
        Caption.gx, this, 1004, 7);
    b.setSize(60, 20);
    addItem(b, 1);
    addItem(b, 2);
    // Event 1005 button, which acts on every priority-2 friend. It is on tab 1 only.
    Button b1 = addLabel(this.width - 134,
        getTitleHeight() + getContentHeight() - 23,
        Caption.po, this, 1005, 7);
    b1.setSize(60, 20);
    addItem(b1, 1);
    // Both filter check boxes report event 100. onCommand rebuilds both lists for it, whichever
    // box changed.
    this.showMeToFriendsCheckbox = createLabel(34,
        getTitleHeight() + getContentHeight() - 20,
        Caption.fZ, 100);
    // The saved filter is keyed by entity id, so each character keeps its own setting.
    this.showMeToFriendsCheckbox.checked = Binary.readBoolan("friend" + Char.gI().idEntity);
    addItem(this.showMeToFriendsCheckbox, 1);
    this.editModeCheckbox = createLabel(9,
        getTitleHeight() + getContentHeight() - 20,
        Caption.fZ, 100);
    this.editModeCheckbox.checked = Binary.readBoolan("enermy" + Char.gI().idEntity);
    addItem(this.editModeCheckbox, 2);
    // Empty-label control with event 1002 on tab 1. A press pushes an InputDialog2.
    addItem(addLabel(9, getTitleHeight() + getContentHeight() - 22,
        "", this, 1002, 65), 1);
    buildGuildList();
    buildQuestList();
    buildCharacterList();
    this.contentPanel.collectWidgets(getDefaultItems());
    refreshSlot();
    saveSlotStats();
    selectTab(0);
    refreshButtons();
    // Requests the lists. The reply lands in read's final branch, which refills friendEntries and
    // cacheList and calls refreshSlot and saveSlotStats again.
    Packet m = new Packet((byte) 43);
    m.send();
  }

  /**
   * Rebuilds tab 1 from WorldScreen.friendEntries. It keeps only pinned entries when the filter is
   * on, saves the filter, sorts with SortEntry.comparator, then creates a new ScrollBar plus one
   * check box and ForwardingBar per row. The row arrays are replaced, so earlier check marks are
   * dropped.
   */
  public final void refreshSlot() {
    this.friends.clear();
    if (this.showMeToFriendsCheckbox.checked) {
      for (int i = 0; i < WorldScreen.getInstance().friendEntries.size(); i++) {
        SortEntry sortEntry;
        if ((sortEntry = (SortEntry) WorldScreen.getInstance().friendEntries
            .elementAt(i)).pinned) {
          this.friends.add(sortEntry);
        }
      }
    } else {
      this.friends.addAll(WorldScreen.getInstance().friendEntries);
    }
    // Saved on every rebuild, including the one event 100 triggers, so the filter survives
    // reopening.
    Binary.writeBoolean("friend" + Char.gI().idEntity, this.showMeToFriendsCheckbox.checked);
    Collections.sort(this.friends, SortEntry.comparator);
    this.rowHeight = 21;
    // List box at x 8, y titleHeight + 8, width 300 - 18 = 282 and height 147, with itemCount =
    // friends.size(). Zero friends gives an empty bar and zero-length row arrays.
    this.rowContainers[1][0] = new ScrollBar((byte) 1, 8,
        getTitleHeight() + 8,
        this.width - 8 - 10, this.rowHeight * 7, this.rowHeight,
        this.friends.size());
    this.rowWidgets[0] = new ChannelCheckBox[this.friends.size()];
    this.rowSelectors[0] = new ScrollBar[this.friends.size()];
    for (int i = 0; i < this.friends.size(); i++) {
      // Row i's check box sits at y = 2 + i * itemSize inside the list. With a pitch of 21, row 3
      // is at 65.
      this.rowWidgets[0][i] = new ChannelCheckBox(2,
          2 + i * this.rowContainers[1][0].itemSize, "", this,
          0);
      // Hit bar sized to the check box and tied to the friend list's ScrollBar. buildHitRegions
      // places it and gives it event 8000 + i.
      this.rowSelectors[0][i] = new ForwardingBar((byte) 1,
          0, 0, this.rowWidgets[0][i].width,
          this.rowWidgets[0][i].height, this.rowWidgets[0][i].height, 1,
          this.rowContainers[1][0]);
    }
  }

  /**
   * Rebuilds tab 2 the same way refreshSlot rebuilds tab 1, from WorldScreen.cacheList. It keeps
   * only flagged entries when editModeCheckbox is on and sorts with SortableFlag.comparator.
   */
  public final void saveSlotStats() {
    this.enemies.clear();
    if (this.editModeCheckbox.checked) {
      for (int i = 0; i < WorldScreen.getInstance().cacheList
          .size(); i++) {
        SortableFlag flag;
        if ((flag = (SortableFlag) WorldScreen.getInstance().cacheList
            .elementAt(i)).flagged) {
          this.enemies.add(flag);
        }
      }
    } else {
      this.enemies.addAll(WorldScreen.getInstance().cacheList);
    }
    Binary.writeBoolean("enermy" + Char.gI().idEntity, this.editModeCheckbox.checked);
    Collections.sort(this.enemies, SortableFlag.comparator);
    this.rowHeight = 21;
    this.rowContainers[2][0] = new ScrollBar((byte) 1, 8,
        getTitleHeight() + 8,
        this.width - 8 - 10, this.rowHeight * 7, this.rowHeight,
        this.enemies.size());
    this.rowWidgets[1] = new ChannelCheckBox[this.enemies.size()];
    this.rowSelectors[1] = new ScrollBar[this.enemies.size()];
    // Same layout as the friend rows, tied to rowContainers[2][0].
    for (int i = 0; i < this.enemies.size(); i++) {
      this.rowWidgets[1][i] = new ChannelCheckBox(2,
          2 + i * this.rowContainers[2][0].itemSize, "", this,
          0);
      this.rowSelectors[1][i] =
          new ForwardingBar((byte) 1,
              0, 0, this.rowWidgets[1][i].width,
              this.rowWidgets[1][i].height, this.rowWidgets[1][i].height, 1,
              this.rowContainers[2][0]);
    }
  }

  /**
   * Sub-tab 0 list with one 22 px row per group member, in a 132 px box (six rows). It also copies
   * blackList.locked into the 104 check box.
   */
  private void buildGuildList() {
    this.rowContainers[0][0] = new ScrollBar((byte) 1, 8,
        getTitleHeight() + 26,
        this.width - 18, 132, 22,
        WorldScreen.getInstance().blackList.members.size());
    this.markOnlineCheckbox.checked = WorldScreen.getInstance().blackList.locked;
  }

  /**
   * Sub-tab 1 list sized to the parties last received in packet 45.
   */
  private void buildQuestList() {
    this.rowContainers[0][1] = new ScrollBar((byte) 1, 8,
        getTitleHeight() + 26, width -
        18, 132, 22, this.quests.size());
  }

  /**
   * Sub-tab 2 list. Because the player's own Char comes first, the count is charList.size() + 1.
   */
  private void buildCharacterList() {
    this.characters.clear();
    this.characters.add(Char.gI());
    this.characters.addAll(WorldScreen.getInstance().charList);
    this.rowContainers[0][2] = new ScrollBar((byte) 1, 8,
        getTitleHeight() + 26, this.width - 8 - 10,
        132, 22, this.characters.size());
  }

  /**
   * Recreates all three tab-0 list bars so their counts match current data, then relabels the
   * group buttons. read calls it after every party or party-list packet.
   */
  public final void refreshButtons() {
    buildGuildList();
    buildQuestList();
    buildCharacterList();
    String label;
    // In a non-empty group the unblock button shows jg for exactly one member and jb otherwise,
    // and it is usable. Outside a group it is inert.
    if (WorldScreen.getInstance().blackList != null && !WorldScreen.getInstance().blackList.isEmpty()) {
      if (WorldScreen.getInstance().blackList.members.size() == 1) {
        label = Caption.jg;
        this.unblockAllButton.label = label;
      } else {
        label = Caption.jb;
        this.unblockAllButton.label = label;
      }
      this.unblockAllButton.setSelected(false);
      label = Caption.jh;
      // Inside a group markAllButton reads jh. A press then switches tabs instead of sending 41
      // (see onPointerPressed).
      this.markAllButton.label = label;
    } else {
      this.unblockAllButton.setSelected(true);
      label = Caption.jf;
      this.markAllButton.label = label;
    }
    // Acts only after a 103 request. An empty party list produces one toast, and the flag is
    // cleared so later refreshes stay quiet.
    if (this.waitingForSelect && this.quests.size() == 0) {
      this.screen.showLargeToast(Caption.bS, -1);
      this.waitingForSelect = false;
    }
  }

  /**
   * The friends and the party as the server runs them. 43 and the requests that change the lists
   * (15, 22, 25, 76, 79, -18): short n friends, each string name, bool online, byte 2 for a close
   * friend (else 0); short n enemies, each string name, bool online. 45: byte n parties, each as
   * PartyRoster2.read reads it. 16 and 23: byte 0 and string name, that player invites this one
   * into its party (16) or asks to join this one's (23); or byte 1 and the party. 41, 42, 44, 46
   * and 47: the player's party as PartyRoster2.read reads it.
   */
  public static void read(Packet msg) {
    WorldScreen world = WorldScreen.getInstance();
    SocialDialog dialog = null;
    FriendListScreen list = null;
    // Scans the whole screen stack. If several screens of one type are present, the one with the
    // highest index is used.
    for (int i = 0; i < world.screenStack.size(); i++) {
      if (world.screenStack.elementAt(i) instanceof SocialDialog) {
        dialog = (SocialDialog) world.screenStack.elementAt(i);
      } else if (world.screenStack.elementAt(i) instanceof FriendListScreen) {
        list = (FriendListScreen) world.screenStack.elementAt(i);
      }
    }
    // Party list: dialog.quests is replaced only when a SocialDialog is open. Without one, the
    // party bytes are left unread.
    if (msg.type == 45) {
      if (dialog != null) {
        dialog.quests.clear();
        // The count is a signed byte, so a count of 0 or below leaves quests empty.
        for (int i = msg.readByte(); i > 0; i--) {
          dialog.quests.addElement(PartyRoster2.read(msg));
        }
        dialog.refreshButtons();
      }
    } else if (msg.type == 16 || msg.type == 23 || msg.type >= 41 && msg.type <= 47 && msg.type != 43) {
      // Short-circuit order matters: the leading byte is read only for 16 and 23, because 41 to 47
      // start directly with the party.
      if ((msg.type == 16 || msg.type == 23) && msg.readByte() == 0) {
        // Kept statically so the answer to the prompt can name the asking player.
        asker = msg.readString();
        // Fills the asker's name into partyInvite for 16 or partyAsk for 23, and shows it with id
        // 2023 or 2016. No party follows this form, hence the return.
        world.showMessage(Utlis.replaceAll(msg.type == 16 ? Caption.partyInvite : Caption.partyAsk, asker),
            msg.type == 16 ? 2023 : 2016, world);
        return;
      }
      // The party replaces the shared blackList even with no dialog open, so a dialog opened later
      // sees it.
      WorldScreen.blackList = PartyRoster2.read(msg);
      if (dialog != null) {
        dialog.refreshButtons();
      }
    } else {
      // Every other type is a list reply. Both shared lists are cleared and refilled in wire
      // order, friends first and then enemies, each behind a short count.
      WorldScreen.friendEntries.clear();
      for (int i = msg.readShort(); i > 0; i--) {
        SortEntry friend = new SortEntry();
        friend.label = msg.readString();
        friend.pinned = msg.readBool();
        // The byte is stored as sent. Tab 1 menus and drawing treat 2 and 1 specially.
        friend.priority = msg.readByte();
        WorldScreen.friendEntries.addElement(friend);
      }
      WorldScreen.cacheList.clear();
      for (int i = msg.readShort(); i > 0; i--) {
        WorldScreen.cacheList.addElement(new SortableFlag(msg.readString(), msg.readBool()));
      }
      // The shared vectors changed beneath both views, so each rebuilds its filtered rows and
      // scroll bars.
      if (dialog != null) {
        dialog.refreshSlot();
        dialog.saveSlotStats();
      }
      if (list != null) {
        list.refreshSlot();
        list.saveSlotStats();
      }
    }
  }

  @Override
  public final void onClose() {
    super.onClose();
  }

  @Override
  public final void onCommand(final int commandId, Object data, final BaseScreen g) {
    super.onCommand(commandId, data, g);
    if (this.options.selectedIndex == 0) {
      switch (commandId) {
        case 51: {
          MenuData menu = (MenuData) data;
          try {
            // menuId carries the row the menu was opened on. getPlayerAt turns it into a group
            // member (sub-tab 0) or a party's first member (sub-tab 1).
            ItemInfo item = getPlayerAt(menu.menuId);
            WorldScreen.sendTradeText(item.name);
            return;
          } catch (Exception e) {
            Utlis.println(e);
            return;
          }
        }
        case 52:
          handleView((MenuData) data);
          return;
        case 53:
          handleFollow((MenuData) data);
          return;
        case 54:
          handleAddFriend((MenuData) data);
          return;
        case 55: {
          MenuData menu = (MenuData) data;
          try {
            ItemInfo item = getPlayerAt(menu.menuId);
            WorldScreen.sendJoinParty(item.name);
            return;
          } catch (Exception e) {
            Utlis.println(e);
            return;
          }
        }
        case 56: {
          MenuData menu = (MenuData) data;
          try {
            ItemInfo item = getPlayerAt(menu.menuId);
            // Offered only to a group leader on sub-tab 0. Sends 46 with the member's name; case
            // 57 sends 47 the same way. read treats both replies as the updated party.
            Packet m = new Packet((byte) 46);
            m.writeString(item.name);
            m.send();
            return;
          } catch (Exception e) {
            Utlis.println(e);
            return;
          }
        }
        case 57: {
          MenuData menu = (MenuData) data;
          try {
            ItemInfo item = getPlayerAt(menu.menuId);
            Packet m = new Packet((byte) 47);
            m.writeString(item.name);
            m.send();
            return;
          } catch (Exception e) {
            Utlis.println(e);
            return;
          }
        }
        case 104:
          try {
            // Sent when check box 104 changes. The reply, type 42, is read as the player's party.
            Packet m = new Packet((byte) 42);
            m.send();
            return;
          } catch (Exception e) {
            Utlis.println(e);
            return;
          }
        case 105: {
          boolean checked = this.markBlockedCheckbox.checked;
          this.markBlockedCheckbox.checked = checked;
          // Stores the check box state in WorldScreen.needsRepair, the value the constructor
          // loaded it from.
          WorldScreen.getInstance().needsRepair = this.markBlockedCheckbox.checked;
          return;
        }
        case 106:
          // Rebuilds the three tab-0 list bars so their counts follow the current data.
          buildGuildList();
          buildQuestList();
          buildCharacterList();
          return;
        case 2002: {
          // On the character sub-tab, menuId indexes characters, where index 0 is the player. That
          // row never gets a menu.
          Char c = (Char) this.characters.get(((MenuData) data).menuId);
          try {
            WorldScreen.sendChatRequest(c.name);
            return;
          } catch (Exception e) {
            Utlis.println(e);
            return;
          }
        }
        case 2003: {
          Char c = (Char) this.characters.get(((MenuData) data).menuId);
          try {
            // Shows the full frame, resets the list, switches to the last tab and enters chat mode
            // with the name. handleFollow does the same for group and party rows.
            this.dialogVisible = true;
            resetList();
            selectTab(getLastIndex());
            WorldScreen.getInstance().enterChatMode(c.name, this);
            return;
          } catch (Exception e) {
            Utlis.println(e);
            return;
          }
        }
        case 2004: {
          Char c = (Char) this.characters.get(((MenuData) data).menuId);
          try {
            WorldScreen.sendAddFriend(c.name);
            return;
          } catch (Exception e) {
            Utlis.println(e);
            return;
          }
        }
        case 2005:
          handleUnblock((MenuData) data);
          return;
        case 2006:
          handleBlock((MenuData) data);
          return;
        case 2007:
          handleInvite((MenuData) data);
          return;
        case 2008:
          handleRemove((MenuData) data);
          return;
        case 2009:
          // Removal for group or party rows. Unlike 2008, it resolves the name through
          // getPlayerAt.
          WorldScreen.sendRemove(getPlayerAt(((MenuData) data).menuId).name);
          break;
        default:
          break;
      }
      return;
    }
    switch (commandId) {
      // A filter check box changed. Both lists are rebuilt, and that also saves both filter
      // states.
      case 100:
        refreshSlot();
        saveSlotStats();
        return;
      case 106:
        return;
      // On tab 1, sends 79 with the friend's label. The tab 1 menu offers 2000 only for priority-2
      // friends.
      case 2000: {
        MenuData menu = (MenuData) data;
        try {
          if (this.options.selectedIndex != 1) {
            if (this.options.selectedIndex == 2) {
              Char c = (Char) this.characters.elementAt(menu.menuId);
              Packet m = new Packet((byte) 79);
              m.writeString(c.name);
              m.send();
            }
            return;
          }
          SortEntry entry = (SortEntry) this.friends.elementAt(menu.menuId);
          Packet m = new Packet((byte) 79);
          m.writeString(entry.label);
          m.send();
          return;
        } catch (Exception e) {
          Utlis.println(e);
          return;
        }
      }
      // Sends 76 on tab 1 or -18 on tab 2, with the row name from getCharName. Buttons 1004 and
      // 1005 send the same packets through setModeForSlot.
      case 2001: {
        MenuData menu = (MenuData) data;
        try {
          if (this.options.selectedIndex != 1) {
            if (this.options.selectedIndex == 2) {
              Packet m = new Packet((byte) -18);
              m.writeString(getCharName(menu.menuId));
              m.send();
            }
            return;
          }
          Packet m = new Packet((byte) 76);
          m.writeString(getCharName(menu.menuId));
          m.send();
          return;
        } catch (Exception e) {
          Utlis.println(e);
          return;
        }
      }
      case 2002:
        handleView((MenuData) data);
        return;
      case 2003:
        handleFollow((MenuData) data);
        return;
      case 2004:
        handleAddFriend((MenuData) data);
        return;
      case 2005:
        handleUnblock((MenuData) data);
        return;
      case 2006:
        handleBlock((MenuData) data);
        return;
      case 2007:
        handleInvite((MenuData) data);
        return;
      case 2008:
        handleRemove((MenuData) data);
        break;
      default:
        break;
    }
  }

  /**
   * On tab 0 the index points into characters, because only the character menu offers 2008. On
   * other tabs it goes through getCharName.
   */
  private void handleRemove(MenuData menu) {
    if (this.options.selectedIndex == 0) {
      Char c;
      c = (Char) this.characters.elementAt(menu.menuId);
      WorldScreen.sendRemove(c.name);
    } else {
      WorldScreen.sendRemove(getCharName(menu.menuId));
    }
  }

  /**
   * Same index rule as handleRemove: characters on tab 0, getCharName elsewhere. The chosen name
   * goes to sendInvite.
   */
  private void handleInvite(MenuData menu) {
    if (this.options.selectedIndex == 0) {
      Char c;
      c = (Char) this.characters.elementAt(menu.menuId);
      WorldScreen.sendInvite(c.name);
    } else {
      WorldScreen.sendInvite(getCharName(menu.menuId));
    }
  }

  /**
   * Same index rule as handleRemove, sending to sendTradeText. Errors are logged.
   */
  private void handleBlock(MenuData menu) {
    try {
      if (this.options.selectedIndex != 0) {
        WorldScreen.sendTradeText(getCharName(menu.menuId));
      } else {
        Char c = (Char) this.characters.elementAt(menu.menuId);
        WorldScreen.sendTradeText(c.name);
      }
    } catch (Exception e) {
      Utlis.println(e);
    }
  }

  /**
   * Same index rule as handleRemove, sending to sendRequestText. Errors are logged.
   */
  private void handleUnblock(MenuData menu) {
    try {
      if (this.options.selectedIndex != 0) {
        WorldScreen.sendRequestText(getCharName(menu.menuId));
      } else {
        Char c = (Char) this.characters.elementAt(menu.menuId);
        WorldScreen.sendRequestText(c.name);
      }
    } catch (Exception e) {
      Utlis.println(e);
    }
  }

  @Override
  public final void onAction(int action) {
  }

  @Override
  public final void onPointerPressed(GuiEvent event, int x, int y) {
    super.onPointerPressed(event, x, y);
    if (this.options.selectedIndex == 0) {
      switch (event.type) {
        case 101:
          // Inside a non-empty group it switches to the last tab and selects mode 5 and item 3
          // there. Outside a group it sends 41, whose reply read stores as blackList.
          if (WorldScreen.getInstance().blackList != null && !WorldScreen.getInstance().blackList.isEmpty()) {
            this.dialogVisible = true;
            resetList();
            selectTab(getLastIndex());
            this.modeSelector.options.selectedIndex = 5;
            this.itemList.setSelectedIndex(3);
            reloadSelection();
            return;
          }
          try {
            Packet m = new Packet((byte) 41);
            m.send();
            return;
          } catch (Exception e) {
            Utlis.println(e);
            return;
          }
        case 102:
          try {
            // Sends 44. read treats the reply as the player's party and refreshes the buttons.
            Packet m = new Packet((byte) 44);
            m.send();
            return;
          } catch (Exception e) {
            Utlis.println(e);
            return;
          }
        case 103:
          // Arms the empty-list toast in refreshButtons, then requests the party list with packet
          // 45.
          this.waitingForSelect = true;
          openTutorial();
          return;
        case 1001:
          if (event.target.hoverIndex >= 0) {
            // Stored statically so selectTab and later dialogs reopen this sub-tab.
            lastSelectedTab = event.target.hoverIndex;
            this.contentPanel.setSelectedIndex(event.target.hoverIndex);
            refreshTab();
            return;
          }
          break;
        case 1003:
          if (event.target.hoverIndex >= 0) {
            int menuY = y;
            int menuX = x;
            int index = event.target.hoverIndex;
            Vector items = new Vector();
            // Character sub-tab: the player's own entry at index 0 gets no menu. Entry 2005 reads
            // dF when the player leads a group that lacks this character and bI when in no group;
            // it is left out otherwise.
            if (this.contentPanel.model.selectedIndex == 2) {
              Char c;
              if (!(c = (Char) this.characters.elementAt(index)).equals(Char.gI())) {
                if (WorldScreen.getInstance().blackList != null && !WorldScreen.getInstance().blackList.isEmpty()) {
                  if (WorldScreen.getInstance().blackList.isLeader() && !WorldScreen.getInstance().blackList.hasMember(c.name)) {
                    items.addElement(new NamedItem(2005, Caption.dF));
                  }
                } else {
                  items.addElement(new NamedItem(2005, Caption.bI));
                }
                items.addElement(new NamedItem(2006, Caption.F));
                items.addElement(new NamedItem(2002, Caption.B));
                items.addElement(new NamedItem(2003, Caption.cl));
                items.addElement(new NamedItem(2004, Caption.db));
                items.addElement(new NamedItem(2008, Caption.oC));
              }
            } else {
              ItemInfo item;
              // Group and party rows: the player's own name gets no menu. Kick (56) and 57 are
              // added only for a group leader on sub-tab 0, and 51 only for names that are not
              // already friends.
              if (!(item = getPlayerAt(index)).name.equals(Char.gI().name)) {
                if (this.contentPanel.model.selectedIndex == 0 && WorldScreen.getInstance().blackList != null
                    && WorldScreen.getInstance().blackList.isLeader()) {
                  items.addElement(new NamedItem(56, Caption.jl));
                  items.addElement(new NamedItem(57, Caption.jm));
                }
                if (!WorldScreen.getInstance().isFriend(item.name)) {
                  items.addElement(new NamedItem(51, Caption.dD));
                }
                items.addElement(new NamedItem(52, Caption.B));
                items.addElement(new NamedItem(53, Caption.cl));
                items.addElement(new NamedItem(54, Caption.db));
                items.addElement(new NamedItem(2009, Caption.oC));
                PartyRoster2 party;
                // Join (55) is offered only on the party sub-tab, only when the player is in no
                // group, and only for parties that are neither full nor locked.
                if (this.contentPanel.model.selectedIndex == 1
                    && (WorldScreen.getInstance().blackList == null || WorldScreen.getInstance().blackList.isEmpty())
                    && !(party = (PartyRoster2) this.quests.elementAt(index)).isFull() && !party.locked) {
                  items.addElement(new NamedItem(55, Caption.jn));
                }
              }
            }
            // Splits the entries into parallel label and id arrays. MenuData also carries the row
            // index, so onCommand can find the row again.
            if (items.size() > 0) {
              String[] labels = new String[items.size()];
              short[] ids = new short[items.size()];
              for (int i = 0; i < items.size(); i++) {
                NamedItem namedItem = (NamedItem) items.elementAt(i);
                labels[i] = namedItem.label;
                ids[i] = (short) namedItem.rank;
              }
              // The menu opens 25 px right of the press point.
              this.tooltip = createQuestChooseMenu(this, menuX + 25, menuY, new MenuData(index, ids, labels));
            }
          }
          break;
        default:
          break;
      }
      return;
    }
    // Row check boxes report their row index offset by 8000.
    if (event.type >= 8000 && event.type < 9000) {
      int row = event.type - 8000;
      // rowWidgets is indexed by tab - 1. On tab 1, event 8003 flips rowWidgets[0][3].
      this.rowWidgets[this.options.selectedIndex - 1][row].checked = !this.rowWidgets[this.options.selectedIndex - 1][row].checked;
      return;
    }
    switch (event.type) {
      case 1001:
        if (event.target.hoverIndex >= 0) {
          // Unlike tab 0, this does not update lastSelectedTab.
          this.contentPanel.setSelectedIndex(event.target.hoverIndex);
          refreshTab();
          return;
        }
        break;
      case 1002:
        this.screen.pushScreen(new InputDialog2(this.screen, this));
        return;
      case 1003:
        if (event.target.hoverIndex >= 0) {
          int index = event.target.hoverIndex;
          int menuY = y;
          int menuX = x;
          Vector items = new Vector();
          if (this.options.selectedIndex == 1) {
            SortEntry entry;
            // Priority 2 gets 2000 and 2001 (gd), priority below 2 gets 2001 (ge), and other
            // values get neither. Example: a priority-2 friend while the player is in no group
            // yields ids 2000, 2001, 2005, 2002, 2003, 2004, 2008.
            if ((entry = (SortEntry) this.friends.elementAt(index)).priority == 2) {
              items.addElement(new NamedItem(2000, Caption.gc));
              items.addElement(new NamedItem(2001, Caption.gd));
            }
            if (entry.priority < 2) {
              items.addElement(new NamedItem(2001, Caption.ge));
            }
            if (WorldScreen.getInstance().blackList != null && !WorldScreen.getInstance().blackList.isEmpty()) {
              if (WorldScreen.getInstance().blackList.isLeader() && !WorldScreen.getInstance().blackList.hasMember(entry.label)) {
                items.addElement(new NamedItem(2005, Caption.dF));
              }
            } else {
              items.addElement(new NamedItem(2005, Caption.dE));
            }
            items.addElement(new NamedItem(2002, Caption.dG));
            items.addElement(new NamedItem(2003, Caption.cl));
            items.addElement(new NamedItem(2004, Caption.db));
            items.addElement(new NamedItem(2008, Caption.oC));
          } else if (this.options.selectedIndex == 2) {
            // Reads from currentList, which selectTab points at enemies on this tab.
            SortableFlag flag = (SortableFlag) this.currentList.elementAt(index);
            items.addElement(new NamedItem(2001, Caption.gf));
            if (WorldScreen.getInstance().blackList != null && !WorldScreen.getInstance().blackList.isEmpty()) {
              if (WorldScreen.getInstance().blackList.isLeader() && !WorldScreen.getInstance().blackList.hasMember(flag.label)) {
                items.addElement(new NamedItem(2005, Caption.dF));
              }
            } else {
              items.addElement(new NamedItem(2005, Caption.bI));
            }
            items.addElement(new NamedItem(2002, Caption.dG));
            items.addElement(new NamedItem(2003, Caption.cl));
            items.addElement(new NamedItem(2004, Caption.db));
            items.addElement(new NamedItem(2008, Caption.oC));
          }
          if (items.size() > 0) {
            String[] labels = new String[items.size()];
            short[] ids = new short[items.size()];
            for (int i = 0; i < items.size(); i++) {
              NamedItem namedItem = (NamedItem) items.elementAt(i);
              labels[i] = namedItem.label;
              ids[i] = (short) namedItem.rank;
            }
            this.tooltip = createQuestChooseMenu(this, menuX + 25, menuY, new MenuData(index, ids, labels));
          }
          return;
        }
        break;
      case 1004: {
        // Sends one request per checked row through setModeForSlot. If no row is checked, it shows
        // the or toast instead.
        int count = 0;
        for (int i = 0; i < this.rowWidgets[this.options.selectedIndex - 1].length; i++) {
          if (this.rowWidgets[this.options.selectedIndex - 1][i].checked) {
            setModeForSlot(i);
            count++;
          }
        }
        if (count == 0) {
          DataCenter.gI().currentScreen.showLargeToast(Caption.or, -65536);
        }
        return;
      }
      case 1005: {
        // Acts on every priority-2 friend, checked or not, and reports the count by putting it
        // into pp. setModeForSlot reads names from currentList, which is friends on tab 1, so the
        // indexes line up.
        int count = 0;
        for (int i = 0; i < this.friends.size(); i++) {
          if (((SortEntry) this.friends.get(i)).priority == 2) {
            setModeForSlot(i);
            count++;
          }
        }
        DataCenter.gI().currentScreen.showLargeToast(Utlis.replaceAll(Caption.pp, String.valueOf(count)), -1);
        break;
      }
      default:
        break;
    }
  }

  /**
   * Sends 76 on tab 1 or -18 on tab 2 with the name at index. Any other tab sends nothing.
   */
  private void setModeForSlot(int index) {
    try {
      if (this.options.selectedIndex != 1) {
        if (this.options.selectedIndex == 2) {
          Packet m = new Packet((byte) -18);
          m.writeString(getCharName(index));
          m.send();
        }
        return;
      }
      Packet m = new Packet((byte) 76);
      m.writeString(getCharName(index));
      m.send();
    } catch (Exception e) {
      Utlis.println(e);
    }
  }

  /**
   * Returns the label at index in currentList, read as a SortEntry on tab 1 or a SortableFlag on
   * tab 2. Any other tab, or a failed lookup, gives the empty string.
   */
  private String getCharName(int index) {
    try {
      if (this.options.selectedIndex == 1) {
        return ((SortEntry) this.currentList.elementAt(index)).label;
      }
      if (this.options.selectedIndex != 2) {
        return "";
      }
      return ((SortableFlag) this.currentList.elementAt(index)).label;
    } catch (Exception e) {
      Utlis.println(e);
      return "";
    }
  }

  @Override
  public final void selectTab(int i) {
    super.selectTab(i);
    // The check skips the body until contentPanel has been assigned.
    if (this.contentPanel != null) {
      // Tab 0 restores the remembered sub-tab. For the party sub-tab this also requests the party
      // list.
      if (this.options.selectedIndex == 0) {
        this.contentPanel.setSelectedIndex(lastSelectedTab);
        refreshTab();
      }

      if (this.options.selectedIndex == 1)
        this.currentList = this.friends;
      // The return means tab 2 never reaches the last-tab check below.
      if (this.options.selectedIndex == 2) {
        this.currentList = this.enemies;
        return;
      }
      // On the last tab it selects item 3 and reloads it, as the 101 button does.
      if (this.options.selectedIndex == getLastIndex()) {
        this.itemList.setSelectedIndex(3);
        reloadSelection();
      }
    }
  }

  /**
   * Only the party sub-tab triggers a request: packet 45, whose reply refills quests.
   */
  private void refreshTab() {
    if (this.contentPanel != null) {
      switch (this.contentPanel.model.selectedIndex) {
        case 1:
          openTutorial();
          break;
        default:
          break;
      }
    }
  }

  @Override
  public final Vector buildHitRegions() {
    // Tab 0 adds the sub-tab strip and the active sub-list as event 1003. Tabs 1 and 2 add the
    // fully visible row check boxes as 8000 + row, then the list itself as 1003.
    Vector regions = super.buildHitRegions();
    if (!dialogVisible) {
      // Drops the first region built by the parent while the plain frame is shown.
      regions.removeElementAt(0);
    }

    if (this.options.selectedIndex == 0) {
      regions.addElement(this.contentPanel.getHoveredEvent());
      regions.addElement(
          this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].createEvent(1003, this));
    } else if (this.options.selectedIndex < 3) {
      for (int i = 0; i < this.rowSelectors[this.options.selectedIndex - 1].length; i++) {
        // Row i's position on screen is the list origin plus the check box's own cx/cy, minus the
        // scroll offset. Example with a 21 px pitch: row 4 has cy 86, and scrolled by 42 it sits
        // 44 px below the list top.
        int rowX = this.rowContainers[this.options.selectedIndex][0].cx + this.rowWidgets[this.options.selectedIndex - 1][i].cx;
        int rowY = this.rowContainers[this.options.selectedIndex][0].cy + this.rowWidgets[this.options.selectedIndex - 1][i].cy
            - this.rowContainers[this.options.selectedIndex][0].offset;
        // Only rows fully inside the visible list area get a hit region.
        if (Utlis.inRange(this.rowContainers[this.options.selectedIndex][0].cx,
            this.rowContainers[this.options.selectedIndex][0].cy,
            this.rowContainers[this.options.selectedIndex][0].cx
                + this.rowContainers[this.options.selectedIndex][0].width,
            this.rowContainers[this.options.selectedIndex][0].cy
                + this.rowContainers[this.options.selectedIndex][0].height,
            rowX, rowY)
            && Utlis.inRange(
                this.rowContainers[this.options.selectedIndex][0].cx,
                this.rowContainers[this.options.selectedIndex][0].cy,
                this.rowContainers[this.options.selectedIndex][0].cx
                    + this.rowContainers[this.options.selectedIndex][0].width,
                this.rowContainers[this.options.selectedIndex][0].cy
                    + this.rowContainers[this.options.selectedIndex][0].height,
                rowX + this.rowWidgets[this.options.selectedIndex - 1][i].width,
                rowY + this.rowWidgets[this.options.selectedIndex - 1][i].height)) {
          // Moves the shared hit bar onto the row, so its region matches where the check box is
          // drawn.
          this.rowSelectors[this.options.selectedIndex - 1][i].cx = (short) rowX;
          this.rowSelectors[this.options.selectedIndex - 1][i].cy = (short) rowY;
          regions.addElement(this.rowSelectors[this.options.selectedIndex - 1][i].createEvent(i + 8000, this));
        }
      }

      regions.addElement(this.rowContainers[this.options.selectedIndex][0].createEvent(1003, this));
    }

    return regions;
  }

  @Override
  public final void draw(CanvasRenderer g) {
    // Saved so the origin can be restored after the plain frame's title is drawn.
    int offsetX = g.offsetX;
    int offsetY = g.offsetY;
    if (dialogVisible) {
      super.draw(g);
    } else {
      this.drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height, "", (byte) 2, this.dialogActive);
      saveRestoreTransform(g, this.cx, this.cy);
      mFont.drawText(mFont.fontSmall, g, Caption.bI, this.width / 2, 15, 2, -2560, 0);
      saveRestoreTransform(g, offsetX, offsetY);
    }

    if (this.options.selectedIndex == 0) {
      this.contentPanel.draw(g);
      saveRestoreTransform(g, this.cx + 4, this.cy + this.getTitleHeight() + 22);
      // List frame 48 px shorter than the content area, leaving room for the sub-tab strip and the
      // bottom controls.
      drawDialogFrameSimple(g, -1, 0, this.width - 8 + 1, this.getContentHeight() - 48, 4, 55, 56);
      drawChild(g, this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex]);
      switch (this.contentPanel.model.selectedIndex) {
        case 0:
          // Draws only rows that isVisibleIndex accepts. Each row is a framed box at y = i *
          // itemSize holding a 40 px icon and a line built from rG captions, name, value and class
          // name.
          for (int i = 0; i < this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemCount; i++) {
            if (this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].isVisibleIndex(i)) {
              try {
                // The hovered row gets a filled rectangle inset by 1 px, drawn before the row
                // frame.
                if (i == this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].hoverIndex) {
                  g.setOpaqueTint(-3640790);
                  g.drawSolidRect(1,
                      1 + i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize,
                      this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].width - 2,
                      this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize - 3);
                }

                ItemInfo member = (ItemInfo) WorldScreen.getInstance().blackList.members.elementAt(i);
                this.drawDialogFrame(g, 0,
                    i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize,
                    this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].width,
                    this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize - 2,
                    -13, 84, 5, 1, 1);
                GraphicsUtil.drawRegion(g, member.getIconValue(), 0, 6,
                    i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize + 3, 40);
                int color = i == this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].hoverIndex
                    ? -2560
                    : -1;
                int textX = 25;
                int textY = i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize + 9;
                // A pressed row shifts its text 1 px right and down, except the player's own
                // entry.
                if (i == this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].pressIndex && !member.name.equals(Char.gI().name)) {
                  textX++;
                  textY++;
                }

                mFont.drawTextSimple(mFont.fontLarge, g,
                    Caption.rG[3] + " " + member.name + ", " + Caption.rG[5] + " " + member.attack + ", "
                        + Caption.rG[4] + " " + DataCenter.gI().DataNameChar[member.type].name, textX, textY, 0,
                    color);
                // The first group member gets the ji tag at the right edge.
                if (i == 0) {
                  mFont.drawTextSimple(mFont.fontLarge, g, "(" + Caption.ji + ")",
                      this.width - 8 - 18,
                      i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize + 10,
                      1, -7812062);
                }
              } catch (Exception e) {
              }
            }
          }
          break;
        case 1:
          for (int i = 0; i < this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemCount; i++) {
            if (this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].isVisibleIndex(i)) {
              try {
                if (i == this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].hoverIndex) {
                  g.setOpaqueTint(-3640790);
                  g.drawSolidRect(1,
                      1 + i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize,
                      this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].width - 2,
                      this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize - 3);
                }

                PartyRoster2 party;
                // Each party is represented by its first member.
                ItemInfo leader = (ItemInfo) (party = (PartyRoster2) this.quests.elementAt(i)).members.firstElement();
                this.drawDialogFrame(g, 0,
                    i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize,
                    this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].width,
                    this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize - 2,
                    -13, 84, 5, 1, 1);
                GraphicsUtil.drawRegion(g, leader.getIconValue(), 0, 6,
                    i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize + 3, 40);
                int color = i == this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].hoverIndex
                    ? -2560
                    : -1;
                int textX = 25;
                int textY = i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize + 9;
                if (i == this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].pressIndex && !leader.name.equals(Char.gI().name)) {
                  textX++;
                  textY++;
                }

                mFont.drawTextSimple(mFont.fontLarge, g,
                    Caption.rG[3] + " " + leader.name + ", " + Caption.rG[5] + " " + leader.attack + ", "
                        + Caption.rG[4] + " " + DataCenter.gI().DataNameChar[leader.type].name, textX, textY, 0,
                    color);
                int textLeft;
                // A full party shows jj. Otherwise the row shows "(" followed by memberCount and
                // jk. textLeft is then used to place the lock sprite 18 px left of that text.
                if (party.isFull()) {
                  int textRight;
                  mFont.drawTextSimple(mFont.fontLarge, g, Caption.jj, textRight = this.width - 8 - 18,
                      i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize + 10,
                      1, -65536);
                  textLeft = textRight - mFont.getTextWidth(mFont.fontLarge, Caption.jj);
                } else {
                  int textRight;
                  mFont.drawTextSimple(mFont.fontLarge, g, "(" + party.memberCount + Caption.jk,
                      textRight = this.width - 8 - 18,
                      i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize + 10,
                      1, -1);
                  textLeft = textRight - mFont.getTextWidth(mFont.fontLarge, Caption.jk);
                }

                // Locked parties get sprite 44 before the count text.
                if (party.locked) {
                  SpriteDrawer.drawSprite(g, 44, 0, textLeft - 18, textY - 4, 0);
                }
              } catch (Exception e) {
              }
            }
          }
          break;
        case 2:
          // Here one try wraps the whole loop, so an exception ends the remaining rows. Sub-tabs 0
          // and 1 have a try per row instead.
          try {
            for (int i = 0; i < this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemCount; i++) {
              if (this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].isVisibleIndex(i)) {
                if (i == this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].hoverIndex) {
                  g.setOpaqueTint(-3640790);
                  g.drawSolidRect(1,
                      1 + i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize,
                      this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].width - 2,
                      this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize - 3);
                }

                Char c = (Char) this.characters.get(i);
                this.drawDialogFrame(g, 0,
                    i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize,
                    this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].width,
                    this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize - 2,
                    -13, 84, 5, 1, 1);
                // Characters take their icon from DataIconChar by idChar and show level() rather
                // than a stored value.
                GraphicsUtil.drawRegion(g, DataCenter.gI().DataIconChar[c.idChar].iconId, 0, 6,
                    i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize + 3, 40);
                int color = (i == this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].hoverIndex)
                    ? -2560
                    : -1;
                int textX = 25;
                int textY = i * this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].itemSize + 9;
                if (i == this.rowContainers[this.options.selectedIndex][this.contentPanel.model.selectedIndex].pressIndex && !c.name.equals(Char.gI().name)) {
                  textX++;
                  textY++;
                }

                mFont.drawTextSimple(mFont.fontLarge, g,
                    Caption.rG[3] + " " + c.name + ", " + Caption.rG[5] + " " + c.level() + ", "
                        + Caption.rG[4] + " " + DataCenter.gI().DataNameChar[c.idClass].name, textX, textY,
                    0, color);
              }
            }
            break;
          } catch (Exception e) {
            break;
          }
        default:
          break;
      }
      clearBackground(g);
      saveRestoreTransform(g, this.cx + 4, this.cy + this.getTitleHeight());
      if (this.contentPanel.model.selectedIndex == 2) {
        // Character sub-tab footer shows ga and the character count, then returns.
        mFont.drawTextSimple(mFont.fontLarge, g, Caption.ga + this.characters.size(), 10, this.getContentHeight() - 10, 0, -1);
        return;
      }
    } else if (options.selectedIndex <= 2) {
      saveRestoreTransform(g, this.cx + 4, this.cy + this.getTitleHeight());
      // Frame 26 px shorter than the content area, leaving room for the bottom row of controls.
      drawDialogFrameSimple(g, -1, 0, this.width - 8 + 1, this.getContentHeight() - 26, 4, 55, 56);
      drawChild(g, this.rowContainers[this.options.selectedIndex][0]);

      for (int i = 0; i < this.rowContainers[this.options.selectedIndex][0].itemCount; i++) {
        if (this.rowContainers[this.options.selectedIndex][0].isVisibleIndex(i)) {
          if (i == this.rowContainers[this.options.selectedIndex][0].hoverIndex) {
            g.setOpaqueTint(13136426);
            g.drawSolidRect(0, i * this.rowContainers[this.options.selectedIndex][0].itemSize,
                this.rowContainers[this.options.selectedIndex][0].width,
                this.rowContainers[this.options.selectedIndex][0].itemSize - 1);
            g.drawSolidRect(0, i * this.rowContainers[this.options.selectedIndex][0].itemSize,
                this.rowContainers[this.options.selectedIndex][0].width,
                this.rowContainers[this.options.selectedIndex][0].itemSize - 1);
          }

          switch (this.options.selectedIndex) {
            case 1: {
              SortEntry entry = (SortEntry) this.currentList.elementAt(i);
              try {
                // Icon by state: sprite 302 when pinned, 304 when priority is 1, 303 otherwise.
                // Names of priority-2 friends get gb appended.
                if (entry.pinned) {
                  SpriteDrawer.drawSprite(g, 302, 0, 22, 6 + i * this.rowContainers[this.options.selectedIndex][0].itemSize, 20);
                } else if (entry.priority == 1) {
                  SpriteDrawer.drawSprite(g, 304, 0, 22, 6 + i * this.rowContainers[this.options.selectedIndex][0].itemSize, 20);
                } else {
                  SpriteDrawer.drawSprite(g, 303, 0, 22, 6 + i * this.rowContainers[this.options.selectedIndex][0].itemSize, 20);
                }

                // A pressed row draws its text at (35, 10) instead of (34, 11), a 1 px shift.
                if (i == this.rowContainers[this.options.selectedIndex][0].pressIndex) {
                  mFont.drawTextWithOutline(mFont.fontLarge, g,
                      entry.label + (entry.priority == 2 ? Caption.gb : ""), 35,
                      10 + i * this.rowContainers[this.options.selectedIndex][0].itemSize, 0, -3089954, -16777216);
                } else {
                  mFont.drawTextWithOutline(mFont.fontLarge, g,
                      entry.label + (entry.priority == 2 ? Caption.gb : ""), 34,
                      11 + i * this.rowContainers[this.options.selectedIndex][0].itemSize, 0, -3089954, -16777216);
                }

                // The check box is drawn in row coordinates: the origin moves by its cx/cy, then
                // returns to the saved offsets.
                int rowOffsetX = g.offsetX;
                int rowOffsetY = g.offsetY;
                saveRestoreTransform(g, rowOffsetX + this.rowWidgets[0][i].cx, rowOffsetY + this.rowWidgets[0][i].cy);
                this.rowWidgets[0][i].draw(g);
                saveRestoreTransform(g, rowOffsetX, rowOffsetY);
                break;
              } catch (Exception e) {
                Utlis.println(e);
                break;
              }
            }
            case 2: {
              SortableFlag flag;
              // Enemies use sprite 302 when flagged and 304 otherwise.
              if ((flag = (SortableFlag) this.currentList.elementAt(i)).flagged) {
                SpriteDrawer.drawSprite(g, 302, 0, 22, 6 + i * this.rowContainers[this.options.selectedIndex][0].itemSize, 20);
              } else {
                SpriteDrawer.drawSprite(g, 304, 0, 22, 6 + i * this.rowContainers[this.options.selectedIndex][0].itemSize, 20);
              }

              if (i == this.rowContainers[this.options.selectedIndex][0].pressIndex) {
                mFont.drawTextWithOutline(mFont.fontLarge, g, flag.label, 35, 10 + i * this.rowContainers[this.options.selectedIndex][0].itemSize, 0, -1, -16777216);
              } else {
                mFont.drawTextWithOutline(mFont.fontLarge, g, flag.label, 34, 11 + i * this.rowContainers[this.options.selectedIndex][0].itemSize, 0, -1, -16777216);
              }

              int rowOffsetX = g.offsetX;
              int rowOffsetY = g.offsetY;
              saveRestoreTransform(g, rowOffsetX + this.rowWidgets[1][i].cx,
                  rowOffsetY + this.rowWidgets[1][i].cy);
              this.rowWidgets[1][i].draw(g);
              saveRestoreTransform(g, rowOffsetX, rowOffsetY);
              break;
            }
            default:
              break;
          }
        }
      }

      clearBackground(g);
      saveRestoreTransform(g, this.cx + 4, this.cy + this.getTitleHeight());
      switch (this.options.selectedIndex) {
        case 1:
          // Footer with ob and the list size at x = 108 + 4 = 112, then the scroll track drawn at
          // (-17, -40).
          mFont.drawTextSimple(mFont.fontLarge, g, Caption.ob + this.currentList.size(), 108 + 4, this.getContentHeight() - 13, 0, -1);
          this.rowContainers[this.options.selectedIndex][0].renderScrollTrackAt(g, -17, -40);
          return;
        case 2:
          mFont.drawTextSimple(mFont.fontLarge, g, Caption.ob + this.currentList.size(), 108 + 4, this.getContentHeight() - 13, 0, -1);
          this.rowContainers[this.options.selectedIndex][0].renderScrollTrackAt(g, -17, -40);
          break;
        default:
          break;
      }
    }
  }

  @Override
  public final void update4() {
    super.update4();
    // On tab 0 the two group check boxes get hidden false only when the player leads a non-empty
    // group.
    if (this.options.selectedIndex == 0) {
      // Each tick the sub-tab strip is reset and both group check boxes are hidden before the
      // leader test below.
      this.contentPanel.reset();
      this.markOnlineCheckbox.hidden = true;
      this.markBlockedCheckbox.hidden = true;
      if (WorldScreen.getInstance().blackList != null && !WorldScreen.getInstance().blackList.isEmpty() && WorldScreen.getInstance().blackList.isLeader()) {
        this.markOnlineCheckbox.hidden = false;
        this.markBlockedCheckbox.hidden = false;
      }
    }

    // Advances all five list bars, including those of tabs not shown.
    for (int i = 0; i < this.rowContainers.length; ++i) {
      for (int j = 0; j < this.rowContainers[i].length; ++j) {
        this.rowContainers[i][j].animate();
      }
    }
  }

  /**
   * A negative index yields null. Sub-tab 1 maps the index to the first member of that party; any
   * other sub-tab indexes blackList.members.
   */
  private ItemInfo getPlayerAt(int index) {
    ItemInfo item = null;
    if (index >= 0) {
      if (this.contentPanel.model.selectedIndex == 1) {
        item = (ItemInfo) ((PartyRoster2) this.quests.elementAt(index)).members.firstElement();
      } else {
        item = (ItemInfo) WorldScreen.getInstance().blackList.members.elementAt(index);
      }
    }

    return item;
  }

  /**
   * Sends 45. read handles the reply by replacing quests and calling refreshButtons. Errors are
   * logged.
   */
  private static void openTutorial() {
    try {
      Packet m;
      (m = new Packet((byte) 45)).send();
    } catch (Exception e) {
      Utlis.println(e);
    }
  }

  /**
   * Tab 0 resolves the row with getPlayerAt (group member or party leader), other tabs with
   * getCharName. A null item throws inside the try and is only logged.
   */
  private void handleAddFriend(MenuData menu) {
    try {
      if (this.options.selectedIndex != 0) {
        WorldScreen.sendAddFriend(getCharName(menu.menuId));
      } else {
        ItemInfo item;
        item = getPlayerAt(menu.menuId);
        WorldScreen.sendAddFriend(item.name);
      }
    } catch (Exception e) {
      Utlis.println(e);
    }
  }

  /**
   * Same row lookup as handleAddFriend, sending the name to sendChatRequest.
   */
  private void handleView(MenuData menu) {
    try {
      if (this.options.selectedIndex != 0) {
        WorldScreen.sendChatRequest(getCharName(menu.menuId));
      } else {
        ItemInfo item;
        item = getPlayerAt(menu.menuId);
        WorldScreen.sendChatRequest(item.name);
      }
    } catch (Exception e) {
      Utlis.println(e);
    }
  }

  /**
   * Shows the full frame and resets the list before entering chat mode, then switches to the last
   * tab. If the name lookup throws, the tab switch is skipped.
   */
  private void handleFollow(MenuData menu) {
    try {
      this.dialogVisible = true;
      resetList();
      ItemInfo item;
      if (this.options.selectedIndex == 0) {
        item = getPlayerAt(menu.menuId);
        WorldScreen.getInstance().enterChatMode(item.name, this);
      } else {
        WorldScreen.getInstance().enterChatMode(getCharName(menu.menuId),
            this);
      }

      selectTab(getLastIndex());
    } catch (Exception e) {
      Utlis.println(e);
    }
  }

}
