/*
 * Lets the player rename an item, and for colour-enabled items also choose a name colour. The
 * constructor pre-fills the name field with the character's name. When colour is enabled, it adds
 * a button that opens and closes a picker child. The picker reports its choice through
 * WorldScreen's lastItemId, which update4 reads each tick and maps to a hex code. Confirm sends
 * packet 116 with the item's ownerId and the name, plus the hex code when colour is enabled.
 * onClose clears the shared WorldScreen fields.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ColorNameDialog extends BaseDialog
{
	private TextField nameField;
	private ItemInstance itemData;
	private boolean colorEnabled;
	private int selectedColor;
	/**
	 * This hex code, not selectedColor, is what the confirm packet sends.
	 */
	private String selectedColorHex;
	/**
	 * Non-null only while the picker is open; update4, buildHitRegions and event 2000 all check
	 * it.
	 */
	private ConfirmDialog colorPicker;
	private Button colorButton;
	/**
	 * colorValues, colorHexCodes and colorKeys are parallel: index i in each describes one colour,
	 * and lookups search colorValues and then read the same index from the others, so all three
	 * must keep the same length and order.
	 */
	private int[] colorValues = new int[]{-1, -16742145, -16777216, -7812062, -2560, -48128, -3407617, -9942667, -16711681, -11184811, -3089954, -65536, -11393019,
			-10831436, -223233, -3842196
	};
	private String[] colorHexCodes = new String[]{"#FFFFFF", "#00BFFF", "#000000", "#87CEEB", "#FFFF00", "#FFA500", "#FF69B4", "#9932CC", "#00FFFF", "#808080",
			"#C0C0C0", "#FF0000", "#A52A2A", "#5AB9B4", "#FC97FF", "#055F6C"
	};
	private String[] colorKeys = new String[]{"c#white", "c#blue", "c#black", "c#green", "c#yellow", "c#orange", "c#pink", "c#purple", "c#cyan", "c#grey",
			"c#silver", "c#red", "c#brown", "c#5ab9b4", "c#fc97ff", "c#55f6c"
	};

	public ColorNameDialog(AbstractMenuScreen screen, ItemInstance itemData)
	{
		this.screen = screen;
		this.itemData = itemData;
		// Only item template 930 lets the player pick a name colour
		this.colorEnabled = itemData.templateId == 930;
		this.selectedColor = -1;
		this.selectedColorHex = "#FFFFFF";
		this.mode = 2;
		this.dialogActive = false;
		// The dialog gets 20 px more in each dimension when it needs the colour column.
		this.setDialogSize(this.colorEnabled ? 200 : 180, this.colorEnabled ? 140 : 120);
		int y = 10 + this.getTitleHeight();
		// The field is narrower with colour so the colour button fits at x 140.
		this.nameField = this.addIconButton(15, y, this.colorEnabled ? 90 : 120, "", this, 0);
		this.nameField.maxLength = 30;
		this.nameField.setText(Char.gI().name);
		this.addChild(this.nameField);
		if (this.colorEnabled)
		{
			// Event type 2000 routes clicks on this button to the picker toggle in
			// onPointerPressed.
			this.colorButton = this.addLabel(140, y + 3, "", this, 2000, -25);
			this.addChild(this.colorButton);
		}

		y = this.height - 32;
		// Event types 1001 and -7 select the confirm and close branches of onPointerPressed.
		this.addLabel(30, y, Caption.confirm, this, 1001, -8);
		this.addLabel(this.width - 80, y, Caption.close, this, -7, -8);
	}

	@Override
	public final void onAction(int action)
	{
	}

	@Override
	public final void onCommand(int command, Object data, BaseScreen source)
	{
	}

	@Override
	public final void draw(CanvasRenderer renderer)
	{
		this.drawDialogFrameSimple(renderer, 0, 0, this.width, this.height, 80, 55, 56);
		int titleY = this.getTitleHeight();
		int textY = titleY + 10;
		mFont.drawTextWithOutline(mFont.fontSmall, renderer, "T\u00ean m\u1edbi:", 15, titleY, 0, -1, -16777216);
		if (this.colorEnabled)
		{
			mFont.drawTextWithOutline(mFont.fontSmall, renderer, "M\u00e0u:", 140, titleY, 0, -1, -16777216);
			String name;
			// The preview is drawn only for a non-empty name.
			if ((name = this.nameField.getText()) != null && !name.isEmpty())
			{
				int color = this.selectedColor;
				// Map the selected colour to its colour tag for the preview
				String coloredName = "c#white";

				for (int i = 0; i < this.colorValues.length; ++i)
				{
					if (this.colorValues[i] == color)
					{
						coloredName = this.colorKeys[i];
						break;
					}
				}

				// For example, if selectedColor equals colorValues[11], the preview text is
				// "c#red" followed by the name.
				coloredName = coloredName + name;
				mFont.drawTextWithMetrics(mFont.fontSecondary, renderer, coloredName, this.nameField.cx + 5, textY + 30, 20, -1, -16777216);
			}
		}
	}

	@Override
	public final void update4()
	{
		int pickedColor;
		// A lastItemId of -1, or the current colour, means there is no new pick. For example, a
		// pick of -65536 matches index 11, gives "#FF0000", and closes the picker.
		if (this.colorPicker != null && (pickedColor = WorldScreen.getInstance().lastItemId) != -1 && pickedColor != this.selectedColor)
		{
			String hex = "#FFFFFF";

			for (int i = 0; i < this.colorValues.length; ++i)
			{
				if (this.colorValues[i] == pickedColor)
				{
					hex = this.colorHexCodes[i];
					break;
				}
			}

			this.selectedColor = pickedColor;
			this.selectedColorHex = hex;
			this.removeChild(this.colorPicker);
			this.colorPicker = null;
		}

		if (this.colorEnabled)
		{
			// Writing the choice back each tick keeps lastItemId equal to the current colour, so
			// the check above fires only when the picker stores a different value.
			WorldScreen.getInstance().lastItemId = this.selectedColor;
		}

	}

	@Override
	public final Vector buildHitRegions()
	{
		Vector regions = super.buildHitRegions();
		if (this.colorPicker != null)
		{
			// The picker's regions are appended so its controls get input while it is open.
			regions.addAll(this.colorPicker.buildHitRegions());
		}

		return regions;
	}

	@Override
	public final void onPointerPressed(GuiEvent event, int x, int y)
	{
		switch (event.type)
		{
			case -7:
				this.closeScreen();
				break;
			default:
				break;
			case 1001:
				ColorNameDialog dialog = this;

				try
				{
					String name;
					// A null or empty name shows a red toast and keeps the dialog open without
					// sending.
					if ((name = dialog.nameField.getText()) == null || name.isEmpty())
					{
						WorldScreen.getInstance().showLargeToast("T\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c \u0111\u1ec3 tr\u1ed1ng!", -65536);
						return;
					}

					Packet packet;
					// The packet layout depends on the item: a short ownerId, then the name, then
					// the hex string only for colour-enabled items.
					if (dialog.colorEnabled)
					{
						(packet = new Packet((byte) 116)).writeShort(dialog.itemData.ownerId);
						packet.writeString(name);
						packet.writeString(dialog.selectedColorHex);
					}
					else
					{
						(packet = new Packet((byte) 116)).writeShort(dialog.itemData.ownerId);
						packet.writeString(name);
					}

					packet.send();
					// The dialog closes only after send returns; any exception is logged and
					// leaves the dialog open.
					dialog.closeScreen();
				}
				catch (Exception e)
				{
					Utlis.println(e);
				}
				break;
			case 2000:
				if (this.colorPicker == null)
				{
					// The same button toggles the picker, which is placed 50 px left of and 88 px
					// above the button.
					int pickerX = this.colorButton.cx - 50;
					int pickerY = this.colorButton.cy - 88;
					this.colorPicker = new ConfirmDialog(pickerX, pickerY, 2001, this);
					this.addChild(this.colorPicker);
				}
				else
				{
					this.removeChild(this.colorPicker);
					this.colorPicker = null;
				}
		}

	}

	@Override
	public final void onClose()
	{
		// Clears the shared WorldScreen fields so later screens do not see this dialog's colour.
		if (this.colorEnabled)
		{
			WorldScreen.getInstance().lastItemId = -1;
			WorldScreen.getInstance().chatPrefix = "";
		}

	}
}
