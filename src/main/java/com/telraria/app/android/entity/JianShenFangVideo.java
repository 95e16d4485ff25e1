/*
 * Video list response whose entries carry an int videoId and a name.
 */
package com.telraria.app.android.entity;

import java.util.ArrayList;

public class JianShenFangVideo extends BaseEntity {

	public ArrayList<JSFVideo> videos;

	public static class JSFVideo {
		public int videoId;
		public String name;
	}
}
