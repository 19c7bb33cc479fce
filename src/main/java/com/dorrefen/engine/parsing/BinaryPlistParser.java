/*
 * Turns a binary property list into Java objects by reflection. The public parse overloads decode
 * the stream with BinaryPropertyListParser into an NSObject tree and hand each node to
 * instantiateGenericObject. That method picks a builder from the target class: primitives, String
 * and Date go through forceCastingToClass; arrays, lists, sets, maps and enums get their own
 * builders; any other class goes to instantiateObject, which matches dictionary keys to public
 * fields and recurses. Type arguments come from a field's generic type or, when there is none,
 * from the first parameterized superclass that findTypeOnSuperclass finds. The static DEBUG flag
 * and date formatter are shared by every call.
 */
package com.dorrefen.engine.parsing;

import android.util.Log;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Parses the binary .plist into a Class object
 * 
 * Supports: Lists, Sets, Maps and Arrays. Supported Objects: primitives,
 * enums, NSObjects
 * */
public class BinaryPlistParser {
    /**
     * Global switch read by printErrorLog; when true, the whole decoded tree is written to the
     * error log as XML before a failure is rethrown, for every caller in the process.
     */
    public static boolean DEBUG = false;
    /**
     * Class.toString() gives "class " plus the full name, and that text prefixes exception
     * messages and log tags.
     */
    private static final String TAG = BinaryPlistParser.class.toString();
    /**
     * Date strings must match this exact pattern. Locale.US makes parsing the same on any device
     * locale. One instance serves every conversion.
     */
    private final static SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Deprecated
    public static String getReadableXMLString(InputStream pIs) throws IOException {
        // Decodes the whole stream and renders it back as XML property list text, with no mapping
        // onto classes.
        NSObject rootDict = parseBinaryStream(pIs);
        return rootDict.toXMLPropertyList();

    }

    /**
     * Parses a Class instance using the data contained in the stream
     * 
     * @param pIs
     * @param pClass
     * @return
     * @throws IOException
     */
    public static <T extends IParseableObject> T parse(InputStream pIs, Class<T> pClass, T pObject)
            throws IOException {
        // A null pObject selects the fresh-instance path. Otherwise the object is built from
        // pObject's runtime class and pClass is not consulted.
        return pObject == null ? parse(pIs, pClass) : parse(pIs, pObject);

    }

    /**
     * Parses a new instance of the class of pObject from the data contained on
     * the stream and passes it to pObject via onUpdate
     * 
     * @param pIs
     * @param pObject
     *            the instance that will be updated
     * @return the newly parsed object
     * @throws IOException
     */
    public static <T extends IParseableObject> T parse(InputStream pIs, T pObject)
            throws IOException {
        // Uses the runtime class, so passing an instance of a subclass builds that subclass rather
        // than the declared T.
        T newlyCreatedObject = (T) parse(pIs, pObject.getClass());
        // onUpdate runs only after parsing has fully succeeded, so an exception leaves pObject
        // untouched and unnotified.
        pObject.onUpdate(newlyCreatedObject);
        // Returns the new object, not pObject.
        return newlyCreatedObject;

    }

    /**
     * Parses a Class object from a binary stream
     * 
     * @param pIs
     *            the stream
     * @param pClass
     *            a class to extract
     * @return the instance of the class pClass
     * @throws IOException
     */
    public static <T> T parse(InputStream pIs, Class<T> pClass) throws IOException {
        // 1. Parse stream
        NSObject rootDict = parseBinaryStream(pIs);

        T rootObject = null;
        // 2. Special handling for a NSObject
        if (NSObject.class.isAssignableFrom(pClass)) {
            // The raw decoded tree is returned when an NSObject type is requested. The cast to T
            // is unchecked, so a mismatch, such as asking for NSArray when the root is a
            // dictionary, surfaces as a ClassCastException at the caller's assignment.
            rootObject = (T) rootDict;

        } else {
            // 3. Deserializing class
            try {
                // The root can be any plist kind; for a plain class it must be a dictionary, for a
                // List an array, and so on.
                rootObject = instantiateGenericObject(rootDict, pClass);
            }// this should not fail, otherwise means that the requested class
             // does not represent the plist file
            catch (SecurityException ex) {
                printErrorLog(pClass, rootDict);
                // A reflective lookup failure is reported as an IOException so that callers treat
                // a class and plist mismatch like unreadable input.
                throw new IOException(TAG + " field not found: " + ex.getLocalizedMessage());
            } catch (NoSuchFieldException ex) {
                printErrorLog(pClass, rootDict);
                throw new IOException(TAG + " field not found: " + ex.getLocalizedMessage());
            } catch (IllegalAccessException ex) {
                printErrorLog(pClass, rootDict);
                // Turned into an Error rather than an IOException, so it gets past ordinary catch
                // (Exception) handlers.
                throw new Error(TAG + ": a field is not setteable, is it final or not public?: "
                        + ex.getLocalizedMessage());// this is an engine error,
                                                    // unrecoverable
            } catch (ClassCastException ex) {
                printErrorLog(pClass, rootDict);
                // Unchecked exceptions are rethrown unchanged once the tree has been dumped. The
                // specific catches must come before RuntimeException, or the code would not
                // compile.
                throw ex; // this is a correctness check only
            } catch (IllegalArgumentException ex) { // this is a correctness
                                                    // check only
                printErrorLog(pClass, rootDict);
                throw ex;
            } catch (RuntimeException ex) {
                printErrorLog(pClass, rootDict);
                throw ex;// this is a correctness check only
            }

        }
        return rootObject;
    }

