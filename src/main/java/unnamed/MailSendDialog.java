/*
 * Composes an in-game mail: a subject, recipient, body, an amount of money and one optional
 * attached bag item, sent to the server in packet 87. The constructor lays out the compose page
 * and reads this character's saved recipient names from a local binary file. saveRecipients writes
 * that file back in the same format: a short count, then that many encoded strings. Drawing, the
 * extra hit regions and button handling act only while the selected option index equals
 * getLastIndex() - 1. onClose returns any attached item to its bag slot.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class MailSendDialog extends ItemBagDialog {

    public TextField subjectField;
    public TextField recipientField;
    /**
     * Its text is sent as the mail body.
     */
    public TextEditBox recipientButtonField;
    /**
     * Money to send; its value is checked against the sender's balance plus a fee of 10.
     */
    public ResourceCounter amountField;
    /**
     * One-cell slot for the attached item; it animates and takes hover events only on the compose
     * page.
     */
    private ScrollBar itemSlot;
    /**
     * Item to attach; its ownerId is sent as the bag slot and is used to put the item back on
     * close.
     */
    public ItemInstance attachedItem;
    /**
     * True while the pointer is on the item slot; every press clears it first.
     */
    private boolean itemHovered;
    /**
     * Saved recipient names, loaded at construction and offered by the recipients button.
     */
    public Vector recipients;
    public Button recipientsButton;

    public MailSendDialog(AbstractMenuScreen parent, String[] cap) {
        super(parent, cap);

        this.dialogActive = false;
        setDialogSize(299, 212);

        MenuData mdt = new MenuData(-1000);
        mdt.options = new String[3];

        // Runs once and only copies cap[0] into the first option; the other two options are the
        // compose and bag titles.
        for(int i = 0; i <= 0; ++i) {
            mdt.options[0] = cap[0];
        }

        mdt.options[1] = Caption.mailCompose;
        mdt.options[2] = Caption.bagTitle;
        this.setOptions(mdt, 88, 3);

        subjectField = addIconButton(65, getTitleHeight() + 5, 175, "", this, 0);
        subjectField.maxLength = 26;
        subjectField.defaultText = Caption.mailSubjectHint;
        subjectField.setSize(175, 21);
        addItem(subjectField, getLastIndex() - 1);

        recipientField = addIconButton(65, getTitleHeight() + 30, 175, "", this, 0);
        recipientField.maxLength = 26;
        recipientField.setText("");
        recipientField.defaultText = Caption.mailRecipientHint;
        recipientField.setSize(175, 21);
        addItem(recipientField, getLastIndex() - 1);

        // Placed 5 px right of the recipient field; its event 1003 opens the saved recipient list.
        this.recipientsButton = addLabel(recipientField.cx + recipientField.width + 5, recipientField.cy + 3, "", this, 1003, 12);
        addItem(recipientsButton, getLastIndex() - 1);

        this.recipientButtonField = addTextArea(65, getTitleHeight() + 55, 174, Caption.mailBodyHint, this);
        addItem(recipientButtonField, getLastIndex() - 1);

        addItem(backButton, getLastIndex());
        addItem(super.actionButton, getLastIndex());

        this.amountField = new ResourceCounter(65, this.height - 77, 92, "", this, 0, 2, 0);
        this.amountField.setText("");
        addItem(this.amountField, getLastIndex() - 1);
        addItem(this.addLabel(width - 70, this.height - 33, Caption.close, this, 0, -8), getLastIndex() - 1);

        addItem(this.addLabel(this.width - 136, this.height - 33, Caption.send, this, 1, -8), getLastIndex() - 1);
        this.itemSlot = new ScrollBar((byte) 1, 210, this.height - 77, 28, 28, 28, 1);

        // Load the saved recipient names for the current character
        MailSendDialog dialog = this;
        dialog.recipients = new Vector();
        PacketReader dis  = null;

        try {
        // No reader leaves the list empty. A read error is logged, and any names already read stay
        // in the list.
        if((dis = Binary.createReader("arr_mail_receiver" + Char.gI().idEntity)) != null) {
            short count = dis.stream.readShort();
            for(int i = 0; i < count; ++i) {
                String recipientName = Utlis.decodeString(dis.readString());
                dialog.recipients.add(recipientName);
            }
        }
        }catch (Exception ex){
            Utlis.println(ex);
        }finally {
            if(dis != null){
                dis.close();
            }
        }
        // The button's selected state is set only when no names were loaded.
        recipientsButton.setSelected(recipients.isEmpty());

    }

    /**
     * Writes the names as a short count followed by each encoded name, to a file keyed by the
     * character id, matching what the constructor reads; errors are only logged.
     */
    public final void saveRecipients() {
        DataWriter dos = null;
        try {

            dos = new DataWriter();
            dos.writeShort(recipients.size());
            for (int i = 0; i < recipients.size(); i++) {
                dos.writeString(Utlis.encodeString((String)recipients.elementAt(i)));
            }
            dos.saveToFile("arr_mail_receiver" + Char.gI().idEntity);
        } catch (Exception ex) {
            Utlis.println(ex);
        } finally {
            if (dos != null) {
                dos.close();
            }
        }
    }

    @Override
    public void onAction(int index) {

    }

    @Override
    public void update4() {
        super.update4();
        // The compose page is the one whose selected index equals getLastIndex() - 1. The item slot
        // only animates there.
        if (options.selectedIndex == this.getLastIndex() - 1) {
            this.itemSlot.animate();
        }

    }

    @Override
    public void draw(CanvasRenderer g) {
        // When getLastIndex() is 0 or below, the dialog draws its own frame with the compose title
        // instead of the base dialog's drawing.
        if (getLastIndex() <= 0) {
            this.drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height, Caption.mailCompose, (byte) 2, this.dialogActive);
        } else {
            super.draw(g);
        }

        if (options.selectedIndex == this.getLastIndex() - 1) {
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.mailSubjectLabel, 60, this.getTitleHeight() + 14, 1, -6488, -10275328);
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.mailRecipientLabel, 60, this.getTitleHeight() + 39, 1, -6488, -10275328);
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.contentLabel, 60, this.getTitleHeight() + 63, 1, -6488, -10275328);
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.mailMoneyLabel, 60, this.height - 68, 1, -6488, -10275328);
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.mailItemLabel, 204, this.height - 68, 1, -6488, -10275328);
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.mailFeeLabel, 60, this.height - 28, 1, -6488, -10275328);
            // The fee is drawn as a fixed 10 and an underlined 1.000; the 1% line below appears
            // only once the amount is above zero.
            mFont.drawTextWithOutline(mFont.fontLarge, g, "10", 65, this.height - 28, 0, -3089954, -16777216);
            drawTextWithUnderLine(g, 65, this.height - 28, "1.000", (byte) 0);
            if(this.amountField.getValue() > 0) {
            	mFont.drawTextWithOutline(mFont.fontLarge, g, "1%", 65, this.height - 11, 0, -3089954, -16777216);
            	drawTextWithUnderLine(g, 65, this.height - 11, "1%", (byte) 0);
            }

            this.drawItemSlot(g, this.itemSlot.cx, this.itemSlot.cy, this.attachedItem, this.itemHovered);
        }

    }

    @Override
    public Vector buildHitRegions() {
        Vector guiEvents = super.buildHitRegions();
        // Drops the first region built by the base class, in the same case where draw skips the
        // base drawing.
        if (this.getLastIndex() <= 0) {
            guiEvents.removeElementAt(0);
        }

        if (options.selectedIndex == this.getLastIndex() - 1) {
            guiEvents.add(this.itemSlot.createEvent(2000, this));
            // Region 2001 starts at -cx, -cy relative to the dialog and spans twice the screen
            // width and the screen height plus 2*cy, so it covers the whole screen. For example,
            // cx 50 and cy 30 on a 480x320 screen give a 960x380 box from (-50,-30). A press there
            // only triggers the hover reset below.
            guiEvents.add(new GuiEvent(2001, -this.cx, -this.cy, DataCenter.gI().widthScreen << 1, DataCenter.gI().heightScreen + (this.cy << 1), null, this));
        }

        return guiEvents;
    }

    @Override
    public void onPointerPressed(GuiEvent event, int x, int y) {
        // Reset first, so a press anywhere off the item slot, including region 2001, clears the
        // hover state.
        itemHovered = false;
        // On the last page, event 0 runs onClose and returns the attached item before the base
        // class handles the press.
        if (options.selectedIndex == this.getLastIndex() && event.type == 0) {
            this.onClose();
        }

        super.onPointerPressed(event, x, y);
        if (options.selectedIndex == this.getLastIndex() - 1) {
            Utlis.println("" + event.type);
            switch (event.type) {


                case 0:
                    this.closeScreen();
                    break;
                case 1:
                    try {
                        MailSendDialog dialog = this;
                        final int amount = dialog.amountField.getValue();

                        // The balance must cover the amount plus the fixed fee of 10. For example,
                        // balance 50 and amount 45 fail (50 < 55), and the toast shows 40.
                        if (Char.gI().bac < amount + 10) {
                            DataCenter.gI().currentScreen.showLargeToast(Utlis.replaceAll(Caption.mailNotEnoughMoney, Utlis.numberFormat(Char.gI().bac - 10)), -65536);
                        } else {

                            String subject = dialog.subjectField.getText().trim();
                            if (subject == null || subject.equals("")) {
                                subject = Caption.mailDefaultSubject;
                            }
                            String recipient = dialog.recipientField.getText().trim();
                            String body = dialog.recipientButtonField.getText().trim();
                            if (subject.length() <= 0) {
                                DataCenter.gI().currentScreen.showLargeToast(Caption.mailSubjectRequired, -65536);
                            } else if (recipient.length() <= 0) {
                                DataCenter.gI().currentScreen.showLargeToast(Caption.mailRecipientRequired, -65536);
                            } else {
                                // Field order is recipient, subject, body, the amount as a char,
                                // then the item's slot index, or -1 when nothing is attached.
                                Packet packet = new Packet((byte) 87);
                                packet.writeString(recipient);
                                packet.writeString(subject);
                                packet.writeString(body);
                                packet.writeChar(amount);
                                if (dialog.attachedItem == null) {
                                    packet.writeShort(-1);
                                } else {
                                    packet.writeShort(dialog.attachedItem.ownerId);
                                }

                                packet.send();
                            }
                        }

                    } catch (Exception ex) {
                        Utlis.println(ex);
                    }

                    break;
                case 1003: {
                    // Opens the recipient list below the button, offset from the press point, and
                    // makes it the current tooltip.
                    TextChoiceDialog choiceDialog = new TextChoiceDialog(x + this.recipientsButton.cx, y + this.recipientsButton.cy + 22, 120, this, this.recipients);

                    this.addChild(choiceDialog);
                    tooltip = choiceDialog;
                    break;
                }
                case 2000:
                    this.itemHovered = true;
                    // An empty slot shows an attach hint; a filled slot shows the item's tooltip
                    // beside it.
                    if (this.attachedItem == null) {
                        tooltip = this.createTextDisplayBox(Caption.mailAttachHint, this, this.itemSlot.cx + 30, this.itemSlot.cy, 30);
                    } else {
                        tooltip = this.createItemTooltip(this, event.target.cx + 32, event.target.cy, 28, this.attachedItem);
                    }
                    break;
            }
        }

    }

    @Override
    public void onClose() {
        super.onClose();
        if (this.attachedItem != null) {
            // Writes the item back into the bag at its ownerId index and clears the field, so a
            // second close does not write it again.
            Char.gI().arrItemBag[this.attachedItem.ownerId] = this.attachedItem;
            this.attachedItem = null;
        }

    }
}
