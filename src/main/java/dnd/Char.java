/*
 * Holds one character's stats, equipment and skills, fills them from server packets, and moves,
 * animates and draws the character. The player's own character is a lazily created singleton;
 * other characters are plain instances, found by id in WorldScreen.charList. read, readItems and
 * readState each refresh different fields from one packet. The first two also rebuild
 * equipmentRenderData, which render uses instead of rebuilding the sprite list every frame.
 * onUpdate steps toward a move target, advances PathWalker for the player, updates effects and the
 * speech bubble, then the walk animation.
 */
package dnd;

import unnamed.*;

import java.util.Vector;

/**
 * A character on the map: the player's own (gI()) or another one. Its body is drawn from the
 * sprites of the items it wears (ItemTemplate.idChar), over the class's base sprite.
 */
public class Char extends Entity {
	private static Char me;

	public String name = "";
	public String username = "";
	public byte idChar;
	public byte idClass;
	public byte idhe;
	public byte gioiTinh;
	public byte rank = -1;
	/**
	 * Private: only read and readState write it, and others go through level().
	 */
	private short level;
	public long exp;
	public int hp;
	public int hpFull;
	public int mp;
	public int mpFull;
	public long vang;
	public long vangKhoa;
	public long bac;
	public long bacKhoa;
	public int taiPhu;
	public int trainLevel;
	public int levelCheTao;
	public int hoatLuc;
	public int sachChienDau;
	public int sachOptionValue;
	public int sachOptionParam;
	public int sachExtraValue;
	public int totalBuffValue;
	public int selectCaiTrang;
	public int selectDanhHieu = -1;
	public boolean hideHead;
	public boolean hideWeapon;
	public boolean hideWings;
	public boolean hideAura;
	public boolean hideRank;
	public boolean hideTantoo;
	public boolean isInCombat;
	public boolean isInvisible;
	public int lastAttackTime;
	public int combatTargetId;
	public int targetEntityId;
	/**
	 * Pixels per tick toward the move target; onUpdate treats anything below 1 as 1.
	 */
	public short speedMove = 4;
	/**
	 * The point onUpdate walks to. It is cleared on arrival, and hasPendingMovement is true while
	 * it is set.
	 */
	public MovingObject pointMove;
	/**
	 * A move the server forces on this character; while set, canMoveTo lets any point through.
	 */
	public MovingObject movementOverride;
	/**
	 * Holds 2 or 3, copied from dir by updateFacingDirection.
	 */
	public int facingDirection = 2;
	public int movementAnimationType;
	public int renderAnimationFrame;
	/**
	 * Sprite ids from getEquipmentRenderList, cached after each read so that render need not
	 * rebuild them.
	 */
	public Vector equipmentRenderData = new Vector();
	/**
	 * The bag, box and extension bag start empty and take their length from readItems. The two
	 * bodies have 24 slots and the tailed-beast skills 6.
	 */
	public ItemInstance[] arrItemBag = new ItemInstance[0];
	public ItemInstance[] arrItemBody = new ItemInstance[24];
	public ItemInstance[] arrItemBody2 = new ItemInstance[24];
	public ItemInstance[] arrItemBox = new ItemInstance[0];
	public ItemInstance[] arrItemExtend = new ItemInstance[0];
	public ItemInstance[] arrItemSkillViThu = new ItemInstance[6];
	public ItemRecord2[] availableBadges = new ItemRecord2[0];
	public Vector clanSkills = new Vector();
	public SkillInstance currentSkill;
	public Vector vEffect = new Vector();
	public ItemInfo playerInfo;
	/**
	 * What the character last said on the map, over its name until it expires.
	 */
	public TimedTooltip speechBubble;
	/**
	 * Counts ticks toward the next walk frame.
	 */
	private int animTick;

	/**
	 * Every character's box is 24 wide and 60 tall, standing on (cx, cy), which getLeft through
	 * getBottom measure from.
	 */
	public Char() {
		this.setSize(24, 60);
	}

	public Char(int id) {
		this();
		this.idEntity = id;
	}

	/**
	 * The player's own character, created on the first call; isMe compares against this instance.
	 */
	public static Char gI() {
		if (me == null) {
			me = new Char();
		}
		return me;
	}

	/**
	 * This is an identity check, so another Char with the same id is not me.
	 */
	public final boolean isMe() {
		return this == me;
	}

	public final int level() {
		return this.level;
	}

