package brariza.sprout.foundry.resourcebundle.code;

import java.util.Locale;

import brariza.sprout.foundry.exception.BaseRuntimeException;

/**
 * <pre>
 * 설명       : 코드 조회에 실패하였을 경우 발생되는 예외이다.
 * 특이사항   : 
 * </pre>
 */
public class NoSuchCodeException extends BaseRuntimeException {

	public NoSuchCodeException(String code, Locale locale) {
		super("No code found under code '" + code + "' for locale '" + locale + "'.");
	}
	
	/**
	 * 시스템 디폴트 로케일을 메시지에 사용한다.
	 */
	public NoSuchCodeException(String code) {
		super("No code found under code '" + code + "' for locale '" + Locale.getDefault() + "'.");
	}
}
