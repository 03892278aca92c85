/*
 * Builds and draws a small scrollable list of quest objectives, and steers a separate guide
 * pointer toward the current objective. rebuildLines reads game state for either the main quest
 * or, when config flag 13 is set, the side tasks in an order picked by the static filterMode. It
 * then wraps the colored labels to the scroller width and maps each shown row to an entry of
 * targets. draw paints a cached frame once per rebuild and then the visible rows, while update4
 * moves, shows or hides DataCenter's taskProgressTracker each frame. Presses arrive through the
 * regions from buildHitRegions and either toggle the view or hand a row's target to WorldScreen
 * for navigation, so lines, targets and targetIndex must be filled by rebuildLines before those
 * run.
 */
package unnamed;

import com.badlogic.gdx.graphics.Pixmap;
import com.tgame.model.Caption;

import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

public class TaskTracker extends BaseWidget {

    /**
     * Vertical list scroller; its width sets the wrap width in rebuildLines, and its itemSize sets
     * row spacing in draw and the height of the caption hit region.
     */
    private ScrollBar scroller;
    /**
     * Display rows after wrapping, one per row the scroller counts; each row's label keeps its
     * color markers.
     */
    private NamedItem[] lines;
    /**
     * Navigation targets as SpriteState, in the order their c#task-marked labels were added;
     * rebuildLines inserts a duplicate entry when its label wraps into several marked rows.
     */
    private java.util.Vector targets = new java.util.Vector();
    /**
     * For each display row, the position in targets that pressing that row navigates to; rows with
     * no marker are filled from neighbouring rows by fillTargetGaps.
     */
    private int[] targetIndex;
    /**
     * Set during update4 when the player is judged to be at the current step; when true at the end
     * of update4, and guideMode is not 1, the guide pointer is hidden.
     */
    private boolean arrived;
    private boolean pendingRefresh;
    /**
     * Frame image behind the rows, shared by every instance because it is static; draw cleans it
     * and makes a new one whenever rebuilt is false.
     */
    private static ImageData cachedImage;
    /**
     * Set to false by each rebuildLines so the next draw regenerates cachedImage at the new widget
     * size.
     */
    private boolean rebuilt;
    /**
     * Caption.iI in the main-quest view and Caption.ll in the side-task view; update4 compares
     * against Caption.iI to tell the views apart, and buildHitRegions sizes the toggle region from
     * its text width.
     */
    private String currentCaption = "";
    /**
     * Last row whose label holds c#red, or -1; when there are no targets, a value of zero or more
     * makes buildHitRegions add the 4002 message region.
     */
    private int redLineIndex = -1;
    /**
     * Static, so shared by all instances; values 0 to 5 choose the order in which side-task adders
     * are tried, and any other value leaves only the slay and tame lines with no Caption.iR
     * fallback.
     */
    public static int filterMode;
    public int lastX;
    public int lastY;
    public boolean changed;
    public int trackedType;
    public static ImageData sprites;

    public TaskTracker() {
    }

    /**
     * Records a point in lastX and lastY only; setXY is not called, so the widget's own placement
     * stays as it is.
     */
    public final void setPosition(int x, int y) {
        this.lastX = x;
        this.lastY = y;
    }

    /**
     * The size 90 by 31 holds only until rebuildLines resizes the widget to its text. The scroller
     * has to be built first, because rebuildLines reads its width for wrapping and its padding and
     * item size when setting items.
     */
    public TaskTracker(int i, int j, int k, int l, WidgetContainer p) {
        setXY(i, j);
        setSize(90, 31);
        parent = p;
        scroller = new ScrollBar((byte) 1, 0, 0, 90, 54, 9, 0);
        rebuildLines();
    }

    /**
     * Flag 13 selects the side-task view when true and the main-quest view when false; flipping it
     * and rebuilding switches the list at once, with a confirm sound.
     */
    public final void toggleFilter() {
        GameConfig.getInstance().setFlag(13, !GameConfig.getInstance().getFlag(13));
        AudioManager.getInstance().playConfirmSound();
        rebuildLines();
    }

    /**
     * Same as toggleFilter but sets the flag to a given value and plays no sound.
     */
    public final void setFilter(boolean enabled) {
        GameConfig.getInstance().setFlag(13, enabled);
        rebuildLines();
    }

