package com.telraria.app.android.entity;

// video entity for person selected
public class VideoEntity {

	/**
	 * Lighter form of VideoInfo, with only an id and a name.
	 */
	public String videoid;  //视频id
	public String name;     //视频名称 
	
}
