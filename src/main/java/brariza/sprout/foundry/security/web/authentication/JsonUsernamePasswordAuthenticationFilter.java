package brariza.sprout.foundry.security.web.authentication;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * url 이  <code>~.json</code> 로 끝나면 request.inputstream 에서 JSON 스트림을 읽어서 처리한다
 */
public class JsonUsernamePasswordAuthenticationFilter extends UsernamePasswordAuthenticationFilter {

    private Logger logger = LoggerFactory.getLogger(JsonUsernamePasswordAuthenticationFilter.class);
    private String suffix = ".json";
    private static final String LOGIN_BODY_JSON = "LOGIN_BODY_JSON";
    private ObjectMapper objectMapper = new ObjectMapper();

    /* (non-Javadoc)
     * @see org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter#obtainUsername(javax.servlet.http.HttpServletRequest)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected String obtainUsername(HttpServletRequest request) {
        // Only a URI ending in the suffix switches to reading a JSON body. All other URIs use the
        // form parameters.
        String uri = request.getRequestURI();
        //url 이 <code>~.json</code> 로 끝나지 않을때는 default 로직 수행
        if (!uri.endsWith(suffix)) {
            return super.obtainUsername(request);
        }
        //url 이 <code>~.json</code> 으로 끝날때 request.inputstream 에서 
        //JSON 스트림을 읽어서 처리한다.
        Map<String, String> map = new HashMap<>();
        // If parsing fails, the map stays empty and the username is null. The body can be read
        // only once, so the map is kept as a request attribute.
        try {
            map = objectMapper.readValue(request.getInputStream(), Map.class);
        } catch (Exception e) {
            logger.warn("json mapper error", e);
        }
        //obtainPassword 에서 사용하기 위해 request attribute 에 저장한다
        request.setAttribute(LOGIN_BODY_JSON, map);

        //map.get(getUsernameParameter()) : username 에 해당하는 값을 return 한다.
        return Objects.toString(map.get(getUsernameParameter()), null);
        
    }

    /* (non-Javadoc)
     * @see org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter#obtainPassword(javax.servlet.http.HttpServletRequest)
     */
    @Override
    protected String obtainPassword(HttpServletRequest request) {
        // Relies on obtainUsername having already run for this request to store the parsed body.
        // Without that attribute the map is null.
        String uri = request.getRequestURI();
        //url 이 <code>~.json</code> 로 끝나지 않을때는 default 로직 수행
        if (!uri.endsWith(suffix)) {
            return super.obtainPassword(request);
        }

        //url 이 <code>~.json</code> 으로 끝날때 request attribute 에서 실제 json 바디 스트림를 얻어서 처리
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) request.getAttribute(LOGIN_BODY_JSON);
        //map.get(getPasswordParameter()) : password 에 해당하는 값을 return 한다.
        return Objects.toString(map.get(getPasswordParameter()), null);
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Matched with endsWith against the request URI, so include the leading dot.
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
