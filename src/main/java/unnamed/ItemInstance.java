/*
 * Holds one inventory item: its template index, enhancement level, currency amounts, expiry, and a
 * semicolon-joined string of serialized options. It also draws the item and answers rule queries
 * about it. readFrom fills the fields from a Packet in a fixed order. Most queries look up the
 * ItemTemplate through getTemplate and re-parse subItemData into fresh ItemOption objects through
 * getSubItems on every call, so option changes only last once they are written back as a string,
 * as setEnhanceLevel does. render derives a display level and draws a glow sprite, the icon and a
 * wing overlay, whose animation and effect id updateWingEffect picks from that level. Wing
 * animation parameters live in a static table that loadWingData must fill before getWingAnimation
 * finds anything.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class ItemInstance implements Cloneable {
    /**
     * Single comparator created in the static block and shared by every caller.
     */
    public static PriorityComparator shared;
    /**
     * Raw table keyed by Integer animation id and holding WingAnimation values; it is replaced
     * wholesale by each loadWingData call.
     */
    private static Hashtable wingAnimations;
    public int slotPriority;
    public int templateId;
    /**
     * Read through getUseCount, which reports 1 whenever the stored value is zero or negative.
     */
    private int useCount;
    public int storageIndex;
    public int ownerId;
    /**
     * Frame offset from 0 to 5, added to effectId when the glow sprite is drawn; render advances
     * it once every third game tick.
     */
    private int animFrame;
    /**
     * Base sprite id of the glow; render draws the glow only when this is above 0, so -1 means
     * none.
     */
    private int effectId;
    /**
     * Index into DataCenter's DataNameClass for getName; set matching and setEffectFromType also
     * compare or switch on it.
     */
    public byte nameIndex;
    /**
     * -1 marks an item without expiry. Other values are read as milliseconds: as a duration in
     * getRemainingTimeText, and as a point in time compared with Utlis.time() in
     * calculateSetBonus.
     */
    public long expireTime;
    /**
     * Options serialized one after another and joined with ';'. An empty string makes getSubItems
     * return null.
     */
    public String subItemData;
    /**
     * The six amounts below are checked in one fixed order (gold, silver, copper, token, point,
     * gem) by getAmount, getCurrencyType and getAmountText, and the first positive amount wins.
     */
    public int copperAmount;
    public int tokenAmount;
    public int goldAmount;
    public int silverAmount;
    public int gemAmount;
    public int pointAmount;
    public int reservedA;
    public int reservedB;
    /**
     * render overwrites this for several templates, so the value it computes stays in the instance
     * after drawing.
     */
    public byte enhanceLevel;
    public boolean premium;
    /**
     * Created lazily by updateWingEffect and set back to null when the level drops to 0 or below.
     */
    private FloatingText2 wingEffect;
    /**
     * Scratch copy of the partner types, reassigned on every countEquippedMatches call.
     */
    private int[] partnerSlots;
    public int extraCount;
    /**
     * When set, render jitters the plain icon instead of drawing it still.
     */
    public boolean shaking;
    private int shakeOffset;

    /**
     * Clears the table first, so a reload replaces the earlier entries instead of merging with
     * them. The wire layout is a byte count, then for each entry a short id, an int speed and an
     * int offset. A negative count reads nothing. If reading throws, the entries already read
     * stay, and only the message is printed.
     */
    public static void loadWingData(Packet packet) {
        try {
            wingAnimations.clear();

            byte count = packet.readByte();
            for (int i = 0; i < count; i++) {
                short animId = packet.readShort();
                int speed = packet.readInt();
                int offset = packet.readInt();

                WingAnimation animation = new WingAnimation(animId, speed, offset);
                // The key is widened to int so it boxes as an Integer; a Short key would never
                // equal the Integer that getWingAnimation looks up.
                wingAnimations.put((int)animId, animation);
            }

        } catch (Exception e) {
            System.out.println("[WING] Error loading wing animation data: " + e.getMessage());
        }
    }

    public static WingAnimation getWingAnimation(int animId) {
        // Returns null for an unknown id or before any data has been loaded.
        return (WingAnimation) wingAnimations.get(animId);
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the wingEffect and partnerSlots
     * references with the source. If cloning throws, the error is logged and null is returned.
     */
    public final ItemInstance copy() {
        try {
            return (ItemInstance)super.clone();
        }
        catch (Exception e) {
            Utlis.println(e);
            return null;
        }
    }

    /**
     * Sets the shared defaults: no storage slot, no effect, no expiry, no options, and a random
     * starting animation frame. templateId stays 0.
     */
    public ItemInstance() {
        storageIndex = -1;
        effectId = -1;
        expireTime = -1L;
        subItemData = "";
        animFrame = Utlis.nextInt(6);
    }

    public ItemInstance(final int templateId) {
        storageIndex = -1;
        effectId = -1;
        expireTime = -1L;
        subItemData = "";
        this.templateId = templateId;
        animFrame = Utlis.nextInt(6);
    }

    public ItemInstance(final int templateId, final boolean premium) {
        storageIndex = -1;
        effectId = -1;
        expireTime = -1L;
        subItemData = "";
        // The short cast keeps only the low 16 bits as a signed value, so ids above 32767 become
        // negative, and getTemplate treats those as having no template.
        this.templateId = (short)templateId;
        this.premium = premium;
        animFrame = Utlis.nextInt(6);
    }

    public ItemInstance(final int templateId, final boolean premium, final int useCount) {
        storageIndex = -1;
        effectId = -1;
        expireTime = -1L;
        subItemData = "";
        this.templateId = (short)templateId;
        this.premium = true;
        this.useCount = useCount;
        animFrame = Utlis.nextInt(6);
    }

    public final String getName() {
        // nameIndex is a byte, so values above 127 arrive negative and the array index throws.
        return DataCenter.gI().DataNameClass[nameIndex].name;
    }

    /**
     * Runs once per frame. It first fixes enhanceLevel from the template, then advances the frame
     * counter. It then draws the scaled region, the glow behind the icon for levels 17 and up, the
     * icon, the wing, and the glow in front for levels below 17. Hue is switched on and off around
     * each layer.
     */
    public final void render(final CanvasRenderer renderer) {
        short itemIcon = 0;
        if (getTemplate() != null) {
            itemIcon = getTemplate().idIcon;
            // Type 12 templates get a fixed level per template id. A type 12 id not listed keeps
            // whatever level it already had.
            if (getTemplate().type == 12) {
                switch (templateId) {
                    case 124:
                        enhanceLevel = 18;
                        break;
                    case 125:
                        enhanceLevel = 2;
                        break;
                    case 126:
                        enhanceLevel = 3;
                        break;
                    case 127:
                        enhanceLevel = 10;
                        break;

                    case 128:
                        enhanceLevel = 5;
                        break;

                    case 129:
                        enhanceLevel = 8;
                        break;
                    case 130:
                        enhanceLevel = 10;
                        break;

                    case 131:
                        enhanceLevel = 12;
                        break;
                    case 132:
                        enhanceLevel = 14;
                        break;
                    case 133:
                        enhanceLevel = 16;
                        break;
                    case 535:
                        enhanceLevel = 17;
                        break;
                    case 345:
                        enhanceLevel = 19;
                        break;
                }
            }
            else if (getTemplate().type == 13) {
                // Type 13 level is the sum of the second value of the first two options divided by
                // 200. For example, 1500 + 1700 = 3200 gives level 16. The loop assumes at least
                // two options. With no options, the level resets to 0.
                final ItemOption[] subOptions = getSubItems();
                int totalBonus = 0;
                if (subOptions != null) {
                    if (templateId == 811) {
                        // Template 811 switches to another icon once its first option's maximum
                        // reaches 1600.
                        if (subOptions[0].getMax() >= 1600) {
                            itemIcon = 1095;
                        }
                    }
                    // level is derived from the sum of the first two option values
                    for (int i = 0; i < 2; ++i) {
                        totalBonus += subOptions[i].n[1];
                    }
                }
                enhanceLevel =(byte)(totalBonus / 200);
            }
            else if (getTemplate().id == 570) {
                enhanceLevel = 4;

            }
            else if (getTemplate().id == 237) {
                enhanceLevel = 8;

            }
            else if (getTemplate().id == 703) {
                enhanceLevel = 12;

            }
            else if (getTemplate().id == 284 || getTemplate().id == 871) {
                enhanceLevel = 16;
            } else if ( (getTemplate().id == 1006 || getTemplate().id == 1007 || getTemplate().id == 1008
                          || getTemplate().id == 1009 || getTemplate().id == 1010 || getTemplate().id == 1011
                          || getTemplate().id == 1012) && enhanceLevel == 0) {
                enhanceLevel = 16;
            }
        }

        // With a tick every call, the frame runs 0,0,0,1,1,1 and so on, and wraps from 5 back to
        // 0.
        if (DataCenter.gI().gameTick % 3 == 0) {
            ++animFrame;
            if (animFrame > 5) {
                animFrame = 0;
            }
        }

        // A NaN hue means the level has no colour. Level 19 still gets the effect, and it falls
        // back to hue 10.
        final float hueValue = ColorPalette.getHue(enhanceLevel);
        final boolean hasHue = !Float.isNaN(hueValue);
        final boolean isTier19 = enhanceLevel == 19;
        final boolean hasEffect = hasHue || isTier19;
        final float defaultHue = hasHue ? hueValue : 10.0F;

        // Drawn before any hue is set, so the shader never tints it.
        GraphicsUtil.drawScaledRegion(renderer, -5, 0, -12, -13, 25, 25);

        // The hue wraps only the behind-glow and is cleared before the icon, so the icon itself is
        // drawn unshaded.
        if (hasEffect) {
            renderer.setHue(defaultHue);
        }

        // high tiers draw the effect behind the icon
        if (effectId > 0 && isWearable() && enhanceLevel >= 17) {
            SpriteDrawer.drawSprite(renderer, effectId + animFrame, 0, -14, -15, 0);
        }

        if (hasEffect) {
            renderer.clearShader();
        }

        if (getTemplate() != null) {
            // For template 435 at level 17 and up, and template 48 at level 8 and up, a
            // level-specific sprite is drawn in place of the normal icon. Because the branches
            // test the levels from highest down, level 21 uses the level-20 sprite.
            if (templateId == 435 && enhanceLevel >= 20) {
                SpriteDrawer.drawSprite(renderer, 12000, 0, 0, 0, 3);
            }
            else if (templateId == 435 && enhanceLevel == 19) {
                SpriteDrawer.drawSprite(renderer, 9999, 0, 0, 0, 3);
            }
            else if (templateId == 435 && enhanceLevel == 18) {
                SpriteDrawer.drawSprite(renderer, 1021, 0, 0, 0, 3);

            }
            else if (templateId == 435 && enhanceLevel == 17) {
                SpriteDrawer.drawSprite(renderer, 964, 0, 0, 0, 3);

            }
            else if (templateId == 48 && enhanceLevel >= 8) {
                SpriteDrawer.drawSprite(renderer, 100, 0, 0, 0, 3);

            }
            else if (shaking) {
                // jitter the icon by one pixel for a few ticks out of every 40
                if (DataCenter.gI().gameTick % 40 <= 5) {
                    // A new Random is made each time, so during the six ticks where tick % 40 is 0
                    // to 5 the offset flips randomly between -1 and 1. It is applied to both x and
                    // y, so the icon moves diagonally.
                    shakeOffset = new Random().nextBoolean() ? -1 : 1;
                } else {
                    shakeOffset = 0;
                }
                SpriteDrawer.drawSprite(renderer, itemIcon, 0, 0 + shakeOffset, 0 + shakeOffset, 3);

            } else {
                SpriteDrawer.drawSprite(renderer, itemIcon, 0, 0, 0, 3);
            }
        }


        // The hue is turned back on so that the wing and the front glow below are tinted.
        if (hasEffect) {
            renderer.setHue(defaultHue);
        }

        // Must run before the two checks below, because it sets effectId and may null wingEffect
        // for the current level.
        updateWingEffect();

        if (effectId > 0 && isWearable() && enhanceLevel < 17) {
            SpriteDrawer.drawSprite(renderer, effectId + animFrame, 0, -14, -15, 0);
        }

        if (wingEffect != null) {
            wingEffect.update();
            // Only levels 8 and 9 get the extra tint, and it is reset right after the wing so it
            // does not carry over.
            if(enhanceLevel < 10 && enhanceLevel >= 8) {
                renderer.setTintColor(-93738);
            }
            wingEffect.draw(renderer, 0, 0);
            if(enhanceLevel < 10 && enhanceLevel >= 8) {
                renderer.resetTint();
            }
        }

        // Clears the shader so drawing after this item is not tinted.
        if (hasEffect) {
            renderer.clearShader();
        }
        }

        /**
         * Maps level bands to a wing animation and an effect id. A level of 0 or below drops the
         * wing and sets effectId to -1, so nothing is drawn, and a new FloatingText2 is built on
         * the next call. Levels 1 to 3 set only effectId and keep the animation id given at
         * construction.
         */
        private void updateWingEffect() {
        if (wingEffect == null) {
            wingEffect = new FloatingText2(0, 0, 0, -1);
        }

        // Bands chosen by level. For example, level 13 falls in 12 to 13 and picks animation 222
        // with effect 3566, and level 25 falls in 18 and up and picks 249 with 6588. Every branch
        // sets effectId.
        if (enhanceLevel > 0 && enhanceLevel <= 3) {
            effectId = 3375;
        } else if (enhanceLevel >= 4 && enhanceLevel <= 7) {
                    wingEffect.animationId = 224;
            effectId = 3554;
        }
        else if (enhanceLevel >= 8 && enhanceLevel <= 11) {
                    wingEffect.animationId = 223;
            effectId = 3560;
        }
        else if (enhanceLevel >= 12 && enhanceLevel <= 13) {
                    wingEffect.animationId = 222;
            effectId = 3566;
        }
        else if (enhanceLevel >= 14 && enhanceLevel <= 15) {
            wingEffect.animationId = 221;
            effectId = 3578;
        } else if (enhanceLevel == 16) {
            wingEffect.animationId = 220;
            effectId = 3572;
        }
        else if (enhanceLevel == 17) {
            wingEffect.animationId = 252;
            effectId = 7021;
        }
        else if (enhanceLevel >= 18) {
            wingEffect.animationId = 249;
            effectId = 6588;
        } else {
            wingEffect = null;
            effectId = -1;
        }
    }

    /**
     * Maps nameIndex 1 to 5 onto the effect ids that updateWingEffect uses for the level bands, in
     * reverse order: 5 gives the 4 to 7 band's 3554 and 1 gives level 16's 3572. Every other index
     * clears the effect. updateWingEffect rewrites effectId on each render, so this value lasts
     * only until the next draw.
     */
    public final void setEffectFromType() {
        switch (nameIndex) {
            case 5: {
                effectId = 3554;
                break;
            }
            case 4: {
                effectId = 3560;
                break;
            }
            case 3: {
                effectId = 3566;
                break;
            }
            case 2: {
                effectId = 3578;
                break;
            }
            case 1: {
                effectId = 3572;
                break;
            }
            default: {
                effectId = -1;
                break;
            }
        }
    }

    /**
     * Returns the two other item types that form a trio with this one. The trios are {0,3,4},
     * {2,7,8} and {5,6,9}, and each member lists the other two. Type 1 and all other types get
     * null.
     */
    private int[] getPartnerIndexes() {
        switch (getTemplate().type) {
            case 0: {
                return new int[] { 3, 4 };
            }
            case 2: {
                return new int[] { 7, 8 };
            }
            case 3: {
                return new int[] { 0, 4 };
            }
            case 4: {
                return new int[] { 0, 3 };
            }
            case 5: {
                return new int[] { 6, 9 };
            }
            case 6: {
                return new int[] { 5, 9 };
            }
            case 7: {
                return new int[] { 2, 8 };
            }
            case 8: {
                return new int[] { 2, 7 };
            }
            case 9: {
                return new int[] { 6, 5 };
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Slot 0 searches arrItemBody and any other slot searches arrItemBody2. It returns the first
     * equipped item whose template type matches, or null.
     */
    private static ItemInstance findEquippedItem(final int itemType, final int slot, final Char character) {
        if (slot == 0) {
            for (int i = 0; i < character.arrItemBody.length; ++i) {
                if (character.arrItemBody[i] != null && character.arrItemBody[i].getTemplate().type == itemType) {
                    return character.arrItemBody[i];
                }
            }
        }
        else {
            for (int i = 0; i < character.arrItemBody2.length; ++i) {
                if (character.arrItemBody2[i] != null && character.arrItemBody2[i].getTemplate().type == itemType) {
                    return character.arrItemBody2[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns the first positive amount in precedence order. An item with both gold and gems
     * reports only the gold.
     */
    public final int getAmount() {
        if (goldAmount > 0) {
            return goldAmount;
        }
        if (silverAmount > 0) {
            return silverAmount;
        }
        if (copperAmount > 0) {
            return copperAmount;
        }
        if (tokenAmount > 0) {
            return tokenAmount;
        }
        if (pointAmount > 0) {
            return pointAmount;
        }
        if (gemAmount > 0) {
            return gemAmount;
        }
        return 0;
    }

    /**
     * Uses the same precedence as getAmount and returns a negative code for the currency found, or
     * 0 when no amount is set.
     */
    public final int getCurrencyType() {
        if (goldAmount > 0) {
            return -3;
        }
        if (silverAmount > 0) {
            return -4;
        }
        if (copperAmount > 0) {
            return -5;
        }
        if (tokenAmount > 0) {
            return -6;
        }
        if (pointAmount > 0) {
            return -26;
        }
        if (gemAmount > 0) {
            return -9;
        }
        return 0;
    }

    /**
     * Same precedence again. The point amount takes caption 5 and gems take caption 4, so the
     * caption index does not follow the check order.
     */
    public final String getAmountText() {
        if (goldAmount > 0) {
            return Utlis.numberFormat(goldAmount) + " " + Caption.rs[0];
        }
        if (silverAmount > 0) {
            return Utlis.numberFormat(silverAmount) + " " + Caption.rs[1];
        }
        if (copperAmount > 0) {
            return Utlis.numberFormat(copperAmount) + " " + Caption.rs[2];
        }
        if (tokenAmount > 0) {
            return Utlis.numberFormat(tokenAmount) + " " + Caption.rs[3];
        }
        if (pointAmount > 0) {
            return Utlis.numberFormat(pointAmount) + " " + Caption.rs[5];
        }
        if (gemAmount > 0) {
            return Utlis.numberFormat(gemAmount) + " " + Caption.rs[4];
        }
        return "";
    }

    /**
     * The count is the number of options for wearable items and 0 otherwise, forced to 50000 for
     * type 34. The suffix caption depends on premium.
     */
    public final String getCountText() {
        final ItemOption[] subItems = getSubItems();
        int subItemCount = 0;
        if (isWearable() && subItems != null) {
            subItemCount = 0 + subItems.length;
        }
        if (getTemplate().type == 34) {
            subItemCount = 50000;
        }
        if (premium) {
            return Utlis.numberFormat(subItemCount) + Caption.cs;
        }
        return Utlis.numberFormat(subItemCount) + Caption.en;
    }

    /**
     * Returns null for a negative id. An id past the end of the table throws inside the try, is
     * logged, and also gives null. Most methods here dereference the result directly, so they need
     * a valid templateId.
     */
    public final ItemTemplate getTemplate() {
        try {
            if (templateId < 0) {
                return null;
            }
            return DataCenter.gI().ItemTemplate[templateId];
        }
        catch (Exception e) {
            Utlis.println(e);
            return null;
        }
    }

    /**
     * Linear scan on every call; the item counts as wearable when its template type appears among
     * DataCenter's body item types.
     */
    public final boolean isWearable() {
        for (int i = 0; i < DataCenter.gI().DataTypeItemBody.length; ++i) {
            if (DataCenter.gI().DataTypeItemBody[i].type == getTemplate().type) {
                return true;
            }
        }
        return false;
    }

    public final boolean isEnabled() {
        // Lowercases the template detail and compares it with Caption.on; an empty detail gives
        // false.
        return !Utlis.isEmpty(getTemplate().detail) && getTemplate().detail.toLowerCase().equals(Caption.on);
    }

    public final boolean isTypeOne() {
        return getTemplate().type == 1;
    }

    public final boolean isGroupA() {
        // Even types 0 to 8 fall here, odd types 3 to 9 in isGroupB, and type 1 stands apart in
        // isTypeOne.
        return getTemplate().type == 0 || getTemplate().type == 2 || getTemplate().type == 4 || getTemplate().type == 6 || getTemplate().type == 8;
    }

    public final boolean isGroupB() {
        return getTemplate().type == 3 || getTemplate().type == 5 || getTemplate().type == 7 || getTemplate().type == 9;
    }

    public final boolean isTypeTwelve() {
        return getTemplate().type == 12;
    }

    public final boolean isMaxedSingle() {
        try {
            final ItemOption[] subItems = getSubItems();
            // Any exception, including null options or a non-type-11 item with no options, turns
            // into false.
            return getTemplate().type == 11 && subItems[0].n[1] == subItems[0].getMax();
        }
        catch (Exception e) {
            return false;
        }
    }

    public final boolean isMaxedPair() {
        try {
            final ItemOption[] subItems = getSubItems();
            // Needs both of the first two options at their maximum; fewer than two options throws
            // and gives false.
            return getTemplate().type == 13 && subItems[0].n[1] == subItems[0].getMax() && subItems[1].n[1] == subItems[1].getMax();
        }
        catch (Exception e) {
            return false;
        }
    }

    public final boolean isTypeTwentyOne() {
        return getTemplate().type == 21;
    }

    public final boolean isLearnable() {
        // Requires type 14, no expiry, level 0, and a template level need no higher than the
        // current character's level.
        return getTemplate().type == 14 && expireTime == -1L && enhanceLevel == 0 && getTemplate().levelNeed <= Char.gI().level();
    }

    public final boolean isUpgradable() {
        return getTemplate().type == 14 && expireTime == -1L && enhanceLevel > 0;
    }

    public final boolean isSkillCompatible() {
        return this.isTypeTwentyOne() || this.isEnhanceable() || templateId == 162;
    }

    /**
     * Caps are checked by priority: option 375 allows up to 20, option 361 up to 19, options
     * 165/159/163/164 up to 18. Only plain equipment of types 0 to 9 then falls to a level-need
     * ladder. For example, levelNeed 45 with no such options allows 13 (40+ and below 14) but
     * refuses 14, because every clause then fails.
     */
    public final boolean isEnhanceable() {
        final boolean isWeapon = getTemplate().type >= 0 && getTemplate().type <= 9;
        final boolean isSpecialEquip = getTemplate().type == 21 && this.hasCustomSub();
        if (isSpecialEquip) {
            if (this.isOtsutsukiUpgraded()) {
                return enhanceLevel < 20;
            }
            if (this.hasSixPathsOption()) {
                return enhanceLevel < 19;
            }
            if (this.hasBonusAttrF() || this.hasBonusAttrG()) {
                return enhanceLevel < 18;
            }
            return enhanceLevel < 18;
        }
        else if (isWeapon) {
            if (this.isOtsutsukiUpgraded()) {
                return enhanceLevel < 20;
            }
            if (this.hasSixPathsOption()) {
                return enhanceLevel < 19;
            }
            if (this.hasBonusAttrF() || this.hasBonusAttrG()) {
                return enhanceLevel < 18;
            }
            if (this.hasNamedSub()) {
                // With an event option, a levelNeed of 60 or more caps below 19, 50 or more below
                // 18, and 40 or more below 17; under 40, the item can never be enhanced.
                return (getTemplate().levelNeed >= 60 && enhanceLevel < 19) || (getTemplate().levelNeed >= 50 && enhanceLevel < 18) || (getTemplate().levelNeed >= 40 && enhanceLevel < 17);
            }
            return (getTemplate().levelNeed >= 50 && enhanceLevel < 16) || (getTemplate().levelNeed >= 40 && enhanceLevel < 14) || (getTemplate().levelNeed >= 30 && enhanceLevel < 12) || (getTemplate().levelNeed >= 20 && enhanceLevel < 8) || enhanceLevel < 4;
        }
        return false;
    }

    public final boolean isTypeBasic() {
        return this.isGroupA() || this.isGroupB() || this.isTypeOne();
    }

    public final boolean isCraftable() {
        return getTemplate().type == 32 || this.isTypeBasic();
    }

    // counts equipped pieces that share this item's set (id 881 matches any set)
    public final int countEquippedMatches(final int slot, final Char character) {
        // Types 1 and 15 score 3 at once when the match holds. Other types score one point for
        // each trio partner found, so the result is 0 to 2.
        int matched = 0;
        if (getTemplate().type == 1) {
            // By operator precedence, an idhe match alone is enough. The position-15 check applies
            // only for slot 0.
            if (character.idhe == nameIndex || character.arrItemBody[15] != null && slot == 0
                    && (character.arrItemBody[15].nameIndex == nameIndex || character.arrItemBody[15].templateId == 881)) {
                matched = 3;
            }
        }
        else if (getTemplate().type == 15) {
            if (character.arrItemBody[1] != null && character.arrItemBody[1].nameIndex == nameIndex) {
                matched = 3;
            }
        }
        else {
            partnerSlots = getPartnerIndexes();
            if (partnerSlots != null) {
                for (int i = 0; i < partnerSlots.length; ++i) {
                    final ItemInstance partner = findEquippedItem(partnerSlots[i], slot, character);
                    if (partner != null && (partner.nameIndex == nameIndex || partner.templateId == 881)) {
                        ++matched;
                    }
                }
            }
        }
        return matched;
    }

    public final boolean isEnhancedEquip() {
        return getTemplate().type >= 0 && getTemplate().type <= 9 && enhanceLevel > 0;
    }

    public final boolean hasEvolutionSlot() {
        // Type 8 is the same option type that setEnhanceLevel never changes.
        final ItemOption[] opts = getSubItems();
        if (opts != null) {
            for (int i = 0; i < opts.length; ++i) {
                if (opts[i].getTemplate().type == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isCrystalWing() {
        return templateId == 127;
    }

    public final boolean isEquipCategory() {
        return (getTemplate().type >= 0 && getTemplate().type <= 9) || getTemplate().type == 25;
    }

    public final boolean hasSetBonus() {
        // Template 658 counts as having a set bonus even without computing one.
        return (getTemplate().type >= 0 && getTemplate().type <= 9 && this.calculateSetBonus() > 0) || getTemplate().id == 658;
    }

    public final boolean isShieldType() {
        return getTemplate().type == 13 || templateId == 160;
    }

    public final boolean isAccessoryA() {
        return getTemplate().type == 2 || getTemplate().type == 8 || getTemplate().type == 7;
    }

    public final boolean isAccessoryB() {
        return getTemplate().type == 6 || getTemplate().type == 5 || getTemplate().type == 9;
    }

    public final boolean isAccessoryC() {
        return getTemplate().type == 0 || getTemplate().type == 4 || getTemplate().type == 3;
    }

    public final boolean isPetOrWing() {
        // True when any option is special or event, or for four listed template ids.
        return this.hasCustomSub() || templateId == 353 || templateId == 565 || templateId == 563 || templateId == 567;
    }

    public final boolean isLegendaryOne() {
        // Options with id 148 plus a level need of 40 or more qualify for the type group;
        // otherwise only the single listed template does.
        return (getTemplate().type == 1 && getTemplate().levelNeed >= 40 && this.hasBonusAttrE()) || templateId == 353;
    }

    public final boolean isLegendaryTwo() {
        return (this.isAccessoryA() && getTemplate().levelNeed >= 40 && this.hasBonusAttrE()) || templateId == 565;
    }

    public final boolean isLegendaryThree() {
        return (this.isAccessoryB() && getTemplate().levelNeed >= 40 && this.hasBonusAttrE()) || templateId == 563;
    }

    public final boolean isLegendaryFour() {
        return (this.isAccessoryC() && getTemplate().levelNeed >= 40 && this.hasBonusAttrE()) || templateId == 567;
    }

    /**
     * Walks one level at a time. Raising from 2 to 4 adds entries 2 and 3 of each option's level
     * table, and lowering from 4 to 2 subtracts the same entries. Levels past the end of a table
     * change nothing, and options with type 8 are never touched.
     */
    public final void setEnhanceLevel(final int newLevel) {
        final ItemOption[] subItems = getSubItems();
        if (subItems != null) {
            if (newLevel >= enhanceLevel) {
                for (int i = enhanceLevel + 1; i <= newLevel; ++i) {
                    for (int j = 0; j < subItems.length; ++j) {
                        if (subItems[j].getTemplate().type != 8) {
                            final int[] values = subItems[j].getTemplate().getLevelValues();
                            // Tables shorter than the level are skipped, so levels beyond a table
                            // leave that option unchanged.
                            if (i <= values.length) {
                                subItems[j].addValue(values[i - 1]);
                            }
                        }
                    }
                }
            }
            else {
                for (int k = enhanceLevel; k > newLevel; --k) {
                    for (int j = 0; j < subItems.length; ++j) {
                        if (subItems[j].getTemplate().type != 8) {
                            final int[] values = subItems[j].getTemplate().getLevelValues();
                            if (k <= values.length) {
                                subItems[j].addValue(-values[k - 1]);
                            }
                        }
                    }
                }
            }
        }
        // The level is stored even when there are no options. Writing subItemData back is what
        // keeps the changed values, since getSubItems builds new objects each time; with no
        // options it writes an empty string.
        enhanceLevel =(byte) newLevel;
        subItemData = toSubItemStringArray(subItems);
    }

    /**
     * Parses every call into new ItemOption objects, so editing the returned array changes nothing
     * unless the result is serialized back. "a;b" yields two options.
     */
    public final ItemOption[] getSubItems() {
        if (subItemData != null && subItemData.length() > 0) {
            final String[] tokens = Utlis.split(subItemData, ";");
            final ItemOption[] result = new ItemOption[tokens.length];
            for (int i = 0; i < tokens.length; ++i) {
                result[i] = new ItemOption(tokens[i]);
            }
            return result;
        }
        return null;
    }

    /**
     * Each element is cast to ItemOption, so any other element type throws ClassCastException.
     */
    public static String toSubItemString(final Vector list) {
        final ItemOption[] array = new ItemOption[list.size()];
        for (int i = 0; i < array.length; ++i) {
            array[i] =(ItemOption) list.get(i);
        }
        return toSubItemStringArray(array);
    }

    /**
     * Joins with ';' and no trailing separator, so three options give "x;y;z". A null array gives
     * an empty string.
     */
    public static String toSubItemStringArray(final ItemOption[] items) {
        String result = "";
        if (items != null) {
            for (int i = 0; i < items.length; ++i) {
                result += items[i].serialize();
                if (i < items.length - 1) {
                    result += ";";
                }
            }
        }
        return result;
    }

    public final int getUseCount() {
        if (useCount <= 0) {
            return 1;
        }
        return useCount;
    }

    public final void setUseCount(final int count) {
        int value = count;
        if (value <= 0) {
            value = 1;
        }
        useCount = value;
    }

    /**
     * Treats expireTime as a duration and uses the largest unit it reaches, with 30-day months and
     * 7-day weeks. Division truncates, so 90000000 ms shows 1 day. -1 falls through to 0 seconds.
     */
    public final String getRemainingTimeText() {
        if (expireTime >= 2592000000L) {
            return expireTime / 2592000000L + " " + Caption.rw[0];
        }
        if (expireTime >= 604800000L) {
            return expireTime / 604800000L + " " + Caption.rw[1];
        }
        if (expireTime >= 86400000L) {
            return expireTime / 86400000L + " " + Caption.rw[2];
        }
        if (expireTime >= 3600000L) {
            return expireTime / 3600000L + " " + Caption.rw[3];
        }
        if (expireTime >= 60000L) {
            return expireTime / 60000L + " " + Caption.rw[4];
        }
        return expireTime / 1000L + " " + Caption.rw[5];
    }

    public final String getExpireDateText() {
        return Utlis.formatFullDateTime(expireTime);
    }

    /**
     * Reads in a fixed order that must match the sender. A negative id ends the read, leaving an
     * empty slot. Next come premium and expiry. Wearable items then read name index, level and
     * options, while other items read a use count. Type 99 reads an options string after that,
     * replacing anything already read. Owner id comes last. isWearable needs the template table
     * loaded first.
     */
    public final void readFrom(final Packet packet) {
        templateId = packet.readShort();
        if (templateId >= 0) {
            premium = packet.readBool();
            expireTime = packet.readLong();
            if (isWearable()) {
                nameIndex = packet.readByte();
                enhanceLevel = packet.readByte();
                subItemData = packet.reader.readString();
            }
            else {
                setUseCount(packet.readInt());
            }
            if (getTemplate().type == 99) {
                subItemData = packet.reader.readString();
            }
            ownerId = packet.readShort();
        }
    }

    /**
     * Matches on the first value of each option; the same id check pattern repeats in the methods
     * below.
     */
    public final boolean hasBonusAttrA() {
        final ItemOption[] subItems = getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].n[0] == 159) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasBonusAttrB() {
        final ItemOption[] subItems = getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].n[0] == 165) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasBonusAttrC() {
        final ItemOption[] subItems = getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].n[0] == 163) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasBonusAttrD() {
        final ItemOption[] subItems = getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].n[0] == 164) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasBonusAttrE() {
        final ItemOption[] subItems = getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].n[0] == 148) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Three rules apply in turn. Timed templates 125 to 133 and 535 decay their maximum over 30
     * days. Type 12 equivalents of type 10 without expiry parse the template detail as the bonus.
     * Everything else scores option-type counts.
     */
    public final int calculateSetBonus() {
        if ((this.templateId >= 125 && this.templateId <= 133) || this.templateId == 535) {
            int maxBonus = 0;
            switch (this.templateId) {
                case 125:
                    maxBonus = 120;
                    break;

                case 126:
                    maxBonus = 240;
                    break;

                case 127:
                    maxBonus = 360;
                    break;
                case 128:
                    maxBonus = 480;
                    break;
                case 129:
                    maxBonus = 600;
                    break;
                case 130:
                    maxBonus = 720;
                    break;
                case 131:
                    maxBonus = 800;
                    break;
                case 132:
                    maxBonus = 1000;
                    break;
                case 133:
                    maxBonus = 1200;
                    break;
                case 535:
                    maxBonus = 1600;
                    break;
            }
            // bonus decays over a 30-day period
            final long daysLeft = (expireTime - Utlis.time()) / 86400000L;
            if (daysLeft > 0L) {
                final int currentBonus = (int)(30L - daysLeft) * maxBonus / 30;
                if (currentBonus > 0 && currentBonus < maxBonus) {
                    return maxBonus - currentBonus;
                }
            }
        }
        if (getTemplate().type == 10 && expireTime == -1L) {
            try {
                // A non-numeric detail gives 0 through the catch.
                return Integer.parseInt(getTemplate().detail);
            }
            catch (Exception e) {
                return 0;
            }

        }
        int hasCount = 0;
        int hasPartnerCount = 0;
        int hasExtra = 0;
        final ItemOption[] subItems = getSubItems();
        if (subItems != null) {
            // Options later in the list override earlier ones. Option template 148 sets 1.2,
            // type 9 sets 1.4, and the last such option wins.
            float multiplier = 1.0F;
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].getTemplate().type <= 0) {
                    ++hasCount;
                }
                else if (subItems[i].getTemplate().type == 2) {
                    ++hasPartnerCount;
                }
                else if (subItems[i].getTemplate().type > 2 && subItems[i].getTemplate().type <= 7) {
                    ++hasExtra;
                }
                if (subItems[i].getTemplate().id == 148) {
                    multiplier = 1.2F;
                }
                else if (subItems[i].getTemplate().type == 9) {
                    multiplier = 1.4F;
                }
            }
            // Needs at least two type 0-or-below options and two type 2 options. The extra-option
            // threshold then rises with levelNeed: 1 at 10 to 19, 2 below 10 or at 20 to 29, up to
            // 5 at 50 and above.
            if (hasCount >= 2 && hasPartnerCount >= 2) {
                int neededExtraCount = 2;
                if (getTemplate().levelNeed >= 50) {
                    neededExtraCount = 5;
                }
                else if (getTemplate().levelNeed >= 40) {
                    neededExtraCount = 4;
                }
                else if (getTemplate().levelNeed >= 30) {
                    neededExtraCount = 3;
                }
                else if (getTemplate().levelNeed >= 20) {
                    neededExtraCount = 2;
                }
                else if (getTemplate().levelNeed >= 10) {
                    neededExtraCount = 1;
                }
                if (hasExtra >= neededExtraCount) {
                    if (getTemplate().levelNeed < 20) {
                        // Truncation makes every multiplier give 1 here. Below level need 30 the
                        // result is 3, or 4 with the 1.4 multiplier (4.2). Above that, for
                        // example, 2 + 2 + 3 options times 1.4 gives 9.8, returned as 9.
                        return (int)multiplier;
                    }
                    if (getTemplate().levelNeed < 30) {
                        return (int)(3.0F * multiplier);
                    }
                    return (int)((hasCount + hasPartnerCount + hasExtra) * multiplier);
                }
            }
        }
        return 0;
    }

    public final boolean isNotSpecial() {
        // False for types 21, 32, 98 and 25, and for templates 162 and 176.
        return getTemplate().type != 21 && getTemplate().type != 32 && getTemplate().type != 98 && getTemplate().type != 25 && templateId != 162 && templateId != 176;
    }

    public final boolean hasCustomSub() {
        final ItemOption[] subItems = getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].isSpecialOption() || subItems[i].isEventOption()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasBonusAttrF() {
        final ItemOption[] subItems = this.getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].n[0] == 165) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasBonusAttrG() {
        final ItemOption[] subItems = this.getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                final int attrId = subItems[i].n[0];
                if (attrId == 159 || attrId == 163 || attrId == 164) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasSixPathsOption() {
        final ItemOption[] subItems = this.getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].n[0] == 361) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isHeavenUpgraded() {
        final ItemOption[] subItems = this.getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].n[0] == 374) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isOtsutsukiUpgraded() {
        final ItemOption[] subItems = this.getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].n[0] == 375) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasHiddenOptions() {
        final ItemOption[] subItems = this.getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].n[0] == 383) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasNamedSub() {
        final ItemOption[] subItems = this.getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].isEventOption()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int getTierType() {
        // The first option that is event or special decides, checked option by option. So a
        // special option 0 followed by an event option 1 returns 17, not 18. With no such option
        // the result is 16.
        final ItemOption[] subItems = this.getSubItems();
        if (subItems != null) {
            for (int i = 0; i < subItems.length; ++i) {
                if (subItems[i].isEventOption()) {
                    return 18;
                }
                if (subItems[i].isSpecialOption()) {
                    return 17;
                }
            }
        }
        return 16;
    }

    public final int getTierLevel() {
        // Level need 50 and up gives 4, 40 gives 3, 30 gives 2, and anything lower gives 1.
        if (getTemplate().levelNeed >= 50) {
            return 4;
        }
        if (getTemplate().levelNeed >= 40) {
            return 3;
        }
        if (getTemplate().levelNeed >= 30) {
            return 2;
        }
        return 1;
    }

    public final boolean isTimeless() {
        // Applies only to templates 476 to 484 that have no expiry.
        return expireTime == -1L && templateId >= 476 && templateId <= 484;
    }

    public final void addStarterItems(final Vector starterItems) {
        // Appends exactly one fixed option for types 6 to 9 and nothing for other types. The
        // caller's vector is changed in place.
        switch (getTemplate().type) {
            case 6: {
                starterItems.add(new ItemOption("323,200,-1"));
                break;
            }
            case 7: {
                starterItems.add(new ItemOption("324,250,-1"));
                break;
            }
            case 8: {
                starterItems.add(new ItemOption("304,300,-1"));
                break;
            }
            case 9: {
                starterItems.add(new ItemOption("310,250,-1"));
                break;
            }
        }
    }

    @Override
    public Object clone() {
        // Delegates to copy, so a cloning failure returns null instead of throwing.
        return copy();
    }

    static {
        // Runs once at class load, so the wing table exists, though empty, before loadWingData is
        // first called.
        ItemInstance.shared = new PriorityComparator();
        ItemInstance.wingAnimations = new Hashtable();
    }
}
