/*
 * Drives an eight-channel digital/analog I/O device over Modbus, through a UART, TCP server or TCP
 * client adapter. It sends RTU frames, or wraps them in a 6-byte Modbus TCP header when protocol
 * contains "TCP". Commands run one at a time: each do* method stores a CmdWait, sends, and spins
 * in doWait until one of two things happens. Either didReceive, fed by the adapter callback,
 * parses the reply into DIList, DOList, AIList, the counters or the setup fields and marks it 1,
 * or the 300 ms waitTimer marks it -1 after its deadline. initData reads setup registers 63–67,
 * and startRefresh then polls the counters every refreshTimer seconds. doSearch steps a serial
 * link through baud rates and pauses both of them through startSearch.
 */
package iotservice.app.io.dev;

import common.Callback;

import iotservice.app.io.AppIOProf;
import iotservice.app.io.adapt.ItfAdapt;
import iotservice.app.io.adapt.ItfCB;
import iotservice.app.io.adapt.TcpClient;
import iotservice.app.io.adapt.TcpServer;
import iotservice.app.io.adapt.Uart;
import iotservice.app.io.database.DBDevIOSet;
import iotservice.app.io.dev.ui.FMAppIO;
import iotservice.ui.Waiting;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingWorker;

import util.EUtil;

public class DevIO {
	//------------------------------------------------------------------------------------
	private final static int CMD_TIMEOUT = 10000;

	/**
	 * Stays empty until setDevMac accepts a valid MAC.
	 */
	private String devMac = "";		//For database

	//Device Data
	public ItfAdapt adapt;
	/**
	 * Index i is input i, filled by function-1 reads at register 0 and by function-5 reports sent
	 * from reportAddr.
	 */
	public boolean[] DIList = new boolean[8];
    /**
     * Index i is output i, which the device addresses as register 16 + i.
     */
    public boolean[] DOList = new boolean[8];
    /**
     * Filled as a block by 8-value function-4 replies, or one entry at a time by single-value
     * function-4 reports (see didReceive).
     */
    public int[] AIList = new int[8];
	/**
	 * Holds the last raw reading of registers 68–75; setSetupRegist subtracts it from the next
	 * reading to get the increment.
	 */
	public int[] DICountList = new int[8];	//Count数 本次计数累积值
	/**
	 * Rebuilt by updateCountSaveList; a null entry means that channel's increments are not saved.
	 */
	public CountSave[] CountSaveList;
	//Device Setup Information
    public DevIOSetup devIoSetup;	//从中读取刷新时间.
    /**
     * The one command in flight, shared by the sending thread, the adapter callback and waitTimer:
     * status 0 is waiting, 1 is answered, -1 is failed or timed out.
     */
    public CmdWait cmdWait;
    /**
     * Set by setAdaptUART, by register 64 replies and by a successful doSearch.
     */
    public int baudrate;
    public boolean diReportEn;
    public int version;
    //End Device Setup
    
    public long lastRefresh = 0;	//上次刷新时间戳.
    
    private FMAppIO fmAppIO;	//for updateView and other.
    
    /**
     * When false the refresh timer keeps running but skips polling; reports from the device are
     * still handled.
     */
    public boolean autoRefresh = true;
    //------------------------------------
    public String protocol;	//含"TCP"时按Modbus TCP收发, 否则按RTU
    /**
     * Unit address that commands go to; replaced by register 63 replies and by the replying
     * address during setup reads.
     */
    public int modbusDevId = 1;
    /**
     * Modbus TCP transaction number, incremented before each TCP send; only its low 16 bits reach
     * the header.
     */
    private int modbusSN = 0;
    //------------------------------------
    //Report Address and Signals
    public int reportAddr = 0;
    /**
     * A single-value function-4 report goes to AIList[0] when this is above 0, else to AIList[1]
     * when ai2ReportInterval is.
     */
    public int ai1ReportInterval = 0;
    public int ai2ReportInterval = 0;
    
    private int cmdTimeout = CMD_TIMEOUT;
    
