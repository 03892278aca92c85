package unnamed;

/**
 * One frame of an NPC animation. In drawing, each part gives the sprite in spriteId, the x offset in
 * offsetX, the y offset in offsetY and the rotation in transform.
 */
public class AnimationFrame
{
	public TeleportPointInfo[] parts;
}
