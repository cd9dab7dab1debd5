/*
 * Stand-in for the kcode utility library's event sender (not served): hands each event on to
 * greenrobot's default EventBus, where the app's subscribers receive it.
 */
package com.kcode.lib.event;

import org.greenrobot.eventbus.EventBus;

public class EventBusManager {
    public static void sendEvent(EventBase event) {
        EventBus.getDefault().post(event);
    }
}
