/*
 * Moves a skill projectile toward a target and draws it. The constructor places it and picks a
 * movement type from its CharacterData. moveTowardTarget advances it one step and records the
 * position in a trail; render draws the trail and head, and it calls hasReached, which decides
 * when the projectile is done. Types 1 and 2 first curve toward an anchor beside the target,
 * turning at most 15 degrees a step, then switch to the target once the anchor is reached; other
 * types move straight at the target. Damage is a SkillEffect queued on WorldScreen when a
 * non-tracking projectile overlaps its goal.
 */
package unnamed;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;

import java.util.Vector;

public class Projectile extends Entity {
	/**
	 * Index into DataCenter's mapBlockData; getBlockData looks the record up again on every call.
	 */
	private short blockIndex;
	/**
	 * Column of each frame row to draw; the default -1 makes both frame lookups fall back to
	 * column 0.
	 */
	byte variant = -1;
	/**
	 * Replaces the computed angle when the block data's visible flag (trail) or enabled flag
	 * (head) is set.
	 */
	int fixedAngle = 0;
	private Entity target;
	/**
	 * Waypoint for movement types 1 and 2, steered to before the target while tracking is true.
	 */
	private Char anchor;
	/**
	 * Current direction in degrees, changed by at most 15 per step through steerAngle.
	 */
	private int heading;
	private int tick;
	/**
	 * One int[]{cx, cy} per moveTowardTarget call, newest last.
	 */
	private Vector trail = new Vector();
	private int damage;
	private int aimMode;
	private int moveType;
	private boolean finished;
	private boolean tracking;
	/**
	 * Sine per whole degree from 0 to 90, scaled so 90 gives 1000; sinCosLookup folds every other
	 * angle onto it.
	 */
	private static int[] sinTable = new int[]{0, 17, 34, 52, 69, 87, 104, 121, 139, 156, 173, 190, 207, 224, 241, 258, 275, 292, 309, 325, 342, 358, 374, 390, 406, 422, 438, 453, 469, 484, 499, 515, 529, 544, 559, 573, 587, 601, 615, 629, 642, 656, 669, 681, 694, 707, 719, 731, 743, 754, 766, 777, 788, 798, 809, 819, 829, 838, 848, 857, 866, 874, 882, 891, 898, 906, 913, 920, 927, 933, 939, 945, 951, 956, 961, 965, 970, 974, 978, 981, 984, 987, 990, 992, 994, 996, 997, 998, 999, 999, 1000};
	/**
	 * Cosine in the same layout, falling from 1000 at 0 to 0 at 90.
	 */
	public static int[] cosTable = new int[]{1000, 999, 999, 998, 997, 996, 994, 992, 990, 987, 984, 981, 978, 974, 970, 965, 961, 956, 951, 945, 939, 933, 927, 920, 913, 906, 898, 891, 882, 874, 866, 857, 848, 838, 829, 819, 809, 798, 788, 777, 766, 754, 743, 731, 719, 707, 694, 681, 669, 656, 642, 629, 615, 601, 587, 573, 559, 544, 529, 515, 500, 484, 469, 453, 438, 422, 406, 390, 374, 358, 342, 325, 309, 292, 275, 258, 241, 224, 207, 190, 173, 156, 139, 121, 104, 87, 69, 52, 34, 17, 0};
	/**
	 * Tangent per degree scaled by 1000; the last entry is Integer.MAX_VALUE, so tanIndex always
	 * finds a match by 90.
	 */
	private static int[] tanTable = new int[]{0, 17, 34, 52, 69, 87, 105, 122, 140, 158, 176, 194, 212, 230, 249, 267, 286, 305, 324, 344, 363, 383, 404, 424, 445, 466, 487, 509, 531, 554, 577, 600, 624, 649, 674, 700, 726, 753, 781, 809, 839, 869, 900, 932, 965, 999, 1035, 1072, 1110, 1150, 1191, 1234, 1279, 1327, 1376, 1428, 1482, 1539, 1600, 1664, 1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077, 3270, 3487, 3732, 4010, 4331, 4704, 5144, 5671, 6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636, 57289, Integer.MAX_VALUE};

	public final CharacterData getBlockData() {
		return DataCenter.gI().mapBlockData[this.blockIndex];
	}

