/*
 * Collects the string keys and codes shared across the framework: session keys, paging and
 * validation field names, reload-result keys, logging MDC keys, HTTP header, attribute and model
 * keys, and a runtime mode enum. Apart from those marked final, the fields are public static and
 * mutable, so any code may reassign them. Several keys are copied from others, and those copies
 * are taken in declaration order during class initialization. The two instance-id fields call
 * DefaultStrategiesUtil.getValue at that same moment.
 */
package brariza.sprout.foundry.constants;

import brariza.sprout.foundry.utils.DefaultStrategiesUtil;

/**
 * @implSpec 기 업무화면을에 의해 global-session 영역에 저장되는 키값들을 정의
 */
public class SproutConstants {

    /**
     * sprout-framework Session에서 글로벌 아이디 key값
     */
    public static final String OLD_GLOB_ID = "__globId__";

    /**
     * sprout-framework Session에서 서비스 result 관련 key값
     */
    public static String OLD_KEY_ERROR_CODE    = "errorCode";
    /**
     * Like OLD_KEY_ERROR_CODE above, this key is not final, unlike the other OLD_ session keys, so
     * an assignment elsewhere changes the key every later reader sees.
     */
    public static String OLD_KEY_ERROR_MESSAGE = "errorMessage";
    
    /**
     * sprout-framework Session에서 코어해더 결과코드 관련한  key값
     */
    public static final String OLD_RSLT_MSG = "__rsltMsg__";

    /**
     * sprout-framework Session에서 코어헤더 결과메시지코드 관련한 key값
     */
    public static final String OLD_RSLT_MSG_CD = "__rsltMsgCd__";

    /**
     * sprout-framework Session에서 코어헤더 결과코드 관련한 key값
     */
    public static final String OLD_RSLT_STATUS = "__rsltStatus__";

    /**
     * sprout-framework Session에서 menuiId를 관련한 key값
     */
    public static final String OLD_MENU_ID = "__menuId__";

    /**
     * sprout-framework Session에서 VIEW에 전달할 key값
     */
    public static final String OLD_END_OK = "ok";
    /**
     * Failure counterpart of OLD_END_OK; both are outcome strings rather than key names.
     */
    public static final String OLD_END_FAIL = "fail";

    /**
     * sprout-framework Session에서  NSF의 CONTEXT 정보를 가지는 필드
     */
    public static final String OLD_NSF_CONTEXT = "__NSF_CONTEXT__";


    /**
     * sprout-framework Session에서  redirect를 위한 정보를 가지는 필드
     */
    public static final String OLD_REDIRECT_URI = "__redirectUri__";

    // Session에 넣을 VO
    public static final String OLD_MENU_LIST = "__menuList__";

    /**
     * Names for paging values; this class holds only the names and never computes page numbers or
     * row indexes.
     */
    public static String PAGE_NO                   = "pageNo";
    public static String PAGE_SIZE                 = "pageSize";
    public static String TOTAL_CNT                 = "totalCnt";
    public static String FIRST_ROW_INDEX           = "firstRowIndex";
    public static String LAST_ROW_INDEX            = "lastRowIndex";
    public static String TOTAL_PAGE                = "totalPage";
    public static String START_PAGE_NO             = "startPageNo";
    public static String END_PAGE_NO               = "endPageNo";
    public static String ROW_PER_PAGE              = "rowPerPage";
    /**
     * Keys for one rejected validation entry (field, value, message), plus the key
     * errorMessageList.
     */
    public static String VALID_REJECTED_FIELD      = "field";
    public static String VALID_REJECTED_VALUE      = "value";
    public static String VALID_ERROR_MESSAGE       = "message";
    public static String VALID_ERROR_MESSAGE_LIST  = "errorMessageList";

    /**
     * A domain, a colon, then the comma-separated pairs type=reload and name=reloadMulticaster;
     * the keys after it name parts of a reload result, with success and fail as its values.
     */
    public static String RELOAD_MANAGED_RESOURCE_OBJECT_NAME = "brariza.sprout.foundry:type=reload,name=reloadMulticaster";
    public static String RELOAD_BEAN_NAME                    = "beanName";
    public static String RELOAD_RESULT_CODE                  = "result";
    public static String RELOAD_SUCCESS_CODE                 = "success";
    public static String RELOAD_FAIL_CODE                    = "fail";

