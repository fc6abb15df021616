/*
 * Callback interface that hands a CookID string to its implementer.
 */
package com.quarador.mobile.loaddata.newloaddata;

public interface OnCookIDListener
{
    void onCookID(String CookID);
}
