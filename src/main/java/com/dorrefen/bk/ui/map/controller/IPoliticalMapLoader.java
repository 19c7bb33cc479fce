/*
 * Declares how political map tiles are looked up by six integers, refreshed, and loaded from a
 * URL.
 */
package com.dorrefen.bk.ui.map.controller;

import com.dorrefen.bk.map.data.PoliticalMapTile;

public interface IPoliticalMapLoader {
	public PoliticalMapTile getTile(int pFirst, int pSecond, int pThird, int pFourth, int pFifth, int pSixth);

	public void updateTiles();

	public void loadTile(String url);
}