    /**
     * Fills a list with the objects that can be found on the list contained on
     * the plist file
     */
    public static <T> void parse(InputStream pIs, List<T> pList, Class<T> pClass)
            throws IOException {

        // 1. Parse stream
        NSObject rootDict = parseBinaryStream(pIs);
        // A dictionary or scalar root is rejected before any element is converted.
        if (!(rootDict instanceof NSArray)) {
            throw new IOException(TAG + " expected an NSArray, instead received: "
                    + rootDict.getClass());
        }
        NSArray array = (NSArray) rootDict;
        // Elements are converted one by one with the same pClass and appended in plist order.
        NSObject[] objects = array.getArray();

        T obj;
        try {
            for (NSObject o : objects) {
                obj = instantiateGenericObject(o, pClass);
                // pList is not cleared first. If a later element fails, the elements already added
                // stay in the list.
                pList.add(obj);
            }
        }// this should not fail, otherwise means that the requested class does
         // not represent the plist file
        catch (SecurityException ex) {
            printErrorLog(pClass, rootDict);
            throw new IOException(TAG + " field not found: " + ex.getLocalizedMessage());
        } catch (NoSuchFieldException ex) {
            printErrorLog(pClass, rootDict);
            throw new IOException(TAG + " field not found: " + ex.getLocalizedMessage());
        } catch (IllegalAccessException ex) {
            printErrorLog(pClass, rootDict);
            throw new Error(TAG + ": a field is not setteable, is it final or not public?: "
                    + ex.getLocalizedMessage());// this is an engine error,
                                                // unrecoverable
        } catch (ClassCastException ex) {
            printErrorLog(pClass, rootDict);
            throw ex; // this is a correctness check only
        } catch (IllegalArgumentException ex) { // this is a correctness check
                                                // only
            printErrorLog(pClass, rootDict);
            throw ex;
        } catch (RuntimeException ex) {
            printErrorLog(pClass, rootDict);
            throw ex;// this is a correctness check only
        }

    }

    /**
     * Fills a Map with the elements that can be found on the plist
     * 
     * @throws IOException
     */
    public static <K, V> void parse(InputStream pIs, Map<K, V> pMap, Class<K> pKeyClass,
            Class<V> pValueClass)
            throws IOException {
        boolean isIntCollection = false;
        // The key class is checked before the stream is read, so an unsupported key class fails
        // without reading any input.
        if ((!CharSequence.class.isAssignableFrom(pKeyClass))
                && (!Integer.class.isAssignableFrom(pKeyClass))) {
            throw new ClassCastException(TAG
                    + ": Cannot instantiate a Map with a key that is not a String or an Integer, found: "
                    + pKeyClass.getName());
        }
        if (Integer.class.isAssignableFrom(pKeyClass)) {
            // Integer keys need converting, because plist dictionary keys are always strings.
            isIntCollection = true;
        }

        // 1. Parse stream
        NSObject rootDict = parseBinaryStream(pIs);
        if (!(rootDict instanceof NSDictionary)) {
            throw new IOException(TAG + " expected an NSDictionary, instead received: "
                    + rootDict.getClass());
        }

        V pValueInstance;
        NSDictionary dict = (NSDictionary) rootDict;
        // Each entry's value is converted with pValueClass, and its key is either kept as a String
        // or parsed to an Integer.
        Set<Map.Entry<String, NSObject>> set = dict.entrySet();
        try {
            for (Map.Entry<String, NSObject> obj : set) {
                pValueInstance = instantiateGenericObject(obj.getValue(), pValueClass);
                // For example, key "42" becomes Integer 42. A key like "a" throws
                // NumberFormatException, which the IllegalArgumentException catch handles. Keys
                // "7" and "07" both become 7, and the entry iterated later replaces the earlier
                // one.
                K mKey = isIntCollection ? (K) Integer.valueOf(Integer.parseInt(obj.getKey()))
                        : (K) obj.getKey();
                // Entries are added to whatever pMap already holds and may replace existing keys.
                pMap.put(mKey, pValueInstance);
            }
        }// this should not fail, otherwise means that the requested class does
         // not represent the plist file
        catch (SecurityException ex) {
            // The dump names the map's runtime class, not the value class.
            printErrorLog(pMap.getClass(), rootDict);
            throw new IOException(TAG + " field not found: " + ex.getLocalizedMessage());
        } catch (NoSuchFieldException ex) {
            printErrorLog(pMap.getClass(), rootDict);
            throw new IOException(TAG + " field not found: " + ex.getLocalizedMessage());
        } catch (IllegalAccessException ex) {
            printErrorLog(pMap.getClass(), rootDict);
            throw new Error(TAG + ": a field is not setteable, is it final or not public?: "
                    + ex.getLocalizedMessage());// this is an engine error,
                                                // unrecoverable
        } catch (ClassCastException ex) {
            printErrorLog(pMap.getClass(), rootDict);
            throw ex; // this is a correctness check only
        } catch (IllegalArgumentException ex) { // this is a correctness check
                                                // only
            printErrorLog(pMap.getClass(), rootDict);
            throw ex;
        } catch (RuntimeException ex) {
            printErrorLog(pMap.getClass(), rootDict);
            throw ex;// this is a correctness check only
        }

    }

