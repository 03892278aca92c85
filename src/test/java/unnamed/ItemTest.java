/*
 * Tests item and option logic against small tables placed into DataCenter before each test and put
 * back after it, so the shared game data is left as it was. The cases cover option text
 * formatting, enhancement that rewrites an item's subItemData using each option's per-level table,
 * reading items from a Packet whose layout depends on the item's kind, and the choice of which
 * currency gives an item's price.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dnd.DataCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Items and their options against small tables of their own: option 0 adds 1, 2, 3 per
 * enhancement level, option 1 is of type 8; item 0 is worn (type 1), item 1 is a bag of type 99.
 */
public class ItemTest {
	/**
	 * The DataCenter tables found before each test, kept so they can be restored.
	 */
	private ItemTemplate[] items;
	private ItemOptionTemplate[] options;
	private BodyItemType[] bodyTypes;

	/**
	 * levels is a semicolon list of additions per enhancement level, such as "1;2;3".
	 */
	private static ItemOptionTemplate option(int id, String name, int type, String levels) {
		ItemOptionTemplate t = new ItemOptionTemplate(id);
		t.name = name;
		t.type = (byte) type;
		t.template = levels;
		return t;
	}

	private static ItemTemplate item(int id, String name, int type) {
		ItemTemplate t = new ItemTemplate(id);
		t.name = name;
		t.type = (byte) type;
		return t;
	}

	@Before
	public void useOwnTables() {
		DataCenter data = DataCenter.gI();
		items = data.ItemTemplate;
		options = data.ItemOptionTemplate;
		bodyTypes = data.DataTypeItemBody;
		// The asserts look options up by id, so ids 0 and 1 sit at indexes 0 and 1.
		data.ItemOptionTemplate = new ItemOptionTemplate[] {option(0, "Tấn công +#", 0, "1;2;3"), option(1, "Hồi # máu", 8, "5;5;5")};
		data.ItemTemplate = new ItemTemplate[] {item(0, "Kiếm gỗ", 1), item(1, "Túi", 99)};
		data.DataTypeItemBody = new BodyItemType[] {new BodyItemType()};
		// Body type 1 matches the sword's type 1, which is how item 0 counts as worn.
		data.DataTypeItemBody[0].type = 1;
	}

	@After
	public void restoreTables() {
		DataCenter.gI().ItemTemplate = items;
		DataCenter.gI().ItemOptionTemplate = options;
		DataCenter.gI().DataTypeItemBody = bodyTypes;
	}

	@Test
	public void optionTextShowsARangeOnlyWhenValueAndMaxDiffer() {
		// When the value and the max differ, the text shows a range with dot thousand separators;
		// a value of -1 shows the max alone, and -1 for both shows nothing.
		assertEquals("Tấn công +(1.500-2.000)", new ItemOption("0,1500,2000").getFullDescription());
		assertEquals("Tấn công +7", new ItemOption("0,7,7").getFullDescription());
		assertEquals("Tấn công +3", new ItemOption("0,-1,3").getFullDescription());
		assertEquals("", new ItemOption("0,-1,-1").getFullDescription());
		assertEquals("Đổi được Túi", new ItemOption("340,1").getFullDescription());
	}

	@Test
	public void enhancingWalksTheLevelTableBothWaysAndLeavesType8Alone() {
		ItemInstance sword = new ItemInstance(0);
		sword.subItemData = "0,10;1,20";
		// Going from level 0 to 2 adds 1 and 2 to option 0 (10 → 13), while option 1 is of type 8
		// and stays at 20.
		sword.setEnhanceLevel(2);
		assertEquals("0,13;1,20", sword.subItemData);
		// Only the table's third step, 3, is added on the way to 5 (13 → 16); going down to 1 then
		// takes off 3 and 2 (16 → 11).
		sword.setEnhanceLevel(5);
		assertEquals("0,16;1,20", sword.subItemData);
		sword.setEnhanceLevel(1);
		assertEquals(1, sword.enhanceLevel);
		assertEquals("0,11;1,20", sword.subItemData);
	}

	@Test
	public void itemsAreReadInTheOrderOfTheirKind() throws Exception {
		// Bytes for a sword, a bag and an empty slot, followed by one int. After the id, the flag
		// and the expiry, the worn sword reads two bytes where the type-99 bag reads an int, and
		// id -1 ends an item.
		DataWriter w = new DataWriter();
		w.writeShort(0);
		w.writeBoolean(true);
		w.writeLong(-1);
		w.writeByte(2);
		w.writeByte(3);
		w.writeString("0,5,10");
		w.writeShort(4);
		w.writeShort(1);
		w.writeBoolean(false);
		w.writeLong(7200000);
		w.writeInt(0);
		w.writeString("1,20");
		w.writeShort(6);
		w.writeShort(-1);
		w.writeInt(12345);
		Packet packet = new Packet((byte) 0, w.buffer.toByteArray());

		ItemInstance sword = new ItemInstance(), bag = new ItemInstance(), none = new ItemInstance();
		sword.readFrom(packet);
		bag.readFrom(packet);
		none.readFrom(packet);
		assertTrue(sword.premium);
		assertEquals(2, sword.nameIndex);
		assertEquals(3, sword.enhanceLevel);
		assertEquals("0,5,10", sword.subItemData);
		assertEquals(4, sword.ownerId);
		assertEquals(7200000, bag.expireTime);
		assertEquals(1, bag.getUseCount());
		assertEquals("1,20", bag.subItemData);
		assertEquals(6, bag.ownerId);
		assertEquals(-1, none.templateId);
		// The trailing int shows that the three reads consumed exactly their own bytes.
		assertEquals(12345, packet.readInt());
	}

	/**
	 * Shops show the first currency of gold, silver, copper, token, point, gem that is set.
	 */
	@Test
	public void thePriceIsTheFirstCurrencySetInOneOrder() {
		ItemInstance item = new ItemInstance(0);
		// Silver comes before gem in the order, so 1000 silver is the price shown as vàng khóa;
		// with silver at 0, the 5 gem is used.
		item.gemAmount = 5;
		item.silverAmount = 1000;
		assertEquals(1000, item.getAmount());
		assertEquals(-4, item.getCurrencyType());
		assertEquals("1.000 vàng khóa", item.getAmountText());
		item.silverAmount = 0;
		assertEquals(-9, item.getCurrencyType());
		assertEquals("5 ngọc", item.getAmountText());
	}
}
