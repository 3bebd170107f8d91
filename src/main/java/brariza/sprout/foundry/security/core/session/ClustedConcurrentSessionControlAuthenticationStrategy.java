/*
 * Expires the session with the oldest last request once a user exceeds the allowed number of
 * concurrent sessions, and also puts that expired session into a cache held by the clustered
 * registry. The constructor hands one registry to the parent class and keeps it with its clustered
 * type. The override uses that field rather than its registry parameter.
 */
package brariza.sprout.foundry.security.core.session;

import java.util.List;

import net.sf.ehcache.Element;

import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.web.authentication.session.ConcurrentSessionControlAuthenticationStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;

public class ClustedConcurrentSessionControlAuthenticationStrategy extends
								  ConcurrentSessionControlAuthenticationStrategy {
    
    /**
     * Same instance given to the superclass, kept with its clustered type so that
     * getSessionIdsCache can be reached.
     */
    private ClustedSessionRegistry sessionRegistry;
    
    /**
     * Creates the strategy with a clustered SessionRegistry
     * @param sessionRegistry
     */
    
    public ClustedConcurrentSessionControlAuthenticationStrategy(
            ClustedSessionRegistry sessionRegistry) {
        super(sessionRegistry);
        this.sessionRegistry = sessionRegistry;
    }
    
    /**
     * Expires the least recently used session and stores it in the clustered session id cache
     */
    @Override
    protected void allowableSessionsExceeded(List<SessionInformation> sessions,
            int allowableSessions, SessionRegistry registry)
            throws SessionAuthenticationException {
        
        
        SessionInformation leastRecentlyUsed = null;
        
        // Keeps the session whose last request is strictly earliest, and on a tie the first in
        // list order wins; for last requests 10:00, 09:00 and 09:00 the second session is picked.
        for (SessionInformation session : sessions) {
            if ((leastRecentlyUsed == null)
                    || session.getLastRequest().before(
                            leastRecentlyUsed.getLastRequest())) {
                leastRecentlyUsed = session;
            }
        }

        leastRecentlyUsed.expireNow();
        // Keyed by session id with the expired SessionInformation as value, so a put for an
        // existing id replaces the earlier element.
        Element element = new Element(leastRecentlyUsed.getSessionId(), leastRecentlyUsed);
        sessionRegistry.getSessionIdsCache().put(element);
        
    }
}