    /**
     * Rebuilds the whole list in three stages: collect labels and matching targets from game
     * state, wrap each label into display rows while keeping the row-to-target map aligned, then
     * size the widget and scroller to the result. Each label containing c#task must be paired with
     * exactly one targets entry added in the same order, since rows find their target by counting
     * marked labels.
     */
    public final void rebuildLines() {
        // Old targets, the red row and the row map are dropped first so a rebuild never mixes
        // entries from the previous state.
        targets.clear();
        redLineIndex = -1;
        targetIndex = null;
        java.util.Vector labels = new java.util.Vector();
        if (!GameConfig.getInstance().getFlag(13)) {
            currentCaption = Caption.iI;
            // An index past the end of the Task table shows a single line ending in Caption.iK and
            // adds no target, so no row can navigate.
            if (WorldScreen.getInstance().currentTaskIndex < DataCenter.gI().Task.length) {
                QuestState quest = DataCenter.gI().Task[WorldScreen.getInstance().currentTaskIndex];
                labels.addElement("c#cyan" + currentCaption + "c#white" + quest.name);
                NpcTemplate npc = DataCenter.gI().NpcTemplate[quest.npcId];
                // A negative lastMp points the player at the quest's NPC with the Caption.iL
                // ending; the quest's typeId and offsets go into the target with the NPC id.
                if (WorldScreen.getInstance().lastMp < 0) {
                    labels.addElement("c#white" + Caption.iJ + "c#task" + npc.name + "c#white" + Caption.iL);
                    targets.addElement(new SpriteState(quest.npcId, -1, -1, quest.typeId, quest.offsetX, quest.offsetY));
                } else if (Char.gI().level() < quest.minLevel) {
                    // Too low a level gives a red line with the required level and no target; the
                    // c#red marker later sets redLineIndex, which enables the 4002 region when
                    // nothing else is targetable.
                    labels.addElement("c#red" + Caption.iM + quest.minLevel);
                } else if (WorldScreen.getInstance().lastMp >= quest.steps.size()) {
                    // lastMp at or past the number of steps means every step is passed, so the
                    // line sends the player back to the quest NPC with the Caption.iP ending.
                    labels.addElement("c#white" + Caption.iJ + "c#task" + npc.name + "c#white" + Caption.iP);
                    targets.addElement(new SpriteState(quest.npcId, -1, -1, quest.typeId, quest.offsetX, quest.offsetY));
                } else {
                    // Otherwise lastMp is the index of the current step, which supplies both the
                    // line and the target built from its cost, count, rank, level, power and
                    // bonus.
                    ItemInfo3 step = (ItemInfo3) quest.steps.elementAt(WorldScreen.getInstance().lastMp);
                    targets.addElement(new SpriteState(step.cost, step.getCount(), step.rank, step.level, step.power, step.bonus));
                    // A slot of 1 or less shows the name alone; a larger slot appends the count,
                    // for example lastExp 3 and slot 10 give " 3/10".
                    if (step.slot <= 1) {
                        labels.addElement("c#blue- c#task" + step.name);
                    } else {
                        labels.addElement("c#blue- c#task" + step.name + " " + WorldScreen.getInstance().lastExp + "/" + step.slot);
                    }
                }
            } else {
                labels.addElement("c#cyan" + currentCaption + "c#white" + Caption.iK);
            }
        } else {
            // Side-task view. Slay and tame lines are always tried and may both appear; the later
            // chains use && so they stop at the first adder that returns true, meaning at most one
            // of those adders contributes, and the Caption.iR line appears only when none does.
            currentCaption = Caption.ll;
            boolean slay = addSlayTask(labels, targets, currentCaption);
            boolean tame = addTameTask(labels, targets, currentCaption);
            // Modes 0 to 2 try only the target-entity, combat and class adders, in different
            // orders; modes 3 to 5 also try dungeon, escort and hunt first, again in different
            // orders. For example, in mode 1 an active combat task hides any target-entity task.
            if (filterMode == 0) {
                if (!slay && !tame && !addTargetEntityTask(labels, targets, currentCaption) && !addCombatTask(labels, targets, currentCaption) && !addClassTask(labels, targets, currentCaption)) {
                    labels.addElement("c#yellow" + currentCaption + "c#white" + Caption.iR);
                }
            } else if (filterMode == 1) {
                if (!slay && !tame && !addCombatTask(labels, targets, currentCaption) && !addTargetEntityTask(labels, targets, currentCaption) && !addClassTask(labels, targets, currentCaption)) {
                    labels.addElement("c#yellow" + currentCaption + "c#white" + Caption.iR);
                }
            } else if (filterMode == 2) {
                if (!slay && !tame && !addClassTask(labels, targets, currentCaption) && !addTargetEntityTask(labels, targets, currentCaption) && !addCombatTask(labels, targets, currentCaption)) {
                    labels.addElement("c#yellow" + currentCaption + "c#white" + Caption.iR);
                }
            } else if (filterMode == 3) {
                if (!slay && !tame && !addDungeonTask(labels, targets, currentCaption) && !addEscortTask(labels, targets, currentCaption) && !addHuntTask(labels, targets, currentCaption) && !addTargetEntityTask(labels, targets, currentCaption) && !addCombatTask(labels, targets, currentCaption) && !addClassTask(labels, targets, currentCaption)) {
                    labels.addElement("c#yellow" + currentCaption + "c#white" + Caption.iR);
                }
            } else if (filterMode == 4) {
                if (!slay && !tame && !addEscortTask(labels, targets, currentCaption) && !addHuntTask(labels, targets, currentCaption) && !addDungeonTask(labels, targets, currentCaption) && !addTargetEntityTask(labels, targets, currentCaption) && !addCombatTask(labels, targets, currentCaption) && !addClassTask(labels, targets, currentCaption)) {
                    labels.addElement("c#yellow" + currentCaption + "c#white" + Caption.iR);
                }
            } else if (filterMode == 5) {
                if (!slay && !tame && !addHuntTask(labels, targets, currentCaption) && !addEscortTask(labels, targets, currentCaption) && !addDungeonTask(labels, targets, currentCaption) && !addTargetEntityTask(labels, targets, currentCaption) && !addCombatTask(labels, targets, currentCaption) && !addClassTask(labels, targets, currentCaption)) {
                    labels.addElement("c#yellow" + currentCaption + "c#white" + Caption.iR);
                }
            }
        }
        // Second stage: wraps each label to the scroller width less 8 pixels and records for every
        // row either its target position or -1.
        java.util.Vector displayStrings = new java.util.Vector();
        java.util.Vector indexMap = new java.util.Vector();
        int taskLineIndex = -1;
        for (int i = 0; i < labels.size(); i++) {
            String raw = String.valueOf(labels.elementAt(i));
            // taskLineIndex counts marked labels seen so far, so for the n-th marked label it
            // equals n-1, the position of that label's target.
            if (raw.indexOf("c#task") >= 0) {
                taskLineIndex++;
            }
            java.util.Vector wrapped = mFont.wrapText(mFont.fontDefault, raw, scroller.width - 8);
            int wrapCount = 0;
            for (int j = 0; j < wrapped.size(); j++) {
                String s = (String) wrapped.elementAt(j);
                if (s.indexOf("c#task") >= 0) {
                    wrapCount++;
                }
                displayStrings.add(new NamedItem(1, s));
                // Only rows that still contain c#task after wrapping get the index; the other rows
                // stay at -1 until fillTargetGaps.
                indexMap.addElement((taskLineIndex >= 0 && s.indexOf("c#task") >= 0) ? Integer.valueOf(taskLineIndex) : Integer.valueOf(-1));
            }
            // When one label wraps into several marked rows, its target is inserted again so later
            // labels' targets shift in step with taskLineIndex. Example: label 0 wraps into two
            // marked rows, both mapped to 0; inserting a copy at 0 gives targets [A, A, B] and
            // taskLineIndex becomes 1, so the next marked label counts up to 2 and still finds B.
            if (wrapCount > 1) {
                SpriteState last = (SpriteState) targets.elementAt(taskLineIndex);
                for (int k = 1; k < wrapCount; k++) {
                    targets.insertElementAt(last, taskLineIndex);
                    taskLineIndex++;
                }
            }
        }
        // Third stage: copies rows into arrays, notes the last red row and measures the widest
        // row.
        int maxW = 0;
        lines = new NamedItem[displayStrings.size()];
        targetIndex = new int[lines.length];
        for (int that = 0; that < displayStrings.size(); that++) {
            lines[that] = (NamedItem) displayStrings.elementAt(that);
            targetIndex[that] = ((Integer) indexMap.elementAt(that)).intValue();
            if (lines[that].label.indexOf("c#red") >= 0) {
                redLineIndex = that;
            }
            int w = mFont.calculateTextWidth(mFont.fontDefault, lines[that].label);
            if (w > maxW) {
                maxW = w;
            }
        }
        // The widget is never shorter than three rows of 11 pixels; for example 5 rows give a
        // height of 55 and 1 row still gives 33, while the width is the widest row plus 10.
        int visLines = lines.length;
        if (visLines < 3) {
            visLines = 3;
        }
        setSize(maxW + 10, visLines * 11);
        // The scroller keeps its padding and item size and only takes the new row count.
        scroller.setItems(scroller.startPad, scroller.itemSize, lines.length);
        rebuilt = false;
        // Runs last because it needs the finished targetIndex array.
        fillTargetGaps();
    }

