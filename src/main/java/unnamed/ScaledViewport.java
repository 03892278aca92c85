/*
 * Fits the world size into the screen with the given Scaling mode and centres the result,
 * optionally pinning the horizontal position, then applies the camera.
 */
package unnamed;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;

public class ScaledViewport extends Viewport {
	private Scaling scaling;
	// When positive, replaces the computed horizontal screen position
	int fixedScreenX;
	int margin;
    public ScaledViewport(Scaling scaling, float worldWidth, float worldHeight, Camera camera) {
        this.scaling = scaling;
        setWorldSize(worldWidth, worldHeight);
        setCamera(camera);
    }
    
    @Override
    public void update(int screenWidth, int screenHeight, boolean centerCamera) {
		// With Scaling.fit, a world of 800x600 on a 1600x900 screen scales by min(2, 1.5) to
		// 1200x900.
		Vector2 size = scaling.apply(getWorldWidth(), getWorldHeight(), screenWidth, screenHeight);
		int scaledWidth = Math.round(size.x);
		int scaledHeight = Math.round(size.y);

		// Splits the leftover space evenly: (1600 - 1200) / 2 = 200, and vertically (900 - 900) /
		// 2 = 0.
		int screenX = (screenWidth - scaledWidth) / 2;
		int screenY = (screenHeight - scaledHeight) / 2;

    	// Zero or negative values keep the centred position.
    	if (fixedScreenX > 0)
    		screenX = fixedScreenX;

		super.setScreenBounds(screenX, screenY, scaledWidth, scaledHeight);

		apply(centerCamera);
	}

	@Override
	public void setScreenBounds(int x, int y, int width, int height) {
		super.setScreenBounds(x, y, width, height);
	}
}
