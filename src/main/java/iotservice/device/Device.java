/*
 * Keeps one module's identity, status and settings and sends it JSON commands through ItfManager,
 * each with a Reply lambda that reads the answer into this object. send records a Pending under
 * the reply id and schedules a timeout on the shared daemon timer. recvJcmd, done and the timeout
 * all go through take, so whichever comes first removes the Pending and fires the callback, and
 * the others find nothing. A Reply may return WAIT to keep the command open while config-script
 * chunks are exchanged, and that ends through done. pending and tempBuffer are each guarded by
 * their own lock.
 */
package iotservice.device;

import common.ModuleVer;
import iotservice.device.firmware.FirmwareInfo;
import iotservice.device.firmware.FirmwareInfoManag;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.jcmd.JcmdConfigScript;
import iotservice.device.jcmd.JcmdInfo;
import iotservice.device.setup.SockSetup;
import iotservice.device.setup.SockStatus;
import iotservice.device.upgrade.DeviceUpgradeState;
import iotservice.itf.ItfManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

/**
 * A module, found on the LAN or listed by the cloud: its status, its settings, and the JSON
 * commands it takes. Each command's reply carries the command's CID + 1 and a result code RC
 * (0 success); its JcmdCB is called once, with the RC, or -1 on timeout.
 */
public class Device {
	private static Logger logger = Logger.getLogger(Device.class);
	private static final int CID_GETCONFIG = 10003;
	private static final int CID_SETCONFIG = 10005;
	private static final int CID_GETSTATUS = 10007;
	private static final int CID_RESTART = 10017;
	private static final int CID_FSETTING = 10019;
	private static final int CID_UPGRADE = 10021;
	private static final int CID_GETNLOG = 10023;
	private static final int CID_GETSCRIPT = 10013;	// as JcmdConfigScript.packGet sends it
	private static final int WAIT = Integer.MIN_VALUE;	// a reply whose command ends later
	/**
	 * Daemon timer shared by all devices; timeouts and their callbacks run on its single thread,
	 * so a slow callback delays every other timeout.
	 */
	private static Timer timer = new Timer("jcmd-timeout", true);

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

	/**
	 * Turns a reply's RC and payload into the state passed to the callback: 0, a failure code, or
	 * WAIT; on timeout it is called with rc -1 and a null payload.
	 */
	private interface Reply {
		int parse(int rc, JSONObject pl) throws JSONException;
	}

	/**
	 * One command awaiting its reply: the caller's callback, how to read the reply, and the
	 * timeout task to cancel when the command ends.
	 */
	private static class Pending {
		JcmdCB cb;
		Reply reply;
		TimerTask task;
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
	private HashMap<Integer, Pending> pending = new HashMap<Integer, Pending>();	// by reply CID
	/**
	 * Config-script chunks handed in by addTempBuffer; cleared at the start of each
	 * doGetConfigScript.
	 */
	private ArrayList<byte[]> tempBuffer = new ArrayList<byte[]>();
	/**
	 * Set by doUpgrade, checked by the isUpgrading methods, and ended by setIdentity or by a
	 * failed reply.
	 */
	private DeviceUpgradeState upgradeState = null;
	private HashMap<String, String> fileVer = new HashMap<String, String>();	// Web and GUART versions the module reported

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

