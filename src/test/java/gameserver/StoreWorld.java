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

	/** The world runs trackable events (a default value the client reads on connect). */
	public static void enableEvents(GameServer server) {
		synchronized (server.world) {
			server.world.defaultValues.put("featureEventTracking", true);
		}
	}

	/**
	 * The world offers an event: its title and description texts (in the translation pack), a deadline in hours (or
	 * none), and buttons given as text/link pairs (a null link closes the event).
	 */
	public static void addEvent(GameServer server, String name, String title, String description, Integer deadlineHours, String... buttons) {
		synchronized (server.world) {
			java.util.List<com.dd.plist.NSDictionary> buttonList = new java.util.ArrayList<>();
			for (int i = 0; i < buttons.length; i += 2) {
				server.world.translations.put(name + ".button" + i, buttons[i]);
				buttonList.add(Plists.dict("textLocKey", name + ".button" + i, "link", buttons[i + 1], "dismissesEvent", buttons[i + 1] == null));
			}
			server.world.translations.put(name + ".title", title);
			server.world.translations.put(name + ".description", description);
			server.world.events.put(name, Plists.dict("eventName", name, "deadline",
					deadlineHours == null ? null : new java.util.Date(World.now() + deadlineHours * 3600000L),
					"clientInfo", Plists.dict("titleLocKey", name + ".title", "successTitleLocKey", name + ".title",
							"descriptionLocKey", name + ".description", "onProgressLocKey", name + ".description", "buttonList", buttonList)));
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

	/** The player has fulfilled the tracked event. */
	public static void completeEvent(GameServer server, String nick, String name) {
		synchronized (server.world) {
			for (World.Tracking t : player(server, nick).tracking.values()) {
				if (t.name.equals(name)) {
					t.completedAt = new java.util.Date();
					t.success = true;
				}
			}
		}
	}

	/** The world runs the server-tracked tutorial instead of the legacy one (a default value the client reads on connect). */
	public static void serverTrackedTutorial(GameServer server) {
		synchronized (server.world) {
			server.world.defaultValues.put("featureServerTrackedTutorial", true);
		}
	}
}