    /**
     * Splits the XML on CRLF, CR or LF so that each line becomes its own error log entry; nothing
     * is written unless DEBUG is set.
     */
    private static <T> void printErrorLog(Class<T> pClass, NSObject rootDict) {
        if (DEBUG) {
            String[] xml = rootDict.toXMLPropertyList().split("\r\n|\r|\n");
            for (String s : xml) {
                Log.e(TAG, s);
            }
        }

    }

    /**
     * Checks if this class is a primitive type or a Java commodity class
     */
    private static <T> boolean isPrimitive(Class<T> pClass) {
        // Covers the Java primitive types plus the boxed Integer, Double, Float, Long, Boolean,
        // Character and Byte, String and Date. Each of these becomes a leaf conversion instead of
        // a field-by-field object build.
        return pClass.isPrimitive() || Integer.class.isAssignableFrom(pClass)
                || Double.class.isAssignableFrom(pClass) || Float.class.isAssignableFrom(pClass)
                || Long.class.isAssignableFrom(pClass) || String.class.isAssignableFrom(pClass)
                || Boolean.class.isAssignableFrom(pClass)
                || Character.class.isAssignableFrom(pClass) || Date.class.isAssignableFrom(pClass)
                || Byte.class.isAssignableFrom(pClass);
    }

    /**
     * Instantiates a primitive type
     */
    private static <T> T instantiatePrimitive(NSObject rootDict, Class<T> pClass) {
        T obj = null;

        // Converts the plist leaf to its plain Java value, which forceCastingToClass then coerces
        // to pClass.
        Object temp = rootDict.toJavaObject();
        try {
            // Coercing rather than casting lets plist strings fill typed fields, for example "12"
            // into an int field.
            obj = forceCastingToClass(temp, pClass);
        } catch (ClassCastException e) {
            // lets debug in line that produced the Exception, easy :)
            log("Class cast exception when parsing: " + pClass.getSimpleName()
                    + " when we had a " + temp.getClass().getSimpleName()
                    + " obtained from " + rootDict.toXMLPropertyList());
            // Rethrown unchanged so the caller's handlers see the original exception.
            throw e;
        }

        return obj;
    }

    /** Instantiates an enum by parsing the string */
    private static <T> T instantiateEnum(NSObject rootDict, Class<T> pClass,
            Type parameterizedType) {
        // Enum values must be stored as plist strings that hold the constant's name.
        Object enumStr = rootDict.toJavaObject();

        if (!(enumStr instanceof String)) {
            throw new IllegalArgumentException(TAG
                    + " Cannot instantiate an enum anything else than a string");
        }

        String enumToParse = (String) enumStr;

        ParameterizedType pType;
        // A field's declared generic type is used when it is parameterized. Calls from
        // instantiateGenericObject pass null, so the type comes from pClass's superclass chain.
        if ((parameterizedType != null) && (parameterizedType instanceof ParameterizedType)) {
            pType = (ParameterizedType) parameterizedType;
        } else {
            pType = (ParameterizedType) findTypeOnSuperclass(pClass);
        }

        // For an enum Color, the superclass chain yields Enum<Color>, so the first type argument
        // is Color. An anonymous constant class such as Color$1 walks one level further to reach
        // the same Enum<Color>.
        Type parsedType = pType.getActualTypeArguments()[0];

        // this is the real type of the enum
        Enum<?> parsedObj = Enum.valueOf((Class) parsedType, enumToParse);

        // Enum.valueOf matches names exactly and case-sensitively; an unknown name throws
        // IllegalArgumentException.
        return (T) parsedObj;
    }

