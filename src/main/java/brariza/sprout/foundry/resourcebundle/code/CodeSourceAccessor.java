package brariza.sprout.foundry.resourcebundle.code;

import java.util.List;
import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 코드 반환시 쉽게 사용할 수 있게한 헬퍼
 * 
 */
public class  CodeSourceAccessor {
	private static CodeSource codeSource;
	private static Locale	 defaultLocale;

	/**
	 * CodeSourceAccessor 생성자
	 * Spring Bean설정 상 LocaleContextHolder.getLocale() Locale를 사용
	 *  
	 * @param codeSource 코드소스
	 */
	public CodeSourceAccessor(CodeSource codeSource) {
		CodeSourceAccessor.codeSource = codeSource;
		defaultLocale = null;
	}

	
	/**
	 * CodeSourceAccessor 생성자
	 * @param codeSource 코드소스
	 * @param defaultLocale 디폴트 로케일
	 */
	public CodeSourceAccessor(CodeSource codeSource, Locale defaultLocale) {
		CodeSourceAccessor.codeSource = codeSource;
		CodeSourceAccessor.defaultLocale = defaultLocale;
	}
	
	
	/**
	 * 디폴트 로케일 반환
	 * @return default locale (locale or LocaleContextHolder.getLocale())
	 */
	private static Locale getDefaultLocale() {
		return defaultLocale != null ? defaultLocale : LocaleContextHolder.getLocale();
	}

	
	// -------------------------------------------------------------------------
	// common code 
	// -------------------------------------------------------------------------
			

	/**
	 * 공통 코드(SYS.common)를 반환한다.
	 *
	 * @param code 코드 아이디
	 * @return CodeVO 
	 * @throws NoSuchCodeException 해당 카테고리에서 코드를 찾을 수 없는 경우
	 */
	public static CodeVO getCode(String code)throws NoSuchCodeException {
		return codeSource.getCommonCode(code, getDefaultLocale());
	}

	/**
	 * 공통 코드(SYS.common)를 반환한다.
	 *
	 * @param code 코드아이디
	 * @param locale 로케일
	 * @return CodeVO 
	 * @throws NoSuchCodeException 해당 카테고리에서 코드를 찾을 수 없는 경우
	 */
	public static CodeVO getCode(String code, Locale locale)throws NoSuchCodeException {
		return codeSource.getCommonCode(code, locale);
	}

	/**
	 * 공통 코드(SYS.messageSetId)를 반환한다.
	 *
	 * @param messageSetId 메시지셋 아이디
	 * @param code 코드아이디
	 * @return CodeVO 
	 * @throws NoSuchCodeException 해당 카테고리에서 코드를 찾을 수 없는 경우
	 */
	public static CodeVO getCode(String messageSetId, String code) throws NoSuchCodeException {
		return codeSource.getCommonGroupCode(messageSetId, code, getDefaultLocale());
	}

	/**
	 * 공통 코드(SYS.messageSetId)를 반환한다.
	 *
	 * @param messageSetId 메시지셋 아이디
	 * @param code 코드아이디
	 * @param locale 로케일
	 * @return CodeVO
	 * @throws NoSuchCodeException 해당 카테고리에서 코드를 찾을 수 없는 경우
	 */
	public static CodeVO getCode(String messageSetId, String code,	Locale locale) throws NoSuchCodeException {
		return codeSource.getCommonGroupCode(messageSetId, code, locale);
	}

	/**
	 * 카테고리에 해당하는 코드(category.messageSetId)를 반환한다.
	 *
	 * @param category 카테고리
	 * @param messageSetId 메시지셋 아이디
	 * @param code 코드 아이디
	 * @return CodeVO 
	 * @throws NoSuchCodeException 해당 카테고리에서 코드를 찾을 수 없는 경우
	 */
	public static CodeVO getCode(String category, String messageSetId, String code)throws NoSuchCodeException {
		return codeSource.getCategoryCode(category, messageSetId, code, getDefaultLocale());
	}

	/**
	 * 카테고리에 해당하는 코드를 반환한다.
	 *
	 * @param category 카테고리
	 * @param messageSetId 메시지셋 아이디
	 * @param code 코드 아이디
	 * @param locale 로케일
	 * @return CodeVO
	 * @throws NoSuchCodeException 해당 카테고리에서 코드를 찾을 수 없는 경우
	 */
	public static CodeVO getCode(String category, String messageSetId, String code, Locale locale)
		throws NoSuchCodeException {
		return codeSource.getCategoryCode(category, messageSetId, code, locale);
	}
	
	/**
	 * 카테고리에 해당하는 메시지셋 코드들(category.messageSetId)를 반환한다.
	 *
	 * @param category 카테고리
	 * @param messageSetId 메시지셋 아이디
	 * @return List - CodeVO list
	 * @throws NoSuchCodeException 해당 카테고리에서 코드를 찾을 수 없는 경우
	 */
	public static List<CodeVO> getGroupCode(String category, String messageSetId) throws NoSuchCodeException {
		return codeSource.getGroupCode(category, messageSetId, getDefaultLocale());
	}

	/**
	 * 카테고리에 해당하는 메시지셋 코드들을 반환한다.
	 *
	 * @param category 카테고리
	 * @param messageSetId 메시지셋 아이디
	 * @param locale 로케일
	 * @return List - CodeVO list
	 * @throws NoSuchCodeException 해당 카테고리에서 코드를 찾을 수 없는 경우
	 */
	public static List<CodeVO> getGroupCode(String category, String messageSetId, Locale locale)
		throws NoSuchCodeException {
		return codeSource.getGroupCode(category, messageSetId, locale);
	}


	/**
	 * 공통카테고리(SYS)에 해당하는 리소스 메시지셋 코드들을 반환한다.
	 *
	 * @param messageSetId 메시지셋 아이디
	 * @return List - CodeVO list
	 * @throws NoSuchCodeException 해당 카테고리에서 코드를 찾을 수 없는 경우
	 */
	public static List<CodeVO> getGroupCode(String messageSetId) throws NoSuchCodeException {
		return codeSource.getCommonGroupCode(messageSetId, getDefaultLocale());
	}


	/**
	 * 공통카테고리(SYS)에 해당하는 리소스 카테고리 코드들을 반환한다.
	 *
	 * @param messageSetId 메시지셋 아이디
	 * @param locale 로케일
	 * @return List - CodeVO list
	 * @throws NoSuchCodeException 해당 카테고리에서 코드를 찾을 수 없는 경우
	 */
	public static List<CodeVO> getGroupCode(String messageSetId, Locale locale)	throws NoSuchCodeException {
		return codeSource.getCommonGroupCode(messageSetId, locale);
	}
}
