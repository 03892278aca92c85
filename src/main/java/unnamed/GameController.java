/*
 * Shows a character's sheet as a tabbed dialog: two pages of worn items, a stat page where free
 * points are spread over four fields, a skill list, and an extra page with titles, clan skills and
 * an innate. The constructor builds the widgets and calls rebuildGrids for slot and list geometry.
 * buildHitRegions turns the open page into event codes that onPointerPressed dispatches, while
 * update4 and draw run every frame off the same page indexes. The static read methods parse server
 * answers into Char, GameState and the sheet held in the static instance field. Stat edits must
 * keep pointsLeft equal to pointsTotal minus what the four fields hold above their bases.
 */
package unnamed;

import com.listener.IKeyboard;
import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

/**
 * Acts as the IKeyboard listener of its own stat fields: onStart caps a field before typing, and
 * onKeyEntered clamps the field and recounts the free points. Three tab levels steer every method.
 * options.selectedIndex is the outer tab (0 the tab bar, 1 the side panel, 2 the skill list).
 * tabBar.model.selectedIndex is the page, and each sub-tab bar's selected index is the sub-page.
 */
public class GameController extends ItemBagDialog implements IKeyboard {
    /**
     * Edge of one equipment cell in pixels. Every slot offset in rebuildGrids and the book slot
     * position in update4 are multiples of it, so changing it moves all slots together.
     */
    private int slotSize = 32;
    /**
     * Row height handed to the skill list. rebuildGrids sets it to 26 right before creating that
     * list, so the 15 that updateSkillButtons writes on each update never reaches the list's
     * layout.
     */
    private int rowHeight = 15;
    /**
     * Index into skills of the skill last described. describeSkill and the 1030 press set it.
     * onLearnSkill and onUseSkill send that skill's template, and updateSkillButtons checks it
     * against GameState's skill array.
     */
    public int selectedIndex;
    /**
     * Slot grids per tab-bar page. Pages 0 and 1 hold eight grids each and page 4 holds two; every
     * other page stays null, and selectSlot and update4 skip null pages. A grid's position in its
     * page row fixes its event code in buildHitRegions.
     */
    private SelectableGrid[][] slotGrids;
    /**
     * Scrolling lists per tab-bar page, built in rebuildGrids: one each on pages 0, 1 and 3, four
     * on page 2 and two on page 4. Pages 2 and 4 pick the list by their sub-tab's index when
     * drawing and hit-testing.
     */
    private ScrollBar[][] listGrids;
    /**
     * Same array object as listGrids[3]; outer tab 2 draws its skill rows through it.
     */
    private ScrollBar[] listRow;
    /**
     * Top tab bar. Its presses arrive as event 1001, and its page index drives draw, update4,
     * updateButtonStates and buildHitRegions. Widgets are attached to its pages with
     * addChild(widget, page).
     */
    public ItemListPanel3 tabBar;
    /**
     * Side panel used on outer tab 1. Its entries are picked by event 1002, and entry 0 holds the
     * stat widgets.
     */
    private ItemListPanel2 sidePanel;
    /**
     * Two sub-tab bars. Index 0 splits the stat page (event 2000) and index 1 splits the extra
     * page (event 2011) into four columns.
     */
    private ItemListPanel3[] subTabBars;
    /**
     * The four stat entry fields. Field k is paired with baseStat1, baseStat2, baseStat4 and
     * baseStat3 in that order. Its minus, plus and plus-ten buttons send events 2001+2k, 2002+2k
     * and 2012+2k.
     */
    public TextField[] statFields;
    /**
     * False until readStats fills the sheet. While false, every press sends request 63 again, and
     * updateStatButtons keeps confirm and reset in their selected state.
     */
    public boolean confirmed;
    /**
     * Server values of the four stats, read by readStats. They are the fields' minimum values and
     * the zero point for counting spent free points.
     */
    public int baseStat1;
    public int baseStat2;
    public int baseStat3;
    public int baseStat4;
    /**
     * Free points not yet placed in a field. The buttons move it by one or ten, the reset adds
     * back what it undoes, and onKeyEntered recounts it from pointsTotal.
     */
    public int pointsLeft;
    /**
     * Free stat points the server reports, set by readStats and readSheet. onKeyEntered subtracts
     * the fields' gains from it.
     */
    public int pointsTotal;
    /**
     * Skill points. The player's own sheet takes them from GameState's pageCount, draw shows them
     * with the skill list, and learn stays in its selected state while they are zero or less.
     */
    public int rank;
    /**
     * Seventeen ints from readStats, listed on stat sub-page 1. Entry 0 is drawn as a range from
     * 90% of its value up to its value, and entries 5 and 16 get a percent sign. For the player's
     * own sheet, entries 1 and 2 become the hero's full hp and mp.
     */
    public int[] statValues = new int[17];
    /**
     * Eighteen ints from readStats, listed on stat sub-page 2. Entries 10 and 11 are labelled with
     * an element name when the character has one, and entries 8 and 9 get a percent sign.
     */
    public int[] elementStats = new int[18];
    /**
     * Confirm button (event 2010), which sends the four field values as request 62. It shares
     * updateStatButtons' state with the reset button.
     */
    private Button confirmButton;
    /**
     * Reset button (event 2009), which returns all fields to their bases.
     */
    private Button secondaryButton;
    /**
     * Clan skill buttons for view (4001), action (4002) and request (4003). updateButtonStates
     * hides all three on each update, and only updateBadgeButtons shows them again.
     */
    private Button bottomButtonA;
    private Button bottomButtonB;
    private Button bottomButtonC;
    /**
     * Four quick-action buttons on tab-bar page 1. Events 1100 to 1103 send request 35 with 0 to
     * 3.
     */
    private Button[] tabButtons;
    /**
     * Wrapped lines of the text describeSkill built last, each tagged 0 for the heading and 1 for
     * the body.
     */
    private NamedItem[] textLines;
    /**
     * The character whose sheet this is. readPlayer passes Char.gI() when the name is the player's
     * own, so reads into this sheet then reach the player's own data.
     */
    public Char character;
    /**
     * Skill list of the sheet. readSkills replaces it with WorldScreen.skills for the player's own
     * sheet.
     */
    public SkillInstance[] skills;
    /**
     * Button for event 3000, which calls onUseSkill (request 126).
     */
    private Button upgradeButton;
    /**
     * Button for event 3001, which calls onLearnSkill (request 14).
     */
    private Button confirmAltButton;
    /**
     * Minus, plus and plus-ten buttons of the first stat field. update4 flags all three hidden for
     * the player's own character when the class is outside 0, 1 and 5.
     */
    private Button bonusButtonA;
    private Button bonusButtonB;
    private Button bonusButtonC;
    /**
     * Random innate open for gold (event 3100) and for locked silver (event 3101). Both sit on
     * page 2 of the extra sub-tab bar.
     */
    private Button randomOpenButton;
    private Button randomOpenLockedButton;
    /**
     * Opens the innate info popup (3103); configButtonAlt opens the rules popup (3104).
     */
    private Button infoButton;
    private Button configButtonAlt;
    /**
     * Its selected option index goes out as request -24 on event 200.
     */
    private ChoiceWidget choiceWidget;
    /**
     * Opens HideCostumeDialog (event 1235) from tab-bar page 0. selectTab hides it unless isMe
     * holds for the character.
     */
    private Button configButton;
    /**
     * Event 1026 button on page 0, which asks for the character again with request -73.
     */
    private Button viewInfoButton;
    /**
     * Info-hiding checkbox; command 1234 sends its state as request -109. readLook's hidden flag
     * sets it. When it is checked on another character's sheet, the skill page shows only a hidden
     * message and takes no presses.
     */
    public ChannelCheckBox visibilityToggle;
    /**
     * Sheet most recently built; the static read methods write into it. It is assigned only in the
     * constructor, so it still refers to the latest sheet after onClose.
     */
    private static GameController instance;
    /**
     * Item shown in the book slot. update4 builds it while sachChienDau is positive and drops it,
     * with bookSlot, when it is not.
     */
    public ItemInstance bookItem;
    /**
     * Single-cell grid placing the book slot; presses on it are event 1090.
     */
    private SelectableGrid bookSlot;
    /**
     * True after a book slot press. selectSlot clears it on any other slot press, and draw uses it
     * to mark the book slot.
     */
    private boolean bookHovered;
    /**
     * Description of the chosen clan skill, wrapped by updateWrappedDescription to width - 20.
     * While it is null, draw skips the description list.
     */
    private String[] wrappedLines;
    /**
     * Which clan skill row was pressed: 0 for the normal row (event 1401), 1 for the book row
     * (1403). It decides what describeClanSkill and resolveClanSkillIndex use.
     */
    public int skillTab;
    /**
     * Position of the chosen clan skill in normalSkills, or -1 for none. resolveClanSkillIndex
     * maps it back into character.clanSkills.
     */
    private int selectedSkillIndex = -1;
    /**
     * Clan skills whose clanId isn't 19, in clanSkills order. Their positions are the normal row's
     * cell indexes.
     */
    private Vector normalSkills;
    /**
     * Clan skill with clanId 19, shown on its own row; while it is null, that row isn't drawn or
     * hit-tested.
     */
    private SkillClanTemplate bookSkill;
    /**
     * Locked-silver price cached from GameState.idleCount. Event 3101 uses it when it is positive.
     */
    private int pendingPoints;
    /**
     * Copy of GameState's innate record, taken when its type is 0 or more. The innate sub-page
     * draws it in preference to the shared record.
     */
    private DataEntry pendingBuff;
    /**
     * Updates left before a refresh request (-76 with 2) follows an open request. Each open press
     * sets it to 30; it is 0 when idle.
     */
    private int resetCountdown;
    /**
     * Updates spent on the innate sub-page with no innate known. At 120 a refresh request goes out
     * and the count restarts.
     */
    private int idleTicks;

    /**
     * Places every slot grid and list from tabBar's bottom edge, then resplits the clan skills. It
     * reads skills.length and character.availableBadges, so it must run after those are set.
     * readSheet calls it again when the titles change.
     */
    public final void rebuildGrids() {
        // Top of the page area, 4 px under the tab bar; every page below lays out from it.
        int i = tabBar.getBottomEdge() + 4;
        slotGrids = new SelectableGrid[Caption.characterTabs.length][];
        slotGrids[0] = new SelectableGrid[8];
        // Left column of five cells, 32 wide and 160 tall at x 19. The right column sits seven
        // cells over, at x 243 (19 + 224).
        slotGrids[0][0] = new SelectableGrid((byte)1, 19, i, slotSize, slotSize * 5, slotSize, 5, 1);
        slotGrids[0][1] = new SelectableGrid((byte)1, 19 + slotSize * 7, i, slotSize, slotSize * 5, slotSize, 5, 1);
        // Bottom row of four cells, 128 wide at x 51, four cells down. With slotSize 32 the single
        // cells follow: grid 3 at (51, top+96), grid 4 at (211, top+96), grid 5 at (211, top+64)
        // and grid 6 at (211, top+128).
        slotGrids[0][2] = new SelectableGrid((byte)1, 19 + slotSize, i + (slotSize << 2), slotSize << 2, slotSize, slotSize, 1, 4);
        slotGrids[0][3] = new SelectableGrid((byte)1, 19 + slotSize, i + slotSize * 3, slotSize, slotSize, slotSize, 1, 1);
        slotGrids[0][4] = new SelectableGrid((byte)1, 19 + slotSize * 6, i + slotSize * 3, slotSize, slotSize, slotSize, 1, 1);
        slotGrids[0][5] = new SelectableGrid((byte)1, 19 + slotSize * 6, i + (slotSize << 1), slotSize, slotSize, slotSize, 1, 1);
        slotGrids[0][6] = new SelectableGrid((byte)1, 19 + slotSize * 6, i + (slotSize << 2), slotSize, slotSize, slotSize, 1, 1);
        // Page 1 repeats page 0's geometry, so both worn-item arrays draw in the same frames.
        slotGrids[1] = new SelectableGrid[8];
        slotGrids[1][0] = new SelectableGrid((byte)1, 19, i, slotSize, slotSize * 5, slotSize, 5, 1);
        slotGrids[1][1] = new SelectableGrid((byte)1, 19 + slotSize * 7, i, slotSize, slotSize * 5, slotSize, 5, 1);
        slotGrids[1][2] = new SelectableGrid((byte)1, 19 + slotSize, i + (slotSize << 2), slotSize << 2, slotSize, slotSize, 1, 4);
        slotGrids[1][3] = new SelectableGrid((byte)1, 19 + slotSize, i + slotSize * 3, slotSize, slotSize, slotSize, 1, 1);
        slotGrids[1][4] = new SelectableGrid((byte)1, 19 + slotSize * 6, i + slotSize * 3, slotSize, slotSize, slotSize, 1, 1);
        slotGrids[1][5] = new SelectableGrid((byte)1, 19 + slotSize * 6, i + (slotSize << 1), slotSize, slotSize, slotSize, 1, 1);
        slotGrids[1][6] = new SelectableGrid((byte)1, 19 + slotSize * 6, i + (slotSize << 2), slotSize, slotSize, slotSize, 1, 1);
        // Eighth single cell on both pages, at (179, top+128) just right of the bottom row. draw
        // gives it slot 18 of the page's array.
        slotGrids[0][7] = new SelectableGrid((byte)1, 19 + slotSize * 5, i + (slotSize << 2), slotSize, slotSize, slotSize, 1, 1);
        slotGrids[1][7] = new SelectableGrid((byte)1, 19 + slotSize * 5, i + (slotSize << 2), slotSize, slotSize, slotSize, 1, 1);
        // Lists are kept per tab too. Pages 0 and 1 each get one list of Caption.extraListItems
        // rows, 13 px tall.
        listGrids = new ScrollBar[Caption.characterTabs.length][];
        listGrids[0] = new ScrollBar[1];
        // Width is capped at 128 and at the room right of x 51 less an 8 px margin. A 299-wide
        // dialog gives min(128, 240) = 128.
        final int min = Math.min(128, width - 51 - 8);
        listGrids[0][0] = new ScrollBar((byte)1, 51, i, min, 78, 13, Caption.extraListItems.length);
        listGrids[1] = new ScrollBar[1];
        // Same width rule for page 1, whose list is 91 px tall and starts right under the tab bar.
        final int min2 = Math.min(128, width - 51 - 8);
        listGrids[1][0] = new ScrollBar((byte)1, 51, tabBar.getBottomEdge() + 4, min2, 91, 13, Caption.extraListItems.length);
        // Stat page lists start 23 px lower, under the stat sub-tab bar. Entries 1 to 3 are 120
        // tall with 15 px rows: one row per stat name, per element stat and per extra stat. Entry
        // 0 is a small list of four 12 px rows.
        listGrids[2] = new ScrollBar[4];
        final int n3 = tabBar.getBottomEdge() + 4 + 23;
        // The stat lists span the dialog less 18 px: 281 for a 299 width.
        final int min3 = width - 10 - 8;
        listGrids[2][0] = new ScrollBar((byte)1, 10, n3 + 108, 40, 12, 24, 4);
        listGrids[2][1] = new ScrollBar((byte)1, 10, n3, min3, 120, 15, Caption.statNames.length);
        listGrids[2][2] = new ScrollBar((byte)1, 10, n3, min3, 120, 15, this.elementStats.length);
        listGrids[2][3] = new ScrollBar((byte)1, 10, n3, min3, 120, 15, Caption.extraStatNames.length);
        listGrids[3] = new ScrollBar[1];
        // Skill rows are 26 px, so the 131 px list (5 * 26 + 1) shows five skills at a time; its
        // width is capped at 190.
        rowHeight = 26;
        final int n5 = tabBar.getBottomEdge() + 4;
        final int min4 = Math.min(190, width - 19 - 8);
        listGrids[3][0] = new ScrollBar((byte)1, 19, n5, min4, rowHeight * 5 + 1, rowHeight, this.skills.length);
        // Option tab 2 draws the skills' rows in the same list.
        listRow = listGrids[3];
        // Extra page lists. Entry 0 has two rows per title, the title and its expiry line, hence
        // the doubled length. Entry 1 is six 15 px rows for the clan skill description.
        listGrids[4] = new ScrollBar[2];
        final int n6 = tabBar.getBottomEdge() + 4 + 23;
        // Both terms share width - 8, so the result is width - 104, which is 195 for a 299 width.
        final int min5 = Math.min(width - 8 - 96, width - 16 - 8);
        listGrids[4][0] = new ScrollBar((byte)1, 16, n6, min5, 119, 17, this.character.availableBadges.length << 1);
        listGrids[4][1] = new ScrollBar((byte)1, 16, n6, min5, 75, 15, 6);
        // Extra page slots, four cells below the tab bar. A row of six cells is centred at x =
        // (width - 192) / 2, which is 53 for a 299 width. One centred cell a cell above it holds
        // the book skill.
        slotGrids[4] = new SelectableGrid[2];
        final int n15 = tabBar.getBottomEdge() + 4 + (slotSize << 2);
        slotGrids[4][0] = new SelectableGrid((byte)1, (width - 6 * slotSize) / 2, n15, slotSize * 6, slotSize, slotSize, 1, 6);
        slotGrids[4][1] = new SelectableGrid((byte)1, (width - slotSize) / 2, n15 - slotSize, slotSize, slotSize, slotSize, 1, 1);
        // Resplitting here keeps normalSkills and bookSkill in step with clanSkills on each
        // rebuild.
        this.loadNormalSkills();
    }

