/*
 * Handles failed authentication by recording the exception and then either forwarding to the
 * failure URL with the request's extension appended, or leaving the work to the parent handler.
 * The extension comes from SecurityUtil.getExtensionName. The forward branch reads the locally
 * kept copy of the URL, so setDefaultFailureUrl must be called before failures are handled.
 */
package brariza.sprout.foundry.security.web.authentication;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.sprout.foundry.security.util.SecurityUtil;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;

/**
 * {@link SimpleUrlAuthenticationFailureHandler} 의 
 * {@link #onAuthenticationFailure(HttpServletRequest, HttpServletResponse, AuthenticationException) } 에서
 * forward 를 사용할 경우 필요한 Dispatcher 는 
 * {@link HttpServletRequest#getRequestDispatcher(String) request.getRequestDispatcher(<em>defaultFailureUrl</em> + "." + <em>extension</em>) } 로 만든다.
 * 요청 url 에 확장자가 없으면 <em>defaultFailureUrl</em> 을 그대로 사용한다.
 * <p> <em>extension</em>을 얻기위해서  {@link SecurityUtil#getExtensionName(HttpServletRequest)} 메소드 사용 
 * <p>{@link #setUseForward(boolean) } 를 설정해야 한다.
 */
public class DefaultSimpleUrlAuthenticationFailureHandler extends SimpleUrlAuthenticationFailureHandler {

    /**
     * Local copy of the failure URL used only by the forward branch; it stays null until
     * setDefaultFailureUrl runs.
     */
    private String defaultFailureUrl;
    
    /* (non-Javadoc)
     * @see org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler#onAuthenticationFailure(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, org.springframework.security.core.AuthenticationException)
     */
    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
            AuthenticationException exception) throws IOException, ServletException {

        // In forward mode the parent stores the exception as a request attribute, so the forwarded
        // page can read it.
        saveException(request, exception);
        if (isUseForward()) {

            String extenstion = SecurityUtil.getExtensionName(request);
            RequestDispatcher dispatcher = null;
            String tempUrl = defaultFailureUrl;

            // A URI without an extension, e.g. "/login", forwards to the URL unchanged, while
            // "/login.json" with failure URL "/loginFail" forwards to "/loginFail.json".
            if (null == extenstion) {
                dispatcher = request.getRequestDispatcher(tempUrl);
            } else {
                tempUrl = defaultFailureUrl + "." + extenstion;
                dispatcher = request.getRequestDispatcher(tempUrl);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Forwarding to " + tempUrl);
            }
            // Forwarding keeps the original request, so the saved exception and other request
            // attributes reach the failure page.
            dispatcher.forward(request, response);
            
        } else {
            // Outside forward mode the parent decides the response, either redirecting or sending
            // an error status.
            super.onAuthenticationFailure(request, response, exception);
        }
    }
    
    /* (non-Javadoc)
     * @see org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler#setDefaultFailureUrl(java.lang.String)
     */
    @Override
    public void setDefaultFailureUrl(String defaultFailureUrl) {
        super.setDefaultFailureUrl(defaultFailureUrl);
        // Storing the URL here as well as in the parent keeps both branches pointing at the same
        // failure URL.
        this.defaultFailureUrl = defaultFailureUrl;
    }
    
    
}