    /** Instantiates a non-collection object */
    private static <T> T instantiateGenericObject(NSObject rootDict, Class<T> pClass)
            throws SecurityException, NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException, ClassCastException {
        T pObj = null;
        // The order of checks matters. String and Date must hit the leaf branch before the
        // catch-all object builder, and arrays are tested before collections.
        if (isPrimitive(pClass)) {
            pObj = instantiatePrimitive(rootDict, pClass);
        } else if (pClass.isArray()) {
            // The component type drives element conversion, so String[] builds String elements and
            // int[] builds int elements.
            pObj = instantiateObjectArray(rootDict, pClass.getComponentType());
        } else if (List.class.isAssignableFrom(pClass)) {
            // With a null type, the element class must come from a parameterized superclass of
            // pClass, for example a class declared as extending ArrayList<Item>.
            pObj = instantiateList(rootDict, pClass, null);
        } else if (Set.class.isAssignableFrom(pClass)) {
            pObj = instantiateSet(rootDict, pClass, null);
        } else if (Map.class.isAssignableFrom(pClass)) {
            pObj = instantiateDictionary(rootDict, pClass, null);
        } else if (Enum.class.isAssignableFrom(pClass)) {
            pObj = instantiateEnum(rootDict, pClass, null);
        } else {
            pObj = instantiateObject(rootDict, pClass);
        }
        // After obj has been created, invoke the method onCreate, if supported
        if (pObj instanceof IParseableObject) {
            ((IParseableObject) pObj).onCreate();
        }

        // The result may be a primitive wrapper, an array, a collection, an enum or a populated
        // object, cast to T.
        return pObj;
    }

