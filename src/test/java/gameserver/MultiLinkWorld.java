package gameserver;

import java.util.ArrayList;
import java.util.List;

/** Test access to the stand-in's world for MultiLinkJobsTest: sets up situations a player reaches in the game, and reads the result. */
public final class MultiLinkWorld {

	private MultiLinkWorld() {
	}

	static World.Player player(GameServer server, String nick) {
		for (World.Player p : server.world.players.values()) {
			if (p.nick.equals(nick)) {
				return p;
			}
		}
		throw new AssertionError("no player " + nick);
	}

	/** The player claims every free castle of his world (a day apart each); returns his castle ids. */
	public static List<Integer> claimFreeCastles(GameServer server, String nick) {
		synchronized (server.world) {
			for (World w : server.worlds) {
				for (World.Player me : w.players.values()) {
					if (me.nick.equals(nick)) {
						for (World.Habitat h : w.habitats.values()) {
							if (h.player <= 0) {
								w.give(h, me);
							}
						}
						return new ArrayList<>(me.habitats);
					}
				}
			}
		}
		throw new AssertionError("no player " + nick);
	}

	/** The player's orders of a kind (unit, mission, upgrade, knowledge) as "castle:target:amount:factor", by castle. */
	public static List<String> orders(GameServer server, String nick, String kind) {
		World.Player me = player(server, nick);
		List<String> list = new ArrayList<>();
		synchronized (server.world) {
			server.world.settle();
			for (int h : me.habitats) {
				for (World.Order o : server.world.orders(h, kind)) {
					list.add(h + ":" + o.target + ":" + o.amount + ":" + o.factor);
				}
			}
		}
		return list;
	}

	/** The player recruits amount units in each of his castles. */
	public static void recruitEverywhere(GameServer server, String nick, int unitId, int amount) {
		World.Player me = player(server, nick);
		synchronized (server.world) {
			for (int h : me.habitats) {
				server.world.recruit(me, server.world.habitats.get(h), unitId, amount, false);
			}
		}
	}

	/** The player speeds up all his orders of a kind. */
	public static void speedupEverywhere(GameServer server, String nick, String kind) {
		World.Player me = player(server, nick);
		synchronized (server.world) {
			for (int h : me.habitats) {
				for (World.Order o : server.world.orders(h, kind)) {
					server.world.speedup(o);
				}
			}
		}
	}

	/** Units the player's castles recruited meanwhile: amount of a unit at home in each castle. */
	public static void giveUnits(GameServer server, String nick, int unitId, int amount) {
		synchronized (server.world) {
			for (int h : player(server, nick).habitats) {
				server.world.addUnits(h, h, 0, unitId, amount);
			}
		}
	}

	/** The player starts a mission in each of his castles. */
	public static void missionEverywhere(GameServer server, String nick, int missionId) {
		synchronized (server.world) {
			for (int h : player(server, nick).habitats) {
				server.world.executeMission(server.world.habitats.get(h), missionId);
			}
		}
	}

	/** Amount of a resource in a castle now. */
	public static int resource(GameServer server, int habitat, int resourceId) {
		synchronized (server.world) {
			return server.world.amount(server.world.habitats.get(habitat), resourceId, World.now());
		}
	}

	/** Castle id to its banner ids. */
	public static java.util.Map<Integer, java.util.Set<Integer>> buffs(GameServer server, String nick) {
		java.util.Map<Integer, java.util.Set<Integer>> map = new java.util.TreeMap<>();
		synchronized (server.world) {
			for (int h : player(server, nick).habitats) {
				map.put(h, new java.util.TreeSet<>(server.world.habitats.get(h).buffs.keySet()));
			}
		}
		return map;
	}

	/** Another player's mission report that he published; returns its id and castle. */
	public static int[] publishedReport(GameServer server, String nick) {
		World.Player p = player(server, nick);
		synchronized (server.world) {
			int castle = p.habitats.get(0);
			server.world.report(p.id, 2, castle, World.now(), Plists.dict("missionId", 1, "unitProduction", java.util.Collections.singletonMap(2, 2),
					"resourceProduction", java.util.Collections.singletonMap(1, 30)));
			World.Report r = server.world.reports.get(server.world.reports.size() - 1);
			r.published = true;
			return new int[]{r.id, castle};
		}
	}

	public static int playerId(GameServer server, String nick) {
		return player(server, nick).id;
	}

	public static int allianceId(GameServer server, String nick) {
		return player(server, nick).alliance;
	}

	/** The server has a client command for the player (answered to his next request). */
	public static void sendClientCommand(GameServer server, String nick, String message, boolean localized, int action) {
		player(server, nick).clientCommand = Plists.dict("message", message, "isLocalized", localized, "action", action);
	}

	/** The advertising id the server has for the player's account. */
	public static String googleAdId(GameServer server, String nick) {
		int id = player(server, nick).id;
		for (World.Account a : server.world.accounts) {
			if (Integer.valueOf(id).equals(a.players.get(server.world))) {
				return a.googleAdId;
			}
		}
		return null;
	}

	/** Another player writes the player a message. */
	public static void message(GameServer server, String from, String to, String title, String content) {
		synchronized (server.world) {
			World.Discussion d = new World.Discussion();
			d.id = server.world.id("d");
			d.title = title;
			d.members.add(player(server, from).id);
			d.members.add(player(server, to).id);
			d.entries.add(server.world.entry(player(server, from).id, content));
			server.world.discussions.add(d);
		}
	}

	/** Reads a habitat-to-id-list parameter as the server does: castle id to ids. */
	public static java.util.Map<Integer, List<Integer>> readHabitatLists(String text) {
		java.util.Map<Integer, List<Integer>> map = new java.util.TreeMap<>();
		((com.dd.plist.NSDictionary) Plists.parse(text)).forEach((k, v) -> map.put(Integer.parseInt(k.trim()), Plists.intList(v)));
		return map;
	}

	/** Reads a habitat-to-exchange parameter as the server does: castle id to "resources/units". */
	public static java.util.Map<Integer, String> readExchanges(String text) {
		java.util.Map<Integer, String> map = new java.util.TreeMap<>();
		((com.dd.plist.NSDictionary) Plists.parse(text)).forEach((k, v) -> map.put(Integer.parseInt(k.trim()),
				Plists.intMap(((com.dd.plist.NSDictionary) v).get("resourceDictionary")) + "/" + Plists.intMap(((com.dd.plist.NSDictionary) v).get("unitDictionary"))));
		return map;
	}

	/** The player spent gold elsewhere: he has this much left. */
	public static void setGold(GameServer server, String nick, int gold) {
		player(server, nick).gold = gold;
	}

	public static int gold(GameServer server, String nick) {
		return player(server, nick).gold;
	}

	/** Units at home in a castle, by unit id. */
	public static java.util.Map<Integer, Integer> units(GameServer server, int habitat) {
		synchronized (server.world) {
			return server.world.unitsAt(habitat);
		}
	}
}
