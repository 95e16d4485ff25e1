/*
 * Response listing VideoEntity items, each just a video ID and a name.
 */
package com.telraria.app.android.entity;

import java.util.ArrayList;

public class VideoListEntity extends BaseEntity {
	
	public ArrayList<VideoEntity> videos;
	
	
}
