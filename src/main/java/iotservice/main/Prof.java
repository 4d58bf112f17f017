/*
 * Holds the settings twice: as typed fields and as the underlying properties. init reloads the
 * file and copies each key into its field, keeping the field's current value when the key is
 * absent. save copies the fields back into the properties and writes all of them to the same file,
 * so keys that have no field survive a save.
 */
package iotservice.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import util.EUtil;

/**
 * The program's settings, read from res/prof.properties under the work home and written back by
 * save(). The system property iotservice.prof names another file (the loopback profile for runs
 * and tests here).
 */
public class Prof extends Properties {

	private static final long serialVersionUID = -2905722451402633405L;

	/**
	 * Created eagerly; the fields reflect the file only after init has run.
	 */
	private static Prof instance = new Prof();
	public int lang = 0;
	public boolean closeToTray = false;
	public boolean fontYaheiSupport = false;
	public boolean p2pVnetSupport = false;
	public String iotServId = "";		// service key of this service in the cloud
	public String iotSerialId = "";		// serial id the cloud gives at the first login
	public String iotServName = "";
	public String iotServiceIp = "";
	public int scanInterval = 5000;		// ms between search broadcasts
	public long tcpTimeout = 600000;	// ms a remote TCP client is kept
	public String broadcastIp = "255.255.255.255";	// where the search goes
	public int devPort = 48899;			// UDP port the modules listen on
	public int udpPort = 48898;			// local UDP port (LAN)
	public int tcpPort = 48900;			// local TCP port the relay connects back to
	public String mailHost = "localhost";
	public int mailPort = 25;
	public String mailFrom = "";
	public String mailTo = "";
	public String stunServer = "localhost";
	public int stunPort = 3478;

	private Prof() {
	}

	public static Prof sharedInstance() {
		return instance;
	}

	/**
	 * A path given in iotservice.prof is used as it stands; otherwise the file is the default one
	 * under the work home.
	 */
	private File file() {
		String name = System.getProperty("iotservice.prof");
		return EUtil.isBlank(name) ? new File(EUtil.getWorkHome(), "res/prof.properties") : new File(name);
	}

	public void init() {
		// Clearing first means keys removed from the file don't linger from an earlier load.
		clear();
		try (FileInputStream in = new FileInputStream(file())) {
			load(in);
		} catch (IOException e) {
			e.printStackTrace();
			// When the file can't be read, the fields keep their values and the properties stay
			// empty.
			return;
		}
		// Each default is the field's current value, so with no UDP_PORT key udpPort stays 48898
		// on a first load, and a later save writes UDP_PORT=48898.
		lang = EUtil.strToi(getProperty("LANG", "" + lang));
		closeToTray = Boolean.parseBoolean(getProperty("CLOSE_TO_TRAY", "" + closeToTray));
		fontYaheiSupport = Boolean.parseBoolean(getProperty("FONT_YAHEI", "" + fontYaheiSupport));
		p2pVnetSupport = Boolean.parseBoolean(getProperty("P2P_VNET", "" + p2pVnetSupport));
		iotServId = getProperty("SERVICE_KEY", iotServId);
		iotSerialId = getProperty("SERIAL_ID", iotSerialId);
		iotServName = getProperty("SERVICE_NAME", iotServName);
		iotServiceIp = getProperty("SERVICE_IP", iotServiceIp);
		scanInterval = EUtil.strToi(getProperty("SCAN_INTERVAL", "" + scanInterval));
		tcpTimeout = EUtil.strToi(getProperty("TCP_TIMEOUT", "" + tcpTimeout));
		broadcastIp = getProperty("BROADCAST_IP", broadcastIp);
		devPort = EUtil.strToi(getProperty("DEV_PORT", "" + devPort));
		udpPort = EUtil.strToi(getProperty("UDP_PORT", "" + udpPort));
		tcpPort = EUtil.strToi(getProperty("TCP_PORT", "" + tcpPort));
		mailHost = getProperty("MAIL_HOST", mailHost);
		mailPort = EUtil.strToi(getProperty("MAIL_PORT", "" + mailPort));
		mailFrom = getProperty("MAIL_FROM", mailFrom);
		mailTo = getProperty("MAIL_TO", mailTo);
		stunServer = getProperty("STUN_SERVER", stunServer);
		stunPort = EUtil.strToi(getProperty("STUN_PORT", "" + stunPort));
	}

	/**
	 * The fields are copied in first, so the file reflects changes made to them since init.
	 */
	public void save() {
		setProperty("LANG", "" + lang);
		setProperty("CLOSE_TO_TRAY", "" + closeToTray);
		setProperty("FONT_YAHEI", "" + fontYaheiSupport);
		setProperty("P2P_VNET", "" + p2pVnetSupport);
		setProperty("SERVICE_KEY", iotServId);
		setProperty("SERIAL_ID", iotSerialId);
		setProperty("SERVICE_NAME", iotServName);
		setProperty("SERVICE_IP", iotServiceIp);
		setProperty("SCAN_INTERVAL", "" + scanInterval);
		setProperty("TCP_TIMEOUT", "" + tcpTimeout);
		setProperty("BROADCAST_IP", broadcastIp);
		setProperty("DEV_PORT", "" + devPort);
		setProperty("UDP_PORT", "" + udpPort);
		setProperty("TCP_PORT", "" + tcpPort);
		setProperty("MAIL_HOST", mailHost);
		setProperty("MAIL_PORT", "" + mailPort);
		setProperty("MAIL_FROM", mailFrom);
		setProperty("MAIL_TO", mailTo);
		setProperty("STUN_SERVER", stunServer);
		setProperty("STUN_PORT", "" + stunPort);
		// A file that can't be written is only printed to stderr; the fields keep their values in
		// memory.
		try (FileOutputStream out = new FileOutputStream(file())) {
			store(out, "IOT Service");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
