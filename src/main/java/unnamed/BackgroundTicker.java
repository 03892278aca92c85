package unnamed;

import dnd.Utlis;

/**
 * Runs logic-only frames back to back while the screen is paused; each frame ends with
 * AutoConfig.limitFrameTime.
 */
class BackgroundTicker implements Runnable {
    private GameScreen screen;

    BackgroundTicker(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        try {
            while(GameScreen.isPaused(this.screen)) {
                GameScreen.runFrameWithoutDraw(this.screen);
            }
        } catch (Exception e) {
            Utlis.println(e);
        }

    }
}
