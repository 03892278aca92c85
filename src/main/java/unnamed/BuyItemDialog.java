/*
 * Shows a purchase dialog for one shop item: the player picks a quantity, sees the unit price, the
 * total and their current balance in the item's currency, and confirms to send a buy packet. The
 * constructor fixes the currency from the first positive price field of the item. update4
 * recomputes the total and affordability each tick, draw renders those values, and
 * onPointerPressed handles the quantity buttons and the buy button. A buy press is judged on the
 * totalCost and canAfford set by the most recent update4.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class BuyItemDialog extends BaseDialog {
    private TextField quantityPicker;
    private ItemInstance item;
    /**
     * Currency code passed to drawTextWithUnderLine; it stays 0 when none of the item's price
     * fields is positive.
     */
    private byte tradeCurrency;
    private SelectableGrid itemSlot;
    /**
     * Quantity times unit price, held as a long so that 9999 units at a price of 500000
     * (4,999,500,000) still fit; recomputed on each update4.
     */
    private long totalCost;
    /**
     * False when the balance read in the last update4 is below totalCost; it starts true so the
     * first frame shows no warning.
     */
    private boolean canAfford = true;
    /**
     * The player's balance in the item's currency, as text, refreshed by update4.
     */
    private String costText = "";
    /**
     * Ticks left in the warning blink after a refused purchase; 0 means the warning, if shown, is
     * steady.
     */
    private int blinkTimer = 0;
    /**
     * Shop category the dialog was opened for; the value 40 hides the quantity step buttons.
     */
    public byte mode4;
    /**
     * True only after a press on the item slot; any other press clears it, which also drops the
     * slot highlight in draw.
     */
    private boolean itemHovered;

    /**
     * The dialog starts inactive with mode 2, the level later passed to removeScreensByLevel when
     * it closes.
     */
    public BuyItemDialog(AbstractMenuScreen screen, ItemInstance item, byte category) {
        this.mode4 = category;
        this.mode = 2;
        super.screen = screen;
        this.item = item;
        this.dialogActive = false;
        // The first positive price field wins, in the order gold, silver, copper, token, point,
        // gem; update4 and draw walk the same order, so the currency, the balance and the warning
        // stay matched.
        if (item.goldAmount > 0) {
            this.tradeCurrency = 2;
        } else if (item.silverAmount > 0) {
            this.tradeCurrency = 3;
        } else if (item.copperAmount > 0) {
            this.tradeCurrency = 0;
        } else if (item.tokenAmount > 0) {
            this.tradeCurrency = 1;
        } else if (item.pointAmount > 0) {
            this.tradeCurrency = 7;
        } else if (item.gemAmount > 0) {
            this.tradeCurrency = 4;
        }
        this.setDialogSize(220, 155);
        // The quantity field accepts 1 to 9999 and starts at 1; the buy handler sends its value as
        // a short, and 9999 fits.
        this.quantityPicker = this.addIconButton(54, 43, 60, "", this, 2);
        this.quantityPicker.inputType = 4;
        this.quantityPicker.minValue = 1;
        this.quantityPicker.maxValue = 9999;
        this.quantityPicker.setText("1");
        this.addChild(this.quantityPicker);
        // The step buttons raise events 1001 (down) and 1002 (up), which onPointerPressed handles.
        BaseWidget decButton = this.addLabel(119, 46, "", this, 1001, 58);
        BaseWidget incButton = this.addLabel(140, 46, "", this, 1002, 57);
        // This bottom button fires 1003, the buy action in onPointerPressed; it is moved 26 px
        // left of the centred spot to make room for the second button.
        Button minusButton = this.createCenterButton(Caption.g, 1003);
        TilePoint minusPos = minusButton;
        minusButton.setAnchor(-8);
        minusPos.setXY(minusPos.cx - 26, minusPos.cy);
        // The second bottom button fires -7, the id that DialogScreen.onEvent turns into
        // closeScreen; it sits 40 px right of centre.
        Button plusButton = this.createCenterButton(Caption.v, -7);
        TilePoint plusPos = plusButton;
        plusButton.setAnchor(-8);
        plusPos.setXY(plusPos.cx + 40, plusPos.cy);
        // A single 30x30 cell at (9, 9) that places the item icon in draw and supplies the
        // event-1000 hit region.
        this.itemSlot = new SelectableGrid((byte) 1, 9, 9, 30, 30, 30, 1, 1);
        // For category 40 the step buttons are hidden and the quantity field is marked selected
        // instead.
        if (category == 40) {
            decButton.setHidden(true);
            incButton.setHidden(true);
            this.quantityPicker.setSelected(true);
        }
    }

    /**
     * Key, action and command input are ignored; the dialog reacts only through onPointerPressed.
     */
    @Override
    public final void onKeyAction(int keyCode) {
    }

    @Override
    public final void onAction(int action) {
    }

    @Override
    public final void onCommand(int id, Object data, BaseScreen source) {
    }

    /**
     * Reports a 5 px title height for this dialog.
     */
    @Override
    public final int getTitleHeight() {
        return 5;
    }

    @Override
    public final void draw(CanvasRenderer canvas) {
        // Rows sit at fixed offsets: name at y 15, unit price at 30, quantity label at 55, total
        // at 75 and balance at 95, and each of the three amounts is underlined in the trade
        // currency.
        this.drawDialogFrameSimple(canvas, 0, 0, this.width, this.height, 80, 55, 56);
        this.drawItemSlotNoBg(canvas, this.itemSlot.cx, this.itemSlot.cy, this.item, this.itemHovered);
        mFont.drawTextWithOutline(mFont.fontLarge, canvas, this.item.getTemplate().name, 44, 15, 0, -1, -16777216);
        mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.ap, 44, 30, 0, -10831436, -16777216);
        mFont.drawTextWithOutline(mFont.fontLarge, canvas, "" + this.item.getAmount(), 64, 30, 0, -1, -16777216);
        this.drawTextWithUnderLine(canvas, 64, 30, "" + this.item.getAmount(), this.tradeCurrency);
        mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.at, 9, 55, 0, -10831436, -16777216);
        mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.au, 9, 75, 0, -10831436, -16777216);
        mFont.drawTextWithOutline(mFont.fontLarge, canvas, "" + this.totalCost, 54, 75, 0, -1, -16777216);
        this.drawTextWithUnderLine(canvas, 54, 75, "" + this.totalCost, this.tradeCurrency);
        mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.av, 9, 95, 0, -10831436, -16777216);
        mFont.drawTextWithOutline(mFont.fontLarge, canvas, this.costText, 54, 95, 0, -2560, -16777216);
        this.drawTextWithUnderLine(canvas, 54, 95, this.costText, this.tradeCurrency);
        // The warning shows steadily once blinkTimer is 0. While it counts down from 50, it shows
        // only when the remainder mod 10 is 6 to 9: visible at 49 to 46, hidden at 45 to 40.
        if (!this.canAfford && (this.blinkTimer == 0 || this.blinkTimer % 10 > 5)) {
            String s = "";
            ItemInstance item;
            // Picks the currency name from Caption.rs in the constructor's priority order, with
            // point mapped to index 5 and gem to index 4; with no positive price field the name
            // stays empty.
            if ((item = this.item).goldAmount > 0) {
                s = Caption.rs[0];
            } else if (item.silverAmount > 0) {
                s = Caption.rs[1];
            } else if (item.copperAmount > 0) {
                s = Caption.rs[2];
            } else if (item.tokenAmount > 0) {
                s = Caption.rs[3];
            } else if (item.pointAmount > 0) {
                s = Caption.rs[5];
            } else if (item.gemAmount > 0) {
                s = Caption.rs[4];
            }
            mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.aM + " " + s, 9, 113, 0, -65536, -16777216);
        }
    }

    @Override
    public final void update4() {
        // canAfford is reset each tick and only cleared below, so a change to the balance or the
        // quantity shows on the next tick.
        this.canAfford = true;
        // The cast comes before the multiply, so the product is computed in long; for example, 3
        // units at 250 give 750.
        this.totalCost = (long) this.quantityPicker.getValue() * this.item.getAmount();
        // When no price field is positive, no branch runs: costText keeps its previous text and
        // canAfford stays true.
        if (this.item.goldAmount > 0) {
            this.costText = "" + Char.gI().vang;
            if (Char.gI().vang < this.totalCost) {
                this.canAfford = false;
            }
        } else if (this.item.silverAmount > 0) {
            this.costText = "" + Char.gI().vangKhoa;
            if (Char.gI().vangKhoa < this.totalCost) {
                this.canAfford = false;
            }
        } else if (this.item.copperAmount > 0) {
            this.costText = "" + Char.gI().bac;
            if (Char.gI().bac < this.totalCost) {
                this.canAfford = false;
            }
        } else if (this.item.tokenAmount > 0) {
            this.costText = "" + Char.gI().bacKhoa;
            if (Char.gI().bacKhoa < this.totalCost) {
                this.canAfford = false;
            }
        } else if (this.item.pointAmount > 0) {
            // point prices are paid with the stacks of item 548 held in the bag
            int i = 0;
            if (Char.gI().arrItemBag != null) {
                for (int i1 = 0; i1 < Char.gI().arrItemBag.length; i1++) {
                    if (Char.gI().arrItemBag[i1] != null && Char.gI().arrItemBag[i1].templateId == 548) {
                        i += Char.gI().arrItemBag[i1].getUseCount();
                    }
                }
            }
            this.costText = "" + i;
            if (i < this.totalCost) {
                this.canAfford = false;
            }
        } else if (this.item.gemAmount > 0) {
            // Gem prices are checked against WorldScreen's expGained rather than a Char field.
            this.costText = "" + WorldScreen.getInstance().expGained;
            if (WorldScreen.getInstance().expGained < this.totalCost) {
                this.canAfford = false;
            }
        }
        // Counts the blink down by one per tick until it reaches 0; a refused buy sets it to 50.
        if (this.blinkTimer > 0) {
            --this.blinkTimer;
        }
        // While task index 3 is active and lastMp is 0, the shared task tracker is placed on this
        // dialog and shown: at (cx+75, cy+140) when the total is 3 or more, otherwise at (cx+150,
        // cy+48).
        if (WorldScreen.getInstance().currentTaskIndex == 3
                && WorldScreen.getInstance().lastMp == 0) {
            if (this.totalCost >= 3L) {
                int trackerX = this.cx + 75;
                DataCenter.gI().taskProgressTracker.setPosition(
                        trackerX,
                        this.cy + 140);
            } else {
                int trackerX = this.cx + 150;
                DataCenter.gI().taskProgressTracker.setPosition(
                        trackerX,
                        this.cy + 48);
            }
            DataCenter.gI().taskProgressTracker.visible = true;
        }
    }

    @Override
    public final Vector buildHitRegions() {
        // The superclass's vector is dropped; only the item slot (event 1000) and a whole-dialog
        // region with event 0 on the background are returned.
        super.buildHitRegions();
        Vector regions;
        (regions = new Vector<>()).addElement(this.itemSlot.createEvent(1000, this));
        regions.addElement(new GuiEvent(0, 0, 0, this.width, this.height, this.background, this));
        return regions;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        // Clearing first means a press anywhere but the item slot removes the hover highlight.
        this.itemHovered = false;
        switch (event.type) {
            case 1000:
                this.itemHovered = true;
                this.tooltip = createItemTooltip(this, 39, 10, 30, this.item);
                break;
            case 1001:
                // Decrement, then clamp: from 1 the value goes to 0 and is reset to minValue, 1.
                this.quantityPicker.setValue(this.quantityPicker.getValue() - 1);
                if (this.quantityPicker.getValue() < this.quantityPicker.minValue) {
                    this.quantityPicker.setValue(this.quantityPicker.minValue);
                    break;
                }
                break;
            case 1002:
                // This handler applies no upper clamp of its own.
                this.quantityPicker.setValue(this.quantityPicker.getValue() + 1);
                break;
            case 1003: {
                // A total below 1 sends nothing, for example when the unit amount is 0 or when no
                // update4 has run yet and totalCost is still 0.
                if (this.totalCost < 1L) {
                    break;
                }
                if (!this.canAfford) {
                    // A purchase the player cannot afford restarts the warning blink instead of
                    // sending.
                    this.blinkTimer = 50;
                    break;
                }
                BuyItemDialog dialog = this;
                try {
                    Packet packet;
                    (packet = new Packet((byte) 121)).writeShort(dialog.item.slotPriority);
                    packet.writeShort(dialog.quantityPicker.getValue());
                    packet.send();
                    if (super.screen != null) {
                        // After sending, the dialog closes by removing the screens at its own
                        // level, 2.
                        super.screen.removeScreensByLevel(this.mode);
                        break;
                    }
                    break;
                } catch (Exception e) {
                    // On failure the error is logged and the dialog still closes, as it does on
                    // success.
                    Utlis.println(e);
                    if (super.screen != null) {
                        super.screen.removeScreensByLevel(this.mode);
                    }
                }
            }
        }
    }
}