	/**
	 * Copies identity, settings and local-connection fields; pending commands, script chunks,
	 * upgrade state and fileVer are not carried over. Sockets go through sockToJson and
	 * sockFromJson, so the copy gets its own SockSetup objects.
	 */
	public static Device clone(Device dev) {
		Device d = new Device(dev.status.mac, dev.status.hostName, dev.status.productID, dev.status.custID,
				dev.status.swVer, dev.isOnline, dev.wanIp, dev.location_en, dev.location_cn, dev.groupId);
		d.status.position = dev.status.position;
		for (SockStatus s : dev.status.sockStatusList) {
			SockStatus c = new SockStatus();
			c.name = s.name;
			c.state = s.state;
			d.status.sockStatusList.add(c);
		}
		d.sysSetup.dns = dev.sysSetup.dns;
		d.sysSetup.timeZone = dev.sysSetup.timeZone;
		d.sysSetup.uartProto = dev.sysSetup.uartProto;
		for (SockSetup s : dev.sockSetupList)
			d.sockSetupList.add(sockFromJson(sockToJson(s)));
		d.isLocal = dev.isLocal;
		d.localIp = dev.localIp;
		d.localPort = dev.localPort;
		d.lastLocalTime = dev.lastLocalTime;
		d.scriptFileName = dev.scriptFileName;
		d.flashPara = dev.flashPara;
		d.nlog = dev.nlog;
		return d;
	}

	// false when a newer APP firmware than the module's is known
	public boolean checkVersion() {
		FirmwareInfo fi = FirmwareInfoManag.sharedIntance().getNewest(status.productID, DevType.FILETYPE_APP);
		if (fi != null && ModuleVer.compare(fi.version, status.swVer) > 0)
			return false;
		// With no newer file in the list, the module counts as current when DevType has no app
		// version for the product, or when that version does not compare above swVer.
		String ver = DevType.getNowAppVer(status.productID);
		return ver == null || ModuleVer.compare(ver, status.swVer) <= 0;
	}

	public boolean isUpgradingApp() {
		return isUpgrading(DevType.FILETYPE_APP);
	}

	public boolean isUpgradingWeb() {
		return isUpgrading(DevType.FILETYPE_WEB);
	}

	public boolean isUpgrading4G() {
		return isUpgrading(DevType.FILETYPE_GUART);
	}

	private boolean isUpgrading(String fileType) {
		// Read once into a local so a doUpgrade replacing upgradeState meanwhile cannot mix two
		// states in one check.
		DeviceUpgradeState st = upgradeState;
		return st != null && !st.isFinished() && st.fileType.equals(fileType);
	}

	public DeviceUpgradeState getUpgradeState() {
		return upgradeState;
	}

	public void doRestart(int timeout, JcmdCB cb) {
		// Only the RC matters; the payload is ignored.
		send(CID_RESTART, jcmd(CID_RESTART, null), timeout, cb, (rc, pl) -> rc);
	}

	public void doGetConfig(int timeout, JcmdCB cb) {
		send(CID_GETCONFIG, jcmd(CID_GETCONFIG, null), timeout, cb, (rc, pl) -> {
			if (rc != 0)
				return rc;
			setConfig(this, pl);
			return 0;
		});
	}

	public void doSetConfig(int timeout, JcmdCB cb, Device newDev) {
		final JSONObject cfg = new JSONObject();
		cfg.put("DNS", newDev.sysSetup.dns);
		cfg.put("TimeZone", newDev.sysSetup.timeZone);
		cfg.put("UartProto", newDev.sysSetup.uartProto);
		JSONArray socks = new JSONArray();
		for (SockSetup s : newDev.sockSetupList)
			socks.put(sockToJson(s));
		cfg.put("Sockets", socks);
		// Local settings are updated from cfg, the values sent, and only when the module reports
		// success; the reply payload is not read.
		send(CID_SETCONFIG, jcmd(CID_SETCONFIG, cfg), timeout, cb, (rc, pl) -> {
			if (rc == 0)
				setConfig(this, cfg);
			return rc;
		});
	}

	public void doGetStatus(int timeout, JcmdCB cb) {
		send(CID_GETSTATUS, jcmd(CID_GETSTATUS, null), timeout, cb, (rc, pl) -> {
			if (rc != 0)
				return rc;
			// A fresh list is filled and swapped in at the end, so a socket entry without Name
			// throws before status.sockStatusList is touched and the old list stays.
			setIdentity(pl);
			ArrayList<SockStatus> list = new ArrayList<SockStatus>();
			JSONArray socks = pl.optJSONArray("Sockets");
			for (int i = 0; socks != null && i < socks.length(); i++) {
				SockStatus s = new SockStatus();
				s.name = socks.getJSONObject(i).getString("Name");
				s.state = socks.getJSONObject(i).optString("State");
				list.add(s);
			}
			status.sockStatusList = list;
			return 0;
		});
	}

