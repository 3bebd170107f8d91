/*
 * Holds per-request data: HTTP details copied from the servlet request, controller and method
 * names, arguments, model, response body, exception and free-form attributes. The constructor
 * stamps the creation time and the creating thread, and copies the request fields at once when a
 * request is given. Protected setters restrict those writes to the package and subclasses, while
 * events read through public getters. Business statistics live in a concurrent map, while
 * attributes use a HashMap.
 */
package brariza.sprout.foundry.event;

import eu.bitwalker.useragentutils.UserAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import brariza.sprout.foundry.utils.UserAgentUtil;

import org.springframework.http.HttpHeaders;
import org.springframework.web.servlet.ModelAndView;

public class SproutEventContext implements Serializable {
    private static final long serialVersionUID = 1L;

    public static String HTTP_ATTRIBUTE_KEY_SPROUT_EVENT_CONTEXT = "sec";

    /**
     * Id of the constructing thread, compared by isOrginThread to tell whether code runs on that
     * same thread.
     */
    private final long currentThreadId;

    private String guid;

    public enum PROTOCOL_TYPE {
        HTTP, TCP
    };

    /**
     * Defaults to HTTP; only the protected setter changes it.
     */
    private PROTOCOL_TYPE protocolType = PROTOCOL_TYPE.HTTP;

    private String requestUrl;

    /**
     * Milliseconds from System.currentTimeMillis at construction; RequestCompletedEvent subtracts
     * it to get the elapsed time.
     */
    private long createdTimestamp;

    private String controllerName;

    private String methodName;

    private Object[] args;

    /**
     * Starts as an empty ModelAndView, and setModelAndView ignores null, so getModelAndView never
     * returns null.
     */
    private ModelAndView modelAndView = new ModelAndView();

    private String contentTyp;

    private String method;

    private String remoteAddr;

    private HttpHeaders httpHeaders;

    /**
     * Stays null when no request is given; getHttpParameter then returns null for every key.
     */
    private Map<String, Object> httpParams = null;

    private Object responseBody;

    private Exception exception;

    private UserAgent userAgent;

    private String userId;

    private String menuId;

    /**
     * HttpServletRequest
     */
    private HttpServletRequest request;

    /** 업무 통계 데이터를 저장하기 위한 공간 */
    private final Map<String, Object> bizStatisticsDataMap = new ConcurrentHashMap<String, Object>();

    /**
     * A null request leaves all HTTP fields null, request URL included, but the timestamp and
     * thread id are still set.
     */
    protected SproutEventContext(final HttpServletRequest request) {
        this.createdTimestamp = System.currentTimeMillis();
        this.currentThreadId = Thread.currentThread().getId(); // 멀티쓰레드 관련되어 현재쓰레드 아이디를 저장 한다.
        if (request != null) {
            setRequest(request);
        }
    }

    public PROTOCOL_TYPE getProtocolType() {
        return this.protocolType;
    }

    protected void setProtocolType(final PROTOCOL_TYPE protocolType) {
        this.protocolType = protocolType;
    }

    private boolean concurrentHandlingStarted = false;

    /**
     * Plain HashMap, so unlike bizStatisticsDataMap it accepts null keys and values.
     */
    private Map<String, Object> attributes = new HashMap<>();

    public Object[] getArgs() {
        return this.args;
    }

    protected void setArgs(final Object[] args) {
        this.args = args;
    }

    public String getControllerName() {
        return this.controllerName;
    }

    protected void setControllerName(final String controllerName) {
        this.controllerName = controllerName;
    }

    public String getMethodName() {
        return this.methodName;
    }

    protected void setMethodName(final String methodName) {
        this.methodName = methodName;
    }

    public Map<String, Object> getAttributes() {
        return this.attributes;
    }

    public void putAttribut(final String key, final Object value) {
        this.attributes.put(key, value);
    }

    public Object getAttribute(final String key) {
        return this.attributes.get(key);
    }

    public long getCreatedTimestamp() {
        return this.createdTimestamp;
    }

    public ModelAndView getModelAndView() {
        return this.modelAndView;
    }

    /**
     * null이 전달되면 기존 ModelAndView를 유지한다.
     *
     * @param modelAndView
     */
    protected void setModelAndView(final ModelAndView modelAndView) {
        if (modelAndView != null) {
            this.modelAndView = modelAndView;
        }
    }

    public boolean isConcurrentHandlingStarted() {
        return this.concurrentHandlingStarted;
    }

    protected void setConcurrentHandlingStarted(final boolean concurrentHandlingStarted) {
        this.concurrentHandlingStarted = concurrentHandlingStarted;
    }

    public String getGuid() {
        return this.guid;
    }

    protected void setGuid(final String guid) {
        this.guid = guid;
    }

    /**
     * The double cast turns the servlet parameter map into Map<String, Object>, so each value read
     * back is a String array.
     */
    @SuppressWarnings("unchecked")
    private void setRequest(final HttpServletRequest request) {
        this.contentTyp = request.getContentType();
        this.method = request.getMethod();
        this.remoteAddr = request.getRemoteAddr();
        this.requestUrl = request.getRequestURI();
        // Headers and the user agent are computed once here by helper calls, not looked up again
        // on each getter call.
        this.httpHeaders = SproutEventPublisher.getRequestHeaders(request);
        this.httpParams = (Map<String, Object>) (Map<String, ?>) request.getParameterMap();
        this.userAgent = UserAgentUtil.getUserAgent(request);
        this.request = request;
    }

    /**
     * Returns the raw parameter value: a query a=1&a=2 gives the array of "1" and "2", not a
     * single string.
     */
    public Object getHttpParameter(final String key) {
        return this.httpParams != null ? this.httpParams.get(key) : null;
    }

    public HttpHeaders getHttpHeaders() {
        return this.httpHeaders;
    }

    /**
     * 컨텍스트를 생성한 쓰레드에서 호출되었는지 여부
     *
     * @return
     */
    protected boolean isOrginThread() {
        // True only when called on the thread that ran the constructor; it is false on any other
        // thread, such as an executor thread.
        return this.currentThreadId == Thread.currentThread().getId();
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(final String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getContentTyp() {
        return contentTyp;
    }

    public void setContentTyp(final String contentTyp) {
        this.contentTyp = contentTyp;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(final String method) {
        this.method = method;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public void setRemoteAddr(final String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public Object getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(final Object responseBody) {
        this.responseBody = responseBody;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(final Exception exception) {
        this.exception = exception;
    }

    public UserAgent getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(final UserAgent userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(final String menuId) {
        this.menuId = menuId;
    }

    /**
     * @return the request
     */
    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * @return the bizStatisticsDataMap
     */
    public Map<String, Object> getBizStatisticsDataMap() {
        // Returns the live map; the field is final and created empty, so it is never null.
        return bizStatisticsDataMap;
    }

}
