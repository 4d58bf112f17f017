/*
 * Base dialog for device status views that refreshes itself once when a firmware upgrade should be
 * done. When the window opens, it checks the device's upgrade state. If an upgrade is still
 * running, it schedules one status query for the time at which the upgrade is expected to finish.
 * The query's callback calls the subclass's viewUpdate. Closing the window cancels a query that
 * has not fired yet.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.upgrade.DeviceUpgradeState;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;

public  abstract class BaseDlgStatus extends JDialog {

	private static final long serialVersionUID = 4048223668996762648L;
	
	private Device _device;
	/**
	 * The single pending status query, or null when none is scheduled.
	 */
	protected TimerTask retrieveStatusIfUpgradingTimerTask;
      
	public BaseDlgStatus(Rectangle bounds,String title, Device dev) {
		_device = dev;
		this.addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
			   startRetrieveStatusTimerIfUpgrading();
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
			}

			@Override
			public void windowClosing(WindowEvent e) {
			   // Cancels the pending query so it does not fire after the window has closed.
			   if (retrieveStatusIfUpgradingTimerTask != null)
			   {
				   retrieveStatusIfUpgradingTimerTask.cancel();
				   retrieveStatusIfUpgradingTimerTask = null;
			   }   
			}

			@Override
			public void windowClosed(WindowEvent e) {
			}

			@Override
			public void windowActivated(WindowEvent e) {
			}
		});
	}
	
	/**
	 * Called from the status callback, which runs on whatever thread doGetStatus uses rather than
	 * on the Swing event thread.
	 */
	public abstract void viewUpdate();
	
	public final void startRetrieveStatusTimerIfUpgrading()
	{
		// Any earlier task is cancelled first, so at most one query is pending per dialog even if
		// this is called again.
		if (retrieveStatusIfUpgradingTimerTask != null)
		{
			 retrieveStatusIfUpgradingTimerTask.cancel();
			 retrieveStatusIfUpgradingTimerTask = null;
		}   

		
		DeviceUpgradeState upgradeState = _device.getUpgradeState();
		// A null or finished state schedules nothing and leaves the field null.
		if (upgradeState != null && !upgradeState.isFinished())
		{
			 retrieveStatusIfUpgradingTimerTask = new TimerTask() {			
				public void run() {
					_device.doGetStatus(10000, new JcmdCB(){
						@Override
						public void cb(int status) {
							// The status code is ignored, so the view is redrawn whatever the
							// query reports.
							viewUpdate();
						}
				});
				}
			};

			Timer timer = new Timer();
			// One-shot schedule: the task runs once after willFinishInMills milliseconds, and only
			// the task, not this Timer, is kept for later cancellation.
			timer.schedule(retrieveStatusIfUpgradingTimerTask, upgradeState.willFinishInMills());
		}
	}
}
