/*
 * Shows the item box as a dialog: a grid over the character's box slots, a sort button, a close
 * button and four currency buttons, listed on its first options tab. The static show reads a
 * server packet into the character's item data and the four money fields, reusing a box already on
 * the world's screen stack or queueing a new one. Pointer events arrive as typed hit regions built
 * in buildHitRegions. A currency button opens a one-entry menu through showItemMenu, and its
 * command in onCommand opens a RewardDialog carrying all four amounts. Drawing, animation and
 * input handling are skipped unless the options tab at index 0 is selected.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

/**
 * Dialog showing the item box grid, a sort button and four currency buttons. Each currency button
 * opens a one-entry menu whose RewardDialog opens over the box.
 */
public class ItemBoxPanel extends ItemBagDialog {

    /**
     * Four buttons in a 2x2 layout, two columns at x 7 and 103 and two rows at title height plus
     * 131 and 155. Index i is reported as event type 5004 + i.
     */
    private ScrollBar[] statButtons = new ScrollBar[4];
    private SelectableGrid itemGrid;
    private Button closeButton8;
    private Button sortButton;
    /**
     * The four amounts come from show() and are drawn on the currency buttons; each RewardDialog
     * gets all of them.
     */
    public int tokenCount;
    public int feeCount;
    public long goldAmount;
    public int rubyCount;
    /**
     * Stays false until show() has read the amounts; while false the currency buttons are neither
     * drawn nor hit-tested.
     */
    public boolean optionsVisible;

    /**
     * The close label is registered with event type 0 and the sort label with 5003, the types
     * onPointerPressed dispatches on.
     */
    public ItemBoxPanel(final AbstractMenuScreen screen) {
        super(screen, new String[] { Caption.itemBoxTitle });
        this.closeButton8 = this.addLabel(this.width - 52, this.height - 30, Caption.closeLabel, this, 0, -8);
        this.closeButton8.setSize(45, this.closeButton8.height);
        this.addItem(this.closeButton8, 0);
        this.sortButton = this.addLabel(this.width - 100, this.height - 30, Caption.sortLabel, this, 5003, -8);
        this.sortButton.setSize(45, this.sortButton.height);
        this.addItem(this.sortButton, 0);
        this.statButtons[0] = new ScrollBar((byte) 0, 7, this.getTitleHeight() + 131, 93, 21, 93, 1);
        this.statButtons[1] = new ScrollBar((byte) 0, 7, this.getTitleHeight() + 155, 93, 21, 93, 1);
        this.statButtons[2] = new ScrollBar((byte) 0, 103, this.getTitleHeight() + 131, 93, 21, 93, 1);
        this.statButtons[3] = new ScrollBar((byte) 0, 103, this.getTitleHeight() + 155, 93, 21, 93, 1);
        // Grid rows are fixed here from the box length at construction, with 9 columns: a box of
        // 40 slots gives 5 rows (45 cells), and draw skips the 5 cells past the end. show() reuses
        // an existing panel without rebuilding this grid.
        this.itemGrid = new SelectableGrid((byte) 1, 7, this.getTitleHeight() + 3, 288, 128, 32,
                Utlis.ceilDivide(Char.gI().arrItemBox.length, 9), 9);
    }

    /**
     * The box as the server sends it when it opens and after each box action: the containers as
     * Char.readItems reads them, then the money kept in the box: long bac, int bac khoa, int vang,
     * int vang khoa. Fills the box on the world's stack, or opens one.
     */
    public static void show(final Packet packet) {
        // The containers must be read before the money fields because the packet is consumed in
        // order.
        Char.gI().readItems(packet);
        ItemBoxPanel box = null;
        // Scans the whole stack, so if several boxes are on it the last one found receives the
        // data.
        for (final Object screen : WorldScreen.getInstance().screenStack) {
            if (screen instanceof ItemBoxPanel) {
                box = (ItemBoxPanel) screen;
            }
        }
        if (box == null) {
            box = new ItemBoxPanel(WorldScreen.getInstance());
            WorldScreen.getInstance().addPending(box);
        }
        // Read order fixes the fields: the long goes to goldAmount, then the three ints go to
        // rubyCount, tokenCount and feeCount in that order.
        box.goldAmount = packet.readLong();
        box.rubyCount = packet.readInt();
        box.tokenCount = packet.readInt();
        box.feeCount = packet.readInt();
        box.optionsVisible = true;
    }

