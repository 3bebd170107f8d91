package brariza.sprout.log.monitor.gatherer;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * 시스템 데이터 수집(JMX 이용)
 * 
 * <ul>
 * <li>시스템 평균 부하(load average)</li>
 * <li>garbage collection 상태</li>
 * <li>heap memory 사용 상태</li>
 * <li>non-heap memory 사용 상태</li>
 * <li>thread 상태</li>
 * </ul>
 * 
 */
public class SystemDataGatherer implements IPeriodicalLogGatherer {

	private MemoryMXBean memoryMxBean;
	private ThreadMXBean threadMxBean;
	private RuntimeMXBean runtimeMxBean;
	private OperatingSystemMXBean operatingSystemMxBean;

	public SystemDataGatherer() {
		memoryMxBean = ManagementFactory.getMemoryMXBean();
		threadMxBean = ManagementFactory.getThreadMXBean();
		runtimeMxBean = ManagementFactory.getRuntimeMXBean();
		operatingSystemMxBean = ManagementFactory.getOperatingSystemMXBean();
	}

	/**
	 * Heap 메모리 사용현황
	 * 
	 * @return 힙 영역 정보.  <blockquote>
	 * {init=61865984, committed=11090034688, max=13743895347, used=4359174808} 
	 * </blockquote>
	 * <ul>
	 * <li> init = 메모리 최초 할당양(성능상 이유로 시작시 할당)</li>
	 * <li> committed = 현재 할당된 메모리 양</li>
	 * <li> max = 힙메모리로 사용하려고 고려되고 있는 최대 양</li>
	 * <li> used = 현재 사용중인 메모리 양</li>
	 * </ul>
	 * 
	 * <b>공식</b>
	 * <ul>
	 * <li> 사용중 : Used</li>
	 * <li> 전체 할당된 양 : Committed</li>
	 * <li> 사용중인 비율 : Used / Committed</li>
	 * </ul>
	 * 
	 * 
	 */
	public Map<String, Long> getHeapMemoryUsage() {
		MemoryUsage heapMemoryUsage = memoryMxBean.getHeapMemoryUsage();
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("init",heapMemoryUsage.getInit());
		map.put("committed",heapMemoryUsage.getCommitted());
		map.put("max",heapMemoryUsage.getMax());
		map.put("used",heapMemoryUsage.getUsed());
		return map;
	}

	/**
	 * Garbage collector 컬렉션 상황. <br>
	 * (arrayList) <blockquote>
	 * <ul>
	 * <li> +--name=copy</li>
	 * <li> |        count=7098</li>
	 * <li> |        time=1325026</li>
	 * <li> +--name=mark_sweep_compact</li>
	 * <li> |        count=1344</li>
	 * <li> |        time=569587</li>
	 * </ul>
	 * </blockquote>
	 * <b>공식</b>
	 * <ul>
	 * <li>minor collection 실행 횟수 : count</li>
	 * <li>major collection 실행 횟수 : count</li>
	 * <li>minor collection 총 실행 시간 : time</li>
	 * <li>major collection 총 실행 시간 : time</li>
	 * </ul>
	 * 
	 * @return {@link List<Map>} gc정보.
	 * 
	 */
	public List<Map<String, Object>> getGC() {
		List<GarbageCollectorMXBean> garbageCollectorMxBeans = ManagementFactory.getGarbageCollectorMXBeans();
		List<Map<String,Object>> gcList = new ArrayList <Map<String,Object>>();

		Map<String, Object> gc;
		for (GarbageCollectorMXBean gcMXBean : garbageCollectorMxBeans) {
			gc = new HashMap<String, Object>();
			gc.put("name",beautifyGcName(gcMXBean.getName()));
			gc.put("count",gcMXBean.getCollectionCount());
			gc.put("time",gcMXBean.getCollectionTime());
			gcList.add(gc);
		}
		return gcList;
	}

