/*
 * Writes only requests that ended with an exception into a separate error table, reusing the
 * parent's template, transaction manager and query property. The VO is converted to a map so that
 * values taken from the exception's first stack frame can be added to the bound parameters. Each
 * insert runs in its own new transaction, and failures are rolled back and logged.
 */
package brariza.sprout.foundry.log.accesslog.old;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import brariza.sprout.foundry.event.RequestCompletedEvent;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 에러로그용 기록기. 에러시 로그 테이블이 따로 있으므로 기록용으로 따로 작성한다.
 * 
 *
 */
public class ErrorLogDbWriterForOldBcm extends AccessLogDbWriterForOldBcm{
	private Logger logger=LoggerFactory.getLogger(ErrorLogDbWriterForOldBcm.class);
	private final ObjectMapper om=new ObjectMapper();
	
	
	/**
	 * Used when no query is set; :prgm_nm1, :prgm_lm1 and :exceptionType are not TranLogVO
	 * properties and come only from the map built in writeLog.
	 */
	private static final String defaultOracleInsertQuery =
			
				"INSERT INTO NSF_ERR_LOG"
				+"(LOG_DT, SEQ_NO," +
				"GLOB_ID," +
				"MENU_ID," +
				"IPAD," +
				"TRN_CD," +
				"USER_ID," +
				"GROUP_ID," +
				"OS_VER," +
				"AGENT_VER," +
				"SVC_STRN_DTTM," +
				"SVC_END_DTTM," +
				"RSLT_MSG1," +				
				"RSLT_MSG_CD1," +
				"WAS_INSTANCE_ID," +
				"ELAPSE_TIME," +
				"ERR_PRGM_NM1," +
				"ERR_PRGM_LN1," +
				"RSLT_MSG2) " +
			"VALUES (:logDt,SEQ_NSF_TRAN_LOG_00.NEXTVAL,:globId,:menuId,:ipad,:trnCd,:userId,:groupId,:osVer," +
			":agentVer,:svcStrnDttm,:svcEndDttm,:rsltMsg," +
			":rsltMsgCd,:wasInstanceId,:elapseTime,:prgm_nm1,:prgm_lm1,:exceptionType)";
	@Override
	public void writeLog(RequestCompletedEvent event, TranLogVO vo) {
		if(event!=null && event.getException()!=null){
			logger.debug("Write Error log **********");
			// isWriteErrorLog returns true in this class, so this check does not stop the write.
			if(event!=null && event.getException()!=null)
				if(!isWriteErrorLog())  return;
			logger.trace("START");
			
			DefaultTransactionDefinition def = null;
			TransactionStatus status = null;
			try{
				// Jackson turns the VO into a map keyed by its property names, which match the
				// other :name parameters, and the extra keys are then added to it.
				Map<String, Object> mappedObject=om.convertValue(vo, Map.class);
				Exception e=event.getException();
				if(e.getStackTrace()!=null && e.getStackTrace().length>0){
					StackTraceElement st=e.getStackTrace()[0];
					// Keeps the simple class name and method of the topmost frame, for example a
					// frame in com.example.OrderService.save gives OrderService.save.
					String prgmNm=st.getClassName().substring(st.getClassName().lastIndexOf(".")+1)+"."+st.getMethodName();
					mappedObject.put("prgm_nm1", prgmNm);
					mappedObject.put("prgm_lm1", st.getLineNumber());
					mappedObject.put("exceptionType", e.getClass().getName());
				}else{
					// Without a stack trace all three extra parameters are bound as empty strings,
					// so the query still finds every named parameter.
					mappedObject.put("prgm_nm1", "");
					mappedObject.put("prgm_lm1", "");
					mappedObject.put("exceptionType", "");
				}
				def = new DefaultTransactionDefinition();
				def.setPropagationBehavior(
						DefaultTransactionDefinition.PROPAGATION_REQUIRES_NEW);
				
				status  =  super.getTransactionManager().getTransaction(def);
				
				final long time=System.currentTimeMillis();
				super.getJdbcTemplate().update(super.getInsertQuery(), mappedObject);
				super.getTransactionManager().commit(status);
				if(logger.isTraceEnabled())  logger.trace("END Access log write elapse time:{}",System.currentTimeMillis()-time);
				
			}catch (Exception ex){
				if(status!=null)  super.getTransactionManager().rollback(status);
				logger.debug(ExceptionUtils.getStackTrace(ex));
				logger.warn("AccessLogDbWriterForOldBcm exception occured : {}",ex.getMessage());
			}
		}
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Replaces the parent's check, so a blank query gets the error-table insert rather than
		// the access-log one.
		if(getInsertQuery()==null || getInsertQuery().trim().equals("")){
			super.setInsertQuery(defaultOracleInsertQuery);
		}
	}
	
	/**
	 * 이 구현체에서는 여기로 들어온 로그 자체가 에러 로그이므로 , 일단 기록이 된다.
	 */
	@Override
	public boolean isWriteErrorLog() {
		return true;
	}
}