    /**
     * Runs the base handler first, then acts only on the first tab.
     */
    @Override
    public final void onPointerPressed(final GuiEvent ev, final int n, final int n2) {
        super.onPointerPressed(ev, n, n2);
        if (this.options.selectedIndex != 0) {
            return;
        }
        switch (ev.type) {
            case 5001: {
                // Grid cells past the end of the box, or a negative hover index, open no tooltip.
                if (ev.target.hoverIndex >= 0 && ev.target.hoverIndex < Char.gI().arrItemBox.length) {
                    this.tooltip = createItemTooltipFromEvent(ev, this, Char.gI().arrItemBox[ev.target.hoverIndex]);
                }
                return;
            }
            case 5002: {
                this.tooltip = createItemTooltipFromEvent(ev, this, null);
                return;
            }
            case 5003: {
                // The message is shown with 2000 and this panel, the same value case 2000 answers
                // by sending the sort packet.
                DataCenter.gI().currentScreen.showMessage(Caption.sortConfirmMessage, 2000, this);
                return;
            }
            case 5004: {
                // Each currency case clears the grid highlight, marks the pressed button and opens
                // a one-entry menu whose command is 11000 to 11003. Buttons 0 to 3 map to primary
                // name 0, secondary name 0, primary name 1 and secondary name 1.
                this.selectSlot(ev.target, ev.target.hoverIndex);
                if (ev.target.hoverIndex >= 0) {
                    this.showItemMenu(11000, Caption.menuActionLabel + " " + Caption.primaryCurrencyNames[0], ev.target);
                }
                return;
            }
            case 5005: {
                this.selectSlot(ev.target, ev.target.hoverIndex);
                if (ev.target.hoverIndex >= 0) {
                    this.showItemMenu(11001, Caption.menuActionLabel + " " + Caption.secondaryCurrencyNames[0], ev.target);
                }
                return;
            }
            case 5006: {
                this.selectSlot(ev.target, ev.target.hoverIndex);
                if (ev.target.hoverIndex >= 0) {
                    this.showItemMenu(11002, Caption.menuActionLabel + " " + Caption.primaryCurrencyNames[1], ev.target);
                }
                return;
            }
            case 5007: {
                this.selectSlot(ev.target, ev.target.hoverIndex);
                if (ev.target.hoverIndex >= 0) {
                    this.showItemMenu(11003, Caption.menuActionLabel + " " + Caption.secondaryCurrencyNames[1], ev.target);
                }
                return;
            }
            case 0: {
                // Type 0 is the close label's event.
                WorldScreen.sendUseItem(1);
                return;
            }
            case 2000: {
                try {
                    Packet.createPacket123((byte) (-82)).send();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Commands 11000, 11001, 11002 and 11003 come from the currency menus. They open a
     * RewardDialog with mode bytes 0, 2, 1 and 3, the same byte draw passes for buttons 0 to 3.
     * Exceptions are printed, not rethrown.
     */
    @Override
    public final void onCommand(final int n, final Object obj, final BaseScreen baseScreen) {
        try {
            super.onCommand(n, obj, baseScreen);
            switch (n) {
                case 11000: {
                    WorldScreen.getInstance().addDialog(
                            new RewardDialog(((DialogScreen) this).screen, (byte) 0, this.tokenCount, this.feeCount, this.goldAmount, this.rubyCount));
                    return;
                }
                case 11001: {
                    WorldScreen.getInstance().addDialog(
                            new RewardDialog(((DialogScreen) this).screen, (byte) 2, this.tokenCount, this.feeCount, this.goldAmount, this.rubyCount));
                    return;
                }
                case 11002: {
                    WorldScreen.getInstance().addDialog(
                            new RewardDialog(((DialogScreen) this).screen, (byte) 1, this.tokenCount, this.feeCount, this.goldAmount, this.rubyCount));
                    return;
                }
                case 11003: {
                    WorldScreen.getInstance().addDialog(
                            new RewardDialog(((DialogScreen) this).screen, (byte) 3, this.tokenCount, this.feeCount, this.goldAmount, this.rubyCount));
                    return;
                }
            }
        } catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    /**
     * Only one highlight shows at a time: the grid's is cleared before the pressed button's is
     * set.
     */
    private void selectSlot(final ScrollBar scrollBar, final int hoverIndex) {
        this.itemGrid.hoverIndex = -1;
        scrollBar.hoverIndex = hoverIndex;
    }

    @Override
    public final void onAction(final int n) {
    }

    /**
     * Cell (row i, column j) shows slot i * 9 + j. Row 2, column 3 is slot 21 and is drawn at
     * offset (96, 64) with 32-pixel cells.
     */
    @Override
    public final void draw(final CanvasRenderer canvasRenderer) {
        super.draw(canvasRenderer);
        if (this.options.selectedIndex != 0) {
            return;
        }
        this.drawChild(canvasRenderer, this.itemGrid);
        for (int i = 0; i < this.itemGrid.itemCount; ++i) {
            for (int j = 0; j < this.itemGrid.baseIndex; ++j) {
                if (this.itemGrid.isVisibleIndex(i) && i * this.itemGrid.baseIndex + j < Char.gI().arrItemBox.length) {
                    this.drawItemSlotNoBg(canvasRenderer, j * this.itemGrid.itemSize,
                            i * this.itemGrid.itemSize, Char.gI().arrItemBox[i * this.itemGrid.baseIndex + j],
                            i * this.itemGrid.baseIndex + j == this.itemGrid.hoverIndex);
                }
            }
        }
        this.clearBackground(canvasRenderer);
        this.saveRestoreTransform(canvasRenderer, this.cx + 4, this.cy + this.getTitleHeight());
        // Counts filled slots for the capacity line. With 12 filled of 40 it reads the label
        // followed by "12/40".
        int n = 0;
        for (int k = 0; k < Char.gI().arrItemBox.length; ++k) {
            if (Char.gI().arrItemBox[k] != null) {
                ++n;
            }
        }
        mFont.drawTextWithOutline(mFont.fontLarge, canvasRenderer, Caption.boxCapacityLabel + " " + n + "/" + Char.gI().arrItemBox.length, 288, 140, 1,
                -1, -16777216);
        // Each button is drawn in its own translated frame. Buttons 0 to 3 show goldAmount,
        // tokenCount, rubyCount and feeCount, using underline bytes 0, 2, 1 and 3.
        if (this.optionsVisible) {
            for (int l = 0; l < this.statButtons.length; ++l) {
                this.saveRestoreTransform(canvasRenderer, this.cx + this.statButtons[l].cx, this.cy + this.statButtons[l].cy);
                SpriteDrawer.drawPanel(canvasRenderer, 26, 27, 0, 0, this.statButtons[l].width, this.statButtons[l].height);
                switch (l) {
                    case 0: {
                        this.drawTextWithUnderLine(canvasRenderer, 0, 12, "", (byte) 0);
                        mFont.drawTextWithOutline(mFont.fontLarge, canvasRenderer, Utlis.numberFormat(this.goldAmount), 30, 11, 20,
                                -3089954, -16777216);
                        break;
                    }
                    case 1: {
                        this.drawTextWithUnderLine(canvasRenderer, 0, 8, "", (byte) 2);
                        mFont.drawTextWithOutline(mFont.fontLarge, canvasRenderer, Utlis.numberFormat(this.tokenCount), 30, 11, 20, -2560,
                                -16777216);
                        break;
                    }
                    case 2: {
                        this.drawTextWithUnderLine(canvasRenderer, 0, 10, "", (byte) 1);
                        mFont.drawTextWithOutline(mFont.fontLarge, canvasRenderer, Utlis.numberFormat(this.rubyCount), 30, 11, 20,
                                -3089954, -16777216);
                        break;
                    }
                    case 3: {
                        this.drawTextWithUnderLine(canvasRenderer, 0, 8, "", (byte) 3);
                        mFont.drawTextWithOutline(mFont.fontLarge, canvasRenderer, Utlis.numberFormat(this.feeCount), 30, 11, 20, -2560,
                                -16777216);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The grid animates only while its tab is shown.
     */
    @Override
    public final void update4() {
        super.update4();
        if (this.options.selectedIndex == 0) {
            this.itemGrid.animate();
        }
    }

    /**
     * The grid reports type 5001. The currency buttons are added only after show() has filled the
     * amounts, so they cannot be pressed before then.
     */
    @Override
    public final Vector buildHitRegions() {
        final Vector buildHitRegions = super.buildHitRegions();
        if (this.options.selectedIndex == 0) {
            buildHitRegions.addElement(this.itemGrid.createEvent(5001, this));
            if (this.optionsVisible) {
                for (int i = 0; i < this.statButtons.length; ++i) {
                    buildHitRegions.addElement(this.statButtons[i].createEvent(i + 5004, this));
                }
            }
        }
        return buildHitRegions;
    }

    /**
     * Returns the selected options tab; 0 is the tab with the box grid.
     */
    public final int getMode() {
        return this.options.selectedIndex;
    }

    /**
     * Builds a menu holding only command n with label s, placed 30 pixels right of the button. It
     * is stored as the tooltip so it opens over the box.
     */
    @Override
    public final void showItemMenu(final int n, final String s, final ScrollBar scrollBar) {
        final MenuData menuData = new MenuData(0, new short[] { (short) n }, new String[] { s });
        ChoiceMenu dragTarget;
        (dragTarget = createQuestChooseMenu(this, scrollBar.cx + 30, scrollBar.cy, menuData)).resize();
        this.tooltip = dragTarget;
    }
}
