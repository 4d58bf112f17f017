/*
 * Opens the FMAppIO window around a newly created DevIO, with settings from AppIOProf. Each public
 * startWith method is an in-process entry point, while the deprecated main1 parses the same modes
 * from command-line arguments. The TCP variants set the protocol to "Modbus RTU" and attach a
 * server or client adapter only when the DevIO is not already connected. They then call initData
 * and only afterwards show the frame.
 */
package iotservice.app.io;

import iotservice.app.io.database.DBDevIOSet;
import iotservice.app.io.dev.DevIO;
import iotservice.app.io.dev.ui.FMAppIO;
import iotservice.main.Prof;
import iotservice.main.Resource;

import util.EUtil;
import util.Lang;

public class AppIOMain {

	static {
		// Runs once when the class is first used, so every entry point sees the loaded AppIOProf
		// and the created tables.
		initBeforeStart();
	}
	
	@Deprecated
	public static void main1(String[] args) {
		// main1 also loads the main profile and the language, which the static setup does not.
		Resource.resFold = EUtil.getWorkHome()+"/res/";
		// 读取配置文件
		Prof prof = Prof.sharedInstance();
		prof.init();
		Lang.setLang(prof.lang);
		AppIOProf ioProf = AppIOProf.sharedInstance();
		ioProf.init();
		
		// 初始化数据库表
		DBDevIOSet.createTable();
		
		// No arguments opens a plain window, and a first argument that is a MAC sets that device.
		// TCPS, TCPC and UART pick the other modes, while any other first argument opens nothing.
		if(args.length == 0) {
			DevIO devIO = new DevIO();
			devIO.autoRefresh = ioProf.autoRefresh;
			new FMAppIO(devIO).setVisible(true);
		}else if(args.length >= 1){
			if(EUtil.isMac(args[0])) {
				// mac 地址
				DevIO devIO = new DevIO();
				devIO.autoRefresh = ioProf.autoRefresh;
				devIO.setDevMac(args[0]);
				new FMAppIO(devIO).setVisible(true);
			}else if(args[0].equalsIgnoreCase("TCPS")) {
				startWithTcps(args);
			}else if(args[0].equalsIgnoreCase("TCPC")) {
				startWithTcpc(args);
			}else if(args[0].equalsIgnoreCase("UART")) {
				DevIO devIO = new DevIO();
				devIO.autoRefresh = ioProf.autoRefresh;
				new FMAppIO(devIO).setVisible(true);
			}
		}
	}
	
	@Deprecated
	private static void startWithTcps(String[] args) {
		try {
			// Anything other than exactly "TCPS <port>" is ignored silently; a non-numeric port
			// throws, and the error is printed by the catch below.
			if(args.length == 2) {
				DevIO devIO = new DevIO();
				AppIOProf ioProf = AppIOProf.sharedInstance();
				devIO.autoRefresh = ioProf.autoRefresh;
				devIO.protocol = "Modbus RTU";
				int localPort = Integer.parseInt(args[1]);
				// The frame is built before the adapter is attached and is shown only after
				// initData.
				FMAppIO fmAppIO = new FMAppIO(devIO);
				if(!devIO.isConnect()) {
					devIO.setAdaptTCPServer(localPort);
				}
				devIO.initData();
				fmAppIO.setVisible(true);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Deprecated
	private static void startWithTcpc(String[] args) {
		try {
			// Expects exactly "TCPC <addr> <servPort> <localPort>"; any other count opens nothing.
			if(args.length == 4) {
				DevIO devIO = new DevIO();
				AppIOProf ioProf = AppIOProf.sharedInstance();
				devIO.autoRefresh = ioProf.autoRefresh;
				devIO.protocol = "Modbus RTU";
				String servAddr = args[1];
				int servPort = Integer.parseInt(args[2]);
				int localPort = Integer.parseInt(args[3]);
				FMAppIO fmAppIO = new FMAppIO(devIO);
				if(!devIO.isConnect()) {
					devIO.setAdaptTCPClient(servAddr,servPort,localPort);
				}
				devIO.initData();
				fmAppIO.setVisible(true);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	//***********************************************
	//**************外调启动***************************
	//***********************************************
	public static void startWithDefault() {
		DevIO devIO = new DevIO();
		// autoRefresh is copied when the window opens, so later changes to AppIOProf do not reach
		// this DevIO.
		devIO.autoRefresh = AppIOProf.sharedInstance().autoRefresh;
		new FMAppIO(devIO).setVisible(true);
	}
	
	public static void startWithMac(String mac) {
		DevIO devIO = new DevIO();
		devIO.autoRefresh = AppIOProf.sharedInstance().autoRefresh;
		devIO.setDevMac(mac);
		new FMAppIO(devIO).setVisible(true);
	}
	
	/**
	 * Unlike the String[] version, this one catches nothing, so errors from the adapter or from
	 * initData reach the caller.
	 */
	public static void startWithTcps(int localPort) {
		DevIO devIO = new DevIO();
		devIO.autoRefresh = AppIOProf.sharedInstance().autoRefresh;
		devIO.protocol = "Modbus RTU";
		FMAppIO fmAppIO = new FMAppIO(devIO);
		if(!devIO.isConnect()) {
			devIO.setAdaptTCPServer(localPort);
		}
		devIO.initData();
		fmAppIO.setVisible(true);
	}
	
	public static void startWithTcpc(String servAddr, int servPort, int localPort) {
		DevIO devIO = new DevIO();
		devIO.autoRefresh = AppIOProf.sharedInstance().autoRefresh;
		devIO.protocol = "Modbus RTU";
		FMAppIO fmAppIO = new FMAppIO(devIO);
		if(!devIO.isConnect()) {
			devIO.setAdaptTCPClient(servAddr,servPort,localPort);
		}
		devIO.initData();
		fmAppIO.setVisible(true);
	}
	
	///////////////////////////////////////////////
	private static void initBeforeStart() {
		// 读取 AppIOMain安装路径下的配置文件
		AppIOProf ioProf = AppIOProf.sharedInstance();
		// Re-reads the file, replacing all settings held from an earlier init.
		ioProf.init();
		// 初始化数据库表
		DBDevIOSet.createTable();
	}

}
