package brariza.sprout.foundry.resourcebundle.code;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 코드 번들을 리졸빙하는 추상 부모
 *  
 *
 */
public abstract class AbstractCodeResourceBundle implements HierarchicalCodeSource {

	protected final Logger logger = LoggerFactory.getLogger(getClass()); //  NOSONAR

	/** 계층구조 상의 부모 코드 소스. 없으면 null */
	private CodeSource parentCodeSource;
	
	protected final String COMMON_CATEGORY = "SYS";
	protected final String COMMON_GROUP = "common";
	
	/**
	 * 부모 CodeSource를 설정한다.
	 *
	 * @param parent 부모 CodeSource
	 */
	public void setParentCodeSource(CodeSource parent) {
		this.parentCodeSource = parent;
	}
	
	/**
	 * 부모 CodeSource를 반환한다.
	 *
	 * @return 부모 CodeSource
	 */
	public CodeSource getParentCodeSource() {
		return this.parentCodeSource;
	}

	/**
	 * 코드를 반환한다.
	 *
	 * @param category 카테고리
	 * @param messageSetId 메시지셋 아이디
	 * @param key 키
	 * @param locale 로케일
	 * @return CodeVO 
	 */
	public CodeVO getCategoryCode(String category, String messageSetId, String key, Locale locale) {
		// Null means neither this bundle nor any parent resolved the code.
		CodeVO codeVo = getMessageInternal(category, messageSetId, key, locale);
		if(null != codeVo && !"".equals(codeVo)) {
			return codeVo;
		} else {
			return null;
		}
	}
	
	/**
	 * 공통코드 > 그룹코드 조회(SYS.#messageSetId.#key)
	 * @param messageSetId
	 * @param key
	 * @param locale
	 * @return
	 */
	public CodeVO getCommonGroupCode(String messageSetId, String key, Locale locale) {
		return getCategoryCode(COMMON_CATEGORY, messageSetId, key, locale);
	}
	
	/**
	 * 공통코드 (SYS.#common.#key)
	 * @param key
	 * @param locale
	 * @return
	 */
	public CodeVO getCommonCode(String key, Locale locale) {
		return getCategoryCode(COMMON_CATEGORY, COMMON_GROUP, key, locale);
	}
	
	/**
	 * Bundle에서 메시지셋 아이디에 해당하는 코드들을 반환한다.
	 *
	 * @param category 카테고리
	 * @param messageSetId 메시지셋 아이디
	 * @param locale 로케일
	 * @return codeVo 메시지정보
	 */
	public final List<CodeVO> getGroupCode(String category, String messageSetId, Locale locale) {
		return getMessageInternal(category, messageSetId, locale);
	}
	
	/**
	 * 공통코드 그룹 조회(SYS.#messageSetId)
	 * @param messageSetId
	 * @param locale
	 * @return
	 */
	public List<CodeVO> getCommonGroupCode(String messageSetId, Locale locale) {
		return getGroupCode(COMMON_CATEGORY, messageSetId, locale);
	}

