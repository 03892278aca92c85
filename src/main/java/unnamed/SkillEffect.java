/*
 * Plays a skill's group of hit animations, taken from the group data indexed by skillId, as timed
 * FloatingText2 hits around a center point. Each step bumps tick and spawns a hit for every group
 * entry whose delay equals the new tick, mirroring its x offset when flipped. advance hands
 * spawned hits straight to the world screen's history list. advanceOnce keeps and animates them
 * itself. attachTo also follows a target and queues the hits as pending world entities. lives
 * counts remaining cycles, with -1 repeating without end, and the effect is finished at zero.
 */
package unnamed;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;

import java.util.Vector;

public class SkillEffect extends Entity {
   public short skillId;
   /**
    * Cycles left; -1 is never decremented, so only a positive count can reach zero and finish.
    */
   public byte lives = -1;
   /**
    * Starts at -1 so the first step raises it to 0 and matches hits with delay 0.
    */
   public byte tick = -1;
   private Vector activeHits = new Vector();
   private Vector pendingHits = new Vector();
   /**
    * Largest i plus frame count seen so far; it is 0 on the first step, so no wrap happens then.
    * Example: entries with 5 and 3 frames give max(0+5, 1+3) = 5.
    */
   private int cycleLength = 0;
   public boolean flipped;
   /**
    * Steps left with the effect frozen and hidden; only skills 273 to 275 set it.
    */
   private int pauseTimer;

   /**
    * Looked up on every use, so skillId must be a valid index into skillGroupData.
    */
   private SkillEffectGroup getGroupData() {
      return DataCenter.gI().skillGroupData[this.skillId];
   }

   public SkillEffect(int id, int x, int y) {
      this.init(id, x, y, 1);
   }

   public SkillEffect(int id, int x, int y, int count) {
      this.init(id, x, y, count);
   }

   private void init(int id, int x, int y, int count) {
      this.lives = (byte)count;
      this.skillId = (short)id;
      this.setXY(x, y);
   }

   /**
    * cx and cy are the center; halves use integer division, so width 15 gives 7 on each side.
    */
   public int getLeft() {
      return this.cx - this.width / 2;
   }

   public int getRight() {
      return this.cx + this.width / 2;
   }

   public int getTop() {
      return this.cy - this.height / 2;
   }

   public int getBottom() {
      return this.cy + this.height / 2;
   }

   public final void advance() {
      // Every 20th game tick, if not already paused, a random check may freeze skills 273 to 275
      // for a count from Utlis.nextInt(10, 100).
      if (this.skillId >= 273 && this.skillId <= 275 && DataCenter.gI().gameTick % 20 == 0 && this.pauseTimer == 0 && Utlis.nextBoolean()) {
         this.pauseTimer = Utlis.nextInt(10, 100);
      }

      if (this.pauseTimer > 0) {
         --this.pauseTimer;
      } else {
         ++this.tick;
         // Wraps to 0 at the cycle length and spends one life, unless lives is -1 or already 0.
         if (this.cycleLength > 0 && this.tick >= this.cycleLength) {
            this.tick = 0;
            if (this.lives > 0) {
               --this.lives;
            }
         }

         for(int i = 0; i < this.getGroupData().effects.length; ++i) {
            FloatingText2 hit;
            if (this.flipped) {
               hit = new FloatingText2(this.getGroupData().effects[i].effectId, this.cx - this.getGroupData().effects[i].offsetX, this.cy + this.getGroupData().effects[i].offsetY);
            } else {
               hit = new FloatingText2(this.getGroupData().effects[i].effectId, this.cx + this.getGroupData().effects[i].offsetX, this.cy + this.getGroupData().effects[i].offsetY);
            }

            hit.mirrored = this.flipped;
            // A hit is built for every entry so its frame count can be read, but it is kept only
            // when its delay equals this tick.
            if (this.tick == this.getGroupData().effects[i].delay) {
               this.activeHits.addElement(hit);
            }

            if (i + hit.getAnimation().frames.length > this.cycleLength) {
               this.cycleLength = i + hit.getAnimation().frames.length;
            }

            // A groupType above 2 gives each hit groupType - 2 lives, e.g. groupType 5 gives 3.
            if (this.getGroupData().groupType > 2) {
               hit.lives = (byte)(this.getGroupData().groupType - 2);
            }
         }

         // Spawned hits go to the world screen's history list unless lives is 0, and the local
         // list is then emptied, so advance keeps no hits between calls.
         if (this.lives != 0) {
            WorldScreen.getInstance().historyList.addAll(this.activeHits);
         }

         this.activeHits.clear();
      }
   }

