/*
 * Represents an NPC on the map, whose template is looked up by templateId in DataCenter's
 * NpcTemplate table. cx is the horizontal centre and cy the feet line, as the bounds show. render
 * draws the current frame's animation parts, mirrored depending on facing and bodyWidth.
 * renderShadow stacks name and description labels, the target marker and an overlay above the
 * head. Status 6 hides an NPC in both, and template 72 takes its animation from the template at
 * WorldScreen's maxLevel and its name from lastLog.
 */
package unnamed;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class NpcObject extends Entity
{
	public short templateId;
	public byte frame;
	public Vector effects = new Vector();
	public TimedTooltip overlay;

	public NpcObject(byte status, int templateId, int x, int y)
	{
		this.status = status;
		this.templateId = (short) templateId;
		this.setXY(x, y);
		// The hit box uses the template's shadow size.
		this.setSize(this.getTemplate().shadowWidth, this.getTemplate().shadowHeight);
		// The initial facing is 3 or 2 with equal odds.
		if (Utlis.nextInt(2) == 0)
		{
			this.dir = 3;
		}
		else
		{
			this.dir = 2;
		}

		if (templateId == 28)
		{
			this.effects.addElement(new SkillEffect(182, 0, 0, -1));
		}

	}

	public final NpcTemplate getTemplate()
	{
		// templateId indexes the table directly, so an id beyond the table length throws.
		return DataCenter.gI().NpcTemplate[this.templateId];
	}

	public final void snapToGround()
	{
		TilePoint ground;
		// Status 6 NPCs keep their y; others drop onto the ground found at their position, when
		// there is one.
		if (this.status != 6 && (ground = Char.findGroundAt(this.cx, this.cy)) != null)
		{
			this.cy = ground.cy;
		}

		this.setXY(this.cx, this.cy);
	}

	@Override
	public int getLeft()
	{
		// The box is centred on cx and rises height pixels above cy.
		return this.cx - this.width / 2;
	}

	@Override
	public int getRight()
	{
		return this.cx + this.width / 2;
	}

	@Override
	public int getTop()
	{
		return this.cy - this.height;
	}

	@Override
	public int getBottom()
	{
		return this.cy;
	}

	@Override
	public void render(CanvasRenderer renderer)
	{
		try
		{
			// Nothing is drawn while status is 6 or a quest dialogue is active.
			if (this.status == 6 || Utlis.isQuestDialogueActive())
			{
				return;
			}

			AnimationFrame animation = this.getTemplate().animations[this.frame];
			if (this.templateId == 72)
			{
				animation = DataCenter.gI().NpcTemplate[WorldScreen.getInstance().maxLevel].animations[this.frame];
			}

			for (int i = 0; i < animation.parts.length; ++i)
			{
				if (this.templateId == 72)
				{
					SpriteDrawer.drawSprite(renderer, animation.parts[i].spriteId, Utlis.getRotationAngle(animation.parts[i].transform), this.cx + animation.parts[i].offsetX, this.cy + animation.parts[i].offsetY, 33);
				}
				else if (!this.isFacingRight() && this.getTemplate().bodyWidth != 235 && this.templateId != 72)
				{
					SpriteDrawer.drawSprite(renderer, animation.parts[i].spriteId, Utlis.getRotationAngle(animation.parts[i].transform), this.cx + animation.parts[i].offsetX, this.cy + animation.parts[i].offsetY, 33);
				}
				else
				{
					// Mirrored: flip the horizontal offset
					SpriteDrawer.drawSprite(renderer, animation.parts[i].spriteId, Utlis.getRotationAngleAlt(animation.parts[i].transform), this.cx - animation.parts[i].offsetX, this.cy + animation.parts[i].offsetY, 33);
				}
			}

			if (this.templateId == 47)
			{
				// Template 47 gets one extra sprite 30 px right of cx.
				SpriteDrawer.drawSprite(renderer, 4139, 0, this.cx + 30, this.cy, 33);
			}
		}
		catch (Exception e)
		{
		}

	}

	@Override
	public String getName()
	{
		return this.templateId == 72 ? WorldScreen.getInstance().lastLog : this.getTemplate().name;
	}

	@Override
	public String getSubType()
	{
		return this.getTemplate().subType + "/" + this.getTemplate().subType;
	}

	@Override
	public String getType()
	{
		return this.getTemplate().type + "/" + this.getTemplate().type;
	}

	public final int getVariant()
	{
		// Ranges over 1 to 5 for non-negative ids; for example, id 72 gives 72 % 5 + 1 = 3.
		return this.templateId % 5 + 1;
	}

	@Override
	public void renderShadow(CanvasRenderer renderer)
	{
		// A bodyWidth of 235 suppresses every label, the marker and the overlay.
		if (this.getTemplate().bodyWidth != 235)
		{
			boolean autoLoot = WorldScreen.getInstance().autoLoot;
			if (this.status != 4 && this.status != 6)
			{
				// Labels stack upward from 2 px below the top of the box, and each line first
				// moves up 10 px.
				int textY = this.cy - this.height + 2;
				// Templates 0 and 1 get no text but can still show the target marker and overlay.
				if (this.templateId >= 2)
				{
					if (this.templateId == 72)
					{
						textY -= 10;
						mFont.drawDefaultText(renderer, WorldScreen.getInstance().lastLog, this.cx, textY, 2, -1);
						textY -= 10;
						mFont.drawTextAnimated(mFont.fontTiny, renderer, this.getTemplate().name, this.cx, textY, 2, -16648198, 3, 0);
					}
					else
					{
						textY -= 10;
						mFont.drawDefaultText(renderer, this.getTemplate().name, this.cx, textY, 2, -1);
						if (this.getTemplate().description.length() > 0)
						{
							textY -= 10;
							mFont.drawDefaultText(renderer, this.getTemplate().description, this.cx, textY, 2, -7812062);
						}
					}
				}

				// For the current target, the camera point is moved 10 px above the topmost label
				// and drawn there.
				if (WorldScreen.getInstance().target != null && WorldScreen.getInstance().target.equals(this))
				{
					textY -= 10;
					WorldScreen.getInstance().cameraPoint.setXY(this.cx, textY);
					WorldScreen.getInstance().cameraPoint.draw(renderer, 0, 0);
				}

				if (this.overlay != null)
				{
					this.overlay.draw(renderer);
				}
			}

		}
	}

	@Override
	public int getFrameIndex()
	{
		// Returns 4 for template 47 and 3 for every other template.
		return this.templateId == 47 ? 4 : 3;
	}
}
