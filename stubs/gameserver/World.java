// Stand-in game server (not the product's server): one world ("w1", "w2", ...) kept in memory - the
// login host's accounts (shared by the worlds), players, habitats, units, orders, transits,
// alliances, messages, forum, reports and tutorial - and the plain rules the request paths apply to it. Orders, transits and the battle rounds of sieges whose date has
// passed are completed when the next request arrives; nothing runs on a clock.
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static gameserver.Plists.dict;
import static gameserver.Plists.i;

final class World {

    static final String SERVER_VERSION = "standin-1";
    /** The standard answer carries at most this many transits; with more it omits them (omittedEntityArray) and
     *  HabitatAction/transits delivers those of one castle. */
    static final int TRANSIT_LIMIT = 10;
    /** The time between the battle rounds of a siege. */
    static final int BATTLE_ROUND_SECONDS = 60;
    static final int[] START_BUILDINGS = {1, 100, 200, 300, 400, 500, 600, 800, 900, 1000, 1100, 1200, 1300};
    /** The longest nickname a player may take. */
    static final int NICK_LENGTH = 20;
    /** The report types a player can switch off in the report setup (bit = type); all are on at first. */
    static final int REPORT_SETTINGS = 1 << 1 | 1 << 2 | 1 << 3 | 1 << 6 | 1 << 7 | 1 << 8 | 1 << 9 | 1 << 10 | 1 << 11 | 1 << 13 | 1 << 14;

