/*
 * Single-method interface, so callers can pass a lambda taking the state.
 */
package iotservice.device.jcmd;

/**
 * Result of a JSON command to a module, called once: 0 on success, non-zero on failure or timeout.
 */
public interface JcmdCB {
	public void cb(int state);
}