	/**
	 * One character as the character list and the map send it (the id is read before):
	 * string name, byte idChar, byte idClass, byte idhe, byte gioiTinh, short level, long exp,
	 * int hp, int hpFull, int mp, int mpFull, byte n, then n times (byte body slot, item as
	 * ItemInstance.readFrom reads it).
	 */
	public final void read(Packet packet) {
		this.name = packet.readString();
		this.idChar = packet.readByte();
		this.idClass = packet.readByte();
		this.idhe = packet.readByte();
		this.gioiTinh = packet.readByte();
		this.level = packet.readShort();
		this.exp = packet.readLong();
		this.hp = packet.readInt();
		this.hpFull = packet.readInt();
		this.mp = packet.readInt();
		this.mpFull = packet.readInt();
		// A fresh body array of the same length, so slots the packet leaves out stay empty and old
		// items don't linger.
		this.arrItemBody = new ItemInstance[this.arrItemBody.length];
		byte n = packet.readByte();
		for (int i = 0; i < n; i++) {
			byte slot = packet.readByte();
			ItemInstance item = new ItemInstance();
			item.readFrom(packet);
			// Each worn item is tagged as container 2 (body) with its slot, the same codes that
			// readContainer assigns.
			item.extraCount = 2;
			item.ownerId = slot;
			this.arrItemBody[slot] = item;
		}
		this.equipmentRenderData = this.getEquipmentRenderList();
	}

	/**
	 * The player's items as the server sends them on entering the world and after each item
	 * action: int hp, int mp, long bac, long bacKhoa, long vang, long vangKhoa, then the bag, box,
	 * body, second body and extension bag (containers 0 to 4), each as short length and that many
	 * items as ItemInstance.readFrom reads them (template -1 for an empty cell). A container of the
	 * same length is filled in place, so the windows that hold it show the change.
	 */
	public final void readItems(Packet packet) {
		this.hp = packet.readInt();
		this.mp = packet.readInt();
		this.bac = packet.readLong();
		this.bacKhoa = packet.readLong();
		this.vang = packet.readLong();
		this.vangKhoa = packet.readLong();
		this.arrItemBag = readContainer(packet, this.arrItemBag, 0);
		this.arrItemBox = readContainer(packet, this.arrItemBox, 1);
		this.arrItemBody = readContainer(packet, this.arrItemBody, 2);
		this.arrItemBody2 = readContainer(packet, this.arrItemBody2, 3);
		this.arrItemExtend = readContainer(packet, this.arrItemExtend, 4);
		this.equipmentRenderData = this.getEquipmentRenderList();
	}

	public static ItemInstance[] readContainer(Packet packet, ItemInstance[] items, int type) {
		// A container whose length changed is replaced, and one of the same length is reused. For
		// example, a bag of 30 cells sent again with 30 keeps its array, while 36 gets a new one.
		int n = packet.readShort();
		if (items.length != n) {
			items = new ItemInstance[n];
		}
		for (int i = 0; i < n; i++) {
			ItemInstance item = new ItemInstance();
			item.readFrom(packet);
			item.ownerId = i;
			item.extraCount = type;
			// A cell with a negative template is left null, so empty cells read as null
			// everywhere.
			items[i] = item.templateId < 0 ? null : item;
		}
		return items;
	}

	/**
	 * The skill list, as the server sends it with the character and after a skill is learned or
	 * chosen: byte n, then n times (short template, byte level; 0 while not learned), then short
	 * the template of the current skill. A learned skill is the row of its level in
	 * DataCenter.Skill.
	 */
	public final void readSkills(Packet packet) {
		WorldScreen.skills = this.readSkillList(packet);
		WorldScreen.getInstance().fillSkillBar();
	}

	/**
	 * The skill list as readSkills reads it, for this character: its current skill is set and the
	 * list returned.
	 */
	public final SkillInstance[] readSkillList(Packet packet) {
		SkillInstance[] skills = new SkillInstance[packet.readByte()];
		for (int i = 0; i < skills.length; i++) {
			short template = packet.readShort();
			// A template with no row at its level becomes a blank SkillInstance that still carries
			// the template index.
			SkillInstance row = GameController.findSkillByLevel(template, packet.readByte());
			skills[i] = row != null ? row.copy() : new SkillInstance();
			skills[i].templateIndex = template;
		}
		short current = packet.readShort();
		// currentSkill keeps its old value when no skill has the current template; with
		// duplicates, the last match wins.
		for (int i = 0; i < skills.length; i++) {
			if (skills[i].templateIndex == current) {
				this.currentSkill = skills[i];
			}
		}
		return skills;
	}

