package brariza.sprout.foundry.security.web.authentication;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.sprout.foundry.security.util.SecurityUtil;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;

/**
 * {@link SavedRequestAwareAuthenticationSuccessHandler} 의
 * {@link #onAuthenticationSuccess(HttpServletRequest, HttpServletResponse, Authentication)} 에서
 * {@link #useForward} 가 true 이면 redirect 하지 않고 forward 방식으로 바로 요청 한다.
 * <ul>
 * <li> forward 할 url 은 <code><em>defaultTargetUrl</em> 과 요청 url 의 확장자(extension)</code>
 * 로 조합해서 만든다.
 * <li> Example : {@link #setDefaultTargetUrl(String) defaultTargetUrl} 이 "/login" 일때
 * <ul>
 * <li>"/login" 요청이면 (확장자 없음) <b>"/login"</b> 으로 forward 한다.
 * <li>"/login.json" 요청이면 <b>"/login.json"</b> 으로 forward 한다.
 * </ul>
 * </ul>
 */
public class DefaultSavedRequestAwareAuthenticationSuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler {
    
    private boolean useForward = false;
    
    /*
     * (non-Javadoc)
     * @see org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler#onAuthenticationSuccess(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, org.springframework.security.core.Authentication)
     */
    @Override
    public void onAuthenticationSuccess(HttpServletRequest request,
            HttpServletResponse response, Authentication authentication) throws ServletException,
            IOException {
        if(useForward) {
            String extenstion = SecurityUtil.getExtensionName(request);
            RequestDispatcher dispatcher = null;
            if(null == extenstion) {
                dispatcher = request.getRequestDispatcher(getDefaultTargetUrl());
            } else {
                dispatcher = request.getRequestDispatcher(getDefaultTargetUrl() + "." + extenstion);
            }
            dispatcher.forward(request, response);

        } else {
            super.onAuthenticationSuccess(request, response, authentication);
        }
    }
    
    public boolean isUseForward() {
        return useForward;
    }
    
    /**
     * Success 후 Redirect 할 때 Forward 방법으로 사용 <br/>
     * 사용할 경우 Target URL 에 URL 요청 시 확장자(extension)를 붙여서 forward 한다
     * @param useForward When true, use forward to redirect, Otherwise When false, use sendRedirect to redirect (default : false)
     */
    public void setUseForward(boolean useForward) {
        this.useForward = useForward;
    }

}
