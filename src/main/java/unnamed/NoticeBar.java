/*
 * Queues short notices and shows the first one in a bar near the top of the screen. addNotice
 * merges a new notice into a queued one when they share font, colour and opening text, and
 * otherwise appends it. layout sizes the bar to the first entry's wrapped text and sets its
 * display time, and render draws those lines clipped to the bar. getInstance returns the one
 * shared bar.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class NoticeBar extends BaseWindow {
   public Vector entries;
   public NoticeEntry current;
   String[] lines;
   int currentLine;
   int scrollOffset;
   private static NoticeBar instance;
   public boolean dismissed;

   public NoticeBar() {
      this.entries = new Vector();
      this.dismissed = false;
   }

   public static NoticeBar getInstance() {
      if (instance == null) {
         instance = new NoticeBar();
      }

      return instance;
   }

   /**
    * The renderer's offset is saved first and restored last, so callers keep their own transform.
    */
   public final void render(CanvasRenderer g) {
      int offsetX = g.offsetX;
      int offsetY = g.offsetY;
      this.saveRestoreTransform(g, this.cx, this.cy);
      if (this.current != null) {
         g.setBounds(0, 0, this.width, this.height);

         for(int i = 0; i < this.lines.length; ++i) {
            // Line y is i*(lineHeight+2) + lineHeight/2 - scrollOffset + 2. With a line height of
            // 10, the second line lands at 19. Lines more than 20 pixels outside the bar are
            // skipped.
            int lineY = i * (mFont.getLineHeight(this.current.font) + 2);
            lineY += mFont.getLineHeight(this.current.font) / 2;
            lineY -= this.scrollOffset;
            lineY += 2;
            if (-20 <= lineY && lineY <= 20 + this.height) {
               mFont.drawTextWithOutline(this.current.font, g, this.lines[i], this.width / 2, lineY, 2, this.current.color, -16777216);
            }
         }

         this.saveRestoreTransform(g, 0, 0);
         g.setBounds(0, 0, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen);
      }

      this.saveRestoreTransform(g, offsetX, offsetY);
   }

   /**
    * Needs a non-empty queue, because firstElement throws on an empty Vector.
    */
   final void layout() {
      this.scrollOffset = 0;
      this.currentLine = 0;
      this.current = (NoticeEntry)this.entries.firstElement();
      this.width = (short)mFont.getTextWidth(this.current.font, this.current.text);
      // Width is capped at the screen width minus 140, and the text wraps to that width.
      if (this.width > DataCenter.gI().widthScreen - 140) {
         this.width = (short)(DataCenter.gI().widthScreen - 140);
      }

      this.lines = mFont.wrapTextToArray(this.current.font, this.current.text, this.width);
      // Each wrapped line gets 50 units of display time, with a floor of 80: one line shows for
      // 80, three for 150.
      this.current.displayTime = this.lines.length * 50;
      if (this.current.displayTime < 80) {
         this.current.displayTime = 80;
      }

      this.height = (short)mFont.getLineHeight(this.current.font);
      this.height += 3;
      this.setXY(DataCenter.gI().widthScreen / 2 - this.width / 2, 41);
   }

   // Merges the notice into a matching queued entry where possible, otherwise queues it.
   public final void addNotice(String text, mFont font) {
      if (font == null) {
         font = mFont.fontLarge;
      }

      int index = 0;

      while(true) {
         if (index < this.entries.size()) {
            NoticeEntry entry;
            // Only entries with the same font, colour -2560 and text under 80 characters can take
            // a merge. When both texts start with countPrefix, the counts are combined below.
            if (!(entry = (NoticeEntry)this.entries.elementAt(index)).font.equals(font) || entry.color != -2560 || entry.text == null || entry.text.length() >= 80 || !entry.text.startsWith(Caption.countPrefix) || !text.startsWith(Caption.countPrefix)) {
               if (entry.font.equals(font) && entry.color == -2560 && entry.text != null && entry.text.length() < 80) {
                  // A notice already contained in the entry is dropped. Re-layout runs only when
                  // that entry is the one on show.
                  if (entry.text.equals(text) || entry.text.indexOf(text) >= 0) {
                     if (index == 0) {
                        this.layout();
                     }
                     break;
                  }

                  // Texts that share their first eight characters merge by appending the new text
                  // from its first differing character: entry abcdefgh-1 and text abcdefgh-2
                  // become abcdefgh-1, 2.
                  if (entry.text.length() >= 8 && text.length() >= 8 && text.substring(0, 8).equals(entry.text.substring(0, 8))) {
                     int pos;
                     for(pos = 7; pos < text.length() && pos < entry.text.length() && text.charAt(pos) == entry.text.charAt(pos); ++pos) {
                     }

                     String suffix = text.substring(pos, text.length());
                     entry.text = entry.text + ", " + suffix;
                     if (index == 0) {
                        this.layout();
                     }
                     break;
                  }
               }
            } else {
               // Both notices carry a count after the prefix: add them up when the item text matches.
               int prefixEnd = Caption.countPrefix.length() + 1;
               int oldCount = 0;
               int newCount = 0;
               // The trailing space makes sure the scan below meets a space even when no item text
               // follows the count.
               String oldText = entry.text + " ";
               text = text + " ";

               int pos;
               // Parses ever longer runs after the prefix and its space, with dots removed,
               // keeping the last run that parses, until a space is reached: 1.500 gives 1500.
               for(pos = prefixEnd; pos < oldText.length(); ++pos) {
                  try {
                     oldCount = Integer.parseInt(replaceAll(oldText.substring(prefixEnd, pos), ".", "").trim());
                  } catch (Exception e) {
                  }

                  if (oldText.charAt(pos) == ' ') {
                     break;
                  }
               }

               // A missing or zero count counts as one.
               if (oldCount <= 0) {
                  oldCount = 1;
               }

               oldText = oldText.substring(pos).trim();

               for(pos = prefixEnd; pos < text.length(); ++pos) {
                  try {
                     newCount = Integer.parseInt(replaceAll(text.substring(prefixEnd, pos), ".", "").trim());
                  } catch (Exception e) {
                  }

                  if (text.charAt(pos) == ' ') {
                     break;
                  }
               }

               if (newCount <= 0) {
                  newCount = 1;
               }

               text = text.substring(pos).trim();
               // When the item text matches, the counts are summed, so 2 and 3 give 5. Otherwise
               // the new count and item are appended after a comma.
               if (text.equals(oldText)) {
                  entry.text = Caption.countPrefix + " " + Utlis.numberFormat(oldCount + newCount) + " " + text;
               } else {
                  entry.text = entry.text + ", " + Utlis.numberFormat(newCount) + " " + text;
               }

               if (index == 0) {
                  this.layout();
               }
               break;
            }

            ++index;
            continue;
         }

         // With more than 15 entries queued, the oldest is dropped before adding.
         if (this.entries.size() > 15) {
            this.entries.removeElementAt(0);
         }

         this.entries.addElement(new NoticeEntry(this, text, font, -2560));
         break;
      }

   }

   /**
    * Replaces every literal occurrence of target, scanning left to right without regular
    * expressions.
    */
   private static String replaceAll(String source, String target, String replacement) {
      int index;
      StringBuffer buffer = new StringBuffer();

      while((index = source.indexOf(target)) != -1) {
         String part = source.substring(0, index) + replacement;
         buffer.append(part);
         source = source.substring(index + target.length());
      }

      buffer.append(source);
      return buffer.toString();
   }
}
