/*
 * Stand-in for the Weex SDK's WXException: not served; the checked exception that engine
 * registration throws on a bad name or class.
 */
package org.apache.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