	private String beautifyGcName(String gcName) {
		return StringUtils.replace(gcName, " ", "_").toLowerCase();
	}

	/**
	 * Non Heap 메모리 사용현황
	 * 
	 * @return {@link Map} non-heap 메모리 영역 정보.
	 * <blockquote> 
	 * {"init=2555904,used=69353160,committed=71696384,max=863354(k)"} 
	 * </blockquote>
	 * 
	 * <ul>
	 * <li> init = 메모리 최초 할당양</li>
	 * <li> used = 현재 사용중인 메모리 양</li>
	 * <li> committed = 현재 할당된 메모리 양</li>
	 * <li> max = 최대 메모리 양</li>
	 * </ul>
	 * 
	 * <b>공식</b>
	 * <ul>
	 * <li> 사용중 : Used</li>
	 * <li> 전체 할당된 양 : Committed</li>
	 * <li> 사용중인 비율 : Used / Committed</li>
	 * </ul>
	 * 
	 */
	public Map<String, Long> getNonHeapMemoryUsage() {
		MemoryUsage nonHeapMemoryUsage = memoryMxBean.getNonHeapMemoryUsage();
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("init",nonHeapMemoryUsage.getInit());
		map.put("committed",nonHeapMemoryUsage.getCommitted());
		map.put("max",nonHeapMemoryUsage.getMax());
		map.put("used",nonHeapMemoryUsage.getUsed());
		return map;
	}

	/**
	 * 현재 쓰레드 수
	 */
	public int getThreadCount() {
		return threadMxBean.getThreadCount();
	}

	/**
	 * jvm 쓰레드 생성 이후 최대 쓰레드 수
	 * 
	 * @return 최대 쓰레드 수
	 * 
	 */
	public int getPeakThreadCount() {
		return threadMxBean.getPeakThreadCount();
	}

	/**
	 * Thread 상태
	 * 
	 * @return {@link Map} 쓰레드 사용 현황
	 * <blockquote>
	 * <ul>
	 * <li> threadCount = 현재 쓰레드 수</li>
	 * <li>  peakThreadCount = jvm 쓰레드 생성 이후 최대 쓰레드 수</li>
	 * <li> threadDaemonCount = 현재 데몬 쓰레드 수</li>
	 * </ul>
	 * </blockquote>
	 * 
	 * <b>공식</b>
	 * <ul>
	 * <li> 총 쓰레드 : threadCount</li>
	 * <li> 데몬 쓰레드 : threadDaemonCount</li>
	 * <li> 최대 쓰레드 : peakThreadCount</li>
	 * </ul>
	 * 
	 */
	public Map<String, Integer> getThreadInfo() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("threadCount", threadMxBean.getThreadCount());
		map.put("peakThreadCount", threadMxBean.getPeakThreadCount());
		map.put("threadDaemonCount", threadMxBean.getDaemonThreadCount());
		return map;
	}

	/**
	 * jvm의 pid를 가져온다.
	 * 
	 * @return jvm의 pid
	 */
	public long getProcessId() {
		String pidHost = runtimeMxBean.getName();
		String pid = pidHost.substring(0, pidHost.indexOf("@"));

		long pidLong = -1;

		try {
			pidLong = Long.parseLong(pid);
		} catch (NumberFormatException e) {
			pidLong = -1;
		}

		return pidLong;
	}

	/**
	 * 시스템 평균 부하(load average)
	 * 
	 * @return 시스템 평균 부하
	 * 
	 */
	public double getCpuLoad() {
		return operatingSystemMxBean.getSystemLoadAverage();
	}

	@Override
	public Map<String, Object> gatherLogData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cpuUsage",getCpuLoad());
		map.put("garbageCollector",getGC());
		map.put("heapMemoryUsage",getHeapMemoryUsage());
		map.put("nonHeapMemoryUsage",getNonHeapMemoryUsage());
		map.put("thread",getThreadInfo());
		return map;
	}
	
	@Override
	public int getOrder() {
		return 0;
	}

}
