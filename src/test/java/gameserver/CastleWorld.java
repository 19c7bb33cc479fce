package gameserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Test access to the stand-in's world for CastleJobsTest: reads the player's castles and sets up situations players reach in the game. */
public final class CastleWorld {

	private CastleWorld() {
	}

	static World.Player player(GameServer server, String nick) {
		for (World.Player p : server.world.players.values()) {
			if (p.nick.equals(nick)) {
				return p;
			}
		}
		throw new AssertionError("no player " + nick);
	}

	/** The player's n-th castle (0 = the first). */
	static World.Habitat castle(GameServer server, String nick, int n) {
		return server.world.habitats.get(player(server, nick).habitats.get(n));
	}

	/** The player takes over a free castle (as by claiming it); its name. */
	public static String claimFreeCastle(GameServer server, String nick) {
		synchronized (server.world) {
			for (World.Habitat h : server.world.habitats.values()) {
				if (h.player <= 0) {
					server.world.give(h, player(server, nick));
					return h.name;
				}
			}
		}
		throw new AssertionError("no free castle");
	}

	public static int gold(GameServer server, String nick) {
		synchronized (server.world) {
			return player(server, nick).gold;
		}
	}

	/** The player's gold becomes this (as after spending it). */
	public static void setGold(GameServer server, String nick, int gold) {
		synchronized (server.world) {
			player(server, nick).gold = gold;
		}
	}

	public static String name(GameServer server, String nick, int n) {
		synchronized (server.world) {
			return castle(server, nick, n).name;
		}
	}

	public static List<Integer> buildings(GameServer server, String nick) {
		synchronized (server.world) {
			return new ArrayList<>(castle(server, nick, 0).buildings);
		}
	}

	/** The targets (building, unit, mission or knowledge keys) of the first castle's orders of a kind, with the speed factor: "1000x0.5". */
	public static List<String> orders(GameServer server, String nick, String kind) {
		List<String> list = new ArrayList<>();
		synchronized (server.world) {
			for (World.Order o : server.world.orders(castle(server, nick, 0).id, kind)) {
				list.add(o.target + (o.amount > 1 ? "*" + o.amount : "") + "x" + o.factor);
			}
		}
		return list;
	}

	public static Map<Integer, Integer> units(GameServer server, String nick) {
		synchronized (server.world) {
			return server.world.unitsAt(castle(server, nick, 0).id);
		}
	}

	public static int knowledgeBitmap(GameServer server, String nick) {
		synchronized (server.world) {
			return castle(server, nick, 0).knowledge;
		}
	}

	public static List<Integer> buffs(GameServer server, String nick) {
		synchronized (server.world) {
			return new ArrayList<>(castle(server, nick, 0).buffs.keySet());
		}
	}

	public static int stock(GameServer server, String nick, int resource) {
		synchronized (server.world) {
			return server.world.amount(castle(server, nick, 0), resource, World.now());
		}
	}

	/** The metal, plastic and gas of the player's first castle are spent (as from another device). */
	public static void spendResources(GameServer server, String nick) {
		synchronized (server.world) {
			World.Habitat h = castle(server, nick, 0);
			server.world.rebase(h, World.now());
			for (int r = 1; r <= 3; r++) {
				h.stock.put(r, 0);
			}
		}
	}

	/** The player joins the alliance (an invitation accepted). */
	public static void joinAlliance(GameServer server, String nick, String allianceName) {
		synchronized (server.world) {
			for (World.Alliance a : server.world.alliances.values()) {
				if (a.name.equals(allianceName)) {
					server.world.join(player(server, nick), a);
				}
			}
		}
	}

	/** The attacker sends some of its units against the player's first castle. */
	public static void attack(GameServer server, String attacker, String nick) {
		synchronized (server.world) {
			World.Habitat from = castle(server, attacker, 0);
			Map<Integer, Integer> units = Collections.singletonMap(1, 5);
			server.world.takeUnits(from.id, from.id, 0, units);
			server.world.transit(2, from, castle(server, nick, 0), units, Collections.emptyMap(), World.now() + 3600000L);
		}
	}
}
