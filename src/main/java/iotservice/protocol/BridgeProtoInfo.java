/*
 * A plain holder: the constructor stores the three values unchanged in public, mutable fields.
 */
package iotservice.protocol;

import org.json.JSONObject;

/**
 * The result of a bridge operation, as a BridgeCB receives it.
 */
public class BridgeProtoInfo {
	public int state;
	public int cid;
	public JSONObject para;

	public BridgeProtoInfo(int state, int cid, JSONObject para) {
		this.state = state;
		this.cid = cid;
		this.para = para;
	}
}
