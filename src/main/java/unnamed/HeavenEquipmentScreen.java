/*
 * Runs a tabbed equipment window in which one item sits in the left slot and up to six materials
 * sit in a grid. The action button sends these as packet -123/-22, and read handles the server's
 * answer. On a nonzero result, read moves the item into the right slot, refreshes the materials,
 * locks that slot and starts a flash and an effect. update4 clears the right slot while it is
 * unlocked and the left slot is empty; selectTab unlocks it when leaving tab 0. onClose writes the
 * left item and the grid items back into the character's containers.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class HeavenEquipmentScreen extends EquipmentDialog
{
	private Button actionButton;

	/**
	 * Panel 0 is the left single cell, panel 1 is a grid of 3 rows by 2 columns, and panel 2 is
	 * the right single cell; their events carry ids 1001, 1002 and 1003.
	 */
	private SelectableGrid[] slotPanels = new SelectableGrid[3];
	
	/**
	 * Index 0 holds the item to transform; index 1 shows the result that read places there.
	 */
	public ItemInstance[] slotItems = new ItemInstance[2];
	public ItemInstance[] gridItems = new ItemInstance[6];

	/**
	 * Set to 1, 2 or 3 to record which panel was pressed last.
	 */
	public int selectedSource;
	/**
	 * Counts update frames down to zero; read starts it at 50.
	 */
	public int flashTimer = 0;

	@Override
	public final Vector buildHitRegions()
	{
		Vector vector = super.buildHitRegions();
		
		// Panels are hit-testable only on tab 0, so the 1001-1003 cases below fire only there.
		if (((TabbedMenu)this).options.selectedIndex == 0) 
		{
			for (int i = 0; i < slotPanels.length; ++i)
			{
				vector.addElement(slotPanels[i].createEvent(1001 + i, this));				
			}
		}
		
		return vector;
	}
	
	@Override
	public final void onPointerPressed(GuiEvent d, int x1, int y1) 
	{
		// On the last tab, a type 0 event closes the window before the base class handles the
		// press.
		if (((TabbedMenu)this).options.selectedIndex == getLastIndex() && d.type == 0) 
		{
			onClose();
		}
		
		super.onPointerPressed(d, x1, y1);
		
		if (((TabbedMenu)this).options.selectedIndex != 0) 
		{
			return;
		}
		
		HeavenEquipmentScreen self;
		ItemInstance item;
		
		switch (d.type) 
		{
			case 0: // action button: send the main item and the grid items to the server
			try 
			{
				self = this;
				
				// Counts the filled grid cells, because the packet states the material count
				// before listing them.
				int count = 0;
				
				for (int i = 0; i < self.gridItems.length; ++i) 
				{
					if (self.gridItems[i] != null) 
					{
						++count;
					}
				}
				
				// Nothing is sent without a main item and at least one material; a red toast is
				// shown instead.
				if (self.slotItems[0] == null || count == 0)
				{
					DataCenter.gI().currentScreen.showLargeToast("Trang b\u1ecb thi\u00ean \u0111\u1ea1o", 0xFFFF0000);
					
					return;
				}
				
				// Layout: byte container (extraCount), short ownerId of the main item, byte count,
				// then a short ownerId for each filled grid cell in grid order.
				Packet packet;
				
				(packet = Packet.createPacket123((byte) -22)).writeByte(self.slotItems[0].extraCount);
				packet.writeShort(self.slotItems[0].ownerId);
				packet.writeByte(count);
				
				for (int i = 0; i < self.gridItems.length; ++i) 
				{
					if (self.gridItems[i] != null) 
					{
						packet.writeShort(self.gridItems[i].ownerId);
					}
				}
				
				packet.send();
				
			}
			catch (Exception e) 
			{
				Utlis.println(e);
			}
			
			return;
			
			case 1001:
				selectedSource = 1;
				selectSlot(d.target, d.target.hoverIndex);
				item = slotItems[0];
				tooltip = createItemTooltipFromEvent(d, this, item);

				break;
			case 1002:
				selectedSource = 2;
				selectSlot(d.target, d.target.hoverIndex);
				// A press that misses every cell leaves hoverIndex negative, so the grid lookup is
				// skipped.
				if (d.target.hoverIndex < 0) break;
				item = gridItems[d.target.hoverIndex];
				tooltip = createItemTooltipFromEvent(d, this, item);

				break;
			case 1003:
				selectedSource = 3;
				selectSlot(d.target, d.target.hoverIndex);
				item = slotItems[1];
				tooltip = createItemTooltipFromEvent(d, this, item);

				break;
		}
	}

	/**
	 * Clears the hover on all three panels and then sets it on the target, so at most one cell is
	 * highlighted across the window.
	 */
	private void selectSlot(ScrollBar target, int index)
	{
		for (int i = 0; i < this.slotPanels.length; ++i)
		{
			slotPanels[i].hoverIndex = -1;
		}
		
		target.hoverIndex = index;
	}
	
	/**
	 * Keeps a result in slotItems[1] after read has emptied slotItems[0]; without it, update4
	 * would erase the result on the next frame.
	 */
	public boolean secondSlotLocked;
	
	public HeavenEquipmentScreen(AbstractMenuScreen g) 
	{
		super(g, new String[]{"Thi\u00ean \u0110\u1ea1o", Caption.H});
		
		slotPanels[0] = new SelectableGrid((byte) 1, 124, getTitleHeight() + 20, 30, 30, 30, 1, 1);
		slotPanels[1] = new SelectableGrid((byte) 1, 14, getTitleHeight() + 20, 64, 96, 32, 3, 2);
		slotPanels[2] = new SelectableGrid((byte) 1, 204, getTitleHeight() + 20, 30, 30, 30, 1, 1);
		
		actionButton = addLabel(width - 70, height - 33, Caption.bj, this, 0, -8);
		addItem(actionButton, 0);
	}

	@Override
	public final void update4() {
		super.update4();
		if (((TabbedMenu)this).options.selectedIndex == 0) {
			if (!this.secondSlotLocked && this.slotItems[0] == null) {
				this.slotItems[1] = null;
			}

			for(int i = 0; i < this.slotPanels.length; ++i) {
				this.slotPanels[i].animate();
			}
		} else {
			// Any tab other than 0 rebuilds the bag list on every update.
			this.refreshBagItems();
		}

		if (this.effect != null) {
			this.effect.advanceOnce();
			// A finished effect is dropped so draw stops rendering it.
			if (this.effect.isFinished()) {
				this.effect = null;
			}
		}

		if (this.flashTimer > 0) {
			--this.flashTimer;
		}

	}

	@Override
	public final void selectTab(int index) {
		super.selectTab(index);
		// Leaving tab 0 unlocks the result, so the next update on tab 0 with an empty left slot
		// clears it.
		if (index != 0 && this.secondSlotLocked) {
			this.secondSlotLocked = false;
		}

	}

	@Override
	public final void draw(CanvasRenderer graphics)
	{
		if (getLastIndex() <= 0) 
		{
			drawDialogWithOptions(graphics, this.cx, this.cy, this.width, this.height, Caption.q, (byte) 2, ((DialogScreen) this).dialogActive);
		}
		else 
		{
			super.draw(graphics);
		}
		
		if (((TabbedMenu)this).options.selectedIndex == 0) 
		{
			mFont.drawTextWithOutline(mFont.fontLarge, graphics, "Trang b\u1ecb thi\u00ean \u0111\u1ea1o", 14, this.getTitleHeight() + 9, 0, -10831436, -16777216);
			mFont.drawTextWithOutline(mFont.fontLarge, graphics, Caption.qJ, 89, this.getTitleHeight() + 65, 0, -10831436, -16777216);
			
			if (this.slotItems[0] != null) 
			{
				// Both values rise in steps of whole tens of levelNeed; for levelNeed 45: 45/10 =
				// 4, so 4*100+300 = 700 and 4*10000000+15000000 = 55000000.
				int expValue = this.slotItems[0].getTemplate().levelNeed / 10 * 100 + 300;
				int goldValue = this.slotItems[0].getTemplate().levelNeed / 10 * 10000000 + 15000000;
				
				mFont.drawTextWithOutline(mFont.fontLarge, graphics, Utlis.replaceAll(Caption.kr, Utlis.numberFormat(expValue)) + Caption.qK, 89, this.getTitleHeight() + 80, 0, -10831436, -16777216);
				mFont.drawTextWithOutline(mFont.fontLarge, graphics, Utlis.replaceAll(Caption.oq, Utlis.numberFormat(goldValue)), 89, this.getTitleHeight() + 95, 0, -10831436, -16777216);
			}

			this.drawItemSlot(graphics, slotPanels[0].cx, slotPanels[0].cy, this.slotItems[0], this.slotPanels[0].hoverIndex >= 0, Caption.H);
			this.drawItemSlot(graphics, slotPanels[2].cx, slotPanels[0].cy, this.slotItems[1], this.slotPanels[2].hoverIndex >= 0, Caption.I);
			SpriteDrawer.drawSprite(graphics, 95, 0, '\u00aa' - DataCenter.gI().gameTick / 3 % 3, this.getTitleHeight() + 25, 20);
			
			// During the flash the line is hidden whenever timer % 14 is 0 to 2, which makes it
			// blink.
			if (this.flashTimer > 0 && this.flashTimer % 14 > 2) 
			{
				mFont.drawTextWithOutline(mFont.fontLarge, graphics, Caption.kL + DataCenter.gI().ItemOptionTemplate[361].name, 14, this.getTitleHeight() + 125, 0, -2560, -16777216);
			}

			this.drawChild(graphics, slotPanels[1]);
			
			// gridPos counts cells in the same row-major order as hoverIndex, to decide which cell
			// is highlighted.
			int gridPos = 0;
			
			for (int i = 0; i < slotPanels[1].itemCount; ++i) 
			{
				for (int j = 0; j < slotPanels[1].baseIndex; ++j) 
				{
					// gridItems is read row by row, so its length must equal itemCount *
					// baseIndex of panel 1.
					this.drawItemSlotNoBg(graphics, j * slotPanels[1].itemSize, i * slotPanels[1].itemSize, this.gridItems[i * slotPanels[1].baseIndex + j], gridPos == slotPanels[1].hoverIndex, "");
					
					++gridPos;
				}
			}
			
			this.clearBackground(graphics);
			
			if (this.effect != null) 
			{
				// The effect is centred on the right slot, where the result is shown.
				this.effect.renderAt(graphics, this.slotPanels[2].cx + this.slotPanels[2].itemSize / 2, this.slotPanels[2].cy + this.slotPanels[2].itemSize / 2);
			}

		}
	}
	
	@Override
	public final void refreshBagItems() {
		// The array is sized to the whole bag; slots after the last match stay null.
		this.bagItems = new ItemInstance[Char.gI().arrItemBag.length];
		int index = 0;
		ItemInstance selected = this.slotItems != null ? this.slotItems[0] : null;

		for(int i = 0; i < Char.gI().arrItemBag.length; ++i) {
			ItemInstance item;
			if ((item = Char.gI().arrItemBag[i]) != null) {
				// Four template ids count as materials. An item is upgradable if it is wearable,
				// has type below 10 or 21, has the six-paths option and is not yet upgraded.
				boolean isSpecialItem = item.templateId == 353 || item.templateId == 565 || item.templateId == 563 || item.templateId == 567;
				boolean canUpgrade = item.isWearable() && (item.getTemplate().type < 10 || item.getTemplate().type == 21) && item.hasSixPathsOption() && !item.isHeavenUpgraded();

				// Upgradable items always pass. Once a main item is chosen, a material passes only
				// if it matches that item: type 1 needs 353 and the accessory kinds need 565, 563
				// or 567. Any other main item lets all four pass.
				if ((isSpecialItem || canUpgrade) && (selected == null
						|| !isSpecialItem || (selected.getTemplate().type != 1 || item.templateId == 353)
							&& (!selected.isAccessoryA() || item.templateId == 565)
							&& (!selected.isAccessoryB() || item.templateId == 563)
							&& (!selected.isAccessoryC() || item.templateId == 567))) {
					this.bagItems[index] = item;
					++index;
				}
			}
		}
	}

	/**
	 * The answer to -123/-22 (and what opens the window): byte result, 0 when the window only
	 * opens; after the transformation, the rest as readResult reads it. The item, in its cell
	 * again, shows as the result; the materials show what is left of them.
	 */
	public static void read(Packet packet) {
		int result = packet.readByte();
		HeavenEquipmentScreen screen = workshop(HeavenEquipmentScreen.class, HeavenEquipmentScreen::new);
		// A zero result changes no slot state.
		if (result == 0) {
			return;
		}
		screen.effect = readResult(packet);
		// The result slot is filled from slotItems[0] before that slot is cleared; reversing these
		// two lines would lose the item.
		screen.slotItems[1] = current(screen.slotItems[0], false);
		screen.slotItems[0] = null;
		for (int i = 0; i < screen.gridItems.length; ++i) {
			screen.gridItems[i] = current(screen.gridItems[i], true);
		}
		// The lock and the 50-frame flash start the blinking message and keep the result visible.
		screen.secondSlotLocked = true;
		screen.flashTimer = 50;
	}

	@Override
	public final void onClose() {
		super.onClose();
		if (this.slotItems[0] != null) {
			// The main item goes back to the container picked by extraCount, at index ownerId,
			// which are the same fields the packet sends.
			Char.gI().getItemContainer(this.slotItems[0].extraCount)[this.slotItems[0].ownerId] = this.slotItems[0];
			this.slotItems[0] = null;
		}

		for(int i = 0; i < this.gridItems.length; ++i) {
			if (this.gridItems[i] != null) {
				int index = this.gridItems[i].ownerId;
				// Grid materials always return to arrItemBag at their ownerId.
				Char.gI().arrItemBag[index] = this.gridItems[i];
				this.gridItems[i] = null;
			}
		}

	}

	/**
	 * Created by readResult in read, advanced by update4 and drawn over the right slot.
	 */
	public SkillEffect effect;
}
