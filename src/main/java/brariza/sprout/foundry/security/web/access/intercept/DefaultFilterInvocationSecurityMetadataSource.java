/*
 * Supplies Spring Security with the roles each request URL needs, read from the database through
 * JDBC. initDao and reload both run loadSecurityMetadataSource, which turns the query rows into an
 * ordered map from Ant-style path matchers to role attributes and then swaps that map in whole.
 * getAttributes walks the map in insertion order and returns the first match, so the row order of
 * the query decides precedence. getAllConfigAttributes merges the roles of every entry.
 */
package brariza.sprout.foundry.security.web.access.intercept;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import brariza.sprout.foundry.reload.ReloadListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

public class DefaultFilterInvocationSecurityMetadataSource extends JdbcDaoSupport implements
								  FilterInvocationSecurityMetadataSource, InitializingBean, ReloadListener {

    private Logger logger = LoggerFactory.getLogger(this.getClass()); 
    /**
     * 권한관리 기본 쿼리
     */
    private static final String DEF_ROLES_BY_URL_QUERY =
            "   SELECT Y.PAGE_URI as \"URL_PATH\"            "
            + ", X.ROLE_ID  as \"ROLE_ID\"             "
            + ", TO_NUMBER('2') as \"URL_INDEX\"     "
            + "FROM NSF_ROLE_MENU_MAPPING X           "
            + "INNER JOIN NSF_MENU Y                      "
            + "ON X.MENU_ID = Y.MENU_ID             "
            + "WHERE Y.USE_FLAG ='Y'                     "
            + "AND Y.PAGE_URI IS NOT NULL        "
            + "UNION                                      "
            + "SELECT Y.URL_PATH                            "
            + ", X.ROLE_ID                             "
            + ", Y.URL_INDEX                        "
            + "FROM NSF_ROLE_URL_MAPPING X            "
            + "INNER JOIN NSF_URL Y                       "
            + "ON X.URL_ID = Y.URL_ID            "
            + "ORDER BY URL_INDEX, URL_PATH           "
    ;

    /**
     * Replaced as a whole and not changed after publication, so readers see either the old rules
     * or the new ones; until the first load it is empty and every request gets null.
     */
    private volatile Map<RequestMatcher, Collection<ConfigAttribute>> requestMap = null;

    /**
     * The query must return URL_PATH and ROLE_ID columns; the default sorts by URL_INDEX then
     * URL_PATH, giving every menu-derived row the same constant index.
     */
    private String rolesByUrlQuery = DEF_ROLES_BY_URL_QUERY;
    
    private String beanName;

    public DefaultFilterInvocationSecurityMetadataSource() {
        this.requestMap = new LinkedHashMap<RequestMatcher, Collection<ConfigAttribute>>();
    }

    protected String getRolesByUrlQuery() {
        return this.rolesByUrlQuery;
    }
    
    /**
     * Only affects loads that run after the call; initDao uses whatever query is set at that
     * moment.
     */
    public void setRolesByUrlQuery(String rolesByUrlQuery) {
        this.rolesByUrlQuery = rolesByUrlQuery;
    }
    
    @Override
    public Collection<ConfigAttribute> getAllConfigAttributes() {
        // SecurityConfig compares by its attribute string, so a role mapped to several URLs
        // appears once.
        Set<ConfigAttribute> allAttributes = new HashSet<ConfigAttribute>();

        for (Map.Entry<RequestMatcher, Collection<ConfigAttribute>> entry : this.requestMap.entrySet()) {
            allAttributes.addAll(entry.getValue());
        }

        return allAttributes;
    }

    @Override
    public Collection<ConfigAttribute> getAttributes(Object object) {
        final HttpServletRequest request = ((FilterInvocation) object).getRequest();
        
        for (Map.Entry<RequestMatcher, Collection<ConfigAttribute>> entry : this.requestMap.entrySet()) {
            if (entry.getKey().matches(request)) {
                return entry.getValue();
            }
        }
        // Null means no roles are configured for this request.
        return null;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return FilterInvocation.class.isAssignableFrom(clazz);
    }

    @Override
    protected void initDao() throws Exception {
        super.initDao();
        // Runs once the JdbcTemplate is available, so the rules exist before the bean is used.
        loadSecurityMetadataSource();
    }

    
    /**
     * 권한관리 정보를 읽어오기 위한 메소드 
     */
    @SuppressWarnings("unchecked")
    public void loadSecurityMetadataSource() {
        List<Map<String, Object>> securityMetadata = this.getJdbcTemplate().queryForList(rolesByUrlQuery);

        LinkedHashMap<RequestMatcher, Collection<ConfigAttribute>> requestMap =
            new LinkedHashMap<RequestMatcher, Collection<ConfigAttribute>>();

        // An empty result still publishes an empty map, which removes every earlier rule.
        if (securityMetadata.isEmpty()) {
            if (logger.isWarnEnabled()) {logger.warn("Query returned no results for spring security metadata");}
        } else {
        	// Rows with equal consecutive URL_PATH are merged: (/a,R1), (/a,R2), (/b,R1) give
        	// /a→[R1,R2] and /b→[R1]; an empty beforeUrl means no group has been opened yet.
        	String beforeUrl = "";
        	AntPathRequestMatcher matcher = null;
        	Collection<ConfigAttribute> attributes = null;
            for (Map<String, Object> map : securityMetadata) {            	
            	// A SQL NULL becomes the text "null" here.
            	String url = String.valueOf(map.get("URL_PATH"));
                // A pattern without a leading slash is only logged; it is still added as a rule.
                if (!url.startsWith("/")) {
                    if (logger.isWarnEnabled()) logger.warn("wrong url pattern : {}", url);
                }
                String role = String.valueOf(map.get("ROLE_ID"));            
            	if(beforeUrl.equals(url)) {     
            		SecurityConfig sc = new SecurityConfig(role);
            		attributes.add(sc);
            	} else {
            	    // When the URL changes, the finished group for the previous URL is stored
            	    // before a new one starts.
            	    if(!"".equals(beforeUrl)) {
                        requestMap.put(matcher, attributes);                
                    } 
                    matcher = new AntPathRequestMatcher(url);
                    attributes = new ArrayList<ConfigAttribute>();
                    SecurityConfig sc = new SecurityConfig(role);
                    attributes.add(sc);                    
            	}            
            	beforeUrl = url;
            }
            // The loop stores a group only when the URL changes, so the last group is stored here.
            requestMap.put(matcher, attributes);
        }

        if(logger.isDebugEnabled()) logger.debug("Load() URL & ROLE Mapping information\n" + requestMap);
        // 읽는 쪽이 비거나 바뀌는 중인 맵을 보지 않도록 새 맵으로 한번에 바꾼다.
        this.requestMap = requestMap;
    }
    
    /**
     * reload 시 권한관리 정보 다시 읽음
     */
    @Override
    public void reload() {        
        if(logger.isDebugEnabled()) logger.debug("reload SecurityMetadataSource");
        // Readers keep using the previous map until the rebuilt one is swapped in.
        loadSecurityMetadataSource();
    }

    public void setBeanName(String name) {
        this.beanName = name;
    }

    @Override
    public int getOrder() {
        return 0;
    }
    
    @Override
    public String getBeanName() {
        return beanName;
    }

    @Override
    public String getGroup() {
        return null;
    }
}
