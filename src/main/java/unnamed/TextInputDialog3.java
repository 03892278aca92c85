/*
 * Runs a Swing OK/Cancel prompt for one line of text, with a gray hint drawn over the field, and
 * reports the outcome to a TextInputListener. run blocks until the dialog closes and then calls
 * input or canceled on the same thread.
 */
package unnamed;

import com.badlogic.gdx.Input;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

class TextInputDialog3 implements Runnable {
    private String initialText;
    private String hint;
    private String title;
    private Input.TextInputListener listener;

    TextInputDialog3(String initialText, String hint, String title, Input.TextInputListener listener) {
        this.initialText = initialText;
        this.hint = hint;
        this.title = title;
        this.listener = listener;
    }

    @Override
    public void run() {
        JPanel panel = new JPanel(new FlowLayout());

        // An OverlayLayout stacks the field and the hint in one place.
        CanvasPanel textFieldPanel = new CanvasPanel(this);
        textFieldPanel.setLayout(new OverlayLayout(textFieldPanel));

        panel.add(textFieldPanel);

        final JTextField textField = new JTextField(20);
        // Both components are left-aligned at 0 so the hint starts where the field's text does.
        textField.setAlignmentX(0.0F);
        textFieldPanel.add(textField);

        final JLabel placeholderLabel = new JLabel(this.hint);
        placeholderLabel.setForeground(Color.GRAY);
        placeholderLabel.setAlignmentX(0.0F);
        // Index 0 puts the label first among the overlay's children, so Swing paints it above the
        // field.
        textFieldPanel.add(placeholderLabel, 0);

        textField.getDocument().addDocumentListener(new TextFieldHintListener(this, textField, placeholderLabel));
        // The text is set after the listener is added, so the initial text already passes through
        // it.
        textField.setText(this.initialText);
        // In JOptionPane, 3 is QUESTION_MESSAGE and 2 is OK_CANCEL_OPTION.
        JOptionPane pane = new JOptionPane(panel, 3, 2, null, null, null);
        pane.setInitialValue(null);
        pane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
        Border border = textField.getBorder();
        // Insets copied from the field's border line the hint up with typed text.
        placeholderLabel.setBorder(new EmptyBorder(border.getBorderInsets(textField)));
        DialogHost.dialog = pane.createDialog(null, this.title);
        DialogHost.dialog.setAlwaysOnTop(true);
        pane.selectInitialValue();
        DialogHost.dialog.addWindowFocusListener(new FocusRequestListener(this, textField));
        // The option pane's dialog is modal, so this blocks until it is closed. The dialog is
        // disposed before the value is read.
        DialogHost.dialog.setVisible(true);
        DialogHost.dialog.dispose();
        Object selectedValue = pane.getValue();
        // In JOptionPane, 0 is OK_OPTION. Cancel, closing the window or any other value calls
        // canceled.
        if (selectedValue != null && selectedValue instanceof Integer && (Integer) selectedValue == 0) {
            this.listener.input(textField.getText());
        } else {
            this.listener.canceled();
        }
    }
}
