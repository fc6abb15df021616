/*
 * Stand-in for the codbking date picker's OnChangeLisener: not served; told the date each time the
 * pickers change.
 */
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
