/*
 * Mutable bean for one code row. Category, group id and code id identify the row, codeName and
 * displayIndex describe it, and ten generic string attributes hold extra values. The property
 * names must match the query column aliases for the rows to be filled in. clone returns a
 * field-by-field copy.
 */
package brariza.sprout.foundry.resourcebundle.code;

/**
 * 코드 테이블 NSF_CODE 한 건에 대응하는 값 객체
 * 속성명은 DBReloadableResourceBundleCodeSource 의 기본 쿼리의 별칭과 같다.
 */
public class CodeVO implements Cloneable {
	/**
	 * Category, group id and code id together form the path that lookups such as
	 * category.group.codeId address.
	 */
	private String category;
	private String groupId;
	private String codeId;
	private String codeName;
	/**
	 * Held as a String rather than a number; compared as text, "10" sorts before "9".
	 */
	private String displayIndex;
	/**
	 * The ten attribute slots are plain strings, and this class assigns them no meaning.
	 */
	private String attribute01;
	private String attribute02;
	private String attribute03;
	private String attribute04;
	private String attribute05;
	private String attribute06;
	private String attribute07;
	private String attribute08;
	private String attribute09;
	private String attribute10;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public String getDisplayIndex() {
		return displayIndex;
	}

	public void setDisplayIndex(String displayIndex) {
		this.displayIndex = displayIndex;
	}

	public String getAttribute01() {
		return attribute01;
	}

	public void setAttribute01(String attribute01) {
		this.attribute01 = attribute01;
	}

	public String getAttribute02() {
		return attribute02;
	}

	public void setAttribute02(String attribute02) {
		this.attribute02 = attribute02;
	}

	public String getAttribute03() {
		return attribute03;
	}

	public void setAttribute03(String attribute03) {
		this.attribute03 = attribute03;
	}

	public String getAttribute04() {
		return attribute04;
	}

	public void setAttribute04(String attribute04) {
		this.attribute04 = attribute04;
	}

	public String getAttribute05() {
		return attribute05;
	}

	public void setAttribute05(String attribute05) {
		this.attribute05 = attribute05;
	}

	public String getAttribute06() {
		return attribute06;
	}

	public void setAttribute06(String attribute06) {
		this.attribute06 = attribute06;
	}

	public String getAttribute07() {
		return attribute07;
	}

	public void setAttribute07(String attribute07) {
		this.attribute07 = attribute07;
	}

	public String getAttribute08() {
		return attribute08;
	}

	public void setAttribute08(String attribute08) {
		this.attribute08 = attribute08;
	}

	public String getAttribute09() {
		return attribute09;
	}

	public void setAttribute09(String attribute09) {
		this.attribute09 = attribute09;
	}

	public String getAttribute10() {
		return attribute10;
	}

	public void setAttribute10(String attribute10) {
		this.attribute10 = attribute10;
	}

	/**
	 * Object.clone copies every field reference. Since all fields are immutable Strings, changing
	 * the copy through its setters never affects the original.
	 */
	@Override
	public CodeVO clone() throws CloneNotSupportedException {
		// Because the class implements Cloneable, super.clone does not throw here, even though the
		// declared CloneNotSupportedException remains in the signature.
		return (CodeVO) super.clone();
	}
}
