/*
 * Maps device model strings to feature flags, limits, timeouts and picture names, and keeps a
 * shared registry of the newest firmware versions known for each model. Most queries compare the
 * type with the TYPE_ constants, and many also accept a type whose family, as returned by
 * DevSerial.getSerialType, is one of those constants. Some queries also require a firmware version
 * of at least a major.minor threshold, which checkVersion tests. The registry is the static
 * newVersions list: setNewVersion and setNewAppVer write it, and getNowVersion, getNowAppVer and
 * getNewGver read it. Every read goes through isLeagel, so only types that method accepts can be
 * found.
 */
package iotservice.device;

import common.ModuleVer;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

import util.EUtil;

/**
 * Every member is static and callers use DevType.method(...) directly. Each method spells out its
 * own list of models, and no list is shared, so a model that gains a feature has to be added to
 * each method concerned.
 */
@SuppressWarnings("resource")
public class DevType {
	/**
	 * File kinds used by getUpgradeTime and passed to ModuleVer.getOtherVer by getNewGver;
	 * getUpgradeTime compares APP exactly but GUART ignoring case.
	 */
	public static final String FILETYPE_APP = "APP";
	public static final String FILETYPE_WEB = "Web";
	public static final String FILETYPE_GUART = "GUART";
	/**
	 * Model identifiers as a device reports them. Most methods compare with equals, so case and
	 * punctuation must match exactly; only the timeout and buffer-size methods use
	 * equalsIgnoreCase for most of their tests.
	 */
	public static final String TYPE_G10 = "G10";
	public static final String TYPE_G11 = "G11";
	public static final String TYPE_HF2111A = "HF2111A";
	public static final String TYPE_G12 = "G12";
	public static final String TYPE_E10 = "E10";
	public static final String TYPE_EE10 = "EE10";
	public static final String TYPE_EE12 = "EE12";
	public static final String TYPE_EE11 = "EE11";
	public static final String TYPE_PE10 = "PE10";
	public static final String TYPE_PE11 = "PE11";
	public static final String TYPE_E20 = "E20";
	/**
	 * The hyphen is part of the value, so a reported type must carry it to match in isLeagel,
	 * maxSockClientNum, isFreeRTOS and getUpgradeTime.
	 */
	public static final String TYPE_E20_PIN = "E20-PIN";
	public static final String TYPE_EP10 = "EP10";
	public static final String TYPE_EP40 = "EP40";
	public static final String TYPE_EE20 = "EE20";
	public static final String TYPE_EE21 = "EE21";
	public static final String TYPE_E30 = "E30";
	public static final String TYPE_EP20 = "EP20";
	public static final String TYPE_EP20_PIN = "EP20-PIN";
	public static final String TYPE_HF5111A = "HF5111A";
	public static final String TYPE_HF5111B = "HF5111B";
	public static final String TYPE_HF5111S = "HF5111S";
	public static final String TYPE_HF2211 = "HF2211";
	public static final String TYPE_W10 = "W10";
	public static final String TYPE_HF2211S = "HF2211S";
	public static final String TYPE_HF2211A = "HF2211A";
	public static final String TYPE_W10A = "W10A";
	public static final String TYPE_HF2212B = "HF2212B";
	public static final String TYPE_HF2212BS = "HF2212BS";
	public static final String TYPE_PW20 = "PW20";
	public static final String TYPE_PW21 = "PW21";
	public static final String TYPE_PW20A = "PW20A";
	public static final String TYPE_PW21A = "PW21A";
	public static final String TYPE_HF9610 = "HF9610";
	public static final String TYPE_HF9610A = "HF9610A";
	public static final String TYPE_EW10 = "EW10";
	public static final String TYPE_EW12 = "EW12";
	public static final String TYPE_EW11 = "EW11";
	public static final String TYPE_PWA1 = "PWA1";
	public static final String TYPE_EW30B = "EW30B";
	public static final String TYPE_EW31B = "EW31B";
	public static final String TYPE_EW32B = "EW32B";
	public static final String TYPE_MW30B = "MW30B";
	public static final String TYPE_MW31B = "MW31B";
	public static final String TYPE_MW32B = "MW32B";
	public static final String TYPE_PW10 = "PW10";
	public static final String TYPE_PW11 = "PW11";
	public static final String TYPE_PW12 = "PW12";
	public static final String TYPE_PW41B = "PW41B";
	public static final String TYPE_PW40B = "PW40B";
	public static final String TYPE_EW42B = "EW42B";
	public static final String TYPE_EW41B = "EW41B";
	public static final String TYPE_PWB1 = "PWB1";
	public static final String TYPE_EW40B = "EW40B";
	public static final String TYPE_MW40B = "MW40B";
	public static final String TYPE_MW41B = "MW41B";
	public static final String TYPE_MW42B = "MW42B";
	public static final String TYPE_W70 = "W70";
	public static final String TYPE_W71 = "W71";
	public static final String TYPE_PW30B = "PW30B";
	public static final String TYPE_PW31 = "PW31";
	public static final String TYPE_PW31B = "PW31B";
	public static final String TYPE_W50 = "W50";
	public static final String TYPE_HF2212S = "HF2212S";
	public static final String TYPE_PW32B = "PW32B";
	public static final String TYPE_HF2111 = "HF2111";
	public static final String TYPE_EG10 = "EG10";
	public static final String TYPE_EG11 = "EG11";
	public static final String TYPE_PG10 = "PG10";
	public static final String TYPE_PG11 = "PG11";
	public static final String TYPE_HF2411 = "HF2411";
	public static final String TYPE_HF2611 = "HF2611";
	public static final String TYPE_G43 = "G43";
	public static final String TYPE_G43B = "G43B";
	public static final String TYPE_EG41 = "EG41";
	public static final String TYPE_EG40B = "EG40B";
	public static final String TYPE_EG41B = "EG41B";
	public static final String TYPE_EG42B = "EG42B";
	public static final String TYPE_MG40B = "MG40B";
	public static final String TYPE_MG41B = "MG41B";
	public static final String TYPE_MG42B = "MG42B";
	public static final String TYPE_HF2411B = "HF2411B";
	public static final String TYPE_PGB1 = "PGB1";
	public static final String TYPE_EG42 = "EG42";
	public static final String TYPE_PG40 = "PG40";
	public static final String TYPE_PG41 = "PG41";
	public static final String TYPE_PGA1 = "PGA1";
	public static final String TYPE_PG40B = "PG40B";
	public static final String TYPE_PG41B = "PG41B";
	public static final String TYPE_PG42B = "PG42B";
	public static final String TYPE_HF6408 = "HF6408";
	public static final String TYPE_HF6408B = "HF6408B";
	public static final String TYPE_HF2421 = "HF2421";
	public static final String TYPE_HF9606 = "HF9606";
	public static final String TYPE_HF9601 = "HF9601";
	public static final String TYPE_HF9606W = "HF9606W";
	public static final String TYPE_HF9606G = "HF9606G";
	public static final String TYPE_EG48 = "EG48";
	public static final String TYPE_EG49 = "EG49";
	public static final String TYPE_EG45 = "EG45";
	public static final String TYPE_EG46 = "EG46";
	public static final String TYPE_PG46 = "PG46";
	public static final String TYPE_PG45 = "PG45";
	public static final String TYPE_HF9624 = "HF9624";
	public static final String TYPE_HF2421G = "HF2421G";
	public static final String TYPE_HF8102 = "HF8102";
	public static final String TYPE_HF8103 = "HF8103";
	public static final String TYPE_HF8104 = "HF8104";
	public static final String TYPE_HF8104W = "HF8104W";
	public static final String TYPE_HF2421W = "HF2421W";
	public static final String TYPE_HF8104G = "HF8104G";
	public static final String TYPE_HF8104S = "HF8104S";
	public static final String TYPE_HF8104SG = "HF8104SG";
	public static final String TYPE_EG46B = "EG46B";
	public static final String TYPE_PG46B = "PG46B";
	public static final String TYPE_HF2321 = "HF2321";
	public static final String TYPE_HF9111 = "HF9111";
	public static final String TYPE_HF5122 = "HF5122";
	public static final String TYPE_HF5122A = "HF5122A";
	public static final String TYPE_HF2221 = "HF2221";
	public static final String TYPE_W20 = "W20";
	public static final String TYPE_HF2221A = "HF2221A";
	public static final String TYPE_W20A = "W20A";
	public static final String TYPE_HF5142A = "HF5142A";
	public static final String TYPE_HF5142B = "HF5142B";
	public static final String TYPE_HF5182 = "HF5182";
	public static final String TYPE_HF6208 = "HF6208";
	public static final String TYPE_HF6208A = "HF6208A";
	public static final String TYPE_HF6508 = "HF6508";
	public static final String TYPE_W30 = "W30";
	public static final String TYPE_W31 = "W31";
	public static final String TYPE_MG40A = "MG40A";
	public static final String TYPE_MG41A = "MG41A";
	public static final String TYPE_MG41 = "MG41";
	public static final String TYPE_MG42A = "MG42A";
	public static final String TYPE_MG45B = "MG45B";
	public static final String TYPE_MG46B = "MG46B";
	public static final String TYPE_PG48 = "PG48";
	public static final String TYPE_PG49 = "PG49";
	
