/*
 * Holds one message for MessageDialog7: its text, font and colour, with a display time starting at
 * 50.
 */
package unnamed;

import dnd.mFont;

class BubbleEntry {
   public String text;
   public mFont font;
   public int displayTime;
   public int color;
   private MessageDialog7 owner;

   public BubbleEntry(MessageDialog7 owner, String text, mFont font, int color) {
      this.owner = owner;
      this.font = font;
      this.text = text;
      this.color = color;
      this.displayTime = 50;
   }
}
