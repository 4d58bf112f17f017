/*
 * Shows a small modal loading dialog centred on given bounds while background work runs, with a
 * timeout. showView replaces any earlier view, then starts two timers: one shows the dialog after
 * a short delay and one raises a timeout alert. hideView clears the shared toShow flag and cancels
 * both timers, so a finished task calls it to stop the pending show and the timeout. The single
 * dialog, the flag and both timers are static, so at most one waiting view is tracked at a time.
 */
package iotservice.ui;

import iotservice.main.Resource;

import java.awt.Rectangle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import util.Lang;

public class Waiting extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * The current dialog, kept so hideView can hide it.
	 */
	private static Waiting wait = null;
	
	public Waiting(Rectangle bounds){	
		
		int centx = (int)bounds.getCenterX();
		int centy = (int)bounds.getCenterY();
		int width = 124;
		int height = 124;
		
		setModal(true);

		JLayeredPane layeredPane = new JLayeredPane();
		add(layeredPane);
		
		/*透明图层*/
		{
			JPanel bgPanel = new JPanel();
			bgPanel.setBounds(0, 0, width, height);
			layeredPane.add(bgPanel);
		}
		
		/*主图层*/
		{
			JPanel mainPanel = new JPanel();
			mainPanel.setBounds(0, 0, width, height);
			mainPanel.setLayout(null);

			layeredPane.add(mainPanel);
				
			JLabel bgLabel = new JLabel("");
			bgLabel.setHorizontalAlignment(SwingConstants.CENTER);
			bgLabel.setIcon(new ImageIcon(Resource.resFold + "loading.gif"));
			bgLabel.setBounds(0, 0, width, height);
			
			mainPanel.add(bgLabel);
		}
		
		this.setBounds(centx - width/2, centy - height/2, width, height);
		this.setUndecorated(true);
	}
	
	
	/**
	 * True from showView until hideView; both timer tasks check it before acting, so a hide that
	 * comes first stops the show and the timeout alert.
	 */
	private static boolean toShow = false;
	
	private static Timer showTimer = new Timer();
	private static Timer timeoutTimer = new Timer();
	
	public static <T, V> void showView( final Rectangle bounds
									, final SwingWorker<T, V> backgroundWorker
									, int timeout
									, final JDialog dlg
									, String wm
									) {
		// Each call first hides the earlier view and cancels its timers, then creates a new dialog
		// and new timers.
		hideView();
		wait = new Waiting(bounds);
		wait.setUndecorated(true);
		toShow = true;
		//延时显示
		{
			showTimer = new Timer();
			// After 100 ms the worker is started, if given, and the dialog appears only if nothing
			// has hidden the view in the meantime.
			showTimer.schedule(new TimerTask() {
				public void run() {
					if(backgroundWorker != null){
						backgroundWorker.execute();
					}
					if(toShow){						
						wait.setVisible(true);					
					}
				}
			}, 100);
		}
		
		//超时处理
		{
			timeoutTimer = new Timer();
			// Runs after timeout ms: if the view is still meant to be shown, it hides the view,
			// shows a connection-timeout alert and hides the caller's dialog, if one was passed.
			timeoutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(toShow){
						Waiting.hideView();
						DlgAlert alert = new DlgAlert(bounds, 1, Lang.ALERTCONNTIMEOUT[Lang.lang], Lang.ALERTDOAGAIN[Lang.lang],null);
						alert.setVisible(true);
						if(dlg != null){
							dlg.setVisible(false);
						}
					}					
				}
			}, timeout);
		}
	}
	
	public static void showView( final Rectangle bounds
								, int timeout
								, final JDialog dlg
								, String wm
			) {
		showView(bounds, null, timeout,dlg, null);
	}
	
	public static void showView( final Rectangle bounds
			, int timeout
			, final JDialog dlg) {
		showView(bounds, null, timeout,dlg, null);
	}
	
	
	public static void showView( final Rectangle bounds
			, int timeout
	) {
		showView(bounds, null, timeout,null, null);
	}
	
	public static <T, V> void showView( final Rectangle bounds
			, final SwingWorker<T, V> backgroundWorker
			, int timeout
			, final JDialog dlg
	) {
		showView(bounds, backgroundWorker, timeout,dlg, null);
	}
	
	public static <T, V> void showView( final Rectangle bounds
			, final SwingWorker<T, V> backgroundWorker
			, int timeout
	) {
		showView(bounds, backgroundWorker, timeout,null, null);
	}
	
	
	/**
	 * Cancelled timers cannot be scheduled again, which is why showView creates new ones on each
	 * call.
	 */
	public static void hideView(){
		toShow = false;
		if(wait != null){			
			wait.setVisible(false);
		}
		
		if(showTimer != null){
			showTimer.cancel();	
		}
		if(timeoutTimer != null){
			timeoutTimer.cancel();
		}
		
	}

}
