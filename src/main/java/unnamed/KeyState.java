/*
 * Keeps keypad state for one screen in 21 slots. applyKey folds several raw key codes into one
 * slot and sets both its pressed and held flags, while dispatchKeyPress clears only the held flag
 * when the key is released. pressed lasts until the next update, which clears it first and then,
 * for a key held 500 ms or more since onAction, applies the last key again on every call. Typed
 * characters go through a separate queue, which getChar exposes one at a time until consume resets
 * everything.
 */
package unnamed;

import dnd.Utlis;

import java.util.Vector;

public class KeyState {
    /**
     * One-update flags: set by applyKey, cleared by clearPressed at the start of every update and
     * by consume.
     */
    public boolean[] pressed = new boolean[21];
    /**
     * Set together with pressed, but cleared only by dispatchKeyPress or consume. applyKey uses
     * slots 1 to 20, so slot 0 is never set.
     */
    public boolean[] held=new boolean[21];
    /**
     * Time of the last onAction, or 0 when no key is down. update replays lastKey while this is
     * nonzero and at least 500 ms old.
     */
    private long pressTime;
    /**
     * Raw code of the last key applied since the previous update, otherwise Integer.MIN_VALUE.
     */
    public int currentKey;
    /**
     * Unlike currentKey, this survives clearPressed, which is what lets update replay it.
     */
    private int lastKey;
    private int queuedKey;
    public boolean repeating = false;
    /**
     * Holds boxed Integer codes in arrival order; dispatchChar appends and getChar removes from
     * the front.
     */
    private Vector charQueue = new Vector();

    public KeyState() {
        consume();
    }

    public final void onAction(int k) {
        pressTime = Utlis.time();
        applyKey(k);
    }

    public final void dispatchChar(char c) {
        charQueue.add((int) c);
    }

    /**
     * Records the code as both current and last key, then sets both flags of its slot. Several
     * codes share a slot: -1, -11, -38 and 50 all select slot 2. A code that matches no case
     * changes only currentKey and lastKey.
     */
    private void applyKey(int i) {
        currentKey = i;
        lastKey = i;

        switch (i) {
            case -39:
            case -12:
            case -2:
            case 56: {
                held[8] = true;
                pressed[8] = true;
                return;
            }
            case -38:
            case -11:
            case -1:
            case 50: {
                held[2] = true;
                pressed[2] = true;
                return;
            }
            case -22:
            case -7: {
                held[13] = true;
                pressed[13] = true;
                return;
            }
            case -21:
            case -6: {
                held[12] = true;
                pressed[12] = true;
                return;
            }
            case -16:
            case -5:
            case 0:
            case 10:
            case 53: {
                held[5] = true;
                pressed[5] = true;
                return;
            }
            case -15: {
                held[14] = true;
                pressed[14] = true;
                return;
            }
            case -14:
            case -4:
            case 54: {
                held[6] = true;
                pressed[6] = true;
                return;
            }
            case -13:
            case -3:
            case 52: {
                held[4] = true;
                pressed[4] = true;
                return;
            }
            case 15: {
                held[15] = true;
                pressed[15] = true;
                return;
            }
            case 16: {
                held[16] = true;
                pressed[16] = true;
                return;
            }
            case 17: {
                held[17] = true;
                pressed[17] = true;
                return;
            }
            case 18: {
                held[18] = true;
                pressed[18] = true;
                return;
            }
            case 19: {
                held[19] = true;
                pressed[19] = true;
                return;
            }
            case 20: {
                held[20] = true;
                pressed[20] = true;
                return;
            }
            case 35: {
                held[11] = true;
                pressed[11] = true;
                return;
            }
            case 42: {
                held[10] = true;
                pressed[10] = true;
                return;
            }
            case 49: {
                held[1] = true;
                pressed[1] = true;
                return;
            }
            case 51: {
                held[3] = true;
                pressed[3] = true;
                return;
            }
            case 55: {
                held[7] = true;
                pressed[7] = true;
                return;
            }
            case 57: {
                held[9] = true;
                pressed[9] = true;
                return;
            }
            default:
                return;
        }
    }

    /**
     * Stops auto-repeat, then clears the held flag; the pressed flag is left for update to clear.
     * Codes 15 to 20 index held directly, so 18 clears slot 18. Other codes go through the switch:
     * 49 clears slot 1, and an unknown code clears nothing.
     */
    public final void dispatchKeyPress(int i) {
        pressTime = 0;
        repeating = false;

        if (i >= 15 && i < held.length) {
            held[i] = false;
            return;
        }

        switch (i) {
            case -39:
            case -12:
            case -2:
            case 56: {
                held[8] = false;
                return;
            }
            case -38:
            case -11:
            case -1:
            case 50: {
                held[2] = false;
                return;
            }
            case -22:
            case -7: {
                held[13] = false;
                return;
            }
            case -21:
            case -6: {
                held[12] = false;
                return;
            }
            case -16:
            case -5:
            case 0:
            case 10:
            case 53: {
                held[5] = false;
                break;
            }
            case -15: {
                held[14] = false;
                return;
            }
            case -14:
            case -4:
            case 54: {
                held[6] = false;
                return;
            }
            case -13:
            case -3:
            case 52: {
                held[4] = false;
                return;
            }
            case 15: {
                held[15] = false;
                return;
            }
            case 16: {
                held[16] = false;
                return;
            }
            case 17: {
                held[17] = false;
                return;
            }
            case 18: {
                held[18] = false;
                return;
            }
            case 19: {
                held[19] = false;
                return;
            }
            case 35: {
                held[11] = false;
                return;
            }
            case 42: {
                held[10] = false;
                return;
            }
            case 49: {
                held[1] = false;
                return;
            }
            case 51: {
                held[3] = false;
                return;
            }
            case 55: {
                held[7] = false;
                return;
            }
            case 57: {
                held[9] = false;
                return;
            }
            default:
                break;
        }
    }

    /**
     * Clearing first means a press from onAction is seen only until this call. pressTime is not
     * refreshed on repeat, so a key pressed at t = 1000 is replayed on every update from t = 1500
     * until its release.
     */
    public final void update() {
        try
        {
            clearPressed();

            if (
                pressTime != 0&&
                Utlis.time() - pressTime >= 500 )
            {
                applyKey(lastKey);
            }

        } catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    /**
     * Full reset. It also empties the character slot so getChar can take the next queued
     * character; charQueue itself keeps its contents.
     */
    public final void consume() {
        clearPressed();
        clearHeld();
        currentKey =  lastKey = queuedKey = Integer.MIN_VALUE;
        pressTime = 0;
    }

    /**
     * Also resets currentKey, so it names only a key applied since the last update.
     */
    private void clearPressed() {
        int i = 0;
        for (; i < pressed.length; i++) {
            pressed[i] = false;
        }
        currentKey = Integer.MIN_VALUE;
    }

    private void clearHeld() {
        int i = 0;
        for (; i < held.length; i++) {
            held[i] = false;
        }
    }

    public final int getChar() {
        if (queuedKey == Integer.MIN_VALUE
                && charQueue.size() > 0) {
            // A queued character moves in only while the slot is empty. Only consume() clears
            // queuedKey, so every call returns the same value until then; with nothing typed it
            // returns Integer.MIN_VALUE.
            queuedKey = ((Integer) charQueue.remove(0)).intValue();
        }
        return queuedKey;
    }
}
