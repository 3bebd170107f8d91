/*
 * Writes one JSON access log line per completed request to a separately named logger, but only
 * while useYN is on and that logger has debug enabled. writeLog puts the common host fields first,
 * then the per-request fields from extractData, then any subclass fields from getExtraData, and
 * serializes the map with Jackson. Device type and referer origin are cached in the HTTP session,
 * so each is resolved once per session. afterPropertiesSet must run after the logger name is set
 * for that name to take effect.
 */
package brariza.sprout.log.monitor.writer.logstash;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import brariza.sprout.foundry.event.RequestCompletedEvent;
import brariza.sprout.foundry.log.accesslog.IAccessLogDataExtractor;
import brariza.sprout.foundry.log.accesslog.IAccessLogWriter;
import brariza.sprout.foundry.utils.ApplicationInfoUtil;
import brariza.sprout.log.monitor.LogstashConstants;

import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.mobile.device.Device;
import org.springframework.mobile.device.DeviceResolver;
import org.springframework.mobile.device.DeviceType;

/**
 * <b>Logstash 접근로그 작성</b>
 * 
 */
public class LogstashAccessLogWriter implements IAccessLogWriter, InitializingBean {

	private String				logType						= "access";
	private String				logstashLoggerName			= LogstashConstants.LOGSTASH_LOGGER_NAME;
	/**
	 * Request header read only when a session has no cached inflow value yet.
	 */
	private String				HEADER_KEY_REFERER			= "Referer";

	/**
	 * Built from the default name at construction; a name injected through the setter only applies
	 * once afterPropertiesSet rebuilds this logger.
	 */
	private Logger				logstashLogger				= LoggerFactory
																	.getLogger(logstashLoggerName);
	private Logger				logger						= LoggerFactory
																	.getLogger(LogstashAccessLogWriter.class);

	private IAccessLogDataExtractor accessLogDataExtractor;
	private ObjectMapper		om							= new ObjectMapper();
	private FastDateFormat 		fastDateFormat;
	
	/**
	 * Used whenever a request is present and either there is no session or the session has no
	 * cached device yet.
	 */
	private DeviceResolver		deviceResolver;
	private String serviceGroupName;

	/**
	 * Master switch, off by default; while false, writeLog does nothing at all.
	 */
	private boolean useYN = false;
	public boolean isUseYN() {
		return useYN;
	}

	public void setUseYN(boolean useYN) {
		this.useYN = useYN;
	}

	/**
	 * When true, the referer origin cached per session is logged, but only for requests that
	 * already have a session.
	 */
	private boolean useInflowsInfo = true;
	
	public boolean isUseInflowsInfo() {
		return useInflowsInfo;
	}

	public void setUseInflowsInfo(boolean useInflowsInfo) {
		this.useInflowsInfo = useInflowsInfo;
	}

	public String getLogstashLoggerName() {
		return logstashLoggerName;
	}

	public void setLogstashLoggerName(String logstashLoggerName) {
		this.logstashLoggerName = logstashLoggerName;
	}

	public DeviceResolver getDeviceResolver() {
		return deviceResolver;
	}

	public void setDeviceResolver(DeviceResolver deviceResolver) {
		this.deviceResolver = deviceResolver;
	}

	public String getServiceGroupName() {
		return serviceGroupName;
	}

	public void setServiceGroupName(String serviceGroupName) {
		this.serviceGroupName = serviceGroupName;
	}

	public LogstashAccessLogWriter() {
		fastDateFormat = FastDateFormat.getInstance(LogstashConstants.LOGSTASH_TIMESTAMP_FORMAT);
	}

