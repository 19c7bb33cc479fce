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
}
