/*
 * Neither test runs the activity: the first uses Element alone, and the second only builds Main
 * without creating it, which is enough for Device.init to read the app's assets. The manifest test
 * pins down that only keys of the MIDlet-n form become MIDlets while every key stays readable as a
 * property.
 */
package com.sylelin.dorbezo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixmedor.a1276688497288.Main;
import com.ixmedor.a1276688497288.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The rules beneath the framework's start: Element's view of ui.xml and conf.xml, and
 * Device.parseMF reading the binary manifest that names the MIDlet.
 */
@RunWith(MidpTestRunner.class)
public class UtilRulesTest {

	@Test
	public void elementGivesAttributesAndChildElementsInOrder() throws Exception {
		// The text, the comment and the attributes are not elements, so getElements keeps just the
		// three element children, up, fire and pos, in document order.
		Element root = Element.parse("<ui a=\"1\" b=\"\"> text <key id=\"up\"/><!-- c -->"
				+ "<key id=\"fire\"><x/></key><pos/></ui>");
		assertEquals("ui", root.getTag());
		assertEquals("1", root.getAttr("a"));
		// An attribute written as empty gives an empty string, while one that is absent gives
		// null.
		assertEquals("", root.getAttr("b"));
		assertNull(root.getAttr("c"));
		Element[] children = Element.getElements(root.getChildren());
		assertEquals(3, children.length);
		assertEquals("up", children[0].getAttr("id"));
		assertEquals("fire", children[1].getAttr("id"));
		assertEquals("pos", children[2].getTag());
		assertEquals(0, Element.getElements(children[0].getChildren()).length);
		assertEquals("x", Element.getElements(children[1].getChildren())[0].getTag());
		// The key element is never closed, so parse must throw rather than return a partial tree.
		try {
			Element.parse("<ui><key></ui>");
			fail("malformed xml parsed");
		} catch (Exception expected) {
		}
	}

	@Test
	public void parseMFRegistersOnlyNumberedMidletsAndKeepsAllProperties() {
		Main main = Robolectric.buildActivity(Main.class).get();
		// The test requires init to report true before it reads the device and its MidletApp.
		assertTrue(Device.init(main));
		Device device = Device.getInstance();
		MidletApp app = device.getMidletApp();
		// The asset holds MIDlet-1, MIDlet-Name and MIDlet-Version: only MIDlet-1 names a MIDlet.
		assertArrayEquals(new String[] {"MIDlet-1"}, app.getMidletNames());
		assertArrayEquals(new String[] {"MainMidlet"}, app.getMidletClasses());
		assertEquals("MainMidlet", device.getAppProperty("MIDlet-1"));
		assertEquals("Aquarium", device.getAppProperty("MIDlet-Name"));
		assertEquals("1.0.0", device.getAppProperty("MIDlet-Version"));
		// MIDlet-2 is not in the manifest, so its property is null rather than empty.
		assertNull(device.getAppProperty("MIDlet-2"));
	}
}
