/*
 * Stand-in for the Weex SDK's WXRenderStrategy: not served; only the strategy the project passes.
 * APPEND_ASYNC: the bundle is read off the main thread and the result is posted back to it.
 */
package org.apache.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