	/**
	 * Kind 7 ignores the given position and starts above the target, offset by values from
	 * Utlis.nextInt; kind 4 takes its movement type from Utlis.nextInt over the array {0, 1, 2}.
	 */
	public Projectile(int blockIndex, int x, int y, Entity target, int damage, int aimMode) {
		this.blockIndex = (short)blockIndex;
		this.target = target;
		this.damage = damage;
		this.aimMode = aimMode;
		this.moveType = this.getBlockData().kind;
		if (this.moveType == 7) {
			x = target.cx - (60 - Utlis.nextInt(120));
			y = target.cy - 200 - Utlis.nextInt(200);
		} else if (this.getBlockData().kind == 4) {
			this.moveType = Utlis.nextInt(new int[]{0, 1, 2});
		}

		this.setXY(x, y);
		int dx = target.cx - x;
		int dy = target.cy - y;
		// Types 1 and 2 put the anchor at the target's x, 100 from the start y: above for type 1
		// and below for type 2, with the side and heading swapped when the angle from (-dx, dy)
		// lies in [90, 270).
		if (this.moveType == 1 || this.moveType == 2) {
			int angle = atan2Degrees(-dx, dy);
			this.tracking = true;
			if (dx > dy) {
				this.heading = atan2Degrees(dx, -dy);
			} else {
				this.heading = atan2Degrees(-dx, dy);
			}

			// A plain Char serves as the anchor for its position and bounds, which hasReached and
			// moveTowardTarget read.
			this.anchor = new Char();
			if (this.moveType == 1) {
				this.anchor.setXY(target.cx, y - 100);
				if (angle >= 90 && angle < 270) {
					if (dx > dy) {
						this.heading = atan2Degrees(-dx, dy);
					} else {
						this.heading = atan2Degrees(dx, -dy);
					}

					this.anchor.setXY(target.cx, y + 100);
				}
			} else if (this.moveType == 2) {
				this.anchor.setXY(target.cx, y + 100);
				if (angle >= 90 && angle < 270) {
					if (dx > dy) {
						this.heading = atan2Degrees(-dx, dy);
					} else {
						this.heading = atan2Degrees(dx, -dy);
					}

					this.anchor.setXY(target.cx, y - 100);
				}
			}
		}

	}

	/**
	 * Bounds are centred on cx, cy, using the width and height that render sets from the drawn
	 * head sprite.
	 */
	@Override
	public int getLeft() {
		return this.cx - this.width / 2;
	}

	@Override
	public int getRight() {
		return this.cx + this.width / 2;
	}

	@Override
	public int getTop() {
		return this.cy - this.height / 2;
	}

	@Override
	public int getBottom() {
		return this.cy + this.height / 2;
	}

	/**
	 * Besides answering, this may queue damage and switch off tracking, and render calls it every
	 * frame.
	 */
	public final boolean hasReached() {
		if (this.finished) {
			return this.finished;
		} else {
			Entity goal = this.target;
			if (this.tracking) {
				goal = this.anchor;
			}

			// A null goal ends the projectile at once.
			if (goal == null) {
				this.finished = true;
				return this.finished;
			} else {
				// The hit test is a 20 by 20 box around cx, cy overlapping the goal's bounds
				// through Utlis.inRange.
				if (Utlis.inRange(this.cx - 10, this.cy - 10, this.cx + 10, this.cy + 10, goal.getLeft(), goal.getTop(), goal.getRight(), goal.getBottom())) {
					// Damage is queued only on reaching the target, never the anchor; aimMode 1
					// aims the effect at the goal's centre instead of cx, cy.
					if (this.damage > 0 && !this.tracking) {
						SkillEffect effect = new SkillEffect(this.damage, goal.cx, goal.cy);
						if (this.aimMode == 1) {
							effect = new SkillEffect(this.damage, goal.getCenterX(), goal.getCenterY());
						}

						WorldScreen.getInstance().actionQueue.add(effect);
					}

					this.finished = true;
				} else if (Utlis.getRange2(this.cx, this.cy, goal.getLeft(), goal.getTop()) > 800) {
					this.finished = true;
				}

				// Ending while tracking is not final: both flags are cleared so later calls aim at
				// the target.
				if (this.finished && this.tracking) {
					this.tracking = false;
					this.finished = false;
				}

				return this.finished;
			}
		}
	}

