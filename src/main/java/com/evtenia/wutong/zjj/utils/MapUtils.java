/*
 * Declares an empty class with no fields or methods.
 */
package com.evtenia.wutong.zjj.utils;

public class MapUtils {
}