    /**
     * Splits character.clanSkills into normalSkills and bookSkill by clanId 19. A later clanId 19
     * entry replaces an earlier one, and bookSkill keeps its old value when no entry has that id.
     */
    public final void loadNormalSkills() {
        this.normalSkills = new Vector();
        for (int i = 0; i < this.character.clanSkills.size(); ++i) {
            final SkillClanTemplate e;
            if ((e = (SkillClanTemplate) this.character.clanSkills.elementAt(i)).clanId == 19) {
                this.bookSkill = e;
            }
            else {
                this.normalSkills.add(e);
            }
        }
    }

    /**
     * Builds the sheet for one character. It sets the static instance, lays out the tab bar,
     * grids, buttons and stat fields, locks the bars for another character, then opens a tab. Any
     * exception inside is logged and the rest of the setup is skipped.
     */
    public GameController(final AbstractMenuScreen screen, final Char character, final SkillInstance[] skills) {
        super(screen, new String[] { Caption.characterInfoTitle });
        try {
            // Set first, so the static readers reach this sheet even when later setup throws.
            GameController.instance = this;
            this.screen = screen;
            this.character = character;
            this.skills = skills;
            // The false flag is passed to drawDialogWithOptions when another character's sheet is
            // drawn.
            this.dialogActive = false;
            // Initial size; selectTab resizes to 299 by 218 for outer tabs 0 and 1.
            this.setSize(299, 212);
            // Menu id 1001 is the event code that tab presses arrive with in onPointerPressed.
            final MenuData t = new MenuData(1001);
            t.options = Caption.characterTabs;
            final int n = this.getTitleHeight() - 3;
            final int n2 = width - 8 + 2;
            // Tabs split the bar width less 4 evenly. For a 299-wide dialog the bar is 293, so
            // with five tabs each is (293 - 4) / 5 = 57 px.
            final int tabWidth = (n2 - 4) / Caption.characterTabs.length;
            this.tabBar = new ItemListPanel3(t, 3, n, n2, 23, tabWidth, this);
            // rebuildGrids needs tabBar's bottom edge, skills and character, so it runs after all
            // three are set.
            this.rebuildGrids();
            int n3 = width - 8 - 162;
            final int n4 = n3;
            final int y = this.getTitleHeight() + this.getContentHeight() - 134;
            this.tabButtons = new Button[4];
            for (int i = 0; i < this.tabButtons.length; ++i) {
                // Quick buttons are stacked 20 px apart, starting 20 px above y, at x = width -
                // 170 - 64. For a 299-wide dialog that is x 65.
                this.tabButtons[i] = new Button(n4 - (this.slotSize << 1), y + i * 20 - 20, 0, 0, Caption.quickActionLabels[i], this, i + 1100, -27);
                this.tabButtons[i].setSize(30, 18);
                this.tabBar.addChild(this.tabButtons[i], 1);
            }
            // Collects every stat page widget, so the same set can go on tab page 2, on stat
            // sub-page 0 and into the side panel.
            final Vector vector = new Vector();
            int n5 = width - 8 - 45;
            final int n5y = height - 33;
            // Confirm sits at the bottom right, 45 px in from the right margin. Reset sits 43 px
            // left of it, leaving a 3 px gap between the two 40 px buttons.
            final Button button;
            (button = addLabel(n5, n5y, Caption.confirmLabel, this, 2010, 7)).setSize(40, 20);
            this.confirmButton = button;
            vector.addElement(this.confirmButton);
            final Button button1;
            (button1 = addLabel(this.confirmButton.cx - 43, this.confirmButton.cy, Caption.resetLabel, this, 2009, 7)).setSize(40, 20);
            vector.addElement(button1);
            this.secondaryButton = button1;
            vector.addElement(this.secondaryButton);
            int n6 = width - 10 - 60;
            final int n6y = this.getTitleHeight() + this.getContentHeight() - 41;
            // Checkbox near the bottom right; its toggles come back through onCommand with id
            // 1234.
            this.visibilityToggle = createLabel(n6, n6y, Caption.hideInfoLabel, 1234);
            vector.addElement(this.visibilityToggle);
            this.subTabBars = new ItemListPanel3[2];
            final int n12 = width - 16 + 2;
            final int n13 = (n12 - 4) / Caption.statSubTabs.length;
            final int n14 = this.tabBar.getBottomEdge() + 4;
            // Stat sub-tabs (event 2000) and extra sub-tabs (event 2011) share one spot under the
            // tab bar. The extra bar always uses four columns.
            this.subTabBars[0] = new ItemListPanel3(new MenuData(2000, Caption.statSubTabs), 6, n14, n12, 23, n13, this, false);
            this.subTabBars[1] = new ItemListPanel3(new MenuData(2011, Caption.extraSubTabs), 6, n14, n12, 23, (n12 - 4) / 4, this, false);
            final int n15 = width / 2;
            final int n16 = n14 + 23 + 85;
            // The gold and locked-silver buttons straddle the centre, 40 px each at centre - 42
            // and centre + 2 with 4 px between. They sit 85 px below the sub-tab bar.
            this.randomOpenButton = addLabel(n15 - 42, n16, Caption.randomGoldLabel, this, 3100, 7);
            this.randomOpenButton.setSize(40, 18);
            this.randomOpenLockedButton = addLabel(n15 + 2, n16, Caption.randomSilverLabel, this, 3101, 7);
            this.randomOpenLockedButton.setSize(40, 18);
            final int n7 = this.getTitleHeight() + this.getContentHeight() - 25;
            this.infoButton = addLabel(15, n7, Caption.innateInfoTitle, this, 3103, -17);
            this.infoButton.setSize(60, 15);
            this.configButtonAlt = addLabel(width - 15 - 80, n7, Caption.innateRulesTitle, this, 3104, -17);
            this.configButtonAlt.setSize(80, 15);
            // These four buttons belong to page 2 of the extra sub-tab bar. The removeChild calls
            // keep them off the dialog's own child list.
            this.subTabBars[1].addChild(this.randomOpenButton, 2);
            this.subTabBars[1].addChild(this.randomOpenLockedButton, 2);
            this.subTabBars[1].addChild(this.infoButton, 2);
            this.subTabBars[1].addChild(this.configButtonAlt, 2);
            removeChild(this.randomOpenButton);
            removeChild(this.randomOpenLockedButton);
            removeChild(this.infoButton);
            removeChild(this.configButtonAlt);
            this.statFields = new TextField[4];
            // Field rows start 10 px under the stat sub-tab bar and step 25 px. Each row has the
            // field at x 73 (72 wide), then minus at 151, plus at 171 and plus-ten at 191, the
            // buttons 3 px lower.
            int n8 = this.subTabBars[0].cy + this.subTabBars[0].height + 10;
            this.statFields[0] = addIconButton(73, n8, 72, "", this, 2);
            vector.addElement(this.statFields[0]);
            vector.addElement(this.bonusButtonA = addLabel(151, n8 + 3, "", this, 2001, 58));
            vector.addElement(this.bonusButtonB = addLabel(171, n8 + 3, "", this, 2002, 57));
            vector.addElement(this.bonusButtonC = addLabel(191, n8 + 3, "", this, 2012, 244));
            this.statFields[1] = addIconButton(73, n8 + 25, 72, "", this, 2);
            vector.addElement(this.statFields[1]);
            vector.addElement(addLabel(151, n8 + 25 + 3, "", this, 2003, 58));
            vector.addElement(addLabel(171, n8 + 25 + 3, "", this, 2004, 57));
            vector.addElement(addLabel(191, n8 + 25 + 3, "", this, 2014, 244));
            this.statFields[2] = addIconButton(73, n8 + 50, 72, "", this, 2);
            vector.addElement(this.statFields[2]);
            vector.addElement(addLabel(151, n8 + 50 + 3, "", this, 2005, 58));
            vector.addElement(addLabel(171, n8 + 50 + 3, "", this, 2006, 57));
            vector.addElement(addLabel(191, n8 + 50 + 3, "", this, 2016, 244));
            this.statFields[3] = addIconButton(73, n8 + 75, 72, "", this, 2);
            vector.addElement(this.statFields[3]);
            vector.addElement(addLabel(151, n8 + 75 + 3, "", this, 2007, 58));
            vector.addElement(addLabel(171, n8 + 75 + 3, "", this, 2008, 57));
            vector.addElement(addLabel(191, n8 + 75 + 3, "", this, 2018, 244));
            for (int j = 0; j < vector.size(); ++j) {
                // Tab page 2 holds the stat widgets for outer tab 0.
                this.tabBar.addChild((BaseWidget)vector.elementAt(j), 2);
            }
            // The same stat widgets go onto tab page 2, onto page 0 of the stat sub-tab bar and onto
            // entry 0 of the side panel of option tab 1, whose presses are 1002.
            this.sidePanel = new ItemListPanel2(new MenuData(1002, Caption.statSubTabs), width, 1, this.getTitleHeight() - 3, 87, this.getContentHeight() + 6, 33, this);
            for (int j = 0; j < vector.size(); ++j) {
                this.subTabBars[0].itemWidgets[0].addElement((BaseWidget)vector.elementAt(j));
                this.sidePanel.addItem((BaseWidget)vector.elementAt(j), 0);
            }
            // Skill page buttons on tab page 3: learn (3001) at the bottom right and use (3000) 43
            // px left of it.
            final Vector vector2 = new Vector();
            int n9 = width - 8 - 45;
            final int n9y = height - 33;
            this.confirmAltButton = addLabel(n9, n9y, Caption.confirmLabel, this, 3001, 7);
            this.confirmAltButton.setSize(40, 20);
            vector2.addElement(this.confirmAltButton);
            this.upgradeButton = addLabel(this.confirmAltButton.cx - 43, n9y, Caption.useLabel, this, 3000, 7);
            this.upgradeButton.setSize(40, 20);
            vector2.addElement(this.upgradeButton);
            for (int k = 0; k < vector2.size(); ++k) {
                this.tabBar.addChild((BaseWidget)vector2.elementAt(k), 3);
            }
            final int n22 = width / 2;
            final int n23 = this.getTitleHeight() + this.getContentHeight() - 60;
            // View-info and costume buttons are centred on tab page 0, 60 px above the content
            // bottom. removeChild keeps them only under the tab bar.
            this.viewInfoButton = addLabel(n22 - 10, n23 - 10, "Xem th\u00f4ng tin", this, 1026, -17);
            this.viewInfoButton.setSize(20, 20);
            this.tabBar.addChild(this.viewInfoButton, 0);
            removeChild(this.viewInfoButton);
            this.configButton = addLabel(n22 - 27, n23 + 10, "Cấu hình", this, 1235, 7);
            this.configButton.setSize(55, 18);
            this.tabBar.addChild(this.configButton, 0);
            removeChild(this.configButton);
            (this.bottomButtonA = addLabel(width - 8 - 55, height - 68, Caption.clanSkillViewLabel, this, 4001, 7)).setSize(50, 20);
            (this.bottomButtonB = addLabel(width - 8 - 110, height - 68, Caption.clanSkillActionLabel, this, 4002, 7)).setSize(50, 20);
            (this.bottomButtonC = addLabel(width - 8 - 165, height - 68, Caption.clanSkillRequestLabel, this, 4003, 7)).setSize(50, 20);
            // The clan skill buttons, 55 px apart and 68 px above the bottom, are detached from
            // the dialog and attached to pages 1 and 3 of the extra sub-tab bar.
            removeChild(this.bottomButtonA);
            removeChild(this.bottomButtonB);
            removeChild(this.bottomButtonC);
            this.subTabBars[1].addChild(this.bottomButtonA, 1);
            this.subTabBars[1].addChild(this.bottomButtonB, 1);
            this.subTabBars[1].addChild(this.bottomButtonC, 1);
            this.subTabBars[1].addChild(this.bottomButtonA, 3);
            this.subTabBars[1].addChild(this.bottomButtonB, 3);
            this.subTabBars[1].addChild(this.bottomButtonC, 3);
            // Another character's sheet gets locked tab and stat sub-tab bars. selectTab
            // recomputes these locks for outer tab 0.
            this.tabBar.setLocked(!this.isOwnCharacter());
            this.subTabBars[0].setLocked(!this.isOwnCharacter());
            // describeSkill(0) fills textLines and selectedIndex. It reads skills[0], so an empty
            // skill array throws here and the catch skips the tab selection.
            this.tabBar.setSelectedIndex(0);
            this.describeSkill(0);
            if (this.character.isMe()) {
                // Only the player's own sheet reopens on the tab saved by onClose. Any other
                // character starts on tab 0.
                this.selectTab(GameState.getInstance().lastCharacterTab);
            }
            else {
                this.selectTab(0);
            }
        }
        catch (Exception ex) {
            // Any setup error is logged; widgets not yet built stay null.
            Utlis.println(ex);
        }
        // Outside the try, so the player's own sheet takes its free points and skill points from
        // GameState even when setup failed.
        if (this.isOwnCharacter()) {
            this.pointsLeft = GameState.getInstance().bagCount;
            this.rank = GameState.getInstance().pageCount;
        }
    }

    /**
     * Returns the sheet last built, or null before any sheet has opened.
     */
    public static GameController getInstance() {
        return GameController.instance;
    }

    /**
     * The player's own sheet, the answer to -95 and to the title (-123/-74), visibility
     * (-123/-109) and costume (-123/-58) requests: short free stat points, short skill points,
     * the look as readLook reads it, then the tailed-beast skills' items as Char.readContainer
     * reads a container.
     */
    public static void readSheet(final Packet msg) {
        // Stored in GameState first, so the values survive without an open sheet; an open own
        // sheet copies them below.
        GameState.getInstance().bagCount = msg.readShort();
        GameState.getInstance().pageCount = msg.readShort();
        // The look comes before the container, matching the packet order, and fills Char.gI()'s
        // titles and hide flags.
        final boolean hidden = readLook(msg, Char.gI());
        // Reads five item slots into arrItemSkillViThu through Char.readContainer, passing the
        // current array.
        Char.gI().arrItemSkillViThu = Char.readContainer(msg, Char.gI().arrItemSkillViThu, 5);
        final GameController sheet = GameController.instance;
        // Only the player's own open sheet is refreshed; another character's sheet ignores this
        // packet.
        if (sheet != null && sheet.isOwnCharacter()) {
            sheet.visibilityToggle.checked = hidden;
            sheet.rank = GameState.getInstance().pageCount;
            sheet.pointsTotal = GameState.getInstance().bagCount;
            // Recounts pointsLeft from the new total and what the fields hold above their bases.
            sheet.onKeyEntered(sheet.statFields[0]);
            // The title list's rows follow the new titles.
            sheet.rebuildGrids();
        }
    }

    /**
     * byte costume mask (1 head, 2 weapon, 4 wings, 8 aura, 16 rank, 32 tanto), bool info hidden,
     * byte n, n titles (string title, long expiry in seconds, -1 for none), byte the chosen title's
     * index in that list (-1 for none). Returns whether the info is hidden.
     */
    private static boolean readLook(final Packet msg, final Char character) {
        // Each bit of the mask drives one hide flag, and the raw mask stays in selectCaiTrang. For
        // example, mask 5 sets hideHead and hideWings only.
        final int mask = msg.readByte();
        character.selectCaiTrang = mask;
        character.hideHead = (mask & 1) != 0;
        character.hideWeapon = (mask & 2) != 0;
        character.hideWings = (mask & 4) != 0;
        character.hideAura = (mask & 8) != 0;
        character.hideRank = (mask & 16) != 0;
        character.hideTantoo = (mask & 32) != 0;
        // The hidden flag is returned rather than stored, so each caller decides which checkbox
        // gets it.
        final boolean hidden = msg.readBool();
        // The title array is replaced, so rebuildGrids must run afterwards for the title list's
        // row count to match it.
        character.availableBadges = new ItemRecord2[msg.readByte()];
        for (int i = 0; i < character.availableBadges.length; ++i) {
            character.availableBadges[i] = new ItemRecord2();
            character.availableBadges[i].title = msg.readString();
            character.availableBadges[i].expiryMillis = msg.readLong();
        }
        // draw marks row max(0, selectDanhHieu) * 2, so both -1 and 0 mark the first title's row.
        character.selectDanhHieu = msg.readByte();
        return hidden;
    }

    /**
     * The answer to 63 and 62: string name, the four base stats in the order of statFields, short
     * free points, then statValues and elementStats, an int each. The open sheet of that character
     * is filled and its fields start again from the bases; the player's own HP and MP (statValues 1
     * and 2) are the hero's full hp and mp.
     */
    public static void readStats(final Packet msg) {
        // The name is read inside the condition. With no sheet open it is not read at all, and on
        // a name mismatch the method returns after reading only the name.
        final GameController sheet = GameController.instance;
        if (sheet == null || !sheet.character.name.equals(msg.readString())) {
            return;
        }
        // Field 2 holds baseStat4 and field 3 baseStat3, as in the reset.
        sheet.baseStat1 = msg.readInt();
        sheet.baseStat2 = msg.readInt();
        sheet.baseStat4 = msg.readInt();
        sheet.baseStat3 = msg.readInt();
        // Both counters start from the same free point total, since the fields are reset to their
        // bases below.
        sheet.pointsTotal = sheet.pointsLeft = msg.readShort();
        // statValues and then elementStats are filled in index order; the arrays' lengths, 17 and
        // 18, fix how many ints are read.
        for (int i = 0; i < sheet.statValues.length; ++i) {
            sheet.statValues[i] = msg.readInt();
        }
        for (int i = 0; i < sheet.elementStats.length; ++i) {
            sheet.elementStats[i] = msg.readInt();
        }
        // Each field gets its base as both value and minimum, so neither the minus buttons nor
        // onKeyEntered can go below the server value.
        final int[] bases = { sheet.baseStat1, sheet.baseStat2, sheet.baseStat4, sheet.baseStat3 };
        for (int i = 0; i < bases.length; ++i) {
            sheet.statFields[i].setValue(bases[i]);
            sheet.statFields[i].minValue = bases[i];
        }
        // Stops the request 63 resend on every press, and lets updateStatButtons enable confirm
        // and reset once a field moves.
        sheet.confirmed = true;
        if (sheet.isOwnCharacter()) {
            // For the player's own sheet the free total goes back to GameState, so readSheet and a
            // reopened sheet agree.
            GameState.getInstance().bagCount = sheet.pointsTotal;
            Char.gI().hpFull = sheet.statValues[1];
            Char.gI().mpFull = sheet.statValues[2];
        }
    }

