/*
 * Callback that an adapter uses to report changes of link state and received frames.
 */
package iotservice.app.io.adapt;

/**
 * Events of an I/O adapter: status 0 connected, 1 closed, 2 data received (in data).
 */
public interface ItfCB {
	public void cb(int status, byte[] data);
}
