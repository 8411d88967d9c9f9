/*
 * Builds equipment trees through ModelFixture, which calls EquipmentModelBase.addChild, and checks
 * the XML written for EQ and PTP requests, with and without the hiding options. It checks how
 * addChild applies the EquipmentInfo actions and placement rules: ignore, skip, child-to-sibling
 * conversion, hidden sub-slots and automatic parents. It also checks the exceptions that
 * CommonObject.addChild throws when called directly, bypassing those rules.
 */
package com.galdarex.discoveryadapter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The equipment tree, the rules of EquipmentModelBase.addChild, and their XML. */
public class EquipmentModelTest {

	/**
	 * FILLER cards are dropped with everything under them, while MUX cards are left out but their
	 * children are kept.
	 */
	private static final String EQUIPMENT_INFO = "<EquipmentInfo><CardSupportedType>"
			+ "<Filler action=\"ignoreAll\">FILLER</Filler><Mux action=\"skip\">MUX</Mux>"
			+ "</CardSupportedType></EquipmentInfo>";

	/**
	 * The type is marked as a supported attribute, so it is written to the XML and the
	 * EquipmentInfo rules can match on it.
	 */
	private static Card card(String name, String type) {
		Card card = new Card(name);
		card.setAttribute("eqNm", name);
		card.setAttribute("installedEquipmentObjectType", type);
		card.setSupportedAttribute("installedEquipmentObjectType");
		return card;
	}

	/**
	 * The tree is shelf 1, slot 1, sub-slot 2, card C, port 3, CTP vc4, plus an empty shelf 2 that
	 * checks the output for a holder without children.
	 */
	private static ModelFixture tree(String type, String application) throws Exception {
		ModelFixture m = ModelFixture.of(type, "<meNm>DB^LOC^NODE</meNm>", application, "");
		Shelf shelf = m.add(m.top(), new Shelf("1"));
		m.add(m.top(), new Shelf("2"));
		Slot slot = m.add(shelf, new Slot("1"));
		SubSlot subSlot = m.add(slot, new SubSlot("2"));
		Port port = m.add(m.add(subSlot, card("C", "OC48")), new Port("3"));
		CTP ctp = m.add(port, new CTP("vc4"));
		ctp.setAttribute("ctpNm", "/vc4=1");
		return m;
	}

	@Test
	public void eqAndPtpRequestsWriteTheTreeFromSiteToCtp() throws Exception {
		// An EQ request writes holders and cards, lists each card's ports by name only and writes
		// no ptpList; the empty shelf 2 gets an empty ehList.
		String eq = tree(Request.EQ, "").xml();
		assertTrue(eq, eq.contains("<ehNm>/shelf=1/slot=1/sub_slot=2</ehNm></name><holderType>sub_slot</holderType>"));
		assertTrue(eq, eq.contains("<ehNm>/shelf=1/slot=1</ehNm></name><holderType>slot</holderType>"));
		assertTrue(eq, eq.contains("<eqNm>C</eqNm></name><installedEquipmentObjectType>OC48</installedEquipmentObjectType>"));
		assertTrue(eq, eq.contains("<supportedPTPNameList><name><mdNm>MD1</mdNm><meNm>DB^LOC^NODE</meNm>"
				+ "<ptpNm>/shelf=1/slot=1/sub_slot=2/port=3</ptpNm>"));
		assertTrue(eq, eq.contains("<ehNm>/shelf=2</ehNm></name><holderType>shelf</holderType><holderState>INSTALLED_AND_EXPECTED</holderState></ehAttrs><ehList/>"));
		assertFalse(eq, eq.contains("<ptpList>"));

		// A PTP request writes the ports with their holder, their supporting equipment and their
		// CTPs.
		String ptp = tree(Request.PTP, "").xml();
		assertTrue(ptp, ptp.contains("<ptpList><ptpInv><ptpAttrs><name><mdNm>MD1</mdNm><meNm>DB^LOC^NODE</meNm>"
				+ "<ehNm>/shelf=1/slot=1/sub_slot=2</ehNm><ptpNm>/shelf=1/slot=1/sub_slot=2/port=3</ptpNm>"));
		assertTrue(ptp, ptp.contains("<supportingEquipList>"));
		assertTrue(ptp, ptp.contains("<ctpList><ctpInv><ctpAttrs><name><mdNm>MD1</mdNm><meNm>DB^LOC^NODE</meNm>"
				+ "<ptpNm>/shelf=1/slot=1/sub_slot=2/port=3</ptpNm><ctpNm>/vc4=1</ctpNm>"));
	}

