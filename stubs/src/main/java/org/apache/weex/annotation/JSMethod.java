/*
 * Stand-in for the Weex SDK's JSMethod annotation: not served; marks a module method that pages
 * may call. uiThread says whether the call is to run on the main thread.
 */
package org.apache.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    boolean uiThread() default true;
}
