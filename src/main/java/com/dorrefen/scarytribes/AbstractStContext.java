/*
 * Supplies the game-specific resource tables for a BkContext: each string id that names a unit,
 * mission, resource, knowledge item, building, modifier, corps, sound or buff is mapped to the
 * Android drawable and string resource ids used to show it. The constructor fills every table once
 * through the build methods, and each get method is then a plain HashMap lookup on the matching
 * inherited field. Artifact lookups always return null. A separate createAnimations call fills the
 * permanent and random frame-animation lists.
 */
package com.dorrefen.scarytribes;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.resources.ArtifactPatternResource;
import com.dorrefen.bk.model.game.resources.ArtifactResources;
import com.dorrefen.bk.model.game.resources.BuffResources;
import com.dorrefen.bk.model.game.resources.BuildingResources;
import com.dorrefen.bk.model.game.resources.CorpsResources;
import com.dorrefen.bk.model.game.resources.KnowledgeResources;
import com.dorrefen.bk.model.game.resources.MissionResources;
import com.dorrefen.bk.model.game.resources.ModifierResources;
import com.dorrefen.bk.model.game.resources.ResourceResources;
import com.dorrefen.bk.model.game.resources.UnitResources;
import com.dorrefen.bk.model.habitat.BkFrameAnimation;
import com.dorrefen.tracking.mat.MatTracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Declared abstract, so only a concrete subclass can be instantiated. The map and animation fields
 * it writes are inherited from BkContext, since none is declared here.
 */
public abstract class AbstractStContext extends BkContext {

    /**
     * Java runs BkContext's constructor to completion before this body starts. Any lookup made
     * from that constructor would therefore see the maps before the build calls below fill them.
     */
    public AbstractStContext() {
        // Adds one MatTracker to the list returned by the inherited getTrackers, so each new
        // context instance adds its own tracker.
        getTrackers().add(new MatTracker());
        // Each build call assigns a fresh HashMap to its field. The calls touch separate fields,
        // so their relative order does not change any result.
        buildUnitResourceMap();
        buildMissionResourceMap();
        buildResourceResourceMap();
        buildKnowledgeResourceMap();
        buildModifierResourceMap();
        buildBuildingResourceMap();
        buildCorpsResourceMap();
        buildSoundsResourceMap();

        // buildSoundMap has an empty body, so this call leaves every field as it was; sound data
        // comes only from buildSoundsResourceMap above.
        buildSoundMap();

        // The buff table is built last, but it does not depend on the other maps.
        buildBuffResourceMap();
    }

    @Override
    public int getConquerItem() {
        // Returns a string resource id, not a drawable: the conquer item is shown by the same
        // label that the "Ammo" entry of the resource map uses.
        return R.string.ammo;
    }

    @Override
    public int getSpyItem() {
        // Like getConquerItem, this returns the string id that the "Iodine" resource entry also
        // uses for its label.
        return R.string.iodine;
    }