	public void doFsetting(boolean isLocal, int timeout, JcmdCB cb) {
		JSONObject pl = new JSONObject();
		pl.put("Local", isLocal ? 1 : 0);
		send(CID_FSETTING, jcmd(CID_FSETTING, pl), timeout, cb, (rc, rpl) -> rc);
	}

	// Upgrade to the newest known firmware of fileType (DevType.FILETYPE_APP, _WEB, _GUART);
	// false when none newer is known
	public boolean doUpgrade(String fileType, int timeout, JcmdCB cb) {
		FirmwareInfo fi = FirmwareInfoManag.sharedIntance().getNewest(status.productID, fileType);
		// For Web and GUART the current version is the one the module last reported in fileVer; if
		// it never reported one, now is null and any known file counts as newer.
		String now = fileType.equals(DevType.FILETYPE_APP) ? status.swVer : fileVer.get(fileType);
		if (fi == null || (now != null && ModuleVer.compare(fi.version, now) <= 0))
			return false;
		doUpgrade(fi, timeout, cb);
		return true;
	}

	// The module downloads fi.url, checks fi.md5 and restarts with fi.version
	public void doUpgrade(FirmwareInfo fi, int timeout, JcmdCB cb) {
		// The state is created before sending so isUpgrading reports true at once. A non-zero
		// reply, including the -1 of a timeout, ends it; on success it is left for setIdentity to
		// end.
		final DeviceUpgradeState st = new DeviceUpgradeState(fi.type, fi.version,
				DevType.getUpgradeTime(status.productID, fi.type));
		upgradeState = st;
		JSONObject pl = new JSONObject();
		pl.put("Type", fi.type);
		pl.put("URL", fi.url);
		pl.put("MD5", fi.md5);
		pl.put("Version", fi.version);
		send(CID_UPGRADE, jcmd(CID_UPGRADE, pl), timeout, cb, (rc, rpl) -> {
			if (rc != 0)
				st.finish();
			return rc;
		});
	}

	// Reads the module's log into nlog
	public void doGetNLog(int timeout, JcmdCB cb) {
		send(CID_GETNLOG, jcmd(CID_GETNLOG, null), timeout, cb, (rc, pl) -> {
			if (rc != 0)
				return rc;
			nlog = pl.getString("Log");
			return 0;
		});
	}

	// Reads the module's config script into the file fileName; also fills flashPara
	public void doGetConfigScript(String fileName, int timeout, JcmdCB cb) {
		scriptFileName = fileName;
		synchronized (tempBuffer) {
			// Cleared before sending so chunks from an earlier read do not mix into this one.
			tempBuffer.clear();
		}
		final JcmdInfo info = JcmdConfigScript.packGet(this);
		send(info.cid, info.json, timeout, cb, (rc, pl) -> {
			if (rc != 0)
				return rc;
			JcmdConfigScript.parseGet(info, this, pl);
			if (pl.has("ParaList"))
				JcmdConfigScript.parseGetPara(info, this, pl);
			// A parse error reported by JcmdConfigScript ends the command with its code; a Length
			// of 0 ends it with 1.
			if (info.errCode != 0)
				return info.errCode;
			// the chunks follow; JcmdConfigScript ends the command through didGetConfigScript
			return pl.getInt("Length") > 0 ? WAIT : 1;
		});
	}

