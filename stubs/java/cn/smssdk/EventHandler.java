/*
 * Stand-in for SMSSDK's EventHandler: what a screen registers to hear the SMS results.
 */
package cn.smssdk;

public class EventHandler {

	public EventHandler() {
	}

	public void afterEvent(int event, int result, Object data) {
	}
}