    /**
     * Keys must match the incoming sid exactly, since HashMap lookups are case-sensitive:
     * getUnitResource("Scout") finds the first entry below, while "scout" finds nothing and yields
     * null.
     */
    public void buildUnitResourceMap() {
        unitResourceMap = new HashMap<>();
        // Each entry passes two icon drawables, a name string, a larger drawable, a bkserverunit
        // string and a trailing 0. The number in each bkserverunit string name rises per group: 1
        // to 3, then 101 to 103, 201 to 203, and 10001 to 10002.
        unitResourceMap.put("Scout", new UnitResources(R.drawable.scout_icon, R.drawable.scout_icon_white, R.string.scout, R.drawable.scout, R.string.bkserverunit_1, 0));
        unitResourceMap.put("Ranger", new UnitResources(R.drawable.ranger_icon, R.drawable.ranger_icon_white, R.string.ranger, R.drawable.ranger, R.string.bkserverunit_2, 0));
        unitResourceMap.put("Gunner", new UnitResources(R.drawable.gunner_icon, R.drawable.gunner_icon_white, R.string.gunner, R.drawable.gunner, R.string.bkserverunit_3, 0));
        unitResourceMap.put("Knocker", new UnitResources(R.drawable.knocker_icon, R.drawable.knocker_icon_white, R.string.knocker, R.drawable.knocker, R.string.bkserverunit_101, 0));
        unitResourceMap.put("Mortar", new UnitResources(R.drawable.mortar_icon, R.drawable.mortar_icon_white, R.string.mortar, R.drawable.mortar, R.string.bkserverunit_102, 0));
        unitResourceMap.put("Molotov", new UnitResources(R.drawable.molotov_icon, R.drawable.molotov_icon_white, R.string.molotov, R.drawable.molotov, R.string.bkserverunit_103, 0));
        unitResourceMap.put("Biker", new UnitResources(R.drawable.biker_icon, R.drawable.biker_icon_white, R.string.biker, R.drawable.biker, R.string.bkserverunit_201, 0));
        unitResourceMap.put("Trike", new UnitResources(R.drawable.trike_icon, R.drawable.trike_icon_white, R.string.trike, R.drawable.trike, R.string.bkserverunit_202, 0));
        unitResourceMap.put("Buggy", new UnitResources(R.drawable.buggy_icon, R.drawable.buggy_icon_white, R.string.buggy, R.drawable.buggy, R.string.bkserverunit_203, 0));
        unitResourceMap.put("Pickup", new UnitResources(R.drawable.pickup_icon, R.drawable.pickup_icon_white, R.string.pickup, R.drawable.pickup, R.string.bkserverunit_10001, 0));
        unitResourceMap.put("Carrack", new UnitResources(R.drawable.carrack_icon, R.drawable.carrack_icon_white, R.string.carrack, R.drawable.carrack, R.string.bkserverunit_10002, 0));
    }

    @Override
    public UnitResources getUnitResource(String sid) {
        // Returns null for any sid not put by buildUnitResourceMap, so callers must handle a
        // missing unit.
        return unitResourceMap.get(sid);
    }

    public void buildMissionResourceMap() {
        // Each MissionResources takes an icon drawable, a name string and the matching
        // bkservermission string, numbered 1 to 13 in the order the missions are put.
        missionResourceMap = new HashMap<>();
        missionResourceMap.put("Collect Scrap", new MissionResources(R.drawable.collect_scrap_icon, R.string.collect_scrap, R.string.bkservermission_1));
        missionResourceMap.put("Collect Trash", new MissionResources(R.drawable.collect_trash_icon, R.string.collect_trash, R.string.bkservermission_2));
        missionResourceMap.put("Plant Remains", new MissionResources(R.drawable.plant_remains_icon, R.string.plant_remains, R.string.bkservermission_3));
        missionResourceMap.put("Garbage Dump", new MissionResources(R.drawable.garbage_dump_icon, R.string.garbage_dump, R.string.bkservermission_4));
        missionResourceMap.put("Special Ration", new MissionResources(R.drawable.special_ration_icon, R.string.special_ration, R.string.bkservermission_5));
        missionResourceMap.put("Cactus Harvest", new MissionResources(R.drawable.cactus_harvest_icon, R.string.cactus_harvest, R.string.bkservermission_6));
        missionResourceMap.put("Traveling Merchants", new MissionResources(R.drawable.travelling_merchants_icon, R.string.traveling_merchants, R.string.bkservermission_7));
        missionResourceMap.put("Power Supply Lines", new MissionResources(R.drawable.power_supply_lines_icon, R.string.power_supply_lines, R.string.bkservermission_8));
        missionResourceMap.put("Shopping", new MissionResources(R.drawable.shopping_icon, R.string.shopping, R.string.bkservermission_9));
        missionResourceMap.put("Caravan Robbery", new MissionResources(R.drawable.caravan_robbery_icon, R.string.caravan_robbery, R.string.bkservermission_10));
        missionResourceMap.put("I Am The Law", new MissionResources(R.drawable.i_am_the_law_icon, R.string.i_am_the_law, R.string.bkservermission_11));
        missionResourceMap.put("Tribal Feast", new MissionResources(R.drawable.tribal_feast_icon, R.string.tribal_feast, R.string.bkservermission_12));
        missionResourceMap.put("Jugger Tournament", new MissionResources(R.drawable.jugger_tournament_icon, R.string.jugger_tournament, R.string.bkservermission_13));
    }