	/**
	 *
	 * 코드를 리졸빙한다.
	 *
	 * @param category 카테고리
	 * @param messageSetId 메시지 셋 아이디
	 * @param locale 로케일
	 * @return List codeVo 코드정보
	 */
	protected List<CodeVO> getMessageInternal(String category, String messageSetId, Locale locale) {
		// A null category or messageSetId returns null without asking the parent.
		if (category == null) {
			return null;
		}
		
		if(messageSetId == null) {
			return null;
		}
		
		// A null locale becomes the JVM default here, and that locale is passed to every parent.
		if (locale == null) {
			locale = Locale.getDefault();
		}

		// For example, category "SYS" and messageSetId "common" give "SYS.common".
		String categoryGroupId = category + "." + messageSetId;
		
		List<CodeVO> codes = resolveCode(categoryGroupId, locale);
		
		// Only a null from resolveCode means not found. An empty list counts as found and stops
		// the climb to the parent.
		if(null != codes) {
			// Callers get clones, not the resolved objects. An entry whose clone throws is left
			// out, so the copy can be shorter than the source.
			List<CodeVO> copy = new ArrayList<CodeVO>(codes.size());
			for (CodeVO codeVo : codes) {
				try {
					copy.add(codeVo.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			return copy;
		} else {
			return getCodeFromParent(category, messageSetId, locale);
		}
	}
	
	/**
	 * messageSetId에 해당하는 코드를 부모 CodeSource에서 반환한다.
	 *
	 * @param category 카테고리
	 * @param messageSetId 메시지셋 아이디
	 * @param locale 로케일
	 * @return 코드 정보
	 */
	protected List<CodeVO> getCodeFromParent(String category, String messageSetId, Locale locale) {
		CodeSource parent = getParentCodeSource();
		if (parent != null) {
			// A parent of this type is asked through getMessageInternal, so the search keeps
			// climbing with the already defaulted locale. Any other CodeSource is asked through
			// its public method.
			if (parent instanceof AbstractCodeResourceBundle) {
				return ((AbstractCodeResourceBundle) parent).getMessageInternal(category, messageSetId, locale);
			}
			else {
				return parent.getGroupCode(category, messageSetId, locale);
			}
		}
		else {
			return null;
		}
	}

	/**
	 * 리프 CodeResourceBundle에서 오버라이딩하여 코드를 반환해야 한다.
	 *
	 * @param categoryGroupId 카테고리.메시지셋 아이디
	 * @param locale 로케일
	 * @return codeVo 코드정보
	 */
	protected abstract List<CodeVO> resolveCode(String categoryGroupId, Locale locale);
	
	/**
	 * Bundle에서 메시지셋과 메시지 아이디에 해당하는 코드를 반환한다.
	 *
	 * @param category 카테고리
	 * @param messageSetId 메시지셋 아이디
	 * @param key 메시지 아이디
	 * @param locale 로케일
	 * @return codeVo 코드정보
	 */	
	protected CodeVO getMessageInternal(String category, String messageSetId, String key, Locale locale) {
		// As in the list lookup, a null category or messageSetId ends the search. The key is
		// passed on unchanged, even when null.
		if (category == null) {
			return null;
		}

		if(messageSetId == null) {
			return null;
		}
		
		if (locale == null) {
			locale = Locale.getDefault();
		}
		
		String categoryGroupId = category + "." + messageSetId;
		CodeVO codeVo = resolveCode(categoryGroupId, key, locale);
		
		if(null != codeVo) {
			// If cloning throws, a blank CodeVO is returned instead of null or the resolved
			// object.
			CodeVO clone = new CodeVO();
			try {
				clone = codeVo.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			return clone;
		} else {
			return getCodeFromParent(category, messageSetId, key, locale);
		}
	}
	
	/**
	 * 메세지셋, 메시지 아이디에 해당하는 코드를 부모 CodeSource에서 반환한다.
	 *
	 * @param category 카테고리
	 * @param messageSetId 메시지셋 아이디
	 * @param key 메시지 아이디
	 * @param locale 로케일
	 * @return codeVo
	 */
	protected CodeVO getCodeFromParent(String category, String messageSetId, String key, Locale locale) {
		CodeSource parent = getParentCodeSource();
		if (parent != null) {
			if (parent instanceof AbstractCodeResourceBundle) {
				return ((AbstractCodeResourceBundle) parent).getMessageInternal(category, messageSetId, key, locale);
			}
			else {
				return parent.getCategoryCode(category, messageSetId, key, locale);
			}
		}
		else {
			return null;
		}
	}
	
	/**
	 * 해당 카테고리에 해당하는 경로에서 리소스를 반환한다.
	 *
	 * @param categoryGroupId 카테고리.메시지셋 아이디
	 * @param key 메시지 아이디
	 * @param locale 로케일
	 * @return resource 메시지정보
	 */
	protected abstract CodeVO resolveCode(String categoryGroupId, String key, Locale locale);
}
