package com.dorrefen.bk.model;

import com.dorrefen.bk.model.server.BkServerReportHabitat;
import com.dorrefen.engine.parsing.IParseableObject;

/**
 * A habitat as named in a report: id, name and map position, filled in onUpdate from a
 * BkServerReportHabitat. Report also builds placeholders that only hold an id (and a name).
 */
public class ReportHabitat implements IParseableObject {
	private int id;
	private String name;
	private int mapX;
	private int mapY;

	public void onCreate() {
	}

	public void onUpdate(IParseableObject pParsedInstance) {
		if (pParsedInstance instanceof BkServerReportHabitat) {
			BkServerReportHabitat serverReportHabitat = (BkServerReportHabitat) pParsedInstance;
			this.id = serverReportHabitat.id;
			this.name = serverReportHabitat.name;
			this.mapX = serverReportHabitat.mapX;
			this.mapY = serverReportHabitat.mapY;
		}
	}

	public int getId() {
		return this.id;
	}

	public void setId(int pId) {
		this.id = pId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String pName) {
		this.name = pName;
	}

	public int getMapX() {
		return this.mapX;
	}

	public int getMapY() {
		return this.mapY;
	}
}
