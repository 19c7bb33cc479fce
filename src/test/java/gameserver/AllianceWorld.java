package gameserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Test access to the stand-in's world for AllianceJobsTest: sets up situations players reach in the game, and reads the results. */
public final class AllianceWorld {

	private AllianceWorld() {
	}

	static World.Player player(GameServer server, String nick) {
		for (World.Player p : server.world.players.values()) {
			if (p.nick.equals(nick)) {
				return p;
			}
		}
		throw new AssertionError("no player " + nick);
	}

	static World.Alliance alliance(GameServer server, String name) {
		for (World.Alliance a : server.world.alliances.values()) {
			if (a.name.equals(name)) {
				return a;
			}
		}
		return null;
	}

	private static String name(GameServer server, int allianceId) {
		return server.world.alliances.get(allianceId).name;
	}

	// ---- situations

	/** The player founds an alliance. */
	public static void found(GameServer server, String nick, String name) {
		synchronized (server.world) {
			server.world.newAlliance(player(server, nick), name, "");
		}
	}

	/** A new player (with one castle) who joins the alliance with these permissions. */
	public static void newMember(GameServer server, String allianceName, String nick, int permission) {
		synchronized (server.world) {
			server.world.createPlayer(nick);
		}
		join(server, allianceName, nick, permission);
	}

	/** The player joins the alliance (an invitation accepted) with these permissions; the alliance reports it. */
	public static void join(GameServer server, String allianceName, String nick, int permission) {
		synchronized (server.world) {
			World.Player p = player(server, nick);
			server.world.join(p, alliance(server, allianceName));
			p.permission = permission;
			server.world.allianceReport(alliance(server, allianceName), 2, p, null, null);
		}
	}

	/** The player takes a free castle. */
	public static void takeFreeCastle(GameServer server, String nick) {
		synchronized (server.world) {
			for (World.Habitat h : server.world.habitats.values()) {
				if (h.player <= 0) {
					server.world.give(h, player(server, nick));
					return;
				}
			}
		}
	}

	/** The alliance invites the player. */
	public static void invite(GameServer server, String allianceName, String nick) {
		synchronized (server.world) {
			World.Alliance a = alliance(server, allianceName);
			World.Player p = player(server, nick);
			a.invited.add(p.id);
			p.invitations.add(a.id);
		}
	}

	/** The first alliance sets its relation to the second: -1 enemy, 1 NAP, 2 ally, 3 vassal. */
	public static void relation(GameServer server, String from, String to, int value) {
		synchronized (server.world) {
			alliance(server, from).diplomacy.put(alliance(server, to).id, value);
		}
	}

	/** The first castle of the player. */
	public static int castleOf(GameServer server, String nick) {
		return player(server, nick).habitats.get(0);
	}

	/** The castles of the player. */
	public static List<Integer> castlesOf(GameServer server, String nick) {
		return new ArrayList<>(player(server, nick).habitats);
	}

	/** The player asks to reserve the castle; returns the reservation id. */
	public static int reserve(GameServer server, String nick, int habitat) {
		synchronized (server.world) {
			World.Player p = player(server, nick);
			World.Reservation r = new World.Reservation();
			r.id = server.world.next("reservation");
			r.player = p.id;
			r.habitat = habitat;
			r.date = new Date();
			r.expiration = new Date(World.now() + 86400000L * server.world.alliances.get(p.alliance).resDuration);
			server.world.reservations.put(r.id, r);
			return r.id;
		}
	}

	/** The reservation was asked for the given number of days earlier. */
	public static void backdate(GameServer server, int reservation, int days) {
		synchronized (server.world) {
			World.Reservation r = server.world.reservations.get(reservation);
			r.date = new Date(r.date.getTime() - 86400000L * days);
		}
	}

	/** The reservation is accepted by the player's alliance. */
	public static void accept(GameServer server, int reservation) {
		synchronized (server.world) {
			server.world.reservations.get(reservation).status = 1;
		}
	}

	/** The reservation is declined by the player's alliance. */
	public static void decline(GameServer server, int reservation) {
		synchronized (server.world) {
			server.world.reservations.get(reservation).status = 2;
		}
	}

	/** The alliance takes back its invitation of the player. */
	public static void revoke(GameServer server, String allianceName, String nick) {
		synchronized (server.world) {
			alliance(server, allianceName).invited.remove(player(server, nick).id);
			player(server, nick).invitations.remove(alliance(server, allianceName).id);
		}
	}

	/** The first alliance asks the second to share reservations. */
	public static void requestSharing(GameServer server, String from, String to) {
		synchronized (server.world) {
			World.Sharing sh = new World.Sharing();
			sh.id = server.world.id("s");
			sh.source = alliance(server, from).id;
			sh.dest = alliance(server, to).id;
			sh.type = 1;
			server.world.sharings.add(sh);
		}
	}

	// ---- results

	/** The alliance's name of the player, or null without one. */
	public static String allianceOf(GameServer server, String nick) {
		World.Alliance a = server.world.alliances.get(player(server, nick).alliance);
		return a == null ? null : a.name;
	}

	public static boolean exists(GameServer server, String name) {
		return alliance(server, name) != null;
	}

	public static int permissionOf(GameServer server, String nick) {
		return player(server, nick).permission;
	}

	public static String description(GameServer server, String name) {
		return alliance(server, name).description;
	}

	public static int allianceId(GameServer server, String name) {
		return alliance(server, name).id;
	}

	/** The names of the alliances that invited the player. */
	public static List<String> invitationsOf(GameServer server, String nick) {
		List<String> out = new ArrayList<>();
		for (int a : player(server, nick).invitations) {
			out.add(name(server, a));
		}
		return out;
	}

	/** The relation the first alliance set to the second (0 without one). */
	public static int relationOf(GameServer server, String from, String to) {
		return alliance(server, from).diplomacy.getOrDefault(alliance(server, to).id, 0);
	}

	/** "number/days" of the alliance's reservation rules. */
	public static String reservationRules(GameServer server, String name) {
		World.Alliance a = alliance(server, name);
		return a.resNumber + "/" + a.resDuration;
	}

	/** The status of each reservation of the player (0 requested, 1 accepted, 2 declined). */
	public static List<Integer> reservationStates(GameServer server, String nick) {
		List<Integer> states = new ArrayList<>();
		for (World.Reservation r : server.world.reservations.values()) {
			if (r.player == player(server, nick).id) {
				states.add(r.status);
			}
		}
		return states;
	}

	/** The sharings: "source>destination", with "+" when accepted. */
	public static List<String> sharings(GameServer server) {
		List<String> out = new ArrayList<>();
		for (World.Sharing sh : server.world.sharings) {
			out.add(name(server, sh.source) + ">" + name(server, sh.dest) + (sh.accepted ? "+" : ""));
		}
		return out;
	}

	/** The nicks of the members of the discussion with this title, or null when there is none. */
	public static List<String> discussionMembers(GameServer server, String title) {
		for (World.Discussion d : server.world.discussions) {
			if (d.title.equals(title)) {
				List<String> out = new ArrayList<>();
				for (int m : d.members) {
					out.add(server.world.players.get(m).nick);
				}
				return out;
			}
		}
		return null;
	}
}
