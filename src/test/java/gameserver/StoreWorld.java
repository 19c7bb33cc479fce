package gameserver;

/** Test access to the stand-in's world for StoreTutorialJobsTest: reads players and accounts, sets up situations players reach in the game. */
public final class StoreWorld {

	private StoreWorld() {
	}

	/** The player of this nickname, in the first world that has one. */
	private static World.Player player(GameServer server, String nick) {
		for (World w : server.worlds) {
			for (World.Player p : w.players.values()) {
				if (p.nick.equals(nick)) {
					return p;
				}
			}
		}
		throw new AssertionError("no player " + nick);
	}

	private static World.Account account(GameServer server, String nick) {
		int id = player(server, nick).id;
		for (World.Account a : server.world.accounts) {
			if (Integer.valueOf(id).equals(a.players.get(server.world))) {
				return a;
			}
		}
		throw new AssertionError("no account of " + nick);
	}

	public static int gold(GameServer server, String nick) {
		synchronized (server.world) {
			return player(server, nick).gold;
		}
	}

	/** The player spent or got gold elsewhere. */
	public static void setGold(GameServer server, String nick, int gold) {
		synchronized (server.world) {
			player(server, nick).gold = gold;
		}
	}

	/** The push token the login host holds for the player's account. */
	public static String deviceToken(GameServer server, String nick) {
		synchronized (server.world) {
			return account(server, nick).deviceToken;
		}
	}

	public static int notificationBitmap(GameServer server, String nick) {
		synchronized (server.world) {
			return account(server, nick).notificationBitmap;
		}
	}

	/** The server has an error for the player, answered to his next request (a client command shown with OK). */
	public static void clientCommand(GameServer server, String nick, String message) {
		synchronized (server.world) {
			player(server, nick).clientCommand = Plists.dict("message", message, "isLocalized", false, "action", 1);
		}
	}

	/** The event ends: the world offers it no longer. */
	public static void removeEvent(GameServer server, String name) {
		synchronized (server.world) {
			server.world.events.remove(name);
		}
	}

	/** The names of the events the player has started (tracks). */
	public static java.util.List<String> trackedEvents(GameServer server, String nick) {
		synchronized (server.world) {
			java.util.List<String> names = new java.util.ArrayList<>();
			player(server, nick).tracking.values().forEach(t -> names.add(t.name));
			return names;
		}
	}
}
