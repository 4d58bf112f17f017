/*
 * Keeps the process-wide list of known devices, keyed by MAC, and runs a background scan. A
 * single-permit semaphore serves as the lock around every list walk in the lookup, listing and
 * iteration methods. Creating the singleton starts a timer: each tick sends a broadcast command
 * while scanning is on, then marks silent local devices offline and mails an alert. Callers either
 * query the list through the lookup and listing methods or visit devices through deviceEach.
 * deviceEach releases the lock while each callback runs, so callbacks may call back into this
 * manager.
 */
package iotservice.device;

import iotservice.device.jcmd.JcmdBroadcast;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.vpath.VPathManager;
import iotservice.itf.IOTBridgeHelper;
import iotservice.itf.ItfManager;
import iotservice.main.Prof;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

import util.EUtil;
import util.Lang;
import util.MailSend;

public class DevManager {
	private static Logger logger = Logger.getLogger(DevManager.class);
	private static DevManager instance = null;
	private ArrayList<Device> deviceList;
	/**
	 * One permit, so it acts as a non-reentrant mutex over deviceList; a thread holding it must
	 * not call another locking method.
	 */
	private Semaphore semaphore;
	/**
	 * Starts true, so broadcasting begins with the first timer tick unless setScan(false) is
	 * called.
	 */
	private boolean isScanning;
	private ArrayList<String> broadCastIpList;
	
	private DevManager() {
		deviceList = new ArrayList<>();
		isScanning = true;
		semaphore = new Semaphore(1);
		// The scan timer starts as soon as the singleton is first built.
		startScanTimer(); 
	}
	
	public static DevManager sharedInstance() {
		if (instance == null)
			instance = new DevManager();
		
		return instance;
	}
	
	/**
	 * Only turns off the broadcast; the timeout check in each tick still runs.
	 */
	public void setScan(boolean isScanning) {
		this.isScanning = isScanning;
	}
	
	public void addDevice(Device dev) {
		logger.info("Add Device mac=" + dev.status.mac);
		// A device with the same MAC is replaced rather than duplicated, and the virtual-path
		// manager is told its current WAN address.
		Device tmp = findDeviceByMac(dev.status.mac);
		if (tmp != null) {
			EUtil.lock(semaphore);
			deviceList.remove(tmp);
			EUtil.unlock(semaphore);
			VPathManager vpMan = VPathManager.sharedInstance();
			vpMan.updateLocal(dev.status.mac, dev.wanIp);
		}
		else {
			if (IOTBridgeHelper.hasGetDeviceList) {
				//new device found
				if (dev.isLocal) {
					ArrayList<String> macList = new ArrayList<>();
					macList.add(dev.status.mac);
				}
			}
		}
		
		EUtil.lock(semaphore);
		deviceList.add(dev);
		EUtil.unlock(semaphore);
	}
	
	public void removeDeviceByMac(String mac) {
		Device tmp = findDeviceByMac(mac);
		if (tmp != null) {
			EUtil.lock(semaphore);
			deviceList.remove(tmp);
			EUtil.unlock(semaphore);
		}
	}
	
	public Device findDeviceByMac(String mac) {
		Device dev = null;
		
		EUtil.lock(semaphore);
		for (int i = 0; i < deviceList.size(); i++) {
			Device tmp = deviceList.get(i);
			if (tmp.status.mac.equals(mac)) {
				dev = tmp;
				break;
			}
		}
		EUtil.unlock(semaphore);
		
		return dev;
	}
	
	/**
	 * Passing null for except keeps every online device, since equals(null) is false.
	 */
	public ArrayList<String> getOnlineMacList(String except) {
		ArrayList<String> macArray = new ArrayList<>();
		
		EUtil.lock(semaphore);
		for (int i = 0; i < deviceList.size(); i++) {
			Device tmp = deviceList.get(i);
			if (tmp.isOnline && !tmp.status.mac.equals(except))
				macArray.add(tmp.status.mac);
		}
		EUtil.unlock(semaphore);
		
		return macArray;
	}
	
	public ArrayList<String> getDevMacList() {
		ArrayList<String> macArray = new ArrayList<>();
		
		EUtil.lock(semaphore);
		for (int i = 0; i < deviceList.size(); i ++) {
			Device tmp = deviceList.get(i);
			macArray.add(tmp.status.mac);
		}
		EUtil.unlock(semaphore);
		
		return macArray;
	}
	
