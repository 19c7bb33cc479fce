package com.dorrefen.bk.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Pair;
import android.util.SparseIntArray;

import com.dd.plist.ASCIIPropertyListParser;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.engine.parsing.CustomTypefaceSpan;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Text helpers. The url* methods write request parameters as OpenStep property list text: lists
 * as "(1,2,3)", dictionaries as "{1=5;2=7;}", nested as needed. Elements are written with
 * String.valueOf and without quotes.
 */
public class StringUtils {

	private static final String ELLIPSIS = "\u2026";

	/**
	 * For example [4, 7] gives "(4,7)" and an empty collection "()".
	 */
	public static String urlArray(Collection<?> pValues) {
		StringBuilder str = new StringBuilder("(");
		for (Object value : pValues) {
			if (str.length() > 1) {
				str.append(",");
			}
			str.append(value);
		}
		return str.append(")").toString();
	}

	/**
	 * For example {1:5, 2:7} gives "{1=5;2=7;}" and an empty map "{}".
	 */
	public static String urlDict(Map<Integer, Integer> pDict) {
		StringBuilder str = new StringBuilder("{");
		for (Map.Entry<Integer, Integer> entry : pDict.entrySet()) {
			str.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
		}
		return str.append("}").toString();
	}

	public static String urlDict(SparseIntArray pDict) {
		StringBuilder str = new StringBuilder("{");
		for (int i = 0; i < pDict.size(); i++) {
			str.append(pDict.keyAt(i)).append("=").append(pDict.valueAt(i)).append(";");
		}
		return str.append("}").toString();
	}

	/**
	 * Habitat id to id list, for example "{12=(3,4);}".
	 */
	public static String urlHabitatListDict(Map<Integer, List<Integer>> pHabitatLists) {
		StringBuilder str = new StringBuilder("{");
		for (Map.Entry<Integer, List<Integer>> entry : pHabitatLists.entrySet()) {
			str.append(entry.getKey()).append("=").append(urlArray(entry.getValue())).append(";");
		}
		return str.append("}").toString();
	}

	/**
	 * Habitat id to the primary keys of its missions, for example "{12=(3,4);}".
	 */
	public static String urlHabitatMissionListDict(Map<Integer, MissionList> pHabitatMissions) {
		StringBuilder str = new StringBuilder("{");
		for (Map.Entry<Integer, MissionList> entry : pHabitatMissions.entrySet()) {
			str.append(entry.getKey()).append("=").append(entry.getValue().valuesUrlString()).append(";");
		}
		return str.append("}").toString();
	}

	/**
	 * Habitat id to the resources and units it gives, with the same keys as the single-habitat
	 * exchange: "{12={resourceDictionary={1=20;};unitDictionary={3=2;};};}". The unit dictionary
	 * holds the picked unit id and count.
	 */
	public static String urlMultiHabitatResourceExchange(List<Pair<Integer, MultiHabitatResourceExchangeObject>> pExchanges) {
		StringBuilder str = new StringBuilder("{");
		for (Pair<Integer, MultiHabitatResourceExchangeObject> exchange : pExchanges) {
			Map<Integer, Integer> units = new HashMap<Integer, Integer>();
			units.put(exchange.second.mUnitsPicked.first, exchange.second.mUnitsPicked.second);
			str.append(exchange.first).append("={")
				.append("resourceDictionary=").append(urlDict(exchange.second.mResourceDictionary)).append(";")
				.append("unitDictionary=").append(urlDict(units)).append(";")
				.append("};");
		}
		return str.append("}").toString();
	}

	/**
	 * Reads back what urlArray wrote for integers. An empty string gives an empty list. The list
	 * can be modified.
	 */
	public static List<Integer> idListFromString(String pText) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String item : stringListFromString(pText)) {
			ids.add(Integer.valueOf(item));
		}
		return ids;
	}

	/**
	 * Reads back a "(a,b,c)" list, as written by urlArray or MissionList. An empty string or "()"
	 * gives an empty list.
	 */
	public static List<String> stringListFromString(String pText) {
		List<String> list = new ArrayList<String>();
		String content = pText.trim();
		if (content.startsWith("(") && content.endsWith(")")) {
			content = content.substring(1, content.length() - 1);
		}
		for (String item : content.split(",")) {
			item = item.trim();
			if (item.length() > 0) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Reads a .strings text, lines of the form "key" = "value"; with comments allowed, into a map.
	 * Unreadable text throws IllegalArgumentException.
	 */
	public static Map<String, String> parseStringToMap(String pText) {
		NSDictionary dict;
		try {
			// A .strings text is the body of an OpenStep dictionary without its braces.
			dict = (NSDictionary) ASCIIPropertyListParser.parse(("{" + pText + "}").getBytes(StandardCharsets.UTF_8));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, NSObject> entry : dict.entrySet()) {
			map.put(entry.getKey(), entry.getValue().toString());
		}
		return map;
	}

	/**
	 * "EventButtonRedAccept" and "eventButtonRedAccept" give "event_button_red_accept"; a name
	 * already in snake case stays as it is.
	 */
	public static String toSnakeCase(String pText) {
		return pText.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
	}

	/**
	 * Strips leading and trailing whitespace.
	 */
	public static String trimString(String pText) {
		return pText.trim();
	}

	/**
	 * A text longer than pLength characters is cut so that, with the ellipsis added, it is
	 * pLength characters long.
	 */
	public static String truncateStringAt(String pText, int pLength) {
		if (pText.length() <= pLength) {
			return pText;
		}
		return pText.substring(0, pLength - 1) + ELLIPSIS;
	}

	/**
	 * Measures pText as MapCanvas draws it (CustomTypefaceSpan parts with their typeface). If it
	 * is wider than pMaxWidth, characters are cut from the end and an ellipsis is added until it
	 * fits. Returns the text to draw and its width.
	 */
	public static Pair<CharSequence, Float> measureTextAndEllipsize(Spanned pText, Paint pPaint, float pMaxWidth) {
		CharSequence text = pText;
		float width = measureText(pText, pPaint);
		int end = pText.length();
		while (width > pMaxWidth && end > 0) {
			end = Character.offsetByCodePoints(pText, end, -1);
			SpannableStringBuilder shortened = new SpannableStringBuilder(pText, 0, end).append(ELLIPSIS);
			text = shortened;
			width = measureText(shortened, pPaint);
		}
		return new Pair<CharSequence, Float>(text, width);
	}

	private static float measureText(Spanned pText, Paint pPaint) {
		final Typeface typeface = pPaint.getTypeface();
		float width = 0;
		int next;
		for (int start = 0; start < pText.length(); start = next) {
			next = pText.nextSpanTransition(start, pText.length(), CustomTypefaceSpan.class);
			CustomTypefaceSpan[] spans = pText.getSpans(start, next, CustomTypefaceSpan.class);
			pPaint.setTypeface(spans.length > 0 ? spans[0].getTypeface() : typeface);
			width += pPaint.measureText(pText.subSequence(start, next).toString());
		}
		pPaint.setTypeface(typeface);
		return width;
	}
}
