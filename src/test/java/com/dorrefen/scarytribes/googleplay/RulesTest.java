/*
 * Checks the rules that login and the game rest on, using one shared property-list text shaped
 * like a connect answer. That text is parsed into a GameModel, saved to the cache under a version
 * key and read back, and then compared field by field. Other tests pin the digests of CryptoUtils
 * and the device account password. The rest check that the request encodings from StringUtils
 * parse back with the ASCII property-list parser into arrays and dictionaries of the expected
 * sizes and values. Only MODEL and the running application are shared between tests.
 */
package com.dorrefen.scarytribes.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseIntArray;

import com.dd.plist.ASCIIPropertyListParser;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.Buff;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.Modifier;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.util.CryptoUtils;
import com.dorrefen.bk.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Rules the login and game jobs rest on: the game-model cache, the digests, and the request encodings the server parses. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** A model part of a connect answer, with one entry of each kind and every kind of value. */
	private static final String MODEL = "{"
			+ "Resource = ({primaryKey = 1; order = 1; identifier = Ammo;}, {primaryKey = 2; order = 2; identifier = Food;});"
			+ "Building = ({identifier = \"Market/1\"; primaryKey = 800; order = 9; level = 1; upgradeOf = 0; buildDuration = 60;"
			+ " buildSpeedupCost = 5; volumeResource = 2; volumeAmount = 3; storeAmount = 40; marketDistance = 10;"
			+ " upgradeToArray = (801); requiredKnowledgeArray = (3); buffFactoryArray = (1); storeResourceArray = (1, 2);"
			+ " unitFactoryArray = (4); knowledgeFactoryArray = (3); missionFactoryArray = (7); modifierArray = (5);"
			+ " functionArray = (market); specialExchangeArray = (gold); buildResourceDictionary = {1 = 100; 2 = 50;};"
			+ " generateResourceDictionary = {2 = 6;}; conquestPointsRateDictionary = {1 = 2;}; marketRateDictionary = {1 = {2 = 3;};};"
			+ " battleValueDictionary = {Infantry = {offense = 4; defense = 9;};};});"
			+ "Unit = ({identifier = Scout; corps = Infantry; primaryKey = 4; order = 1; buildDuration = 30; buildSpeedupCost = 1;"
			+ " volumeResource = 2; volumeAmount = 1; storeAmount = 10; secondsPerField = 200; storeResourceArray = (1);"
			+ " requiredKnowledgeArray = (3); buildResourceDictionary = {1 = 20;}; battleValueDictionary = {Cavalry = {offense = 2; defense = 7;};};});"
			+ "Knowledge = ({identifier = Ballistics; primaryKey = 3; order = 2; buildDuration = 600; buildSpeedupCost = 4; volumeAmount = 1;"
			+ " volumeResource = 2; buildResourceDictionary = {1 = 300;}; requiredKnowledgeArray = (); modifierArray = (5);});"
			+ "Mission = ({identifier = Shopping; primaryKey = 7; order = 3; duration = 3600; buildSpeedupCost = 2; missionOccurrence = 2;"
			+ " unitConsumption = {4 = 1;}; unitProduction = {4 = 2;}; resourceConsumption = {1 = 5;}; resourceProduction = {2 = 40;};"
			+ " resourceProductionVariance = 0.25; unitProductionVariance = 0.5; artifactProbability = 0.125; artifactProduction = (Ring);});"
			+ "Modifier = ({identifier = \"5% Unit Offense\"; primaryKey = 5; order = 1; type = 1; descriptionId = 0; percentage = 5.5;"
			+ " corps = Infantry; targetArray = (Scout, Ranger);});"
			+ "Buff = ({identifier = ResourceProduction; primaryKey = 1; order = 1; type = 2; lifetimeInSeconds = 86400; goldAmount = 25;"
			+ " percentage = 0.2; area = Habitat; targetArray = (Food);});"
			+ "}";

	/**
	 * This assumes the Robolectric application is a BkContext; any other application class fails
	 * this cast.
	 */
	private static BkContext context() {
		return (BkContext) RuntimeEnvironment.getApplication();
	}

	/** The model as Session takes it from a connect answer. */
	private static GameModel modelFromAnswer() throws Exception {
		// The whole MODEL text is parsed into a response whose per-kind lists are copied onto a
		// new model. The Resource list is taken as it comes, while the other kinds come from the
		// fields ending in _2.
		BkServerResponse answer = BkServerResponse.instantiateFromNSObject(ASCIIPropertyListParser.parse(MODEL.getBytes(StandardCharsets.UTF_8)));
		GameModel model = new GameModel();
		model.resources = answer.Resource;
		model.buildings = answer.Building_2;
		model.units = answer.Unit_2;
		model.knowledges = answer.Knowledge_2;
		model.missions = answer.Mission_2;
		model.modifiers = answer.Modifier_2;
		model.buffs = answer.Buff_2;
		return model;
	}

	@Test
	public void gameModelCache_writesAndReadsBackEveryValue() throws Exception {
		GameModel model = modelFromAnswer();
		// Saving and reading use the same version string; the other cache test uses its own
		// version so the two caches stay apart.
		model.saveGameModel(context(), "v7");
		GameModel cached = GameModel.getGameModel(context(), "v7");

		assertTrue(cached.isLoaded());
		// Comparing the protobuf forms of both models covers every field at once. The asserts
		// below pin single values inside nested maps and lists.
		assertEquals(model.convertToProtoBuf().build(), cached.convertToProtoBuf().build());
		Building market = cached.buildings.get(0);
		assertEquals("Market/1", market.identifier);
		// Key 2 of buildResourceDictionary {1 = 100; 2 = 50;} holds 50, so the plist keys come
		// back as Integer keys.
		assertEquals(Integer.valueOf(50), market.buildResourceDictionary.get(2));
		// In marketRateDictionary {1 = {2 = 3;}}, outer key 1 and then inner key 2 lead to 3.
		assertEquals(Integer.valueOf(3), market.marketRateDictionary.get(1).get(2));
		assertEquals(Integer.valueOf(9), market.battleValueDictionary.get("Infantry").get("defense"));
		assertEquals(Arrays.asList(1, 2), market.storeResourceArray);
		Unit scout = cached.units.get(0);
		assertEquals("Infantry", scout.corps);
		assertEquals(Integer.valueOf(7), scout.battleValueDictionary.get("Cavalry").get("defense"));
		Mission shopping = cached.missions.get(0);
		// MODEL gives Shopping missionOccurrence = 2, which must come back as DAILY.
		assertEquals(Mission.Occurrence.DAILY, shopping.missionOccurrenceType);
		assertEquals(Integer.valueOf(40), shopping.resourceProduction.get(2));
		// A delta of 0 demands exact equality. That holds here because 0.25 and 5.5 are exact in
		// binary.
		assertEquals(0.25, shopping.resourceProductionVariance, 0);
		Modifier modifier = cached.modifiers.get(0);
		assertEquals(Arrays.asList("Scout", "Ranger"), modifier.targetArray);
		assertEquals(5.5, modifier.percentage, 0);
		Buff buff = cached.buffs.get(0);
		assertEquals("Habitat", buff.area);
		assertEquals(86400, buff.lifetimeInSeconds);
		// Index 1 is Food because the list keeps the order of the answer: Ammo, then Food.
		assertEquals("Food", cached.resources.get(1).identifier);
		// the cached identifiers still map to the client's pictures and names
		cached.buildings.setResources(context());
		// setResources assigns nameId from the cached identifier, so Market/1 must still lead to
		// the client's market string.
		assertEquals(R.string.market, cached.buildings.get(0).nameId);
	}

	@Test
	public void gameModelCache_keepsAModifierWithoutTargets() throws Exception {
		GameModel model = modelFromAnswer();
		// This modifier has no targetArray key at all. After the cache round trip it must come
		// back as an empty list; a null would throw on isEmpty.
		model.modifiers = BkServerResponse.instantiateFromNSObject(parse("{Modifier = ({identifier = Walls; primaryKey = 6; order = 2; type = 1;});}")).Modifier_2;
		model.saveGameModel(context(), "v8");
		GameModel cached = GameModel.getGameModel(context(), "v8");
		assertTrue(cached.isLoaded());
		assertTrue(cached.modifiers.get(0).targetArray.isEmpty());
	}

	@Test
	public void missions_anUnknownOccurrenceIsInNoOccurrenceList() throws Exception {
		// Feast has occurrence 10, a value that maps to no occurrence. So only Shopping, with 0,
		// passes the PERMANENT filter.
		List<Mission> missions = BkServerResponse.instantiateFromNSObject(parse("{Mission = ("
				+ "{identifier = Feast; primaryKey = 8; order = 1; missionOccurrence = 10;},"
				+ " {identifier = Shopping; primaryKey = 7; order = 2; missionOccurrence = 0;});}")).Mission_2.filterByOccurence(Mission.Occurrence.PERMANENT);
		assertEquals(1, missions.size());
		assertEquals("Shopping", missions.get(0).identifier);
	}

	@Test
	public void gameModelCache_missingVersionIsNotLoaded() {
		// A version never saved still yields a model object, and isLoaded is false on it rather
		// than an exception being thrown.
		assertTrue(!GameModel.getGameModel(context(), "never-saved").isLoaded());
	}

	@Test
	public void digests_areLowercaseHexOfUtf8() {
		// These pin the exact form of the output, lowercase hex of 40 characters for SHA-1 and 64
		// for SHA-256. Any change of case or text encoding fails them.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CryptoUtils.SHA1("abc"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptoUtils.SHA256("abc"));
		// e-mail passwords go out as SHA-256 of the UTF-8 text
		assertEquals("ab6ba0244d1e0b72f4b71501f350d0c6adcc1b3dab0439675b3e54758a501d09", CryptoUtils.SHA256("Passwört"));
		// the request hash: SHA-1 of the secret, the player id and the touch date
		assertEquals("e36585f845d945bbfb17cff85b81aa94de8be7fb", CryptoUtils.SHA1("AUTH_HASH_SECRET" + 12 + "1700000000000"));
	}

	@Test
	public void deviceAccount_passwordIsSha1OfDeviceId() {
		// The login parameter holds the device text, and the password must be the SHA-1 of that
		// same text.
		Map<String, String> login = context().accountManager.getLoginParams();
		assertEquals(CryptoUtils.SHA1(login.get("login")), login.get("password"));
		// This pins the digest of that literal text on its own; it does not check that the text
		// equals the login.
		assertEquals("c1976429369bfe063ed8b3409db7c7e7d87196d9", CryptoUtils.SHA1("02:00:00:00:00:00"));
	}

	private static NSObject parse(String text) throws Exception {
		return ASCIIPropertyListParser.parse(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void requestEncodings_parseAsOpenStepPropertyLists() throws Exception {
		List<Integer> ids = Arrays.asList(4, 7, 12);
		// urlArray must produce a text that parses as an NSArray. Its elements read back as text,
		// so 12 compares as "12".
		NSArray array = (NSArray) parse(StringUtils.urlArray(ids));
		assertEquals(3, array.count());
		assertEquals("12", array.objectAtIndex(2).toString());
		// An empty list must still encode as an empty array, not as text the parser rejects.
		assertEquals(0, ((NSArray) parse(StringUtils.urlArray(Collections.emptyList()))).count());

		Map<Integer, Integer> amounts = new LinkedHashMap<>();
		amounts.put(1, 500);
		amounts.put(3, 7);
		// The LinkedHashMap keeps the insertion order 1, 3. The Integer keys come back as string
		// keys such as "1".
		NSDictionary dict = (NSDictionary) parse(StringUtils.urlDict(amounts));
		assertEquals(2, dict.count());
		assertEquals("500", dict.objectForKey("1").toString());
		assertEquals(0, ((NSDictionary) parse(StringUtils.urlDict(new LinkedHashMap<>()))).count());

		SparseIntArray units = new SparseIntArray();
		units.put(101, 5);
		// The SparseIntArray overload must encode key 101 with value 5 the same way as the Map
		// form.
		assertEquals("5", ((NSDictionary) parse(StringUtils.urlDict(units))).objectForKey("101").toString());

		Map<Integer, List<Integer>> lists = new LinkedHashMap<>();
		lists.put(1001, Arrays.asList(3, 4));
		lists.put(1002, Collections.emptyList());
		// Each key maps to a nested array, so 1001 holds (3, 4) and an empty list under 1002 still
		// becomes an empty array.
		NSDictionary nested = (NSDictionary) parse(StringUtils.urlHabitatListDict(lists));
		assertEquals("4", ((NSArray) nested.objectForKey("1001")).objectAtIndex(1).toString());
		assertEquals(0, ((NSArray) nested.objectForKey("1002")).count());
	}

	@Test
	public void idListFromString_readsUrlArrayBack() {
		List<Integer> ids = Arrays.asList(3, 14, 159);
		// Parsing the text from urlArray back must give the same ids in the same order.
		assertEquals(ids, StringUtils.idListFromString(StringUtils.urlArray(ids)));
		assertTrue(StringUtils.idListFromString(StringUtils.urlArray(Collections.emptyList())).isEmpty());
		// a device that never stored rejected worlds reads an empty text
		assertTrue(StringUtils.idListFromString("").isEmpty());
	}
}
