/*
 * Builds a TranLogVO row from a completed request event, combining request fields with the
 * application instance id, the current clock and result values from the model. The two static
 * FastDateFormat instances are shared by all calls; FastDateFormat is thread-safe, so concurrent
 * requests can use them.
 */
package brariza.sprout.foundry.log.accesslog.old;

import eu.bitwalker.useragentutils.UserAgent;

import java.util.Date;

import brariza.sprout.foundry.commons.IUserIdFinder;
import brariza.sprout.foundry.commons.impl.DefaultUserIdFinder;
import brariza.sprout.foundry.constants.SproutConstants;
import brariza.sprout.foundry.event.RequestCompletedEvent;
import brariza.sprout.foundry.log.accesslog.IAccessLogDataExtractor;
import brariza.sprout.foundry.utils.ApplicationInfoUtil;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * 접속로그 NSF_TRAN_LOG 용
 * @see TranLogVO
 *
 *
 */
public class AccessLogDataExtractorForOldBcm implements IAccessLogDataExtractor<TranLogVO>{
	public static final String CONST_LOGDT_DATEFORMAT="yyyyMMdd";
	public static final String CONST_SVC_DATE_DATEFORMAT="yyyyMMddHHmmssSSS";
	private static FastDateFormat sf=FastDateFormat.getInstance(CONST_LOGDT_DATEFORMAT);
	private static FastDateFormat sfSvc=FastDateFormat.getInstance(CONST_SVC_DATE_DATEFORMAT);
	private IUserIdFinder userIdFinder=new DefaultUserIdFinder();
	@Override
	public TranLogVO extractLogData(RequestCompletedEvent event) {
			String instanceId = ApplicationInfoUtil.getInstanceId();
			// Group id is written as an empty string for every row.
			String groupId = "";
			String userName = event.getUserId();
			String trnCd = event.getRequestUrl();		
			TranLogVO vo = new TranLogVO();
			// Browser and operating system names are filled only when the event carries a
			// UserAgent; otherwise both stay unset.
			UserAgent ua=event.getUserAgent();
			if(ua!=null){
				vo.setAgentVer(ua.getBrowser().getName());
				vo.setOsVer(ua.getOperatingSystem().getName());
			}
			
			vo.setElapseTime(String.valueOf(event.getElapseTime()));
			vo.setGlobId(event.getGuid());
			vo.setGroupId(groupId);
			vo.setIpad(event.getRemoteAddr());
			// The log date is the day the row is built, in the eight-digit yyyyMMdd pattern.
			vo.setLogDt(sf.format(new Date()));
			vo.setMenuId(event.getMenuId());
			
			// Result message and code each prefer the OLD_ key from the model map and fall back to
			// the MV_ATTRIBUTE_KEY_ key; without a ModelAndView both stay unset.
			if(event.getModelAndView()!=null){
				if(event.getModelAndView().getModelMap().get(SproutConstants.OLD_RSLT_MSG)!=null)
					vo.setRsltMsg((String) event.getModelAndView().getModelMap().get(SproutConstants.OLD_RSLT_MSG));
				else
					vo.setRsltMsg((String)event.getModelAndView().getModelMap().get(SproutConstants.MV_ATTRIBUTE_KEY_RESULT_MESSAGE));
				if(event.getModelAndView().getModelMap().get(SproutConstants.OLD_RSLT_MSG_CD)!=null)
					vo.setRsltMsgCd((String) event.getModelAndView().getModelMap().get(SproutConstants.OLD_RSLT_MSG_CD));
				else
					vo.setRsltMsgCd((String)event.getModelAndView().getModelMap().get(SproutConstants.MV_ATTRIBUTE_KEY_RESULT_CODE));
			}
			// End time is read at extraction and start time comes from the event timestamp, both
			// in the 17-digit pattern that includes milliseconds.
			vo.setSvcEndDttm(sfSvc.format(System.currentTimeMillis()));
			vo.setSvcStrnDttm(sfSvc.format(event.getTimestamp()));
			vo.setTrnCd(trnCd);
			vo.setUserId(userName);
			vo.setWasInstanceId(instanceId);		
			return vo;
	}
	public IUserIdFinder getUserIdFinder() {
		return userIdFinder;
	}
	public void setUserIdFinder(IUserIdFinder userIdFinder) {
		this.userIdFinder = userIdFinder;
	}

}
