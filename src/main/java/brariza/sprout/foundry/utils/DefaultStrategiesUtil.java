/*
 * Loads sprout.properties from the classpath root once, at class load, and answers both key
 * lookups and strategy instantiation from it. A strategy key is a fully qualified interface name.
 * Its value lists implementation class names separated by commas.
 */
package brariza.sprout.foundry.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.DispatcherServlet;

public class DefaultStrategiesUtil {

	private static Properties defaultStrategies;
	private static final String defaultStrategiesPropertiesPath ="/sprout.properties";

	static {
		try {

			ClassPathResource resource = new ClassPathResource(defaultStrategiesPropertiesPath, DefaultStrategiesUtil.class);
			defaultStrategies = PropertiesLoaderUtils.loadProperties(resource);
		} catch (IOException e) {

			System.out.println( e.getMessage());
			e.printStackTrace();
			// A missing or unreadable file leaves an empty set, so every later lookup returns its
			// default, null or an empty list.
			defaultStrategies = new Properties();
		}

	}

	public static String getValue(String key,String deaultValue) {
		return defaultStrategies.getProperty(key, deaultValue);
	}
	public static String getValue(String key) {
		return defaultStrategies.getProperty(key);
	}

	/**
	 * Returns the first listed implementation, or null when the key is absent or any listed class
	 * failed to load or instantiate.
	 */
	public static <T> T getDefaultStrategy( Class<T> strategyInterface) {
		List<T> ls = getDefaultStrategies(strategyInterface);
		if(ls != null && ls.size()>0){
			return ls.get(0);
		}else{
			return null;
		}
	}

	public static <T>  List<T> getDefaultStrategies(Class<T> strategyInterface) {

		try {
			String key = strategyInterface.getName();

			String value = defaultStrategies.getProperty(key);
			if (value != null) {
				String[] classNames = StringUtils.commaDelimitedListToStringArray(value);
				List<T> strategies = new ArrayList<T>(classNames.length);
				for (String className : classNames) {
					try {
						// Each class is loaded with the class loader that loaded DispatcherServlet
						// and built through its no-argument constructor.
						Class<?> clazz = ClassUtils.forName(className,DispatcherServlet.class.getClassLoader());

						strategies.add((T) clazz.newInstance());
					} catch (ClassNotFoundException ex) {
						throw ex;
					}
				}
				return strategies;
			} else {
				return new LinkedList<T>();
			}
		} catch (Exception ex) {
			return new LinkedList<T>();
		}

	}
}