   /**
    * Skills listed here keep their own facing instead of copying the target's in attachTo.
    */
   private boolean isFacingFixed() {
      if (this.skillId != 72 && this.skillId != 112 && this.skillId != 113 && this.skillId != 182 && this.skillId != 133 && this.skillId != 134) {
         return false;
      } else {
         return true;
      }
   }

   public final void advanceOnce() {
      ++this.tick;
      // Only endless effects wrap here; counted ones are handled by the check at the end.
      if (this.cycleLength > 0 && this.lives == -1 && this.tick >= this.cycleLength) {
         this.tick = 0;
      }

      for(int i = 0; i < this.getGroupData().effects.length; ++i) {
         FloatingText2 hit;
         if (this.flipped) {
            hit = new FloatingText2(this.getGroupData().effects[i].effectId, this.cx - this.getGroupData().effects[i].offsetX, this.cy + this.getGroupData().effects[i].offsetY);
         } else {
            hit = new FloatingText2(this.getGroupData().effects[i].effectId, this.cx + this.getGroupData().effects[i].offsetX, this.cy + this.getGroupData().effects[i].offsetY);
         }

         hit.mirrored = this.flipped;
         if (this.tick == this.getGroupData().effects[i].delay) {
            this.activeHits.addElement(hit);
         }

         if (i + hit.getAnimation().frames.length > this.cycleLength) {
            this.cycleLength = i + hit.getAnimation().frames.length;
         }
      }

      // Walks backward so removing a finished hit does not skip the next one.
      for(int j = this.activeHits.size() - 1; j >= 0; --j) {
         FloatingText2 hit;
         (hit = (FloatingText2)this.activeHits.elementAt(j)).advance();
         if (hit.isFinished()) {
            this.activeHits.removeElement(hit);
         }
      }

      // Setting -1 makes the next step start again at tick 0 after a life is spent.
      if (this.tick >= this.cycleLength) {
         this.tick = -1;
         if (this.lives > 0) {
            --this.lives;
         }
      }

   }

   /**
    * Restarts the cycle and drops all hits; lives and cycleLength are kept.
    */
   public final void reset() {
      this.tick = -1;
      this.activeHits.clear();
      this.pendingHits.clear();
   }

