/*
 * Plain holder filled from the Name and State of each socket in a status reply.
 */
package iotservice.device.setup;

/**
 * One socket's run state on a module.
 */
public class SockStatus {
	public String name = "";
	public String state = "";
}