    //------------------------------------------------------------------------------------
    public DevIO() {
    	// devIoSetup must exist before updateCountSaveList reads its intervals and refresh time.
    	devIoSetup = new DevIOSetup();
    	updateCountSaveList();
    	
    	//check command timeout ...
    	checkWaitTimeout();
    	
    	// The per-command timeout comes from the shared profile and overrides CMD_TIMEOUT.
    	AppIOProf ioProf = AppIOProf.sharedInstance();
    	cmdTimeout = ioProf.cmdTimeout;
    	
    }
    
    
    /**
     * 根据DICountIntervalList与refreshTimer生成CountSaveList
     */
    public void updateCountSaveList() {
    	// A fresh array on each call, so earlier CountSave objects are discarded.
    	CountSaveList = new CountSave[8];
    	for(int i = 0; i < 8; i++) {
    		if(devIoSetup.DICountIntervalList[i] != 0) {
    			// The divisor is the refresh period that startRefresh uses as seconds; with
    			// integer division, an interval of 60 with refreshTimer 5 gives 12, and 7 with 5
    			// gives 1.
    			CountSaveList[i] = new CountSave(devIoSetup.DICountIntervalList[i] / devIoSetup.refreshTimer);
    		} else {
    			CountSaveList[i] = null;
    		}
    	}
    }
    
    /**
     * 设置设备的MAC地址后,自动尝试重新载入设备参数
     * @param mac
     */
    public void setDevMac(String mac) {
    	// Blank or non-MAC input leaves both devMac and devIoSetup unchanged.
    	if(EUtil.isBlank(mac)) return;
    	if(!EUtil.isMac(mac)) return;
    	devMac = mac;
    	DevIOSetup setup = DBDevIOSet.getDevIOSetupByMac(mac);
    	// With no stored setup for this MAC, the current devIoSetup is kept.
    	if(setup != null) this.devIoSetup = setup;
    }
    
    /**
     * 返回设备的MAC地址
     * @return
     */
    public String getDevMac() {
    	return devMac;
    }
    
    private boolean closed = false;
    /**
     * Order matters: closed is set first so any doWait loop fails its pending command, then the
     * refresh timer stops and the link is released.
     */
    public void close() {
    	closed = true;	//a command still waiting fails in doWait
    	timerRefresh.cancel();
    	if(adapt != null) adapt.close();
    	waitTimer.cancel();
    }
    
    
    /**
     * Returns this for chaining; initData and didReceive dereference the view, so it must be set
     * before either runs.
     */
    public DevIO setFMAppIO(FMAppIO fm) {
    	this.fmAppIO = fm;
    	return this;
    }
    
    
    public boolean isConnect() {
    	if(adapt != null)
    		return adapt.isConnect();
    	else 
    		return false;
    }
    
    public void setAdaptTCPServer(int localPort) {
        // Callback status 0 is a completed connection and 2 carries received bytes; status 1 is
        // ignored.
        TcpServer tcpServer = new TcpServer(1, new ItfCB() {
            @Override
            public void cb(int status, byte[] data) {
                if(status == 0) {
                    if(fmAppIO != null) fmAppIO.connectOK();
                }
                else if(status == 1) {
                }
                else if(status == 2) {
                    didReceive(data);
                }
            }
        });
        tcpServer.SetPara(localPort);
        // mbap uses the same TCP test as doSendAndWait and didReceive, so protocol must be set
        // before this call.
        tcpServer.mbap = protocol != null && protocol.indexOf("TCP") >= 0;
        tcpServer.doConnect();
        adapt = tcpServer;
    }
    public void setAdaptTCPClient(String servAddr, int servPort, int localPort) {
        // Same callback handling as the TCP server adapter.
        TcpClient tcpClient = new TcpClient(2, new ItfCB() {
            @Override
            public void cb(int status, byte[] data) {
                if(status == 0) {
                    if(fmAppIO != null) fmAppIO.connectOK();
                }
                else if(status == 1) {
                }
                else if(status == 2) {
                    didReceive(data);
                }
            }
        });
        tcpClient.SetPara(servAddr, servPort, localPort);
        tcpClient.mbap = protocol != null && protocol.indexOf("TCP") >= 0;
        tcpClient.doConnect();
        adapt = tcpClient;
    }
    public void setAdaptUART(String portName, int baudRate, int UART_dataBit, int UART_stopBit, String UART_parityBit) {
    	// Recorded so that doSearch can restore this rate if its scan fails.
    	baudrate = baudRate;
        // The Uart is built with 0, the value doSearch compares adapt.type against before scanning
        // baud rates.
        Uart uart = new Uart(0, new ItfCB() {
            @Override
            public void cb(int status, byte[] data) {
                if(status == 0) {
                    if(fmAppIO != null) fmAppIO.connectOK();
                }
                else if(status == 1) {
                }
                else if(status == 2) {
                    didReceive(data);
                }
            }
        });
        uart.SetPara(portName, baudRate, UART_dataBit, UART_stopBit, UART_parityBit);
        uart.doConnect();
        adapt = uart;
    }    
    /**
     * Fixed at 115200, 8 data bits, 1 stop bit, no parity; unlike setAdaptUART, this neither
     * connects nor records baudrate.
     */
    public void setAdaptUart(String portName) {
        Uart uart = new Uart(0, new ItfCB() {
            @Override
            public void cb(int status, byte[] data) {
                if(status == 0) {
                    if(fmAppIO != null) fmAppIO.connectOK();
                }
                else if(status == 1) {
                }
                else if(status == 2) {
                    didReceive(data);
                }
            }
        });
        uart.SetPara(portName, 115200, 8, 1, "None");
        adapt = uart;
    }
   
