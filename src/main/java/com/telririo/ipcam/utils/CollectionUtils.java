/*
 * Reports true when a collection is null or has no elements.
 */
package com.telririo.ipcam.utils;

import java.util.Collection;

public class CollectionUtils {

    /**
     * 是否是null或者empty
     *
     * @param c
     * @return
     */
    public static boolean isNullOrEmpty(Collection c) {
        return (c == null || c.isEmpty()) ? true : false;
    }
}
