/*
 * Finds this machine's public address as the profile's STUN server sees it. The dialog queries
 * once when built and again on each Refresh. Each query runs queryMappedAddress on a new thread
 * with a 2000 ms timeout and writes the address or a timeout text into the label on the event
 * thread. queryMappedAddress sends a 20-byte Binding request with a random transaction ID, and
 * parseBindingResponse accepts only a success reply carrying that ID before reading its address
 * attributes.
 */
package iotservice.ui.stun;

import iotservice.main.Prof;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

/**
 * Asks the profile's STUN server for this machine's mapped (public) address with an RFC 5389
 * Binding request over UDP, and shows it.
 */
public class DlgStunTool extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * The fixed magic cookie of the STUN standard; it is also the XOR key for XOR-MAPPED-ADDRESS.
	 */
	private static final int MAGIC_COOKIE = 0x2112A442;
	private JLabel lblMapped = new JLabel();

	public DlgStunTool(Rectangle bounds) {
		Prof prof = Prof.sharedInstance();
		setTitle("P2P Connect");
		setModal(true);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), new Rectangle(0, 0, 420, 160)));
		JPanel pnl = new JPanel(new GridLayout(2, 2, 8, 8));
		pnl.setBorder(new EmptyBorder(10, 10, 10, 10));
		pnl.add(new JLabel("STUN:"));
		pnl.add(new JLabel(prof.stunServer + ":" + prof.stunPort));
		pnl.add(new JLabel(Lang.MAPPEDADDR[Lang.lang] + ":"));
		pnl.add(lblMapped);
		getContentPane().add(pnl, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton btnRefresh = new JButton(Lang.REFRESH[Lang.lang]);
		btnRefresh.addActionListener(e -> query());
		buttons.add(btnRefresh);
		JButton btnClose = new JButton(Lang.CLOSE[Lang.lang]);
		btnClose.addActionListener(e -> setVisible(false));
		buttons.add(btnClose);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		query();
	}

	private void query() {
		Prof prof = Prof.sharedInstance();
		// Shown while the worker thread waits for an answer.
		lblMapped.setText("...");
		new Thread(() -> {
			String addr = queryMappedAddress(prof.stunServer, prof.stunPort, 2000);
			SwingUtilities.invokeLater(() -> lblMapped.setText(addr != null ? addr : Lang.ALERTCONNTIMEOUT[Lang.lang]));
		}).start();
	}

	/**
	 * Sends a Binding request (sent up to three times) and returns the "ip:port" of the reply's
	 * XOR-MAPPED-ADDRESS, else its MAPPED-ADDRESS (IPv4); null without an answer.
	 */
	public static String queryMappedAddress(String host, int port, int timeoutMs) {
		byte[] tid = new byte[12];
		// The random transaction ID lets parseBindingResponse reject replies that don't belong to
		// this request.
		new SecureRandom().nextBytes(tid);
		ByteBuffer req = ByteBuffer.allocate(20);
		// Message type 0x0001 (Binding request), a body length of 0 since no attributes follow,
		// the cookie, then the 12-byte ID.
		req.putShort((short) 0x0001).putShort((short) 0).putInt(MAGIC_COOKIE).put(tid);
		try (DatagramSocket sock = new DatagramSocket()) {
			// The timeout applies to each receive, so with 2000 ms and three tries a silent server
			// costs about 6 seconds.
			sock.setSoTimeout(timeoutMs);
			InetAddress server = InetAddress.getByName(host);
			byte[] buf = new byte[1024];
			for (int tries = 0; tries < 3; tries++) {
				sock.send(new DatagramPacket(req.array(), 20, server, port));
				DatagramPacket rsp = new DatagramPacket(buf, buf.length);
				try {
					// A reply that fails to parse also uses up a try, and the request is sent
					// again.
					sock.receive(rsp);
				} catch (SocketTimeoutException e) {
					continue;
				}
				// The buffer is trimmed to the received length, so stale bytes from an earlier
				// reply are not parsed.
				String addr = parseBindingResponse(Arrays.copyOf(buf, rsp.getLength()), tid);
				if (addr != null)
					return addr;
			}
		} catch (Exception e) {
			// Lookup and socket errors end the query with null, the same result as no answer.
			e.printStackTrace();
		}
		return null;
	}

	private static String parseBindingResponse(byte[] msg, byte[] tid) {
		ByteBuffer bb = ByteBuffer.wrap(msg);
		// Only a Binding success response (0x0101) with the cookie and this request's ID is
		// accepted; anything shorter than a header is rejected.
		if (msg.length < 20 || bb.getShort(0) != 0x0101 || bb.getInt(4) != MAGIC_COOKIE
				|| !Arrays.equals(Arrays.copyOfRange(msg, 8, 20), tid))
			return null;
		String mapped = null;
		int pos = 20;
		// The header's body length is capped at the bytes actually received, so an oversized claim
		// can't make the loop read past the message.
		int end = Math.min(msg.length, 20 + (bb.getShort(2) & 0xffff));
		while (pos + 4 <= end) {
			int type = bb.getShort(pos) & 0xffff;
			int len = bb.getShort(pos + 2) & 0xffff;
			int v = pos + 4;
			// An attribute that runs past the end stops parsing; a MAPPED-ADDRESS already found is
			// still returned.
			if (v + len > end)
				break;
			// Type 0x0020 is XOR-MAPPED-ADDRESS and 0x0001 is MAPPED-ADDRESS. The family byte 0x01
			// means IPv4, so IPv6 entries are skipped.
			if ((type == 0x0020 || type == 0x0001) && len >= 8 && msg[v + 1] == 0x01) {
				int p = bb.getShort(v + 2) & 0xffff;
				int ip = bb.getInt(v + 4);
				if (type == 0x0020) {
					// The port is XORed with the cookie's top 16 bits, 0x2112. For example, wire
					// port 0xF523 decodes to 0xD431, which is 54321; the address is XORed with the
					// whole cookie.
					p ^= MAGIC_COOKIE >>> 16;
					ip ^= MAGIC_COOKIE;
				}
				String addr = String.format("%d.%d.%d.%d:%d", ip >>> 24, (ip >> 16) & 0xff, (ip >> 8) & 0xff, ip & 0xff, p);
				// An XOR address returns at once; a plain MAPPED-ADDRESS is kept only as a
				// fallback in case no XOR address follows.
				if (type == 0x0020)
					return addr;
				mapped = addr;
			}
			// Attribute values are padded to 4-byte boundaries, so a length of 5 advances 8 bytes.
			pos = v + ((len + 3) & ~3);
		}
		return mapped;
	}
}