    /**
     * The answer to -123/-76: the innate record (byte type, -1 for none; string text; int value;
     * short icon) and int the price in locked silver of a random open.
     */
    public static void readInnate(final Packet msg) {
        // The closing short lands in count, which the innate sub-page draws as a sprite id when
        // positive. A type of -1 makes that page show the no-innate label.
        final DataEntry innate = new DataEntry();
        innate.type = msg.readByte();
        innate.text = msg.readString();
        innate.value = msg.readInt();
        innate.count = msg.readShort();
        GameState.getInstance().routeRecorder = innate;
        // The price goes into GameState.idleCount, which refreshPendingBuff copies into
        // pendingPoints.
        GameState.getInstance().idleCount = msg.readInt();
        if (GameController.instance != null) {
            // An open sheet refreshes its cached copy at once, so the innate sub-page shows the
            // new record.
            GameController.instance.refreshPendingBuff();
        }
    }

    /**
     * The answer to 14 (learn) and 126 (use a skill): the skills as Char.readSkills reads them,
     * then the sheet as readSheet reads it.
     */
    public static void readSkills(final Packet msg) {
        // Char.gI().readSkills consumes the skill part first; readSheet then reads the rest of the
        // same packet.
        Char.gI().readSkills(msg);
        if (GameController.instance != null && GameController.instance.isOwnCharacter()) {
            // The player's own sheet takes the new list from WorldScreen.skills.
            GameController.instance.skills = WorldScreen.skills;
        }
        readSheet(msg);
    }

    /**
     * The answer to 26, 17 and -123/-73, a character to view: int id, the character as Char.read
     * reads it (with its worn items), the look as readLook reads it, and its skills as
     * Char.readSkills reads them. The sheet opens on it, on its equipment tab for another
     * character; the player's own name opens the player's own sheet.
     */
    public static void readPlayer(final Packet msg) {
        // A fresh Char is read first even for the player's own name, so the stream stays in step.
        // It is then replaced by Char.gI().
        Char character = new Char(msg.readInt());
        character.read(msg);
        if (character.name.equals(Char.gI().name)) {
            character = Char.gI();
        }
        // The look is read into whichever Char was kept, so for the player's own name it updates
        // Char.gI() directly.
        final boolean hidden = readLook(msg, character);
        final SkillInstance[] skills = character.readSkillList(msg);
        final WorldScreen world = WorldScreen.getInstance();
        // The constructor sets instance to the new sheet, so the next statement marks that sheet's
        // checkbox.
        world.setController(new GameController(world, character, skills));
        GameController.instance.visibilityToggle.checked = hidden;
    }

    /**
     * Classes 0, 1 and 5 get the first stat guide and keep the first field's bonus buttons. Other
     * classes get the second guide and lose those buttons in update4.
     */
    private boolean isEligibleClass() {
        return this.character.idClass == 0 || this.character.idClass == 1 || this.character.idClass == 5;
    }

    /**
     * Outer tab index.
     */
    public final int getStatus() {
        return this.options.selectedIndex;
    }

    /**
     * Tab-bar page index.
     */
    public final int getMode() {
        return this.tabBar.model.selectedIndex;
    }

    /**
     * Clears the selection of every slot grid on all pages, so at most one slot stays marked, then
     * marks cell n of target. target is cast, so it must be a SelectableGrid.
     */
    private void selectSlot(final ScrollBar target, final int n) {
        this.bookHovered = false;
        for (int i = 0; i < this.slotGrids.length; ++i) {
            if (this.slotGrids[i] != null) {
                for (int j = 0; j < this.slotGrids[i].length; ++j) {
                    if (this.slotGrids[i][j] != null) {
                        this.slotGrids[i][j].selectedIndex = -1;
                    }
                }
            }
        }
        ((SelectableGrid) target).selectedIndex = n;
    }

    /**
     * Remembers the outer tab, so the constructor reopens the player's own sheet on it.
     */
    @Override
    public final void onClose() {
        super.onClose();
        GameState.getInstance().lastCharacterTab = this.options.selectedIndex;
    }