    //Will run only once after Opened Successfully.
    //Post asynchronous sendWait one by one.
    public void initData() {
    	/**
    	 * SwingWorker<Void, Boolean>: doInBackground returns Void, publish() sends Boolean.
    	 */
    	Waiting.showView(fmAppIO.getBounds(), new SwingWorker<Void, Boolean>() {
			@Override
			protected Void doInBackground() throws Exception {
		    	//Waiting for SearchDeviceOK, Must wait for ModbusId ... 
		    	while(startSearch) {
		    		// Setup reads wait here in 3 s steps until any baud search has finished.
		    		EUtil.sleep(3000);
		    	}
				// Then it waits for any pending command to end, since cmdWait holds only one at a
				// time.
				while(true) {
					if(cmdWait == null || cmdWait.status != 0) break;
					EUtil.sleep(100);
				}
				//获得设备参数
				/**
				 * **********************************************************
				 * INIT SEQ
				 */
		    	boolean getSetupSuccess = false;
				// Up to three setup reads, one second apart; inited records the outcome so the
				// refresh task retries while it is false, and refreshing starts either way.
				for(int j = 0; j < 3; j++) {
					getSetupSuccess = doGetSetupAll(false);
					if(getSetupSuccess) {
						break;
					}
					EUtil.sleep(1000);
				}
				inited = getSetupSuccess;
				/**
				 * **********************************************************
				 * REFRESH SEQ
				 */
				if(getSetupSuccess) {
					//首次获取设备参数后,关闭此层Waiting层.
					//通过publish()触发process(),由其执行hideView()
					publish(true);
					// Tries counts, AI, DO and DI in that order and stops after the first that
					// succeeds; if counts answer, only counts are read here.
					for(int i = 1; i < 5; i++) {
						if(!sendWait(i)) continue;
						else break;
					}
				}
				//启动刷新
				startRefresh();	//for loop timer ..
				//init ok
				return null;
			}
			@Override
			protected void done() {
				Waiting.hideView();  //force hide ...
			}
			@Override
			protected void process(List<Boolean> chunks) {  //只会被publish()调用.
				super.process(chunks);
				// Only the first published value is checked; doInBackground publishes true once,
				// after a successful setup read.
				if(Boolean.TRUE.equals(chunks.get(0))) {
					Waiting.hideView();
				}
			}
    	}, 30*1000);	//max time elapse 30s
    }
    
    /**
     * Set by initData or the refresh task once a setup read succeeds; doRefresh does nothing while
     * it is false.
     */
    private boolean inited = false;
    /**
     * One Timer thread runs every refresh round and each round schedules the next, so rounds never
     * overlap and their spacing is refreshTimer seconds plus the round's own run time.
     */
    Timer timerRefresh = new Timer();
    private void startRefresh() {
    	int timeout = devIoSetup.refreshTimer;
    	// Values below 1, including 0 and negatives, become a 1 s delay.
    	if(timeout < 1) timeout = 1;
    	
    	timerRefresh.schedule(new TimerTask() {
			@Override
			public void run() {	
				if(startSearch) {
					// During a search the round only sleeps, then reschedules.
					EUtil.sleep(300);	//ignore refresh at search status.
				}
				else if(adapt != null && adapt.isConnect()) {
					if(!inited) {	//有可能未初始化好, 未初始化好的时候不执行doRefresh()
						while(true) {
							if(cmdWait == null || cmdWait.status != 0) break;
							EUtil.sleep(100);
						}
						// Unlike initData, these three attempts run back to back with no pause.
						for(int i = 0; i < 3; i++) {
							if(doGetSetupAll(false)) {
								inited = true;
								break;
							}								
						}
					} else if(autoRefresh) {
						doRefresh();					
				    }
				}				
				startRefresh();	//schedule next round
			}}, timeout*1000);			
    }    
    /**
     * Condition at:
     * 	cmdWait is null or status = 0 or 1 or -1
     * 
     * After doRefresh(), it will updateView()
     */
    private void doRefresh() {
    	if(!inited) return;

		while(true) {
			if(cmdWait == null || cmdWait.status != 0) break;
			EUtil.sleep(100);
		}
		// Each round polls only the counters (registers 68–75); DI, DO and AI change through
		// reports or explicit calls.
		sendWait(1);
      }    
    
