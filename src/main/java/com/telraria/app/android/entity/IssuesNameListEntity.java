/*
 * Issue list response; each issue has an ID, a name, sub-phase text and a video flag.
 */
package com.telraria.app.android.entity;

import java.util.ArrayList;

public class IssuesNameListEntity extends BaseEntity {
	public ArrayList<Issue> issues;

	public static class Issue {
		public String id;
		public String name;
		public String subPhase;
		public boolean video;
	}
}
