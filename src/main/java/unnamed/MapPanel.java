/*
 * Shows a four-tab map dialog for the world screen. Tab 0 is a scrollable picture of the current
 * map with a zone grid and markers for NPCs, monsters, items and characters; tab 1 is a world
 * mini-map of coordData points; tab 2 lists WorldScreen tallies; tab 3 browses a fixed set of NPC
 * templates with a description sub-view. The constructor builds the widgets and sends packet -6,
 * and readZones fills the zone counters from the reply. selectTab only sets pendingMode, and the
 * next draw loads the image and builds that tab's scroller. buildHitRegions, onPointerPressed and
 * update4 then handle clicks, timers and the auto-train zone choice, while onClose releases the
 * static images that both map tabs share.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MapPanel extends TabbedMenu {
   /**
    * Set only in the constructor: a single line when the map name has at most 13 characters,
    * otherwise the name split in two by mFont.splitTextInHalf.
    */
   private String[] mapNameLines;
   /**
    * Static and shared by tabs 0 and 1, so it holds the image of whichever tab loaded last:
    * mapsmall_ for tab 0, mapmini_0 for tab 1. draw replaces it whenever pendingMode is consumed,
    * and onClose recycles it.
    */
   private static ImageData mapImage;
   /**
    * Marker icon (mapmini_1) that tab 1 stamps at every coordData point whose mapId is a valid
    * MapTemplate index.
    */
   private static ImageData miniMapImage;
   /**
    * Indexed by the selected tab. draw builds only entries 0 and 1, so tabs 2 and 3 always see
    * null here and skip the scroller code.
    */
   DraggableScroller2[] mapLayers;
   /**
    * One counter per zone, drawn as cells of slotGrid. It starts as nine zero placeholders and is
    * replaced by readZones with the server's count.
    */
   public TierCounter[] slots;
   /**
    * Grid with three columns and one row per three slots, rebuilt by createSlotGrid whenever slots
    * changes size.
    */
   private SelectableGrid slotGrid;
   /**
    * The player's current zone as read from the -6 reply; it is highlighted on the grid, and
    * clicks on it send nothing.
    */
   public int selectedSlot;
   /**
    * Second value of the -6 reply, shown after Caption.ga on tab 0.
    */
   public int goldAmount;
   /**
    * Countdown in update4 frames. A click sets it to 12; below 5 it turns the clicked marker into
    * an attack target, and at 0 it closes the panel.
    */
   private int autoTrainTimer;
   /**
    * coordData index of the last clicked tab 1 marker, or -1. A second click on the same marker
    * starts the countdown.
    */
   private int hoveredCoordIndex = -1;
   private int highlightedSlot;
   /**
    * Dropdown of the NPCs currently on the map, with a placeholder first entry; its command id
    * -2000 is handled in onCommand.
    */
   private ChoiceWidget zoneDropdown;
   /**
    * Click marker at the last chosen tab 0 point; update4 advances it until it finishes, and tab 0
    * renders it in map coordinates.
    */
   private SkillEffect pendingMove;

   /**
    * -1 means nothing to load; 0 asks the next draw to load the tab 0 image, 1 the tab 1 images.
    * draw resets it to -1 before loading.
    */
   public int pendingMode = -1;

   /**
    * Scroll lists of tab 2: entry 0 for the map list on the left, entry 1 for the entityList
    * column on the right.
    */
   private ScrollBar[] tabButtons;
   /**
    * Scroll lists of tab 3: 0 is the template list, 1 the single header row of the sub view, 2 the
    * wrapped description lines. Entry 2 stays null until an entry with a description is chosen.
    */
   private ScrollBar[] menuButtons;
   /**
    * Labels in the same order as npcTemplateIds, so a row index of menuButtons[0] indexes both.
    */
   private Vector npcEntries;
   private boolean showingSubMenu;
   /**
    * First animation of the chosen template, drawn mirrored in the tab 3 sub view.
    */
   private AnimationFrame rotationSprites;
   /**
    * Row chosen on tab 3, used as an index into npcTemplateIds, npcEntries and tabDescriptions; it
    * is not the selected tab.
    */
   private int selectedTabIndex;
   /**
    * Description text of the chosen template, wrapped to the list width, one entry per drawn row.
    */
   private Vector wrappedLines;
   /**
    * Twelve template ids listed in a fixed order; npcEntries and tabDescriptions are filled in
    * that same order.
    */
   private int[] npcTemplateIds = new int[]{99, 100, 45, 21, 47, 97, 102, 32, 59, 98, 28, 93};
   /**
    * One Caption array per entry of npcTemplateIds, assigned index by index in the constructor.
    */
   private String[][] tabDescriptions;
   /**
    * Label with command 1011; update4 keeps it selected (inactive) except while the tab 3 sub view
    * is open.
    */
   private Button okButton;

   /**
    * Points to the most recently constructed panel.
    */
   public static MapPanel instance;
   // Auto train flag
   public boolean autoTrainActive = false;
   /**
    * Time auto-train first found usable zone data; 0 means the one-second wait has not started.
    */
   private long autoTrainStartTime = 0;

   /**
    * The steps run in order: name lines, tab options, placeholder slots and grid, NPC dropdown,
    * sound, tab 3 data and buttons, tab 2 lists, then the zone request. tabButtons must exist
    * before the first update4, which loops over that array without a null check.
    */
   public MapPanel(AbstractMenuScreen screen) {
      super(screen);

      wrappedLines = new Vector();

      this.setDialogSize(320, 235);
      this.dialogActive = false;

      instance = this;
      // Names of 13 characters or fewer fit on one line; longer names are split in two.
      if (DataCenter.gI().MapTemplate[WorldScreen.getInstance().mapId].name.length() <= 13) {
         this.mapNameLines = new String[]{DataCenter.gI().MapTemplate[WorldScreen.getInstance().mapId].name};
      } else {
         this.mapNameLines =
                 mFont.splitTextInHalf(DataCenter.gI().MapTemplate[WorldScreen.getInstance().mapId].name, 2);
      }

      this.mapLayers = new DraggableScroller2[4];
      MenuData tabMenu;
      (tabMenu = new MenuData(-1000)).options = Caption.qQ;
      // The tab labels come from Caption.qQ, and selectTab later switches among them.
      this.setOptions(tabMenu, 72, 4);
      // Placeholder zones keep the grid and tab 0 drawable before the -6 reply arrives.
      this.slots = new TierCounter[9];

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = new TierCounter(0);
      }

      this.createSlotGrid();
      Vector npcItems = new Vector();

      // Each NPC is labelled "name (description)", or just its name when the template description
      // is empty; empty labels are left out.
      for(int i = 0; i < WorldScreen.getInstance().npcs.size(); ++i) {
         NpcObject npc;
         String label;
         if ((npc = (NpcObject)WorldScreen.getInstance().npcs.get(i)).getTemplate().description.length() > 0) {
            label = npc.getName() + " (" + npc.getTemplate().description + ")";
         } else {
            label = npc.getName();
         }

         if (!label.isEmpty()) {
            npcItems.add(new NamedItem(npc.templateId, label));
         }
      }

      // The list is sorted by name and the Caption.op placeholder is then put first with id -1, so
      // dropdown index 0 means no NPC chosen, and onCommand ignores that index.
      Collections.sort(npcItems, NamedItem.nameComparator);
      npcItems.insertElementAt(new NamedItem(-1, Caption.op), 0);
      short[] templateIds = new short[npcItems.size()];
      String[] labels = new String[npcItems.size()];
      StringBuilder idList = new StringBuilder();

      // Builds the parallel id and label arrays that MenuData takes; index i in both refers to the
      // same NPC.
      for(int i = 0; i < npcItems.size(); ++i) {
         templateIds[i] = (short)((NamedItem)npcItems.get(i)).rank;
         idList.append(templateIds[i]).append(", ");
         labels[i] = ((NamedItem)npcItems.get(i)).label;
      }

      // Command id -2000 is what onCommand checks to react to this dropdown.
      MenuData dropdownMenu = new MenuData(-2000, templateIds, labels);
      this.zoneDropdown = this.addScrollArea(6, this.height - 47, 84, 7, dropdownMenu, this, 1);
      dropdownMenu.selectedIndex = 0;
      this.addItem(this.zoneDropdown, 0);
      // Clearing the index first makes selectTab(0) see a change of tab, so it sets pendingMode to
      // 0 and the first draw loads the map.
      tabMenu.selectedIndex = -1;
      this.selectTab(0);
      AudioManager sound;
      // Sound 6 plays only when audio is not muted; any failure is logged and the constructor
      // carries on.
      if(!(sound=AudioManager.getInstance()).muted) {
         try {
            if(sound.sounds[6]!=null) sound.sounds[6].play();
         } catch (Exception e) {
            Utlis.println(e);
         }
      }

      // One label per template id, in "name (description)" form, taken from the NpcTemplate table.
      this.npcEntries = new Vector();
      for(int i = 0; i < this.npcTemplateIds.length; ++i) {
         this.npcEntries.addElement(new NamedItem(this.npcTemplateIds[i], String.format("%s (%s)",
                 DataCenter.gI().NpcTemplate[this.npcTemplateIds[i]].name,
                 DataCenter.gI().NpcTemplate[this.npcTemplateIds[i]].description)));
      }

      // Sized to npcTemplateIds so that row i of the tab 3 list finds its description at index i.
      this.tabDescriptions = new String[this.npcTemplateIds.length][];
      this.tabDescriptions[0] = Caption.tq;
      this.tabDescriptions[1] = Caption.tr;
      this.tabDescriptions[2] = Caption.ts;
      this.tabDescriptions[3] = Caption.tt;
      this.tabDescriptions[4] = Caption.tu;
      this.tabDescriptions[5] = Caption.tv;
      this.tabDescriptions[6] = Caption.tw;
      this.tabDescriptions[7] = Caption.tx;
      this.tabDescriptions[8] = Caption.ty;
      this.tabDescriptions[9] = Caption.tz;
      this.tabDescriptions[10] = Caption.tA;
      this.tabDescriptions[11] = Caption.tB;

      this.menuButtons = new ScrollBar[3];
      // The list has one 27-pixel row per npcEntries entry; entry 1 below has a single row for the
      // sub view header.
      this.menuButtons[0] = new ScrollBar((byte)1, 13, this.getTitleHeight() + 9, this.width - 8 - 18, 189, 27, this.npcEntries.size());
      this.menuButtons[1] = new ScrollBar((byte)1, 13, this.getTitleHeight() + 9, this.width - 8 - 18, 27, 27, 1);
      // Command 1011 reaches onPointerPressed, which acts on the currently chosen tab 3 template.
      this.okButton = this.addLabel(this.width - 75, this.height - 37, Caption.ma, this, 1011, -8);
      this.addItem(this.okButton, 3);
      this.createButtons();
      // Asks for the zone data; readZones handles the reply.
      new Packet((byte)-6).send();
   }

   public final void createSlotGrid() {
      // Rows are ceilDivide(slots, 3) with 3 columns and 26-pixel cells; for example, 9 slots give
      // 3 rows and 10 slots give 4.
      this.slotGrid = new SelectableGrid((byte)1, 9, this.getTitleHeight() + 60, 80, 80, 26, Utlis.ceilDivide(this.slots.length, 3), 3);
      // Scrolls to the row of the player's zone: zone 7 lies in row 7 / 3 = 2.
      this.slotGrid.setIndex(this.selectedSlot / 3);
   }

   /**
    * The answer to -6: byte the player's zone, short the characters on the map, byte n zones, then
    * n times short the characters in the zone.
    */
   public final void readZones(Packet msg) {
      // Fields are read in reply order, so moving any read changes the meaning of every later
      // value.
      this.selectedSlot = msg.readByte();
      this.goldAmount = msg.readShort();
      // The counter array takes the server's zone count, and createSlotGrid must run after this
      // because the grid's row count depends on it.
      this.slots = new TierCounter[msg.readByte()];

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = new TierCounter(0);
         this.slots[i].value = msg.readShort();
      }

      this.createSlotGrid();
   }

   public final void refreshScale(int mapId) {
      // As for a fresh mapsmall_ image: the map tab reloads its image and view on the next draw.
      this.pendingMode = 0;
      // With the layer cleared, the pendingMode 0 branch of draw builds a new view that fits the
      // new image size.
      this.mapLayers[0] = null;
   }

   @Override
   public final void update4() {
      super.update4();
      // Advances the grid animation each frame, before any of the early returns in the auto-train
      // block below can skip it.
      this.slotGrid.animate();
      if (this.zoneDropdown != null) {
         // The dropdown is inert while the world is in a special zone.
         this.zoneDropdown.setSelected(WorldScreen.getInstance().isSpecialZone());
      }
      // OK is usable only while the tab 3 sub view is open.
      this.okButton.setSelected(!this.showingSubMenu);

      if (this.menuButtons != null) {
         for(int i = 0; i < this.menuButtons.length; ++i) {
            if (this.menuButtons[i] != null) {
               this.menuButtons[i].animate();
            }
         }
      }
      // Only tabs 0 and 1 have a layer. On tab 0 the view follows the player while it moves,
      // unless a hit map has an active index.
      if (this.mapLayers[super.options.selectedIndex] != null) {
         if (super.options.selectedIndex == 0 && Char.gI().hasPendingMovement() && (hitMap == null || hitMap.activeIndex < 0)) {
            // A world position divided by attackMode gives map pixels, and subtracting half the
            // view centres it: cx 960 with divisor 3 is 320, and a view 200 wide starts at 220.
            this.mapLayers[0].index = Char.gI().cx / WorldScreen.getInstance().attackMode - this.mapLayers[0].width / 2;
            this.mapLayers[0].index2 = Char.gI().cy / WorldScreen.getInstance().attackMode - this.mapLayers[0].height / 2;
         }

         this.mapLayers[super.options.selectedIndex].animate();
      }

      // Auto-train picks the least crowded zone once zone data is available, sends the switch and
      // hands control back to SettingsTab.
      if (autoTrainActive) {
         // Map không cho chọn khu vực: tắt chế độ auto và mở lại SettingsTab
         boolean zoneSelectionHidden = WorldScreen.getInstance().isSpecialZone()
            && WorldScreen.getInstance().mapId != 42
            && WorldScreen.getInstance().mapId != 43
            && WorldScreen.getInstance().mapId != 41
            && WorldScreen.getInstance().mapId != 49
            && WorldScreen.getInstance().mapId != 101;
         // Gives up on special zones outside the listed map ids, which tab 0 also treats as having
         // no zone grid, and reopens SettingsTab at the current map and position.
         if (zoneSelectionHidden) {
            autoTrainActive = false;
            autoTrainStartTime = 0;
            this.closeScreen();
            SettingsTab.getInstance().prevMapId = WorldScreen.getInstance().mapId;
            SettingsTab.lastMapId = WorldScreen.getInstance().mapId;
            SettingsTab.lastX = Char.gI().cx;
            SettingsTab.lastY = Char.gI().cy;
            SettingsTab.getInstance().setOpen(true, true); // Mở với tự động train
            return;
         }
         // The nine placeholder slots never pass this test, so the choice waits for a -6 reply
         // listing at least 15 zones.
         if (slots != null && slots.length >= 15) {
            // Khởi tạo thời gian bắt đầu nếu chưa có
            if (autoTrainStartTime == 0) {
               autoTrainStartTime = System.currentTimeMillis();
            }
            // Đợi 1 giây rồi mới xử lý
            long currentTime = System.currentTimeMillis();
            // Waits one second after the first frame with usable data before choosing; update4
            // returns early during that time.
            if (currentTime - autoTrainStartTime < 1000) {
               return; // Chưa đủ thời gian, chờ tiếp
            }

            // Empty zones win first, and the one nearest the current zone is taken. Strict
            // comparison keeps the lower index on equal distance: with zeros at 1 and 3 and
            // current zone 2, zone 1 wins.
            int targetZone = -1;
            int minCount = Integer.MAX_VALUE;
            int currentZone = this.selectedSlot;

            // Tìm zone có số lượng 0 (ưu tiên nhất)
            List<Integer> zeroCountZones = new ArrayList<>();
            for (int i = 0; i < slots.length; i++) {
               if (slots[i] != null && slots[i].value == 0) {
                  zeroCountZones.add(i);
               }
            }

            // Nếu có zone với số lượng 0, chọn zone gần zone hiện tại nhất
            if (!zeroCountZones.isEmpty()) {
               int minDistance = Integer.MAX_VALUE;
               for (Integer zone : zeroCountZones) {
                  int distance = Math.abs(zone - currentZone);
                  if (distance < minDistance) {
                     minDistance = distance;
                     targetZone = zone;
                  }
               }
            } else {
               // Nếu không có zone nào với số lượng 0, tìm zone có số lượng thấp nhất
               for (int i = 0; i < slots.length; i++) {
                  if (slots[i] != null && slots[i].value < minCount) {
                     minCount = slots[i].value;
                     targetZone = i;
                  }
               }

               // Nếu có nhiều zone cùng số lượng thấp nhất, chọn zone gần zone hiện tại nhất
               if (targetZone >= 0) {
                  List<Integer> sameCountZones = new ArrayList<>();
                  for (int i = 0; i < slots.length; i++) {
                     if (slots[i] != null && slots[i].value == minCount) {
                        sameCountZones.add(i);
                     }
                  }
                  if (sameCountZones.size() > 1) {
                     int minDistance = Integer.MAX_VALUE;
                     for (Integer zone : sameCountZones) {
                        int distance = Math.abs(zone - currentZone);
                        if (distance < minDistance) {
                           minDistance = distance;
                           targetZone = zone;
                        }
                     }
                  }
               }
            }

            // Sends the same -7 zone request as a grid click and marks the world as loading, then
            // stops auto-train and closes the panel.
            if (targetZone >= 0 && targetZone != this.selectedSlot) {
               try {
                  WorldScreen.isLoading = true;
                  Packet packet;
                  (packet = new Packet((byte)-7)).writeByte(targetZone);
                  packet.send();
                  // Tắt chế độ auto khi chuyển zone
                  autoTrainActive = false;
                  autoTrainStartTime = 0;
                  this.closeScreen();

                  // Chờ chuyển zone xong rồi mở lại SettingsTab
                  Thread delayThread = new Thread(() -> {
                     try {
                        // Lưu map id và buff id hiện tại
                        short initialMapId = WorldScreen.getInstance().mapId;
                        short initialBuffId = WorldScreen.getInstance().buffId;

                        int maxWait = 50;
                        int waitCount = 0;
                        while (waitCount < maxWait) {
                           Thread.sleep(100); // 100ms mỗi lần kiểm tra

                           // Kiểm tra xem map hoặc buff có thay đổi không
                           short currentMapId = WorldScreen.getInstance().mapId;
                           short currentBuffId = WorldScreen.getInstance().buffId;

                           // Chưa thay đổi: chờ thêm, tối đa 10 lần
                           if (currentMapId == initialMapId && currentBuffId == initialBuffId && waitCount < 10) {
                              waitCount++;
                              continue;
                           }
                           break;
                        }

                        // Mở lại SettingsTab
                        SettingsTab.getInstance().prevMapId = WorldScreen.getInstance().mapId;
                        SettingsTab.lastMapId = WorldScreen.getInstance().mapId;
                        SettingsTab.lastX = Char.gI().cx;
                        SettingsTab.lastY = Char.gI().cy;
                        SettingsTab.getInstance().setOpen(true, true); // Mở với tự động train

                     } catch (Exception ex) {
                        System.out.println("[MapPanel] Lỗi khi delay và bật auto-train: " + ex.getMessage());
                        Utlis.println(ex);
                        // Nếu có lỗi, vẫn mở lại SettingsTab
                        SettingsTab.getInstance().prevMapId = WorldScreen.getInstance().mapId;
                        SettingsTab.lastMapId = WorldScreen.getInstance().mapId;
                        SettingsTab.lastX = Char.gI().cx;
                        SettingsTab.lastY = Char.gI().cy;
                        SettingsTab.getInstance().setOpen(true, true);
                     }
                  }, "MapPanel-delay-auto-train");
                  delayThread.start();
               } catch (Exception e) {
                  System.out.println("[MapPanel] Lỗi khi chọn zone: " + e.getMessage());
                  Utlis.println(e);
                  autoTrainActive = false;
                  autoTrainStartTime = 0;
               }
            } else if (targetZone == this.selectedSlot) {
               // Đã ở zone đích, mở lại SettingsTab
               autoTrainActive = false;
               autoTrainStartTime = 0;
               this.closeScreen();
               SettingsTab.getInstance().prevMapId = WorldScreen.getInstance().mapId;
               SettingsTab.lastMapId = WorldScreen.getInstance().mapId;
               SettingsTab.lastX = Char.gI().cx;
               SettingsTab.lastY = Char.gI().cy;
               SettingsTab.getInstance().setOpen(true, true);
            }
         }
      }

      // Trace from a click: the timer counts 12, 11 and so on. At 4 a pending marker index becomes
      // an attack target for that coord's map, and at 0 the panel closes and SettingsTab opens
      // without auto-train.
      if (this.autoTrainTimer > 0) {
         --this.autoTrainTimer;
         if (this.hoveredCoordIndex >= 0 && this.autoTrainTimer < 5) {
            WorldScreen.getInstance().attackTarget = new SpriteState(DataCenter.gI().coordData[this.hoveredCoordIndex].mapId, 0,
                    0);
            this.hoveredCoordIndex = -1;
         }

         if (this.autoTrainTimer == 0) {
            this.closeScreen();
            SettingsTab.getInstance().setOpen(false);
         }
      }

      // Relies on createButtons having run in the constructor.
      for(int i = 0; i < this.tabButtons.length; ++i) {
         if (this.tabButtons[i] != null) {
            this.tabButtons[i].animate();
         }
      }

      if (this.pendingMove != null) {
         // The marker advances one step per frame and is dropped once it reports that it is
         // finished.
         this.pendingMove.advanceOnce();
         if (this.pendingMove.isFinished()) {
            this.pendingMove = null;
         }
      }

   }

   @Override
   public final void draw(CanvasRenderer renderer) {
      super.draw(renderer);
      int srcX = 0;
      int srcY = 0;
      int srcRight = 0;
      int srcBottom = 0;
      // Tab 0 load: the old image is cleaned first, then mapsmall_<mapId> is loaded unless config
      // flag 18 is set. When the image is missing, map/<mapId>.png is queued for download under
      // the same name and the size stays 1 by 1.
      if (this.pendingMode == 0) {
         this.pendingMode = -1;
         Binary.cleanImage(mapImage);
         int imageWidth = 1;
         int imageHeight = 1;
         if (!GameConfig.getInstance().getFlag(18)) {
            String imageName;
            if ((mapImage = Binary.createImage(imageName = "mapsmall_" + WorldScreen.getInstance().mapId)) == null) {
               ResourceEntry entry;
               (entry = new ResourceEntry()).attributes = new Hashtable();
               entry.checkId = WorldScreen.getInstance().mapId;
               entry.fileName = "map/" + WorldScreen.getInstance().mapId + ".png";
               entry.group = imageName;
               BaseWindow.downloadQueue.add(entry);
               BaseWindow.processResourceQueue();
            } else {
               Binary.disposeImage(mapImage);
               imageWidth = SpriteDrawer.getWidth(mapImage);
               imageHeight = SpriteDrawer.getHeight(mapImage);
            }
         }

         // The view is built only once per load request, so refreshScale clears it to make the
         // next load fit a newly downloaded image.
         if (this.mapLayers[0] == null) {
            // An image smaller than the box is centred and the box shrinks to it: box width 320 -
            // 8 - 97 = 215 with an image width of 150 gives x 95 + 32 = 127 and width 150.
            int viewWidth = this.width - 8 - 97;
            int viewHeight = this.getContentHeight() - 36;
            int viewX = 95;
            int viewY = this.getTitleHeight() + 19;
            if (viewWidth > imageWidth) {
               viewX += (viewWidth - imageWidth) / 2;
               viewWidth = imageWidth;
            }

            if (viewHeight > imageHeight) {
               viewY += (viewHeight - imageHeight) / 2;
               viewHeight = imageHeight;
            }

            this.mapLayers[0] = new DraggableScroller2((byte)2, viewX, viewY, viewWidth, viewHeight, imageWidth, imageHeight);
            // The first scroll position centres the player, in the same way as the follow logic in
            // update4.
            this.mapLayers[0].index = Char.gI().cx / WorldScreen.getInstance().attackMode - this.mapLayers[0].width / 2;
            this.mapLayers[0].index2 = Char.gI().cy / WorldScreen.getInstance().attackMode - this.mapLayers[0].height / 2;
         }
      } else if (this.pendingMode == 1) {
         this.pendingMode = -1;
         Binary.cleanImage(mapImage);
         int imageWidth = this.width;
         int imageHeight = this.height - this.getContentHeight();
         try {
            mapImage = Binary.createImage("mapmini_0");
            miniMapImage = Binary.createImage("mapmini_1");
            Binary.disposeImage(mapImage);
            imageWidth = SpriteDrawer.getWidth(mapImage);
            imageHeight = SpriteDrawer.getHeight(mapImage);
         } catch (Exception e) {
            // Giữ kích thước mặc định khi không tải được ảnh
         }

         if (this.mapLayers[1] == null) {
            this.mapLayers[1] = new DraggableScroller2((byte)2, 10, this.getTitleHeight() + 4, this.width - 8 - 12,
                    this.getContentHeight() - 22, imageWidth, imageHeight);
            // Starts at the image centre, then moves to the first coordData point of the current
            // map if one exists.
            this.mapLayers[1].index = imageWidth / 2;
            this.mapLayers[1].index2 = imageHeight / 2;

            for(int i = 0; i < DataCenter.gI().coordData.length; ++i) {
               if (DataCenter.gI().coordData[i].mapId == WorldScreen.getInstance().mapId) {
                  this.mapLayers[1].index = DataCenter.gI().coordData[i].x - this.mapLayers[1].width / 2;
                  this.mapLayers[1].index2 = DataCenter.gI().coordData[i].y - this.mapLayers[1].height / 2;
                  break;
               }
            }
         }
      }

      // Shared by tabs 0 and 1: the source rectangle is the layer's scroll position, clamped to be
      // at least 0 and to stay inside the image.
      if (super.options.selectedIndex < 2 && mapImage != null) {
         this.saveRestoreTransform(renderer, this.cx + this.mapLayers[super.options.selectedIndex].cx,
                 this.cy + this.mapLayers[super.options.selectedIndex].cy);
         srcX = this.mapLayers[super.options.selectedIndex].offset;
         srcY = this.mapLayers[super.options.selectedIndex].pos;
         if (srcX < 0) {
            srcX = 0;
         }

         if (srcY < 0) {
            srcY = 0;
         }

         srcRight = srcX + this.mapLayers[super.options.selectedIndex].width;
         srcBottom = srcY + this.mapLayers[super.options.selectedIndex].height;
         // A view that runs past the image edge is pulled back: image width 400, view width 200
         // and offset 250 give srcRight 450, which becomes 400 with srcX 200.
         if (srcRight > SpriteDrawer.getWidth(mapImage)) {
            srcRight = SpriteDrawer.getWidth(mapImage);
            srcX = srcRight - this.mapLayers[super.options.selectedIndex].width;
         }

         if (srcBottom > SpriteDrawer.getHeight(mapImage)) {
            srcBottom = SpriteDrawer.getHeight(mapImage);
            srcY = srcBottom - this.mapLayers[super.options.selectedIndex].height;
         }

         // The size scales by zoomLevel, but a zoomed view larger than the image draws the whole
         // image from the origin.
         int drawWidth = (srcRight - srcX) * DataCenter.gI().zoomLevel;
         int drawHeight = (srcBottom - srcY) * DataCenter.gI().zoomLevel;
         if (this.mapLayers[super.options.selectedIndex].width * DataCenter.gI().zoomLevel > mapImage.width) {
            srcX = 0;
            drawWidth = mapImage.width;
         }

         if (this.mapLayers[super.options.selectedIndex].height * DataCenter.gI().zoomLevel > mapImage.height) {
            srcY = 0;
            drawHeight = mapImage.height;
         }

         renderer.drawTextureScaled(mapImage, srcX, srcY, drawWidth, drawHeight, 0, 0, 0, 0);
         // Restores the panel origin so the frame is drawn 3 pixels around the view box.
         this.saveRestoreTransform(renderer, this.cx, this.cy);
         this.drawDialogFrameSimple(renderer, this.mapLayers[super.options.selectedIndex].cx - 3, this.mapLayers[super.options.selectedIndex].cy - 3,
                 this.mapLayers[super.options.selectedIndex].width + 6, this.mapLayers[super.options.selectedIndex].height + 6, 0, 55, 56);
      }

      switch (super.options.selectedIndex) {
         case 0:
            // Centres the map name 12 pixels above the view box.
            mFont.drawTextWithOutline(mFont.fontMedium, renderer, DataCenter.gI().MapTemplate[WorldScreen.getInstance().mapId].name,
                    this.mapLayers[super.options.selectedIndex].cx + this.mapLayers[super.options.selectedIndex].width / 2, this.mapLayers[super.options.selectedIndex].cy - 12,
                    2, -1118703, -10275328);
            renderer.translate(3, this.getTitleHeight() + 30);
            // The position, zone and grid column appear only outside special zones or on the
            // listed map ids; this is the same list auto-train uses.
            if (!WorldScreen.getInstance().isSpecialZone() || WorldScreen.getInstance().mapId == 42 || WorldScreen.getInstance().mapId == 43 || WorldScreen.getInstance().mapId == 41 || WorldScreen.getInstance().mapId == 49 || WorldScreen.getInstance().mapId == 101) {
               mFont.drawTextWithOutline(mFont.fontLarge, renderer, "XY: " + Char.gI().cx + ", " + Char.gI().cy, 8,
                       -3, 0, -6488, -10275328);
               // The zone index is shown against the highest zone index: zone 3 with 9 slots reads
               // "3/8".
               mFont.drawTextWithOutline(mFont.fontLarge, renderer, Caption.hE + this.selectedSlot + "/" + (this.slots.length - 1),
                       8, 8, 0, -6488, -10275328);
               mFont.drawTextWithOutline(mFont.fontLarge, renderer, Caption.ga + this.goldAmount, 8, 19, 0, -6488,
                       -10275328);
               this.drawChild(renderer, this.slotGrid);
               renderer.setOpaqueTint(15190937);
               // Paints the grid background, with a height of rows times cell size.
               renderer.drawSolidRect(0, 0, this.slotGrid.width - 1, this.slotGrid.itemCount * this.slotGrid.itemSize + 1);
               int slotIndex = 0;

               // slotIndex advances for every cell, including rows scrolled out of view, so it
               // always equals row × columns + column. Cells beyond slots.length are not drawn.
               for (int row = 0; row < this.slotGrid.itemCount; ++row) {
                  for (int column = 0; column < this.slotGrid.baseIndex; ++column) {
                     if (this.slotGrid.isVisibleIndex(row) && slotIndex < this.slots.length) {
                        int cellX = 1 + column * this.slotGrid.itemSize;
                        int cellY = 1 + row * this.slotGrid.itemSize;
                        boolean selected = slotIndex == this.slotGrid.selectedIndex;
                        // The player's zone gets a filled highlight, while the grid cursor
                        // (selectedIndex) gets a second outline drawn over the normal one.
                        if (slotIndex == this.selectedSlot) {
                           GraphicsUtil.drawScaledRegion(renderer, -7, 0, cellX, cellY, this.slotGrid.itemSize - 2,
                                   this.slotGrid.itemSize - 2);
                        }

                        renderer.setOpaqueTint(8798745);
                        renderer.drawRectOutline(cellX, cellY, this.slotGrid.itemSize - 2, this.slotGrid.itemSize - 2);
                        if (selected) {
                           renderer.setOpaqueTint(-1);
                           renderer.drawRectOutline(cellX, cellY, this.slotGrid.itemSize - 2, this.slotGrid.itemSize - 2);
                        }

                        TierCounter counter = this.slots[slotIndex];
                        mFont.drawTextWithOutline(mFont.fontMedium, renderer, "" + slotIndex, cellX + this.slotGrid.itemSize / 2,
                                cellY + this.slotGrid.itemSize / 2, 2, -7812062, -16777216);
                        // Tier 0 and tier 1 show the zone's count in two different colours; tier 2
                        // shows no count and instead redraws the zone number in another colour.
                        if (counter.getTier() == 0) {
                           mFont.drawTextWithOutline(mFont.fontDefault, renderer, "" + counter.value, cellX + this.slotGrid.itemSize - 3,
                                   cellY + this.slotGrid.itemSize - 5, 1, -1, -16777216);
                        } else if (counter.getTier() == 1) {
                           mFont.drawTextWithOutline(mFont.fontDefault, renderer, "" + counter.value, cellX + this.slotGrid.itemSize - 3,
                                   cellY + this.slotGrid.itemSize - 5, 1, -2560, -16777216);
                        } else if (counter.getTier() == 2) {
                           mFont.drawTextWithOutline(mFont.fontMedium, renderer, "" + slotIndex, cellX + this.slotGrid.itemSize / 2,
                                   cellY + this.slotGrid.itemSize / 2, 2, -65536, -16777216);
                        }
                     }

                     ++slotIndex;
                  }
               }

               this.clearBackground(renderer);
            }

            // Everything after this point is drawn in layer coordinates, meaning world positions
            // divided by attackMode.
            this.saveRestoreTransform(renderer, this.getOffsetX(), this.getOffsetY());
            this.drawChild(renderer, this.mapLayers[super.options.selectedIndex]);
            this.highlightedSlot = -1;

            for (int i = 0; i < WorldScreen.getInstance().npcs.size(); ++i) {
               TilePoint point = (NpcObject)WorldScreen.getInstance().npcs.elementAt(i);
               int dotX = point.cx / WorldScreen.getInstance().attackMode;
               int dotY = point.cy / WorldScreen.getInstance().attackMode;
               renderer.setOpaqueTint(-2560);
               renderer.drawSolidRect(dotX - 2, dotY - 2, 4, 4);
            }

            Vector npcLabels = new Vector();

            for (int i = 0; i < WorldScreen.getInstance().npcs.size(); ++i) {
               NpcObject npc;
               // Labels only NPCs with status 0, plus template 95. ItemInfo2 fields hold the
               // label's data here: level is x, price is y, slotIndex is text width and maxStack
               // is line height minus one.
               if ((npc = (NpcObject)WorldScreen.getInstance().npcs.elementAt(i)).status == 0 || npc.templateId == 95) {
                  ItemInfo2 label;
                  (label = new ItemInfo2()).level = npc.cx / WorldScreen.getInstance().attackMode;
                  label.price = npc.cy / WorldScreen.getInstance().attackMode;
                  label.name = npc.getTemplate().name;
                  label.templateId = npc.templateId;
                  label.slotIndex = mFont.getTextWidth(mFont.fontDefault, label.name);
                  label.maxStack = mFont.getLineHeight(mFont.fontDefault) - 1;
                  npcLabels.add(label);
               }
            }

            // Sorts the labels with the ItemInfo2.sharedBuffer comparator before the overlap pass
            // below.
            Collections.sort(npcLabels, ItemInfo2.sharedBuffer);

            // Đẩy nhãn bị chồng lên trên
            for (int i = 0; i < npcLabels.size(); ++i) {
               ItemInfo2 label = (ItemInfo2)npcLabels.elementAt(i);

               // The overlap test intersects two boxes centred on each label's x; on overlap, the
               // later label moves 6 pixels above the earlier one.
               for (int j = i + 1; j < npcLabels.size() - 1; ++j) {
                  ItemInfo2 other = (ItemInfo2)npcLabels.elementAt(j);
                  if (label.level - label.slotIndex / 2 < other.level + other.slotIndex / 2 && label.level + label.slotIndex / 2 > other.level - other.slotIndex / 2 && label.price < other.price + other.maxStack && label.maxStack + label.price > other.price) {
                     other.price = label.price - 6;
                  }
               }
            }

            for (int i = 0; i < npcLabels.size(); ++i) {
               ItemInfo2 label = (ItemInfo2)npcLabels.elementAt(i);
               int textWidth = mFont.getTextWidth(mFont.fontDefault, label.name);
               // Keeps each label at least 3 pixels inside the left and right edges of the map.
               if (label.level - textWidth / 2 < 3) {
                  label.level = 3 + textWidth / 2;
               }

               if (label.level + textWidth / 2 + 3 > WorldScreen.getInstance().mapWidth / WorldScreen.getInstance().attackMode) {
                  label.level = WorldScreen.getInstance().mapWidth / WorldScreen.getInstance().attackMode - 3 - textWidth / 2;
               }

               // Names are hidden when DataCenter.ar is set or the map type is 9.
               if (!DataCenter.ar && WorldScreen.getInstance().getMapTemplate().mapType != 9) {
                  mFont.drawText(mFont.fontDefault, renderer, label.name, label.level, label.price - 7, 2, -2560, -16777216);
               }
            }

            renderer.setOpaqueTint(-16647317);

            // Monsters are drawn at their home position, and only if showName is set or brandId > 0.
            for (int i = 0; i < WorldScreen.getInstance().monsters.size(); ++i) {
               Monster monster;
               if ((monster = (Monster)WorldScreen.getInstance().monsters.elementAt(i)).showName || monster.brandId > 0) {
                  int dotX = monster.homeX / WorldScreen.getInstance().attackMode;
                  int dotY = monster.homeY / WorldScreen.getInstance().attackMode;
                  renderer.drawSolidRect(dotX - 2, dotY - 2, 4, 4);
                  mFont.drawText(mFont.fontDefault, renderer, monster.getTemplate().name, dotX, dotY - 7, 2, -16647317, -13553359);
               }
            }

            renderer.setTintColor(-65536);

            for (int i = 0; i < WorldScreen.getInstance().bodyItems.size(); ++i) {
               SpeechBubble bubble;
               // Items are placed on the ground point returned by findGroundAt, when there is one.
               short itemX = (bubble = (SpeechBubble)WorldScreen.getInstance().bodyItems.elementAt(i)).cx;
               short itemY = bubble.cy;
               TilePoint ground;
               if ((ground = Char.findGroundAt(itemX, itemY)) != null) {
                  itemX = ground.cx;
                  itemY = ground.cy;
               }

               int arrowY;
               // The arrow sprite depends on position: near the top it sits at y 10 with another
               // transform, beyond the bottom margin nothing is drawn, and the right half and left
               // half of the map use different transforms and x offsets.
               if ((arrowY = (itemY - 24) / WorldScreen.getInstance().attackMode) < 10) {
                  GraphicsUtil.drawRegion(renderer, 95, -270, (itemX - 20) / WorldScreen.getInstance().attackMode, 10, 40);
               } else if (arrowY > (WorldScreen.getInstance().mapHeight - 20) / WorldScreen.getInstance().attackMode) {
                  // Không vẽ mũi tên ở mép dưới bản đồ
               } else if (itemX > WorldScreen.getInstance().mapWidth / 2) {
                  GraphicsUtil.drawRegion(renderer, 95, 0, (itemX - 40) / WorldScreen.getInstance().attackMode, arrowY, 40);
               } else {
                  GraphicsUtil.drawRegion(renderer, 95, -360, (itemX - 20) / WorldScreen.getInstance().attackMode, arrowY, 40);
               }

               int labelX = itemX / WorldScreen.getInstance().attackMode;
               int labelY;
               // The label sits 48 world units above the item, is kept at least 5 pixels above the
               // bottom and 5 inside each side, and is pushed down 12 pixels when it would start
               // within 12 pixels of the top.
               if ((labelY = (itemY - 48) / WorldScreen.getInstance().attackMode) > WorldScreen.getInstance().mapHeight / WorldScreen.getInstance().attackMode - 5) {
                  labelY = WorldScreen.getInstance().mapHeight / WorldScreen.getInstance().attackMode - 5;
               }

               // The label text is the name of the map template that the item's templateIndex
               // points to.
               String name = DataCenter.gI().MapTemplate[bubble.templateIndex].name;
               if (labelX - mFont.getTextWidth(mFont.fontDefault, name) / 2 < 5) {
                  labelX = 5 + mFont.getTextWidth(mFont.fontDefault, name) / 2;
               }

               if (labelX > WorldScreen.getInstance().mapWidth / WorldScreen.getInstance().attackMode - mFont.getTextWidth(mFont.fontDefault, name) / 2 - 5) {
                  labelX = WorldScreen.getInstance().mapWidth / WorldScreen.getInstance().attackMode - mFont.getTextWidth(mFont.fontDefault, name) / 2 - 5;
               }

               if (labelY < 12) {
                  labelY += 12;
               }

               mFont.drawText(mFont.fontDefault, renderer, name, labelX, labelY, 2, -48128, -16777216);
            }

            renderer.resetTint();
            renderer.setOpaqueTint(-16711681);

            // Marks blacklist members found on this map, leaving out the player; a
            // getNameColorForDisplay result of -1 falls back to the current tint.
            if (WorldScreen.getInstance().blackList != null) {
               for (int i = 0; i < WorldScreen.getInstance().blackList.members.size(); ++i) {
                  ItemInfo entry = (ItemInfo)WorldScreen.getInstance().blackList.members.elementAt(i);
                  Char member;
                  if ((member = WorldScreen.getInstance().findCharByName(entry.name)) != null && !member.name.equals(Char.gI().name)) {
                     int dotX = member.cx / WorldScreen.getInstance().attackMode;
                     int dotY = member.cy / WorldScreen.getInstance().attackMode;
                     renderer.drawSolidRect(dotX - 2, dotY - 2, 4, 4);
                     int nameColor = member.getNameColorForDisplay();
                     mFont.drawTextWithOutline(mFont.fontDefault, renderer, member.name, dotX, dotY - 7, 2, nameColor == -1 ? -16711681 : nameColor,
                             -13553359);
                  }
               }
            }

            renderer.setOpaqueTint(-3407617);

            for (int i = 0; i < WorldScreen.getInstance().charList.size(); ++i) {
               Char other;
               // Only characters that canAttackTarget accepts get a marker and name.
               if ((other = (Char) WorldScreen.getInstance().charList.get(i)) != null && WorldScreen.getInstance().canAttackTarget(other)) {
                  int dotX = other.cx / WorldScreen.getInstance().attackMode;
                  int dotY = other.cy / WorldScreen.getInstance().attackMode;
                  renderer.drawSolidRect(dotX - 2, dotY - 2, 4, 4);
                  int nameColor = other.getNameColorForDisplay();
                  mFont.drawTextWithOutline(mFont.fontDefault, renderer, other.name, dotX, dotY - 7, 2, nameColor == -1 ? -3407617 : nameColor,
                          -13553359);
               }
            }

            int playerX = Char.gI().cx / WorldScreen.getInstance().attackMode;
            int playerY = Char.gI().cy / WorldScreen.getInstance().attackMode;
            // The player dot blinks: it uses the first colour for 10 of every 30 game ticks.
            if (DataCenter.gI().gameTick % 30 < 10) {
               renderer.setOpaqueTint(-1);
            } else {
               renderer.setOpaqueTint(-14443265);
            }

            renderer.drawSolidRect(playerX - 2, playerY - 2, 4, 4);
            if (this.pendingMove != null) {
               this.pendingMove.render(renderer);
            }

            this.clearBackground(renderer);

            break;
         case 1:
            mFont.drawTextWithOutline(mFont.fontLarge, renderer, Caption.nA, this.width / 2, this.height - 11, 2, -6488,
                    -10275328);
            this.drawChild(renderer, this.mapLayers[super.options.selectedIndex]);

            // Marker icons go at every valid point; the layer clips them, so they are not checked
            // against the view.
            for (int i = 0; i < DataCenter.gI().coordData.length; ++i) {
               if (DataCenter.gI().coordData[i].mapId >= 0 && DataCenter.gI().coordData[i].mapId < DataCenter.gI().MapTemplate.length) {
                  renderer.drawTexture(miniMapImage, DataCenter.gI().coordData[i].x - 2, DataCenter.gI().coordData[i].y - 2);
               }

               // Labels are considered only for points within 50 pixels horizontally and 14
               // vertically of the source window computed above; the window stays at 0 when no
               // image was drawn.
               if (DataCenter.gI().coordData[i].mapId >= 0 && DataCenter.gI().coordData[i].mapId < DataCenter.gI().MapTemplate.length && srcX - 50 <= DataCenter.gI().coordData[i].x && DataCenter.gI().coordData[i].x <= srcRight + 50 && srcY - 14 <= DataCenter.gI().coordData[i].y && DataCenter.gI().coordData[i].y <= srcBottom + 14) {
                  int labelX = DataCenter.gI().coordData[i].x;
                  String mapName = DataCenter.gI().MapTemplate[DataCenter.gI().coordData[i].mapId].name;
                  int iconOffset;
                  // A map with a nonzero getMapIconOffset gets Caption.ag and that number appended
                  // in parentheses.
                  if ((iconOffset = getMapIconOffset(DataCenter.gI().coordData[i].mapId)) > 0) {
                     mapName = mapName + " (" + Caption.ag + iconOffset + ")";
                  }

                  // Clamps the label to 2 pixels inside the layer width.
                  if (labelX < 2 + mFont.getTextWidth(mFont.fontLarge, mapName) / 2) {
                     labelX = 2 + mFont.getTextWidth(mFont.fontLarge, mapName) / 2;
                  }

                  if (labelX > this.mapLayers[super.options.selectedIndex].width - mFont.getTextWidth(mFont.fontLarge, mapName) / 2 - 2) {
                     labelX = this.mapLayers[super.options.selectedIndex].width - mFont.getTextWidth(mFont.fontLarge, mapName) / 2 - 2;
                  }

                  // The clicked marker's label is always shown, the current map's label blinks for
                  // 8 of every 20 ticks, and other markers get no label.
                  if (i == this.hoveredCoordIndex) {
                     mFont.drawTextWithOutline(mFont.fontLarge, renderer, mapName, labelX, DataCenter.gI().coordData[i].y - 1, 2, -2560,
                             0);
                  } else if (DataCenter.gI().coordData[i].mapId == WorldScreen.getInstance().mapId && DataCenter.gI().gameTick % 20 < 8) {
                     mFont.drawTextWithOutline(mFont.fontLarge, renderer, mapName, labelX, DataCenter.gI().coordData[i].y - 1, 2,
                             -16711681, 0);
                  }
               }
            }

            this.clearBackground(renderer);
            break;
         case 2:
            Vector freeMaps;
            (freeMaps = new Vector()).add(Integer.valueOf(71));
            freeMaps.add(Integer.valueOf(72));
            freeMaps.add(Integer.valueOf(70));
            freeMaps.add(Integer.valueOf(87));
            freeMaps.add(Integer.valueOf(80));
            freeMaps.add(Integer.valueOf(78));
            freeMaps.add(Integer.valueOf(81));
            freeMaps.add(Integer.valueOf(79));
            freeMaps.add(Integer.valueOf(74));
            freeMaps.add(Integer.valueOf(88));
            freeMaps.add(Integer.valueOf(76));
            freeMaps.add(Integer.valueOf(73));
            this.drawChild(renderer, this.tabButtons[0]);

            for (int i = 0; i < WorldScreen.getInstance().allItems.size(); ++i) {
               Tally tally = (Tally)WorldScreen.getInstance().allItems.get(i);
               // Each row is 13 pixels. Caption.pP gets the map's getMapIconOffset value
               // substituted, and Caption.pN gets the tally text wrapped in c#cyan and c#yellow
               // tags.
               mFont.drawTextWithMetrics(mFont.fontDefault, renderer, DataCenter.gI().MapTemplate[tally.count].name + Utlis.replaceAll(Caption.pP, "" + getMapIconOffset(tally.count)) + Utlis.replaceAll(Caption.pN, "c#cyan" + tally.text + "c#yellow"), 9, 7 + i * 13, 0, -2560, -10275328);
               freeMaps.remove(Integer.valueOf(tally.count));
            }

            for (int i = 0; i < freeMaps.size(); ++i) {
               // Remaining maps start below the last allItems row and end with Caption.pO instead
               // of a tally.
               mFont.drawTextWithMetrics(mFont.fontDefault, renderer, DataCenter.gI().MapTemplate[((Integer)freeMaps.get(i)).intValue()].name + Utlis.replaceAll(Caption.pP, "" + getMapIconOffset(((Integer)freeMaps.get(i)).intValue())) + Caption.pO, 9, 7 + WorldScreen.getInstance().allItems.size() * 13 + i * 13, 0, -1, -10275328);
            }

            this.clearBackground(renderer);
            this.tabButtons[0].renderScrollTrackAt(renderer, -5, -10);
            this.drawDialogFrame(renderer, 4 + (this.width - 8) - 90 - 3, this.getTitleHeight() + 11, 92, this.getContentHeight() - 27, -11, 22, 23, 1, 1);
            mFont.drawTextWithMetrics(mFont.fontDefault, renderer, Caption.pR, this.tabButtons[1].cx + this.tabButtons[1].width / 2, this.getTitleHeight() + 18, 2, -1, -10275328);
            // The right column is drawn only when entityList has entries; its row count was fixed
            // when createButtons ran.
            if (WorldScreen.getInstance().entityList.size() > 0) {
               this.drawChild(renderer, this.tabButtons[1]);

               for (int i = 0; i < WorldScreen.getInstance().entityList.size(); ++i) {
                  Tally tally = (Tally)WorldScreen.getInstance().entityList.get(i);
                  mFont.drawTextWithMetrics(mFont.fontDefault, renderer, tally.text + Utlis.replaceAll(Caption.pQ, "" + tally.count), 3, 6 + i * 13, 0, -2560, -10275328);
               }

               this.clearBackground(renderer);
               this.tabButtons[1].renderScrollTrackAt(renderer, -12, -10);
            }

            // Caption.dd is drawn with an underline at the lower right; the -2001 region in
            // buildHitRegions covers this spot.
            mFont.drawText(mFont.fontDefault, renderer, Caption.dd, 4 + (this.width - 8) - 40, this.getTitleHeight() + this.getContentHeight() - 12, 0, -1, -10275328);
            renderer.setOpaqueTint(-1);
            renderer.drawTintedRect(4 + (this.width - 8) - 40, this.getTitleHeight() + this.getContentHeight() - 12 + 4, 4 + (this.width - 8) - 40 + mFont.getTextWidth(mFont.fontDefault, Caption.dd), this.getTitleHeight() + this.getContentHeight() - 12 + 4);
            break;
         case 3:
            // List view: one framed row per template, and the pressed row's text drops by one
            // pixel.
            if (!showingSubMenu) {
               this.drawChild(renderer, this.menuButtons[0]);

               for (int row = 0; row < this.menuButtons[0].itemCount; ++row) {
                  if (this.menuButtons[0].isVisibleIndex(row)) {
                     this.drawDialogFrame(renderer, 0, row * this.menuButtons[0].itemSize, this.menuButtons[0].width, 26, -17, 84, 5, 1, 1);
                     SpriteDrawer.drawSprite(renderer, 395, 0, 15, row * this.menuButtons[0].itemSize + 13, 3);
                     if (this.menuButtons[0].pressIndex == row) {
                        mFont.drawDefaultText(renderer, ((NamedItem)this.npcEntries.get(row)).label, 26, 13 + row * this.menuButtons[0].itemSize, 0, -1);
                     } else {
                        mFont.drawDefaultText(renderer, ((NamedItem)this.npcEntries.get(row)).label, 26, 12 + row * this.menuButtons[0].itemSize, 0, -1);
                     }
                  }
               }

               this.clearBackground(renderer);
               this.menuButtons[0].renderScrollTrackAt(renderer, -5, -10);
               break;
            }

            // Sub view: the header row repeats the chosen entry, and pressing it (event 9981) goes
            // back to the list.
            this.drawChild(renderer, this.menuButtons[1]);
            this.drawDialogFrame(renderer, 0, 0 * this.menuButtons[1].itemSize, this.menuButtons[1].width, 26, -17, 84, 5, 1, 1);
            if (this.menuButtons[1].pressIndex == 0) {
               mFont.drawDefaultText(renderer, ((NamedItem)this.npcEntries.get(this.selectedTabIndex)).label, 26, 13, 0, -1);
               renderer.setGrayTint();
               SpriteDrawer.drawSprite(renderer, 398, 0, this.menuButtons[1].width - 21, 5, 20);
               renderer.restoreTint();
            } else {
               mFont.drawDefaultText(renderer, ((NamedItem)this.npcEntries.get(this.selectedTabIndex)).label, 26, 12, 0, -1);
               SpriteDrawer.drawSprite(renderer, 398, 0, this.menuButtons[1].width - 22, 4, 20);
            }

            SpriteDrawer.drawSprite(renderer, 396, 0, 15, 13, 3);
            this.clearBackground(renderer);
            this.drawDialogFrameSimple(renderer, 12, this.getTitleHeight() + 40, this.width - 8 - 16, this.getContentHeight() - 78, 4, 55, 56);
            // The parts of the template's first animation are drawn mirrored, and flipY is reset
            // so later drawing is not mirrored.
            renderer.flipY = true;

            for (int i = 0; i < this.rotationSprites.parts.length; ++i) {
               SpriteDrawer.drawSprite(renderer, this.rotationSprites.parts[i].spriteId, Utlis.getRotationAngle(this.rotationSprites.parts[i].transform), this.width / 2 + this.rotationSprites.parts[i].offsetX + 90, this.getTitleHeight() + 130 + this.rotationSprites.parts[i].offsetY, 33);
            }

            renderer.flipY = false;
            this.drawChild(renderer, this.menuButtons[2]);

            // Each description line is drawn with a "-  " prefix, one line per row of
            // menuButtons[2].
            for (int row = 0; row < this.menuButtons[2].itemCount; ++row) {
               mFont.drawDefaultText(renderer, "-  " + (String)this.wrappedLines.get(row), 7, 7 + row * this.menuButtons[2].itemSize, 0, -1);
            }

            this.clearBackground(renderer);
            this.menuButtons[2].renderScrollTrackAt(renderer, -12, -10);
            break;
         default:
            break;
      }

   }

   /**
    * Event ids: 5001 zone grid, 4000 + i mini-map marker, -1001 map area, -2001 link, 8880 tab 2
    * lists, and 9980, 9981, 9982 for tab 3. Tab 1's markers lie on its layer, which the tab's first
    * draw builds after these regions, so they come a frame later.
    */
   @Override
   public final Vector buildHitRegions() {
      Vector regions = super.buildHitRegions();
      if (super.options.selectedIndex < 2) {
         if (super.options.selectedIndex == 0) {
            // Only 49 and 101 among special maps get a clickable grid here, while draw shows the
            // grid on the longer map list.
            if (!WorldScreen.getInstance().isSpecialZone() || WorldScreen.getInstance().mapId == 49 || WorldScreen.getInstance().mapId == 101) {
               regions.addElement(this.slotGrid.createEvent(5001, this));
            }
         } else if (super.options.selectedIndex == 1 && this.mapLayers[1] != null) {
            for(int i = 0; i < DataCenter.gI().coordData.length; ++i) {
               if (DataCenter.gI().coordData[i].mapId >= 0 && DataCenter.gI().coordData[i].mapId < DataCenter.gI().MapTemplate.length) {
                  // Each marker gets a 16 by 16 box centred on it in panel coordinates. Boxes that
                  // touch the content area are kept and clipped to it; the event id is 4000 plus
                  // the coordData index.
                  int left = DataCenter.gI().coordData[i].x + this.mapLayers[super.options.selectedIndex].cx - 8;
                  int top = DataCenter.gI().coordData[i].y + this.mapLayers[super.options.selectedIndex].cy - 8;
                  int right = left + 16;
                  int bottom = top + 16;
                  if (Utlis.inRange(left, top, right, bottom, 4, this.getTitleHeight(), 4 + (this.width - 8), this.getTitleHeight() + this.getContentHeight())) {
                     if (left < 4) {
                        left = 4;
                     }

                     if (top < this.getTitleHeight()) {
                        top = this.getTitleHeight();
                     }

                     if (right > 4 + (this.width - 8)) {
                        right = 4 + (this.width - 8);
                     }

                     if (bottom > this.getTitleHeight() + this.getContentHeight()) {
                        bottom = this.getTitleHeight() + this.getContentHeight();
                     }

                     regions.addElement(new GuiEvent(i + 4000, left, top, right, bottom, this.mapLayers[super.options.selectedIndex], this));
                  }
               }
            }
         }

         // The whole view box becomes event -1001, which tab 0 turns into a move order.
         if (this.mapLayers[super.options.selectedIndex] != null) {
            regions.addElement(new GuiEvent(-1001, this.mapLayers[super.options.selectedIndex].cx, this.mapLayers[super.options.selectedIndex].cy, this.mapLayers[super.options.selectedIndex].cx + this.mapLayers[super.options.selectedIndex].width, this.mapLayers[super.options.selectedIndex].cy + this.mapLayers[super.options.selectedIndex].height, this.mapLayers[super.options.selectedIndex], this));
         }
      } else if (super.options.selectedIndex == 2) {
         regions.addElement(new GuiEvent(-2001, 4 + (this.width - 8) - 42, this.getTitleHeight() + this.getContentHeight() - 17, 4 + (this.width - 8) - 8, this.getTitleHeight() + this.getContentHeight() - 7, null, this));

         // Both tab 2 lists report 8880, which onPointerPressed does not handle.
         for(int i = 0; i < this.tabButtons.length; ++i) {
            regions.addElement(this.tabButtons[i].createEvent(8880, this));
         }
      } else if (super.options.selectedIndex == 3) {
         // Only the widgets of the visible tab 3 view are clickable; menuButtons[2] is skipped
         // while null.
         if (!showingSubMenu) {
            regions.addElement(this.menuButtons[0].createEvent(9980, this));
         } else {
            regions.addElement(this.menuButtons[1].createEvent(9981, this));
            if (this.menuButtons[2] != null) {
               regions.addElement(this.menuButtons[2].createEvent(9982, this));
            }
         }
      }

      return regions;
   }

   @Override
   public final void onPointerPressed(GuiEvent event, int x, int y) {
      try {
         // The base class handles the event first, and the code below adds this panel's own
         // reactions.
         super.onPointerPressed(event, x, y);
         // Marker clicks: the first click records the index, and a second click on the same marker
         // starts the 12-frame countdown that sets the attack target and closes the panel.
         if (DataCenter.gI().coordData != null && event.type >= 4000 && event.type < 4000 + DataCenter.gI().coordData.length) {
            int coordIndex;
            if ((coordIndex = event.type - 4000) == this.hoveredCoordIndex) {
               this.autoTrainTimer = 12;
            }

            this.hoveredCoordIndex = coordIndex;
            Char.gI().onUpdate();
            WorldScreen.getInstance().attackTarget = null;
         } else {
            switch (event.type) {
               case -2001:
                  AudioManager.getInstance().playConfirmSound();
                  // Opens the guide tooltip with Caption.pS.
                  this.tooltip = this.createGuideToolTip(Caption.pS, this, 296, this.getContentHeight(), 205);
                  return;
               case -1001:
                  // Converts the click to map pixels, then to world units: click x 150, view x 95
                  // and scroll 40 give 95, and with divisor 3 the target is x 285.
                  if (super.options.selectedIndex == 0) {
                     // Starting the countdown closes the panel 12 frames after the move order.
                     this.autoTrainTimer = 12;
                     WorldScreen.getInstance().attackTarget = null;
                     Char.gI().onUpdate();
                     DraggableScroller2 layer = (DraggableScroller2)event.target;
                     int mapX = x - event.target.cx + layer.offset;
                     int mapY = y - event.target.cy + layer.pos;
                     pendingMove = new SkillEffect(146, mapX, mapY, 1);
                     Char.gI().navigateTo(mapX * WorldScreen.getInstance().attackMode, mapY * WorldScreen.getInstance().attackMode);

                  }
                  return;
               case 1011:
                  // Works only when Char idhe is nonzero; otherwise Caption.pM is shown as a
                  // message.
                  if (Char.gI().idhe != 0) {
                     WorldScreen.setBagItem(this.npcTemplateIds[this.selectedTabIndex]);
                     this.closeScreen();
                  } else {
                     MessageDialog7.getInstance().addMessage(Caption.pM, mFont.fontLarge, -2560);
                  }
                  return;
               case 5001:
                  // hoverIndex is the clicked zone; clicking the current zone sends nothing.
                  if (event.target.hoverIndex >= 0) {
                     int zone = event.target.hoverIndex;
                     try {
                        if (zone != this.selectedSlot) {
                           WorldScreen.isLoading = true;
                           Packet packet;
                           (packet = new Packet((byte)-7)).writeByte(zone);
                           packet.send();
                        }

                        return;
                     } catch (Exception e) {
                        Utlis.println(e);
                        return;
                     }
                  }
                  return;
               case 9980:
                  // Rebuilds the description lines wrapped to width - 8 - 160 pixels, and sizes
                  // menuButtons[2] to their count.
                  if (event.target.hoverIndex >= 0) {
                     this.selectedTabIndex = event.target.hoverIndex;
                     String[] descriptions = this.tabDescriptions[this.selectedTabIndex];
                     this.wrappedLines.clear();

                     if (descriptions == null) {
                        this.menuButtons[2] = null;
                     } else {
                        for(int i = 0; i < descriptions.length; ++i) {
                           this.wrappedLines.addAll(mFont.wrapText(mFont.fontLarge, descriptions[i], this.width - 8 - 160));
                        }

                        this.menuButtons[2] = new ScrollBar((byte)1, 18, this.getTitleHeight() + 48, this.width - 8 - 132, 105, 15, this.wrappedLines.size());
                     }

                     // A temporary NpcObject is created only to read its template's first
                     // animation.
                     this.rotationSprites = new NpcObject((byte)0, this.npcTemplateIds[this.selectedTabIndex], 0, 0).getTemplate().animations[0];
                     this.showingSubMenu = true;
                  }

                  return;
               case 9981:
                  // Leaving the sub view falls through to the default return.
                  this.showingSubMenu = false;

               default:
                  return;
            }
         }
      } catch (Exception e) {
      }
   }

   @Override
   public final void onCommand(int commandId, Object data, BaseScreen source) {
      // Index 0 is the placeholder entry, so only a real NPC choice acts. Success closes the
      // panel, and failure shows Caption.oT with the chosen label substituted.
      if (commandId == -2000 && this.zoneDropdown.options.selectedIndex > 0) {
         if (WorldScreen.tryUseItem(this.zoneDropdown.options.optionIcons[this.zoneDropdown.options.selectedIndex])) {
            this.closeScreen();
         } else {
            WorldScreen.getInstance().showNotice(
                    Utlis.replaceAll(Caption.oT, this.zoneDropdown.options.options[this.zoneDropdown.options.selectedIndex]), -1);
         }
      }
   }

   @Override
   public final void onAction(int action) {
   }

   @Override
   public final void selectTab(int tab) {
      // Selecting the tab that is already shown loads nothing again; moving to tab 0 or 1
      // schedules that tab's image load for the next draw, and tabs 2 and 3 need none.
      if (super.options.selectedIndex == tab) {
         super.selectTab(tab);
      } else {
         super.selectTab(tab);
         switch(tab) {
         case 0:
            pendingMode = 0;
            break;
         case 1:
            pendingMode = 1;
         }

      }
   }

   @Override
   public final void onClose() {
      // The images are static, so this clears them for every panel; draw loads them again on the
      // next request.
      if (mapImage != null) {
         mapImage.recycle();
         mapImage = null;
      }

      if (miniMapImage != null) {
         miniMapImage.recycle();
         miniMapImage = null;
      }

   }

   /**
    * Looks up a fixed number for each listed map id and returns 0 for any other id. Tab 1 appends
    * it only when it is positive, and tab 2 puts it into Caption.pP on every row.
    */
   private static int getMapIconOffset(int mapId) {
      int offset = 0;
      switch(mapId) {
      case 56:
         offset = 46;
         break;
      case 57:
         offset = 20;
         break;
      case 61:
         offset = 16;
         break;
      case 62:
         offset = 10;
         break;
      case 63:
         offset = 28;
         break;
      case 64:
         offset = 22;
         break;
      case 65:
         offset = 30;
         break;
      case 66:
         offset = 14;
         break;
      case 70:
         offset = 36;
         break;
      case 71:
         offset = 32;
         break;
      case 72:
         offset = 34;
         break;
      case 73:
         offset = 60;
         break;
      case 74:
         offset = 52;
         break;
      case 75:
         offset = 1;
         break;
      case 76:
         offset = 58;
         break;
      case 77:
         offset = 24;
         break;
      case 78:
         offset = 44;
         break;
      case 79:
         offset = 50;
         break;
      case 80:
         offset = 42;
         break;
      case 81:
         offset = 48;
         break;
      case 82:
         offset = 5;
         break;
      case 83:
         offset = 9;
         break;
      case 87:
         offset = 40;
         break;
      case 88:
         offset = 56;
         break;
      case 103:
         offset = 62;
         break;
      case 104:
         offset = 66;
         break;
      case 105:
         offset = 68;
         break;
      case 106:
         offset = 70;
      }

      return offset;
   }

   /**
    * tabButtons[0] always has 12 rows. The row count of tabButtons[1] is taken from entityList at
    * this call, so later changes to that list do not resize it.
    */
   public final void createButtons() {
      this.tabButtons = new ScrollBar[2];
      this.tabButtons[0] = new ScrollBar((byte)1, 6, this.getTitleHeight() + 9, this.width - 8 - 108, 182, 13, 12);
      this.tabButtons[1] = new ScrollBar((byte)1, 4 + (this.width - 8) - 90, this.getTitleHeight() + 27, 85, 156, 13, WorldScreen.getInstance().entityList.size());
   }
}