	public ArrayList<String> getDevMacListSupportVnet() {
		ArrayList<String> macArray = new ArrayList<>();
		
		EUtil.lock(semaphore);
		for (int i = 0; i < deviceList.size(); i ++) {
			Device tmp = deviceList.get(i);
			if (DevType.supportVnet(tmp.status.productID, tmp.status.swVer))
				macArray.add(tmp.status.mac);
		}
		EUtil.unlock(semaphore);
		
		return macArray;
	}
	
	/**
	 * Distinct product IDs, in the order first seen.
	 */
	public ArrayList<String> getDevTypeList() {
		ArrayList<String> devTypeArray = new ArrayList<>();
		
		EUtil.lock(semaphore);
		for (int i = 0; i < deviceList.size(); i ++) {
			Device tmp = deviceList.get(i);
			if (!isInList(devTypeArray, tmp.status.productID))
				devTypeArray.add(tmp.status.productID);
		}
		EUtil.unlock(semaphore);
		
		return devTypeArray;
	}
	
	/**
	 * "all" matches any product, case-insensitively; a version is listed once, and only from a
	 * device whose checkVersion() is false.
	 */
	public ArrayList<String> getDevVersionList(String devType) {
		ArrayList<String> verArray = new ArrayList<>();
		
		EUtil.lock(semaphore);
		for (int i = 0; i < deviceList.size(); i ++) {
			Device tmp = deviceList.get(i);
			if (devType.equalsIgnoreCase("all") || tmp.status.productID.equals(devType)) {
				if (!isInList(verArray, tmp.status.swVer)) {
					if (!tmp.checkVersion())
						verArray.add(tmp.status.swVer);
				}
			}
		}
		EUtil.unlock(semaphore);
		
		return verArray;
	}
	
	/**
	 * Linear scan, called with the semaphore already held.
	 */
	private boolean isInList(ArrayList<String> list, String item) {
		for (int i = 0; i < list.size(); i ++) {
			if (list.get(i).equals(item))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Only local devices with a non-blank local IP can match.
	 */
	public Device findDeviceByLocalIp(String localIp) {
		Device dev = null;
		
		EUtil.lock(semaphore);
		for (int i = 0; i < deviceList.size(); i++) {
			Device tmp = deviceList.get(i);
			if (tmp.isLocal && !EUtil.isBlank(tmp.localIp)) {
				if (tmp.localIp.equals(localIp)) {
					dev = tmp;
					break;
				}
			}
		}
		EUtil.unlock(semaphore);
		
		return dev;
	}
	
	public ArrayList<Device> getDeviceList() {
		return deviceList;
	}
	
	/**
	 * The filter groups as all-types OR (same product AND (all-versions OR same version)), so
	 * devType "all" ignores version. E.g. ("EW10","all") visits every EW10; ("all","1.0") visits
	 * every device.
	 */
	public void deviceEach(String devType, String version, DeviceManCB cb) {
		if (cb == null)
			return;
		
		EUtil.lock(semaphore);
		for (int i = 0; i < deviceList.size(); i ++) {
			Device dev = deviceList.get(i);
			if (devType.equalsIgnoreCase("all") || 
					dev.status.productID.equals(devType) && (version.equalsIgnoreCase("all") || dev.status.swVer.equals(version))) {
				// release the lock while the callback runs
				EUtil.unlock(semaphore);
				// Returning false stops the walk after this device.
				boolean cont = cb.cb(dev);
				EUtil.lock(semaphore);
				if (!cont)
					break;
				}
		}
		EUtil.unlock(semaphore);
	}
	
	public void deviceEach(DeviceManCB cb) {
		if (cb == null)
			return;
		
		EUtil.lock(semaphore);
		for (int i = 0; i < deviceList.size(); i ++) {
			Device dev = deviceList.get(i);
			EUtil.unlock(semaphore);
			boolean cont = cb.cb(dev);
			EUtil.lock(semaphore);
			if (!cont)
				break;
		}
		EUtil.unlock(semaphore);
	}
	
	public int getDeviceNum() {
		return deviceList.size();
	}
	
	/**
	 * Blocks the caller about one second per local device because of the pause between commands.
	 */
	public void doLocalFSetting() {
		for (int i = 0; i < deviceList.size(); i ++) {
			Device dev = deviceList.get(i);
			if (dev.isLocal) {
				dev.doFsetting(true, 5000, new JcmdCB() { 
					  public void cb(int state) {
					  }
				});
				EUtil.sleep(1000);
			}
		}
	}
	
	private void startScanTimer() {
		Prof prof = Prof.sharedInstance();
		// First tick after 500 ms, then every prof.scanInterval ms.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() { 
			   public void run() {
				   ItfManager itfMan = ItfManager.sharedInstance();
				   if (isScanning) {
					   broadCastIpList = new ArrayList<>();
					   // The limited-broadcast address, so the command reaches the local segment.
					   broadCastIpList.add("255.255.255.255");
				       String cmd = JcmdBroadcast.pack("Forbidden", broadCastIpList.get(0), null);
						itfMan.sendJcmd(cmd, null);
				   }
				   deviceTimeoutCheck();
			   }
			}, 500, prof.scanInterval);
	}
	
