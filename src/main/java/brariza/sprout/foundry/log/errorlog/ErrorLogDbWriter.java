/*
 * Records a failed request as one row in an error log table, using the parent writer's transaction
 * manager, JDBC template and insert query. writeLog acts only on events that carry an exception.
 * It builds a map of named parameters from the event, the MDC global id and the transaction VO,
 * then inserts that map in a transaction of its own; any failure is rolled back and logged, never
 * thrown. afterPropertiesSet fills in the built-in Oracle insert when no query was configured, so
 * it has to run before the first writeLog for that default to apply. saveStackTrace decides
 * whether the full trace text is stored.
 */
package brariza.sprout.foundry.log.errorlog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import brariza.sprout.foundry.constants.SproutConstants;
import brariza.sprout.foundry.event.RequestCompletedEvent;
import brariza.sprout.foundry.log.accesslog.old.AccessLogDbWriterForOldBcm;
import brariza.sprout.foundry.log.accesslog.old.TranLogVO;
import brariza.sprout.foundry.utils.ApplicationInfoUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * BCM 호환성 모드 에러 로그 DB writer 클래스.
 * 
 * <pre>
 * [기본 SQL Query]
 * INSERT INTO NSF_ERROR_LOG(SEQ_NO, GLOB_ID,CREATEDTIMESTAMP,EXCEPTION_CLASS,WAS_INSTANCE_ID,REQUEST_URI,HTTP_METHOD,IP,CONTROLLER,METHOD,
 * 				MENU_ID,USER_ID,OS_VER,AGENT_VER,ELAPSE_TIME,RSLT_MSG_CD,RSLT_MSG,EXCEPTION_MESSAGE,STACKTRACE  )
 * 				VALUES (
 * 				SEQ_NSF_TRAN_LOG_00.NEXTVAL,:GLOB_ID,:CREATEDTIMESTAMP,:EXCEPTION_CLASS,:WAS_INSTANCE_ID,:REQUEST_URI,:HTTP_METHOD,:IP,:CONTROLLER,:METHOD,
 * 				:MENU_ID,:USER_ID,:OS_VER,:AGENT_VER,:ELAPSE_TIME,:RSLT_MSG_CD,:RSLT_MSG,:EXCEPTION_MESSAGE,:STACKTRACE)
 * 
 * </pre>
 * 
 */
public class ErrorLogDbWriter extends AccessLogDbWriterForOldBcm {

	private Logger logger = LoggerFactory.getLogger(ErrorLogDbWriter.class);

	// 에러로그 StackTrace 저장 여부
	private boolean saveStackTrace = true;

	/**
	 * SEQ_NO comes from the sequence, so every other column needs a map key with the same name as
	 * its placeholder in writeLog.
	 */
	private static final String defaultOracleInsertQuery = "INSERT INTO NSF_ERROR_LOG(SEQ_NO, GLOB_ID,CREATEDTIMESTAMP,EXCEPTION_CLASS,WAS_INSTANCE_ID,REQUEST_URI,HTTP_METHOD,IP,CONTROLLER,METHOD,MENU_ID,USER_ID,OS_VER,AGENT_VER,ELAPSE_TIME,RSLT_MSG_CD,RSLT_MSG,EXCEPTION_MESSAGE,STACKTRACE  ) " +
			"VALUES (" +
			"SEQ_NSF_TRAN_LOG_00.NEXTVAL," +
			":GLOB_ID," +
			":CREATEDTIMESTAMP," +
			":EXCEPTION_CLASS," +
			":WAS_INSTANCE_ID," +
			":REQUEST_URI," +
			":HTTP_METHOD," +
			":IP,:CONTROLLER," +
			":METHOD," +
			":MENU_ID," +
			":USER_ID," +
			":OS_VER," +
			":AGENT_VER," +
			":ELAPSE_TIME," +
			":RSLT_MSG_CD," +
			":RSLT_MSG," +
			":EXCEPTION_MESSAGE," +
			":STACKTRACE)";

