/*
 * Unit checks on the tables and converters behind the device dialog: DevHelper's socket-protocol,
 * baud-rate and routing lists, DevType's model lookups, UtcTimeZone parsing and the IotComboBox
 * selection rule. Most tests call static helpers with a type name and firmware version and compare
 * the lists or indexes they return. The DlgAlitHead test builds the real dialog and clicks Confirm
 * through the event thread.
 */
package iotservice.ui;

import static org.junit.jupiter.api.Assertions.*;

import common.UtcTimeZone;
import iotservice.device.DevHelper;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.setup.SockSetup;
import iotservice.ui.common.IotComboBox;
import iotservice.ui.common.StringComboBoxModelItem;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import util.Lang;

class DlgDeviceTest {

	@Test
	void sockProtoListsFollowTypeVersionAndNewSocket() {
		// Non-GPort: the extended list (with ALI-IOT) only from the type's minimum version on
		String[] e30 = DevHelper.getStrSockProto("E30", "1.34", false);
		assertEquals("ALI-IOT", e30[e30.length - 1]);
		assertEquals(9, e30.length);
		assertEquals(6, DevHelper.getStrSockProto("E30", "1.7", false).length);	// 7 < 34
		// With the third argument true, the short six-entry list comes back even at 1.34.
		assertEquals(6, DevHelper.getStrSockProto("E30", "1.34", true).length);
		// GPort lists end with OFF; WDAP types get the DC entries
		String[] g = DevHelper.getStrSockProto("HF2411", "1.1", false);
		assertEquals("OFF", g[g.length - 1]);
		assertTrue(Arrays.asList(g).contains("DCTCP") && Arrays.asList(g).contains("ALI-IOT"));
		// An HF2611 at 0.9 gets only this four-entry list, still ending in OFF.
		assertArrayEquals(new String[] { "TCP-CLIENT", "UDP-CLIENT", "HTTP", "OFF" }, DevHelper.getStrSockProto("HF2611", "0.9", false));
	}

	@Test
	void sockProtoConversionsUseTheExtendedListAndFallBackToTheFirst() {
		// Index 8 is ALI-IOT's place as the last of the nine entries in the extended E30 list.
		assertEquals(8, DevHelper.cnvFromSockProto("ALI-IOT", "E30", "1.34"));
		assertEquals("ALI-IOT", DevHelper.cnvToSockProto(8, "E30", "1.34"));
		// ALI-IOT is unknown before the minimum version: index 0 both ways
		assertEquals(0, DevHelper.cnvFromSockProto("ALI-IOT", "E30", "1.33"));
		assertEquals("TCP-SERVER", DevHelper.cnvToSockProto(8, "E30", "1.33"));
		// A negative index falls back to the first entry of the list.
		assertEquals("TCP-CLIENT", DevHelper.cnvToSockProto(-1, "HF2411", "1.1"));
		// In the HF2411 list, OFF stands at index 8.
		assertEquals(8, DevHelper.cnvFromSockProto("OFF", "HF2411", "1.1"));
	}

	@Test
	void aliSetupSavesWithEitherSecretAlone() throws Exception {
		// Confirm refuses only both secrets blank: the device secret (field 3), then the product secret (1) left out
		for (int blank : new int[] { 3, 1 }) {
			SockSetup sock = new SockSetup();
			DlgAlitHead dlg = new DlgAlitHead(new Rectangle(0, 0, 800, 600), sock);
			// The first four text fields are taken in order: field 0 fills productKey, 1
			// productSecret and 3 deviceSecret.
			List<JTextField> txt = FrameMainTest.all(dlg, JTextField.class);
			for (int i = 0; i < 4; i++)
				txt.get(i).setText(i == blank ? "" : "v" + i);
			// Queued rather than run directly, because Confirm may open a modal alert that would
			// block this thread.
			SwingUtilities.invokeLater(() -> FrameMainTest.button(dlg, Lang.CONFIRM[Lang.lang]).doClick());
			SwingUtilities.invokeAndWait(() -> {});	// an alert would be modal: this runs in its loop
			// Each pass leaves one secret blank and checks that the remaining fields were still
			// saved.
			assertEquals("v0", sock.productKey);
			assertEquals(blank == 1 ? "" : "v1", sock.productSecret);
			assertEquals(blank == 3 ? "" : "v3", sock.deviceSecret);
			dlg.dispose();
		}
	}

