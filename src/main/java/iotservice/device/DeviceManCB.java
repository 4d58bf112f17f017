/*
 * Single-method interface, so a lambda taking a Device and returning a boolean can be passed.
 */
package iotservice.device;

/**
 * Called for each device of a DevManager walk; returning false stops the walk.
 */
public interface DeviceManCB {
	public boolean cb(Device dev);
}
