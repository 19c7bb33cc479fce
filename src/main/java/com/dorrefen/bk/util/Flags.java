/*
 * Maps upper-case two-letter codes to flag drawable ids through a static HashMap filled once in an
 * initializer block; get is the only lookup.
 */
package com.dorrefen.bk.util;

import com.dorrefen.bk.R;

import java.util.HashMap;
import java.util.Map;

public class Flags
{
	/**
	 * Keys are case-sensitive; "UK" and "GB" share one drawable, and "XB" maps to the battle
	 * drawable.
	 */
	private static final Map<String, Integer> map = new HashMap<String, Integer>()
	{
		{
			put("AR", R.drawable.ar);
			put("AT", R.drawable.at);
			put("AU", R.drawable.au);
			put("BG", R.drawable.bg);
			put("BR", R.drawable.br);
			put("CH", R.drawable.ch);
			put("CZ", R.drawable.cz);
			put("CN", R.drawable.cn);
			put("DE", R.drawable.de);
			put("DK", R.drawable.dk);
			put("ES", R.drawable.es);
			put("FI", R.drawable.fi);
			put("FR", R.drawable.fr);
			put("GB", R.drawable.gb);
			put("GR", R.drawable.gr);
			put("HU", R.drawable.hu);
			put("ID", R.drawable.id);
			put("IT", R.drawable.it);
			put("JP", R.drawable.jp);
			put("KR", R.drawable.kr);
			put("MX", R.drawable.mx);
			put("NL", R.drawable.nl);
			put("NO", R.drawable.no);
			put("PL", R.drawable.pl);
			put("PT", R.drawable.pt);
			put("RO", R.drawable.ro);
			put("RU", R.drawable.ru);
			put("SA", R.drawable.sa);
			put("SE", R.drawable.se);
			put("TR", R.drawable.tr);
			put("UK", R.drawable.gb);
			put("US", R.drawable.us);
			put("VN", R.drawable.vn);
			put("SG", R.drawable.sg);
			put("TH", R.drawable.th);
			put("MY", R.drawable.my);
			put("ID", R.drawable.id);
			put("XB", R.drawable.battle);
		}
	};

	/**
	 * Returns 0 for a null or unmapped code, so callers must treat 0 as no icon; a lower-case "gb"
	 * also gives 0.
	 */
	public static int get(String type)
	{
		int icon = 0;
		if (type != null && map.containsKey(type))
		{
			icon = map.get(type);
		}
		return icon;
	}
}
