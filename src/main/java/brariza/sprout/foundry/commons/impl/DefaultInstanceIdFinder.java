package brariza.sprout.foundry.commons.impl;

import brariza.sprout.foundry.commons.IntanceIdFinder;
import brariza.sprout.foundry.constants.SproutConstants;

/**
 * <pre>
 * brariza.sprout.foundry.commons.impl
 *    |_ DefaultInstanceIdFinder.java
 * </pre>
 */
public class DefaultInstanceIdFinder implements IntanceIdFinder {

	/**
	 * 시스템 프로퍼티에서 인스턴스 아이디를 읽고, 없으면 기본값을 반환한다.
	 */
	@Override
	public String getInstanceId() {
		return System.getProperty(SproutConstants.SYSTEM_PROPERTIES_KEY_INSTANCE_ID,
				SproutConstants.SYSTEM_PROPERTIES_DEFAULT_VALUE_INSTANCE_ID);
	}

}