    @Override
    public MissionResources getMissionResource(String sid) {
        // A sid missing from the mission map, including a case mismatch such as "collect scrap",
        // yields null.
        return missionResourceMap.get(sid);
    }

    @Override
    public ArtifactPatternResource getArtifactPatternSpaces(String shapeId) {
        // Returns null for every shapeId, so no artifact pattern is ever supplied by this context.
        return null;
    }

    public void buildResourceResourceMap() {
        // Each ResourceResources takes an icon drawable, a name string and 0. "Gold" is the one
        // key whose icon is currency_icon rather than a drawable named after the key.
        resourceResourceMap = new HashMap<>();
        resourceResourceMap.put("Ammo", new ResourceResources(R.drawable.ammo_icon, R.string.ammo, 0));
        resourceResourceMap.put("Food", new ResourceResources(R.drawable.food_icon, R.string.food, 0));
        resourceResourceMap.put("Gas", new ResourceResources(R.drawable.gas_icon, R.string.gas, 0));
        resourceResourceMap.put("Metal", new ResourceResources(R.drawable.metal_icon, R.string.metal, 0));
        resourceResourceMap.put("Plastic", new ResourceResources(R.drawable.plastic_icon, R.string.plastic, 0));
        resourceResourceMap.put("Iodine", new ResourceResources(R.drawable.iodine_icon, R.string.iodine, 0));
        resourceResourceMap.put("Gold", new ResourceResources(R.drawable.currency_icon, R.string.gold, 0));
    }

    @Override
    public ResourceResources getResourceResource(String sid) {
        // Lookup is by exact key, for example "Gas" or "Iodine"; any other string returns null.
        return resourceResourceMap.get(sid);
    }

    public void buildKnowledgeResourceMap() {
        knowledgeResourceMap = new HashMap<>();
        knowledgeResourceMap.put("Smoke Signal", new KnowledgeResources(R.drawable.smoke_signal_icon, R.string.smoke_signal, R.string.bkserverknowledge_1));
        // Keys keep their exact spelling and punctuation, such as the lowercase "tolerant" here,
        // "CO2-Pipe" and "Ant-hotpot". A sid must match character for character to resolve.
        knowledgeResourceMap.put("Drought tolerant Corn", new KnowledgeResources(R.drawable.drought_tolerant_corn_icon, R.string.drought_tolerant_corn, R.string.bkserverknowledge_2));
        knowledgeResourceMap.put("CO2-Pipe", new KnowledgeResources(R.drawable.co2_pipe_icon, R.string.co2_pipe, R.string.bkserverknowledge_3));
        knowledgeResourceMap.put("Extended Magazine", new KnowledgeResources(R.drawable.extended_magazine_icon, R.string.extended_magazine, R.string.bkserverknowledge_4));
        knowledgeResourceMap.put("Blast Furnace", new KnowledgeResources(R.drawable.blast_furnace_icon, R.string.blast_furnace, R.string.bkserverknowledge_5));
        knowledgeResourceMap.put("Painkillers", new KnowledgeResources(R.drawable.painkillers_icon, R.string.painkillers, R.string.bkserverknowledge_6));
        knowledgeResourceMap.put("Vulcanization", new KnowledgeResources(R.drawable.vulcanization_icon, R.string.vulcanization, R.string.bkserverknowledge_7));
        knowledgeResourceMap.put("Balloon Glue", new KnowledgeResources(R.drawable.balloon_glue_icon, R.string.balloon_glue, R.string.bkserverknowledge_8));
        knowledgeResourceMap.put("Snake Poison Doping", new KnowledgeResources(R.drawable.snake_poison_doping_icon, R.string.snake_poison_doping, R.string.bkserverknowledge_9));
        knowledgeResourceMap.put("Crazy News Radio", new KnowledgeResources(R.drawable.crazy_news_radio_icon, R.string.crazy_news_radio, R.string.bkserverknowledge_10));
        knowledgeResourceMap.put("Re-usable Mould", new KnowledgeResources(R.drawable.re_usable_mould_icon, R.string.re_usable_mould, R.string.bkserverknowledge_11));
        knowledgeResourceMap.put("Bulletproof Vest", new KnowledgeResources(R.drawable.bulletproof_vest_icon, R.string.bulletproof_vest, R.string.bkserverknowledge_12));
        knowledgeResourceMap.put("Ballistics", new KnowledgeResources(R.drawable.ballistics_icon, R.string.ballistics, R.string.bkserverknowledge_13));
        knowledgeResourceMap.put("Plastic Compounding", new KnowledgeResources(R.drawable.plastic_compounding_icon, R.string.plastic_compounding, R.string.bkserverknowledge_14));
        knowledgeResourceMap.put("Desulphurization", new KnowledgeResources(R.drawable.desulphurization_icon, R.string.desulphurization, R.string.bkserverknowledge_15));
        knowledgeResourceMap.put("Compressor", new KnowledgeResources(R.drawable.compressor_icon, R.string.compressor, R.string.bkserverknowledge_16));
        knowledgeResourceMap.put("Ant-hotpot", new KnowledgeResources(R.drawable.ant_hotpot_icon, R.string.ant_hotpot, R.string.bkserverknowledge_17));
        knowledgeResourceMap.put("Composite Armor", new KnowledgeResources(R.drawable.composite_armor_icon, R.string.composite_armor, R.string.bkserverknowledge_18));
        knowledgeResourceMap.put("Motivation", new KnowledgeResources(R.drawable.motivation_icon, R.string.motivation, R.string.bkserverknowledge_19));
        knowledgeResourceMap.put("Radiophone", new KnowledgeResources(R.drawable.radiophone_icon, R.string.radiophone, R.string.bkserverknowledge_20));
    }

