package unnamed;

import dnd.DataCenter;

import java.util.Vector;

/**
 * A quest: the main-quest entries of DataCenter.Task (npc, map, steps as ItemInfo3) and the side
 * quests WorldScreen tracks (count out of maxCount, the target map, npc or monster).
 */
public class QuestState {
	public int id;
	public String name;
	public String label;
	public String itemName;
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
	public boolean done;
	public boolean multiStep;
	public Vector steps = new Vector();

	public final boolean isMultiStep() {
		return this.multiStep;
	}

	public final boolean isDone() {
		return this.done || this.maxCount > 0 && this.count >= this.maxCount;
	}

	/**
	 * The main-quest entry this side quest belongs to; a quest with no such entry is its own.
	 */
	public final QuestState getEntry() {
		if (this.id >= 0 && this.id < DataCenter.gI().Task.length && DataCenter.gI().Task[this.id] != this) {
			return DataCenter.gI().Task[this.id];
		}
		return this;
	}
}
