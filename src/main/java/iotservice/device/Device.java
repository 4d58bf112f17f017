package iotservice.device;

import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.SockSetup;
import iotservice.device.setup.SockStatus;
import iotservice.device.upgrade.DeviceUpgradeState;

import java.util.ArrayList;

/**
 * A module, found on the LAN or listed by the cloud: its status, its settings, and the JSON
 * commands it takes.
 */
public class Device {
	public static class DevStatus {
		public String mac = "";
		public String productID = "";
		public String swVer = "";
		public String custID = "";
		public String position = "";
		public String hostName = "";
		public ArrayList<SockStatus> sockStatusList = new ArrayList<SockStatus>();
	}

	public static class SysSetup {
		public String dns = "";
		public String timeZone = "";
		public String uartProto = "";
	}

	public DevStatus status = new DevStatus();
	public SysSetup sysSetup = new SysSetup();
	public ArrayList<SockSetup> sockSetupList = new ArrayList<SockSetup>();
	public boolean isLocal = false;
	public boolean isOnline = false;
	public String localIp = "";
	public int localPort = 0;
	public long lastLocalTime = 0;
	public String wanIp = "";
	public String location_en = "";
	public String location_cn = "";
	public long groupId = 0;
	public String scriptFileName = null;
	public String flashPara = null;
	public String nlog = "";		// the module's log, as doGetNLog last read it

	public Device() {
	}

	public Device(String mac, String hostName, String moduleType, String custId, String version, boolean online,
			String wanIp, String location_en, String location_cn, long groupId) {
		status.mac = mac;
		status.hostName = hostName;
		status.productID = moduleType;
		status.custID = custId;
		status.swVer = version;
		isOnline = online;
		this.wanIp = wanIp;
		this.location_en = location_en;
		this.location_cn = location_cn;
		this.groupId = groupId;
	}

	public static Device clone(Device dev) {
		throw new UnsupportedOperationException("not done yet");
	}

	public boolean checkVersion() {
		throw new UnsupportedOperationException("not done yet");
	}

	public boolean isUpgradingApp() {
		throw new UnsupportedOperationException("not done yet");
	}

	public boolean isUpgradingWeb() {
		throw new UnsupportedOperationException("not done yet");
	}

	public boolean isUpgrading4G() {
		throw new UnsupportedOperationException("not done yet");
	}

	public DeviceUpgradeState getUpgradeState() {
		throw new UnsupportedOperationException("not done yet");
	}

	public void doRestart(int timeout, JcmdCB cb) {
		throw new UnsupportedOperationException("not done yet");
	}

	public void doGetConfig(int timeout, JcmdCB cb) {
		throw new UnsupportedOperationException("not done yet");
	}

	public void doSetConfig(int timeout, JcmdCB cb, Device newDev) {
		throw new UnsupportedOperationException("not done yet");
	}

	public void doGetStatus(int timeout, JcmdCB cb) {
		throw new UnsupportedOperationException("not done yet");
	}

	public void doFsetting(boolean isLocal, int timeout, JcmdCB cb) {
		throw new UnsupportedOperationException("not done yet");
	}

	// Upgrade to the newest known firmware of fileType (DevType.FILETYPE_APP, _WEB, _GUART);
	// false when none newer is known
	public boolean doUpgrade(String fileType, int timeout, JcmdCB cb) {
		throw new UnsupportedOperationException("not done yet");
	}

	// Reads the module's log into nlog
	public void doGetNLog(int timeout, JcmdCB cb) {
		throw new UnsupportedOperationException("not done yet");
	}

	public ArrayList<byte[]> getTempBuffer() {
		throw new UnsupportedOperationException("not done yet");
	}

	public int getTempBufferLen() {
		throw new UnsupportedOperationException("not done yet");
	}

	public void didGetConfigScript(int state) {
		throw new UnsupportedOperationException("not done yet");
	}
}
