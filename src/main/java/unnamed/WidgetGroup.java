/*
 * Lays out, animates and draws a group of child widgets as one window. The group's bounds are the
 * box around its children, and two tweeners on width and height fold it down to zero size or
 * unfold it to the stored full size. collapse and expand start a fold through the state field,
 * updateAnimation advances the tweeners each frame and settles the fold through applyVisible, and
 * draw clips the group to the animated size from the corner chosen by anchor. The last element of
 * children is the top child: draw paints it after the clip is lifted, and the moves set up by
 * beginResize follow it. The kind field picks extra content drawn with the group, read from shared
 * game singletons: a cached composite background, status text, buff cooldowns, character effects,
 * or a player and target panel.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;
import dnd.Session;
import dnd.Utlis;
import dnd.mFont;

import java.math.BigDecimal;
import java.util.Vector;

public class WidgetGroup extends BaseWindow {

    /**
     * Not read anywhere in this class.
     */
    public boolean active;
    /**
     * Draw order runs from first to last, and the last element is treated as the top child by
     * getTopChild, moveToTop, beginResize and draw.
     */
    public Vector children;
    /**
     * clipX, clipY, clipWidth, clipHeight, screenWidth and screenHeight hold the renderer state
     * saved by drawClipped, so draw can restore it before painting the top child.
     */
    private int clipHeight;
    private int clipWidth;
    private int clipX;
    private int clipY;
    /**
     * Selects which corner or edge stays fixed while draw clips the group during a size animation;
     * the second constructor forces it to 2.
     */
    private byte anchor;
    /**
     * Selects the extra content in draw: 3 is the cached background, 2 is status text, 5 is buff
     * cooldowns, 6 is character effects, and 4 with anchor 0 is the player and target panel.
     */
    private byte kind;
    private WidgetContainer parentPanel;
    /**
     * Set by collapse and expand and cleared by applyVisible; while it is set, draw keeps painting
     * a group that is not visible.
     */
    private boolean transitioning;
    public boolean pinned;
    /**
     * Static, so a single composite image is shared by every group of kind 3 and is built only the
     * first time one of them draws.
     */
    public static ImageData cachedBackground;
    private Vector ringItems;
    /**
     * 0 means settled, 1 means an expand is running and 2 means a collapse is running;
     * layoutChildren and updateAnimation both use it to decide the end state through applyVisible.
     */
    public byte state;
    public boolean visible;
    /**
     * Widgets matched by index to the active buffs of the world screen when kind is 5; it may be
     * null, and then nothing is drawn for the slots.
     */
    public Vector effectSlots;
    public PropertyTweener widthAnim;
    public PropertyTweener heightAnim;
    /**
     * Position tweeners created by beginResize for the top child and cleared by updateAnimation
     * once both stop moving.
     */
    private PropertyTweener dX;
    private PropertyTweener dY;
    /**
     * Size of the group when fully open; width and height fall to zero while folded, and collapse
     * and expand tween between the two.
     */
    public short fullWidth;
    public short fullHeight;
    private int screenWidth;
    private int screenHeight;

    /**
     * Ring settings stored by arrangeRing; the angle and step are in degrees and index the cosine
     * table.
     */
    private int ringCenterX;
    private int ringCenterY;

    private int ringRadius;
    private int ringAngle;

    private int ringStep;

    /**
     * When true, updateAnimation calls expand once the move started by beginResize has finished.
     */
    private boolean autoFold;

    /**
     * The size tweeners are created from the inherited width and height as they are at
     * construction; layoutChildren restarts them whenever the children change.
     */
    public WidgetGroup(final WidgetContainer p, final byte anchor, final int kind) {
        this.children = new Vector<>();
        this.visible = true;
        this.transitioning = false;
        this.widthAnim = new PropertyTweener(this, (byte) 2, this.width);
        this.heightAnim = new PropertyTweener(this, (byte) 3, this.height);
        this.parentPanel = p;
        this.anchor = anchor;
        this.kind = (byte) kind;
    }

    /**
     * The anchor argument is passed on and then replaced by 2, so groups built here always clip
     * from the bottom edge during size animations.
     */
    public WidgetGroup(final WidgetContainer p, final byte anchor) {
        this(p, anchor, 0);
        this.anchor = 2;
    }

    /**
     * Prepares a tweened move of the top child towards n and n2; updateAnimation advances it only
     * while the group is closed and not animating, and drags the other children along by the same
     * offset.
     */
    public final void beginResize(final int n, final int n2, final boolean autoFold) {
        this.autoFold = autoFold;
        final BaseWidget top = this.getTopChild();
        this.dX = new PropertyTweener(top, (byte) 0, n);
        this.dY = new PropertyTweener(top, (byte) 1, n2);
    }

    /**
     * The widget is removed from the draw order and the bounds are recomputed.
     */
    public final void removeChild(final BaseWidget baseWidget) {
        baseWidget.background = this;
        this.children.remove(baseWidget);
        this.layoutChildren();
    }

    /**
     * Index 0 puts the new widget at the bottom of the draw order, so it never replaces the
     * current top child.
     */
    public final void insertChild(final BaseWidget baseWidget) {
        baseWidget.background = this;
        this.children.insertElementAt(baseWidget, 0);
        this.layoutChildren();
    }

    /**
     * Recomputes the bounding box of the children: cx and cy become the smallest child position,
     * and width and height reach the farthest child edge. For example, children at (10,20) sized
     * 30x10 and at (5,40) sized 10x10 give cx 5, cy 20, width max(10+30-5, 5+10-5) = 35 and height
     * max(20+10-20, 40+10-20) = 30. With no children, all four stay 0.
     */
    private void layoutChildren() {
        this.height = 0;
        this.width = 0;
        this.cy = 0;
        this.cx = 0;
        for (int i = 0; i < this.children.size(); ++i) {
            final BaseWidget baseWidget = (BaseWidget) this.children.elementAt(i);
            if (i == 0) {
                this.cx = baseWidget.cx;
                this.cy = baseWidget.cy;
            } else {
                if (baseWidget.cx < this.cx) {
                    this.cx = baseWidget.cx;
                }
                if (baseWidget.cy < this.cy) {
                    this.cy = baseWidget.cy;
                }
            }
        }
        for (int j = 0; j < this.children.size(); ++j) {
            final BaseWidget baseWidget2 = (BaseWidget) this.children.elementAt(j);
            if (baseWidget2.cx + baseWidget2.width - this.cx > this.width) {
                this.width = (short) (baseWidget2.cx + baseWidget2.width - this.cx);
            }
            if (baseWidget2.cy + baseWidget2.height - this.cy > this.height) {
                this.height = (short) (baseWidget2.cy + baseWidget2.height - this.cy);
            }
        }
        this.widthAnim.restart(this.width);
        this.heightAnim.restart(this.height);
        // The new box becomes the full size; a running collapse or expand is then ended at once
        // through applyVisible instead of being tweened from the old size.
        this.fullWidth = this.width;
        this.fullHeight = this.height;
        if (this.state == 2) {
            this.applyVisible(false);
            return;
        }
        if (this.state == 1) {
            this.applyVisible(true);
            return;
        }
        if (this.visible) {
            this.widthAnim.restart(this.width);
            this.heightAnim.restart(this.height);
            return;
        }
        // A hidden group keeps its full size for a later expand but is drawn with zero size.
        this.width = 0;
        this.height = 0;
        this.widthAnim.restart(this.width);
        this.heightAnim.restart(this.height);
    }

    /**
     * Returns the last child, or null when the group is empty.
     */
    public final BaseWidget getTopChild() {
        if (this.children.size() > 0) {
            return (BaseWidget) this.children.lastElement();
        }
        return null;
    }

    /**
     * Moves obj to the end, then moves the previous last element back behind it, so the previous
     * top stays on top and obj lands just below it; when obj already was the top, only that single
     * move happens.
     */
    public final void moveToTop(final BaseWidget obj) {
        final Object highestItem = this.children.lastElement();
        this.children.removeElement(obj);
        this.children.addElement(obj);
        if (!obj.equals(highestItem)) {
            this.children.removeElement(highestItem);
            this.children.addElement(highestItem);
        }
    }

    /**
     * Called each frame, it advances the size tweeners and, if either reports true while the other
     * has stopped moving, settles the fold: state 1 ends open and any other state ends hidden.
     */
    public final void updateAnimation() {
        final boolean update = this.widthAnim.advance();
        final boolean update2 = this.heightAnim.advance();
        if ((update && !this.heightAnim.isMoving()) || (update2 && !this.widthAnim.isMoving())) {
            this.applyVisible(this.state == 1);
        }
        if (this.dX != null && this.dY != null && !this.isOpen() && !this.isAnimating()) {
            final BaseWidget top = this.getTopChild();
            if (top == null || top.isPressed()) {
                return;
            }
            // Records the top child's position before advancing, because the tweeners move only
            // the top child and the difference is needed to shift the rest.
            final short x = top.cx;
            final short y = top.cy;
            this.dX.advance();
            this.dY.advance();
            final int n = top.cx - x;
            final int n2 = top.cy - y;
            // Move the other children by the same offset as the top child
            for (int i = 0; i < this.children.size(); ++i) {
                final BaseWidget baseWidget = (BaseWidget) this.children.elementAt(i);
                if (!baseWidget.equals(top)) {
                    baseWidget.setXY(baseWidget.cx + n, baseWidget.cy + n2);
                }
            }
            // The children have moved, so the bounds are rebuilt, which also snaps the size
            // tweeners to the new box.
            this.layoutChildren();
            if (!this.dX.isMoving() && !this.dY.isMoving()) {
                this.dY = null;
                this.dX = null;
                if (this.autoFold) {
                    this.expand();
                }
            }
        }
    }

    /**
     * The renderer offset is saved on entry and restored at the very end, so the caller's
     * transform is unchanged after this draw.
     */
    public final void draw(final CanvasRenderer renderer) {
        final int n = renderer.offsetX;
        final int n2 = renderer.offsetY;
        // During a fold, the visible part is clipped to the current size. Anchors 1, 3 and 6 start
        // at cx + fullWidth - width, so the right edge stays fixed, and anchors 2, 3 and 5 do the
        // same for the bottom edge. For example, fullWidth 100 and width 40 start the clip at cx +
        // 60. Anchors 4 to 7 keep one axis at its full size.
        if (this.widthAnim.isMoving() || this.heightAnim.isMoving()) {
            switch (this.anchor) {
                case 0: {
                    this.drawClipped(renderer, this.cx, this.cy, this.width, this.height);
                    break;
                }
                case 1: {
                    this.drawClipped(renderer, this.cx + this.fullWidth - this.width, this.cy, this.width, this.height);
                    break;
                }
                case 2: {
                    this.drawClipped(renderer, this.cx, this.cy + this.fullHeight - this.height, this.width, this.height);
                    break;
                }
                case 3: {
                    this.drawClipped(renderer, this.cx + this.fullWidth - this.width, this.cy + this.fullHeight - this.height, this.width, this.height);
                    break;
                }
                case 4: {
                    this.drawClipped(renderer, this.cx, this.cy, this.fullWidth, this.height);
                    break;
                }
                case 5: {
                    this.drawClipped(renderer, this.cx, this.cy + this.fullHeight - this.height, this.fullWidth, this.height);
                    break;
                }
                case 6: {
                    this.drawClipped(renderer, this.cx + this.fullWidth - this.width, this.cy, this.width, this.fullHeight);
                    break;
                }
                case 7: {
                    this.drawClipped(renderer, this.cx, this.cy, this.width, this.fullHeight);
                    break;
                }
            }
        }
        // A hidden group still draws while a collapse or expand is running and width or cy is
        // above zero.
        if ((this.transitioning && (this.width > 0 || this.cy > 0)) || this.visible) {
            this.saveRestoreTransform(renderer, this.cx + DataCenter.gI().currentScreen.cx, this.cy + DataCenter.gI().currentScreen.cy);
            switch (this.kind) {
                case 3: {
                    // The image is composed once from sprite tiles at positions scaled by
                    // zoomLevel, on a transparent base. The tiles chosen by DataCenter.ar and the
                    // character rank are therefore fixed by the state at the time of that first
                    // draw.
                    if (WidgetGroup.cachedBackground == null) {
                        Pixmap pixmap = (WidgetGroup.cachedBackground = ImageData.newBlank(115 * DataCenter.gI().zoomLevel, 45 * DataCenter.gI().zoomLevel)).pixmap;
                        pixmap.setColor(new Color(0.0f, 0.0f, 0.0f, 0.0f));
                        pixmap.fill();
                        GraphicsUtil.drawPixmapAt(pixmap, SpriteDrawer.getImage(687).pixmap, 95 * DataCenter.gI().zoomLevel, 0 * DataCenter.gI().zoomLevel, Pixmap.Blending.None);
                        GraphicsUtil.drawPixmapAt(pixmap, SpriteDrawer.getImage(82).pixmap, 95 * DataCenter.gI().zoomLevel, 25 * DataCenter.gI().zoomLevel, Pixmap.Blending.None);
                        GraphicsUtil.drawPixmapAt(pixmap, SpriteDrawer.getImage(36).pixmap, 75 * DataCenter.gI().zoomLevel, 0 * DataCenter.gI().zoomLevel, Pixmap.Blending.None);
                        GraphicsUtil.drawPixmapAt(pixmap, SpriteDrawer.getImage(648).pixmap, 75 * DataCenter.gI().zoomLevel, 25 * DataCenter.gI().zoomLevel, Pixmap.Blending.None);
                        GraphicsUtil.drawPixmapAt(pixmap, SpriteDrawer.getImage(49).pixmap, 50 * DataCenter.gI().zoomLevel, 0 * DataCenter.gI().zoomLevel, Pixmap.Blending.None);
                        GraphicsUtil.drawPixmapAt(pixmap, SpriteDrawer.getImage(647).pixmap, 50 * DataCenter.gI().zoomLevel, 25 * DataCenter.gI().zoomLevel, Pixmap.Blending.None);
                        if (!DataCenter.ar) {
                            GraphicsUtil.drawPixmapAt(pixmap, SpriteDrawer.getImage(81).pixmap, 25 * DataCenter.gI().zoomLevel, 0 * DataCenter.gI().zoomLevel, Pixmap.Blending.None);
                        }
                        if (Char.gI().rank >= 0) {
                            GraphicsUtil.drawPixmapAt(pixmap, SpriteDrawer.getImage(660).pixmap, 25 * DataCenter.gI().zoomLevel, 25 * DataCenter.gI().zoomLevel, Pixmap.Blending.None);
                        }
                        GraphicsUtil.drawPixmapAt(pixmap, SpriteDrawer.getImage(1171).pixmap, 0 * DataCenter.gI().zoomLevel, 25 * DataCenter.gI().zoomLevel, Pixmap.Blending.None);
                        GraphicsUtil.drawPixmapAt(pixmap, SpriteDrawer.getImage(1172).pixmap, 0 * DataCenter.gI().zoomLevel, 0 * DataCenter.gI().zoomLevel, Pixmap.Blending.None);
                        Binary.disposeImage(WidgetGroup.cachedBackground);
                    }
                    renderer.drawTexture(WidgetGroup.cachedBackground, 0, 0);
                    break;
                }
            }
            // The top child is drawn last, after the clip is restored
            for (int i = 0; i < this.children.size() - 1; ++i) {
                final BaseScreen child = (BaseWidget) this.children.elementAt(i);
                this.saveRestoreTransform(renderer, child.getOffsetX(), child.getOffsetY());
                child.draw(renderer);
            }
            this.saveRestoreTransform(renderer, this.cx + DataCenter.gI().currentScreen.cx, this.cy + DataCenter.gI().currentScreen.cy);
            switch (this.kind) {
                case 2: {
                    // Status lines stack downward from 10 below the group, each one 10 lower than
                    // the last, starting with the character's coordinates.
                    int n3 = this.height + 10;
                    final int n4 = this.width - 5;
                    mFont.drawDefaultText(renderer, "XY: " + Char.gI().cx + ", " + Char.gI().cy, n4, n3, 1, -1);
                    if (WorldScreen.getInstance().isSpecialZone() && WorldScreen.getInstance().killCount != 0L) {
                        if (!WorldScreen.getInstance().duelMode) {
                            // Seconds left is killCount minus the milliseconds elapsed since
                            // pkTime, divided by 1000; for example, killCount 60000 with 15000 ms
                            // elapsed gives 45. Map types 5, 6, 8 and 10 show it even at zero or
                            // below, and other map types show it only while it is positive.
                            final int n5 = (int) ((WorldScreen.getInstance().killCount - (Utlis.time() - WorldScreen.getInstance().pkTime)) / 1000L);
                            if (WorldScreen.getInstance().getMapTemplate().mapType == 5 || WorldScreen.getInstance().getMapTemplate().mapType == 6 || WorldScreen.getInstance().getMapTemplate().mapType == 8 || WorldScreen.getInstance().getMapTemplate().mapType == 10) {
                                n3 += 10;
                                mFont.drawDefaultText(renderer, Caption.fp + Utlis.formatTimeLong(n5), n4, n3, 1, -1);
                            } else if (n5 > 0) {
                                n3 += 10;
                                mFont.drawDefaultText(renderer, Caption.fq + Utlis.formatTimeLong(n5), n4, n3, 1, -1);
                            }
                        } else {
                            // In duel mode, the elapsed seconds since pkTime are shown instead,
                            // followed by extra counters chosen by map type.
                            n3 += 10;
                            mFont.drawDefaultText(renderer, Caption.fm + Utlis.formatTime((int) ((Utlis.time() - WorldScreen.getInstance().pkTime) / 1000L)), n4, n3, 1, -1);
                            if (WorldScreen.getInstance().getMapTemplate().mapType == 6) {
                                n3 += 10;
                                mFont.drawDefaultText(renderer, Caption.fn + WorldScreen.getInstance().mpPotionCount, n4, n3, 1, -1);
                            } else if (WorldScreen.getInstance().getMapTemplate().mapType == 10 || WorldScreen.getInstance().getMapTemplate().mapType == 16) {
                                n3 += 10;
                                mFont.drawDefaultText(renderer, Caption.fo + WorldScreen.getInstance().skillRadius, n4, n3, 1, -1);
                            }
                            if (WorldScreen.getInstance().getMapTemplate().mapType == 6 || WorldScreen.getInstance().getMapTemplate().mapType == 17) {
                                n3 += 10;
                                mFont.drawDefaultText(renderer, Caption.fn + WorldScreen.getInstance().skillRadius, n4, n3, 1, -1);
                            }
                        }
                    }
                    final TimedEvent availableEntry = EventScheduleScreen.getAvailableEntry();
                    if (Char.gI().idClass > 0 && availableEntry != null) {
                        final String text = availableEntry.name + Caption.kj + Utlis.formatTime(Utlis.getSecondsUntilTime(availableEntry.endTime));
                        // The event line blinks between two colors: the first is used for 10 of
                        // every 16 game ticks and the second for the other 6.
                        if (DataCenter.gI().gameTick % 16 < 10) {
                            mFont.drawTextWithOutline(mFont.fontLarge, renderer, text, n4, n3 + 10, 1, -1, -16777216);
                            break;
                        }
                        mFont.drawTextWithOutline(mFont.fontLarge, renderer, text, n4, n3 + 10, 1, -2560, -16777216);
                    }
                    break;
                }
                case 5: {
                    final CanvasRenderer slotRenderer = renderer;
                    // The offset is reset because each slot is positioned by its own offset rather
                    // than relative to the group.
                    slotRenderer.resetOffset();
                    final Vector effectSlots;
                    if ((effectSlots = this.effectSlots) != null) {
                        for (int j = 0; j < effectSlots.size(); ++j) {
                            final BaseWidget baseWidget = (BaseWidget) effectSlots.elementAt(j);
                            this.saveRestoreTransform(slotRenderer, baseWidget.getOffsetX(), baseWidget.getOffsetY());
                            if (j < WorldScreen.getInstance().activeBuffs.size() && !baseWidget.hidden) {
                                final SkillInstance skillInstance = (SkillInstance) WorldScreen.getInstance().activeBuffs.elementAt(j);
                                final SkillInstance skillInstance2 = skillInstance;
                                final SkillInstance skillInstance3 = skillInstance;
                                // n6 is the milliseconds until the buff is ready and n7 is one
                                // twenty-fifth of its cooldown, so fill is the number of 25ths
                                // still remaining. For example, a cooldown of 10000 and 4000
                                // remaining give n7 400 and fill 10, which draws the bottom 10
                                // rows of the 25-pixel overlay, starting at row 15.
                                final float n6 = (int) (skillInstance.readyTime - Utlis.time());
                                final float n7 = skillInstance2.cooldownMillis / 25;
                                // 26 marks "nothing to draw"
                                final float fill = n6 > 0.0f && n7 != 0.0f ? n6 / n7 : 26.0f;
                                if (fill <= 25.0f && fill > 0.0f) {
                                    SpriteDrawer.drawSpriteScaled(slotRenderer, 102, 0, 0, 25, 25 * DataCenter.gI().zoomLevel, (int) fill * DataCenter.gI().zoomLevel, 0, 25 - (int) fill, 25, (int) fill, 36);
                                }
                                if (skillInstance2.getRemainingCooldown() > 0.0f) {
                                    // The remaining cooldown is shown in seconds, rounded half up
                                    // to two decimals (BigDecimal rounding mode 4).
                                    mFont.drawTextWithOutline(mFont.fontDefault, slotRenderer, String.valueOf(new BigDecimal(Float.toString(skillInstance3.getRemainingCooldown() / 1000.0f)).setScale(2, 4)), 12, 12, 2, -1, -16777216);
                                }
                            }
                        }
                    }
                    // Puts the transform back at the group origin after the reset done above.
                    this.saveRestoreTransform(slotRenderer, this.cx + DataCenter.gI().currentScreen.cx, this.cy + DataCenter.gI().currentScreen.cy);
                    break;
                }
                case 6: {
                    final CanvasRenderer effectRenderer = renderer;
                    // Effects are placed in a row starting at 5 plus the listener offset o, 18
                    // apart, and each effect's position is stored on it through setXY.
                    int n8 = 5 + AppListener.gI().o;
                    int k = 47 + AppListener.gI().o / 2;
                    for (int l = 0; l < Char.gI().vEffect.size(); ++l) {
                        final CharEffect charEffect = (CharEffect) Char.gI().vEffect.elementAt(l);
                        final TilePoint point = charEffect;
                        Char.gI();
                        charEffect.drawAt(effectRenderer, n8, k);
                        point.setXY(n8, k);
                        n8 += 18;
                    }
                    break;
                }
            }
        }
        // The player panel draws its bars in pairs: a background bar at full width (73 for health,
        // 66 for mana) and, on top of it, the filled part whose width the character computes from
        // that full width.
        if (this.kind == 4 && this.anchor == 0) {
            this.saveRestoreTransform(renderer, 0, 0);
            mFont.drawBitmapFontText(CanvasRenderer.scaledBaseFont(80), renderer, WorldScreen.getInstance().getMapTemplate().name, DataCenter.gI().widthScreen - 43, 7, 2, -6488, -10275328);
            GraphicsUtil.drawScaledRegion(renderer, -9, 0, 35, 12, 73, 7);
            GraphicsUtil.drawScaledRegion(renderer, 30, 0, 35, 12, Char.gI().getHealthBarWidth(73), 7);
            GraphicsUtil.drawScaledRegion(renderer, -9, 0, 39, 23, 66, 7);
            GraphicsUtil.drawScaledRegion(renderer, 31, 0, 39, 23, Char.gI().getManaBarWidth(66), 7);
            SpriteDrawer.drawSprite(renderer, 45, 0, 35, 10, 0);
            if (Char.gI().idClass != 0 && (WorldScreen.getInstance().bagCount > 0 || WorldScreen.getInstance().pageCount > 0)) {
                SpriteDrawer.drawSprite(renderer, 713, 0, 18, 37, 0);
            }
            mFont.drawBitmapFontText(CanvasRenderer.scaledBaseFont(78), renderer, Char.gI().getSubType(), 72, 15, 2, -1, -10275328);
            mFont.drawBitmapFontText(CanvasRenderer.scaledBaseFont(78), renderer, Char.gI().getType(), 72, 26, 2, -1, -10275328);
            if (Session.r > 0) {
                mFont.drawText(mFont.fontMedium, renderer, Caption.qg, DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen / 2, 2, -16711681, -10275328);
            }
            final CanvasRenderer targetRenderer = renderer;
            // Any exception in the target panel only cuts that panel short for this frame.
            // Caption.ro is indexed by variant - 1 or idxKiemLoaiDung - 1, so both must be at least 1.
            try {
                // The target panel depends on the target's type: characters get health and mana
                // bars and a class icon, NPCs get full-width bars and an element label, and
                // monsters get a health bar scaled by hp, unless their template kind is 10, in
                // which case no panel is drawn.
                if (WorldScreen.getInstance().target != null) {
                    if (WorldScreen.getInstance().target instanceof Char) {
                        final Char char1 = (Char) WorldScreen.getInstance().target;
                        GraphicsUtil.drawScaledRegion(targetRenderer, -9, 0, 158, 17, 63, 7);
                        GraphicsUtil.drawScaledRegion(targetRenderer, 30, 0, 158, 17, char1.getHealthBarWidth(63), 7);
                        GraphicsUtil.drawScaledRegion(targetRenderer, -9, 0, 157, 27, 61, 7);
                        GraphicsUtil.drawScaledRegion(targetRenderer, 31, 0, 157, 27, char1.getManaBarWidth(61), 7);
                        SpriteDrawer.drawSprite(targetRenderer, 28, 0, 130, 10, 0);
                        mFont.drawTextWithOutline(mFont.fontLarge, targetRenderer, WorldScreen.getInstance().target.getName(), 180, 6, 2, -16646423, -11184811);
                        mFont.drawBitmapFontText(CanvasRenderer.scaledBaseFont(78), targetRenderer, WorldScreen.getInstance().target.getSubType(), 188, 21, 2, -1, -10275328);
                        mFont.drawBitmapFontText(CanvasRenderer.scaledBaseFont(78), targetRenderer, WorldScreen.getInstance().target.getType(), 188, 30, 2, -1, -10275328);
                        GraphicsUtil.drawRegion(targetRenderer, DataCenter.gI().DataIconChar[char1.idChar].iconId, 0, 131, 11, 83);
                    } else if (WorldScreen.getInstance().target instanceof NpcObject) {
                        final NpcObject npcObject = (NpcObject) WorldScreen.getInstance().target;
                        GraphicsUtil.drawScaledRegion(targetRenderer, 30, 0, 158, 17, 63, 7);
                        GraphicsUtil.drawScaledRegion(targetRenderer, 31, 0, 157, 27, 63, 7);
                        SpriteDrawer.drawSprite(targetRenderer, 28, 0, 130, 10, 0);
                        if (!DataCenter.ar) {
                            mFont.drawTextWithOutline(mFont.fontLarge, targetRenderer, WorldScreen.getInstance().target.getName(), 180, 6, 2, -16646423, -11184811);
                        }
                        mFont.drawBitmapFontText(CanvasRenderer.scaledBaseFont(78), targetRenderer, WorldScreen.getInstance().target.getSubType(), 188, 21, 2, -1, -10275328);
                        mFont.drawBitmapFontText(CanvasRenderer.scaledBaseFont(78), targetRenderer, WorldScreen.getInstance().target.getType(), 188, 30, 2, -1, -10275328);
                        mFont.drawTextWithOutline(mFont.fontLarge, targetRenderer, Caption.ro[npcObject.getVariant() - 1], 145, 25, 2, Utlis.getElementColor(npcObject.getVariant()), -11184811);
                    } else if (WorldScreen.getInstance().target instanceof Monster) {
                        final Monster monster = (Monster) WorldScreen.getInstance().target;
                        if (monster.getTemplate().templateKind != 10) {
                            GraphicsUtil.drawScaledRegion(targetRenderer, -9, 0, 158, 17, 63, 7);
                            GraphicsUtil.drawScaledRegion(targetRenderer, 30, 0, 158, 17, monster.scaleByHp(63), 7);
                            GraphicsUtil.drawScaledRegion(targetRenderer, 32, 0, 157, 27, 61, 7);
                            SpriteDrawer.drawSprite(targetRenderer, 28, 0, 130, 10, 0);
                            mFont.drawTextWithOutline(mFont.fontLarge, targetRenderer, WorldScreen.getInstance().target.getName(), 180, 6, 2, -16646423, -11184811);
                            mFont.drawBitmapFontText(CanvasRenderer.scaledBaseFont(78), targetRenderer, WorldScreen.getInstance().target.getSubType(), 188, 21, 2, -1, -10275328);
                            mFont.drawBitmapFontText(CanvasRenderer.scaledBaseFont(78), targetRenderer, WorldScreen.getInstance().target.getType(), 188, 30, 2, -1, -10275328);
                            mFont.drawTextWithOutline(mFont.fontLarge, targetRenderer, Caption.ro[monster.idxKiemLoaiDung - 1], 145, 25, 2, Utlis.getElementColor(monster.idxKiemLoaiDung), -11184811);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Restores the offset and bounds saved by drawClipped, so the top child is drawn without
        // the fold clip.
        if (this.widthAnim.isMoving() || this.heightAnim.isMoving()) {
            this.saveRestoreTransform(renderer, this.clipX, this.clipY);
            renderer.setBounds(this.clipWidth, this.clipHeight, this.screenWidth, this.screenHeight);
        }
        final BaseScreen top = this.getTopChild();
        if (top != null) {
            this.saveRestoreTransform(renderer, top.getOffsetX(), top.getOffsetY());
            top.draw(renderer);
        }
        this.saveRestoreTransform(renderer, n, n2);
    }

    /**
     * Places each ring item on a circle of ringRadius around the center, starting at 78 degrees
     * and stepping 38 degrees per item. The cosine table is scaled by 1000 and each quadrant folds
     * the angle into 0 to 90. For example, the first item at 78 degrees gets x = center +
     * r*cos78/1000 and y = center - r*cos12/1000, and the second, at 116 degrees, folds to 26
     * degrees with both offsets negated.
     */
    public final void arrangeRing(final Vector ringItems, final int ringCenterX, final int ringCenterY, final int ringRadius) {
        this.ringItems = ringItems;
        this.ringCenterX = ringCenterX;
        this.ringCenterY = ringCenterY;
        this.ringRadius = ringRadius;
        this.ringAngle = 78;
        this.ringStep = 38;
        final WidgetGroup widgetGroup = this;
        int n = widgetGroup.ringAngle;
        final int ringRadius2 = widgetGroup.ringRadius;
        // Places the items on a circle, one quadrant of the table per 90 degrees
        for (int i = 0; i < widgetGroup.ringItems.size(); ++i) {
            final BaseWidget baseWidget = (BaseWidget) widgetGroup.ringItems.elementAt(i);
            if (n > 270) {
                final int n2 = n - 270;
                baseWidget.cx = (short) (ringRadius2 * Projectile.cosTable[90 - n2] / 1000 + widgetGroup.ringCenterX);
                baseWidget.cy = (short) (ringRadius2 * Projectile.cosTable[n2] / 1000 + widgetGroup.ringCenterY);
            } else if (n > 180) {
                final int n3 = n - 180;
                baseWidget.cx = (short) (0 - ringRadius2 * Projectile.cosTable[n3] / 1000 + widgetGroup.ringCenterX);
                baseWidget.cy = (short) (ringRadius2 * Projectile.cosTable[90 - n3] / 1000 + widgetGroup.ringCenterY);
            } else if (n > 90) {
                final int n4 = n - 90;
                baseWidget.cx = (short) (0 - ringRadius2 * Projectile.cosTable[90 - n4] / 1000 + widgetGroup.ringCenterX);
                baseWidget.cy = (short) (0 - ringRadius2 * Projectile.cosTable[n4] / 1000 + widgetGroup.ringCenterY);
            } else {
                baseWidget.cx = (short) (ringRadius2 * Projectile.cosTable[n] / 1000 + widgetGroup.ringCenterX);
                baseWidget.cy = (short) (0 - ringRadius2 * Projectile.cosTable[90 - n] / 1000 + widgetGroup.ringCenterY);
            }
            // The computed point is taken as the item's center, so half its size is subtracted
            // before it is passed to setXY.
            baseWidget.setXY(baseWidget.cx - baseWidget.width / 2, baseWidget.cy - baseWidget.height / 2);
            n += widgetGroup.ringStep;
        }
        widgetGroup.layoutChildren();
    }

    /**
     * Returns true while an expand is running, false while a collapse is running, and the visible
     * flag when state is 0 or below.
     */
    public final boolean isOpen() {
        if (this.state > 0) {
            if (this.state == 1) {
                return true;
            }
        }
        else {
            return this.visible;
        }
        return false;
    }

    /**
     * True while either size tweener moves or a collapse or expand is pending, which blocks the
     * beginResize move in updateAnimation.
     */
    public final boolean isAnimating() {
        return this.widthAnim.isMoving() || this.heightAnim.isMoving() || this.state > 0;
    }

    /**
     * When no size tween is running, it records the current size as the full size and tweens both
     * axes to zero, and updateAnimation later hides the group. If a tween is already running, the
     * group is hidden at once instead.
     */
    public final void collapse() {
        this.transitioning = true;
        if (!this.widthAnim.isMoving() && !this.heightAnim.isMoving()) {
            this.fullWidth = this.width;
            this.fullHeight = this.height;
            this.state = 2;
            this.widthAnim.restart(0);
            this.heightAnim.restart(0);
            return;
        }
        this.applyVisible(false);
        this.height = 0;
        this.width = 0;
        this.widthAnim.restart(this.width);
        this.heightAnim.restart(this.height);
    }

    /**
     * Tweens back to the full size recorded earlier, or opens at once if a size tween is already
     * running; unlike collapse, it does not update the full size.
     */
    public final void expand() {
        this.transitioning = true;
        if (!this.widthAnim.isMoving() && !this.heightAnim.isMoving()) {
            this.state = 1;
            this.widthAnim.restart(this.fullWidth);
            this.heightAnim.restart(this.fullHeight);
            return;
        }
        this.applyVisible(true);
        this.width = this.fullWidth;
        this.height = this.fullHeight;
        this.widthAnim.restart(this.fullWidth);
        this.heightAnim.restart(this.fullHeight);
    }

    /**
     * Ends any fold: it clears state and transitioning and snaps both the size and the tweeners to
     * the full size or to zero, so no animation remains.
     */
    public final void applyVisible(final boolean visible) {
        this.visible = visible;
        this.state = 0;
        this.transitioning = false;
        if (visible) {
            this.width = this.fullWidth;
            this.height = this.fullHeight;
            this.widthAnim.restart(this.width);
            this.heightAnim.restart(this.height);
            return;
        }
        this.height = 0;
        this.width = 0;
        this.widthAnim.restart(this.width);
        this.heightAnim.restart(this.height);
    }

    /**
     * Saves the renderer's offset, screen position and bounds for the restore in draw, then limits
     * the clip size to the current bounds and clips to the given rectangle.
     */
    private void drawClipped(final CanvasRenderer renderer, final int n, final int n2, int screenWidth, int screenHeight) {
        this.clipX = renderer.offsetX;
        this.clipY = renderer.offsetY;
        this.clipWidth = renderer.getScreenX();
        this.clipHeight = renderer.getScreenY();
        this.screenWidth = renderer.boundWidth;
        this.screenHeight = renderer.boundHeight;
        if (screenWidth > this.screenWidth) {
            screenWidth = this.screenWidth;
        }
        if (screenHeight > this.screenHeight) {
            screenHeight = this.screenHeight;
        }
        this.saveRestoreTransform(renderer, n, n2);
        renderer.setBounds(0, 0, screenWidth, screenHeight);
    }

}
