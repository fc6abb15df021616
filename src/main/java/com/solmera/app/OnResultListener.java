package com.solmera.app;

import java.util.Map;

/**
 * Receives the result of a native pick (photo, camera, file) as key/value text.
 */
public interface OnResultListener
{
    public void onResult(Map<String, String> result);
}