    @Override
    public KnowledgeResources getKnowledgeResource(String sid) {
        // Returns null when the sid is not one of the twenty knowledge keys put above.
        return knowledgeResourceMap.get(sid);
    }

    public void buildBuildingResourceMap() {
        // Entries are put in alphabetical key order, but HashMap does not keep insertion order, so
        // no code should rely on iterating in that order.
        buildingResourceMap = new HashMap<>();

        // Each BuildingResources takes an icon drawable, a name string, a larger drawable, a
        // bkserverbuilding string and 0. The bkserverbuilding numbers do not follow key order:
        // "HQ" uses 1, "Metal Foundry" uses 100 and "Arsenal" uses 1300.
        buildingResourceMap.put("Arsenal", new BuildingResources(R.drawable.arsenal_icon, R.string.arsenal, R.drawable.arsenal, R.string.bkserverbuilding_1300, 0));
        buildingResourceMap.put("Bar", new BuildingResources(R.drawable.bar_icon, R.string.bar, R.drawable.bar, R.string.bkserverbuilding_1100, 0));
        buildingResourceMap.put("Biodome", new BuildingResources(R.drawable.biodome_icon, R.string.biodome, R.drawable.biodome, R.string.bkserverbuilding_800, 0));
        buildingResourceMap.put("Fence", new BuildingResources(R.drawable.fence_icon, R.string.fence, R.drawable.fence, R.string.bkserverbuilding_1200, 0));
        buildingResourceMap.put("Gas Tank", new BuildingResources(R.drawable.gas_tank_icon, R.string.gas_tank, R.drawable.gas_tank, R.string.bkserverbuilding_600, 0));
        buildingResourceMap.put("Gas Works", new BuildingResources(R.drawable.gas_works_icon, R.string.gas_works, R.drawable.gas_works, R.string.bkserverbuilding_500, 0));
        buildingResourceMap.put("HQ", new BuildingResources(R.drawable.hq_icon, R.string.hq, R.drawable.hq, R.string.bkserverbuilding_1, 0));
        buildingResourceMap.put("Lab", new BuildingResources(R.drawable.lab_icon, R.string.lab, R.drawable.lab, R.string.bkserverbuilding_1000, 0));
        buildingResourceMap.put("Market", new BuildingResources(R.drawable.market_icon, R.string.market, R.drawable.market, R.string.bkserverbuilding_900, 0));
        buildingResourceMap.put("Metal Foundry", new BuildingResources(R.drawable.metal_foundry_icon, R.string.metal_foundry, R.drawable.metal_foundry, R.string.bkserverbuilding_100, 0));
        buildingResourceMap.put("Metal Store", new BuildingResources(R.drawable.metal_store_icon, R.string.metal_store, R.drawable.metal_store, R.string.bkserverbuilding_200, 0));
        buildingResourceMap.put("Plastic Store", new BuildingResources(R.drawable.plastic_store_icon, R.string.plastic_store, R.drawable.plastic_store, R.string.bkserverbuilding_400, 0));
        buildingResourceMap.put("Plastic Melt", new BuildingResources(R.drawable.plastic_melt_icon, R.string.plastic_melt, R.drawable.plastic_melt, R.string.bkserverbuilding_300, 0));
    }

