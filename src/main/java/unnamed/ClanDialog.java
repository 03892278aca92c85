/*
 * Shows a player's clan in a five-tab window: info, member list, shared item grid, clan skills and
 * notices, all filled from one clan packet. A static reader either refreshes a clan window that is
 * already open or, for packet type 2, opens a new one. loadClanData parses the packet into the
 * lists and rebuilds every scroll area. buildHitRegions turns the current tab into touch events,
 * onPointerPressed turns those events into pop-up menus, and onCommand turns the menu picks into
 * outgoing packets or sub-dialogs. Confirmation prompts come back as events 2001–2004, so the name
 * being acted on is kept in a field between the prompt and the answer. draw and update4 only act
 * while the dialog's first option tab is selected.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ClanDialog extends UpgradeDialog {

   // Instance fields
   private ItemListPanel2 tabList;
   /**
    * Scroll areas indexed by content rather than by tab: 0 info, 1 members, 2 skills, 3 notices.
    * Sized to the tab caption count, so any slot loadClanData never builds stays null.
    */
   public ScrollBar[] sections;
   /**
    * Item grid for the shared-items tab, with 6 columns of 32-pixel cells.
    */
   private SelectableGrid itemGrid;
   /**
    * Scratch row height, reassigned while each scroll area is built (15, 26, 25 or 50); its last
    * value has no lasting meaning.
    */
   private int rowHeight;
   private String clanName;
   private String clanLeader;
   /**
    * Clan level from the packet; drives the next-level experience, the member cap shown on the
    * info tab and skill requirement colouring.
    */
   public int clanLevel;
   private int expCurrent;
   private int expNeeded;
   public int clanFunds;
   private int clanExp;
   private long createTime;
   /**
    * Clan description already wrapped to 190 pixels; drawn from info row 8 onward.
    */
   private String[] descLines;
   private int clanRank;
   /**
    * The player's own rank (3, 4 and 5 carry titles; 5 unlocks every leader action). Only assigned
    * when the player's name is found in the member list.
    */
   public int myRank;
   /**
    * Every member from the last packet; visibleMembers is the subset shown on the members tab
    * after the filter box is applied.
    */
   private Vector members;
   private Vector visibleMembers;
   /**
    * Notice text stored already wrapped, one Vector element per screen line, so indexes match
    * scroll rows.
    */
   private Vector notices;
   public Vector items;
   /**
    * Clan skill ids the clan has learned, boxed as Integer from signed bytes.
    */
   private Vector learnedSkills;
   private ChannelCheckBox filterBox;
   private ChannelCheckBox compactBox;
   /**
    * ARGB colour of the rank title at the bottom left, chosen together with titleText.
    */
   private int titleColor;
   /**
    * Pixel width of titleText; sets the underline length and the width of the 1004 touch region.
    */
   private int iconWidth;
   /**
    * Extra capacity value read last from the packet and substituted into the member-count line.
    */
   private int maxMembers;
   private String titleText;
   /**
    * Top y of the tab content, taken from the tab list; every scroll area is placed relative to
    * it.
    */
   private int listTop;
   /**
    * X of the rank title. It is set only in draw, so the 1004 hit region uses 0 until the first
    * frame.
    */
   private int textX;
   /**
    * Member name held between a confirmation prompt and its 2001 or 2004 answer.
    */
   private String targetName;

   /**
    * Experience target for the next clan level, compared against clanExp on the info tab; level 3
    * gives 500 + 300 = 800.
    */
   private int getNextLevelExp() {
      // Clan level up uses: (500 + level * 100)
      return 500 + clanLevel * 100;
   }

   /**
    * The filter box state is restored per character and the compact box from config flag 24 before
    * loadClanData runs. That order matters because refreshSlot reads both boxes. The tab list
    * selection and option tab are restored last from values WorldScreen keeps between openings.
    */
   public ClanDialog(AbstractMenuScreen parentMenu, Packet dataPacket) {
      super(parentMenu, 4, new String[]{Caption.dM});
      this.clanName = Caption.kO;
      this.clanLeader = "";
      this.descLines = new String[0];
      this.members = new Vector();
      this.visibleMembers = new Vector();
      this.notices = new Vector();
      this.items = new Vector();
      this.learnedSkills = new Vector();
      this.screen = parentMenu;
      this.dialogActive = false;
      this.setDialogSize(300, 220);
      MenuData tabMenu = new MenuData(1001);
      tabMenu.options = Caption.rJ;
      this.tabList = new ItemListPanel2(tabMenu, width, 1, this.getTitleHeight() - 3, 87, this.getContentHeight() + 6, 33, this);
      this.filterBox = createLabel(this.tabList.getRight() + 7, this.getTitleHeight() + this.getContentHeight() - 25, Caption.fZ, 100);
      // Persisted under a key that includes the character's entity id, so each character keeps its
      // own filter choice; refreshSlot writes it back.
      this.filterBox.checked = Binary.readBoolan("clan" + Char.gI().idEntity);
      this.tabList.addItem(this.filterBox, 1);
      this.addItem(this.filterBox, 0);
      this.compactBox = createLabel(this.tabList.getRight() + 87, this.getTitleHeight() + this.getContentHeight() - 25, Caption.qn, 101);
      this.compactBox.checked = GameConfig.getInstance().getFlag(24);
      this.tabList.addItem(this.compactBox, 1);
      // Must exist before loadClanData, which fills slots 0–3 of this array.
      this.sections = new ScrollBar[tabMenu.options.length];
      this.loadClanData(dataPacket);
      // scrollIndex is written by the 1001 handler, so reopening the window returns to the last
      // tab used.
      this.tabList.selectItem(WorldScreen.getInstance().scrollIndex);
      this.selectTab(WorldScreen.getInstance().mpPercent);
   }

   /**
    * The clan's data as loadClanData reads it, the answer to the clan window's request (2 [60])
    * and to each of the clan's requests: an open clan window takes it, and the window's request
    * opens one.
    */
   public static void read(Packet packet) {
      // Only the first ClanDialog found in the current screen's stack is refreshed. Packets of
      // other types do nothing when no window is open.
      AbstractMenuScreen screen = DataCenter.gI().currentScreen;
      for(Object open : screen.screenStack) {
         if(open instanceof ClanDialog) {
            ((ClanDialog)open).loadClanData(packet);
            return;
         }
      }

      if(packet.type == 2) {
         screen.pushScreen(new ClanDialog(screen, packet));
      }
   }

   /**
    * Reads the packet in a fixed order: header fields, members, notices, items, learned skill ids,
    * one skipped long, then maxMembers. Any read failure is swallowed and the layout below is
    * still rebuilt, so a short packet leaves the lists holding whatever was read before the
    * failure. The four lists are cleared first so a refresh replaces rather than appends.
    */
   public final void loadClanData(Packet packet) {
      try {
         this.members.clear();
         this.notices.clear();
         this.items.clear();
         this.learnedSkills.clear();
         this.clanName = packet.reader.readString();
         this.clanLeader = packet.reader.readString();
         this.createTime = packet.reader.stream.readLong();
         this.clanLevel = packet.reader.stream.readShort();
         this.expCurrent = packet.reader.stream.readInt();
         this.expNeeded = packet.reader.stream.readInt();
         this.clanExp = packet.reader.stream.readInt();
         this.clanFunds = packet.reader.stream.readInt();
         this.descLines = mFont.wrapTextToArray(mFont.fontLarge, packet.reader.readString(), 190);
         this.clanRank = packet.reader.stream.readByte();
         // Cleared before the member loop so that it stays null unless the player's own name is
         // among the members; null then means "not in this clan" throughout the class.
         Char.gI().playerInfo = null;
         short index;
         short count = packet.reader.stream.readShort();

         for(index = 0; index < count; ++index) {
            ItemInfo member = new ItemInfo();
            member.rarity = packet.reader.stream.readByte();
            member.type = packet.reader.stream.readByte();
            member.iconId = packet.reader.stream.readByte();
            member.attack = packet.reader.stream.readShort();
            member.name = packet.reader.readString();
            member.price = packet.reader.stream.readInt();
            member.cooldown = packet.reader.stream.readInt();
            member.unlocked = packet.reader.stream.readBoolean();
            member.visible = packet.reader.stream.readBoolean();
            this.members.addElement(member);
            // Names are matched ignoring case, and the matching entry becomes the player's info
            // and sets myRank.
            if(member.name.toLowerCase().equals(Char.gI().name.toLowerCase())) {
               this.myRank = member.rarity;
               Char.gI().playerInfo = member;
            }
         }

         count = packet.reader.stream.readShort();
         // Notices are wrapped 118 pixels narrower than the dialog; width is the dialog width,
         // fixed by setDialogSize.
         int wrapWidth = width - 8 - 110;

         for(index = 0; index < count; ++index) {
            String notice = "- " + packet.reader.readString();
            // One notice can add several lines; each line starts a new row in sections[3].
            this.notices.addAll(mFont.wrapTextLegacy(mFont.fontLarge, notice, wrapWidth));
         }

         count = packet.reader.stream.readShort();

         for(index = 0; index < count; ++index) {
            ItemInstance item;
            (item = new ItemInstance()).readFrom(packet);
            this.items.add(item);
         }

         // The skill count is an unsigned byte, so 0–255 ids, unlike the short counts above.
         count = packet.reader.readUnsignedByte();

         for(index = 0; index < count; ++index) {
            this.learnedSkills.add(Integer.valueOf(packet.reader.stream.readByte()));
         }

         // The player's own clan standing: the rank (-1 outside the clan) and the learned clan
         // skills, which the character sheet lists.
         Char.gI().rank = (byte)(Char.gI().playerInfo == null ? -1 : this.myRank);
         Char.gI().clanSkills.clear();
         // Only skills in the shared clan table whose clanId the clan has learned are copied, and
         // none at all when the player is not a member.
         for(SkillClanTemplate skill : DataCenter.gI().SkillClan) {
            if(Char.gI().playerInfo != null && this.learnedSkills.contains(skill.clanId)) {
               Char.gI().clanSkills.add(skill);
            }
         }

         // This long is read only to stay aligned with the stream before maxMembers.
         packet.reader.stream.readLong();
         this.maxMembers = packet.reader.stream.readShort();
      } catch (Exception e) {
      }

      // Layout is rebuilt on every load because the row counts depend on the data just read.
      int top = this.tabList.cy + 7;
      this.listTop = top;
      this.rowHeight = 15;
      ScrollBar[] bars = this.sections;
      int sectionX = this.tabList.getRight() + 7;
      int sectionY = this.listTop + 10;
      int sectionWidth = width - 8 - 100;
      int rowSize = this.rowHeight;
      // Info area shows 11 rows of 15 pixels; its length is 9 fixed lines plus the description
      // lines, which start at row 8.
      bars[0] = new ScrollBar((byte)1, sectionX, sectionY, sectionWidth, rowSize * 11, this.rowHeight, 9 + this.descLines.length);
      // Builds sections[1] from the filter and compact boxes.
      this.refreshSlot();
      this.rowHeight = 26;
      bars = this.sections;
      sectionX = this.tabList.getRight() + 8;
      sectionY = this.listTop + 6;
      // Skill list uses 26-pixel rows with 6 visible, one row per entry of the shared clan skill
      // table, whether or not it is learned.
      bars[2] = new ScrollBar((byte)1, sectionX, sectionY, 190, this.rowHeight * 6 + 1, this.rowHeight, DataCenter.gI().SkillClan.length);
      this.rowHeight = 15;
      bars = this.sections;
      sectionX = this.tabList.getRight() + 7;
      sectionY = this.listTop + 10;
      sectionWidth = width - 8 - 100;
      bars[3] = new ScrollBar((byte)1, sectionX, sectionY, sectionWidth, this.rowHeight * 11, this.rowHeight, this.notices.size());
      int gridX = this.tabList.getRight();
      gridX += 9;
      // The grid always has at least 30 cells: 12 items give ceilDivide(30, 6) = 5 rows, and 37
      // items give ceilDivide(37, 6) = 7 rows.
      this.itemGrid = new SelectableGrid((byte)1, gridX, this.listTop + 5, 192, 160, 32, Utlis.ceilDivide(this.items.size() < 30?30:this.items.size(), 6), 6);
      this.titleText = Caption.dr;
      this.titleColor = -7812062;
      // Ranks 5, 4 and 3 get their own caption and colour; any other rank keeps the default title.
      if(this.myRank == 5) {
         this.titleText = Caption.ds;
         this.titleColor = -2560;
      } else if(this.myRank == 4) {
         this.titleText = Caption.dt;
         this.titleColor = -3407617;
      } else if(this.myRank == 3) {
         this.titleText = Caption.du;
         this.titleColor = -48128;
      }

      this.iconWidth = mFont.getTextWidth(mFont.fontLarge, this.titleText);
   }

   /**
    * Recomputes the visible member list and rebuilds the members scroll area. Runs on every load
    * and whenever either checkbox changes (commands 100 and 101).
    */
   private void refreshSlot() {
      this.visibleMembers.clear();
      int index;
      ItemInfo member;
      // With the filter on, only members whose unlocked flag is set are listed, and getMemberAt
      // indexes this filtered list on tab 1.
      if(this.filterBox.checked) {
         for(index = 0; index < this.members.size(); ++index) {
            member = (ItemInfo)this.members.elementAt(index);
            if(member.unlocked) {
               this.visibleMembers.add(member);
            }
         }
      } else {
         this.visibleMembers.addAll(this.members);
      }

      Binary.writeBoolean("clan" + Char.gI().idEntity, this.filterBox.checked);
      int rightEdge = width - 8;
      int listWidth = rightEdge - 100;
      int top = this.listTop;
      // Both layouts are 150 pixels tall: compact shows 6 rows of 25, the full layout 3 rows of
      // 50, which fits four text lines per member.
      if(this.compactBox.checked) {
         this.rowHeight = 25;
         this.sections[1] = new ScrollBar((byte)1, this.tabList.getRight() + 7, top + 6, listWidth, this.rowHeight * 6, this.rowHeight, this.visibleMembers.size());
      } else {
         this.rowHeight = 50;
         this.sections[1] = new ScrollBar((byte)1, this.tabList.getRight() + 7, top + 6, listWidth, this.rowHeight * 3, this.rowHeight, this.visibleMembers.size());
      }

   }

   /**
    * Acts only on the first option tab. Tab picks, the rank title and member or skill rows each
    * open a pop-up whose ids return through onCommand. The 2001–2004 answers from confirmation
    * prompts send packets directly.
    */
   @Override
   public final void onPointerPressed(GuiEvent event, int x, int y) {
      super.onPointerPressed(event, x, y);
      if(this.options.selectedIndex != 0) {
         ;
      } else {
         ClanDialog dialog;
         switch(event.type) {
         case 1001:
            // Negative hoverIndex means nothing was hit; the tab is remembered on WorldScreen for
            // the next opening.
            if(event.target.hoverIndex >= 0) {
               WorldScreen.getInstance().scrollIndex = (byte)event.target.hoverIndex;
               this.tabList.selectItem(event.target.hoverIndex);
               return;
            }
            break;
         // Rank-title menu: the leader gets 60, 61 and 62, rank 4 gets 60, 62 and 63, and everyone
         // else gets 62 and 63. The menu is raised 72 pixels above the tap.
         case 1004:
            y -= 72;
            Vector clanActions = new Vector();
            if(this.myRank == 5) {
               clanActions.addElement(new NamedItem(60, Caption.dY));
               clanActions.addElement(new NamedItem(61, Caption.dZ));
               clanActions.addElement(new NamedItem(62, Caption.ea));
            } else if(this.myRank == 4) {
               clanActions.addElement(new NamedItem(60, Caption.dY));
               clanActions.addElement(new NamedItem(62, Caption.ea));
               clanActions.addElement(new NamedItem(63, Caption.eb));
            } else {
               clanActions.addElement(new NamedItem(62, Caption.ea));
               clanActions.addElement(new NamedItem(63, Caption.eb));
            }

            if(clanActions.size() > 0) {
               String[] labels = new String[clanActions.size()];
               short[] ids = new short[clanActions.size()];

               for(int actionIndex = 0; actionIndex < clanActions.size(); ++actionIndex) {
                  NamedItem action = (NamedItem)clanActions.elementAt(actionIndex);
                  labels[actionIndex] = action.label;
                  ids[actionIndex] = (short)action.rank;
               }

               // A two-entry menu is shorter, so it is moved down 15 pixels to sit nearer the
               // title.
               if(clanActions.size() == 2) {
                  y += 15;
               }

               this.tooltip = createQuestChooseMenu(this, x + 5, y, new MenuData(0, ids, labels));
            }

            return;
         // The menu id carries the tapped row index, which getMemberAt resolves in onCommand
         // against the list on screen.
         case 1010:
            if(event.target.hoverIndex >= 0) {
               dialog = this;
               int rank = dialog.myRank;
               ItemInfo member = dialog.getMemberAt(event.target.hoverIndex);
               Vector memberActions = new Vector();
               // No menu is built for the player's own row, so tapping oneself opens nothing.
               if(!member.name.equals(Char.gI().name)) {
                  // The leader can act on anyone. A ranked member (rarity > 0) gets 55; an
                  // unranked one gets 65, 56 and 57. Every member then gets 58 and 59.
                  if(rank == 5) {
                     if(member.rarity > 0) {
                        memberActions.addElement(new NamedItem(55, Caption.dQ));
                     } else {
                        memberActions.addElement(new NamedItem(65, Caption.oD));
                        memberActions.addElement(new NamedItem(56, Caption.dR));
                        memberActions.addElement(new NamedItem(57, Caption.dS));
                     }

                     memberActions.addElement(new NamedItem(58, Caption.dT));
                     memberActions.addElement(new NamedItem(59, Caption.dU));
                  } else if(rank == 4 && member.rarity <= 3) {
                     if(member.rarity > 0) {
                        memberActions.addElement(new NamedItem(55, Caption.dQ));
                     } else {
                        memberActions.addElement(new NamedItem(57, Caption.dS));
                     }

                     memberActions.addElement(new NamedItem(58, Caption.dT));
                  }

                  // Anyone with a positive rank above the target's gets 64; its caption depends on
                  // the target's visible flag, but the id is the same.
                  if(rank > 0 && rank > member.rarity) {
                     if(member.visible) {
                        memberActions.addElement(new NamedItem(64, Caption.dV));
                     } else {
                        memberActions.addElement(new NamedItem(64, Caption.dW));
                     }
                  }

                  if(!WorldScreen.getInstance().containsFriend(member.name)) {
                     memberActions.addElement(new NamedItem(51, Caption.ck));
                  }

                  memberActions.addElement(new NamedItem(52, Caption.dX));
                  memberActions.addElement(new NamedItem(53, Caption.cl));
                  memberActions.addElement(new NamedItem(54, Caption.cj));
               }

               if(memberActions.size() > 0) {
                  String[] labels = new String[memberActions.size()];
                  short[] ids = new short[memberActions.size()];

                  for(int actionIndex = 0; actionIndex < memberActions.size(); ++actionIndex) {
                     NamedItem action = (NamedItem)memberActions.elementAt(actionIndex);
                     labels[actionIndex] = action.label;
                     ids[actionIndex] = (short)action.rank;
                  }

                  dialog.tooltip = createQuestChooseMenu(dialog, x + 25, y, new MenuData(event.target.hoverIndex, ids, labels));
               }
            }
            break;
         // Skill row tap: builds a tooltip for that skill. Only the leader sees the cost, and only
         // for skills the clan has not learned.
         case 1011:
            if(event.target.hoverIndex >= 0) {
               boolean learned = this.learnedSkills.contains(DataCenter.gI().SkillClan[event.target.hoverIndex].clanId);
               if(this.myRank != 5) {
                  learned = true;
               }

               dialog = this;
               boolean hideCost = learned;
               int skillIndex = event.target.hoverIndex;
               ClanDialog owner = dialog;
               SkillClanTemplate skill = DataCenter.gI().SkillClan[skillIndex];
               Vector lines;
               (lines = new Vector()).addElement("c#moc" + skill.name);
               if(skill.description != null && skill.description.length() > 0) {
                  lines.addElement(skill.description);
               }

               if(!hideCost) {
                  lines.addElement("c#yellow" + Caption.ap + " " + Utlis.numberFormat(DataCenter.gI().SkillClan[skillIndex].cost) + " " + Caption.ba);
               }

               lines.addElement("c#green" + Caption.cV);
               // The requirement number is shown white once clanLevel reaches requiredCount and
               // red before that.
               if(owner.clanLevel >= skill.requiredCount) {
                  lines.addElement("c#white" + Caption.rH[3] + skill.requiredCount);
               } else {
                  lines.addElement("c#red" + Caption.rH[3] + skill.requiredCount);
               }

               ItemOption[] effects;
               int effectCount = (effects = skill.parseEntries()).length;

               for(int effectIndex = 0; effectIndex < effectCount; ++effectIndex) {
                  String effectText;
                  // Effects whose description is null or empty are skipped.
                  if((effectText = effects[effectIndex].getDescription(0)) != null && effectText.length() > 0) {
                     lines.addElement(effectText);
                  }
               }

               Vector wrappedLines = new Vector();

               for(int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
                  String line = String.valueOf(lines.elementAt(lineIndex));
                  if(lineIndex == 0) {
                     Vector parts = mFont.wrapText(mFont.fontMedium, line, 180);

                     for(int partIndex = 0; partIndex < parts.size(); ++partIndex) {
                        wrappedLines.add(new NamedItem(0, (String)parts.elementAt(partIndex)));
                     }
                  } else {
                     Vector parts = mFont.wrapText(mFont.fontLarge, line, 180);

                     for(int partIndex = 0; partIndex < parts.size(); ++partIndex) {
                        wrappedLines.add(new NamedItem(1, (String)parts.elementAt(partIndex)));
                     }
                  }
               }

               // Wrapped lines are joined with CRLF into one string, which is passed to
               // ClanUpgradeDialog along with hideCost.
               String tooltipText = "";
               NamedItem[] entries = new NamedItem[wrappedLines.size()];

               for(int entryIndex = 0; entryIndex < wrappedLines.size(); ++entryIndex) {
                  entries[entryIndex] = (NamedItem)wrappedLines.elementAt(entryIndex);
                  tooltipText = tooltipText + entries[entryIndex].label;
                  if(entryIndex < entries.length - 1) {
                     tooltipText = tooltipText + "\r\n";
                  }
               }

               int anchorX = event.target.cx + 27;
               // Anchors the tooltip at the tapped row's top, corrected by the list's scroll
               // offset.
               int anchorY = event.target.cy + event.target.hoverIndex * event.target.itemSize - event.target.offset + 1;
               ClanUpgradeDialog tooltip;
               // Keep the tooltip inside the screen, relative to this dialog's position
               if((tooltip = new ClanUpgradeDialog(anchorX, anchorY, 220, owner, tooltipText, hideCost)).cx > DataCenter.gI().widthScreen - tooltip.width - this.cx) {
                  tooltip.cx = (short)(DataCenter.gI().widthScreen - tooltip.width - this.cx);
               }

               // Example with screen width 320, tooltip width 220, this.cx 10 and anchorX 127: cx
               // is first capped to 90. It is then left of the anchor, so it flips to 127 - 223 =
               // -96, and the last check lifts it to -10, the screen's left edge.
               if(tooltip.cx < anchorX) {
                  tooltip.cx = (short)(anchorX - (tooltip.width + 3));
               }

               if(tooltip.cx < -this.cx) {
                  tooltip.cx = (short)(-this.cx);
               }

               if(tooltip.cy > DataCenter.gI().heightScreen - tooltip.height - this.cy) {
                  tooltip.cy = (short)(DataCenter.gI().heightScreen - tooltip.height - this.cy);
               }

               this.addChild(tooltip);
               this.tooltip = tooltip;
               return;
            }
            break;
         // Answer to the confirmation shown by command 58: sends packet -97 with the stored name.
         // Nothing is sent if no name was stored.
         case 2001:
            dialog = this;

            try {
               if(dialog.targetName != null) {
                  Packet packet = Packet.createPacket123((byte)-97);
                  packet.writeString(dialog.targetName);
                  packet.send();
                  return;
               }
               break;
            } catch (Exception e) {
               return;
            }
         // Answer to the leave prompt from confirmLeaveClan(true).
         case 2002:
            this.confirmLeaveClan(false);
            return;
         // Sends packet -68 with the clanId of the skill hovered in the skill list. A missing
         // hover index throws and is ignored.
         case 2003:
            dialog = this;

            try {
               SkillClanTemplate skill = DataCenter.gI().SkillClan[dialog.sections[2].hoverIndex];
               Packet packet;
               (packet = Packet.createPacket123((byte)-68)).writeByte(skill.clanId);
               packet.send();
               return;
            } catch (Exception e) {
               return;
            }
         // Answer to the command 65 prompt: the same -99 packet as sendMemberAction, with action
         // byte 5.
         case 2004:
            dialog = this;

            try {
               Packet packet = Packet.createPacket123((byte)-99);
               packet.writeString(dialog.targetName);
               packet.writeByte(5);
               packet.send();
               return;
            } catch (Exception e) {
               return;
            }
         case 5001:
            // Clears the grid's hover and then restores the tapped target's, so at most one cell
            // is highlighted; an item tooltip opens only for cells that hold an item.
            int hoverIndex = event.target.hoverIndex;
            ScrollBar target = event.target;
            this.itemGrid.hoverIndex = -1;
            target.hoverIndex = hoverIndex;
            if(event.target.hoverIndex >= 0 && event.target.hoverIndex < this.items.size()) {
               this.tooltip = createItemTooltipFromEvent(event, this, (ItemInstance)this.items.get(event.target.hoverIndex));
               return;
            }
         }

      }
   }

   /**
    * Handles ids from the pop-ups built in onPointerPressed and from the two checkboxes (100,
    * 101). Member commands resolve the row through getMemberAt, and their failures are swallowed,
    * some with a log line.
    */
   @Override
   public final void onCommand(int command, Object data, BaseScreen source) {
      super.onCommand(command, data, source);
      if(this.options.selectedIndex != 0) {
         ;
      } else {
         ClanDialog dialog;
         Packet packet;
         ItemInfo member;
         switch(command) {
         case 51:
            dialog = this;

            try {
               member = dialog.getMemberAt(((MenuData)data).menuId);
               WorldScreen.sendTradeText(member.name);
               return;
            } catch (Exception e) {
               Utlis.println(e);
               return;
            }
         case 52:
            dialog = this;

            try {
               member = dialog.getMemberAt(((MenuData)data).menuId);
               WorldScreen.sendChatRequest(member.name);
               return;
            } catch (Exception e) {
               Utlis.println(e);
               return;
            }
         case 53:
            dialog = this;

            try {
               // Resets the list and moves to the last option tab before handing the member's name
               // to chat mode.
               dialog.resetList();
               dialog.selectTab(dialog.getLastIndex());
               member = dialog.getMemberAt(((MenuData)data).menuId);
               WorldScreen.getInstance().enterChatMode(member.name, dialog);
               return;
            } catch (Exception e) {
               Utlis.println(e);
               return;
            }
         case 54:
            dialog = this;

            try {
               member = dialog.getMemberAt(((MenuData)data).menuId);
               WorldScreen.sendPacketD(member.name);
               return;
            } catch (Exception e) {
               Utlis.println(e);
               return;
            }
         // Commands 55, 56 and 57 send packet -99 with the member name and action bytes 0, 4 and
         // 3.
         case 55:
            this.sendMemberAction((MenuData)data, 0);
            return;
         case 56:
            this.sendMemberAction((MenuData)data, 4);
            return;
         case 57:
            this.sendMemberAction((MenuData)data, 3);
            return;
         // Stores the name and asks first; the prompt's 2001 answer sends the packet.
         case 58:
            dialog = this;

            try {
               dialog.targetName = dialog.getMemberAt(((MenuData)data).menuId).name;
               DataCenter.gI().currentScreen.showMessage(Caption.dO + dialog.targetName + Caption.dP, 2001, dialog);
               return;
            } catch (Exception e) {
               return;
            }
         case 59:
            dialog = this;

            try {
               member = dialog.getMemberAt(((MenuData)data).menuId);
               WorldScreen.getInstance().addDialog(new InputDialog(dialog.screen, member.name));
               return;
            } catch (Exception e) {
               return;
            }
         case 60:
            WorldScreen.getInstance().addDialog(new NameInputDialog(this.screen));
            return;
         case 61:
            WorldScreen.getInstance().addDialog(new PercentInfoDialog(this.screen, this.clanFunds));
            return;
         case 62:
            WorldScreen.getInstance().addDialog(new WithdrawDialog(this.screen));
            return;
         case 63:
            this.confirmLeaveClan(true);
            return;
         case 64:
            dialog = this;

            try {
               member = dialog.getMemberAt(((MenuData)data).menuId);
               (packet = Packet.createPacket123((byte)-91)).writeString(member.name);
               packet.send();
               return;
            } catch (Exception e) {
               return;
            }
         // Same pattern as 58, but the prompt's 2004 answer sends action byte 5.
         case 65:
            dialog = this;

            try {
               dialog.targetName = dialog.getMemberAt(((MenuData)data).menuId).name;
               DataCenter.gI().currentScreen.showMessage(Utlis.replaceAll(Caption.oE, dialog.targetName), 2004, dialog);
               return;
            } catch (Exception e) {
               return;
            }
         case 100:
            this.refreshSlot();
            return;
         // Saves the compact choice in config flag 24 (read back by the constructor) before
         // rebuilding the list with the new row size.
         case 101:
            GameConfig.getInstance().setFlag(24, this.compactBox.checked);
            this.refreshSlot();
            return;
         default:
         }
      }
   }

   /**
    * With askFirst the prompt's 2002 answer comes back through onPointerPressed, which calls this
    * again with false to send packet -96.
    */
   private void confirmLeaveClan(boolean askFirst) {
      try {
         if(askFirst) {
            DataCenter.gI().currentScreen.showMessage(Caption.dN, 2002, this);
         } else {
            Packet packet = Packet.createPacket123((byte)-96);
            packet.send();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Sends packet -99 with the menu row's member name and an action byte. A null member throws and
    * nothing is sent.
    */
   private void sendMemberAction(MenuData menu, int action) {
      try {
         ItemInfo member = this.getMemberAt(menu.menuId);
         Packet packet;
         (packet = Packet.createPacket123((byte)-99)).writeString(member.name);
         packet.writeByte(action);
         packet.send();
      } catch (Exception e) {
      }

   }

   @Override
   public final void onAction(int action) {
   }

   /**
    * Adds the tab list plus one region for the active tab; tabs 2–4 map to the grid, sections[2]
    * and sections[3]. Event 1003 has no case in onPointerPressed, so the info and notice areas
    * only scroll. The rank-title region exists only while the player is a member.
    */
   @Override
   public final Vector buildHitRegions() {
      Vector regions = super.buildHitRegions();
      if(this.options.selectedIndex != 0) {
         return regions;
      } else {
         regions.addElement(this.tabList.findTouchedWidget());
         switch(this.tabList.itemData.selectedIndex) {
         case 0:
            regions.addElement(this.sections[this.tabList.itemData.selectedIndex].createEvent(1003, this));
            break;
         case 1:
            regions.addElement(this.sections[this.tabList.itemData.selectedIndex].createEvent(1010, this));
            break;
         case 2:
            regions.addElement(this.itemGrid.createEvent(5001, this));
            break;
         case 3:
            regions.addElement(this.sections[2].createEvent(1011, this));
            break;
         case 4:
            regions.addElement(this.sections[3].createEvent(1003, this));
         }

         if(Char.gI().playerInfo != null) {
            // Spans from 2 pixels left of textX to 2 past the underline, over the title's last 14
            // pixels of height.
            regions.addElement(new GuiEvent(1004, this.textX - 2, this.getTitleHeight() + this.getContentHeight() - 14, this.textX + this.iconWidth + 2, this.getTitleHeight() + this.getContentHeight(), null, this));
         }

         return regions;
      }
   }

   /**
    * Draws the chosen tab's content inside its scroll area, then the rank title and underline if
    * the player is a member.
    */
   @Override
   public final void draw(CanvasRenderer canvasRenderer) {
      super.draw(canvasRenderer);

      if (this.options.selectedIndex != 0) {
         return;
      }

      int selectedTab = this.tabList.itemData.selectedIndex;

      if (selectedTab == 0) { // Info tab
         this.tabList.draw(canvasRenderer, 61);
         this.saveRestoreTransform(canvasRenderer, cx, cy);
         this.drawChild(canvasRenderer, this.sections[0]);
         mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.ee + this.clanName, 6, 0 * this.sections[0].itemSize + 7, 0, -1, 0);

         // Guards the percentage against division by zero: 450 of 1000 shows 45%, and 0 needed
         // shows 0%.
         int col = this.expNeeded;
         if (col == 0) col = 1;
         mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.ef + this.clanLevel + " + " + (this.expCurrent * 100 / col) + "%", 6, 1 * this.sections[0].itemSize + 7, 0, -1, 0);
         mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.eg + Utlis.numberFormat(this.expCurrent) + "/" + Utlis.numberFormat(this.expNeeded), 6, 2 * this.sections[0].itemSize + 7, 0, -1, 0);

         String str = Caption.ec + Utlis.numberFormat(this.clanExp) + "/" + Utlis.numberFormat(getNextLevelExp());
         mFont.drawText(mFont.fontLarge, canvasRenderer, str, 6, 3 * this.sections[0].itemSize + 7, 0, -1, 0);

         if (Char.gI().playerInfo != null) {
            int remaining = getNextLevelExp();
            // Marks whether clanExp already reaches the next-level target, in blue or pink.
            if (this.clanExp >= remaining) {
               mFont.drawText(mFont.fontLarge, canvasRenderer, "(" + Caption.ei + ")", mFont.getTextWidth(mFont.fontLarge, str) + 10, 3 * this.sections[0].itemSize + 6, 0, -16742145, 0);
            } else {
               mFont.drawText(mFont.fontLarge, canvasRenderer, "(" + Caption.eh + ")", mFont.getTextWidth(mFont.fontLarge, str) + 10, 3 * this.sections[0].itemSize + 6, 0, -3089954, 0);
            }
         }

         // The cap shown is 15 + 5 per level (level 3 gives 30), followed by the maxMembers text.
         mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.ej + this.members.size() + "/" + (15 + this.clanLevel * 5) + Utlis.replaceAll(Caption.qr, "" + this.maxMembers), 6, 4 * this.sections[0].itemSize + 7, 0, -1, 0);
         mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.ek + Utlis.numberFormat(this.clanFunds) + Caption.en, 6, 5 * this.sections[0].itemSize + 7, 0, -1, 0);
         mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.el + this.clanRank, 6, 6 * this.sections[0].itemSize + 7, 0, -1, 0);

         if (Char.gI().playerInfo != null) {
            // Non-members see the founding-date caption without the date.
            mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.em + Utlis.formatDateTimeWithSeconds(this.createTime), 6, 7 * this.sections[0].itemSize + 7, 0, -1, 0);
         } else {
            mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.em, 6, 7 * this.sections[0].itemSize + 7, 0, -1, 0);
         }

         for (int i = 0; i < this.descLines.length; i++) {
            mFont.drawText(mFont.fontLarge, canvasRenderer, this.descLines[i], 6, 7 + (i + 8) * this.sections[0].itemSize, 0, -2560, 0);
         }

         this.clearBackground(canvasRenderer);

      } else if (selectedTab == 1) { // Members tab
         this.tabList.draw(canvasRenderer, 61);
         this.drawChild(canvasRenderer, this.sections[1]);

         for (int i = 0; i < this.visibleMembers.size(); i++) {
            ItemInfo member = (ItemInfo) this.visibleMembers.get(i);

            // The hover highlight uses the frame style 4 and other rows -17; the list is
            // sections[1] because this branch only runs on tab 1.
            if (i == this.sections[this.tabList.itemData.selectedIndex].hoverIndex) {
               this.drawDialogFrame(canvasRenderer, 0, i * this.sections[this.tabList.itemData.selectedIndex].itemSize, this.sections[this.tabList.itemData.selectedIndex].width, this.sections[this.tabList.itemData.selectedIndex].itemSize - 2, 4, 84, 5, 1, 1);
            } else {
               this.drawDialogFrame(canvasRenderer, 0, i * this.sections[this.tabList.itemData.selectedIndex].itemSize, this.sections[this.tabList.itemData.selectedIndex].width, this.sections[this.tabList.itemData.selectedIndex].itemSize - 2, -17, 84, 5, 1, 1);
            }

            if (!this.compactBox.checked) {
               // Large member entry (50px rows)
               GraphicsUtil.drawRegionAlpha(canvasRenderer, 92, 0, 22, i * this.sections[this.tabList.itemData.selectedIndex].itemSize + 24, 86, (byte) 3);
               GraphicsUtil.drawRegionAlpha(canvasRenderer, member.getIconValue(), 0, 22, i * this.sections[this.tabList.itemData.selectedIndex].itemSize + 24, 83, (byte) 3);

               if (member.unlocked) {
                  SpriteDrawer.drawSprite(canvasRenderer, 302, 0, 5, i * this.sections[this.tabList.itemData.selectedIndex].itemSize + 32, 20);
               } else {
                  SpriteDrawer.drawSprite(canvasRenderer, 304, 0, 5, i * this.sections[this.tabList.itemData.selectedIndex].itemSize + 32, 20);
               }

               if (member.visible) {
                  SpriteDrawer.drawSprite(canvasRenderer, 584, 0, this.sections[this.tabList.itemData.selectedIndex].width - 10, i * this.sections[this.tabList.itemData.selectedIndex].itemSize + 36, 3);
               }

               int x = 46;
               int y = i * this.sections[this.tabList.itemData.selectedIndex].itemSize + 8;
               // A pressed row shifts its text by one pixel, except the player's own row, which
               // has no menu.
               if (i == this.sections[this.tabList.itemData.selectedIndex].pressIndex && !member.name.equals(Char.gI().name)) {
                  x++; y++;
               }

               String rankName = "";
               if (member.rarity == 5) rankName = " (" + Caption.ds + ")";
               else if (member.rarity == 4) rankName = " (" + Caption.dt + ")";
               else if (member.rarity == 3) rankName = " (" + Caption.du + ")";

               mFont.drawTextSimple(mFont.fontLarge, canvasRenderer, Caption.rG[3] + " " + member.name + rankName, x, y, 0, -1);
               // member.type indexes the shared character-name table, so a type outside that table
               // would throw here.
               mFont.drawTextSimple(mFont.fontLarge, canvasRenderer, Caption.rG[4] + " " + DataCenter.gI().DataNameChar[member.type].name + ", " + Caption.rG[5] + " " + member.attack, x, y + 10, 0, -1);
               mFont.drawTextSimple(mFont.fontLarge, canvasRenderer, Caption.ec + " " + Utlis.numberFormat(member.cooldown), x, y + 20, 0, -1);
               mFont.drawTextSimple(mFont.fontLarge, canvasRenderer, Caption.ed + " " + Utlis.numberFormat(member.price), x, y + 30, 0, -1);
            } else {
               // Compact member entry (25px rows)
               GraphicsUtil.drawRegionAlpha(canvasRenderer, 92, 0, 11, i * this.sections[this.tabList.itemData.selectedIndex].itemSize + 11, 42, (byte) 3);
               GraphicsUtil.drawRegionAlpha(canvasRenderer, member.getIconValue(), 0, 11, i * this.sections[this.tabList.itemData.selectedIndex].itemSize + 11, 40, (byte) 3);

               if (member.unlocked) {
                  GraphicsUtil.drawRegionAlpha(canvasRenderer, 302, 0, 3, i * this.sections[this.tabList.itemData.selectedIndex].itemSize + 14, 60, (byte) 20);
               } else {
                  GraphicsUtil.drawRegionAlpha(canvasRenderer, 304, 0, 3, i * this.sections[this.tabList.itemData.selectedIndex].itemSize + 14, 60, (byte) 20);
               }

               if (member.visible) {
                  GraphicsUtil.drawRegionAlpha(canvasRenderer, 584, 0, this.sections[this.tabList.itemData.selectedIndex].width - 6, i * this.sections[this.tabList.itemData.selectedIndex].itemSize + 15, 60, (byte) 3);
               }

               int x = 24;
               int y = i * this.sections[this.tabList.itemData.selectedIndex].itemSize + 7;
               if (i == this.sections[this.tabList.itemData.selectedIndex].pressIndex && !member.name.equals(Char.gI().name)) {
                  x++; y++;
               }

               String rankName = "";
               if (member.rarity == 5) rankName = " (" + Caption.ds + ")";
               else if (member.rarity == 4) rankName = " (" + Caption.dt + ")";
               else if (member.rarity == 3) rankName = " (" + Caption.du + ")";

               // Name, class and level on one line
               mFont.drawTextSimple(mFont.fontDefault, canvasRenderer, Caption.rG[3] + " " + member.name + rankName + ", " + Caption.rG[4] + " " + DataCenter.gI().DataNameChar[member.type].name + ", " + Caption.rG[5] + " " + member.attack, x, y, 0, -1);
               mFont.drawTextSimple(mFont.fontDefault, canvasRenderer, Caption.ec + " " + Utlis.numberFormat(member.cooldown) + ", " + Caption.ed + " " + Utlis.numberFormat(member.price), x, y + 10, 0, -1);
            }
         }
         this.clearBackground(canvasRenderer);

      } else if (selectedTab == 2) { // Grid tab
         this.tabList.draw(canvasRenderer, 61);
         this.drawChild(canvasRenderer, this.itemGrid);

         // itemCount works as the row count and baseIndex as the column count, as the index i *
         // baseIndex + j shows. Cells past the last item are drawn empty.
         for(int i = 0; i < this.itemGrid.itemCount; i++) {
            for(int j = 0; j < this.itemGrid.baseIndex; j++) {
               if(this.itemGrid.isVisibleIndex(i)) {
                  if(i * this.itemGrid.baseIndex + j < this.items.size()) {
                     this.drawItemSlotNoBg(canvasRenderer, j * this.itemGrid.itemSize, i * this.itemGrid.itemSize, (ItemInstance)this.items.get(i * this.itemGrid.baseIndex + j), i * this.itemGrid.baseIndex + j == this.itemGrid.hoverIndex);
                  } else {
                     this.drawItemSlotNoBg(canvasRenderer, j * this.itemGrid.itemSize, i * this.itemGrid.itemSize, null, i * this.itemGrid.baseIndex + j == this.itemGrid.hoverIndex);
                  }
               }
            }
         }
         this.clearBackground(canvasRenderer);

      } else if (selectedTab == 3) { // Skills tab
         this.tabList.draw(canvasRenderer, -11);

         // Non-members get no skill list, although the tab itself is drawn.
         if(Char.gI().playerInfo != null) {
            this.tabList.getRight();
            this.drawChild(canvasRenderer, this.sections[2]);

            for(int i = 0; i < DataCenter.gI().SkillClan.length; i++) {
               int y2 = i * this.sections[2].itemSize;
               if (this.sections[2].isVisiblePosition(y2)) {
                  if (this.sections[2].hoverIndex == i) {
                     this.drawDialogFrame(canvasRenderer, 28, y2 + 1, this.sections[2].width - 29, 25, -15, 84, 5, 1, 1);
                  } else {
                     this.drawDialogFrame(canvasRenderer, 28, y2 + 1, this.sections[2].width - 29, 25, -14, 84, 5, 1, 1);
                  }
                  mFont.drawText(mFont.fontMedium, canvasRenderer, DataCenter.gI().SkillClan[i].name, 35, y2 + 8, 0, -7812062, 0);
                  // Learned skills show a caption instead of the cost line.
                  if (this.learnedSkills.contains(DataCenter.gI().SkillClan[i].clanId)) {
                     mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.hd, 35, y2 + 18, 0, -2560, 0);
                  } else {
                     mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.ap + " " + Utlis.numberFormat(DataCenter.gI().SkillClan[i].cost) + " " + Caption.ba, 35, y2 + 18, 0, -1, 0);
                  }
                  // The sprite comes from the skill's tier value and is drawn in the 26-pixel
                  // column to the left of each row.
                  SpriteDrawer.drawSprite(canvasRenderer, DataCenter.gI().SkillClan[i].tier, 0, 1, y2 + 1, 20);
               }
            }

            if (this.sections[2].hoverIndex >= 0) {
                int hy = this.sections[2].hoverIndex * this.sections[2].itemSize;
                canvasRenderer.setOpaqueTint(-1);
                canvasRenderer.drawRectOutline(0, hy, 26, 26);
            }
            this.clearBackground(canvasRenderer);
         }

      } else if (selectedTab == 4) { // Notice tab
         this.tabList.draw(canvasRenderer, -11);
         this.drawChild(canvasRenderer, this.sections[3]);

         for(int i = 0; i < this.notices.size(); i++) {
            mFont.drawDefaultText(canvasRenderer, (String)this.notices.get(i), 6, 5 + i * this.sections[3].itemSize, 0, -6488);
         }
         this.clearBackground(canvasRenderer);
         this.sections[3].renderScrollTrackAt(canvasRenderer, -10, -16);
      }

      // textX is fixed here, and buildHitRegions reuses it for the 1004 touch region.
      if(Char.gI().playerInfo != null) {
         this.textX = 18;
         mFont.drawText(mFont.fontLarge, canvasRenderer, this.titleText, this.textX, this.getTitleHeight() + this.getContentHeight() - 10, 0, this.titleColor, -10275328);
         canvasRenderer.setOpaqueTint(this.titleColor);
         canvasRenderer.drawTintedRect(this.textX, this.getTitleHeight() + this.getContentHeight() - 5, this.textX + this.iconWidth, this.getTitleHeight() + this.getContentHeight() - 9);
      }
   }

   @Override
   public final void update4() {
      super.update4();
      if(this.options.selectedIndex != 0) {
         ;
      } else {
         this.tabList.animate();
         this.itemGrid.animate();

         // Null slots are skipped because the array may be longer than the four scroll areas
         // built.
         for(int index = 0; index < this.sections.length; ++index) {
            if(this.sections[index] != null) {
               this.sections[index].animate();
            }
         }

      }
   }

   /**
    * On the members tab, indexes refer to the filtered list shown there; elsewhere they refer to
    * all members. A negative index gives null, and an index past the end throws, which callers
    * catch.
    */
   private ItemInfo getMemberAt(int index) {
      ItemInfo member = null;
      if(index >= 0) {
         if(this.tabList.itemData.selectedIndex == 1) {
            member = (ItemInfo)this.visibleMembers.elementAt(index);
         } else {
            member = (ItemInfo)this.members.elementAt(index);
         }
      }

      return member;
   }

   /**
    * Moving to the last option tab also selects entry 2 of its item list. The tab list's item
    * widgets (including both checkboxes) are then removed from the parent container, and on the
    * first option tab the current tab list item is selected again.
    */
   @Override
   public final void selectTab(int tab) {
      super.selectTab(tab);
      if(this.itemList != null && this.options.selectedIndex == this.getLastIndex()) {
         this.itemList.setSelectedIndex(2);
         this.reloadSelection();
      }

      if(this.tabList != null) {
         ItemListPanel2 panel = this.tabList;

         for(int group = 0; group < panel.itemWidgets.length; ++group) {
            for(int widgetIndex = 0; widgetIndex < panel.itemWidgets[group].size(); ++widgetIndex) {
               WidgetContainer container = (WidgetContainer)panel.parentScreen;
               container.children.removeElement(panel.itemWidgets[group].elementAt(widgetIndex));
            }
         }

         if(tab == 0) {
            this.tabList.selectItem(this.tabList.itemData.selectedIndex);
         }
      }

   }

   /**
    * When the player's current task step has type 44, closing the window sends request 93 first;
    * any failure there does not stop the close.
    */
   @Override
   public final void onClose() {
      try {
         if(WorldScreen.getInstance().getCurrentTaskStep() != null && WorldScreen.getInstance().getCurrentTaskStep().type == 44) {
            WorldScreen.sendItemRequest(93);
         }
      } catch (Exception e) {
      }

      super.onClose();
   }
}
