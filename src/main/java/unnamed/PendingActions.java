/*
 * Holds one global flag, autoExpPending, which stays false until something sets it.
 */
package unnamed;

public class PendingActions {
	public static boolean autoExpPending;
}
