package brariza.sprout.foundry.resourcebundle.code;

import java.util.List;
import java.util.Locale;

public interface CodeSource {

	/**
	 * 특정 카테고리의 그룹에 해당된는 특정 코드 반환
	 *
	 * @param category 카테고리
	 * @param groupId 그룹
	 * @param codeId 코드
	 * @param locale 로케일
	 * @return CodeVO 
	 */
	public CodeVO getCategoryCode(String category, String groupId, String codeId, Locale locale);

	/**
	 * 공통 카테고리(SYS)의 그룹에 해당되는 코드 반환
	 *
	 * @param groupId 그룹
	 * @param codeId 코드아이디
	 * @param locale 로케일
	 * @return CodeVO 
	 */
	public CodeVO getCommonGroupCode(String groupId, String codeId, Locale locale);

	/**
	 * 공통 카테고리(SYS)의 그룹(common)에 해당되는 코드 반환
	 *
	 * @param codeId 코드아이디
	 * @param locale 로케일
	 * @return CodeVO
	 */
	public CodeVO getCommonCode(String codeId, Locale locale);

	/**
	 * 해당 카테고리, 그룹에 해당되는 코드들 반환
	 *
	 * @param category 카테고리
	 * @param groupId 그룹
	 * @param locale 로케일
	 * @return CodeVO 목록
	 */
	public List<CodeVO> getGroupCode(String category, String groupId, Locale locale);


	/**
	 * 해당 카테고리(SYS), 그룹에 해당되는 코드들 반환
	 *
	 * @param groupId 그룹
	 * @param locale 로케일
	 * @return CodeVO 목록
	 */
	public List<CodeVO> getCommonGroupCode(String groupId, Locale locale);
}
