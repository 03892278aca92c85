/*
 * A mutable quest record filled in by its readers. mapId, frameId, imageId and subFrame start at
 * -1, and steps starts as an empty Vector.
 */
package unnamed;

import java.util.Vector;

/**
 * A quest: the main-quest entries of DataCenter.Task (npc, map, steps as ItemInfo3) and the side
 * quests WorldScreen tracks (count out of maxCount, the target map, npc or monster).
 */
public class QuestState {
	public int id;
	public String name;
	public String label;
	public short npcId;
	public short mobId;
	public int typeId;
	public int mapId = -1;
	public int offsetX;
	public int offsetY;
	public int minLevel;
	public int kind;
	public int frameId = -1;
	public int imageId = -1;
	public int subFrame = -1;
	public int count;
	public int maxCount;
	public boolean multiStep;
	public Vector steps = new Vector();

	public final boolean isMultiStep() {
		return this.multiStep;
	}

	public final boolean isDone() {
		// A quest with maxCount 0 or less never counts as done. For example, count 5 of maxCount 5
		// is done and 4 of 5 is not.
		return this.maxCount > 0 && this.count >= this.maxCount;
	}
}
