/*
 * Reports the current session count from an injected session count listener as one map entry, for
 * merging into a periodic status record.
 */
package brariza.sprout.log.monitor.gatherer;

import java.util.HashMap;
import java.util.Map;

import brariza.sprout.log.monitor.SproutHttpSessionCountListener;

/**
 * 세션 수 ({@link brariza.sprout.log.monitor.SproutHttpSessionCountListener}를 이용하여 수집)
 * 
 *
 */
public class SessionCountGatherer implements IPeriodicalLogGatherer {

	private SproutHttpSessionCountListener listener;

	public SproutHttpSessionCountListener getListener() {
		return listener;
	}

	public void setListener(SproutHttpSessionCountListener listener) {
		this.listener = listener;
	}

	@Override
	public Map<String, Object> gatherLogData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Without a listener the map stays empty, so a merging processor adds no session key.
		if(listener != null) {
			map.put("allSession", listener.getSessionCount());
		}
		return map;
	}
	@Override
	public int getOrder() {
		return 1;
	}

}