    /** A refused request; answered as a clientCommand with this message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static final class Account {
        String login, password, fbId, deviceToken, googleAdId;
        int notificationBitmap = -1;
        /** The account's player in each world it has joined. */
        Map<World, Integer> players = new HashMap<>();
    }

    static final class Player {
        int id, gold = 500, alliance = -1, permission = -1, reportSetup = REPORT_SETTINGS, conquestPoints = 50, vacationHours = 336;
        String nick;
        List<Integer> habitats = new ArrayList<>();
        Set<Integer> invitations = new LinkedHashSet<>();
        Date vacationStart, nextFreeCastle, lastReadReports, lastReadForum;
        /** A client command the server has for the player: the answer to his next request. */
        NSDictionary clientCommand;
        Map<String, Date> threadRead = new HashMap<>();
        /** Trackable events: the names the player answered, and the events the player tracks (started ones) by id. */
        Set<String> answeredEvents = new HashSet<>();
        Map<String, Tracking> tracking = new LinkedHashMap<>();
        /** Whether the player has renamed a castle (a tutorial condition). */
        boolean renamed;
    }

    /** A trackable event the player started (with its definition); completedAt is set once the player has fulfilled it. */
    static final class Tracking {
        String id, name;
        NSDictionary definition;
        Date completedAt;
        boolean success;
    }

    static final class Habitat {
        int id, player = -1, x, y, knowledge;
        String name;
        List<Integer> buildings = new ArrayList<>();
        Map<Integer, Integer> stock = new TreeMap<>();
        Map<Integer, Date> buffs = new TreeMap<>();
        /** The date of the next battle round of a siege at this castle (0: none). */
        long lastUpdate, nextBattle;
        Date created, nextRestock;
    }

    static final class Units {
        String id;
        int unitId, amount, habitat, source, battleType;
    }

    /** kind: upgrade (target = building pk), unit (target = unit pk), mission, knowledge. */
    static final class Order {
        String id, kind;
        int habitat, target, amount;
        long complete;
        int duration;
        double factor = 1;
    }

    static final class Transit {
        String id;
        int type, source, dest;
        long eta;
        Map<Integer, Integer> units = new TreeMap<>(), resources = new TreeMap<>();
    }

    static final class Alliance {
        int id, resDuration = 5, resNumber = 2;
        String name, description = "";
        List<Integer> members = new ArrayList<>();
        Set<Integer> invited = new LinkedHashSet<>(), clashHabitats = new LinkedHashSet<>();
        Set<String> clashTransits = new LinkedHashSet<>();
        Map<Integer, Integer> diplomacy = new TreeMap<>();
        List<NSDictionary> reports = new ArrayList<>();
    }

    static final class Entry {
        String id;
        int player;
        String content;
        Date date;
    }

    static final class Discussion {
        String id, title;
        List<Integer> members = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();
        Map<Integer, Date> read = new HashMap<>();
    }

    static final class ForumThread {
        String id, topic;
        int alliance;
        boolean closed;
        List<Entry> messages = new ArrayList<>();
    }

    static final class SystemMessage {
        String id, title, content;
        int player;
        Date date, read;
    }

    static final class Report {
        int id, player, type, habitat;
        Date date;
        boolean published;
        NSDictionary content;
    }

    static final class Reservation {
        int id, player, habitat, status;
        Date date, expiration;
    }

    static final class Sharing {
        String id;
        int source, dest, type;
        boolean accepted;
    }

    final NSDictionary defs, defaultValues;
    final String id, name, worldUrl, mapUrl;
    final Map<Integer, NSDictionary> buildingDefs = new HashMap<>(), unitDefs = new TreeMap<>(),
            missionDefs = new HashMap<>(), knowledgeDefs = new HashMap<>(), buffDefs = new HashMap<>();
    final List<Integer> resourceIds = new ArrayList<>();

    final List<Account> accounts;
    final Map<Integer, Player> players = new TreeMap<>();
    final Map<Integer, Habitat> habitats = new TreeMap<>();
    final Map<Integer, Alliance> alliances = new TreeMap<>();
    final List<Units> units = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Transit> transits = new LinkedHashMap<>();
    final List<Report> reports = new ArrayList<>();
    final List<Discussion> discussions = new ArrayList<>();
    final List<SystemMessage> systemMessages = new ArrayList<>();
    final List<ForumThread> threads = new ArrayList<>();
    final Map<Integer, Reservation> reservations = new TreeMap<>();
    final List<Sharing> sharings = new ArrayList<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Set<String> purchaseTokens = new HashSet<>();
    /** Trackable event definitions by event name (the world's "TrackableEvent" list, offered to players when featureEventTracking is on), and the texts of their keys (the definitions' "translations"). */
    final Map<String, NSDictionary> events = new LinkedHashMap<>();
    final Map<String, String> translations = new TreeMap<>();
    /** The server-tracked tutorial: the events of the world's "tutorial" list, tracked by a new player one after the other. */
    final List<NSDictionary> tutorial = new ArrayList<>();
    private final Map<String, Integer> counters = new HashMap<>();

    /** A world of the definitions' "worlds" list: its id, name and the defaultValues it overrides; accounts are the login host's. */
    World(NSDictionary definitions, NSDictionary world, String baseUrl, List<Account> accounts) {
        defs = definitions;
        this.accounts = accounts;
        defaultValues = (NSDictionary) defs.get("defaultValues");
        defaultValues.put("globalForumURL", baseUrl + "/forum");
        if (world.get("defaultValues") != null) {
            defaultValues.putAll((NSDictionary) world.get("defaultValues"));
        }
        id = world.get("id").toString();
        name = world.get("name").toString();
        worldUrl = baseUrl + "/w" + id;
        mapUrl = worldUrl + "/map";
        index("Building", buildingDefs);
        index("Unit", unitDefs);
        index("Mission", missionDefs);
        index("Knowledge", knowledgeDefs);
        index("Buff", buffDefs);
        if (world.get("TrackableEvent") != null) {
            for (NSObject o : ((NSArray) world.get("TrackableEvent")).getArray()) {
                NSDictionary e = (NSDictionary) o;
                if (e.containsKey("deadlineHours")) {
                    // the deadline is given in hours after the world's start
                    e.put("deadline", new Date(now() + i(e.remove("deadlineHours")) * 3600000L));
                }
                events.put(e.get("eventName").toString(), e);
            }
        }
        if (defs.get("translations") != null) {
            ((NSDictionary) defs.get("translations")).forEach((key, text) -> translations.put(key, text.toString()));
        }
        if (world.get("tutorial") != null) {
            for (NSObject e : ((NSArray) world.get("tutorial")).getArray()) {
                tutorial.add((NSDictionary) e);
            }
        }
        for (NSObject r : ((NSArray) defs.get("Resource")).getArray()) {
            resourceIds.add(i(((NSDictionary) r).get("primaryKey")));
        }
        // Two players in two alliances, and two free castles, so that others can be seen.
        Player rust = newPlayer("Rustbeard", 20, 20);
        Player scrap = newPlayer("Scrapqueen", 24, 22);
        newHabitat(scrap, 25, 26);
        newAlliance(rust, "Wasteland Raiders", "Raiders of the dry lands.");
        newAlliance(scrap, "Dust Devils", "We come with the wind.");
        newHabitat(null, 17, 24);
        newHabitat(null, 27, 18);
        ForumThread t = new ForumThread();
        t.id = String.valueOf(next("thread"));
        t.alliance = rust.alliance;
        t.topic = "Welcome";
        t.messages.add(entry(rust.id, "Welcome to the Wasteland Raiders forum."));
        threads.add(t);
    }

    private void index(String key, Map<Integer, NSDictionary> into) {
        for (NSObject o : ((NSArray) defs.get(key)).getArray()) {
            into.put(i(((NSDictionary) o).get("primaryKey")), (NSDictionary) o);
        }
    }

    // ------------------------------------------------------------------ small helpers

    static long now() {
        return System.currentTimeMillis();
    }

    /** The next number of a kind of object, from 1 (castles from 1001). */
    int next(String kind) {
        return counters.merge(kind, 1, Integer::sum);
    }

    String id(String prefix) {
        return prefix + next(prefix);
    }

    static String sha(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<Integer, Integer> intMap(NSDictionary d, String key) {
        return Plists.intMap(d.get(key));
    }

    static List<Integer> intList(NSDictionary d, String key) {
        return Plists.intList(d.get(key));
    }

    static int base(int buildingPk) {
        return buildingPk < 100 ? 1 : buildingPk / 100 * 100;
    }

    NSDictionary building(int pk) {
        NSDictionary b = buildingDefs.get(pk);
        if (b == null) {
            throw new Fail("No such building.");
        }
        return b;
    }

    NSDictionary unit(int pk) {
        NSDictionary u = unitDefs.get(pk);
        if (u == null) {
            throw new Fail("No such unit.");
        }
        return u;
    }

    int dv(String key) {
        return i(defaultValues.get(key));
    }

    Habitat own(Player me, String habitatId) {
        Habitat h = habitats.get(habitatId == null ? -1 : Integer.parseInt(habitatId));
        if (h == null) {
            throw new Fail("No such habitat.");
        }
        if (h.player != me.id) {
            throw new Fail("Player -> Habitat doesn't match.");
        }
        return h;
    }

    void pay(Player me, int gold) {
        if (me.gold < gold) {
            throw new Fail("Not enough gold available.");
        }
        me.gold -= gold;
    }

    Entry entry(int player, String content) {
        Entry e = new Entry();
        e.id = String.valueOf(next("entry"));
        e.player = player;
        e.content = content;
        e.date = new Date();
        return e;
    }

    // ------------------------------------------------------------------ creation

    Player newPlayer(String nick, int x, int y) {
        Player p = new Player();
        p.id = next("player");
        p.nick = nick;
        p.lastReadReports = new Date();
        players.put(p.id, p);
        newHabitat(p, x, y);
        return p;
    }

    Habitat newHabitat(Player owner, int x, int y) {
        Habitat h = new Habitat();
        h.id = 1000 + next("habitat");
        h.x = x;
        h.y = y;
        h.created = new Date();
        h.lastUpdate = now();
        for (int pk : START_BUILDINGS) {
            h.buildings.add(pk);
        }
        int[][] stock = {{1, 500}, {2, 500}, {3, 500}, {5, 50}, {6, 50}};
        for (int[] s : stock) {
            h.stock.put(s[0], s[1]);
        }
        habitats.put(h.id, h);
        if (owner != null) {
            give(h, owner);
            int[][] start = {{1, 20}, {2, 10}, {3, 10}, {101, 5}, {201, 10}, {10001, 5}};
            for (int[] u : start) {
                addUnits(h.id, h.id, 0, u[0], u[1]);
            }
        }
        return h;
    }

    void give(Habitat h, Player owner) {
        if (h.player > 0) {
            players.get(h.player).habitats.remove((Integer) h.id);
        }
        h.player = owner.id;
        h.name = owner.nick + "'s castle" + (owner.habitats.isEmpty() ? "" : " " + (owner.habitats.size() + 1));
        owner.habitats.add(h.id);
    }

    Alliance newAlliance(Player founder, String name, String description) {
        for (Alliance a : alliances.values()) {
            if (a.name.equalsIgnoreCase(name)) {
                throw new Fail("The alliance name already exists.");
            }
        }
        Alliance a = new Alliance();
        a.id = next("alliance");
        a.name = name;
        a.description = description == null ? "" : description;
        alliances.put(a.id, a);
        join(founder, a);
        founder.permission = -1;
        return a;
    }

    /** The free spot nearest to the pre-made castles (around 22,22) with no castle next to it. */
    int[] freeSpot() {
        for (int ring = 1; ; ring++) {
            for (int x = 22 - ring; x <= 22 + ring; x++) {
                for (int y = 22 - ring; y <= 22 + ring; y++) {
                    boolean taken = false;
                    for (Habitat h : habitats.values()) {
                        taken |= Math.abs(h.x - x) < 3 && Math.abs(h.y - y) < 3;
                    }
                    if (!taken) {
                        return new int[]{x, y};
                    }
                }
            }
        }
    }

    Player createPlayer(String nick) {
        int[] spot = freeSpot();
        Player p = newPlayer(nick, spot[0], spot[1]);
        systemMessage(p, "Welcome", "Welcome to the wasteland, " + nick + "! Build up your castle and find allies.");
        if (!tutorial.isEmpty()) {
            track(p, tutorial.get(0));
        }
        return p;
    }

    /** A new unread system message to the player; its id is numeric and shared with discussions, as the client selects both in one set. */
    SystemMessage systemMessage(Player to, String title, String content) {
        SystemMessage m = new SystemMessage();
        m.id = String.valueOf(next("message"));
        m.player = to.id;
        m.title = title;
        m.content = content;
        m.date = new Date();
        systemMessages.add(m);
        return m;
    }

    boolean nickTaken(String nick) {
        for (Player p : players.values()) {
            if (p.nick.equalsIgnoreCase(nick)) {
                return true;
            }
        }
        return false;
    }

    String possibleNick(String nick) {
        for (int n = 2; ; n++) {
            String suffix = String.valueOf(n);
            String candidate = nick.substring(0, Math.min(nick.length(), NICK_LENGTH - suffix.length())) + suffix;
            if (!nickTaken(candidate)) {
                return candidate;
            }
        }
    }

    // ------------------------------------------------------------------ accounts

    /** The account the login parameters name, or null; a wrong password fails. */
    Account account(Map<String, String> p) {
        String token = p.get("facebookAccessToken");
        if (token != null) {
            String fbId = token.startsWith("fbtoken-") ? token.substring(8) : token;
            for (Account a : accounts) {
                if (fbId.equals(a.fbId)) {
                    return a;
                }
            }
            return null;
        }
        String login = p.get("login");
        for (Account a : accounts) {
            if (a.login != null && a.login.equalsIgnoreCase(String.valueOf(login))) {
                if (!a.password.equals(p.get("password"))) {
                    throw new Fail("login invalid");
                }
                return a;
            }
        }
        return null;
    }

    /** The account of the login parameters, made as a device account (password = SHA1 of the device id) if new. */
    Account deviceAccount(Map<String, String> p) {
        Account a = account(p);
        if (a == null) {
            String login = p.get("login");
            if (login == null || !sha("SHA-1", login).equals(p.get("password"))) {
                throw new Fail("login invalid");
            }
            a = new Account();
            a.login = login;
            a.password = p.get("password");
            accounts.add(a);
        }
        return a;
    }

    // ------------------------------------------------------------------ resources, people, points

    int store(Habitat h, int r) {
        if (r == 7) {
            return 1000000;
        }
        int s = 0;
        for (int pk : h.buildings) {
            if (intList(building(pk), "storeResourceArray").contains(r)) {
                s += i(building(pk).get("storeAmount"));
            }
        }
        return s;
    }

    /** The conquest point rates of the castle's buildings (resource id -> amount per point). */
    Map<Integer, Integer> conquestRates(Habitat h) {
        Map<Integer, Integer> rates = new TreeMap<>();
        for (int pk : h.buildings) {
            rates.putAll(intMap(building(pk), "conquestPointsRateDictionary"));
        }
        return rates;
    }

    int generate(Habitat h, int r) {
        int g = 0;
        for (int pk : h.buildings) {
            g += intMap(building(pk), "generateResourceDictionary").getOrDefault(r, 0);
        }
        return g;
    }

    /** What the client shows: stock grown by the hourly rate since lastUpdate, capped by the store. */
    int amount(Habitat h, int r, long t) {
        if (r == 4) {
            return peopleUsed(h);
        } else if (r == 7) {
            return h.player > 0 ? players.get(h.player).gold : 0;
        }
        int a = h.stock.getOrDefault(r, 0) + (int) (generate(h, r) * ((t - h.lastUpdate) / 3600000d));
        return Math.min(a, store(h, r));
    }

    void rebase(Habitat h, long t) {
        for (int r : resourceIds) {
            if (r != 4 && r != 7) {
                h.stock.put(r, amount(h, r, t));
            }
        }
        h.lastUpdate = t;
    }

    /** Adds (sign 1) or takes (sign -1) resources; taking more than there is fails. */
    void change(Habitat h, Map<Integer, Integer> resources, int sign, long t) {
        rebase(h, t);
        for (Map.Entry<Integer, Integer> e : resources.entrySet()) {
            if (sign < 0 && e.getKey() != 7 && amount(h, e.getKey(), t) < e.getValue()) {
                throw new Fail("Not enough resources available.");
            }
        }
        for (Map.Entry<Integer, Integer> e : resources.entrySet()) {
            int r = e.getKey();
            if (r == 7 && h.player > 0) {
                players.get(h.player).gold += sign * e.getValue();
            } else if (r != 4 && r != 7) {
                h.stock.put(r, Math.min(store(h, r), h.stock.getOrDefault(r, 0) + sign * e.getValue()));
            }
        }
    }

    int volume(NSDictionary def) {
        return def == null ? 0 : i(def.get("volumeAmount"));
    }

    int unitVolume(Map<Integer, Integer> unitAmounts) {
        int v = 0;
        for (Map.Entry<Integer, Integer> e : unitAmounts.entrySet()) {
            v += e.getValue() * volume(unitDefs.get(e.getKey()));
        }
        return v;
    }

    /** People in use: buildings, units belonging here (wherever they are), orders and missions. */
    int peopleUsed(Habitat h) {
        int used = 0;
        for (int pk : h.buildings) {
            used += volume(building(pk));
        }
        for (Order o : orders) {
            if (o.habitat == h.id && o.kind.equals("upgrade")) {
                used += volume(building(o.target)) - volume(buildingDefs.get(o.target - 1));
            } else if (o.habitat == h.id && o.kind.equals("unit")) {
                used += o.amount * volume(unit(o.target));
            } else if (o.habitat == h.id && o.kind.equals("mission")) {
                used += unitVolume(intMap(missionDefs.get(o.target), "unitConsumption"));
            }
        }
        for (Units u : units) {
            if (u.source == h.id) {
                used += u.amount * volume(unit(u.unitId));
            }
        }
        for (Transit t : transits.values()) {
            if ((t.type % 2 == 0 ? t.source : t.dest) == h.id) {
                used += unitVolume(t.units);
            }
        }
        return used;
    }

    int freePeople(Habitat h) {
        return store(h, 4) - peopleUsed(h);
    }

    /** A castle's points: the levels of its buildings (a new castle has 13, so its player gets the tutorial up to 20). */
    int points(Habitat h) {
        int p = 0;
        for (int pk : h.buildings) {
            p += i(building(pk).get("level"));
        }
        return p;
    }

    int points(Player p) {
        int sum = 0;
        for (int h : p.habitats) {
            sum += points(habitats.get(h));
        }
        return sum;
    }

    List<Player> playerRanking() {
        List<Player> list = new ArrayList<>(players.values());
        list.sort(Comparator.comparingInt((Player p) -> -points(p)).thenComparingInt(p -> p.id));
        return list;
    }

    int rank(Player p) {
        return playerRanking().indexOf(p) + 1;
    }

    int points(Alliance a) {
        int sum = 0;
        for (int m : a.members) {
            sum += points(players.get(m));
        }
        return sum;
    }

    List<Alliance> allianceRanking(boolean average) {
        List<Alliance> list = new ArrayList<>(alliances.values());
        list.sort(Comparator.comparingInt((Alliance a) -> -(average ? points(a) / Math.max(1, a.members.size()) : points(a)))
                .thenComparingInt(a -> a.id));
        return list;
    }

    // ------------------------------------------------------------------ units

    void addUnits(int habitat, int source, int battleType, int unitId, int amount) {
        if (amount <= 0) {
            return;
        }
        for (Units u : units) {
            if (u.habitat == habitat && u.source == source && u.battleType == battleType && u.unitId == unitId) {
                u.amount += amount;
                return;
            }
        }
        Units u = new Units();
        u.id = id("u");
        u.unitId = unitId;
        u.amount = amount;
        u.habitat = habitat;
        u.source = source;
        u.battleType = battleType;
        units.add(u);
    }

    void takeUnits(int habitat, int source, int battleType, Map<Integer, Integer> wanted) {
        for (Map.Entry<Integer, Integer> e : wanted.entrySet()) {
            int have = 0;
            for (Units u : units) {
                if (u.habitat == habitat && u.source == source && u.battleType == battleType && u.unitId == e.getKey()) {
                    have += u.amount;
                }
            }
            if (have < e.getValue()) {
                throw new Fail("Not enough unitDictionary.");
            }
        }
        for (Map.Entry<Integer, Integer> e : wanted.entrySet()) {
            for (Iterator<Units> it = units.iterator(); it.hasNext(); ) {
                Units u = it.next();
                if (u.habitat == habitat && u.source == source && u.battleType == battleType && u.unitId == e.getKey()) {
                    u.amount -= e.getValue();
                    if (u.amount <= 0) {
                        it.remove();
                    }
                }
            }
        }
    }

    Map<Integer, Integer> unitsAt(int habitat) {
        Map<Integer, Integer> sum = new TreeMap<>();
        for (Units u : units) {
            if (u.habitat == habitat) {
                sum.merge(u.unitId, u.amount, Integer::sum);
            }
        }
        return sum;
    }

    // ------------------------------------------------------------------ orders

    List<Order> orders(int habitat, String kind) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.habitat == habitat && o.kind.equals(kind)) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparingLong(o -> o.complete));
        return list;
    }

    Order order(String id) {
        for (Order o : orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        throw new Fail("Internal error.");
    }

    Order addOrder(String kind, Habitat h, int target, int amount, int seconds, boolean queued) {
        long start = now();
        if (queued) {
            for (Order o : orders(h.id, kind)) {
                start = Math.max(start, o.complete);
            }
        }
        Order o = new Order();
        o.id = id("o");
        o.kind = kind;
        o.habitat = h.id;
        o.target = target;
        o.amount = amount;
        o.duration = seconds;
        o.complete = start + seconds * 1000L;
        orders.add(o);
        return o;
    }

    /** Moves the completion of an order to the given time; queued orders after it move up as well. */
    void shorten(Order o, long complete) {
        long saved = o.complete - complete;
        if (o.kind.equals("upgrade") || o.kind.equals("unit")) {
            for (Order later : orders(o.habitat, o.kind)) {
                if (later.complete > o.complete) {
                    later.complete -= saved;
                }
            }
        }
        o.complete = complete;
    }

    void speedup(Order o) {
        long t = now();
        o.factor = 0.5;
        shorten(o, t + Math.max(0, o.complete - t) / 2);
    }

    void finish(Order o) {
        shorten(o, now());
        settle();
    }

    int speedupCost(Order o) {
        switch (o.kind) {
            case "upgrade":
                return i(building(o.target).get("buildSpeedupCost"));
            case "unit":
                return o.amount * i(unit(o.target).get("buildSpeedupCost"));
            case "mission":
                return i(missionDefs.get(o.target).get("buildSpeedupCost"));
            default:
                return i(knowledgeDefs.get(o.target).get("buildSpeedupCost"));
        }
    }

    void upgradeBuilding(Player me, Habitat h, int target, boolean paymentGranted) {
        NSDictionary b = building(target);
        List<Order> queue = orders(h.id, "upgrade");
        if (queue.size() >= dv("habitatBuildingUpgradeListBoundary")) {
            if (!paymentGranted) {
                throw new Fail("The building serverUpgrade list boundary was reached.");
            }
            pay(me, i(b.get("buildSpeedupCost")));
        }
        change(h, intMap(b, "buildResourceDictionary"), -1, now());
        addOrder("upgrade", h, target, 1, i(b.get("buildDuration")), true);
    }

    void recruit(Player me, Habitat h, int unitId, int amount, boolean paymentGranted) {
        NSDictionary u = unit(unitId);
        if (amount <= 0) {
            throw new Fail("Could not recruit unit.");
        }
        if (orders(h.id, "unit").size() >= dv("habitatUnitRecruitingListBoundary")) {
            if (!paymentGranted) {
                throw new Fail("Could not recruit unit.");
            }
            pay(me, amount * i(u.get("buildSpeedupCost")));
        }
        if (freePeople(h) < amount * volume(u)) {
            throw new Fail("Not enough resources available.");
        }
        Map<Integer, Integer> cost = new TreeMap<>();
        intMap(u, "buildResourceDictionary").forEach((r, a) -> cost.put(r, a * amount));
        change(h, cost, -1, now());
        addOrder("unit", h, unitId, amount, amount * i(u.get("buildDuration")), true);
    }

    /** How many of a unit the castle could recruit with its resources and free people. */
    int affordable(Habitat h, int unitId) {
        NSDictionary u = unit(unitId);
        int max = volume(u) > 0 ? freePeople(h) / volume(u) : 1000;
        for (Map.Entry<Integer, Integer> e : intMap(u, "buildResourceDictionary").entrySet()) {
            max = Math.min(max, amount(h, e.getKey(), now()) / e.getValue());
        }
        return Math.max(0, max);
    }

    void executeMission(Habitat h, int missionId) {
        NSDictionary m = missionDefs.get(missionId);
        if (m == null) {
            throw new Fail("No such mission.");
        }
        for (Order o : orders(h.id, "mission")) {
            if (o.target == missionId) {
                throw new Fail("Could not execute mission.");
            }
        }
        takeUnits(h.id, h.id, 0, intMap(m, "unitConsumption"));
        change(h, intMap(m, "resourceConsumption"), -1, now());
        addOrder("mission", h, missionId, 1, i(m.get("duration")), false);
    }

    void researchKnowledge(Habitat h, int knowledgeId) {
        NSDictionary k = knowledgeDefs.get(knowledgeId);
        if (k == null) {
            throw new Fail("No such knowledge.");
        }
        boolean running = false;
        for (Order o : orders(h.id, "knowledge")) {
            running |= o.target == knowledgeId;
        }
        if ((h.knowledge & (1 << knowledgeId)) != 0 || running) {
            throw new Fail("Could not research knowledge.");
        }
        change(h, intMap(k, "buildResourceDictionary"), -1, now());
        addOrder("knowledge", h, knowledgeId, 1, i(k.get("buildDuration")), false);
    }

    Order knowledgeOrder(Habitat h, int knowledgeId) {
        for (Order o : orders(h.id, "knowledge")) {
            if (o.target == knowledgeId) {
                return o;
            }
        }
        throw new Fail("Could not finish knowledge research.");
    }

    // ------------------------------------------------------------------ completing what is due

    /** Completes every order, buff, transit and battle round whose date has passed, oldest first. */
    void settle() {
        long t = now();
        while (true) {
            Order order = null;
            for (Order o : orders) {
                if (o.complete <= t && (order == null || o.complete < order.complete)) {
                    order = o;
                }
            }
            Transit transit = null;
            for (Transit tr : transits.values()) {
                if (tr.eta <= t && (transit == null || tr.eta < transit.eta)) {
                    transit = tr;
                }
            }
            Habitat siege = null;
            for (Habitat h : habitats.values()) {
                if (h.nextBattle > 0 && h.nextBattle <= t && (siege == null || h.nextBattle < siege.nextBattle)) {
                    siege = h;
                }
            }
            if (order == null && transit == null && siege == null) {
                break;
            }
            if (siege != null && (order == null || siege.nextBattle < order.complete) && (transit == null || siege.nextBattle < transit.eta)) {
                battle(siege, siege.nextBattle);
            } else if (transit == null || (order != null && order.complete <= transit.eta)) {
                orders.remove(order);
                complete(order);
            } else {
                transits.remove(transit.id);
                arrive(transit);
            }
        }
        for (Habitat h : habitats.values()) {
            h.buffs.values().removeIf(d -> d.getTime() <= t);
        }
    }

    void complete(Order o) {
        Habitat h = habitats.get(o.habitat);
        if (h == null) {
            return;
        }
        rebase(h, o.complete);
        switch (o.kind) {
            case "upgrade":
                for (int n = 0; n < h.buildings.size(); n++) {
                    if (base(h.buildings.get(n)) == base(o.target)) {
                        h.buildings.set(n, o.target);
                    }
                }
                break;
            case "unit":
                addUnits(h.id, h.id, 0, o.target, o.amount);
                break;
            case "mission": {
                NSDictionary m = missionDefs.get(o.target);
                Map<Integer, Integer> back = intMap(m, "unitProduction"), found = intMap(m, "resourceProduction");
                back.forEach((u, a) -> addUnits(h.id, h.id, 0, u, a));
                change(h, found, 1, o.complete);
                report(h.player, 2, h.id, o.complete, dict("missionId", o.target, "unitProduction", back,
                        "resourceProduction", found));
                break;
            }
            default:
                h.knowledge |= 1 << o.target;
                report(h.player, 3, h.id, o.complete, dict("knowledgeId", o.target));
        }
    }

    /** Makes a report for the player, unless the player's report setup switches its type off. */
    void report(int player, int type, int habitat, long at, NSDictionary content) {
        if (player <= 0 || (REPORT_SETTINGS & 1 << type) != 0 && (players.get(player).reportSetup & 1 << type) == 0) {
            return;
        }
        Report r = new Report();
        r.id = next("report");
        r.player = player;
        r.type = type;
        r.habitat = habitat;
        r.date = new Date(at);
        r.content = content;
        reports.add(r);
    }

    NSDictionary reportHabitat(Habitat h) {
        return dict("id", h.id, "name", h.name, "mapX", h.x, "mapY", h.y);
    }

    // ------------------------------------------------------------------ transits

    static int distance(Habitat a, Habitat b) {
        float ax = a.y % 2 != 0 ? a.x + 0.5f : a.x, bx = b.y % 2 != 0 ? b.x + 0.5f : b.x;
        float dx = Math.abs(ax - bx), dy = Math.abs(a.y - b.y);
        return Math.max(1, (int) (0.5f * dy >= dx ? dy : 0.5f * dy + dx));
    }

    int slowest(Map<Integer, Integer> unitAmounts) {
        int slowest = 0, seconds = -1;
        for (int u : unitAmounts.keySet()) {
            if (i(unit(u).get("secondsPerField")) > seconds) {
                seconds = i(unit(u).get("secondsPerField"));
                slowest = u;
            }
        }
        return slowest;
    }

    Transit transit(int type, Habitat from, Habitat to, Map<Integer, Integer> unitAmounts, Map<Integer, Integer> res, long start) {
        Transit t = new Transit();
        t.id = id("t");
        t.type = type;
        t.source = from.id;
        t.dest = to.id;
        t.units.putAll(unitAmounts);
        t.resources.putAll(res);
        int perField = unitAmounts.isEmpty() ? dv("spyAttackSecondsPerField") : i(unit(slowest(unitAmounts)).get("secondsPerField"));
        t.eta = start + 1000L * distance(from, to) * perField;
        transits.put(t.id, t);
        return t;
    }

    Transit transitById(String id) {
        Transit t = transits.get(id);
        if (t == null) {
            throw new Fail("No such transit.");
        }
        return t;
    }

    int capacity(Map<Integer, Integer> unitAmounts) {
        int c = 0;
        for (Map.Entry<Integer, Integer> e : unitAmounts.entrySet()) {
            c += e.getValue() * i(unit(e.getKey()).get("storeAmount"));
        }
        return c;
    }

    /** startTransit: support (0), attack (2), transport (4); a recall when the units stand at a castle of another player. */
    void startTransit(Player me, Map<String, String> p) {
        Habitat from = habitats.get(Integer.parseInt(p.get("sourceHabitatID")));
        Habitat to = habitats.get(Integer.parseInt(p.get("destinationHabitatID")));
        if (from == null || to == null) {
            throw new Fail("No such habitat.");
        }
        int type = Integer.parseInt(p.get("transitType"));
        Map<Integer, Integer> unitAmounts = Plists.intMap(p.get("unitDictionary"));
        Map<Integer, Integer> res = Plists.intMap(p.get("resourceDictionary"));
        if (unitAmounts.isEmpty()) {
            throw new Fail("No units were assigned.");
        }
        if (from.player != me.id || (type != 0 && type != 2 && type != 4)) {
            // recall: my units stationed at "from", sent home to "to"
            int battleType = type == 2 ? 2 : 1;
            takeUnits(from.id, to.id, battleType, unitAmounts);
            transit(battleType == 2 ? 3 : 1, from, to, unitAmounts, Collections.emptyMap(), now());
            return;
        }
        if (type == 4 && capacity(unitAmounts) < res.values().stream().mapToInt(Integer::intValue).sum()) {
            throw new Fail("Insuffient Capacity");
        }
        takeUnits(from.id, from.id, 0, unitAmounts);
        change(from, res, -1, now());
        transit(type, from, to, unitAmounts, res, now());
    }

    /** Joins a running transit: same type and destination, arriving with it. */
    void synchronizeTransit(Player me, Map<String, String> p) {
        Transit other = transitById(p.get("transitID"));
        Habitat from = own(me, p.get("sourceHabitatID") != null ? p.get("sourceHabitatID") : String.valueOf(me.habitats.get(0)));
        Habitat to = habitats.get(other.dest);
        Map<Integer, Integer> unitAmounts = Plists.intMap(p.get("unitDictionary"));
        Map<Integer, Integer> res = Plists.intMap(p.get("resourceDictionary"));
        if (unitAmounts.isEmpty()) {
            throw new Fail("No units were assigned.");
        }
        takeUnits(from.id, from.id, 0, unitAmounts);
        change(from, res, -1, now());
        Transit t = transit(other.type, from, to, unitAmounts, res, now());
        if (t.eta > other.eta) {
            transits.remove(t.id);
            addBack(from, unitAmounts, res);
            throw new Fail("Troops are too slow to arrive with selected transit");
        }
        t.eta = other.eta;
    }

    void addBack(Habitat h, Map<Integer, Integer> unitAmounts, Map<Integer, Integer> res) {
        unitAmounts.forEach((u, a) -> addUnits(h.id, h.id, 0, u, a));
        change(h, res, 1, now());
    }

    void startSpy(Habitat from, Habitat to, int copper) {
        if (copper <= 0) {
            throw new Fail("You need copper to send a spy!");
        }
        Map<Integer, Integer> res = new TreeMap<>();
        res.put(5, copper);
        change(from, res, -1, now());
        transit(6, from, to, Collections.emptyMap(), res, now());
    }

    void arrive(Transit t) {
        Habitat from = habitats.get(t.source), to = habitats.get(t.dest);
        NSDictionary content = dict("transitType", t.type, "sourceHabitat", reportHabitat(from),
                "destinationHabitat", reportHabitat(to), "unitDictionary", t.units, "resourceDictionary", t.resources,
                "impactDate", new Date(t.eta));
        switch (t.type) {
            case 0:
                t.units.forEach((u, a) -> addUnits(to.id, from.id, 1, u, a));
                change(to, t.resources, 1, t.eta);
                report(from.player, 6, from.id, t.eta, content);
                if (to.player != from.player) {
                    report(to.player, 15, to.id, t.eta, content);
                }
                break;
            case 2:
                // the attackers stand at the castle and fight on arrival, together with those besieging it
                t.units.forEach((u, a) -> addUnits(to.id, from.id, 2, u, a));
                to.nextBattle = t.eta;
                break;
            case 4:
                change(to, t.resources, 1, t.eta);
                transit(5, to, from, t.units, Collections.emptyMap(), t.eta);
                report(from.player, 6, from.id, t.eta, content);
                if (to.player != from.player) {
                    report(to.player, 14, to.id, t.eta, content);
                }
                break;
            case 6: {
                Map<Integer, Integer> seen = new TreeMap<>(), buildings = new TreeMap<>();
                for (int r = 1; r <= 3; r++) {
                    seen.put(r, amount(to, r, t.eta));
                }
                for (int pk : to.buildings) {
                    buildings.put(pk, i(building(pk).get("level")));
                }
                content.put("successful", Plists.ns(true));
                content.put("copperAmount", Plists.ns(t.resources.getOrDefault(5, 0)));
                content.put("unitDictionary", Plists.ns(unitsAt(to.id)));
                content.put("resourceDictionary", Plists.ns(seen));
                content.put("buildings", Plists.ns(buildings));
                report(from.player, 7, from.id, t.eta, content);
                break;
            }
            default:
                // a return: the units are back home with what they carry
                t.units.forEach((u, a) -> addUnits(to.id, to.id, 0, u, a));
                change(to, t.resources, 1, t.eta);
        }
    }

    double strength(int unitId, String which) {
        NSDictionary u = unit(unitId);
        NSObject values = ((NSDictionary) u.get("battleValueDictionary")).get(u.get("corps").toString());
        return values == null ? 0 : Plists.d(((NSDictionary) values).get(which));
    }

    NSDictionary party(Habitat h, int battleType, Map<Integer, Integer> unitAmounts, Map<Integer, Integer> losses) {
        return dict("habitatDictionary", reportHabitat(h), "battleType", battleType, "unitDictionary", unitAmounts,
                "lossDictionary", losses);
    }

    boolean silverIsGlobal() {
        return "YES".equals(String.valueOf(((NSDictionary) defaultValues.get("battleSystemValues")).get("silverIsGlobal")));
    }

    /**
     * A battle round at a castle: the attackers standing there (battle type 2) against the units defending it. Each side
     * loses the share of its units that half the other side's strength is of its own (rounded; all at twice its
     * strength), so the weaker side loses some of each unit every round. Both sides keeping units make a siege, fought again BATTLE_ROUND_SECONDS later. With no defenders left,
     * the first attacking party that carries the units needed for conquest (and, where silver is global, has the
     * conquest points the client asks: its castles x conquerHabitatMultiplier, which it spends) takes the castle; every
     * party goes home with its survivors and loot.
     */
    void battle(Habitat to, long at) {
        double off = 0, def = 0;
        for (Units u : units) {
            if (u.habitat == to.id) {
                if (u.battleType == 2) {
                    off += u.amount * strength(u.unitId, "offense");
                } else {
                    def += u.amount * strength(u.unitId, "defense");
                }
            }
        }
        // by party (the attackers' source castles, the defenders under the castle's id): survivors and losses
        Map<Integer, Map<Integer, Integer>> left = new LinkedHashMap<>(), lost = new LinkedHashMap<>();
        Map<Integer, Integer> offLeft = new TreeMap<>(), offLost = new TreeMap<>();
        left.put(to.id, new TreeMap<>());
        lost.put(to.id, new TreeMap<>());
        for (Iterator<Units> it = units.iterator(); it.hasNext(); ) {
            Units u = it.next();
            if (u.habitat == to.id) {
                boolean attacking = u.battleType == 2;
                int party = attacking ? u.source : to.id, loss = (int) Math.round(u.amount * Math.min(1, attacking ? def / (2 * off) : off / (2 * def)));
                u.amount -= loss;
                left.computeIfAbsent(party, k -> new TreeMap<>()).merge(u.unitId, u.amount, Integer::sum);
                lost.computeIfAbsent(party, k -> new TreeMap<>()).merge(u.unitId, loss, Integer::sum);
                if (attacking) {
                    offLeft.merge(u.unitId, u.amount, Integer::sum);
                    offLost.merge(u.unitId, loss, Integer::sum);
                }
                if (u.amount <= 0) {
                    it.remove();
                }
            }
        }
        left.values().forEach(m -> m.values().removeIf(a -> a <= 0));
        lost.values().forEach(m -> m.values().removeIf(a -> a <= 0));
        offLeft.values().removeIf(a -> a <= 0);
        offLost.values().removeIf(a -> a <= 0);
        List<Integer> attackers = new ArrayList<>(left.keySet());
        attackers.remove((Integer) to.id);
        boolean won = left.get(to.id).isEmpty(), siege = !won && !offLeft.isEmpty();
        to.nextBattle = siege ? at + 1000L * BATTLE_ROUND_SECONDS : 0;
        if (!siege) {
            alliances.values().forEach(a -> a.clashHabitats.remove((Integer) to.id));
        }
        if (attackers.isEmpty()) {
            return;
        }
        Map<Integer, NSDictionary> parties = new TreeMap<>();
        attackers.forEach(s -> parties.put(s, party(habitats.get(s), 2, left.get(s), lost.get(s))));
        parties.put(to.id, party(to, 0, left.get(to.id), lost.get(to.id)));
        Habitat first = habitats.get(attackers.get(0));
        report(to.player, 8, to.id, at, dict("battleType", 0, "successful", !won, "unitDictionary", left.get(to.id),
                "lossDictionary", lost.get(to.id), "sourceHabitat", reportHabitat(first), "destinationHabitat", reportHabitat(to),
                "offenderUnitDictionary", party(first, 2, offLeft, offLost), "battlePartyDictionary", parties));
        Player conqueror = null;
        Habitat from = first;
        for (int s : attackers) {
            Habitat h = habitats.get(s);
            Map<Integer, Integer> loot = new TreeMap<>();
            if (won) {
                for (int r = 1; r <= 3; r++) {
                    loot.put(r, Math.min(capacity(left.get(s)) / 3, amount(to, r, at)));
                }
                change(to, loot, -1, at);
            }
            report(h.player, 8, s, at, dict("battleType", 2, "successful", won, "unitDictionary", left.get(s),
                    "lossDictionary", lost.get(s), "resourceDictionary", loot, "sourceHabitat", reportHabitat(h),
                    "destinationHabitat", reportHabitat(to), "ownOffenderUnitDictionary", Collections.singletonMap(s, parties.get(s)),
                    "defenderUnitDictionary", Collections.singletonMap(to.id, parties.get(to.id))));
            Player p = players.get(h.player);
            int needed = p == null ? 0 : p.habitats.size() * dv("conquerHabitatMultiplier");
            if (won && conqueror == null && p != null && p.id != to.player && left.get(s).keySet().containsAll(intList(defaultValues, "unitsNeededForConquest"))
                    && (!silverIsGlobal() || p.conquestPoints >= needed)) {
                conqueror = p;
                from = h;
                p.conquestPoints -= silverIsGlobal() ? needed : 0;
            }
            if (won && !left.get(s).isEmpty()) {
                transit(3, to, h, left.get(s), loot, at);
            }
        }
        if (won) {
            units.removeIf(u -> u.habitat == to.id && u.battleType == 2);
        }
        if (conqueror != null) {
            // the conquest report (the castle under its new name), to the conqueror and to the castle's former owner
            int loser = to.player;
            orders.removeIf(o -> o.habitat == to.id);
            give(to, conqueror);
            NSDictionary content = dict("sourceHabitat", reportHabitat(from), "destinationHabitat", reportHabitat(to), "successful", true);
            report(loser, 11, to.id, at, content);
            report(conqueror.id, 11, to.id, at, content);
        }
    }

    /** A castle under siege where the player defends (his castle) or attacks (his units stand there). */
    Habitat siege(Player me, String habitatId) {
        Habitat h = habitats.get(habitatId == null ? -1 : Integer.parseInt(habitatId));
        boolean mine = h != null && h.player == me.id;
        for (Units u : units) {
            mine |= h != null && u.habitat == h.id && u.battleType == 2 && habitats.get(u.source).player == me.id;
        }
        if (!mine || h.nextBattle == 0) {
            throw new Fail("No battle at this habitat.");
        }
        return h;
    }

    // ------------------------------------------------------------------ alliances

    Alliance alliance(String id) {
        Alliance a = alliances.get(id == null ? -1 : Integer.parseInt(id));
        if (a == null) {
            throw new Fail("Alliance doesn't exist.");
        }
        return a;
    }

    Alliance myAlliance(Player me) {
        Alliance a = alliances.get(me.alliance);
        if (a == null) {
            throw new Fail("Player -> Alliance doesn't match.");
        }
        return a;
    }

    Player player(String id) {
        Player p = players.get(id == null ? -1 : Integer.parseInt(id));
        if (p == null) {
            throw new Fail("Player doesn't exist.");
        }
        return p;
    }

    void allianceReport(Alliance a, int type, Player sending, Player receiving, NSDictionary variables) {
        a.reports.add(0, dict("id", next("allianceReport"), "type", type, "alliance", a.id, "sendingPlayer", sending == null ? -1 : sending.id,
                "receivingPlayer", receiving == null ? -1 : receiving.id, "date", new Date(), "variables", variables));
    }

    void join(Player p, Alliance a) {
        leave(p);
        a.members.add(p.id);
        a.invited.remove(p.id);
        p.invitations.remove(a.id);
        p.alliance = a.id;
        p.permission = 0;
    }

    void leave(Player p) {
        Alliance old = alliances.get(p.alliance);
        p.alliance = -1;
        p.permission = -1;
        if (old != null) {
            old.members.remove((Integer) p.id);
            if (old.members.isEmpty()) {
                disband(old);
            }
        }
    }

    void disband(Alliance a) {
        for (int m : new ArrayList<>(a.members)) {
            players.get(m).alliance = -1;
            players.get(m).permission = -1;
        }
        for (Player p : players.values()) {
            p.invitations.remove(a.id);
        }
        for (Alliance other : alliances.values()) {
            other.diplomacy.remove(a.id);
        }
        threads.removeIf(t -> t.alliance == a.id);
        sharings.removeIf(s -> s.source == a.id || s.dest == a.id);
        alliances.remove(a.id);
    }

    NSDictionary allianceRanking(Alliance a) {
        int points = points(a);
        return dict("id", a.id, "name", a.name, "points", points, "rank", allianceRanking(false).indexOf(a) + 1,
                "pointsAverage", points / Math.max(1, a.members.size()), "rankAverage", allianceRanking(true).indexOf(a) + 1);
    }

    // ------------------------------------------------------------------ trackable events

    /**
     * Answers the player's events: start takes event names (the event is then tracked), skip, abandon and acknowledge
     * take tracked ids (acknowledge only once completed). A tutorial event abandoned is completed without success; one
     * skipped or acknowledged is followed by the tutorial's next one unless it failed, which ends the tutorial.
     * Returns false for what cannot be done.
     */
    boolean answerEvent(Player me, String action, String key) {
        if (action.equals("start")) {
            if (!events.containsKey(key) || !me.answeredEvents.add(key)) {
                return false;
            }
            track(me, events.get(key));
            return true;
        }
        Tracking t = me.tracking.get(key);
        if (t == null || action.equals("acknowledge") && t.completedAt == null) {
            return false;
        }
        int step = tutorial.indexOf(t.definition);
        if (action.equals("abandon") && step >= 0) {
            t.completedAt = new Date();
            return true;
        }
        me.tracking.remove(key);
        if (step >= 0 && step + 1 < tutorial.size() && (t.completedAt == null || t.success)) {
            track(me, tutorial.get(step + 1));
        }
        return true;
    }

    void track(Player me, NSDictionary definition) {
        Tracking t = new Tracking();
        t.id = id("event");
        t.name = definition.get("eventName").toString();
        t.definition = definition;
        me.tracking.put(t.id, t);
    }

    /**
     * Completes (with success) the player's tracked events whose conditions hold - all of them with requiresAllConditions,
     * else any - and gives him their resource rewards ("Resource.<identifier>") in his first castle.
     */
    void fulfil(Player me) {
        for (Tracking t : me.tracking.values()) {
            NSObject[] conditions = t.definition.containsKey("conditions") ? ((NSArray) t.definition.get("conditions")).getArray() : new NSObject[0];
            int held = 0;
            for (NSObject c : conditions) {
                held += holds(me, (NSDictionary) c) ? 1 : 0;
            }
            boolean all = t.definition.containsKey("requiresAllConditions") && ((NSNumber) t.definition.get("requiresAllConditions")).boolValue();
            if (t.completedAt == null && (all ? held == conditions.length : held > 0)) {
                t.completedAt = new Date();
                t.success = true;
                NSDictionary rewards = (NSDictionary) t.definition.get("rewards");
                Map<Integer, Integer> gained = new TreeMap<>();
                for (NSObject r : ((NSArray) defs.get("Resource")).getArray()) {
                    NSObject amount = rewards == null ? null : rewards.get("Resource." + ((NSDictionary) r).get("identifier"));
                    if (amount != null) {
                        gained.put(i(((NSDictionary) r).get("primaryKey")), i(amount));
                    }
                }
                if (!me.habitats.isEmpty()) {
                    change(habitats.get(me.habitats.get(0)), gained, 1, now());
                }
            }
        }
    }

    /**
     * Whether an event's condition {identifier, value, comparison} holds for the player. The identifier names what is
     * compared with the value: "building.<base identifier>" the highest level of that building in his castles,
     * "registered" 1 once his account has an e-mail login or a Facebook id, "renamed" 1 once he renamed a castle; any
     * other (such as "never") never holds. The comparison is made of "<", "=" and ">".
     */
    boolean holds(Player me, NSDictionary condition) {
        Integer actual = actual(me, condition.get("identifier").toString());
        if (actual == null) {
            return false;
        }
        int diff = Integer.compare(actual, i(condition.get("value")));
        return condition.get("comparison").toString().contains(diff < 0 ? "<" : diff > 0 ? ">" : "=");
    }

    /** The player's value of a condition's identifier (see holds), or null for an identifier that never holds. */
    Integer actual(Player me, String identifier) {
        String[] what = identifier.split("\\.", 3);
        int actual = 0;
        if (what[0].equals("building")) {
            for (int h : me.habitats) {
                for (int pk : habitats.get(h).buildings) {
                    if (building(pk).get("identifier").toString().split("/")[0].equals(what[1])) {
                        actual = Math.max(actual, i(building(pk).get("level")));
                    }
                }
            }
        } else if (what[0].equals("registered")) {
            for (Account a : accounts) {
                if (Integer.valueOf(me.id).equals(a.players.get(this)) && (a.fbId != null || a.login.contains("@"))) {
                    actual = 1;
                }
            }
        } else if (what[0].equals("renamed")) {
            actual = me.renamed ? 1 : 0;
        } else {
            return null;
        }
        return actual;
    }

    // ------------------------------------------------------------------ answers

    NSDictionary publicPlayer(Player p) {
        return dict("id", p.id, "nick", p.nick, "points", points(p), "rank", rank(p), "alliance", p.alliance,
                "alliancePermission", p.permission, "isOnVacation", p.vacationStart != null, "habitatArray", p.habitats);
    }

    NSDictionary privatePlayer(Player p) {
        List<String> invitations = new ArrayList<>();
        for (int a : p.invitations) {
            invitations.add(String.valueOf(a));
        }
        NSDictionary d = publicPlayer(p);
        d.putAll(dict("gold", p.gold, "conquestPoints", p.conquestPoints, "conquestPointDictionary", Collections.emptyMap(),
                "conquerResourceAmountDictionary", Collections.singletonMap(6, p.habitats.size() * dv("conquerHabitatMultiplier")),
                "remainingVacationHours", p.vacationHours,
                "reportSetup", p.reportSetup, "lastReadForumDate", p.lastReadForum, "lastReadReportDate", p.lastReadReports,
                "vacationStartDate", p.vacationStart, "nextLegalFreeHabitatPurchaseDate", p.nextFreeCastle,
                "allianceInvitationArray", invitations));
        return d;
    }

    NSDictionary publicHabitat(Habitat h) {
        return dict("id", h.id, "name", h.name, "player", h.player > 0 ? h.player : null, "mapX", h.x, "mapY", h.y,
                "points", points(h), "nextBattleDate", h.nextBattle > 0 ? new Date(h.nextBattle) : null);
    }

    NSDictionary privateHabitat(Habitat h) {
        long t = now();
        List<String> local = new ArrayList<>(), remote = new ArrayList<>(), transitIds = new ArrayList<>(), buffIds = new ArrayList<>();
        for (Units u : units) {
            if (u.habitat == h.id) {
                local.add(u.id);
            } else if (u.source == h.id) {
                remote.add(u.id);
            }
        }
        Date nextArrival = null;
        for (Transit tr : transits.values()) {
            if (tr.source == h.id || tr.dest == h.id) {
                transitIds.add(tr.id);
            }
            if (tr.dest == h.id && (nextArrival == null || tr.eta < nextArrival.getTime())) {
                nextArrival = new Date(tr.eta);
            }
        }
        for (int b : h.buffs.keySet()) {
            buffIds.add("b" + h.id + "_" + b);
        }
        Map<Integer, NSDictionary> res = new TreeMap<>();
        for (int r : resourceIds) {
            res.put(r, dict("resourceId", r, "amount", r == 4 || r == 7 ? amount(h, r, t) : h.stock.getOrDefault(r, 0),
                    "storeAmount", store(h, r), "generateAmount", generate(h, r), "lastUpdate", new Date(h.lastUpdate)));
        }
        NSDictionary d = publicHabitat(h);
        d.putAll(dict("habitatBuildingKeyArray", h.buildings, "habitatResourceDictionary", res, "knowledgeBitmap", h.knowledge,
                "localHabitatUnitArray", local, "remoteHabitatUnitArray", remote,
                "habitatBuildingUpgradeArray", ids(orders(h.id, "upgrade")), "habitatUnitOrderArray", ids(orders(h.id, "unit")),
                "habitatMissionArray", ids(orders(h.id, "mission")), "habitatKnowledgeOrderArray", ids(orders(h.id, "knowledge")),
                "habitatTransitArray", transitIds, "transitCount", transitIds.size(), "habitatBuffArray", buffIds,
                "creationDate", h.created, "nextLegalRestockDate", h.nextRestock, "nextTransitArrivalDate", nextArrival));
        return d;
    }

    static List<String> ids(List<Order> list) {
        List<String> ids = new ArrayList<>();
        for (Order o : list) {
            ids.add(o.id);
        }
        return ids;
    }

    NSDictionary orderDict(Order o) {
        NSDictionary d = dict("id", o.id, "complete", new Date(o.complete), "durationFactor", o.factor,
                "durationInSeconds", o.duration);
        switch (o.kind) {
            case "upgrade":
                d.put("buildingTargetID", Plists.ns(o.target));
                break;
            case "unit":
                int perUnit = o.duration / Math.max(1, o.amount);
                d.putAll(dict("unitId", o.target, "orderAmount", o.amount, "durationPerUnitInSeconds", perUnit,
                        "nextUnitComplete", new Date(o.complete - (o.amount - 1) * (long) (perUnit * o.factor * 1000))));
                break;
            case "mission":
                d.put("missionId", Plists.ns(o.target));
                break;
            default:
                d.put("knowledgeId", Plists.ns(o.target));
        }
        return d;
    }

    NSDictionary allianceDict(Alliance a, boolean own) {
        int points = points(a);
        NSDictionary d = dict("id", a.id, "name", a.name, "descriptionText", a.description, "points", points,
                "rank", allianceRanking(false).indexOf(a) + 1, "pointsAverage", points / Math.max(1, a.members.size()),
                "rankAverage", allianceRanking(true).indexOf(a) + 1, "playerArray", a.members);
        if (own) {
            List<String> invited = new ArrayList<>(), diplomacy = new ArrayList<>(), reportIds = new ArrayList<>(),
                    sharedFrom = new ArrayList<>(), sharedTo = new ArrayList<>();
            a.invited.forEach(p -> invited.add(String.valueOf(p)));
            a.diplomacy.keySet().forEach(other -> diplomacy.add("d" + a.id + "_" + other));
            a.reports.forEach(r -> reportIds.add(r.get("id").toString()));
            for (Sharing s : sharings) {
                if (s.source == a.id) {
                    sharedFrom.add(s.id);
                } else if (s.dest == a.id) {
                    sharedTo.add(s.id);
                }
            }
            int count = 0;
            for (ForumThread t : threads) {
                count += t.alliance == a.id ? 1 : 0;
            }
            d.putAll(dict("countForumThreads", count, "invitedPlayerArray", invited, "diplomacyToArray", diplomacy,
                    "allianceReportArray", reportIds, "allianceSharingSourceArray", sharedFrom,
                    "allianceSharingDestinationArray", sharedTo, "habitatReservationArray", new ArrayList<>(visibleReservations(a).keySet()),
                    "settingDurationOfPlayerHabitatReservation", a.resDuration,
                    "settingNumberOfPlayerHabitatReservation", a.resNumber,
                    "postedClashBattleHabitatPrimaryKeysArray", a.clashHabitats,
                    "postedClashTransitPrimaryKeysArray", a.clashTransits));
        }
        return d;
    }

    /** Reservations made by members of the alliance or of alliances sharing theirs with it. */
    Map<Integer, Reservation> visibleReservations(Alliance a) {
        Set<Integer> allianceIds = new LinkedHashSet<>();
        allianceIds.add(a.id);
        for (Sharing s : sharings) {
            if (s.accepted && (s.source == a.id || s.dest == a.id)) {
                allianceIds.add(s.source == a.id ? s.dest : s.source);
            }
        }
        Map<Integer, Reservation> visible = new TreeMap<>();
        for (Reservation r : reservations.values()) {
            if (allianceIds.contains(players.get(r.player).alliance)) {
                visible.put(r.id, r);
            }
        }
        return visible;
    }

    int unreadDiscussions(Player me) {
        int n = 0;
        for (Discussion d : discussions) {
            if (d.members.contains(me.id) && !d.entries.isEmpty()
                    && (d.read.get(me.id) == null || lastEntry(d).after(d.read.get(me.id)))) {
                n++;
            }
        }
        for (SystemMessage m : systemMessages) {
            n += m.player == me.id && m.read == null ? 1 : 0;
        }
        return n;
    }

    static Date lastEntry(Discussion d) {
        return d.entries.get(d.entries.size() - 1).date;
    }

    List<Report> reports(Player me) {
        List<Report> mine = new ArrayList<>();
        for (Report r : reports) {
            if (r.player == me.id) {
                mine.add(r);
            }
        }
        return mine;
    }

    Date lastMessage(ForumThread t) {
        return t.messages.isEmpty() ? new Date(0) : t.messages.get(t.messages.size() - 1).date;
    }

    /**
     * The answer every world request gets: the own player and castles with everything they
     * reference, plus all other players, castles and alliances (the world is small).
     */
    NSDictionary answer(Player me) {
        long t = now();
        List<NSDictionary> playerList = new ArrayList<>(), habitatList = new ArrayList<>(), allianceList = new ArrayList<>(),
                unitList = new ArrayList<>(), upgrades = new ArrayList<>(), unitOrders = new ArrayList<>(),
                missions = new ArrayList<>(), knowledgeOrders = new ArrayList<>(), buffs = new ArrayList<>(),
                transitList = new ArrayList<>(), diplomacy = new ArrayList<>(), sharingList = new ArrayList<>(),
                reservationList = new ArrayList<>();
        playerList.add(privatePlayer(me));
        for (Player p : players.values()) {
            if (p != me) {
                playerList.add(publicPlayer(p));
            }
        }
        for (Habitat h : habitats.values()) {
            habitatList.add(h.player == me.id ? privateHabitat(h) : publicHabitat(h));
        }
        for (Units u : units) {
            Habitat at = habitats.get(u.habitat), from = habitats.get(u.source);
            if (at.player == me.id || from.player == me.id) {
                unitList.add(dict("id", u.id, "unitId", u.unitId, "amount", u.amount, "habitat", u.habitat,
                        "sourceHabitat", u.source, "battleType", u.battleType));
            }
        }
        for (Order o : orders) {
            if (habitats.get(o.habitat).player == me.id) {
                (o.kind.equals("upgrade") ? upgrades : o.kind.equals("unit") ? unitOrders
                        : o.kind.equals("mission") ? missions : knowledgeOrders).add(orderDict(o));
            }
        }
        for (int h : me.habitats) {
            habitats.get(h).buffs.forEach((b, until) -> buffs.add(dict("id", "b" + h + "_" + b, "buffId", b,
                    "identityName", buffDefs.get(b).get("identifier").toString(), "expirationDate", until)));
        }
        List<Integer> underAttack = new ArrayList<>();
        for (Transit tr : transits.values()) {
            if (habitats.get(tr.source).player == me.id || habitats.get(tr.dest).player == me.id) {
                transitList.add(transitDict(tr));
            }
            if (tr.type == 2 && habitats.get(tr.dest).player == me.id && !underAttack.contains(tr.dest)) {
                underAttack.add(tr.dest);
            }
        }
        boolean omitTransits = transitList.size() > TRANSIT_LIMIT;
        for (Alliance a : alliances.values()) {
            allianceList.add(allianceDict(a, a.id == me.alliance));
        }
        Alliance mine = alliances.get(me.alliance);
        if (mine != null) {
            mine.diplomacy.forEach((other, value) -> diplomacy.add(dict("id", "d" + mine.id + "_" + other,
                    "relationship", value, "targetAlliance", other)));
            for (Sharing s : sharings) {
                if (s.source == mine.id || s.dest == mine.id) {
                    sharingList.add(dict("id", s.id, "sourceAlliance", s.source, "destinationAlliance", s.dest,
                            "type", s.type, "accepted", s.accepted));
                }
            }
            for (Reservation r : visibleReservations(mine).values()) {
                reservationList.add(dict("id", r.id, "player", r.player, "habitat", r.habitat, "status", r.status,
                        "reservationDate", r.date, "expirationDate", r.expiration, "hasClash", false));
            }
        }
        List<String> unreadThreads = new ArrayList<>();
        for (ForumThread th : threads) {
            Date read = me.threadRead.get(th.id);
            if (th.alliance == me.alliance && (read == null || lastMessage(th).after(read))) {
                unreadThreads.add(th.id);
            }
        }
        int unreadReports = 0;
        for (Report r : reports(me)) {
            unreadReports += me.lastReadReports == null || r.date.after(me.lastReadReports) ? 1 : 0;
        }
        List<NSDictionary> pending = new ArrayList<>(), tracked = new ArrayList<>();
        fulfil(me);
        boolean eventTracking = ((NSNumber) defaultValues.get("featureEventTracking")).boolValue();
        if (eventTracking || ((NSNumber) defaultValues.get("featureServerTrackedTutorial")).boolValue()) {
            for (NSDictionary e : events.values()) {
                if (eventTracking && !me.answeredEvents.contains(e.get("eventName").toString())) {
                    // a definition is sent with its name as its id
                    NSDictionary d = new NSDictionary();
                    d.putAll(e);
                    d.put("id", e.get("eventName"));
                    pending.add(d);
                }
            }
            for (Tracking tr : me.tracking.values()) {
                NSDictionary d = new NSDictionary();
                d.putAll(tr.definition);
                // the player's progress: his value of each condition's identifier
                Map<String, Integer> progress = new TreeMap<>();
                for (NSObject c : tr.definition.containsKey("conditions") ? ((NSArray) tr.definition.get("conditions")).getArray() : new NSObject[0]) {
                    String identifier = ((NSDictionary) c).get("identifier").toString();
                    progress.put(identifier, actual(me, identifier));
                }
                d.putAll(dict("id", tr.id, "completedAt", tr.completedAt, "success", tr.success, "remainingConditions", progress));
                tracked.add(d);
            }
            List<String> names = new ArrayList<>();
            pending.forEach(e -> names.add(e.get("eventName").toString()));
            playerList.get(0).putAll(dict("pendingEventArray", names, "trackingEventArray", new ArrayList<>(me.tracking.keySet())));
        }
        NSDictionary data = dict("Player", playerList, "Habitat", habitatList, "Alliance", allianceList,
                "HabitatUnit", unitList, "HabitatBuildingUpgrade", upgrades, "HabitatUnitOrder", unitOrders,
                "HabitatMission", missions, "HabitatKnowledgeOrder", knowledgeOrders, "HabitatBuff", buffs,
                "Transit", omitTransits ? null : transitList, "Diplomacy", diplomacy, "AllianceSharing", sharingList,
                "HabitatReservation", reservationList);
        if (playerList.get(0).containsKey("pendingEventArray")) {
            data.putAll(dict("TrackableEvent", pending, "TrackingEvent", tracked));
        }
        return dict("selectedPlayer", me.id, "serverVersion", SERVER_VERSION, "sessionTimeout", 600.0, "time", new Date(t),
                "touchDate", String.valueOf(t), "worldDusk", new Date(t + 6 * 3600000L), "worldDawn", new Date(t + 18 * 3600000L),
                "unreadDiscussionCount", unreadDiscussions(me), "unreadReportCount", unreadReports,
                "unreadThreadArray", unreadThreads, "vacationStartDate", me.vacationStart, "habitatUnderAttackArray", underAttack,
                "omittedEntityArray", omitTransits ? Collections.singletonList("Transit") : Collections.emptyList(), "Data", data);
    }

    NSDictionary transitDict(Transit tr) {
        return dict("id", tr.id, "transitType", tr.type, "sourceHabitat", tr.source, "destinationHabitat",
                tr.dest, "destinationETA", new Date(tr.eta), "unitDictionary", tr.units, "resourceDictionary",
                tr.resources, "slowestUnitId", tr.units.isEmpty() ? 0 : slowest(tr.units));
    }

    /** HabitatAction/transits: the standard answer with the castle's transits that involve the player (also when omitted). */
    NSDictionary transitsAnswer(Player me, int habitat) {
        NSDictionary answer = answer(me);
        List<NSDictionary> list = new ArrayList<>();
        for (Transit tr : transits.values()) {
            if ((tr.source == habitat || tr.dest == habitat)
                    && (habitats.get(tr.source).player == me.id || habitats.get(tr.dest).player == me.id)) {
                list.add(transitDict(tr));
            }
        }
        data(answer).put("Transit", Plists.ns(list));
        return answer;
    }

    /** The connect answer: the standard answer plus the default values, and the game definitions unless the client has them cached. */
    NSDictionary connectAnswer(Player me, boolean modelCached) {
        NSDictionary d = answer(me);
        for (String key : new String[]{"Resource", "Building", "Unit", "Knowledge", "Mission", "Modifier", "Buff"}) {
            if (!modelCached) {
                d.put(key, defs.get(key));
            }
        }
        d.put("defaultValues", defaultValues);
        return d;
    }

    static NSDictionary data(NSDictionary answer) {
        return (NSDictionary) answer.get("Data");
    }

    NSDictionary reportDict(Report r) {
        return dict("id", r.id, "type", r.type, "habitat", r.habitat, "date", r.date, "published", r.published,
                "content", r.content);
    }

    NSDictionary discussionDict(Discussion d, Player me, boolean withEntries) {
        List<String> entryIds = new ArrayList<>();
        d.entries.forEach(e -> entryIds.add(e.id));
        return dict("id", d.id, "title", d.title, "lastEntryDate", lastEntry(d), "lastReadDate", d.read.get(me.id),
                "playerArray", d.members, "discussionListenerArray", d.members, "discussionEntryArray", withEntries ? entryIds : null);
    }

    static NSDictionary entryDict(Entry e) {
        return dict("id", e.id, "player", e.player, "content", e.content, "creationDate", e.date);
    }

    /** Own discussions and system messages as a title list (replaces the client's list). */
    void addMessageTitles(NSDictionary answer, Player me) {
        List<NSDictionary> list = new ArrayList<>(), messages = new ArrayList<>();
        for (Discussion d : discussions) {
            if (d.members.contains(me.id)) {
                list.add(discussionDict(d, me, false));
            }
        }
        for (SystemMessage m : systemMessages) {
            if (m.player == me.id) {
                messages.add(dict("id", m.id, "title", m.title, "lastEntryDate", m.date, "lastReadDate", m.read));
            }
        }
        data(answer).put("Discussion", Plists.ns(list));
        data(answer).put("SystemMessage", Plists.ns(messages));
    }

    Discussion discussion(Player me, String id) {
        for (Discussion d : discussions) {
            if (d.id.equals(id) && d.members.contains(me.id)) {
                return d;
            }
        }
        throw new Fail("Discussion does not exist or current player isn't a member of it.");
    }

    /** One discussion with its entries, marked read. */
    NSDictionary discussionAnswer(Player me, Discussion d) {
        d.read.put(me.id, lastEntry(d));
        NSDictionary answer = answer(me);
        List<NSDictionary> entries = new ArrayList<>();
        d.entries.forEach(e -> entries.add(entryDict(e)));
        data(answer).put("Discussion", Plists.ns(Collections.singletonList(discussionDict(d, me, true))));
        data(answer).put("DiscussionEntry", Plists.ns(entries));
        return answer;
    }

    ForumThread thread(Player me, String id) {
        for (ForumThread t : threads) {
            if (t.id.equals(id) && t.alliance == me.alliance) {
                return t;
            }
        }
        throw new Fail("The forum thread does not exist");
    }

    /** The alliance's threads; with one thread's messages (marked read) when given. */
    NSDictionary forumAnswer(Player me, ForumThread open) {
        if (open != null) {
            me.threadRead.put(open.id, new Date());
        }
        me.lastReadForum = new Date();
        NSDictionary answer = answer(me);
        List<NSDictionary> list = new ArrayList<>(), messages = new ArrayList<>();
        for (ForumThread t : threads) {
            if (t.alliance == me.alliance) {
                List<String> ids = new ArrayList<>();
                t.messages.forEach(m -> ids.add(m.id));
                list.add(dict("id", t.id, "topic", t.topic, "closed", t.closed, "lastMessageDate", lastMessage(t),
                        "forumMessageArray", t == open ? ids : null));
            }
        }
        if (open != null) {
            open.messages.forEach(m -> messages.add(dict("id", m.id, "forumThread", Integer.parseInt(open.id),
                    "author", m.player, "content", m.content, "creationDate", m.date)));
            data(answer).put("ForumMessage", Plists.ns(messages));
        }
        data(answer).put("ForumThread", Plists.ns(list));
        return answer;
    }

    /** Own reports (optionally one type), then all count as read. */
    NSDictionary reportAnswer(Player me, Integer type) {
        NSDictionary answer = answer(me);
        List<NSDictionary> list = new ArrayList<>();
        for (Report r : reports(me)) {
            if (type == null || r.type == type) {
                list.add(reportDict(r));
            }
        }
        data(answer).put("Report", Plists.ns(list));
        me.lastReadReports = new Date();
        return answer;
    }

    NSDictionary clashAnswer(Player me) {
        NSDictionary answer = answer(me);
        List<NSDictionary> battles = new ArrayList<>(), transitClashes = new ArrayList<>();
        Alliance a = alliances.get(me.alliance);
        if (a != null) {
            // battleType 0 = defence (a member's castle is affected), 1 = attack; a posted siege is listed until it ends
            for (int h : a.clashHabitats) {
                battles.add(dict("id", h, "eventDate", new Date(habitats.get(h).nextBattle), "battleType",
                        a.members.contains(habitats.get(h).player) ? 0 : 1, "affectedHabitat", h));
            }
            for (String id : a.clashTransits) {
                Transit t = transits.get(id);
                if (t != null) {
                    transitClashes.add(dict("id", Integer.parseInt(id.substring(1)), "eventDate", new Date(t.eta),
                            "battleType", a.members.contains(habitats.get(t.dest).player) ? 0 : 1, "affectedHabitat", t.dest));
                }
            }
        }
        data(answer).put("AllianceClashBattle", Plists.ns(battles));
        data(answer).put("AllianceClashTransit", Plists.ns(transitClashes));
        return answer;
    }

    /** The map key: 8x8 tiles covering the asked rectangle, each listing the castles in it. */
    NSDictionary mapAnswer(Player me, int x, int y, int width, int height) {
        NSDictionary answer = answer(me);
        List<NSDictionary> tiles = new ArrayList<>();
        for (int tx = Math.floorDiv(x, 8); tx <= Math.floorDiv(x + width, 8); tx++) {
            for (int ty = Math.floorDiv(y, 8); ty <= Math.floorDiv(y + height, 8); ty++) {
                List<Integer> ids = new ArrayList<>();
                for (Habitat h : habitats.values()) {
                    if (Math.floorDiv(h.x, 8) == tx && Math.floorDiv(h.y, 8) == ty) {
                        ids.add(h.id);
                    }
                }
                tiles.add(dict("frame", frame(tx * 8, ty * 8, 8, 8), "habitatArray", ids));
            }
        }
        answer.put("map", dict("tileArray", tiles, "frame", frame(x, y, width, height)));
        return answer;
    }

    static NSDictionary frame(int x, int y, int width, int height) {
        return dict("origin", dict("x", x, "y", y), "size", dict("width", width, "height", height));
    }

    /** The political map tile (32x32 fields) as the JSONP text the client reads. */
    String politicalTile(int tx, int ty) {
        StringBuilder sb = new StringBuilder("tile({\"habitatArray\":[");
        String sep = "";
        for (Habitat h : habitats.values()) {
            if (Math.floorDiv(h.x, 32) == tx && Math.floorDiv(h.y, 32) == ty) {
                Player p = players.get(h.player);
                sb.append(sep).append(String.format("{\"id\":%d,\"mapx\":%d,\"mapy\":%d,\"points\":%d,\"playerid\":\"%s\",\"allianceid\":\"%s\"}",
                        h.id, h.x, h.y, points(h), p == null ? "" : p.id, p == null || p.alliance < 0 ? "" : p.alliance));
                sep = ",";
            }
        }
        return sb.append("]})").toString();
    }

    NSDictionary playerRankingDict(Player p) {
        return dict("id", p.id, "nick", p.nick, "points", points(p), "rank", rank(p));
    }
}