	//=====================================================================================
    /**
     * Condition at:
     * 	cmdWait is null or status = 0 or 1 or -1
     * 
     * Writes the initial value of count register 68 + registADD.
     */
    public void doSetCountInit(int registADD, int regValue) {
    	while(true) {
			if(cmdWait == null || cmdWait.status != 0) break;
			EUtil.sleep(100);		//Must Waiting: command收发完毕才进入，即使失败也没有进入. 
		}
    	// registADD is the counter channel: 2 writes register 70, and the function-6 echo then
    	// sets status 1 in didReceive.
    	sendSetCountInit(5000, 68+registADD, regValue);
    }
    
    //------------------------------------------------------------------------------
	Timer waitTimer = null;
	private void checkWaitTimeout() {
		// Runs every 300 ms after a 300 ms start and fails a pending command whose deadline time
		// has passed, so a timeout fires up to about 300 ms late.
		waitTimer = new Timer();
		waitTimer.schedule(new TimerTask(){

			@Override
			public void run() {
				if(cmdWait != null && cmdWait.status == 0 && (cmdWait.time <= EUtil.getNowMillis()))
					cmdWait.status = -1;	//failed.
			}}, 300, 300);
	}
	
	private void sendSetCountInit(int timeout, int registADD, int regValue) {
		doSetCounts(registADD, regValue);
		doWait();		
	}
	/**
	 * Maps 0 to setup, 1 to counts, 2 to AI, 3 to DO and 4 to DI; any other value returns false
	 * without sending.
	 */
	private boolean sendWait(int which) {
    	if(which == 0) {
    		return doGetSetupAll(false);
    	}
    	else if(which == 1) {
    		return doGetCounts();
    	}
    	else if(which == 2) {
    		return doGetAIAll();
    	}
    	else if(which == 3) {
    		return doGetDigital(true);
    	}
    	else if(which == 4) {
    		return doGetDigital(false);
    	}    	
    	else return false;
	}
	/**
	 * Busy-waits in 100 ms steps until the reply handler sets status 1 or the timeout task sets
	 * -1 (or here, once close() has ended the link).
	 */
	private void doWait() {
		while(true) {
			if(closed && cmdWait != null && cmdWait.status == 0) cmdWait.status = -1;	//no reply can come now
			if(cmdWait == null || cmdWait.status != 0) break;
			EUtil.sleep(100);		//Must Waiting: command收发完毕才进入，即使失败也没有进入. 
		}
	}
    
    
    
    
    /**
     * 为随命令的同步数据一起返回的对DO状态的同步:设置DOList对应位
     * @param registADD
     * @param registValue != 0 means OPEN, used for the OP of Relays ( the DO outputs ).
     */
    public void setDORegist(int registADD, int registValue) {
    	// Registers 16–23 map to outputs 0–7, so 18 sets DOList[2]; other addresses are ignored.
    	if(registADD < 16 || registADD > 23) return;	//only for DO
    	int num = registADD - 16;
    	DOList[num] = (registValue != 0);
    }
    public void setDORegistAll(byte val) {
    	// Bit i sets DOList[i]. For example, 0x05 turns on outputs 0 and 2.
    	for(int i = 0; i < 8; i++) {
    		int t = val & (1<<i);
    		if(t == 0)
    			DOList[i] = false;
    		else
    			DOList[i] = true;
    	}
	}

    /**
     * 设备上报的开关量状态数据,可以是DO的, 也可是DI的.
     * @param val
     */
    public void setDIRegistAll(byte val) {
    	// Bit i of val sets DIList[i]; 0x81 marks inputs 0 and 7 active.
    	for(int i = 0; i < 8; i++) {
    		int t = val & (1<<i);
    		if(t == 0)
    			DIList[i] = false;
    		else
    			DIList[i] = true;
    	}
    	
	}
    
    /**
     * 接收设备命令的同步响应: DI输入状态的变化.
     * @param registADD
     * @param registValue = 0 means none, != 0 means active.
     */
	public void setDIRegist(int registADD, int registValue) {
    	// Addresses 0–7 map directly to DIList entries; anything else is ignored.
    	if(registADD < 0 || registADD > 7) return;	//only for DI
    	DIList[registADD] = (registValue != 0);
    }
	
