package brariza.sprout.foundry.log.errorlog.old;

import eu.bitwalker.useragentutils.UserAgent;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import brariza.sprout.foundry.constants.SproutConstants;
import brariza.sprout.foundry.event.SproutEventContext;
import brariza.sprout.foundry.exception.hanlder.ExceptionTracer;
import brariza.sprout.foundry.utils.ApplicationInfoUtil;
import brariza.sprout.foundry.utils.UserAgentUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.context.MessageSource;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * BCM 호환성 유지 모드 Exception DB 로그 tracer 클래스.
 * <p>
 * 참고) SA=System Administrator, BA=Business Administrator, BD=Business Developer, ED=Enterprise Developer 
 * <pre>
 * [기본 SQL Query]
 * INSERT INTO NSF_ERR_LOG (
 * 				LOG_DT, SEQ_NO, GLOB_ID, MENU_ID, IPAD, TRN_CD, USER_ID, GROUP_ID, 
 * 				OS_VER, AGENT_VER, SVC_STRN_DTTM, SVC_END_DTTM,
 * 				RSLT_MSG_CD1, RSLT_MSG1, ERR_PRGM_NM1, ERR_PRGM_LN1,
 * 				RSLT_MSG_CD2, RSLT_MSG2, ERR_PRGM_NM2, ERR_PRGM_LN2,
 * 				RSLT_MSG_CD3, RSLT_MSG3, ERR_PRGM_NM3, ERR_PRGM_LN3,
 * 				RSLT_MSG_CD4, RSLT_MSG4, ERR_PRGM_NM4, ERR_PRGM_LN4,
 * 				RSLT_MSG_CD5, RSLT_MSG5, ERR_PRGM_NM5, ERR_PRGM_LN5,
 * 				WAS_INSTANCE_ID, ELAPSE_TIME)
 * 				VALUES (
 * 				TO_CHAR(SYSDATE, 'YYYYMMDD'), SEQ_NSF_ERR_LOG_00.NEXTVAL, :globId, :menuId, :ipad, :trnCd, :userId, :groupId, 
 * 				:osVer, :agentVer, :svcStrnDttm, :svcEndDttm,
 * 				:rsltMsgCd1, :rsltMsg1, :errPrgmNm1, TO_NUMBER(:errPrgmLn1),
 * 				:rsltMsgCd2, :rsltMsg2, :errPrgmNm2, TO_NUMBER(:errPrgmLn2),
 * 				:rsltMsgCd3, :rsltMsg3, :errPrgmNm3, TO_NUMBER(:errPrgmLn3),
 * 				:rsltMsgCd4, :rsltMsg4, :errPrgmNm4, TO_NUMBER(:errPrgmLn4),
 * 				:rsltMsgCd5, :rsltMsg5, :errPrgmNm5, TO_NUMBER(:errPrgmLn5),
 * 				:wasInstanceId, :elapseTime)
 * 
 * </pre>
 *
 */
public class BcmExceptionDbLogTracer implements ExceptionTracer {
	
	/**
	 * 5단계 이상의 중첩 Exception 메시지를 기록하는 것은 의미가 없다.
	 */
	private int MAX_EXCEPTION_STACK_SIZE = 5;

	private Logger log = LoggerFactory.getLogger(BcmExceptionDbLogTracer.class);
	
	/**
	 * 로깅용 날짜 포맷(yyyyMMdd).
	 */
	public static final String CONST_LOGDT_DATEFORMAT="yyyyMMdd";
	
	/**
	 * 로깅용 세부 서비스 시간 포맷(yyyyMMddHHmmssSSS).
	 */
	public static final String CONST_SVC_DATE_DATEFORMAT="yyyyMMddHHmmssSSS";
	
	/**
	 * FastDateFormat instances can be shared across threads, unlike SimpleDateFormat, so static
	 * instances serve all requests.
	 */
	private static FastDateFormat sf = FastDateFormat.getInstance(CONST_LOGDT_DATEFORMAT);
	private static FastDateFormat sfSvc = FastDateFormat.getInstance(CONST_SVC_DATE_DATEFORMAT);
	
	private NamedParameterJdbcTemplate jdbcTemplate;
	private MessageSource messageSource;

