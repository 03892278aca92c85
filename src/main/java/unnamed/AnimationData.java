/*
 * Record of one measured line: cache key, total width, pieces.
 */
package unnamed;

import java.util.Vector;

/**
 * A line of text split into TextLabel runs and icons, cached by mFont under key.
 */
public class AnimationData {
	public String key;
	public float width;
	public Vector labels = new Vector();
}
