/*
 * Models a finished request as an event. It fixes the elapsed time once, at construction, and
 * reads the model, exception and response body live from the shared context.
 */
package brariza.sprout.foundry.event;

import org.springframework.web.servlet.ModelAndView;

public class RequestCompletedEvent extends SproutEvent {
	public static String HTTP_ATTRIBUTE_KEY_MODELANDVIEW = "mv";

	/**
	 * 요청 시작부터 이벤트 생성까지 걸린 시간(ms)
	 */
	private long elapseTime;

	public RequestCompletedEvent(final SproutEventContext sproutEventContext, final Object source) {
        super(sproutEventContext, source);
        // Elapsed time is fixed here: a context created at 1000 ms and an event built at 1250 ms
        // gives 250.
        this.elapseTime = (System.currentTimeMillis() - sproutEventContext.getCreatedTimestamp());
    }

	public ModelAndView getModelAndView() {
        return getSproutEventContext().getModelAndView();
    }

	public long getElapseTime() {
        return this.elapseTime;
    }

    public Exception getException() {
        return getSproutEventContext().getException();
    }

	/**
	 * Writes through to the context, so every event sharing that context sees the new exception.
	 */
	public void setException(final Exception exception) {
        getSproutEventContext().setException(exception);
    }

    public Object getResponsebody() {
        return getSproutEventContext().getResponseBody();
    }
}
