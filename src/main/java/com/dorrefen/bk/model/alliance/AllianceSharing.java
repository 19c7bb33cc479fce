package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.server.BkServerAllianceSharing;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

import java.io.Serializable;

/**
 * Alliance sharing allows allies of two alliances to share their information on the field map.
 */
public class AllianceSharing implements Serializable, IParseableObject, IDatabaseChanged {
    /**
     * Identifier of this instance.
     */
    private String id;
    
    /**
     * Type of the instance.
     */
    private int type;
    
    /**
     * Flag indicating whether the sharing has already been accepted.
     */
    private boolean accepted;
    
    /**
     * Reference to the instance of the source alliance.
     */
    private PublicAlliance sourceAlliance;
    
    /**
     * Reference of the instance of the destination alliance.
     */
    private PublicAlliance destinationAlliance;
    
    @Override
    public void onCreate() {}
    
    @Override
    public void onUpdate(IParseableObject pParsedInstance) {
        if (pParsedInstance instanceof BkServerAllianceSharing) {
            BkServerAllianceSharing pTemp = (BkServerAllianceSharing) pParsedInstance;
            // Scalar fields are set here, and the alliance references are resolved later in
            // updateRelationship.
            this.accepted = pTemp.accepted;
            this.type = pTemp.type;
            this.id = pTemp.id;
        }
    }
    
    @Override
    public void updateRelationship(IDatabase database, IParseableObject pParsedInstance) {
        if (pParsedInstance instanceof BkServerAllianceSharing) {
            BkServerAllianceSharing pTemp = (BkServerAllianceSharing) pParsedInstance;
            this.sourceAlliance = database.getAlliance(pTemp.sourceAlliance);
            this.destinationAlliance = database.getAlliance(pTemp.destinationAlliance);
        }
    }
    
    public PublicAlliance getSourceAlliance() {
        return this.sourceAlliance;
    }
    
    public PublicAlliance getDestinationAlliance() {
        return this.destinationAlliance;
    }
    
    public boolean isAccepted() {
        return this.accepted;
    }
    
    public int getType() {
        return this.type;
    }
    
    public String getId() {
        return this.id;
    }

    /**
     * Determines whether an alliance is participating either as the source or destination alliance.
     * 
     * @param alliance to check
     * @return <code>true</code> if it participates
     */
    public boolean isAllianceParticipating(PublicAlliance alliance) {
        // Compares by id, not by object identity. Throws if either alliance is unset or the
        // argument is null.
        return (this.sourceAlliance.getId() == alliance.getId()
                || this.destinationAlliance.getId() == alliance.getId());
    }
}