    /** Instantiates an object using recursion if necessary */
    private static <T> T instantiateObject(NSObject rootDict, Class<T> pClass)
            throws IllegalArgumentException,
            ClassCastException, SecurityException, IllegalAccessException, NoSuchFieldException {
        T pObj = null;
        try {
            // Needs an accessible no-argument constructor. Abstract classes, interfaces and hidden
            // constructors end in an Error rather than a recoverable exception.
            pObj = pClass.newInstance();
        } catch (IllegalAccessException e) {
            // engine error, constructors should be visible
            throw new Error(TAG + " " + pClass.getName()
                    + " does not have a default constructor visible");
        } catch (InstantiationException e) {
            // engine error, the class should be instantiable
            throw new Error(TAG + " " + pClass.getName()
                    + " instance cannot be created from this class");
        }

        NSDictionary dictionary;
        try {
            // A plain object can only be filled from a dictionary; any other node fails this cast.
            dictionary = (NSDictionary) rootDict;
        } catch (ClassCastException ex) {
            log(rootDict.toString() + " In class " + pClass.getSimpleName()
                    + " plist was expected to have a NSDictionary, but found a "
                    + rootDict.getClass().getSimpleName());
            throw ex;
        }

        // Retrieves each key separately
        String[] keys = dictionary.allKeys();
        // getFields returns only public fields, inherited ones included, so non-public fields can
        // never be filled.
        Field[] fields = pClass.getFields();
        for (String key : keys) {
            NSObject value = dictionary.objectForKey(key);

            // this is a hack for allowing . ie: 'language.code' to be
            // translated into 'languageCode'
            String realKey = removeDotsFromString(key);
            if (realKey.compareTo(key) != 0) {
            }

            // Retrieves the key from class
            Field field = null;
            // Linear search for the first field whose name equals the key exactly, including case.
            for (int i = 0; i < fields.length && field == null; i++) {
                Field f = fields[i];
                if (f.getName().compareTo(realKey) == 0) {
                    field = f;
                }
            }

            if (field != null) {
                Class<?> fieldClass = field.getType();
                // The generic type keeps the type arguments, for example List<Item> rather than
                // just List, which the collection builders need.
                Type type = field.getGenericType();
                Object obj = null;
                try {
                    // Populates the correct instance type
                    if (List.class.isAssignableFrom(fieldClass)) {
                        obj = instantiateList(value, fieldClass, type);
                        field.set(pObj, obj);
                    } else if (Set.class.isAssignableFrom(fieldClass)) {
                        obj = instantiateSet(value, fieldClass, type);
                        field.set(pObj, obj);
                    } else if (Map.class.isAssignableFrom(fieldClass)) {
                        obj = instantiateDictionary(value, fieldClass, type);
                        field.set(pObj, obj);
                    } else if (fieldClass.isEnum()) {
                        obj = instantiateEnum(value, fieldClass, type);
                        field.set(pObj, obj);
                    } else {
                        // Let's find the rules for instantiating this field
                        try {
                            // Leaves, arrays and nested objects recurse. field.set unboxes
                            // wrappers into primitive fields and throws IllegalArgumentException
                            // when the value does not fit the field type.
                            obj = instantiateGenericObject(value, fieldClass);
                            field.set(pObj, obj);
                        } catch (IllegalArgumentException e) {
                            log("When parsing " + pClass.getSimpleName() + " - "
                                    + type.toString() + " " + key + " " + "=/= "
                                    + (obj == null ? "null" : obj.getClass().toString())
                                    + " : Type missmatch");
                            throw e;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    log("In class " + pClass.getSimpleName() + " with field (" + realKey
                            + ") of class: " + type.toString());
                    throw e;
                } catch (ClassCastException e2) {
                    log("In class " + pClass.getSimpleName() + " with field (" + realKey
                            + ") of class: " + type.toString());
                    throw e2;
                } catch (SecurityException e3) {
                    log("In class " + pClass.getSimpleName() + " with field (" + realKey
                            + ") of class: " + type.toString());
                    throw e3;
                } catch (IllegalAccessException e4) {// engine error
                    log("In class " + pClass.getSimpleName() + " with field (" + realKey
                            + ") of class: " + type.toString());
                    throw e4;
                } catch (NoSuchFieldException e5) {
                    log("In class " + pClass.getSimpleName() + " with field (" + realKey
                            + ") of class: " + type.toString());
                    throw e5;
                }
            } else {
                // A key without a matching public field is not an error; the loop carries on with
                // the next key.
                log("In class " + pClass.getSimpleName() + " looking for field (" + realKey
                        + ") but not found!");
                // Renders just the unmatched value as XML.
                String[] xml = value.toXMLPropertyList().split("\r\n|\r|\n");
                // omitting xml and plist tags
                for (int i = 3; i < xml.length - 1; i++) {
                    log(xml[i]);
                }
            }

        }
        return pObj;
    }

    /**
     * Here pClass is the component type and E is the array type itself. Array.newInstance builds a
     * correctly typed array, including primitive arrays such as int[].
     */
    private static <T, E> E instantiateObjectArray(NSObject rootDict, Class<T> pClass)
            throws ClassCastException, SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {

        E pObj = null;
        if (!(rootDict instanceof NSArray)) {
            throw new ClassCastException(TAG + ": expected an NSArray, but instead found "
                    + rootDict.getClass().getName());
        }

        NSArray array = (NSArray) rootDict;
        NSObject[] objects = array.getArray();
        // The array length is the plist element count, so each slot gets one element.
        pObj = (E) Array.newInstance(pClass, array.count());

        int count = 0;
        for (NSObject o : objects) {
            T obj = instantiateGenericObject(o, pClass);
            // Array.set unboxes into primitive arrays and throws IllegalArgumentException for an
            // element of the wrong type.
            Array.set(pObj, count++, obj);
        }
        return pObj;

    }

    /**
     * Fills a list
     */
    private static <T, E> T instantiateList(NSObject rootDict, Class<T> pClass, Type parameterizedType)
            throws ClassCastException, IllegalAccessException, SecurityException,
            NoSuchFieldException,
            IllegalArgumentException {
        T pObj = null;

        // Only a plist array can fill a list; a set or dictionary node is rejected here.
        if (!(rootDict instanceof NSArray)) {
            throw new ClassCastException(TAG + ": expected an NSArray, but instead found "
                    + rootDict.getClass().getName());
        }

        ParameterizedType pType;
        if ((parameterizedType != null) && (parameterizedType instanceof ParameterizedType)) {
            pType = (ParameterizedType) parameterizedType;
        } else {
            // Used when no parameterized field type is available. A class with no parameterized
            // superclass makes findTypeOnSuperclass throw IllegalArgumentException.
            pType = (ParameterizedType) findTypeOnSuperclass(pClass);
        }

        if (pClass.isInterface()) {
            // An interface such as List is filled with an ArrayList. An interface that ArrayList
            // does not implement cannot be satisfied.
            if (!pClass.isAssignableFrom(ArrayList.class)) {
                throw new ClassCastException(TAG + ": Cannot instantiate a class of type "
                        + pClass.getName());
            }
            pObj = (T) new ArrayList<E>();
        } else {
            try {
                // A concrete list class needs a public no-argument constructor; an abstract one
                // fails with InstantiationException, which is reported as ClassCastException.
                pObj = pClass.newInstance();
            } catch (InstantiationException e) {
                throw new ClassCastException(TAG + ": Cannot instantiate a class of type "
                        + pClass.getName());
            }
        }

        Type[] parsedType = pType.getActualTypeArguments();
        if ((parsedType == null) || (parsedType.length <= 0)) {
            throw new ClassCastException(TAG + ": Cannot instantiate an array without known type");
        }

        // Only the first type argument is used, and it gives the element type.
        Type subType = parsedType[0];// gets the type of the elements inside
                                     // this list
        NSArray array = (NSArray) rootDict;
        NSObject[] objects = array.getArray();
        // The element type must be a plain class. A nested generic argument such as List<String>
        // is a ParameterizedType, not a Class, so this cast throws ClassCastException.
        Class<E> subClass = (Class<E>) subType;
        // generics compile-time check are for compiler, but compiler cannot
        // infer changed types

        E obj;
        List<E> list = (List<E>) pObj;
        // Elements are converted recursively and appended in plist order.
        for (NSObject o : objects) {
            obj = instantiateGenericObject(o, subClass);
            list.add(obj);
        }
        return pObj;
    }

    /**
     * Fills a Set
     */
    private static <T, E> T instantiateSet(NSObject rootDict, Class<T> pClass, Type parameterizedType)
            throws ClassCastException, IllegalAccessException, SecurityException,
            NoSuchFieldException,
            IllegalArgumentException {
        T pObj = null;

        // Only an NSSet can fill a set; a plist array is rejected even though its elements could
        // be collected.
        if (!(rootDict instanceof NSSet)) {
            throw new ClassCastException(TAG + ": expected an NSSet, but instead found "
                    + rootDict.getClass().getName());
        }

        ParameterizedType pType;
        if ((parameterizedType == null) || !(parameterizedType instanceof ParameterizedType)) {
            pType = (ParameterizedType) findTypeOnSuperclass(pClass);
        } else {
            pType = (ParameterizedType) parameterizedType;
        }

        // Unlike the list builder, the type is resolved before instantiation, so a missing element
        // type fails before any constructor runs.
        Type[] parsedType = pType.getActualTypeArguments();
        if ((parsedType == null) || (parsedType.length <= 0)) {
            throw new ClassCastException(TAG + ": Cannot instantiate an array without known type");
        }

        Type subType = parsedType[0];
        Class<E> subClass = (Class<E>) subType;

        if (pClass.isInterface()) {
            if (!pClass.isAssignableFrom(HashSet.class)) {
                throw new ClassCastException(TAG + ": Cannot instantiate a class of type "
                        + pClass.getName());
            }
            // The default HashSet drops elements that are equal after conversion and does not keep
            // plist order.
            pObj = (T) new HashSet<E>();
        } else {
            try {
                pObj = pClass.newInstance();
            } catch (InstantiationException e) {
                throw new ClassCastException(TAG + ": Cannot instantiate a class of type "
                        + pClass.getName());
            }
        }

        NSSet array = (NSSet) rootDict;
        // allObjects returns the set's members as an array to iterate over.
        NSObject[] objects = array.allObjects();

        E obj;
        Set<E> list = (Set<E>) pObj;
        for (NSObject o : objects) {
            obj = instantiateGenericObject(o, subClass);
            list.add(obj);
        }
        return pObj;
    }

    /**
     * Fills a Map
     */
    private static <T, K, V> T instantiateDictionary(NSObject rootDict, Class<T> pClass,
            Type parameterizedType)
            throws ClassCastException, IllegalAccessException, SecurityException,
            NoSuchFieldException,
            IllegalArgumentException {
        T pObj = null;
        if (!(rootDict instanceof NSDictionary)) {
            throw new ClassCastException(TAG + ": expected an NSDictionary, but instead found "
                    + rootDict.getClass().getName());
        }

        boolean isIntCollection = false;

        ParameterizedType pType;
        if ((parameterizedType == null) || !(parameterizedType instanceof ParameterizedType)) {
            pType = (ParameterizedType) findTypeOnSuperclass(pClass);
        } else {
            pType = (ParameterizedType) parameterizedType;
        }

        Type[] parsedType = pType.getActualTypeArguments();
        // A map needs both a key and a value type argument, so fewer than two is rejected.
        if ((parsedType == null) || (parsedType.length <= 1)) {
            throw new ClassCastException(TAG + ": Cannot instantiate a Map without known types");
        }

        Type mKeyType = parsedType[0];
        Type mValueType = parsedType[1];
        Class<K> mKeyClass = (Class<K>) mKeyType;
        Class<V> mValueClass = (Class<V>) mValueType;

        // Keys are limited to strings and integers, because plist dictionary keys are strings and
        // only these two conversions exist.
        if (!CharSequence.class.isAssignableFrom(mKeyClass)
                && !Integer.class.isAssignableFrom(mKeyClass)) {
            throw new ClassCastException(TAG
                    + ": Cannot instantiate a Map with a key that is not a String or an Integer, found: "
                    + pClass.getName());
        }

        if (Integer.class.isAssignableFrom(mKeyClass)) {
            isIntCollection = true;
        }

        // Instantiates this map
        if (pClass.isInterface()) {
            // Interfaces such as Map are filled with a HashMap, so entry order is not kept.
            if (!pClass.isAssignableFrom(HashMap.class)) {
                throw new ClassCastException(TAG + ": Cannot instantiate a class of type "
                        + pClass.getName());
            }
            pObj = (T) new HashMap<K, V>();
        } else {
            try {
                // A concrete map class needs a public no-argument constructor.
                pObj = pClass.newInstance();
            } catch (InstantiationException e) {
                // engine error, the class should be instantiable
                throw new ClassCastException(TAG + ": Cannot instantiate a class of type "
                        + pClass.getName());
            }
        }

        V pValueInstance;
        NSDictionary dict = (NSDictionary) rootDict;
        Set<Map.Entry<String, NSObject>> set = dict.entrySet();
        Map<K, V> map = (Map<K, V>) pObj;
        for (Map.Entry<String, NSObject> obj : set) {
            // Values recurse with the value class; a nested generic value type such as
            // List<String> fails the Class cast above.
            pValueInstance = instantiateGenericObject(obj.getValue(), mValueClass);
            // Same key conversion as the public map parse. For example, "3" becomes 3, and a
            // non-numeric key throws NumberFormatException.
            K mKey = isIntCollection ? (K) Integer.valueOf(Integer.parseInt(obj.getKey()))
                    : (K) obj.getKey();
            map.put(mKey, pValueInstance);
        }
        return pObj;
    }

    // Walks up the superclass chain looking for a parameterized supertype
    private static <T> Type findTypeOnSuperclass(Class<T> pClass) throws IllegalArgumentException {
        // Walks only the superclass chain, never implemented interfaces. For example, a class
        // extending ArrayList<Item> returns ArrayList<Item>, and an enum Color returns
        // Enum<Color>.
        Type pType = null;

        Class<?> tempClass = pClass;
        // Stops at the first parameterized supertype. It also stops once getSuperclass returns
        // null, after Object or immediately for an interface, so the loop always ends.
        while (((pType == null) || !(pType instanceof ParameterizedType))
                && (tempClass != null)
                && !tempClass.isPrimitive()) {
            pType = tempClass.getGenericSuperclass();
            // Both values advance together, so pType is always the generic form of the class most
            // recently stepped past.
            tempClass = tempClass.getSuperclass();
        }

        if ((pType == null) || !(pType instanceof ParameterizedType)) {
            // Reached when no parameterized supertype exists. Raw types and interfaces such as
            // List.class end up here.
            throw new IllegalArgumentException(TAG + ": cannot find type of class "
                    + pClass.getName());
        }

        return pType;
    }

    /**
     * Parse a binary stream
     * 
     * @param pIs
     * @return
     * @throws IOException
     */
    private static NSObject parseBinaryStream(InputStream pIs) throws IOException {
        try {
            // Reads and decodes the entire stream into one in-memory tree.
            return BinaryPropertyListParser.parse(pIs);
        } catch (Exception ex) {
            // An IOException passes through unchanged. Any other exception is printed and
            // rewrapped with only its message, so callers deal with a single checked type.
            if (ex instanceof IOException)
                throw (IOException) ex;
            ex.printStackTrace();
            throw new IOException(ex.getLocalizedMessage());
        }
    }

    /**
     * Need to parse key(s) such as: 'language.code' to be formatted as
     * 'languageCode'
     */
    private static String removeDotsFromString(String pFieldName) {
        // Keys without a dot are returned unchanged and never produce a warning.
        if (pFieldName.contains(".")) {
            String[] tokens = pFieldName.split("\\.");
            String newToken = tokens[0];
            for (int i = 1; i < tokens.length; i++) {
                String tempSplitStr = tokens[i];
                // Each later token has its first letter upper-cased and is appended, so "a.b.c"
                // becomes "aBC".
                char firstLetter = tempSplitStr.charAt(0);

                newToken = newToken + Character.toUpperCase(firstLetter)
                        + tempSplitStr.substring(1);
            }
            // A warning is written each time a dotted key is renamed, once per occurrence in the
            // plist.
            Log.w(TAG, pFieldName + " renamed to: " + newToken);
            return newToken;
        } else {
            return pFieldName;
        }
    }

    /**
     * This method handles all possible casting between primitive objects and the
     * strings that can be responsible of storing these. All generic objects
     * should reach this function, otherwise as we are using a generic + erasure
     * and we do not have the type of the class during execution, anything could
     * happen
     */
    @SuppressWarnings("unchecked")
    private static <T, E> T forceCastingToClass(E pObject, Class<T> pClass) throws ClassCastException {
        Object pFinalObj = null;
        // An exact match returns the value as is, for example an Integer for Integer.class. A
        // primitive target such as int.class never matches a boxed value, so it always goes
        // through the branches below.
        if (pObject.getClass() == pClass) {
            // already of the requested class, nothing else to do
            pFinalObj = pObject;
        } else {
            // Casting String to Primitives
            if (int.class.isAssignableFrom(pClass) || Integer.class.isAssignableFrom(pClass)) {
                int primitiveNumber;
                if (pObject instanceof String) {
                    // "12" gives 12, while "12.5" or "" throw NumberFormatException.
                    primitiveNumber = Integer.parseInt((String) pObject);
                } else {
                    // A non-string value must already be an Integer; any other Number throws
                    // ClassCastException here.
                    primitiveNumber = (Integer) pObject;
                }
                pFinalObj = primitiveNumber;
            } else if (long.class.isAssignableFrom(pClass) || Long.class.isAssignableFrom(pClass)) {
                long primitiveNumber;
                if (pObject instanceof String) {
                    primitiveNumber = Long.valueOf((String) pObject);
                } else {
                    // Any Number is accepted and narrowed, for example a Double 3.9 becomes 3.
                    primitiveNumber = ((Number) pObject).longValue();
                }
                pFinalObj = primitiveNumber;
            } else if (float.class.isAssignableFrom(pClass) || Float.class.isAssignableFrom(pClass)) {
                float primitiveNumber;
                if (pObject instanceof String) {
                    primitiveNumber = Float.parseFloat((String) pObject);
                } else if ((pObject instanceof Integer)
                        || (int.class.isAssignableFrom(pObject.getClass()))) {
                    // float accepts a String, an Integer or any other number; double accepts only
                    // a String or a Double.
                    primitiveNumber = (Integer) pObject;
                } else {
                    // Any other Number goes through floatValue, for example a Double 1.5 becomes
                    // 1.5f.
                    primitiveNumber = ((Number) pObject).floatValue();
                }
                pFinalObj = primitiveNumber;
            } else if (double.class.isAssignableFrom(pClass) || Double.class.isAssignableFrom(pClass)) {
                double primitiveNumber;
                if (pObject instanceof String) {
                    primitiveNumber = Double.parseDouble((String) pObject);
                } else {
                    // A non-string value must already be a Double; an Integer throws
                    // ClassCastException.
                    primitiveNumber = (Double) pObject;
                }
                pFinalObj = primitiveNumber;
            } else if (boolean.class.isAssignableFrom(pClass)
                    || Boolean.class.isAssignableFrom(pClass)) {
                boolean primitiveBoolean;
                if (pObject instanceof String) {
                    String primitiveNumber = (String) pObject;
                    primitiveNumber = primitiveNumber.toLowerCase(Locale.US);
                    // Matching ignores case: "YES", "True" and "yes" give true, and anything else,
                    // "1" included, gives false.
                    primitiveBoolean = (primitiveNumber.compareTo("yes") == 0)
                            || (primitiveNumber.compareTo("true") == 0);
                } else {
                    // A non-string value must already be a Boolean.
                    primitiveBoolean = (Boolean) pObject;
                }
                pFinalObj = primitiveBoolean;
            } else if (String.class.isAssignableFrom(pClass)) {
                // Any value is accepted and turned into text, for example Integer 5 becomes "5".
                String primitiveString = String.valueOf(pObject);
                pFinalObj = primitiveString;
            } else if (Date.class.isAssignableFrom(pClass)) {
                Date primitiveDate;
                if (pObject instanceof String) {
                    String primitiveDateStr = (String) pObject;
                    try {
                        // The text must match the shared formatter's pattern; a parse failure is
                        // reported as a ClassCastException so it fits the cast-error handling of
                        // the callers.
                        primitiveDate = mDateFormatter.parse(primitiveDateStr);
                    } catch (ParseException e) {
                        throw new ClassCastException(
                                "Unable to cast this String as a Date, not in the right format, expected: yyyy-MM-dd HH:mm:ss but found:"
                                        + primitiveDateStr);
                    }
                } else {
                    // A non-string value must already be a Date.
                    primitiveDate = (Date) pObject;
                }
                pFinalObj = primitiveDate;
            }
        }
        // A target class that none of the branches cover leaves pFinalObj null, so null is
        // returned.
        return (T) pFinalObj;
    }

    private static void log(String mStr) {
        if (DEBUG) {
        }
    }
}
