/*
 * Collects the request paths the app uses, most of them built on the device card service root.
 * Paths containing %s are format strings that take one value through String.format. Those without
 * %s take no argument.
 */
package nl.ralvetec.mobile.astronaut.constant;

public interface Urls {


	//////////////////////////////////////////////////////////////////////////////
	// Initialization Urls

	public static final String DEVICE_CARD_ROOT_URL = "_IPADDRESS_/devicecard.service/DeviceCard.svc";
	/**
	 * This is a concatenation of compile-time constants, so every path here is itself a constant,
	 * and changing DEVICE_CARD_ROOT_URL changes all paths built on it.
	 */
	public static final String DEVICE_LIST_URL = DEVICE_CARD_ROOT_URL  + "/device/listv2";

	//////////////////////////////////////////////////////////////////////////////
	// Information Urls
	public static final String TAB_INFO_MILKING_DATA_URL 	= DEVICE_CARD_ROOT_URL  + "/milkingdata/%s";
	public static final String TAB_INFO_TEAT_DATA_URL 		= DEVICE_CARD_ROOT_URL  + "/teatdata/%s";
	public static final String TAB_INFO_ROBOT_DATA_URL 		= DEVICE_CARD_ROOT_URL  + "/robotdata/%s";
	public static final String TAB_INFO_WEAR_PARTS_URL 		= DEVICE_CARD_ROOT_URL  + "/wearparts/%s";
	/**
	 * Failed milkings for Information tab
	 */
	public static final String TAB_INFO_FAILED_MILKINGS_URL = DEVICE_CARD_ROOT_URL  + "/failedmilkings/%s";
	public static final String TAB_INFO_FAILED_COWS_URL 	= DEVICE_CARD_ROOT_URL  + "/failedcows/%s";

	public static final String TAB_GRAPH_DMT_GRAPH_URL		= DEVICE_CARD_ROOT_URL  + "/deadmilktimegraph/%s";
	public static final String TAB_GRAPH_MT_GRAPH_URL 		= DEVICE_CARD_ROOT_URL  + "/milktimegraph/%s";
	public static final String TAB_GRAPH_ROBOTTIME_GRAPH_URL = DEVICE_CARD_ROOT_URL  + "/robottimegraph/%s";


	/**
	 * Unlike the others, this path is not built on DEVICE_CARD_ROOT_URL. It shares only the
	 * leading _IPADDRESS_ text and points at a different service path.
	 */
	public static final String TAB_ROBOT_ALARMS_URL = "_IPADDRESS_/common.service/user.svc/pno/robotalarmlist/%s";


	public static final String DEVICE_PRESET_URL = DEVICE_CARD_ROOT_URL  + "/preset/%s";
	public static final String LINERTYPE_URL = DEVICE_CARD_ROOT_URL  + "/linertype/%s";
	public static final String CHANGEPART_URL = DEVICE_CARD_ROOT_URL  + "/device/changepart";
	

	/**
	 * These three bulk tank paths end without %s, so they take no format argument.
	 */
	public static final String CHECK_BULKTANK_URL = DEVICE_CARD_ROOT_URL + "/checkbulktankactive";
	public static final String BULKTANK_LIST = DEVICE_CARD_ROOT_URL + "/bulktank/list";
	public static final String BULKTANK_SAVE = DEVICE_CARD_ROOT_URL + "/bulktank/save";
}
