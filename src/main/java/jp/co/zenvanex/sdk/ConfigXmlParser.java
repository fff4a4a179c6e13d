/*
 * Reads a flat key–value XML resource into a map in one pass over the pull parser's events, and
 * closes the parser whatever happens.
 */
package jp.co.zenvanex.sdk;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an XML resource of the form {@code <cypush><Key>value</Key>...</cypush>} into a map.
 */
final class ConfigXmlParser {

	public static Map<String, String> parse(final Context context, final int xmlResId) {
		final Map<String, String> map = new HashMap<String, String>();
		final XmlResourceParser parser = context.getResources().getXml(xmlResId);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Depth 2 is a direct child of the root, so <SenderId>123</SenderId> becomes
				// SenderId → 123; a repeated key keeps its last value.
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2)
					map.put(parser.getName(), parser.nextText().trim());
			}
		} catch (final XmlPullParserException e) {
			// A parse or read error ends the walk, and the keys read so far are still returned.
			ErrorReporter.report(e);
		} catch (final IOException e) {
			ErrorReporter.report(e);
		} finally {
			parser.close();
		}
		return map;
	}
}
