/*
 * Stand-in for the codbking date picker's OnSureLisener: not served; told the picked date when the
 * OK button is pressed.
 */
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
