/*
 * A single-method callback, so a lambda can receive each bridge reply.
 */
package iotservice.protocol;

import org.json.JSONObject;

/**
 * Reply to a bridge request: its state (0 success), the reply's command id and its parameters.
 */
public interface BridgeCB {
	public void cb(int state, int cid, JSONObject jsnPara);
}
