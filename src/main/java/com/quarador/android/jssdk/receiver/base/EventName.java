/*
 * Runtime method annotation that names an event; ReceiverBase reads it by reflection from the
 * methods declared on a receiver's class.
 */
package com.quarador.android.jssdk.receiver.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventName {

    String value();
}
