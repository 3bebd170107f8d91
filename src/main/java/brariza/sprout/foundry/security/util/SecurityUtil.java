/*
 * Derives the file extension of the current request's URI, so callers can choose
 * extension-specific targets.
 */
package brariza.sprout.foundry.security.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;
import org.springframework.web.util.UrlPathHelper;

public class SecurityUtil {

    private SecurityUtil() {
    }

    public static String getExtensionName(HttpServletRequest request) {
        UrlPathHelper helper = new UrlPathHelper();
        String urlPath = helper.getRequestUri(request);
        // Yields text after the last dot of the final path segment, e.g. "/login.do" gives "do",
        // or null without one.
        return StringUtils.getFilenameExtension(urlPath);
    }
}
