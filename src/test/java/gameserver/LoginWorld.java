package gameserver;

/** Test access to the stand-in's world for LoginJobsTest: reads accounts and sets up situations a player reaches. */
public final class LoginWorld {

	private LoginWorld() {
	}

	private static World.Account account(GameServer server, String login) {
		for (World.Account a : server.world.accounts) {
			if (login.equalsIgnoreCase(a.login)) {
				return a;
			}
		}
		return null;
	}

	/** The password digest of the account with this login, or null when there is none. */
	public static String password(GameServer server, String login) {
		synchronized (server.world) {
			World.Account a = account(server, login);
			return a == null ? null : a.password;
		}
	}

	/** The Facebook user id joined to the account with this login, or null. */
	public static String facebookId(GameServer server, String login) {
		synchronized (server.world) {
			World.Account a = account(server, login);
			return a == null ? null : a.fbId;
		}
	}

	/** The nickname of the player of the account with this login, or null. */
	public static String nick(GameServer server, String login) {
		synchronized (server.world) {
			World.Account a = account(server, login);
			return a == null || !a.players.containsKey(server.world) ? null : server.world.players.get(a.players.get(server.world)).nick;
		}
	}

	/** An account registered with e-mail and password digest on another device, with a player of this nickname. */
	public static void emailAccount(GameServer server, String email, String passwordDigest, String nick) {
		synchronized (server.world) {
			World.Account a = new World.Account();
			a.login = email;
			a.password = passwordDigest;
			a.players.put(server.world, server.world.createPlayer(nick).id);
			server.world.accounts.add(a);
		}
	}

	/** An account made with Facebook on another device (Facebook user id), with a player of this nickname. */
	public static void facebookAccount(GameServer server, String fbId, String nick) {
		synchronized (server.world) {
			World.Account a = new World.Account();
			a.login = "fb-device-" + fbId;
			a.password = "";
			a.fbId = fbId;
			a.players.put(server.world, server.world.createPlayer(nick).id);
			server.world.accounts.add(a);
		}
	}
}