	/**
	 * Copies the 8 AI register values.
	 */
    public void setAIRegist(Integer[] ais) {
    	{
        	// Requires at least 8 non-null entries; didReceive calls this only with exactly 8.
        	for(int i = 0; i < 8; i++) {
        		AIList[i] = ais[i];
        	}
    	}
	}
    /**
     * 接收设备设置信息的同步响应
     * @param registADD
     * @param registValue
     */
    public void setSetupRegist(int registADD, int registValue) {
    	// The low byte is the report flag and the high byte the unit address: 0x0301 sets
    	// diReportEn true and modbusDevId 3, and later commands go to unit 3.
    	if(registADD == 63) {	//Report En, Modbus device ID
    		diReportEn = ((registValue & 0xFF) != 0);
    		modbusDevId = ((registValue >> 8) & 0xFF);
    	}
    	else if(registADD == 64) { //baudrate index = low byte
    		// The low byte is an index for Regists.idxToBaud; the high byte is the address that
    		// didReceive accepts DI reports from.
    		baudrate = Regists.idxToBaud(registValue & 0xFF);
    		reportAddr = (registValue >> 8) & 0xFF;
    	}
    	else if(registADD == 65) {
    		version = registValue;
    	}
    	else if(registADD == 66) {
    		ai1ReportInterval = registValue;
    	}
    	else if(registADD == 67) {
    		ai2ReportInterval = registValue;
    	}
    	else if(registADD >= 68 && registADD <= 75) { //Count Type
    		int num = registADD - 68;	//占用高于68
    		int delt = registValue - DICountList[num];	//相邻两次（累减法）
    		if(delt < 0) {	//DI仅存0~65536, 计数溢出回绕
    			// Previous 65530 and new 4 give 65536 - 65530 + 4 = 10; the first reading after
    			// start counts in full, since DICountList starts at 0.
    			delt = 65536 - DICountList[num];
    			delt += registValue;
    		}
    		// Stored only after the increment is computed, because the increment needs the old
    		// value.
    		DICountList[num] = registValue;
    		//Save
    		if(CountSaveList[num] != null)
    			CountSaveList[num].addDelt(delt);
    	}
    		
    }
    public void setSetupRegist(int registADD, Integer[] valList) {
    	int len = valList.length;
    	for(int pos = 0; pos < len; pos++) {
    		// Value pos belongs to register registADD + pos, so five values from 63 fill 63–67;
    		// addresses without a case are ignored.
    		setSetupRegist(registADD + pos, valList[pos]);
    	}
    }
    //---------------------------------------------------------------------------------------------------------
    private boolean doSendAndWait(byte[] bcmd) {
    	// RTU frames go out unchanged, CRC included.
    	if(protocol == null || protocol.indexOf("TCP") < 0) {	//RTU
            adapt.doSend(bcmd);
            doWait();
            if(cmdWait != null && cmdWait.status == 1)
            	return true;
    		else
        		return false;
    	    
    	} else {	//TCP
	    	// An 8-byte RTU read (address, function, start, count, CRC) becomes 8 - 2 + 6 = 12
	    	// bytes with a length field of 6.
	    	byte[] b = new byte[bcmd.length  - 2 + 6];	//drop 2 byte CRC, add 6 byte header
	    	modbusSN++;
	    	b[0] = (byte)((modbusSN >> 8) & 0xFF);	//SN
	    	b[1] = (byte)(modbusSN & 0xFF);
	    	b[2] = 0x00;	//ProtocolType
	    	b[3] = 0x00;
	    	int len = bcmd.length - 2;
	    	b[4] = (byte)((len >> 8) & 0xFF);
	    	b[5] = (byte)(len & 0xFF);
	    	for(int i = 0; i < bcmd.length - 2; i++)	b[6+i] = bcmd[i];
	    	adapt.doSend(b);
	    	//waiting
	    	doWait();
	    	//send ok 
	    	if(cmdWait != null && cmdWait.status == 1)
	    		return true;
	    	else
	    		return false;
    	}
    }
    /**
     * Writes outNum as the register address, with 0xFF00 for on and 0x0000 for off; DOList follows
     * the echoed reply only when outNum is 16–23, through setDORegist.
     */
    public boolean doSetDO(int outNum, boolean isActive) {
    	//Set single DO
    	byte[] bcmd = Modbus.writePack(modbusDevId, 5, outNum, isActive?0xFF00:0x0000);
    	cmdWait = new CmdWait(5, outNum, cmdTimeout);
    	return doSendAndWait(bcmd);    	
    }    
    public boolean doSetDO(int ioVal) {
    	//Set DO
    	byte[] bcmd = Modbus.writePack(modbusDevId, 15, 16, 8, ioVal);
    	// The low 8 bits of ioVal are registers 16–23, and DOList is set here on success: 0x03
    	// turns on outputs 0 and 1.
    	cmdWait = new CmdWait(15, 16, cmdTimeout);
    	boolean st = doSendAndWait(bcmd); 
    	if(st) {	//OP OK.
    		setDORegistAll((byte)(ioVal & 0xFF));
    	}
    	return st;
    }
    public boolean doGetDigital(boolean isDO) { //DO or DI
    	byte[] bcmd = null;
    	if(isDO) {
	    	// The single value in the reply is unpacked by cmdWait.regAdd: 16 fills DOList and 0
	    	// fills DIList.
	    	bcmd = Modbus.readPack(modbusDevId, 1, 16, 8);	//DO
			cmdWait = new CmdWait(1, 16, cmdTimeout);
    	} else {
	    	bcmd = Modbus.readPack(modbusDevId, 1, 0, 8);	//DI
			cmdWait = new CmdWait(1, 0, cmdTimeout);
    	}
    	return doSendAndWait(bcmd);    	
    }   
    public boolean doGetAIAll() {
    	// Reads 8 registers from 0; only a reply with exactly 8 values marks this command done.
    	byte[] bcmd = Modbus.readPack(modbusDevId, 4, 0, 8);
    	cmdWait = new CmdWait(4, 0, cmdTimeout);
    	return doSendAndWait(bcmd);
    }
    
