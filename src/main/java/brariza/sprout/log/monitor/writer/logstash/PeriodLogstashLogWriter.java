/*
 * Each writeLog call asks every configured log data processor for its gathered map and writes each
 * map as one JSON line to the logstash logger. Nothing here schedules the calls.
 * afterPropertiesSet rebinds that logger to the name set through the setter, so it must run after
 * injection.
 */
package brariza.sprout.log.monitor.writer.logstash;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import brariza.sprout.log.monitor.LogstashConstants;
import brariza.sprout.log.monitor.processor.ILogDataProcessor;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * <b>Logstash 주기적 로그 생성</b>
 * 
 */
public class PeriodLogstashLogWriter implements InitializingBean {

	private List<ILogDataProcessor> logDataProcessors;
	private String logstashLoggerName = LogstashConstants.LOGSTASH_LOGGER_NAME;
	/**
	 * Bound to the default name here; afterPropertiesSet replaces it using the configured name.
	 */
	private Logger logstashLogger = LoggerFactory.getLogger(logstashLoggerName);
	private Logger logger = LoggerFactory.getLogger(PeriodLogstashLogWriter.class);
	private ObjectMapper om = new ObjectMapper();

	public void writeLog() {
		try {
			// 등록된 프로세서별 로그 데이터 수집
			if (logstashLogger.isDebugEnabled() && logDataProcessors != null && logDataProcessors.size() > 0) {

				for (ILogDataProcessor logDataProcessor : logDataProcessors) {
					// Because the catch is per processor, a JSON mapping failure skips only that
					// processor's line and the others are still written.
					try {
						logstashLogger.debug(om.writeValueAsString(logDataProcessor.gatherAll()));
					} catch (JsonProcessingException e) {
						logger.error("   Error in mapping log data to json {}", e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			// Any other failure ends the loop for this call, and the stack trace is written only
			// at trace level.
			logger.error("   error in peroid log write");
			logger.trace("{}", ExceptionUtils.getStackTrace(e));
		}

	}


	public List<ILogDataProcessor> getLogDataProcessors() {
		return logDataProcessors;
	}


	public void setLogDataProcessors(List<ILogDataProcessor> logDataProcessors) {
		this.logDataProcessors = logDataProcessors;
	}

	public String getLogstashLoggerName() {
		return logstashLoggerName;
	}

	public void setLogstashLoggerName(String logstashLoggerName) {
		this.logstashLoggerName = logstashLoggerName;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		logstashLogger = LoggerFactory.getLogger(logstashLoggerName);
		logger.info("  Logstash period log name changed: {}",logstashLoggerName);
	}

	
}
