/*
 * Builds the right-click menu for the device table, wiring each item to the invoking FrameMain,
 * the shared DevManager or a dialog, and then hiding items named in the customer menu profile.
 * Some items are decided once while the menu is built: the log item depends on the device selected
 * at construction, and the P2P item on a profile flag. Three batch tools at the end walk all known
 * devices or a MAC list file on the calling thread. Two of them block on one shared semaphore so
 * that each device command finishes before the next starts.
 */
package iotservice.ui;

import iotservice.device.DevManager;
import iotservice.device.DevSerial;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.DeviceManCB;
import iotservice.device.jcmd.JcmdCB;
import iotservice.itf.IOTBridgeHelper;
import iotservice.main.CustMenu;
import iotservice.main.Prof;
import iotservice.protocol.BridgeCB;
import iotservice.ui.modbus.DlgModbus;
import iotservice.ui.stun.DlgStunTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.json.JSONObject;

import util.EUtil;
import util.Lang;
import util.MBFileWrite;
import util.MFileReadLine;
import util.ProfBatch;

public class PopMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;
    private JMenuItem menuUpgradeSelect;
    private JMenuItem mntmModbusSetup;

    private JMenuItem mntmCopyDeviceMac;

    private JMenuItem mntmDevTableFilter;

    private JMenuItem mntmRefresh;
    private JMenuItem mntmDeleteDevice;
    private JMenuItem mntmUpgradeAll;

    private JMenuItem mntmFsettingLocal;

    private JMenu mnApplication;
    private String devMac = null;  //当前选中的设备

	/**
	 * selectMac may be blank, in which case the log item is left out, and the Modbus and P2P
	 * actions do nothing until a MAC is set through setDevMac or setAppModbusEnable.
	 */
	public PopMenu(String selectMac) {
		devMac = selectMac;
		mntmCopyDeviceMac = new JMenuItem(Lang.COPYDEVICEMAC[Lang.lang]);
		mntmCopyDeviceMac.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Every action that casts getInvoker() assumes the menu was shown on a FrameMain;
				// any other invoker makes the cast throw ClassCastException.
				FrameMain frame = (FrameMain)getInvoker();
				frame.copyDeviceMac();
			}
		});
		
		mntmDeviceList = new JMenuItem(Lang.EXPORTDEVICELIST[Lang.lang]);
		mntmDeviceList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens in the data folder under the work home and offers only .csv files;
				// cancelling the chooser writes nothing.
				JFileChooser jfc = new JFileChooser();
				jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				
				String workHome = EUtil.getWorkHome();
				File dir = new File(workHome + "/data/");
				jfc.setCurrentDirectory(dir);
				
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						".csv", "csv");
				jfc.setFileFilter(filter);
				
				int state = jfc.showDialog(new JLabel(),
						Lang.SELECT[Lang.lang]);
				if (state == JFileChooser.APPROVE_OPTION) {
					File file = jfc.getSelectedFile();
					if (file != null) {
						String name = file.getAbsolutePath();
						
						// Forces a .csv extension: "/data/list.txt" becomes "/data/list.csv", and
						// "/data/list" becomes "/data/list.csv". Only a dot in the file name counts,
						// so "/my.dir/list" becomes "/my.dir/list.csv".
						int dot = name.lastIndexOf(".");
						if (dot > name.lastIndexOf(File.separator)) {
							name = name.substring(0, dot) + ".csv";
						}
						else {
							name = name + ".csv";
						}
						
						DevManager devMan = DevManager.sharedInstance();
						String listStr = devMan.getExportDeviceList();
						MBFileWrite mfw = new MBFileWrite();
						mfw.open(name);
						// Only for language index 1 are three fixed bytes written, and they go out
						// before the header so they start the file.
						if(Lang.lang==1){
						    byte[] b=new byte[3];
						    b[0]=(byte) 0xEF;
						    b[1]=(byte) 0xBB;
						    b[2]=(byte) 0xBF;
						    mfw.write(b);
						}
						// Header columns are joined with commas and the row ends with CRLF;
						// listStr is written directly after it, both as UTF-8.
						String strTitle = Lang.DEVTYPE[Lang.lang]
								+ ","
								+ Lang.MAC[Lang.lang]
								+ ","
								+ Lang.HOSTNAME[Lang.lang]
								+ ","
								+ Lang.IPADRESS[Lang.lang]
								+ ","
								+ Lang.POSITION[Lang.lang]
								+ ","
								+ Lang.Version[Lang.lang]
								+ "\r\n";
						mfw.write(strTitle, "utf-8");
						mfw.write(listStr, "utf-8");
						mfw.close();
					}
				}
			}
		});
		
		mntmDeleteDevice = new JMenuItem(Lang.DELETESELECTDEV[Lang.lang]);
		mntmDeleteDevice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FrameMain frame = (FrameMain)getInvoker();
				frame.deleteSelDevice();
			}
		});
		
		mntmRefresh = new JMenuItem(Lang.REFRESH[Lang.lang]);
		mntmRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((FrameMain)getInvoker()).refreshTable();
			}
		});

		mntmDevTableFilter = new JMenuItem(Lang.DEVTABLEFILTER[Lang.lang]);
		mntmDevTableFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// fm is captured by the listener, so the shared filter window reports to the frame
				// that opened this menu; each click replaces any listener set earlier.
				FrameMain fm = (FrameMain)getInvoker();
				// The window is the singleton, so repeated clicks reuse one window, and toFront
				// raises it if it is already open.
				FrameFilter frameFilter = FrameFilter.getInstance()
						.setOnFilterListener(new FrameFilter.OnFilterListener() {
							@Override
							public void onFilter(String toFilter) throws Throwable {
								fm.setTableFilter(toFilter);
							}
						});
				frameFilter.setVisible(true);
				frameFilter.toFront();
			}
		});
		
		add(mntmCopyDeviceMac);
		add(mntmRefresh);
		add(mntmDevTableFilter);
		add(mntmDeviceList);
		add(mntmDeleteDevice);
		
		this.addSeparator();
		
        menuUpgradeSelect = new JMenuItem(Lang.UPGRADESELECTED[Lang.lang]);
        menuUpgradeSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DlgAlert alert = new DlgAlert(getInvoker().getBounds(),
                        3,Lang.CONFIRM[Lang.lang],Lang.CONFIRMUPGRADESELECTFW[Lang.lang],new DlgAlertCB() {
                            @Override
                            public void cb(int state) {
                                // Only state 1 from the confirm dialog starts the upgrade; any
                                // other state does nothing.
                                if(state==1){
                                    FrameMain frame = (FrameMain) getInvoker();
                                    frame.doUpgradeSelected();
                                }
                            }
                        });
                alert.setVisible(true);
            }
        });
        add(menuUpgradeSelect);
        
        mntmUpgradeAll = new JMenuItem(Lang.UPGRADEALL[Lang.lang]);
        mntmUpgradeAll.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		DlgUpgradeSel dlg = new DlgUpgradeSel(getInvoker().getBounds());
        		dlg.setVisible(true);
        		// Nothing is upgraded unless the dialog's confirmed flag is set; the type and
        		// version chosen in it are passed on to FrameMain.
        		if (dlg.confirmed) {
        			FrameMain frame = (FrameMain)getInvoker();
        			frame.doUpgradeAll(dlg.devType,dlg.version);
        		}
        	}
        });
        add(mntmUpgradeAll);
        
        addSeparator();
        
        JMenuItem mntmUpgradeWebSelected = new JMenuItem(Lang.UPGRADEWEBSELECTED[Lang.lang]);
        mntmUpgradeWebSelected.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		DlgAlert alert = new DlgAlert(getInvoker().getBounds(),
        				3,Lang.CONFIRM[Lang.lang],Lang.CONFIRMUPGRADESELECTWEB[Lang.lang],new DlgAlertCB() {
        					@Override
        					public void cb(int state) {
        						if(state==1){
        							FrameMain frame = (FrameMain) getInvoker();
        							frame.doUpgradeWebSelected();
        						}
        					}
        				});
        		alert.setVisible(true);
        	}
        });
        add(mntmUpgradeWebSelected);
        
        mntmFsettingLocal = new JMenuItem(Lang.FSETTINGLOCAL[Lang.lang]);
        mntmFsettingLocal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DevManager devMan = DevManager.sharedInstance();
                devMan.doLocalFSetting();
            }
        });
        add(mntmFsettingLocal);
        JMenuItem mntmLoadNlog = new JMenuItem(Lang.LOADNLOG[Lang.lang]);
        mntmLoadNlog.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		FrameMain frame = (FrameMain)getInvoker();
        		DlgNLog dlg = new DlgNLog(frame.getBounds(),frame);
        		dlg.setVisible(true);
        	}
        });
        // The log item is added only when the MAC given at construction matches a known device
        // with a status whose product ID and software version pass DevType.nlogSupport; a later
        // setDevMac neither adds nor removes it.
        if(!EUtil.isBlank(devMac)) {
        	 DevManager devMan = DevManager.sharedInstance();
        	 Device dev = devMan.findDeviceByMac(devMac);
        	 if (dev != null && dev.status != null) {
        		 if (DevType.nlogSupport(dev.status.productID, dev.status.swVer)) {
        			 add(mntmLoadNlog);
        		 }
        	 }
        }
       
        
        
		JSeparator separator = new JSeparator();
		add(separator);
		
		mnApplication = new JMenu(Lang.APPLICATION[Lang.lang]);
		add(mnApplication);
		
		mntmModbusSetup = new JMenuItem(Lang.MODBUSSETUP[Lang.lang]);
		mntmModbusSetup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!EUtil.isBlank(devMac)) {
					DevManager devMan = DevManager.sharedInstance();
					Device dev = devMan.findDeviceByMac(devMac);
					if (dev != null) {
						FrameMain frame = (FrameMain)getInvoker();
						DlgModbus dlg = new DlgModbus(frame.getBounds(), dev);
						dlg.setVisible(true);
					}
				}
			}
		});
		// Starts disabled; setAppModbusEnable turns it on and sets the MAC whose device the Modbus
		// dialog opens for.
		mntmModbusSetup.setEnabled(false);
		mnApplication.add(mntmModbusSetup);
		// Checks that the selected MAC is a known device, but does not pass that device to the
		// dialog.
		JMenuItem menuStun = new JMenuItem("P2P Connect");
		menuStun.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!EUtil.isBlank(devMac)) {
					DevManager devMan = DevManager.sharedInstance();
					Device dev = devMan.findDeviceByMac(devMac);
					if (dev != null) {
						FrameMain frame = (FrameMain)getInvoker();
						DlgStunTool dlg = new DlgStunTool(frame.getBounds());
						dlg.setVisible(true);
					}
				}
			}
		});
		// Added only when the profile enables p2pVnetSupport, which is read once while the menu is
		// built.
		Prof prof = Prof.sharedInstance();
		if (prof.p2pVnetSupport) {
			mnApplication.add(menuStun);
		}
		
		JSeparator separator2 = new JSeparator();
		this.add(separator2);
		JMenu mnTools = new JMenu("临时工具");
		JMenuItem mntmBatchAdd = new JMenuItem("批量添加设备");
		mntmBatchAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PopMenu.this.batchAddDevice();
			}
		});
		mnTools.add(mntmBatchAdd);
		JMenuItem mntmBatchEdit = new JMenuItem("批量修改参数");
		mntmBatchEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PopMenu.this.batchEditDevice();
			}
		});
		mnTools.add(mntmBatchEdit);
		JMenuItem mntmBatchRestart = new JMenuItem("批量重启");
		mntmBatchRestart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PopMenu.this.batchRestartDevice();
			}
		});
		mnTools.add(mntmBatchRestart);
		this.add(mnTools);
		
		this.initCustomerMenu();
	}
	/**
	 * Each key in the customer profile's pop list hides one item; unknown keys are ignored and
	 * duplicates have no further effect. The export, web upgrade, log and tools items have no key,
	 * so they always stay visible.
	 */
	private void initCustomerMenu() {
		CustMenu cm = CustMenu.sharedInstance();
		for(int i=0;i<cm.pop.size();i++) {
			String item = cm.pop.get(i);
			if (item.equals("COPYMAC")) {
				mntmCopyDeviceMac.setVisible(false);
			}
			else if(item.equals("DEVFLIT")){
				mntmDevTableFilter.setVisible(false);
			}
			else if(item.equals("REFRESH")){
				mntmRefresh.setVisible(false);
			}
			else if(item.equals("DELDEV")){
				mntmDeleteDevice.setVisible(false);
			}
			else if(item.equals("UPGRADESELECT")){
				menuUpgradeSelect.setVisible(false);
			}
			else if(item.equals("UPGRADEALL")){
				mntmUpgradeAll.setVisible(false);
			}
			else if(item.equals("FSETTING")){
				mntmFsettingLocal.setVisible(false);
			}
			else if(item.equals("APPLICATION")){
				mnApplication.setVisible(false);
			}
		}
	}
	/**
	 * Besides enabling the Modbus item, this replaces devMac, which the Modbus and P2P actions
	 * read when clicked.
	 */
	public void setAppModbusEnable(boolean enable,String devMac) {
		this.devMac = devMac;
		mntmModbusSetup.setEnabled(enable);
	}
	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}
	
	/**
	 * The MACs are copied first and each device is looked up again, so a device removed in the
	 * meantime yields null and is skipped. Only online devices whose product ID or serial type is
	 * in the list are restarted, and their count is shown at the end.
	 */
	private void batchRestartDevice() {
		ArrayList<String> macList = new ArrayList<String>();
		DevManager devMan = DevManager.sharedInstance();
		devMan.deviceEach(new DeviceManCB() {
			@Override
			public boolean cb(Device dev) {
				macList.add(dev.status.mac);
				return true;
			}
		});
		int _4GNum = 0;
		for(int i=0;i<macList.size();i++) {
			Device dev = devMan.findDeviceByMac(macList.get(i));
			if (dev != null && dev.isOnline && (
					dev.status.productID.equals("HF9624") || 
					dev.status.productID.equals("EG45") || 
					dev.status.productID.equals("EG46") || 
					DevSerial.getSerialType(dev.status.productID).equals("EG46") ||
					dev.status.productID.equals("HF2421") || 
					DevSerial.getSerialType(dev.status.productID).equals("HF2421") ||
					dev.status.productID.equals("HF2421G") || 
					dev.status.productID.equals("HF8102") || 
					dev.status.productID.equals("HF8104") || 
					dev.status.productID.equals("HF8104G")
					)) {
				_4GNum++;
				// No callback is passed, so the result of each restart is not checked; the pause
				// after each one spaces out the commands.
				dev.doRestart(5000, null);
				EUtil.sleep(1000);
			}
		}
		
		
		String word = String.format("total 4G number:%d", _4GNum);
		DlgAlert dlg = new DlgAlert(this.getInvoker().getBounds(), 2, "提示", word, null);
		dlg.setVisible(true);
	}
	/**
	 * Uses the same device selection as batchRestartDevice. For each match it fetches the current
	 * config and waits for it, then edits only devices whose DNS differs from ProfBatch.newDns.
	 * For example, five matching online devices, two of them already on newDns, give
	 * "finished:2,Edit:3".
	 */
	private void batchEditDevice() {
		ArrayList<String> macList = new ArrayList<String>();
		DevManager devMan = DevManager.sharedInstance();
		devMan.deviceEach(new DeviceManCB() {
			@Override
			public boolean cb(Device dev) {
				macList.add(dev.status.mac);
				return true;
			}
		});
		
		int _4GNum = 0;
		int hasFinished = 0;  //已经修改参数设备的台数
		int editNum = 0;  //本次批处理修改参数设备的台数
		for(int i=0;i<macList.size();i++) {
			Device dev = devMan.findDeviceByMac(macList.get(i));
			if (dev != null && dev.isOnline && (
					dev.status.productID.equals("HF9624") || 
					dev.status.productID.equals("EG45") || 
					dev.status.productID.equals("EG46") || 
					DevSerial.getSerialType(dev.status.productID).equals("EG46") ||
					dev.status.productID.equals("HF2421") || 
					DevSerial.getSerialType(dev.status.productID).equals("HF2421") ||
					dev.status.productID.equals("HF2421G") ||
					dev.status.productID.equals("HF8102") || 
					dev.status.productID.equals("HF8104") || 
					dev.status.productID.equals("HF8104G")
					)) {
				_4GNum++;
				// Blocks until the get-config callback releases the semaphore, so dev.sysSetup is
				// refreshed before the DNS comparison below, unless the wait is interrupted.
				doGetConfig(dev);
				ProfBatch prof = ProfBatch.sharedInstance();
				if (dev.sysSetup.dns.equals(prof.newDns)) {
					hasFinished ++;
				}
				else {
					doEditDevice(dev);
					editNum ++;
				}
			}
		}
		
		String word = String.format("total 4G number:%d,finished:%d,Edit:%d", _4GNum,hasFinished,editNum);
		DlgAlert dlg = new DlgAlert(this.getInvoker().getBounds(), 2, "提示", word, null);
		dlg.setVisible(true);
	}
	/**
	 * Reads candidate MACs from ProfBatch.macFileName, keeps those not yet known to DevManager and
	 * sends them in groups of 10. With 23 new MACs, the groups are 10, 10 and then 3 at end of
	 * file; a full group was sent, so the second message appears. With 7 new MACs, they go out
	 * only at the end and state stays true.
	 */
	private void batchAddDevice() {
		ProfBatch prof = ProfBatch.sharedInstance();
		boolean state = true;
		ArrayList<String> macList = new ArrayList<String>();
		MFileReadLine mrl = new MFileReadLine();
		mrl.open(prof.macFileName);
		DevManager devMan = DevManager.sharedInstance();
		while(true) {
			String mac = readMac(mrl);
			if (mac == null) {
				doAddDevice(macList);
				break;
			}
			// An empty string marks a line that was read but did not qualify, so reading goes on;
			// null marks the end of input.
			if (mac.equals("")) {
				continue;
			}
			
			// A MAC already in DevManager is skipped; repeats within the file are not filtered, so
			// the same MAC may be queued twice.
			Device dev = devMan.findDeviceByMac(mac);
			if (dev == null) {
				macList.add(mac);
				if (macList.size() >= 10) {
					this.doAddDevice(macList);
					macList.clear();
					state = false;
				}
			}
		}
		mrl.close();
		
		// state is true only when no full group of 10 was sent inside the loop, whatever was sent
		// at the end.
		if (state) {
			DlgAlert dlg = new DlgAlert(this.getInvoker().getBounds(), 2, "提示", "设备添加已全部完成！", null);
			dlg.setVisible(true);
		}
		else {
			DlgAlert dlg = new DlgAlert(this.getInvoker().getBounds(), 2, "提示", "添加结束！", null);
			dlg.setVisible(true);
		}
	}

	/**
	 * Starts with no permits, so each doLock waits for a callback; doGetConfig and doEditDevice
	 * share it and run one at a time.
	 */
	private Semaphore semphore = new Semaphore(0);
	private JMenuItem mntmDeviceList;
	/**
	 * The callback only logs; the method does not wait for it but sleeps a fixed 5000 after each
	 * request. It is also called with an empty list when the file ends right after a full group.
	 */
	private void doAddDevice(ArrayList<String> macList) {
		IOTBridgeHelper.doAddDevice(macList, new BridgeCB() {
			@Override
			public void cb(int state, int cid, JSONObject jsnPara) {
				System.out.println("Add device Finished!");
			}
		});
		EUtil.sleep(5000);
	}
	/**
	 * The change is made on a clone, so dev keeps its old settings; the clone carrying the new DNS
	 * is sent as the config with a 20000 timeout, and the call waits for the callback.
	 */
	private void doEditDevice(Device dev) {
		ProfBatch prof = ProfBatch.sharedInstance();
		Device newDev = Device.clone(dev);
		newDev.sysSetup.dns = prof.newDns;
		dev.doSetConfig(20000,new JcmdCB() {
			@Override
			public void cb(int state) {
				doUnlock(semphore);
			}
		},newDev);
		doLock(semphore);
	}
	private void doGetConfig(Device dev) {
		dev.doGetConfig(20000, new JcmdCB() {
			@Override
			public void cb(int state) {
				doUnlock(semphore);
			}
		});
		doLock(semphore);
	}
	/**
	 * Returns null when EUtil.isBlank rejects the line, which the caller treats as end of file.
	 * Returns "" for a line that does not qualify, and otherwise returns the MAC from field 9. A
	 * line qualifies when it has at least 23 fields split on every comma, and, counting from zero,
	 * field 11 equals the literal below, field 15 contains "1.3" and field 22 is blank or equals
	 * the given key.
	 */
	private String readMac(MFileReadLine mrl) {
		String line = mrl.readLine();
		if(!EUtil.isBlank(line)) {
			String[] splits = line.split(",");
			if(splits.length >= 23) {
				String mac = this.strTrim(splits[9]);
				String online = this.strTrim(splits[11]);
				String version = this.strTrim(splits[15]);
				String serviceKey = this.strTrim(splits[22]);
				if(online.equals("b'1'") && (version.indexOf("1.3") >= 0) && 
						(EUtil.isBlank(serviceKey) || serviceKey.equals("YOUR_SERVICE_KEY"))) {
					return mac;
				}
			}
			return "";
		}
		else {
			return null;  //读文件结束
		}
	}
	/**
	 * Trims, then removes at most one double quote from each end, so ` "AC01" ` becomes AC01. A
	 * lone `"` becomes empty, and the length check keeps the second step from indexing into it.
	 */
	private String strTrim(String str) {
		str = str.trim();
		if(str.length() > 0 && str.charAt(0) == '"') {
			str = str.substring(1);
		}
		if(str.length() > 0 && str.charAt(str.length() - 1) == '"') {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	/**
	 * If interrupted, the stack trace is printed and the method returns without a permit, so the
	 * caller goes on before the callback has run.
	 */
	private void doLock(Semaphore sem) {
		try {
			sem.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Releases only when no permit is held, so permits never exceed one. A callback that fires
	 * before doLock leaves one permit, and the later acquire returns at once; a second callback
	 * for the same command adds nothing.
	 */
	private void doUnlock(Semaphore sem) {
		if(sem.availablePermits() <= 0) {
			sem.release();
		}
	}
}
