/*
 * Static slots for a shared text listener and a Swing JDialog.
 */
package unnamed;

import com.listener.IDialogTextListener;

import javax.swing.JDialog;

public class DialogHost {
    public static IDialogTextListener textListener;

    static JDialog dialog;
}
