/*
 * Turns a level map stream into a list of Entry records, one per object start tag, in document
 * order. Each entry begins with its field defaults, and only the attributes that are present
 * overwrite them.
 */
package com.daltanor.app.therollingdead;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a level map: one &lt;object&gt; element per entry, its fields as attributes (names taken
 * case-insensitively). A field left out gets a value MapParser can read.
 */
public class MapXmlParser {

	/**
	 * Holds the raw attribute text for one object, with no conversion except Rectangle. Each
	 * default stands in for an absent attribute.
	 */
	public static class Entry {
		public String name = "";
		public String position = "0,0";
		public String Angle = "0,0";
		public String Trigger = "0", Rise = "0", Rate = "0", Start = "0", Rebounds = "0", Distance = "0";
		public String Max = "0", Type = "0", Index = "0", Target = "0", Width = "0", Height = "0";
		public String Velocity = "0", Begin = "0", End = "0";
		public boolean Rectangle = false;
	}

	public List<Entry> parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		// A null encoding lets the parser detect it from the stream itself.
		parser.setInput(in, null);
		List<Entry> entries = new ArrayList<Entry>();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// Only start tags named exactly object make an entry, case-sensitively and at any
			// depth. Text, end tags and other elements are skipped.
			if (event != XmlPullParser.START_TAG || !parser.getName().equals("object")) {
				continue;
			}
			Entry e = new Entry();
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				// Lower-casing sends Angle, ANGLE and angle to the same field. Unknown names fall
				// to the default case and are ignored.
				String key = parser.getAttributeName(i).toLowerCase();
				// Values are trimmed, so position=" 3,4 " is stored as "3,4".
				String value = parser.getAttributeValue(i).trim();
				switch (key) {
					case "name": e.name = value; break;
					case "position": e.position = value; break;
					case "angle": e.Angle = value; break;
					case "trigger": e.Trigger = value; break;
					case "rise": e.Rise = value; break;
					case "rate": e.Rate = value; break;
					case "start": e.Start = value; break;
					case "rebounds": e.Rebounds = value; break;
					case "distance": e.Distance = value; break;
					case "max": e.Max = value; break;
					case "type": e.Type = value; break;
					case "index": e.Index = value; break;
					case "target": e.Target = value; break;
					case "width": e.Width = value; break;
					case "height": e.Height = value; break;
					case "velocity": e.Velocity = value; break;
					case "begin": e.Begin = value; break;
					case "end": e.End = value; break;
					// This gives true only for "true" in any case; "1" or "yes" give false.
					case "rectangle": e.Rectangle = Boolean.parseBoolean(value); break;
					default: break;
				}
			}
			entries.add(e);
		}
		// Input with no object elements yields an empty list, not null.
		return entries;
	}
}