	@Override
	public void render(CanvasRenderer renderer) {
		if (!this.hasReached()) {
			// GameConfig flag 11 or an enabled frame limit skips drawing, but hasReached above
			// still runs.
			boolean hidden = GameConfig.getInstance().getFlag(11) || AutoConfig.isFrameLimitEnabled();
			if (!Utlis.isQuestDialogueActive() && !hidden) {
				// Kind 6 tints everything drawn by rank 1 to 5; other ranks leave the tint as it
				// is, and the tint is reset after drawing.
				if (this.getBlockData().kind == 6) {
					switch(this.getBlockData().rank) {
						case 1:
							renderer.setTintColor(-2303742);
							break;
						case 2:
							renderer.setTintColor(-16663468);
							break;
						case 3:
							renderer.setTintColor(-16744706);
							break;
						case 4:
							renderer.setTintColor(-2031616);
							break;
						case 5:
							renderer.setTintColor(-9942667);
					}
				}

				if (this.getBlockData().frameGroups != null && this.getBlockData().frameGroups.length > 0) {
					int groupIndex = 0;
					// Walking the trail from newest to oldest, skip starts at grade + rank and
					// drops by tier per point; a point is drawn once skip is zero or below, then
					// skip resets to grade. Example: grade 2, rank 1, tier 1 skips three points,
					// draws the fourth newest, then every third, each with the next frame group
					// until the groups run out.
					int skip = this.getBlockData().grade + this.getBlockData().rank;

					for(int i = this.trail.size() - 1; i >= 0; --i) {
						if (skip > 0) {
							skip -= this.getBlockData().tier;
						} else {
							if (groupIndex >= this.getBlockData().frameGroups.length) {
								break;
							}

							int[] point = (int[])this.trail.elementAt(i);
							// Each trail sprite is angled from its own point toward the target's
							// centre.
							int angle = atan2Degrees(this.target.getCenterX() - point[0], this.target.getCenterY() - point[1]);
							if (this.getBlockData().visible) {
								angle = this.fixedAngle;
							}

							renderer.flipY = true;
							short frame = this.getBlockData().frameGroups[groupIndex][0];

							// A variant of -1 or past the row's end throws, and the catch keeps
							// the column 0 frame.
							try {
								frame = this.getBlockData().frameGroups[groupIndex][this.variant];
							} catch (Exception e) {
							}

							if (this.moveType == 3 && angle >= 91 && angle <= 269) {
								SpriteDrawer.drawSprite(renderer, frame, -(360 - angle), point[0], point[1], 3);
							} else {
								SpriteDrawer.drawSprite(renderer, frame, angle, point[0], point[1], 3);
							}

							renderer.flipY = false;
							++groupIndex;
							if (skip <= 0) {
								skip = this.getBlockData().grade;
							}
						}
					}
				}

				if (this.getBlockData().frameIds != null && this.getBlockData().frameIds.length > 0) {
					// The head is drawn at the current position, and its drawn size becomes the
					// width and height behind the bounds methods.
					short frame = this.variant >= 0 && this.variant < this.getBlockData().frameIds.length ? this.getBlockData().frameIds[this.variant] : this.getBlockData().frameIds[0];
					int dx = this.target.getCenterX() - this.cx;
					int dy = this.target.getCenterY() - this.cy;
					renderer.flipY = true;
					int angle = atan2Degrees(dx, dy);
					if (this.getBlockData().enabled) {
						angle = this.fixedAngle;
					}

					short[] size;
					if (this.moveType == 3 && angle >= 91 && angle <= 269) {
						size = SpriteDrawer.drawSprite(renderer, frame, -(360 - angle), this.cx, this.cy, 3);
					} else {
						size = SpriteDrawer.drawSprite(renderer, frame, angle, this.cx, this.cy, 3);
					}

					renderer.flipY = false;
					this.setSize(size[0], size[1]);
				}

				if (this.getBlockData().kind == 6) {
					renderer.resetTint();
				}
			}
		}

	}

