/*
 * Describes one sprite frame state, with ids defaulting to -1 and an x,y offset, and copies itself
 * with a shallow clone.
 */
package unnamed;

import dnd.Utlis;

import java.util.Vector;

public class SpriteState implements Cloneable {
    public int frameId;
    public int imageId;
    public int subFrame;
    public int currentType;
    public int offsetX, offsetY;
    public Vector children;
    public int baseType;
    public int repeatCount;
    public int delay;

    public final SpriteState copyState() {
        try {
            // Object.clone copies fields one by one, so a copy shares the children Vector; on
            // failure the error is logged and null is returned.
            return (SpriteState)super.clone();
        } catch (Exception ex) {
            Utlis.println(ex);
            return null;
        }
    }

    /**
     * Only the type and offset are set; frame, image and sub stay -1.
     */
    public SpriteState(int imgId, int x, int y) {
        frameId = -1;
        imageId = -1;
        subFrame = -1;
        currentType = -1;
        baseType = -1;
        repeatCount = 0;
        delay = -1;
        baseType = imgId;
        currentType = imgId;
        offsetX = x;
        offsetY = y;
    }

    public SpriteState(int frame, int image, int sub, int type, int x, int y) {
        frameId = -1;
        imageId = -1;
        subFrame = -1;
        currentType = -1;
        baseType = -1;
        repeatCount = 0;
        delay = -1;
        baseType = type;
        imageId = image;
        frameId = frame;
        subFrame = sub;
        currentType = type;
        offsetX = x;
        offsetY = y;
    }

    /**
     * Keeps frame, type and repeat only: image and sub stay -1 and the offset is 0,0 whatever x
     * and y are.
     */
    public SpriteState(int frame, int image, int sub, int type, int x, int y, int repeat) {
        frameId = -1;
        imageId = -1;
        subFrame = -1;
        currentType = -1;
        baseType = -1;
        repeatCount = 0;
        delay = -1;
        baseType = type;
        imageId = -1;
        frameId = frame;
        subFrame = -1;
        currentType = type;
        offsetX = 0;
        offsetY = 0;
        repeatCount = repeat;
    }
    
    @Override
    public Object clone() {
        return copyState();
    }
}
