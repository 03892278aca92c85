/*
 * Holds a column and row together with the reward wheel screen that owns them.
 */
package unnamed;

class SlotPosition
{
	public int column, row;
	private RewardWheelScreen owner;

	public SlotPosition(RewardWheelScreen owner, int column, int row)
	{
		this.owner = owner;
		this.column = column;
		this.row = row;
	}
}
