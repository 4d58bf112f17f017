/*
 * Creates the one MQTT client that receives device updates, replacing any earlier one. The client
 * ID is the session ID from ItfManager, so this must run after login has set it. Messages on the
 * topic go to OnMessageCallback, which also calls back here when the connection is lost.
 */
package iotservice.controller;

import iotservice.itf.ItfManager;

import org.apache.log4j.Logger;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttServerHandler {

    private static Logger logger = Logger.getLogger(MqttServerHandler.class);

    private static MqttClient client;

    /**
     * 初始化MQTT客户端, 并连接到Broker服务器
     */
    public static void mqttStart(String topic, String mqttBroker){

        ItfManager itfMan = ItfManager.sharedInstance();
        String clientId   = itfMan.protoSID;
        MemoryPersistence persistence = new MemoryPersistence();

        // A new login replaces the client: the earlier one is disconnected and closed first.
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            } catch (MqttException e) {
                logger.error("mqttStart error", e);
            }
        }

        try {
            client = new MqttClient(mqttBroker, clientId, persistence);
            MqttConnectOptions connOpts = new MqttConnectOptions();
            connOpts.setUserName("<mqtt-user>");
            connOpts.setPassword("<mqtt-password>".toCharArray());
            // A clean session keeps no subscriptions or queued messages across a disconnect, so
            // the topic is subscribed again on every start.
            connOpts.setCleanSession(true);							// 断开后清除缓存
            client.connect(connOpts);
            client.setCallback(new OnMessageCallback());			// 客户端设置消息回调对象
            // QoS 2 asks the broker to deliver each message exactly once.
            client.subscribe(topic , 2);							// 订阅主题，设置QoS
            logger.info("conn: " + mqttBroker);
        } catch(MqttException me) {
            // A failed connect closes the new client and is only logged; no retry is made here.
            try {
                client.close();
            } catch (MqttException e) {
                logger.error("mqttStart error", me);
            }
            logger.error("mqttStart error", me);
        }
    }

}