    @Override
    public BuildingResources getBuildingResource(String sid) {
        // Exact-key lookup; an unknown building sid yields null.
        return buildingResourceMap.get(sid);
    }

    public void buildModifierResourceMap() {
        // Each key here includes the literal "5% " prefix, so a sid must carry it too. "Unit
        // Offense" alone would not match "5% Unit Offense". Each value holds only a string
        // resource id.
        modifierResourceMap = new HashMap<>();

        modifierResourceMap.put("5% Unit Offense", new ModifierResources(R.string.unit_offense_5));
        modifierResourceMap.put("5% Unit Defense", new ModifierResources(R.string.unit_defense_5));
        modifierResourceMap.put("5% Resource Production", new ModifierResources(R.string.resource_production_5));
        modifierResourceMap.put("5% Infantry Offense", new ModifierResources(R.string.infantry_offense_5));
        modifierResourceMap.put("5% Artillery Offense", new ModifierResources(R.string.artillery_offense_5));
        modifierResourceMap.put("5% Cavalry Offense", new ModifierResources(R.string.cavalry_offense_5));
        modifierResourceMap.put("5% Infantry Defense", new ModifierResources(R.string.infantry_defense_5));
        modifierResourceMap.put("5% Artillery Defense", new ModifierResources(R.string.artillery_defense_5));
        modifierResourceMap.put("5% Cavalry Defense", new ModifierResources(R.string.cavalry_defense_5));
        modifierResourceMap.put("5% Movement Speed", new ModifierResources(R.string.movement_speed_5));
        modifierResourceMap.put("5% Recruitment Speed", new ModifierResources(R.string.recruitment_speed_5));
    }

    @Override
    public ModifierResources getModifierResource(String sid) {
        // Returns null for any modifier sid not put above.
        return modifierResourceMap.get(sid);
    }

    public void buildCorpsResourceMap() {
        // Four corps keys, each mapped to a corps drawable and a name string.
        corpsResourceMap = new HashMap<>();
        corpsResourceMap.put("Artillery", new CorpsResources(R.drawable.corps_artillery, R.string.artillery));
        corpsResourceMap.put("Cavalry", new CorpsResources(R.drawable.corps_cavalry, R.string.cavalry));
        corpsResourceMap.put("Transport", new CorpsResources(R.drawable.corps_transport, R.string.transport));
        corpsResourceMap.put("Infantry", new CorpsResources(R.drawable.corps_infantry, R.string.infantry));
    }

    @Override
    public CorpsResources getCorpsResource(String sid) {
        // Exact-key lookup; a sid other than the four corps names returns null.
        return corpsResourceMap.get(sid);
    }

    @Override
    public ArtifactResources getArtifactResource(String sid) {
        // Always returns null, so no artifact resources are available from this context.
        return null;
    }

    public void buildSoundsResourceMap() {
        // Each of the five sound keys maps to 0, and buildSoundMap adds nothing, so no entry here
        // holds a value other than 0.
        soundsResourceMap = new HashMap<>();
        soundsResourceMap.put("message", 0);
        soundsResourceMap.put("build", 0);
        soundsResourceMap.put("attack", 0);
        soundsResourceMap.put("spy", 0);
        soundsResourceMap.put("game_over", 0);
    }

    /**
     * Empty; calling it changes no state.
     */
    public void buildSoundMap() {
    }

