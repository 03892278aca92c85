/*
 * Receives submitted text from the platform text-input dialog and writes it into one TextField. On
 * Android, the text is first rebuilt so that each vowel followed by a tone mark, as listed in the
 * GraphicsUtil tables, becomes the single accented character from getAccentedVowels. If the field
 * has sendOnEnter set, the text is then sent with WorldScreen.sendChatString and the field is
 * emptied.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import dnd.Utlis;

class TextInputHandler implements Input.TextInputListener {
    private TextField inputField;

    TextInputHandler(TextField field) {
        this.inputField = field;
    }

    @Override
    public void canceled() {
    }

    @Override
    public void input(String text) {
        // Merging runs only on Android, and only when the text differs from what the field already
        // shows.
        if (Gdx.app.getType() == Application.ApplicationType.Android && !text.equals(this.inputField.getText())) {
            StringBuilder result = new StringBuilder();
            int charToSearchFor = -1;

            for (int index = 0; index < text.length(); ++index) {
                int consonantIndex = -1;
                // Reset for each character, so a vowel match never carries over to the next
                // position.
                charToSearchFor = -1;
                for (int i = 0; i < GraphicsUtil.getVowels().length; ++i) {
                    if (text.charAt(index) == GraphicsUtil.getVowels()[i]) {
                        charToSearchFor = i;
                        break;
                    }
                }

                try {
                    if (charToSearchFor >= 0) {
                        for (int j = 0; j < GraphicsUtil.getToneMarks().length; ++j) {
                            // When a vowel is the last character, charAt(index + 1) throws, and
                            // the catch appends text's final character, which is that same vowel.
                            if (text.charAt(index + 1) == GraphicsUtil.getToneMarks()[j]) {
                                // There is no break here, so if several tone marks compared equal,
                                // the last one in the table would win.
                                consonantIndex = j;
                            }
                        }
                    }

                    if (charToSearchFor != -1 && consonantIndex != -1) {
                        result.append(GraphicsUtil.getAccentedVowels()[charToSearchFor][consonantIndex]);
                        // Skips the tone mark just merged; for example, a vowel at 3 and a mark at
                        // 4 give one accented character, and the scan resumes at 5.
                        ++index;
                    } else {
                        result.append(text.charAt(index));
                    }
                } catch (Exception e) {
                    result.append(text.charAt(text.length() - 1));
                }
            }

            text = result.toString();
        }

        this.inputField.setText(text);
        if (this.inputField.sendOnEnter) {
            TextField field = this.inputField;
            try {
                String data;
                // Empty text is not sent. The field is cleared before the send, so it is already
                // empty even if sending throws.
                if ((data = field.getText()).length() > 0) {
                    field.setText("");
                    WorldScreen.sendChatString(data);
                }
            } catch (Exception e) {
                Utlis.println(e);
            }

        }
    }
}
