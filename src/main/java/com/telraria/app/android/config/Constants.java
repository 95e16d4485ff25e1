/*
 * Holds app-wide static values: screen density fields that stay at their defaults until assigned,
 * a fixed video URL prefix, and a shared mutable list of video entries.
 */
package com.telraria.app.android.config;

import com.telraria.app.android.entity.KangFuFangAnEntity;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    public static float density ;
    public static int[] SCREEN_METRIC ;
    public static int densityDpi;

    public static final String VIDEO_PLAY_PREFIX = "http://203.0.113.10:8080/hls/";

    public static List<KangFuFangAnEntity.VideoInfo> yiShengChildList = new ArrayList<KangFuFangAnEntity.VideoInfo>();


}
