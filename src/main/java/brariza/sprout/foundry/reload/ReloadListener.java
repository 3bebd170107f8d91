/*
 * Contract for a Spring bean that is told its name, has an order, and can be reloaded.
 */
package brariza.sprout.foundry.reload;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.core.Ordered;

/**
 * It supports Bean reloading. 
 * 
 */
public interface ReloadListener extends BeanNameAware, Ordered  {
	
	public String getBeanName();
	

	public String getGroup();
	

	/**
	 * Callers must handle any Throwable, not only exceptions.
	 */
	public void reload() throws Throwable;
	

}