    /**
     * Request keys all use the req. prefix, while GUID and USERNAME do not.
     */
    public static String MDC_KEY_REQUEST_REMOTE_HOST    = "req.remoteHost";
    public static String MDC_KEY_REQUEST_REQUEST_URI    = "req.requestURI";
    public static String MDC_KEY_REQUEST_QUERY_STRING   = "req.queryString";
    public static String MDC_KEY_REQUEST_REQUEST_URL    = "req.requestURL";
    public static String MDC_KEY_REQUEST_METHOD         = "req.method";
    public static String MDC_KEY_REQUEST_USER_AGENT     = "req.userAgent";
    public static String MDC_KEY_REQUEST_X_FORWARDED_FOR = "req.xForwardedFor";
    public static String MDC_KEY_GUID                    = "GUID";
    public static String MDC_KEY_USER_NAME              = "USERNAME";


    /**
     * The success code is text, so its leading zeros are kept and comparisons must be string
     * comparisons.
     */
    public static String CONST_VALUE_DEFAULT_SECCESS_RESULT_CODE = "0000";
    public static String CONST_VALUE_DEFAULT_SECCESS_RESULT_MESSAGE = "ok";


    public static String SESSION_KEY_USERAGENT                     = "useragent";
    public static String SESSION_KEY_SYNCHRONIZED_TOKEN            = "synchronizedToken";
    public static String SESSION_KEY_USERID_FOR_NOT_USING_SPRING_SECURITY = "userId";


    public static String HTTP_HEADER_KEY_USER_AGENT                 = "User-Agent";

    public static String HTTP_HEADER_RESULT_CODE                    = "result";
    public static String HTTP_HEADER_RESULT_MESSAGE                 = "resultMessage";
    /**
     * Copies the value of SESSION_KEY_SYNCHRONIZED_TOKEN at class initialization, so it must stay
     * below its source or it would read null; reassigning the source later leaves this field, and
     * the parameter and attribute keys built from it, at "synchronizedToken".
     */
    public static String HTTP_HEADER_KEY_SYNCHRONIZED_TOKEN         = SproutConstants.SESSION_KEY_SYNCHRONIZED_TOKEN;

    /**
     * HTTP PARAMETER KEY
     */
    public static String HTTP_PARAMETER_KEY_SYNCHRONIZED_TOKEN = SproutConstants.HTTP_HEADER_KEY_SYNCHRONIZED_TOKEN;

    /**
     * HTTP REQUEST ATTRIBUTE KEY
     */
    public static String HTTP_ATTRIBUTE_KEY_USER_AGENT                      = SproutConstants.SESSION_KEY_USERAGENT;
    /**
     * Same text as MDC_KEY_GUID but an independent field, so changing one does not change the
     * other.
     */
    public static String HTTP_ATTRIBUTE_KEY_GUID                            = "GUID";
    public static String HTTP_ATTRIBUTE_RESULT_CODE                         = SproutConstants.HTTP_HEADER_RESULT_CODE;
    public static String HTTP_ATTRIBUTE_RESULT_MESSAGE                      = SproutConstants.HTTP_HEADER_RESULT_MESSAGE;
    public static String HTTP_ATTRIBUTE_KEY_SYNCHRONIZED_TOKEN              = SproutConstants.HTTP_HEADER_KEY_SYNCHRONIZED_TOKEN;

    /**
     * ModelAndView KEY
     */
    public static String MV_ATTRIBUTE_KEY_RESULT_CODE                      = SproutConstants.HTTP_ATTRIBUTE_RESULT_CODE;
    public static String MV_ATTRIBUTE_KEY_RESULT_MESSAGE                   = SproutConstants.HTTP_ATTRIBUTE_RESULT_MESSAGE;


    /**
     * Runs once while the class loads, passing a lookup key and a fallback ("instanceId" here,
     * "localhost" on the next line); if it throws, loading fails with ExceptionInInitializerError
     * and later uses of the class get NoClassDefFoundError.
     */
    public static String SYSTEM_PROPERTIES_KEY_INSTANCE_ID = DefaultStrategiesUtil.getValue("SproutConstants.SYSTEM_PROPERTIES_KEY_INSTANCE_ID", "instanceId");
    public static String SYSTEM_PROPERTIES_DEFAULT_VALUE_INSTANCE_ID = DefaultStrategiesUtil.getValue("SproutConstants.SYSTEM_PROPERTIES_DEFAULT_VALUE_INSTANCE_ID", "localhost");

    /**
     * 리로드 결과 단건 리턴의 메시지 키값.
     */
    public static String RELOADIN_GROUP_ID_MESSAGE = "message";
    /**
     * 리로드 결과 단건 리턴의 코드 키값.
     */
    public static String RELOADIN_GROUP_ID_CODE = "code";

    /**
     * Constant names are lowercase, so Enum.valueOf needs exact lowercase text; "Local" or
     * "PRODUCTION" throws IllegalArgumentException.
     */
    public static enum RUNTIME_MODE {
        local
        , dev
        , staging
        , production
        , qa
    }

}
