/*
 * Shows an on-screen keyboard for a TextField. It has a letter layer that builds Vietnamese tone
 * marks and a number and symbol layer. The constructor moves the target field out of its owner
 * into the keyboard, just above the keys, and can shift the other stacked screens up so the field
 * stays visible; onClose undoes both and gives the field back. onPointerPressed only records a
 * pending character or handles the shift, layer and special keys; update4 then consumes that
 * pending value and edits the field, placing or moving tones within the word before the cursor.
 * draw paints the panel and the 46 keys by hand, with a preview bubble above a pressed key.
 */
package unnamed;

import com.listener.IKeyboard;
import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class VietnameseKeyboard extends DialogScreen {
  private TextField target;
  /**
   * Vertical shift applied to the stacked screens so the field's bottom sits just above the
   * keyboard; it is zero or negative, and onClose undoes it by applying its negation.
   */
  private int shiftOffset;
  /**
   * Value passed from onPointerPressed to update4: -1 means nothing pending, -2 means close and
   * send the field through sendChatInput, 8 means backspace, and any other value is the character
   * code to type.
   */
  private int pendingChar = -1;
  /**
   * Command type of the last tap; once the 1000 offset is subtracted it is the key's index into
   * keys and into each layouts row.
   */
  private int keyId = -1;
  /**
   * 0 is the letter layer and 1 the number and symbol layer; numeric-only fields start on 1 and
   * cannot switch.
   */
  private int layer = 0;
  private int keyWidth = 0;
  private int keyHeight = 0;
  private int gap;
  private int startX;
  private int startY;
  private Button[] keys;
  /**
   * Absolute x and y of the target when the keyboard opened, used to keep the field at the same
   * screen spot while it is a child of the keyboard.
   */
  private short targetAnchor;
  private short targetTop;
  private boolean flag = false;
  /**
   * Start of the word before the cursor, as a column relative to target.getTextLength(), in the
   * same terms as cursorCol.
   */
  private int wordStart;
  /**
   * Owner and position of the field before the keyboard took it; onClose puts the field back
   * there.
   */
  private WidgetContainer savedOwner;
  private short savedX;
  private short savedY;
  private ImageData background2;
  /**
   * Uppercase mode, set by the shift key or after a period and space; it applies to typed letters
   * and to key labels.
   */
  private boolean upper;
  /**
   * Set once a space follows a period; the next non-space character clears it and clears uppercase
   * with it.
   */
  private boolean afterPeriod;
  private mFont font;
  private int tapCount;
  /**
   * Word ending at the cursor, rebuilt by update4 before it handles each typed character.
   */
  private String currentWord = "";
  public IKeyboard keyboardListener;
  /**
   * Character of each key per layer, indexed like keys; a space marks keys whose action comes from
   * their index.
   */
  private char[][] layouts = new char[2][];
  /**
   * Vowel table: the column picks the base vowel and the row picks the tone, so keeping the column
   * and changing the row swaps a vowel's tone.
   */
  private char[][] toneVariants = new char[6][];
  private boolean wideScreen;
  /**
   * Set when a held backspace has already deleted, so the tap that arrives on release does not
   * delete once more.
   */
  private boolean longPressed;
  /**
   * Time of the first repeat event of a hold, or 0 while no hold is being timed.
   */
  private long pressStart;
  /**
   * True for fields with inputType 2; only the digits '0' to '9' are typed.
   */
  private boolean numericOnly;

  public VietnameseKeyboard(
      AbstractMenuScreen screen,
      TextField target,
      boolean reserved,
      boolean shiftContent) {
    try {
      super.dialogActive = false;
      super.dialogType = 5;
      // A level of its own, above the windows, so the screen whose field it edits stays under it.
      super.mode = 6;
      super.screen = screen;
      // A screen wider than 400 gets the taller key layout and the smaller font.
      this.wideScreen = DataCenter.gI().widthScreen > 400;
      this.target = target;
      // layoutKeys has to run first, because it sets cy, the keyboard's top on screen, which the
      // shift test below uses.
      this.layoutKeys();
      this.numericOnly = target.inputType == 2;
      this.layer = this.numericOnly ? 1 : 0;
      this.font = this.wideScreen ? mFont.fontSmall : mFont.fontMedium;
      // When the field's bottom would fall below the keyboard's top, shift up just enough: with
      // the keyboard top at 200 and a field at 180 of height 30, the shift is 200 - 180 - 30 - 1 =
      // -11.
      if (target.getOffsetY() + target.height > this.cy) {
        this.shiftOffset =
            this.cy - target.getOffsetY() - target.height - 1;
      }
      // With shiftContent false the stacked screens stay where they are, but the field is still
      // placed above the keys below.
      if (!shiftContent) {
        this.shiftOffset = 0;
      }
      this.shiftChildren(this.shiftOffset);
      // Saved before reparenting, so onClose can restore coordinates relative to the old owner.
      this.savedX = target.cx;
      this.savedY = target.cy;
      this.targetAnchor = (short) target.getOffsetX();
      this.targetTop = (short) target.getOffsetY();
      // Move the text field from its owner into the keyboard while it is open
      this.savedOwner = ((BaseWidget) target).parent;
      this.savedOwner.removeChild(target);
      this.target = target;
      ((BaseWidget) target).parent = this;
      // This reduces to targetAnchor, so the field keeps its absolute x inside the keyboard, which
      // starts at x 0.
      target.cx =
          (short)
              (this.startX
                  + this.targetAnchor
                  - this.startX);
      // cy is now relative to the keyboard. A field that would reach below the keyboard's top sits
      // directly above the keys; otherwise targetTop minus the keyboard's top keeps it at its old
      // screen height.
      if (this.savedY + target.height > this.cy) {
        target.cy = (short) (-target.height);
      } else {
        target.cy =
            (short)
                (-(DataCenter.gI().heightScreen - this.height - this.targetTop));
      }
      this.addChild(target);
      // An owner that implements IKeyboard gets onStart now and onKeyEntered on close, and it then
      // takes the place of the min and max clamping in onClose.
      if (this.savedOwner instanceof IKeyboard) {
        this.keyboardListener = (IKeyboard) this.savedOwner;
        this.keyboardListener.onStart(target);
      }
      ((BaseWidget) target).parent.animation = null;
    } catch (Exception ex) {
      // Any failure while opening is only printed.
      Utlis.println(ex);
    }
  }

  /**
   * Builds the 46 key buttons in five rows and fills the character tables. It runs from the
   * constructor and again on each layer switch, which is why any existing buttons are removed
   * first.
   */
  private void layoutKeys() {
    if (this.wideScreen) {
      this.setSize(DataCenter.gI().widthScreen, 145);
      this.setXY(
          0, DataCenter.gI().heightScreen - this.height);
      this.keyHeight = 25;
      // The blank background image is created only once, sized in device pixels by zoomLevel, and
      // later rebuilds reuse it.
      if (this.background2 == null) {
        boolean flag = this.flag;
        this.background2 =
            ImageData.newBlank(
                DataCenter.gI().widthScreen * DataCenter.gI().zoomLevel,
                145 * DataCenter.gI().zoomLevel);
      }
    } else {
      this.setSize(DataCenter.gI().widthScreen, 120);
      this.setXY(
          0, DataCenter.gI().heightScreen - this.height);
      this.keyHeight = 20;
      if (this.background2 == null) {
        boolean flag = this.flag;
        this.background2 =
            ImageData.newBlank(
                DataCenter.gI().widthScreen * DataCenter.gI().zoomLevel,
                120 * DataCenter.gI().zoomLevel);
      }
    }
    // Eleven keys fit the screen width less 32 pixels: a width of 320 gives (320 - 32) / 11 = 26,
    // which is a pitch of 28 with the gap.
    this.keyWidth = (DataCenter.gI().widthScreen - 32) / 11;
    this.gap = 2;
    // Centres the 11-key row: for width 320 this gives 160 - 168 + 14 = 6, so the second row spans
    // x 6 to 312.
    this.startX =
        DataCenter.gI().widthScreen / 2
            - 6 * (this.keyWidth + this.gap)
            + (this.keyWidth + this.gap) / 2;
    this.startY = 5;
    if (this.keys != null) {
      for (int k = 0; k < this.keys.length; ++k) {
        this.removeChild(this.keys[k]);
      }
    }
    // Each button's command type is 1000 plus its index, which onPointerPressed subtracts to get
    // back the index.
    this.keys = new Button[46];
    // The first and third rows hold ten keys each, offset right by half a pitch from the
    // eleven-key second row.
    for (int row = 0; row < 10; ++row) {
      this.keys[row] = this.addLabel(this.startX + (this.keyWidth + this.gap) / 2 + row * (this.keyWidth + this.gap), this.startY, "", this, row + 1000, -1);
      this.keys[row].setSize(this.keyWidth, this.keyHeight);
    }
    for (int row = 0; row < 11; ++row) {
      this.keys[row + 10] =
          this.addLabel(
              this.startX + row * (this.keyWidth + this.gap),
              this.startY + this.keyHeight + this.gap,
              "",
              this,
              row + 1010,
              -1);
      this.keys[row + 10].setSize(this.keyWidth, this.keyHeight);
    }
    for (int row = 0; row < 10; ++row) {
      this.keys[row + 21] =
          this.addLabel(
              this.startX + (this.keyWidth + this.gap) / 2 + row * (this.keyWidth + this.gap),
              this.startY + 2 * (this.keyHeight + this.gap),
              "",
              this,
              row + 1021,
              -1);
      this.keys[row + 21].setSize(this.keyWidth, this.keyHeight);
    }
    // Row four opens with the shift key, wide enough to reach the middle of key 22: for width 320
    // that is 48 + 13 - 6 - 2 = 53 pixels.
    this.keys[31] =
        this.addLabel(
            this.startX,
            this.startY + 3 * (this.keyHeight + this.gap),
            "",
            this,
            1031,
            -1);
    this.keys[31].setSize(
        this.keys[22].cx + this.keys[22].width / 2 - this.startX - this.gap,
        this.keyHeight);
    for (int row = 0; row < 7; ++row) {
      this.keys[row + 32] =
          this.addLabel(
              this.startX + this.keys[31].width + this.gap + row * (this.keyWidth + this.gap),
              this.startY + 3 * (this.keyHeight + this.gap),
              "",
              this,
              row + 1032,
              -1);
      this.keys[row + 32].setSize(this.keyWidth, this.keyHeight);
    }
    // Backspace follows the seven letter keys of row four, with the same width formula as shift
    // but without subtracting the gap.
    this.keys[39] =
        this.addLabel(
            this.keys[38].cx + this.keys[38].width + this.gap,
            this.startY + 3 * (this.keyHeight + this.gap),
            "",
            this,
            1039,
            -1);
    this.keys[39].setSize(
        this.keys[22].cx + this.keys[22].width / 2 - this.startX,
        this.keyHeight);
    // Row five holds the layer switch (40), key 41, the wide space (42), comma (43), period (44)
    // and the close or enter key (45).
    this.keys[40] =
        this.addLabel(
            this.startX,
            this.startY + 4 * (this.keyHeight + this.gap),
            "",
            this,
            1040,
            -1);
    this.keys[40].setSize(
        this.keys[22].cx + this.keys[22].width / 2 - this.startX - this.gap,
        this.keyHeight);
    this.keys[41] =
        this.addLabel(
            this.keys[40].cx + this.keys[40].width + this.gap,
            this.startY + 4 * (this.keyHeight + this.gap),
            "",
            this,
            1041,
            -1);
    this.keys[41].setSize(this.keyWidth, this.keyHeight);
    this.keys[42] =
        this.addLabel(
            this.keys[41].cx + this.keys[41].width + this.gap,
            this.startY + 4 * (this.keyHeight + this.gap),
            "",
            this,
            1042,
            -1);
    // The space key runs from the left edge of key 34 to one key pitch past the right edge of key
    // 36.
    this.keys[42].setSize(
        this.keys[36].cx + this.keys[36].width + this.keyWidth + this.gap - this.keys[34].cx,
        this.keyHeight);
    this.keys[43] =
        this.addLabel(
            this.keys[42].cx + this.keys[42].width + this.gap,
            this.startY + 4 * (this.keyHeight + this.gap),
            "",
            this,
            1043,
            -1);
    this.keys[43].setSize(this.keyWidth, this.keyHeight);
    this.keys[44] =
        this.addLabel(
            this.keys[43].cx + this.keys[43].width + this.gap,
            this.startY + 4 * (this.keyHeight + this.gap),
            "",
            this,
            1044,
            -1);
    this.keys[44].setSize(this.keyWidth, this.keyHeight);
    this.keys[45] =
        this.addLabel(
            this.keys[44].cx + this.keys[44].width + this.gap,
            this.startY + 4 * (this.keyHeight + this.gap),
            "",
            this,
            1045,
            -1);
    this.keys[45].setSize(
        this.keys[22].cx + this.keys[22].width / 2 - this.startX,
        this.keyHeight);
    // Letter layer: indices 4..8 are the tone-mark keys
    this.layouts[0] =
        new char[]{
          'ă', 'â', 'ê', 'ô', '\u02cb', '\u02ca', '~', '\u02c0', '.', 'đ', 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p',
          'ư', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'ơ', '\u0020', 'z', 'x', 'c', 'v', 'b', 'n', 'm', '\u0020',
          '\u0020', '@', '\u0020', ',', '.', '\u0020'
        };
    // Number and symbol layer
    this.layouts[1] =
        new char[]{
          '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '@', '#', '$', '%', '&', '-', '+', '(', ')', '_',
          '*', '"', '\'', ':', ';', '!', '?', '\\', '/', '{', '}', '\u0020', '~', '[', ']', '=', '<', '>', '|', '\u0020',
          '\u0020', '_', '\u0020', ',', '.', '\u0020'
        };
    // Row 0 holds the plain vowels, rows 1..5 the same vowels with each tone
    this.toneVariants[0] =
        new char[]{'a', 'ă', 'â', 'o', 'ơ', 'ô', 'ê', 'e', 'ư', 'u', 'i', 'y', 'A', 'Ă', 'Â', 'O', 'Ơ', 'Ô', 'Ê', 'E', 'Ư', 'U', 'I', 'Y'};
    // Rows 1 to 5 hold acute, hook, tilde, grave and dot below. update4 maps tone keys 4, 5, 6, 7
    // and 8 to rows 4, 1, 3, 2 and 5.
    this.toneVariants[1] =
        new char[]{'á', 'ắ', 'ấ', 'ó', 'ớ', 'ố', 'ế', 'é', 'ứ', 'ú', 'í', 'ý', 'Á', 'Ắ', 'Ấ', 'Ó', 'Ớ', 'Ố', 'Ế', 'É', 'Ứ', 'Ú', 'Í', 'Ý'};
    this.toneVariants[2] =
        new char[]{'ả', 'ẳ', 'ẩ', 'ỏ', 'ở', 'ổ', 'ể', 'ẻ', 'ử', 'ủ', 'ỉ', 'ỷ', 'Ả', 'Ẳ', 'Ẩ', 'Ỏ', 'Ở', 'Ổ', 'Ể', 'Ẻ', 'Ử', 'Ủ', 'Ỉ', 'Ỷ'};
    this.toneVariants[3] =
        new char[]{'ã', 'ẵ', 'ẫ', 'õ', 'ỡ', 'ỗ', 'ễ', 'ẽ', 'ữ', 'ũ', 'ĩ', 'ỹ', 'Ã', 'Ẵ', 'Ẫ', 'Õ', 'Ỡ', 'Ỗ', 'Ễ', 'Ẽ', 'Ữ', 'Ũ', 'Ĩ', 'Ỹ'};
    this.toneVariants[4] =
        new char[]{'à', 'ằ', 'ầ','ò', 'ờ', 'ồ', 'ề', 'è', 'ừ','ù','ì','ỳ','À', 'Ằ', 'Ầ','Ò', 'Ờ', 'Ồ', 'Ề', 'È', 'Ừ','Ù','Ì','Ỳ'};
    this.toneVariants[5] =
        new char[]{'ạ', 'ặ', 'ậ','ọ', 'ợ', 'ộ', 'ệ', 'ẹ', 'ự','ụ','ị','ỵ','Ạ', 'Ặ', 'Ậ','Ọ', 'Ợ', 'Ộ', 'Ệ', 'Ẹ', 'Ự','Ụ','Ị','Ỵ'};
  }

  @Override
  public final void onClose() {
    // -2 is set only by key 45 on an email field.
    if (this.pendingChar == -2) {
      WorldScreen.getInstance().sendChatInput(this.target);
    }
    // Applying the negated shift moves the stacked screens back to where they were.
    this.shiftChildren(-this.shiftOffset);
    ((BaseWidget) this.target).parent = this.savedOwner;
    this.target.cx = this.savedX;
    this.target.cy = this.savedY;
    // Numeric fields are rewritten from getValue(), so their text matches the parsed number.
    if (this.target.inputType == 2) {
      this.target.setText(String.valueOf(this.target.getValue()));
    }
    this.removeChild(this.target);
    this.savedOwner.addChild(this.target);
    // Without a listener the value is clamped to minValue and maxValue; Integer.MIN_VALUE and
    // Integer.MAX_VALUE mean that side has no bound.
    if (this.keyboardListener != null) {
      this.keyboardListener.onKeyEntered(this.target);
    } else {
      if (this.target.minValue != Integer.MIN_VALUE
          && this.target.getValue() < this.target.minValue) {
        this.target.setText("" + this.target.minValue);
      }
      if (this.target.maxValue != Integer.MAX_VALUE
          && this.target.getValue() > this.target.maxValue) {
        this.target.setText("" + this.target.maxValue);
      }
    }
    // The background is recycled and dropped here; it belongs to this keyboard alone.
    if (this.background2 != null) {
      this.background2.recycle();
      this.background2 = null;
    }
    // Hidden after closing. Fields matching cameraPet or hotkeyInput are also parked off screen at
    // -200,-200.
    this.target.visible = false;
    TextField field = this.target;
    if (WorldScreen.getInstance().cameraPet != null
        && WorldScreen.getInstance().cameraPet.equals(field)) {
      field.setXY(-200, -200);
      field.setHidden(true);
    }
    if (SettingsTab.getInstance().hotkeyInput != null
        && SettingsTab.getInstance().hotkeyInput.equals(field)) {
      field.setXY(-200, -200);
      field.setHidden(true);
    }
    GraphicsUtil.dialog = null;
    boolean flag = this.flag;
  }

  /**
   * Moves each screen on the owning screen's stack down by i pixels, or up when i is negative,
   * except keyboards and WorldScreen, which stay in place.
   */
  private void shiftChildren(int i) {
    for (int i1 = 0; i1 < ((AbstractMenuScreen) this.screen).screenStack.size(); ++i1) {
      WidgetContainer gc =
          (WidgetContainer) ((AbstractMenuScreen) this.screen).screenStack.elementAt(i1);
      if (!(gc instanceof VietnameseKeyboard)
          && !(gc instanceof WorldScreen)) {
        gc.setXY(gc.cx, gc.cy + i);
      }
    }
  }

  @Override
  public final void onPointerPressed(GuiEvent command, int x, int y) {
    this.keyId = command.type;
    // 5000 comes from the region in buildHitRegions and 1045 is key 45; both close the keyboard in
    // the else branch below.
    if (this.keyId != 5000 && this.keyId != 1045) {
      boolean flag = this.flag;
      // From here on keyId is the index into the key layout
      this.keyId -= 1000;
      // Backspace records code 8 unless a held backspace just deleted. In either case the hold
      // flag is reset for the next press.
      if (this.keyId == 39) {
        if (!this.longPressed) {
          this.pendingChar = 8;
        }
        this.longPressed = false;
      } else {
        // In a numeric-only field any character outside '0' to '9' is dropped. This also makes
        // shift, the layer switch, space and key 41 do nothing there, because their layer-1
        // characters are spaces or symbols.
        this.pendingChar = this.layouts[this.layer][this.keyId];
        if (this.numericOnly
            && (this.pendingChar < 48 || this.pendingChar > 57)) {
          this.pendingChar = -1;
        } else {
          // Uppercasing also runs for the special keys, but the branches below reset pendingChar
          // for those.
          if (this.layer == 0 && this.upper) {
            this.pendingChar =
                String.valueOf(this.layouts[0][this.keyId])
                    .toUpperCase()
                    .charAt(0);
          }
          // Shift toggles uppercase only on the letter layer and never types anything itself.
          if (this.keyId == 31) {
            if (this.layer == 0) {
              this.upper = !this.upper;
              this.tapCount = 0;
            }
            this.pendingChar = -1;
          } else if (this.keyId == 40 && !this.numericOnly) {
            this.layer = this.layer == 0 ? 1 : 0;
            this.tapCount = 0;
            this.layoutKeys();
            this.pendingChar = -1;
          } else if (this.keyId == 41) {
            // On an email field in the letter layer, key 41 opens a SkillDialog with command 8001
            // near the key, whose choice returns through onCommand. Otherwise it appends ".com"
            // when the result still fits maxLength.
            if (this.target.emailField && this.layer == 0) {
              this.tooltip =
                  new SkillDialog(
                      command.source.cx - 44,
                      command.source.cy - 88,
                      8001,
                      this);
              this.addChild(this.tooltip);
            } else {
              String text;
              if ((text = this.target.getText() + ".com").length()
                  <= this.target.maxLength) {
                this.target.setText(text);
              }
            }
            this.pendingChar = -1;
          }
        }
      }
    } else {
      this.pendingChar = -1;
      // Only key 45 on an email field marks the text to be sent when the keyboard closes.
      if (this.keyId == 1045 && this.target.emailField) {
        this.pendingChar = -2;
      }

      this.closeScreen();
    }
  }

  /**
   * Times key holds. The first call stamps pressStart and returns. A later call more than 100 ms
   * after the stamp fires one backspace if the key is 1039, otherwise it just clears the stamp;
   * calls within 100 ms do nothing. For example, calls at 0, 50 and 150 ms delete once at 150 ms
   * and then restart the timing.
   */
  @Override
  public final void onKeyAction(int keyCode) {
    final long time = Utlis.time();

    if (pressStart == 0L) {
      pressStart = time;
      return;
    }

    if ((time - pressStart) > 100L) {
      switch (keyCode) {
        // Holding the backspace key keeps deleting
        case 1039:
          longPressed = true;
          pressStart = 0L;
          ((BaseScreen) this.target).offset.onAction(8);
          return;
      }
      pressStart = 0L;
    }
  }

  /**
   * Takes the text chosen in the 8001 popup, replaces the field's whole text with it and raises
   * the field above the other children.
   */
  @Override
  public final void onCommand(int action, Object value, BaseScreen popup) {
    boolean flag = this.flag;
    if (action == 8001) {
      this.target.setText(value.toString());
      this.bringToFront(this.target);
    }
  }

  @Override
  public final void onAction(int keyCode) {}

  @Override
  public final void draw(CanvasRenderer g) {
    try {
      int tr;
      BaseScreen child;
      // Children are drawn first, except the SkillDialog, which is drawn last so it ends up on
      // top. The panel fill then covers the keyboard area, while the target field at a negative y
      // stays visible above it.
      for (tr = 0; tr < this.children.size(); ++tr) {
        child = (BaseWidget) this.children.elementAt(tr);
        if (!(child instanceof SkillDialog)) {
          child.drawWithOffset(g);
        }
      }
      boolean flag = this.flag;
      g.setOpaqueTint(-7319266);
      g.drawSolidRect(0, 0, this.width, this.height);
      // Each key is painted by hand as a fill, an outline and a label taken from the current
      // layer.
      for (tr = 0; tr < this.keys.length; ++tr) {
        int textOffset = 0;
        g.setOpaqueTint(-7056866);
        g.drawSolidRect(this.keys[tr].cx, this.keys[tr].cy, this.keys[tr].width, this.keys[tr].height);
        g.setOpaqueTint(-4489148);
        g.drawRectOutline(this.keys[tr].cx, this.keys[tr].cy, this.keys[tr].width, this.keys[tr].height);
        String label = String.valueOf(this.layouts[this.layer][tr]);
        // The shift and backspace keys show sprites instead of text, so no preview bubble is drawn
        // for them.
        if (tr == 31) {
          SpriteDrawer.drawSprite(g, 98, 0, this.keys[tr].cx + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2, 3);
        } else if (tr == 39) {
          SpriteDrawer.drawSprite(g, 99, 0, this.keys[tr].cx + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2, 3);
        } else {
          if (tr == 40) {
            label = this.layer == 0 ? "?123" : "ABC";
          } else {
            if (tr == 41) {
              // On an email field in the letter layer, key 41 shows a sprite and skips the text,
              // the pressed offset and the preview.
              if (this.target.emailField && this.layer == 0) {
                SpriteDrawer.drawSprite(g, 38, 0, this.keys[tr].cx + this.keys[tr].width / 2 + 1,
                    this.keys[tr].cy + this.keys[tr].height / 2, 3);
                continue;
              }

              label = ".com";
            } else if (tr == 45) {
              if (this.target.emailField) {
                label = Caption.fV;
              } else {
                label = Caption.fW;
              }
            }
          }

          // Uppercase also changes multi-letter labels, so ".com" is shown as ".COM".
          if (this.upper) {
            label = label.toUpperCase();
          }

          // A pressed key's text is drawn one pixel lower.
          if (this.keys[tr].isPressed()) {
            ++textOffset;
          }

          int draw_color = -1;
          // In numeric-only fields every key outside the digit row, except key 45, is greyed,
          // since onPointerPressed drops their characters.
          if (this.numericOnly && tr >= 10 && tr != 45) {
            draw_color = -11184811;
          }

          // Tone-mark keys are drawn with substitute glyphs and a cover rectangle
          if (label.equals("\u02c0")) {
            mFont.drawBitmapFontText(CanvasRenderer.sizedFontLarge(20.0F), g, "?", this.keys[tr].cx + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 + textOffset + 1, 2, draw_color, 0);
            g.setOpaqueTint(-7056866);
            g.drawSolidRect(this.keys[tr].cx - 3 + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 + 1 + textOffset - 5 + 5, 6, 3);
          } else if (label.equals("\u02ca")) {
            mFont.drawBitmapFontText(CanvasRenderer.sizedFontLarge(20.0F), g, "/", this.keys[tr].cx + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 + 1 + textOffset, 2, draw_color, 0);
            g.setOpaqueTint(-7056866);
            g.drawSolidRect(this.keys[tr].cx - 3 + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 + 1 + textOffset - 3 + 3, 6, 5);
          } else if (label.equals("\u02cb")) {
            mFont.drawBitmapFontText(CanvasRenderer.sizedFontLarge(20.0F), g, "\\", this.keys[tr].cx + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 + 1 + textOffset, 2, draw_color, 0);
            g.setOpaqueTint(-7056866);
            g.drawSolidRect(this.keys[tr].cx - 3 + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 + 1 + textOffset - 3 + 3, 6, 5);
          } else {
            mFont.drawText(this.font, g, label, this.keys[tr].cx + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 + 1 + textOffset, 2, draw_color, 0);
          }

          // Preview bubble above the pressed key
          if (this.keys[tr].isPressed() && this.keys[tr].isPressed()
              && (!this.numericOnly
              && tr != 40
              && tr != 42
              && tr != 45
              || this.numericOnly
              && tr < 10)) {
            // The bubble sits one key height plus 2 pixels above the key and uses the same
            // tone-glyph handling, with a darker cover colour.
            g.setOpaqueTint(-7978471);
            g.drawSolidRect(this.keys[tr].cx, this.keys[tr].cy - this.keys[tr].height - 2, this.keys[tr].width, this.keys[tr].height);
            g.setOpaqueTint(-2789047);
            g.drawRectOutline(this.keys[tr].cx, this.keys[tr].cy - this.keys[tr].height - 2, this.keys[tr].width, this.keys[tr].height);
            if (label.equals("\u02c0")) {
              mFont.drawBitmapFontText(CanvasRenderer.sizedFontLarge(20.0F), g, "?", this.keys[tr].cx + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 - this.keys[tr].height - 2 + 1, 2, draw_color, 0);
              g.setOpaqueTint(-7912675);
              g.drawSolidRect(this.keys[tr].cx - 3 + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 - this.keys[tr].height - 2 - 4 + 5, 6, 3);
            } else if (label.equals("\u02ca")) {
              mFont.drawBitmapFontText(CanvasRenderer.sizedFontLarge(20.0F), g, "/", this.keys[tr].cx + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 - this.keys[tr].height - 2, 2, draw_color, 0);
              g.setOpaqueTint(-7912675);
              g.drawSolidRect(this.keys[tr].cx - 3 + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 - this.keys[tr].height - 2 - 5 + 5, 6, 5);
            } else if (label.equals("\u02cb")) {
              mFont.drawBitmapFontText(CanvasRenderer.sizedFontLarge(20.0F), g, "\\", this.keys[tr].cx + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 - this.keys[tr].height - 2, 2, draw_color, 0);
              g.setOpaqueTint(-7912675);
              g.drawSolidRect(this.keys[tr].cx - 3 + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 - this.keys[tr].height - 2 - 5 + 5, 6, 5);
            } else {
              mFont.drawText(mFont.fontSmall, g, label, this.keys[tr].cx + this.keys[tr].width / 2, this.keys[tr].cy + this.keys[tr].height / 2 - this.keys[tr].height - 2, 2, -1, 0);
            }
          }
        }
      }

      // The popup is drawn last, translated to its own offset.
      if (this.tooltip != null) {
        this.saveRestoreTransform(g, this.tooltip.getOffsetX(), this.tooltip.getOffsetY());
        this.tooltip.draw(g);
      }
    } catch (Exception e) {
      Utlis.println(e);
    }
  }

  /**
   * Consumes the key recorded by onPointerPressed and edits the field. Tones are placed or moved
   * within the word ending at the cursor, and the period-and-space capitalization rule is applied.
   */
  @Override
  public final void update4() {
    String text = this.target.getText();
    // At maxLength, the field is emptied only when clearOnOverflow is set and a key other than
    // backspace is pending.
    if (text.length() >= this.target.maxLength && this.pendingChar != 8) {
      if (this.target.clearOnOverflow && this.pendingChar != -1) {
        this.target.setText("");
        text = "";
      } else {
        return;
      }
    }
    if (this.pendingChar >= 0) {
      // Codes below 32 can only be 8 from backspace here; they go to the field's offset handler
      // instead of being inserted.
      if (this.pendingChar < 32) {
        ((BaseScreen) this.target).offset.onAction(this.pendingChar);
      } else {
        TextField target = this.target;
        String currentText = text;
        VietnameseKeyboard keyboard = this;
        if (this.pendingChar >= 0) {
          this.currentWord = "";
          this.wordStart = 0;
          // Extract the word that ends at the cursor
          if (text.length() > 0) {
            int selStart;
            for (int pos = (selStart = target.getTextLength()) + target.cursorCol - 1; pos >= 0; --pos) {
              if (currentText.charAt(pos) == ' ') {
                this.wordStart = pos + 1 - selStart;
                break;
              }
            }

            this.currentWord = currentText.substring(selStart + this.wordStart, selStart + target.cursorCol);
          }

          // Tone handling applies only on the letter layer, and only when there is a word before
          // the cursor.
          if (this.layer == 0 && this.currentWord.length() > 0) {
            int changed = 0;
            int vowelCount = 0;
            int lastVowel = -1;
            int toneRow = 0;
            int hasY = 0;

            // Count the vowels of the word and note any tone already applied
            for (int pos = 0; pos < keyboard.currentWord.length(); ++pos) {
              for (int row = 0; row < keyboard.toneVariants.length; ++row) {
                for (int col = 0; col < keyboard.toneVariants[row].length; ++col) {
                  if (keyboard.currentWord.charAt(pos) == keyboard.toneVariants[row][col]) {
                    ++vowelCount;
                    if (keyboard.toneVariants[row][col] == 'y' || keyboard.toneVariants[row][col] == 'Y') {
                      hasY = 1;
                    }
                    if (row > 0) {
                      toneRow = row;
                    }
                    lastVowel = pos;
                  }
                }
              }
            }

            // Key 44 is the real period key and shares its '.' with tone key 8, so only key 8
            // counts as the dot-below tone.
            if (keyboard.layer == 0
                && (keyboard.pendingChar == keyboard.layouts[0][4]
                    || keyboard.pendingChar == keyboard.layouts[0][5]
                    || keyboard.pendingChar == keyboard.layouts[0][6]
                    || keyboard.pendingChar == keyboard.layouts[0][7]
                    || keyboard.keyId != 44 && keyboard.pendingChar == keyboard.layouts[0][8])) {
              // A tone key was pressed: put the tone on the proper vowel
              if (vowelCount == 1 || vowelCount == 2 && lastVowel == keyboard.currentWord.length() - 1) {
                firstVowel:
                for (int pos = 0; pos < keyboard.currentWord.length(); ++pos) {
                  for (int row = 0; row < keyboard.toneVariants.length; ++row) {
                    for (int col = 0; col < keyboard.toneVariants[row].length; ++col) {
                      // The column is the same whatever tone the vowel already has, so pressing
                      // another tone key swaps it: "má" with the hook key becomes "mả".
                      if (keyboard.currentWord.charAt(pos) == keyboard.toneVariants[row][col]) {
                        if (keyboard.pendingChar == keyboard.layouts[0][4]) {
                          keyboard.currentWord =
                              keyboard.currentWord.replace(keyboard.currentWord.charAt(pos), keyboard.toneVariants[4][col]);
                        } else if (keyboard.pendingChar == keyboard.layouts[0][5]) {
                          keyboard.currentWord =
                              keyboard.currentWord.replace(keyboard.currentWord.charAt(pos), keyboard.toneVariants[1][col]);
                        } else if (keyboard.pendingChar == keyboard.layouts[0][6]) {
                          keyboard.currentWord =
                              keyboard.currentWord.replace(keyboard.currentWord.charAt(pos), keyboard.toneVariants[3][col]);
                        } else if (keyboard.pendingChar == keyboard.layouts[0][7]) {
                          keyboard.currentWord =
                              keyboard.currentWord.replace(keyboard.currentWord.charAt(pos), keyboard.toneVariants[2][col]);
                        } else if (keyboard.pendingChar == keyboard.layouts[0][8]) {
                          keyboard.currentWord =
                              keyboard.currentWord.replace(keyboard.currentWord.charAt(pos), keyboard.toneVariants[5][col]);
                        }
                        changed = 1;
                        break firstVowel;
                      }
                    }
                  }
                }
              } else {
                // seen counts the vowels passed so far. Two vowels not ending the word put the
                // tone on the second ("toan" becomes "toán"). Three vowels put it on the second,
                // or on the third when a y is present ("ngươi" with grave becomes "người"). More
                // vowels get no tone.
                int seen = 0;
                chosenVowel:
                for (int pos = 0; pos < keyboard.currentWord.length(); ++pos) {
                  for (int row = 0; row < keyboard.toneVariants.length; ++row) {
                    for (int col = 0; col < keyboard.toneVariants[row].length; ++col) {
                      if (keyboard.currentWord.charAt(pos) == keyboard.toneVariants[row][col]) {
                        if (vowelCount == 2 && seen > vowelCount - 2 && lastVowel == pos
                            || vowelCount == 3 && seen > 0 && hasY == 0
                            || vowelCount == 3 && seen > 1 && hasY != 0) {
                          if (keyboard.pendingChar == keyboard.layouts[0][4]) {
                            keyboard.currentWord =
                                keyboard.currentWord.replace(keyboard.currentWord.charAt(pos), keyboard.toneVariants[4][col]);
                          } else if (keyboard.pendingChar == keyboard.layouts[0][5]) {
                            keyboard.currentWord =
                                keyboard.currentWord.replace(keyboard.currentWord.charAt(pos), keyboard.toneVariants[1][col]);
                          } else if (keyboard.pendingChar == keyboard.layouts[0][6]) {
                            keyboard.currentWord =
                                keyboard.currentWord.replace(keyboard.currentWord.charAt(pos), keyboard.toneVariants[3][col]);
                          } else if (keyboard.pendingChar == keyboard.layouts[0][7]) {
                            keyboard.currentWord =
                                keyboard.currentWord.replace(keyboard.currentWord.charAt(pos), keyboard.toneVariants[2][col]);
                          } else if (keyboard.pendingChar == keyboard.layouts[0][8]) {
                            keyboard.currentWord =
                                keyboard.currentWord.replace(keyboard.currentWord.charAt(pos), keyboard.toneVariants[5][col]);
                          }
                          changed = 1;
                          break chosenVowel;
                        }
                        ++seen;
                      }
                    }
                  }
                }
              }

              // The tone key's own character is never inserted; if no vowel qualified, the key
              // does nothing.
              if (changed != 0) {
                target.replaceText(keyboard.currentWord, keyboard.wordStart, target.cursorCol);
              }
            } else {
              // A letter was typed: move an existing tone onto the last vowel
              if (vowelCount >= 2
                  && keyboard.pendingChar != 32
                  && keyboard.pendingChar != 46
                  && keyboard.pendingChar != 44
                  && toneRow > 0) {
                moveTone:
                for (int pos = 0; pos < keyboard.currentWord.length(); ++pos) {
                  for (int row = 0; row < keyboard.toneVariants.length; ++row) {
                    for (int col = 0; col < keyboard.toneVariants[row].length; ++col) {
                      if (keyboard.currentWord.charAt(pos) == keyboard.toneVariants[row][col]) {
                        if (pos == lastVowel) {
                          keyboard.currentWord =
                              keyboard.currentWord.replace(keyboard.currentWord.charAt(pos), keyboard.toneVariants[toneRow][col]);
                          break moveTone;
                        }

                        keyboard.currentWord =
                            keyboard.currentWord.replace(keyboard.currentWord.charAt(pos), keyboard.toneVariants[0][col]);
                        changed = 1;
                      }
                    }
                  }
                }
              }

              // The rewritten word plus the typed character replaces the text from wordStart to
              // cursorCol + 1.
              if (changed != 0) {
                target.replaceText(keyboard.currentWord + (char) keyboard.pendingChar, keyboard.wordStart, target.cursorCol + 1);
              } else {
                // Capitalize the first letter after ". "
                if (keyboard.pendingChar == 32 && !keyboard.afterPeriod && currentText.endsWith(".")) {
                  keyboard.afterPeriod = true;
                  keyboard.upper = true;
                } else if (keyboard.afterPeriod && keyboard.pendingChar != 32) {
                  keyboard.upper = false;
                  keyboard.afterPeriod = false;
                }

                // Without a tone move, the character is added to the word and inserted at the
                // cursor.
                keyboard.currentWord = keyboard.currentWord + (char) keyboard.pendingChar;
                target.replaceText("" + (char) keyboard.pendingChar, target.cursorCol, target.cursorCol + 1);
              }
            }

            keyboard.pendingChar = -1;
          } else {
            // Tone keys 4 to 8 do nothing when there is no word in the letter layer; other keys
            // are inserted under the same capitalization rule.
            if (this.layer == 0 && (this.keyId < 4 || this.keyId > 8) || this.layer == 1) {
              if (this.pendingChar == 32 && !this.afterPeriod && currentText.endsWith(".")) {
                this.afterPeriod = true;
                this.upper = true;
              } else if (this.afterPeriod && this.pendingChar != 32) {
                this.upper = false;
                this.afterPeriod = false;
              }

              target.replaceText("" + (char) this.pendingChar, target.cursorCol, target.cursorCol + 1);
            }

            this.pendingChar = -1;
          }
        }
      }

      this.pendingChar = -1;
    }

    // The field is made visible again on each pass, because onClose hides it.
    this.target.visible = true;
    boolean flag = this.flag;
  }

  /**
   * Returns a single region of type 5000 starting at the screen's top (-cy in keyboard
   * coordinates) and spanning the screen width; onPointerPressed closes the keyboard when it is
   * hit.
   */
  @Override
  public final Vector buildHitRegions() {
    Vector vector = new Vector<>();
    final boolean flag = this.flag;
    vector.add(new GuiEvent(5000, 0, -this.cy, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen - DataCenter.gI().heightScreen, null, this));
    return vector;
  }
}
