/*
 * Called at most once per dialog, after the dialog has been disposed.
 */
package iotservice.ui;

/**
 * Result of a DlgAlert: 1 when confirmed, 0 when cancelled or closed.
 */
public interface DlgAlertCB {
	public void cb(int state);
}