    private boolean isSearching = false;
    public boolean doGetSetupAll(boolean isSearch) {
    	AppIOProf ioProf = AppIOProf.sharedInstance();
    	isSearching = true;
    	// Search mode sends to 255 and uses the profile's search timeout instead of cmdTimeout;
    	// reads cover registers 63–67 either way.
    	byte[] bcmd = Modbus.readPack((isSearch? 255 : modbusDevId), 3, 63, 5);	//地址63~67
    	cmdWait = new CmdWait(3, 63, isSearch? ioProf.cmdSearchTimeout : cmdTimeout);
    	boolean state = doSendAndWait(bcmd);
    	isSearching = false;
    	return state;
    }
    public boolean doSetDevIdReportEn(boolean isEn, int devId) {
    	// devId goes in the high byte and the flag in the low byte: devId 2 with isEn true gives
    	// 0x0201.
    	int regVal = (((devId << 8)) & 0xFF00) | ((isEn? 0x01 : 0x00) & 0x00FF);
    	byte[] bcmd = Modbus.writePack(modbusDevId, 6, 63, regVal);	
    	cmdWait = new CmdWait(6, 63, cmdTimeout);
    	return doSendAndWait(bcmd);
    }
    public boolean doGetDevIdReportEn() {
    	byte[] bcmd = Modbus.writePack(modbusDevId, 3, 63, 0x0001);	
    	cmdWait = new CmdWait(3, 63, cmdTimeout);
    	return doSendAndWait(bcmd);
    }
    public boolean doSetBaudReportAddr(int baudrate, int reportAddr) {
    	int baud = Regists.baudToIdx(baudrate);
    	// The baud index goes in the low byte and the report address in the high byte, matching
    	// how setSetupRegist decodes register 64.
    	int regVal = (((reportAddr << 8)) & 0xFF00) | (baud & 0x00FF);
    	byte[] bcmd = Modbus.writePack(modbusDevId, 6, 64, regVal);	
    	cmdWait = new CmdWait(6, 64, cmdTimeout);
    	return doSendAndWait(bcmd);
    }
    public boolean doGetBaudReportAddr() {
    	byte[] bcmd = Modbus.writePack(modbusDevId, 3, 64, 0x0001);	
    	cmdWait = new CmdWait(3, 64, cmdTimeout);
    	return doSendAndWait(bcmd);
    }
    public boolean doGetVersion() {
    	byte[] bcmd = Modbus.readPack(modbusDevId, 3, 65, 1);	
    	cmdWait = new CmdWait(3, 65, cmdTimeout);
    	return doSendAndWait(bcmd);
    }
    /**
     * registADD is the raw register address, not a channel index; doSetCountInit supplies the 68 +
     * channel form.
     */
    public boolean doSetCounts(int registADD, int regValue) {   //原始寄存器
    	byte[] bcmd = Modbus.writePack(modbusDevId, 6, registADD, regValue);	
    	cmdWait = new CmdWait(6, registADD, cmdTimeout);
    	return doSendAndWait(bcmd);    	
    }
    public boolean doGetCounts() {
    	// setSetupRegist spreads the reply over registers 68 upward, updating each channel's count
    	// and increment.
    	byte[] bcmd = Modbus.readPack(modbusDevId, 3, 68, 8);	//地址68~75
    	cmdWait = new CmdWait(3, 68, cmdTimeout);
    	return doSendAndWait(bcmd);
    }
    
    
    public boolean doSetAIReport(int type, int reportSecond) {
    	// 0x42 and 0x43 are registers 66 and 67, the AI1 and AI2 report intervals; type 2 picks
    	// the second and any other type the first.
    	int registADD = 0x42;
    	if(type == 2) registADD = 0x43;
    	byte[] bcmd = Modbus.readPack(modbusDevId, 6, registADD, reportSecond);
    	cmdWait = new CmdWait(3, registADD, cmdTimeout);
    	return doSendAndWait(bcmd);    	
    }
    
    
    
//------------------------------------------------------------------------------------
    //Regists Read.
    public void didReceive(byte[] recv) {
    	// Null input is dropped, and the TCP branch also drops frames shorter than 8 bytes.
    	if(recv == null) return;
    	if(protocol != null && protocol.indexOf("TCP") >= 0) {
    		if(recv.length < 6 + 2) return;	//6 byte header, unit id and function code at least.
	    	//Convert recv[] to RTU mode.
	    	byte[] tmp = new byte[recv.length-6 + 2];
	    	for(int i = 0; i < tmp.length-2; i++) {
	    		tmp[i] = recv[i+6]; //Except 6 byte Protocol.
	    	}
	    	int crcCode = Modbus.crcCalculate(tmp, tmp.length - 2);
	    	tmp[tmp.length - 2] = (byte)(crcCode & 0xFF);	//Attach 2 byte CRC.
	    	tmp[tmp.length - 1] = (byte)((crcCode >> 8) & 0xFF);
	    	recv = tmp;
    	}
    	/**
    	 * RX有设备产生,属于被动查询类型: 
    	 * 		1: 寄存器内容查询命令的响应
    	 * 		2: 报警主动上报
    	 * autoRefresh : 此状态下不进行设备刷新(仍可接收被动上报)
    	 */
    	System.out.println("did received!");
    	// Frames are routed by address: those from modbusDevId answer commands, and function-5
    	// frames from reportAddr are DI reports; if both addresses are equal, the first branch
    	// takes them.
    	int stackAdd = Modbus.parseStatckAdd(recv);
    	int ctrCode = -1;
    	Integer[] vals = null;
    	// isSearching is set for every doGetSetupAll, not only broadcast searches. Any function-3
    	// reply with an address other than 255 during a setup read replaces modbusDevId, so the
    	// check below then passes; a report (function 4 or 5) does not.
    	if(isSearching && stackAdd != 255 && Modbus.parseCtrlCode(recv) == 3) modbusDevId = stackAdd;	//防止被广播ID接收命令
    	if(stackAdd == modbusDevId) {	//对方设备 ...
	    	ctrCode = Modbus.parseCtrlCode(recv);
	    	if(ctrCode == 1) {	//DO
	    		vals = Modbus.parseRegList(recv);
	    		//Parse 2 type ...
	    		if(vals!=null && vals.length == 1 && (cmdWait != null && cmdWait.ctrCode == 1)) {
	    			if(cmdWait.regAdd == 0) {	//DI input
	    				setDIRegistAll((byte)(vals[0] & 0xFF));
	    			} else if(cmdWait.regAdd == 16) {	//DO output
	    				setDORegistAll((byte)(vals[0] & 0xFF));
	    			}
	    		}
	    		// A function-1 reply marks the pending command done, whatever command it was.
	    		if(cmdWait != null) cmdWait.status = 1; //Ok
				fmAppIO.updateView();
	    	}
	    	else if(ctrCode == 3) {	//bulk read response.
	    		vals = Modbus.parseRegList(recv);
	    		//Parse 2 type ...
	    		if(vals!=null && vals.length == 1 && (cmdWait != null && cmdWait.ctrCode == 3)) {
	    			// A single register is stored at the address the command asked for; a block is
	    			// spread from that address upward.
	    			setSetupRegist(cmdWait.regAdd, vals[0]);	//设备事先知道返回的寄存器类型是什么.
	    		}
	    		else if(vals!=null && (cmdWait != null && cmdWait.ctrCode == 3)) {
	    			setSetupRegist(cmdWait.regAdd, vals);	//设备事先知道返回的寄存器类型是什么.
	    		}	    	
	    		if(cmdWait != null) cmdWait.status = 1; //Ok
				fmAppIO.updateView();
	    	}
	    	
	    	else if(ctrCode == 4) {   	//AI
	    		vals = Modbus.parseRegList(recv);
	    		//Parse 2 type ...	    		
	    		if(vals!=null && vals.length == 8) {
	    			setAIRegist(vals);
	    			// Only a pending function-4 command is completed; the 8 values are stored
	    			// either way.
	    			if(cmdWait != null && cmdWait.ctrCode == 4)
	    				cmdWait.status = 1;
	    		}
	    		else if(vals!=null && vals.length == 1) {
	    			// A single-value report is routed by whichever AI report interval is active;
	    			// with both at 0 it is discarded.
	    			if(ai1ReportInterval > 0) {
	    				AIList[0] = vals[0];
	    			} else if(ai2ReportInterval > 0){
	    				AIList[1] = vals[0];
	    			}
	    		}

	    		//call ui view update.
				fmAppIO.updateView();
	    	}	    	
	    	
	    	else if(ctrCode == 5) { //DO Clicked
	    		{	    	//Parse Regist address.
	    			// Function 5 from the device address is the echo of a single DO write; only
	    			// registers 16–23 change DOList.
	    			int registADD = Modbus.parseRegAdd(recv);
	    			//Parse Regist Value.
	    			int registValue = Modbus.parseRegValue(recv);
	    			setDORegist(registADD, registValue);
	    			//call ui view update.
	    			if(cmdWait != null) cmdWait.status = 1;
					fmAppIO.updateView();
	    		}
	    	}
	    	else if(ctrCode == 6) { //DEV ID REPORT EN SET
	    		// Function 6 and 15 replies only complete the command; no state is read from them
	    		// and the view is not redrawn.
	    		if(cmdWait != null) cmdWait.status = 1;
	    	}
	    	else if(ctrCode == 15) {
	    		if(cmdWait != null) cmdWait.status = 1;
	    	}
    	} else if(stackAdd == reportAddr) {	//Report Address.
	    	ctrCode = Modbus.parseCtrlCode(recv);	    	
	    	// Other functions from the report address are ignored.
	    	if(ctrCode == 5) { //DI report
	    		int registADD = Modbus.parseRegAdd(recv);
	    		//Parse Regist Value.
	    		int registValue = Modbus.parseRegValue(recv);
	    		setDIRegist(registADD, registValue);
	    		//call ui view update.
				fmAppIO.updateView();
	    	}
    	}
	    	
    }