	@Override
	public void writeLog(RequestCompletedEvent event, Object userData) {
		if(useYN){
			// The try covers the whole build and all failures are logged and swallowed, so an
			// error here never propagates into the request that raised the event.
			try {
				// The debug level of the logstash logger acts as a second switch: the map is only
				// built when it would actually be written.
				if (logstashLogger.isDebugEnabled()) {
					logger.debug("logstash access log start");
					Map<String, Object> logData = new HashMap<String, Object>();
					// common log data
					logData.put(LogstashConstants.LOGSTASH_KEY_TIMESTAMP,fastDateFormat.format(new Date()));
					logData.put(LogstashConstants.LOGSTASH_KEY_INSTANCE_ID,ApplicationInfoUtil.getInstanceId());
					logData.put(LogstashConstants.LOGSTASH_KEY_HOST_ADDRESS,ApplicationInfoUtil.getHostAddress());
					logData.put(LogstashConstants.LOGSTASH_KEY_HOST_NAME,ApplicationInfoUtil.getHostName());
					logData.put(LogstashConstants.LOGSTASH_KEY_SERVICE_GROUP_NAME,serviceGroupName);
					logData.put(LogstashConstants.LOGSTASH_KEY_TYPE,logType);
	
					// log data by method
					logData.putAll(this.extractData(event,userData));
	
					// log data by client
					Map<String, Object> extraData = getExtraData(event, userData);
					// The base getExtraData returns null, which is skipped here.
					if (extraData != null)
						logData.putAll(extraData);
	
					logstashLogger.debug(om.writeValueAsString(logData));
				}
			} catch (JsonProcessingException e) {
				logger.error("   Error in mapping log data to json. {}", e.getMessage());
			} catch (Exception e) {
				logger.error("!   Error in logging. {}", e.getMessage());
			}
		}

	}

	/**
	 * Reduces a referer URL to scheme, host and port, dropping path, query and fragment. getPort
	 * returns -1 when no port is given, so only a positive port such as 8443 is appended after a
	 * colon. Unparsable input is logged and yields an empty string.
	 */
	private String getRefererHost(String refererUrl) {
		URI uri = null;
		try {
			uri = new URI(refererUrl);
		} catch (URISyntaxException e) {
			logger.error("referer url has wrong syntax");
		}

		if(uri != null){
			if (uri.getPort() > 0) {
				return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
			} else {
				return uri.getScheme() + "://" + uri.getHost();
			}
		}else {
			return "";
		}
	}

