package gameserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test access to the stand-in's world for MessagesReportsJobsTest: what other players do, and what the world holds. */
public final class MessagesWorld {

	private MessagesWorld() {
	}

	static World.Player player(GameServer server, String nick) {
		for (World.Player p : server.world.players.values()) {
			if (p.nick.equals(nick)) {
				return p;
			}
		}
		throw new AssertionError("no player " + nick);
	}

	/** A new player starts playing. */
	public static void addPlayer(GameServer server, String nick) {
		synchronized (server.world) {
			server.world.createPlayer(nick);
		}
	}

	/** The player has accepted an invitation of the alliance of the other player, and got these permissions. */
	public static void join(GameServer server, String nick, String memberNick, int permission) {
		synchronized (server.world) {
			World.Player p = player(server, nick);
			server.world.join(p, server.world.alliances.get(player(server, memberNick).alliance));
			p.permission = permission;
		}
	}

	/** A member starts a thread in the forum of their alliance (with more posts of the given authors). */
	public static void thread(GameServer server, String nick, String topic, String... posts) {
		synchronized (server.world) {
			World.ForumThread t = new World.ForumThread();
			t.id = String.valueOf(server.world.next("thread"));
			t.alliance = player(server, nick).alliance;
			t.topic = topic;
			for (int n = 0; n < posts.length; n++) {
				t.messages.add(server.world.entry(player(server, nick).id, posts[n]));
			}
			server.world.threads.add(t);
		}
	}

	/** The topics of the alliance's threads (a closed one ends with " (closed)"), each followed by its posts. */
	public static List<String> forum(GameServer server, String nick) {
		synchronized (server.world) {
			List<String> out = new ArrayList<>();
			for (World.ForumThread t : server.world.threads) {
				if (t.alliance == player(server, nick).alliance) {
					out.add(t.topic + (t.closed ? " (closed)" : ""));
					t.messages.forEach(m -> out.add(server.world.players.get(m.player).nick + ": " + m.content));
				}
			}
			return out;
		}
	}

	/** A player writes a message to others. */
	public static void message(GameServer server, String nick, String subject, String content, String... receivers) {
		synchronized (server.world) {
			World.Discussion d = new World.Discussion();
			d.id = String.valueOf(server.world.next("message"));
			d.title = subject;
			d.members.add(player(server, nick).id);
			for (String r : receivers) {
				d.members.add(player(server, r).id);
			}
			d.entries.add(server.world.entry(player(server, nick).id, content));
			d.read.put(player(server, nick).id, World.lastEntry(d));
			server.world.discussions.add(d);
		}
	}

	/** The player leaves the discussion of this subject elsewhere (as on another device). */
	public static void leave(GameServer server, String nick, String subject) {
		synchronized (server.world) {
			World.Player p = player(server, nick);
			server.world.discussions.stream().filter(d -> d.title.equals(subject)).forEach(d -> d.members.remove((Integer) p.id));
		}
	}

	/** The player's discussions: "subject [members] unread?", each followed by its entries. */
	public static List<String> discussions(GameServer server, String nick) {
		synchronized (server.world) {
			World.Player p = player(server, nick);
			List<String> out = new ArrayList<>();
			for (World.Discussion d : server.world.discussions) {
				if (d.members.contains(p.id)) {
					List<String> members = new ArrayList<>();
					d.members.forEach(m -> members.add(server.world.players.get(m).nick));
					Object read = d.read.get(p.id);
					out.add(d.title + " " + members + (read == null || World.lastEntry(d).after(d.read.get(p.id)) ? " unread" : ""));
					d.entries.forEach(e -> out.add(server.world.players.get(e.player).nick + ": " + e.content));
				}
			}
			return out;
		}
	}

	/** The player's system messages: "title", with " unread" while unread. */
	public static List<String> systemMessages(GameServer server, String nick) {
		synchronized (server.world) {
			List<String> out = new ArrayList<>();
			for (World.SystemMessage m : server.world.systemMessages) {
				if (m.player == player(server, nick).id) {
					out.add(m.title + (m.read == null ? " unread" : ""));
				}
			}
			return out;
		}
	}

	/** The world tells the player something. */
	public static void systemMessage(GameServer server, String nick, String title, String content) {
		synchronized (server.world) {
			server.world.systemMessage(player(server, nick), title, content);
		}
	}

	// ------------------------------------------------------------------ what makes reports

	static World.Habitat castle(GameServer server, String nick) {
		return nick == null ? server.world.habitats.values().stream().filter(h -> h.player < 0).findFirst().get()
				: server.world.habitats.get(player(server, nick).habitats.get(0));
	}

	/**
	 * The player sent a transit from the first castle to the target's (null: a free castle) earlier, and it has
	 * arrived now: type 0 support, 2 attack, 4 transport, 6 spy (resources {5=copper}).
	 */
	public static void arrived(GameServer server, String nick, int type, String target, Map<Integer, Integer> units,
			Map<Integer, Integer> resources) {
		synchronized (server.world) {
			World w = server.world;
			World.Habitat from = castle(server, nick);
			w.takeUnits(from.id, from.id, 0, units);
			w.change(from, resources, -1, World.now());
			w.transit(type, from, castle(server, target), units, resources, World.now()).eta = World.now() - 1;
		}
	}

	/** The player started a mission or a research ("mission" / "knowledge") in the first castle earlier, and it has finished now. */
	public static void finished(GameServer server, String nick, String kind, int id) {
		synchronized (server.world) {
			World.Habitat h = castle(server, nick);
			if (kind.equals("mission")) {
				server.world.executeMission(h, id);
			} else {
				server.world.researchKnowledge(h, id);
			}
			server.world.orders(h.id, kind).forEach(o -> o.complete = World.now() - 1);
		}
	}

	/** The player's reports, oldest first: "type published?". */
	public static List<String> reports(GameServer server, String nick) {
		synchronized (server.world) {
			List<String> out = new ArrayList<>();
			for (World.Report r : server.world.reports(player(server, nick))) {
				out.add(r.type + (r.published ? " published" : ""));
			}
			return out;
		}
	}

	public static int reportSetup(GameServer server, String nick) {
		synchronized (server.world) {
			return player(server, nick).reportSetup;
		}
	}

	public static final int REPORT_SETTINGS = World.REPORT_SETTINGS;

	/** The id of the player's (first) report of this type. */
	public static int reportId(GameServer server, String nick, int type) {
		synchronized (server.world) {
			return server.world.reports(player(server, nick)).stream().filter(r -> r.type == type).findFirst().get().id;
		}
	}

	public static int castleId(GameServer server, String nick) {
		synchronized (server.world) {
			return castle(server, nick).id;
		}
	}

	/** A moderator deletes all threads of the player's alliance. */
	public static void deleteThreads(GameServer server, String nick) {
		synchronized (server.world) {
			server.world.threads.removeIf(t -> t.alliance == player(server, nick).alliance);
		}
	}

	/** The founder gives the player these alliance permissions. */
	public static void permission(GameServer server, String nick, int permission) {
		synchronized (server.world) {
			player(server, nick).permission = permission;
		}
	}
}