    public void buildBuffResourceMap() {
        // The single buff key "ResourceProduction" has no space and no percentage. It is a
        // different key format from the "5% Resource Production" modifier entry.
        buffResourceMap = new HashMap<>();
        buffResourceMap.put("ResourceProduction", new BuffResources(R.drawable.buff_resources, R.string.resourceproduction_benefit));
    }

    @Override
    public BuffResources getBuffResource(String sid) {
        // Only "ResourceProduction" resolves; every other sid yields null.
        return buffResourceMap.get(sid);
    }

    @Override
    public void createAnimations() {
        // Each call assigns new lists to both animation fields, so repeated calls replace the
        // animations rather than adding to them.
        animationsPermanent = new ArrayList<>();

        // Each animation pairs an R.anim resource with an options object built from two integers,
        // plus a trailing 0. All fourteen permanent entries pass 0 as the last argument.
        animationsPermanent.add(new BkFrameAnimation(R.anim.fan, new BkFrameAnimation.BkFrameAnimationOptions(65, 892), 0));
        animationsPermanent.add(new BkFrameAnimation(R.anim.windmill, new BkFrameAnimation.BkFrameAnimationOptions(450, 482), 0));

        animationsPermanent.add(new BkFrameAnimation(R.anim.eyes, new BkFrameAnimation.BkFrameAnimationOptions(437, 867), 0));

        animationsPermanent.add(new BkFrameAnimation(R.anim.gravestone1, new BkFrameAnimation.BkFrameAnimationOptions(67, 665), 0));
        animationsPermanent.add(new BkFrameAnimation(R.anim.gravestone2, new BkFrameAnimation.BkFrameAnimationOptions(139, 900), 0));
        animationsPermanent.add(new BkFrameAnimation(R.anim.gravestone3, new BkFrameAnimation.BkFrameAnimationOptions(218, 905), 0));
        animationsPermanent.add(new BkFrameAnimation(R.anim.gravestone4, new BkFrameAnimation.BkFrameAnimationOptions(102, 730), 0));
        animationsPermanent.add(new BkFrameAnimation(R.anim.gravestone5, new BkFrameAnimation.BkFrameAnimationOptions(400, 908), 0));
        animationsPermanent.add(new BkFrameAnimation(R.anim.gravestone6, new BkFrameAnimation.BkFrameAnimationOptions(400, 998), 0));
        // pumpkins
        animationsPermanent.add(new BkFrameAnimation(R.anim.pumpkin1, new BkFrameAnimation.BkFrameAnimationOptions(211, 630), 0));
        animationsPermanent.add(new BkFrameAnimation(R.anim.pumpkin2, new BkFrameAnimation.BkFrameAnimationOptions(528, 330), 0));
        animationsPermanent.add(new BkFrameAnimation(R.anim.pumpkin3, new BkFrameAnimation.BkFrameAnimationOptions(151, 360), 0));
        animationsPermanent.add(new BkFrameAnimation(R.anim.pumpkin4, new BkFrameAnimation.BkFrameAnimationOptions(187, 440), 0));
        animationsPermanent.add(new BkFrameAnimation(R.anim.pumpkin5, new BkFrameAnimation.BkFrameAnimationOptions(420, 595), 0));

        // The random list is kept separate from the permanent one and is filled with five entries,
        // each also ending in 0.
        animationsRandom = new ArrayList<>();

        // These entries reuse R.anim ids such as lab, plastic_melt and market, which differ from
        // the drawable ids of the same names in the building map.
        animationsRandom.add(new BkFrameAnimation(R.anim.fight, new BkFrameAnimation.BkFrameAnimationOptions(239, 464), 0));
        animationsRandom.add(new BkFrameAnimation(R.anim.lab, new BkFrameAnimation.BkFrameAnimationOptions(15, 246), 0));
        animationsRandom.add(new BkFrameAnimation(R.anim.plastic_melt, new BkFrameAnimation.BkFrameAnimationOptions(565, 302), 0));
        animationsRandom.add(new BkFrameAnimation(R.anim.smoke_metal, new BkFrameAnimation.BkFrameAnimationOptions(200, 432), 0));
        animationsRandom.add(new BkFrameAnimation(R.anim.market, new BkFrameAnimation.BkFrameAnimationOptions(350, 600), 0));
    }

}
