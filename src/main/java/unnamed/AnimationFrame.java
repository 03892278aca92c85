package unnamed;

/**
 * One frame of an NPC animation. In drawing, each part gives the sprite in posX, the x offset in
 * posY, the y offset in posZ and the rotation in kind.
 */
public class AnimationFrame
{
	public TeleportPointInfo[] parts;
}