    /**
     * Handles every press. After the parent's handling it switches on the event code from
     * buildHitRegions or a widget's id. Codes not listed fall to the slot cases, which act only on
     * outer tab 0. Any exception is logged, and the finally block strips item tooltip actions on
     * another character's sheet.
     */
    @Override
    public final void onPointerPressed(final GuiEvent guiEvent, final int i, final int j) {
        try {
            // Until readStats answers, each press asks again with request 63 and the character's
            // name.
            if (!this.confirmed) {
                final GameController v0 = this;
                try {
                    final Packet v2;
                    (v2 = new Packet((byte) 63)).writeString(v0.character.name);
                    v2.send();
                }
                catch (Exception ex) {
                    Utlis.println(ex);
                }
            }
            super.onPointerPressed(guiEvent, i, j);
            switch (guiEvent.type) {
                // Event 200 sends choiceWidget's selected index as request -24.
                case 200: {
                    final GameController v0 = this;
                    try {
                        final Packet v2;
                        (v2 = new Packet((byte) -24)).writeByte(v0.choiceWidget.options.selectedIndex);
                        v2.send();
                    }
                    catch (Exception ex) {
                        Utlis.println(ex);
                    }
                    break;
                }
                // Tab press: switches the page, clears both sub-tab selections, then refreshes the
                // new page. Page 3 gets no refresh.
                case 1001: {
                    if (guiEvent.target.hoverIndex >= 0) {
                        this.tabBar.setSelectedIndex(guiEvent.target.hoverIndex);
                        if (this.subTabBars != null) {
                            if (this.subTabBars[0] != null) {
                                this.subTabBars[0].clearSelection();
                            }
                            if (this.subTabBars[1] != null) {
                                this.subTabBars[1].clearSelection();
                            }
                        }
                        switch (this.tabBar.model.selectedIndex) {
                            case 0:
                            case 1:
                                this.refreshEquipment(this.tabBar.model.selectedIndex);
                                break;
                            case 2:
                                this.refreshStatTab();
                                break;
                            case 4:
                                this.refreshExtraTab();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                // Side panel entry press.
                case 1002: {
                    if (guiEvent.target.hoverIndex >= 0) {
                        this.sidePanel.selectItem(guiEvent.target.hoverIndex);
                    }
                    break;
                }
                // Skill list press. Any valid row becomes selectedIndex, but only presses within
                // 56 px of the list's left edge also build the description popup.
                case 1030: {
                    if (guiEvent.target.hoverIndex < 0) {
                        break;
                    }
                    this.selectedIndex = guiEvent.target.hoverIndex;
                    if (guiEvent.target.hoverIndex < this.skills.length) {
                        if (i - guiEvent.target.cx >= 56) {
                            break;
                        }
                        final String describeSkill = this.describeSkill(guiEvent.target.hoverIndex);
                        this.updateButtonStates();
                        // The popup receives the two buttons' selected flags as updateButtonStates
                        // just left them. For class 0 and for other characters both are forced to
                        // true, matching updateSkillButtons, which hides those buttons for them.
                        boolean b2 = ((BaseWidget) this.upgradeButton).selected;
                        boolean selected = ((BaseWidget) this.confirmAltButton).selected;
                        if (this.character.idClass == 0 || !this.isOwnCharacter()) {
                            selected = true;
                            b2 = true;
                        }
                        // Anchor 27 px right of the list's left edge, at the pressed row's screen
                        // top: cy + row * itemSize - scroll offset + 1.
                        final int x = guiEvent.target.cx + 27;
                        final int y = guiEvent.target.cy + guiEvent.target.hoverIndex * guiEvent.target.itemSize - guiEvent.target.offset + 1;
                        final ChoiceDialog2 dialog = new ChoiceDialog2(x, y, 220, this, describeSkill, b2, selected, this.character.isMe());
                        // Keeps the popup on screen in dialog-relative units. With a 320 screen,
                        // width 220 and dialog cx 50, cx is capped at 50. If that is left of x,
                        // say 100, the popup flips to 100 - 223 = -123, and is then raised to -50,
                        // the screen's left edge.
                        if (dialog.cx > DataCenter.gI().widthScreen - dialog.width - cx) {
                            dialog.cx = (short)(DataCenter.gI().widthScreen - dialog.width - cx);
                        }
                        if (dialog.cx < x) {
                            dialog.cx = (short)(x - (dialog.width + 3));
                        }
                        if (dialog.cx < -cx) {
                            dialog.cx = (short)(-cx);
                        }
                        // Vertical clamp, so the popup's bottom never passes the screen bottom.
                        if (dialog.cy > DataCenter.gI().heightScreen - dialog.height - cy) {
                            dialog.cy = (short)(DataCenter.gI().heightScreen - dialog.height - cy);
                        }
                        // As the tooltip, it makes draw outline the selected skill's icon.
                        this.addChild(dialog);
                        this.tooltip = dialog;
                    }
                    break;
                }
                // Selects the pressed cell and builds the tooltip from the event, with no item
                // given.
                case 1040:
                case 1041:
                case 1042: {
                    this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                    this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, null);
                    break;
                }
                // Quick buttons send request 35 with their position, 0 to 3.
                case 1100:
                    sendQuickAction(0);
                    break;
                case 1101:
                    sendQuickAction(1);
                    break;
                case 1102:
                    sendQuickAction(2);
                    break;
                case 1103:
                    sendQuickAction(3);
                    break;
                // Only stat sub-page 0 shows a guide, whose text depends on isEligibleClass.
                case 1200: {
                    if (this.subTabBars[0].model.selectedIndex == 0 && guiEvent.target.hoverIndex >= 0) {
                        final GuiEvent guiEvent2 = guiEvent;
                        String s;
                        if (this.isEligibleClass()) {
                            s = Caption.statGuides[0];
                        }
                        else {
                            s = Caption.statGuides[1];
                        }
                        this.updateButtonStates();
                        this.tooltip = this.createGuideToolTip(s, this, guiEvent2.target.cx + 40, guiEvent2.target.cy, 205);
                    }
                    break;
                }
                // Titles take two rows each, and only the even title rows react. Row 0 sends -1
                // and row 2k sends k - 1 as request -74, so hoverIndex 4 sends 1.
                case 1201: {
                    if (guiEvent.target.hoverIndex >= 0 && guiEvent.target.hoverIndex % 2 == 0) {
                        final int page = guiEvent.target.hoverIndex / 2;
                        byte b3;
                        if (page == 0) {
                            b3 = -1;
                        }
                        else {
                            b3 = (byte)(page - 1);
                        }
                        final Packet v3;
                        (v3 = Packet.createExtended((byte) -74)).writeByte((int) b3);
                        v3.send();
                    }
                    break;
                }
                // Opens the costume hiding dialog for this character.
                case 1235:
                    GameState.getInstance().pushScreen(new HideCostumeDialog(this.screen, this.character));
                    break;
                // Stat sub-tab press; refreshStatTab then scrolls a list back to the top.
                case 2000: {
                    if (guiEvent.target.hoverIndex >= 0) {
                        this.subTabBars[0].setSelectedIndex(guiEvent.target.hoverIndex);
                        this.refreshStatTab();
                    }
                    break;
                }
                // Minus lowers field 0 by one and frees a point, but only if the field stays at or
                // above its minimum. A field at its base ignores the press.
                case 2001:
                    if (this.statFields[0].getValue() - 1 >= this.statFields[0].minValue) {
                        this.statFields[0].setValue(this.statFields[0].getValue() - 1);
                        ++this.pointsLeft;
                    }
                    break;
                // Plus spends one free point on field 0; nothing happens at zero points.
                case 2002:
                    if (this.pointsLeft > 0) {
                        this.statFields[0].setValue(this.statFields[0].getValue() + 1);
                        --this.pointsLeft;
                    }
                    break;
                case 2003:
                    if (this.statFields[1].getValue() - 1 >= this.statFields[1].minValue) {
                        this.statFields[1].setValue(this.statFields[1].getValue() - 1);
                        ++this.pointsLeft;
                    }
                    break;
                case 2004:
                    if (this.pointsLeft > 0) {
                        this.statFields[1].setValue(this.statFields[1].getValue() + 1);
                        --this.pointsLeft;
                    }
                    break;
                case 2005:
                    if (this.statFields[2].getValue() - 1 >= this.statFields[2].minValue) {
                        this.statFields[2].setValue(this.statFields[2].getValue() - 1);
                        ++this.pointsLeft;
                    }
                    break;
                case 2006:
                    if (this.pointsLeft > 0) {
                        this.statFields[2].setValue(this.statFields[2].getValue() + 1);
                        --this.pointsLeft;
                    }
                    break;
                case 2007:
                    if (this.statFields[3].getValue() - 1 >= this.statFields[3].minValue) {
                        this.statFields[3].setValue(this.statFields[3].getValue() - 1);
                        ++this.pointsLeft;
                    }
                    break;
                case 2008:
                    if (this.pointsLeft > 0) {
                        this.statFields[3].setValue(this.statFields[3].getValue() + 1);
                        --this.pointsLeft;
                    }
                    break;
                case 2009:
                    // Reset adds back what the fields hold above their bases, then restores the
                    // bases. Fields 12, 10, 8 and 5 against bases 10, 10, 5 and 5 give back 35 -
                    // 30 = 5 points.
                    this.pointsLeft += this.statFields[0].getValue() + this.statFields[1].getValue() + this.statFields[2].getValue() + this.statFields[3].getValue() - (this.baseStat1 + this.baseStat2 + this.baseStat4 + this.baseStat3);
                    this.statFields[0].setText("" + this.baseStat1);
                    this.statFields[1].setText("" + this.baseStat2);
                    // Field 2 is paired with baseStat4 and field 3 with baseStat3. The same
                    // crossed pairing is used by updateStatButtons and onKeyEntered, so changing
                    // one place alone breaks the point accounting.
                    this.statFields[2].setText("" + this.baseStat4);
                    this.statFields[3].setText("" + this.baseStat3);
                    break;
                // Confirm sends the four field values in field order as request 62; the readStats
                // answer refills the sheet.
                case 2010: {
                    final GameController v4 = this;
                    try {
                        final Packet v5;
                        (v5 = new Packet((byte) 62)).writeInt(v4.statFields[0].getValue());
                        v5.writeInt(v4.statFields[1].getValue());
                        v5.writeInt(v4.statFields[2].getValue());
                        v5.writeInt(v4.statFields[3].getValue());
                        v5.send();
                    }
                    catch (Exception ex2) {
                        Utlis.println(ex2);
                    }
                    break;
                }
                // Extra sub-tab press; refreshExtraTab asks for the innate when sub-page 2 opens.
                case 2011: {
                    if (guiEvent.target.hoverIndex >= 0) {
                        this.subTabBars[1].setSelectedIndex(guiEvent.target.hoverIndex);
                        this.refreshExtraTab();
                    }
                    break;
                }
                // Plus-ten moves ten points while more than ten remain, else all that remain. With
                // 25 left it adds 10 and leaves 15. With exactly 10 left the second branch adds 10
                // and leaves 0.
                case 2012:
                    if (this.pointsLeft > 10) {
                        this.statFields[0].setValue(this.statFields[0].getValue() + 10);
                        this.pointsLeft -= 10;
                    }
                    else if (this.pointsLeft > 0) {
                        this.statFields[0].setValue(this.statFields[0].getValue() + this.pointsLeft);
                        this.pointsLeft = 0;
                    }
                    break;
                case 2014:
                    if (this.pointsLeft > 10) {
                        this.statFields[1].setValue(this.statFields[1].getValue() + 10);
                        this.pointsLeft -= 10;
                    }
                    else if (this.pointsLeft > 0) {
                        this.statFields[1].setValue(this.statFields[1].getValue() + this.pointsLeft);
                        this.pointsLeft = 0;
                    }
                    break;
                case 2016:
                    if (this.pointsLeft > 10) {
                        this.statFields[2].setValue(this.statFields[2].getValue() + 10);
                        this.pointsLeft -= 10;
                    }
                    else if (this.pointsLeft > 0) {
                        this.statFields[2].setValue(this.statFields[2].getValue() + this.pointsLeft);
                        this.pointsLeft = 0;
                    }
                    break;
                case 2018:
                    if (this.pointsLeft > 10) {
                        this.statFields[3].setValue(this.statFields[3].getValue() + 10);
                        this.pointsLeft -= 10;
                    }
                    else if (this.pointsLeft > 0) {
                        this.statFields[3].setValue(this.statFields[3].getValue() + this.pointsLeft);
                        this.pointsLeft = 0;
                    }
                    break;
                // Confirmed clan skill request, prompted by event 4003. It sends the clanSkills
                // index of the chosen skill as request -18.
                case 2050: {
                    final Packet v2 = Packet.createExtended((byte) -18);
                    v2.writeByte(this.resolveClanSkillIndex());
                    v2.send();
                    break;
                }
                // Confirmed gold open: request -76 with 0. update4 then sends a refresh (-76 with
                // 2) 30 updates later.
                case 2110: {
                    try {
                        final Packet v2;
                        (v2 = Packet.createExtended((byte) -76)).writeByte(0);
                        v2.send();
                        this.resetCountdown = 30;
                    }
                    catch (Exception ex5) {
                        Utlis.println(ex5);
                    }
                    break;
                }
                // Same for the locked-silver open, sent with 1.
                case 2111: {
                    try {
                        final Packet v2;
                        (v2 = Packet.createExtended((byte) -76)).writeByte(1);
                        v2.send();
                        this.resetCountdown = 30;
                    }
                    catch (Exception ex6) {
                        Utlis.println(ex6);
                    }
                    break;
                }
                case 3000:
                    this.onUseSkill();
                    break;
                case 3001:
                    this.onLearnSkill();
                    break;
                case 3100: {
                    try {
                        // Both opens need level 49 or more and taiPhu above 20000; otherwise a
                        // toast states the requirement.
                        if (Char.gI().level() >= 49 && Char.gI().taiPhu > 20000) {
                            DataCenter.gI().currentScreen.showMessage("Mở nội tại ngẫu nhiên bằng 500 vàng?", 2110, this);
                        }
                        else {
                            DataCenter.gI().currentScreen.showLargeToast("Cần đạt cấp 49 và tài phú > 20.000 mới có thể mở nội tại.", -65536);
                        }
                    }
                    catch (Exception ex3) {
                        Utlis.println(ex3);
                    }
                    break;
                }
                // Locked-silver open. The price is pendingPoints if positive, else
                // GameState.idleCount. With no known price it asks for one (-76 with 2) and the
                // prompt shows no amount; the confirm comes back as 2111.
                case 3101: {
                    try {
                        if (Char.gI().level() >= 49 && Char.gI().taiPhu > 20000) {
                            int pendingPoints = (this.pendingPoints > 0) ? this.pendingPoints : GameState.getInstance().idleCount;
                            if (pendingPoints <= 0) {
                                final Packet v6;
                                (v6 = Packet.createExtended((byte) -76)).writeByte(2);
                                v6.send();
                                pendingPoints = 0;
                            }
                            String s;
                            if (pendingPoints > 0) {
                                s = Utlis.numberFormat(pendingPoints) + " bạc khóa";
                            }
                            else {
                                s = "bạc khóa";
                            }
                            DataCenter.gI().currentScreen.showMessage("Mở nội tại ngẫu nhiên bằng " + s + "?", 2111, this);
                        }
                        else {
                            DataCenter.gI().currentScreen.showLargeToast("Cần đạt cấp 49 và tài phú > 20.000 mới có thể mở nội tại.", -65536);
                        }
                    }
                    catch (Exception ex4) {
                        Utlis.println(ex4);
                    }
                    break;
                }
                // Info and rules popups with fixed caption texts.
                case 3103:
                    this.screen.pushScreen(new TextPopup(Caption.innateInfoTitle, Caption.innateInfoText, this.screen));
                    break;
                case 3104:
                    this.screen.pushScreen(new TextPopup(Caption.innateRulesTitle, Caption.innateRulesText, this.screen));
                    break;
                // View opens ConfirmDialog2 on the clanSkills entry behind the selection.
                case 4001: {
                    if (this.selectedSkillIndex >= 0) {
                        final int g = this.resolveClanSkillIndex();
                        final SkillClanTemplate skillClanTemplate = (SkillClanTemplate) this.character.clanSkills.elementAt(g);
                        this.screen.pushScreen(new ConfirmDialog2(this.screen, g, skillClanTemplate));
                    }
                    break;
                }
                // Action sends the clanId 19 skill straight out as request -26, with its index and
                // true; other clan skills open OptionDialog.
                case 4002: {
                    if (this.selectedSkillIndex >= 0) {
                        final int g2 = this.resolveClanSkillIndex();
                        if (((SkillClanTemplate) this.character.clanSkills.elementAt(g2)).clanId == 19) {
                            final Packet v2;
                            (v2 = Packet.createExtended((byte) -26)).writeByte(g2);
                            v2.writeBool(true);
                            v2.send();
                            break;
                        }
                        this.screen.pushScreen(new OptionDialog(this.screen, g2));
                    }
                    break;
                }
                // Request asks for confirmation, which comes back as event 2050.
                case 4003: {
                    if (this.selectedSkillIndex >= 0) {
                        DataCenter.gI().currentScreen.showMessage(Caption.clanSkillRequestPrompt, 2050, this);
                    }
                    break;
                }
                default: {
                    // Slot, book, view and clan skill presses count only on outer tab 0.
                    if (this.options.selectedIndex != 0) {
                        break;
                    }
                    // Page 0 slots. The left column (1010) maps row k to arrItemBody[2k], and the
                    // right column (1011) maps it to arrItemBody[2k+1]. The bottom row (1012) maps
                    // cell k to 10 + k, and single cells 1013 to 1017 map to 14 to 18. A press on
                    // row 2 of the right column shows arrItemBody[5].
                    if (guiEvent.type == 1010) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        switch (guiEvent.target.hoverIndex) {
                            case 0:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[0]);
                                break;
                            case 1:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[2]);
                                break;
                            case 2:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[4]);
                                break;
                            case 3:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[6]);
                                break;
                            case 4:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[8]);
                                break;
                            default:
                                break;
                        }
                    }
                    else if (guiEvent.type == 1011) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        switch (guiEvent.target.hoverIndex) {
                            case 0:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[1]);
                                break;
                            case 1:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[3]);
                                break;
                            case 2:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[5]);
                                break;
                            case 3:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[7]);
                                break;
                            case 4:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[9]);
                                break;
                            default:
                                break;
                        }
                    }
                    else if (guiEvent.type == 1012) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        switch (guiEvent.target.hoverIndex) {
                            case 0:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[10]);
                                break;
                            case 1:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[11]);
                                break;
                            case 2:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[12]);
                                break;
                            case 3:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[13]);
                                break;
                            default:
                                break;
                        }
                    }
                    else if (guiEvent.type == 1013) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[14]);
                    }
                    else if (guiEvent.type == 1014) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[15]);
                    }
                    else if (guiEvent.type == 1015) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[16]);
                    }
                    else if (guiEvent.type == 1016) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[17]);
                    }
                    else if (guiEvent.type == 1017) {
                        // A negative hoverIndex is raised to 0, so this single cell is still
                        // marked by selectSlot.
                        if (guiEvent.target.hoverIndex < 0) {
                            guiEvent.target.hoverIndex = 0;
                        }
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody[18]);
                    }
                    else if (guiEvent.type == 1020) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        switch (guiEvent.target.hoverIndex) {
                            case 0:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[0]);
                                break;
                            case 1:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[2]);
                                break;
                            case 2:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[4]);
                                break;
                            case 3:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[6]);
                                break;
                            case 4:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[8]);
                                break;
                            default:
                                break;
                        }
                    }
                    else if (guiEvent.type == 1021) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        switch (guiEvent.target.hoverIndex) {
                            case 0:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[1]);
                                break;
                            case 1:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[3]);
                                break;
                            case 2:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[5]);
                                break;
                            case 3:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[7]);
                                break;
                            case 4:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[9]);
                                break;
                            default:
                                break;
                        }
                    }
                    else if (guiEvent.type == 1022) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        switch (guiEvent.target.hoverIndex) {
                            case 0:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[10]);
                                break;
                            case 1:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[11]);
                                break;
                            case 2:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[12]);
                                break;
                            case 3:
                                this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[13]);
                                break;
                            default:
                                break;
                        }
                    }
                    else if (guiEvent.type == 1023) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[14]);
                    }
                    else if (guiEvent.type == 1024) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[15]);
                    }
                    else if (guiEvent.type == 1025) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[16]);
                    }
                    else if (guiEvent.type == 1027) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[17]);
                    }
                    else if (guiEvent.type == 1028) {
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.character.arrItemBody2[18]);
                    }
                    else if (guiEvent.type == 1026) {
                        // View-info press asks for this character by name with request -73 and
                        // plays the confirm sound; readPlayer handles the answer.
                        final Packet v2;
                        (v2 = Packet.createExtended((byte) -73)).writeString(this.character.name);
                        v2.send();
                        AudioManager.getInstance().playConfirmSound();
                    }
                    else if (guiEvent.type == 1090) {
                        // Book slot press marks the slot, sets bookHovered after selectSlot
                        // cleared it, and shows bookItem.
                        this.selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
                        this.bookHovered = true;
                        this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.bookItem);
                    }
                    else if (guiEvent.type == 1401) {
                        // Normal clan skill row; the old description is cleared first. A press
                        // outside clanSkills' size leaves -1, and the next draw of that sub-page
                        // selects 0 and rewraps.
                        this.skillTab = 0;
                        this.wrappedLines = null;
                        if (guiEvent.target.hoverIndex >= 0 && guiEvent.target.hoverIndex < this.character.clanSkills.size()) {
                            this.selectedSkillIndex = guiEvent.target.hoverIndex;
                            this.updateWrappedDescription();
                        }
                        else {
                            this.selectedSkillIndex = -1;
                        }
                    }
                    else if (guiEvent.type == 1403) {
                        // Book row: any valid cell sets the selection with skillTab 1, so
                        // describeClanSkill shows bookSkill.
                        this.skillTab = 1;
                        if (guiEvent.target.hoverIndex >= 0) {
                            this.selectedSkillIndex = guiEvent.target.hoverIndex;
                            this.updateWrappedDescription();
                        }
                        else {
                            this.selectedSkillIndex = -1;
                        }
                    }
                    break;
                }
            }
        }
        catch (Exception ex7) {
            Utlis.println(ex7);
        }
        finally {
            // Runs even after an exception: another character's item tooltips lose their action
            // buttons.
            if (!this.isOwnCharacter() && this.tooltip != null && this.tooltip instanceof ItemTooltipDialog) {
                ((ItemTooltipDialog)this.tooltip).hideActions();
            }
        }
    }

    /**
     * Turns selectedSkillIndex, a position in normalSkills, into an index into clanSkills. With
     * skillTab 1 it returns the first clanId 19 entry. Otherwise it walks clanSkills and adds one
     * once a clanId 19 entry has been passed. For [A, B(19), C] with selection 1 (C), B sets the
     * flag at position 1, so 2 is returned.
     */
    private int resolveClanSkillIndex() {
        int n = 0;
        for (int n2 = 0; n2 < this.character.clanSkills.size(); ++n2) {
            final SkillClanTemplate skillClanTemplate = (SkillClanTemplate) this.character.clanSkills.get(n2);
            if (this.skillTab != 0) {
                // With skillTab 1 and a clanId 19 entry present, the inner scan answers on the
                // first outer pass.
                for (int n3 = 0; n3 < this.character.clanSkills.size(); ++n3) {
                    if (((SkillClanTemplate) this.character.clanSkills.get(n3)).clanId == 19) {
                        return n3;
                    }
                }
                continue;
            }
            if (skillClanTemplate.clanId == 19) {
                n = 1;
            }
            if (this.selectedSkillIndex == n2) {
                if (n != 0) {
                    return n2 + 1;
                }
                return n2;
            }
        }
        // Reached when nothing matched, such as an empty list or a selection past the end; the raw
        // selection is returned.
        return this.selectedSkillIndex;
    }

    /**
     * Wraps the clan skill text in the large font to width - 20; describeClanSkill picks the entry
     * by skillTab.
     */
    public final void updateWrappedDescription() {
        this.wrappedLines = mFont.wrapTextToArray(mFont.fontLarge, this.describeClanSkill(this.selectedSkillIndex), width - 20);
    }

    /**
     * Sends request 14 with the template of skills[selectedIndex]; readSkills handles the answer.
     */
    public final void onLearnSkill() {
        sendLearnSkill(this.skills[this.selectedIndex].templateIndex);
    }

    public final void onUseSkill() {
        sendUseSkill(this.skills[this.selectedIndex].templateIndex);
    }

    /**
     * Compares this character's name with Char.gI()'s name; some checks use character.isMe()
     * instead.
     */
    private boolean isOwnCharacter() {
        return this.character.name.equals(Char.gI().name);
    }

    /**
     * Adds the description of each option the template parses to, using class 0; null or empty
     * descriptions are skipped.
     */
    private static void addClanSkillLines(final Vector vector, final SkillClanTemplate skillClanTemplate) {
        final ItemOption[] parseEntries;
        for (int length = (parseEntries = skillClanTemplate.parseEntries()).length, i = 0; i < length; ++i) {
            final String description;
            if ((description = parseEntries[i].getDescription(0)) != null && description.length() > 0) {
                vector.addElement(description);
            }
        }
    }

    /**
     * Appends one skill level's lines. The minimum level line is white when the character's level
     * reaches it and red otherwise.
     */
    private void addSkillLines(final Vector vector, final SkillInstance a) {
        if (this.character.level() >= a.minLevel) {
            vector.addElement("c#white" + Caption.skillInfoLabels[3] + a.minLevel);
        }
        else {
            vector.addElement("c#red" + Caption.skillInfoLabels[3] + a.minLevel);
        }
        // Templates 15 to 17 add a value line of maxLevel plus the character's totalBuffValue, cut
        // to short.
        if (a.templateIndex >= 15 && a.templateIndex <= 17) {
            vector.addElement(Caption.buffValueLabel + (short) (a.maxLevel + this.character.totalBuffValue));
        }
        // Categories below 5 add mana cost and cooldown in seconds (1500 ms shows 1.5), and
        // non-buffs also add the buffed maxLevel and targetType lines. In the higher categories
        // only template 29 shows its cooldown.
        if (a.getTemplate().category < 5) {
            vector.addElement(Caption.skillInfoLabels[7] + a.mpCost);
            vector.addElement(Caption.skillInfoLabels[8] + a.cooldownMillis / 1000.0f + Caption.secondsUnit);
            if (!a.isBuff()) {
                vector.addElement(Caption.skillInfoLabels[9] + (short) (a.maxLevel + this.character.totalBuffValue));
                vector.addElement(Caption.skillInfoLabels[10] + a.targetType);
            }
        }
        else if (a.templateIndex == 29) {
            vector.addElement(Caption.skillInfoLabels[8] + a.cooldownMillis / 1000.0f + Caption.secondsUnit);
        }
        ItemOption[] array;
        // iconName holds ';'-separated option entries. Each is parsed into an ItemOption and
        // described for the character's class, and empty text adds nothing.
        if (a.iconName != null && a.iconName.length() > 0) {
            final String[] split;
            array = new ItemOption[(split = Utlis.split(a.iconName, ";")).length];
            for (int i = 0; i < split.length; ++i) {
                array[i] = new ItemOption(split[i]);
            }
        }
        else {
            array = null;
        }
        final ItemOption[] array2 = array;
        if (array2 != null) {
            for (int length = array2.length, j = 0; j < length; ++j) {
                final String description;
                if ((description = array2[j].getDescription(this.character.idClass)) != null && description.length() > 0) {
                    vector.addElement(description);
                }
            }
        }
    }

    /**
     * Builds a skill's popup text and textLines. a2 is the next level, from findSkillByLevel with
     * flags + 1. An unlearned skill (flags 0) shows the next level; flags equal to requiredCount
     * shows the max level; anything between shows the current level and, if found, the next.
     */
    public final String describeSkill(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        final SkillInstance a = this.skills[selectedIndex];
        // For an unlearned skill a2 is read without a null test, so its level 1 entry must be in
        // DataCenter's Skill table.
        final SkillInstance a2 = findSkillByLevel(a.templateIndex, a.flags + 1);
        final Vector<String> vector = new Vector<String>();
        vector.addElement("c#moc" + a.getTemplate().name);
        if (a.getTemplate().description != null && a.getTemplate().description.length() > 0) {
            vector.addElement(a.getTemplate().description);
        }
        vector.addElement(Caption.skillInfoLabels[4] + a.getTemplate().requiredCount);
        if (a.getTemplate().category >= 5) {
            vector.addElement("c#green" + Caption.passiveLabel);
        }
        else if (a.isBuff()) {
            vector.addElement("c#green" + Caption.buffLabel);
        }
        // flags is the learned level, so 0 means not learned.
        if (a.flags == 0) {
            vector.addElement("c#red" + Caption.learnLevelPrefix + a2.flags + Caption.learnLevelSuffix);
            this.addSkillLines(vector, a2);
        }
        else if (a.flags == a.getTemplate().requiredCount) {
            vector.addElement("c#yellow" + Caption.maxLevelLabel);
            this.addSkillLines(vector, a);
        }
        else {
            vector.addElement("c#yellow" + Caption.currentLevelPrefix + a.flags);
            this.addSkillLines(vector, a);
            if (a2 != null) {
                vector.addElement("c#red" + Caption.nextLevelPrefix + a2.flags);
                this.addSkillLines(vector, a2);
            }
        }
        // The heading wraps in the medium font and the rest in the large one, both at 180 px; the
        // lines are tagged 0 and 1.
        final Vector<NamedItem> vector2 = new Vector<NamedItem>();
        for (int i = 0; i < vector.size(); ++i) {
            final String s = String.valueOf(vector.elementAt(i));
            if (i == 0) {
                final Vector wrapText = mFont.wrapText(mFont.fontMedium, s, 180);
                for (int j = 0; j < wrapText.size(); ++j) {
                    vector2.add(new NamedItem(0, (String)wrapText.elementAt(j)));
                }
            }
            else {
                final Vector wrapText2 = mFont.wrapText(mFont.fontLarge, s, 180);
                for (int k = 0; k < wrapText2.size(); ++k) {
                    vector2.add(new NamedItem(1, (String)wrapText2.elementAt(k)));
                }
            }
        }
        // textLines keeps the wrapped lines. The returned string joins them with CRLF, with no
        // separator after the last.
        String s2 = "";
        this.textLines = new NamedItem[vector2.size()];
        for (int l = 0; l < vector2.size(); ++l) {
            this.textLines[l] = (NamedItem)vector2.elementAt(l);
            s2 += this.textLines[l].label;
            if (l < this.textLines.length - 1) {
                s2 += "\r\n";
            }
        }
        return s2;
    }

    /**
     * Request 35 with one byte; send errors are logged.
     */
    private static void sendQuickAction(final int n) {
        try {
            final Packet v0;
            (v0 = new Packet((byte) 35)).writeByte(n);
            v0.send();
        }
        catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    private static void sendLearnSkill(final int n) {
        try {
            final Packet v0;
            (v0 = new Packet((byte) 14)).writeInt(n);
            v0.send();
        }
        catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    private static void sendUseSkill(final int n) {
        try {
            final Packet v0;
            (v0 = new Packet((byte) 126)).writeInt(n);
            v0.send();
        }
        catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    /**
     * Answer from a confirm prompt. 2110 sends the gold open and 2111 the locked-silver open as
     * request -76, without arming the refresh countdown.
     */
    @Override
    public final void onAction(final int n) {
        try {
            switch (n) {
                case 2110: {
                    final Packet v0;
                    (v0 = Packet.createExtended((byte) -76)).writeByte(0);
                    v0.send();
                    return;
                }
                case 2111: {
                    final Packet v0;
                    (v0 = Packet.createExtended((byte) -76)).writeByte(1);
                    v0.send();
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    /**
     * Draws the frame, then the content of the open tab. Outer tab 0 draws its page and returns
     * early; outer tab 2 draws the skill list.
     */
    @Override
    public final void draw(final CanvasRenderer canvasRenderer) {
        try {
            // The player's own sheet uses the parent's frame; another character's sheet gets
            // drawDialogWithOptions with a different title.
            if (this.isOwnCharacter()) {
                super.draw(canvasRenderer);
            }
            else {
                this.drawDialogWithOptions(canvasRenderer, this.cx, this.cy, width, height, Caption.otherCharacterTitle, (byte)2, this.dialogActive);
            }
            if (this.options.selectedIndex == 0) {
                // Saves the canvas offset and moves to the dialog's origin. The background below
                // the tab bar is inset 6 px each side (width - 12, centred), then the offset is
                // restored.
                final int offsetX = canvasRenderer.offsetX;
                final int offsetY = canvasRenderer.offsetY;
                this.saveRestoreTransform(canvasRenderer, this.cx, this.cy);
                final int n = this.getTitleHeight() + this.tabBar.height - 2;
                final int n4 = height - n - 6;
                final int n6 = width - 12;
                GraphicsUtil.drawScaledRegion(canvasRenderer, 61, 0, (width - n6) / 2, n, n6, n4);
                this.saveRestoreTransform(canvasRenderer, offsetX, offsetY);
            }
            if (this.options.selectedIndex == 0) {
                this.tabBar.draw(canvasRenderer);
                switch (this.tabBar.model.selectedIndex) {
                    case 0: {
                        final GameController v0 = this;
                        try {
                            ItemInstance a = null;
                            // Book slot first, when update4 has built it.
                            if (v0.bookItem != null) {
                                drawItemSlot(canvasRenderer, v0.bookSlot.cx, v0.bookSlot.cy, v0.bookItem, v0.bookHovered, "");
                            }
                            // Left column: row i shows arrItemBody[2i], the same map the 1010
                            // press uses.
                            for (int i = 0; i < v0.slotGrids[v0.tabBar.model.selectedIndex][0].itemCount; ++i) {
                                switch (i) {
                                    case 0: {
                                        a = v0.character.arrItemBody[0];
                                        break;
                                    }
                                    case 1: {
                                        a = v0.character.arrItemBody[2];
                                        break;
                                    }
                                    case 2: {
                                        a = v0.character.arrItemBody[4];
                                        break;
                                    }
                                    case 3: {
                                        a = v0.character.arrItemBody[6];
                                        break;
                                    }
                                    case 4: {
                                        a = v0.character.arrItemBody[8];
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                drawItemSlot(canvasRenderer, v0.slotGrids[v0.tabBar.model.selectedIndex][0].cx, v0.slotGrids[v0.tabBar.model.selectedIndex][0].cy + i * v0.slotGrids[v0.tabBar.model.selectedIndex][0].itemSize, a, i == v0.slotGrids[v0.tabBar.model.selectedIndex][0].selectedIndex, Caption.leftSlotLabels[i]);
                            }
                            // Right column: row j shows arrItemBody[2j+1].
                            for (int j = 0; j < v0.slotGrids[v0.tabBar.model.selectedIndex][1].itemCount; ++j) {
                                switch (j) {
                                    case 0: {
                                        a = v0.character.arrItemBody[1];
                                        break;
                                    }
                                    case 1: {
                                        a = v0.character.arrItemBody[3];
                                        break;
                                    }
                                    case 2: {
                                        a = v0.character.arrItemBody[5];
                                        break;
                                    }
                                    case 3: {
                                        a = v0.character.arrItemBody[7];
                                        break;
                                    }
                                    case 4: {
                                        a = v0.character.arrItemBody[9];
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                drawItemSlot(canvasRenderer, v0.slotGrids[v0.tabBar.model.selectedIndex][1].cx, v0.slotGrids[v0.tabBar.model.selectedIndex][1].cy + j * v0.slotGrids[v0.tabBar.model.selectedIndex][1].itemSize, a, j == v0.slotGrids[v0.tabBar.model.selectedIndex][1].selectedIndex, Caption.rightSlotLabels[j]);
                            }
                            // Bottom row: cell k shows arrItemBody[10+k], stepping right by
                            // slotSize.
                            for (int k = 0; k < v0.slotGrids[v0.tabBar.model.selectedIndex][2].baseIndex; ++k) {
                                switch (k) {
                                    case 0: {
                                        a = v0.character.arrItemBody[10];
                                        break;
                                    }
                                    case 1: {
                                        a = v0.character.arrItemBody[11];
                                        break;
                                    }
                                    case 2: {
                                        a = v0.character.arrItemBody[12];
                                        break;
                                    }
                                    case 3: {
                                        a = v0.character.arrItemBody[13];
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                drawItemSlot(canvasRenderer, v0.slotGrids[v0.tabBar.model.selectedIndex][2].cx + k * v0.slotSize, v0.slotGrids[v0.tabBar.model.selectedIndex][2].cy, a, k == v0.slotGrids[v0.tabBar.model.selectedIndex][2].selectedIndex, Caption.bottomSlotLabels[k]);
                            }
                            // Single cells 3 to 7 show arrItemBody 14 to 18, each marked when its
                            // grid's selection is 0.
                            drawItemSlot(canvasRenderer, v0.slotGrids[v0.tabBar.model.selectedIndex][3].cx, v0.slotGrids[v0.tabBar.model.selectedIndex][3].cy, v0.character.arrItemBody[14], v0.slotGrids[v0.tabBar.model.selectedIndex][3].selectedIndex == 0, Caption.extraSlotLabels[0]);
                            drawItemSlot(canvasRenderer, v0.slotGrids[v0.tabBar.model.selectedIndex][4].cx, v0.slotGrids[v0.tabBar.model.selectedIndex][4].cy, v0.character.arrItemBody[15], v0.slotGrids[v0.tabBar.model.selectedIndex][4].selectedIndex == 0, Caption.extraSlotLabels[1]);
                            drawItemSlot(canvasRenderer, v0.slotGrids[v0.tabBar.model.selectedIndex][5].cx, v0.slotGrids[v0.tabBar.model.selectedIndex][5].cy, v0.character.arrItemBody[16], v0.slotGrids[v0.tabBar.model.selectedIndex][5].selectedIndex == 0, Caption.extraSlotLabels[2]);
                            drawItemSlot(canvasRenderer, v0.slotGrids[v0.tabBar.model.selectedIndex][6].cx, v0.slotGrids[v0.tabBar.model.selectedIndex][6].cy, v0.character.arrItemBody[17], v0.slotGrids[v0.tabBar.model.selectedIndex][6].selectedIndex == 0, Caption.extraSlotLabels[3]);
                            drawItemSlot(canvasRenderer, v0.slotGrids[v0.tabBar.model.selectedIndex][7].cx, v0.slotGrids[v0.tabBar.model.selectedIndex][7].cy, v0.character.arrItemBody[18], v0.slotGrids[v0.tabBar.model.selectedIndex][7].selectedIndex == 0, "Mắt");
                            // The figure's animation frame advances on every fourth tick, and its
                            // render frame alternates every 8 ticks (gameTick / 8 % 2).
                            if (DataCenter.gI().gameTick % 4 == 0) {
                                v0.character.updateAnimationFrame();
                            }
                            // The figure is drawn centred at width / 2 at y 123, with sprite 9308
                            // at y 150 and the title at y 68.
                            final int v = width / 2;
                            SpriteDrawer.drawSprite(canvasRenderer, 9308, 0, v, 150, 3);
                            v0.character.renderCharacter(canvasRenderer, v, 123, v0.character.buildRenderList(v0.character.arrItemBody, false), DataCenter.gI().gameTick / 8 % 2, v0.character.renderAnimationFrame, false);
                            v0.character.renderTitle(canvasRenderer, v, 68);
                        }
                        catch (Exception ex) {
                            Utlis.println(ex);
                        }
                        return;
                    }
                    // Page 1 repeats page 0 with arrItemBody2 and has no book slot; errors here
                    // reach the outer catch.
                    case 1: {
                        final GameController v2 = this;
                        ItemInstance a2 = null;
                        for (int l = 0; l < v2.slotGrids[v2.tabBar.model.selectedIndex][0].itemCount; ++l) {
                            switch (l) {
                                case 0: {
                                    a2 = v2.character.arrItemBody2[0];
                                    break;
                                }
                                case 1: {
                                    a2 = v2.character.arrItemBody2[2];
                                    break;
                                }
                                case 2: {
                                    a2 = v2.character.arrItemBody2[4];
                                    break;
                                }
                                case 3: {
                                    a2 = v2.character.arrItemBody2[6];
                                    break;
                                }
                                case 4: {
                                    a2 = v2.character.arrItemBody2[8];
                                    break;
                                }
                                default:
                                    break;
                            }
                            drawItemSlot(canvasRenderer, v2.slotGrids[v2.tabBar.model.selectedIndex][0].cx, v2.slotGrids[v2.tabBar.model.selectedIndex][0].cy + l * v2.slotGrids[v2.tabBar.model.selectedIndex][0].itemSize, a2, l == v2.slotGrids[v2.tabBar.model.selectedIndex][0].selectedIndex, Caption.leftSlotLabels[l]);
                        }
                        for (int n17 = 0; n17 < v2.slotGrids[v2.tabBar.model.selectedIndex][1].itemCount; ++n17) {
                            switch (n17) {
                                case 0: {
                                    a2 = v2.character.arrItemBody2[1];
                                    break;
                                }
                                case 1: {
                                    a2 = v2.character.arrItemBody2[3];
                                    break;
                                }
                                case 2: {
                                    a2 = v2.character.arrItemBody2[5];
                                    break;
                                }
                                case 3: {
                                    a2 = v2.character.arrItemBody2[7];
                                    break;
                                }
                                case 4: {
                                    a2 = v2.character.arrItemBody2[9];
                                    break;
                                }
                                default:
                                    break;
                            }
                            drawItemSlot(canvasRenderer, v2.slotGrids[v2.tabBar.model.selectedIndex][1].cx, v2.slotGrids[v2.tabBar.model.selectedIndex][1].cy + n17 * v2.slotGrids[v2.tabBar.model.selectedIndex][1].itemSize, a2, n17 == v2.slotGrids[v2.tabBar.model.selectedIndex][1].selectedIndex, Caption.rightSlotLabels[n17]);
                        }
                        for (int n18 = 0; n18 < v2.slotGrids[v2.tabBar.model.selectedIndex][2].baseIndex; ++n18) {
                            switch (n18) {
                                case 0: {
                                    a2 = v2.character.arrItemBody2[10];
                                    break;
                                }
                                case 1: {
                                    a2 = v2.character.arrItemBody2[11];
                                    break;
                                }
                                case 2: {
                                    a2 = v2.character.arrItemBody2[12];
                                    break;
                                }
                                case 3: {
                                    a2 = v2.character.arrItemBody2[13];
                                    break;
                                }
                                default:
                                    break;
                            }
                            drawItemSlot(canvasRenderer, v2.slotGrids[v2.tabBar.model.selectedIndex][2].cx + n18 * v2.slotSize, v2.slotGrids[v2.tabBar.model.selectedIndex][2].cy, a2, n18 == v2.slotGrids[v2.tabBar.model.selectedIndex][2].selectedIndex, Caption.bottomSlotLabels[n18]);
                        }
                        drawItemSlot(canvasRenderer, v2.slotGrids[v2.tabBar.model.selectedIndex][3].cx, v2.slotGrids[v2.tabBar.model.selectedIndex][3].cy, v2.character.arrItemBody2[14], v2.slotGrids[v2.tabBar.model.selectedIndex][3].selectedIndex == 0, Caption.extraSlotLabels[0]);
                        drawItemSlot(canvasRenderer, v2.slotGrids[v2.tabBar.model.selectedIndex][4].cx, v2.slotGrids[v2.tabBar.model.selectedIndex][4].cy, v2.character.arrItemBody2[15], v2.slotGrids[v2.tabBar.model.selectedIndex][4].selectedIndex == 0, Caption.extraSlotLabels[1]);
                        drawItemSlot(canvasRenderer, v2.slotGrids[v2.tabBar.model.selectedIndex][5].cx, v2.slotGrids[v2.tabBar.model.selectedIndex][5].cy, v2.character.arrItemBody2[16], v2.slotGrids[v2.tabBar.model.selectedIndex][5].selectedIndex == 0, Caption.extraSlotLabels[2]);
                        drawItemSlot(canvasRenderer, v2.slotGrids[v2.tabBar.model.selectedIndex][6].cx, v2.slotGrids[v2.tabBar.model.selectedIndex][6].cy, v2.character.arrItemBody2[17], v2.slotGrids[v2.tabBar.model.selectedIndex][6].selectedIndex == 0, Caption.extraSlotLabels[3]);
                        drawItemSlot(canvasRenderer, v2.slotGrids[v2.tabBar.model.selectedIndex][7].cx, v2.slotGrids[v2.tabBar.model.selectedIndex][7].cy, v2.character.arrItemBody2[18], v2.slotGrids[v2.tabBar.model.selectedIndex][7].selectedIndex == 0, "Mắt");
                        if (DataCenter.gI().gameTick % 4 == 0) {
                            v2.character.updateAnimationFrame();
                        }
                        final int v3 = width / 2;
                        SpriteDrawer.drawSprite(canvasRenderer, 9308, 0, v3, 150, 3);
                        v2.character.renderCharacter(canvasRenderer, v3, 123, v2.character.buildRenderList(v2.character.arrItemBody2, false), DataCenter.gI().gameTick / 8 % 2, v2.character.renderAnimationFrame, false);
                        v2.character.renderTitle(canvasRenderer, v3, 68);
                        return;
                    }
                    case 2: {
                        final GameController v4 = this;
                        // Stat rows start 10 px under the stat sub-tab bar, as in the
                        // constructor's field layout.
                        int n19 = this.subTabBars[0].cy + this.subTabBars[0].height + 10;
                        this.subTabBars[0].draw(canvasRenderer);
                        switch (this.subTabBars[0].model.selectedIndex) {
                            case 0: {
                                // Labels follow the field rows: 10 px down, then 24, 25 and 25 px,
                                // close to the fields' 25 px step.
                                n19 += 10;
                                mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.statLabels[1], 20, n19, 0, -1, 0);
                                n19 += 24;
                                mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.statLabels[2], 20, n19, 0, -1, 0);
                                n19 += 25;
                                mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.statLabels[3], 20, n19, 0, -1, 0);
                                n19 += 25;
                                mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.statLabels[4], 20, n19, 0, -1, 0);
                                // The player's own character with a class above 0 also gets an
                                // underlined link text 21 px lower.
                                if (this.isOwnCharacter() && this.character.idClass > 0) {
                                    n19 += 21;
                                    mFont.drawText(mFont.fontDefault, canvasRenderer, Caption.statLinkText, 20, n19, 0, -1, -10275328);
                                    canvasRenderer.setOpaqueTint(-1);
                                    canvasRenderer.drawTintedRect(20, n19 + 4, 20 + mFont.getTextWidth(mFont.fontDefault, Caption.statLinkText), n19 + 4);
                                }
                                // The free point line is drawn at a fixed offset under the tab
                                // bar.
                                mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.statLabels[0] + " " + this.pointsLeft + Caption.pointsSuffix, 20, this.tabBar.getBottomEdge() - this.tabBar.height + 7 + 23 + 135, 0, -1, 0);
                                return;
                            }
                            case 1: {
                                // Stat sub-page 1 lists statValues, highlighting the hovered row;
                                // only rows visible in the scroll window are drawn.
                                this.drawChild(canvasRenderer, this.listGrids[this.tabBar.model.selectedIndex][1]);
                                for (int n24 = 0; n24 < Caption.statNames.length; ++n24) {
                                    final int n25 = n24 * v4.listGrids[v4.tabBar.model.selectedIndex][1].itemSize;
                                    if (v4.listGrids[v4.tabBar.model.selectedIndex][1].isVisiblePosition(n25)) {
                                        if (v4.listGrids[v4.tabBar.model.selectedIndex][1].hoverIndex == n24) {
                                            canvasRenderer.setOpaqueTint(-6488);
                                            canvasRenderer.drawSolidRect(3, n25, v4.listGrids[v4.tabBar.model.selectedIndex][1].width - 9, v4.listGrids[v4.tabBar.model.selectedIndex][1].itemSize);
                                        }
                                        // Entry 0 shows a range: a statValues[0] of 1000 prints
                                        // 900 - 1000, using integer 90%.
                                        if (n24 == 0) {
                                            mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.statNames[n24] + ": " + v4.statValues[n24] * 90 / 100 + " - " + v4.statValues[n24], 10, n25 + v4.listGrids[v4.tabBar.model.selectedIndex][1].itemSize / 2, 0, -1, 0);
                                        }
                                        else {
                                            mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.statNames[n24] + ": " + v4.statValues[n24] + ((n24 != 5 && n24 != 16) ? "" : "%"), 10, n25 + v4.listGrids[v4.tabBar.model.selectedIndex][1].itemSize / 2, 0, -1, 0);
                                        }
                                    }
                                }
                                v4.clearBackground(canvasRenderer);
                                v4.listGrids[v4.tabBar.model.selectedIndex][1].renderScrollTrackAt(canvasRenderer, -17, -13);
                                return;
                            }
                            case 2: {
                                this.drawChild(canvasRenderer, this.listGrids[this.tabBar.model.selectedIndex][2]);
                                for (int n26 = 0; n26 < v4.listGrids[v4.tabBar.model.selectedIndex][2].itemCount; ++n26) {
                                    final int n27 = n26 * v4.listGrids[v4.tabBar.model.selectedIndex][2].itemSize;
                                    if (v4.listGrids[v4.tabBar.model.selectedIndex][2].isVisiblePosition(n27)) {
                                        if (v4.listGrids[v4.tabBar.model.selectedIndex][2].hoverIndex == n26) {
                                            canvasRenderer.setOpaqueTint(-6488);
                                            canvasRenderer.drawSolidRect(3, n27, v4.listGrids[v4.tabBar.model.selectedIndex][2].width - 9, v4.listGrids[v4.tabBar.model.selectedIndex][2].itemSize);
                                        }
                                        // Row 10 names the element the character is strong against
                                        // and row 11 the one it is weak against; the getter's
                                        // value minus 1 indexes elementNames. With idhe 0 or
                                        // below, generic labels are used.
                                        if (n26 == 10) {
                                            if (v4.character.idhe > 0) {
                                                mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.elementStatNames[n26] + Caption.elementNames[v4.character.getStrongAgainstElement() - 1] + ": " + v4.elementStats[n26], 10, n27 + v4.listGrids[v4.tabBar.model.selectedIndex][2].itemSize / 2, 0, -1, 0);
                                            }
                                            else {
                                                mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.strongAgainstLabel + ": " + v4.elementStats[n26], 10, n27 + v4.listGrids[v4.tabBar.model.selectedIndex][2].itemSize / 2, 0, -1, 0);
                                            }
                                        }
                                        else if (n26 == 11) {
                                            if (v4.character.idhe > 0) {
                                                mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.elementStatNames[n26] + Caption.elementNames[v4.character.getWeakAgainstElement() - 1] + ": " + v4.elementStats[n26], 10, n27 + v4.listGrids[v4.tabBar.model.selectedIndex][2].itemSize / 2, 0, -1, 0);
                                            }
                                            else {
                                                mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.weakAgainstLabel + ": " + v4.elementStats[n26], 10, n27 + v4.listGrids[v4.tabBar.model.selectedIndex][2].itemSize / 2, 0, -1, 0);
                                            }
                                        }
                                        else {
                                            mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.elementStatNames[n26] + ": " + v4.elementStats[n26] + ((n26 != 8 && n26 != 9) ? "" : "%"), 10, n27 + v4.listGrids[v4.tabBar.model.selectedIndex][2].itemSize / 2, 0, -1, 0);
                                        }
                                    }
                                }
                                v4.clearBackground(canvasRenderer);
                                v4.listGrids[v4.tabBar.model.selectedIndex][2].renderScrollTrackAt(canvasRenderer, -17, -13);
                                return;
                            }
                            default:
                                return;
                        }
                    }
                    case 3: {
                        final GameController v5 = this;
                        // For another character with the checkbox checked, only the hidden message
                        // is drawn.
                        final int n28 = v5.tabBar.getBottomEdge() + 4;
                        if (!v5.character.isMe() && v5.visibilityToggle.checked) {
                            mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.hiddenInfoMessage, 26, n28, 0, -6488, 0);
                            return;
                        }
                        // The skill points line sits 5 px under the list.
                        mFont.drawTextWithMetrics(mFont.fontLarge, canvasRenderer, Caption.statLabels[0] + " " + v5.rank + Caption.pointsSuffix, 19, v5.listGrids[3][0].cy + v5.listGrids[3][0].height + 5, 0, -6488, 0);
                        v5.drawChild(canvasRenderer, v5.listGrids[3][0]);
                        // Each row has a frame in a different style for selectedIndex, the name, a
                        // max-level or current-level line, and the template icon at the left.
                        for (int n29 = 0; n29 < v5.skills.length; ++n29) {
                            final int n30 = n29 * v5.listGrids[3][0].itemSize;
                            if (v5.listGrids[3][0].isVisiblePosition(n30)) {
                                if (v5.selectedIndex == n29) {
                                    v5.drawDialogFrame(canvasRenderer, 28, n30 + 1, v5.listGrids[3][0].width - 29, 25, -15, 84, 5, 1, 1);
                                }
                                else {
                                    v5.drawDialogFrame(canvasRenderer, 28, n30 + 1, v5.listGrids[3][0].width - 29, 25, -14, 84, 5, 1, 1);
                                }
                                mFont.drawText(mFont.fontMedium, canvasRenderer, v5.skills[n29].getTemplate().name, 35, n30 + 8, 0, -7812062, 0);
                                if (v5.skills[n29].flags == v5.skills[n29].getTemplate().requiredCount) {
                                    mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.maxLevelLabel, 35, n30 + 18, 0, -2560, 0);
                                }
                                else {
                                    mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.currentLevelPrefix + v5.skills[n29].flags, 35, n30 + 18, 0, -1, 0);
                                }
                                SpriteDrawer.drawSprite(canvasRenderer, v5.skills[n29].getTemplate().iconIndex, 0, 1, n30 + 1, 20);
                            }
                        }
                        // While the skill popup is open, the selected row's 26 px icon cell gets
                        // an outline.
                        if (v5.tooltip != null && v5.tooltip instanceof ChoiceDialog2) {
                            final int n31 = v5.selectedIndex * v5.listGrids[3][0].itemSize;
                            canvasRenderer.setOpaqueTint(-1);
                            canvasRenderer.drawRectOutline(0, n31, 26, 26);
                        }
                        v5.clearBackground(canvasRenderer);
                        return;
                    }
                    case 4: {
                        final GameController v6 = this;
                        v6.subTabBars[1].draw(canvasRenderer);
                        switch (v6.subTabBars[1].model.selectedIndex) {
                            case 0: {
                                v6.drawChild(canvasRenderer, v6.listGrids[v6.tabBar.model.selectedIndex][v6.subTabBars[1].model.selectedIndex]);
                                // Titles use two rows each, so the mark goes on row max(0,
                                // selectDanhHieu) * 2 and the loop steps by 2. Row n shows title n
                                // / 2, with its expiry on the next row.
                                final int max = Math.max(0, v6.character.selectDanhHieu) << 1;
                                for (int n32 = 0; n32 < v6.listGrids[v6.tabBar.model.selectedIndex][v6.subTabBars[1].model.selectedIndex].itemCount; n32 += 2) {
                                    if (v6.listGrids[v6.tabBar.model.selectedIndex][v6.subTabBars[1].model.selectedIndex].isVisibleIndex(n32)) {
                                        final int n33 = n32 * v6.listGrids[v6.tabBar.model.selectedIndex][v6.subTabBars[1].model.selectedIndex].itemSize + v6.listGrids[v6.tabBar.model.selectedIndex][v6.subTabBars[1].model.selectedIndex].itemSize / 2;
                                        final int n34 = n32 / 2;
                                        // Sprite 10 goes on every title row, and sprite 11 over it
                                        // on the chosen one.
                                        SpriteDrawer.drawSprite(canvasRenderer, 10, 0, 15, n33, 3);
                                        if (n32 == max) {
                                            SpriteDrawer.drawSprite(canvasRenderer, 11, 0, 15, n33, 3);
                                        }
                                        if (n34 >= 0 && n34 < v6.character.availableBadges.length) {
                                            mFont.drawText(mFont.fontLarge, canvasRenderer, v6.character.availableBadges[n34].title, 28, n33, 0, -6488, 0);
                                            // expiryMillis is multiplied by 1000 before formatting,
                                            // so it is held in seconds. The value -1 shows the
                                            // permanent label instead of a date.
                                            mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.expiryPrefix + ((v6.character.availableBadges[n34].expiryMillis == -1L) ? Caption.permanentLabel : Utlis.formatFullDateTime(v6.character.availableBadges[n34].expiryMillis * 1000L)), 28, n33 + v6.listGrids[v6.tabBar.model.selectedIndex][v6.subTabBars[1].model.selectedIndex].itemSize, 0, -1, 0);
                                        }
                                    }
                                }
                                v6.clearBackground(canvasRenderer);
                                return;
                            }
                            case 1: {
                                final GameController v7 = v6;
                                ItemInstance a3;
                                // Clan skills need a timeless item in arrItemBody[10]; without it
                                // the buttons are hidden and a message is drawn.
                                if ((a3 = v7.character.arrItemBody[10]) != null && a3.isTimeless()) {
                                    // A selection out of range hides the buttons. Then, if clan
                                    // skills exist, the selection moves to 0 and its text is
                                    // rewrapped.
                                    if (v7.selectedSkillIndex == -1 || v7.selectedSkillIndex >= v7.character.clanSkills.size()) {
                                        v7.selectedSkillIndex = -1;
                                        v7.bottomButtonA.setHidden(true);
                                        v7.bottomButtonB.setHidden(true);
                                        v7.bottomButtonC.setHidden(true);
                                    }
                                    // normalSkills is reloaded when it is empty but clanSkills is
                                    // not.
                                    if ((v7.normalSkills == null || v7.normalSkills.isEmpty()) && v7.character != null && v7.character.clanSkills != null && v7.character.clanSkills.size() > 0) {
                                        v7.loadNormalSkills();
                                    }
                                    if ((v7.selectedSkillIndex == -1 || v7.selectedSkillIndex >= v7.character.clanSkills.size()) && v7.character.clanSkills != null && v7.character.clanSkills.size() > 0) {
                                        v7.selectedSkillIndex = 0;
                                        v7.updateWrappedDescription();
                                    }
                                    if (v7.wrappedLines != null) {
                                        // Description rows use list 1's 15 px item size, starting
                                        // 5 px down.
                                        v7.drawChild(canvasRenderer, v7.listGrids[4][1]);
                                        for (int n41 = 0; n41 < v7.wrappedLines.length; ++n41) {
                                            mFont.drawTextWithMetrics(mFont.fontLarge, canvasRenderer, v7.wrappedLines[n41], 8, n41 * v7.listGrids[4][1].itemSize + 5, 0, -1, -16777216);
                                        }
                                        v7.clearBackground(canvasRenderer);
                                    }
                                    // Six cells, centred as in rebuildGrids. Each shows
                                    // arrItemSkillViThu[n] and, where a normal skill exists, that
                                    // skill's cost value drawn as a sprite over it.
                                    final int n42 = (v7.width - 6 * v7.slotSize) / 2;
                                    for (int n43 = 0; n43 < 6; ++n43) {
                                        drawItemSlot(canvasRenderer, n42 + n43 * v7.slotSize, v7.slotGrids[v7.tabBar.model.selectedIndex][0].cy, v7.character.arrItemSkillViThu[n43], n43 == v7.slotGrids[v7.tabBar.model.selectedIndex][0].selectedIndex && v7.skillTab == 0, Caption.clanSkillSlotLabels[n43]);
                                        if (n43 < v7.normalSkills.size()) {
                                            SpriteDrawer.drawSprite(canvasRenderer, ((SkillClanTemplate) v7.normalSkills.elementAt(n43)).cost, 0, n42 + n43 * v7.slotSize + 2, v7.slotGrids[v7.tabBar.model.selectedIndex][0].cy + 2, 20);
                                        }
                                    }
                                    // The book row is drawn only with a bookSkill, every cell
                                    // carrying bookSkill's sprite. Its highlight needs skillTab 1,
                                    // as the normal row's needs 0.
                                    if (v7.bookSkill != null) {
                                        for (int n44 = 0; n44 < v7.slotGrids[v7.tabBar.model.selectedIndex][1].baseIndex; ++n44) {
                                            drawItemSlot(canvasRenderer, v7.slotGrids[v7.tabBar.model.selectedIndex][1].cx + n44 * v7.slotSize, v7.slotGrids[v7.tabBar.model.selectedIndex][1].cy, v7.character.arrItemSkillViThu[n44], n44 == v7.slotGrids[v7.tabBar.model.selectedIndex][1].selectedIndex && v7.skillTab == 1, Caption.clanSkillSlotLabels[n44]);
                                            SpriteDrawer.drawSprite(canvasRenderer, v7.bookSkill.cost, 0, v7.slotGrids[v7.tabBar.model.selectedIndex][1].cx + n44 * v7.slotSize + 2, v7.slotGrids[v7.tabBar.model.selectedIndex][1].cy + 2, 20);
                                        }
                                    }
                                    return;
                                }
                                v7.bottomButtonA.setHidden(true);
                                v7.bottomButtonB.setHidden(true);
                                v7.bottomButtonC.setHidden(true);
                                final int centerX = (v7.width - 8) / 2;
                                mFont.drawTextAnimated2(mFont.fontMedium, canvasRenderer, Caption.noClanItemMessage, centerX, v7.getTitleHeight() + v7.getContentHeight() / 2, 2, -2560, 2, 1, 3);
                                return;
                            }
                            case 2: {
                                final GameController v8 = v6;
                                v8.bottomButtonA.setHidden(true);
                                v8.bottomButtonB.setHidden(true);
                                v8.bottomButtonC.setHidden(true);
                                final int n45 = DataCenter.gI().gameTick % 100;
                                final int n46 = v8.width / 2;
                                final int n47 = v8.getTitleHeight() + 50;
                                DataEntry dataEntry;
                                // Prefers the copy taken by refreshExtraTab or refreshPendingBuff
                                // over the shared record. Types 1, 5 and 8 get a percent sign:
                                // text X, value 5 and type 1 print X: +5%.
                                if (v8.pendingBuff != null) {
                                    dataEntry = v8.pendingBuff;
                                }
                                else {
                                    dataEntry = GameState.getInstance().routeRecorder;
                                }
                                if (dataEntry != null && dataEntry.type >= 0) {
                                    if (dataEntry.count > 0) {
                                        SpriteDrawer.drawSprite(canvasRenderer, dataEntry.count, 0, n46, n47 + 10, 3);
                                    }
                                    if (dataEntry.text != null && dataEntry.text.length() > 0) {
                                        final boolean b = dataEntry.type == 1 || dataEntry.type == 5 || dataEntry.type == 8;
                                        final String s = dataEntry.text + ": +" + dataEntry.value + (b ? "%" : "");
                                        mFont.drawTextAnimated2(mFont.fontExtraLarge, canvasRenderer, s, n46, n47 + 35, 2, -2560, 2, 1, 3);
                                    }
                                }
                                else {
                                    mFont.drawTextAnimated2(mFont.fontExtraLarge, canvasRenderer, "[" + Caption.noInnateLabel + "]", n46, n47 + 35, 2, -2560, 2, 1, 3);
                                }
                                mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.innateHint, n46, n47 + 65, 2, -2560, 0);
                                return;
                            }
                            case 3: {
                                final GameController v9 = v6;
                                v9.bottomButtonA.setHidden(true);
                                v9.bottomButtonB.setHidden(true);
                                v9.bottomButtonC.setHidden(true);
                                final int centerX = (v9.width - 8) / 2;
                                mFont.drawTextAnimated2(mFont.fontMedium, canvasRenderer, Caption.extraTabMessage, centerX, v9.getTitleHeight() + v9.getContentHeight() / 2, 2, -2560, 2, 1, 3);
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    case 5:
                        return;
                    default:
                        return;
                }
            }
            // Outer tab 2 draws skill icons and names in listRow, with skill points near the
            // bottom. It is hidden for another character whose checkbox is checked.
            if (this.options.selectedIndex == 2) {
                final GameController v11 = this;
                final int n48 = this.tabBar.getBottomEdge() - v11.tabBar.height + 7 + 18;
                if (!v11.character.isMe() && v11.visibilityToggle.checked) {
                    mFont.drawText(mFont.fontLarge, canvasRenderer, Caption.hiddenInfoMessage, 26, n48, 0, -6488, 0);
                    return;
                }
                mFont.drawTextWithMetrics(mFont.fontLarge, canvasRenderer, Caption.statLabels[0] + " " + v11.rank + Caption.pointsSuffix, 26, v11.getTitleHeight() + v11.getContentHeight() - 16, 0, -1, 0);
                v11.drawChild(canvasRenderer, v11.listRow[0]);
                for (int n49 = 0; n49 < v11.skills.length; ++n49) {
                    final int n50 = n49 * v11.listRow[0].itemSize;
                    if (v11.listRow[0].isVisiblePosition(n50)) {
                        SpriteDrawer.drawSprite(canvasRenderer, v11.skills[n49].getTemplate().iconIndex, 0, 1, n50 + 1, 20);
                        mFont.drawText(mFont.fontMedium, canvasRenderer, v11.skills[n49].getTemplate().name, 35, n50 + 8, 0, -7812062, 0);
                    }
                }
                v11.clearBackground(canvasRenderer);
            }
        }
        catch (Exception ex2) {
            Utlis.println(ex2);
        }
    }

    /**
     * Per-update work: countdown and polling for the innate, the book item, widget visibility,
     * grid animation, button states and the task tracker.
     */
    @Override
    public final void update4() {
        super.update4();
        // Counts down after an open. The refresh request goes out on the update that reaches 0, 30
        // updates after the press.
        if (this.resetCountdown > 0) {
            --this.resetCountdown;
            if (this.resetCountdown == 0) {
                try {
                    final Packet v0;
                    (v0 = Packet.createExtended((byte) -76)).writeByte(2);
                    v0.send();
                }
                catch (Exception ex) {
                    Utlis.println(ex);
                }
            }
        }
        // On the innate sub-page with neither a cached nor a shared record, a refresh goes out
        // every 120 updates; any other state resets the count.
        if (this.tabBar.model.selectedIndex == 4 && this.subTabBars[1].model.selectedIndex == 2) {
            if (this.pendingBuff == null && GameState.getInstance().routeRecorder == null) {
                ++this.idleTicks;
                if (this.idleTicks >= 120) {
                    this.idleTicks = 0;
                    try {
                        final Packet v0;
                        (v0 = Packet.createExtended((byte) -76)).writeByte(2);
                        v0.send();
                    }
                    catch (Exception ex2) {
                        Utlis.println(ex2);
                    }
                }
            }
            else {
                this.idleTicks = 0;
            }
        }
        else {
            this.idleTicks = 0;
        }
        if (this.character.sachChienDau > 0) {
            // Built once while the book level stays positive. A later change of sachChienDau
            // rebuilds nothing until the level drops to 0 and the item is cleared. Options are
            // appended by threshold: 17 adds 311/150, 18 adds 311/300, 336 and 337, and 19 and up
            // add 306 as well.
            if (this.bookItem == null) {
                this.bookItem = new ItemInstance(435);
                this.bookItem.subItemData = "207,0,-1;208,0,-1";
                this.bookItem.setEnhanceLevel(this.character.sachChienDau);
                if (this.character.sachChienDau > 17) {
                    final ItemInstance bookItem = this.bookItem;
                    bookItem.subItemData += ";311,300,-1";
                    final ItemInstance bookItem2 = this.bookItem;
                    bookItem2.subItemData = bookItem2.subItemData + ";336," + this.character.sachOptionValue + "," + this.character.sachOptionParam;
                    if (this.character.sachChienDau > 18) {
                        final ItemInstance bookItem3 = this.bookItem;
                        bookItem3.subItemData += ";306,100,-1";
                    }
                    final ItemInstance bookItem4 = this.bookItem;
                    bookItem4.subItemData = bookItem4.subItemData + ";337," + this.character.sachExtraValue + ",-1";
                }
                else if (this.character.sachChienDau > 16) {
                    final ItemInstance bookItem5 = this.bookItem;
                    bookItem5.subItemData += ";311,150,-1";
                }
                // The book slot sits at x 50 (82 - slotSize), a cell plus 4 px above a point 61 px
                // over the content bottom.
                int i = 82 - this.slotSize;
                int tabHeightThreshold = this.getTitleHeight() + this.getContentHeight() - 61 - this.slotSize - 4;
                this.bookSlot = new SelectableGrid((byte)1, i, tabHeightThreshold, this.slotSize, this.slotSize, this.slotSize, 5, 1);
            }
        }
        else {
            this.bookItem = null;
            this.bookSlot = null;
        }
        if (this.isOwnCharacter()) {
            ((BaseWidget) this.visibilityToggle).hidden = false;
        }
        else {
            ((BaseWidget) this.visibilityToggle).hidden = true;
        }
        // For the player's own character of a class outside 0, 1 and 5, the bulk and plus buttons
        // are flagged hidden and the first stat field is flagged selected on every update.
        if (this.isOwnCharacter() && !this.isEligibleClass()) {
            final BaseWidget bonusA = this.bonusButtonA;
            final BaseWidget bonusB = this.bonusButtonB;
            ((BaseWidget) this.bonusButtonC).hidden = true;
            bonusB.hidden = true;
            bonusA.hidden = true;
            ((BaseWidget) this.statFields[0]).selected = true;
        }
        // Only the open outer tab animates: tab 0 animates all grids and lists, tab 1 the side
        // panel.
        if (this.options.selectedIndex == 0) {
            this.tabBar.reset();
            for (int j = 0; j < this.slotGrids.length; ++j) {
                if (this.slotGrids[j] != null) {
                    for (int k = 0; k < this.slotGrids[j].length; ++k) {
                        if (this.slotGrids[j][k] != null) {
                            this.slotGrids[j][k].animate();
                        }
                    }
                }
            }
            for (int l = 0; l < this.listGrids.length; ++l) {
                if (this.listGrids[l] != null) {
                    for (int n = 0; n < this.listGrids[l].length; ++n) {
                        if (this.listGrids[l][n] != null) {
                            this.listGrids[l][n].animate();
                        }
                    }
                }
            }
        }
        else if (this.options.selectedIndex == 1) {
            this.sidePanel.animate();
        }
        // Button states are recomputed on every update, so visibility set by the press handlers
        // lasts only until here.
        this.updateButtonStates();
        // Task tracker hints, chosen by task index and step (lastMp). If the outer tab isn't the
        // last one, the pointer goes to the tab strip at (cx + 135, cy + 10). Otherwise it points
        // at a matching item, offset 15 px right and 40 px down.
        switch (GameState.getInstance().currentTaskIndex) {
            case 0: {
                if (GameState.getInstance().lastMp == 0) {
                    if (this.options.selectedIndex != this.getLastIndex()) {
                        DataCenter.gI().taskProgressTracker.setPosition(this.cx + 135, this.cy + 10);
                        DataCenter.gI().taskProgressTracker.visible = true;
                        break;
                    }
                    if (this.tooltip == null) {
                        // Looks for item 28 and then item 188; the pointer shows only while
                        // arrItemBody[1] is empty.
                        int[] array = this.character.findItemPosition(28);
                        if (array == null) {
                            array = this.character.findItemPosition(188);
                        }
                        if (this.tooltip == null && this.character.arrItemBody[1] == null && array != null) {
                            DataCenter.gI().taskProgressTracker.setPosition(this.cx + array[0] + 15, this.cy + 25 + array[1] + 15);
                            DataCenter.gI().taskProgressTracker.visible = true;
                        }
                    }
                }
                break;
            }
            case 3: {
                if (GameState.getInstance().lastMp == 1) {
                    final ItemInfo3 currentTaskStep = GameState.getInstance().getCurrentTaskStep();
                    if (this.options.selectedIndex != this.getLastIndex()) {
                        DataCenter.gI().taskProgressTracker.setPosition(this.cx + 135, this.cy + 10);
                        DataCenter.gI().taskProgressTracker.visible = true;
                        break;
                    }
                    final int[] itemPosition;
                    if (this.tooltip == null && currentTaskStep != null && (itemPosition = this.character.findItemPosition(currentTaskStep.cost)) != null) {
                        DataCenter.gI().taskProgressTracker.setPosition(this.cx + itemPosition[0] + 15, this.cy + 25 + itemPosition[1] + 15);
                        DataCenter.gI().taskProgressTracker.visible = true;
                    }
                    break;
                }
                if (GameState.getInstance().lastMp == 2) {
                    // Task 3, step 2, points at the dialog's top right corner, 5 px in.
                    DataCenter.gI().taskProgressTracker.setPosition(this.cx + width - 5, this.cy + 5);
                    DataCenter.gI().taskProgressTracker.visible = true;
                }
                break;
            }
            case 6: {
                final ItemInfo3 currentTaskStep2 = GameState.getInstance().getCurrentTaskStep();
                // Steps of tasks 6, 11 and 15 apply only while the player's cx and cy equal the
                // step's power and bonus fields.
                if (GameState.getInstance().lastMp >= 0 && currentTaskStep2 != null && Char.gI().cx == currentTaskStep2.power && Char.gI().cy == currentTaskStep2.bonus) {
                    if (this.options.selectedIndex != this.getLastIndex()) {
                        DataCenter.gI().taskProgressTracker.setPosition(this.cx + 135, this.cy + 10);
                        DataCenter.gI().taskProgressTracker.visible = true;
                        break;
                    }
                    final int[] itemPosition2;
                    if (this.tooltip == null && currentTaskStep2 != null && (itemPosition2 = this.character.findItemPosition(currentTaskStep2.cost)) != null) {
                        DataCenter.gI().taskProgressTracker.setPosition(this.cx + itemPosition2[0] + 15, this.cy + 25 + itemPosition2[1] + 15);
                        DataCenter.gI().taskProgressTracker.visible = true;
                    }
                }
                break;
            }
            case 8: {
                if (GameState.getInstance().lastMp == 9) {
                    if (this.options.selectedIndex != this.getLastIndex()) {
                        DataCenter.gI().taskProgressTracker.setPosition(this.cx + 135, this.cy + 10);
                        DataCenter.gI().taskProgressTracker.visible = true;
                        break;
                    }
                    if (this.tooltip == null) {
                        // Points at findBestWeaponPosition's result, offset 20 px right and 45 px
                        // down.
                        final int[] bestWeaponPosition = this.character.findBestWeaponPosition();
                        DataCenter.gI().taskProgressTracker.setPosition(this.cx + bestWeaponPosition[0] + 20, this.cy + 30 + bestWeaponPosition[1] + 15);
                        DataCenter.gI().taskProgressTracker.visible = true;
                    }
                    break;
                }
                if (GameState.getInstance().lastMp == 10) {
                    // Step 10 leads to tab page 2, then to confirm while it is selected, else to a
                    // point near the lower right; any open tooltip hides the pointer.
                    if (this.options.selectedIndex == 0) {
                        if (this.tabBar.model.selectedIndex != 2) {
                            DataCenter.gI().taskProgressTracker.setPosition(this.cx + 70, this.cy + 120);
                            DataCenter.gI().taskProgressTracker.visible = true;
                        }
                        else if (((BaseWidget) this.confirmButton).selected) {
                            DataCenter.gI().taskProgressTracker.setPosition(this.cx + 255, this.cy + 100);
                            DataCenter.gI().taskProgressTracker.visible = true;
                        }
                        else {
                            DataCenter.gI().taskProgressTracker.setPosition(this.cx + 255, this.cy + 190);
                            DataCenter.gI().taskProgressTracker.visible = true;
                        }
                    }
                    else {
                        DataCenter.gI().taskProgressTracker.setPosition(this.cx + 60, this.cy + 10);
                        DataCenter.gI().taskProgressTracker.visible = true;
                    }
                    if (this.tooltip != null) {
                        DataCenter.gI().taskProgressTracker.visible = false;
                    }
                    break;
                }
                // Step 11 does the same for tab page 3 and the learn button.
                if (GameState.getInstance().lastMp == 11) {
                    if (this.options.selectedIndex == 0) {
                        if (this.tabBar.model.selectedIndex != 3) {
                            DataCenter.gI().taskProgressTracker.setPosition(this.cx + 70, this.cy + 150);
                            DataCenter.gI().taskProgressTracker.visible = true;
                        }
                        else if (((BaseWidget) this.confirmAltButton).selected) {
                            DataCenter.gI().taskProgressTracker.setPosition(this.cx + 280, this.cy + 80);
                            DataCenter.gI().taskProgressTracker.visible = true;
                        }
                        else {
                            DataCenter.gI().taskProgressTracker.setPosition(this.cx + 280, this.cy + 190);
                            DataCenter.gI().taskProgressTracker.visible = true;
                        }
                        if (this.tooltip != null) {
                            DataCenter.gI().taskProgressTracker.visible = false;
                        }
                        break;
                    }
                    DataCenter.gI().taskProgressTracker.setPosition(this.cx + 60, this.cy + 10);
                    DataCenter.gI().taskProgressTracker.visible = true;
                }
                break;
            }
            case 11: {
                final ItemInfo3 currentTaskStep3 = GameState.getInstance().getCurrentTaskStep();
                if (GameState.getInstance().lastMp >= 0 && GameState.getInstance().lastMp <= 3 && currentTaskStep3 != null && Char.gI().cx == currentTaskStep3.power && Char.gI().cy == currentTaskStep3.bonus) {
                    if (this.options.selectedIndex != this.getLastIndex()) {
                        DataCenter.gI().taskProgressTracker.setPosition(this.cx + 135, this.cy + 10);
                        DataCenter.gI().taskProgressTracker.visible = true;
                        break;
                    }
                    if (this.tooltip == null) {
                        // Tasks 11 and 15 point at items 383 and 205 the same way, only while
                        // arrItemBody[1] is empty.
                        final int[] itemPosition3 = this.character.findItemPosition(383);
                        if (this.tooltip == null && this.character.arrItemBody[1] == null && itemPosition3 != null) {
                            DataCenter.gI().taskProgressTracker.setPosition(this.cx + itemPosition3[0] + 15, this.cy + 25 + itemPosition3[1] + 15);
                            DataCenter.gI().taskProgressTracker.visible = true;
                        }
                    }
                }
                break;
            }
            case 15: {
                final ItemInfo3 currentTaskStep4 = GameState.getInstance().getCurrentTaskStep();
                if (GameState.getInstance().lastMp >= 0 && GameState.getInstance().lastMp <= 3 && currentTaskStep4 != null && Char.gI().cx == currentTaskStep4.power && Char.gI().cy == currentTaskStep4.bonus) {
                    if (this.options.selectedIndex != this.getLastIndex()) {
                        DataCenter.gI().taskProgressTracker.setPosition(this.cx + 135, this.cy + 10);
                        DataCenter.gI().taskProgressTracker.visible = true;
                        break;
                    }
                    if (this.tooltip == null) {
                        final int[] itemPosition4 = this.character.findItemPosition(205);
                        if (this.tooltip == null && this.character.arrItemBody[1] == null && itemPosition4 != null) {
                            DataCenter.gI().taskProgressTracker.setPosition(this.cx + itemPosition4[0] + 15, this.cy + 25 + itemPosition4[1] + 15);
                            DataCenter.gI().taskProgressTracker.visible = true;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        for (int n5 = 0; n5 < this.statFields.length; ++n5) {
            this.statFields[n5].setSelected(true);
        }
    }

    /**
     * Hides the clan skill buttons, then lets the open page's updater set its own buttons; only
     * updateBadgeButtons shows the clan skill buttons again.
     */
    private void updateButtonStates() {
        this.bottomButtonA.setHidden(true);
        this.bottomButtonB.setHidden(true);
        this.bottomButtonC.setHidden(true);
        if (this.options.selectedIndex == 0) {
            switch (this.tabBar.model.selectedIndex) {
                case 2: {
                    this.updateStatButtons();
                    return;
                }
                case 3:
                    this.updateSkillButtons();
                    return;
                case 4:
                    this.updateBadgeButtons();
                    break;
                default:
                    break;
            }
            return;
        }
        if (this.options.selectedIndex == 1) {
            switch (this.sidePanel.itemData.selectedIndex) {
                case 0:
                    this.updateStatButtons();
                    break;
                default:
                    break;
            }
            return;
        }
        if (this.options.selectedIndex == 2) {
            this.updateSkillButtons();
        }
    }

    /**
     * Shows the clan skill buttons only when isMe holds, extra sub-page 1 is open and a clan skill
     * is selected.
     */
    private void updateBadgeButtons() {
        if (this.subTabBars != null && this.subTabBars[1] != null) {
            this.subTabBars[1].reset();
        }
        if (!this.character.isMe()) {
            this.bottomButtonA.setHidden(true);
            this.bottomButtonB.setHidden(true);
            this.bottomButtonC.setHidden(true);
            return;
        }
        if (this.subTabBars == null || this.subTabBars[1] == null || this.subTabBars[1].model.selectedIndex != 1 || this.selectedSkillIndex < 0) {
            return;
        }
        this.bottomButtonA.setHidden(false);
        this.bottomButtonB.setHidden(false);
        this.bottomButtonC.setHidden(false);
    }

    /**
     * Class 0 and other characters have use and learn hidden. Otherwise selected true marks an
     * action as not allowed: with no valid selection both are set, and each is cleared when its
     * rule below holds.
     */
    private void updateSkillButtons() {
        rowHeight = 15;
        if (this.character.idClass == 0 || !this.isOwnCharacter()) {
            this.upgradeButton.setHidden(true);
            this.confirmAltButton.setHidden(true);
            return;
        }
        this.upgradeButton.setHidden(false);
        this.confirmAltButton.setHidden(false);
        // The selection is checked against GameState's skills, and the rules below read that array
        // rather than this sheet's list.
        if (this.selectedIndex < 0 || this.selectedIndex >= GameState.getInstance().skills.length) {
            this.upgradeButton.setSelected(true);
            this.confirmAltButton.setSelected(true);
            return;
        }
        final SkillInstance a;
        if ((a = GameState.getInstance().skills[this.selectedIndex]) == null) {
            return;
        }
        // Use is allowed for a learned active skill that isn't the character's current skill.
        if (a.flags != 0 && a.isActiveSkill()) {
            this.upgradeButton.setSelected(false);
            if (this.character.currentSkill.templateIndex != a.templateIndex) {
                this.upgradeButton.setSelected(false);
            }
            else {
                this.upgradeButton.setSelected(true);
            }
        }
        else {
            this.upgradeButton.setSelected(true);
        }
        // Learn needs skill points, a level below requiredCount, and a next level whose minLevel
        // the character has reached; findSkillByLevel must find that next level.
        if (this.rank > 0 && a.flags < a.getTemplate().requiredCount && findSkillByLevel(a.templateIndex, a.flags + 1).minLevel <= this.character.level()) {
            this.confirmAltButton.setSelected(false);
        }
        else {
            this.confirmAltButton.setSelected(true);
        }
    }

    /**
     * Confirm and reset stay selected until readStats has answered and some field differs from its
     * paired base.
     */
    private void updateStatButtons() {
        if (this.subTabBars != null && this.subTabBars[0] != null) {
            this.subTabBars[0].reset();
        }
        ((BaseWidget) this.confirmButton).selected = true;
        ((BaseWidget) this.secondaryButton).selected = true;
        if (this.confirmed && (this.statFields[0].getValue() != this.baseStat1 || this.statFields[1].getValue() != this.baseStat2 || this.statFields[2].getValue() != this.baseStat4 || this.statFields[3].getValue() != this.baseStat3)) {
            ((BaseWidget) this.confirmButton).selected = false;
            ((BaseWidget) this.secondaryButton).selected = false;
        }
    }

    /**
     * Locks every bar, then for outer tab 0 unlocks the sub-tab bars, locks the tab bar for other
     * characters and refreshes the open page. Pages 0 and 1 reach refreshEquipment, pages 2 and 4
     * return after their own refresh, and page 3 does nothing.
     */
    @Override
    public final void selectTab(final int i) {
        super.selectTab(i);
        if (this.tabBar != null) {
            this.tabBar.setLocked(true);
        }
        if (this.subTabBars != null) {
            if (this.subTabBars[0] != null) {
                this.subTabBars[0].setLocked(true);
            }
            if (this.subTabBars[1] != null) {
                this.subTabBars[1].setLocked(true);
            }
        }
        if (this.options.selectedIndex == 1) {
            this.setSize(299, 218);
        }
        else if (this.options.selectedIndex == 0) {
            this.setSize(299, 218);
        }
        // The sub-tab bars are used here without a null test, so they must exist before
        // selectTab(0) runs.
        if (i == 0 && this.tabBar != null) {
            this.subTabBars[0].setLocked(false);
            this.subTabBars[1].setLocked(false);
            this.tabBar.setLocked(!this.isOwnCharacter());
            this.tabBar.setSelectedIndex(this.tabBar.model.selectedIndex);
            switch (this.tabBar.model.selectedIndex) {
                case 0:
                    if (this.configButton != null) {
                        this.configButton.setHidden(!this.character.isMe());
                    }
                    break;
                case 1:
                    break;
                case 2:
                    this.refreshStatTab();
                    return;
                case 4:
                    this.refreshExtraTab();
                    return;
                default:
                    return;
            }
            this.refreshEquipment(this.tabBar.model.selectedIndex);
        }
    }

    /**
     * Goes over one worn array: page 0 uses arrItemBody and any other page arrItemBody2, and page
     * n is passed to countEquippedMatches.
     */
    public final void refreshEquipment(final int n) {
        if (n == 0) {
            for (int i = 0; i < this.character.arrItemBody.length; ++i) {
                final ItemInstance a;
                // Worn items qualify when they are wearable with a positive count, or when their
                // template's type is 15. The return value of getAmountText is not used
                // here.
                if ((a = this.character.arrItemBody[i]) != null && ((a.isWearable() && a.countEquippedMatches(n, this.character) > 0) || a.getTemplate().type == 15)) {
                    a.getAmountText();
                }
            }
        }
        else {
            for (int j = 0; j < this.character.arrItemBody2.length; ++j) {
                final ItemInstance a2;
                if ((a2 = this.character.arrItemBody2[j]) != null && ((a2.isWearable() && a2.countEquippedMatches(n, this.character) > 0) || a2.getTemplate().type == 15)) {
                    a2.getAmountText();
                }
            }
        }
    }

    /**
     * Reapplies the stat sub-tab's own selection and scrolls a list back to the top: sub-page 1
     * resets list 0, sub-page 2 list 1 and sub-page 3 list 2.
     */
    private void refreshStatTab() {
        this.subTabBars[0].setSelectedIndex(this.subTabBars[0].model.selectedIndex);
        switch (this.subTabBars[0].model.selectedIndex) {
            case 0:
                return;
            case 1:
                this.listGrids[this.tabBar.model.selectedIndex][0].setIndex(0);
                return;
            case 2:
                this.listGrids[this.tabBar.model.selectedIndex][1].setIndex(0);
                return;
            case 3:
                this.listGrids[this.tabBar.model.selectedIndex][2].setIndex(0);
                break;
            default:
                break;
        }
    }

    /**
     * On the innate sub-page it caches a positive price and any record with type 0 or more,
     * restarts the idle count, and asks for fresh data with request -76 and 2.
     */
    private void refreshExtraTab() {
        this.subTabBars[1].setSelectedIndex(this.subTabBars[1].model.selectedIndex);
        if (this.tabBar.model.selectedIndex == 4 && this.subTabBars[1].model.selectedIndex == 2) {
            try {
                if (GameState.getInstance().idleCount > 0) {
                    this.pendingPoints = GameState.getInstance().idleCount;
                }
                // The record is copied field by field, so later changes to GameState's record
                // reach pendingBuff only at the next copy.
                if (GameState.getInstance().routeRecorder != null && GameState.getInstance().routeRecorder.type >= 0) {
                    this.pendingBuff = new DataEntry();
                    this.pendingBuff.type = GameState.getInstance().routeRecorder.type;
                    this.pendingBuff.text = GameState.getInstance().routeRecorder.text;
                    this.pendingBuff.value = GameState.getInstance().routeRecorder.value;
                    this.pendingBuff.count = GameState.getInstance().routeRecorder.count;
                }
                // Restarting idleTicks keeps update4 from sending a second request right after
                // this one.
                this.idleTicks = 0;
                final Packet v0;
                (v0 = Packet.createExtended((byte) -76)).writeByte(2);
                v0.send();
            }
            catch (Exception ex) {
                Utlis.println(ex);
            }
        }
    }

    /**
     * Builds the clan skill text: name, optional description, passive label, learn level
     * requiredCount + 1, then option lines. Unlike describeSkill it doesn't wrap;
     * updateWrappedDescription does that. skillTab 0 takes normalSkills[n], so n must lie inside
     * normalSkills.
     */
    private String describeClanSkill(int n) {
        SkillClanTemplate skillClanTemplate;
        if (this.skillTab == 0) {
            skillClanTemplate = (SkillClanTemplate) this.normalSkills.elementAt(n);
        }
        else {
            skillClanTemplate = this.bookSkill;
        }
        final Vector<String> vector = new Vector<String>();
        vector.addElement("c#moc" + skillClanTemplate.name);
        if (skillClanTemplate.description != null && skillClanTemplate.description.length() > 0) {
            vector.addElement(skillClanTemplate.description);
        }
        vector.addElement("c#green" + Caption.passiveLabel);
        vector.addElement("c#yellow" + Caption.learnLevelPrefix + (skillClanTemplate.requiredCount + 1));
        addClanSkillLines(vector, skillClanTemplate);
        final Vector<NamedItem> vector2 = new Vector<NamedItem>();
        for (int i = 0; i < vector.size(); ++i) {
            final String s = String.valueOf(vector.elementAt(i));
            if (i == 0) {
                vector2.add(new NamedItem(0, s));
            }
            else {
                vector2.add(new NamedItem(1, s));
            }
        }
        String s2 = "";
        final NamedItem[] array = new NamedItem[vector2.size()];
        // The parameter n is reused as the loop counter once the entry is chosen.
        for (n = 0; n < vector2.size(); ++n) {
            array[n] = (NamedItem)vector2.elementAt(n);
            s2 += array[n].label;
            if (n < array.length - 1) {
                s2 += "\r\n";
            }
        }
        return s2;
    }

    /**
     * Builds press regions for the open page on top of the parent's list. Another character's
     * sheet drops the parent's first region, and only outer tab 0 adds more.
     */
    @Override
    public final Vector buildHitRegions() {
        final Vector buildHitRegions = super.buildHitRegions();
        if (!this.isOwnCharacter()) {
            buildHitRegions.removeElementAt(0);
        }
        if (this.options.selectedIndex != 0) {
            return buildHitRegions;
        }
        // On outer tab 0 the tab bar's hovered region goes in first for every page.
        buildHitRegions.addElement(this.tabBar.getHoveredEvent());
        switch (this.tabBar.model.selectedIndex) {
            case 0: {
                if (this.bookSlot != null) {
                    buildHitRegions.addElement(this.bookSlot.createEvent(1090, this));
                }
                // Grid i of page 0 answers as 1010 + i, which the slot cases in onPointerPressed
                // decode.
                for (int i = 0; i < this.slotGrids[this.tabBar.model.selectedIndex].length; ++i) {
                    buildHitRegions.addElement(this.slotGrids[this.tabBar.model.selectedIndex][i].createEvent(i + 1010, this));
                }
                break;
            }
            case 1: {
                // Page 1 uses 1020 + j, except grids 6 and 7, which answer as 1027 and 1028,
                // leaving 1026 to view-info.
                for (int j = 0; j < this.slotGrids[this.tabBar.model.selectedIndex].length; ++j) {
                    int n;
                    if (j == 6) {
                        n = 1027;
                    }
                    else if (j == 7) {
                        n = 1028;
                    }
                    else {
                        n = j + 1020;
                    }
                    buildHitRegions.addElement(this.slotGrids[this.tabBar.model.selectedIndex][j].createEvent(n, this));
                }
                return buildHitRegions;
            }
            case 2: {
                buildHitRegions.addElement(this.subTabBars[0].getHoveredEvent());
                // The list under the chosen stat sub-page answers as 1200.
                buildHitRegions.addElement(this.listGrids[this.tabBar.model.selectedIndex][this.subTabBars[0].model.selectedIndex].createEvent(1200, this));
                break;
            }
            case 3: {
                // Reduces to: skip when the checkbox is checked on another character's sheet.
                if (!this.character.isMe() && (this.character.isMe() || this.visibilityToggle.checked)) {
                    break;
                }
                buildHitRegions.addElement(this.listGrids[3][0].createEvent(1030, this));
                break;
            }
            case 4: {
                buildHitRegions.addElement(this.subTabBars[1].getHoveredEvent());
                // Extra sub-pages: 0 adds the titles (1201), and 2 adds the two open buttons as
                // explicit regions (3100, 3101). Sub-page 1 adds the clan skill rows (1401, 1403)
                // when a timeless arrItemBody[10] is worn, plus the description list (1402).
                if (this.subTabBars[1].model.selectedIndex == 0) {
                    buildHitRegions.addElement(this.listGrids[this.tabBar.model.selectedIndex][this.subTabBars[1].model.selectedIndex].createEvent(1201, this));
                    break;
                }
                if (this.subTabBars[1].model.selectedIndex == 2) {
                    if (this.randomOpenButton != null) {
                        buildHitRegions.addElement(new GuiEvent(3100, this.randomOpenButton.cx, this.randomOpenButton.cy, this.randomOpenButton.cx + this.randomOpenButton.width, this.randomOpenButton.cy + this.randomOpenButton.height, null, this.randomOpenButton));
                    }
                    if (this.randomOpenLockedButton != null) {
                        buildHitRegions.addElement(new GuiEvent(3101, this.randomOpenLockedButton.cx, this.randomOpenLockedButton.cy, this.randomOpenLockedButton.cx + this.randomOpenLockedButton.width, this.randomOpenLockedButton.cy + this.randomOpenLockedButton.height, null, this.randomOpenLockedButton));
                    }
                    break;
                }
                if (this.subTabBars[1].model.selectedIndex == 1) {
                    ItemInstance a;
                    if ((a = this.character.arrItemBody[10]) != null && a.isTimeless()) {
                        buildHitRegions.addElement(this.slotGrids[this.tabBar.model.selectedIndex][0].createEvent(1401, this));
                        if (this.bookSkill != null) {
                            buildHitRegions.addElement(this.slotGrids[this.tabBar.model.selectedIndex][1].createEvent(1403, this));
                        }
                    }
                    if (this.listGrids[4][1] != null) {
                        buildHitRegions.addElement(this.listGrids[4][1].createEvent(1402, this));
                    }
                }
                break;
            }
            default:
                break;
        }
        return buildHitRegions;
    }

    /**
     * Before typing starts, the field's maximum becomes its current value plus the free points: a
     * value of 20 with 5 left allows 25.
     */
    @Override
    public void onStart(final TextField field) {
        if (field.equals(this.statFields[0])) {
            this.statFields[0].maxValue = this.statFields[0].getValue() + this.pointsLeft;
        }
        else if (field.equals(this.statFields[1])) {
            this.statFields[1].maxValue = this.statFields[1].getValue() + this.pointsLeft;
        }
        else if (field.equals(this.statFields[2])) {
            this.statFields[2].maxValue = this.statFields[2].getValue() + this.pointsLeft;
        }
        else if (field.equals(this.statFields[3])) {
            this.statFields[3].maxValue = this.statFields[3].getValue() + this.pointsLeft;
        }
    }

    /**
     * Commands from the checkbox and confirm prompts, after the parent handles them. 1234 sends
     * the checkbox state as -109, and 3110 and 3111 send the gold and locked-silver opens.
     */
    @Override
    public final void onCommand(final int n, final Object o, final BaseScreen baseScreen) {
        super.onCommand(n, o, baseScreen);
        try {
            switch (n) {
                case 1234: {
                    final Packet v0;
                    (v0 = Packet.createExtended((byte) -109)).writeBool(this.visibilityToggle.checked);
                    v0.send();
                    return;
                }
                case 3110: {
                    final Packet v0;
                    (v0 = Packet.createExtended((byte) -76)).writeByte(0);
                    v0.send();
                    return;
                }
                case 3111: {
                    final Packet v0;
                    (v0 = Packet.createExtended((byte) -76)).writeByte(1);
                    v0.send();
                    return;
                }
                default:
                    break;
            }
        }
        catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    /**
     * Clamps the typed value to the field's range, then recounts free points as pointsTotal minus
     * what all fields hold above their bases. A total of 10 with fields 3, 0, 2 and 0 above base
     * leaves 5.
     */
    @Override
    public void onKeyEntered(final TextField field) {
        final int d = field.getValue();
        if (d > field.maxValue) {
            field.setText("" + field.maxValue);
        }
        if (d < field.minValue) {
            field.setText("" + field.minValue);
        }
        this.pointsLeft = this.pointsTotal - (this.statFields[0].getValue() - this.baseStat1 + (this.statFields[1].getValue() - this.baseStat2) + (this.statFields[2].getValue() - this.baseStat4) + (this.statFields[3].getValue() - this.baseStat3));
    }

    /**
     * Linear search of DataCenter's Skill table for template i at level n; returns the first
     * match, or null.
     */
    public static SkillInstance findSkillByLevel(int i, final int n) {
        for (int j = 0; j < DataCenter.gI().Skill.length; ++j) {
            if (DataCenter.gI().Skill[j].templateIndex == i && DataCenter.gI().Skill[j].flags == n) {
                return DataCenter.gI().Skill[j];
            }
        }
        return null;
    }

    /**
     * Copies GameState's price into pendingPoints, zero included, and the innate record into
     * pendingBuff when its type is 0 or more; otherwise the old pendingBuff stays.
     */
    public final void refreshPendingBuff() {
        this.pendingPoints = GameState.getInstance().idleCount;
        final DataEntry routeRecorder;
        if ((routeRecorder = GameState.getInstance().routeRecorder) != null && routeRecorder.type >= 0) {
            this.pendingBuff = new DataEntry();
            this.pendingBuff.type = routeRecorder.type;
            this.pendingBuff.text = routeRecorder.text;
            this.pendingBuff.value = routeRecorder.value;
            this.pendingBuff.count = routeRecorder.count;
        }
    }
}
