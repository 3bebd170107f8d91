package brariza.sprout.foundry.commons.impl;

import java.util.UUID;

import brariza.sprout.foundry.commons.IGuidGenerator;

/**
 * <pre>
 * brariza.sprout.foundry.commons.impl
 *    |_ DefaultGuidGenerator.java
 * </pre>
 */
public class DefaultGuidGenerator implements IGuidGenerator {

	/**
	 * 임의의 UUID 를 '-' 없이 32자리 16진수 문자열로 반환한다. (GLOB_ID 컬럼은 VARCHAR2(32))
	 */
	@Override
	public String generateUuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

}