	/**
	 * What a fight changes on a character: int hp, int hpFull, int mp, int mpFull, short level,
	 * long exp, then byte n buffs, each short code, int duration, long elapsed, int value (as a
	 * monster's).
	 */
	public final void readState(Packet packet) {
		this.hp = packet.readInt();
		this.hpFull = packet.readInt();
		this.mp = packet.readInt();
		this.mpFull = packet.readInt();
		this.level = packet.readShort();
		this.exp = packet.readLong();
		// Effects are replaced, not merged: the list is emptied before the n new ones are read.
		this.vEffect.clear();
		for (int i = packet.readByte(); i > 0; i--) {
			this.vEffect.addElement(new CharEffect(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this));
		}
	}

	/**
	 * The server's answer to a cast at a character (20), which the others on the map get too: int
	 * caster id, short skill template, the caster as readState reads it, int target id, the target
	 * as readState reads it. The skill plays on the target.
	 */
	public static void readHit(Packet packet) {
		Char caster = byId(packet.readInt());
		short skill = packet.readShort();
		// The caster's state must be read before the target id, since the fields follow one
		// another in the packet.
		caster.readState(packet);
		// For an unknown id byId returns a new, unlisted Char. Reading into it still consumes its
		// bytes, so the rest of the packet stays aligned.
		Char target = byId(packet.readInt());
		target.readState(packet);
		WorldScreen.getInstance().addPending(new SkillEffect(skill, target.getCenterX(), target.getCenterY()));
	}

	/**
	 * The player's own character or another on the map with the id; a new one when none is.
	 */
	private static Char byId(int id) {
		for (int i = 0; i < WorldScreen.charList.size(); i++) {
			if (((Char) WorldScreen.charList.elementAt(i)).idEntity == id) {
				return (Char) WorldScreen.charList.elementAt(i);
			}
		}
		// The own character is checked only after charList, and any other id gets a throwaway
		// Char.
		return gI().idEntity == id ? gI() : new Char(id);
	}

	/**
	 * Container codes as ItemInstance.extraCount holds them: 0 bag, 1 box, 2 body, 3 second body,
	 * 4 extension bag, 5 tailed-beast skills.
	 */
	public final ItemInstance[] getItemContainer(int type) {
		switch (type) {
			case 1:
				return this.arrItemBox;
			case 2:
				return this.arrItemBody;
			case 3:
				return this.arrItemBody2;
			case 4:
				return this.arrItemExtend;
			case 5:
				return this.arrItemSkillViThu;
			default:
				return this.arrItemBag;
		}
	}

	public final int countItemsInBag(int templateId) {
		return this.countSpecialItems(templateId, false);
	}

