package gameserver;

/** Test access to the stand-in's world for ProfileJobsTest: reads players and sets up situations players reach in the game. */
public final class ProfileWorld {

	private ProfileWorld() {
	}

	static World.Player player(GameServer server, String nick) {
		for (World.Player p : server.world.players.values()) {
			if (p.nick.equals(nick)) {
				return p;
			}
		}
		throw new AssertionError("no player " + nick);
	}

	public static boolean hasPlayer(GameServer server, String nick) {
		synchronized (server.world) {
			return server.world.players.values().stream().anyMatch(p -> p.nick.equals(nick));
		}
	}

	public static int id(GameServer server, String nick) {
		synchronized (server.world) {
			return player(server, nick).id;
		}
	}

	public static int points(GameServer server, String nick) {
		synchronized (server.world) {
			return server.world.points(player(server, nick));
		}
	}

	public static int rank(GameServer server, String nick) {
		synchronized (server.world) {
			return server.world.rank(player(server, nick));
		}
	}

	/** Another player starts playing with this many castles (0: one who has lost all castles). */
	public static void addPlayer(GameServer server, String nick, int castles) {
		synchronized (server.world) {
			World.Player p = server.world.createPlayer(nick);
			for (int n = 1; n < castles; n++) {
				int[] spot = server.world.freeSpot();
				server.world.newHabitat(p, spot[0], spot[1]);
			}
			if (castles == 0) {
				for (int h : p.habitats) {
					server.world.habitats.get(h).player = -1;
				}
				p.habitats.clear();
			}
		}
	}

	/** The player's vacation start date in ms (null without vacation) and remaining vacation hours. */
	public static Long vacationStart(GameServer server, String nick) {
		synchronized (server.world) {
			World.Player p = player(server, nick);
			return p.vacationStart == null ? null : p.vacationStart.getTime();
		}
	}

	public static int vacationHours(GameServer server, String nick) {
		synchronized (server.world) {
			return player(server, nick).vacationHours;
		}
	}

	/** The player has used up vacation hours in earlier vacations. */
	public static void setVacationHours(GameServer server, String nick, int hours) {
		synchronized (server.world) {
			player(server, nick).vacationHours = hours;
		}
	}

	/** Hours pass in the player's vacation. */
	public static void passVacationTime(GameServer server, String nick, int hours) {
		synchronized (server.world) {
			World.Player p = player(server, nick);
			p.vacationStart = new java.util.Date(p.vacationStart.getTime() - 3600000L * hours);
		}
	}

	/** The password of the player's account is changed on another device. */
	public static void changePassword(GameServer server, String nick, String password) {
		synchronized (server.world) {
			int id = player(server, nick).id;
			for (World.Account a : server.world.accounts) {
				if (Integer.valueOf(id).equals(a.players.get(server.world))) {
					a.password = password;
				}
			}
		}
	}

	/** The push notification bitmap stored for the account of the player (-1: none). */
	public static int notificationBitmap(GameServer server, String nick) {
		synchronized (server.world) {
			int id = player(server, nick).id;
			for (World.Account a : server.world.accounts) {
				if (Integer.valueOf(id).equals(a.players.get(server.world))) {
					return a.notificationBitmap;
				}
			}
			throw new AssertionError("no account of " + nick);
		}
	}
}
