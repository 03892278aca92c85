package unnamed;

public class LoadTask implements Runnable {
    private WorldScreen owner;

    public LoadTask(WorldScreen ownerInstance) {
        this.owner = ownerInstance;
    }

    @Override
    public void run() {
        // Hand the previous image over to the shared list before replacing it
        if (WorldScreen.bagManager != null) {
            AbstractMenuScreen.allScreens.add(WorldScreen.bagManager);
        }

        // Load the image whose name is selected by the owner's counter
        WorldScreen.bagManager = GraphicsUtil.loadImage((new String[]{"f"})[WorldScreen.getCounter(this.owner)]);

        // Increment the counter
        WorldScreen.incrementCounter(this.owner);
        // With a single name in the list, the counter returns to 0 after every load, so each run
        // indexes that same entry.
        if (WorldScreen.getCounter(this.owner) > 0) {
            WorldScreen.resetCounter(this.owner);
        }
    }
}
