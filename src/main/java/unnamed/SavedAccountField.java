/*
 * A text field that, on each text change, looks for the typed account among the screen's saved
 * pairs and fills the password field from the first exact, case-sensitive match.
 */
package unnamed;

public class SavedAccountField extends TextField {
   private LoginPCScreen screen;

   public SavedAccountField(LoginPCScreen screen, int x, int y, int width, String text, WidgetContainer listener, int type, int flags) {
      // The width, type and flags arguments are ignored; the field is always 122 wide with type
      // -11 and flags 0.
      super(x, y, 122, text, listener, -11, 0);
      this.screen = screen;
   }

   @Override
   public final void onTextChanged() {
      String account = LoginPCScreen.getAccountField(this.screen).getText();
      for(int i = 0; i < screen.savedAccounts.size(); ++i) {
         String[] localAccountSaved;
         // When no saved account matches, the password field is left unchanged.
         if((localAccountSaved = (String[])screen.savedAccounts.elementAt(i))[0].equals(account)) {
            screen.passwordField.setText(localAccountSaved[1]);
            return;
         }
      }

   }
}
