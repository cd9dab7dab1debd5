/*
 * Stand-in for the kcode utility library's event (not served): an event code, posted on
 * greenrobot's EventBus by EventBusManager.
 */
package com.kcode.lib.event;

public class EventBase<T> {
    private final int code;

    public EventBase(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