	// Writes the file fileName to the module as its config script
	public void doSetConfigScript(String fileName, int timeout, JcmdCB cb) {
		scriptFileName = fileName;
		final JcmdInfo info = JcmdConfigScript.packSet(this);
		if (info == null) {
			// When packSet returns null, the command ends at once with 1 and nothing is sent.
			if (cb != null)
				cb.cb(1);
			return;
		}
		send(info.cid, info.json, timeout, cb, (rc, pl) -> {
			if (rc != 0)
				return rc;
			// the module is ready for the chunks; sending them takes a while
			new Thread(() -> {
				JcmdConfigScript.parseSet(info, this, pl);
				// Ends the pending set command with parseSet's errCode, through the same take
				// check as a reply or a timeout.
				done(info.cid + 1, info.errCode);
			}).start();
			// Keeps the command open while the thread sends the chunks; the timeout still runs and
			// wins if the thread is slower.
			return WAIT;
		});
	}

	public ArrayList<byte[]> getTempBuffer() {
		synchronized (tempBuffer) {
			// Returns a copy so callers can iterate while addTempBuffer keeps adding.
			return new ArrayList<byte[]>(tempBuffer);
		}
	}

	public int getTempBufferLen() {
		int len = 0;
		synchronized (tempBuffer) {
			for (byte[] b : tempBuffer)
				len += b.length;
		}
		return len;
	}

	// A config-script chunk the module sent
	public void addTempBuffer(byte[] data) {
		synchronized (tempBuffer) {
			tempBuffer.add(data);
		}
	}

	public void didGetConfigScript(int state) {
		// Ends the open script read under the reply id that send registered for the
		// JcmdConfigScript command id.
		done(CID_GETSCRIPT + 1, state);
	}

	// The module's answer to the search, from ip/port on the LAN
	public void recvSearch(JSONObject pl, String ip, int port) {
		setIdentity(pl);
		status.position = "Local";
		isLocal = true;
		isOnline = true;
		localIp = ip;
		localPort = port;
		lastLocalTime = EUtil.getNowMillis();
	}

	// A JCMD reply for this module
	public void recvJcmd(int cid, int rc, JSONObject pl) {
		Pending p;
		synchronized (pending) {
			// The lock covers only the lookup; parsing and the callback run outside it, and finish
			// re-checks through take.
			p = pending.get(cid);
		}
		if (p == null)
			return;
		// A reply without PL gets an empty object so the Reply lambdas need no null check; missing
		// fields then raise JSONException, which parse turns into 1.
		int state = parse(p, rc, pl == null ? new JSONObject() : pl);
		// WAIT leaves the Pending and its timeout in place.
		if (state != WAIT)
			finish(cid, p, state);
	}

	private void send(int cid, String json, int timeout, JcmdCB cb, Reply reply) {
		final int rspCid = cid + 1;
		final Pending p = new Pending();
		p.cb = cb;
		p.reply = reply;
		p.task = new TimerTask() {
			public void run() {
				// take guards against a reply that was handled just before the timer fired; the
				// Reply still runs with -1 so it can clean up, as doUpgrade ends its state.
				if (take(rspCid, p)) {
					parse(p, -1, null);
					call(p, -1);
				}
			}
		};
		Pending old;
		synchronized (pending) {
			old = pending.put(rspCid, p);
		}
		// A second command with the same reply id replaces the first, which is failed with -1 at
		// once so its callback still runs exactly once.
		if (old != null) {
			old.task.cancel();
			call(old, -1);
		}
		// Scheduled before the send: a reply handled first would cancel the task, and
		// Timer.schedule throws on a cancelled task.
		timer.schedule(p.task, timeout);
		ItfManager.sharedInstance().sendJcmd(json, this);
	}

	private boolean take(int rspCid, Pending p) {
		synchronized (pending) {
			// The identity check lets only the current Pending be removed, so a replaced command's
			// timeout cannot remove its successor.
			if (pending.get(rspCid) != p)
				return false;
			pending.remove(rspCid);
			return true;
		}
	}

	private void done(int rspCid, int state) {
		Pending p;
		synchronized (pending) {
			p = pending.get(rspCid);
		}
		if (p != null)
			finish(rspCid, p, state);
	}

	private void finish(int rspCid, Pending p, int state) {
		if (take(rspCid, p)) {
			p.task.cancel();
			call(p, state);
		}
	}

