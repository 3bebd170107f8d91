package brariza.sprout.foundry.log.accesslog;

import brariza.sprout.foundry.event.RequestCompletedEvent;

/**
 * 로그에 필요한 데이터를 추출하기 위한 인터페이스
 * 
 *
 * @param <T>
 */
public interface IAccessLogDataExtractor<T> {
	/**
	 * 로그에 남길 데이터를 추출하는 시점이다.
	 * @param event
	 * @return 로그에 사용할 데이터 추출
	 */
	public T extractLogData(RequestCompletedEvent event);
}
