/*
 * Carries the message text for a stop of live publishing.
 */
package com.solrelio.zong.event;

public class LivePublishStopEvent implements RxEvent {
    public String message;

    public LivePublishStopEvent(String message) {
        this.message = message;
    }
}
