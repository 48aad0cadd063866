// Stand-in for AgentWeb (not served): how links to other apps are handled.
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        /** Ask the user before opening the app the link belongs to. */
        ASK
    }
}
