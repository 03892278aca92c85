/*
 * Shows a player's existing characters and a create-character panel, switching between the two
 * through setCreateMode. readCharList fills the shared static slots array from a packet and copies
 * the non-null entries into visibleSlots. The draw loop rotates visibleSlots by scrollOffset, and
 * every selection index refers to visibleSlots. buildHitRegions produces pointer regions whose
 * type codes onPointerPressed handles, while button codes 2005 to 2008 arrive in onCommand.
 * update4 advances animations and keeps buttons hidden until the scrollers stop; while
 * debugCounter2 is positive it tries once a second to pick a character by name. Picking a
 * character or submitting a name sends a packet and shows the loading screen, and leaving starts a
 * 50-frame exit countdown that draw runs.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.AutoPro;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.io.IOException;
import java.util.Vector;

public class CharSelectScreen extends AbstractMenuScreen {

    /**
     * False shows the character row and true shows the class grid with the name input. Every
     * branch in buildHitRegions, draw, update4, onCommand and onClose is chosen by this flag.
     */
    private boolean createMode;

    private short titleY = 22;

    private int leftMargin;
    private int listRight;
    private int spacing;
    /**
     * Serves as the layout box for both modes. In list mode it is the three-column slot row at the
     * bottom, and in create mode it is the class description panel. It is replaced each time
     * rebuildSlots or setSelectedClass runs.
     */
    private ScrollBar charList;

    private Button backButton;

    private Button nextButton;

    private Button confirmButton;

    private TextField nameInput;

    private int selectedIndex;

    private int selectedClassIndex; // Selected character class index (0-8)

    /**
     * In list mode this holds the idClass of the character in selectedSlot. In create mode it
     * holds a random index into charData.options.
     */
    private int selectedClass;
    private int selectedSlot;
    private MenuData charData;
    private ItemListStyle slotScroller; // Character slot layout

    private ItemListStyle classScroller; // Class selection grid
    /**
     * Row 0 holds the sprite ids for the five left-column class icons and row 1 holds those for
     * the four right-column icons, nine in all. They line up with selectedClassIndex 0 to 4 on the
     * left and 5 to 8 on the right.
     */
    private byte[][] iconFrames = {{68, 69, 70, 71, 72}, {87, 88, 89, 90}};

    private String[] descLines;
    /**
     * Static, so the array is shared by every instance of this screen. readCharList replaces it
     * with an array of at least three entries, and a null entry is an empty slot.
     */
    private static CharacterRenderer[] slots = new CharacterRenderer[3];

    private float scale = 1.0f;
    /**
     * Grows by 10 on each create-mode frame until it reaches both charList.width + 10 and
     * charList.height + 10. The preview and the description text are drawn only after that.
     */
    private int dialogTimer = 0; // Dialog box animation timer

    private Button prevArrow;
    private Button nextArrow;
    /**
     * The rotation applied to visibleSlots when the columns are drawn and when a column click is
     * mapped back to a character. onCommand wraps it within 0 to size - 1.
     */
    private int scrollOffset;

    /**
     * Holds the loaded characters in packet order. The index sent by selectChar is a position in
     * this vector.
     */
    private Vector visibleSlots = new Vector();

    private CharacterRenderer previewSlot = null; // Preview model for class/char info panel

    /**
     * Set to 15 under the alternate layout. It moves the Exit sprite, label and hit region down by
     * that amount.
     */
    private int yOffset = 0;

    public CharSelectScreen() {
        descLines = null;

        if (DataCenter.altLayout) {
            yOffset = 15;
        }

        // Sizes the world screen to the scaled canvas and starts its background task before any
        // list is built.
        WorldScreen.getInstance().setSize(AppListener.gI().canvas.getScaledWidth(), AppListener.gI().canvas.getScaledHeight());
        WorldScreen.getInstance().startBackgroundTask();
        GameState.enteredCharSelect = true;

        this.charData = new MenuData(0);
        // Skips entry 0 of DataNameChar. For example, four entries there give three options, taken
        // from entries 1 to 3.
        this.charData.options = new String[DataCenter.gI().DataNameChar.length - 1];
        for (int i = 0; i < this.charData.options.length; i++) {
            this.charData.options[i] = DataCenter.gI().DataNameChar[i + 1].name;
        }
        this.charData.optionIcons = new short[this.charData.options.length];

        // Five drifting particles span the full screen width and the upper half of the screen.
        // draw renders them and update4 advances them.
        this.particles = new DriftingEffect[5];
        for (int i = 0; i < this.particles.length; i++) {

            this.particles[i] = new DriftingEffect(1, 3, 0, 0, i, this.particles.length,
                    DataCenter.gI().widthScreen, DataCenter.gI().heightScreen / 2);
        }

        try {
            // Must run before the arrows are added, because setCreateMode calls rebuildSlots,
            // which creates the charList used to place them.
            setCreateMode(false);
            // Sits at the left edge of charList and sends command 2005, which raises scrollOffset.
            // prevArrow sits 20 px in from the right edge and sends 2006, which lowers it. Any
            // exception thrown while building these is swallowed.
            this.nextArrow = addLabel(this.charList.cx - 2, this.charList.cy - 27, "", this,
                    2005, 59);
            this.nextArrow.iconRotation = -360;
            this.prevArrow = addLabel(this.charList.cx - 2 + this.charList.width - 20,
                    this.charList.cy - 27, "", this, 2006, 59);
        } catch (Exception e) {
        }
    }

    private void setSelectedClass(int classIndex) {
        this.selectedClassIndex = classIndex;
        // Classes 5 and above reuse the descriptions of classes 0 and up, so class 7 shows
        // description 2. The text is wrapped to 110 px.
        this.descLines = mFont.wrapTextToArray(mFont.fontLarge,
                ((DataCenter.altLayout ? Caption.classDescAlt : Caption.classDesc))[this.selectedClassIndex - (this.selectedClassIndex >= 5 ? 5 : 0)],
                110);

        // Gets one more row than there are description lines, because draw puts the class name in
        // row 0 and description line i in row i + 1.
        this.charList = new ScrollBar((byte) 1, this.width - 119, 9, 110, 84, 14,
                this.descLines.length + 1);

        // Builds a fresh preview model whose idChar is the class index. hp and hpFull are forced
        // to 1 and status to 0, as for loaded slots, and the new renderer is inactive, so draw
        // plays its spawn effect again.
        this.previewSlot = new CharacterRenderer(this, null);
        this.previewSlot.character = new Char();
        this.previewSlot.character.idChar = (byte) this.selectedClassIndex;
        Char ch = this.previewSlot.character;
        this.previewSlot.character.hpFull = 1;
        ch.hp = 1;
        this.previewSlot.character.status = 0;
    }

    public final void readCharList(Packet packet) throws IOException {
        // The packet starts with a count byte, followed for each character by an int id and the
        // data Char.read consumes.
        byte length = packet.reader.stream.readByte();
        byte length2 = length;
        // The array is padded to at least three entries so the row always shows three columns. For
        // example, one character gives an array of three with entries 1 and 2 null.
        if (length < 3) {
            length2 = 3;
        }

        // Resetting to 0 makes the next update4 pass the one-second check at once, so auto-select
        // runs right after the list arrives.
        this.lastAutoSelectTime = 0L;
        // During auto-select, the name to look for is restored from the login screen's restart
        // hint.
        if (DataCenter.debugCounter2 > 0 && LoginPCScreen.instance != null) {
            ListEntry loginInfo = LoginPCScreen.instance.restartInfo;
            if (loginInfo != null && loginInfo.hint != null && loginInfo.hint.length() > 0) {
                Char.gI().name = loginInfo.hint;
            } else {
                System.out.println("[SelectCharScreen] LoginData is null or empty");
            }
        }
        this.visibleSlots.clear();
        slots = new CharacterRenderer[length2];

        int i = 0;
        try {
            // Each character is forced to full one-point health with status 0 and marked inactive,
            // so draw plays its spawn effect the first time it is shown.
            for (; i < length; ++i) {
                slots[i] = new CharacterRenderer(this, null);
                CharacterRenderer slot = slots[i];
                Char ch = new Char(packet.reader.stream.readInt());
                slot.character = ch;

                slots[i].character.read(packet);
                Char loaded = slots[i].character;
                slots[i].character.hpFull = 1;
                loaded.hp = 1;
                slots[i].character.status = 0;
                slots[i].active = false;

                this.visibleSlots.add(slots[i]);

                if (ch.name != null) {

                    String charName = ch.name;
                }
            }
        } catch (Exception e) {
            // A read failure clears the slot being read and ends the loop. Characters read before
            // it stay in both slots and visibleSlots.
            e.printStackTrace();
            slots[i] = null;
        }

        this.selectedSlot = 0;
        this.rebuildSlots();

        try {
            // A pending auto-select index is clamped to the last character and then reset to -1,
            // so it is used once only.
            if (AutoPro.autoSelectCharIndex >= 0 && this.visibleSlots.size() > 0) {
                int targetIndex = AutoPro.autoSelectCharIndex;
                if (targetIndex < 0) {
                    targetIndex = 0;
                }
                if (targetIndex >= this.visibleSlots.size()) {
                    targetIndex = this.visibleSlots.size() - 1;
                }

                AutoPro.autoSelectCharIndex = -1;

                selectChar(targetIndex);
            }
        } catch (Exception e2) {
            System.out.println("[SelectCharScreen] autoSelectCharIndex failed: " + e2.getMessage());
        }
    }

    private void updateSelectedClass() {
        // Empty slots leave selectedClass unchanged.
        if (slots[this.selectedSlot] != null) {
            this.selectedClass = slots[this.selectedSlot].character.idClass;
        }
    }

    private void rebuildSlots() {
        if (!this.createMode) {
            // In list mode this is a 348-wide row at the bottom with 116-px items, giving three
            // columns, and it is then centred horizontally. For example, a 480-wide screen puts it
            // at x = 66.
            this.charList = new ScrollBar((byte) 0, 0, DataCenter.gI().heightScreen - 80, 348, 80,
                    116, slots.length);
            this.charList.setXY((DataCenter.gI().widthScreen - this.charList.width) / 2,
                    this.charList.cy);

            this.updateSelectedClass();
            // Deactivating every slot makes draw replay each character's spawn effect.
            int i = 0;
            while (i < slots.length) {
                if (slots[i] != null) {
                    slots[i].active = false;
                }
                ++i;
            }
        } else {
            // Create mode picks a random class and rebuilds the description panel for it.
            setSelectedClass(Utlis.nextInt(9));
        }
    }

    private void setCreateMode(boolean createMode) {
        this.createMode = createMode;
        this.dialogTimer = 0; // Reset dialog animation when switching modes

        // The two buttons are created on the first call only; later calls just move them.
        // backButton sends 2007 and nextButton sends 2008, whatever their captions say.
        if (this.backButton == null) {
            this.backButton = addLabel(0, 0, Caption.btnCreate, this, 2007,
                    15);
            this.backButton.setSize(48, 20);
        }
        if (this.nextButton == null) {
            this.nextButton = addLabel(this.listRight + 17, this.height - 28,
                    Caption.btnBack, this, 2008,
                    15);
            this.nextButton.setSize(48, 20);
        }

        if (!createMode) {
            this.selectedSlot = 0;
            // The buttons are positioned from this margin, which is 5 px when the screen is
            // narrower than 350 px. For example, offsetX 10 on a wide screen gives 30, placing the
            // buttons at x 30 and 112.
            this.leftMargin = 20 + AppListener.gI().offsetX;
            if (DataCenter.gI().widthScreen < 350) {
                this.leftMargin = 5;
            }
            this.spacing = 8;
            this.backButton.setXY(this.leftMargin, this.height - 23);
            this.nextButton.setXY(this.leftMargin + 82,
                    this.height - 23);
            // Gets one item per slot. draw reads the y of each item and skips the characters while
            // it animates.
            this.slotScroller = new ItemListStyle(0, 0,
                    DataCenter.gI().heightScreen + 100, 1,
                    (byte) 7, slots.length,
                    80);
            // The name input exists only in create mode, so it is removed and dropped here.
            if (this.nameInput != null) {
                removeChild(this.nameInput);
                this.nameInput = null;
            }
            this.rebuildSlots();
        } else {
            this.titleY = 16;
            this.selectedClass = Utlis.nextInt(this.charData.options.length);
            // selectedIndex becomes 0 when the random class is 2 and 1 otherwise.
            this.selectedIndex = this.selectedClass == 2 ? 0 : 1;
            this.spacing = 20;
            this.leftMargin = 15 + AppListener.gI().offsetX;
            this.listRight = this.width - 110;
            // The name input is centred 100 px wide near the bottom edge and limited to 12
            // characters.
            this.nameInput = addIconButton(DataCenter.gI().widthScreen / 2 - 50,
                    this.height - 29, 100, Caption.charNameHint, this, 0);
            this.nameInput.maxLength = 12;
            this.backButton.setXY(DataCenter.gI().widthScreen - 57, this.height - 26);
            this.nextButton.setXY(
                    9 + AppListener.gI().offsetX, this.height - 26);
            // In create mode the slot scroller holds one item, whose y places the central
            // pedestal. The class scroller holds five items, each a grid row with a left and a
            // right icon.
            this.slotScroller = new ItemListStyle(0, 0,
                    DataCenter.gI().heightScreen + 100, 1,
                    (byte) 7, 1, 80);
            this.classScroller = new ItemListStyle(AppListener.gI().offsetX, 0,
                    0, 2, (byte) 1, 5, 34);
            this.rebuildSlots();
        }
    }

    @Override
    public final void onOpen() {
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onPacket(Packet packet) {
    }

    @Override
    public final void onAction(int window) {
    }

    @Override
    public final Vector buildHitRegions() {
        // Returns a fresh vector on each call. Character regions are offset by charList's corner,
        // because characters are positioned relative to it.
        Vector events = new Vector();

        if (!this.createMode) {
            // The Exit region, type 4000, spans x 5 to 60. For example, with heightScreen 320 and
            // yOffset 0 it covers y 197 to 217.
            events.addElement(new GuiEvent(4000, 5,
                    DataCenter.gI().heightScreen - (123 - yOffset), 60,
                    DataCenter.gI().heightScreen - (103 - yOffset), null, this, null));

            // While the slot scroller animates, only the Exit region exists.
            if (!this.slotScroller.animating) {

                events.addElement(this.charList.createEvent(3000, this));

                int i = 0;
                while (i < slots.length) {
                    if (slots[i] != null) {
                        Char ch;
                        // One region per loaded character, built from its current bounds and
                        // carrying the renderer as data, so a tap resolves through
                        // visibleSlots.indexOf.
                        events.addElement(new GuiEvent(3001,
                                this.charList.cx + (ch = slots[i].character).getLeft(),
                                this.charList.cy + ch.getTop(),
                                this.charList.cx + ch.getRight(),
                                this.charList.cy + ch.cy, this.charList,
                                this,
                                slots[i]));
                    }
                    ++i;
                }
            }
        } else {

            // In create mode this region covers the description panel and carries charList as its
            // target. onPointerPressed has no case for its type, 2001.
            events.addElement(new GuiEvent(2001, this.charList.cx, this.charList.cy,
                    this.charList.cx + this.charList.width, this.charList.cy + this.charList.height,
                    this.charList, this));
            if (!this.classScroller.animating) {
                // Each grid row gives a left region typed 1000 + row and a right region typed 1005
                // + row. Row 4's right region, type 1009, selects no class, matching the four
                // right-column icons.
                int gridIndex = 0;
                while (gridIndex < this.classScroller.items.size()) {
                    BaseWindow item;
                    events.addElement(new GuiEvent(1000 + gridIndex,
                            (item = (BaseWindow) this.classScroller.items.elementAt(gridIndex)).cx + 5,
                            4,
                            item.width + AppListener.gI().offsetX + 5,
                            item.cy + item.height + 5,
                            null, this));
                    events.addElement(new GuiEvent(1005 + gridIndex, item.cx + 42, 4,
                            item.width + AppListener.gI().offsetX + 42, item.cy + item.height + 5,
                            null, this));
                    ++gridIndex;
                }
            }
        }
        return events;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        if (event.type == 4000) {
            ((WidgetContainer) createDialog(Caption.exitingGame)).children.clear();
            GameState.returningToServerList = true;
            AppListener.gI().exitTimer = 50;
            AudioManager.getInstance().playConfirmSound();
        } else if (event.type >= 1000 && event.type < 2000) {
            int actionIndex;
            // Types 1000 to 1008 become class indices 0 to 8. Any other type in the range only
            // plays the sound.
            if ((actionIndex = event.type - 1000) < 9) {
                setSelectedClass(actionIndex);
                this.dialogTimer = 0; // Reset dialog animation
            }

            AudioManager.getInstance().playConfirmSound();
        } else {
            switch (event.type) {
                case 3000:
                    if (event.target.hoverIndex >= 0) {
                        int i;
                        // Column 0 shows item 2, so hoverIndex 0 maps to scrollOffset + 2 and
                        // hoverIndex 1 or 2 maps to scrollOffset + hoverIndex - 1. For example,
                        // with four characters, offset 3 and hoverIndex 0, the result is 5 and
                        // wraps to 1.
                        if (event.target.hoverIndex == 0) {
                            i = event.target.hoverIndex + this.scrollOffset + 2;
                        } else {
                            i = event.target.hoverIndex + this.scrollOffset - 1;
                        }
                        if (this.visibleSlots.size() > 3) {
                            if (i >= this.visibleSlots.size()) {
                                i -= this.visibleSlots.size();
                            }
                        }
                        // A column with no character opens create mode. For example, with two
                        // characters and offset 0, column 0 gives 2, which is out of range.
                        if (i < 0 || i >= this.visibleSlots.size()) {
                            setCreateMode(true);
                        } else {
                            selectChar(i);
                        }
                    }
                    break;
                case 3001:
                    CharacterRenderer rd = (CharacterRenderer) event.data;
                    int i2 = this.visibleSlots.indexOf(rd);
                    this.selectChar(i2);
                    break;
            }
        }
    }

    @Override
    public final void onCommand(int window, Object data, BaseScreen sourceScreen) {
        switch (window) {
            case 2005: {
                // Each arrow steps scrollOffset by one and wraps at either end, so the three
                // columns cycle through all characters.
                ++this.scrollOffset;
                if (this.scrollOffset >= this.visibleSlots.size()) {
                    this.scrollOffset = 0;
                    break;
                }
                break;
            }
            case 2006: {
                --this.scrollOffset;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = this.visibleSlots.size() - 1;
                    break;
                }
                break;
            }
            case 2007: {
                try {
                    if (!this.createMode) {
                        // Counts occupied slots. Any null entry means a free slot, so create mode
                        // opens; otherwise a notice says the slots are full.
                        int slotCount = 0;
                        int slotIndex = 0;
                        while (slotIndex < slots.length) {
                            if (slots[slotIndex] != null) {
                                ++slotCount;
                            }
                            ++slotIndex;
                        }
                        if (slotCount != slots.length) {
                            setCreateMode(true);
                            return;
                        }
                        DataCenter.gI().currentScreen.showNotice(
                                Caption.charSlotsFull,
                                -65536);
                        return;
                    }
                    // An empty name opens a text dialog for the name input instead of sending.
                    if (this.nameInput.getText().length() == 0) {
                        TextField input = this.nameInput;
                        int msg = this.nameInput.maxLength;
                        int padding = this.nameInput.inputType;
                        GraphicsUtil.showTextDialog(input, "", "");
                        return;
                    }
                    // Exceptions from the whole create flow are swallowed.
                    submitName();
                } catch (Exception e) {
                }
                break;
            }
            case 2008: {
                // In list mode 2008 starts the same exit countdown as the Exit region; in create
                // mode it returns to the list.
                if (!this.createMode) {
                    ((WidgetContainer) createDialog(Caption.backToServerList)).children.clear();
                    GameState.returningToServerList = true;
                    AppListener.gI().exitTimer = 50;
                    return;
                }
                setCreateMode(false);
            }
        }
    }

    @Override
    public final void draw(CanvasRenderer r) {
        // exitTimer counts down once per frame. At 0 the server list is requested and the rest of
        // this frame is skipped, so a value of 50 means 50 drawn frames. Once the list is in, the
        // account is logged out to the login screen.
        if (AppListener.gI().exitTimer > 0) {
            AppListener main = AppListener.gI();
            --main.exitTimer;
            if (AppListener.gI().exitTimer == 0) {
                DataCenter.gI().requestServerList();
                return;
            }
        } else if (GameState.returningToServerList && DataCenter.serverListReady) {
            GameState.returningToServerList = false;
            AppListener.gI().logout();
            DataCenter.gI().setScreen(LoginPCScreen.reopenScreen());
            return;
        }

        // The background is drawn centred on the screen at the render size.
        r.drawTextureRotated(AppListener.background, 0, 0, AppListener.background.width, AppListener.background.height,
                0,
                DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen / 2,
                DataCenter.gI().renderWidth, DataCenter.gI().renderHeight, 3);

        int i = 0;
        while (i < this.particles.length) {
            this.particles[i].render(r);
            ++i;
        }
        if (!this.createMode) {

            SpriteDrawer.drawSprite(r, 29, -360, 32,
                    DataCenter.gI().heightScreen - (60 - yOffset),
                    33);

            mFont.drawTextWithOutline(
                    mFont.fontLarge, r, "Exit",
                    36, DataCenter.gI().heightScreen -
                            (112 - yOffset), 2,
                    -1, -2560);

            // The drawing below uses coordinates relative to charList's corner, the same offsets
            // that buildHitRegions adds.
            saveRestoreTransform(r, this.charList.cx, this.charList.cy);

            int i2 = 0;
            // Draws up to three pedestals, one centred in each column.
            while (i2 < this.slotScroller.items.size() && i2 < 3) {
                TilePoint h = (BaseWindow) this.slotScroller.items.elementAt(i2);
                SpriteDrawer.drawSprite(r, 16, 0, this.charList.itemSize * i2 + this.charList.itemSize / 2,
                        h.cy + this.charList.height,
                        33);
                ++i2;
            }

            int i3 = 0;
            while (i3 < this.slotScroller.items.size()) {
                TilePoint h;
                // Item 0 goes to the middle column, item 1 to the right and item 2 to the left.
                // With itemSize 116 that gives x = 174, 290 and 58.
                int x = this.charList.itemSize * (i3 + 1) + this.charList.itemSize / 2;
                int y = (h = (BaseWindow) this.slotScroller.items.elementAt(i3)).cy + 8;
                if (i3 == 2) {
                    x = this.charList.itemSize / 2;
                }
                if (!this.slotScroller.animating) {
                    if (i3 < this.visibleSlots.size()) {
                        int currentIndex;
                        // Rotates by scrollOffset with wraparound. For example, four characters,
                        // offset 3 and column item 2 show character 1.
                        if ((currentIndex = i3 + this.scrollOffset) >= this.visibleSlots.size()) {
                            currentIndex -= this.visibleSlots.size();
                        }
                        CharacterRenderer d = (CharacterRenderer) this.visibleSlots.get(currentIndex);
                        d.character.setXY(x, y);
                        // Starts the spawn effect once per activation. The name, level, shadow and
                        // model appear only after the effect finishes.
                        if (!d.active) {
                            d.active = true;
                            d.spawnEffect();
                        }
                        if (d.effect != null && d.effect.isFinished()) {
                            int nameColor = d.character.getNameColorForDisplay();
                            mFont.drawTextWithOutline(mFont.fontMedium, r, d.character.name, x, d.character.cy - 56, 2, nameColor, -16777216);
                            mFont.drawTextWithOutline(mFont.fontLarge, r, Caption.levelPrefix + d.character.level(), x, d.character.cy - 66, 2, -2560, -16777216);
                            SpriteDrawer.drawSprite(r, 642, 0, d.character.cx, d.character.cy, 3);
                            d.character.render(r);
                        } else if (d.effect != null) {
                            d.effect.render(r);
                        }
                    } else {

                        // Columns past the number of characters show an empty-slot marker and
                        // label instead.
                        SpriteDrawer.drawSprite(r, 57, 0, x, y + 40, 3);
                        mFont.drawTextWithOutline(mFont.fontMedium, r, Caption.emptySlot, x, y + 55, 2, -1, -16777216);
                    }
                }
                ++i3;
            }
        } else {

            // The create panel's central pedestal uses the single slot-scroller item's y, shifted
            // by the screen height.
            TilePoint footer = (BaseWindow) this.slotScroller.items.firstElement();
            SpriteDrawer.drawSprite(r, 16, 0, DataCenter.gI().widthScreen / 2,
                    DataCenter.gI().heightScreen + footer.cy, 33);

            TilePoint item;
            i = 0;
            // Draws a left icon for each of the five rows and a right icon for the first four rows
            // only, nine classes in all.
            while (i < this.classScroller.items.size()) {
                item = (BaseWindow) this.classScroller.items.elementAt(i);
                SpriteDrawer.drawSprite(r, this.iconFrames[0][i], 0, 5 + item.cx, 6 + item.cy, 20);
                if (i < 4) {
                    SpriteDrawer.drawSprite(r, this.iconFrames[1][i], 0, 45 + item.cx, 6 + item.cy, 20);
                }
                ++i;
            }

            // Highlights the chosen class. Classes 0 to 4 sit on the left of their row and 5 to 8
            // on the right of row index - 5; for example, class 6 is in row 1 at +44.
            if (this.selectedClassIndex < 5) {
                item = (BaseWindow) this.classScroller.items.get(this.selectedClassIndex);
                SpriteDrawer.drawSprite(r, 97, 0, 4 + item.cx, 5 + item.cy, 20);
            } else {
                item = (BaseWindow) this.classScroller.items.get(this.selectedClassIndex - 5);
                SpriteDrawer.drawSprite(r, 97, 0, 44 + item.cx, 5 + item.cy, 20);
            }

            // Animate dialog frame
            if (this.dialogTimer < this.charList.width + 10 || this.dialogTimer < this.charList.height + 10) {
                this.dialogTimer += 10;
            }

            // Draw animated dialog frame with separate width/height tracking
            int frameWidth = this.dialogTimer;
            int frameHeight = this.dialogTimer;
            if (frameWidth > this.charList.width + 10) {
                frameWidth = this.charList.width + 10;
            }
            if (frameHeight > this.charList.height + 10) {
                frameHeight = this.charList.height + 10;
            }

            drawDialogFrameSimple(r,
                    this.charList.cx - 5, this.charList.cy - 5,
                    frameWidth, frameHeight,
                    61, 55, 56);

            // The preview model, class name and description wait until both scrollers are idle and
            // the frame is at full size.
            if (!this.slotScroller.animating && !this.classScroller.animating &&
                    this.dialogTimer >= this.charList.width + 10 &&
                    this.dialogTimer >= this.charList.height + 10) {

                CharacterRenderer g;
                (g = this.previewSlot).character.setXY(DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen - 72);

                if (!g.active) {
                    g.active = true;
                    g.spawnEffect();
                }

                if (g.effect.isFinished()) {
                    SpriteDrawer.drawSprite(r, 642, 0, g.character.cx, g.character.cy, 3);
                    g.character.render(r);
                } else {
                    g.effect.render(r);
                }

                drawChild(r, this.charList);
                mFont.drawText(
                        mFont.fontMedium, r,
                        ((DataCenter.altLayout ? Caption.classNamesAlt : Caption.classNames)[this.selectedClassIndex]),
                        3,
                        this.charList.itemSize / 2,
                        0, -3407617, 0);

                i = 0;

                // Only rows that isVisibleIndex accepts are drawn. Line i sits in row i + 1, below
                // the class name in row 0.
                while (i < this.descLines.length) {
                    if (this.charList.isVisibleIndex(i)) {
                        mFont.drawText(mFont.fontLarge, r, this.descLines[i],
                                3,
                                (i + 1) * this.charList.itemSize + this.charList.itemSize / 2,
                                0, -6488, 0);
                    }
                    ++i;
                }

                clearBackground(r);
            }
        }

        // While the resource loader started by selectChar runs, an animated loading line is drawn
        // on either screen.
        if (BaseWindow.iosLoaderStarted) {
            mFont.drawTextAnimated(mFont.fontLarge, r, Caption.loadingResources,
                    DataCenter.gI().widthScreen / 2,
                    DataCenter.gI().heightScreen - 52, 2, -2560,
                    2, 1);
        }

        AudioManager.getInstance().setMusicId(-1);
    }

    /**
     * Holds the time of the last auto-select attempt. A value of 0 lets the next update4 attempt
     * at once.
     */
    private long lastAutoSelectTime;
    private DriftingEffect[] particles;

    @Override
    public final void update4() {
        try {
            long now = Utlis.time();

            // Runs at most once every 1000 ms, and only while debugCounter2 is positive and
            // characters are loaded.
            if (DataCenter.debugCounter2 > 0 && now - this.lastAutoSelectTime > 1000L && visibleSlots.size() > 0) {
                this.lastAutoSelectTime = now;

                System.out.println("[SelectCharScreen] Auto-select triggered. debugCounter2=" + DataCenter.debugCounter2 + ", B.size=" + visibleSlots.size() + ", Char.name=" + Char.gI().name);

                ListEntry loginInfo = null;
                if (LoginPCScreen.instance != null) {
                    loginInfo = LoginPCScreen.instance.restartInfo;
                }
                // An empty player name is first refilled from the login restart hint, the same
                // source readCharList uses.
                if (Char.gI().name.length() == 0 && loginInfo != null && loginInfo.hint != null && loginInfo.hint.length() > 0) {
                    Char.gI().name = loginInfo.hint;
                    System.out.println("[SelectCharScreen] Restored character name in onUpdate: " + loginInfo.hint);
                }

                if (Char.gI().name.length() == 0 && visibleSlots.size() > 0) {
                    // Without a name the middle character is chosen. For example, three characters
                    // give index 1 and four give index 2.
                    int middle = visibleSlots.size() / 2;
                    System.out.println("[SelectCharScreen] No character name, selecting middle character at index: " + middle);
                    DataCenter.debugCounter2 = 2;
                    this.selectChar(middle);
                } else {
                    if (Char.gI().name.length() > 0) {
                        System.out.println("[SelectCharScreen] Searching for character: " + Char.gI().name);
                        boolean found = false;

                        for (int index = 0; index < visibleSlots.size(); ++index) {

                            String charName = ((CharacterRenderer) visibleSlots.get(index)).character.name;
                            System.out.println("[SelectCharScreen] Checking character at index " + index + ": " + charName);

                            // The name match ignores case. If no match is found, the middle
                            // character is chosen as well.
                            if (charName.toLowerCase().equals(Char.gI().name.toLowerCase())) {
                                System.out.println("[SelectCharScreen] Found matching character! Selecting index: " + index);
                                DataCenter.debugCounter2 = 2;
                                this.selectChar(index);
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            System.out.println("[SelectCharScreen] Character not found, selecting middle character");
                            DataCenter.debugCounter2 = 2;
                            this.selectChar(visibleSlots.size() / 2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("[SelectCharScreen] Exception in auto-select: " + e.getMessage());
            e.printStackTrace();
        }

        int ii = 0;
        while (ii < this.particles.length) {
            this.particles[ii].update();
            ++ii;
        }

        // Refills an empty visibleSlots from the non-null slots in order.
        if (this.visibleSlots.size() == 0 && slots != null) {
            for (int j = 0; j < slots.length; j++) {
                if (slots[j] != null) {
                    this.visibleSlots.add(slots[j]);
                }
            }
        }

        if (this.charList != null) {
            this.charList.animate();
        }
        if (this.slotScroller != null) {
            this.slotScroller.speed = 5;
            this.slotScroller.update();
        }
        if (this.classScroller != null) {
            this.classScroller.speed = 5;
            this.classScroller.update();
        }
        // The scroll arrows show only in list mode, with the slot scroller idle and more than
        // three characters, because three columns already show up to three.
        if (!this.createMode && this.slotScroller != null && !this.slotScroller.animating) {
            if (this.visibleSlots.size() > 3) {

                this.nextArrow.setHidden(false);
                this.prevArrow.setHidden(false);
            } else {

                this.nextArrow.setHidden(true);
                this.prevArrow.setHidden(true);
            }
        } else {

            this.nextArrow.setHidden(true);
            this.prevArrow.setHidden(true);
        }
        // The name input and buttons show only when both scrollers are idle. Even then the buttons
        // stay hidden in list mode, and classScroller stays null until create mode first opens.
        if (this.slotScroller != null && !this.slotScroller.animating && this.classScroller != null && !this.classScroller.animating) {
            if (this.nameInput != null) {
                this.nameInput.setHidden(false);
            }
            if (this.nextButton != null) {
                this.nextButton.setHidden(!this.createMode);
            }
            if (this.backButton != null) {
                this.backButton.setHidden(!this.createMode);
            }
            Button confirm = this.confirmButton;
        } else {
            if (this.nameInput != null) {
                this.nameInput.setHidden(true);
            }
            if (this.nextButton != null) {
                this.nextButton.setHidden(true);
            }
            if (this.backButton != null) {
                this.backButton.setHidden(true);
            }
            Button confirm = this.confirmButton;
        }

        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                // Every update parks each loaded character off screen. draw then places only the
                // ones shown in a column, so unshown ones keep no stale position.
                slots[i].character.setXY(-100, -100);
                slots[i].refresh(i);
            }
        }
        if (this.previewSlot != null) {
            this.previewSlot.refresh(3);
            this.previewSlot.character.facingDirection = 2;
        }
    }

    @Override
    public final void onEnter() {
        // Key 12 toggles between the list and create modes.
        if (this.offset.pressed[12]) {
            setCreateMode(!this.createMode);
        }
    }

    public final void submitName() {
        Packet packet = null;
        try {
            String name = this.nameInput.getText().trim();

            // Collapses runs of spaces. For example, "a   b" becomes "a  b" after one pass and "a
            // b" after the next.
            while (name.contains("  ")) {
                name = name.replaceAll("  ", " ");
            }

            // The cleaned name is written back so the field shows exactly what was sent.
            this.nameInput.setText(name);

            packet = Packet.createPacket124();
            // The request carries the class index as a byte followed by the name, and the packet
            // is released even when sending fails.
            packet.writeByte(this.selectedClassIndex);
            packet.writeString(name);
            packet.send();

            showLoadingScreen();
        } catch (Exception ex) {
            Utlis.println(ex);
        } finally {
            if (packet != null) {
                packet.release();
            }
        }
    }

    private void selectChar(int slotIndex) {
        Packet packet = null;
        // Loops only while DataCenter is not ready, sleeping 100 ms each time on the calling
        // thread. After one send attempt, successful or not, it returns.
        while (true) {
            try {
                if (!DataCenter.gI().isReady()) {
                    System.out.println("[SelectCharScreen] DataCenter not ready, waiting...");
                    Thread.sleep(100);

                    continue;
                }
                // The iOS resource loader is started once, when a load is pending, and the flag is
                // cleared first.
                if (DataCenter.gI().pendingIosLoad) {
                    DataCenter.gI().pendingIosLoad = false;
                    BaseWindow.startIOSResourceLoader();
                }

                packet = Packet.selectCharRequest((byte) -127);
                // The slot index is a position in visibleSlots. Servers of type 5 also get the
                // second param parsed as an int and written as a char.
                packet.writeByte(slotIndex);
                if (DataCenter.gI().currentServer.serverType == 5) {
                    packet.writeChar(Integer.parseInt(DataCenter.gI().currentServer.params[1].trim()));
                }
                packet.send();

                showLoadingScreen();
                try {
                    // After the loading screen is shown, overlays on levels 3 to 5 are removed. A
                    // failure there is only logged.
                    this.removeScreensByLevel(3);
                    this.removeScreensByLevel(4);
                    this.removeScreensByLevel(5);
                } catch (Exception e2) {
                    System.out.println("[SelectCharScreen] Error closing overlays: " + e2.getMessage());
                }
            } catch (Exception e) {
                Utlis.println(e);
            } finally {
                if (packet != null) {
                    packet.release();
                }
            }
            return;
        }
    }

    @Override
    public final void onClose() {
        // Closing from the list starts the same exit countdown as the Exit region; closing from
        // create mode returns to the list.
        if (!this.createMode) {
            ((WidgetContainer) createDialog(Caption.backToServerList)).children.clear();
            GameState.returningToServerList = true;
            AppListener.gI().exitTimer = 50;
            return;
        }
        setCreateMode(false);
    }
}