	/**
	 * Collects the per-request fields from the event, then adds device and inflow data read from
	 * the servlet request and its session.
	 */
	private Map<String, Object> extractData(RequestCompletedEvent event, Object userData) {
		Map<String, Object> map = new HashMap<String, Object>();
		// common

		map.put(LogstashConstants.LOGSTASH_KEY_CONTROLLER_NAME,event.getControllerName());
		map.put(LogstashConstants.LOGSTASH_KEY_METHOD_NAME,event.getMethodName());
		map.put(LogstashConstants.LOGSTASH_KEY_METHOD,event.getMethod());
		map.put(LogstashConstants.LOGSTASH_KEY_REQUEST_URL,event.getRequestUrl());
		map.put(LogstashConstants.LOGSTASH_KEY_VIEW_NAME,(event.getModelAndView() != null ? event
						.getModelAndView().getViewName() : ""));
		map.put(LogstashConstants.LOGSTASH_KEY_ELAPSE_TIME,event.getElapseTime());
		// Only the exception class, message and first stack frame are kept. The exception key and
		// the 1 or 0 flag are set in both branches, so every entry carries them; the key holds
		// null when nothing was thrown.
		if (event.getException() != null) {
			Map<String, Object> exMap = new HashMap<String, Object>();
			exMap.put(LogstashConstants.LOGSTASH_KEY_CLASS,event.getException().getClass());
			exMap.put(LogstashConstants.LOGSTASH_KEY_MESSAGE,event.getException().getMessage());

			// An exception may carry an empty stack trace, so index 0 is read only when one
			// exists.
			if (event.getException().getStackTrace().length > 0) {
				exMap.put(LogstashConstants.LOGSTASH_KEY_STACK_TRACE,event.getException().getStackTrace()[0]);
			}

			map.put(LogstashConstants.LOGSTASH_KEY_EXCEPTION, exMap);
			map.put(LogstashConstants.LOGSTASH_KEY_THROW_EXCEPTION, 1);
		} else {
			map.put(LogstashConstants.LOGSTASH_KEY_EXCEPTION, null);
			map.put(LogstashConstants.LOGSTASH_KEY_THROW_EXCEPTION, 0);
		}

		map.put(LogstashConstants.LOGSTASH_KEY_CLIENT_IP,event.getRemoteAddr());
		map.put(LogstashConstants.LOGSTASH_KEY_GUID, event.getGuid());
		map.put(LogstashConstants.LOGSTASH_KEY_LOCALE, LocaleContextHolder.getLocale()
				.toString());
		map.put(LogstashConstants.LOGSTASH_KEY_USER_AGENT, event.getUserAgent());
		// The raw user id is logged only when the logstash logger is at trace level; otherwise
		// only its hashCode is written, and the same id always gives the same hash.
		if (logstashLogger.isTraceEnabled()) {
			map.put(LogstashConstants.LOGSTASH_KEY_USER_NAME, event.getUserId());
		} else {
			map.put(LogstashConstants.LOGSTASH_KEY_USER_NAME, event.getUserId() .hashCode());
		}

		// biz
		Map<String, Object> bizMap = event.getBizStatisticsDataMap();
		// Business statistics go under a nested biz key only when the event carries them.
		if (bizMap != null) {
			map.put("biz", bizMap);
		}
		HttpServletRequest hsr = event.getHttpServletRequest();

		// Without a servlet request there is no session or header to read, so device and inflow
		// fields are left out.
		if (hsr == null)
			return map;

		// 현재 세션 가져옴
		HttpSession session = hsr.getSession(false);
		// referer와 device는 세션단위로 값이 변경되지 않는다고 가정하고 map에 세션영역에서 데이터를 가져옴

		if (session != null) {
			// getSession(false) never creates a session, so logging does not start one. With a
			// session, the device type is resolved on first use and cached for later requests in
			// it.
			if (session.getAttribute(LogstashConstants.SESSION_KEY_DEVICE) == null) {
				Device currentDevice = deviceResolver.resolveDevice(hsr);
				// Normal takes precedence over mobile, and anything neither normal nor mobile is
				// stored as a tablet.
				session.setAttribute(LogstashConstants.SESSION_KEY_DEVICE,(currentDevice.isNormal() ? DeviceType.NORMAL
					: (currentDevice.isMobile() ?DeviceType.MOBILE : DeviceType.TABLET)));
			}
			map.put(LogstashConstants.LOGSTASH_KEY_DEVICE, session.getAttribute(LogstashConstants.SESSION_KEY_DEVICE));

			if (useInflowsInfo) {
				// Inflow is cached once per session, as an empty string if the first request had
				// no Referer header. Later requests therefore report the session's first referer
				// origin, not their own.
				if (session.getAttribute(LogstashConstants.SESSION_KEY_INFLOWS) == null) {
					String referer = hsr.getHeader(HEADER_KEY_REFERER);
					if (referer!= null) {
						session.setAttribute(LogstashConstants.SESSION_KEY_INFLOWS, getRefererHost(referer));
					} else {
						logger.debug("referer is null");
						session.setAttribute(LogstashConstants.SESSION_KEY_INFLOWS, "");
					}
				}
				map.put(LogstashConstants.LOGSTASH_KEY_INFLOWS, session.getAttribute(LogstashConstants.SESSION_KEY_INFLOWS));
			}

		} else {
			// Sessionless requests resolve the device on every call and never record inflow data.
			Device currentDevice = deviceResolver.resolveDevice(hsr);
			map.put(LogstashConstants.LOGSTASH_KEY_DEVICE, currentDevice.isNormal() ? DeviceType.NORMAL
						: (currentDevice.isMobile() ?DeviceType.MOBILE : DeviceType.TABLET));
		}
		return map;
	}

	/**
	 * 클라이언트 상세 구현시 추가하여 달 내용
	 * 
	 */
	public Map<String, Object> getExtraData(RequestCompletedEvent event, Object userData) {
		// Hook for subclasses: any returned entries are merged after all other fields and may
		// overwrite them, while null adds nothing.
		return null;
	}

	public int getOrder() {
		return 0;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Rebuilds the logger with the configured name, since the field initializer ran with the
		// default name before setter injection.
		logstashLogger = LoggerFactory.getLogger(logstashLoggerName);
		logger.info("  Logstash access log name changed: {}",logstashLoggerName);

	}

	public void setAccessLogDataExtractor(IAccessLogDataExtractor accessLogDataExtractor) {
		this.accessLogDataExtractor = accessLogDataExtractor;
	}

	@Override
	public IAccessLogDataExtractor geAccessLogDataExtractor(RequestCompletedEvent event) {
		// Returns the same injected extractor for every event; the event argument is not
		// consulted.
		return accessLogDataExtractor;
	}

	public IAccessLogDataExtractor getAccessLogDataExtractor() {
		return accessLogDataExtractor;
	}
}
