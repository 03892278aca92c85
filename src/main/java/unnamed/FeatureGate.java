/*
 * Holds per-instance state flags and a shared static count; hasRequiredItem is true only when
 * config byte 18 exceeds 1.
 */
package unnamed;

public class FeatureGate {

	public int level;
	public boolean unlocked;
	public boolean visible;
	public boolean active;
	public boolean pending;
	public boolean flagged;
	public static int cachedCount;
	
	public static boolean hasRequiredItem(){
		if(GameConfig.getInstance().getByte(18) > 1){
			return true;
		}return false;
	}
}
