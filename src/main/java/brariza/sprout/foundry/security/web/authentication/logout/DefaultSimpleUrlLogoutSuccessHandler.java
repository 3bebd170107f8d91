/*
 * Handles a successful logout either through the inherited redirect logic or, when useForward is
 * set, by forwarding server-side to the default target URL with the request's extension appended.
 */
package brariza.sprout.foundry.security.web.authentication.logout;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.sprout.foundry.security.util.SecurityUtil;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.SimpleUrlLogoutSuccessHandler;

/**
 * 
 * Logout 후 성공하였는 경우의 처리를 담당하기 위한 Handler
 * 
 */
public class DefaultSimpleUrlLogoutSuccessHandler extends SimpleUrlLogoutSuccessHandler {

    /**
     * Defaults to false, so the inherited redirect behavior applies unless setUseForward(true) is
     * called.
     */
    private boolean useForward = false;

    @Override
    public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {

        // useForward 인 경우 요청의 확장자를 붙인 default target url 로 forward 한다.
        if (useForward) {
            String extenstion = SecurityUtil.getExtensionName(request);
            RequestDispatcher dispatcher = null;

            // With no extension the default target URL is used as is; otherwise a target of
            // /logout and an extension of do forwards to /logout.do.
            if (null == extenstion) {
                dispatcher = request.getRequestDispatcher(getDefaultTargetUrl());
            } else {
                dispatcher = request.getRequestDispatcher(getDefaultTargetUrl() + "." + extenstion);
            }
            dispatcher.forward(request, response);
        } else {
            // Delegates to the parent's handle, which resolves the target URL and redirects.
            super.handle(request, response, authentication);
        }
    }

    public boolean isUseForward() {
        return useForward;
    }

    public void setUseForward(boolean useForward) {
        this.useForward = useForward;
    }

}
