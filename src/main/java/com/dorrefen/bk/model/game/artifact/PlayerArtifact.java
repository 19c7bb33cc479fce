/*
 * Client-side record of one artifact the player owns. onUpdate fills it from server records field
 * by field and resolves the server's artifact id into the shared Artifact model. getCellId matches
 * its position against the slot view's cell ids to find its cell.
 */
package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.game.Artifact;
import com.dorrefen.bk.model.server.BkServerPlayerArtifact;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.bk.ui.view.ArtifactSlotViewSection;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.engine.parsing.IParseableObject;

import java.io.Serializable;

/**
 * This object represents an Artifact of the player.
 */
public class PlayerArtifact implements Serializable, IParseableObject, IDatabaseChanged {

	private String id;
	private BkDate expirationDate;
	private BkDate insertionDate;
	private int position;
	private Artifact artifact;

	/**
	 * Shallow copy: the new object points to the same date objects and Artifact as this one.
	 */
	@Override
	public PlayerArtifact clone() {
		PlayerArtifact pA = new PlayerArtifact();
		pA.id = this.id;
		pA.expirationDate = this.expirationDate;
		pA.insertionDate = this.insertionDate;
		pA.position = this.position;
		pA.artifact = this.artifact;
		
		return pA;
	}
	
	/**
	 * 
	 * @return the cell id whose third entry equals this position, or {0,0,0} if none matches
	 */
	public int[] getCellId() {
		// Linear scan in which the first cell whose third entry equals the position wins, so a
		// repeated position in cellIds resolves to the earliest cell.
		for(int[] cell:ArtifactSlotViewSection.cellIds) {
			if(cell[2]==this.position)
				return cell;
		}
		return new int[]{0,0,0};
	}
	
	@Override
	public void updateRelationship(IDatabase database,
			IParseableObject serverArtifact) {
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onUpdate(IParseableObject bkServerArtifact) {
		// Other record types are ignored. A field is overwritten only when the server sends a
		// usable value, so a partial update keeps the earlier values.
		if(bkServerArtifact instanceof BkServerPlayerArtifact) {
			BkServerPlayerArtifact serverArtifact = (BkServerPlayerArtifact) bkServerArtifact;
			
			if (serverArtifact.id != null) this.id = serverArtifact.id;
			if (serverArtifact.expirationDate != null) this.expirationDate = new BkDate(serverArtifact.expirationDate.getTime(), serverArtifact.context);
			if (serverArtifact.insertionDate != null) this.insertionDate = new BkDate(serverArtifact.insertionDate.getTime(), serverArtifact.context);
			
			// negative bit values are ignored
			if (serverArtifact.position >= 0) this.position = serverArtifact.position;
		
			// updating the artifact pointer
			if (serverArtifact.artifactID > 0) {
				// An id of 0 or less leaves the current artifact unchanged. An unknown id is
				// logged and also keeps the old reference.
				Artifact art = serverArtifact.context.session.model.artifacts.findById(serverArtifact.artifactID);
				if (art != null) {
					this.artifact = art;
				} else {
					BkLog.w(PlayerArtifact.class.getName(), "Artifact: " + serverArtifact.artifactID + " was not found");
				}
			}
		}
	}

	public String getId() {
		return id;
	}

	public BkDate getExpirationDate() {
		return expirationDate;
	}

	public BkDate getInsertionDate() {
		return insertionDate;
	}

	public int getPosition() {
		return position;
	}

	public Artifact getArtifact() {
		return artifact;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
