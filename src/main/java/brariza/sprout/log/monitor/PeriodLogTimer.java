package brariza.sprout.log.monitor;

import java.util.Timer;
import java.util.TimerTask;

import brariza.sprout.log.monitor.writer.logstash.PeriodLogstashLogWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * <pre>
 * Description : 이벤트 기반 로깅 이외에 일정 주기로 시스템 상태에 대한 로그를 생성하는 타이머.
 * </pre>
 *
 */
public class PeriodLogTimer extends TimerTask implements InitializingBean {
	
	
	/**
	 * 로그
	 */
	private Logger logger = LoggerFactory.getLogger(PeriodLogTimer.class);
	
	
	/**
	 * 로그 실행 주기 (Second) 
	 */
	private int timerInterval = 5;
	
	/**
	 * 로그스태시용 로그 라이터
	 */
	private PeriodLogstashLogWriter logstashLogWriter = null;
	
	/**
	 * 타이머
	 */
	private Timer timer = null;
	
	/**
	 * 로그 사용 여부
	 */
	private boolean useYN = false;
	
	/**
	 * useYN defaults to false, so afterPropertiesSet schedules nothing unless it was set to true
	 * first.
	 */
	public PeriodLogTimer(int timerInterval, PeriodLogstashLogWriter logstashLogWriter) {
		this.timerInterval = timerInterval;
		this.logstashLogWriter = logstashLogWriter;
	}
	
	/**
	 * 타이머를 스케줄에 등록한다.
	 */
	public void schedule() {
		if(useYN) {
			// Each call starts a new Timer thread. Call stopTimer first, or the previous Timer
			// keeps running alongside the new one.
			timer = new Timer();
			// 취소된 TimerTask 는 다시 등록할 수 없으므로 매번 새 TimerTask 로 run() 을 호출한다.
			timer.schedule(new TimerTask() {
				public void run() {
					PeriodLogTimer.this.run();
				}
			}, 0 , timerInterval * 1000 );
			
			logger.info("Period Logger scheduled: {}s", timerInterval);
		}
	}
	
	
	
	/**
	 * 타이머 설정값을 변경하고 재설정한다.
	 */
	public void reschedule() {
		reschedule(this.timerInterval);
	}
	
	
	
	/**
	 * 지정한 타이머값으로 변경하고 재설정한다.
	 * 로그수집주기를 변경할 수 있음.
	 */
	public void reschedule(int timerInterval) {
		this.timerInterval = timerInterval;
		// If useYN is false, the timer is stopped and not restarted.
		stopTimer();
		schedule();
	}
	
	
	
	/**
	 * 타이머를 멈춘다.
	 */
	public void stopTimer() {
		// useYN 이 false 이면 schedule() 이 타이머를 만들지 않는다.
		if(timer != null) {
			timer.purge();
			// A cancelled Timer cannot be reused, which is why schedule always creates a new one.
			timer.cancel();
		}
	}
	
	
	
	
	/**
	 * {@link #useYN}
	 * @return
	 */
	public boolean isUseYN() {
		return useYN;
	}


	/**
	 * {@link #useYN}
	 * @param useYN
	 */
	public void setUseYN(boolean useYN) {
		this.useYN = useYN;
	}


	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		schedule();
	}


	/*
	 * (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		// Checking useYN again here means setting it to false stops writing even while the timer
		// keeps firing.
		if(useYN) {
			logstashLogWriter.writeLog();
		}	
	}
}