    // Lines without a task marker take the task index of the nearest tagged line.
    private void fillTargetGaps() {
        if (targetIndex == null) {
            return;
        }
        // First pass, from the bottom up: each unmarked row takes the index of the next marked row
        // below it. Example: [-1, 0, -1, -1, 1, -1] becomes [0, 0, 1, 1, 1, -1].
        int last = -1;
        for (int i = targetIndex.length - 1; i >= 0; i--) {
            if (targetIndex[i] >= 0) {
                last = targetIndex[i];
            } else if (last >= 0) {
                targetIndex[i] = last;
            }
        }
        // Second pass, top down, fills the rows below the last marked one from it, so the example
        // ends as [0, 0, 1, 1, 1, 1]; with no marked row at all, every entry stays -1.
        int prev = -1;
        for (int j = 0; j < targetIndex.length; j++) {
            if (targetIndex[j] >= 0) {
                prev = targetIndex[j];
            } else if (prev >= 0) {
                targetIndex[j] = prev;
            }
        }
    }

    /**
     * Adds a header and one marked line when targetEntityId is positive and returns true;
     * otherwise adds nothing and returns false so the caller's chain moves on.
     */
    public static boolean addTargetEntityTask(java.util.Vector labels, java.util.Vector targetTable, String caption) {
        if (Char.gI().targetEntityId > 0) {
            // The header counts down from targetEntityId, for example an id of 3 shows 7/10.
            labels.addElement("c#yellow" + caption + "c#white" + Caption.iN + (10 - Char.gI().targetEntityId) + "/10");
            // With no buffEffect the line sends the player to NpcTemplate 102 with the Caption.iL
            // ending; a finished effect sends them there with Caption.iP.
            if (WorldScreen.getInstance().buffEffect == null) {
                labels.addElement("c#white" + Caption.iJ + "c#task" + DataCenter.gI().NpcTemplate[102].name + "c#white" + Caption.iL);
                targetTable.addElement(new SpriteState(102, -1, -1, -1, 0, 0));
            } else {
                String text = WorldScreen.getInstance().buffEffect.label;
                // The count is shown only for effects that need more than one; kind 12 also names
                // the effect's map from MapTemplate.
                if (WorldScreen.getInstance().buffEffect.maxCount > 1) {
                    text = text + " " + WorldScreen.getInstance().buffEffect.count + "/" + WorldScreen.getInstance().buffEffect.maxCount;
                    if (WorldScreen.getInstance().buffEffect.kind == 12) {
                        text = text + "c#white (" + DataCenter.gI().MapTemplate[WorldScreen.getInstance().buffEffect.mapId].name + ")";
                    }
                }
                if (WorldScreen.getInstance().buffEffect.isDone()) {
                    labels.addElement("c#white" + Caption.iJ + "c#task" + DataCenter.gI().NpcTemplate[102].name + "c#white" + Caption.iP);
                    targetTable.addElement(new SpriteState(102, -1, -1, -1, 0, 0));
                } else {
                    labels.addElement("c#blue  - c#task" + text);
                    // An unfinished effect targets its own frame, image, sub-frame, map and
                    // offsets instead of the NPC.
                    targetTable.addElement(new SpriteState(WorldScreen.getInstance().buffEffect.frameId, WorldScreen.getInstance().buffEffect.imageId, WorldScreen.getInstance().buffEffect.subFrame, WorldScreen.getInstance().buffEffect.mapId, WorldScreen.getInstance().buffEffect.offsetX, WorldScreen.getInstance().buffEffect.offsetY));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same shape as addTargetEntityTask but driven by combatTargetId, debuffEffect and NpcTemplate
     * 98; returns true only when combatTargetId is positive.
     */
    public static boolean addCombatTask(java.util.Vector labels, java.util.Vector targetTable, String caption) {
        if (Char.gI().combatTargetId > 0) {
            // The header shows lastAttackTime minus combatTargetId out of lastAttackTime, for
            // example 10 and 4 give 6/10.
            labels.addElement("c#yellow" + caption + "c#white" + Caption.iQ + (Char.gI().lastAttackTime - Char.gI().combatTargetId) + "/" + Char.gI().lastAttackTime);
            if (WorldScreen.getInstance().debuffEffect == null) {
                labels.addElement("c#white" + Caption.iJ + "c#task" + DataCenter.gI().NpcTemplate[98].name + "c#white" + Caption.iL);
                targetTable.addElement(new SpriteState(98, -1, -1, -1, 0, 0));
            } else {
                String text = WorldScreen.getInstance().debuffEffect.label;
                if (WorldScreen.getInstance().debuffEffect.isDone()) {
                    labels.addElement("c#white" + Caption.iJ + "c#task" + DataCenter.gI().NpcTemplate[98].name + "c#white" + Caption.iP);
                    targetTable.addElement(new SpriteState(98, -1, -1, -1, 0, 0));
                } else {
                    labels.addElement("c#blue- c#task" + text);
                    targetTable.addElement(new SpriteState(WorldScreen.getInstance().debuffEffect.frameId, WorldScreen.getInstance().debuffEffect.imageId, WorldScreen.getInstance().debuffEffect.subFrame, WorldScreen.getInstance().debuffEffect.mapId, WorldScreen.getInstance().debuffEffect.offsetX, WorldScreen.getInstance().debuffEffect.offsetY));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Applies at level 20 or more with a positive idClass. A completed flagEffect still returns
     * true while adding no lines, which stops the caller's chain without the Caption.iR line.
     */
    public static boolean addClassTask(java.util.Vector labels, java.util.Vector targetTable, String caption) {
        if (Char.gI().level() >= 20 && Char.gI().idClass > 0) {
            if (WorldScreen.getInstance().flagEffect == null) {
                labels.addElement("c#yellow" + caption + "c#white" + Caption.lT);
                labels.addElement("c#white" + Caption.iJ + "c#task" + DataCenter.gI().NpcTemplate[100].name + "c#white" + Caption.iL);
                targetTable.addElement(new SpriteState(100, -1, -1, -1, 0, 0));
            } else if (!WorldScreen.getInstance().flagEffect.completed) {
                labels.addElement("c#yellow" + caption + "c#white" + Caption.lT);
                String text = WorldScreen.getInstance().flagEffect.getTask().label;
                // The progress count is appended only when the task's total is above 1, for
                // example progress 2 and total 5 give " 2/5".
                if (WorldScreen.getInstance().flagEffect.getTask().total > 1) {
                    text = text + " " + WorldScreen.getInstance().flagEffect.progress + "/" + WorldScreen.getInstance().flagEffect.getTask().total;
                }
                if (WorldScreen.getInstance().flagEffect.isFinished()) {
                    labels.addElement("c#white" + Caption.iJ + "c#task" + DataCenter.gI().NpcTemplate[100].name + "c#white" + Caption.iP);
                    targetTable.addElement(new SpriteState(100, -1, -1, -1, 0, 0));
                } else {
                    labels.addElement("c#green - c#task" + text);
                    // An unfinished class step gets a target with -2 in the fourth place and no
                    // NPC id.
                    targetTable.addElement(new SpriteState(-1, -1, -1, -2, 0, 0));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Active while curseEffect is set. When done the target is NpcTemplate 76 on the effect's map;
     * otherwise the line names the effect's NPC and targets that NPC on the same map.
     */
    public static boolean addDungeonTask(java.util.Vector labels, java.util.Vector targetTable, String caption) {
        if (WorldScreen.getInstance().curseEffect != null) {
            labels.addElement("c#yellow" + caption + "c#white" + Caption.oJ);
            if (WorldScreen.getInstance().curseEffect.isDone()) {
                labels.addElement("c#white" + Caption.iJ + "c#task" + DataCenter.gI().NpcTemplate[76].name + "c#white" + Caption.iP);
                targetTable.addElement(new SpriteState(76, -1, -1, WorldScreen.getInstance().curseEffect.mapId, 0, 0));
            } else {
                labels.addElement("c#green- c#task" + Caption.oK + " " + DataCenter.gI().NpcTemplate[WorldScreen.getInstance().curseEffect.npcId].name);
                targetTable.addElement(new SpriteState(WorldScreen.getInstance().curseEffect.npcId, -1, -1, WorldScreen.getInstance().curseEffect.mapId, 0, 0));
            }
            return true;
        }
        return false;
    }

    /**
     * Active while skillSet4 is set. Its targets use the seven-argument SpriteState with 4 as the
     * last value; the unfinished line fills the NPC name into Caption.oR and targets only the map.
     */
    public static boolean addEscortTask(java.util.Vector labels, java.util.Vector targetTable, String caption) {
        if (WorldScreen.getInstance().skillSet4 != null) {
            labels.addElement("c#yellow" + caption + "c#white" + Caption.oQ);
            if (WorldScreen.getInstance().skillSet4.isDone()) {
                labels.addElement("c#white" + Caption.iJ + "c#task" + DataCenter.gI().NpcTemplate[76].name + "c#white" + Caption.iP);
                targetTable.addElement(new SpriteState(76, -1, -1, WorldScreen.getInstance().skillSet4.mapId, 0, 0, 4));
            } else {
                labels.addElement("c#green- c#task" + Utlis.replaceAll(Caption.oR, DataCenter.gI().NpcTemplate[WorldScreen.getInstance().skillSet4.npcId].name));
                targetTable.addElement(new SpriteState(-1, -1, -1, WorldScreen.getInstance().skillSet4.mapId, 0, 0, 4));
            }
            return true;
        }
        return false;
    }

    /**
     * Active while skillSet5 is set. When done the target is NpcTemplate 73 on map 86 with 5 as
     * the last value; otherwise the monster name fills Caption.pU and the target has no NPC or
     * map, with 4 as the last value.
     */
    public static boolean addHuntTask(java.util.Vector labels, java.util.Vector targetTable, String caption) {
        if (WorldScreen.getInstance().skillSet5 != null) {
            labels.addElement("c#yellow" + caption + "c#white" + Caption.pT);
            if (WorldScreen.getInstance().skillSet5.isDone()) {
                labels.addElement("c#white" + Caption.iJ + "c#task" + DataCenter.gI().NpcTemplate[73].name + "c#white" + Caption.iL);
                targetTable.addElement(new SpriteState(73, -1, -1, 86, 0, 0, 5));
            } else {
                labels.addElement("c#green- c#task" + Utlis.replaceAll(Caption.pU, DataCenter.gI().MobTemplate[WorldScreen.getInstance().skillSet5.mobId].name));
                targetTable.addElement(new SpriteState(-1, -1, -1, -1, 0, 0, 4));
            }
            return true;
        }
        return false;
    }

    /**
     * Called with the value addSlayTask passes, mountManager.level. Any value not listed returns
     * -1, and the caller then targets a monster of that level on this map, or NpcTemplate 102.
     */
    private static int mapForMob(short mobTemplateId) {
        // Several keys share a map, for example 44 and 46 both give 78, and 64 and 66 both give
        // 104.
        switch (mobTemplateId) {
            case 42:
                return 80;
            case 44:
            case 46:
                return 78;
            case 48:
                return 81;
            case 50:
                return 79;
            case 52:
                return 74;
            case 54:
            case 56:
                return 88;
            case 58:
                return 76;
            case 60:
                return 73;
            case 62:
                return 103;
            case 64:
            case 66:
                return 104;
            case 68:
                return 105;
            case 70:
                return 106;
        }
        return -1;
    }

    /**
     * Returns the first monster in ws.monsters that the test accepts and that has a template. It
     * returns null when none match, when the list is absent, or when anything throws.
     */
    private static Monster findMob(java.util.function.Predicate<Monster> test) {
        try {
            WorldScreen ws = WorldScreen.getInstance();
            if (ws == null || ws.monsters == null) {
                return null;
            }
            // Entries that are not Monster objects are skipped. The template check lets callers
            // read getTemplate().name without a null test.
            for (int i = 0; i < ws.monsters.size(); i++) {
                Object o = ws.monsters.elementAt(i);
                if (o instanceof Monster) {
                    Monster m = (Monster) o;
                    if (test.test(m) && m.getTemplate() != null) {
                        return m;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Where a kill line whose map the tables don't know leads: to the monster on this map, or
     * without one to the NPC of the template.
     */
    private static SpriteState toMonster(Monster mob, int npc) {
        // A found monster gives a target on the current map at the monster's home point; otherwise
        // only the NPC id is set.
        return mob != null ? new SpriteState(-1, -1, -1, WorldScreen.mapId, mob.homeX, mob.homeY) : new SpriteState(npc, -1, -1, -1, 0, 0);
    }

    /**
     * Shows the kill task of an enabled mountManager and returns true; a missing or disabled
     * manager returns false and adds nothing. Completion sends the player to NpcTemplate 102 with
     * the Caption.iP ending.
     */
    private static boolean addSlayTask(java.util.Vector labels, java.util.Vector targetTable, String caption) {
        if (WorldScreen.getInstance().mountManager == null || !WorldScreen.getInstance().mountManager.enabled) {
            return false;
        }
        labels.addElement("c#yellow" + caption + "c#white" + WorldScreen.getInstance().mountManager.description);
        if (WorldScreen.getInstance().mountManager.isCompleted()) {
            labels.addElement("c#white" + Caption.iJ + "c#task" + DataCenter.gI().NpcTemplate[102].name + "c#white" + Caption.iP);
            targetTable.addElement(new SpriteState(102, -1, -1, -1, 0, 0));
        } else {
            // The same level value picks both the monster on screen and the map from mapForMob. It
            // is held in a local so the lambda can capture it.
            short level = WorldScreen.getInstance().mountManager.level;
            Monster mob = findMob(m -> m.level == level);
            String name = mob != null ? mob.getTemplate().name : null;
            String text;
            // A found monster with a non-empty name puts its name in the line; otherwise the line
            // shows the level number. Both end with progress over target, for example " (3/10)".
            if (name != null && name.length() > 0) {
                text = "H\u1ea1 g\u1ee5c " + name + " (" + WorldScreen.getInstance().mountManager.progress + "/" + WorldScreen.getInstance().mountManager.target + ")";
            } else {
                text = "H\u1ea1 g\u1ee5c qu\u00e1i lv " + level + " (" + WorldScreen.getInstance().mountManager.progress + "/" + WorldScreen.getInstance().mountManager.target + ")";
            }
            labels.addElement("c#blue- c#task" + text);
            int targetMap = mapForMob(level);
            // A known map from the table wins over a monster on screen; only unlisted levels fall
            // back to toMonster.
            if (targetMap >= 0) {
                targetTable.addElement(new SpriteState(-1, -1, -1, targetMap, 0, 0));
            } else {
                targetTable.addElement(toMonster(mob, 102));
            }
        }
        return true;
    }

    /**
     * Any type not listed returns -1, and addTameTask then targets a monster of that template on
     * this map, or NpcTemplate 98.
     */
    private static int mapForTamed(short type) {
        switch (type) {
            case 193:
                return 80;
            case 196:
                return 74;
            case 279:
                return 103;
        }
        return -1;
    }

    /**
     * Shows the task of an active fightRoute and returns true; an absent or inactive route returns
     * false. When done the target is NpcTemplate 98 with the Caption.iP ending.
     */
    private static boolean addTameTask(java.util.Vector labels, java.util.Vector targetTable, String caption) {
        if (WorldScreen.getInstance().fightRoute == null || !WorldScreen.getInstance().fightRoute.active) {
            return false;
        }
        labels.addElement("c#yellow" + caption + "c#white" + WorldScreen.getInstance().fightRoute.title);
        if (WorldScreen.getInstance().fightRoute.done) {
            labels.addElement("c#white" + Caption.iJ + "c#task" + DataCenter.gI().NpcTemplate[98].name + "c#white" + Caption.iP);
            targetTable.addElement(new SpriteState(98, -1, -1, -1, 0, 0));
        } else {
            // A null progress is treated as empty, and a fixed default name then replaces it.
            String name = WorldScreen.getInstance().fightRoute.progress != null ? WorldScreen.getInstance().fightRoute.progress : "";
            if (name.length() == 0) {
                name = "linh th\u00fa";
            }
            labels.addElement("c#blue- c#task" + "H\u1ea1 g\u1ee5c " + name);
            // fightRoute.count selects the map; unlisted values look for a monster whose
            // templateId equals it, reading count again on each test.
            int targetMap = mapForTamed(WorldScreen.getInstance().fightRoute.count);
            if (targetMap >= 0) {
                targetTable.addElement(new SpriteState(-1, -1, -1, targetMap, 0, 0));
            } else {
                targetTable.addElement(toMonster(findMob(m -> m.templateId == WorldScreen.getInstance().fightRoute.count), 98));
            }
        }
        return true;
    }

    /**
     * Draws in two layers: a frame image rebuilt only after rebuildLines, then the text rows. Any
     * exception ends the call silently, so a failure in either layer leaves that frame partly
     * drawn.
     */
    @Override
    public final void draw(CanvasRenderer g2) {
        try {
            if (!rebuilt) {
                rebuilt = true;
                // The old shared image is cleaned before a new blank one is made at the widget
                // size times zoomLevel, for example 90 by 33 at zoom 2 gives 180 by 66 pixels.
                Binary.cleanImage(cachedImage);
                cachedImage = ImageData.newBlank(width * DataCenter.gI().zoomLevel, height * DataCenter.gI().zoomLevel);
                Pixmap p = cachedImage.pixmap;
                WorldScreen.drawFrame(p, this);
                Binary.disposeImage(cachedImage);
            }
            g2.drawTexture(cachedImage, 0, 0);
            for (int i = 0; i < lines.length; i++) {
                // Only rows the scroller reports as visible are drawn. Each sits at x 6 and y
                // equal to i times itemSize plus half itemSize plus 2; for itemSize 10, row 2 sits
                // at y 27.
                if (scroller.isVisibleIndex(i)) {
                    mFont.drawTextWithMetrics2(mFont.fontDefault, g2, lines[i].label, 6, i * scroller.itemSize + scroller.itemSize / 2 + 2, 0, -1, -10275328);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the scroller animation, then decides each frame where the guide pointer goes for early
     * main-quest steps and whether it shows.
     */
    @Override
    public final void update4() {
        if (scroller != null) {
            scroller.animate();
        }
        AbstractMenuScreen menu = (AbstractMenuScreen) super.parent;
        // The pointer logic runs only in the main view with WorldScreen on top of the screen
        // stack, or with exactly two screens and the keyboard on top; of the quest indexes, only 0
        // to 12 and 14 are handled.
        boolean show = (menu.screenStack.size() > 0 && currentCaption.equals(Caption.iI) && menu.screenStack.lastElement().equals(WorldScreen.getInstance())) || menu.screenStack.size() == 2 && menu.screenStack.lastElement() instanceof VietnameseKeyboard;
        if (show && (WorldScreen.getInstance().currentTaskIndex <= 12 || WorldScreen.getInstance().currentTaskIndex == 14)) {
            // A lastMp of -1 first places the pointer at cx+60, cy+15; the cases below may move or
            // hide it again.
            if (WorldScreen.getInstance().lastMp == -1) {
                int targetX = cx + 60;
                DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                DataCenter.gI().taskProgressTracker.visible = true;
            }
            ItemInfo3 step = WorldScreen.getInstance().getCurrentStep();
            QuestState quest = WorldScreen.getInstance().getCurrentQuest();
            // arrived starts false each frame, and the cases set it by testing whether Char.gI()
            // cx and cy equal the step's power and bonus or lastExp is positive. In that test &&
            // binds tighter than ||, so a positive lastExp counts as arrived even when step is
            // null.
            arrived = false;
            // Places the guide pointer for the early main-quest steps.
            tracked: {
                // break tracked jumps past both fallback blocks; break defaultPosition runs only
                // the block that shows the pointer at cx+40, cy+15; a plain break out of the
                // switch, used by cases 5 to 7, runs the block after the switch instead.
                defaultPosition: {
                    switch (WorldScreen.getInstance().currentTaskIndex) {
                        case 0:
                            // Quest 0 hides the pointer first, so it shows only for lastMp -1, 2
                            // and 3.
                            DataCenter.gI().taskProgressTracker.visible = false;
                            switch (WorldScreen.getInstance().lastMp) {
                                case -1: {
                                    int targetX = cx + 60;
                                    DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                                    DataCenter.gI().taskProgressTracker.visible = true;
                                    break;
                                }
                                case 2: {
                                    int targetX = cx + 60;
                                    DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                                    DataCenter.gI().taskProgressTracker.visible = true;
                                    if (step != null && Char.gI().cx == step.power && Char.gI().cy == step.bonus || WorldScreen.getInstance().lastExp > 0) {
                                        arrived = true;
                                        break;
                                    }
                                    arrived = false;
                                    break;
                                }
                                case 3:
                                    moveTracker(60);
                                    break;
                                default:
                                    break;
                            }
                            break tracked;
                        case 1:
                            switch (WorldScreen.getInstance().lastMp) {
                                case -1: {
                                    int targetX = cx + 60;
                                    DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                                    DataCenter.gI().taskProgressTracker.visible = true;
                                    break;
                                }
                                case 0: {
                                    if (step != null && Char.gI().cx == step.power && Char.gI().cy == step.bonus || WorldScreen.getInstance().lastExp > 0) {
                                        arrived = true;
                                        break;
                                    }
                                    int targetX = cx + 50;
                                    DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                                    DataCenter.gI().taskProgressTracker.visible = true;
                                    break;
                                }
                                case 1:
                                    moveTracker(60);
                                    if (step != null && Char.gI().cx == step.power && Char.gI().cy == step.bonus || WorldScreen.getInstance().lastExp > 0) {
                                        arrived = true;
                                        break;
                                    }
                                    arrived = false;
                                    break;
                                case 2:
                                    arrived = false;
                                    break;
                                default:
                                    break;
                            }
                            break tracked;
                        case 2:
                            if (WorldScreen.getInstance().currentTaskIndex == 8) {
                                int targetX = cx + 50;
                                DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 55);
                                DataCenter.gI().taskProgressTracker.visible = true;
                            }
                            // At lastMp 0 a low level hides the pointer and arrival skips the
                            // fallback, while any other state goes to the fixed cx+40 position.
                            if (WorldScreen.getInstance().lastMp == 0) {
                                if (Char.gI().level() < quest.minLevel) {
                                    DataCenter.gI().taskProgressTracker.visible = false;
                                    break tracked;
                                }
                                if (step != null && Char.gI().cx == step.power && Char.gI().cy == step.bonus || WorldScreen.getInstance().lastExp > 0) {
                                    arrived = true;
                                    break tracked;
                                }
                                break defaultPosition;
                            }
                            if (WorldScreen.getInstance().lastMp == 1) {
                                moveTracker(40);
                            }
                            break tracked;
                        case 3:
                            switch (WorldScreen.getInstance().lastMp) {
                                case 0:
                                    if (Char.gI().level() < WorldScreen.getInstance().getCurrentQuest().minLevel) {
                                        DataCenter.gI().taskProgressTracker.visible = false;
                                        break;
                                    }
                                    if (step != null && Char.gI().cx == step.power && Char.gI().cy == step.bonus || WorldScreen.getInstance().lastExp > 0) {
                                        arrived = true;
                                        break;
                                    }
                                    moveTracker(40);
                                    break;
                                case 1:
                                    DataCenter.gI().taskProgressTracker.visible = false;
                                    break;
                                case 3: {
                                    int targetX = cx + 50;
                                    DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                                    DataCenter.gI().taskProgressTracker.visible = true;
                                    if (step != null && Char.gI().cx == step.power && Char.gI().cy == step.bonus || WorldScreen.getInstance().lastExp > 0) {
                                        arrived = true;
                                        break;
                                    }
                                    moveTracker(40);
                                    break;
                                }
                                default:
                                    moveTracker(40);
                                    break;
                            }
                            break tracked;
                        case 4:
                            switch (WorldScreen.getInstance().lastMp) {
                                case 0: {
                                    int targetX = cx + 30;
                                    DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                                    if (Char.gI().level() < quest.minLevel) {
                                        DataCenter.gI().taskProgressTracker.visible = false;
                                        break;
                                    }
                                    if (step != null && Char.gI().cx == step.power && Char.gI().cy == step.bonus || WorldScreen.getInstance().lastExp > 0) {
                                        arrived = true;
                                        break;
                                    }
                                    moveTracker(25);
                                    break;
                                }
                                case 1:
                                    // On this step arrival comes from WorldScreen's stepCompleted
                                    // flag instead of the coordinate test.
                                    if (WorldScreen.getInstance().stepCompleted) {
                                        arrived = true;
                                        break;
                                    }
                                    moveTracker(25);
                                    break;
                                default:
                                    moveTracker(25);
                                    break;
                            }
                            break tracked;
                        case 5:
                            // Plain breaks here lead to the general block after the switch, which
                            // may place the pointer again at cx+40 and retest arrival. A low level
                            // hides the pointer yet still runs the arrival test.
                            if (WorldScreen.getInstance().lastMp == 0) {
                                if (Char.gI().level() < quest.minLevel) {
                                    DataCenter.gI().taskProgressTracker.visible = false;
                                }
                                if (step != null && Char.gI().cx == step.power && Char.gI().cy == step.bonus || WorldScreen.getInstance().lastExp > 0) {
                                    arrived = true;
                                    break;
                                }
                            } else if (WorldScreen.getInstance().lastMp == 3) {
                                DataCenter.gI().taskProgressTracker.visible = false;
                                break;
                            }
                            moveTracker(40);
                            break;
                        case 6:
                        // Quests 6 and 7 rely wholly on the general block after the switch.
                        case 7:
                            break;
                        case 8:
                            switch (WorldScreen.getInstance().lastMp) {
                                case 0:
                                case 1:
                                    if (Char.gI().level() < quest.minLevel) {
                                        DataCenter.gI().taskProgressTracker.visible = false;
                                        break;
                                    }
                                    if (step != null && Char.gI().cx == step.power && Char.gI().cy == step.bonus || WorldScreen.getInstance().lastExp > 0) {
                                        arrived = true;
                                        break;
                                    }
                                    moveTracker(40);
                                    break;
                                case 9:
                                case 10:
                                    DataCenter.gI().taskProgressTracker.visible = false;
                                    break;
                                default:
                                    moveTracker(40);
                                    break;
                            }
                            break tracked;
                        case 9: {
                            int targetX = cx + 50;
                            DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                            DataCenter.gI().taskProgressTracker.visible = true;
                            if (WorldScreen.getInstance().lastMp != 0 && WorldScreen.getInstance().lastMp != 1 && WorldScreen.getInstance().lastMp != 2 && WorldScreen.getInstance().lastMp != 4) {
                                moveTracker(40);
                                break tracked;
                            }
                            if (Char.gI().level() < quest.minLevel) {
                                DataCenter.gI().taskProgressTracker.visible = false;
                                break tracked;
                            }
                            if (step != null && Char.gI().cx == step.power && Char.gI().cy == step.bonus || WorldScreen.getInstance().lastExp > 0) {
                                arrived = true;
                                break tracked;
                            }
                            moveTracker(40);
                            break tracked;
                        }
                        case 10:
                            // Quest 10 counts as arrived only on lastMp 2 or 4 with a positive
                            // lastExp; otherwise the pointer sits at cx+40, cy+22.
                            arrived = (WorldScreen.getInstance().lastMp == 2 || WorldScreen.getInstance().lastMp == 4) && WorldScreen.getInstance().lastExp > 0;
                            if (!arrived) {
                                int targetX = cx + 40;
                                DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 22);
                                DataCenter.gI().taskProgressTracker.visible = true;
                            }
                            break tracked;
                        case 11: {
                            int targetX;
                            switch (WorldScreen.getInstance().lastMp) {
                                case 0:
                                case 1:
                                case 2:
                                    arrived = step != null && Char.gI().cx == step.power && Char.gI().cy == step.bonus || WorldScreen.getInstance().lastExp > 0;
                                    if (!arrived) {
                                        targetX = cx + 40;
                                        DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                                        DataCenter.gI().taskProgressTracker.visible = true;
                                    }
                                    break;
                                default:
                                    targetX = cx + 40;
                                    DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                                    DataCenter.gI().taskProgressTracker.visible = true;
                                    break;
                            }
                            // The pointer is set visible whatever the branch, but the arrival
                            // check at the end of update4 can still hide it.
                            DataCenter.gI().taskProgressTracker.visible = true;
                            break tracked;
                        }
                        case 12:
                            switch (WorldScreen.getInstance().lastMp) {
                                case -1: {
                                    int targetX = cx + 35;
                                    DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                                    DataCenter.gI().taskProgressTracker.visible = true;
                                    break;
                                }
                                case 1:
                                    DataCenter.gI().taskProgressTracker.visible = false;
                                    break;
                                default: {
                                    int targetX = cx + 40;
                                    DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                                    DataCenter.gI().taskProgressTracker.visible = true;
                                    break;
                                }
                            }
                            break tracked;
                        case 14:
                            switch (WorldScreen.getInstance().lastMp) {
                                case 0: {
                                    if (Char.gI().level() < quest.minLevel) {
                                        DataCenter.gI().taskProgressTracker.visible = false;
                                        break;
                                    }
                                    int targetX = cx + 50;
                                    DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                                    DataCenter.gI().taskProgressTracker.visible = true;
                                    break;
                                }
                                case 1: {
                                    int targetX = cx + 25;
                                    DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                                    DataCenter.gI().taskProgressTracker.visible = true;
                                    break;
                                }
                                case 2:
                                    DataCenter.gI().taskProgressTracker.visible = false;
                                    break;
                                default:
                                    // Any lastMp other than 0, 1 and 2 goes to the fixed cx+40
                                    // position.
                                    break defaultPosition;
                            }
                            break tracked;
                        default:
                            break tracked;
                    }
                    // Reached after a plain break out of the switch; with a non-negative lastMp it
                    // places the pointer at cx+40, cy+15 and then hides it for a low level, marks
                    // arrival, or shows it through moveTracker.
                    if (WorldScreen.getInstance().lastMp >= 0) {
                        int targetX = cx + 40;
                        DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                        if (Char.gI().level() < quest.minLevel) {
                            DataCenter.gI().taskProgressTracker.visible = false;
                        } else if (step != null && Char.gI().cx == step.power && Char.gI().cy == step.bonus || WorldScreen.getInstance().lastExp > 0) {
                            arrived = true;
                        } else {
                            moveTracker(40);
                        }
                    }
                    break tracked;
                }
                int targetX = cx + 40;
                DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
                DataCenter.gI().taskProgressTracker.visible = true;
            }
            // guideMode 1 overrides every case with the position cx+30, cy+10 and returns before
            // the arrival check.
            if (WorldScreen.getInstance().guideMode == 1) {
                int targetX = cx + 30;
                DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 10);
                DataCenter.gI().taskProgressTracker.visible = true;
                return;
            }
            // Only reached when guideMode is not 1, so arrived alone decides whether the pointer
            // is hidden.
            if (WorldScreen.getInstance().guideMode == 1 || arrived) {
                DataCenter.gI().taskProgressTracker.visible = false;
            }
        }
    }

    /**
     * Clears arrived and shows the pointer at cx plus dx and cy+15; for example with cx 100 and dx
     * 40 it goes to x 140.
     */
    private void moveTracker(int dx) {
        arrived = false;
        int targetX = cx + dx;
        DataCenter.gI().taskProgressTracker.setPosition(targetX, cy + 15);
        DataCenter.gI().taskProgressTracker.visible = true;
    }

    /**
     * Builds the press regions for the current list; onPointerPressed switches on the same three
     * type codes.
     */
    @Override
    public final java.util.Vector buildHitRegions() {
        java.util.Vector regions = new java.util.Vector();
        // Returns no regions while layerE is closed, so the tracker ignores presses then.
        if (!WorldScreen.getInstance().layerE.isOpen()) {
            return regions;
        }
        // The caption at the head of the first line turns the tracker to the other view. One region
        // covers the rest of the widget. Which line was hit is resolved later from the scroller's
        // hoverIndex.
        regions.addElement(new GuiEvent(4001, 0, 0, 6 + mFont.calculateTextWidth(mFont.fontDefault, currentCaption), scroller.itemSize, null, this));
        // The 4000 navigation region needs at least one target; without targets, a red level line
        // instead gets the 4002 region that shows a message, and otherwise only the caption toggle
        // remains.
        if (targets.size() != 0) {
            regions.addElement(new GuiEvent(4000, 0, 0, width, height, scroller, this));
        } else if (redLineIndex >= 0) {
            regions.addElement(new GuiEvent(4002, 0, 0, width, height, scroller, this));
        }
        return regions;
    }

    /**
     * Handles the three region types from buildHitRegions: navigate to a row's target, toggle the
     * view, or show the level message.
     */
    @Override
    public final void onPointerPressed(GuiEvent ev, int x, int y) {
        switch (ev.type) {
            case 4000: {
                int targetIndex = -1;
                int ti;
                // The scroller's hoverIndex gives the pressed row, and targetIndex turns it into a
                // targets position; an out-of-range or missing index leaves -1.
                if (ev.target != null && this.targetIndex != null && (ti = ev.target.hoverIndex) >= 0 && ti < this.targetIndex.length) {
                    targetIndex = this.targetIndex[ti];
                }
                // A non-null result ends the press; a null result, from an unmapped row or an
                // early failure in takeTask, falls through to the handling below.
                if (targetIndex >= 0) {
                    SpriteState target2 = takeTask(targetIndex);
                    if (target2 != null) {
                        return;
                    }
                }
                SettingsTab.getInstance().setOpen(false);
                // Quest 22 in the main view redirects to a side task when the effect checked for
                // that lastMp exists. filterMode is set first because toggleFilter rebuilds with
                // it, and the flag flip switches to the side view. The scratch vectors take the
                // lines and target from a fresh adder call, and attackTarget is set only if that
                // call added a target.
                if (WorldScreen.getInstance().currentTaskIndex == 22 && !GameConfig.getInstance().getFlag(13)) {
                    if (WorldScreen.getInstance().lastMp == 0) {
                        if (WorldScreen.getInstance().debuffEffect != null) {
                            filterMode = 1;
                            toggleFilter();
                            java.util.Vector tt = new java.util.Vector();
                            addCombatTask(new java.util.Vector(), tt, "");
                            if (tt.size() > 0) {
                                WorldScreen.getInstance().attackTarget = (SpriteState) tt.get(0);
                            }
                            return;
                        }
                        takeTask(0);
                        return;
                    } else if (WorldScreen.getInstance().lastMp == 1) {
                        if (WorldScreen.getInstance().flagEffect != null) {
                            filterMode = 0;
                            toggleFilter();
                            java.util.Vector ct = new java.util.Vector();
                            addTargetEntityTask(new java.util.Vector(), ct, "");
                            if (ct.size() > 0) {
                                WorldScreen.getInstance().attackTarget = (SpriteState) ct.get(0);
                            }
                            return;
                        }
                        takeTask(0);
                        return;
                    }
                }
                // Any other case navigates to the first target, which does nothing when targets is
                // empty.
                takeTask(0);
                break;
            }
            case 4001:
                toggleFilter();
                break;
            case 4002:
                // Shows a fixed message with code 2100, addressed to WorldScreen.
                DataCenter.gI().currentScreen.showMessage("Hi\u1ec7n t\u1ea1i b\u1ea1n ch\u01b0a \u0111\u1ee7 c\u1ea5p \u0111\u1ec3 l\u00e0m ti\u1ebfp nhi\u1ec7m v\u1ee5 ch\u00ednh tuy\u1ebfn, b\u1ea1n c\u00f3 mu\u1ed1n chuy\u1ec3n sang giao di\u1ec7n ph\u1ee5 tuy\u1ebfn \u0111\u1ec3 ti\u1ebfp t\u1ee5c l\u00e0m nhi\u1ec7m v\u1ee5 kh\u00e1c kh\u00f4ng?", 2100, WorldScreen.getInstance());
                break;
        }
    }

    @Override
    public final void onLeave() {
        super.onLeave();
        scroller.index = -1;
    }

    /**
     * Fetches the target at index and hands copyState's result to navigateTo2. Out-of-range
     * indexes return null. A failure before target is assigned returns null, while one thrown by
     * navigateTo2 still returns the prepared target.
     */
    private SpriteState takeTask(int index) {
        SpriteState target = null;
        try {
            if (index < 0 || index >= targets.size()) {
                return null;
            }
            SpriteState entry = (SpriteState) targets.elementAt(index);
            // For entries with a frame id, a matching dropped item on the current map sets
            // currentType to this map; if currentType is still negative, chooseNearestMap fills
            // it. These changes are made on the stored entry, so they last until rebuildLines
            // replaces targets.
            if (entry.frameId >= 0) {
                if (WorldScreen.getInstance().findItemDropById(entry.frameId) != null) {
                    entry.currentType = WorldScreen.getInstance().mapId;
                }
                if (entry.currentType < 0) {
                    WorldScreen.chooseNearestMap(entry);
                }
            }
            target = entry.copyState();
            WorldScreen.getInstance().navigateTo2(target);
        } catch (Exception e) {
            Utlis.println(e);
        }
        return target;
    }
}
