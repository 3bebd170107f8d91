/*
 * Builds one system status record per gatherAll call. The common fields (formatted timestamp,
 * instance id, host address and name, service group and the type) go into a fresh map. Then each
 * configured periodic gatherer's map is merged into it in list order.
 */
package brariza.sprout.log.monitor.processor;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brariza.sprout.foundry.utils.ApplicationInfoUtil;
import brariza.sprout.log.monitor.LogstashConstants;
import brariza.sprout.log.monitor.gatherer.IPeriodicalLogGatherer;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * 시스템 상태 (시간, 호스트 정보 및 등록된 수집기의 데이터) 수집
 *
 */
public class SystemStatusLogDataProcessor implements ILogDataProcessor{

	private String logType = "system.status";
	private List<IPeriodicalLogGatherer> logGatherers;
	private FastDateFormat fastDateFormat;

	private String serviceGroupName;

	public SystemStatusLogDataProcessor() {
		// FastDateFormat is immutable and thread-safe, so this one formatter can be shared by
		// every gatherAll call.
		fastDateFormat = FastDateFormat.getInstance(LogstashConstants.LOGSTASH_TIMESTAMP_FORMAT);
	}


	public String getServiceGroupName() {
		return serviceGroupName;
	}

	public void setServiceGroupName(String serviceGroupName) {
		this.serviceGroupName = serviceGroupName;
	}

	@Override
	public Map<String,Object> gatherAll() {
		Map<String, Object> logData = new HashMap<String, Object>();
		// common log data
		logData.put(LogstashConstants.LOGSTASH_KEY_TIMESTAMP,fastDateFormat.format(new Date()));
		logData.put(LogstashConstants.LOGSTASH_KEY_INSTANCE_ID,ApplicationInfoUtil.getInstanceId());
		logData.put(LogstashConstants.LOGSTASH_KEY_HOST_ADDRESS,ApplicationInfoUtil.getHostAddress());
		logData.put(LogstashConstants.LOGSTASH_KEY_HOST_NAME,ApplicationInfoUtil.getHostName());
		logData.put(LogstashConstants.LOGSTASH_KEY_SERVICE_GROUP_NAME,serviceGroupName);
		logData.put(LogstashConstants.LOGSTASH_KEY_TYPE,logType);

		// A null or empty gatherer list yields only the common fields.
		if(logGatherers != null && logGatherers.size() > 0) {
			for(IPeriodicalLogGatherer gatherer : logGatherers){
				Map<String, Object> map = gatherer.gatherLogData();
				// putAll overwrites on key clashes, so a later gatherer replaces an earlier one's
				// value and could replace a common field such as the type.
				logData.putAll(map);
			}
		}
		
		return logData;
	}


	public List<IPeriodicalLogGatherer> getLogGatherers() {
		return logGatherers;
	}


	public void setLogGatherers(List<IPeriodicalLogGatherer> logGatherers) {
		this.logGatherers = logGatherers;
	}

}
