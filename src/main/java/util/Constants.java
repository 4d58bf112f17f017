package util;

/**
 * JCMD_SERVER_ADDRESS currently equals UDP_URL, not HTTP_URL with its port 8081, so switching
 * access mode means changing JCMD_SERVER_ADDRESS to match.
 */
public class Constants {

	//If access to IOT service via UDP, JCMD_SERVER_ADDRESS should be set to the same as UDP_URL
	//If access to IOT service via HTTP, JCMD_SERVER_ADDRESS should be set to the same as HTTP_URL

	/** 接入服务器 URL **/
    public final static String JCMD_SERVER_ADDRESS = "relay.vendor.example";

    /** DalnoVel service **/
    public final static String DALNOVEL_SERVICE_BASE_URL = "http://api.service.example:8080/iotbs/api/v1";
    
    /** UDP接入模式 服务器 url: **/
    public final static String UDP_URL = "relay.vendor.example";
    
    /** HTTP接入模式 服务器 url: **/
    public final static String HTTP_URL = "relay.vendor.example:8081";
    
    /** Upgrade service **/
    public final static String UPGRADE_SERVICE_BASE_URL = "http://files.service.example/iot_service/";

    public final static boolean MQTT = true;
}
