/*
 * Client-side model of one map monster: loadFromPacket fills it from a server packet, update
 * advances it once per game tick, and render plus renderShadow draw it. update runs a state
 * machine on status: it clamps the position to the template's range around the home point and
 * turns the current buffs into flags that gate motion and animation. It then dispatches to
 * wandering (pickNewTarget, moveTowardTarget), knockback (updateKnockback, entered through
 * onHitBy) or falling (updateFallOff), and ends by advancing the frame through updateAnimation.
 * Position lives in cx/cy, the destination in targetX/targetY and the anchor in homeX/homeY, and
 * previousStatus serves as the frame counter. Drops that readCast queues in effects go to
 * WorldScreen's actionStack once status is 4 or 5.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.AutoPro;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class Monster extends Entity {

    public short templateId;
    /**
     * Column index into the template's frames, chosen by updateAnimation from the animations table
     * and read by render.
     */
    private byte frame;
    public byte idxKiemLoaiDung;
    public byte brandId;
    public byte speed;
    /**
     * -1 means no knockback row is chosen; updateAnimation picks one during status 3 and sets it
     * back to -1 when that row runs out.
     */
    private byte animVariant = -1;
    /**
     * Anchor point: wandering targets, the update clamp and the status-1 clamp are all measured as
     * template range around it; setPosition moves it together with cx/cy.
     */
    public short homeX;
    public short homeY;
    public short targetX;
    public short targetY;
    /**
     * The x where onHitBy found the monster; knockback phase 2 brings cx back to it, and
     * updateFallOff measures its arc from it.
     */
    public short startX;
    /**
     * Per-tick vertical step in updateFallOff; negative values move up.
     */
    public short fallSpeed = 0;
    public short velX = 0;
    /**
     * In updateFallOff, half of this is the horizontal distance after which the monster stops
     * rising and starts dropping, so the default of 100 gives 50 px.
     */
    public short patrolRange = 100;
    public short lastX;
    public short lastY;
    /**
     * Phase counter for updateKnockback (0 to 3) and updateFallOff (0 to 1); for isSpecialBoss
     * monsters in status 5 it is a countdown that also sets render's fade alpha.
     */
    public short jumpPhase = 0;

    /**
     * Set by onHitBy when the monster stands to the right of the attacker; knockback then pushes
     * cx to larger values, away from the attacker.
     */
    public boolean facingLeft;

    public boolean showName;
    public int hp;
    public int maxHp;

    public int exp;
    public int level;

    /**
     * Drop sprites added by readCast; they stay here until update releases them when status
     * becomes 4 or 5.
     */
    public Vector effects;
    public Char target;

    /**
     * Built by onHitBy and queued by updateKnockback once the knockback animation reaches its
     * midpoint.
     */
    private Projectile hitEffect;
    /**
     * Counts down in update; the tick that brings it to 1 returns the monster to status 0.
     */
    public int stunTicks;

    public Vector buffs;
    /**
     * Reset to 1 every update and raised to 3 by a type-10 buff; target picking and animation run
     * only on ticks divisible by it, so a marked monster animates at a third of the rate.
     */
    private int attackInterval;

    /**
     * While positive, render draws nothing; update lowers it by one each tick, and updateKnockback
     * sets it to 30 for templates 219 and 220.
     */
    public int cooldown;
    /**
     * These four flags are cleared at the start of every update and rebuilt from the buff list, so
     * they reflect only the buffs present this tick; render tints by them and shielded also stops
     * animation.
     */
    private boolean slowed;
    private boolean burning;
    private boolean marked;
    private boolean shielded;

    public String customTitle;
    /**
     * Re-placed above the head each update and dropped as soon as placeAt reports true.
     */
    public TimedTooltip speechBubble;
    /**
     * Makes the first status-0 tick call chooseIdleState instead of waiting for the 1-in-80 roll.
     */
    private boolean firstIdle = true;

    public int renderMode; // 0: default, 1: partial alpha (40), 2: completely invisible (skip render)

    public int freezeTicks; // Ice effect countdown; frozen monsters don't move while > 0
    public int extraCounter;

    /**
     * Per-tick offset applied while status is 1; stepY is used only for moveType 3.
     */
    public int stepX;
    public int stepY;

    public boolean needsGroundSnap; // snap to ground on next update
    public boolean hidden; // skip shadow/overlay render
    /**
     * Both lists must exist before loadFromPacket adds buffs and readCast adds drops.
     */
    public Monster() {
        effects = new Vector();
        buffs = new Vector();
    }

    /**
     * Reads fields in the exact order the server writes them: short id, bool, string, short
     * template, two shorts for position, short level, byte element, byte status, three ints for
     * hp, maxHp and exp, byte brand, then a byte count of buffs, each a short, int, long and int.
     * Any change must match the sender byte for byte.
     */
    public final void loadFromPacket(Packet packet) {
        
        if (Utlis.nextBoolean()) {
            chooseIdleState();
        }
        
        idEntity = packet.readShort();
        showName = packet.readBool();
        
        customTitle = packet.reader.readString();
        
        templateId = packet.readShort();
        // setPosition also makes this point the home, the target and the last position, so the
        // monster starts at rest on its anchor.
        setPosition(packet.readShort(), packet.readShort());
        setSize(getTemplate().width, getTemplate().height);
        level = packet.readShort();

        idxKiemLoaiDung = packet.readByte();
        status = packet.readByte();
        hp = packet.readInt();
        maxHp = packet.readInt();
        exp = packet.readInt();
        
        

        brandId = packet.readByte();
         
        
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            CharEffect effect = new CharEffect(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this);
            buffs.add(effect);
        }
        // Facing is random; the value only sets which way the sprite is mirrored until movement
        // sets it again.
        if (Utlis.nextBoolean()) {
            dir = 3;
        } else {
            dir = 2;
        }
        // Copied here, after brandId is read, because getTemplate can swap templates for brand 8.
        speed = getTemplate().speed;
        
        // A received status 4 is kept as sent; any other value becomes 2, and since the monster
        // stands exactly on its target, pickNewTarget chooses a first destination at once.
        if (status == 4) {
            ;
        } else {
            status = 2;
            pickNewTarget();
        }

    }

    /**
     * The server's answer to a cast (61), which the others on the map get too: byte 0, int caster
     * id, short skill template, the caster as Char.readState reads it, short monster id (-1 for
     * none, as for a buff), and for a monster int hp, byte n drops, each short id, short item
     * template. The skill plays on the monster, or on the caster; a monster left with hp is hit,
     * one left with none dies and its drops fall where it stands. Byte 1 instead: a monster that
     * comes back, as loadFromPacket reads it, in the place of the one with its id, and the target
     * when that one was.
     */
    public static void readCast(Packet packet) {
        Vector monsters = WorldScreen.monsters;
        if (packet.readByte() == 1) {
            Monster back = new Monster();
            back.loadFromPacket(packet);
            Monster old = find(back.idEntity);
            if (old != null) {
                // Replacing at the same index keeps the list order, and so the draw order,
                // unchanged.
                monsters.setElementAt(back, monsters.indexOf(old));
                // Keeps the selected target pointing at the live object rather than the discarded
                // one.
                if (WorldScreen.target == old) {
                    WorldScreen.target = back;
                }
            } else {
                monsters.addElement(back);
            }
            return;
        }
        int casterId = packet.readInt();
        short skill = packet.readShort();
        // Defaults to the local player when the ids match, otherwise to a fresh Char; any entry in
        // charList with that id then replaces it, the last match winning.
        Char caster = Char.gI().idEntity == casterId ? Char.gI() : new Char(casterId);
        for (int i = 0; i < WorldScreen.charList.size(); i++) {
            if (((Char) WorldScreen.charList.elementAt(i)).idEntity == casterId) {
                caster = (Char) WorldScreen.charList.elementAt(i);
            }
        }
        // readState must consume the caster's bytes before the monster id can be read.
        caster.readState(packet);
        Monster monster = find(packet.readShort());
        // The skill effect plays on the monster when one was found, otherwise on the caster.
        Entity at = monster != null ? monster : caster;
        WorldScreen.getInstance().addPending(new SkillEffect(skill, at.getCenterX(), at.getCenterY()));
        if (monster == null) {
            return;
        }
        monster.hp = packet.readInt();
        // The drop count is one byte; zero or a negative value reads no drops.
        for (int i = packet.readByte(); i > 0; i--) {
            ActorSprite drop = new ActorSprite();
            drop.idEntity = packet.readShort();
            drop.target = new ItemInstance(packet.readShort());
            // Each drop keeps the monster's position at the time of the hit as its starting point.
            drop.targetX = monster.cx;
            drop.targetY = monster.cy;
            monster.effects.addElement(drop);
        }
        // Only a survivor gets the hit reaction; a monster with hp 0 or less is switched to status
        // 4 by its next update, which then releases the drops.
        if (monster.hp > 0) {
            monster.onHitBy(caster);
        }
    }

    /**
     * Linear scan of WorldScreen.monsters returning the first monster with that id, or null.
     */
    static Monster find(int id) {
        for (int i = 0; i < WorldScreen.monsters.size(); i++) {
            if (((Monster) WorldScreen.monsters.elementAt(i)).idEntity == id) {
                return (Monster) WorldScreen.monsters.elementAt(i);
            }
        }
        return null;
    }

    /**
     * For every moveType except 3, cy is moved to the ground tile's cy at this x. setPosition then
     * resets home, target and last position to the result, so wandering restarts from there.
     */
    public final void snapToGround() {
        if (getTemplate().moveType != 3) {
            TilePoint ground = Char.findGroundAt(cx, cy);
            if (ground != null) {
                cy = ground.cy;
            }
        }
        setPosition(cx, cy);
    }

    /**
     * Values are cast to short, so coordinates outside the short range wrap.
     */
    public final void setPosition(int x, int y) {
        lastX = targetX = homeX = cx = (short) x;
        lastY = targetY = homeY = cy = (short) y;
    }

    /**
     * Stationary and grounded types go to status 0; every other type goes to status 2, the
     * targeting state.
     */
    private void chooseIdleState() {
        if (isStationaryType() || isGroundedType()) {
            status = 0;
        } else {
            status = 2;
        }
    }

    /**
     * Returns true only while GameMode is active and the brand is 3; in every other case it
     * returns false.
     */
    public final boolean canBeTargeted() {
        if (GameMode.getInstance().isActive() && brandId == 3) {
            return true;
        }
        boolean enabled = GameMode.getInstance().enabled;
        boolean locked = GameMode.getInstance().locked;
        return false;
    }

    /**
     * True for moveTypes 9, 10 and 11, or for brand 3 while GameMode is active.
     */
    public final boolean isSpecialMob() {
        if (getTemplate().moveType != 9 && getTemplate().moveType != 10 && getTemplate().moveType != 11
                && (!GameMode.getInstance().isActive() || brandId != 3)) {
            boolean enabled = GameMode.getInstance().enabled;
            boolean locked = GameMode.getInstance().locked;
            return false;
        }
        return true;
    }

    /**
     * Monsters of moveType 2, 8 or 10 are put in status 0 by pickNewTarget and pinned to home by
     * update.
     */
    private boolean isStationaryType() {
        return getTemplate().moveType == 2 || getTemplate().moveType == 10 || getTemplate().moveType == 8;
    }

    /**
     * For moveTypes 9 and 11, pickNewTarget forces the idle roll, and update switches them between
     * status 2 and 7 by ground contact.
     */
    private boolean isGroundedType() {
        return getTemplate().moveType == 11 || getTemplate().moveType == 9;
    }

    /**
     * Called many times per tick, so it must stay cheap. For brand 8 the monster's own template
     * only decides between the pair: with idEntity 7 (odd) and an own template of moveType 3,
     * index 284 is returned; with idEntity 8, 292.
     */
    public final MonsterTemplate getTemplate() {
        // brand 8 mobs use alternate templates picked by entity id parity
        if (brandId == 8) {
            if (idEntity % 2 == 0) {
                if (DataCenter.gI().MobTemplate[templateId].moveType == 3) {
                    return DataCenter.gI().MobTemplate[292];
                }
                return DataCenter.gI().MobTemplate[291];
            }
            if (DataCenter.gI().MobTemplate[templateId].moveType == 3) {
                return DataCenter.gI().MobTemplate[284];
            }
            return DataCenter.gI().MobTemplate[283];
        }
        return DataCenter.gI().MobTemplate[templateId];
    }

    @Override
    public int getLeft() {
        // cx is the horizontal center, so the box spans half the width to each side.
        return cx - width / 2;
    }

    @Override
    public int getRight() {
        return cx + width / 2;
    }

    @Override
    public int getTop() {
        // cy is the foot point, so the box extends height pixels upward from it.
        return cy - height;
    }

    @Override
    public int getBottom() {
        return cy;
    }

    /**
     * Unlike getBottom, adds height to cy, so it lies one full height below the foot point.
     */
    public final int getBottomEdge() {
        return cy + height;
    }

    public final void update() {

        // A snap requested elsewhere is done here, at the start of the next tick.
        if (needsGroundSnap) {
            needsGroundSnap = false;
            snapToGround();
        }

        if (cooldown > 0) {
            cooldown--;
        }

        if (freezeTicks > 0) {
            freezeTicks--;
        }

        // Clamp to the square of template range around home, skipped for statuses 4 and 5 and for
        // moveTypes 9 and 11. With homeX 200 and range 50, a cx of 260 becomes 250, and targetX
        // and lastX follow so the monster does not try to walk back out.
        if (status != 4 && status != 5 && getTemplate().moveType != 9 && getTemplate().moveType != 11) {
            if (cx < getMinX() || targetX < getMinX()) {
                lastX = targetX = cx = getMinX();
            }
            if (cx > getMaxX() || targetX > getMaxX()) {
                lastX = targetX = cx = getMaxX();
            }
            if (cy < getMinY() || targetY < getMinY()) {
                lastY = targetY = cy = getMinY();
            }
            if (cy > getMaxY() || targetY > getMaxY()) {
                lastY = targetY = cy = getMaxY();
            }
        }
        // Any exception in the rest of the tick is printed and ends this tick's update.
        try {
            attackInterval = 1;
            shielded = false;
            marked = false;
            burning = false;
            slowed = false;

            if ((speechBubble != null) && speechBubble.placeAt(getCenterX(), cy - height + 2)) {
                speechBubble = null;
            }

            // buffs
            boolean attacking = false;
            // Each buff both sets flags by type and gets its own update call. The types that set
            // attacking stop target picking, and in updateAnimation they turn status 2 into status
            // 0.
            for (int i = 0; i < buffs.size(); i++) {
                CharEffect d = (CharEffect) buffs.elementAt(i);

                switch (d.type) {
                    case 8: {
                        slowed = true;
                        break;
                    }
                    case 9: {
                        burning = true;
                        break;
                    }
                    case 10: {
                        marked = true;
                        attackInterval = 3;
                        break;
                    }
                    case 12:
                    case 71:
                    case 75: {
                        attacking = true;
                        break;
                    }
                    case 35:
                    case 36:
                    case 78: {
                        attacking = true;
                        break;
                    }
                    case 38: {
                        attacking = true;
                        shielded = true;
                        break;
                    }
                }

                d.update(this);
            }

            // Death is detected here rather than at packet time, so a monster that readCast left
            // at hp 0 becomes status 4 on this tick.
            if (hp <= 0 && status != 4 && status != 5) {
                status = 4;
            }

            // With stunTicks 3, the ticks go 2, then 1 (status becomes 0), then 0.
            if (stunTicks > 0) {
                stunTicks--;
                if (stunTicks == 1) {
                    status = 0;
                }
            }

            // While AutoPro.isAuto(11) holds and the other conditions match, the monster is held
            // at home and the rest of the tick, animation included, is skipped.
            if (AutoPro.isAuto(11) && templateId != 30 && WorldScreen.getInstance().monsters.contains(this) && status != 0 && !isInvincible()) {
                cx = homeX;
                cy = homeY;
                return;
            }

            switch (status) {
                case 0: {
                    // A 1-in-80 roll per tick reruns chooseIdleState, which sends non-stationary
                    // types back to status 2.
                    if (Utlis.nextInt(80) == 0 || firstIdle) {
                        firstIdle = false;
                        chooseIdleState();
                    }
                    break;
                }
                case 2: {
                    // attackInterval is 1 or 3 here, so targeting runs every tick or every third
                    // tick.
                    if (!attacking && (attackInterval == 0 || (DataCenter.gI().gameTick % attackInterval) == 0)) {
                        pickNewTarget();
                    }
                    lastX = cx;
                    lastY = cy;

                    // Ground-dwelling types switch to status 7 when a ground tile is at their
                    // position; case 7 switches them back when there is none.
                    if (getTemplate().moveType == 9 || getTemplate().moveType == 11) {
                        if (Char.findGroundAt(cx, cy) != null) {
                            status = 7;
                        }
                    }
                    break;
                }
                case 7: {
                    if (!attacking && (attackInterval == 0 || (DataCenter.gI().gameTick % attackInterval) == 0)) {
                        pickNewTarget();
                    }
                    lastX = cx;
                    lastY = cy;

                    if (Char.findGroundAt(cx, cy) == null) {
                        status = 2;
                    }
                    break;
                }
                // previousStatus is the frame counter. Once it reaches the last index of animation
                // row 1, or the template has no animations, the step ends: grounded types return
                // to 2 and others pick an idle state; until then stepX and stepY are added each
                // tick.
                case 1: {
                    short oCX = cx;
                    short oCY = cy;

                    if (getTemplate().animations == null || previousStatus >= getTemplate().animations[1].length - 1) {

                        if (isGroundedType()) {
                            status = 2;
                        } else {
                            chooseIdleState();
                        }

                    } else {
                        cx += stepX;
                        if (getTemplate().moveType == 3) {
                            cy += stepY;
                        }
                    }

                    // The else-if chain corrects only one axis per tick. With homeX 200 and range
                    // 50, x is kept within 151 to 249 while y may reach 250 to 350 around a homeY
                    // of 300.
                    if (cx < homeX - getTemplate().range + 1) {
                        cx = (short) (homeX - getTemplate().range + 1);
                    }
                    else if (cy < homeY - getTemplate().range) {
                        cy = (short) (homeY - getTemplate().range);
                    }
                    else if (cx > (homeX + getTemplate().range - 1)) {
                        cx = (short) (homeX + getTemplate().range - 1);
                    }
                    else if (cy > (homeY + getTemplate().range)) {
                        cy = (short) (homeY + getTemplate().range);
                    }

                    // For types other than 3, a step that lands on a ground tile is undone.
                    if (getTemplate().moveType != 3) {
                        if (Char.findGroundAt(cx, cy) != null) {
                            cx = oCX;
                            cy = oCY;
                        }
                    }

                    lastX = cx;
                    lastY = cy;

                    break;
                }
                case 3: {
                    updateKnockback();
                    break;
                }
                case 5: {
                    updateFallOff();
                    break;
                }
            }

            // Types other than 3, 4, 9 and 11 move only horizontally, so y is pinned to homeY
            // except while dying or falling.
            if (getTemplate().moveType != 3 && getTemplate().moveType != 4 && getTemplate().moveType != 11 && getTemplate().moveType != 9) {
                if (status != 5 && status != 4) {
                    cy = homeY;
                    lastY = cy;
                }
            }

            // Drops are walked from the end so removing them does not shift the entries not yet
            // visited. Each gets moveTo from its stored spot toward the monster's current center
            // and is then handed to WorldScreen's actionStack.
            if (status == 5 || status == 4) {
                for (int i = effects.size() - 1; i >= 0; i--) {
                    ActorSprite sprite = (ActorSprite) effects.elementAt(i);
                    sprite.moveTo(sprite.targetX, sprite.targetY, getCenterX(), getCenterY());
                    effects.remove(sprite);
                    WorldScreen.getInstance().actionStack.addElement(sprite);
                }
            }

            // Stationary types are held at home except while stepping, in knockback or falling.
            if (status != 5 && status != 1 && status != 3 && isStationaryType()) {
                cx = homeX;
                cy = homeY;
            }

            // A shielded monster keeps its current frame, and with attackInterval 3 frames advance
            // every third tick.
            if (!shielded && (attackInterval == 0 || (DataCenter.gI().gameTick % attackInterval == 0))) {
                updateAnimation(attacking);
            }
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    /**
     * While marked, every 20th call adds a TimedEffect to nearbyEntities, counted in unusedByte.
     * It runs only at the end of pickNewTarget, so it is skipped while frozen or stationary.
     */
    private void trySpawnEffect() {
        if (marked) {
            unusedByte++;
            if (unusedByte >= 20) {
                unusedByte = 0;
                TimedEffect effect = new TimedEffect(this);
                nearbyEntities.addElement(effect);
            }
        }
    }

    /**
     * Moves cx out and back around startX; moveType 2 and phase 3 skip the motion. With
     * facingLeft, velX goes 2 then 4 (cx up 6, phase 1), then 2, 0, -2, -4 (phase 2). After that,
     * velX rises by one each tick until cx would reach startX, and there it snaps to startX in
     * phase 3.
     */
    private void updateKnockback() {
        try {
            if (getTemplate().moveType != 2 && jumpPhase != 3) {
                if (facingLeft) {
                    if (jumpPhase == 0) {
                        velX += 2;
                        cx += velX;
                        if (velX >= 4) {
                            jumpPhase = 1;
                        }
                    } else if (jumpPhase == 1) {
                        velX -= 2;
                        cx += velX;
                        if (velX < -3) {
                            jumpPhase = 2;
                        }
                    } else if (jumpPhase == 2) {
                        velX++;
                        if (cx + velX < startX) {
                            cx += velX;
                        } else {
                            cx = startX;
                            jumpPhase = 3;
                        }
                    }
                } else {
                    // The mirrored branch runs velX -2, -4, then -2, 0, 2, 4, 6. At 6 it enters
                    // phase 2 with velX reset to 0 and subtracts the growing velX until cx would
                    // pass startX.
                    if (jumpPhase == 0) {
                        velX -= 2;
                        cx += velX;
                        if (velX <= -4) {
                            jumpPhase = 1;
                        }
                    } else if (jumpPhase == 1) {
                        velX += 2;
                        cx += velX;
                        if (velX > 4) {
                            jumpPhase = 2;
                            velX = 0;
                        }
                    } else if (jumpPhase == 2) {
                        velX++;
                        if (cx - velX > startX) {
                            cx -= velX;
                        } else {
                            cx = startX;
                            jumpPhase = 3;
                        }
                    }
                }
            }

            // The hit effect is queued when the frame counter reaches half the row for the current
            // status; templates 219 and 220 are then hidden from render for 30 ticks. Any
            // exception, such as a missing row, ends the step without notice.
            if (previousStatus == getTemplate().animations[status].length / 2 && hitEffect != null) {
                WorldScreen.getInstance().actionQueue.add(hitEffect);
                if (templateId == 219 || templateId == 220) {
                    cooldown = 30;
                }

            }

        } catch (Exception e) {

        }
    }

    /**
     * Special bosses only count jumpPhase down, turning to status 4 when it reaches 0. Other
     * monsters follow an arc chosen by dir and end on targetX/targetY in status 4.
     */
    private void updateFallOff() {
        if (isSpecialBoss()) {
            jumpPhase--;
            if (jumpPhase == 0) {
                status = 4;
            }
        } else {
            // dir 3 moves 5 px right per tick. Over the first half of patrolRange fallSpeed drops
            // to at most -5 (rising), then grows by 3 up to 9 (falling) and is capped at targetY;
            // within 3 px of targetX it snaps and ends.
            if (dir == 3) {

                if (cx + 3 < targetX) {
                    if (cx - startX < patrolRange / 2) {
                        fallSpeed--;
                        if (fallSpeed < -5) {
                            fallSpeed = -5;
                        }
                        cy += fallSpeed;
                    } else {
                        fallSpeed += 3;
                        if (fallSpeed > 9) {
                            fallSpeed = 9;
                        }
                        cy += fallSpeed;
                        if (cy > targetY) {
                            cy = targetY;
                        }
                    }
                    cx += 5;
                    lastY = targetY;
                    lastX = cx;
                    return;
                } else {
                    cx = targetX;
                    lastX = targetX;
                    cy = targetY;
                    lastY = targetY;
                    status = 4;
                    return;
                }
            } else if (dir == 2) {

                // Mirror of dir 3 moving left, with the rise picking up speed by 2 per tick
                // instead of 1.
                if (cx - 3 > targetX) {
                    if (startX - cx < patrolRange / 2) {
                        fallSpeed -= 2;
                        if (fallSpeed < -5) {
                            fallSpeed = -5;
                        }
                        cy += fallSpeed;
                    } else {
                        fallSpeed += 3;
                        if (fallSpeed > 9) {
                            fallSpeed = 9;
                        }
                        cy += fallSpeed;
                        if (cy > targetY) {
                            cy = targetY;
                        }
                    }

                    cx -= 5;
                    lastY = targetY;
                    lastX = cx;
                    return;
                } else {
                    cx = targetX;
                    lastX = targetX;
                    cy = targetY;
                    lastY = targetY;
                    status = 4;
                    return;
                }
            } else if (dir == 1) {
                // Phase 0 lifts with a shrinking fallSpeed until it reaches -12, then phase 1
                // drops starting at 18, never slower than 2, drifting up to 2 px sideways per
                // tick. It snaps once the next step would reach targetY.
                if (jumpPhase == 0) {
                    cy += fallSpeed;
                    lastY += 2;
                    fallSpeed--;
                    if (fallSpeed <= -12) {
                        jumpPhase = 1;
                        fallSpeed = 18;
                        return;
                    }
                } else if (jumpPhase == 1) {
                    if (cy + fallSpeed < targetY) {
                        cy += fallSpeed;
                        lastY += fallSpeed / 2;
                        fallSpeed--;
                        if (fallSpeed < 2) {
                            fallSpeed = 2;
                        }

                        if (facingLeft) {
                            velX--;
                            if (velX < -2) {
                                velX = -2;
                            }
                        } else {
                            velX++;
                            if (velX > 2) {
                                velX = 2;
                            }
                        }
                        cx += velX;
                        lastX += velX;
                    } else {
                        cx = targetX;
                        lastX = targetX;
                        cy = targetY;
                        lastY = targetY;
                        status = 4;
                        return;
                    }
                }
            } else {
                // Phase 0 runs until fallSpeed reaches -8; phase 1 then moves upward from -12,
                // slowing toward -2, while lastY trails and never goes below targetY. It snaps
                // once the next step would pass targetY.
                if (jumpPhase == 0) {
                    cy += fallSpeed;
                    lastY -= 4;
                    fallSpeed--;
                    if (fallSpeed <= -8) {
                        jumpPhase = 1;
                        fallSpeed = -12;
                        return;
                    }
                } else if (jumpPhase == 1) {
                    if (cy + fallSpeed > targetY) {
                        cy += fallSpeed;
                        if (fallSpeed < -8) {
                            lastY += fallSpeed / 2;
                        } else {
                            lastY += fallSpeed << 1;
                        }

                        if (lastY < targetY) {
                            lastY = targetY;
                        }
                        fallSpeed++;
                        if (fallSpeed > -2) {
                            fallSpeed = -2;
                        }
                        if (facingLeft) {
                            velX--;
                            if (velX < -2) {
                                velX = -2;
                            }
                        } else {
                            velX++;
                            if (velX > 2) {
                                velX = 2;
                            }
                        }

                        cx += velX;
                        lastX += velX;
                        return;
                    } else {
                        cx = targetX;
                        lastX = targetX;
                        cy = targetY;
                        lastY = targetY;
                        status = 4;
                        return;
                    }
                }
            }
        }
    }

    /**
     * These two templates fade out in place while falling instead of following an arc.
     */
    public final boolean isSpecialBoss() {
        return (templateId == 240) || (templateId == 241);
    }

    /**
     * Starts knockback: the counters are cleared so updateKnockback and updateAnimation begin
     * fresh, and startX records where to return. The hit effect and its variant are picked at
     * random from the template's arrays, aimed at the attacker.
     */
    public final void onHitBy(Entity p) {
        status = 3;
        previousStatus = 0;
        jumpPhase = 0;
        fallSpeed = 0;
        velX = 0;
        startX = cx;
        setDir(p);
        hitEffect = new Projectile(getTemplate().hitEffectIds[Utlis.nextInt(getTemplate().hitEffectIds.length)], getCenterX(), getCenterY(),
                p,
                getTemplate().hitEffectVariants[Utlis.nextInt(getTemplate().hitEffectVariants.length)], 1);
        facingLeft = (cx > p.cx);
    }

    /**
     * Statuses 4 and 6 keep their last frame. The counter is incremented before use and wraps to 0
     * at the end of a row. Statuses 1 and 5 loop row 1, and the end of a knockback row returns the
     * monster to idle.
     */
    private void updateAnimation(boolean attacking) {
        try {
            if (status == 4 || status == 6) {
                return;
            }

            previousStatus++;

            if ((status == 1) || (status == 5)) {
                if (previousStatus >= getTemplate().animations[1].length) {
                    previousStatus = 0;
                }
                frame = getTemplate().animations[1][previousStatus];
                return;
            }

            // Attacking cancels targeting: status 2 restarts at frame 0 in status 0.
            if (attacking) {
                if (status == 2) {
                    previousStatus = 0;
                    status = 0;
                }
            }

            if (animVariant > 0) {
                if (previousStatus >= getTemplate().animations[animVariant].length) {
                    previousStatus = 0;
                    animVariant = -1;

                    if (status == 3) {
                        chooseIdleState();
                    }
                }
            } else if (previousStatus >= getTemplate().animations[status].length) {
                previousStatus = 0;

                if (status == 3) {
                    chooseIdleState();
                }
            }

            // With more than four animation rows, knockback plays a row picked at random from row
            // 3 onward and keeps it until that row runs out. Index errors are swallowed and the
            // previous frame stays.
            if (status == 3 && getTemplate().animations.length > 4) {
                if (animVariant == -1) {
                    animVariant = (byte) (status + Utlis.nextInt(getTemplate().animations.length - status));
                }

                frame = getTemplate().animations[animVariant][previousStatus];
            } else {
                frame = getTemplate().animations[status][previousStatus];
            }
        } catch (Exception e) {

        }
    }

    /**
     * Frozen monsters do not move. Once the monster stands on its target, a roll of 0 to 9 picks
     * one of nine points on a 3x3 grid of home plus or minus range, and 9 means idle. With home
     * (200,300), range 50 and a roll of 2, the target is (250,250).
     */
    private void pickNewTarget() {
        if (freezeTicks > 0) {
            return;
        }

        if (isStationaryType()) {
            status = 0;
            return;
        }

        if (cx == targetX && cy == targetY) {
            int rand = Utlis.nextInt(10);

            if (isGroundedType()) {
                rand = 9;
            }

            short oldY = targetY;

            switch (rand) {
                case 0: {
                    targetX = (short) (homeX - getTemplate().range);
                    targetY = (short) (homeY - getTemplate().range);
                    break;
                }
                case 1: {
                    targetX = (short) homeX;
                    targetY = (short) (homeY - getTemplate().range);
                    break;
                }
                case 2: {
                    targetX = (short) (homeX + getTemplate().range);
                    targetY = (short) (homeY - getTemplate().range);
                    break;
                }
                case 3: {
                    targetX = (short) (homeX - getTemplate().range);
                    targetY = (short) homeY;
                    break;
                }
                case 4: {
                    targetX = (short) homeX;
                    targetY = (short) homeY;
                    break;
                }
                case 5: {
                    targetX = (short) (homeX + getTemplate().range);
                    targetY = (short) homeY;
                    break;
                }
                case 6: {
                    targetX = (short) (homeX - getTemplate().range);
                    targetY = (short) (homeY + getTemplate().range);
                    break;
                }
                case 7: {
                    targetX = (short) homeX;
                    targetY = (short) (homeY + getTemplate().range);
                    break;
                }
                case 8: {
                    targetX = (short) (homeX + getTemplate().range);
                    targetY = (short) (homeY + getTemplate().range);
                    break;
                }
                case 9: {
                    status = 0;
                    break;
                }
            }

            // Types other than 3 keep their old y and probe x in 5 px steps toward the target,
            // stopping one step before a ground tile. With cx 200, targetX 250 and ground at 215,
            // the probes are 205, 210 and 215, and the target becomes 210. Template 208 moves 10
            // px and stops.
            if (getTemplate().moveType != 3) {
                targetY = oldY;

                short tempX = cx;

                // Each do-while takes at least one step, so a target equal to cx becomes cx + 5.
                if (targetX < cx) {
                    do {
                        tempX -= 5;
                        if (templateId == 208) {
                            tempX -= 5;
                            break;
                        }

                        if (Char.findGroundAt(tempX, targetY) != null) {
                            tempX += 5;
                            break;
                        }
                    } while (tempX > targetX);
                } else {
                    do {
                        tempX += 5;
                        if (templateId == 208) {
                            tempX += 5;
                            break;
                        }

                        if (Char.findGroundAt(tempX, targetY) != null) {
                            tempX -= 5;
                            break;
                        }
                    } while (tempX < targetX);
                }
                targetX = tempX;
            }
        } else {
            // Not yet arrived: template 207 steps every 5th tick, moveType 1 every 2nd tick and
            // every other type every tick.
            if (templateId == 207) {
                if ((DataCenter.gI().gameTick % 5) == 0) {
                    moveTowardTarget();
                }
            } else if ((getTemplate().moveType == 1)) {
                if ((DataCenter.gI().gameTick % 2) == 0) {
                    moveTowardTarget();
                }
            } else if (getTemplate().moveType != 1) {
                moveTowardTarget();
            }
        }

        trySpawnEffect();
    }

    /**
     * Moves up to speed pixels per axis without overshooting; with speed 3, cx 100 and target 98,
     * cx goes to 97 and is clamped to 98. Moving left sets dir 3 and moving right sets dir 2,
     * while vertical motion leaves dir unchanged.
     */
    private void moveTowardTarget() {
        if (cx > targetX) {
            cx -= speed;
            if (cx < targetX) {
                cx = targetX;
            }
            dir = 3;
        } else if (cx < targetX) {
            cx += speed;
            if (cx > targetX) {
                cx = targetX;
            }
            dir = 2;
        }

        if (cy > targetY) {
            cy -= speed;
            if (cy < targetY) {
                cy = targetY;
            }
        } else if (cy < targetY) {
            cy += speed;
            if (cy > targetY) {
                cy = targetY;
            }
        }
    }

    @Override
    public void render(CanvasRenderer g2) {
        // Nothing is drawn during a quest dialogue, in renderMode 2 or while cooldown is positive.
        if (Utlis.isQuestDialogueActive() || renderMode == 2 || cooldown > 0) {
            return;
        }

        // Brand 8 swaps templates, so the size is refreshed from the current one each frame.
        if (brandId == 8) {
            width = getTemplate().width;
            height = getTemplate().height;
        }

        if (status != 4 && status != 6) {

            if (getTemplate().frames == null) {
                return;
            }

            if (renderMode == 1) {
                g2.setAlpha(40);
            }

            AnimationFrame f2 = getTemplate().frames[frame];
            // Only one tint applies: slowed wins over burning, and burning over marked or
            // shielded.
            if (slowed) {
                g2.setTintColor(0xBEFBFE16);
            } else if (burning) {
                g2.setTintColor(0xDCB23776);
            } else if (marked || shielded) {
                g2.setTintColor(0xF043BAFE);
            }

            for (int i = 0; i < f2.parts.length; i++) {


                short id = f2.parts[i].spriteId;
            
                // A frozen monster shows one of two fixed sprites at its home point in place of
                // each part, switching between them on the 7th to 11th tick of every 12.
                if (freezeTicks > 0) {
                    int iceFrame = 3920;
                    if ((DataCenter.gI().gameTick % 12) > 6) {
                        iceFrame = 5088;
                    }
                    SpriteDrawer.drawSprite(g2, iceFrame, 0, homeX, homeY, 33);
                } else if (isSpecialBoss() && status == 5) {
                    // The fade follows the countdown: jumpPhase 10 gives 2 × 15 = 30, and
                    // jumpPhase 20 gives 75, capped to 48.
                    int alpha = (jumpPhase / 4) * 15;
                    if (alpha > 48) {
                        alpha = 48;
                    }

                    // When facing right, the part's x offset is mirrored and the alternate
                    // rotation mapping is used.
                    if (isFacingRight()) {
                        SpriteDrawer.drawSpriteAlpha(g2, id, Utlis.getRotationAngleAlt(f2.parts[i].transform),
                                cx - f2.parts[i].offsetX, cy + f2.parts[i].offsetY,
                                alpha);
                    } else {
                        SpriteDrawer.drawSpriteAlpha(g2, id, Utlis.getRotationAngle(f2.parts[i].transform),
                                cx + f2.parts[i].offsetX, cy + f2.parts[i].offsetY,
                                alpha);
                    }
                } else {

                    if (isFacingRight()) {
                        SpriteDrawer.drawSprite(g2, id, Utlis.getRotationAngleAlt(f2.parts[i].transform),
                                cx - f2.parts[i].offsetX, cy + f2.parts[i].offsetY,
                                33);
                    } else {
                        SpriteDrawer.drawSprite(g2, id, Utlis.getRotationAngle(f2.parts[i].transform),
                                cx + f2.parts[i].offsetX, cy + f2.parts[i].offsetY,
                                33);
                    }
                }
            }
            // Alpha and tint are reset so the next entity is drawn without them.
            g2.alpha = 1.0F;
            g2.resetTint();

        }
    }
    
    /**
     * The bounds update clamps to: home plus or minus template range, cast to short.
     */
    private short getMinX() {
        return (short) (homeX - getTemplate().range);
    }
    private short getMaxX() {
        return (short) (homeX + getTemplate().range);
    }
    private short getMinY() {
        return (short) (homeY - getTemplate().range);
    }
    private short getMaxY() {
        return (short) (homeY + getTemplate().range);
    }
    
    @Override
    public String getName() {
        if (getTemplate() != null) {
            return getTemplate().name;
        }
        return "";
    }

    @Override
    public String getSubType() {
        // maxHp above 1,000,000 is shown in thousands: 2,500,000 gives "2500k", as in
        // "1200/2500k". A maxHp of 0 or less gives an empty string.
        if (maxHp > 0) {
            String maxHP_str = "" + maxHp;
            if (maxHp > 1000000) {
                maxHP_str = (maxHp / 1000) + "k";
            }

            return hp + "/" + maxHP_str;
        }
        return "";
    }

    @Override
    public String getType() {
        // exp 1,500,000 at level 12 gives "Lv: 12 + 1500k Exp"; with no exp, only the level is
        // shown.
        if (exp > 0) {
            String exp_str = "" + exp;
            if (exp > 1000000) {
                exp_str = (exp / 1000) + "k";
            }

            return "Lv: " + level + " + " + exp_str + " Exp";
        }
        return "Lv: " + level;
    }

    /**
     * Scales a bar width by hp/maxHp, multiplying in long so a large hp cannot overflow int, and
     * clamps the result to 0 through value. With value 44, hp 500 and maxHp 2000, it returns 11;
     * maxHp 0 returns value, a full bar.
     */
    public final int scaleByHp(int value) {
        if (maxHp == 0) {
            return value;
        }
        long ret = 0;
        try {
            ret = ((value * (long) hp) / maxHp);
            if (ret > value) {
                ret = value;
            }
        } catch (Exception exception) {
        }
        if (ret < 0L) {
            ret = 0L;
        }
        return (int) ret;
    }

    public final int getNextElement() {
        // Cycles 1→2→3→4→5→1; any other value gives 0. getPrevElement walks the same cycle
        // backward.
        switch (idxKiemLoaiDung) {
            case 1: {
                return 2;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 4;
            }
            case 4: {
                return 5;
            }
            case 5: {
                return 1;
            }
        }
        return 0;
    }

    public final int getPrevElement() {
        switch (idxKiemLoaiDung) {
            case 1: {
                return 5;
            }
            case 2: {
                return 1;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 3;
            }
            case 5: {
                return 4;
            }
        }
        return 0;
    }

    private boolean isTypeGroupA() {
        return templateId == 94 || templateId == 95 || templateId == 98 || templateId == 100 || templateId == 240;
    }

    private boolean isTypeGroupB() {
        return templateId == 99 || templateId == 101 || templateId == 102 || templateId == 103 || templateId == 241;
    }

    /**
     * False when invincible, or on a map of type 6 when side is 1 and the monster is in group A,
     * or side is 2 and it is in group B.
     */
    public final boolean canBeAttacked() {
        return !isInvincible()
                && ((WorldScreen.getInstance().getMapTemplate().mapType != 6) || (WorldScreen.getInstance().side != 1) || !isTypeGroupA())
                && ((WorldScreen.getInstance().getMapTemplate().mapType != 6) || (WorldScreen.getInstance().side != 2) || !isTypeGroupB());
    }

    /**
     * Draws everything above the head: labels and an HP bar chosen by brand or moveType, a custom
     * title, buff icons, the target marker and the speech bubble. offset tracks how far above the
     * head the next layer goes.
     */
    @Override
    public void renderShadow(CanvasRenderer g2) {
        if (hidden) {
            return;
        }
        short loc_h = height;
        if (brandId == 8) {
            loc_h = getTemplate().height;
        }

        if (status == 4) {
            return;
        }

        if (status == 6) {
            return;
        }

        // Draw special text    
        int offset = 25;
        if (getTemplate().moveType == 9) {
            int dyText = cy - loc_h - 10;
            mFont.drawTextWithOutline(mFont.fontLarge, g2, getTemplate().name, cx, dyText, 0x2, 0xFFFFFFFF, 0xFF000000);
        } else if (getTemplate().moveType == 10) {
            offset = 15;
            if (WorldScreen.getInstance().target != null && WorldScreen.getInstance().target.equals(this)) {
                int dyText = cy - loc_h - 8;
                mFont.drawTextWithOutline(mFont.fontLarge, g2, getTemplate().name, cx, dyText, 0x2, 0xFF01FEE9, 0xFF000000);
                offset = 23;
            }
        } else if (brandId == 1) {
            offset = 35;
            mFont.drawTextWithOutline(mFont.fontLarge, g2, Caption.ia, cx, cy - loc_h - 18, 2, 0xFF0088FF, 0xFF000000);
            // HP
            g2.setOpaqueTint(0xFF000000);
            g2.drawSolidRect(cx - 23, cy - loc_h - 9, 46, 6);
            g2.setOpaqueTint(0xFFFF0000);
            g2.drawSolidRect(cx - 22, cy - loc_h - 8, scaleByHp(44), 4);
        } else if (brandId == 2) {
            offset = 35;
            mFont.drawTextWithOutline(mFont.fontLarge, g2, Caption.ib, cx, cy - loc_h - 18, 2, 0xFFCC00FF, 0xFF000000);
            // HP
            g2.setOpaqueTint(0xFF000000);
            g2.drawSolidRect(cx - 27, cy - loc_h - 10, 54, 7);
            g2.setOpaqueTint(0xFFFF0000);
            g2.drawSolidRect(cx - 26, cy - loc_h - 9, scaleByHp(52), 5);

        } else if (brandId == 8) {
            offset = 35;
            int dyText = cy - loc_h - 18;
            String mobName = (customTitle != null && customTitle.length() > 0) ? customTitle : getTemplate().name;
            mFont.drawTextWithOutline(mFont.fontLarge, g2, mobName, cx, dyText, 0x2, 0xFFB1FA02, 0xFF000000);

            // HP
            g2.setOpaqueTint(0xFF000000);
            g2.drawSolidRect(cx - 27, cy - loc_h - 10, 54, 7);
            g2.setOpaqueTint(0xFFFF0000);
            g2.drawSolidRect(cx - 26, cy - loc_h - 9, scaleByHp(52), 5);
        } else if (brandId == 7) {
            offset = 35;
            int dyText = cy - loc_h - 19;
            String mobName = (customTitle != null && customTitle.length() > 0) ? customTitle : getTemplate().title;
            mFont.drawTextWithOutline(mFont.fontLarge, g2, mobName, cx, dyText, 0x2, 0xFFB1FA02, 0xFF000000);

            // HP
            g2.setOpaqueTint(0xFF000000);
            g2.drawSolidRect(cx - 23, cy - loc_h - 12, 46, 6);
            g2.setOpaqueTint(0xFFFF0000);
            g2.drawSolidRect(cx - 22, cy - loc_h - 11, scaleByHp(44), 4);
        } else if (brandId == 3 || brandId == 9) {
            offset = 40;
            int dyText = cy - loc_h - 25;
            mFont.drawTextWithOutline(mFont.fontLarge, g2, getTemplate().title, cx, dyText, 0x2, 0xFF00FD0C, 0xFF000000);
            int dyText2 = cy - loc_h - 15;
            String mobName = (customTitle != null && customTitle.length() > 0) ? customTitle : getTemplate().name;

            mFont.drawTextWithOutline(mFont.fontLarge, g2, mobName, cx, dyText2, 0x2, 0xFFFFFFFF, 0xFF000000);

            // HP
            g2.setOpaqueTint(0xFF000000);
            g2.drawSolidRect(cx - 15, cy - loc_h - 8, 30, 4);
            g2.setOpaqueTint(0xFFFF0000);
            g2.drawSolidRect(cx - 14, cy - loc_h - 7, scaleByHp(28), 2);
        } else if (brandId > 0) {
            offset = 20;
            // HP
            g2.setOpaqueTint(0xFF000000);
            g2.drawSolidRect(cx - 23, cy - loc_h - 9, 46, 6);
            g2.setOpaqueTint(0xFFFF0000);
            g2.drawSolidRect(cx - 22, cy - loc_h - 8, scaleByHp(44), 4);
        } else {
            // HP
            g2.setOpaqueTint(0xFF000000);
            g2.drawSolidRect(cx - 15, cy - loc_h - 8, 30, 4);
            g2.setOpaqueTint(0xFFFF0000);
            g2.drawSolidRect(cx - 14, cy - loc_h - 7, scaleByHp(28), 2);
        }
        short dy = cy;
        // The custom title is drawn here only for brand 0; the other brands use it in their own
        // label.
        if (customTitle != null && customTitle.length() > 0 && brandId == 0) {
            offset = 35;
            WorldScreen.getInstance().moving = true;
            if (templateId == 293 || templateId == 294) {
                mFont.drawTextWithOutline(mFont.fontLarge, g2, getTemplate().name + " " + customTitle, cx, cy - loc_h - 18, 2, 0xFFFFFFFF, 0xFF000000);
            } else {
                if (templateId == 221) {
                    mFont.drawTextWithOutline(mFont.fontLarge, g2, customTitle + Caption.id, cx, cy - loc_h - 18, 2, 0xFFFFFFFF, 0xFF000000);
                } else {
                    mFont.drawTextWithOutline(mFont.fontLarge, g2, customTitle, cx, cy - loc_h - 18, 2, 0xFFFFFFFF, 0xFF000000);
                }
            }
        }

        // draw buffs

        Vector bef = new Vector();
        for (int i = 0; i < buffs.size(); i++) {
            CharEffect d = (CharEffect) buffs.elementAt(i);

            if (d.isVisible()) {
                bef.add(d);
            }
        }

        if (bef.size() > 0) {
            // Icons are spaced 17 px apart and centered on cx: for three icons, start is -17 and
            // the x offsets are -24, -7 and 10.
            int start = -((bef.size() - 1) * (17)) / 2;
            for (int i = 0; i < bef.size(); i++) {
                CharEffect d = (CharEffect) bef.elementAt(i);

                if (d.isVisible()) {
                    int bias = start - 7 + (i * (17));
                    int dx = cx + bias;
                    int dy2 = cy - loc_h - offset - 5;
                    Char.gI();
                    d.paint(g2, dx, dy2);
                }
            }
            // Raises the target marker above the icon row.
            offset += 16;
        }

        // The shared camera marker is moved onto the selected monster before it is drawn.
        if (WorldScreen.getInstance().target != null && WorldScreen.getInstance().target.equals(this)) {
            int dyText = cy - loc_h - offset;
            
            WorldScreen.getInstance().cameraPoint.setXY(cx, dyText + 6);
            WorldScreen.getInstance().cameraPoint.render(g2);
        }

        if (speechBubble != null) {
            speechBubble.draw(g2);
        }

    }

    @Override
    public int getFrameIndex() {
        return 3;
    }

}
