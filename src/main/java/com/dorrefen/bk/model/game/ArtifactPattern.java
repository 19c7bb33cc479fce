/*
 * Holds an artifact pattern's key, identifier and percentage. These three fields are read from a
 * plist dictionary or a protobuf message and written back to protobuf. setResourceIds then
 * attaches the context's ArtifactPatternResource for the identifier as artifactSpaces, which is
 * never serialized.
 */
package com.dorrefen.bk.model.game;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.protobuf.GeneratedMessage;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.resources.ArtifactPatternResource;
import com.dorrefen.bk.util.IProtocollBufferObject;
import com.dorrefen.engine.utils.BkServerUtils;

public class ArtifactPattern implements IProtocollBufferObject {
			//primary values
	public int primaryKey;
	public String identifier;
	public double percentage;
				
	// resources
	public ArtifactPatternResource artifactSpaces;
	
	/**
	 * Creates a new artifact pattern and fills it with the information from pObject.
	 */
	public static ArtifactPattern instantiateFromNSObject(NSObject pObject) {
		ArtifactPattern pData = new ArtifactPattern();
		updateFromNSObject(pData, pObject);
		return pData;
	}
	
    /**
     * Only a dictionary is read; any missing key keeps the field's current value, so repeated
     * calls merge.
     */
    public static void updateFromNSObject(ArtifactPattern pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary)pObject;
			NSObject tempObject = null;
			
			tempObject = dictionary.get("percentage");
			if (tempObject != null)
				pData.percentage = (double)BkServerUtils.getDoubleFrom(tempObject);
			
			tempObject = dictionary.get("primaryKey");
			if (tempObject != null)
				pData.primaryKey = (int)BkServerUtils.getIntFrom(tempObject);
			
			tempObject = dictionary.get("identifier");
			if (tempObject != null)
				pData.identifier = BkServerUtils.getStringFrom(tempObject);

		}
	}

	public void setResourceIds(BkContext context) {
		// Stores whatever the context returns for this identifier, so identifier must be loaded
		// first.
		this.artifactSpaces = context.getArtifactPatternSpaces(this.identifier);
	}
	

	@Override
	public GeneratedMessage convertToProtoBuf() {
		// Protobuf builders reject a null identifier, so the pattern must have one before
		// conversion.
		GameModelProtocolBuffer.ArtifactPatternPB.Builder pb = GameModelProtocolBuffer.ArtifactPatternPB.newBuilder()
			.setPrimaryKey(this.primaryKey)
			.setIdentifier(this.identifier)
			.setPercentage(this.percentage);

		return pb.build();
	}

	@Override
	public void convertFromProtoBuf(GeneratedMessage protoBuf) {
		// Any message other than ArtifactPatternPB fails this cast with a ClassCastException.
		GameModelProtocolBuffer.ArtifactPatternPB pb = (GameModelProtocolBuffer.ArtifactPatternPB) protoBuf;
		
		this.percentage = pb.getPercentage();
		this.primaryKey = pb.getPrimaryKey();
		this.identifier = pb.getIdentifier();

	}

}
