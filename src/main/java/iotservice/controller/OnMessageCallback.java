/*
 * Handles MQTT events for the client set up by MqttServerHandler: a lost connection starts a new
 * client with the topic and broker from the last login, and each payload goes to
 * DeviceController.updateDeviceInfo.
 */
package iotservice.controller;

import org.apache.log4j.Logger;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class OnMessageCallback implements MqttCallback {

    private static Logger logger = Logger.getLogger(OnMessageCallback.class);

    public void connectionLost(Throwable cause) {
        MqttServerHandler.mqttStart(LoginController.topic, LoginController.mqttBroker);
    }

    public void messageArrived(String topic, MqttMessage message) {
        try {
            // The payload bytes are decoded with the platform default charset; any exception is
            // logged so it does not propagate into the MQTT client.
            DeviceController.updateDeviceInfo(new String(message.getPayload()));
        } catch(Exception e) {
            logger.error("error", e);
        }
    }

    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
