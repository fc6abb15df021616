/*
 * Stand-in for the codbking date picker's DateType: not served; which fields the dialog asks for.
 */
package com.codbking.widget.bean;

public enum DateType {
    TYPE_YMDHM, TYPE_YMD, TYPE_YM, TYPE_Y, TYPE_HM
}
