/*
 * A plain mutable record; rewardIndex starts at -1 and every other field at zero or false.
 */
package unnamed;

/**
 * The lucky wheel as the server last left it: the reward won (-1 none), its type, the slot the
 * wheel stopped on, and whether today's spins are used up.
 */
public class WheelState {
	public int rewardIndex = -1;
	public int savedType;
	public int savedIndex;
	public boolean locked;
}
