/*
 * Position record: short x and y, a direction byte, a frame index and an ObstacleSet.
 */
package unnamed;

public class PositionData {
    public short x;
    public short y;
    public byte direction;
    public short frameIndex;
    public ObstacleSet sprite;
}
