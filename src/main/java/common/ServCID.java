/*
 * Integer constants only. The CID_ codes sit in numeric bands: 10010-10011, 20010-20113,
 * 22010-22028, 28010-28011 and 30000-30019. The RC_ codes are results, with zero for success and
 * negative values for failures. HTTP_SUCCESS is a separate success value that does not equal
 * RC_SUCCESS.
 */
package common;

public class ServCID {
	/**
	 * Most _RSP codes are the matching _REQ code plus one. For example, CID_GROUPADDDEV_REQ 30008
	 * pairs with _RSP 30009. Code that derives one from the other by adding one must not be used
	 * for the VPATHCONNECT codes.
	 */
	public static final int CID_DEVLOGIN_REQ = 10010;
	public static final int CID_DEVLOGIN_RSP = 10011;
	public static final int CID_SERVLOGIN_REQ = 20010;
	public static final int CID_SERVLOGIN_RSP = 20011;
	public static final int CID_HTTPLOGIN_REQ = 28010;
	public static final int CID_HTTPLOGIN_RSP = 28011;
	public static final int CID_GETDEVLIST_REQ = 20012;
	public static final int CID_GETDEVLIST_RSP = 20013;
	/**
	 * The V3 pair reuses the plain list pair's low digits, offset by 100 (20012 becomes 20112).
	 */
	public static final int CID_GETDEVLISTV3_REQ = 20112;
	public static final int CID_GETDEVLISTV3_RSP = 20113;  
	public static final int CID_ADDDEVICE_REQ = 20014;
	public static final int CID_ADDDEVICE_RSP = 20015;
	public static final int CID_DELDEVICE_REQ = 20016;
	public static final int CID_DELDEVICE_RSP = 20017;
	public static final int CID_EDITDEVICE_REQ = 20018;
	public static final int CID_EDITDEVICE_RSP = 20019;


	public static final int CID_GETVERLIST_REQ = 20020;
	public static final int CID_GETVERLIST_RSP = 20021;
	
	public static final int CID_DEVUPGRADE_REQ = 20022;
	public static final int CID_DEVUPGRADE_RSP = 20023;
	public static final int CID_DEVUPGRADE_TRANS = 20024;
	
	public static final int CID_DEVSTATEIND_REQ = 20026;
	public static final int CID_DEVSTATEIND_RSP = 20027;
	public static final int CID_LOGOUT_REQ = 20040;
	public static final int CID_LOGOUT_RSP = 20041;	
	
	/**
	 * These codes break the plus-one pattern. The _RSP value 22010 is below the _REQ value 22020,
	 * and _TRANS, _TRY and _TRYOK fill the gaps, so look each value up explicitly.
	 */
	public static final int CID_VPATHCONNECT_REQ = 22020;
	public static final int CID_VPATHCONNECT_TRANS = 22022;
	public static final int CID_VPATHCONNECT_RSP = 22010;	
	public static final int CID_VPATHCONNECT_CFM = 22011;
	public static final int CID_VPATHCONNECT_TRY = 22026;
	public static final int CID_VPATHCONNECT_TRYOK = 22028;
	public static final int CID_VPATHDELETE_REQ = 22024;
	public static final int CID_VPATHDELETE_RSP = 22025;
	public static final int CID_ADDGROUP_REQ = 30000;
	public static final int CID_ADDGROUP_RSP = 30001;
	public static final int CID_LISTGROUP_REQ = 30002;
	public static final int CID_LISTGROUP_RSP = 30003;
	public static final int CID_DELGROUP_REQ = 30004;
	public static final int CID_DELGROUP_RSP = 30005;
	public static final int CID_EDITGROUP_REQ = 30006;
	public static final int CID_EDITGROUP_RSP = 30007;
	public static final int CID_GROUPADDDEV_REQ = 30008;
	public static final int CID_GROUPADDDEV_RSP = 30009;
	public static final int CID_GROUPDELDEV_REQ = 30010;
	public static final int CID_GROUPDELDEV_RSP = 30011;
	public static final int CID_GROUPLISTDEV_REQ = 30012;
	public static final int CID_GROUPLISTDEV_RSP = 30013;
	public static final int CID_DELSERVICE_REQ = 30016;
	public static final int CID_DELSERVICE_RSP = 30017;
	public static final int CID_RECREATEGROUP_REQ = 30018;
	public static final int CID_RECREATEGROUP_RSP = 30019;
	
	/**
	 * Failures are negative, so a check of "result < 0" separates them from RC_SUCCESS. The
	 * specific ones run from -10001 to -10007, apart from the generic -1.
	 */
	public static final int RC_SUCCESS = 0;
	public static final int RC_FAILED = -1;
	public static final int RC_NODEV = -10001;
	public static final int RC_WRONGUSERID = -10002;
	public static final int RC_WRONGSID = -10003;
	public static final int RC_NOSERV = -10004;
	public static final int RC_NOUSERKEY = -10005;
	public static final int RC_WRONGGID = -10006; //..gid error
	public static final int RC_WRONGGPWD = -10007; //..group password error
	
	/**
	 * 10000, not 0, signals success here. Compare against the right success constant for the
	 * source of the code.
	 */
	public static final int HTTP_SUCCESS = 10000;
}
