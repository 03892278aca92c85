/*
 * Holds speed, angle and delay plus a wrap width and height, which the constructor stores as width
 * and height.
 */
package unnamed;

public class EffectParams {
   public float speed;
   public int width;
   public int height;
   public float angle;
   public int delay;

   public EffectParams(float speed, int wrapWidth, int wrapHeight, float angle, int delay) {
      this.speed = speed;
      this.width = wrapWidth;
      this.height = wrapHeight;
      this.angle = angle;
      this.delay = delay;
   }
}
