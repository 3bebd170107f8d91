/*
 * Carries one error-log entry, plus search and date-range criteria, as a mutable bean in which
 * every value is a String. Each field is read and written only through its own getter and setter,
 * which neither check nor convert, so format, null handling and consistency between fields are
 * left to the caller. Result details come in five parallel numbered slots, each holding a code, a
 * message, a program name and a program line. toString renders every field in declaration order as
 * one line of text.
 */
package brariza.sprout.foundry.log.errorlog.old;

public class ErrLogVO {
	/**
	 * No date format or sequence rule is enforced here; seqNo is text, so sorting it as a String
	 * puts "10" before "9".
	 */
	private String logDt;
	private String seqNo;
	private String globId;
	private String menuId;
	private String ipad;
	private String trnCd;
	private String userId;
	private String groupId;
	private String osVer;
	private String agentVer;
	/**
	 * Start and end times are stored as given; nothing here derives a duration from them, and
	 * elapseTime is set on its own, so the two can disagree.
	 */
	private String svcStrnDttm;
	private String svcEndDttm;

	/**
	 * First of five result slots; the slots are independent fields, so a caller may fill slot 3
	 * while slot 1 stays null, and a sixth result would need new fields, accessors and toString
	 * entries.
	 */
	private String rsltMsgCd1;
	private String rsltMsg1;
	private String errPrgmNm1;
	private String errPrgmLn1;

	private String rsltMsgCd2;
	private String rsltMsg2;
	private String errPrgmNm2;
	private String errPrgmLn2;

	private String rsltMsgCd3;
	private String rsltMsg3;
	private String errPrgmNm3;
	private String errPrgmLn3;

	private String rsltMsgCd4;
	private String rsltMsg4;
	private String errPrgmNm4;
	private String errPrgmLn4;

	private String rsltMsgCd5;
	private String rsltMsg5;
	private String errPrgmNm5;
	private String errPrgmLn5;
	private String wasInstanceId;
	/**
	 * Kept as plain text and never parsed, so its units and numeric form depend entirely on
	 * whoever calls setElapseTime.
	 */
	private String elapseTime;

	/**
	 * Search criteria share the bean with record data, so one instance can serve as both a query
	 * filter and a result row; they also appear in toString.
	 */
	private String schKind;
	private String schWord;

	/**
	 * Range bounds are unvalidated strings; nothing checks that the start is not after the end.
	 */
	private String viewStartDt;
	private String viewEndDt;

	/**
	 * Every accessor pair from here on returns or overwrites its field directly, with no trimming
	 * or conversion; passing null clears the value.
	 */
	public String getLogDt() {
		return logDt;
	}

	public void setLogDt(String logDt) {
		this.logDt = logDt;
	}


	public String getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public String getGlobId() {
		return globId;
	}

