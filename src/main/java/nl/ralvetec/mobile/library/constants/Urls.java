/*
 * Address constants for the service calls. Most paths are string literals beginning with the
 * _IPADDRESS_ token, and several contain %s slots for String.format. The license-server paths are
 * instead built by concatenation from a fixed base. Two non-final statics hold the server address
 * and license key chosen at run time.
 */
package nl.ralvetec.mobile.library.constants;

public class Urls {
	
	/* Default server address */
	public static final String SERVER_IP_ADDRESS = "https://mobileconnect.example";
	
	/**
	 * The service paths below spell this token out literally instead of using the constant, so
	 * changing its value leaves them unchanged.
	 */
	public static final String IP_ADDRESS_KEY = "_IPADDRESS_";
	
	
	public static final String SERVICE_URL = IP_ADDRESS_KEY;
	
	/**
	 * Neither final nor initialised, so it reads null until some code assigns it.
	 */
	public static String CURRENT_SERVER_IP_ADDRESS;
	
	/* Value hold current selected license key by application user */
	public static String CURRENT_LICENSE_KEY = null;
	
	
	public static final String COMMON_SERVICE_URL = "_IPADDRESS_/common.service";
	public static final String COMMON_SERVICE_ICONS = "_IPADDRESS_/common.service/icons";
	public static final String COMMON_SERVICE_USER_SVC = "_IPADDRESS_/common.service/user.svc";
	private static final String COMMON_SERVICE_APPMENU_SVC = "_IPADDRESS_/common.service/appmenu.svc";
	public static final String COMMON_SERVICE_FILE_SVC = "_IPADDRESS_/common.service/file.svc";
	/**
	 * String.format puts the file name into the %s exactly as given, with no URL encoding.
	 */
	public static final String COMMON_SERVICE_FILE_UPLOAD = "_IPADDRESS_/common.service/file.svc/upload?filename=%s";
	public static final String COMMON_SERVICE_USER_LOGIN = "_IPADDRESS_/common.service/user.svc/login";
	public static final String COMMON_SERVICE_USER_LOGIN_LIST = "_IPADDRESS_/common.service/user.svc/loginusers/%s";
	/**
	 * Takes two %s arguments, filled in the order they are passed.
	 */
	public static final String COMMON_SERVICE_REMOVE_USER_LOGIN_LIST = "_IPADDRESS_/common.service/user.svc/loginusers/remove/%s/%s";
	public static final String COMMON_SERVICE_CHECK_FARM = "_IPADDRESS_/common.service/user.svc/checkfarm";
	public static final String COMMON_SERVICE_ROLE_LIST = "_IPADDRESS_/common.service/user.svc/roles";
	public static final String COMMON_SERVICE_USER_LIST = "_IPADDRESS_/common.service/user.svc/users";
	public static final String COMMON_SERVICE_ANIMAL_LIST = "_IPADDRESS_/common.service/user.svc/animals";
	public static final String COMMON_SERVICE_USER_PRESETS = "_IPADDRESS_/common.service/user.svc/presets";
	public static final String COMMON_SERVICE_USER_LOGIN_LIST_PATH = "_IPADDRESS_/common.service/user.svc/loginusers";
	public static final String COMMON_SERVICE_ANALYSIS_SESSION = "_IPADDRESS_/common.service/analysis.svc/application/session";
	public static final String COMMON_SERVICE_ANALYSIS_SVC = "_IPADDRESS_/common.service/analysis.svc";
	public static final String COMMON_SERVICE_APPMENU_LIST = "_IPADDRESS_/common.service/appmenu.svc/list/%s";
	public static final String COMMON_SERVICE_APPMENU_BADGE = "_IPADDRESS_/common.service/appmenu.svc/badges/%s";
	public static final String COMMON_SERVICE_GET_INAPP_ITEM_LIST = "_IPADDRESS_/common.service/user.svc/product/list";
	public static final String COMMON_SERVICE_PERFORM_INAPP_PURCHASE = "_IPADDRESS_/common.service/user.svc/purchase";
	public static final String COMMON_PAYMENT_CONFIRM = "_IPADDRESS_/common.service/analysis.svc/paymentconfirm";
	public static final String COMMON_SERVICE_SCAN_LATER = "_IPADDRESS_/common.service/analysis.svc/scanlater";
	public static final String COMMON_SERVICE_SECURE_TEST = "_IPADDRESS_/common.service/appmenu.svc/securetest";

	
	
	public static final String MOBILE_SERVICE_URL = "_IPADDRESS_/mobile.trace";
	public static final String MOBILE_SERVICE_TRACE_SVC = "_IPADDRESS_/mobile.trace/trace.svc";
	public static final String MOBILE_SERVICE_TRACE_SAVE = "_IPADDRESS_/mobile.trace/trace.svc/trace/save";
	
	public static final String SOP_HELP = "_IPADDRESS_/sop.service/sop.svc/sop/help";
	
	
	
	
	/**
	 * Each level appends to the one before, so LICENSE_SERVER_IP_LIST expands to this base
	 * followed by /Tunnel.Service/farm.svc/network/%s.
	 */
	private static final String LICENSE_SERVER_URL = "http://tunnelserver.example";
	private static final String LICENSE_SERVER_REST_URL = LICENSE_SERVER_URL + "/Tunnel.Service";
	private static final String LICENSE_SERVER_FARM_SVC = LICENSE_SERVER_REST_URL + "/farm.svc";
	public static final String LICENSE_SERVER_FARM_LIST = LICENSE_SERVER_FARM_SVC + "/networks";
	public static final String LICENSE_SERVER_IP_LIST = LICENSE_SERVER_FARM_SVC + "/network/%s";
	
	
	
}