	private void deviceTimeoutCheck() {
		final Prof prof = Prof.sharedInstance();
		// One timestamp per tick, shared by all devices checked in it.
		final long now = EUtil.getNowMillis();
		deviceEach(new DeviceManCB() {
			public boolean cb(Device dev) {
				if (dev.isLocal && dev.isOnline) {
					// The timeout depends on product type; e.g. with a 30000 ms timeout, a device
					// last heard 31000 ms ago goes offline.
					if (now - dev.lastLocalTime >= DevType.getLocalTimeout(dev.status.productID)) {
						dev.isLocal = false;
						dev.isOnline = false;
						
						ArrayList<String> macList = new ArrayList<>();
						macList.add(dev.status.mac);
						
						String subject = String.format(Lang.IOTSERVICEALARM[Lang.lang], prof.iotServId);
						String word = String.format(Lang.DEVICEOFFLINE[Lang.lang], dev.status.mac);
						MailSend.send(subject, word);
					}
				}
				// Always true, so every device is checked.
				return true;
			}
		});
	}
	
	/**
	 * Remembers every MAC already returned by getLocalDevice, across calls.
	 */
	private ArrayList<String> macListAdded = new ArrayList<>();
	/**
	 * Returns MACs of devices with a blank WAN IP that no earlier call returned; e.g. the first
	 * call gives [A], the next gives [] unless a new such device appears.
	 */
	public ArrayList<String> getLocalDevice() {
		final ArrayList<String> macList = new ArrayList<>();
		
		deviceEach(new DeviceManCB() {
			public boolean cb(Device dev) {
				if (!EUtil.isBlank(dev.wanIp))
					return true;
				
				for (String mac:macListAdded) {
					if (mac.equals(dev.status.mac))
						return true;
				}
				
				macList.add(dev.status.mac);
				macListAdded.add(dev.status.mac);
				return true;
			}
		});
		return macList;
	}
	
	/**
	 * Builds one CRLF-ended comma-separated line per device: customer or product ID, MAC, host
	 * name, address, location and version.
	 */
	public String getExportDeviceList() {
		String str = "";
		for (Device dev:deviceList) {
			if (dev.status.custID != null && !dev.status.custID.equals(""))
				str += dev.status.custID + ",";
			else
				str += dev.status.productID + ",";
			// The MAC and version are wrapped as ="…" so spreadsheet tools keep them as text.
			str += "=\"" + dev.status.mac + "\",";
			str += dev.status.hostName + ","; 
			if (dev.isLocal)
				str += dev.localIp + ",";
			else
				str += dev.wanIp + ",";
			
			// Language index 0 picks the English location, any other index picks the Chinese one;
			// a blank location falls back to the remote label.
			String location = Lang.lang == 0? dev.location_en:dev.location_cn;
			if (EUtil.isBlank(location))
				location = Lang.REMOTE[Lang.lang];
			str += (dev.status.position.equals("Local")?Lang.LOCAL[Lang.lang]:location) + ",";
			str += "=\"" + dev.status.swVer + "\"\r\n";
				
		}
		
		return str;
	}
	
	/**
	 * Detaches members of the group by resetting their group ID to 0.
	 */
	public void delGroup(long groupId) {
		for (Device dev:deviceList) {
			if (dev.groupId == groupId)
				dev.groupId = 0;
		}
	}
}
