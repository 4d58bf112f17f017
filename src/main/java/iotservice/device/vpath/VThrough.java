/*
 * Sets type 1 on construction, so VPath's type tells it apart from VCom.
 */
package iotservice.device.vpath;

/**
 * A TCP pass-through path: its connection type, the server port and the local port.
 */
public class VThrough extends VPath {
	public int connType;
	public int servPort;
	public int localPort;

	public VThrough() {
		type = 1;
	}
}