   public final void attachTo(Entity target) {
      short x = target.cx;
      short y = target.cy;
      // Skills 112 and 113 sit above the target's head, 10 pixels higher for an NpcObject whose
      // template tag is not empty.
      if (this.skillId == 112 || this.skillId == 113) {
         y = (short)(y - (target.height + 14));
         if (target instanceof NpcObject && ((NpcObject)target).getTemplate().tag.length() > 0) {
            y = (short)(y - 10);
         }
      }

      if (this.skillId == 109) {
         y = (short)(y - target.height);
      }

      if (this.skillId == 170) {
         if (target instanceof Char) {
            y = (short)(y - 17);
         } else {
            y -= target.height / 2;
         }
      }

      // Skill 98 on a target with status 2 shifts by facing: dir 0 down 4, 1 up 12, 2 right 12, 3
      // left 12.
      if (this.skillId == 98 && target.status == 2) {
         switch(target.dir) {
         case 0:
            y += 4;
            break;
         case 1:
            y = (short)(y - 12);
            break;
         case 2:
            x += 12;
            break;
         case 3:
            x = (short)(x - 12);
         }
      }

      // Movement since the last call; it is added to existing hits so they follow the target.
      int dx = x - this.cx;
      int dy = y - this.cy;
      if (!this.isFacingFixed()) {
         this.flipped = target.isFacingRight();
      }

      this.cx = x;
      this.cy = y;
      ++this.tick;
      if (this.cycleLength > 0 && this.lives == -1 && this.tick >= this.cycleLength) {
         this.tick = 0;
      }

      int i;
      FloatingText2 hit;
      // Existing hits are moved and stepped before new ones spawn, so a hit added in this call
      // first advances on the next.
      for(i = this.activeHits.size() - 1; i >= 0; --i) {
         hit = (FloatingText2)this.activeHits.elementAt(i);
         FloatingText2 moved = hit;
         hit.cx += dx;
         moved.cy += dy;
         moved.advance();
         if (moved.isFinished()) {
            this.activeHits.removeElement(moved);
         }
      }

      for(i = 0; i < this.getGroupData().effects.length; ++i) {
         if (this.flipped) {
            hit = new FloatingText2(this.getGroupData().effects[i].effectId, this.cx - this.getGroupData().effects[i].offsetX, this.cy + this.getGroupData().effects[i].offsetY);
         } else {
            hit = new FloatingText2(this.getGroupData().effects[i].effectId, this.cx + this.getGroupData().effects[i].offsetX, this.cy + this.getGroupData().effects[i].offsetY);
         }

         hit.mirrored = this.flipped;
         if (this.getGroupData().groupType > 2) {
            hit.lives = (byte)(this.getGroupData().groupType - 2);
         }

         if (this.tick == this.getGroupData().effects[i].delay) {
            this.activeHits.addElement(hit);
         }

         if (i + hit.getAnimation().frames.length > this.cycleLength) {
            this.cycleLength = i + hit.getAnimation().frames.length;
         }
      }

      // pendingHits get the same lives and mirroring and are dropped once finished.
      for(i = this.pendingHits.size() - 1; i >= 0; --i) {
         hit = (FloatingText2)this.pendingHits.elementAt(i);
         if (this.getGroupData().groupType > 2) {
            hit.lives = (byte)(this.getGroupData().groupType - 2);
         }

         hit.mirrored = this.flipped;
         if (hit.isFinished()) {
            this.pendingHits.remove(hit);
         }
      }

      for(i = this.activeHits.size() - 1; i >= 0; --i) {
         hit = (FloatingText2)this.activeHits.elementAt(i);
         if (this.getGroupData().groupType > 2) {
            hit.lives = (byte)(this.getGroupData().groupType - 2);
         }

         // While the target is invincible, no hits are handed to the world screen.
         if (!target.isInvincible()) {
            WorldScreen.getInstance().addPending((Entity)this.activeHits.elementAt(i));
         }
      }

      if (this.tick >= this.cycleLength) {
         this.tick = -1;
         if (this.lives > 0) {
            --this.lives;
         }
      }

   }

   public final boolean isFinished() {
      return this.lives == 0;
   }

   public void render(CanvasRenderer renderer) {
      // Draws nothing while paused; renderAt below does not check the pause.
      if (!this.isFinished() && this.pauseTimer <= 0) {
         for(int i = 0; i < this.activeHits.size(); ++i) {
            ((FloatingText2)this.activeHits.elementAt(i)).renderAt(renderer, 0, 0);
         }

      }
   }

   public final void renderAt(CanvasRenderer renderer, int offsetX, int offsetY) {
      if (!this.isFinished()) {
         for(int i = 0; i < this.activeHits.size(); ++i) {
            ((FloatingText2)this.activeHits.elementAt(i)).renderAt(renderer, offsetX, offsetY);
         }

      }
   }

   public int getFrameIndex() {
      return 2;
   }

   public void renderShadow(CanvasRenderer renderer) {
   }

   public String getName() {
      return null;
   }

   public String getType() {
      return null;
   }

   public String getSubType() {
      return null;
   }
}
