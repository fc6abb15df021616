/*
 * Empty generic interface with a type parameter T and no methods.
 */
package com.quarador.android.jssdk.sender;

public interface TypedMarker<T> {
}
