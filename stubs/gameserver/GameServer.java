// Stand-in game server (not the product's server): a small HTTP server on 127.0.0.1 answering the
// client's POST requests (login host, worlds "w1" and "w2" under /w<id>/, update and notification
// plists, map tiles) with binary property lists, from the in-memory gameserver.World of each world
// in the definitions' "worlds" list. Errors are answered with HTTP 200
// and a clientCommand. Start from the project root: java gameserver.GameServer [port] (default
// 8787); -Dgameserver.log=true prints each request path; -Dgameserver.version, .forceUpdate,
// .announcement, .announcementLink and .announcementKill set the update plist and start-up message. It
// also serves a plain placeholder picture for each registration manual step (/manual/...png).
package gameserver;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static gameserver.Plists.dict;

public final class GameServer {

    /** The game definitions: a classpath resource, else this file (relative to the project root) or the path in -Dgameserver.definitions. */
    static final String DEFINITIONS = "stubs/gameserver/gamedefinitions.json";
    /** Gold packages: product id (the form BKProductList keeps), gold amount (sent as "sort"), price in USD. */
    static final String[][] PRODUCTS = {{"bkandroid.st.googleplay.gold.100", "100", "0.99"}, {"bkandroid.st.googleplay.gold.500", "500", "3.99"},
            {"bkandroid.st.googleplay.gold.1000", "1000", "6.99"}};

    private final HttpServer server;
    /** The worlds, in the order of the definitions' "worlds" list; world is the first. They share the login host's accounts. */
    final List<World> worlds = new ArrayList<>();
    /**
     * The first world. It also serves as the lock for all requests and as the owner of the shared
     * accounts that the login host reads.
     */
    final World world;
    /** The update plist's newest app version, and whether it must be installed (-Dgameserver.version, -Dgameserver.forceUpdate). */
    final int currentVersion = Integer.getInteger("gameserver.version", 1);
    /**
     * Boolean.getBoolean is true only when the property holds "true" (any case). An unset property
     * leaves the update optional.
     */
    final boolean forceUpdate = Boolean.getBoolean("gameserver.forceUpdate");
    /** The start-up announcement in English (-Dgameserver.announcement, .announcementLink, .announcementKill): language to {text, link, kill}; empty for none. */
    final NSDictionary announcement = System.getProperty("gameserver.announcement") == null ? new NSDictionary()
            : dict("en", dict("text", System.getProperty("gameserver.announcement"), "link", System.getProperty("gameserver.announcementLink"),
            "kill", Boolean.getBoolean("gameserver.announcementKill")));

    /**
     * The worlds are built before the context is created and the server started, so no request can
     * reach an unbuilt list.
     */
    private GameServer(int port) throws IOException {
        // Backlog 0 lets the system pick its default queue length. Port 0 binds any free port,
        // which getPort then reports.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String definitions = readDefinitions();
        // One account list is passed to every world. An account made through one world's login is
        // therefore seen by all of them and by the login host.
        List<World.Account> accounts = new ArrayList<>();
        // The definitions are parsed once here only to count the "worlds" entries. A missing
        // "worlds" key fails the cast or the count with an exception, so no server is started.
        NSArray list = (NSArray) ((NSDictionary) Plists.json(definitions)).get("worlds");
        for (int n = 0; n < list.count(); n++) {
            // each world reads the definitions anew, as it changes its defaultValues
            worlds.add(new World((NSDictionary) Plists.json(definitions), (NSDictionary) list.objectAtIndex(n),
                    "http://127.0.0.1:" + server.getAddress().getPort(), accounts));
        }
        // An empty "worlds" list makes get(0) throw IndexOutOfBoundsException, and start fails.
        world = worlds.get(0);
        server.createContext("/", this::handle);
        // HttpServer.start begins serving on a background dispatcher thread. This constructor and
        // main then return at once.
        server.start();
    }

    /** Starts a server on the port (0 = any free port); see {@link #getPort()}. */
    public static GameServer start(int port) throws IOException {
        // Each call makes and starts a separate server with its own worlds and accounts. Nothing
        // is shared between two started servers.
        return new GameServer(port);
    }

    public int getPort() {
        // The bound port, not the one asked for. For start(0) this is the port the system chose.
        return server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 closes the listener without waiting for exchanges still in progress.
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // With no argument the port is 8787. A non-numeric argument throws NumberFormatException
        // before any server starts.
        GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        for (World w : s.worlds) {
            System.out.println("Stand-in game server on http://127.0.0.1:" + s.getPort() + "/ (world " + w.name + ": " + w.worldUrl + ")");
        }
    }

