/*
 * Holds the game's static definitions as typed lists (buildings, knowledges, modifiers, units,
 * missions, artifacts, artifact patterns, buffs and resources) and moves them between memory and a
 * per-version cache file. saveGameModel turns every list into one GameModelPB message through
 * convertToProtoBuf and writes it to disk. getGameModel reads that file back, parses it and hands
 * it to convertFromProtoBuf, which rebuilds each list from scratch. getEnablesForKnowledge reports
 * which knowledges, units and buildings name a given knowledge among their prerequisites. isLoaded
 * treats a non-empty building list as the sign that a model has been filled.
 */
package com.dorrefen.bk.model.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.resources.GameResourceList;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.model.habitat.MissionList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameModel implements Serializable, Parcelable {
    public String version = null;

    public Buildings buildings = new Buildings();
    public Knowledges knowledges = new Knowledges();
    public Modifiers modifiers = new Modifiers();
    public Units units = new Units();
    public MissionList missions = new MissionList();
    public Artifacts artifacts = new Artifacts();
    public ArtifactPatterns artifactPattern = new ArtifactPatterns();
    public Buffs buffs = new Buffs();
    /**
     * Unlike the other lists this one starts as null. It is set by convertFromProtoBuf or by
     * outside code, and convertToProtoBuf iterates it without a null check, so it must be set
     * before a save.
     */
    public GameResourceList resources;

    public GameModel() {
    }

    public GameModel(final Parcel in) {
        in.readSerializable();
    }

    /**
     * @return objects that are enabled by the given knowledge, grouped by kind
     */
    public Map<String, List<Object>> getEnablesForKnowledge(final Integer knowledgeId) {
        // Example: for knowledgeId 5, a unit whose requiredKnowledgeArray is [3, 5] goes into the
        // "Units" list, while one requiring only [3] is left out. A kind with no match gets no key
        // at all, so the map is empty when nothing depends on the id.
        Map<String, List<Object>> enables = new HashMap<String, List<Object>>();

        List<Object> enabledKnowledgeList = new ArrayList<Object>();
        for (Knowledge knowledge : knowledges) {
            // Entries whose prerequisite list is null are skipped rather than counted as matches;
            // the same rule holds for units and buildings below.
            if (knowledge.requiredKnowledgeArray != null) {
                if (knowledge.requiredKnowledgeArray.contains(knowledgeId)) {
                    enabledKnowledgeList.add(knowledge);
                }
            }
        }
        if (enabledKnowledgeList.size() > 0) {
            enables.put("Knowledges", enabledKnowledgeList);
        }

        List<Object> enabledUnitsList = new ArrayList<Object>();
        for (Unit unit : units) {
            if (unit.requiredKnowledgeArray != null) {
                if (unit.requiredKnowledgeArray.contains(knowledgeId)) {
                    enabledUnitsList.add(unit);
                }
            }
        }
        if (enabledUnitsList.size() > 0) {
            enables.put("Units", enabledUnitsList);
        }

        List<Object> enabledBuildingsList = new ArrayList<Object>();
        for (Building building : buildings) {
            if (building.requiredKnowledgeArray != null) {
                if (building.requiredKnowledgeArray.contains(knowledgeId)) {
                    enabledBuildingsList.add(building);
                }
            }
        }
        if (enabledBuildingsList.size() > 0) {
            enables.put("Buildings", enabledBuildingsList);
        }

        return enables;
    }

    @Override
    public int describeContents() {
        // Returns 0, the Parcelable value meaning the contents hold no special objects such as
        // file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public boolean isLoaded() {
        // A model that getGameModel could not read keeps its empty default Buildings, so this
        // returns false for it. A model whose data has no buildings also counts as not loaded.
        return (buildings != null && !buildings.isEmpty());
    }

    /**
     * Writes the whole model to the cache path for version, opening the file with
     * FileOutputStream, which truncates any existing file. Open and write failures are only
     * printed, not thrown, so callers get no signal that the save failed.
     */
    public void saveGameModel(BkContext context, String version) {
        FileOutputStream output = null;
        try {
            String outputName = pathForGameModel(context, version);
            output = new FileOutputStream(outputName);

            // convertToProtoBuf returns a GameModelPB builder. It is cast to Message.Builder so
            // that build() and writeTo can be called through the generic protobuf interfaces.
            Message.Builder b = (Message.Builder) convertToProtoBuf();
            b.build().writeTo(output);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // output stays null when the open itself failed. Closing in finally releases the file
            // even when the write throws.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always returns a model, never null. If the file is missing or cannot be parsed, the error is
     * printed and the new model comes back with its default empty lists and null resources, which
     * isLoaded reports as false.
     */
    public static GameModel getGameModel(BkContext context, String version) {
        GameModel model = new GameModel();
        FileInputStream input = null;
        try {
            input = new FileInputStream(pathForGameModel(context, version));
            GameModelProtocolBuffer.GameModelPB modelProtoBuf = GameModelProtocolBuffer.GameModelPB.parseFrom(input);
            // A parse error throws before this line, so conversion is skipped entirely and every
            // field keeps its default.
            model.convertFromProtoBuf(modelProtoBuf);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return model;
    }

    public static String pathForGameModel(BkContext context, String version) {
        // For version X this yields <cache dir>/gamemodel-X.gm. A null version becomes the text
        // "null" through string concatenation and so still maps to one fixed file.
        String outputName = context.getCacheDir().getPath() + "/gamemodel-" + version + ".gm";
        return outputName;
    }

    /**
     * Each element converts itself, and the result is cast to the message type the matching add
     * method expects. The builder is returned unbuilt, so the caller decides when to build it.
     */
    public GeneratedMessage.Builder convertToProtoBuf() {
        GameModelProtocolBuffer.GameModelPB.Builder gameModel = GameModelProtocolBuffer.GameModelPB.newBuilder();

        for (Building b : buildings) {
            gameModel.addBuilding((GameModelProtocolBuffer.BuildingPB) b.convertToProtoBuf());
        }
        for (Modifier m : this.modifiers) {
            gameModel.addModifier((GameModelProtocolBuffer.ModifierPB) m.convertToProtoBuf());
        }
        for (Knowledge k : this.knowledges) {
            gameModel.addKnowledge((GameModelProtocolBuffer.KnowledgePB) k.convertToProtoBuf());
        }
        for (GameResource r : resources) {
            gameModel.addResource((GameModelProtocolBuffer.ResourcePB) r.convertToProtoBuf());
        }
        for (Unit u : this.units) {
            gameModel.addUnit((GameModelProtocolBuffer.UnitPB) u.convertToProtoBuf());
        }
        for (Mission m : this.missions) {
            gameModel.addMission((GameModelProtocolBuffer.MissionPB) m.convertToProtoBuf());
        }
        for (Artifact a : this.artifacts) {
            gameModel.addArtifact((GameModelProtocolBuffer.ArtifactPB) a.convertToProtoBuf());
        }
        for (ArtifactPattern a : this.artifactPattern) {
            gameModel.addArtifactPattern((GameModelProtocolBuffer.ArtifactPatternPB) a.convertToProtoBuf());
        }
        for (Buff a : this.buffs) {
            gameModel.addBuff((GameModelProtocolBuffer.BuffPB) a.convertToProtoBuf());
        }
        return gameModel;
    }

    public void convertFromProtoBuf(GameModelProtocolBuffer.GameModelPB gameModel) {

        // Each list is built in a local variable and assigned only when complete. Every field is
        // therefore replaced whole, and earlier contents are dropped rather than merged.
        Buildings tmpBuildings = new Buildings();
        for (GameModelProtocolBuffer.BuildingPB b : gameModel.getBuildingList()) {
            Building building = new Building();
            building.convertFromProtoBuf(b);
            tmpBuildings.add(building);
        }
        this.buildings = tmpBuildings;

        Knowledges tmpKnowledges = new Knowledges();
        for (GameModelProtocolBuffer.KnowledgePB k : gameModel.getKnowledgeList()) {
            Knowledge knowledge = new Knowledge();
            knowledge.convertFromProtoBuf(k);
            tmpKnowledges.add(knowledge);
        }
        this.knowledges = tmpKnowledges;

        GameResourceList tmpResources = new GameResourceList();
        for (GameModelProtocolBuffer.ResourcePB r : gameModel.getResourceList()) {
            GameResource resource = new GameResource();
            resource.convertFromProtoBuf(r);
            tmpResources.add(resource);
        }
        this.resources = tmpResources;

        Modifiers tmpModifiers = new Modifiers();
        for (GameModelProtocolBuffer.ModifierPB m : gameModel.getModifierList()) {
            Modifier modifier = new Modifier();
            modifier.convertFromProtoBuf(m);
            // onCreate runs only after the fields are loaded, so a modifier's derived type enum is
            // computed from the loaded type code.
            modifier.onCreate();
            tmpModifiers.add(modifier);
        }
        this.modifiers = tmpModifiers;

        Units tmpUnits = new Units();
        for (GameModelProtocolBuffer.UnitPB u : gameModel.getUnitList()) {
            Unit unit = new Unit();
            unit.convertFromProtoBuf(u);
            tmpUnits.add(unit);
        }
        this.units = tmpUnits;

        MissionList tmpMissions = new MissionList();
        for (GameModelProtocolBuffer.MissionPB m : gameModel.getMissionList()) {
            Mission mission = new Mission();
            mission.convertFromProtoBuf(m);
            // Missions also get onCreate once their fields are loaded, before the list is sorted.
            mission.onCreate();
            tmpMissions.add(mission);
        }
        // Sorting happens after onCreate, so the comparator sees fully created missions. Every
        // other list keeps the order it has in the message.
        Collections.sort(tmpMissions, MissionList.MISSION_COMPARATOR);
        this.missions = tmpMissions;

        Artifacts tmpArtifacts = new Artifacts();
        for (GameModelProtocolBuffer.ArtifactPB a : gameModel.getArtifactList()) {
            Artifact artifact = new Artifact();
            artifact.convertFromProtoBuf(a);
            tmpArtifacts.add(artifact);
        }
        this.artifacts = tmpArtifacts;

        ArtifactPatterns tmpArtifactPattern = new ArtifactPatterns();
        for (GameModelProtocolBuffer.ArtifactPatternPB a : gameModel.getArtifactPatternList()) {
            ArtifactPattern artifactPatternItem = new ArtifactPattern();
            artifactPatternItem.convertFromProtoBuf(a);
            tmpArtifactPattern.add(artifactPatternItem);
        }
        this.artifactPattern = tmpArtifactPattern;

        Buffs tmpBuffs = new Buffs();
        for (GameModelProtocolBuffer.BuffPB b : gameModel.getBuffList()) {
            Buff buff = new Buff();
            buff.convertFromProtoBuf(b);
            tmpBuffs.add(buff);
        }
        this.buffs = tmpBuffs;
    }
}