	public final int countSpecialItems(int templateId, boolean withBox) {
		int count = 0;
		// withBox adds container 1 (box) to container 0 (bag).
		for (int c = 0; c < (withBox ? 2 : 1); c++) {
			ItemInstance[] items = this.getItemContainer(c);
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null && items[i].templateId == templateId) {
					// A stack adds its use count, and every item adds at least 1. For example,
					// stacks with counts 5 and 0 give 6.
					count += Math.max(1, items[i].getUseCount());
				}
			}
		}
		return count;
	}

	/**
	 * The offset of a bag cell in the 9-column, 32 px bag grid.
	 */
	private static int[] bagCell(int index) {
		// For example, cell 10 is column 1, row 1, so the offset is (32, 32).
		return new int[]{index % 9 * 32, index / 9 * 32};
	}

	public final int[] findItemPosition(int templateId) {
		for (int i = 0; i < this.arrItemBag.length; i++) {
			// Only the first matching bag cell counts; the result is null when the bag has none.
			if (this.arrItemBag[i] != null && this.arrItemBag[i].templateId == templateId) {
				return bagCell(i);
			}
		}
		return null;
	}

	/**
	 * The bag weapon with the highest level need this character can use, or the first cell.
	 */
	public final int[] findBestWeaponPosition() {
		int best = -1;
		for (int i = 0; i < this.arrItemBag.length; i++) {
			ItemInstance item = this.arrItemBag[i];
			// Only type 1 items whose level need is at or under this level qualify; on equal needs
			// the earlier cell stays.
			if (item != null && item.getTemplate().type == 1 && item.getTemplate().levelNeed <= this.level
					&& (best < 0 || item.getTemplate().levelNeed > this.arrItemBag[best].getTemplate().levelNeed)) {
				best = i;
			}
		}
		return bagCell(Math.max(best, 0));
	}

	/**
	 * A bag weapon of this character's element.
	 */
	public final ItemInstance findSameElementWeapon() {
		for (int i = 0; i < this.arrItemBag.length; i++) {
			// Matched by nameIndex against idhe; the first match wins, and the result is null when
			// there is none.
			if (this.arrItemBag[i] != null && this.arrItemBag[i].getTemplate().type == 1 && this.arrItemBag[i].nameIndex == this.idhe) {
				return this.arrItemBag[i];
			}
		}
		return null;
	}

	/**
	 * Elements 1 to 5 go round a circle: each beats the next one and loses to the one before.
	 */
	public final int getStrongAgainstElement() {
		// For example, idhe 2 beats 3, and idhe 5 beats 1, since (5 + 5) % 5 + 1 = 1.
		return (this.idhe + 5) % 5 + 1;
	}

	public final int getWeakAgainstElement() {
		// For example, idhe 1 loses to 5, since (1 + 3) % 5 + 1 = 5, and idhe 2 loses to 1.
		return (this.idhe + 3) % 5 + 1;
	}

	public final int getHealthBarWidth(int width) {
		// Scaled in long so that large hp can't overflow. Negative hp gives 0, hp over full is
		// capped at width, and a full value of 0 or less gives 0. For example, 250 of 1000 at 32
		// px is 8.
		return this.hpFull <= 0 ? 0 : (int) Math.min(width, (long) Math.max(this.hp, 0) * width / this.hpFull);
	}

	public final int getManaBarWidth(int width) {
		// Uses the same scaling and limits as the health bar, applied to mana.
		return this.mpFull <= 0 ? 0 : (int) Math.min(width, (long) Math.max(this.mp, 0) * width / this.mpFull);
	}

	public final int getNameColorForDisplay() {
		// The own character gets one color, a character the world lets you attack a second, and
		// everyone else a third.
		if (this.isMe()) {
			return -2560;
		}
		return WorldScreen.getInstance().canAttackTarget(this) ? -65536 : -1;
	}

	public final boolean isCharInvincible() {
		// A character at zero or less hp also counts as invincible, on top of isInvincible.
		return this.isInvincible() || this.hp <= 0;
	}

	public final boolean hasPendingMovement() {
		// This is also true while PathWalker still has a path, which AutoPro waits on before
		// starting anything.
		return this.pointMove != null || PathWalker.hasPath();
	}

	/**
	 * The ground under (x, y): the nearest obstacle edge straight below it.
	 */
	public static TilePoint findGroundAt(short x, short y) {
		ObstacleSet ground = WorldScreen.getInstance().collision;
		// null when the world's collision set is null.
		return ground == null ? null : ground.findNearestHit(x, y);
	}

	public final TilePoint findGroundBelow() {
		return findGroundAt(this.cx, this.cy);
	}

	/**
	 * Searches square rings of step px around the point, up to 20 rings, for a point the
	 * character may stand on; with sameRow, the row of the point is tried first.
	 */
	public final TilePoint findNearestValidPosition(TilePoint point, int step, boolean sameRow) {
		for (int r = 1; r <= 20; r++) {
			// Ring r lies r * step px out. For example, with step 8, ring 1 tests points 8 px away
			// and ring 20 points 160 px away; the result is null when no ring has a free point.
			int d = r * step;
			if (sameRow) {
				// With sameRow, left is tried before right at each distance, and both before the
				// ring itself.
				if (this.canMoveTo(point.cx - d, point.cy)) {
					return TilePoint.create(point.cx - d, point.cy);
				}
				if (this.canMoveTo(point.cx + d, point.cy)) {
					return TilePoint.create(point.cx + d, point.cy);
				}
			}
			for (int i = -d; i <= d; i += step) {
				// The top, bottom, left and right edges are tested in that order; corners come up
				// twice, which only repeats a check.
				int[][] tries = {{point.cx + i, point.cy - d}, {point.cx + i, point.cy + d}, {point.cx - d, point.cy + i}, {point.cx + d, point.cy + i}};
				for (int k = 0; k < tries.length; k++) {
					if (this.canMoveTo(tries[k][0], tries[k][1])) {
						return TilePoint.create(tries[k][0], tries[k][1]);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Walks to a map point along the path PathWalker finds.
	 */
	public final void navigateTo(int x, int y) {
		// This only sets PathWalker's target; the player's onUpdate advances along it each tick.
		PathWalker.setTarget(-1, x, y);
	}

	public final void updateFacingDirection(MovingObject target) {
		// A null target, or one straight above or below, leaves the facing as it was.
		if (target != null && target.cx != this.cx) {
			this.dir = (byte) (target.cx > this.cx ? 2 : 3);
			this.facingDirection = this.dir;
		}
	}

	/**
	 * Packet 1: short x, short y, the player's position.
	 */
	public final void updateSessionMove() {
		try {
			Packet packet = new Packet((byte) 1);
			packet.writeShort(this.cx);
			packet.writeShort(this.cy);
			packet.send();
		} catch (Exception e) {
			// A failed send is only logged, and the position is not sent again until the next
			// arrival.
			Utlis.println(e);
		}
	}

	/**
	 * Steps toward pointMove by speedMove a tick; on arrival the move ends, and the player's new
	 * position goes to the server.
	 */
	@Override
	public void onUpdate() {
		// A move forced by the server takes precedence over the character's own pointMove.
		MovingObject target = this.movementOverride != null ? this.movementOverride : this.pointMove;
		if (target != null) {
			int dx = target.cx - this.cx;
			int dy = target.cy - this.cy;
			int step = Math.max(1, this.speedMove);
			// Each axis moves by at most step. For example, at speed 4 with 10 px to go, the moves
			// are 4, 4, then 2, arriving on the third tick.
			this.setXY(this.cx + Math.max(-step, Math.min(step, dx)), this.cy + Math.max(-step, Math.min(step, dy)));
			// Status is 2 while walking and 1 once arrived, and updateAnimationFrame reads it.
			this.status = 2;
			if (this.cx == target.cx && this.cy == target.cy) {
				this.pointMove = null;
				// Arrival clears both targets, so a forced move also cancels the walk underneath
				// it.
				this.movementOverride = null;
				this.status = 1;
				if (this.isMe()) {
					// Only the player's own position is sent, and only on arrival, not at every
					// step.
					this.updateSessionMove();
				}
			}
		}
		if (this.isMe()) {
			// Only the player's own character drives PathWalker.
			PathWalker.advance();
		}
		// Counting down from the end keeps the loop in bounds if an update shrinks the list.
		for (int i = this.vEffect.size() - 1; i >= 0; i--) {
			((CharEffect) this.vEffect.elementAt(i)).update(this);
		}
		// placeAt puts the bubble 20 px above the head, and a true result drops it.
		if (this.speechBubble != null && this.speechBubble.placeAt(this.cx, this.getTop() - 20)) {
			this.speechBubble = null;
		}
		this.updateAnimationFrame();
	}

	/**
	 * Walking (status 2) alternates two frames every 4 ticks; standing stays on frame 0.
	 */
	public final void updateAnimationFrame() {
		if (this.status == 2 || this.movementAnimationType != 0) {
			// For example, walking from frame 0, the fourth tick shows frame 1 and the eighth
			// shows frame 0 again.
			if (++this.animTick >= 4) {
				this.animTick = 0;
				this.renderAnimationFrame = (this.renderAnimationFrame + 1) % 2;
			}
		} else {
			this.renderAnimationFrame = 0;
		}
	}

	/**
	 * The sprite ids to draw, back to front: the class's base sprite, then the sprite of each worn
	 * item. hideAll leaves out what the hide flags ask for.
	 */
	public final Vector buildRenderList(ItemInstance[] items, boolean hideAll) {
		Vector list = new Vector();
		// The base sprite is added only when DataIconChar is loaded and idChar indexes it, so a
		// negative or too-large idChar skips it.
		if (DataCenter.gI().DataIconChar != null && this.idChar >= 0 && this.idChar < DataCenter.gI().DataIconChar.length) {
			list.addElement(Integer.valueOf(DataCenter.gI().DataIconChar[this.idChar].iconId));
		}
		for (int i = 0; items != null && i < items.length; i++) {
			// Empty slots and items without a sprite (idChar 0 or less) draw nothing.
			if (items[i] == null || items[i].getTemplate().idChar <= 0) {
				continue;
			}
			// Slot 0 is the head and slot 1 the weapon; wings and pets are matched by isPetOrWing
			// in any slot.
			if (hideAll && (i == 0 && this.hideHead || i == 1 && this.hideWeapon || items[i].isPetOrWing() && this.hideWings)) {
				continue;
			}
			list.addElement(Integer.valueOf(items[i].getTemplate().idChar));
		}
		return list;
	}

	public final Vector getEquipmentRenderList() {
		return this.buildRenderList(this.arrItemBody, true);
	}

	/**
	 * Draws the sprites of parts at (x, y), bottom-centred. Sprite ids step by frame (walk) and
	 * animation type; flip mirrors them.
	 */
	public final void renderCharacter(CanvasRenderer g, int x, int y, Vector parts, int frame, int animation, boolean flip) {
		for (int i = 0; parts != null && i < parts.size(); i++) {
			int id = ((Integer) parts.elementAt(i)).intValue();
			// The sprite id is offset by the frame plus twice the animation type. For example,
			// base 100, frame 1 and animation 1 draw sprite 103.
			SpriteDrawer.drawSprite(g, id + frame + animation * 2, flip ? 2 : 0, x, y, 33);
		}
	}

	/**
	 * Name and level above the head, then the health bar.
	 */
	public final void drawOverhead(CanvasRenderer g, int x, int y) {
		// The name sits 12 px above y and the 32 px bar 2 px above y, both centred on x; the dark
		// back is drawn first, then the health part over it.
		mFont.drawTextWithOutline(mFont.fontLarge, g, this.name, x, y - 12, 2, this.getNameColorForDisplay(), -16777216);
		g.setOpaqueTint(-16777216);
		g.drawSolidRect(x - 16, y - 2, 32, 3);
		g.setOpaqueTint(-65536);
		g.drawSolidRect(x - 16, y - 2, this.getHealthBarWidth(32), 3);
	}

	/**
	 * The chosen title badge above the name.
	 */
	public final void renderTitle(CanvasRenderer g, int x, int y) {
		// This needs a valid badge index and hideRank off; the title sits 24 px above y, over the
		// name.
		if (this.selectDanhHieu >= 0 && this.selectDanhHieu < this.availableBadges.length && !this.hideRank) {
			mFont.drawTextWithOutline(mFont.fontLarge, g, this.availableBadges[this.selectDanhHieu].title, x, y - 24, 2, -6488, -16777216);
		}
	}

	@Override
	public void render(CanvasRenderer g) {
		// Invisible characters are hidden from others but still drawn for the player's own
		// character.
		if (this.isInvisible && !this.isMe()) {
			return;
		}
		// An empty cache is rebuilt for this frame only and not stored.
		Vector parts = this.equipmentRenderData.isEmpty() ? this.getEquipmentRenderList() : this.equipmentRenderData;
		// The sprites are mirrored unless the character faces right.
		this.renderCharacter(g, this.cx, this.cy, parts, this.renderAnimationFrame, this.movementAnimationType, !this.isFacingRight());
	}

	@Override
	public void renderShadow(CanvasRenderer g) {
		if (this.isInvisible && !this.isMe()) {
			return;
		}
		// The shadow pass draws everything overhead: title, name and health bar, the target marker
		// 30 px over the head, then the speech bubble.
		this.renderTitle(g, this.cx, this.getTop());
		this.drawOverhead(g, this.cx, this.getTop());
		// cameraPoint is moved onto the targeted character before it is drawn.
		if (this.equals(WorldScreen.getInstance().target)) {
			WorldScreen.getInstance().cameraPoint.setXY(this.cx, this.getTop() - 30);
			WorldScreen.getInstance().cameraPoint.draw(g, 0, 0);
		}
		if (this.speechBubble != null) {
			this.speechBubble.draw(g);
		}
	}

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
		// The top is height above the feet, because cy is the bottom.
		return this.cy - this.height;
	}

	@Override
	public int getBottom() {
		return this.cy;
	}

	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * The text over the mana bar of the HUD and the target panel.
	 */
	@Override
	public String getType() {
		return this.mp + "/" + this.mpFull;
	}

	/**
	 * The text over the health bar of the HUD and the target panel.
	 */
	@Override
	public String getSubType() {
		return this.hp + "/" + this.hpFull;
	}

	@Override
	public int getFrameIndex() {
		return 3;
	}
}
