/*
 * Declares an empty package-private class with no members.
 */
package com.quarador.android.jssdk.lifecycle;

class EmptyMarker {
}
