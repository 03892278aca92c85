/*
 * libGDX SpriteBatch subclass that adds no members of its own.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class GdxSpriteBatch extends SpriteBatch {

}