	@Override
	public void writeLog(RequestCompletedEvent event, TranLogVO vo) {
		// A normal completion has no exception, so it writes nothing here.
		if (event == null || event.getException() == null) {
			// 이벤트가 없거나 에러 발생 이벤트가 아니면 수행하지 않음
			return;
		}

		logger.debug("Write Error log **********");

		// This class overrides isWriteErrorLog to return true, so this guard only stops a subclass
		// that overrides it again.
		if (!isWriteErrorLog()) {

			return;

		}
		logger.trace("START");

		DefaultTransactionDefinition def = null;
		TransactionStatus status = null;

		try {
			long time = System.currentTimeMillis();
			Exception e = event.getException();

			Map<String, Object> mappedObject = new HashMap<String, Object>();
			mappedObject.put("CREATEDTIMESTAMP", new Date());

			mappedObject.put("GLOB_ID", MDC.get(SproutConstants.MDC_KEY_GUID));
			mappedObject.put("EXCEPTION_CLASS", e.getClass().getSimpleName());
			mappedObject.put("WAS_INSTANCE_ID", ApplicationInfoUtil.getInstanceId());
			mappedObject.put("REQUEST_URI", event.getRequestUrl());
			mappedObject.put("HTTP_METHOD", event.getMethod());
			mappedObject.put("IP", event.getRemoteAddr());
			mappedObject.put("CONTROLLER", event.getControllerName());
			mappedObject.put("METHOD", event.getMethodName());

			// vo must not be null; a null vo throws here, before any transaction is opened, and
			// the catch block only logs it.
			mappedObject.put("MENU_ID", vo.getMenuId());
			mappedObject.put("USER_ID", vo.getUserId());
			mappedObject.put("OS_VER", vo.getOsVer());
			mappedObject.put("AGENT_VER", vo.getAgentVer());
			mappedObject.put("ELAPSE_TIME", vo.getElapseTime());
			mappedObject.put("RSLT_MSG_CD", vo.getRsltMsgCd());
			mappedObject.put("RSLT_MSG", vo.getRsltMsg());

			mappedObject.put("EXCEPTION_MESSAGE", e.getLocalizedMessage());

			// The key is added as null first so the STACKTRACE placeholder always has a value,
			// because Spring's named-parameter update fails on a parameter missing from the map.
			mappedObject.put("STACKTRACE", null);
			// A Throwable whose stack the JVM left out has an empty array, and its row keeps a
			// null STACKTRACE.
			if (saveStackTrace && e.getStackTrace() != null && e.getStackTrace().length > 0) {
				mappedObject.put("STACKTRACE", ExceptionUtils.getStackTrace(e));
			}

			def = new DefaultTransactionDefinition();
			// REQUIRES_NEW suspends the caller's transaction, so the error row is committed even
			// when the failed request's own work rolls back.
			def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			status = super.getTransactionManager().getTransaction(def);

			super.getJdbcTemplate().update(super.getInsertQuery(), mappedObject);

			super.getTransactionManager().commit(status);

			if (logger.isTraceEnabled()) {
				logger.trace("END ERROR log write elapse time:{}", (System.currentTimeMillis() - time));
			}
		} catch (Exception ex) {
			// status is still null when the failure happened before getTransaction returned, and
			// in that case there is nothing to roll back.
			if (status != null) {
				super.getTransactionManager().rollback(status);
			}
			ex.printStackTrace();
			logger.debug("StackTrace : ", ex);
			logger.warn("ErrorLogDbWriter exception occured : {}", ex.getMessage());

		}
	}

	public boolean isSaveStackTrace() {
		return saveStackTrace;
	}

	public void setSaveStackTrace(boolean saveStackTrace) {
		this.saveStackTrace = saveStackTrace;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// A query that is null, empty or only whitespace is replaced by the default.
		if (this.getInsertQuery() == null || this.getInsertQuery().trim().equals("")) {
			super.setInsertQuery(defaultOracleInsertQuery);
		}

	}

	@Override
	public boolean isWriteErrorLog() {
		return true;
	}

}