    private static String readDefinitions() throws IOException {
        // The classpath copy comes first, so a packaged gamedefinitions.json overrides both the
        // file path and -Dgameserver.definitions.
        try (InputStream in = GameServer.class.getResourceAsStream("/gameserver/gamedefinitions.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        // Without the resource, the file is read relative to the working directory. That is why
        // the server must be started from the project root unless the property gives another path.
        return new String(Files.readAllBytes(new File(System.getProperty("gameserver.definitions", DEFINITIONS)).toPath()),
                StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        // Any exception below becomes a 500 with the exception text. That includes IOException
        // from route or the PNG writer and ClassCastException from an answer that is no NSObject.
        // Game rule failures never get here, because route turns them into clientCommand answers
        // with status 200.
        try {
            // the raw target, as "//wa/..." would otherwise be read as a host name
            String target = ex.getRequestURI().toString().startsWith("/") ? ex.getRequestURI().toString() : ex.getRequestURI().getPath();
            // Decoding, cutting off the query and collapsing slashes happen in that order. For
            // example, "/w1//wa/SessionAction%2Fupdate?x=1" becomes "/w1/wa/SessionAction/update".
            // An encoded "?" is thus not treated as a query mark, and an encoded slash still
            // collapses.
            String path = URLDecoder.decode(target.split("\\?")[0], StandardCharsets.UTF_8).replaceAll("/+", "/");
            // Only the body is read as form parameters. Query-string parameters are dropped with
            // the split above, so a GET with a query reaches route with an empty map.
            Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (Boolean.getBoolean("gameserver.log")) {
                System.out.println("gameserver: POST " + path + " " + p.keySet());
            }
            Object answer;
            // Every request, whatever its world, locks the first world. World state, sessions and
            // accounts are therefore only changed by one request at a time. A second lock per
            // world would let two worlds change the shared accounts at once.
            synchronized (world) {
                answer = route(ex, path, p);
            }
            // The answer's Java type picks the reply. null gives 404, byte[] gives PNG, String
            // gives HTML or tile JSON, and anything else is cast to NSObject and sent as a binary
            // plist.
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) answer);
            } else if (answer instanceof String) {
                // Only a String answer on a path ending in ".jtile" is labelled JSON. The forum
                // and FAQ pages are labelled HTML.
                send(ex, 200, path.endsWith(".jtile") ? "application/json" : "text/html", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/x-bplist", BinaryPropertyListWriter.writeToArray((NSObject) answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The fixed length given to sendResponseHeaders must equal body.length. A length of 0 would
     * mean chunked output in HttpExchange, but every body here has a known size. An empty body
     * array would instead be sent as chunked with no data.
     */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        // Closing the response stream ends the exchange. Without the try-with-resources the client
        // would wait for the rest of the body.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Parses an application/x-www-form-urlencoded body. A later duplicate key replaces an earlier
     * one. A pair with no "=" ("flag") or an empty name ("=x") is skipped. An empty body yields an
     * empty map, since "".split gives one empty pair.
     */
    static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 needs at least one character of name. "a=" is kept with the value "", so
            // p.get returns "" rather than null for it.
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** A refused request's answer. The client reads it as a world answer as well, so it carries the world's times (as World.answer). */
    static NSDictionary clientCommand(String message) {
        // The dusk and dawn times are taken relative to World.now(), which is used as milliseconds
        // throughout this class. At now = t, dusk is t + 21 600 000 ms (6 h) and dawn t + 64 800
        // 000 ms (18 h).
        long t = World.now();
        return dict("clientCommand", dict("message", message, "isLocalized", false, "action", 1),
                "worldDusk", new Date(t + 6 * 3600000L), "worldDawn", new Date(t + 18 * 3600000L));
    }

    /**
     * The fixed paths are tried first, then the map tile, then the login host, then a world's
     * actions. Unknown paths fall to null and become a 404 in handle. Rule failures are not thrown
     * further: they become clientCommand answers.
     */
    private Object route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        try {
            if (path.startsWith("/update/")) {
                // The TreeMap sorts the products by id, so the plist lists them in a stable order:
                // gold.100, gold.1000, gold.500 as strings.
                Map<String, NSDictionary> items = new TreeMap<>();
                for (String[] product : PRODUCTS) {
                    // The same price column feeds two values. For gold.500, trackingPrice is the
                    // number 3.99 and displayPrice the text "3.99".
                    items.put(product[0], dict("trackingPrice", Double.parseDouble(product[2]), "priceInfo", Collections.singletonList(
                            dict("displayPrice", product[2], "currencyCode", "USD", "displayCurrency", "$"))));
                }
                return dict("currentVersion", currentVersion, "forceUpdate", forceUpdate, "productItems", items);
            } else if (path.startsWith("/notification/")) {
                return announcement;
            } else if (path.equals("/forum")) {
                return "<html><body><h1>Wasteland forum</h1><p>Stand-in global forum.</p></body></html>";
            } else if (path.equals("/faq.html")) {
                return "<html><body><h1>FAQ</h1><p>Stand-in questions and answers.</p></body></html>";
            } else if (path.startsWith("/manual/") && path.endsWith(".png")) {
                // a registration manual step's picture: a plain grey placeholder
                BufferedImage image = new BufferedImage(240, 400, BufferedImage.TYPE_INT_RGB);
                // A fresh 240×400 image is drawn for every request. All manual steps therefore get
                // the same grey picture.
                Graphics2D g = image.createGraphics();
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(0, 0, 240, 400);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // ImageIO.write into a byte stream. The resulting byte[] is what makes handle send
                // it as image/png.
                ImageIO.write(image, "png", png);
                return png.toByteArray();
            }
            // group(1) is the world id digits and group(2) the rest starting with "/". For
            // "/w2/wa/SessionAction/update" these are "2" and "/wa/SessionAction/update". Login
            // host paths such as "/wa/worlds" do not match.
            Matcher inWorld = Pattern.compile("/w(\\d+)(/.*)").matcher(path);
            World w = null;
            for (World each : worlds) {
                // The loop keeps the last world whose id equals the digits. A path that does not
                // match, or names an unknown world, leaves w null. group() is only read after w is
                // set, and w can only be set when matches() succeeded.
                w = inWorld.matches() && each.id.equals(inWorld.group(1)) ? each : w;
            }
            if (w != null && inWorld.group(2).startsWith("/map/") && path.endsWith(".jtile")) {
                // Strips "/map/" (5 characters) and ".jtile" (6 characters) and splits on "_". For
                // example, "/map/12_7.jtile" gives x = 12 and y = 7. A name without "_" throws
                // ArrayIndexOutOfBoundsException, answered as "Internal error.".
                String[] xy = inWorld.group(2).substring(5, inWorld.group(2).length() - 6).split("_");
                return w.politicalTile(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            } else if (path.equals("/wa/worlds")) {
                return worlds(p);
            } else if (path.startsWith("/wa/LoginAction/") || path.equals("/wa/NotificationAction/setDeviceToken")) {
                // The last path segment names the login method. For
                // "/wa/NotificationAction/setDeviceToken" it is "setDeviceToken", so that path
                // reuses the same switch.
                return login(path.substring(path.lastIndexOf('/') + 1), p);
            } else if (w != null && inWorld.group(2).startsWith("/wa/")) {
                // substring(4) removes "/wa/". The action keeps its "Group/method" form, for
                // example "HabitatAction/upgradeBuilding".
                String action = inWorld.group(2).substring(4);
                // create and connect are handled before the session lookup. They identify the
                // player by the login parameters, since no session exists yet.
                if (action.equals("LoginAction/create")) {
                    return create(w, p);
                } else if (action.equals("LoginAction/connect")) {
                    return connect(w, ex, p);
                }
                World.Player me = session(w, ex, p);
                if (me == null) {
                    // No session cookie and no player-id field gives a clientCommand with action 5
                    // and not the generic Fail answer. No world time is attached here.
                    return dict("clientCommand", dict("message", "Received incomplete data.", "isLocalized", false, "action", 5));
                }
                // A pending command set on the player is sent once, in place of this request's
                // action, and then cleared. The requested action is not carried out, and the next
                // request runs normally.
                if (me.clientCommand != null) {
                    NSDictionary command = me.clientCommand;
                    me.clientCommand = null;
                    return dict("clientCommand", command);
                }
                // Settling before every action brings the world up to the present first, so the
                // action works on current state.
                w.settle();
                return action(w, action, p, me);
            }
            return null;
        } catch (World.Fail f) {
            return clientCommand(f.getMessage());
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            return clientCommand("Insufficient parameters.");
        } catch (RuntimeException e) {
            e.printStackTrace();
            return clientCommand("Internal error.");
        }
    }

    /** The player of the session cookie set on connect, else of the signature field (named by the player id). */
    private World.Player session(World world, HttpExchange ex, Map<String, String> p) {
        // Only the first Cookie header is read. Each "name=value" part is tried as a session key
        // after dropping "wosid=". For "lang=en; wosid=ab12c7", the part "ab12c7" finds the
        // session that connect stored.
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                // A part without "wosid=" is looked up unchanged. It only matters if it happens to
                // equal a session key.
                Integer id = world.sessions.get(part.trim().replace("wosid=", ""));
                if (id != null) {
                    return world.players.get(id);
                }
            }
        }
        // With no session cookie match, the first all-digit form key (in the map's iteration
        // order) that is a player id of this world names the player. Its value is not read.
        for (String key : p.keySet()) {
            if (key.matches("\\d+") && world.players.containsKey(Integer.parseInt(key))) {
                return world.players.get(Integer.parseInt(key));
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ login host

    private static NSDictionary worldDict(World world, Date lastLogin) {
        // lastLoginDate is null in the list of all worlds. The list of the account's connected
        // worlds uses the current time instead of a stored date.
        return dict("id", world.id, "name", world.name, "url", world.worldUrl, "mapURL", world.mapUrl, "language", "en",
                "country", "US", "lastLoginDate", lastLogin, "worldStatus", dict("id", 1, "description", "online"));
    }

    private NSDictionary worlds(Map<String, String> p) {
        // world.account(p) identifies the account from the login parameters. null means no
        // account, which still yields the full world list.
        World.Account a = world.account(p);
        List<NSDictionary> all = new ArrayList<>(), connected = new ArrayList<>();
        for (World w : worlds) {
            all.add(worldDict(w, null));
            // Accounts map each World object to a player id. A world appears in
            // loginConnectedWorlds only after LoginAction/create succeeded on it.
            if (a != null && a.players.containsKey(w)) {
                connected.add(worldDict(w, new Date()));
            }
        }
        // Without an account, deviceToken is null and notificationEnabledBitmap is -1, the same
        // default setDeviceToken uses.
        return dict("allAvailableWorlds", all, "loginConnectedWorlds", connected,
                "facebookLoginSwitchOn", true, "deviceToken", a == null ? null : a.deviceToken,
                "notificationEnabledBitmap", a == null ? -1 : a.notificationBitmap, "serverVersion", World.SERVER_VERSION);
    }

    /**
     * Each method that succeeds answers with an empty dictionary. Refusals throw World.Fail, which
     * route turns into a clientCommand. An unknown method returns null and so a 404.
     */
    private NSDictionary login(String method, Map<String, String> p) {
        switch (method) {
            case "checkValidLogin":
                if (world.account(p) == null) {
                    throw new World.Fail("Login does not exist.");
                }
                break;
            case "lostPassword":
                // The token is removed so the lookup below goes by the login alone. Removing it
                // from p is possible because form builds a mutable HashMap. No mail is sent, and a
                // known login just gets the empty answer.
                p.remove("facebookAccessToken");
                for (World.Account a : world.accounts) {
                    if (a.login != null && a.login.equalsIgnoreCase(p.get("login"))) {
                        return new NSDictionary();
                    }
                }
                throw new World.Fail("Login does not exist.");
            case "changePassword": {
                World.Account a = world.account(p);
                if (a == null) {
                    throw new World.Fail("login invalid");
                }
                // The new password is taken as given. A missing newPassword stores null.
                a.password = p.get("newPassword");
                break;
            }
            case "changeAccount2MailPortable":
            case "changeAccountFromFacebook2Mail": {
                String email = p.get("email");
                if (email == null || p.get("newPassword") == null) {
                    throw new World.Fail("Required fields have been left blank.");
                }
                // With a Facebook token present, the account is found by the login parameters.
                // Otherwise it is the device's account.
                World.Account a = p.containsKey("facebookAccessToken") ? world.account(p) : world.deviceAccount(p);
                if (a == null) {
                    throw new World.Fail("Login does not exist.");
                }
                // The email must not be the login of any other account, compared ignoring case.
                // The account's own current login may be reused.
                for (World.Account other : world.accounts) {
                    if (other != a && email.equalsIgnoreCase(other.login)) {
                        throw new World.Fail("The email has already been used");
                    }
                }
                a.login = email;
                a.password = p.get("newPassword");
                // Moving to email and password drops the Facebook link, so that Facebook id can be
                // attached to another account.
                a.fbId = null;
                break;
            }
            case "changeAccount2FacebookPortable": {
                String token = p.get("facebookAccessToken");
                // A token of the form "fbtoken-<id>" carries the id after its 8-character prefix.
                // For "fbtoken-4711" the id is "4711". Any other token is used whole as the id. A
                // missing token throws NullPointerException, answered as "Insufficient
                // parameters.".
                String fbId = token.startsWith("fbtoken-") ? token.substring(8) : token;
                Map<String, String> device = new HashMap<>(p);
                device.remove("facebookAccessToken");
                // The device's account is looked up from a copy without the token, so the token
                // does not steer the lookup. The copy keeps p itself unchanged.
                World.Account a = world.deviceAccount(device);
                for (World.Account other : world.accounts) {
                    if (other != a && fbId.equals(other.fbId)) {
                        // Another account already holding this Facebook id refuses the link unless
                        // force is "true". With force, that account loses the id, so at most one
                        // account keeps it.
                        if (!"true".equals(p.get("force"))) {
                            throw new World.Fail("The email has already been used");
                        }
                        other.fbId = null;
                    }
                }
                // If no device account was found, a is null and this throws NullPointerException,
                // answered as "Insufficient parameters.".
                a.fbId = fbId;
                break;
            }
            case "setDeviceToken": {
                World.Account a = world.account(p);
                if (a != null) {
                    a.deviceToken = p.get("deviceToken");
                    // A missing bitmap stores -1. A non-numeric one throws NumberFormatException
                    // after the token was already stored.
                    a.notificationBitmap = Integer.parseInt(p.getOrDefault("notificationEnabledBitmap", "-1"));
                }
                break;
            }
            case "addGoogleAdId": {
                World.Account a = world.account(p);
                if (a != null) {
                    a.googleAdId = p.get("googleAdId");
                }
                break;
            }
            default:
                return null;
        }
        return new NSDictionary();
    }

    /** LoginAction/create on the world: a player (with a castle) for the account of the login parameters. */
    private NSDictionary create(World world, Map<String, String> p) {
        // The same account choice as in changeAccount2MailPortable: by the login parameters with a
        // Facebook token, else by device.
        World.Account a = p.containsKey("facebookAccessToken") ? world.account(p) : world.deviceAccount(p);
        if (a == null) {
            throw new World.Fail("Login does not exist.");
        }
        if (p.containsKey("googleAdId")) {
            a.googleAdId = p.get("googleAdId");
        }
        // An account gets at most one player per world. Repeating create on a world where it
        // already has one changes nothing and succeeds.
        if (!a.players.containsKey(world)) {
            // The nick is trimmed before the checks. "  Bob " is tested and stored as "Bob", and
            // only spaces count as empty.
            String nick = p.getOrDefault("nick", "").trim();
            if (nick.isEmpty()) {
                throw new World.Fail("The name you entered is not allowed.");
            }
            if (nick.length() > World.NICK_LENGTH) {
                throw new World.Fail("The name is too long");
            }
            // A taken nick creates nothing. The answer carries a suggested free nick under
            // possibleNickname for the client to offer.
            if (world.nickTaken(nick)) {
                return dict("possibleNickname", world.possibleNick(nick));
            }
            a.players.put(world, world.createPlayer(nick).id);
        }
        return new NSDictionary();
    }

    private NSDictionary connect(World world, HttpExchange ex, Map<String, String> p) {
        World.Account a = world.account(p);
        // Connecting needs a player made by create on this same world. Accounts with players only
        // on other worlds are refused.
        if (a == null || !a.players.containsKey(world)) {
            throw new World.Fail("The login is not connected to this world");
        }
        world.settle();
        World.Player me = world.players.get(a.players.get(world));
        // A vacation whose start lies in the future, as startVacationMode sets it, is left alone.
        // Only a started one is checked and possibly ended here.
        if (me.vacationStart != null && me.vacationStart.getTime() <= World.now()) {
            // logging in ends a started vacation once its minimum time has passed; the whole hours passed are used up
            long used = (World.now() - me.vacationStart.getTime()) / 3600000L;
            // For example, with a start 30 hours ago and a world minimum of 48, the login is
            // refused. At 50 hours with 100 hours left, the player keeps 50 and the vacation ends.
            // Math.max keeps the balance at 0 or above.
            if (used < world.dv("minimumVacationHours")) {
                throw new World.Fail("Minimum vacation time is not reached");
            }
            me.vacationHours = (int) Math.max(0, me.vacationHours - used);
            me.vacationStart = null;
        }
        // The session key is the hex bits of a random double followed by the player id, for
        // example "3fe6a09e667f3bcd17" for player 17. Each connect adds a new key, and older keys
        // for the same player stay valid.
        String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + me.id;
        world.sessions.put(token, me.id);
        ex.getResponseHeaders().add("Set-Cookie", "wosid=" + token + "; Path=/");
        // The boolean tells connectAnswer whether the client's cached data matches this server
        // version.
        return world.connectAnswer(me, World.SERVER_VERSION.equals(p.get("clientCacheVersion")));
    }

    // ------------------------------------------------------------------ world actions

    private NSObject action(World w, String action, Map<String, String> p, World.Player me) {
        // Each case changes the world and then breaks, so the player gets the common answer
        // w.answer(me) at the end. Cases that return build their own answer. Unknown actions fall
        // to default.
        switch (action) {
            // --- habitat, buildings, units, missions, knowledge
            case "HabitatAction/upgradeBuilding":
                // paymentGranted only counts when the text is exactly "true". Any other value, or
                // none, passes false.
                w.upgradeBuilding(me, w.own(me, p.get("habitatID")), Integer.parseInt(p.get("primaryKey")),
                        "true".equals(p.get("paymentGranted")));
                break;
            case "HabitatAction/speedupBuildingUpgrade":
            case "HabitatAction/speedupBuildUnit": {
                // The order is found by its id alone, not checked against the player's habitats.
                // The cost is charged before the order is changed.
                World.Order o = w.order(p.get("id"));
                w.pay(me, w.speedupCost(o));
                w.speedup(o);
                break;
            }
            case "HabitatAction/finishBuildingUpgrade":
            case "HabitatAction/finishBuildUnit": {
                World.Order o = w.order(p.get("id"));
                w.pay(me, w.speedupCost(o));
                w.finish(o);
                break;
            }
            case "HabitatAction/buildUnit":
                w.recruit(me, w.own(me, p.get("habitatID")), Integer.parseInt(p.get("primaryKey")),
                        Integer.parseInt(p.get("orderAmount")), "true".equals(p.get("paymentGranted")));
                break;
            case "HabitatAction/buildUnitInHabitatArray": {
                int unitId = Integer.parseInt(p.get("unitID"));
                // Each habitat recruits as many units as it can afford. A habitat that can afford
                // none is skipped, not failed. Each habitat id must belong to the player.
                for (int h : Plists.intList(p.get("habitatIDArray"))) {
                    World.Habitat habitat = w.own(me, String.valueOf(h));
                    int amount = w.affordable(habitat, unitId);
                    if (amount > 0) {
                        w.recruit(me, habitat, unitId, amount, "true".equals(p.get("paymentGranted")));
                    }
                }
                break;
            }
            case "HabitatAction/speedupBuildAllUnitsOnEveryHabitat":
            case "HabitatAction/finishBuildAllUnitsOnEveryHabitat":
            case "HabitatAction/speedupMissionOnHabitat": {
                // The gold comes from the client's paymentAmount, and 0 when absent. It is charged
                // once for all habitats, before any order changes.
                w.pay(me, Integer.parseInt(p.getOrDefault("paymentAmount", "0")));
                String kind = action.contains("Mission") ? "mission" : "unit";
                for (int h : me.habitats) {
                    for (World.Order o : w.orders(h, kind)) {
                        // Finishing moves each order's end to now. Speeding up only touches orders
                        // whose factor is still above 0.5, so an order already sped up is not sped
                        // up again.
                        if (action.contains("finish")) {
                            w.shorten(o, World.now());
                        } else if (o.factor > 0.5) {
                            w.speedup(o);
                        }
                    }
                }
                // Settling right away lets orders just moved to now complete within this request,
                // so the answer already shows them done.
                w.settle();
                break;
            }
            case "HabitatAction/executeMission":
                w.executeMission(w.own(me, p.get("habitatID")), Integer.parseInt(p.get("primaryKey")));
                break;
            case "HabitatAction/executeMissions":
                for (int m : Plists.intList(p.get("primaryKeys"))) {
                    w.executeMission(w.own(me, p.get("habitatID")), m);
                }
                break;
            case "HabitatAction/executeMissionsInHabitatDictionary": {
                // The parameter is a plist of habitat id to a list of mission ids. A value that
                // does not parse to a dictionary is ignored without failing. Keys are trimmed
                // before the ownership check.
                NSObject dictionary = Plists.parse(p.get("habitatIDMissionIDArrayDictionary"));
                if (dictionary instanceof NSDictionary) {
                    for (Map.Entry<String, NSObject> e : ((NSDictionary) dictionary).entrySet()) {
                        for (int m : Plists.intList(e.getValue())) {
                            w.executeMission(w.own(me, e.getKey().trim()), m);
                        }
                    }
                }
                break;
            }
            case "HabitatAction/speedupMission": {
                World.Habitat h = w.own(me, p.get("habitatID"));
                for (World.Order o : w.orders(h.id, "mission")) {
                    // Without primaryKey, every mission order of the habitat that can still be
                    // sped up is charged and sped up. Each order is charged separately, so the
                    // cost grows with the number of orders.
                    if ((p.get("primaryKey") == null || o.target == Integer.parseInt(p.get("primaryKey"))) && o.factor > 0.5) {
                        w.pay(me, w.speedupCost(o));
                        w.speedup(o);
                    }
                }
                break;
            }
            case "HabitatAction/researchKnowledge":
                w.researchKnowledge(w.own(me, p.get("habitatID")), Integer.parseInt(p.get("primaryKey")));
                break;
            case "HabitatAction/speedupKnowledgeResearch":
            case "HabitatAction/finishKnowledgeResearch": {
                // The order is found from the habitat and the knowledge id. Speeding up and
                // finishing share the cost, and only the last step differs.
                World.Order o = w.knowledgeOrder(w.own(me, p.get("habitatID")), Integer.parseInt(p.get("primaryKey")));
                w.pay(me, w.speedupCost(o));
                if (action.contains("finish")) {
                    w.finish(o);
                } else {
                    w.speedup(o);
                }
                break;
            }
            case "HabitatAction/changeHabitatName": {
                // An empty or space-only name is refused. Otherwise the trimmed name is stored,
                // and the player is marked as having renamed.
                String name = p.getOrDefault("name", "").trim();
                if (name.isEmpty()) {
                    throw new World.Fail("The name you entered is not allowed.");
                }
                w.own(me, p.get("habitatID")).name = name;
                me.renamed = true;
                break;
            }
            case "HabitatAction/createNewHabitat":
                // A new habitat is only placed for a player with none left. Otherwise the request
                // succeeds and changes nothing.
                if (me.habitats.isEmpty()) {
                    int[] spot = w.freeSpot();
                    w.newHabitat(me, spot[0], spot[1]);
                }
                break;
            case "HabitatAction/restockResourceStorage":
            case "HabitatAction/restockResourceStorageInHabitatArray": {
                // The gold is charged once from paymentAmount, whether one habitat or a list is
                // restocked.
                w.pay(me, Integer.parseInt(p.getOrDefault("paymentAmount", "0")));
                List<Integer> list = p.containsKey("habitatIDArray") ? Plists.intList(p.get("habitatIDArray"))
                        : Collections.singletonList(Integer.parseInt(p.get("habitatID")));
                for (int id : list) {
                    World.Habitat h = w.own(me, String.valueOf(id));
                    // Rebasing to now before overwriting the stock ensures that the fill to
                    // capacity replaces the present amounts of resources 1 to 3.
                    w.rebase(h, World.now());
                    for (int r = 1; r <= 3; r++) {
                        h.stock.put(r, w.store(h, r));
                    }
                    // The wait until the next restock is given in seconds and converted to
                    // milliseconds from now.
                    h.nextRestock = new Date(World.now() + 1000L * w.dv("restockingResourcesSecondsToWaitForNext"));
                }
                break;
            }
            case "HabitatAction/activateBuff":
                activateBuff(w, me, w.own(me, p.get("habitatID")), Integer.parseInt(p.get("primaryKey")));
                break;
            case "HabitatAction/activateBuffsInHabitatDictionary": {
                NSObject dictionary = Plists.parse(p.get("habitatIDBuffIDArrayDictionary"));
                if (dictionary instanceof NSDictionary) {
                    for (Map.Entry<String, NSObject> e : ((NSDictionary) dictionary).entrySet()) {
                        for (int b : Plists.intList(e.getValue())) {
                            activateBuff(w, me, w.own(me, e.getKey().trim()), b);
                        }
                    }
                }
                break;
            }
            case "HabitatAction/buyFreeHabitat": {
                // A free habitat is one with no owner, that is, player 0 or below. An unknown id
                // is refused with the same message.
                World.Habitat h = w.habitats.get(Integer.parseInt(p.get("habitatID")));
                if (h == null || h.player > 0) {
                    throw new World.Fail("Habitat has owner");
                }
                // The cooldown is compared with the wall clock (new Date()) here but set from
                // World.now() below.
                if (me.nextFreeCastle != null && me.nextFreeCastle.after(new Date())) {
                    throw new World.Fail("No permission.");
                }
                w.pay(me, w.dv("freeHabitatPurchasePrice"));
                w.give(h, me);
                // The cooldown is given in hours. For example, 24 sets the next allowed purchase
                // 86 400 000 ms from now.
                me.nextFreeCastle = new Date(World.now() + 3600000L * w.dv("freeHabitatPurchaseCooldownHours"));
                break;
            }
            case "HabitatAction/transits":
                return w.transitsAnswer(me, Integer.parseInt(p.get("habitatID")));
            case "HabitatAction/habitatInformation":
            case "SessionAction/update":
            case "ProfileAction/playerInformation":
            case "AllianceAction/allianceInformation":
            case "ArtifactAction/artifactPattern":
                // These only fetch the common answer. A world that settled in route is enough.
                break;
            // --- trackable events: one event by "id", or lists of names/ids per action; failures of a batch are listed back
            case "TrackableEventAction/start":
            case "TrackableEventAction/skip":
            case "TrackableEventAction/abandon":
            case "TrackableEventAction/acknowledge":
                // The event kind is the text after "/", so "TrackableEventAction/skip" answers
                // with "skip". A missing id is passed as "".
                if (!w.answerEvent(me, action.substring(action.indexOf('/') + 1), p.getOrDefault("id", ""))) {
                    throw new World.Fail("The event is not available.");
                }
                break;
            case "TrackableEventAction/batch": {
                // A batch does not stop at a failure. Each failed id is listed under its kind, in
                // kind order: start, skip, abandon, acknowledge. The key
                // trackableEventFailedBatchActions is only added when something failed.
                Map<String, List<String>> failed = new TreeMap<>();
                for (String kind : new String[]{"start", "skip", "abandon", "acknowledge"}) {
                    for (String key : Plists.stringList(p.get(kind))) {
                        if (!w.answerEvent(me, kind, key)) {
                            failed.computeIfAbsent(kind, k -> new ArrayList<>()).add(key);
                        }
                    }
                }
                NSDictionary answer = w.answer(me);
                if (!failed.isEmpty()) {
                    answer.put("trackableEventFailedBatchActions", Plists.ns(failed));
                }
                return answer;
            }
            // --- market
            case "MarketAction/tradeResources":
                trade(w, me, w.own(me, p.get("habitatID")), Integer.parseInt(p.get("wantedResourceID")),
                        Plists.intMap(p.get("resourceDictionary")));
                break;
            case "MarketAction/tradeResourcesForHabitatDictionary": {
                NSObject dictionary = Plists.parse(p.get("habitatIDResourceAndUnitDictionary"));
                if (dictionary instanceof NSDictionary) {
                    for (Map.Entry<String, NSObject> e : ((NSDictionary) dictionary).entrySet()) {
                        NSObject value = e.getValue();
                        // Each habitat's value may be a dictionary holding resourceDictionary, an
                        // array whose first element is the resource map, or the resource map
                        // itself. All three shapes reach trade as one map.
                        if (value instanceof NSDictionary && ((NSDictionary) value).containsKey("resourceDictionary")) {
                            value = ((NSDictionary) value).get("resourceDictionary");
                        } else if (value instanceof NSArray) {
                            value = ((NSArray) value).objectAtIndex(0);
                        }
                        trade(w, me, w.own(me, e.getKey().trim()), Integer.parseInt(p.get("wantedResourceID")), Plists.intMap(value));
                    }
                }
                break;
            }
            case "MarketAction/tradeConquestPoints":
            case "MarketAction/tradeConquestPointsInHabitatArray": {
                List<Integer> list = p.containsKey("habitatIDArray") ? Plists.intList(p.get("habitatIDArray"))
                        : Collections.singletonList(Integer.parseInt(p.get("habitatID")));
                for (int id : list) {
                    World.Habitat h = w.own(me, String.valueOf(id));
                    // Without a resourceDictionary, each of resources 1 to 3 is offered at its
                    // present amount rounded down to tens. For example, 1234 becomes 1230.
                    Map<Integer, Integer> offered = p.containsKey("resourceDictionary") ? Plists.intMap(p.get("resourceDictionary")) : new TreeMap<>();
                    if (offered.isEmpty()) {
                        for (int r = 1; r <= 3; r++) {
                            offered.put(r, w.amount(h, r, World.now()) / 10 * 10);
                        }
                    }
                    // each resource buys conquest points at the castle's rate (amount per point)
                    Map<Integer, Integer> rates = w.conquestRates(h), spent = new TreeMap<>();
                    for (Map.Entry<Integer, Integer> e : offered.entrySet()) {
                        int rate = rates.getOrDefault(e.getKey(), 0);
                        if (rate > 0) {
                            // Only whole points are bought. At a rate of 100 per point, an offer
                            // of 1230 gives 12 points and spends 1200, leaving 30 unspent.
                            // Resources without a rate are neither spent nor counted.
                            spent.put(e.getKey(), e.getValue() / rate * rate);
                            me.conquestPoints += e.getValue() / rate;
                        }
                    }
                    // The spent amounts come off the habitat after all points are added.
                    w.change(h, spent, -1, World.now());
                }
                break;
            }
            case "MarketAction/buyNobleMetal": {
                int wanted = Integer.parseInt(p.get("wantedResourceID")), gold = Integer.parseInt(p.get("paymentAmount"));
                w.pay(me, gold);
                // Resource 5 is bought at the spy item rate, and any other at the conquest item
                // rate. The amount gained is the gold paid times that rate.
                w.change(w.own(me, p.get("habitatID")), Collections.singletonMap(wanted,
                        gold * w.dv(wanted == 5 ? "exchangeRateSpyItem" : "exchangeRateConquerItem")), 1, World.now());
                break;
            }
            // --- transits and map
            case "TransitAction/startTransit":
                w.startTransit(me, p);
                break;
            case "TransitAction/synchronizeTransit":
                w.synchronizeTransit(me, p);
                break;
            case "SpyAction/startSpyingTransit": {
                World.Habitat to = w.habitats.get(Integer.parseInt(p.get("destinationHabitatID")));
                if (to == null) {
                    throw new World.Fail("No such habitat.");
                }
                w.startSpy(w.own(me, p.get("sourceHabitatID")), to, Integer.parseInt(p.getOrDefault("copperAmount", "0")));
                break;
            }
            case "TransitAction/finishReturningTransit":
            case "TransitAction/finishAllReturningTransitsForHabitat": {
                w.pay(me, Integer.parseInt(p.getOrDefault("paymentAmount", "0")));
                // A copy is iterated, as settling or later changes may alter the transit map.
                for (World.Transit t : new ArrayList<>(w.transits.values())) {
                    boolean mine = p.containsKey("transitID") ? t.id.equals(p.get("transitID"))
                            : String.valueOf(t.dest).equals(p.get("habitatID"));
                    // Only transits with an odd type whose destination belongs to the player are
                    // moved. Their arrival is set to now, and the settle below delivers them
                    // within this request.
                    if (mine && t.type % 2 == 1 && w.habitats.get(t.dest).player == me.id) {
                        t.eta = World.now();
                    }
                }
                w.settle();
                break;
            }
            case "TransitAction/returnAllUnits": {
                World.Habitat h = w.own(me, p.get("sourceHabitatID"));
                // The copy lets takeUnits change w.units during the loop. The contains check skips
                // entries already taken as part of an earlier group from the same source.
                for (World.Units u : new ArrayList<>(w.units)) {
                    if (u.habitat == h.id && u.source != h.id && w.units.contains(u)) {
                        Map<Integer, Integer> group = new TreeMap<>();
                        for (World.Units other : w.units) {
                            // Units are grouped by source habitat and battle type. Each group
                            // leaves in one transit home, with type 3 for battleType 2 and type 1
                            // otherwise.
                            if (other.habitat == h.id && other.source == u.source && other.battleType == u.battleType) {
                                group.put(other.unitId, other.amount);
                            }
                        }
                        w.takeUnits(h.id, u.source, u.battleType, group);
                        w.transit(u.battleType == 2 ? 3 : 1, h, w.habitats.get(u.source), group, Collections.emptyMap(), World.now());
                    }
                }
                break;
            }
            case "MapAction/map":
                return w.mapAnswer(me, Integer.parseInt(p.get("mapX")), Integer.parseInt(p.get("mapY")),
                        Integer.parseInt(p.get("mapWidth")), Integer.parseInt(p.get("mapHeight")));
            // --- alliance
            case "AllianceAction/createAlliance": {
                String name = p.getOrDefault("name", "").trim();
                if (name.isEmpty()) {
                    throw new World.Fail("Please enter alliance name");
                }
                w.newAlliance(me, name, p.get("descriptionText"));
                break;
            }
            case "AllianceAction/changeAllianceData": {
                World.Alliance a = w.myAlliance(me);
                // Only a non-blank name replaces the old one. A description is replaced whenever
                // the parameter is present, even empty.
                if (p.get("name") != null && !p.get("name").trim().isEmpty()) {
                    a.name = p.get("name").trim();
                }
                if (p.get("descriptionText") != null) {
                    a.description = p.get("descriptionText");
                }
                break;
            }
            case "AllianceAction/sendInvitation": {
                World.Alliance a = w.myAlliance(me);
                World.Player other = w.player(p.get("id"));
                // The invitation is kept on both sides, the alliance's invited set and the
                // player's invitations. acceptInvitation checks the player's side.
                a.invited.add(other.id);
                other.invitations.add(a.id);
                w.allianceReport(a, 1, me, other, null);
                w.systemMessage(other, "Invitation", me.nick + " invites you to join the alliance " + a.name + ".");
                break;
            }
            case "AllianceAction/cancelInvitation": {
                World.Alliance a = w.myAlliance(me);
                World.Player other = w.player(p.get("id"));
                a.invited.remove(other.id);
                other.invitations.remove(a.id);
                break;
            }
            case "AllianceAction/acceptInvitation": {
                World.Alliance a = w.alliance(p.get("id"));
                if (!me.invitations.contains(a.id)) {
                    throw new World.Fail("The player has never been invited to this alliance");
                }
                w.join(me, a);
                w.allianceReport(a, 2, me, null, null);
                break;
            }
            case "AllianceAction/declineInvitation":
            case "AllianceAction/declineInvitationArray": {
                List<Integer> ids = p.containsKey("allianceIdArray") ? Plists.intList(p.get("allianceIdArray"))
                        : Collections.singletonList(Integer.parseInt(p.get("id")));
                for (int id : ids) {
                    // Declining removes the player from both sides. Ids of alliances that no
                    // longer exist are dropped from the player without a report.
                    me.invitations.remove(id);
                    World.Alliance a = w.alliances.get(id);
                    if (a != null) {
                        a.invited.remove(me.id);
                        w.allianceReport(a, 3, me, null, null);
                    }
                }
                break;
            }
            case "AllianceAction/dismissPlayer": {
                World.Alliance a = w.myAlliance(me);
                World.Player other = w.player(p.get("id"));
                if (other.alliance != a.id) {
                    throw new World.Fail("Player is not a member of this alliance.");
                }
                w.leave(other);
                w.allianceReport(a, 4, me, other, null);
                w.systemMessage(other, "Dismissed", "You have been dismissed from the alliance " + a.name + ".");
                break;
            }
            case "AllianceAction/leaveAlliance": {
                World.Alliance a = w.myAlliance(me);
                w.leave(me);
                // The report is only written if the alliance still exists after the player left.
                if (w.alliances.containsKey(a.id)) {
                    w.allianceReport(a, 6, me, null, null);
                }
                break;
            }
            case "AllianceAction/disbandAlliance":
                w.disband(w.myAlliance(me));
                break;
            case "AllianceAction/setDiplomaticRelation": {
                World.Alliance a = w.myAlliance(me), other = w.alliance(p.get("id"));
                int value = Integer.parseInt(p.get("diplomaticValue"));
                Integer old = a.diplomacy.get(other.id);
                // A value of 0 removes the relation instead of storing it. The report gives the
                // old value as 0 when there was none.
                if (value == 0) {
                    a.diplomacy.remove(other.id);
                } else {
                    a.diplomacy.put(other.id, value);
                }
                w.allianceReport(a, 7, me, null, dict("alliance", w.allianceRanking(other), "newDiplomaticRelation", value,
                        "oldDiplomaticRelation", old == null ? 0 : old));
                break;
            }
            case "AllianceAction/setPermission": {
                World.Alliance a = w.myAlliance(me);
                World.Player other = w.player(p.get("id"));
                int old = other.permission;
                // The permission is stored as given. Its report carries both the old and the new
                // value.
                other.permission = Integer.parseInt(p.get("permission"));
                w.allianceReport(a, 5, me, other, dict("newAlliancePermission", other.permission, "oldAlliancePermission", old));
                break;
            }
            case "AllianceAction/applyHabitatReservationSettings": {
                World.Alliance a = w.myAlliance(me);
                a.resDuration = Integer.parseInt(p.get("habitatReservationSettingDuration"));
                a.resNumber = Integer.parseInt(p.get("habitatReservationSettingNumber"));
                break;
            }
            case "AllianceAction/postTransitClash":
                w.myAlliance(me).clashTransits.add(w.transitById(p.get("transitID")).id);
                return w.clashAnswer(me);
            case "AllianceAction/postBattleClash":
                w.myAlliance(me).clashHabitats.add(w.siege(me, p.get("habitatID")).id);
                return w.clashAnswer(me);
            case "AllianceAction/clashes":
                return w.clashAnswer(me);
            case "AllianceReportAction/allianceReportArray": {
                NSDictionary answer = w.answer(me);
                World.data(answer).put("AllianceReport", Plists.ns(w.myAlliance(me).reports));
                return answer;
            }
            case "AllianceSharingAction/requestSharing": {
                World.Alliance a = w.myAlliance(me);
                for (int other : Plists.intList(p.get("allianceIdArray"))) {
                    World.Sharing s = new World.Sharing();
                    // Each requested alliance gets its own sharing record, unaccepted. The type
                    // defaults to 1 when sharingType is absent.
                    s.id = w.id("s");
                    s.source = a.id;
                    s.dest = w.alliance(String.valueOf(other)).id;
                    s.type = Integer.parseInt(p.getOrDefault("sharingType", "1"));
                    w.sharings.add(s);
                }
                break;
            }
            case "AllianceSharingAction/acceptSharing":
            case "AllianceSharingAction/deleteSharing": {
                List<String> ids = Plists.stringList(p.get("sharingIdArray"));
                for (World.Sharing s : new ArrayList<>(w.sharings)) {
                    // Only sharings whose source or destination is the player's alliance are
                    // accepted or deleted. Other listed ids are ignored.
                    if (ids.contains(s.id) && (s.source == me.alliance || s.dest == me.alliance)) {
                        if (action.endsWith("acceptSharing")) {
                            s.accepted = true;
                        } else {
                            w.sharings.remove(s);
                        }
                    }
                }
                break;
            }
            case "HabitatReservationAction/makeInquiry": {
                World.Alliance a = w.myAlliance(me);
                int active = 0;
                for (World.Reservation other : w.reservations.values()) {
                    // Reservations with status 2 do not count toward the limit, and all others of
                    // the player do. With resNumber 3 and three counted ones, the fourth inquiry
                    // is refused.
                    active += other.player == me.id && other.status != 2 ? 1 : 0;
                }
                if (active >= a.resNumber) {
                    throw new World.Fail("You have reached the number of reservations allowed per player.");
                }
                World.Reservation r = new World.Reservation();
                r.id = w.next("reservation");
                r.player = me.id;
                r.habitat = Integer.parseInt(p.get("habitatID"));
                r.date = new Date();
                // The duration is in days. For example, a resDuration of 2 expires the reservation
                // 172 800 000 ms (48 h) from now.
                r.expiration = new Date(World.now() + 86400000L * a.resDuration);
                w.reservations.put(r.id, r);
                break;
            }
            case "HabitatReservationAction/deleteEntries":
                for (int id : Plists.intList(p.get("habitatReservationIDArray"))) {
                    w.reservations.remove(id);
                }
                break;
            case "HabitatReservationAction/changeStatusOfEntry": {
                World.Reservation r = w.reservations.get(Integer.parseInt(p.get("habitatReservationID")));
                if (r != null) {
                    r.status = Integer.parseInt(p.get("status"));
                }
                break;
            }
            case "AllianceAction/search":
            case "AllianceAction/showRankingV2":
            case "AllianceAction/showRankingByAverage": {
                List<NSDictionary> ranking = new ArrayList<>();
                // The order of the list sets the ranks. The boolean picks ranking by average when
                // the action ends in "Average".
                List<World.Alliance> list = w.allianceRanking(action.endsWith("Average"));
                for (int n = 0; n < list.size(); n++) {
                    String name = p.get("name");
                    // A name filter matches any part of the name, ignoring case, at any rank.
                    // Without it, the 1-based rank must lie between start and end.
                    if (name != null ? list.get(n).name.toLowerCase().contains(name.toLowerCase()) : inRange(p, n + 1)) {
                        ranking.add(w.allianceRanking(list.get(n)));
                    }
                }
                return ranking(ranking);
            }
            // --- forum
            case "ForumAction/forumThreadArray":
                return w.forumAnswer(me, null);
            case "ForumAction/forumMessageArray":
            case "ForumAction/forumMessageLimitedArray":
                return w.forumAnswer(me, w.thread(me, p.get("id")));
            case "ForumAction/createForumThread": {
                w.myAlliance(me);
                World.ForumThread t = new World.ForumThread();
                t.id = String.valueOf(w.next("thread"));
                t.alliance = me.alliance;
                t.topic = p.get("topic");
                t.messages.add(w.entry(me.id, p.get("content")));
                w.threads.add(t);
                return w.forumAnswer(me, t);
            }
            case "ForumAction/createForumMessage": {
                World.ForumThread t = w.thread(me, p.get("id"));
                t.messages.add(w.entry(me.id, p.get("content")));
                return w.forumAnswer(me, t);
            }
            case "ForumAction/deleteForumThreads":
            case "ForumAction/deleteForumThread": {
                List<String> ids = p.containsKey("forumThreadIdArray") ? Plists.stringList(p.get("forumThreadIdArray"))
                        : Collections.singletonList(p.get("id"));
                // Only threads of the player's own alliance are deleted. Ids of other alliances'
                // threads are ignored.
                w.threads.removeIf(t -> ids.contains(t.id) && t.alliance == me.alliance);
                return w.forumAnswer(me, null);
            }
            case "ForumAction/deleteForumMessages": {
                List<String> ids = Plists.stringList(p.get("forumMessageIdArray"));
                World.ForumThread open = null;
                for (World.ForumThread t : w.threads) {
                    // removeIf returns true only when something was removed, so open ends as the
                    // last thread that lost an entry, or null.
                    if (t.alliance == me.alliance && t.messages.removeIf(m -> ids.contains(m.id))) {
                        open = t;
                    }
                }
                // A thread left with no messages is removed whole. The answer may then carry a
                // thread that is no longer in the list.
                w.threads.removeIf(t -> t.messages.isEmpty());
                // the thread the entries were deleted from comes with the messages it keeps
                return w.forumAnswer(me, open);
            }
            case "ForumAction/setForumThreadClosed": {
                World.ForumThread t = w.thread(me, p.get("id"));
                // The thread closes for "1" or "true" and opens for any other value or none.
                t.closed = "1".equals(p.get("closed")) || "true".equals(p.get("closed"));
                return w.forumAnswer(me, t);
            }
            // --- messages
            case "DiscussionAction/createDiscussion": {
                List<Integer> receivers = Plists.intList(p.get("receivingPlayerArray"));
                if (receivers.isEmpty()) {
                    throw new World.Fail("No recipients defined.");
                }
                if (p.get("subject") == null || p.get("content") == null) {
                    throw new World.Fail("Content or subject are not defined.");
                }
                World.Discussion d = new World.Discussion();
                d.id = String.valueOf(w.next("message"));
                d.title = p.get("subject");
                // The sender comes first, and each receiver is added once. A receiver listed
                // twice, or the sender listed again, is not duplicated.
                d.members.add(me.id);
                for (int r : receivers) {
                    if (!d.members.contains(w.player(String.valueOf(r)).id)) {
                        d.members.add(r);
                    }
                }
                d.entries.add(w.entry(me.id, p.get("content")));
                // The sender's read mark is set to the last entry, so the new discussion does not
                // show as unread to its author.
                d.read.put(me.id, World.lastEntry(d));
                w.discussions.add(d);
                NSDictionary answer = w.answer(me);
                w.addMessageTitles(answer, me);
                return answer;
            }
            case "DiscussionAction/discussion":
                return w.discussionAnswer(me, w.discussion(me, p.get("discussionId")));
            case "DiscussionAction/addDiscussionEntry": {
                World.Discussion d = w.discussion(me, p.get("discussionId"));
                if (p.get("content") == null || p.get("content").trim().isEmpty()) {
                    throw new World.Fail("You are not allowed to send empty messages.");
                }
                d.entries.add(w.entry(me.id, p.get("content")));
                return w.discussionAnswer(me, d);
            }
            case "DiscussionAction/addDiscussionMembers": {
                World.Discussion d = w.discussion(me, p.get("discussionId"));
                for (int id : Plists.intList(p.get("playerIDArray"))) {
                    // Members already present are skipped, so adding someone twice keeps one
                    // membership.
                    if (!d.members.contains(w.player(String.valueOf(id)).id)) {
                        d.members.add(id);
                    }
                }
                return w.discussionAnswer(me, d);
            }
            case "DiscussionAction/releaseFromDiscussionV2":
            case "SystemMessageAction/releaseFromSystemMessage":
            case "MessageAction/releaseFromMessageArray": {
                // Ids from the array and the single id parameters are merged, so one call can
                // release both lists and single entries.
                List<String> discussionIds = new ArrayList<>(Plists.stringList(p.get("discussionIdArray")));
                List<String> messageIds = new ArrayList<>(Plists.stringList(p.get("systemMessageIdArray")));
                if (p.containsKey("discussionId")) {
                    discussionIds.add(p.get("discussionId"));
                }
                if (p.containsKey("systemMessageId")) {
                    messageIds.add(p.get("systemMessageId"));
                }
                for (World.Discussion d : new ArrayList<>(w.discussions)) {
                    if (discussionIds.contains(d.id)) {
                        // The cast to Integer makes List.remove drop the element equal to the
                        // player id. With a plain int it would remove by index instead.
                        d.members.remove((Integer) me.id);
                        // A discussion is deleted once its last member leaves. Until then the
                        // others keep it.
                        if (d.members.isEmpty()) {
                            w.discussions.remove(d);
                        }
                    }
                }
                w.systemMessages.removeIf(m -> m.player == me.id && messageIds.contains(m.id));
                NSDictionary answer = w.answer(me);
                w.addMessageTitles(answer, me);
                return answer;
            }
            case "MessageAction/messageTitleArray": {
                NSDictionary answer = w.answer(me);
                w.addMessageTitles(answer, me);
                return answer;
            }
            case "SystemMessageAction/displaySystemMessage": {
                for (World.SystemMessage m : w.systemMessages) {
                    if (m.player == me.id && m.id.equals(p.get("systemMessageId"))) {
                        // Displaying a message marks it read at the current time. The answer
                        // carries only that one message.
                        m.read = new Date();
                        NSDictionary answer = w.answer(me);
                        World.data(answer).put("SystemMessage", Plists.ns(Collections.singletonList(dict("id", m.id,
                                "title", m.title, "content", m.content, "lastEntryDate", m.date, "lastReadDate", m.read))));
                        return answer;
                    }
                }
                // No message of this player with that id gives the generic "Internal error." text.
                throw new World.Fail("Internal error.");
            }
            // --- reports
            case "ReportAction/habitatReportArray":
                return w.reportAnswer(me, null);
            case "ReportAction/habitatReportLimitedArray":
                // With a type, only reports of that type are listed. Without it, the answer is the
                // same as habitatReportArray.
                return w.reportAnswer(me, p.containsKey("type") ? Integer.valueOf(p.get("type")) : null);
            case "ReportAction/reportInformation":
                for (World.Report r : w.reports) {
                    // Any player may read a published report, while an unpublished one is only
                    // readable by its owner.
                    if (String.valueOf(r.id).equals(p.get("id")) && (r.player == me.id || r.published)) {
                        NSDictionary answer = w.answer(me);
                        World.data(answer).put("Report", Plists.ns(Collections.singletonList(w.reportDict(r))));
                        return answer;
                    }
                }
                throw new World.Fail("No such report published");
            case "ReportAction/deleteHabitatReport":
            case "ReportAction/deleteHabitatReportArray": {
                List<Integer> ids = p.containsKey("idArray") ? Plists.intList(p.get("idArray"))
                        : Collections.singletonList(Integer.parseInt(p.get("id")));
                // Only the player's own reports are deleted. Other ids are ignored.
                w.reports.removeIf(r -> r.player == me.id && ids.contains(r.id));
                return w.reportAnswer(me, null);
            }
            case "ReportAction/setReportPublished":
                for (World.Report r : w.reports) {
                    if (r.player == me.id && String.valueOf(r.id).equals(p.get("id"))) {
                        // Boolean.parseBoolean gives true only for "true" ignoring case. Anything
                        // else, or a missing value, unpublishes.
                        r.published = Boolean.parseBoolean(p.get("published"));
                    }
                }
                return new NSDictionary();
            case "ReportAction/changeReportSetup":
                me.reportSetup = Integer.parseInt(p.get("reportSetup"));
                break;
            // --- profile and rankings
            case "ProfileAction/changeNickname": {
                String nick = p.getOrDefault("nick", "").trim();
                if (nick.isEmpty()) {
                    throw new World.Fail("The name you entered is not allowed.");
                }
                if (nick.length() > World.NICK_LENGTH) {
                    throw new World.Fail("The name is too long");
                }
                // A change of case only, like "bob" to "Bob", is allowed even though the nick is
                // taken by the player itself. A nick taken by another player gives a suggestion
                // instead.
                if (!nick.equalsIgnoreCase(me.nick) && w.nickTaken(nick)) {
                    NSDictionary answer = w.answer(me);
                    answer.put("possibleNickname", Plists.ns(w.possibleNick(nick)));
                    return answer;
                }
                me.nick = nick;
                break;
            }
            case "ProfileAction/search":
            case "ProfileAction/showRankingV2": {
                List<NSDictionary> ranking = new ArrayList<>();
                List<World.Player> list = w.playerRanking();
                for (int n = 0; n < list.size(); n++) {
                    String nick = p.get("nick");
                    if (nick != null ? list.get(n).nick.toLowerCase().contains(nick.toLowerCase()) : inRange(p, n + 1)) {
                        ranking.add(w.playerRankingDict(list.get(n)));
                    }
                }
                return ranking(ranking);
            }
            case "ProfileAction/startVacationMode":
                if (me.vacationStart != null) {
                    throw new World.Fail("Vacation mode is already active");
                }
                // At least one vacation hour must be left. The hours are only used up when connect
                // ends the vacation.
                if (me.vacationHours < 1) {
                    throw new World.Fail("There are no more vacation hours remaining");
                }
                // The vacation starts after the world's delay in hours, so it begins in the
                // future. connect leaves it pending until then.
                me.vacationStart = new Date(World.now() + 3600000L * w.dv("vacationDelayHours"));
                break;
            // --- store, events, translations
            case "StoreAction/productArray": {
                List<NSDictionary> products = new ArrayList<>();
                for (String[] product : PRODUCTS) {
                    // The gold amount goes out as "sort". The price column is not sent here but in
                    // the update plist.
                    products.add(dict("id", product[0], "sort", Integer.parseInt(product[1])));
                }
                return dict("productArray", products);
            }
            case "StoreAction/verifyGoods": {
                // purchaseData is the store's JSON text; each purchase token is credited once (state 3, then 2)
                String data = p.getOrDefault("purchaseData", "");
                // The gold credited is the number after ".gold." in productId. For example,
                // "bkandroid.st.googleplay.gold.500" credits 500. The JSON must have no spaces
                // around the colon for either pattern to match.
                Matcher product = Pattern.compile("\"productId\":\"[^\"]*\\.gold\\.(\\d+)\"").matcher(data);
                Matcher token = Pattern.compile("\"purchaseToken\":\"([^\"]+)\"").matcher(data);
                if (!product.find() || !token.find()) {
                    throw new World.Fail("Insufficient parameters.");
                }
                int state = 2;
                // Set.add is true only the first time a token is seen. A repeated purchase data
                // thus answers state 2 without crediting gold again.
                if (w.purchaseTokens.add(token.group(1))) {
                    me.gold += Integer.parseInt(product.group(1));
                    state = 3;
                }
                NSDictionary answer = w.answer(me);
                World.data(answer).put("Goods", Plists.ns(Collections.singletonList(dict("productId", product.group(1), "state", state))));
                return answer;
            }
            case "TrackableEventAction/availableEvents":
                return new NSArray(0);
            case "TranslationAction/translationFile": {
                // a .strings text in UTF-16, as the client decodes it
                StringBuilder text = new StringBuilder();
                // Each entry becomes a line "key" = "value"; with double quotes in the value
                // escaped. Keys are written as they stand.
                w.translations.forEach((key, value) -> text.append('"').append(key).append("\" = \"").append(value.replace("\"", "\\\""))
                        .append("\";\n"));
                // Java's UTF_16 charset writes a byte order mark followed by big-endian text. The
                // bytes are stored under the requested type, "TrackingEvent" by default.
                return dict(p.getOrDefault("type", "TrackingEvent"), text.toString().getBytes(StandardCharsets.UTF_16));
            }
            default:
                // Any "isEnabled" action answers that the store is enabled. Every other unknown
                // action returns null, which gives a 404.
                if (action.endsWith("/isEnabled")) {
                    return dict("ktstore.enabled", true);
                }
                return null;
        }
        // The common answer for every case that only breaks.
        return w.answer(me);
    }

    private static boolean inRange(Map<String, String> p, int rank) {
        // The defaults are start 1 and end 100, so without parameters the first 100 ranks are
        // listed. A non-numeric bound throws, answered as "Insufficient parameters.".
        return rank >= Integer.parseInt(p.getOrDefault("start", "1")) && rank <= Integer.parseInt(p.getOrDefault("end", "100"));
    }

    private NSDictionary ranking(List<NSDictionary> ranking) {
        // touchDate is the current time in milliseconds, sent as text and not as a date.
        return dict("ranking", ranking, "touchDate", String.valueOf(World.now()));
    }

    private static void activateBuff(World world, World.Player me, World.Habitat h, int buffId) {
        NSDictionary b = world.buffDefs.get(buffId);
        if (b == null) {
            throw new World.Fail("Internal error.");
        }
        // The buff's gold price is charged before its time is extended. An unknown buff id is
        // refused before any charge.
        world.pay(me, Plists.i(b.get("goldAmount")));
        Date until = h.buffs.get(buffId);
        // A running buff is extended from its current end, and an expired or new one from now. For
        // example, a buff ending in 10 minutes with a lifetime of 3600 s ends 70 minutes from now.
        long from = until == null ? World.now() : Math.max(World.now(), until.getTime());
        h.buffs.put(buffId, new Date(from + 1000L * Plists.i(b.get("lifetimeInSeconds"))));
    }

    /** Market: each offered resource buys the wanted one at the Market's rate (offered amount per 1 wanted). */
    private static void trade(World world, World.Player me, World.Habitat h, int wanted, Map<Integer, Integer> offered) {
        Map<Integer, Integer> rates = null;
        // The rates come from the last building of the habitat whose market table lists the wanted
        // resource. A habitat without such a building cannot trade.
        for (int pk : h.buildings) {
            NSObject r = world.building(pk).get("marketRateDictionary");
            if (r != null && ((NSDictionary) r).containsKey(String.valueOf(wanted))) {
                rates = Plists.intMap(((NSDictionary) r).get(String.valueOf(wanted)));
            }
        }
        if (rates == null) {
            throw new World.Fail("No market available.");
        }
        if (offered.isEmpty()) {
            throw new World.Fail("No selection");
        }
        int gained = 0;
        Map<Integer, Integer> spent = new TreeMap<>();
        for (Map.Entry<Integer, Integer> e : offered.entrySet()) {
            int rate = rates.getOrDefault(e.getKey(), 0);
            // The wanted resource itself is never traded for itself, and resources without a rate
            // are skipped. For example, at a rate of 3 per unit, an offer of 10 gains 3 and spends
            // 9.
            if (rate > 0 && e.getKey() != wanted) {
                gained += e.getValue() / rate;
                spent.put(e.getKey(), e.getValue() / rate * rate);
            }
        }
        // The spent resources come off first, then the gain is added. An offer where nothing
        // reaches one whole unit still calls change, with an empty map and a gain of 0.
        world.change(h, spent, -1, World.now());
        world.change(h, Collections.singletonMap(wanted, gained), 1, World.now());
    }
}
