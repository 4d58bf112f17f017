/*
 * Holds one device group's cloud-assigned id and service key, its name, free-text description and
 * service id, as a mutable bean that DevGroupManager keeps in its list and changes through the
 * setters.
 */
package iotservice.device.group;

public class DevGroup {
	
	private long gid; //云端生成groupID
	private String gname; //组名
	private String gservKey; //云端生成的密钥
	private String descript; //自定义描述
	private int servId; //服务ID
	public int getServId() {
		return servId;
	}
	public void setServId(int servId) {
		this.servId = servId;
	}
	public long getGid() {
		return gid;
	}
	public void setGid(long gid) {
		this.gid = gid;
	}
	public String getGname() {
		return gname;
	}
	public void setGname(String gname) {
		this.gname = gname;
	}
	public String getGservKey() {
		return gservKey;
	}
	public void setGservKey(String gservKey) {
		this.gservKey = gservKey;
	}
	public String getDescript() {
		return descript;
	}
	public void setDescript(String descript) {
		this.descript = descript;
	} 
	
	/**
	 * Arguments come as gid, gservKey, gname, descript, servId, which is not the field order, so
	 * callers must pass the key before the name.
	 */
	public DevGroup(long gid, String gservKey, String gname, String descript, int servId) {
		 super();
		 this.gid = gid;
		 this.gservKey = gservKey;
		 this.gname = gname;
		 this.descript = descript;
		 this.servId = servId;
	 }
	
	
	
}