	@Test
	void baudrateDefaultsFallInsideTheTypesList() {
		// An index of -1 falls back to 115200 for EG46.
		assertEquals(115200, DevHelper.cnvToBaudrate(-1, "EG46"));
		// A baud rate not in EG46's list, such as 1, maps to an index whose entry is 115200.
		assertEquals("115200", DevHelper.getStrBaudrate("EG46")[DevHelper.cnvFromBaudrate(1, "EG46")]);
		// With a null type, 115200 stands at index 8.
		assertEquals(8, DevHelper.cnvFromBaudrate(115200, null));
	}

	@Test
	void routingListsHoldEveryActiveSocketWhereverAnOffOneStands() {
		Device dev = new Device("F0FE6B0000FE", "", "EW11", "", "1.40", true, "", "", "", 0);
		for (String[] s : new String[][] { { "a", "OFF" }, { "b", "TCP-CLIENT" }, { "c", "UDP-SERVER" } }) {
			SockSetup sock = new SockSetup();
			sock.name = s[0];
			sock.protocol = s[1];
			dev.sockSetupList.add(sock);
		}
		// Routing options are uart, log, each socket whose protocol is not OFF, then custom; when
		// a socket is passed it is left out, so passing b gives uart, log, c, custom.
		assertArrayEquals(new String[] { "uart", "log", "b", "c", "custom" }, DevHelper.getStrRout(dev, null));
		assertArrayEquals(new String[] { "uart", "log", "c", "custom" }, DevHelper.getStrRout(dev, dev.sockSetupList.get(1)));
		// The no-log variant also leaves out custom.
		assertArrayEquals(new String[] { "uart", "b", "c" }, DevHelper.getStrRoutNoLog(dev));
	}

	@Test
	void modelTablesKnowEachModelOnce() {
		// MG42B is a G-port module like MG40B and MG41B
		assertTrue(DevType.isGPort("MG42B") && DevType.vpTagSupport("MG42B", "1.1"));
		List<String> types = DevType.getModuleTypeList();
		// MG40B and MG41B appear equally often in the type list, and PG41 appears exactly once.
		assertEquals(Collections.frequency(types, "MG41B"), Collections.frequency(types, "MG40B"));
		assertTrue(types.containsAll(List.of("HF2211S", "W10A", "EG46B", "HF9601")));
		assertEquals(1, Collections.frequency(types, "PG41"));
		// MQTT from 1.61 on; older firmware only in its "pa" builds
		assertTrue(DevType.isSupportMqtt("HF2421", "1.64"));
		assertFalse(DevType.isSupportMqtt("HF2421", "1.60"));
		assertTrue(DevType.isSupportMqtt("HF2421", "1.60pa"));
	}

	@Test
	void timeZoneLookupsAndTheComboTheDialogKeepsThemIn() {
		assertEquals(UtcTimeZone.UTC_PLUS_05_45, UtcTimeZone.fromValue("5:45"));
		assertEquals(UtcTimeZone.UTC, UtcTimeZone.fromValue("0:00"));
		// Only the exact form such as 5:45 matches; a sign, a leading zero or null gives null.
		assertNull(UtcTimeZone.fromValue("+0:00"));
		assertNull(UtcTimeZone.fromValue("05:45"));
		assertNull(UtcTimeZone.fromValue(null));

		IotComboBox<String> comb = new IotComboBox<String>();
		for (UtcTimeZone tz : UtcTimeZone.values())
			comb.addItem(new StringComboBoxModelItem(tz.getValue(), tz.getText()));
		// Selecting by value string picks the item with that value, whose text is UTC-09:30.
		comb.setSelectedItem("-9:30");
		assertEquals("UTC-09:30", comb.getSelectedItem().toString());
		// An unknown value selects nothing, so the dialog keeps the device's own value
		comb.setSelectedIndex(-1);
		comb.setSelectedItem("+8:00");
		assertEquals(-1, comb.getSelectedIndex());
	}
}
