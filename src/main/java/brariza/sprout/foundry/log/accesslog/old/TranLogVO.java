/*
 * Holds one row of an access-log record as plain mutable String fields, with a pass-through getter
 * and setter for each field and a toString that prints them all. An instance starts empty from the
 * no-argument constructor and is filled field by field through the setters.
 */
package brariza.sprout.foundry.log.accesslog.old;

/**
 * 접속로그 테이블 NSF_TRAN_LOG 한 건에 대응하는 값 객체
 * 
 *
 */
public class TranLogVO {
	/**
	 * Every column is held as a String, including the numeric ones (SEQ_NO, ELAPSE_TIME), so no
	 * parsing, length limit or range check happens in this class; a 9-character date is stored as
	 * given.
	 */
	private String logDt; //LOG_DT	로그일자	VARCHAR2 (0,8)		*
	private String seqNo; //SEQ_NO	순번	NUMBER((0)	*			*
	private String globId; //GLOB_ID	Global ID	VARCHAR2(0,32)	
	private String menuId; //MENU_ID	메뉴 ID	VARCHAR2(0,32)	
	private String ipad; //IPAD	IP 주소	VARCHAR2(0,15)	
	private String trnCd; //TRN_CD	거래코드	VARCHAR2(0,16)	
	private String userId; //USER_ID	사번	VARCHAR2(0,16)	
	private String groupId; //GROUP_ID	그룹코드	VARCHAR2(0,16)	
	private String osVer; //OS_VER	OS 정보	VARCHAR2(0,32)	
	private String agentVer; //AGENT_VER	AGENT 정보	VARCHAR2(0,32)	
	/**
	 * Start and end times are stored independently; nothing here checks that the end follows the
	 * start or derives elapseTime from them.
	 */
	private String svcStrnDttm; //SVC_STRN_DTTM	거래개시일시	VARCHAR2(0,17)	
	private String svcEndDttm; //SVC_END_DTTM	거래종료일시	VARCHAR2(0,17)	
	private String rsltMsg; //RSLT_MSG	처리결과 메시지	VARCHAR2(0,128)	
	private String rsltMsgCd; //RSLT_MSG_CD	처리결과 메시지 코드	VARCHAR2(0,16)	
	private String wasInstanceId; //WAS_INSTANCE_ID	WAS InstanceID	VARCHAR2(0,32)	
	private String elapseTime; //	ELAPSE_TIME	업무수행시간 	NUMBER(0,21)	
	
	/**
	 * Separate from seqNo: setSeq_no and setSeqNo each write only their own field, so the two
	 * values can differ or one can stay null.
	 */
	private String seq_no;
	/**
	 * Accessors neither copy nor validate, so null and empty strings are stored and returned
	 * unchanged.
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
	public String getRsltMsg() {
		return rsltMsg;
	}
	public void setRsltMsg(String rsltMsg) {
		this.rsltMsg = rsltMsg;
	}
	public String getRsltMsgCd() {
		return rsltMsgCd;
	}
	public void setRsltMsgCd(String rsltMsgCd) {
		this.rsltMsgCd = rsltMsgCd;
	}
	public String getWasInstanceId() {
		return wasInstanceId;
	}
	public void setWasInstanceId(String wasInstanceId) {
		this.wasInstanceId = wasInstanceId;
	}
	public String getElapseTime() {
		return elapseTime;
	}
	public void setElapseTime(String elapseTime) {
		this.elapseTime = elapseTime;
	}
	public String getSeq_no() {
		return seq_no;
	}
	public void setSeq_no(String seq_no) {
		this.seq_no = seq_no;
	}
	/**
	 * String concatenation prints null fields as "null", and the output includes identifying
	 * values such as userId and ipad.
	 */
	@Override
	public String toString() {
		return "TranLogVO [logDt=" + logDt + ", seqNo=" + seqNo + ", globId="
				+ globId + ", menuId=" + menuId + ", ipad=" + ipad
				+ ", trnCd=" + trnCd + ", userId=" + userId + ", groupId="
				+ groupId + ", osVer=" + osVer + ", agentVer=" + agentVer
				+ ", svcStrnDttm=" + svcStrnDttm + ", svcEndDttm=" + svcEndDttm
				+ ", rsltMsg=" + rsltMsg + ", rsltMsgCd=" + rsltMsgCd
				+ ", wasInstanceId=" + wasInstanceId + ", elapseTime="
				+ elapseTime + ", seq_no=" + seq_no + "]";
	}
	/**
	 * All fields start as null until their setters are called.
	 */
	public TranLogVO(){
		
	}
}