	/**
	 * The trail receives the new position on every call, even when there is no goal.
	 */
	final void moveTowardTarget() {
		++this.tick;
		Entity goal = this.target;
		if (this.tracking) {
			goal = this.anchor;
		}

		if (goal != null) {
			if (this.moveType != 1 && this.moveType != 2) {
				int distanceX = Utlis.positive(goal.getCenterX() - this.cx);
				int distanceY = Utlis.positive(goal.getCenterY() - this.cy);
				byte speed;
				// Straight types move the longer axis by tier and the shorter in proportion.
				// Example: distances 100 and 50 with tier 5 give stepX 5 and stepY 50 / (100 / 5)
				// = 2. When the longer distance is below tier, the inner division gives 0, the
				// catch leaves both steps at tier, and each step is at least 1.
				int stepX = speed = this.getBlockData().tier;
				int stepY = speed;

				try {
					if (distanceY > distanceX) {
						stepX = distanceX / (distanceY / speed);
					} else {
						stepY = distanceY / (distanceX / speed);
					}
				} catch (Exception e) {
				}

				if (stepX <= 0) {
					stepX = 1;
				}

				if (stepY <= 0) {
					stepY = 1;
				}

				if (this.cx > goal.getCenterX()) {
					this.cx -= stepX;
				} else if (this.cx < goal.getCenterX()) {
					this.cx += stepX;
				}

				if (this.cy > goal.getCenterY()) {
					this.cy -= stepY;
				} else if (this.cy < goal.getCenterY()) {
					this.cy += stepY;
				}
			} else {
				// Curving types turn the heading toward the goal, then move tier times cosine and
				// tier times sine shifted right by 10; at heading 0 with tier 10, stepX is 10 *
				// 1000 >> 10 = 9 and stepY is 0.
				this.heading = steerAngle(goal.cx - this.cx, goal.cy - this.cy, this.heading);
				int stepX = this.getBlockData().tier * sinCosLookup(cosTable, this.heading, -1) >> 10;
				int stepY = this.getBlockData().tier * sinCosLookup(sinTable, this.heading, 1) >> 10;
				this.cx += stepX;
				this.cy += stepY;
			}
		}

		this.trail.addElement(new int[]{this.cx, this.cy});
	}

	/**
	 * tanIndex gives a first-quadrant angle from |y / x| scaled by 1024, and the signs of x and y
	 * then pick the quadrant. Examples: (10, 0) gives 0, (-10, 0) gives 180, (0, 5) gives 90, and
	 * (0, -5) or (0, 0) gives 270.
	 */
	public static int atan2Degrees(int x, int y) {
		int angle;
		int resolved;
		if (x != 0) {
			angle = tanIndex(Math.abs((y << 10) / x));
			if (y >= 0 && x < 0) {
				angle = 180 - angle;
			}

			if (y < 0 && x < 0) {
				angle += 180;
			}

			if (y >= 0 || x < 0) {
				return angle;
			}

			resolved = 360 - angle;
		} else {
			resolved = y > 0 ? 90 : 270;
		}

		angle = resolved;
		return angle;
	}

	/**
	 * Linear scan for the first entry at least value, so 0 gives 0.
	 */
	private static int tanIndex(int value) {
		for(int i = 0; i <= 90; ++i) {
			if (tanTable[i] >= value) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Wraps by a single 360 each way, so it expects input from -360 to 719.
	 */
	private static int normalizeAngle(int angle) {
		if (angle >= 360) {
			angle -= 360;
		}

		if (angle < 0) {
			angle += 360;
		}

		return angle;
	}

	/**
	 * Folds the angle onto 0..90; with sign -1 the 90..180 result is negative and the 270..360
	 * result positive, as for cosine, while sign 1 gives the reverse, as for sine; 180..270 is
	 * negative for both.
	 */
	private static int sinCosLookup(int[] table, int angle, int sign) {
		int normalized;
		if ((normalized = normalizeAngle(angle)) >= 0 && normalized < 90) {
			return table[normalized];
		} else if (normalized >= 90 && normalized < 180) {
			return sign * table[180 - normalized];
		} else if (normalized >= 180 && normalized < 270) {
			return -table[normalized - 180];
		} else {
			return sign * -table[360 - normalized];
		}
	}

	/**
	 * Within 15 degrees of the goal angle, or with a turn of 90 or more while x * x + y * y <=
	 * 4096, the goal angle is returned; otherwise the heading turns 15 degrees the shorter way.
	 * Example: goal 10, current 350 differ by -340, which is below -180, so the result is 365
	 * normalised to 5.
	 */
	private static int steerAngle(int x, int y, int current) {
		int angle;
		if (x != 0) {
			angle = tanIndex(Math.abs((y << 10) / x));
			if (y >= 0 && x < 0) {
				angle = 180 - angle;
			}

			if (y < 0 && x < 0) {
				angle += 180;
			}

			if (y < 0 && x >= 0) {
				angle = 360 - angle;
			}
		} else {
			angle = y > 0 ? 90 : 270;
		}

		if (Math.abs(angle - current) >= 90 && x * x + y * y <= 4096) {
			return angle;
		} else if (Math.abs(angle - current) < 15) {
			return angle;
		} else {
			return angle - current >= 0 && angle - current < 180 || angle - current < -180 ? normalizeAngle(current + 15) : normalizeAngle(current - 15);
		}
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getSubType() {
		return null;
	}

	@Override
	public String getType() {
		return null;
	}

	@Override
	public int getFrameIndex() {
		return 2;
	}

	@Override
	public void renderShadow(CanvasRenderer renderer) {
	}
}
