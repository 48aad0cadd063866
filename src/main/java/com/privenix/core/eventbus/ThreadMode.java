package com.privenix.core.eventbus;

/**
 * Thread on which a subscriber method receives its events.
 */
public enum ThreadMode {
    /** The main thread; events posted from other threads are handed to the main looper. */
    MAIN
}
