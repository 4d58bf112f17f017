/*
 * Keeps the shared DevManager's device list in step with a remote HTTP service, which supplies
 * devices that are not connected locally. addDevice and delDevice send a status for one MAC to the
 * same edit endpoint ("0" to add, "1" to remove), addDeviceList pulls one page of the service's
 * device list, and updateDevInfo and updateDeviceInfo apply pushed JSON messages. Each path that
 * writes a device looks it up by MAC and creates a Remote, non-local Device if none exists. For an
 * existing device, one that is both local and online keeps its own data and takes only the WAN IP
 * from the service.
 */
package iotservice.controller;

import common.ServCID;

import iotservice.device.DevManager;
import iotservice.device.Device;
import iotservice.itf.ItfHttp;
import iotservice.main.Prof;
import iotservice.protocol.BridgeProtoInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;
import util.Lang;
import util.MailSend;

/**
 * All methods are static and keep no state here; every device change goes through the DevManager
 * singleton.
 */
public class DeviceController {

    private static Logger logger = Logger.getLogger(DeviceController.class);

    /**
     * 同步增加单个设备信息
     * @param mac
     */
    public static BridgeProtoInfo addDevice(String mac) {
        Prof prof = Prof.sharedInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("serviceKey", prof.iotServId);
        map.put("mac", mac);
        map.put("status", "0");

        String url = ItfHttp.HTTPURL + "/device/editDeviceByUserKey";

        // doGet returns the raw body; a body that is not JSON ends in the JSONException catch with
        // nothing changed, and the success response below is still returned.
        String strResponse = ItfHttp.doGet(url, map);

        try {
            JSONObject json = new JSONObject(strResponse);
            String msg = json.getString("msg");
            int code = json.getInt("code");
            // Only HTTP_SUCCESS with this exact msg counts as accepted; any other reply leaves local
            // devices unchanged.
            if (code == ServCID.HTTP_SUCCESS && msg.equals("成功")) {
                logger.info("AddDevice Success!!");
                JSONObject data = json.getJSONObject("data");
                // custId and both locations are not read from this reply, so a device created here
                // gets blank customer and location fields.
                String moduleType = "";
                String version = "";
                String wanIp = "";
                String custId = "";
                String location_en = "";
                String location_cn = "";
                if(data.getString("moduleType")!=null){
                    moduleType = data.getString("moduleType");
                }
                if(data.getString("version")!=null){
                    version = data.getString("version");
                }
                // online is an integer flag: only 1 means online, and any other number means
                // offline.
                boolean online=(data.getInt("online") == 1);
                if(data.getString("wanIp")!=null){
                    wanIp = data.getString("wanIp");
                }
                String hostName = "";
                if(data.getString("hostName")!=null){
                    hostName = data.getString("hostName");
                }
                long groupId = data.getLong("groupId");
                DevManager devMan = DevManager.sharedInstance();
                Device dev = devMan.findDeviceByMac(mac);
                // For an unknown MAC the device is built from the reply and tagged Remote and
                // non-local.
                if (dev == null) {
                    dev = new Device(mac, hostName, moduleType, custId, version, online, wanIp,
                            location_en, location_cn, groupId);
                    dev.status.position = "Remote";
                    dev.isLocal = false;
                    devMan.addDevice(dev);
                }
                else {
                    // A device that is local and online is reported by its own connection, so the
                    // service's data does not overwrite it; only the WAN IP is copied.
                    if (dev.isLocal == true && dev.isOnline == true) {
                        dev.wanIp = wanIp;
                    } else {
                        // 根据服务器设备信息，更新本地的Device信息
                        dev.status.productID = moduleType;
                        dev.status.custID = custId;
                        dev.status.swVer = version;
                        dev.isOnline = online;
                        dev.wanIp = wanIp;
                        dev.status.position = "Remote";
                        dev.isLocal = false;
                    }
                }
            } else {
                logger.info("AddDevice FAILED!!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply is RC_SUCCESS whether the service accepted, refused or the JSON failed, so
        // callers cannot tell the outcome from it.
        return new BridgeProtoInfo(ServCID.RC_SUCCESS, ServCID.CID_ADDDEVICE_RSP, null);
    }

    /**
     * 增加设备信息
     * @return 本页满500条时为true
     */
    public static boolean addDeviceList(String page, String pageSize) {
        // ret becomes true only when the page was read to the end and held 500 or more entries,
        // which tells the caller to request the next page. Any error, blank MAC or shorter page
        // gives false and ends paging.
        boolean ret = false;
        Prof prof = Prof.sharedInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("serviceKey", prof.iotServId);
        map.put("pageNum", page);
        map.put("pageSize", pageSize);

        String url = ItfHttp.HTTPURL + "/device/getDeviceList";

        String strResponse = ItfHttp.doGet(url, map);
        System.out.println("request" + strResponse);

        try {
            JSONObject json = new JSONObject(strResponse);
            String msg = json.getString("msg");
            int code = json.getInt("code");
            if (code == ServCID.HTTP_SUCCESS) {
                JSONArray devList = json.getJSONArray("data");

                for (int i = 0; i < devList.length(); i++) {
                    String mac = "";
                    String moduleType = "";
                    String custId = "";
                    String version = "";
                    boolean online = false;
                    String wanIp = "";
                    String hostName = "";
                    String location_en = "";
                    String location_cn = "";
                    long groupId = 0;

                    // Each entry's fields are read with getString, getInt and getLong, which throw
                    // on a missing key. An entry lacking DevMac, ModuleType, Version, Online,
                    // WanIP, HostName or groupId therefore ends the whole page through the catch,
                    // with ret still false.
                    mac = devList.getJSONObject(i).getString("DevMac");
                    // A blank MAC stops the rest of this page and returns false, so later entries
                    // and later pages are not loaded.
                    if (EUtil.isBlank(mac)) {
                        logger.info("mac is null");
                        return ret;
                    }

                    moduleType = devList.getJSONObject(i).getString("ModuleType");
                    version = devList.getJSONObject(i).getString("Version");
                    online=(devList.getJSONObject(i).getInt("Online") == 1);
                    wanIp = devList.getJSONObject(i).getString("WanIP");
                    hostName = devList.getJSONObject(i).getString("HostName");
                    groupId = devList.getJSONObject(i).getLong("groupId");

                    // Address is optional and holds one entry per language; a later entry of the
                    // same language overwrites an earlier one.
                    if (devList.getJSONObject(i).has("Address")) {
                        JSONArray addrList = devList.getJSONObject(i).getJSONArray("Address");
                        for (int j = 0; j < addrList.length();j++) {
                            //拼接地址字符串
                            JSONObject addr = addrList.getJSONObject(j);
                            String lan = addr.getString("Language");
                            String country = addr.getString("Country");
                            String city = addr.getString("City");
                            String province = addr.getString("Province");
                            // The location is the country, followed by ".city" if a city is given,
                            // else by ".province" if only a province is. For example country "X",
                            // province "Y" and a blank city give "X.Y", while city "Z" gives "X.Z"
                            // whatever the province. A blank country gives "". Languages other
                            // than "en" and "zh-CN" are ignored.
                            if (lan.equals("en")) {
                                if (EUtil.isBlank(country)) {
                                    location_en = "";
                                } else if (EUtil.isBlank(province) && EUtil.isBlank(city)) {
                                    location_en = country;
                                } else if (EUtil.isBlank(city)) {
                                    location_en = country + "." + province;
                                } else {
                                    location_en = country + "." + city;
                                }
                            }
                            else if (lan.equals("zh-CN")) {
                                if (EUtil.isBlank(country)) {
                                    location_cn = "";
                                } else if (EUtil.isBlank(province) && EUtil.isBlank(city)) {
                                    location_cn = country;
                                } else if (EUtil.isBlank(city)) {
                                    location_cn = country + "." + province;
                                } else {
                                    location_cn = country + "." + city;
                                }
                            }
                        }

                    }

                    DevManager devMan = DevManager.sharedInstance();
                    Device dev = devMan.findDeviceByMac(mac);
                    // Only new devices get the parsed locations; existing ones keep theirs.
                    if (dev == null) {
                        dev = new Device(mac, hostName, moduleType, custId, version, online, wanIp,
                                location_en, location_cn, groupId);
                        dev.status.position = "Remote";
                        dev.isLocal = false;
                        devMan.addDevice(dev);
                    }
                    else {
                        if (dev.isLocal == true && dev.isOnline == true) {
                            dev.wanIp = wanIp;
                        } else {
                            // The alarm mail goes out only for a device last seen online, not
                            // local-and-online, that the service now reports offline. isOnline is
                            // then set false, so a later sync with the same state sends no second
                            // mail.
                            if (dev.isOnline == true && online == false) {
                                //软件进入时发现该设备本来是在线的，但现在变为不在线，报警。
                                String subJect = String.format(Lang.IOTSERVICEALARM[Lang.lang], prof.iotServId);
                                String content = String.format(Lang.DEVICEOFFLINE[Lang.lang], dev.status.mac);
                                MailSend.send(subJect, content);
                            }
                            // 根据服务器设备信息，更新本地的Device信息
                            dev.status.productID = moduleType;
                            dev.status.custID = custId;
                            dev.status.swVer = version;
                            dev.isOnline = online;
                            dev.wanIp = wanIp;
                            dev.status.position = "Remote";
                            dev.isLocal = false;
                        }
                    }

                }

                // A page of exactly 500 entries also returns true, so the caller asks for one more
                // page, which may come back empty.
                if (devList.length() >= 500) {
                    ret = true;
                }
            }
            else{
                logger.info("error" + msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 删除单个设备信息
     * @param mac
     */
    public static void delDevice(String mac) {
        Prof prof = Prof.sharedInstance();
        String url = ItfHttp.HTTPURL + "/device/editDeviceByUserKey";
        Map<String, String> map = new HashMap<String, String>();
        map.put("serviceKey", prof.iotServId);
        map.put("mac", mac);
        map.put("status", "1");

        // The reply is parsed but changes no local state: the device stays in DevManager, and
        // failures are only printed.
        String strResponse = ItfHttp.doGet(url, map);

        try {
            JSONObject json = new JSONObject(strResponse);
            String msg = json.getString("msg");
            int code = json.getInt("code");
            if (code == ServCID.HTTP_SUCCESS) {
                msg.equals("成功");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新设备信息
     * @param cmd
     */
    public static void updateDevInfo(String cmd) {
        // The message must carry code, mac and an integer online field; if any is missing the
        // message is dropped in the catch.
        try {
            JSONObject json = new JSONObject(cmd);
            int code = json.getInt("code");
            String mac = json.getString("mac");
            boolean online=(json.getInt("online") == 1);
            String version = "";
            if (json.has("version")) {
                version = json.getString("version");
            }

            // Only codes 40000 and 40001 are acted on; any other code is ignored without logging.
            if (code == 40000 || code == 40001) {
                DevManager devMan = DevManager.sharedInstance();
                Device dev = devMan.findDeviceByMac(mac);
                // moduleType, wanIP and hostName are required only for a new device, which gets
                // groupId 0 and empty customer and location fields.
                if (dev == null) {
                    String custId = "";
                    String location_en = "";
                    String location_cn = "";
                    String hostName = "";
                    int groupId = 0;
                    String moduleType = json.getString("moduleType");
                    String wanIP = json.getString("wanIP");
                    hostName = json.getString("hostName");
                    dev = new Device(mac, hostName, moduleType, custId, version, online, wanIP,
                            location_en, location_cn, groupId);
                    dev.status.position = "Remote";
                    dev.isLocal = false;
                    devMan.addDevice(dev);
                } else {
                    // For a known device only the online state and software version change; an
                    // absent version sets swVer to "".
                    dev.isOnline = online;
                    dev.status.swVer = version;
                }
                return ;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a device message that OnMessageCallback receives over MQTT: mac and a boolean online
     * are required, and a known device's online state is updated first.
     */
    public static void updateDeviceInfo(String cmd) {
        try {
            JSONObject json = new JSONObject(cmd);
            String mac = json.getString("mac");
            boolean online = json.getBoolean("online");

            DevManager devMan = DevManager.sharedInstance();
            Device dev = devMan.findDeviceByMac(mac);
            if (dev != null) {
                dev.isOnline = online;
            }
            // Offline messages stop here, so an offline report for an unknown MAC adds nothing.
            // When online, groupId is required; the other fields use optString, which gives "" for
            // an absent key.
            if (online) {
                long groupId = json.getLong("groupId");
                String version = json.optString("version");
                String hostName = json.optString("hostName");
                String moduleType = json.optString("moduleType");
                String wanIP = json.optString("wanIP");

                if (dev == null) {
                    dev = new Device(mac, hostName, moduleType, "", version, online, wanIP,
                            "", "", groupId);
                }
                // Unlike the other paths, this one also turns an existing local device into a
                // Remote, non-local one, and passes the device to addDevice whether it was just
                // created or already known.
                dev.status.position = "Remote";
                dev.isLocal = false;
                devMan.addDevice(dev);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