	private String insertSql = " INSERT INTO NSF_ERR_LOG ( "
			+ "    LOG_DT, SEQ_NO, GLOB_ID, MENU_ID, IPAD, TRN_CD, USER_ID, GROUP_ID, "
			+ "    OS_VER, AGENT_VER, SVC_STRN_DTTM, SVC_END_DTTM, "
			+ "    RSLT_MSG_CD1, RSLT_MSG1, ERR_PRGM_NM1, ERR_PRGM_LN1, "
			+ "    RSLT_MSG_CD2, RSLT_MSG2, ERR_PRGM_NM2, ERR_PRGM_LN2, "
			+ "    RSLT_MSG_CD3, RSLT_MSG3, ERR_PRGM_NM3, ERR_PRGM_LN3, "
			+ "    RSLT_MSG_CD4, RSLT_MSG4, ERR_PRGM_NM4, ERR_PRGM_LN4, "
			+ "    RSLT_MSG_CD5, RSLT_MSG5, ERR_PRGM_NM5, ERR_PRGM_LN5, "
			+ "    WAS_INSTANCE_ID, ELAPSE_TIME) "
			+ " VALUES ( "
			+ "    TO_CHAR(SYSDATE, 'YYYYMMDD'), SEQ_NSF_ERR_LOG_00.NEXTVAL, :globId, :menuId, :ipad, :trnCd, :userId, :groupId, "
			+ "    :osVer, :agentVer, :svcStrnDttm, :svcEndDttm, "
			+ "    :rsltMsgCd1, :rsltMsg1, :errPrgmNm1, TO_NUMBER(:errPrgmLn1), "
			+ "    :rsltMsgCd2, :rsltMsg2, :errPrgmNm2, TO_NUMBER(:errPrgmLn2), "
			+ "    :rsltMsgCd3, :rsltMsg3, :errPrgmNm3, TO_NUMBER(:errPrgmLn3), "
			+ "    :rsltMsgCd4, :rsltMsg4, :errPrgmNm4, TO_NUMBER(:errPrgmLn4), "
			+ "    :rsltMsgCd5, :rsltMsg5, :errPrgmNm5, TO_NUMBER(:errPrgmLn5), "
			+ "    :wasInstanceId, :elapseTime)";
	
	private PlatformTransactionManager transactionManager;

	/**
	 * Exception 발생시 자동 호출된다. 개발자가 직접 호출할 필요 없다.
	 */
	@Override
	public void write( Throwable e, String errorCode, String messageCode, 
			String message, Object[] messageArgs, Locale locale ) {
		log.trace("START to write log.");

		TransactionStatus status = null;
		try {
			// The transaction starts before the parameters are extracted. A failure in
			// extractLogData therefore still rolls back and is swallowed below.
			DefaultTransactionDefinition def = new DefaultTransactionDefinition( 
					TransactionDefinition.PROPAGATION_REQUIRES_NEW );
			status = transactionManager.getTransaction(def);

			long time = System.currentTimeMillis();
			SqlParameterSource param = extractLogData(e, errorCode, messageCode, message, messageArgs, locale);
			jdbcTemplate.update( insertSql, param );

			transactionManager.commit( status );
			
			if(log.isTraceEnabled())
				log.trace("END Access log write elapse time:{}",(System.currentTimeMillis()-time));
		} catch(Exception ex) {
			if( status != null ) {
				transactionManager.rollback(status);
			}
			
			// Failures are only logged, so the exception handling that calls this tracer is never
			// interrupted.
			log.debug(ExceptionUtils.getStackTrace(ex));
			
			log.warn("AccessLogDbWriterForOldBcm exception occured : {}", ex.getMessage());
		}
		
	}

	
	/**
	 * 로그 정보 구성. 
	 * <p>
	 * 1) 실제 DB Insert 파라미터를 extract한다.
	 * <p>
	 * 2) 서블릿 파라미터로 아래 값을 전송하면 로그에 해당 정보가 기록된다.
	 * <p>
	 * * 예시
	 * <pre>
	 * __menuId__  : 메뉴 아이디
	 * </pre>
	 * 
	 * @param e Throwable
	 * @param errorCode 에러코드
	 * @param messageCode 메시지코드
	 * @param message 기록할 에러 메시지
	 * @param messageArgs 메시지 파라미터
	 * @param locale 로케일
	 * @return SqlParameterSource
	 */
	protected SqlParameterSource extractLogData(
			Throwable e, String errorCode, String messageCode, String message, 
			Object[] messageArgs, Locale locale) {
		// Outside a request-bound thread this throws IllegalStateException. write catches it, and
		// no row is written.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes())
				.getRequest();
		
		// SproutEventContext에서 서비스의 시작 시간 추출.
		SproutEventContext eventCtx = (SproutEventContext) request.getAttribute(SproutEventContext.HTTP_ATTRIBUTE_KEY_SPROUT_EVENT_CONTEXT);
		ErrLogVO vo = new ErrLogVO();

		// Without an event context the start time is now, so the elapsed time is close to 0. With
		// a start of 1000 and an end of 1250, ELAPSE_TIME is "250".
		long createdTimestamp = (eventCtx != null) ? eventCtx.getCreatedTimestamp() : System.currentTimeMillis();
		long endTimestamp = System.currentTimeMillis();
		
		// The default insert takes LOG_DT from TO_CHAR(SYSDATE) and has no :logDt, so this value
		// is not used by that SQL.
		vo.setLogDt( sf.format( new Date()) );
		// The null default stores null rather than the text "null" when the attribute is absent.
		vo.setGlobId( Objects.toString( 
				request.getAttribute(SproutConstants.OLD_GLOB_ID), null ) );
		vo.setMenuId( request.getParameter(SproutConstants.OLD_MENU_ID) );
		vo.setIpad( request.getRemoteAddr() );
		vo.setTrnCd( request.getRequestURI() );
		vo.setUserId( getUserName(request) );
		vo.setGroupId( "");				// TODO 실제 사용자 그룹. SA/BA/ED/BD ...
		
		UserAgent ua = UserAgentUtil.getUserAgent(request);
		if( ua != null ) {
			vo.setAgentVer( ua.getBrowser().getName() );
			vo.setOsVer( ua.getOperatingSystem().getName() );
		}
		
		vo.setSvcStrnDttm(sfSvc.format(createdTimestamp));
		vo.setSvcEndDttm(sfSvc.format(endTimestamp));
		
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(vo);
		Throwable[] throwables = ExceptionUtils.getThrowables(e);
		int i = 0;

		for( Throwable t : throwables ) {
			i++;
			// getThrowables lists the cause chain outermost first, starting with e itself. Only
			// levels 1 to 5 fill the numbered columns; deeper causes are dropped. When the chain
			// is shorter, the remaining columns stay null.
			if( MAX_EXCEPTION_STACK_SIZE < i )	break;		// 최대 중첩 단계까지만 기록
			
			// 기본 메시지
			String msg = t.getMessage();
			// Nested levels always keep code "00000"; only their message may be resolved through
			// messageSource.
			String msgCd = "00000";		// 일단 기본
			
			// TODO i==1인 첫번째 에러의 메시지는 외부 인터페이스(client)에 던져지는 잘 포매팅된 메시지로 한다.(?)
			if( i == 1 ) {
				// Level 1 records the caller's message and messageCode, not the throwable's own
				// message.
				msg = message;
				msgCd = messageCode;
			} else {
				if( t instanceof IExceptionCoded ) {			// 메시지 코드를 가진 Exception
					IExceptionCoded coded = (IExceptionCoded) t;
					
					try {							// messageSource에 에러메시지가 없을 수 있다.
						// If the lookup fails, msg keeps t.getMessage().
						msg = messageSource.getMessage( coded.getMessageId(), coded.getMessageParams(), locale );
					} catch( Exception msgEx ) {
						log.info("There is no message for nested exception. "
								+ "[msg-code={}, class={}]", coded.getMessageId(), coded.getClass() );
					}
				}
			}
			
			StackTraceElement[] stack = t.getStackTrace();		// JVM 이 stack 을 생략한 Throwable 은 빈 배열이다.
			// Property names are built from the level, for example "rsltMsg" + 3 gives "rsltMsg3".
			// Raising MAX_EXCEPTION_STACK_SIZE needs matching ErrLogVO properties and SQL columns.
			// Otherwise the BeanWrapper throws and no row is written.
			wrapper.setPropertyValue( "rsltMsg"    + i, msg );
			wrapper.setPropertyValue( "rsltMsgCd"  + i, msgCd );
			// When the stack is empty, errPrgmNm and errPrgmLn for this level stay null.
			if( stack.length > 0 ) {
				StackTraceElement s = stack[0];
				wrapper.setPropertyValue( "errPrgmNm"  + i, s.getClassName() + "/" + s.getMethodName());
				// The value is sent as a string because the insert wraps it in TO_NUMBER. Negative
				// line numbers from StackTraceElement are passed through unchanged.
				wrapper.setPropertyValue( "errPrgmLn"  + i, String.valueOf(s.getLineNumber()) );
			}
		}
		
		vo.setWasInstanceId(ApplicationInfoUtil.getInstanceId());
		
		vo.setElapseTime(String.valueOf(endTimestamp - createdTimestamp));
		return new BeanPropertySqlParameterSource(vo);
	}
	