	/**
	 * Customer-id markers rather than model names: pictureFile searches custId for them as
	 * substrings, so a custId containing these digits anywhere is matched.
	 */
	public static final String TYPE_CUST6108 = "6108";
	public static final String TYPE_CUST6208 = "6208";
	public static final String TYPE_CUST6508 = "6508";
	public static final String TYPE_CUST6008 = "6008";
	
	/**
	 * Exact strings for isSupportVpn, written as literals rather than the TYPE_ constants. No
	 * DevSerial family lookup is made against this list, so a type must appear here itself to
	 * qualify.
	 */
	private static final String[] TYPES_VPN_SUPPORTED = 
		{"EG48", "EG49", "HF2321", "HF2421", "HF2421G", "HF8102", "HF8103", "HF8104", "HF8104G",
		"HF8104S", "HF8104SG", "HF8104W", "HF2421W", "HF9606", "HF9606G", "HF9606W", "HF9624", "PG48", "PG49"};

	/**
	 * Registry of the latest known firmware per module type. setNewVersion and setNewAppVer keep
	 * one entry per type that isLeagel accepts. It is a public, plain ArrayList that the static
	 * methods below read and write without any locking.
	 */
	public static ArrayList<ModuleVer> newVersions = new ArrayList<ModuleVer>();

	/**
	 * Each pair is the major and minor part handed to checkVersion. For example, 1 and 34 admits
	 * 1.34, 1.40 and 2.0 but not 1.33.
	 */
	private static final int VERCH_PROTO2_1_E30 = 1;
	private static final int VERCH_PROTO2_2_E30 = 34;
	private static final int VERCH_PROTO2_1_HF2211 = 1;
	private static final int VERCH_PROTO2_2_HF2211 = 34;
	private static final int VERCH_PROTO2_1_HF2411 = 1;// HF2411
	private static final int VERCH_PROTO2_2_HF2411 = 1;// HF2411
	private static final int VERCH_PROTO2_1_HF2611 = 1;// HF2611
	private static final int VERCH_PROTO2_2_HF2611 = 1;// HF2611
	private static final int VERCH_PROTO2_1_G10 = 1;// G10一代实现协议升级2教程1.06版本
	/**
	 * The G10 family threshold in SockProto2Support is 1.6, so 1.5 fails and 1.6 or 1.10 passes.
	 */
	private static final int VERCH_PROTO2_2_G10 = 6;
	/**
	 * This 1.61 threshold is also reused by gnssSupport and isSupportMqtt, so changing it moves
	 * those features as well.
	 */
	private static final int VERCH_PROTO2_1_HF2421 = 1;
	private static final int VERCH_PROTO2_2_HF2421 = 61;
	private static final int VERCH_PROTO2_1_EW11 = 1;
	private static final int VERCH_PROTO2_2_EW11 = 41;
	private static final int VERCH_PROTO2_1_HF5111A = 1;
	private static final int VERCH_PROTO2_2_HF5111A = 36;
	/**
	 * Major 2, minor 1: nlogSupport needs 2.1 or later, so every 1.x version fails whatever its
	 * minor part.
	 */
	private static final int VERCH_NLOG_1_HF2411 = 2;
	private static final int VERCH_NLOG_2_HF2411 = 1;
	/**
	 * vpTagSupport uses this pair for the G10 and EG10 family: 1.8 or later.
	 */
	private static final int VERCH_VPTAG_1_HF2111 = 1;
	private static final int VERCH_VPTAG_2_HF2111 = 8;
	/**
	 * supportHighThroughPut uses 1.62 for the HF2421-like group and 1.35 for the HF2211-like
	 * group.
	 */
	private static final int VERCH_HIGHTHROUGHPUT_1_HF2421 = 1;
	private static final int VERCH_HIGHTHROUGHPUT_2_HF2421 = 62;
	private static final int VERCH_HIGHTHROUGHPUT_1_HF2211 = 1;
	private static final int VERCH_HIGHTHROUGHPUT_2_HF2211 = 35;
	/**
	 * WIFISTA, OUTRULE and QOS all require 1.64. They are separate constants, so changing one
	 * moves only its own feature.
	 */
	private static final int VERCH_WIFISTA_1_HF2421 = 1;
	private static final int VERCH_WIFISTA_2_HF2421 = 64;
	private static final int VERCH_OUTRULE_1_HF2421 = 1;
	private static final int VERCH_OUTRULE_2_HF2421 = 64;
	private static final int VERCH_QOS_1_HF2421 = 1;
	private static final int VERCH_QOS_2_HF2421 = 64;

