/*
 * Event type that carries the executed handler alongside the SproutEvent context. The constructor
 * does not set the handler, so getHandler returns null until setHandler is called.
 */
package brariza.sprout.foundry.event;

/**
 * 컨트롤러 실행(postHandle)이 완료되었음을 알리는 이벤트
 */
public class ControllerExecutedEvent extends SproutEvent {

	/**
	 * The handler is an untyped Object, so readers must check its type before using it.
	 */
	private Object handler;

	public ControllerExecutedEvent(final SproutEventContext sproutEventContext, final Object source) {
		super(sproutEventContext, source);
	}

	public Object getHandler() {
		return this.handler;
	}

	public void setHandler(final Object handler) {
		this.handler = handler;
	}
}
