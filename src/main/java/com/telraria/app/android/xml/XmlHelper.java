/*
 * Parses a plist XML stream into plain Java values: a dict becomes a HashMap keyed by each key
 * element's text, an array becomes an ArrayList, and any other element becomes its text as a
 * String. parse skips the plist root, reads the single value inside it recursively, and always
 * closes the stream. Pull-parser errors are rethrown as IOException with the same message.
 * getArrayResult returns the parsed value only when it is a list.
 */
package com.telraria.app.android.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * plist解析：dict为HashMap<String,Object>，array为ArrayList<Object>，string为String
 */
public class XmlHelper {

	private Object result;

	public static XmlHelper parse(InputStream is) throws IOException {
		XmlHelper helper = new XmlHelper();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			// The first nextTag lands on the plist start tag and the second on the root value's
			// start tag, which readValue expects to be current.
			parser.nextTag(); // <plist>
			parser.nextTag();
			helper.result = readValue(parser);
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		} finally {
			is.close();
		}
		return helper;
	}

	/**
	 * 根节点为array时返回其内容，否则返回null
	 */
	@SuppressWarnings("unchecked")
	public List<Object> getArrayResult() {
		return result instanceof List ? (List<Object>) result : null;
	}

	private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		String tag = parser.getName();
		if ("dict".equals(tag)) {
			HashMap<String, Object> dict = new HashMap<String, Object>();
			// Each pass reads a key's text, steps to its value's start tag and recurses; the loop
			// ends at dict's end tag. A repeated key keeps its last value.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String key = parser.nextText();
				parser.nextTag();
				dict.put(key, readValue(parser));
			}
			return dict;
		}
		if ("array".equals(tag)) {
			ArrayList<Object> array = new ArrayList<Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				array.add(readValue(parser));
			}
			return array;
		}
		// Any other element, whether an integer, a date or a string, comes back as its text
		// content.
		return parser.nextText();
	}
}
