package gameserver;

/** Test access to the stand-in's world for StoreTutorialJobsTest: reads players and accounts, sets up situations players reach in the game. */
public final class StoreWorld {

	private StoreWorld() {
	}

	private static World.Player player(GameServer server, String nick) {
		for (World.Player p : server.world.players.values()) {
			if (p.nick.equals(nick)) {
				return p;
			}
		}
		throw new AssertionError("no player " + nick);
	}

	private static World.Account account(GameServer server, String nick) {
		int id = player(server, nick).id;
		for (World.Account a : server.world.accounts) {
			if (a.player != null && a.player == id) {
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

	/** The player's castle holds only these buildings (a young castle, few points). */
	public static void youngCastle(GameServer server, String nick, Integer... buildings) {
		synchronized (server.world) {
			for (int h : player(server, nick).habitats) {
				server.world.habitats.get(h).buildings = new java.util.ArrayList<>(java.util.Arrays.asList(buildings));
			}
		}
	}
}
