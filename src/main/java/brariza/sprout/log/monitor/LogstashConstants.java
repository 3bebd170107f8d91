/*
 * Holds the names shared by code that builds JSON log events for Logstash. These cover common
 * fields, exception and request fields, periodic JVM monitoring fields, inflow fields, the keys
 * for visitor and device data kept in cookies and sessions, and the timestamp pattern.
 */
package brariza.sprout.log.monitor;

/**
 * <pre>
 * Description : 로그스태시에 전송되는 로그에서 사용되는 상수 모음.
 * </pre>
 *
 */
public class LogstashConstants {

	//로그스태시 로거 이름
	public static String LOGSTASH_LOGGER_NAME = "logstash.log";

	//json log key:value defs
	public static String LOGSTASH_KEY_TIMESTAMP = "@timestamp";
	/**
	 * These identify the emitting instance and host, and appear alongside the timestamp key.
	 */
	public static String LOGSTASH_KEY_INSTANCE_ID = "instanceId";
	public static String LOGSTASH_KEY_HOST_ADDRESS = "hostAddress";
	public static String LOGSTASH_KEY_HOST_NAME = "hostName";
	public static String LOGSTASH_KEY_SERVICE_GROUP_NAME = "serviceGroupName";
	public static String LOGSTASH_KEY_TYPE = "type";

	//일 방문자 체크 용 키
	public static String COOKIE_KEY_DAY_VISITOR_CHECK = "__SPROUT_DAYVISITOR_ID";
	/**
	 * The same string serves as both the cookie name and the session attribute name for the daily
	 * visitor ID.
	 */
	public static String SESSION_KEY_DAY_VISITOR_CHECK = "__SPROUT_DAYVISITOR_ID";

	//날자 format 문자열
	public static String LOGSTASH_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	//세션에서 디바이스 정보를 얻는 키값
	public static String SESSION_KEY_DEVICE = "device";
	/**
	 * This is the session attribute that holds inflow data, which is logged under the inflows key.
	 */
	public static String SESSION_KEY_INFLOWS = "site_inflows";

	//json log exception key defs
	public static String LOGSTASH_KEY_CONTROLLER_NAME = "controllerName";
	public static String LOGSTASH_KEY_METHOD_NAME = "methodName";
	public static String LOGSTASH_KEY_METHOD = "method";
	public static String LOGSTASH_KEY_REQUEST_URL = "requestUrl";
	public static String LOGSTASH_KEY_VIEW_NAME = "viewName";
	public static String LOGSTASH_KEY_ELAPSE_TIME = "elapseTime";
	public static String LOGSTASH_KEY_CLIENT_IP = "clientIp";
	public static String LOGSTASH_KEY_GUID = "guid";
	public static String LOGSTASH_KEY_LOCALE = "locale";
	public static String LOGSTASH_KEY_USER_AGENT = "userAgent";
	public static String LOGSTASH_KEY_USER_NAME = "userName";
	/**
	 * This reuses the session key, so the device field in the JSON carries the same name as the
	 * session attribute it is read from.
	 */
	public static String LOGSTASH_KEY_DEVICE = SESSION_KEY_DEVICE;
	public static String LOGSTASH_KEY_EXCEPTION = "exception";
	public static String LOGSTASH_KEY_CLASS = "class";
	public static String LOGSTASH_KEY_MESSAGE = "message";
	public static String LOGSTASH_KEY_STACK_TRACE = "stackTrace";
	public static String LOGSTASH_KEY_THROW_EXCEPTION = "throwException";

	//주기적 모니터링 데이터 json key defs
	public static String LOGSTASH_KEY_CPU = "cpu";
	/**
	 * These keys appear in the periodic monitoring output next to cpu, garbageCollector and
	 * thread.
	 */
	public static String LOGSTASH_KEY_HEAP_MEOMMY = "heapMemory";
	public static String LOGSTASH_KEY_NON_HEAP_MEOMMY = "nonHeapMemory";
	public static String LOGSTASH_KEY_GC = "garbageCollector";
	public static String LOGSTASH_KEY_THREAD = "thread";

	//유입 json key defs
	public static String LOGSTASH_KEY_INFLOWS = "inflows";
	/**
	 * This identifies the visitor in an inflow log entry.
	 */
	public static String LOGSTASH_KEY_VISITOR_ID = "visitorId";

}