	// True when the "major.minor" prefix of version is at least verch_1.verch_2
	private static boolean checkVersion(String version, int verch_1, int verch_2) {
		// Splits on literal dots, since the regex escapes the dot. A version with no dot yields
		// one part and returns false, and parts after the second are ignored, so 1.64.9 compares
		// as 1.64. Major and minor parts are compared as the ints EUtil.strToi returns, not as
		// text: against 1 and 61, 2.0 passes on the major part, 1.61 passes on an equal major and
		// minor, and 1.7 fails because 7 is below 61.
		String[] splits = version.split("\\.");
		if (splits.length >= 2) {
			int ver_1 = EUtil.strToi(splits[0]);
			int ver_2 = EUtil.strToi(splits[1]);
			// A higher major part wins regardless of the minor part, so 2.0 beats a 1.64
			// threshold.
			if (ver_1 > verch_1) {
				return true;
			} else if (ver_1 == verch_1 && ver_2 >= verch_2) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Only the exact HF2611 string qualifies; no DevSerial family lookup is done.
	 */
	public static boolean isNBSerial(String type) {
		if (type.equals(DevType.TYPE_HF2611)) {
			return true;
		}
		return false;
	}

	public static boolean isPLCSerial(String type) {
		return false;
	}

	public static boolean supportVnet(String type, String version) {
		if (type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2421)
				|| type.equals(DevType.TYPE_HF8104)
				|| type.equals(DevType.TYPE_HF8102)) {
			return true;
		}
		return true;
	}

	/**
	 * HF2421 models, types whose DevSerial family is HF2421, and the HF8104 and HF8102 all need
	 * firmware 1.64 or later; every other type is false. For example, an HF8102 on 1.63 fails the
	 * version check and returns false without trying any other rule.
	 */
	public static boolean supportQos(String type, String version) {
		if (type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2421)
				|| type.equals(DevType.TYPE_HF8104)
				|| type.equals(DevType.TYPE_HF8102)) {
			if (DevType.checkVersion(version, VERCH_QOS_1_HF2421, VERCH_QOS_2_HF2421)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Groups are tried in order, and a group whose version check fails does not return. The type
	 * then falls through to the later groups and ends false unless one of them also lists it. For
	 * example, HF2421 on 1.62 passes the first group, while HF2211 on 1.34 fails the second
	 * group's 1.35 check.
	 */
	public static boolean supportHighThroughPut(String type, String version) {
		if (type.equals(DevType.TYPE_HF8104)
				|| type.equals(DevType.TYPE_HF8102)
				|| type.equals(DevType.TYPE_EG45)
				|| type.equals(DevType.TYPE_EG46)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG46)
				|| type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2421)
				|| type.equals(DevType.TYPE_HF2421G)) {
			if (DevType.checkVersion(version, VERCH_HIGHTHROUGHPUT_1_HF2421,
					VERCH_HIGHTHROUGHPUT_2_HF2421)) {
				return true;
			}
		}
		if (type.equals(DevType.TYPE_HF6208)
				|| type.equals(DevType.TYPE_HF5122)
				|| type.equals(DevType.TYPE_HF5122A)
				|| type.equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2221)) {
			if (DevType.checkVersion(version, VERCH_HIGHTHROUGHPUT_1_HF2211,
					VERCH_HIGHTHROUGHPUT_2_HF2211)) {
				return true;
			}
		}
		// These three models are accepted whatever their version string.
		if (type.equals(DevType.TYPE_HF9610)
				|| type.equals(DevType.TYPE_HF9610A)
				|| type.equals(DevType.TYPE_HF9624)) {
			return true;
		}
		// This group, including types whose DevSerial family is EW10, is accepted without a
		// version check.
		if (type.equals(DevType.TYPE_EW10)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EW10)
				|| type.equals(DevType.TYPE_EW11)
				|| type.equals(DevType.TYPE_PWA1)
				|| type.equals(DevType.TYPE_W30)
				|| type.equals(DevType.TYPE_W31)) {
			return true;
		}
		return false;
	}

	/**
	 * There are two groups with their own thresholds. The HF2411/EG41 family needs 1.1 or later,
	 * reusing the PROTO2 HF2411 constants, and the G10/EG10 family needs 1.8. For example, a G12
	 * on 1.7 fails the second check and returns false.
	 */
	public static boolean vpTagSupport(String type, String version) {
		if (type.equals(DevType.TYPE_HF2611) ||
				type.equals(DevType.TYPE_HF2411)
				|| type.equals(DevType.TYPE_G43)
				|| type.equals(DevType.TYPE_G43B)
				|| type.equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_EG40B)
				|| type.equals(DevType.TYPE_EG41B)
				|| type.equals(DevType.TYPE_EG42B)
				|| type.equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_MG41B)
				|| type.equals(DevType.TYPE_MG42B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_HF6408)
				|| type.equals(DevType.TYPE_HF6408B)) {
			if (DevType.checkVersion(version, VERCH_PROTO2_1_HF2411,
					VERCH_PROTO2_2_HF2411)) {
				return true;
			}
		}

		if (type.equals(DevType.TYPE_HF2111A)
				|| type.equals(DevType.TYPE_EG10)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG10)
				|| type.equals(DevType.TYPE_EG11)
				|| type.equals(DevType.TYPE_G10)
				|| type.equals(DevType.TYPE_G11)
				|| type.equals(DevType.TYPE_G12)) {
			if (DevType.checkVersion(version, VERCH_VPTAG_1_HF2111,
					VERCH_VPTAG_2_HF2111)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each group checks its own threshold and falls through on failure, so the result is true as
	 * soon as one group both lists the type and passes its version check. Several models, such as
	 * EG10 or HF2211, appear in only one group here, so their threshold alone decides the result.
	 */
	public static boolean SockProto2Support(String type, String version) {
		if (type.equals(DevType.TYPE_HF6508) || type.equals(DevType.TYPE_E30)
				|| type.equals(DevType.TYPE_HF5111S)
				|| type.equals(DevType.TYPE_HF5111B)
				|| type.equals(DevType.TYPE_E10) || type.equals(DevType.TYPE_E20)
				|| type.equals(DevType.TYPE_EE10)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EE10)
				|| type.equals(DevType.TYPE_EE11)
				|| type.equals(DevType.TYPE_HF5142B)) {
			// The E30 family needs 1.34 or later; 1.33 falls through to the remaining groups.
			if (DevType.checkVersion(version, VERCH_PROTO2_1_E30,
					VERCH_PROTO2_2_E30)) {
				return true;
			}
		}

		if (type.equals(DevType.TYPE_HF2411)
				|| type.equals(DevType.TYPE_G43)
				|| type.equals(DevType.TYPE_G43B)
				|| type.equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_EG40B)
				|| type.equals(DevType.TYPE_EG41B)
				|| type.equals(DevType.TYPE_EG42B)
				|| type.equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_MG41B)
				|| type.equals(DevType.TYPE_MG42B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_HF6408)
				|| type.equals(DevType.TYPE_HF6408B)) {
			// This family needs 1.1 or later, so only versions below 1.1, or ones without a dot,
			// fall through.
			if (DevType.checkVersion(version, VERCH_PROTO2_1_HF2411,
					VERCH_PROTO2_2_HF2411)) {
				return true;
			}
		}

		if (type.equals(DevType.TYPE_HF2611)) {
			// HF2611 has its own pair of constants, currently also 1.1.
			if (DevType.checkVersion(version, VERCH_PROTO2_1_HF2611,
					VERCH_PROTO2_2_HF2611)) {
				return true;
			}
		}

		if (type.equals(DevType.TYPE_G10) || type.equals(DevType.TYPE_G11)
				|| type.equals(DevType.TYPE_G12)
				|| type.equals(DevType.TYPE_EG10)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG10)
				|| type.equals(DevType.TYPE_EG11)
				|| type.equals(DevType.TYPE_HF2111A)) {
			// The G10/EG10 family needs 1.6. Because minor parts compare as numbers, 1.10 passes.
			if (DevType.checkVersion(version, VERCH_PROTO2_1_G10,
					VERCH_PROTO2_2_G10)) {
				return true;
			}
		}

		if (type.equals(DevType.TYPE_HF9610)
				|| type.equals(DevType.TYPE_HF9610A)
				|| type.equals(DevType.TYPE_HF6208)
				|| type.equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2221)
				|| type.equals(DevType.TYPE_HF5122A)
				|| type.equals(DevType.TYPE_HF5122)) {
			// The HF2211/HF9610/HF5122 group needs 1.34, the same figure as the E30 group but from
			// separate constants.
			if (DevType.checkVersion(version, VERCH_PROTO2_1_HF2211,
					VERCH_PROTO2_2_HF2211)) {
				return true;
			}
		}

		if (type.equals(DevType.TYPE_HF9624) || type.equals(DevType.TYPE_EG45)
				|| type.equals(DevType.TYPE_EG46) || DevSerial.getSerialType(type).equals(DevType.TYPE_EG46)
				|| type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2421)
				|| type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_HF8104)
				|| type.equals(DevType.TYPE_HF8102)
				|| type.equals(DevType.TYPE_HF8104W)
				|| type.equals(DevType.TYPE_HF2421W)
				|| type.equals(DevType.TYPE_HF8104G)) {
			// Literal 1 and 1 instead of a named pair: this router group accepts 1.1 and later.
			if (DevType.checkVersion(version, 1, 1)) {
				return true;
			}
		}
		if (type.equals(DevType.TYPE_EW11)
				|| type.equals(DevType.TYPE_PWA1)
				|| type.equals(DevType.TYPE_EW10)
				|| type.equals(DevType.TYPE_W30)
				|| type.equals(DevType.TYPE_W31)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EW10)
				) {
			// The EW10/EW11 group needs 1.41 or later.
			if (DevType.checkVersion(version, VERCH_PROTO2_1_EW11,
					VERCH_PROTO2_2_EW11)) {
				return true;
			}
		}

		// HF5111A and the EP models need 1.36 or later.
		if (type.equals(DevType.TYPE_HF5111A)
				|| type.equals(DevType.TYPE_EP40)
				|| type.equals(DevType.TYPE_EP10)
				|| type.equals(DevType.TYPE_EP20)) {
			if (DevType.checkVersion(version, VERCH_PROTO2_1_HF5111A,
					VERCH_PROTO2_2_HF5111A)) {
				return true;
			}
		}
		// EG46 is accepted here whatever its version, so the 1.1 check in the router group above
		// decides the outcome only for that group's other models.
		if (type.equals(DevType.TYPE_EG46)) {
			return true;

		}
		return false;
	}

	/**
	 * Because && binds tighter than ||, the HF2611 test stands alone and returns true for any
	 * version. The parenthesised family must also pass checkVersion against 2.1. For example,
	 * HF2611 on 1.0 is true and HF2411 on 1.9 is false.
	 */
	public static boolean nlogSupport(String type, String version) {
		if (type.equals(DevType.TYPE_HF2611) || (type.equals(DevType.TYPE_HF2411)
				|| type.equals(DevType.TYPE_G43)
				|| type.equals(DevType.TYPE_G43B)
				|| type.equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_EG40B)
				|| type.equals(DevType.TYPE_EG41B)
				|| type.equals(DevType.TYPE_EG42B)
				|| type.equals(DevType.TYPE_MG41B)
				|| type.equals(DevType.TYPE_MG42B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_HF6408)
				|| type.equals(DevType.TYPE_HF6408B))
				&& DevType.checkVersion(version, VERCH_NLOG_1_HF2411,
						VERCH_NLOG_2_HF2411)) {
			return true;
		}
		return false;
	}

	/**
	 * Version-free: the HF2411/EG41 family, including types whose DevSerial family is one of the
	 * listed EG or MG models, returns true. smsSupport and apnSupport test the same list, and
	 * gpsSupport and isGPort extend it.
	 */
	public static boolean WdapSupport(String type) {
		if (type.equals(DevType.TYPE_HF2411) || type.equals(DevType.TYPE_G43)
				|| type.equals(DevType.TYPE_G43B)
				|| type.equals(DevType.TYPE_EG41)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_EG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG40B)
				|| type.equals(DevType.TYPE_EG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41B)
				|| type.equals(DevType.TYPE_EG42B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG42B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_MG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG41B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_HF6408)
				|| type.equals(DevType.TYPE_HF6408B))
		{
			return true;
		}
		return false;
	}

	/**
	 * The list is inverted: HF2611 and the G10/EG10 family return false, and every other string,
	 * including types this class does not define, returns true.
	 */
	public static boolean XmlSupport(String type) {
		if (type.equals(DevType.TYPE_HF2611) || type.equals(DevType.TYPE_G10)
				|| type.equals(DevType.TYPE_G11)
				|| type.equals(DevType.TYPE_G12)
				|| type.equals(DevType.TYPE_EG10)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG10)
				|| type.equals(DevType.TYPE_EG11)) {
			return false;// 不支持
		}
		return true;
	}

	/**
	 * Only the exact EG11 string.
	 */
	public static boolean is485(String type) {
		if (type.equals(DevType.TYPE_EG11)) {
			return true;
		}
		return false;
	}

	public static boolean hisSupport(String type) {
		if (type.equals(DevType.TYPE_HF2611) || type.equals(DevType.TYPE_HF2411)
				|| type.equals(DevType.TYPE_G43)
				|| type.equals(DevType.TYPE_G43B)
				|| type.equals(DevType.TYPE_EG41)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_EG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG40B)
				|| type.equals(DevType.TYPE_EG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41B)
				|| type.equals(DevType.TYPE_EG42B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG42B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_MG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG41B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_HF6408)
				|| type.equals(DevType.TYPE_HF6408B)) {
			return true;
		}
		return true;// 支持
	}

	/**
	 * Version-free. twoLANSupport repeats these same five tests, so a model added to one list has
	 * to be added to the other.
	 */
	public static boolean gpioSupport(String type) {
		if (type.equals(DevType.TYPE_HF9624) || type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2421) || type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_HF2321)) {
			return true;
		}
		return false;
	}

	/**
	 * Covers the HF2421 and EG46 families (directly or through DevSerial), HF8102, HF8104 and its
	 * W and G variants, HF2421W, HF2421G and HF9624; no version is consulted.
	 */
	public static boolean SIMPinSupport(String type) {
		if (type.equals(DevType.TYPE_HF8102)
				|| type.equals(DevType.TYPE_HF8104W)
				|| type.equals(DevType.TYPE_HF2421W)
				|| type.equals(DevType.TYPE_HF8104G)
				|| type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2421)
				|| type.equals(DevType.TYPE_HF8104)
				|| type.equals(DevType.TYPE_EG46)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_EG46)
				|| type.equals(DevType.TYPE_HF9624)) {
			return true;
		}
		return false;
	}

	/**
	 * Same version-free HF2411/EG41 family list as WdapSupport.
	 */
	public static boolean smsSupport(String type) {
		if (type.equals(DevType.TYPE_HF2411) || type.equals(DevType.TYPE_G43)
				|| type.equals(DevType.TYPE_G43B)
				|| type.equals(DevType.TYPE_EG41)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_EG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG40B)
				|| type.equals(DevType.TYPE_EG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41B)
				|| type.equals(DevType.TYPE_EG42B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG42B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_MG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG41B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_HF6408)
				|| type.equals(DevType.TYPE_HF6408B)) {
			return true;
		}
		return false;
	}

	/**
	 * Same version-free list as WdapSupport and smsSupport.
	 */
	public static boolean apnSupport(String type) {
		// APN支持
		if (type.equals(DevType.TYPE_HF2411) || type.equals(DevType.TYPE_G43)
				|| type.equals(DevType.TYPE_G43B)
				|| type.equals(DevType.TYPE_EG41)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_EG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG40B)
				|| type.equals(DevType.TYPE_EG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41B)
				|| type.equals(DevType.TYPE_EG42B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG42B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_MG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG41B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_HF6408)
				|| type.equals(DevType.TYPE_HF6408B)) {
			return true;
		}
		return false;
	}

	/**
	 * The same tests as gpioSupport.
	 */
	public static boolean twoLANSupport(String type) {
		if (type.equals(DevType.TYPE_HF9624) || type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2421) || type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_HF2321)) {
			return true;
		}
		return false;
	}

	/**
	 * G12, HF2421G and HF8104G need 1.61 or later. For G12 this means any 1.x firmware below 1.61
	 * is rejected here, even though SockProto2Support accepts G12 from 1.6.
	 */
	public static boolean gnssSupport(String type, String version) {
		if (type.equals(DevType.TYPE_G12) ||
				type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_HF8104G)) {
			if (DevType.checkVersion(version, VERCH_PROTO2_1_HF2421, VERCH_PROTO2_2_HF2421)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Version-free union of the HF2411/EG41 family list with G12, HF9624, the HF2421 family,
	 * HF2421G, HF8102, HF8104, HF8104G and HF2321. Unlike gnssSupport, no firmware threshold
	 * applies.
	 */
	public static boolean gpsSupport(String type) {
		if (type.equals(DevType.TYPE_HF2411) || type.equals(DevType.TYPE_G43)
				|| type.equals(DevType.TYPE_G43B)
				|| type.equals(DevType.TYPE_EG41)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_EG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG40B)
				|| type.equals(DevType.TYPE_EG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41B)
				|| type.equals(DevType.TYPE_EG42B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG42B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_MG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG41B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_HF6408)
				|| type.equals(DevType.TYPE_HF6408B)
				|| type.equals(DevType.TYPE_G12)
				|| type.equals(DevType.TYPE_HF9624)
				|| type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2421)
				|| type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_HF8102)
				|| type.equals(DevType.TYPE_HF8104)
				|| type.equals(DevType.TYPE_HF8104G)
				|| type.equals(DevType.TYPE_HF2321)) {
			return true;
		}
		return false;
	}

	/**
	 * The widest version-free list of this kind: the HF2411/EG41 family plus HF2611 and the
	 * G10/EG10 family.
	 */
	public static boolean isGPort(String type) {
		if (type.equals(DevType.TYPE_HF2611) || type.equals(DevType.TYPE_HF2411)
				|| type.equals(DevType.TYPE_G43)
				|| type.equals(DevType.TYPE_G43B)
				|| type.equals(DevType.TYPE_EG41)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_EG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG40B)
				|| type.equals(DevType.TYPE_EG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41B)
				|| type.equals(DevType.TYPE_EG42B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG42B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_MG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG41B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_HF6408)
				|| type.equals(DevType.TYPE_HF6408B)
				|| type.equals(DevType.TYPE_G10)
				|| type.equals(DevType.TYPE_HF2111A)
				|| type.equals(DevType.TYPE_G11)
				|| type.equals(DevType.TYPE_G12)
				|| type.equals(DevType.TYPE_EG10)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG10)
				|| type.equals(DevType.TYPE_EG11)) {
			return true;
		}
		return false;
	}

	/**
	 * Like the first part of isGPort, but only EG41 is also looked up through DevSerial; the other
	 * EG and MG models must match exactly, and the G10 family is not included.
	 */
	public static boolean isGUart(String type) {
		if (type.equals(DevType.TYPE_HF2611) || type.equals(DevType.TYPE_HF2411)
				|| type.equals(DevType.TYPE_G43)
				|| type.equals(DevType.TYPE_G43B)
				|| type.equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_EG40B)
				|| type.equals(DevType.TYPE_EG41B)
				|| type.equals(DevType.TYPE_EG42B)
				|| type.equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_MG41B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_HF6408)
				|| type.equals(DevType.TYPE_HF6408B)) {
			return true;
		}
		return false;
	}

	/**
	 * Blank types, as EUtil.isBlank decides, return 5 before any type.equals call is made. The
	 * E/HF5111 family, PW31B, W50 and HF2212S then get 5, and the HF2211/HF9610 group and the
	 * HF5122 models get 32. A type matching neither list, known or not, gets 20.
	 */
	public static int maxSockClientNum(String type) {
		if (EUtil.isBlank(type)) {
			return 5;
		}
		if (type.equals(DevType.TYPE_HF5111S)
				|| type.equals(DevType.TYPE_HF5111S)
				|| type.equals(DevType.TYPE_HF5111B)
				|| type.equals(DevType.TYPE_E10)
				|| type.equals(DevType.TYPE_EE10)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EE10)
				|| type.equals(DevType.TYPE_EE11)
				|| type.equals(DevType.TYPE_E20)
				|| type.equals(DevType.TYPE_HF6508)
				|| type.equals(DevType.TYPE_E30)
				|| type.equals(DevType.TYPE_E20_PIN)
				|| type.equals(DevType.TYPE_PW31B)
				|| type.equals(DevType.TYPE_W50)
				|| type.equals(DevType.TYPE_HF2212S)) {
			return 5;
		} else if (type.equals(DevType.TYPE_HF9610)
				|| type.equals(DevType.TYPE_HF9610A)
				|| type.equals(DevType.TYPE_HF6208)
				|| type.equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2221)
				|| type.equals(DevType.TYPE_HF5122A)
				|| type.equals(DevType.TYPE_HF5122)) {
			return 32;
		}

		return 20;
	}

	/**
	 * Blank types, as EUtil.isBlank decides, return 5 before any type.equals call, so a blank type
	 * never reaches the comparisons below.
	 */
	public static int maxSockNum(String type) {
		if (EUtil.isBlank(type)) {
			return 5;
		}
		if (type.equals(DevType.TYPE_EW11) || type.equals(DevType.TYPE_PWA1)
				|| type.equals(DevType.TYPE_EW10)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EW10)
				|| type.equals(DevType.TYPE_E10)
				|| type.equals(DevType.TYPE_E20)
				|| type.equals(DevType.TYPE_HF6508)
				|| type.equals(DevType.TYPE_E30)
				|| type.equals(DevType.TYPE_W30) || type.equals(DevType.TYPE_W31)
				|| type.equals(DevType.TYPE_EE10)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EE10)
				|| type.equals(DevType.TYPE_EE11)
				|| type.equals(DevType.TYPE_HF5111S)
				|| type.equals(DevType.TYPE_HF5111B)
				|| type.equals(DevType.TYPE_HF5142B)) {
			return 5;
		}
		return 5;
	}

	/**
	 * True only for HF6208, HF6508, HF6408 and HF6408B, compared exactly.
	 */
	public static boolean isDevIO(String type, String custId) {
		if (type.equals(DevType.TYPE_HF6208) || type.equals(DevType.TYPE_HF6508)
				|| type.equals(DevType.TYPE_HF6408)
				|| type.equals(DevType.TYPE_HF6408B)) {
			return true;
		}
		return false;
	}

	/**
	 * Version-free: HF9610, HF6208, HF2211, and types whose DevSerial family is HF2211 or HF2221.
	 */
	public static boolean isSupportRoaming(String type) {
		if (type.equals(DevType.TYPE_HF9610) ||
				type.equals(DevType.TYPE_HF6208)
				|| type.equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2221)) {
			return true;
		}
		return false;
	}

	/**
	 * Version-free. It mixes exact model tests with DevSerial family tests for HF2211, HF2221,
	 * HF5122, EG46, HF2421 and EP10.
	 */
	public static boolean isSupportModbus(String type) {
		if (type.equals(DevType.TYPE_HF8102) || type.equals(DevType.TYPE_EP40)
				|| type.equals(DevType.TYPE_HF9610)
				|| type.equals(DevType.TYPE_HF9610A)
				|| type.equals(DevType.TYPE_HF6208)
				|| type.equals(DevType.TYPE_HF2211)
				|| type.equals(DevType.TYPE_HF5122)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2221)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF5122)
				|| type.equals(DevType.TYPE_HF9624)
				|| type.equals(DevType.TYPE_EG45)
				|| type.equals(DevType.TYPE_EG46)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_EG46) || type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2421) || type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_HF2321)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_EP10)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only the listed HF2421 router group can qualify, and any other type is false without looking
	 * at the version. Within the group, a version at or above 1.61 passes.
	 */
	public static boolean isSupportMqtt(String type, String version) {
		if (type.equals(DevType.TYPE_HF2421) || 
				DevSerial.getSerialType(type).equals(DevType.TYPE_HF2421)
				|| type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_HF8102)
				|| type.equals(DevType.TYPE_HF8104)
				|| type.equals(DevType.TYPE_HF8104G)
				|| type.equals(DevType.TYPE_HF8104W)
				|| type.equals(DevType.TYPE_HF2421W)
				|| type.equals(DevType.TYPE_HF2321)) {
			if (!DevType.checkVersion(version, VERCH_PROTO2_1_HF2421, VERCH_PROTO2_2_HF2421)) {
				// A version that fails the 1.61 check still passes when it contains the substring
				// pa or PA. So 1.50-PA is accepted while 1.50 is not, and a mixed-case Pa does not
				// match.
				if ( (version.indexOf("pa") < 0) && (version.indexOf("PA") < 0) ) {
					return false;
				}
				else {
					return true;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Version-free union of the HF2411/EG41 family, HF2611, the G10/EG10 family, EG45/EG46,
	 * HF9624, HF2421 and HF2421G, the HF8102/HF8104 routers, HF2321, and HF9606/HF9606G.
	 */
	public static boolean isSupportMobileNet(String type) {
		if (type.equals(DevType.TYPE_HF2611) ||
				type.equals(DevType.TYPE_HF2411)
				|| type.equals(DevType.TYPE_G43)
				|| type.equals(DevType.TYPE_G43B)
				|| type.equals(DevType.TYPE_EG41)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_EG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG40B)
				|| type.equals(DevType.TYPE_EG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41B)
				|| type.equals(DevType.TYPE_EG42B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG42B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_MG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG41B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_HF6408)
				|| type.equals(DevType.TYPE_HF6408B)
				|| type.equals(DevType.TYPE_HF9624)
				|| type.equals(DevType.TYPE_EG45)
				|| type.equals(DevType.TYPE_EG46)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_EG46) || type.equals(DevType.TYPE_HF2421)
				|| type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_G10) 
				|| type.equals(DevType.TYPE_HF2111A)
				|| type.equals(DevType.TYPE_G11) 
				|| type.equals(DevType.TYPE_G12) 
				|| type.equals(DevType.TYPE_EG10) 
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG10) 
				|| type.equals(DevType.TYPE_EG11) 
				|| type.equals(DevType.TYPE_HF8102)
				|| type.equals(DevType.TYPE_HF8104)
				|| type.equals(DevType.TYPE_HF8104G)
				|| type.equals(DevType.TYPE_HF2321)
				|| type.equals(DevType.TYPE_HF9606)
				|| type.equals(DevType.TYPE_HF9606G)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Version-free. It accepts the HF2211/HF2221/HF9610 group, the EW10/EW11 group, HF5122 models,
	 * the EG46 and HF2421 families, and the HF8102/HF8104 router variants.
	 */
	public static boolean isSupportWifi(String type) {
		if (type.equals(DevType.TYPE_EG46) || 
				DevSerial.getSerialType(type).equals(DevType.TYPE_EG46)
				|| type.equals(DevType.TYPE_HF9610)
				|| type.equals(DevType.TYPE_HF9610A)
				|| type.equals(DevType.TYPE_HF6208)
				|| type.equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2211)
				|| type.equals(DevType.TYPE_EW10)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_EW10)
				|| type.equals(DevType.TYPE_EW11)
				|| type.equals(DevType.TYPE_PWA1)
				|| type.equals(DevType.TYPE_W30)
				|| type.equals(DevType.TYPE_W31)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2221)
				|| type.equals(DevType.TYPE_HF5122A)
				|| type.equals(DevType.TYPE_HF5122)
				|| type.equals(DevType.TYPE_HF9624)
				|| type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2421) || type.equals(DevType.TYPE_HF2421G)				|| type.equals(DevType.TYPE_HF8102)				|| type.equals(DevType.TYPE_HF8104)				|| type.equals(DevType.TYPE_HF8104G)				|| type.equals(DevType.TYPE_HF8104W)				|| type.equals(DevType.TYPE_HF2421W)				|| type.equals(DevType.TYPE_HF2321)) {
			return true;
		}
		return false;
	}

	/**
	 * Exact membership through ArrayUtils.contains, which compares with equals and so returns
	 * false for a null type, because the array holds no nulls. No DevSerial family lookup is made,
	 * and the array is rebuilt on every call.
	 */
	public static boolean isSupportMqttTls(String type) {
		String[] types = {DevType.TYPE_EG46, DevType.TYPE_EG46B, DevType.TYPE_MG45B, DevType.TYPE_MG46B, DevType.TYPE_PG46,
				DevType.TYPE_PG46B};
		return ArrayUtils.contains(types, type);
	}

	/**
	 * Exact membership in the listed Wi-Fi models through ArrayUtils.contains; a null type returns
	 * false instead of reaching String.equals.
	 */
	public static boolean isSupportWifiFrequency(String type, String version) {
		String[] types = {DevType.TYPE_EW30B, DevType.TYPE_EW31B, DevType.TYPE_EW32B,
				DevType.TYPE_MW30B, DevType.TYPE_MW31B, DevType.TYPE_MW32B, DevType.TYPE_PW30B, DevType.TYPE_PW31B,
				DevType.TYPE_W50, DevType.TYPE_HF2212S, DevType.TYPE_PW32B, DevType.TYPE_HF2212B, DevType.TYPE_HF2212BS};
		return ArrayUtils.contains(types, type);
	}

	/**
	 * Same exact-membership test, against the class-level TYPES_VPN_SUPPORTED array.
	 */
	public static boolean isSupportVpn(String type) {
		return ArrayUtils.contains(DevType.TYPES_VPN_SUPPORTED, type);
	}

	/**
	 * Because && binds tighter than ||, only the final HF2421 term (direct or through DevSerial)
	 * is gated, at 1.64. Every other listed model is accepted for any version. For example, HF2421
	 * on 1.63 fails its term, while EW11 on 1.0 passes.
	 */
	public static boolean isSupportSTA(String type, String version) {
		if (type.equals(DevType.TYPE_HF9610) ||
				type.equals(DevType.TYPE_HF9610A)
				|| type.equals(DevType.TYPE_HF6208)
				|| type.equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2211)
				|| type.equals(DevType.TYPE_EW10)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_EW10)
				|| type.equals(DevType.TYPE_EW11)
				|| type.equals(DevType.TYPE_PWA1)
				|| type.equals(DevType.TYPE_W30)
				|| type.equals(DevType.TYPE_W31)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2221)
				|| (type.equals(DevType.TYPE_HF2421) || DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2421))
						&& DevType.checkVersion(version,
								VERCH_WIFISTA_1_HF2421, VERCH_WIFISTA_2_HF2421)
				) {
			return true;
		}
		return false;
	}

	/**
	 * Only the type that DevSerial.getSerialType maps to HF2421 is tested, with no direct type
	 * comparison, and the version must be at least 1.64.
	 */
	public static boolean isSupportOutrule(String type, String version) {
		if (DevSerial.getSerialType(type).equals(
				DevType.TYPE_HF2421)
				&& DevType.checkVersion(version, VERCH_OUTRULE_1_HF2421,
						VERCH_OUTRULE_2_HF2421)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Same precedence as isSupportSTA: the HF2211/HF9610 group is version-free and only the HF2421
	 * term needs 1.64. The EW10/EW11 models that isSupportSTA accepts are not listed here.
	 */
	public static boolean isSupportAPSTA(String type, String version) {
		if (type.equals(DevType.TYPE_HF9610) ||
				type.equals(DevType.TYPE_HF9610A)
				|| type.equals(DevType.TYPE_HF6208)
				|| type.equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2221)
				|| (type.equals(DevType.TYPE_HF2421) || DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2421))
						&& DevType.checkVersion(version,
								VERCH_WIFISTA_1_HF2421, VERCH_WIFISTA_2_HF2421)
				) {
			return true;
		}
		return false;
	}

	/**
	 * Version-free list covering the HF2211/HF9610 group, the EG46 and HF2421 families, the router
	 * variants, HF9606W/G and HF5122 models.
	 */
	public static boolean isSupportBridge(String type) {

		if (type.equals(DevType.TYPE_HF9610) ||
				type.equals(DevType.TYPE_HF9610A)
				|| type.equals(DevType.TYPE_HF6208)
				|| type.equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2221)
				|| type.equals(DevType.TYPE_HF9624)
				|| type.equals(DevType.TYPE_EG45)
				|| type.equals(DevType.TYPE_EG46)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_EG46) || type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2421) || type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_HF8104)
				|| type.equals(DevType.TYPE_HF9606W)
				|| type.equals(DevType.TYPE_HF9606G)
				|| type.equals(DevType.TYPE_HF8102)
				|| type.equals(DevType.TYPE_HF8104G)
				|| type.equals(DevType.TYPE_HF8104W)
				|| type.equals(DevType.TYPE_HF2421W)
				|| type.equals(DevType.TYPE_HF2321)
				|| type.equals(DevType.TYPE_HF5122)
				|| type.equals(DevType.TYPE_HF5122A)) {
			return true;
		}
		return false;
	}

	/**
	 * The same set as isSupportBridge minus HF9606W and HF9606G.
	 */
	public static boolean isSupportETHWan(String type) { // 路由向导WAN
		if (type.equals(DevType.TYPE_HF9610) ||
				type.equals(DevType.TYPE_HF9610A)
				|| type.equals(DevType.TYPE_HF6208)
				|| type.equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2221)
				|| type.equals(DevType.TYPE_HF5122A)
				|| type.equals(DevType.TYPE_HF5122)
				|| type.equals(DevType.TYPE_HF9624)
				|| type.equals(DevType.TYPE_EG45)
				|| type.equals(DevType.TYPE_EG46)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_EG46) || type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2421) || type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_HF8104)
				|| type.equals(DevType.TYPE_HF8102)
				|| type.equals(DevType.TYPE_HF8104G)
				|| type.equals(DevType.TYPE_HF8104W)
				|| type.equals(DevType.TYPE_HF2421W)
				|| type.equals(DevType.TYPE_HF2321)
				|| type.equals(DevType.TYPE_HF5122)
				|| type.equals(DevType.TYPE_HF5122A)) {
			return true;
		}
		return false;
	}

	/**
	 * Branches are tried in order: the first group returns 2, the second group and any unlisted
	 * type return 1, and HF5182 returns 8. For example, G10 and G11 get 2 while G12 gets 1, and
	 * HF2421 gets 2.
	 */
	public static int getUartNumber(String type) {
		if (type.equals(DevType.TYPE_HF5122)
				|| type.equals(DevType.TYPE_HF5122A)
				|| type.equals(DevType.TYPE_HF2221)
				|| type.equals(DevType.TYPE_W20)
				|| type.equals(DevType.TYPE_HF2221A)
				|| type.equals(DevType.TYPE_W20A) || type.equals(DevType.TYPE_HF9624)
				|| type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2421)
				|| type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_HF2321)
				|| type.equals(DevType.TYPE_G10)
				|| type.equals(DevType.TYPE_G11)) {
			return 2;
		} else if (type.equals(DevType.TYPE_HF5142A)
				|| type.equals(DevType.TYPE_HF5142B)
				|| type.equals(DevType.TYPE_G12) 
				|| type.equals(DevType.TYPE_EG10) 
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG10) 
				|| type.equals(DevType.TYPE_EG11) 
				|| type.equals(DevType.TYPE_HF8104G)
				|| type.equals(DevType.TYPE_HF8104)
						|| type.equals(DevType.TYPE_HF8102)
						|| type.equals(DevType.TYPE_HF8104W)
						|| type.equals(DevType.TYPE_HF2421W)) {
			return 1;
		} else if (type.equals(DevType.TYPE_HF5182)) {
			return 8;
		}
		return 1;
	}

	/**
	 * Exact list plus the EE10 family through DevSerial. It is the same set as the E30 group of
	 * SockProto2Support with E20-PIN added.
	 */
	public static boolean isFreeRTOS(String type) {
		if (type.equals(DevType.TYPE_E10) || type.equals(DevType.TYPE_EE10)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EE10)
				|| type.equals(DevType.TYPE_EE11) || type.equals(DevType.TYPE_E20)
				|| type.equals(DevType.TYPE_E20_PIN)
				|| type.equals(DevType.TYPE_HF6508)
				|| type.equals(DevType.TYPE_E30)
				|| type.equals(DevType.TYPE_HF5111S)
				|| type.equals(DevType.TYPE_HF5111B)
				|| type.equals(DevType.TYPE_HF5142B)) {
			return true;
		}
		return false;
	}

	/**
	 * True for HF9624, the HF2421 family, HF2421G/W, HF2321 and the HF8102/HF8104 variants, with
	 * no version check.
	 */
	public static boolean isHF2421Serial(String type) {
		if (type.equals(DevType.TYPE_HF9624) 
				|| type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2421)
				|| type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_HF8104)
				|| type.equals(DevType.TYPE_HF8102)
				|| type.equals(DevType.TYPE_HF8104G)
				|| type.equals(DevType.TYPE_HF8104W)
				|| type.equals(DevType.TYPE_HF2421W)
				|| type.equals(DevType.TYPE_HF2321)) {
			return true;
		}
		return false;
	}

	/**
	 * HF9601 gets 1, and every other type, including ones this class does not define, gets 4.
	 */
	public static int getMaxVnetNumber(String type) {
		if (type.equals(DevType.TYPE_HF9601)) {
			return 1;
		}
		return 4;
	}

	/**
	 * Exact comparisons only, with no DevSerial lookup, so a type is accepted only if it equals
	 * one of the eleven listed strings.
	 */
	public static boolean isEW41BSerial(String type) {
		if (type.equals(DevType.TYPE_EW41B) ||
				type.equals(DevType.TYPE_EW40B)
				|| type.equals(DevType.TYPE_W70) || type.equals(DevType.TYPE_W71)
				|| type.equals(DevType.TYPE_MW40B)
				|| type.equals(DevType.TYPE_MW41B)
				|| type.equals(DevType.TYPE_MW42B)
				|| type.equals(DevType.TYPE_PW40B)
				|| type.equals(DevType.TYPE_PW41B) || type.equals(DevType.TYPE_PWB1)
				|| type.equals(DevType.TYPE_EW42B)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Customer markers are checked first and win over the type, so a custId containing 6108 yields
	 * HF6108.png even for an EG46. Otherwise EG45 shares the EG46 picture and HF2321 shares the
	 * HF2421 picture. Any case left over becomes the type plus .png.
	 */
	public static String pictureFile(String type, String custId) {
		if (custId.indexOf(TYPE_CUST6108) >= 0) {
			return "HF6108.png";
		}
		if (custId.indexOf(TYPE_CUST6208) >= 0) {
			return TYPE_HF6208 + ".png";
		}
		if (custId.indexOf(TYPE_CUST6508) >= 0) {
			return TYPE_HF6508 + ".png";
		}
		if (type.equals(DevType.TYPE_EG45) || type.equals(DevType.TYPE_EG46)) {
			return DevType.TYPE_EG46 + ".png";
		} 
		else if (type.equals(DevType.TYPE_HF2421)
				|| type.equals(DevType.TYPE_HF2321)) {
			return DevType.TYPE_HF2421 + ".png";
		} 
		else if (type.equals(DevType.TYPE_HF5142A)) {
			// The suffixes are tried from -1 to -4 as substrings, so a custId ending in -12
			// matches -1 first. An HF5142A with none of them falls through to HF5142A.png.
			if (custId.indexOf("-1") >= 0) {
				return "HF5142A_1.png";
			}
			else if (custId.indexOf("-2") >= 0) {
				return "HF5142A_2.png";
			}
			else if (custId.indexOf("-3") >= 0) {
				return "HF5142A_3.png";
			}
			else if (custId.indexOf("-4") >= 0) {
				return "HF5142A_4.png";
			}
		}
		return type + ".png";
	}

	/**
	 * Master list of supported types. getNowVersion and getNowAppVer return null for any type it
	 * rejects, so a new model must be listed here before versions stored for it can be read back.
	 */
	public static boolean isLeagel(String type) {
		if (type.equals(DevType.TYPE_G10) || type.equals(DevType.TYPE_EG10)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG10)
				|| type.equals(DevType.TYPE_EG11)
				|| type.equals(DevType.TYPE_HF2111A)
				|| type.equals(DevType.TYPE_G11) || type.equals(DevType.TYPE_G12)
				|| type.equals(DevType.TYPE_E10) || type.equals(DevType.TYPE_EE10)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EE10)
				|| type.equals(DevType.TYPE_EE11) || type.equals(DevType.TYPE_E20)
				|| type.equals(DevType.TYPE_E20_PIN)
				|| type.equals(DevType.TYPE_EP40) || type.equals(DevType.TYPE_EE20)
				|| type.equals(DevType.TYPE_EE21) || type.equals(DevType.TYPE_EP10)
				|| type.equals(DevType.TYPE_HF6508) || type.equals(DevType.TYPE_E30)
				|| type.equals(DevType.TYPE_EP20)
				|| type.equals(DevType.TYPE_EP20_PIN)
				|| type.equals(DevType.TYPE_HF5111A)
				|| type.equals(DevType.TYPE_HF5111S)
				|| type.equals(DevType.TYPE_HF5111B)
				|| type.equals(DevType.TYPE_HF9610)
				|| type.equals(DevType.TYPE_HF9610A)
				|| type.equals(DevType.TYPE_HF6208)
				|| type.equals(DevType.TYPE_HF6208A)
				|| type.equals(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_HF2211)
				|| type.equals(DevType.TYPE_EW10)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_EW10)
				|| type.equals(DevType.TYPE_EW11)
				|| type.equals(DevType.TYPE_PWA1)
				|| type.equals(DevType.TYPE_W30)
				|| type.equals(DevType.TYPE_W31)
				|| type.equals(DevType.TYPE_HF2111)
				|| type.equals(DevType.TYPE_HF2611)
				|| type.equals(DevType.TYPE_HF2411) || type.equals(DevType.TYPE_G43)
				|| type.equals(DevType.TYPE_G43B)
				|| type.equals(DevType.TYPE_EG41)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41)
				|| type.equals(DevType.TYPE_EG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG40B)
				|| type.equals(DevType.TYPE_EG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG41B)
				|| type.equals(DevType.TYPE_EG42B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG42B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_MG41B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG41B)
				|| type.equals(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_MG40B)
				|| type.equals(DevType.TYPE_HF6408)
				|| type.equals(DevType.TYPE_HF6408B) 
				|| type.equals(DevType.TYPE_HF9624)
				|| type.equals(DevType.TYPE_EG45) 
				|| type.equals(DevType.TYPE_EG46)
				|| DevSerial.getSerialType(type).equals(DevType.TYPE_EG46)
				|| type.equals(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(type).equals(
						DevType.TYPE_HF2421) 
				|| type.equals(DevType.TYPE_HF2421G)
				|| type.equals(DevType.TYPE_HF8104)
				|| type.equals(DevType.TYPE_HF8102)
				|| type.equals(DevType.TYPE_HF8104G)
				|| type.equals(DevType.TYPE_HF8104W)
				|| type.equals(DevType.TYPE_HF2421W)
				|| type.equals(DevType.TYPE_HF2321)
				|| type.equals(DevType.TYPE_HF9111) 
				|| type.equals(DevType.TYPE_HF5122)
				|| type.equals(DevType.TYPE_HF5122A) 
				|| type.equals(DevType.TYPE_HF2221)
				|| type.equals(DevType.TYPE_W20)
				|| type.equals(DevType.TYPE_HF2221A)
				|| type.equals(DevType.TYPE_W20A)
				|| type.equals(DevType.TYPE_HF5142A)
				|| type.equals(DevType.TYPE_HF5142B)
				|| type.equals(DevType.TYPE_HF5182)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a new list on every call, so callers may modify it without affecting later calls.
	 * Base models are added in a fixed order. DevSerial.addList receives the list and a base type
	 * at the points where that type's family belongs, and the order of these calls is the order of
	 * the result.
	 */
	public static ArrayList<String> getModuleTypeList() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(DevType.TYPE_G10);
		list.add(DevType.TYPE_EG10);
		DevSerial.addList(list, DevType.TYPE_EG10);
		list.add(DevType.TYPE_EG11);
		list.add(DevType.TYPE_G11);
		list.add(DevType.TYPE_HF2111A);
		list.add(DevType.TYPE_G12);
		list.add(DevType.TYPE_E10);
		list.add(DevType.TYPE_EE10);
		DevSerial.addList(list, DevType.TYPE_EE10);
		list.add(DevType.TYPE_EE11);
		list.add(DevType.TYPE_E20);
		list.add(DevType.TYPE_E20_PIN);
		list.add(DevType.TYPE_EP10);
		list.add(DevType.TYPE_EE20);
		list.add(DevType.TYPE_EE21);
		list.add(DevType.TYPE_EP40);
		list.add(DevType.TYPE_E30);
		list.add(DevType.TYPE_HF6508);
		list.add(DevType.TYPE_EP20);
		list.add(DevType.TYPE_EP20_PIN);
		list.add(DevType.TYPE_HF5111A);
		list.add(DevType.TYPE_HF5111B);
		list.add(DevType.TYPE_HF5111S);
		list.add(DevType.TYPE_HF6208);
		list.add(DevType.TYPE_HF2211);
		DevSerial.addList(list, DevType.TYPE_HF2211);
		list.add(DevType.TYPE_HF9610);
		list.add(DevType.TYPE_EW10);
		DevSerial.addList(list, DevType.TYPE_EW10);
		list.add(DevType.TYPE_EW11);
		list.add(DevType.TYPE_PWA1);
		list.add(DevType.TYPE_W30);
		list.add(DevType.TYPE_W31);
		list.add(DevType.TYPE_HF2111);
		list.add(DevType.TYPE_HF2411);
		list.add(DevType.TYPE_HF2611);
		list.add(DevType.TYPE_G43);
		list.add(DevType.TYPE_G43B);
		list.add(DevType.TYPE_EG41);
		list.add(DevType.TYPE_EG40B);
		list.add(DevType.TYPE_EG41B);
		list.add(DevType.TYPE_EG42B);
		list.add(DevType.TYPE_MG40B);
		list.add(DevType.TYPE_MG41B);
		list.add(DevType.TYPE_MG42B);
		DevSerial.addList(list, DevType.TYPE_EG41);
		DevSerial.addList(list, DevType.TYPE_EG40B);
		DevSerial.addList(list, DevType.TYPE_EG41B);
		DevSerial.addList(list, DevType.TYPE_EG42B);
		DevSerial.addList(list, DevType.TYPE_MG40B);
		DevSerial.addList(list, DevType.TYPE_MG41B);
		DevSerial.addList(list, DevType.TYPE_MG42B);
		list.add(DevType.TYPE_HF6408);
		list.add(DevType.TYPE_HF6408B);
		list.add(DevType.TYPE_HF9624);
		list.add(DevType.TYPE_HF2421);
		DevSerial.addList(list, DevType.TYPE_EG46);
		list.add(DevType.TYPE_EG45);
		list.add(DevType.TYPE_EG46);
		DevSerial.addList(list, DevType.TYPE_HF2421);
		list.add(DevType.TYPE_HF2421G);
		list.add(DevType.TYPE_HF8104);
		list.add(DevType.TYPE_HF8102);
		list.add(DevType.TYPE_HF8104G);
		list.add(DevType.TYPE_HF8104W);
		list.add(DevType.TYPE_HF2421W);
		list.add(DevType.TYPE_HF2321);
		list.add(DevType.TYPE_HF9111);
		list.add(DevType.TYPE_HF5122);
		list.add(DevType.TYPE_HF5122A);
		DevSerial.addList(list, DevType.TYPE_HF2221);
		list.add(DevType.TYPE_HF5142A);
		list.add(DevType.TYPE_HF5142B);
		list.add(DevType.TYPE_HF5182);
		return list;
	}

	/**
	 * Linear search of newVersions that returns the first entry whose moduleType equals the
	 * argument. It returns null both for types isLeagel rejects and for accepted types with no
	 * entry yet.
	 */
	public static ModuleVer getNowVersion(String moduleType) {
		if (isLeagel(moduleType)) {
			for (int i = 0; i < newVersions.size(); i++) {
				ModuleVer mv = newVersions.get(i);
				if (mv.moduleType.equals(moduleType)) {
					return mv;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Repeats getNowVersion's search but returns the matching entry's appVer. It returns null when
	 * the type fails isLeagel or no entry is found.
	 */
	public static String getNowAppVer(String moduleType) {
		if (isLeagel(moduleType)) {
			for (int i = 0; i < newVersions.size(); i++) {
				ModuleVer mv = newVersions.get(i);
				if (mv.moduleType.equals(moduleType)) {
					return mv.appVer;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Replaces rather than appends: the entry getNowVersion finds for the same module type is
	 * removed through ArrayList.remove(Object) before mv is added at the end. For a type isLeagel
	 * rejects, getNowVersion returns null, so nothing is removed and mv is appended, yet later
	 * lookups for that type still return null.
	 */
	public static void setNewVersion(ModuleVer mv) {
		ModuleVer tmp = getNowVersion(mv.moduleType);
		if (tmp != null) {
			newVersions.remove(tmp);
		}
		newVersions.add(mv);
	}

	/**
	 * When an entry is found, appVer is updated in place on it. Otherwise a new ModuleVer is
	 * created, added to the registry, and then given appVer, so the stored entry carries the
	 * value. A type rejected by isLeagel gets a fresh entry on every call, because the lookup
	 * never finds the earlier one.
	 */
	public static void setNewAppVer(String moduleType, String newVersion) {
		ModuleVer mv = getNowVersion(moduleType);
		if (mv == null) {
			mv = new ModuleVer(moduleType);
			newVersions.add(mv);
		}
		mv.appVer = newVersion;
	}

	/**
	 * Passes FILETYPE_GUART and nowVersion to the registered entry's getOtherVer and returns its
	 * answer. It returns null when the type has no entry or fails isLeagel.
	 */
	public static String getNewGver(String moduleType, String nowVersion) {
		ModuleVer mv = getNowVersion(moduleType);
		if (mv != null) {
			return mv.getOtherVer(DevType.FILETYPE_GUART, nowVersion);
		} else {
			return null;
		}
	}

	/**
	 * fileType APP is matched exactly and GUART ignoring case. APP upgrades take 15000 for the
	 * E10/EE10/E30/HF5111 group and 30000 for other modules, and GUART takes 240000 for every
	 * module. Any other file type, such as Web, gets 20000.
	 */
	public static int getUpgradeTime(String moduleType, String fileType) {
		if (fileType.equals(DevType.FILETYPE_APP)) {
			if (moduleType.equals(DevType.TYPE_E10)
					|| moduleType.equals(DevType.TYPE_EE10)
					|| DevSerial.getSerialType(moduleType)
							.equals(DevType.TYPE_EE10)
					|| moduleType.equals(DevType.TYPE_EE11)
					|| moduleType.equals(DevType.TYPE_E20)
					|| moduleType.equals(DevType.TYPE_E20_PIN)
					|| moduleType.equals(DevType.TYPE_HF6508)
					|| moduleType.equals(DevType.TYPE_E30)
					|| moduleType.equals(DevType.TYPE_HF5111S)
					|| moduleType.equals(DevType.TYPE_HF5111B)) {
				return 15000;
			}
			return 30000;
		} else if (fileType.equalsIgnoreCase(DevType.FILETYPE_GUART)) {
			return 240000;
		}
		return 20000;
	}

	/**
	 * Three groups all return 20000, HF2611 alone returns 30000, and anything else returns 15000.
	 * Most tests ignore case, so hf2211 matches HF2211, but EE20, EE21, HF2111A, HF2611 and the
	 * DevSerial family tests use equals and need exact case.
	 */
	public static int getConfigTimeout(String devType) {
		if (devType.equalsIgnoreCase(DevType.TYPE_HF9610) ||
				devType.equalsIgnoreCase(DevType.TYPE_HF9610A)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF6208)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(devType).equals(DevType.TYPE_HF2211)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF5122)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2221)
				|| devType.equalsIgnoreCase(DevType.TYPE_W20)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2221A)
				|| devType.equalsIgnoreCase(DevType.TYPE_W20A)
				|| devType.equalsIgnoreCase(DevType.TYPE_EP40)
				|| devType.equals(DevType.TYPE_EE20)
				|| devType.equals(DevType.TYPE_EE21)
				|| devType.equalsIgnoreCase(DevType.TYPE_EP10)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF5111A)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG46)
				|| DevSerial.getSerialType(devType).equals(DevType.TYPE_EG46)) {
			return 20000;
		} else if (devType.equalsIgnoreCase(DevType.TYPE_G10)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG10)
				|| DevSerial.getSerialType(devType).equals(DevType.TYPE_EG10)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG11)
				|| devType.equals(DevType.TYPE_HF2111A)
				|| devType.equalsIgnoreCase(DevType.TYPE_G11)
				|| devType.equalsIgnoreCase(DevType.TYPE_G12)) {
			return 20000;
		} else if (devType.equalsIgnoreCase(DevType.TYPE_HF2411)
				|| devType.equalsIgnoreCase(DevType.TYPE_G43)
				|| devType.equalsIgnoreCase(DevType.TYPE_G43B)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG41)
				|| DevSerial.getSerialType(devType).equals(DevType.TYPE_EG41)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG40B)
				|| DevSerial.getSerialType(devType).equals(DevType.TYPE_EG40B)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG41B)
				|| DevSerial.getSerialType(devType).equals(DevType.TYPE_EG41B)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG42B)
				|| DevSerial.getSerialType(devType).equals(DevType.TYPE_EG42B)
				|| devType.equalsIgnoreCase(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(devType).equals(DevType.TYPE_MG40B)
				|| devType.equalsIgnoreCase(DevType.TYPE_MG41B)
				|| DevSerial.getSerialType(devType).equals(DevType.TYPE_MG41B)
				|| devType.equalsIgnoreCase(DevType.TYPE_MG40B)
				|| DevSerial.getSerialType(devType).equals(DevType.TYPE_MG40B)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF6408)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF6408B)) {
			return 20000;
		} else if (devType.equals(DevType.TYPE_HF2611)) {
			return 30000;
		}
		return 15000;
	}

	/**
	 * Listed models get 8192 and everything else, including unknown types, gets 1400. Names
	 * compare ignoring case, except EE20, EE21 and the DevSerial family tests, which use equals.
	 */
	public static int getBufferSize(String devType) {
		if (devType.equalsIgnoreCase(DevType.TYPE_HF9610) ||
				devType.equalsIgnoreCase(DevType.TYPE_HF9610A)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF6208)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(devType).equals(DevType.TYPE_HF2211)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF5122)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF5122A)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF5122A)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2221)
				|| devType.equalsIgnoreCase(DevType.TYPE_W20)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2221A)
				|| devType.equalsIgnoreCase(DevType.TYPE_W20A)
				|| devType.equalsIgnoreCase(DevType.TYPE_EP40)
				|| devType.equals(DevType.TYPE_EE20)
				|| devType.equals(DevType.TYPE_EE21)
				|| devType.equalsIgnoreCase(DevType.TYPE_EP10)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF5111A)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF9624)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG45)
				|| devType.equalsIgnoreCase(DevType.TYPE_EG46)
				|| DevSerial.getSerialType(devType).equals(
						DevType.TYPE_EG46)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2421)
				|| DevSerial.getSerialType(devType).equals(
						DevType.TYPE_HF2421)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2421G)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF8104)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF8102)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF8104G)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF8104W)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2421W) 
				|| devType.equalsIgnoreCase(DevType.TYPE_EP20))
		{
			return 8192;
		}
		return 1400;
	}

	/**
	 * The HF2211/HF2221/HF9610 group, W20 models and HF5122 models get 60000, and all other types
	 * get 40000. Every test ignores case except the DevSerial HF2211 family test.
	 */
	public static int getLocalTimeout(String devType) {
		if (devType.equalsIgnoreCase(DevType.TYPE_HF9610) ||
				devType.equalsIgnoreCase(DevType.TYPE_HF9610A)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF6208)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2211)
				|| DevSerial.getSerialType(devType).equals(DevType.TYPE_HF2211)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2221)
				|| devType.equalsIgnoreCase(DevType.TYPE_W20)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF2221A)
				|| devType.equalsIgnoreCase(DevType.TYPE_W20A)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF5122A)
				|| devType.equalsIgnoreCase(DevType.TYPE_HF5122)) {
			return 60000;
		}
		return 40000;
	}

}
