/*
 * Splits application listeners between two event multicasters according to whether the listener's
 * class carries the AsyncListener annotation, and hands every event first to the synchronous one,
 * then to the asynchronous one. afterPropertiesSet must run before any listener is added or any
 * event is sent, because it fills in whichever multicaster was not injected. The default
 * asynchronous multicaster runs listeners on the injected executor. If none was injected, it uses
 * a thread pool built from the pool-size, queue, keep-alive and rejection settings.
 */
package brariza.sprout.foundry.event.multicaster;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;

import brariza.sprout.foundry.event.AsyncListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.context.event.SimpleApplicationEventMulticaster;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 동기 리스너와 비동기 리스너를 지원하는 EventMulticaster
 */
public class AsyncEventListenerSupportMulticaster implements ApplicationEventMulticaster, InitializingBean, DisposableBean{
	private Logger logger = LoggerFactory.getLogger(AsyncEventListenerSupportMulticaster.class);
	private ApplicationEventMulticaster asyncEventMulticaster;
	private ApplicationEventMulticaster syncEventMulticaster;

	/**
	 * These pool settings are read only when afterPropertiesSet builds its own pool, so changing
	 * them afterwards has no effect.
	 */
	private int keepAliveSeconds = 60;
	private int maxPoolSize = 100;
	private int queueCapacity = 1000;
	
	/**
	 * When left null, the built pool keeps its default rejection handler.
	 */
	private RejectedExecutionHandler rejectedExecutionHandle;
	private Executor taskExecutor;
	/** afterPropertiesSet 에서 직접 만든 쓰레드풀 (destroy 에서 종료한다) */
	private ThreadPoolTaskExecutor createdTaskExecutor;

	public void addApplicationListener(ApplicationListener listener) {
		logger.trace("addApplicationListener");
		// Only the listener's runtime class is checked, so each listener lands in exactly one of
		// the two multicasters.
		if (listener.getClass().getAnnotation(AsyncListener.class) != null) {
		    asyncEventMulticaster.addApplicationListener(listener);
		    logger.info("add asyncEventMulticaster {}:", listener.getClass().getName());
		} else {
		    syncEventMulticaster.addApplicationListener(listener);
		    logger.info("add syncEventMulticaster {}:", listener.getClass().getName());
		}
	}

	public void addApplicationListenerBean(String listenerBeanName) {

	}

	public void removeApplicationListener(ApplicationListener listener) {
	    // The listener is removed from both multicasters because the caller need not know which
	    // one holds it.
	    asyncEventMulticaster.removeApplicationListener(listener);
	    syncEventMulticaster.removeApplicationListener(listener);
	}

	public void removeApplicationListenerBean(String listenerBeanName) {

	}

	public void removeAllListeners() {
		syncEventMulticaster.removeAllListeners();
		asyncEventMulticaster.removeAllListeners();
	}

	public void multicastEvent(ApplicationEvent event) {
		// If the synchronous multicaster throws, the asynchronous call below is skipped, so
		// asynchronous listeners miss that event.
		syncEventMulticaster.multicastEvent(event);
		asyncEventMulticaster.multicastEvent(event);
	}

	public void setAsyncEventMulticaster(
			ApplicationEventMulticaster asyncEventMulticaster) {
		this.asyncEventMulticaster = asyncEventMulticaster;
	}

	public void setSyncEventMulticaster(
			ApplicationEventMulticaster syncEventMulticaster) {
		this.syncEventMulticaster = syncEventMulticaster;
	}

	public int getKeepAliveSeconds() {
		return keepAliveSeconds;
	}
	public void setKeepAliveSeconds(int keepAliveSeconds) {
		this.keepAliveSeconds = keepAliveSeconds;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public int getQueueCapacity() {
		return queueCapacity;
	}

	public void setQueueCapacity(int queueCapacity) {
		this.queueCapacity = queueCapacity;
	}

	public RejectedExecutionHandler getRejectedExecutionHandle() {
		return rejectedExecutionHandle;
	}

	public void setRejectedExecutionHandle(
			RejectedExecutionHandler rejectedExecutionHandle) {
		this.rejectedExecutionHandle = rejectedExecutionHandle;
	}

	public Executor getTaskExecutor() {
		return taskExecutor;
	}

	public void setTaskExecutor(Executor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}
	
	public ApplicationEventMulticaster getSyncEventMulticaster() {
		return syncEventMulticaster;
	}

	public void afterPropertiesSet() throws Exception {
		if(this.syncEventMulticaster == null) {
			this.syncEventMulticaster = new SimpleApplicationEventMulticaster();	
		}
		
		if(this.asyncEventMulticaster == null) {
			this.asyncEventMulticaster = new SimpleApplicationEventMulticaster();

			if(this.taskExecutor == null) {
				// The core pool size stays at the executor's default, so extra threads up to
				// maxPoolSize start only once the queue is full; with the defaults, 1000 tasks
				// must be waiting before a thread beyond the core is added.
				this.createdTaskExecutor = new ThreadPoolTaskExecutor();
				this.createdTaskExecutor.setKeepAliveSeconds(keepAliveSeconds);
				this.createdTaskExecutor.setMaxPoolSize(maxPoolSize);
				this.createdTaskExecutor.setQueueCapacity(queueCapacity);
				if(rejectedExecutionHandle != null) {
					this.createdTaskExecutor.setRejectedExecutionHandler(rejectedExecutionHandle);
				}
				// initialize creates the underlying thread pool, and the executor cannot accept
				// tasks until this has run.
				this.createdTaskExecutor.initialize();
				this.taskExecutor = this.createdTaskExecutor;
			}
			((SimpleApplicationEventMulticaster)this.asyncEventMulticaster).setTaskExecutor(taskExecutor);	
		}
		logger.info("Multicaster TaskExecutor : {} ", taskExecutor);
	}

	public void destroy() throws Exception {
		// Only a pool built in afterPropertiesSet is shut down; an executor supplied through
		// setTaskExecutor is left running.
		if(this.createdTaskExecutor != null) {
			this.createdTaskExecutor.shutdown();
		}
	}




}
