/*
 * Video list response whose entries carry integer time lists, a video prefix, name, image URL and
 * an isChoose flag.
 */
package com.telraria.app.android.entity;

import java.util.ArrayList;

public class JianshenFangEntity extends BaseEntity {

	public ArrayList<JianShenFangVideo> videos;

	public static class JianShenFangVideo  {
		public ArrayList<Integer> timelist;
		public String video_prefix;
		public String name;
		public String imgUrl;
		public boolean isChoose;
	}

}
