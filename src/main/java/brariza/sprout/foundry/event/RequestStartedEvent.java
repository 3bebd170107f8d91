/*
 * Event type that hands its event context and source unchanged to SproutEvent's constructor.
 */
package brariza.sprout.foundry.event;

public class RequestStartedEvent extends SproutEvent {
	public RequestStartedEvent(final SproutEventContext sproutEventContext, final Object source) {
		super(sproutEventContext, source);
    }
}