	private String getUserName(HttpServletRequest request) {
		String userName = null;
		
		if( request.getUserPrincipal() != null ) {
			userName = request.getUserPrincipal().getName();
		}
		
		// The name is taken first from the request principal, then from the security context of an
		// existing session, and finally falls back to "GUEST". getSession(false) avoids creating a
		// session just for logging.
		if( userName == null && request.getSession(false) != null ) {
			SecurityContext context = (SecurityContext)request.getSession()
					.getAttribute( HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY );
			if( null != context ) {
				Authentication authentication = context.getAuthentication();
				if ( null != authentication ) {
					userName = authentication.getName();
				}
			}

		}
		
		if( userName == null ) {
			userName = "GUEST";
		}
		return userName;
	}


	/**
	 * The transaction manager should manage this same DataSource, or the insert will not join the
	 * REQUIRES_NEW transaction.
	 */
	public void setDataSource( DataSource dataSource ) {
		this.jdbcTemplate = new NamedParameterJdbcTemplate( dataSource );
	}
	
	public void setTransactionManager(
			PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}
	
	public PlatformTransactionManager getTransactionManager() {
		return transactionManager;
	}
	
	public NamedParameterJdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}
	

	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}
	
	public MessageSource getMessageSource() {
		return messageSource;
	}
	


	/**
	 * BeanPropertySqlParameterSource binds by property name, so a replacement SQL may only use
	 * ErrLogVO property names as parameters.
	 */
	public void setInsertSql(String insertSql) {
		this.insertSql = insertSql;
	}
	
	public String getInsertSql() {
		return insertSql;
	}
	
}