	@Test
	public void hideEmptyListsAndHideSupportPtpAndEquipLists() throws Exception {
		// With both options on, empty lists and the supported-PTP and supporting-equipment lists
		// are left out, while the port itself is still written.
		String xml = tree(Request.PTP, "<HideEmptyLists>true</HideEmptyLists>"
				+ "<HideSupportPTPandEquipLists>true</HideSupportPTPandEquipLists>").xml();
		assertFalse(xml, xml.contains("<ehList/>"));
		assertFalse(xml, xml.contains("<supportedPTPNameList>"));
		assertFalse(xml, xml.contains("<supportingEquipList>"));
		assertTrue(xml, xml.contains("<ptpNm>/shelf=1/slot=1/sub_slot=2/port=3</ptpNm>"));
	}

	@Test
	public void addChildFollowsTheEquipmentInfoAndPlacementRules() throws Exception {
		ModelFixture m = ModelFixture.of(Request.EQ, "<meNm>DB^LOC^NODE</meNm>", "", EQUIPMENT_INFO);
		Shelf shelf = m.add(m.top(), new Shelf("1"));
		Slot slot = m.add(shelf, new Slot("1"));

		// ignoreAll: the card is not added at all.
		m.add(slot, card("F", "FILLER"));
		assertNull(slot.getChild("F"));

		// convert child to sibling: a slot put under a card becomes a sub-slot of the card's slot.
		Card a = m.add(slot, card("A", "OC48"));
		// A slot added to a card is turned into a sub-slot and placed under the card's slot.
		m.add(a, new Slot("5"));
		assertEquals(SubSlot.TYPE_NAME, slot.getChild("5").getType());

		// a slot holds one card: the second goes into an automatically created, hidden sub-slot.
		Card b = m.add(slot, card("B", "OC3"));
		assertEquals(SubSlot.TYPE_NAME, b.getParent().getType());
		assertSame(slot, b.getParent().getParent());

		// auto parent creation: a card put under a shelf gets a hidden default slot.
		Card d = m.add(shelf, card("D", "GE"));
		assertEquals(Slot.TYPE_NAME, d.getParent().getType());
		assertFalse(d.getParent().exportToXML);

		// skip: a skipped card is left out and its port goes under the card's would-be parent.
		Card mux = card("M", "MUX");
		// The unique index set here is presumably what keys the hidden card that stands in for the
		// skipped MUX.
		mux.setAttribute(Constants.ATTRIBUTE_UNIQUE_INDEX, "7");
		m.add(shelf, mux);
		Port port = m.add(mux, new Port("9"));
		assertNull(mux.getParent());
		assertEquals(Card.TYPE_NAME, port.getParent().getType());
		assertFalse(port.getParent().exportToXML);
		// The port's hidden card sits under the automatically created slot, which in turn sits on
		// the shelf.
		assertSame(shelf, port.getParent().getParent().getParent());
	}

	@Test
	public void autoParentCreationTableThatMatchesNothingDropsTheChild() throws Exception {
		// The auto-parent table lists only NEVER, so the GE card finds no parent type and is
		// dropped, leaving the shelf empty.
		ModelFixture m = ModelFixture.of(Request.EQ, "<meNm>DB^LOC^NODE</meNm>", "",
				"<EquipmentInfo><CardAutoParentCreation><Only>NEVER</Only></CardAutoParentCreation></EquipmentInfo>");
		Shelf shelf = m.add(m.top(), new Shelf("1"));
		Card card = m.add(shelf, card("D", "GE"));
		assertNull(card.getParent());
		assertTrue(shelf.getSortedChildren().isEmpty());
	}

	@Test
	public void directAddChildRefusesPastTheMaximumDuplicatesAndWrongParents() throws Exception {
		ModelFixture m = ModelFixture.of(Request.EQ);
		// Calling addChild on the objects directly bypasses the model's rules, so breaking them
		// throws instead.
		Shelf shelf = (Shelf) m.top().addChild(new Shelf("1"));
		Slot slot = (Slot) shelf.addChild(new Slot("1"));
		slot.addChild(new Card("A"));
		try {
			slot.addChild(new Card("B"));
			fail();
		} catch (ExceedMaximumLimitException e) {
			assertEquals("No more Card children can be added: the maximum is 1.", e.getMessage());
		}
		try {
			shelf.addChild(new Slot("1"));
			fail();
		} catch (DuplicateChildException e) {
			assertEquals("Shelf '1' already has a slot child named '1'.", e.getMessage());
		}
		// With true, a duplicate name is renamed, here from 1 to slot=1, instead of being refused.
		assertEquals("slot=1", shelf.addChild(new Slot("1"), true).getName());
		try {
			shelf.addChild(new Port("1"));
			fail();
		} catch (ParentChildRuleException e) {
			assertEquals("Port '1' cannot be a child of Shelf '1'.", e.getMessage());
		}
		// The renamed slot is found under its new name.
		assertNotNull(shelf.getChild("slot=1"));
	}
}
