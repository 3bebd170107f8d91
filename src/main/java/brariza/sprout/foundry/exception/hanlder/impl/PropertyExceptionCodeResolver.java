package brariza.sprout.foundry.exception.hanlder.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.annotation.PostConstruct;

import brariza.sprout.foundry.exception.BaseRuntimeException;
import brariza.sprout.foundry.exception.hanlder.ExceptionCodeResolver;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

/**
 * <pre>
 * 프로퍼티 파일 기반 예외코드 해석기
 * </pre>
 * 
 * 
 */
public class PropertyExceptionCodeResolver implements ExceptionCodeResolver {

	private Logger log = LoggerFactory.getLogger(PropertyExceptionCodeResolver.class);

	// 프로퍼티 파일 위치
	private String location = "classpath:META-INF/properties/exception.properties";

	// 예외 클래스명별 예외코드
	private Properties prop;

	/**
	 * {@inheritDoc}
	 */
	public String resolveException(Throwable e) {

		String className = e.getClass().getName();
		String errorCode = prop.getProperty(className);

		if (errorCode != null && errorCode.isEmpty() == false) {
			log.debug("Convert {} to {}", className, errorCode);
			return errorCode;
		}

		log.debug("Can not found a Error Code. [{}, candidate={}]", e.getClass());

		return null;

	}

	/**
	 * <pre>
	 * 프로퍼티 파일의 에러코드  리소스 로딩 
	 * </pre>
	 */
	@PostConstruct
	public void init() throws BaseRuntimeException {

		if (prop == null) {
			prop = new Properties();
		}

		if (prop.isEmpty() == false) {
			return;
		}

		FileInputStream in = null;
		try {
			File propFile = getFile(location);
			in = new FileInputStream(propFile);
			prop.load(in);

			log.info("Load error codes to convert non-{}. [size={}, location={}]", BaseRuntimeException.class.getSimpleName(), prop.size(), location);

		} catch (IOException e) {
			throw new BaseRuntimeException("E0001", "Fail to load exception codes. [location={}, {}]", new Object[] { location, e }, e);
		} finally {
			IOUtils.closeQuietly(in);
		}

	}

	/**
	 * <pre>
	 * Get the exception code file.
	 * </pre>
	 *
	 * @param location
	 * @return file
	 * @throws FileNotFoundException
	 */
	protected File getFile(String location) throws FileNotFoundException {
		return ResourceUtils.getFile(location);
	}

	/**
	 * <pre>
	 * Set the exception error code file path.
	 * </pre>
	 *
	 * @param location
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * <pre>
	 * Set the exception properties.
	 * </pre>
	 *
	 * @param properties
	 */
	public void setProperties(Properties properties) {
		prop = properties;
	}
}
