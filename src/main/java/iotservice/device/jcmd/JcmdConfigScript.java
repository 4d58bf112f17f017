/*
 * Builds and handles the JSON command pieces for reading and writing a device's config script
 * file. packGet and packSet wrap requests in JcmdInfo, and packSet adds the local file's length
 * and 32-bit checksum. parseSet handles the set reply by streaming the file to the device in
 * 512-byte chunks. parseGet schedules recvConfigScript, which waits for the device's chunks to
 * settle in its temp buffer, reassembles them, checks length and checksum, writes the file and
 * reports through didGetConfigScript. parseGetPara stores the device's parameter list as JSON
 * text.
 */
package iotservice.device.jcmd;

import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.itf.ItfManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class JcmdConfigScript {
	
	public static JcmdInfo packGet(Device dev){ //创建获取定制脚本piecejson cmd
		JcmdInfo info;
		int cid;
		JSONObject jsonCmd = new JSONObject();
		try{
			// dev is unused; the request carries only CID and JCMD.
			cid = 10013;
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);
			info = new JcmdInfo(cid, 0, jsonCmd.toString());
			return info;
			
		}catch(JSONException je){
			je.printStackTrace();
		}
		return null;
	}
	
	public static JcmdInfo packSet(Device dev){ //创建设置定制脚本piecejson cmd

		JcmdInfo info;
		int cid;
		boolean state = true;
		long checkSum = 0;
		int fileLen = 0;
		JSONObject jsonCmd = new JSONObject();
		//set config script pl is the config script info,not bin
		FileInputStream in = null;
		try{
			// With no script file name the header still goes out, with Length 0 and CheckSum 0.
			if(!EUtil.isBlank(dev.scriptFileName)){
				in = new FileInputStream(dev.scriptFileName);
				while(state){
					// The running sum is passed back into EUtil.checkSum32 on each read, and
					// fileLen adds readn, e.g. 512 + 512 + 276 = 1300 for a 1300-byte file.
					byte[] b = new byte[512];
					Arrays.fill(b, (byte)0);
					int readn = in.read(b);
					if(readn <= 0)
						break;
					checkSum = EUtil.checkSum32(b, readn, checkSum);
					fileLen += readn;
					
				}
				in.close();
			} else {
				checkSum = 0;
				fileLen = 0;
			}
			cid = 10015;
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);

			JSONObject jsonPL = new JSONObject();
			jsonPL.put("Length", fileLen);
			jsonPL.put("CheckSum", checkSum);
			
			jsonCmd.put("PL", jsonPL);
			info = new JcmdInfo(cid, 0, jsonCmd.toString());
			return info;
		}catch(JSONException je){
			je.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}	
	
	public static JcmdInfo parseGet(JcmdInfo info, Device dev, JSONObject jsonPL) throws JSONException{ //解析设备返回获取的设置定制脚本piecejson cmd
		
		// A blank file name sets errCode 1. A Length of 0 or less schedules nothing, so
		// didGetConfigScript is not called.
		if(!EUtil.isBlank(dev.scriptFileName)){
			final int length = jsonPL.getInt("Length");
			if(length > 0){
				final long checkSum = jsonPL.getLong("CheckSum");
				
				// Reassembly runs on a Timer thread after 100 ms, so this call returns at once.
				// Each reply creates a new Timer, cancelled once its task has run.
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					public void run(){
						recvConfigScript(dev, length, checkSum);
						timer.cancel();
					}
				}, 100);
			}
		}else
			info.errCode = 1;
		
		return info;
	}

	public static JcmdInfo parseGetPara(JcmdInfo info, Device dev, JSONObject jsonPL) throws JSONException { //解析设备返回获取的设备参数piecejson cmd

		JSONArray paraList = jsonPL.getJSONArray("ParaList");
		// Stored as JSON text, replacing any earlier value; a missing ParaList throws to the
		// caller.
		dev.flashPara = paraList.toString();
		return info;
	}
	
	public static JcmdInfo parseSet(JcmdInfo info, Device dev, JSONObject jsonPL){ //解析设备返回设置脚本的piecejson cmd

		// Only a null name skips sending.
		if(dev.scriptFileName == null)
			return info;
		ItfManager itfMan = ItfManager.sharedInstance();
		FileInputStream in = null;
		boolean state = true;
		int pos = 0;
		try{
			in = new FileInputStream(dev.scriptFileName);
			while(state){
				byte[] b = new byte[512];
				int readn = in.read(b);
				if(readn <= 0)
					break;
				if(!dev.isLocal){
					// remote chunks carry a 2-byte little-endian offset prefix
					byte[] data = new byte[readn + 2];
					// The offset keeps 16 bits: pos 1024 (0x0400) becomes bytes 0x00, 0x04, and
					// offsets past 65535 wrap.
					data[0] = (byte) (pos & 0xff);
					data[1] = (byte) ((pos & 0xff00)>>8);
					System.arraycopy(b, 0, data, 2, readn);
					pos += readn;
					// Remote sends pause 600 ms (GUart) or 100 ms (EW41B serial) before each
					// chunk, plus 100 ms after it; e.g. 10 chunks to a GUart device take about 7
					// s.
					if(DevType.isGUart(dev.status.productID)){
						EUtil.sleep(600);
					} else if(DevType.isEW41BSerial(dev.status.productID)){
						EUtil.sleep(100);
					}	
					itfMan.sendJcmd(data, dev);
					EUtil.sleep(100);
				}else{
					byte[] data = new byte[readn];
					System.arraycopy(b, 0, data, 0, readn);
					pos += readn;
					if(DevType.isEW41BSerial(dev.status.productID)){
						EUtil.sleep(70);
					}	
					itfMan.sendJcmd(data, dev);
					EUtil.sleep(100);
				}
				
			}
		}catch(FileNotFoundException fe){
			fe.printStackTrace();
		}catch(IOException ie){
			ie.printStackTrace();
		}finally{
			if(in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		// info comes back unchanged whatever happened; I/O errors are only printed.
		return info;
	}
	
	private static void recvConfigScript(Device dev, int length, long checkSum){
		int len = 0;
		int bufLen = 0;
		// wait until the temp buffer stops growing, at most about 10 seconds
		for(int loop = 0; loop < 10; loop++){
			len = bufLen;
			bufLen = dev.getTempBufferLen();
			// Stops once two readings one second apart are equal and non-zero; e.g. readings 0, 3,
			// 5, 5 break on the fourth pass, and an empty buffer runs all ten.
			if(len != 0 && len == bufLen)
				break;
			EUtil.sleep(1000);
		}

		ArrayList<byte[]> bList = dev.getTempBuffer();
		byte[] data = null;
		
		for(int i = 0; i < bList.size(); i++){
			byte[] bb = bList.get(i);
			if(!dev.isLocal){
				// Chunks shorter than the offset prefix are skipped.
				if(bb.length < 2)
					continue;
				// Low byte first, e.g. 0x00, 0x04 gives 1024; data grows to pos + blen, so chunks
				// can land in any order and a repeat overwrites the same range.
				int pos = ((bb[1] << 8) & 0xff00) | (bb[0] & 0x00ff);
				int blen = bb.length - 2;
				if(data == null || data.length < pos + blen){
					byte[] nd = new byte[pos + blen];
					if(data != null)
						System.arraycopy(data, 0, nd, 0, data.length);
					data = nd;
				}
				System.arraycopy(bb, 2, data, pos, blen);
			}else {
				int blen = bb.length;
				int dataLen = 0;
				byte[] nd = null;
				// Local chunks are appended in buffer order, copying the whole array each time.
				if(data == null){
					data = new byte[blen];	
				}else{
					dataLen = data.length;	
					nd = new byte[dataLen + blen];
					System.arraycopy(data, 0, nd, 0, dataLen);
					data = nd;
				}
				System.arraycopy(bb, 0, data, dataLen, blen);
				
			}
			
		}
		
		if(data != null && data.length > 0){
			System.out.println("****data length:" + data.length);
			long cs = EUtil.checkSum32(data, data.length, 0);
			// Masking keeps only the low 32 bits of the received value for the compare.
			checkSum = checkSum & 0xffffffffL;
			System.out.println("****cal cs:" + cs + ",recv checkSum:" + checkSum);
			// The file is saved only when both length and checksum match. Any mismatch, no data at
			// all, or a failed write reports 1.
			if(data.length == length && checkSum == cs){
				dev.didGetConfigScript(saveScriptCfg(data, dev.scriptFileName) ? 0 : 1);
				return;
			}
		}
		
		dev.didGetConfigScript(1);
	}
	
	/**
	 * Overwrites fileName with the reassembled bytes; returns true only when the write and close
	 * both succeed.
	 */
	private static boolean saveScriptCfg(byte[] data, String fileName){
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(fileName));
			out.write(data);
			out.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	


}
