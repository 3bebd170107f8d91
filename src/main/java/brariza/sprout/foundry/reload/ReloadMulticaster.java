/*
 * Finds every ReloadListener bean once at startup and exposes JMX operations that call reload() on
 * all of them, on named ones, or on one group. Each operation returns a map from bean name to a
 * result code. afterPropertiesSet fills both the name-keyed map and the order-sorted list, and
 * every operation reads them, so it must have run first. Each single reload goes through
 * performMulticasting, which locks on the listener and turns any failure into the fail code.
 */
package brariza.sprout.foundry.reload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brariza.sprout.foundry.constants.SproutConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.OrderComparator;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "brariza.sprout.foundry:type=reload,name=reloadMulticaster")
public class ReloadMulticaster implements ApplicationContextAware, InitializingBean {

	private Logger			logger			= LoggerFactory.getLogger(ReloadMulticaster.class);

	private ApplicationContext applicationContext;
	
	/**
	 * Reloadable Beans list
	 */
	private Map<String, ReloadListener> reloadableBeans;

	/**
	 * Reloadable Beans list for sort
	 */
	private List<ReloadListener>	reloadableBeansList;

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
		logger.trace("setApplicationContext");
	}

	@Override
	public void afterPropertiesSet() throws NullPointerException, Exception {

			try {
				// Only this context is searched first; the parent context is asked only when this
				// one holds no listeners, so listeners from both are never combined.
				reloadableBeans = applicationContext.getBeansOfType(ReloadListener.class);
				
				if(null == reloadableBeans || reloadableBeans.isEmpty()){
					ApplicationContext ac = applicationContext.getParent();
					if(null != ac){
						logger.debug("*******************Reload Beans List for Parent********************");
						reloadableBeans = ac.getBeansOfType(ReloadListener.class);
					}
				}

				// ReloadListener will be ordered by Ordered interface.
				reloadableBeansList = new ArrayList<>(reloadableBeans.values());
				// Sorts by getOrder, lower values first; the all-beans and group operations reload
				// in this list order.
				OrderComparator.sort(reloadableBeansList);

				if (logger.isDebugEnabled()) {
					logger.debug("******************* Reload Beans List ********************");
					for (ReloadListener reloadableBean : reloadableBeansList) {
						logger.debug("Reload Bean    Name   : {}", reloadableBean.getBeanName());
						logger.debug("Reload Bean    Group  : {}", reloadableBean.getGroup());
						logger.debug("Reload Bean    Order  : {}", reloadableBean.getOrder());
					}
					logger.debug("**********************************************************");
				}

			} catch (Exception e) {
				// A lookup failure is only logged, so startup of the context is not aborted here.
				logger.warn(e.getMessage(), e);
			}
		logger.trace("afterPropertiesSet");

	}

	/**
	 * runs reloading
	 */
	@ManagedOperation
	public Map<String, String> multicastReloadingEvent() {

		// LinkedHashMap keeps the results in reload order.
		Map<String, String> reloadingResultMap = new LinkedHashMap<>();

		if (reloadableBeansList.size() == 0) {
			logger.warn("Reloading Bean List is null");
			return reloadingResultMap;
		}

		// performMulticasting catches failures from reload() itself, so this catch only sees
		// errors raised around it. Results gathered before such an error are still returned.
		try {
			for (ReloadListener reloadableBean : reloadableBeansList) {
				reloadingResultMap.putAll(performMulticasting(reloadableBean.getBeanName(), reloadableBean));
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return reloadingResultMap;
	}

	/**
	 * runs reloading
	 * 
	 * @param name
	 */
	@ManagedOperation
	@ManagedOperationParameter(name = "name", description = "Reload Bean Name")
	public Map<String, String> multicastReloadingEvent(String name) {

		ReloadListener reloadableBean;
		Map<String, String> reloadingResultMap = new HashMap<>();

		try {
			// The map is keyed by Spring bean name. An unknown name gives null, and the result
			// then holds the fail code under RELOAD_RESULT_CODE, not under the name.
			reloadableBean = reloadableBeans.get(name);
			reloadingResultMap = performMulticasting(name, reloadableBean);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return reloadingResultMap;
	}

	/**
	 * runs reloading
	 * 
	 * @param names
	 */
	@ManagedOperation
	@ManagedOperationParameter(name = "names", description = "Reload Beans Name ArrayList")
	public Map<String, String> multicastReloadingEvent(ArrayList<String> names) {

		ReloadListener reloadableBean;
		Map<String, String> reloadingResultMap = new LinkedHashMap<>();

		try {

			for (String name : names) {

				// Duplicate names reload the bean twice, and the second result overwrites the
				// first. Several unknown names all share the RELOAD_RESULT_CODE key, so they leave
				// a single entry.
				reloadableBean = reloadableBeans.get(name);
				reloadingResultMap.putAll(
						performMulticasting(name, reloadableBean));
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return reloadingResultMap;
	}
	
	@ManagedOperation
	@ManagedOperationParameter(name = "group", description = "Reload Bean Group Name")
	public Map<String, String> multicastGroupReloadingEvent(String group) {

		String groupName;
		Map<String, String> reloadingResultMap = new LinkedHashMap<>();

		try {

			for (ReloadListener reloadableBean : reloadableBeansList) {

				groupName = reloadableBean.getGroup();
				
				// A listener with a null group never matches, even when group itself is null.
				if (groupName != null) {
					if (groupName.equals(group)) {
						reloadingResultMap.putAll(performMulticasting(reloadableBean.getBeanName(), reloadableBean));
					}
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return reloadingResultMap;
	}

	private Map<String, String> performMulticasting(String beanName, ReloadListener reloadableBean) {

		Map<String, String> resultMap = new HashMap<>();
		
		// bean name
		if(beanName == null && reloadableBean != null) {
			// Without a bean name, the class string (for example "class a.B") is used as the
			// result key and log label.
			beanName = reloadableBean.getClass().toString();
		}
		
		logger.info("Registered bean reload start: [{}]", beanName);
		
		if(reloadableBean == null) {
			logger.warn("[{}] Bean is null.", beanName);
			resultMap.put(SproutConstants.RELOAD_RESULT_CODE, SproutConstants.RELOAD_FAIL_CODE);
			return resultMap;
		}

		// exception handling
		try {
			
			// synchronized statement
			synchronized(reloadableBean) {
				reloadableBean.reload();
			}

			resultMap.put(beanName, SproutConstants.RELOAD_SUCCESS_CODE);
			logger.info("Registered bean reload completely: [{}]", beanName);
		} catch (Throwable e) {
			resultMap.put(beanName, SproutConstants.RELOAD_FAIL_CODE);
			logger.error(e.getMessage(), e);
			logger.error("Registered bean do not reload completely: [{}]", beanName);
		}
		logger.info("Registered bean reload end: [{}]", beanName);
		
		return resultMap;
	}

}
