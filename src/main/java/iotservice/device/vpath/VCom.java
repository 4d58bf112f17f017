/*
 * Sets type 0 on construction, while VThrough sets 1, so callers tell paths apart by type.
 */
package iotservice.device.vpath;

/**
 * A virtual COM port path; comNo is the port number.
 */
public class VCom extends VPath {
	public int comNo;

	public VCom() {
		type = 0;
	}
}
