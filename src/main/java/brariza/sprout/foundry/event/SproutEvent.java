/*
 * Wraps a SproutEventContext in a Spring ApplicationEvent so listeners read request data through
 * delegating getters. The event keeps no request state of its own besides the context reference.
 * Several events can share one context, so attributes and statistics written through any of them
 * are visible to all.
 */
package brariza.sprout.foundry.event;

import eu.bitwalker.useragentutils.UserAgent;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.http.HttpHeaders;

public class SproutEvent extends ApplicationEvent implements Serializable {
	private Logger logger = LoggerFactory.getLogger(SproutEvent.class);
    private SproutEventContext sproutEventContext;

    /**
     * The source goes to ApplicationEvent and the context is stored as given; a null context makes
     * every delegating method throw NullPointerException.
     */
    public SproutEvent(final SproutEventContext sproutEventContext, final Object source) {
        super(source);
        this.sproutEventContext = sproutEventContext;
    }

    /**
     * Protected so subclasses such as RequestCompletedEvent can reach context fields that have no
     * public accessor here.
     */
    protected SproutEventContext getSproutEventContext() {
        return this.sproutEventContext;
    }

    public Object[] getArgs() {
        return this.sproutEventContext.getArgs();
    }

    public String getControllerName() {
        return this.sproutEventContext.getControllerName();
    }

    public String getMethodName() {
        return this.sproutEventContext.getMethodName();
    }

    public Map<String, Object> getAttributes() {
        return this.sproutEventContext.getAttributes();
    }

    public Object getAttribute(final String key) {
        return this.sproutEventContext.getAttribute(key);
    }

    /**
     * Stores in the context's attribute map, a plain HashMap, so null keys and values are accepted
     * and an existing key is overwritten.
     */
    public void putAttribute(final String key, final Object value) {
        this.sproutEventContext.putAttribut(key, value);
    }

    public boolean isConcurrentHandlingStarted() {
        return this.sproutEventContext.isConcurrentHandlingStarted();
    }

    public String getGuid() {
        return this.sproutEventContext.getGuid();
    }

    public String getRequestUrl() {
        return this.sproutEventContext.getRequestUrl();
    }

    public HttpHeaders getHttpHeaders() {
        return this.sproutEventContext.getHttpHeaders();
    }

    public String getContentTyp() {
        return this.sproutEventContext.getContentTyp();
    }

    public String getMethod() {
        return this.sproutEventContext.getMethod();
    }

    public String getRemoteAddr() {
        return this.sproutEventContext.getRemoteAddr();
    }

    public Object getHttpParameter(final String key) {
        return this.sproutEventContext.getHttpParameter(key);
    }

    public HttpServletRequest getHttpServletRequest() {
        return this.sproutEventContext.getRequest();
    }

    public UserAgent getUserAgent() {
        return this.sproutEventContext.getUserAgent();
    }

    public String getUserId() {
        return this.sproutEventContext.getUserId();
    }

    public String getMenuId() {
        return this.sproutEventContext.getMenuId();
    }

    /**
     * The statistics map is a ConcurrentHashMap, so a null key or value throws
     * NullPointerException; an existing key is overwritten.
     */
    public void addBizStaticData(final String key, final Object value) {
        sproutEventContext.getBizStatisticsDataMap().put(key, value);
    }

    /**
     * Treats a missing or non-Integer value as zero: absent gives 1, 4 gives 5, and a String value
     * is replaced by 1.
     */
    public void incrementBizStaticData(final String key) {
        Object count = sproutEventContext.getBizStatisticsDataMap().get(key);
        sproutEventContext.getBizStatisticsDataMap().put(key, count instanceof Integer ? (Integer) count + 1 : 1);
    }

    /**
     * Returns the live map, so changes made through it show up in every event sharing the context.
     */
    public Map<String, Object> getBizStatisticsDataMap() {
        return sproutEventContext.getBizStatisticsDataMap();
    }

}
