/*
 * Logs this service in to the remote HTTP service, then sets up the channel that keeps the session
 * and the device list current. login posts the service key, saved serial ID and local address. On
 * success it stores the session ID in ItfManager and runs getProVersion, which also loads every
 * device page through DeviceController.addDeviceList. It then either starts MQTT with the returned
 * topic and broker or sends the session ID over UDP on a timer. A failed login shows an alert
 * instead.
 */
package iotservice.controller;

import common.ServCID;

import iotservice.IOTService;
import iotservice.device.DevType;
import iotservice.device.firmware.FirmwareInfoManag;
import iotservice.itf.IOTBridgeHelper;
import iotservice.itf.ItfHttp;
import iotservice.itf.ItfManager;
import iotservice.main.Prof;
import iotservice.service.UdpClient;
import iotservice.ui.DlgAlert;
import iotservice.ui.FrameMain;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;
import util.Lang;

public class LoginController {

    private static Logger logger = Logger.getLogger(LoginController.class);

    /**
     * The last login-failure alert; a new one is shown only when none exists or it is hidden.
     */
    private static DlgAlert loginAlert = null;
    /**
     * The SID timer of the last login in UDP mode; a new login cancels it before starting its own.
     */
    private static Timer udpTimer = null;
    /**
     * Set by each MQTT-mode login and read again by OnMessageCallback to reconnect after the
     * connection drops.
     */
    public static String mqttBroker;
    public static String topic;

    /**
     * 与服务器同步获取数据
     * @param flag
     */
    public static void login(boolean flag) {
        try {
            ItfManager itfMan = ItfManager.sharedInstance();
            Prof prof = Prof.sharedInstance();
            String urlLogin = "http://" + ItfHttp.HTTPURL + "/login/login";
            JSONObject json = new JSONObject();
            json.put("serviceKey", prof.iotServId);
            String serialId = prof.iotSerialId;
            // A serial ID saved from an earlier login is sent back; a blank one is left out.
            if (!EUtil.isBlank(serialId))
                json.put("serialId", serialId);
            json.put("localIp", prof.iotServiceIp);
            json.put("localPort", itfMan.remoteItf.getLocalPort());
            json.put("servName", prof.iotServName);
            // flag true asks for protocol "1", the MQTT mode, and the reply must then carry topic
            // and mqttBroker.
            if (flag) {
                json.put("protocol", "1");
            }

            String post = ItfHttp.SendPost(urlLogin, json, null);

            JSONObject jsonRecv = new JSONObject(post);
            int code = jsonRecv.getInt("code");
            if (code == ServCID.HTTP_SUCCESS) {
                JSONObject data = jsonRecv.getJSONObject("data");
                if (data.has("serialId")) {
                    // A new non-blank serial ID replaces the saved one and is written to the
                    // profile at once.
                    serialId = data.getString("serialId");
                    if (!EUtil.isBlank(serialId)) {
                        prof.iotSerialId = serialId;
                        prof.save();
                    }
                }

                // These must be set before getProVersion and mqttStart run; mqttStart takes its
                // client ID from protoSID.
                itfMan.remoteConnected = true;
                itfMan.lastBeatRecvTime = EUtil.getNowMillis();
                itfMan.protoSID = data.getString("sid");
                logger.info("Login OK! SID=" + itfMan.protoSID);
                // getProVersion runs synchronously, so login does not return until every device
                // page has been loaded.
                getProVersion();

                if(flag) {
                    topic = data.getString("topic");
                    mqttBroker = data.getString("mqttBroker");
                    MqttServerHandler.mqttStart(topic, mqttBroker);
                } else {
                    UdpClient udpClient = UdpClient.getInstance();
                    udpClient.init();

                    if (udpTimer != null) {
                        udpTimer.cancel();
                    }
                    udpTimer = new Timer();
                    // Sends the SID at once, then every 30 000 ms, until the next login in this
                    // mode replaces the timer.
                    udpTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            udpClient.send(itfMan.protoSID);
                        }
                    }, 0, 30000);
                }

            }else {
                if (loginAlert == null || loginAlert.isVisible() != true) {
                    System.out.println("show alert 1");
                    //弹出报警框
                    Timer alertTimer = new Timer();
                    // The alert is built on a separate timer thread after 100 ms, not on the
                    // thread that called login.
                    alertTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // One shot: the timer's thread ends after this run.
                            alertTimer.cancel();
                            FrameMain fm = FrameMain.sharedInstance();
                            Rectangle bounds = null;
                            // The dialog uses the main frame's bounds if the frame exists,
                            // otherwise the screen bounds held by IOTService.
                            if(fm != null){
                                bounds = fm.getBounds();
                            } else {
                                bounds = IOTService.screenBound;
                            }
                            loginAlert = new DlgAlert(bounds, 2, Lang.INFOMATION[Lang.lang], Lang.WRONGSERVID[Lang.lang], null);
                            loginAlert.setVisible(true);
                        }
                    }, 100);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备的最新软件版本
     */
    public static void getProVersion(){
        String urlGetProVer = ItfHttp.HTTPURL + "/firmware/getFirmwareDAOByModuleType";
        ArrayList<String> productTypeList = DevType.getModuleTypeList();
        // With no known module types there is nothing to query, and the device list is not loaded
        // either.
        if (productTypeList == null || productTypeList.size() <= 0) {
            return ;
        }

        // Module types go as one comma-separated parameter; for example ["A","B"] gives "A,B".
        String productType = StringUtils.join(productTypeList, ",");
        System.out.println(productType);

        Map<String, String> map = new HashMap<String, String>();
        map.put("moduleTypes", productType);
        String strResponse = ItfHttp.doGet(urlGetProVer, map);

        try {
            JSONObject json = new JSONObject(strResponse);
            int code = json.getInt("code");
            if (code == ServCID.HTTP_SUCCESS) {
                IOTBridgeHelper.hasGetDevVersion = true;
                logger.info("GetDevVer OK!");
                FirmwareInfoManag.sharedIntance();

                // Pages are requested with pageNum 0, 500, 1000 and so on and a size of 500,
                // stopping at the first false; 100000 only bounds the loop.
                for (int i = 0; i < 100000; i++) {
                    String page = String.valueOf(i * 500);
                    boolean ret = DeviceController.addDeviceList(page, "500");
                    if (ret == false) {
                        break;
                    }
                }
            } else {
                logger.info("GetDevVer Failed!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
