/*
 * Holds a dialog's title, texts, option slots and display flags. Both constructors fill the same
 * defaults, including two new random ints and descriptions from Utlis.nextUTF(15) and
 * Utlis.nextUTF(105).
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class Dialog {
    public int index;
    public byte kind;
    public ArrayList options = new ArrayList();
    private String title;
    private int selectedIndex = -1;
    public String shortDescription;
    private int hoverIndex = -1;
    public String text;
    public boolean hasCloseButton;
    public boolean modal;
    public String longDescription;
    public boolean enabled;
    public String subtitle;
    public boolean dirty;
    private int randomSeedA;
    private int randomSeedB;
    String header;

    Dialog(String title, ItemSlotInfo... slots) {
        shortDescription = Utlis.nextUTF(15);
        text = "";
        modal = false;
        longDescription = Utlis.nextUTF(105);
        enabled = true;
        subtitle = "";
        dirty = false;
        randomSeedA = new Random().nextInt();
        randomSeedB = new Random().nextInt();
        header = Caption.defaultHeader;
        this.title = title;
        // A call with one null slot arrives as a one-element array holding null. That case leaves
        // options empty, as a null array does; any other array is appended in order, nulls
        // included.
        if(slots != null && (slots.length != 1 || slots[0] != null))
            options.addAll(Arrays.asList(slots));
    }

     /**
      * Unlike the other constructor this one never fills options; subtitle is set to "" first and
      * then replaced by the argument.
      */
     private Dialog(String title, String subtitle) {
        shortDescription = Utlis.nextUTF(15);
        text = "";
        modal = false;
        longDescription = Utlis.nextUTF(105);
        enabled = true;
        this.subtitle = "";
        dirty = false;
        randomSeedA = new Random().nextInt();
        randomSeedB = new Random().nextInt();
        header = Caption.defaultHeader;
        this.title = title;
        this.enabled = true;
        this.subtitle = subtitle;
    }


}
