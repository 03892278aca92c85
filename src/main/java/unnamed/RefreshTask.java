/*
 * Runnable that calls GameState.refreshState with the state it was built with, on whatever thread
 * runs it.
 */
package unnamed;

public class RefreshTask implements Runnable {
    private GameState owner;

    public RefreshTask(GameState state) {
        this.owner = state;
    }

    @Override
    public void run() {
        GameState.refreshState(this.owner);
    }
}
