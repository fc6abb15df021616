/*
 * Stand-in for the Baidu location SDK's listener base: not served; receives each BDLocation that
 * a LocationClient reports.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
