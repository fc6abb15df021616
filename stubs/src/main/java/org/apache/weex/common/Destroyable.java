/*
 * Stand-in for the Weex SDK's Destroyable: not served; a module that implements it is destroyed
 * with its page's Weex instance (a destroyed page, or a refresh that replaces the instance).
 */
package org.apache.weex.common;

public interface Destroyable {
    void destroy();
}
