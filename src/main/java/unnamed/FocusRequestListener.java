/*
 * Moves keyboard focus into the given text field whenever its window gains focus, so typing goes
 * straight to the field; losing focus does nothing.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JTextField;

class FocusRequestListener implements WindowFocusListener {

    private JTextField textField;
    private TextInputDialog3 owner;

    /**
     * owner is stored alongside the field; only the field is used in the callbacks shown.
     */
    FocusRequestListener(TextInputDialog3 owner, JTextField textField) {
        this.owner = owner;
        this.textField = textField;
    }

    @Override
    public void windowLostFocus(WindowEvent event) {
    }

    @Override
    public void windowGainedFocus(WindowEvent event) {
        this.textField.requestFocusInWindow();
    }
}
