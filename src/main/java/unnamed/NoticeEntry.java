/*
 * Holds one queued notice for NoticeBar: text, font and colour, with a display time of 50 that
 * layout replaces.
 */
package unnamed;

import dnd.mFont;

class NoticeEntry {
   public String text;
   public mFont font;
   public int displayTime;
   public int color;
   private NoticeBar owner;

   public NoticeEntry(NoticeBar owner, String text, mFont font, int color) {
      this.owner = owner;
      this.font = font;
      this.text = text;
      this.color = color;
      this.displayTime = 50;
   }
}
