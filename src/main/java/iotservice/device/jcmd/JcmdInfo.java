/*
 * Plain holder; Device sends the command under cid and ends the config-script command with
 * errCode.
 */
package iotservice.device.jcmd;

/**
 * A JSON command as sent or received: its command id, result code and JSON text.
 */
public class JcmdInfo {
	public int cid;
	public int errCode;
	public String json;

	public JcmdInfo(int cid, int errCode, String json) {
		this.cid = cid;
		this.errCode = errCode;
		this.json = json;
	}
}
