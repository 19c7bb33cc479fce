package gameserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Test access to the stand-in's world for TransitMapJobsTest: reads its state and sets up situations players reach in the game. */
public final class TransitMapWorld {

	private TransitMapWorld() {
	}

	static World.Player player(GameServer server, String nick) {
		for (World.Player p : server.world.players.values()) {
			if (p.nick.equals(nick)) {
				return p;
			}
		}
		throw new AssertionError("no player " + nick);
	}

	/** The transits as "type source->dest units resources", in start order. */
	public static List<String> transits(GameServer server) {
		List<String> list = new ArrayList<>();
		synchronized (server.world) {
			for (World.Transit t : server.world.transits.values()) {
				list.add(t.type + " " + t.source + "->" + t.dest + " " + t.units + " " + t.resources);
			}
		}
		return list;
	}

	/** The castle's resources 1-6 now. */
	public static Map<Integer, Integer> stock(GameServer server, int habitat) {
		Map<Integer, Integer> stock = new TreeMap<>();
		synchronized (server.world) {
			World.Habitat h = server.world.habitats.get(habitat);
			for (int r = 1; r <= 6; r++) {
				stock.put(r, server.world.amount(h, r, World.now()));
			}
		}
		return stock;
	}

	public static int gold(GameServer server, String nick) {
		synchronized (server.world) {
			return player(server, nick).gold;
		}
	}

	public static void setGold(GameServer server, String nick, int gold) {
		synchronized (server.world) {
			player(server, nick).gold = gold;
		}
	}

	/** The owner of the castle ("" when free). */
	public static String owner(GameServer server, int habitat) {
		synchronized (server.world) {
			World.Player p = server.world.players.get(server.world.habitats.get(habitat).player);
			return p == null ? "" : p.nick;
		}
	}

	public static int playerId(GameServer server, String nick) {
		return player(server, nick).id;
	}

	/**
	 * A transit under way that arrives in the given seconds (one sent earlier, or coming back); outbound ones (type 0, 2, 4)
	 * took their units from the source castle.
	 */
	public static void transit(GameServer server, int type, int from, int to, Map<Integer, Integer> units, int secondsLeft) {
		synchronized (server.world) {
			World w = server.world;
			if (type % 2 == 0) {
				w.takeUnits(from, from, 0, units);
			}
			w.transit(type, w.habitats.get(from), w.habitats.get(to), units, new TreeMap<>(), World.now()).eta = World.now() + secondsLeft * 1000L;
		}
	}

	/** Units of the castle "from" stand at the castle "at" (battle type 1 supporting, 2 attacking), as after their arrival. */
	public static void station(GameServer server, int at, int from, int battleType, int unitId, int amount) {
		synchronized (server.world) {
			if (from != at) {
				server.world.takeUnits(from, from, 0, java.util.Collections.singletonMap(unitId, amount));
			}
			server.world.addUnits(at, from, battleType, unitId, amount);
		}
	}

	/** The player joins the alliance (as after an accepted invitation). */
	public static void join(GameServer server, String nick, String allianceName) {
		synchronized (server.world) {
			for (World.Alliance a : server.world.alliances.values()) {
				if (a.name.equals(allianceName)) {
					server.world.join(player(server, nick), a);
				}
			}
		}
	}

	/** The units of "from" standing at "at", by unit. */
	public static Map<Integer, Integer> stationed(GameServer server, int at, int from) {
		Map<Integer, Integer> sum = new TreeMap<>();
		synchronized (server.world) {
			for (World.Units u : server.world.units) {
				if (u.habitat == at && u.source == from) {
					sum.merge(u.unitId, u.amount, Integer::sum);
				}
			}
		}
		return sum;
	}

	/** The alliance's posted clashes: castles, then transits. */
	public static String clashes(GameServer server, String allianceName) {
		synchronized (server.world) {
			for (World.Alliance a : server.world.alliances.values()) {
				if (a.name.equals(allianceName)) {
					return a.clashHabitats + " " + a.clashTransits;
				}
			}
		}
		return null;
	}

	/** The arrival time of the n-th transit (in start order). */
	public static long eta(GameServer server, int n) {
		synchronized (server.world) {
			return new ArrayList<>(server.world.transits.values()).get(n).eta;
		}
	}

	/** A new free castle at the spot (as the world grows). */
	public static int freeCastle(GameServer server, int x, int y) {
		synchronized (server.world) {
			return server.world.newHabitat(null, x, y).id;
		}
	}

	/** The player has gone on vacation. */
	public static void vacation(GameServer server, String nick) {
		synchronized (server.world) {
			player(server, nick).vacationStart = new java.util.Date();
		}
	}

	/** The world's default value (sent to the app at login) is set to this number. */
	public static void defaultValue(GameServer server, String key, int value) {
		synchronized (server.world) {
			server.world.defaultValues.put(key, value);
		}
	}

	/** The n-th transit (in start order) arrives now. */
	public static void arriveNow(GameServer server, int n) {
		synchronized (server.world) {
			new ArrayList<>(server.world.transits.values()).get(n).eta = World.now();
		}
	}
}