	public void setGlobId(String globId) {
		this.globId = globId;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getIpad() {
		return ipad;
	}

	public void setIpad(String ipad) {
		this.ipad = ipad;
	}

	public String getTrnCd() {
		return trnCd;
	}

	public void setTrnCd(String trnCd) {
		this.trnCd = trnCd;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * These view-range accessors sit among the record accessors rather than next to their fields,
	 * which are declared last.
	 */
	public String getViewStartDt() {
		return viewStartDt;
	}

	public void setViewStartDt(String viewStartDt) {
		this.viewStartDt = viewStartDt;
	}

	public String getViewEndDt() {
		return viewEndDt;
	}


	public void setViewEndDt(String viewEndDt) {
		this.viewEndDt = viewEndDt;
	}


	public String getOsVer() {
		return osVer;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public String getAgentVer() {
		return agentVer;
	}

	public void setAgentVer(String agentVer) {
		this.agentVer = agentVer;
	}

	public String getSvcStrnDttm() {
		return svcStrnDttm;
	}

	public void setSvcStrnDttm(String svcStrnDttm) {
		this.svcStrnDttm = svcStrnDttm;
	}

	public String getSvcEndDttm() {
		return svcEndDttm;
	}

	public void setSvcEndDttm(String svcEndDttm) {
		this.svcEndDttm = svcEndDttm;
	}


	/**
	 * Accessors for slot 1; slots 2 to 5 below repeat the same four-field pattern with only the
	 * number changed.
	 */
	public String getRsltMsgCd1() {
		return rsltMsgCd1;
	}

	public void setRsltMsgCd1(String rsltMsgCd1) {
		this.rsltMsgCd1 = rsltMsgCd1;
	}

	public String getRsltMsg1() {
		return rsltMsg1;
	}

	public void setRsltMsg1(String rsltMsg1) {
		this.rsltMsg1 = rsltMsg1;
	}


	public String getErrPrgmNm1() {
		return errPrgmNm1;
	}

	public void setErrPrgmNm1(String errPrgmNm1) {
		this.errPrgmNm1 = errPrgmNm1;
	}

	public String getErrPrgmLn1() {
		return errPrgmLn1;
	}

	public void setErrPrgmLn1(String errPrgmLn1) {
		this.errPrgmLn1 = errPrgmLn1;
	}

	public String getRsltMsgCd2() {
		return rsltMsgCd2;
	}

	public void setRsltMsgCd2(String rsltMsgCd2) {
		this.rsltMsgCd2 = rsltMsgCd2;
	}


	public String getRsltMsg2() {
		return rsltMsg2;
	}

	public void setRsltMsg2(String rsltMsg2) {
		this.rsltMsg2 = rsltMsg2;
	}

	public String getErrPrgmNm2() {
		return errPrgmNm2;
	}

	public void setErrPrgmNm2(String errPrgmNm2) {
		this.errPrgmNm2 = errPrgmNm2;
	}

	public String getErrPrgmLn2() {
		return errPrgmLn2;
	}

	public void setErrPrgmLn2(String errPrgmLn2) {
		this.errPrgmLn2 = errPrgmLn2;
	}

	public String getRsltMsgCd3() {
		return rsltMsgCd3;
	}

	public void setRsltMsgCd3(String rsltMsgCd3) {
		this.rsltMsgCd3 = rsltMsgCd3;
	}

	public String getRsltMsg3() {
		return rsltMsg3;
	}

	public void setRsltMsg3(String rsltMsg3) {
		this.rsltMsg3 = rsltMsg3;
	}

	public String getErrPrgmNm3() {
		return errPrgmNm3;
	}

	public void setErrPrgmNm3(String errPrgmNm3) {
		this.errPrgmNm3 = errPrgmNm3;
	}

	public String getErrPrgmLn3() {
		return errPrgmLn3;
	}

	public void setErrPrgmLn3(String errPrgmLn3) {
		this.errPrgmLn3 = errPrgmLn3;
	}

	public String getRsltMsgCd4() {
		return rsltMsgCd4;
	}

	public void setRsltMsgCd4(String rsltMsgCd4) {
		this.rsltMsgCd4 = rsltMsgCd4;
	}

	public String getRsltMsg4() {
		return rsltMsg4;
	}

	public void setRsltMsg4(String rsltMsg4) {
		this.rsltMsg4 = rsltMsg4;
	}

	public String getErrPrgmNm4() {
		return errPrgmNm4;
	}

	public void setErrPrgmNm4(String errPrgmNm4) {
		this.errPrgmNm4 = errPrgmNm4;
	}

	public String getErrPrgmLn4() {
		return errPrgmLn4;
	}

	public void setErrPrgmLn4(String errPrgmLn4) {
		this.errPrgmLn4 = errPrgmLn4;
	}

	public String getRsltMsgCd5() {
		return rsltMsgCd5;
	}

	public void setRsltMsgCd5(String rsltMsgCd5) {
		this.rsltMsgCd5 = rsltMsgCd5;
	}

	public String getRsltMsg5() {
		return rsltMsg5;
	}

	public void setRsltMsg5(String rsltMsg5) {
		this.rsltMsg5 = rsltMsg5;
	}

	public String getErrPrgmNm5() {
		return errPrgmNm5;
	}

	public void setErrPrgmNm5(String errPrgmNm5) {
		this.errPrgmNm5 = errPrgmNm5;
	}

	public String getErrPrgmLn5() {
		return errPrgmLn5;
	}

	public void setErrPrgmLn5(String errPrgmLn5) {
		this.errPrgmLn5 = errPrgmLn5;
	}

	public String getWasInstanceId() {
		return wasInstanceId;
	}

	public void setWasInstanceId(String wasInstanceId) {
		this.wasInstanceId = wasInstanceId;
	}

	public String getSchKind() {
		return schKind;
	}

	public void setSchKind(String schKind) {
		this.schKind = schKind;
	}

	public String getSchWord() {
		return schWord;
	}

	public void setSchWord(String schWord) {
		this.schWord = schWord;
	}

	public String getElapseTime() {
		return elapseTime;
	}

	public void setElapseTime(String elapseTime) {
		this.elapseTime = elapseTime;
	}

	/**
	 * Joins all 38 fields as name=value pairs in declaration order; string concatenation prints an
	 * unset field as null, so an instance with only logDt set to A renders as ErrLogVO [logDt=A,
	 * seqNo=null, ... viewEndDt=null]. Values are not escaped, so a comma or bracket inside a
	 * message makes the text ambiguous to split back into fields.
	 */
	@Override
	public String toString() {
		return "ErrLogVO [logDt=" + logDt + ", seqNo=" + seqNo
				+ ", globId=" + globId + ", menuId=" + menuId + ", ipad="
				+ ipad + ", trnCd=" + trnCd + ", userId=" + userId
				+ ", groupId=" + groupId + ", osVer=" + osVer + ", agentVer="
				+ agentVer + ", svcStrnDttm=" + svcStrnDttm + ", svcEndDttm="
				+ svcEndDttm + ", rsltMsgCd1=" + rsltMsgCd1 + ", rsltMsg1="
				+ rsltMsg1 + ", errPrgmNm1=" + errPrgmNm1 + ", errPrgmLn1="
				+ errPrgmLn1 + ", rsltMsgCd2=" + rsltMsgCd2 + ", rsltMsg2="
				+ rsltMsg2 + ", errPrgmNm2=" + errPrgmNm2 + ", errPrgmLn2="
				+ errPrgmLn2 + ", rsltMsgCd3=" + rsltMsgCd3 + ", rsltMsg3="
				+ rsltMsg3 + ", errPrgmNm3=" + errPrgmNm3 + ", errPrgmLn3="
				+ errPrgmLn3 + ", rsltMsgCd4=" + rsltMsgCd4 + ", rsltMsg4="
				+ rsltMsg4 + ", errPrgmNm4=" + errPrgmNm4 + ", errPrgmLn4="
				+ errPrgmLn4 + ", rsltMsgCd5=" + rsltMsgCd5 + ", rsltMsg5="
				+ rsltMsg5 + ", errPrgmNm5=" + errPrgmNm5 + ", errPrgmLn5="
				+ errPrgmLn5 + ", wasInstanceId=" + wasInstanceId
				+ ", elapseTime=" + elapseTime + ", schKind=" + schKind
				+ ", schWord=" + schWord + ", viewStartDt=" + viewStartDt
				+ ", viewEndDt=" + viewEndDt + "]";
	}

}
