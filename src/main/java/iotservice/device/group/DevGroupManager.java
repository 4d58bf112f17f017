/*
 * Keeps the process-wide in-memory list of device groups and keeps it in step with a cloud HTTP
 * group service and with bridge commands. The HTTP calls (getGroupList, addGroup, delGroup,
 * editGroup) send JSON or a servicKey header and read an integer code from the reply. The bridge
 * calls (doDelGroup, doRecreateGroup, doEditGroup, doAddToGroup, doDelFromGroup) go through
 * IOTBridgeHelper and change local state only inside the asynchronous BridgeCB reply. Each cloud
 * or bridge call except getGroupList returns at once, doing nothing, unless
 * IOTBridgeHelper.hasGetGroupList is 1. The shared list has no locking.
 */
package iotservice.device.group;

import common.Callback;
import common.ServCID;

import iotservice.device.DevManager;
import iotservice.device.Device;
import iotservice.itf.IOTBridgeHelper;
import iotservice.itf.ItfHttp;
import iotservice.main.Prof;
import iotservice.protocol.BridgeCB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevGroupManager {
	
	/**
	 * Created eagerly, and getInstance always returns this one object, so groupList is shared by
	 * every caller.
	 */
	private static DevGroupManager instance = new DevGroupManager();
	/**
	 * Groups are found by linear scan; addGroup(long, ...) keeps gids unique, but getGroupList
	 * appends without checking.
	 */
	private  List<DevGroup> groupList = new ArrayList<DevGroup>();
	
	private  DevGroupManager(){}
	
	public static DevGroupManager getInstance(){
		return instance;
	}
	 
	 /**
	  * 根据groupservId、gid等參數添加新的組
	  * @param gid
	  * @param gservKey
	  * @param gName
	  * @param descript
	  * @param servId
	  */
	public void addGroup(long gid, String gservKey, String gName, String descript, int servId){
		// A gid already present makes the call a no-op, so the existing entry's key, name and
		// description are not replaced.
		DevGroup g = findByGid(gid);
		if(g != null)
			return;
		g = new DevGroup(gid, gservKey, gName, descript, servId);
		groupList.add(g);
	}
	
		
	public void delGroup(long gid){
		DevGroup g = findByGid(gid);
		if(g != null){
			// Removes only the first group with this gid and leaves device memberships alone,
			// unlike delGroup(int, long, String).
			groupList.remove(g);
		}
	}

    public DevGroup delServKey(String gservKey){
        // Returns the removed group so callers can clear device memberships by its gid; null when
        // no key matches.
        DevGroup g = findByServKey(gservKey);
        if(g != null){
            groupList.remove(g);
            return g;
        }
        return null;
    }

    public DevGroup findByGid(long gid){
		for(DevGroup g: groupList){
			if(g.getGid() == gid)
				return g;
		}
		return null;
	}

    public DevGroup findByServKey(String gservKey){
        for(DevGroup g: groupList){
            // equals is called on the stored key, so a null argument never matches, while a stored
            // null key throws NullPointerException.
            if(g.getGservKey().equals(gservKey))
                return g;
        }
        return null;
    }
	//返回组名列表
	public String[] getNameList(){
		// Names follow list order; an empty list gives an empty array, not null.
		String names[] = new String[groupList.size()];
		for(int i = 0; i < groupList.size(); i++){
			names[i] = groupList.get(i).getGname();
		}
		return names;
	}
	
	//根据groupId获取组名
	public String getGroupName(long gid){
		DevGroup g =  findByGid(gid);
		if(g != null)
			return g.getGname();
		// An unknown gid yields the empty string rather than null.
		return "";
	}

	/**
	 * 根据组名查找组
	 * @param name
	 * @return
	 */
	public DevGroup findGroupByName(String name){
		for(DevGroup g: groupList){
			// Exact, case-sensitive compare; when names repeat, the first group in the list wins.
			if(g.getGname().equals(name))
				return g;
		}
		return null;
	}

    public boolean addGroup(String name, String desc) {
		// Returns false before any network traffic until the group list flag is 1.
		if (IOTBridgeHelper.hasGetGroupList != 1)
			return false;
		try {
			Prof prof = Prof.sharedInstance();

			Map<String, String> headers = new HashMap<String, String>();
			// The service's iotServId goes in the servicKey header, as in getGroupList.
			headers.put("servicKey", prof.iotServId);
			String httpUrl = ItfHttp.HTTPURL + "/servGroup/addServGroup";
			JSONObject jsn = new JSONObject();
			jsn.put("groupName", name);
			jsn.put("description", desc);

			// Blocking POST; the reply must be a JSON object with an integer code, or the
			// JSONException path returns false.
			String recvAddGroup = ItfHttp.SendPost(httpUrl, jsn, headers);

			JSONObject jsonAdd = new JSONObject(recvAddGroup);
			int code = jsonAdd.getInt("code");
			// HTTP_SUCCESS is the success code checked by every servGroup call in this class.
			if (code == ServCID.HTTP_SUCCESS) {
				// A success reply without data still returns true, but nothing is added locally.
				if (jsonAdd.has("data")) {
					JSONObject jsnData = jsonAdd.getJSONObject("data");
					long gid = jsnData.getLong("groupId");
					String gsKey = jsnData.optString("serviceKey");
					String gName = jsnData.optString("groupName");
					// The description falls back from Descript to description to the desc
					// argument; e.g. no Descript and an empty description ends with desc.
					String descript = jsnData.optString("Descript");
					if (StringUtils.isBlank(descript)) {
						descript = jsnData.optString("description");
					}
					if (StringUtils.isBlank(descript)) {
						descript = desc;
					}
                    // groupId and servId are required: a missing one throws JSONException, so the
                    // method returns false although the server reported success.
                    int servId = jsnData.getInt("servId");
					// Goes through addGroup(long, ...), so a gid already held locally keeps its
					// old entry.
					DevGroupManager.getInstance().addGroup(gid, gsKey, gName, descript, servId);
				}
				return true;
			} else {
				// msg is read with getString, so a failure reply without msg throws and is caught,
				// still returning false.
				System.out.println("msg" + jsonAdd.getString("msg"));
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean delGroup(int servId, long groupId, String servKey){
		try{
			if(IOTBridgeHelper.hasGetGroupList != 1)
				return false;
			String url = "http://" + ItfHttp.HTTPURL + "/servGroup/deleteServGroup";
			JSONObject jsonCmd = new JSONObject();
            jsonCmd.put("servId", servId);
			jsonCmd.put("groupId", groupId);

			String delResponse = ItfHttp.SendPost(url, jsonCmd, null);
			JSONObject jsonDelRecv = new JSONObject(delResponse);
			int code = jsonDelRecv.getInt("code");
			if(code != ServCID.HTTP_SUCCESS){
				return false;
			}

			// The local group is found by servKey, not groupId; if none matches, the method still
			// returns true after the cloud deletion.
			DevGroup g = delServKey(servKey);
            if (g != null)
                DevManager.sharedInstance().delGroup(g.getGid());

			return true;
		}catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	public void doDelGroup(final String gservkey, final Callback cb){
		if(IOTBridgeHelper.hasGetGroupList != 1)
			return;
		// Returns before the reply arrives; the list and device memberships change only in the
		// callback.
		IOTBridgeHelper.doDelServKey(gservkey, new BridgeCB(){
			public void cb(int state, int cid, JSONObject jsnPara){
				// Only CID_DELSERVICE_RSP replies are handled. Other ids are ignored and cb is not
				// called.
				if(cid == ServCID.CID_DELSERVICE_RSP && state == ServCID.RC_SUCCESS){
					// Same local cleanup as delGroup(int, long, String): drop by key, then clear
					// members by the removed group's gid.
					DevGroup g = delServKey(gservkey);
                    if (g != null)
					    DevManager.sharedInstance().delGroup(g.getGid());
					if(cb != null)
						cb.cb(true);
				}else if(cid == ServCID.CID_DELSERVICE_RSP && state != ServCID.RC_SUCCESS){
					if(cb != null)
						cb.cb(false);
				}
			}
		});
	}
	public void doRecreateGroup(final String gname, final Callback cb){
		if(IOTBridgeHelper.hasGetGroupList != 1)
			return;
	     // An unknown name means nothing is sent and cb is never called.
	     DevGroup g = DevGroupManager.getInstance().findGroupByName(gname);
	     if (g != null) {
		IOTBridgeHelper.doRecreateGroup( g.getGservKey(),gname, new BridgeCB(){
			public void cb(int state, int cid, JSONObject jsnPara){
				if(cid == ServCID.CID_RECREATEGROUP_RSP && state == ServCID.RC_SUCCESS){
					if(jsnPara != null) {
						try {
							// The new key comes from ServKey, and the group is looked up by name
							// again at reply time, so a group renamed in between does not get the
							// new key.
							String gsKey = jsnPara.getString("ServKey");
							DevGroup g = DevGroupManager.getInstance().findGroupByName(gname);
							if (g != null)
								g.setGservKey(gsKey);
							if (cb != null) {
								cb.cb(true);
							}
                            // Returning here avoids the second cb(true) below.
                            return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Success with no payload, or with ServKey missing, still reports true and
					// leaves the old key in place.
					if(cb != null) {
						cb.cb(true);
					}

				}else if(cid == ServCID.CID_RECREATEGROUP_RSP && state != ServCID.RC_SUCCESS){
					if(cb != null)
						cb.cb(false);
				}
			}
		});
	}
}
	
	
	/**
	 * Loads every group for this service with a GET and appends each to groupList without clearing
	 * it or checking gids. Unlike the other cloud calls it does not check hasGetGroupList.
	 */
	public boolean getGroupList(){
				
		
		Prof prof = Prof.sharedInstance();

		Map<String, String> headers = new HashMap<String, String>();
        headers.put("servicKey", prof.iotServId);

		String httpUrl = ItfHttp.HTTPURL + "/servGroup/findAllByServicKey";
		String response = ItfHttp.doGet(httpUrl, headers);

		try{
			JSONObject jsonRecv = new JSONObject(response);
			int code = jsonRecv.getInt("code");
			if(code != ServCID.HTTP_SUCCESS){
				System.out.println("Failed to get GroupList!!"+jsonRecv.getString("msg"));
				return false;
			}
			JSONArray jsnList = jsonRecv.getJSONArray("data");
			// data is required (getJSONArray throws, giving false); an empty array returns true
			// with nothing added.
			if(jsnList != null && jsnList.length() > 0){
				for(int i = 0; i < jsnList.length(); i++){
					JSONObject jsnGroup = jsnList.getJSONObject(i);
					long gid = jsnGroup.getLong("groupId");
                    String gservKey = jsnGroup.getString("serviceKey");
					String gname = jsnGroup.getString("groupName");
                    // Every field is required here: a group missing one ends the loop with false,
                    // and groups appended before it stay in the list.
                    String descript = jsnGroup.getString("description");
                    int servId = jsnGroup.getInt("servId");
					groupList.add(new DevGroup(gid,gservKey,gname,descript,servId) );
				}
			}
		}catch(JSONException je){
			je.printStackTrace();
			return  false;
		}
		return true;
	}

    /**
     * Only reports the server's answer; the local DevGroup keeps its old name and description,
     * which doEditGroup changes instead.
     */
    public boolean editGroup(String groupName,String desc,Long gid){
        try{
        	if(IOTBridgeHelper.hasGetGroupList != 1)
   			 return false;
   		 	String url = "http://" + ItfHttp.HTTPURL + "/servGroup/editServGroup";
              JSONObject jsonCmd = new JSONObject();
            jsonCmd.put("groupId", gid);
   		  
   		    jsonCmd.put("groupName", groupName);
   	        jsonCmd.put("description",desc);
   	        
   		   	String editResponse = ItfHttp.SendPost(url, jsonCmd, null);
              JSONObject jsonEditRecv = new JSONObject(editResponse);
              int code = jsonEditRecv.getInt("code");
              if(code != ServCID.HTTP_SUCCESS){  
   		   		return false;
   		   	} 
   	
   		   	return true;
   		}catch (JSONException e) {
   			e.printStackTrace();
   			return false;
   		}
    	
    }

	public void doEditGroup(final Long gid,final String gservKey,final String gname, final String descript,final Callback cb){
		if(IOTBridgeHelper.hasGetGroupList != 1)
   			 return;
   		 	// Failure replies never call cb, so callers hear only of success.
   		 	IOTBridgeHelper.doEditGroup(gid,gservKey, gname, descript,new BridgeCB(){
						public void cb(int state, int cid, JSONObject jsnPara){
			   				// Local fields change only on CID_EDITGROUP_RSP with RC_SUCCESS, and only for
			   				// non-null arguments. The group is matched by the gservKey passed in.
			   				if(cid == ServCID.CID_EDITGROUP_RSP && state == ServCID.RC_SUCCESS){
			   					DevGroup g = findByServKey(gservKey);
			   							if(g != null){
			   								if(gname!=null){
			   								g.setGname(gname);
			   							}
			   								if(descript!=null){
			   									g.setDescript(descript);
			   								}
											// A non-null gid replaces the group's id, so later
											// findByGid calls need the new value.
											if(gid!=null){
												g.setGid(gid);
											}
			   							
			   					}
			   					if(cb != null)
			   						cb.cb(true);
			   				}
			   			}
   		  });
	}


	public void addDev(){
		
	}

	public void doAddToGroup(final long gid, final List<String> macList,final Callback cb){
		if(IOTBridgeHelper.hasGetGroupList != 1)
			return;
		IOTBridgeHelper.doAddToGroup(gid, macList, new BridgeCB(){
			public void cb(int state, int cid, JSONObject jsnPara){
				// On success each listed MAC found locally gets gid as its groupId. Unknown MACs are skipped.
				if(cid == ServCID.CID_GROUPADDDEV_RSP){
					if(state == ServCID.RC_SUCCESS && macList != null && macList.size() > 0){
						for(String mac: macList){
							Device dev = DevManager.sharedInstance().findDeviceByMac(mac);
							if(dev != null){
								// Membership is stored on Device.groupId; DevGroup keeps no member
								// list.
								dev.groupId = gid;
							}
						}
					}
					if(cb != null)
						cb.cb(state == ServCID.RC_SUCCESS);
				}
			}
		});
		
	}
	public void doDelFromGroup(final long gid, final List<String> macList,final Callback cb){
		if(IOTBridgeHelper.hasGetGroupList != 1)
			return;
		// Works like doAddToGroup, but on success each known MAC's groupId is reset to 0; gid is
		// only sent, not compared with a device's current group.
		IOTBridgeHelper.doDelFromGroup(gid, macList, new BridgeCB(){
			public void cb(int state, int cid, JSONObject jsnPara){
				if(cid == ServCID.CID_GROUPDELDEV_RSP){
					if(state == ServCID.RC_SUCCESS && macList != null && macList.size() > 0){
						for(String mac: macList){
							Device dev = DevManager.sharedInstance().findDeviceByMac(mac);
							if(dev != null){
								dev.groupId = 0L;
							}
						}
					}
					if(cb != null)
						cb.cb(state == ServCID.RC_SUCCESS);
				}
			}
		});		
	}
	
}
