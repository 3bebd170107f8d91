package brariza.sprout.log.monitor.gatherer;

import java.util.Map;

import org.springframework.core.Ordered;

/**
 * 주기적 실행 로그 수집 인터페이스
 * 
 */
public interface IPeriodicalLogGatherer extends Ordered {
	public Map<String, Object> gatherLogData();
}
