/*
 * Holds a text string, its font, a speed and a lifetime counter that starts at 50, tied to the
 * ChatLog2 it was created for.
 */
package unnamed;

import dnd.mFont;

class FloatingText {

    public String text;

    public mFont font;

    public int lifetime;

    public int speed;

    private ChatLog2 owner;

    public FloatingText(ChatLog2 logRef, String message, mFont f, int velocity) {
        this.owner = logRef;
        this.font = f;
        this.text = message;
        this.speed = velocity;
        this.lifetime = 50;
    }
}