	private int parse(Pending p, int rc, JSONObject pl) {
		try {
			return p.reply.parse(rc, pl);
		} catch (JSONException e) {
			logger.error(status.mac + " bad reply: " + e.getMessage());
			// A malformed reply is logged and reported as failure 1.
			return 1;
		}
	}

	private void call(Pending p, int state) {
		if (p.cb == null)
			return;
		// Callback exceptions are caught so they cannot end the timer thread, which would stop all
		// later timeouts.
		try {
			p.cb.cb(state);
		} catch (Exception e) {
			logger.error("JcmdCB failed", e);
		}
	}

	private static String jcmd(int cid, JSONObject pl) {
		JSONObject json = new JSONObject();
		json.put("CID", cid);
		json.put("JCMD", 1);
		if (pl != null)
			json.put("PL", pl);
		return json.toString();
	}

	// MAC, type and versions as the module reports them; an answer with the version an upgrade
	// went to ends it (as does any answer once its time is up)
	private void setIdentity(JSONObject pl) {
		// optString falls back to the current value, so fields the answer leaves out are kept.
		status.productID = pl.optString("ProductID", status.productID);
		status.swVer = pl.optString("SWVer", status.swVer);
		status.custID = pl.optString("CustID", status.custID);
		status.hostName = pl.optString("HostName", status.hostName);
		for (String t : new String[] { DevType.FILETYPE_WEB, DevType.FILETYPE_GUART }) {
			// Keys are the file type followed by Ver, e.g. FILETYPE_WEB + "Ver".
			if (pl.has(t + "Ver"))
				fileVer.put(t, pl.getString(t + "Ver"));
		}
		DeviceUpgradeState st = upgradeState;
		if (st != null && !st.isFinished()) {
			String ver = st.fileType.equals(DevType.FILETYPE_APP) ? status.swVer : fileVer.get(st.fileType);
			if (st.version.equals(ver) || st.willFinishInMills() == 0)
				st.finish();
		}
	}

	private static void setConfig(Device dev, JSONObject pl) {
		// DNS is required: a config without it throws before anything changes, and the Reply's
		// caller turns that into failure 1 with sysSetup left as it was.
		dev.sysSetup.dns = pl.getString("DNS");
		dev.sysSetup.timeZone = pl.optString("TimeZone");
		dev.sysSetup.uartProto = pl.optString("UartProto");
		ArrayList<SockSetup> list = new ArrayList<SockSetup>();
		JSONArray socks = pl.optJSONArray("Sockets");
		for (int i = 0; socks != null && i < socks.length(); i++)
			list.add(sockFromJson(socks.getJSONObject(i)));
		dev.sockSetupList = list;
	}

	private static JSONObject sockToJson(SockSetup s) {
		JSONObject o = new JSONObject();
		o.put("Name", s.name);
		o.put("Protocol", s.protocol);
		o.put("DomainAddr", s.domainAddr);
		o.put("ProductKey", s.productKey);
		o.put("ProductSecret", s.productSecret);
		o.put("DeviceName", s.deviceName);
		o.put("DeviceSecret", s.deviceSecret);
		o.put("AccessMode", s.accessMode);
		o.put("UploadTopic", s.uploadTopic);
		o.put("DownTopic", s.downTopic);
		return o;
	}

	private static SockSetup sockFromJson(JSONObject o) {
		SockSetup s = new SockSetup();
		s.name = o.getString("Name");
		s.protocol = o.getString("Protocol");
		s.domainAddr = o.optString("DomainAddr");
		s.productKey = o.optString("ProductKey");
		s.productSecret = o.optString("ProductSecret");
		s.deviceName = o.optString("DeviceName");
		s.deviceSecret = o.optString("DeviceSecret");
		// AccessMode defaults to 1, matching SockSetup's initial value.
		s.accessMode = o.optInt("AccessMode", 1);
		s.uploadTopic = o.optString("UploadTopic");
		s.downTopic = o.optString("DownTopic");
		return s;
	}
}
