package brariza.sprout.log.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import brariza.sprout.foundry.event.SproutEventContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Description : 비즈니스 로직 통계 데이터를 {@link SproutEventContext#getBizStatisticsDataMap()} 에 담기 위한 유틸리티 클래스.
 * </pre>
 *
 */
public class BizStatisticsUtil {
	
	/**
	 * 로그
	 */
	private static Logger logger = LoggerFactory.getLogger(BizStatisticsUtil.class);
	
	/**
	 * 클래스 내부에서 키별 증가 카운트를 관리하는 맵.
	 */
	private static Map<String,AtomicInteger> countMap = new ConcurrentHashMap<String,AtomicInteger>();
	
	
	/**
	 * 비즈니스 통계 데이터를 담는다.
	 * 
	 * 증가하는 카운트 값은 같이 사용하지 않는다.
	 * - {@link #accumulateCount(HttpServletRequest, String)}
	 * 
	 * @param key : json data key name
	 * @param data : json data value
	 */
	public static void putData(HttpServletRequest request, String key, Object data) {
		
		// The event context must already be a request attribute; if it is missing, this throws
		// NullPointerException.
		SproutEventContext  eventContext = getSproutEventContext(request);	
		// Keys are stored after dots become underscores, so "a.b" and "a_b" share one entry and
		// the last write wins.
		eventContext.getBizStatisticsDataMap().put(sanitizeKey(key), data);
		
		if(logger.isTraceEnabled()) {
			logger.trace("biz statistics data: {} - {}", key, data);
		}
		
	}
	
	
	/**
	 * Each entry is stored exactly as putData would store it. A null map throws
	 * NullPointerException.
	 */
	public static void putDataMap(HttpServletRequest request, Map<String,Object> map) {
		
		SproutEventContext  eventContext = getSproutEventContext(request);	
		for(String key : map.keySet()) {
			eventContext.getBizStatisticsDataMap().put(sanitizeKey(key), map.get(key));
			if(logger.isTraceEnabled()) {
				logger.trace("biz statistics data: {} - {}", key, map.get(key));
			}
		}
		
	}
	
	
	/**
	 * 전달된 키값의 카운트를 증가시킨다.
	 * 
	 * 누적 카운트 값은 같이 사용하지 않는다.
	 * - {@link #putData(HttpServletRequest, String, Object)}
	 * 
	 * @param request 
	 * @param key : json key name
	 */
	public static void accumulateCount(HttpServletRequest request, String key) {
		
		
		int value = 0;
		// countMap is static, so counts add up across all requests until resetCount. It is keyed
		// by the raw key, so "a.b" and "a_b" count separately even though both write the same data
		// entry.
		if(countMap.containsKey(key)) {
			AtomicInteger currValue = countMap.get(key);
			value = currValue.incrementAndGet();
		}else {
			// 동시에 처음 들어온 요청들이 서로의 카운터를 덮어쓰지 않도록 없을 때만 넣는다.
			AtomicInteger currValue = countMap.putIfAbsent(key, new AtomicInteger(1));
			// If another thread inserted first, putIfAbsent returns that thread's counter, and
			// this call increments it instead.
			value = currValue == null ? 1 : currValue.incrementAndGet();
		}
		
		
		
		if(logger.isTraceEnabled()) {
			logger.trace("biz statistics count added: {}: {}", key, value);
		}
		
		SproutEventContext  eventContext = getSproutEventContext(request);	
		eventContext.getBizStatisticsDataMap().put(sanitizeKey(key), value);
		
	}
	
	/**
	 * 전달된 키값의 카운트를 리셋한다.
	 * @param key : json key name
	 */
	public static void resetCount(String key) {
		 // The next accumulateCount for this key starts again at 1.
		 countMap.remove(key);
	}
	
	/**
	 * key 값이 마침표(.) 를 포함한다면 언더바(_) 로 대체한다.
	 * 
	 * @param key
	 * @return
	 */
	private static String sanitizeKey(String key) {
		// For example, "order.count" becomes "order_count". A null key throws
		// NullPointerException.
		if(key.contains(".")) {
			return key.replace(".", "_");
		} else {
			return key;
		}
	}
	
	/**
	 * {@link SproutEventContext} 의 인스턴스를 리퀘스트 어트리뷰트에서 얻어온다.
	 * 
	 * @param request
	 * @return
	 */
	private static SproutEventContext getSproutEventContext(HttpServletRequest request) {
		return (SproutEventContext)request.getAttribute(SproutEventContext.HTTP_ATTRIBUTE_KEY_SPROUT_EVENT_CONTEXT);
	}
}
