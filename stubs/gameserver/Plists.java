// Stand-in game server (not the product's server): plist helpers for gameserver.GameServer and
// gameserver.World - building answer dictionaries, reading the OpenStep list/dict request
// parameters and the JSON game definitions file.
package gameserver;

import com.dd.plist.ASCIIPropertyListParser;
import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Plists {

    private Plists() {
    }

    /** Turns plain Java values (maps with any key type, collections, numbers, dates) into plist objects. */
    static NSObject ns(Object value) {
        if (value instanceof NSObject) {
            return (NSObject) value;
        } else if (value instanceof Map) {
            NSDictionary dict = new NSDictionary();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (e.getValue() != null) {
                    dict.put(String.valueOf(e.getKey()), ns(e.getValue()));
                }
            }
            return dict;
        } else if (value instanceof Collection) {
            List<NSObject> items = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                items.add(ns(o));
            }
            return new NSArray(items.toArray(new NSObject[0]));
        } else if (value instanceof Date) {
            return new NSDate((Date) value);
        } else if (value instanceof byte[]) {
            return new NSData((byte[]) value);
        } else if (value instanceof Boolean) {
            return new NSNumber((Boolean) value);
        } else if (value instanceof Double || value instanceof Float) {
            return new NSNumber(((Number) value).doubleValue());
        } else if (value instanceof Number) {
            return new NSNumber(((Number) value).longValue());
        }
        return new NSString(String.valueOf(value));
    }

    /** A dictionary of key/value pairs; pairs with a null value are left out. */
    static NSDictionary dict(Object... keysAndValues) {
        NSDictionary dict = new NSDictionary();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                dict.put((String) keysAndValues[i], ns(keysAndValues[i + 1]));
            }
        }
        return dict;
    }

    /** Parses a request parameter written as OpenStep text: "(1,2)", "{1=5;2=7;}", or "4,7" without parentheses. */
    static NSObject parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim();
        if (!t.startsWith("(") && !t.startsWith("{")) {
            t = "(" + t + ")";
        }
        try {
            return ASCIIPropertyListParser.parse(t);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid input", e);
        }
    }

    static List<Integer> intList(String text) {
        return intList(parse(text));
    }

    static List<Integer> intList(NSObject o) {
        List<Integer> list = new ArrayList<>();
        if (o instanceof NSArray) {
            for (NSObject item : ((NSArray) o).getArray()) {
                list.add(Integer.parseInt(item.toString().trim()));
            }
        }
        return list;
    }

    static List<String> stringList(String text) {
        List<String> list = new ArrayList<>();
        NSObject o = parse(text);
        if (o instanceof NSArray) {
            for (NSObject item : ((NSArray) o).getArray()) {
                list.add(item.toString());
            }
        }
        return list;
    }

    static Map<Integer, Integer> intMap(String text) {
        return intMap(parse(text));
    }

    static Map<Integer, Integer> intMap(NSObject o) {
        Map<Integer, Integer> map = new LinkedHashMap<>();
        if (o instanceof NSDictionary) {
            for (Map.Entry<String, NSObject> e : ((NSDictionary) o).entrySet()) {
                int amount = Integer.parseInt(e.getValue().toString().trim());
                if (amount > 0) {
                    map.put(Integer.parseInt(e.getKey().trim()), amount);
                }
            }
        }
        return map;
    }

    static int i(NSObject o) {
        return o == null ? 0 : o instanceof NSNumber ? ((NSNumber) o).intValue() : Integer.parseInt(o.toString());
    }

    static double d(NSObject o) {
        return o == null ? 0 : o instanceof NSNumber ? ((NSNumber) o).doubleValue() : Double.parseDouble(o.toString());
    }

    /** Reads JSON text (objects, arrays, strings, numbers, booleans) into plist objects. */
    static NSObject json(String text) {
        int[] pos = {0};
        return jsonValue(text, pos);
    }

    private static NSObject jsonValue(String s, int[] p) {
        skip(s, p);
        char c = s.charAt(p[0]);
        if (c == '{') {
            NSDictionary dict = new NSDictionary();
            p[0]++;
            while (true) {
                skip(s, p);
                if (s.charAt(p[0]) == '}') {
                    p[0]++;
                    return dict;
                }
                String key = jsonValue(s, p).toString();
                skip(s, p);
                p[0]++; // ':'
                dict.put(key, jsonValue(s, p));
                skip(s, p);
                if (s.charAt(p[0]) == ',') {
                    p[0]++;
                }
            }
        } else if (c == '[') {
            List<NSObject> items = new ArrayList<>();
            p[0]++;
            while (true) {
                skip(s, p);
                if (s.charAt(p[0]) == ']') {
                    p[0]++;
                    return new NSArray(items.toArray(new NSObject[0]));
                }
                items.add(jsonValue(s, p));
                skip(s, p);
                if (s.charAt(p[0]) == ',') {
                    p[0]++;
                }
            }
        } else if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (p[0]++; s.charAt(p[0]) != '"'; p[0]++) {
                if (s.charAt(p[0]) == '\\') {
                    p[0]++;
                }
                sb.append(s.charAt(p[0]));
            }
            p[0]++;
            return new NSString(sb.toString());
        } else if (s.startsWith("true", p[0]) || s.startsWith("false", p[0])) {
            boolean value = c == 't';
            p[0] += value ? 4 : 5;
            return new NSNumber(value);
        }
        int start = p[0];
        while (p[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(p[0])) >= 0) {
            p[0]++;
        }
        String number = s.substring(start, p[0]);
        return number.contains(".") || number.contains("e") || number.contains("E")
                ? new NSNumber(Double.parseDouble(number)) : new NSNumber(Long.parseLong(number));
    }

    private static void skip(String s, int[] p) {
        while (Character.isWhitespace(s.charAt(p[0]))) {
            p[0]++;
        }
    }
}
