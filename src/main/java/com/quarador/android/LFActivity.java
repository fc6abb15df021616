package com.quarador.android;

import android.app.Activity;

/**
 * Base activity of the framework's pages.
 */
public class LFActivity extends Activity {
}
