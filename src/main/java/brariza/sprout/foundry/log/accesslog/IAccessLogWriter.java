package brariza.sprout.foundry.log.accesslog;

import brariza.sprout.foundry.event.RequestCompletedEvent;

import org.springframework.core.Ordered;

/**
 * 수집된 로그 데이터를 파일이나 db에 전달하는 기능을 담당한다.
 * 
 *
 * @param <T> 수집된 로그 데이터의 자료형
 */
public interface IAccessLogWriter<T> extends Ordered {
	
	/**
	 * 사용중인 로깅 데이터 추출기를 조회한다. 만일 따로 항목별로 추출기를 만들지 않았다면 기본 추출기를 사용한다.
	 * @param event
	 * @return 로깅 데이터 추출기
	 */
	IAccessLogDataExtractor<T> geAccessLogDataExtractor(RequestCompletedEvent event);
	
	/**
	 * 데이터를 전달하는 시점이다. 이떄 {@link #geAccessLogDataExtractor(RequestCompletedEvent)} 에 지정된 추출기가 로그 데이터를 추출한다.
	 * 
	 * @param data
	 */
	void writeLog(RequestCompletedEvent event,T data);
}
