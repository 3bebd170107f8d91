/*
 * Resolves the host name, host address, instance id and web root path once, when the class is
 * first loaded, and afterwards serves them from static fields. Each initializer falls back to a
 * key in sprout.properties through DefaultStrategiesUtil, so that class is loaded during this
 * one's initialization. The fields initialize in declaration order, so no initializer may read a
 * field declared below it.
 */
package brariza.sprout.foundry.utils;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import brariza.sprout.foundry.commons.IntanceIdFinder;
import brariza.sprout.foundry.constants.SproutConstants;

public final class ApplicationInfoUtil {

	private static String hostNanme = initHostName();
	private static String hostAddress = initHostAddress();
	private static String instanceId = initInstanceId();
	private static String webRootRealPath = initWebRootRealPath();


	public static String getWebRootRealPath() {
		return webRootRealPath;
	}

	public static String getHostName() {
		return hostNanme;
	}

	public static String getHostAddress() {
		return hostAddress;
	}

	public static String getInstanceId() {
		return instanceId;
	}

	/**
	 * A class listed under the IntanceIdFinder interface's full name in sprout.properties takes
	 * precedence. Otherwise the id comes from a system property with a constant default.
	 */
	private static String initInstanceId() {
		IntanceIdFinder _intanceIdFinder = DefaultStrategiesUtil.getDefaultStrategy(IntanceIdFinder.class);

		if (_intanceIdFinder == null) {
            _intanceIdFinder = new IntanceIdFinder() {
				@Override
				public String getInstanceId() {
					return System.getProperty(
							SproutConstants.SYSTEM_PROPERTIES_KEY_INSTANCE_ID,
							SproutConstants.SYSTEM_PROPERTIES_DEFAULT_VALUE_INSTANCE_ID);
				}
			};
		}
		return _intanceIdFinder.getInstanceId();
	}

	
	private static String initWebRootRealPath(){
		// web application 에서 기동되었을때만 의미있음.
		// 클래스패스 루트가 디렉토리가 아니면 (jar 로만 기동) null 이다.
		URL classesRoot = ApplicationInfoUtil.class.getResource("/");
		// In a deployed webapp the classpath root is WEB-INF/classes. So /srv/app/WEB-INF/classes/
		// gives WEB-INF here, and /srv/app is returned.
		File webInf = classesRoot != null ? new File(classesRoot.getFile()).getParentFile() : null;
		if(webInf != null && webInf.exists() && webInf.getName().equals("WEB-INF")){
			return webInf.getParentFile().getAbsolutePath();
		}else{
			return DefaultStrategiesUtil.getValue("ApplicationInfoUtil.webRootRealPath.default","");	
			
		}
		
	}
	
	private static String initHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) {
			String host = uhe.getMessage(); // host = "hostname: hostname"
			if (host != null) {
				int colon = host.indexOf(':');
				// A colon at position 0 would give an empty name, so it falls through to the
				// default. A message of "myhost: unknown" returns "myhost".
				if (colon > 0) {
					return host.substring(0, colon);
				}
			}
			return DefaultStrategiesUtil.getValue("ApplicationInfoUtil.hostNanme.default","localhost");	
		}
	}

	private static String initHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return DefaultStrategiesUtil.getValue("ApplicationInfoUtil.hostAddress.default","127.0.0.1");
		}
	}
}
