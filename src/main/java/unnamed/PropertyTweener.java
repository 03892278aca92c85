/*
 * Eases one integer property of a BaseWindow toward a goal a little on each call to advance: cx,
 * cy, width or height for property 0 to 3. advance moves the value and reports completion once.
 * isMoving says whether motion or an unreported completion is pending, and restart sets a new goal
 * and clears progress. state is 0 when idle, 1 while moving and 2 for the call that reports
 * arrival.
 */
package unnamed;

public class PropertyTweener {
   private BaseWindow target;
   private byte property;
   private byte state;
   private int targetValue;
   private int nextValue;
   private int step;
   /**
    * The low 4 bits of sub-step progress are carried between calls, so small gaps still close.
    */
   private int fraction;

   public PropertyTweener(BaseWindow target, byte property, int targetValue) {
      this.target = target;
      this.property = property;
      this.targetValue = targetValue;
      this.nextValue = targetValue;
   }

   // Eases the chosen property toward nextValue using 4 fractional bits;
   // returns true once when a movement has finished.
   public final boolean advance() {
      switch(this.property) {
      case 0:
         if(this.target.cx != this.nextValue) {
            // Each call moves about a quarter of the remaining gap, gap*4/16 plus the carried
            // fraction. From 0 toward 100: +25, then 300>>4 = 18 with 12 carried, then 240>>4 =
            // 15. A gap of 1 takes up to four calls. The arithmetic shift rounds down, so negative
            // gaps move at once, and the value never passes the goal.
            this.step = this.nextValue - this.target.cx << 2;
            this.fraction += this.step;
            this.target.cx += this.fraction >> 4;
            this.fraction &= 15;
            this.state = 1;
         } else if(this.targetValue == 0 || this.targetValue == this.nextValue) {
            if(this.state > 0) {
               this.state = 2;
            }
         } else {
            this.nextValue = this.targetValue;
         }
         break;
      case 1:
         if(this.target.cy != this.nextValue) {
            this.step = this.nextValue - this.target.cy << 2;
            this.fraction += this.step;
            this.target.cy += this.fraction >> 4;
            this.fraction &= 15;
            this.state = 1;
         } else if(this.targetValue == 0 || this.targetValue == this.nextValue) {
            if(this.state > 0) {
               this.state = 2;
            }
         } else {
            this.nextValue = this.targetValue;
         }
         break;
      case 2:
         if(this.target.width != this.nextValue) {
            this.step = this.nextValue - this.target.width << 2;
            this.fraction += this.step;
            this.target.width += this.fraction >> 4;
            this.fraction &= 15;
            this.state = 1;
         } else if(this.state > 0) {
            this.state = 2;
         }
         break;
      case 3:
         if(this.target.height != this.nextValue) {
            this.step = this.nextValue - this.target.height << 2;
            this.fraction += this.step;
            this.target.height += this.fraction >> 4;
            this.fraction &= 15;
            this.state = 1;
         } else if(this.state > 0) {
            this.state = 2;
         }
      }

      // True comes on the call after the value lands, and only once, because state returns to 0.
      if(this.state == 2) {
         this.state = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Resets progress without touching the property. If the value already equals the new goal,
    * nothing moves and advance never returns true.
    */
   public final void restart(int value) {
      this.fraction = 0;
      this.step = 0;
      this.state = 0;
      this.targetValue = value;
      this.nextValue = value;
   }

   public final boolean isMoving() {
      switch(this.property) {
      case 0:
         if(this.target.cx != this.nextValue) {
            return true;
         }
         break;
      case 1:
         if(this.target.cy != this.nextValue) {
            return true;
         }
         break;
      case 2:
         if(this.target.width != this.nextValue) {
            return true;
         }
         break;
      case 3:
         if(this.target.height != this.nextValue) {
            return true;
         }
      }

      // state 1 means advance has not yet reported arrival, so the tween still counts as moving.
      if(this.state == 1) {
         return true;
      } else {
         return false;
      }
   }
}
