/*
 * Records a sent Modbus request so that its reply can be matched by function code and register,
 * and its deadline checked against the current time.
 */
package iotservice.app.io.dev;

import util.EUtil;

/**
 * The Modbus request that waits for its reply: function code, register address, status (0
 * waiting, 1 ok, -1 failed) and the deadline in ms.
 */
public class CmdWait {
	public int ctrCode;
	public int regAdd;
	public int status = 0;
	public long time;

	public CmdWait(int ctrCode, int regAdd, int timeoutMs) {
		this.ctrCode = ctrCode;
		this.regAdd = regAdd;
		this.time = EUtil.getNowMillis() + timeoutMs;
	}
}
