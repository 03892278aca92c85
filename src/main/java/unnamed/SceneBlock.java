/*
 * Holds a block's grid coordinates, its sprite objects and an obstacle set.
 */
package unnamed;

public class SceneBlock
{
    public short gridX;
    public short gridY;
    public SpriteObject[] objects;
    public ObstacleSet background;
}
