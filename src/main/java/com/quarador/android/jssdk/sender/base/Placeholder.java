/*
 * Empty package-private class with no members or behaviour.
 */
package com.quarador.android.jssdk.sender.base;

@SuppressWarnings("unused")
class Placeholder {
}
