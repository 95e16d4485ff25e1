/*
 * Orders BingliDangan.Dangan records by ctime as Long values, oldest first. Any other argument
 * type fails the cast.
 */
package com.telraria.app.android.doctor;

import com.telraria.app.android.entity.BingliDangan;

import java.util.Comparator;

public class SortByTime implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {

        BingliDangan.Dangan leftJiluChange = (BingliDangan.Dangan) lhs;
        BingliDangan.Dangan rightJiluChange = (BingliDangan.Dangan) rhs;

        return Long.valueOf(leftJiluChange.ctime).compareTo(Long.valueOf(rightJiluChange.ctime));
    }
}
