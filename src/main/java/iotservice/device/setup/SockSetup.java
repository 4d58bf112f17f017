/*
 * Plain field holder; a new one has protocol OFF, empty text and accessMode 1, which Device's JSON
 * reader also uses when AccessMode is absent.
 */
package iotservice.device.setup;

/**
 * One socket's settings on a module; the cloud fields are used by the ALI-IOT protocol.
 */
public class SockSetup {
	public String name = "";
	public String protocol = "OFF";
	public String domainAddr = "";
	public String productKey = "";
	public String productSecret = "";
	public String deviceName = "";
	public String deviceSecret = "";
	public int accessMode = 1;
	public String uploadTopic = "";
	public String downTopic = "";
}
