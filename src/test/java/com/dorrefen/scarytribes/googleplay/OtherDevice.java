package com.dorrefen.scarytribes.googleplay;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.dorrefen.bk.util.CryptoUtils;

import gameserver.GameServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Another player's device: its client's requests to a world of the stand-in, as the app sends them (a device account
 * and a new player, then requests with form parameters in the session the connect opened).
 */
final class OtherDevice {

	private final String worldUrl;
	private String cookie;
	/** From the last answer: the player's first castle and the units at home there. */
	int castle;
	final Map<Integer, Integer> units = new TreeMap<>();
	/** From the connect answer: the world's units needed for conquest, and whether its silver is global. */
	private final List<Integer> conquestUnits = new ArrayList<>();
	private boolean globalSilver;

	/** A new device joins the stand-in's world of this id with a player of this nickname. */
	OtherDevice(GameServer server, int world, String nick) {
		worldUrl = "http://127.0.0.1:" + server.getPort() + "/w" + world;
		String device = "device-of-" + nick;
		post("LoginAction/create", "login", device, "password", CryptoUtils.SHA1(device), "nick", nick);
		post("LoginAction/connect", "login", device, "password", CryptoUtils.SHA1(device));
	}

	/**
	 * Sends every unit at home to attack the target, as the attack screen does with its sliders at their maximum: without
	 * the conquest units, except that where silver is global the screen is the conquest one, which adds one of each.
	 * Returns their arrival time.
	 */
	long attack(int target) {
		StringBuilder dict = new StringBuilder("{");
		units.forEach((u, a) -> {
			int amount = !conquestUnits.contains(u) ? a : globalSilver ? 1 : 0;
			dict.append(amount > 0 ? u + "=" + amount + ";" : "");
		});
		NSDictionary answer = post("TransitAction/startTransit", "sourceHabitatID", String.valueOf(castle), "destinationHabitatID",
				String.valueOf(target), "transitType", "2", "unitDictionary", dict + "}", "resourceDictionary", "{}");
		NSArray transits = (NSArray) ((NSDictionary) answer.get("Data")).get("Transit");
		return ((NSDate) ((NSDictionary) transits.lastObject()).get("destinationETA")).getDate().getTime();
	}

	/** Waits (in real time, as the stand-in's dates are) until the time has come. */
	static void await(long time) throws InterruptedException {
		Thread.sleep(Math.max(0, time - System.currentTimeMillis()));
	}

	/** Posts the request; a refusal (clientCommand) fails the test. */
	NSDictionary post(String action, String... keysAndValues) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(worldUrl + "/wa/" + action).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			StringBuilder body = new StringBuilder();
			for (int n = 0; n < keysAndValues.length; n += 2) {
				body.append(n == 0 ? "" : "&").append(keysAndValues[n]).append('=').append(URLEncoder.encode(keysAndValues[n + 1], StandardCharsets.UTF_8));
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			cookie = c.getHeaderField("Set-Cookie") != null ? c.getHeaderField("Set-Cookie").split(";")[0] : cookie;
			NSDictionary answer = (NSDictionary) PropertyListParser.parse(c.getInputStream().readAllBytes());
			if (answer.containsKey("clientCommand")) {
				throw new AssertionError(action + ": " + answer.get("clientCommand").toXMLPropertyList());
			}
			NSDictionary defaults = (NSDictionary) answer.get("defaultValues");
			if (defaults != null) {
				for (NSObject o : ((NSArray) defaults.get("unitsNeededForConquest")).getArray()) {
					conquestUnits.add(Integer.parseInt(o.toString()));
				}
				globalSilver = "YES".equals(((NSDictionary) defaults.get("battleSystemValues")).get("silverIsGlobal").toString());
			}
			NSDictionary data = (NSDictionary) answer.get("Data");
			if (data != null) {
				castle = Integer.parseInt(((NSArray) ((NSDictionary) ((NSArray) data.get("Player")).objectAtIndex(0)).get("habitatArray")).objectAtIndex(0).toString());
				units.clear();
				for (NSObject o : ((NSArray) data.get("HabitatUnit")).getArray()) {
					NSDictionary u = (NSDictionary) o;
					if (u.get("habitat").toString().equals(String.valueOf(castle)) && u.get("battleType").toString().equals("0")) {
						units.merge(Integer.parseInt(u.get("unitId").toString()), Integer.parseInt(u.get("amount").toString()), Integer::sum);
					}
				}
			}
			return answer;
		} catch (Exception e) {
			throw new AssertionError(action, e);
		}
	}
}
