/*
 * Every UI text is a two-element array that callers index with the shared lang field, as in
 * Lang.ADD[Lang.lang]. Text is looked up when a component is built, so changing lang affects only
 * what is read afterwards. Arrays with %s must keep the same number of placeholders in both
 * languages, because the same format arguments fill either one.
 */
package util;

/**
 * UI strings. Each array holds the English text at index 0 and the Chinese text at 1; lang picks one.
 */
public class Lang {

	/**
	 * Read directly by every caller; FrameMain.rowOf also uses 0 to pick a device's English
	 * location.
	 */
	public static int lang = 0;

	// 0 English, 1 Chinese; anything else falls back to English
	public static void setLang(int l) {
		// Values other than 1 map to 0, so array indexing stays in range.
		lang = (l == 1) ? 1 : 0;
	}

	/**
	 * Every array must have both entries, since index 1 is read whenever lang is 1.
	 */
	public static final String[] ACCESSMODE = {"Access Mode", "接入方式"};
	public static final String[] ADD = {"Add", "添加"};
	public static final String[] ADDDEVICE = {"Add Device", "添加设备"};
	public static final String[] ADVANCE = {"Advance", "高级"};
	public static final String[] AIINPUT = {"AI Input", "模拟量输入"};
	/**
	 * Title of the failure alerts in FrameMain and DlgModbus.
	 */
	public static final String[] ALERT = {"Alert", "警告"};
	/**
	 * DlgStunTool shows this when no STUN answer arrived.
	 */
	public static final String[] ALERTCONNTIMEOUT = {"Connection timed out", "连接超时"};
	/**
	 * Message of the failure alerts in FrameMain and DlgModbus.
	 */
	public static final String[] ALERTDOAGAIN = {"Failed, please try again", "操作失败，请重试"};
	/**
	 * Takes one %s argument in either language.
	 */
	public static final String[] ALERTINPUTFORMAT = {"Wrong input format: %s", "输入格式错误：%s"};
	public static final String[] ALERTINPUTSECRET = {"Please input the secret", "请输入密钥"};
	public static final String[] ALERTINPUTURL = {"Please input the URL", "请输入URL"};
	public static final String[] ALIIOTEDIT = {"ALI-IOT Setup", "阿里云设置"};
	public static final String[] ALLMINUS = {"All Off", "全部断开"};
	public static final String[] ALLPLUSE = {"All On", "全部吸合"};
	public static final String[] APPLICATION = {"Application", "应用"};
	public static final String[] AUTOREFRESH = {"Auto Refresh", "自动刷新"};
	public static final String[] BASICVER = {"Basic Version", "基础版本"};
	public static final String[] CANCEL = {"Cancel", "取消"};
	public static final String[] CLEAR = {"Clear", "清除"};
	public static final String[] CLOSE = {"Close", "关闭"};
	public static final String[] CONFIRM = {"Confirm", "确认"};
	public static final String[] CONFIRMUPGRADESELECTFW = {"Upgrade the selected devices' firmware?", "确定升级所选设备的固件？"};
	public static final String[] CONFIRMUPGRADESELECTWEB = {"Upgrade the selected devices' web pages?", "确定升级所选设备的网页？"};
	public static final String[] CONNECTSETUP = {"Connection Setup", "连接设置"};
	public static final String[] CONVERTED = {"Converted", "转换值"};
	public static final String[] CONVERTUNIT = {"Converted Unit", "转换单位"};
	public static final String[] COPYDEVICEMAC = {"Copy Device MAC", "复制设备MAC"};
	public static final String[] COUNT = {"Count", "计数"};
	public static final String[] DELETE = {"Delete", "删除"};
	public static final String[] DELETESELECTDEV = {"Delete Selected Devices", "删除所选设备"};
	public static final String[] DESCRIPT = {"Description", "描述"};
	public static final String[] DETAIL = {"Detail", "详情"};
	public static final String[] DEVICENAME = {"Device Name", "设备名称"};
	/**
	 * Takes one %s argument in either language.
	 */
	public static final String[] DEVICEOFFLINE = {"Device %s is offline", "设备%s已离线"};
	public static final String[] DEVICESECRET = {"Device Secret", "设备密钥"};
	public static final String[] DEVICESETUP = {"Device Setup", "设备设置"};
	public static final String[] DEVTABLEFILTER = {"Device Filter", "设备过滤"};
	/**
	 * DEVTYPE through Version below are the column headers FrameMain places in the order type,
	 * MAC, host name, IP, position, group, version.
	 */
	public static final String[] DEVTYPE = {"Device Type", "设备类型"};
	public static final String[] DICOUNT = {"DI Count", "DI计数"};
	public static final String[] DIINPUT = {"DI Input", "开关量输入"};
	public static final String[] DOMAINADDR = {"Domain Address", "域名地址"};
	public static final String[] EXPORTDEVICELIST = {"Export Device List", "导出设备列表"};
	public static final String[] FILTER = {"Filter", "过滤"};
	public static final String[] FIRMWAREINFO = {"Firmware Info", "固件信息"};
	public static final String[] FIRMWARENAME = {"Firmware Name", "固件名称"};
	public static final String[] FIRMWAREURL = {"Firmware URL", "固件地址"};
	public static final String[] FREQUENCY = {"Frequency", "频率"};
	public static final String[] FSETTINGLOCAL = {"Factory Setting (Local)", "恢复出厂设置(本地)"};
	public static final String[] HOSTNAME = {"Host Name", "主机名"};
	/**
	 * Title of DlgModbus's success alert, paired with SAVEOK.
	 */
	public static final String[] INFOMATION = {"Information", "提示"};
	public static final String[] INITDATA = {"Initial Data", "初始数据"};
	public static final String[] INPUTPORT = {"Input Port", "输入端口"};
	public static final String[] INPUTURL = {"Input URL", "输入URL"};
	/**
	 * Takes one %s argument in either language.
	 */
	public static final String[] IOTSERVICEALARM = {"IOT Service %s Alarm", "IOT服务%s报警"};
	public static final String[] IPADRESS = {"IP Address", "IP地址"};
	public static final String[] LOADNLOG = {"Load Nlog", "读取日志"};
	/**
	 * Shown in FrameMain's position column when a device's status position is "Local".
	 */
	public static final String[] LOCAL = {"Local", "本地"};
	public static final String[] MAC = {"MAC", "MAC"};
	public static final String[] MINUS = {"Off", "断开"};
	/**
	 * DlgModbus title; the device MAC is appended.
	 */
	public static final String[] MODBUSSETUP = {"Modbus Setup", "Modbus设置"};
	public static final String[] NEWVERSION = {"New Version", "有新版本"};
	public static final String[] PLUSE = {"On", "吸合"};
	public static final String[] POSITION = {"Position", "位置"};
	public static final String[] PRODUCTKEY = {"Product Key", "产品密钥"};
	public static final String[] PRODUCTSECRET = {"Product Secret", "产品密码"};
	public static final String[] PUBTOPISH = {"Publish Topic", "发布主题"};
	public static final String[] READDATA = {"Read Data", "读取数据"};
	public static final String[] READMANUAL = {"Read Manual", "手动读取"};
	/**
	 * Label of DlgStunTool's query button.
	 */
	public static final String[] REFRESH = {"Refresh", "刷新"};
	public static final String[] RELAY = {"Relay", "继电器"};
	/**
	 * Used in FrameMain's position column when a device has no location in the current language.
	 */
	public static final String[] REMOTE = {"Remote", "远程"};
	public static final String[] SELECT = {"Select", "选择"};
	public static final String[] SETUP = {"Setup", "设置"};
	/**
	 * Label of DlgModbus's save button.
	 */
	public static final String[] SUBMIT = {"Submit", "提交"};
	public static final String[] SUBTOPIC = {"Subscribe Topic", "订阅主题"};
	/**
	 * Appended after "UART " in DlgModbus's label.
	 */
	public static final String[] TYPE = {"Type", "类型"};
	public static final String[] UNIT = {"Unit", "单位"};
	public static final String[] UNITTIME = {"Unit Time", "单位时间"};
	public static final String[] UPGRADEALL = {"Upgrade All", "全部升级"};
	public static final String[] UPGRADESELECTED = {"Upgrade Selected", "升级所选"};
	public static final String[] UPGRADEWEBSELECTED = {"Upgrade Web of Selected", "升级所选网页"};
	public static final String[] UPGRADING = {"Upgrading", "升级中"};
	public static final String[] UPGRADINGWEB = {"Upgrading Web", "网页升级中"};
	public static final String[] UPLOADTIME = {"Upload Time", "上传时间"};
	public static final String[] Version = {"Version", "版本"};
	/**
	 * The alphabetical run ends here; the entries below follow no order, so look them up by name.
	 */
	public static final String[] WRONGSERVID = {"Wrong service key, login failed", "服务密钥错误，登录失败"};
	public static final String[] SERIALPORT = {"Serial Port", "串口"};
	public static final String[] TCPSERVER = {"TCP Server", "TCP服务器"};
	public static final String[] TCPCLIENT = {"TCP Client", "TCP客户端"};
	public static final String[] BAUDRATE = {"Baud Rate", "波特率"};
	public static final String[] DATABITS = {"Data Bits", "数据位"};
	public static final String[] STOPBITS = {"Stop Bits", "停止位"};
	public static final String[] PARITY = {"Parity", "校验位"};
	public static final String[] PROTOCOL = {"Protocol", "协议"};
	public static final String[] SERVERPORT = {"Server Port", "服务器端口"};
	public static final String[] LOCALPORT = {"Local Port", "本地端口"};
	public static final String[] SEARCH = {"Search", "搜索"};
	/**
	 * The "(s)" in both languages marks the value as seconds.
	 */
	public static final String[] REFRESHTIME = {"Refresh Time (s)", "刷新时间(秒)"};
	public static final String[] FORMULA = {"Formula", "公式"};
	public static final String[] REPORTEN = {"Report Enable", "主动上报"};
	public static final String[] MODBUSID = {"Modbus ID", "Modbus地址"};
	public static final String[] REPORTADDR = {"Report Address", "上报地址"};
	/**
	 * The "(s)" in both languages marks the value as seconds.
	 */
	public static final String[] REPORTINTERVAL = {"Report Interval (s)", "上报间隔(秒)"};
	/**
	 * Header of FrameMain's group column.
	 */
	public static final String[] GROUP = {"Group", "分组"};
	/**
	 * Item in FrameMain's Add menu that opens the firmware dialog.
	 */
	public static final String[] ADDFIRMWARE = {"Add Firmware", "添加固件"};
	/**
	 * Item in FrameMain's Application menu that starts AppIOMain.
	 */
	public static final String[] IOMODULE = {"I/O Module", "IO模块"};
	/**
	 * Tray menu item that restores the main window.
	 */
	public static final String[] SHOW = {"Show", "显示"};
	/**
	 * Tray menu item that calls iotExit.
	 */
	public static final String[] EXIT = {"Exit", "退出"};
	public static final String[] TIMEZONE = {"Time Zone", "时区"};
	public static final String[] SOCKET = {"Socket", "通道"};
	/**
	 * DlgModbus shows this after a save returns state 0.
	 */
	public static final String[] SAVEOK = {"Saved", "保存成功"};
	/**
	 * Label for the result in DlgStunTool.
	 */
	public static final String[] MAPPEDADDR = {"Mapped Address", "映射地址"};
}
