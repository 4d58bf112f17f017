/*
 * Base of VCom and VThrough, whose constructors set type.
 */
package iotservice.device.vpath;

/**
 * A virtual path to a module: type 0 a virtual COM port, 1 a TCP pass-through.
 */
public class VPath {
	public int type;
}
