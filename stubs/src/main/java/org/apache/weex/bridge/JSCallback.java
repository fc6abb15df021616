/*
 * Stand-in for the Weex SDK's JSCallback: not served; the answer channel of a module method back
 * to the page. invoke answers once; invokeAndKeepAlive answers and keeps the callback usable.
 */
package org.apache.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
