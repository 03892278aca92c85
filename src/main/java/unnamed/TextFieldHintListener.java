package unnamed;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DocumentListener that updates the hint label visibility based on
 * the text field's content. The hint is shown when the field is empty
 * and hidden when the user has typed something.
 */
class TextFieldHintListener implements DocumentListener {

    /** Reference to the text field being monitored. */
    private JTextField field;

    /** Hint label displayed when field is empty. */
    private JLabel hintLabel;

    /** Reference to the parent dialog. */
    private TextInputDialog3 owner;

    TextFieldHintListener(TextInputDialog3 dialog, JTextField field, JLabel hintLabel) {
        owner = dialog;
        this.field = field;
        this.hintLabel = hintLabel;
    }

    /**
     * Handle removal of text from the document.
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        updateHint();
    }

    /**
     * Handle insertion of text into the document.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        updateHint();
    }

    /**
     * Handle attribute change in the document.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        // Attribute changes do not alter the text; rechecking here keeps the hint correct for
        // every kind of document event.
        updateHint();
    }

    /**
     * Update hint visibility based on whether the field has text.
     */
    private void updateHint() {
        // Only a truly empty field shows the hint; whitespace counts as content.
        if (field.getText().length() == 0) {
            hintLabel.setVisible(true);
        } else {
            hintLabel.setVisible(false);
        }
    }
}
