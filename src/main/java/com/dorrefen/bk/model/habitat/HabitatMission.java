package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.server.BkServerHabitatMission;
import com.dorrefen.engine.parsing.IParseableObject;

import java.io.Serializable;

/**
 * HabitatMission. 
 * 
 */
public class HabitatMission implements Serializable, IParseableObject {
	/**
	 * The completion date
	 */
	private BkDate mComplete;
	/** duration factor */
	private double mDurationFactor;
	/** duration in seconds * */
	private int mDurationInSeconds;
	/** the mission id */
	private int mMissionId;
	

	@Override
	public void onUpdate(IParseableObject pMissionServerObject) {
		if (pMissionServerObject instanceof BkServerHabitatMission) {
			BkServerHabitatMission aMissionServerObject = (BkServerHabitatMission) pMissionServerObject;

			// The completion date is replaced only when present. The other fields are always
			// overwritten from the server object.
			if (aMissionServerObject.complete != null) {
				this.mComplete = new BkDate(aMissionServerObject.complete.getTime(), aMissionServerObject.context);
			}

			this.mDurationFactor = aMissionServerObject.durationFactor;
			this.mDurationInSeconds = aMissionServerObject.durationInSeconds;
			this.mMissionId = aMissionServerObject.missionId;
		}
	}

	/** Returns true if speeding up is possible. */
	public boolean canSpeedUp() {
		// The test is strictly greater, so a factor of 1.0 allows a speed-up and 0.5 does not.
		return mDurationFactor>0.5;
	}

	@Override
	public void onCreate() {
		
	}

	/**	 
     * @return Returns the completion date.
	 */
	public BkDate getComplete() {
		return mComplete;
	}

	/**	 
     * @return Returns the durationInSeconds.
	 */
	public int getDurationInSeconds() {
		return mDurationInSeconds;
	}

	/**	 
     * @return Returns the missionId.
	 */
	public int getMissionId() {
		return mMissionId;
	}
}
