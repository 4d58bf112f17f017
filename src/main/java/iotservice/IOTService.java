/*
 * Starts the IOT service: it records the screen bounds, loads driver info and the profile, sets
 * the language and fills in the service IP when it is blank. It then initializes the interface
 * manager and the VCom driver, stopping the process if either fails. Next it starts the VCom
 * driver on its own thread, creates the path and device managers, the main frame, the tray, the
 * TCP server and the history-parameter manager in that order. When an interactive console is
 * attached, the main thread finally stays in a command loop.
 */
package iotservice;

import iotservice.device.DevManager;
import iotservice.device.vpath.VComDriverService;
import iotservice.device.vpath.VComTcpServer;
import iotservice.device.vpath.VPathManager;
import iotservice.itf.ItfManager;
import iotservice.main.DriverInfo;
import iotservice.main.Prof;
import iotservice.main.Resource;
import iotservice.ui.FrameMain;
import iotservice.ui.Tray;
import iotservice.ui.hispara.HisParaManager;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.Console;

import org.apache.log4j.Logger;

import util.EUtil;
import util.Lang;

public class IOTService {

	public static String version = "3.1.2";
	public static final String title_pic = "iot_title.png";
	public static final String iotServiceSid = "IOTService";

	private static Logger logger = Logger.getLogger(IOTService.class);
	/**
	 * Covers the whole primary screen from the origin, for example 1920x1080 gives
	 * (0,0,1920,1080); it is set at the start of main and is null before then.
	 */
	public static Rectangle screenBound;
	public static boolean toolShowing = false;	// 工具界面(系统软件的工具界面)是否在显示中
	public static String devEditKey = "admin";
	
	
	public static void main(String[] args) {
		long ms = EUtil.getMillis(2021, 4, 1, 0, 0, 0);
		System.out.println(ms+"");
		// 初始化屏幕显示边界，在前端界面中界面不会超过这个边界
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		screenBound = new Rectangle(0,0,screenWidth,screenHeight);
		
		logger.info("***************************");
		logger.info("***IOT Service V " + version +" Start...****");
		logger.info("***************************");
		Resource.resFold = EUtil.getWorkHome()+"/res/";
		// The resource folder is set before any manager starts, and the profile is read before
		// Lang and the IP check, because both read prof fields.
		DriverInfo di = DriverInfo.sharedInstance();
		di.init();
		// 读取配置文件
		Prof prof = Prof.sharedInstance();
		prof.init();
		Lang.setLang(prof.lang);
		if(EUtil.isBlank(prof.iotServiceIp)) {
			// A blank configured IP is replaced by the address from EUtil.getServerIp(null), and
			// that address is printed.
			prof.iotServiceIp = EUtil.getServerIp(null);
			System.out.println("ServiceIp:"+prof.iotServiceIp);
		}
		logger.info("To init properties...OK");
		// 初始化接口管理
		ItfManager itfMan = ItfManager.sharedInstance();
		if(!itfMan.init()) {
			logger.error("To init ItfManager...Failed!");
			// Exits here so that no later step runs without the interface manager.
			System.exit(0);
		}
		logger.info("To init ItfManager...OK");
		// 初始化VCom接口驱动接口
		VComDriverService vcomDriver = VComDriverService.sharedInstance();
		if(!vcomDriver.init()) {
			logger.error("To init VComDriverService...Failed!");
			System.exit(0);
		}
		// 单开线程，扫描及处理VCOM请求
		Thread th = new Thread(vcomDriver);
		// The driver is started only after its init succeeded, and its run loop then works
		// alongside the UI started below.
		th.start();
		logger.info("To init VComDriverService...OK");
		VPathManager.sharedInstance();
		logger.info("To init VPathManager...OK");
		DevManager.sharedInstance();
		logger.info("To init DevManager...OK");
		// 初始化前端框架
		FrameMain frame = new FrameMain(screenBound);
		// With closeToTray set, the frame is still built but left hidden.
		if(!prof.closeToTray) {
			frame.setVisible(true);
		}
		// 放置右下角托盘
		Tray.sharedInstance(frame);
		// 初始化TCP服务
		VComTcpServer vcomTcp = VComTcpServer.sharedInstance();
		vcomTcp.Init();
		//***** 初始化历史数据参数保存类 *****
		HisParaManager.sharedInstance();
		// System.console() is null when no interactive console is attached, so in that case main
		// simply returns and the other threads keep the process alive.
		if (System.console() != null) {
			startConsole();
		}
	}

	/**
	 * Loops forever on the calling thread; only the command "log" (any case) does anything,
	 * toggling ItfManager.logScan, and any other input is ignored.
	 */
	public static void startConsole() {
		Console c = System.console();
		while (true) {
			String cmd = c.readLine("IOTSevice>");
			if (cmd.equalsIgnoreCase("log")) {
				ItfManager.logScan = !ItfManager.logScan;
			}
		}
	}

	public static void iotExit() {
		logger.info("IOTManager Exit!!!");
		System.exit(0);
	}


}
