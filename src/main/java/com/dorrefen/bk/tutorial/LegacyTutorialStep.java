package com.dorrefen.bk.tutorial;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.engine.utils.BkServerUtils;

/**
 * Class holding information about a tutorial step.
 */
public class LegacyTutorialStep {
    
    // -------------------------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------------------------
    
    /** The type of the tutorial step (e.g. Building, mission, ...). */
    private Type type;
    
    /**
     * Defines, if the tutorial step is already shown. Steps are shown when a certain object is build
     * (or other action is done)
     */
    private boolean shown;
    
    /** The name of the xml-file, containing the tutorial text and the arrow definition. */
    private String fileName;
    
    /** Base identifier for knowledges, buildings and units. */
    private String baseIdentifier;
    
    // -------------------------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------------------------

	/* Static Methods  */
	
	 /* interprets the given NSObject and tries to generate a LegacyTutorialStep from it. */
    
    public static LegacyTutorialStep instantiateFromNSObject(NSObject pObject) {
        LegacyTutorialStep data = new LegacyTutorialStep();
        updateFromNSObject(data, pObject);
        
        return data;
    }
    
    /**
     * Only an NSDictionary is read. For any other object, and for each absent key, the fields keep
     * their current values: null, or false for shown.
     */
    public static void updateFromNSObject(LegacyTutorialStep pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) pObject;
            
            NSObject field = dictionary.get("shown");
            if (field != null) {
                pData.shown = BkServerUtils.getBoolFrom(field);
            }
            
            field = dictionary.get("fileName");
            if (field != null) {
                pData.fileName = BkServerUtils.getStringFrom(field);
            }
            
            field = dictionary.get("type");
            if (field != null) {
                // The string must match a Type constant name exactly. Otherwise valueOf throws
                // IllegalArgumentException, which aborts loading of the whole tutorial.
                pData.type = Type.valueOf(BkServerUtils.getStringFrom(field));
            }
            
            field = dictionary.get("baseIdentifier");
            if (field != null) {
                pData.baseIdentifier = BkServerUtils.getStringFrom(field);
            }
        }
    }
    
    // -------------------------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------------------------
    
    public LegacyTutorialStep() {
        // Same as the field default; shown starts false.
        setShown(false);
    }
    
    // -------------------------------------------------------------------------------------------
    // Public Methods
    // -------------------------------------------------------------------------------------------
    
    /**
     * Determines if the tutorial step can be shown. A knowledge step is skipped when the selected
     * habitat already has that knowledge.
     */
    public boolean preconditionsMet(Session pSession) {
        // Only knowledge steps have a precondition. The check uses the currently selected habitat,
        // so the result changes when another habitat is selected.
        if (type.equals(Type.KNOWLEDGE)) {
            Knowledge knowledge = pSession.model.knowledges.findByIdentifier(baseIdentifier);
            return !pSession.getSelectedHabitat().getKnowledges().contains(knowledge);
        }
        
        return true;
    }
    
    // -------------------------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------------------------
    
    public boolean isShown() {
        return shown;
    }
    
    public void setShown(boolean pShown) {
        this.shown = pShown;
    }
    
    public String getFileName() {
        return fileName;
    }
    
    public Type getType() {
        return type;
    }
    
    public void setType(Type pType) {
        this.type = pType;
    }
    
    public String getBaseIdentifier() {
        return baseIdentifier;
    }
    
    /**
     * Constant names are matched against the "type" strings of the tutorial asset, so renaming one
     * breaks parsing of steps that use it.
     */
    public static enum Type {
        BUILDING, UNIT, KNOWLEDGE, MISSION, TRANSIT, NONE_TYPE, COMPLETED, ARTIFACT
    }
}
