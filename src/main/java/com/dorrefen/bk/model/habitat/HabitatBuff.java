/*
 * Mirrors a server-side habitat buff. onUpdate copies the id, identity name, buff id and
 * expiration date from a BkServerHabitatBuff. updateRelationship then turns the copied buff id
 * into a Buff from the session model, so it only finds the right buff after onUpdate has stored
 * that id.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.Buff;
import com.dorrefen.bk.model.server.BkServerHabitatBuff;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

public class HabitatBuff implements IParseableObject, IDatabaseChanged {

    private String id;
    private String identityName;
    private BkDate expirationDate;
    
    private int buffId;
    private Buff buff;
    
    @Override
    public void onCreate() {

    }

    @Override
    public void onUpdate(IParseableObject serverObject) {
        // Objects of any other type are ignored, and every field keeps its previous value.
        if (serverObject instanceof BkServerHabitatBuff) {
            BkServerHabitatBuff buff = (BkServerHabitatBuff) serverObject;
            this.identityName = buff.identityName;
            
            // A missing server date keeps any earlier expiration date. A present one is rebuilt as
            // a BkDate from its millisecond time and the server object's context.
            if (buff.expirationDate != null) {
                this.expirationDate = new BkDate(buff.expirationDate.getTime(), buff.context);
            }
            
            this.id = buff.id;
            this.buffId = buff.buffId;
            
        }
    }

    @Override
    public void updateRelationship(IDatabase pDatabase, IParseableObject baseServerObject) {
        if (baseServerObject instanceof BkServerHabitatBuff) {
            BkServerHabitatBuff buff = (BkServerHabitatBuff) baseServerObject;
            // Looks up the buffId stored by the last onUpdate; until then it is 0.
            this.buff = buff.context.session.model.buffs.findById(this.buffId);
        }
        
    }
    
    /**
     * Returns whether the buff has expired.
     * 
     * @param session The {@link Session}.
     * @return always <code>false</code>.
     */
    public boolean isExpired(Session session) {
        return false;
    }
    
    public Buff getBuff() {
        // Null until updateRelationship has run with a BkServerHabitatBuff.
        return this.buff;
    }
    

    public String getId() {
        return id;
    }
    
    public String getIdentityName() {
        return identityName;
    }
    
    public BkDate getExpirationDate() {
        return expirationDate;
    }
}