    //---------------------------------------------------------------------------------------------------------    
    //Search devices............
	private boolean startSearch = false;
	/**
	 * for search control
	 * @param cb
	 */
	public void doSearch(final Callback cb) {
		// Rates are tried in this order, and the first that answers a setup read sent to address
		// 255 wins.
		final int[] bauds = { 115200,9600,2400,1200,4800,19200,38400,57600 };
		// Only serial adapters are scanned; any other kind reports false at once.
		if(adapt.type == 0) {	//UART
			final int oldBaud = baudrate;
			startSearch = true;
			// Clears the pending-command slot before the scan issues its own reads.
			cmdWait = null;
			Thread search = new Thread(()->{
				for(int i = 0; i < bauds.length; i++) {
					System.out.println("doSearch::TRY:"+bauds[i]);
					// A failed baud change stops the scan at once, restores the previous rate and
					// reports false.
					if(adapt.doChangeBaud(bauds[i]) == 0) {	//0 means OK
						// If the reply carries an address other than 255, didReceive has already
						// made it modbusDevId.
						if(doGetSetupAll(true)) {
							baudrate = bauds[i];
							startSearch = false;
							if(cb != null) {
								System.out.println("CB 1");
								cb.cb(true);
							}
							break;
						}
					} else {//failed, restore oldBaud
						baudrate = oldBaud;
						adapt.doChangeBaud(baudrate);
						startSearch = false;
						if(cb != null) {
							System.out.println("CB 2");
							cb.cb(false);
						}
						break;
					}
				}
				if(startSearch) {	//no rate answered: restore oldBaud
					baudrate = oldBaud;
					adapt.doChangeBaud(baudrate);
					startSearch = false;
					if(cb != null) cb.cb(false);
				}
			});
			// The scan runs on its own thread and calls cb from there, exactly once per scan when
			// cb is set.
			search.start();
		}
		else if(cb != null) {
			System.out.println("CB 3");
			cb.cb(false);
		}
	}


}
