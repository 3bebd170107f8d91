/*
 * Receives each RequestCompletedEvent published in the Spring context, writes one comma-separated
 * debug line to a named SLF4J logger, then hands the event to the configured access log writers.
 * The named logger is only looked up in afterPropertiesSet, so that step must run before any event
 * arrives. When the writer list is non-empty it is used and the single writer is ignored. Failures
 * in either stage are logged and swallowed, so they never reach the code that published the event.
 */
package brariza.sprout.foundry.log.accesslog;

import java.util.List;

import brariza.sprout.foundry.event.RequestCompletedEvent;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;

/**
 * 적재 담당자가 따로 설정하지 않아도 기본 로거를 설치한다.
 * 
 */
public class AccessLogManager implements ApplicationListener<RequestCompletedEvent>,InitializingBean,ApplicationContextAware{
	private Logger logger=LoggerFactory.getLogger(AccessLogManager.class);
	private Logger accessLogger;
	/**
	 * Name passed to LoggerFactory in afterPropertiesSet; it selects which logger configuration
	 * receives the comma-separated lines.
	 */
	private String accessLoggerName="access";
	private boolean usefileAccessLog=true;
	
	private IAccessLogWriter asscessLogWriter;
	private List<IAccessLogWriter> asscessLogWriters;
	/**
	 * Fallback for writers that return no extractor of their own; the default hands the event
	 * object itself to the writer as its data.
	 */
	private IAccessLogDataExtractor accessLogDataExtractor=new DefaultLogDataExtractor();
	
	@Deprecated
	private boolean asyncCall=true;

	@SuppressWarnings("unused")
	private ApplicationContext applicationContext;
	/**
	 * 로그에 출력할 수 있는 방법을 여러개 제공한다.
	 * @see ApplicationListener#onApplicationEvent(ApplicationEvent)
	 */
	@Override
	public void onApplicationEvent(RequestCompletedEvent event) {
		// The debug line is written before the writers run, and it catches its own exceptions, so
		// it cannot stop them.
		writeFileAccessLog(event);
		writeAccessLog(event);
	}
	private void writeFileAccessLog(RequestCompletedEvent event){
		if(this.usefileAccessLog && accessLogger.isDebugEnabled())
			try{
				// Seven values in order: controller name, method name, getMethod value, URL, view
				// name (or an empty string without a ModelAndView), elapsed time, and either
				// success or fail : followed by the exception text.
				accessLogger.debug("{},{},{},{},{},{},{}",new String[]{
					event.getControllerName(),
					event.getMethodName(),
					event.getMethod(),
					event.getRequestUrl(),
					event.getModelAndView()!=null?event.getModelAndView().getViewName():"",
					String.valueOf(event.getElapseTime()),
					event.getException()!=null?"fail : "+event.getException():"success"});
			}catch(Exception e){
				logger.warn(ExceptionUtils.getStackTrace(e));
			}
	}
	
	/**
	 * 로그에 기록할 내역들을 담을 객체를 가져온다.
	 * 만일 훅이 없다면 기본으로 설정된 값을 사용한다.
	 * 
	 * 한번만 가져와서 호출부에 전달한다.
	 * 
	 * @param event
	 */
	private void writeAccessLog(RequestCompletedEvent event){
		logger.trace("START AccessLogManager");
		
		if(asscessLogWriters!=null && asscessLogWriters.size()>0){
			// Shared by every writer without its own extractor, so the default extractor runs once
			// per event; a null result is retried for the next such writer, and a writer that
			// still gets null is skipped.
			Object extractData=null;
			for(IAccessLogWriter wr:asscessLogWriters){
				try{
					if(wr.geAccessLogDataExtractor(event)!=null)
						wr.writeLog(event, wr.geAccessLogDataExtractor(event).extractLogData(event));
					else if(accessLogDataExtractor!=null){
						if(extractData==null){
							extractData=accessLogDataExtractor.extractLogData(event);
						}
						if(extractData!=null){
							wr.writeLog(event, extractData);
						}
					}
				}catch(Exception e){
					// Each writer has its own try, so a failure is logged and the loop moves on to
					// the next writer.
					logger.warn("AccessLogManager exception : {}",e.getMessage());
					logger.debug(ExceptionUtils.getStackTrace(e));
				}
			}
		}else{
			if(asscessLogWriter!=null){
				try{
					// writer 에 extractor 가 없으면 기본 extractor 를 사용한다.
					IAccessLogDataExtractor extractor = asscessLogWriter.geAccessLogDataExtractor(event);
					// Unlike the list path, a null result from the extractor is still passed to
					// writeLog here.
					asscessLogWriter.writeLog(event, (extractor != null ? extractor : accessLogDataExtractor).extractLogData(event));
				}catch(Exception e){
					logger.warn("AccessLogManager exception : {}",e.getMessage());
					logger.debug(ExceptionUtils.getStackTrace(e));
				}
			}else
				logger.trace("  asscessLogWriter is null");
		}
	}

	public IAccessLogDataExtractor getAccessLogDataExtractor() {
		return accessLogDataExtractor;
	}
	public void setAccessLogDataExtractor(IAccessLogDataExtractor accessLogDataExtractor) {
		this.accessLogDataExtractor = accessLogDataExtractor;
	}
	public IAccessLogWriter<Object> getAsscessLogWriter() {
		return asscessLogWriter;
	}
	
	public void setAsscessLogWriter(IAccessLogWriter<Object> asscessLogWriter) {
		this.asscessLogWriter = asscessLogWriter;
	}
	
	public List<IAccessLogWriter> getAsscessLogWriters() {
		return asscessLogWriters;
	}
	public void setAsscessLogWriters(List<IAccessLogWriter> asscessLogWriters) {
		this.asscessLogWriters = asscessLogWriters;
	}
	
	public boolean isAsyncCall() {
		return asyncCall;
	}
	public void setAsyncCall(boolean asyncCall) {
		this.asyncCall = asyncCall;
	}
	

		
	class DefaultLogDataExtractor implements IAccessLogDataExtractor<Object>{
		@Override
		public Object extractLogData(RequestCompletedEvent event) {
			return event;
		}
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		accessLogger=LoggerFactory.getLogger(accessLoggerName);
	}
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext=applicationContext;
		
	}

}
