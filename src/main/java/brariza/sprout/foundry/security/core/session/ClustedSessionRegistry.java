package brariza.sprout.foundry.security.core.session;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistryImpl;

/**
 * 여러 노드가 공유하는 ehcache(sessionIdsCache)에 만료된 SessionInformation 을 두어
 * 다른 노드에서도 만료된 세션을 알 수 있도록 하는 SessionRegistry
 * @see ClustedConcurrentSessionControlAuthenticationStrategy
 */
public class ClustedSessionRegistry extends SessionRegistryImpl {

	private Ehcache sessionIdsCache;

	/**
	 * 캐시에 있으면 캐시의 SessionInformation 을, 없으면 로컬 레지스트리의 것을 반환한다.
	 */
	@Override
	public SessionInformation getSessionInformation(String sessionId) {
		Element element = sessionIdsCache.get(sessionId);
		if (element != null) {
			return (SessionInformation) element.getObjectValue();
		}
		return super.getSessionInformation(sessionId);
	}

	/**
	 * 캐시와 로컬 레지스트리 모두에서 삭제한다.
	 */
	@Override
	public void removeSessionInformation(String sessionId) {
		sessionIdsCache.remove(sessionId);
		super.removeSessionInformation(sessionId);
	}

	public Ehcache getSessionIdsCache() {
		return sessionIdsCache;
	}

	public void setSessionIdsCache(Ehcache sessionIdsCache) {
		this.sessionIdsCache = sessionIdsCache;
	}
}
