/*
 * Inserts one TranLogVO per completed request into a database table, each insert in its own new
 * transaction. writeLog relies on three settings: setDataSource builds the
 * NamedParameterJdbcTemplate, a transaction manager must be set, and afterPropertiesSet supplies
 * the default Oracle insert when no query was given. Named parameters are bound to TranLogVO
 * properties by name. Insert failures are rolled back and logged, not thrown to the caller.
 */
package brariza.sprout.foundry.log.accesslog.old;

import javax.sql.DataSource;

import brariza.sprout.foundry.event.RequestCompletedEvent;
import brariza.sprout.foundry.log.accesslog.IAccessLogDataExtractor;
import brariza.sprout.foundry.log.accesslog.IAccessLogWriter;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 접속로그를 디비에 기록하기 위한 루틴
 * 
 *
 */
public class AccessLogDbWriterForOldBcm implements IAccessLogWriter<TranLogVO>,InitializingBean{
	private Logger logger=LoggerFactory.getLogger(AccessLogDbWriterForOldBcm.class);
	private NamedParameterJdbcTemplate jdbcTemplate;
	private IAccessLogDataExtractor<TranLogVO> accessLogDataExtractor;
	private DataSource dataSource;
	private PlatformTransactionManager transactionManager;
	private String insertQuery;
	/**
	 * False by default, so requests that ended with an exception are not written.
	 */
	private boolean writeErrorLog=false;
	
	/**
	 * Default insert when no query is configured; the sequence number comes from an Oracle
	 * sequence rather than from the VO, and every other :name must match a TranLogVO property.
	 */
	private String defaultOracleInsertQuery =
			
				"INSERT INTO NSF_TRAN_LOG"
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
				"RSLT_MSG," +				
				"RSLT_MSG_CD," +
				"WAS_INSTANCE_ID," +
				"ELAPSE_TIME) " +
			"VALUES (:logDt,SEQ_NSF_TRAN_LOG_00.NEXTVAL,:globId,:menuId,:ipad,:trnCd,:userId,:groupId,:osVer,:agentVer,:svcStrnDttm,:svcEndDttm,:rsltMsg," +
			":rsltMsgCd,:wasInstanceId,:elapseTime)";
	
	@Override
	public void writeLog(RequestCompletedEvent event,TranLogVO vo) {
		// Skips events that carry an exception unless isWriteErrorLog returns true; a null event
		// is still written.
		if(event!=null && event.getException()!=null)
			if(!isWriteErrorLog())  return;
		
		logger.trace("START");
		if(logger.isTraceEnabled())  logger.trace(vo.toString());
		DefaultTransactionDefinition def = null;
        TransactionStatus status = null;
        try{
            def = new DefaultTransactionDefinition();
            // REQUIRES_NEW suspends any transaction already active on the thread, so the log row
            // commits or rolls back on its own, apart from the request's work.
            def.setPropagationBehavior(
            		DefaultTransactionDefinition.PROPAGATION_REQUIRES_NEW);
             
            status  =  transactionManager.getTransaction(def);
            
            final long time=System.currentTimeMillis();
            // BeanPropertySqlParameterSource resolves each :name through the matching getter of
            // the VO, for example :logDt through getLogDt.
            jdbcTemplate.update(insertQuery, new BeanPropertySqlParameterSource(vo));
            transactionManager.commit(status);
            if(logger.isTraceEnabled())  logger.trace("END Access log write elapse time:{}",System.currentTimeMillis()-time);
             
        }catch (Exception ex){
        	// status is null when getTransaction itself failed, and then there is nothing to roll
        	// back.
        	if(status!=null)  transactionManager.rollback(status);
        	logger.debug(ExceptionUtils.getStackTrace(ex));
        	logger.warn("AccessLogDbWriterForOldBcm exception occured : {}",ex.getMessage());
        }
	}
	@Override
	public int getOrder() {
		
		// Fixed order value of 0 for every instance, including the error-log subclass.
		return 0;
	}

	
	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * 로깅 대상이 되는 데이터 소스를 등록하고 해당 접속 정보를 기초로 {@link NamedParameterJdbcTemplate} 을 구성한다.
	 * @param dataSource a <code>DataSource</code> value
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		// The template is rebuilt from each new data source, so the data source must be set before
		// writeLog runs.
		jdbcTemplate=new NamedParameterJdbcTemplate(dataSource);
	}


	public NamedParameterJdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public PlatformTransactionManager getTransactionManager() {
		return transactionManager;
	}
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}
	public String getInsertQuery() {
		return insertQuery;
	}

	/**
	 * 접속 로그 데이터를 삽입할때 사용할 쿼리를 설정한다.
	 * 쿼리는 {@link NamedParameterJdbcTemplate} 형태를 따라야 하며, :로 시작하는 파라미터의 명은 {@link TranLogVO} 의 필드명과 일치해야 한다.
	 * @param insertQuery <code>String</code> value
	 */
	public void setInsertQuery(String insertQuery) {
		this.insertQuery = insertQuery;
	}

	public void setAccessLogDataExtractor(
			IAccessLogDataExtractor<TranLogVO> accessLogDataExtractor) {
		this.accessLogDataExtractor = accessLogDataExtractor;
	}
	/**
	 * db writer 에서는 이미 지정된 기본 로그 추출기가 작동한다.
	 */
	@Override
	public IAccessLogDataExtractor<TranLogVO> geAccessLogDataExtractor(RequestCompletedEvent event) {
		// Returns the injected extractor whatever the event; when none was injected this is null
		// and the manager falls back to its own default extractor.
		return accessLogDataExtractor;
	}
	public IAccessLogDataExtractor<TranLogVO> getAccessLogDataExtractor() {
		return accessLogDataExtractor;
	}
	public boolean isWriteErrorLog() {
		return writeErrorLog;
	}
	/**
	 * 에러 로그에 대해서도 기록할것인지여부를 지정한다. 기본값은 false이다.
	 * @param writeErrorLog
	 */
	public void setWriteErrorLog(boolean writeErrorLog) {
		this.writeErrorLog = writeErrorLog;
	}
	@Override
	public void afterPropertiesSet() throws Exception {
		// A null or whitespace-only query is replaced by the Oracle default; a non-blank value set
		// beforehand is kept.
		if(insertQuery==null||insertQuery.trim().equals("")){
			//oracle 을 기본으로 하며, oracle 면서 새 ID 채번 형태가 로컬 환경과는 다를 경우 개발및 운영 DB에서 예외가 날 수 있다.
			insertQuery=defaultOracleInsertQuery;
		}
	}
}
