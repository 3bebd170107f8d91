package brariza.sprout.log.monitor.processor;

import java.util.Map;

/**
 * 로그 데이터를 모으는 로직을 정의하는 프로세서
 *
 */
public interface ILogDataProcessor {
	
	public Map<String,Object> gatherAll();

}
