/*
 * Reads and writes remoting messages in a tagged binary record format. `deserialize` skips a fixed
 * header, reads a message-type integer whose value selects the layout, then reads records until
 * tag 11 and turns the result into a `MethodMessage`. `serialize` and `serializeException` write
 * the same kinds of records for a call, a return value or a thrown exception. During reading,
 * objects, strings and class layouts are keyed by the object ids in the stream; fields and array
 * slots that point to an id not yet read are registered in `readRefs` and filled once that object
 * has been read. During writing, values that are not simple get an id reference, are queued in
 * `pendingIds` and are written after the top-level array; type names and class layouts are written
 * once and then reused by id. `getLength` and `setOutput` read the writer, so they only make sense
 * after a serialize call, and the id counter and lookup tables are not reset between messages
 * handled by one instance.
 */
package com.dorrotor.janet.formatters.binary;

import com.dorrotor.janet.CustomException;
import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.LogicalCallContext;
import com.dorrotor.janet.System.Runtime.Remoting.ObjRef;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.janet.System.Type;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.channels.ChannelReader;
import com.dorrotor.janet.channels.ChannelWriter;
import com.dorrotor.janet.formatters.Formatter;
import com.dorrotor.janet.formatters.MethodMessage;
import com.dorrotor.janet.formatters.ArgumentEntry;
import com.dorrotor.janet.formatters.ParameterList;
import com.dorrotor.janet.formatters.TypeMapper;
import com.dorrotor.janet.serialization.FieldEntry;
import com.dorrotor.janet.serialization.SerializationFieldMap;
import com.dorrotor.janet.serialization.SerializationRegistry;
import com.dorrotor.janet.serialization.SerializationSupport;
import com.dorrotor.janet.serialization.Serializer;
import com.dorrotor.janet.serialization.SubscriberRegistry;
import com.dorrotor.janet.serialization.ValueBinding;
import com.dorrotor.util.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class BinaryFormatter implements Formatter {

    /**
     * Ids come from `nextId` and are shared by every object, array, inline string and type-name
     * record written in one stream; this class never hands out the same number twice.
     */
    private int idCounter = 1;
    /**
     * Number of array slots still covered by a run-of-nulls record (tags 13 and 14).
     * `readArrayItem` and `writeArrayItemSlot` each use up one slot per call before reading any
     * byte.
     */
    int pendingSkips = 0;
    /**
     * Replaced at the start of each `deserialize`; every read helper below uses it, so they are
     * only meaningful while `deserialize` is running.
     */
    ChannelReader reader;
    /**
     * Created by `serialize` or `serializeException` and read afterwards by `getLength` and
     * `setOutput`.
     */
    ChannelWriter writer;
    /**
     * Map of objectIds <-> string, for strings
     */
    private Hashtable stringIds = new Hashtable();

    /**
     * Map of objectIds <-> object
     */
    SubscriberRegistry readRefs = new SubscriberRegistry();
    /**
     * Maps each id handed out for a deferred object to the binding (containing array or object
     * plus slot or field) that `readRefsOrWrite` reads the object back through when it is finally
     * written.
     */
    SubscriberRegistry writeRefs = new SubscriberRegistry();
    /**
     * Ids queued by `writeValue` and `writeField`; the draining loops re-check `size()` on every
     * pass, so ids queued while an earlier object is written are written as well.
     */
    Vector pendingIds = new Vector();

    /**
     * List of objects that may need resolution for proxies
     */
    ParameterList objRefs = new ParameterList();

    /**
     * Map of index <-> typename
     */
    Hashtable typeNames = new Hashtable();

    /**
     * Map of type name <-> type id
     */
    Hashtable typeIds = new Hashtable();

    /**
     * Map of class info
     */
    Hashtable classInfos = new Hashtable();

    /**
     * Arguments whose arrays are written with all their dimensions
     */
    HashSet sharedObjects = new HashSet();

    /**
     * Map of object <-> objectId
     */
    Hashtable objectIds = new Hashtable();

    /**
     * Map of class name <-> objectId of the first object written with it
     */
    Hashtable typeRefs = new Hashtable();
    /**
     * Always null; passed to `readArrayItem` from `readValueArray`, so the ids of top-level value
     * arrays are not recorded anywhere.
     */
    int[] noIndexes = null;
    /**
     * Static tables filled by the constructor and shared by every instance; their integer keys are
     * the value codes that `readValue` understands, unless noted otherwise.
     */
    static Hashtable codeToArrayClass = new Hashtable();
    static Hashtable codeToClass = new Hashtable();
    /**
     * Keyed by class name rather than by `Class`, so `writeValue` finds a code by the runtime name
     * of a boxed value and `writeArray` finds one by a component name such as "int".
     */
    static Hashtable classToCode = new Hashtable();
    /**
     * Maps a field code (the numbering of `writeValueBody`) to the member kind byte that
     * `writeFieldType` writes into a class layout.
     */
    static Hashtable codeToKind = new Hashtable();
    /**
     * Translates a field code into the matching value code of `readValue`, for the per-member
     * extra byte of a class layout.
     */
    static Hashtable codeToWireCode = new Hashtable();
    /**
     * Values substituted for null by `serialize` (return values) and `writeObjectBody` (fields);
     * classes not listed, such as String, stay null.
     */
    static Hashtable defaultValues = new Hashtable();
    public Object pendingObject;
    private static Field cachedField;
    public Object[] pendingArgs;
    /**
     * Each of these `Class` fields starts null and is filled by `loadClass` the first time a
     * method needs it, then reused.
     */
    static Class intArrayClass;
    static Class shortArrayClass;
    static Class dateArrayClass;
    static Class longArrayClass;
    static Class charArrayClass;
    static Class byteArrayClass;
    static Class stringArrayClass;
    static Class floatArrayClass;
    static Class doubleArrayClass;
    static Class booleanArrayClass;
    static Class dateClass;
    static Class decimalClass;
    static Class stringClass;
    static Class timeSpanClass;
    static Class floatClass;
    static Class objectClass;

    /**
     * Post-increment, so the first call on a new instance returns 1, the next 2, and so on.
     */
    private int nextId() {
        return idCounter++;
    }

    /**
     * Fills the static tables; because they are static, every new instance puts the same keys
     * again and all instances read the same maps.
     */
    public BinaryFormatter() {
        // Array classes for primitive element codes, used by `readArrayElementType` kind 7: code 8
        // (read as an int by `readValue`) gives `int[]`, 2 gives `byte[]`, 18 gives `String[]`.
        codeToArrayClass.put(new Integer(8),
                (intArrayClass == null) ? (intArrayClass = loadClass("[I")) : intArrayClass);
        codeToArrayClass.put(new Integer(7),
                (shortArrayClass == null) ? (shortArrayClass = loadClass("[S")) : shortArrayClass);
        codeToArrayClass.put(new Integer(13),
                (dateArrayClass == null) ? (dateArrayClass = loadClass("[Ljava.util.Date;")) : dateArrayClass);
        codeToArrayClass.put(new Integer(9),
                (longArrayClass == null) ? (longArrayClass = loadClass("[J")) : longArrayClass);
        codeToArrayClass.put(new Integer(3),
                (charArrayClass == null) ? (charArrayClass = loadClass("[C")) : charArrayClass);
        codeToArrayClass.put(new Integer(2),
                (byteArrayClass == null) ? (byteArrayClass = loadClass("[B")) : byteArrayClass);
        codeToArrayClass.put(new Integer(18),
                (stringArrayClass == null) ? (stringArrayClass = loadClass("[Ljava.lang.String;")) : stringArrayClass);
        codeToArrayClass.put(new Integer(11),
                (floatArrayClass == null) ? (floatArrayClass = loadClass("[F")) : floatArrayClass);
        codeToArrayClass.put(new Integer(6),
                (doubleArrayClass == null) ? (doubleArrayClass = loadClass("[D")) : doubleArrayClass);
        codeToArrayClass.put(new Integer(1),
                (booleanArrayClass == null) ? (booleanArrayClass = loadClass("[Z")) : booleanArrayClass);

        // Component classes for `readTypedArray` and `typeForCode`; codes 5, 13 and 18 map to
        // object classes, the others to primitive types.
        codeToClass.put(new Integer(8), int.class);
        codeToClass.put(new Integer(7), short.class);
        codeToClass.put(new Integer(9), long.class);
        codeToClass.put(new Integer(3), char.class);
        codeToClass.put(new Integer(2), byte.class);
        codeToClass.put(new Integer(13), (dateClass == null) ? (dateClass = loadClass("java.util.Date")) : dateClass);
        codeToClass.put(new Integer(5), (decimalClass == null) ? (decimalClass = loadClass("java.math.BigDecimal")) : decimalClass);
        codeToClass.put(new Integer(18), (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass);
        codeToClass.put(new Integer(11), Float.TYPE);
        codeToClass.put(new Integer(6), Double.TYPE);
        codeToClass.put(new Integer(1), Boolean.TYPE);
        // signed byte and the unsigned types, read as readValue reads them
        codeToClass.put(new Integer(10), byte.class);
        codeToClass.put(new Integer(14), short.class);
        codeToClass.put(new Integer(15), int.class);
        codeToClass.put(new Integer(16), long.class);

        // Both the wrapper name and the primitive name map to one code, e.g. "java.lang.Integer"
        // and "int" both give 8, which `writeValue` then writes as the value tag.
        classToCode.put("java.lang.Boolean", new Integer(1));
        classToCode.put("java.lang.Integer", new Integer(8));
        classToCode.put("java.lang.Short", new Integer(7));
        classToCode.put("java.lang.Long", new Integer(9));
        classToCode.put("java.lang.Character", new Integer(3));
        classToCode.put("java.lang.Byte", new Integer(2));
        classToCode.put("java.lang.String", new Integer(18));
        classToCode.put("java.lang.Float", new Integer(11));
        classToCode.put("java.lang.Double", new Integer(6));
        classToCode.put("java.util.Date", new Integer(13));
        classToCode.put("java.math.BigDecimal", new Integer(5));
        classToCode.put("boolean", new Integer(1));
        classToCode.put("int", new Integer(8));
        classToCode.put("short", new Integer(7));
        classToCode.put("long", new Integer(9));
        classToCode.put("char", new Integer(3));
        classToCode.put("byte", new Integer(2));
        classToCode.put("float", new Integer(11));
        classToCode.put("double", new Integer(6));

        // Field codes 10 and 11 map to kind 3, code 9 to kind 1, and the rest listed here to kind
        // 0; `writeFieldTypeCode` treats kind 0 as a primitive followed by its code and kind 3 as
        // a class followed by its name.
        codeToKind.put(new Integer(6), new Integer(0));
        codeToKind.put(new Integer(5), new Integer(0));
        codeToKind.put(new Integer(3), new Integer(0));
        codeToKind.put(new Integer(2), new Integer(0));
        codeToKind.put(new Integer(4), new Integer(0));
        codeToKind.put(new Integer(1), new Integer(0));
        codeToKind.put(new Integer(7), new Integer(0));
        codeToKind.put(new Integer(8), new Integer(0));
        codeToKind.put(new Integer(13), new Integer(0));
        codeToKind.put(new Integer(10), new Integer(3));
        codeToKind.put(new Integer(11), new Integer(3));
        codeToKind.put(new Integer(9), new Integer(1));

        // Example: field code 1 is written as a byte by `writeValueBody`, and maps to 2, which
        // `readValue` reads as a byte. Likewise 2 → 7 (short), 3 → 8 (int), 7 → 1 (boolean), 8 → 3
        // (char).
        codeToWireCode.put(new Integer(6), new Integer(6));
        codeToWireCode.put(new Integer(3), new Integer(8));
        codeToWireCode.put(new Integer(2), new Integer(7));
        codeToWireCode.put(new Integer(4), new Integer(9));
        codeToWireCode.put(new Integer(1), new Integer(2));
        codeToWireCode.put(new Integer(7), new Integer(1));
        codeToWireCode.put(new Integer(8), new Integer(3));
        codeToWireCode.put(new Integer(13), new Integer(13));

        // The date default is a fixed millisecond value passed straight to the `Date` constructor;
        // the numeric defaults are zero and the boolean is false.
        defaultValues.put("java.util.Date", new Date(-62135568000000L));
        defaultValues.put("java.lang.Boolean", new Boolean(false));
        defaultValues.put("java.lang.Integer", new Integer(0));
        defaultValues.put("java.lang.Short", new Short((short) 0));
        defaultValues.put("java.lang.Long", new Long(0L));
        defaultValues.put("java.lang.Double", new Double(0.0));
        defaultValues.put("java.lang.Float", new Float(0.0F));
    }

    /**
     * Used after reading a tag byte that only one value is allowed to have; a mismatch stops
     * parsing with both numbers in the message.
     */
    private void expectValue(int expected, int actual)
            throws RemoteException {
        if (expected != actual) {
            throw new RemoteException("Error parsing binary, expected " + expected + " read " + actual);
        }
    }

    /**
     * Returns -1 for an object not seen yet. `Hashtable` compares keys by `equals`/`hashCode`, so
     * two equal objects share one id; a failure inside those methods is rethrown as
     * `RemoteException`.
     */
    private int getObjectId(Object obj)
            throws RemoteException {
        Integer integer;
        try {
            integer = (Integer) objectIds.get(obj);
        } catch (Throwable t) {
            throw new RemoteException("Exception raised fetching " + obj + " from Hashtable");
        }
        if (integer == null) {
            return -1;
        }
        return integer.intValue();
    }

    /**
     * Records the id `writeField` gave an object so later fields referring to the same object
     * reuse it; failures from the key's `hashCode`/`equals` become `RemoteException`.
     */
    private void putObjectId(Object obj, int i)
            throws RemoteException {
        try {
            objectIds.put(obj, new Integer(i));
        } catch (Throwable t) {
            throw new RemoteException("Exception raised storing " + obj + " in Hashtable");
        }
    }

    /**
     * Reads a count and then that many values, each with its own code byte, and drops them; a
     * count of zero or less reads nothing after the count.
     */
    private void skipInlineArgs() throws IOException, RemoteException {
        for (int n = reader.readInt(); n > 0; n--) {
            readValue(reader.readByte());
        }
    }

    /**
     * When `pos` is non-null the return value is stored in `pos` (`inArgs[0]`) and `pos` is
     * returned; otherwise the request message built from the method and type names is returned.
     * Reply layouts call methods on `pos`, so they need it non-null. IO failures are wrapped in
     * `RemoteException`.
     */
    public MethodMessage deserialize(InputStream is, ChannelConfig cc, MethodMessage pos)
            throws RemoteException {
        try {
            reader = new ChannelReader(is);

            Object[] inArgs = new Object[0];
            Object[] paramTypes = null;
            LogicalCallContext callContext = null;
            MethodMessage res = null;

            // The header length is fixed by `BinaryConstants.HEADER`; its bytes are not checked.
            reader.skipBytes(BinaryConstants.HEADER);
            // Bit-flag integer; each value handled below selects which records follow and where
            // arguments, parameter types and call context sit.
            int typ = reader.readInt();
            // A return may also carry the call's arguments inline (Mono sends them, as nulls): read
            // past them, after an inline return value, and go on as for a return without arguments.
            boolean argsInline = (typ & 0x3e00) != 0 && (typ & 2) != 0;
            // Example: 2066 (0x812) has both bits set and becomes 2065, and since 0x800 is set its
            // skipped arguments come after the return value (see the check in the 2065 branch).
            // 530 (0x212) becomes 529, 0x800 is clear, so the arguments are skipped here.
            if (argsInline) {
                typ = typ - 1;
                if ((typ & 0x800) == 0) {
                    skipInlineArgs();
                }
            }

            switch (typ) {
                // Replies whose values come as an array record: the byte and int read first are
                // that record's tag and id, then the items follow; 8721 and 8769 are later thrown
                // as exceptions from `inArgs[0]`.
                case 8721:
                case 4113:
                case 4161:
                case 8769:
                    reader.readByte();
                    reader.readInt();
                    inArgs = readValueArray();
                    pos.setResponse(null);
                    pos.getMethodName();
                    pos.getTypeName();
                    break;
                // Replies with one inline value: a code byte followed by the raw value, the pair
                // `serialize` writes through `writeValueWithType` or the TimeSpan branch; 2113
                // then carries a one-item array holding the call context.
                case 2065:
                case 2113:
                    {
                        pos.setResponse(null);
                        pos.getMethodName();
                        pos.getTypeName();
                        int idx = reader.readByte();
                        inArgs = new Object[]{readValue(idx)};
                        if (argsInline) {
                            skipInlineArgs();
                        }
                        if (typ == 2113) {
                            reader.readByte();
                            reader.readInt();
                            callContext = (LogicalCallContext) readValueArray()[0];
                        }
                        break;
                    }
                // Replies that carry no value: `inArgs` holds a single null so the final
                // `inArgs[0]` read is valid; 1089 and 577 are followed by a call-context array.
                case 529:
                case 1041:
                case 1089:
                case 577:
                    pos.setResponse(null);
                    pos.getMethodName();
                    pos.getTypeName();
                    inArgs = new Object[]{null};
                    if (typ == 1089 || typ == 577) {
                        reader.readByte();
                        reader.readInt();
                        callContext = (LogicalCallContext) readValueArray()[0];
                    }
                    break;
                default:
                    {
                        // a request: method name and type name come first
                        expectValue(18, reader.readByte());
                        // Method name first, then the type name, each after a tag 18 byte, in the
                        // order `serialize` writes them.
                        String methodName = reader.readUtf8();
                        expectValue(18, reader.readByte());
                        String typeName = reader.readUtf8();
                        res = new MethodMessage(TypeMapper.getAssemblyPart(typeName), TypeMapper.getClassName(typeName),
                                methodName, null, cc.getUri(), null, null, true);
                        // The assembly part is everything from two characters after the first
                        // comma, e.g. "A.B, Lib" gives "Lib"; with no comma `indexOf` returns -1
                        // and the substring starts at index 1.
                        res.setAssemblyName(typeName.substring(typeName.indexOf(',') + 2, typeName.length()));
                        switch (typ) {
                            case 17:
                            case 18:
                            case 66:
                            case 146:
                            case 194:
                                // Code 17 has no count and no arguments; 18, 66, 146 and 194 give
                                // a count followed by that many inline values, each with its code
                                // byte.
                                if (typ != 17) {
                                    inArgs = new Object[reader.readInt()];
                                } else {
                                    inArgs = new Object[0];
                                }
                                for (int i = 0; i < inArgs.length; i++) {
                                    inArgs[i] = readValue(reader.readByte());
                                }
                                // 146 and 194 follow the arguments with an array holding the
                                // parameter types (and for 194 the context), split apart further
                                // down; 66 follows them with a context array.
                                if (typ == 146 || typ == 194) {
                                    reader.readByte();
                                    reader.readInt();
                                    paramTypes = readValueArray();
                                } else if (typ == 66) {
                                    reader.readByte();
                                    reader.readInt();
                                    callContext = (LogicalCallContext) readValueArray()[0];
                                }
                                break;
                            case 20:
                            // These put everything in one array record whose items are filled in
                            // as records are read; the split further down unpacks it.
                            case 68:
                            case 72:
                            case 145:
                            case 152:
                            case 193:
                            case 200:
                                reader.readByte();
                                reader.readInt();
                                inArgs = readValueArray();
                                break;
                            case 65:
                                // Only a call context is sent, so `inArgs` stays empty.
                                reader.readByte();
                                reader.readInt();
                                callContext = (LogicalCallContext) readValueArray()[0];
                                break;
                            default:
                                throw new RemoteException("Unexpected method structure: " + typ);
                        }
                    }
            }

            // the next value should be an object graph
            int step = reader.readByte();

            /**
             * Read the object graph and store references for use later on
             */
            while (step != 11) {
                if (step != 0) {
                    readObjectByKind(step);
                }
                step = reader.readByte();
            }
            // Runs from the last object read to the first, and gives each object that is not an
            // ObjRef to every subscriber waiting on its id, filling the array slots and fields
            // read before it arrived.
            for (int i = objRefs.size() - 1; i >= 0; --i) {
                ArgumentEntry e = objRefs.get(i);
                // an object only a passed-over member referred to has no subscribers
                if (!(e.value instanceof ObjRef) && readRefs.hasSubscribers(e.index)) {
                    try {
                        readRefs.dispatch(e.index, e.value);
                    } catch (IllegalAccessException iae) {
                        throw new RemoteException(iae.toString());
                    }
                }
            }

            // split the argument, parameter type and call context arrays
            if (typ == 152 || typ == 200) {
                if (typ == 200) {
                    callContext = (LogicalCallContext) inArgs[2];
                }
                paramTypes = (Object[]) inArgs[1];
                inArgs = (Object[]) inArgs[0];
            } else if (typ == 145 || typ == 193) {
                if (typ == 193) {
                    callContext = (LogicalCallContext) inArgs[1];
                }
                paramTypes = (Object[]) inArgs[0];
                inArgs = new Object[0];
            } else if (typ == 146 || typ == 194) {
                if (typ == 194) {
                    callContext = (LogicalCallContext) paramTypes[1];
                }
                paramTypes = (Object[]) paramTypes[0];
            } else if (typ == 72) {
                callContext = (LogicalCallContext) inArgs[1];
                inArgs = (Object[]) inArgs[0];
            }

            // `paramTypes` is only set in request layouts, where `res` was created.
            if (paramTypes != null) {
                res.setParamTypes(TypeMapper.resolveClasses((Type[]) paramTypes));
            }
            if (res != null) {
                res.setArgs(inArgs);
            }

            // turn object references into proxies of the expected type
            for (int i = 0; i < objRefs.size(); i++) {
                ArgumentEntry e = objRefs.get(i);
                if (e.value instanceof ObjRef) {
                    String refType = e.name;
                    if (pos != null) {
                        Object target = readRefs.getFirstSubscriber(e.index).getTarget();
                        if (target.getClass().isArray()) {
                            Object[] targetArray = (Object[]) target;
                            if (inArgs == targetArray && pos != null) {
                                String[] names = pos.getParamNames();
                                if (names != null) {
                                    refType = names[names.length - 1];
                                }
                            }
                        }
                    } else {
                        ValueBinding vb = readRefs.getFirstSubscriber(e.index);
                        Object target = vb.getTarget();
                        if (target == inArgs && res != null) {
                            res.getMethod();
                            Class[] classes = res.getParamTypes();
                            if (classes != null) {
                                refType = classes[vb.getIndex()].getName();
                            }
                        }
                    }
                    // The proxy replaces the raw reference in the entry, and dispatch then puts it
                    // into every place that referred to its id.
                    e.value = com.dorrotor.janet.remoting.ObjRef.unmarshal((ObjRef) e.value, refType);
                    try {
                        readRefs.dispatch(e.index, e.value);
                    } catch (IllegalAccessException iae) {
                        throw new RemoteException(iae.toString());
                    }
                }
            }

            // Exception replies: `inArgs[0]` holds the received exception object. A
            // TargetInvocationException is reported with its inner exception's class and message;
            // any other is converted by `RemoteException.getException`.
            if (typ == 8721 || typ == 8769) {
                com.dorrotor.janet.System.Exception except = (com.dorrotor.janet.System.Exception) inArgs[0];
                if (except._className != null && except._className.equals("System.Reflection.TargetInvocationException")) {
                    throw new RemoteException("Server threw an exception: **** " + except._className + " - "
                            + except._message + " **** " + except._innerException._className + " - "
                            + except._innerException._message);
                }
                throw RemoteException.getException(except);
            }

            if (pos != null) {
                pos.setReturnValue(inArgs[0]);
                return pos;
            }
            return res;

        } catch (IOException ioe) {
            throw new RemoteException(ioe);
        }
    }

    /**
     * Reads a length and then one tagged item per slot; slots holding a reference stay null until
     * the dispatch passes at the end of `deserialize`.
     */
    private Object[] readValueArray()
            throws RemoteException, IOException {
        int arrLength = reader.readInt();
        Object[] args = new Object[arrLength];

        for (int i = 0; i < arrLength; i++) {
            readArrayItem(args, i, noIndexes);
        }

        return args;
    }

    /**
     * Layout is length, element code, then raw values with no per-item tags; byte codes 2 and 10
     * are read as one block straight into the array.
     */
    private Object readTypedArray()
            throws RemoteException, IOException {
        int len = reader.readInt();

        int code = reader.readByte();

        Class componentType = (Class) codeToClass.get(new Integer(code));

        Object rv = Array.newInstance(componentType, len);

        if (code == 2 || code == 10) {
            // special case for byte []
            reader.readBytes((byte[]) rv);
            return rv;
        }

        for (int i = 0; i < len; i++) {
            Array.set(rv, i, readValue(code));
        }

        return rv;
    }

    /**
     * Reads element kind, dimension count and one length per dimension. Kind 2 (a rectangular
     * array written by `writeArray`) builds the full array and reads every element; otherwise an
     * array of the named element class is built and only `lenArray[0]` tagged items are read into
     * its first dimension.
     */
    private Object readMultiArray()
            throws RemoteException, IOException {
        int elemType = reader.readByte();
        int dimensions = reader.readInt();
        int[] lenArray = new int[dimensions];
        for (int i = 0; i < lenArray.length; i++) {
            lenArray[i] = reader.readInt();
        }

        Object ret = null;

        if (elemType == 2) {
            elemType = readArrayElementCode();

            ret = Array.newInstance(typeForCode(elemType), lenArray);

            fillMultiArray(lenArray, -1, ret, elemType);
        } else {

            ret = Array.newInstance(readArrayElementType(), lenArray);

            for (int i = 0; i < lenArray[0]; i++) {
                readArrayItem(ret, i, null);
            }
        }

        return ret;
    }

    /**
     * Kind 3 is a type name, 4 a type name followed by an int (the type-name record id
     * `writeArray` adds), 6 gives `String[]` elements, and 7 a primitive array class looked up by
     * the next code byte.
     */
    private Class readArrayElementType()
            throws RemoteException, IOException {
        int fixedType = reader.readByte();
        switch (fixedType) {
            case 3:
                return TypeMapper.resolveTypeByUri(reader.readUtf8(), "");
            case 4:
                {
                    Class returnCls = TypeMapper.resolveTypeByUri(reader.readUtf8(), "");
                    reader.readInt();
                    return returnCls;
                }
            case 6:
                return (stringArrayClass == null) ? (stringArrayClass = loadClass("[Ljava.lang.String;")) : stringArrayClass;
            case 7:
                return (Class) codeToArrayClass.get(new Integer(reader.readByte()));
            default:
                throw new RemoteException("Unexpected array type: " + fixedType);
        }
    }

    /**
     * Turns the element description of a rectangular array into a code: 0 reads a primitive code,
     * 1 gives 18 for strings, and 3 and 4 give 85 and 86, which `typeForCode` and
     * `writeArrayItemSlot` recognise as object elements.
     */
    private int readArrayElementCode()
            throws RemoteException, IOException {
        int fixedType = reader.readByte();

        switch (fixedType) {
            case 0:
                return reader.readByte();
            case 1:
                return 18;
            case 3:
                return 85;
            case 4:
                return 86;
            default:
                throw new RemoteException("Unexpected array type: " + fixedType);
        }
    }

    /**
     * For 85 and 86 the element type name is read here, after the kind byte `readArrayElementCode`
     * consumed; 86 also reads the trailing int.
     */
    private Class typeForCode(int code)
            throws RemoteException, IOException {
        switch (code) {
            case 18:
                return (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass;
            case 85:
                return TypeMapper.resolveTypeByUri(reader.readUtf8(), "");
            case 86:
                {
                    Class ret = TypeMapper.resolveTypeByUri(reader.readUtf8(), "");
                    reader.readInt();
                    return ret;
                }
            default:
                return (Class) codeToClass.get(new Integer(code));
        }
    }

    /**
     * Items go through `readArrayItem`, so each string may be inline (tag 6), a reference to an
     * earlier one (tag 9) or null.
     */
    private Object[] readStringArray()
            throws RemoteException, IOException {
        int length = reader.readInt();
        String[] returnValue = new String[length];

        for (int i = 0; i < length; i++) {
            readArrayItem(returnValue, i, null);
        }

        return returnValue;
    }

    /**
     * `depth` starts at -1 and is raised on entry. Example: lengths {2, 3} recurses once per row
     * at depth 0, and at depth 1 reads 3 values into each row before returning, six values in row
     * order. For lengths {4} the four slots are read at the top level.
     */
    private void fillMultiArray(int[] lenArray, int depth, Object array, int code)
            throws RemoteException, IOException {
        int arrayLen = Array.getLength(array);
        depth++;
        for (int i = 0; i < arrayLen; i++) {
            Object cur = Array.get(array, i);
            if (depth >= lenArray.length - 1) {
                for (int j = 0; j < lenArray[depth]; j++) {
                    writeArrayItemSlot(array, j, code);
                }
                return;
            }
            fillMultiArray(lenArray, depth, cur, code);
        }
    }

    /**
     * `tempRef`, when given, records the referenced id for each slot.
     */
    private void readArrayItem(Object arrayObject, int index, int[] tempRef)
            throws RemoteException, IOException {
        if (pendingSkips > 0) {
            pendingSkips--;
            return;
        }

        int typ = reader.readByte();

        // A reference to another object's id: the slot is registered as a subscriber, and filled
        // right away only when the id belongs to a string already read.
        if (typ == 9) {
            int repeatTypeId = reader.readInt();
            readRefs.addSubscriber(repeatTypeId,
                    new ValueBinding(arrayObject, index, 0, null));

            if (tempRef != null) {
                tempRef[index] = repeatTypeId;
            }

            Object ref = stringIds.get(new Integer(repeatTypeId));
            if (ref == null) {
                return;
            }
            Array.set(arrayObject, index, ref);
            return;
        }
        // An inline string with its own id, remembered in `stringIds` so later tag 9 references to
        // that id can be filled immediately.
        if (typ == 6) {
            int classId = reader.readInt();
            String value = reader.readUtf8();
            readRefs.addSubscriber(classId, new ValueBinding(arrayObject, index, 0, null));
            Array.set(arrayObject, index, value);

            stringIds.put(new Integer(classId), value);
            return;
        }

        // A primitive given as a code byte plus its raw value.
        if (typ == 8) {
            Array.set(arrayObject, index, readValue(reader.readByte()));
            return;
        }

        if (typ == 10) {
            return;
        }

        // Run of nulls whose length is in one byte (13) or an int (14); the current slot is the
        // first null, so with a count of 3 this slot stays null and the next two calls return at
        // once.
        if (typ == 13) {
            pendingSkips = reader.readByte() - 1;
            return;
        }

        if (typ == 14) {
            pendingSkips = reader.readInt() - 1;
            return;
        }

        throw new RemoteException("Unrecognised array item type: " + typ);
    }

    /**
     * Reads one element of a rectangular array into `destSlot`: object elements (85, 86) are null
     * or a tag followed by a reference id; primitive codes are raw values; strings are null, a
     * reference, or an id followed by inline text.
     */
    private void writeArrayItemSlot(Object destObject, int destSlot, int elemCode)
            throws RemoteException, IOException {
        if (pendingSkips > 0) {
            pendingSkips--;
            return;
        }

        if (elemCode == 85 || elemCode == 86) {
            if (reader.readByte() == 10) {
                return;
            }
            readRefs.addSubscriber(reader.readInt(),
                    new ValueBinding(destObject, destSlot, 0, null));
            return;
        }

        if (elemCode != 18) {
            Array.set(destObject, destSlot, readValue(elemCode));
            return;
        }

        int itemType = reader.readByte();
        if (itemType == 10) {
            return;
        }

        if (itemType == 9) {
            readRefs.addSubscriber(reader.readInt(),
                    new ValueBinding(destObject, destSlot, 0, null));
            return;
        }

        readRefs.addSubscriber(reader.readInt(),
                new ValueBinding(destObject, destSlot, 0, null));
        Array.set(destObject, destSlot, reader.readUtf8());
    }

    /**
     * Reads the raw value for one value code; 2/10, 7/14, 8/15 and 9/16 share readers (the
     * existing constructor comment covers this). Codes 5, 12 and 13 go through registered
     * serializers, 17 is a null with no bytes, and an unknown code stops parsing.
     */
    private Object readValue(int code)
            throws RemoteException, IOException {
        switch (code) {
            case 1:
                return new Boolean(reader.readByte() != 0);
            case 2:
            case 10:
                return new Byte((byte) reader.readByte());
            case 3:
                return new Character(reader.readChar());
            case 5:
                {
                    // The byte count comes first, matching `writeValue` and `writeField`, which
                    // write `data.length` before the bytes.
                    byte[] data = new byte[reader.readChar()];
                    reader.readBytes(data);
                    return SerializationRegistry.getSerializer("System.Decimal").
                            deserialize(data, "binary");
                }
            case 6:
                return new Double(reader.readDouble());
            case 7:
            case 14:
                return new Short(reader.readShort());
            case 8:
            case 15:
                return new Integer(reader.readInt());
            case 9:
            case 16:
                return new Long(reader.readLong());
            case 11:
                return new Float(reader.readFloat());
            case 12:
                return SerializationRegistry.getSerializer(((timeSpanClass == null)
                        ? (timeSpanClass = loadClass("com.dorrotor.janet.System.TimeSpan")) : timeSpanClass).getName())
                        .deserialize(new Long(reader.readLong()), "binary");
            case 13:
                {
                    Serializer ser = SerializationRegistry.getSerializer("System.DateTime");
                    long num = reader.readLong();
                    return ser.deserialize(new Long(num), "binary");
                }
            case 17:
                return null;
            case 18:
                return reader.readUtf8();
            default:
                throw new RemoteException("Unrecognised value type: " + code);
        }
    }

    private void writeTypeNameSkip(String typeName, String moduleName, Object obj, SerializationFieldMap fm)
            throws RemoteException {
    }

    /**
     * Every record starts with its object id. Kind 1 is an instance reusing a class layout whose
     * id follows, 4 and 5 are class layouts with values (5 has an extra int), 7 a described array,
     * 12 a type-name record, and 15, 16 and 17 typed, object and string arrays.
     */
    private void readObjectByKind(int kind)
            throws RemoteException, IOException {
        Object retObj = null;
        int objectID = 0;
        switch (kind) {
            case 1:
                objectID = reader.readInt();
                retObj = readInstance(reader.readInt());
                break;
            case 4:
                objectID = reader.readInt();
                retObj = readClassInfo(objectID, false);
                break;
            case 5:
                objectID = reader.readInt();
                retObj = readClassInfo(objectID, true);
                break;
            case 7:
                objectID = reader.readInt();
                retObj = readMultiArray();
                break;
            case 12:
                objectID = reader.readInt();
                typeNames.put(new Integer(objectID), reader.readUtf8());
                break;
            case 15:
                objectID = reader.readInt();
                retObj = readTypedArray();
                break;
            case 16:
                objectID = reader.readInt();
                retObj = readValueArray();
                break;
            case 17:
                objectID = reader.readInt();
                retObj = readStringArray();
                break;
            default:
                throw new RemoteException("Error deserializing, unknown object type: " + kind);
        }

        // Type-name records give no object; every other result is kept with its id in `objRefs`
        // for the dispatch passes.
        if (retObj == null) {
            return;
        }
        if (retObj instanceof ObjRef) {
            // For an ObjRef the name stored is that of the first binding waiting on this id, which
            // `readField` sets only for reference members.
            ValueBinding vb = readRefs.getFirstSubscriber(objectID);
            objRefs.add(objectID, vb.getName(), retObj);
            return;
        }
        objRefs.add(objectID, null, retObj);
    }

    /**
     * The layout is stored under its id before any values are read, so later kind 1 records naming
     * this id can reuse it. Order: class name, member names, one kind byte per member, extra data
     * per kind, for kind 5 one int, then the member values.
     */
    private Object readClassInfo(int classID, boolean isInstance)
            throws RemoteException, IOException {
        ClassMetadata cd = new ClassMetadata();
        classInfos.put(new Integer(classID), cd);
        cd.name = reader.readUtf8(); // read class name
        cd.memberNames = readStringList(); // read field names
        cd.memberTypeCodes = readIntArray(cd.memberNames.length);
        // field types
        cd.memberIndexes = new int[cd.memberNames.length];
        cd.typeNames = new String[cd.memberTypeCodes.length];

        SerializationFieldMap fm = null;

        try {
            fm = SerializationRegistry.getTypeInfo(cd.name);
        } catch (ClassNotFoundException e) {
            throw new RemoteException("Error instantiating class " + cd.name + " class not found");
        }
        Object retObject = null;

        try {
            retObject = fm.getTargetClass().newInstance();
        } catch (InstantiationException ie) {
            throw new RemoteException("Error instantiating class " + fm.getTargetClass().getName() + " " + ie.toString());
        } catch (IllegalAccessException iae) {
            throw new RemoteException("Error instantiating class " + fm.getTargetClass().getName() + " " + iae.toString());
        }

        for (int i = 0; i < cd.memberTypeCodes.length; i++) {
            int fieldType = cd.memberTypeCodes[i];
            // Kinds 0 and 7 carry a value code byte; kind 3 a type name and kind 4 a type name
            // plus an int. Other kinds carry nothing, leaving `memberIndexes` 0 and `typeNames`
            // null for that member.
            if (fieldType == 0) {
                cd.memberIndexes[i] = reader.readByte();
            } else if (fieldType == 7) {
                cd.memberIndexes[i] = reader.readByte();
            } else if (fieldType == 3) {
                cd.typeNames[i] = reader.readUtf8();
            } else if (fieldType == 4) {
                cd.typeNames[i] = reader.readUtf8();
                reader.readInt();
            }
        }
        if (isInstance) {
            reader.readInt();
        }

        readFields(retObject, fm, cd.memberNames, cd.memberTypeCodes, cd.typeNames, cd.memberIndexes);

        return retObject;
    }

    /**
     * The class id must name a layout read earlier in this stream, since only `readClassInfo`
     * fills `classInfos`; a new instance is built and its members read with that layout.
     */
    private Object readInstance(int numClass)
            throws RemoteException, IOException {
        ClassMetadata cd = (ClassMetadata) classInfos.get(new Integer(numClass));
        SerializationFieldMap fm = null;

        try {
            fm = SerializationRegistry.getTypeInfo(cd.name);
        } catch (ClassNotFoundException e) {
            throw new RemoteException("Error instantiating class " + cd.name + " class not found");
        }
        Object retObject = null;

        try {
            retObject = fm.getTargetClass().newInstance();
        } catch (InstantiationException ie) {
            throw new RemoteException("Error instantiating class " + fm.getTargetClass().getName() + " " + ie.toString());
        } catch (IllegalAccessException iae) {
            throw new RemoteException("Error instantiating class " + fm.getTargetClass().getName() + " " + iae.toString());
        }

        readFields(retObject, fm, cd.memberNames, cd.memberTypeCodes, cd.typeNames, cd.memberIndexes);

        return retObject;
    }

    /**
     * A count followed by that many UTF-8 strings; a count of zero gives an empty array.
     */
    private String[] readStringList()
            throws IOException, RemoteException {
        String[] returnVal = new String[reader.readInt()];
        for (int i = 0; i < returnVal.length; i++) {
            returnVal[i] = reader.readUtf8();
        }

        return returnVal;
    }

    /**
     * The four arrays are parallel, one entry per member in layout order, and the values are read
     * in that same order.
     */
    private void readFields(Object instanceObject, SerializationFieldMap fm, String[] fieldNames, int[] fieldTypes, String[] typeNames, int[] valueTypes)
            throws IOException, RemoteException {
        for (int i = 0; i < fieldTypes.length; i++) {
            readField(instanceObject, fm, fieldNames[i], fieldTypes[i], typeNames[i], valueTypes[i]);
        }
    }

    /**
     * Kind 0 is a raw value by its code; kinds 1 and 2 are a reference, a tagged primitive, a null
     * or an inline string; kinds 3 to 7 are a null or a reference whose binding also carries the
     * field name for typing proxies.
     */
    private void readField(Object instanceObject, SerializationFieldMap fm, String fieldName, int fieldType, String typeName, int valueType)
            throws IOException, RemoteException {

        // only the part after a '+' names the field
        int pos = fieldName.indexOf('+');

        // Example: "Base+_message" becomes "_message"; a '+' at index 0 is left in place because
        // `pos` must be greater than 0.
        if (pos > 0) {
            fieldName = fieldName.substring(pos + 1, fieldName.length());
        }

        try {

            boolean doDebug = Log.isEnabled(Log.VERBOSE, Log.INTERNAL);
            if (doDebug) {
                Log.log(Log.VERBOSE, Log.INTERNAL, "Reading value for field " + fieldName);
            }

            switch (fieldType) {
                case 0:
                    fm.setFieldValue(instanceObject, fieldName, readValue(valueType));
                    break;
                case 1:
                case 2:
                    {
                        int type = reader.readByte();
                        if (type == 9) {
                            FieldEntry fe = fm.getDescriptor(fieldName);
                            int id = reader.readInt();
                            if (fe == null) {
                                throw new NoSuchFieldException("No such field. field " + fieldName + " in class " + fm.getAlias());
                            }
                            // The field is filled at once only if the id is a string already read;
                            // otherwise dispatch fills it at the end of `deserialize`.
                            readRefs.addSubscriber(id, new ValueBinding(instanceObject, fe.field, 0, null));
                            Object rv = stringIds.get(new Integer(id));
                            if (rv != null) {
                                fm.setFieldValue(instanceObject, fieldName, rv);
                            }
                        } else if (type == 8) {
                            fm.setFieldValue(instanceObject, fieldName, readValue(reader.readByte()));
                        } else if (type != 10) {
                            expectValue(6, type);
                            FieldEntry fe = fm.getDescriptor(fieldName);
                            int refId = reader.readInt();
                            String rv = reader.readUtf8();
                            if (fe == null) {
                                throw new NoSuchFieldException("No such field. field " + fieldName + " in class " + fm.getAlias());
                            }
                            // Stored in `stringIds` so later references to this id can be set
                            // immediately.
                            readRefs.addSubscriber(refId, new ValueBinding(instanceObject, fe.field, 0, null));
                            stringIds.put(new Integer(refId), rv);
                            fm.setFieldValue(instanceObject, fieldName, rv);
                        }
                        break;
                    }
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    {
                        int type = reader.readByte();
                        if (type != 10) {
                            expectValue(9, type);
                            FieldEntry fe = fm.getDescriptor(fieldName);
                            int id = reader.readInt();
                            if (fe == null) {
                                throw new NoSuchFieldException("No such field. field " + fieldName + " in class " + fm.getAlias());
                            }
                            readRefs.addSubscriber(id,
                                    new ValueBinding(instanceObject, fe.field, 0, fieldName));
                        }
                        break;
                    }
                default:
                    throw new RemoteException("Unexpected field type: " + fieldType);
            }

        } catch (IllegalAccessException e) {
            throw new RemoteException(e.toString());
        } catch (NoSuchFieldException e) {
            // unknown fields of a received exception or call context (a .NET peer's own data) are only logged
            if (!(instanceObject instanceof com.dorrotor.janet.System.Exception || instanceObject instanceof LogicalCallContext)) {
                throw new RemoteException(e.getMessage());
            }
            if (Log.isEnabled(Log.WARNING, Log.OBJECT_ACCESS)) {
                Log.log(Log.WARNING, Log.OBJECT_ACCESS, "Exception received with unknown field " + instanceObject);
            }
        }
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL, "Finished reading value for field " + fieldName);
        }
    }

    /**
     * Each entry is read from a single byte; the caller passes the member count, one kind byte per
     * member.
     */
    private int[] readIntArray(int dLength)
            throws IOException {
        int[] returnVal = new int[dLength];
        for (int i = 0; i < returnVal.length; i++) {
            returnVal[i] = reader.readByte();
        }

        return returnVal;
    }

    /**
     * A message that has not been responded to is written as a request: header, type code, method
     * name and type name, then one array of arguments with parameter types and context as present.
     * Otherwise the return value is written under one of the reply codes `deserialize` recognises.
     * Queued objects and end marker 11 follow in both cases.
     */
    public void serialize(MethodMessage pos, ChannelConfig cc)
            throws RemoteException {
        StringBuffer buffer = new StringBuffer();
        try {
            writer = new ChannelWriter();
            LogicalCallContext lcc = LogicalCallContext.internalGetLogicalCallContext();
            if (!pos.isResponded()) {
                writer.writeBytes(BinaryConstants.HEADER);
                Object[] parOb = pos.getInArgs();
                Type[] typeInfo = TypeMapper.toTypeHolders(pos.getInParamNames());
                // The context, when present, is the third item; this is the layout `deserialize`
                // splits for codes 152 and 200.
                Object[] writeThis = (lcc == null ? new Object[]{parOb, typeInfo} : new Object[]{parOb, typeInfo, lcc});

                if (writeThis[1] != null) {
                    // 152/200 mean the argument array is sent with parameter types; 20/68 mean it
                    // is sent without them.
                    writer.writeInt(lcc == null ? 152 : 200);
                } else {
                    writer.writeInt(lcc == null ? 20 : 68);
                }

                writer.write(18);
                buffer.append(pos.getMethodName());
                writer.writeUtf8(buffer);
                writer.write(18);
                buffer.delete(0, buffer.length());
                // The remote reference's type name is preferred; otherwise the simple name of the
                // message's class is written.
                if (pos.getRemoteRef() != null && pos.getRemoteRef().getTypeName() != null) {
                    buffer.append(pos.getRemoteRef().getTypeName());
                    writer.writeUtf8(buffer);
                } else {
                    buffer.append(TypeMapper.getSimpleName(pos.getClassName()));
                    writer.writeUtf8(buffer);
                }

                // An argument whose index has 0x100 in bits 8–11 is added to `sharedObjects`,
                // which makes `writeArray` write it as a rectangular array when it is an array of
                // arrays; `sendIndexes` needs at least as many entries as there are arguments.
                int[] sendIndexes = pos.getArgIndexes();
                for (int i = 0; i < parOb.length; i++) {
                    if ((sendIndexes[i] & 0xf00) == 256) {
                        sharedObjects.add(parOb[i]);
                    }
                }
                if (writeThis[1] != null) {
                    writeArray(writeThis, nextId(), null);
                } else if (lcc == null) {
                    writeArray(parOb, nextId(), null);
                } else {
                    writeArray(new Object[]{parOb, lcc}, nextId(), null);
                }
            } else {
                Object rv = pos.getReturnValue();

                // A null return becomes the default for the declared return class, e.g. 0 for
                // `java.lang.Integer`; classes with no default stay null.
                if (rv == null) {
                    rv = defaultValueOf(pos.getReturnClass().getName());
                }
                // The inline response header is used only when there is no context and the value
                // is null, a `SerializationSupport`, a simple object or a `TimeSpan`; every other
                // case gets the full response header.
                writer.writeBytes(lcc == null && (rv == null || rv instanceof SerializationSupport || TypeMapper.isSimpleObject(rv)
                        || rv instanceof TimeSpan) ? BinaryConstants.INLINE_RESPONSE_HEADER : BinaryConstants.RESPONSE_HEADER);
                // For these the value itself is not written; `deserialize` gives 529/577 replies a
                // single null argument.
                if (rv == null || rv instanceof SerializationSupport) {
                    if (lcc == null) {
                        writer.writeInt(529);
                    } else {
                        writer.writeInt(577);
                        writeArray(new Object[]{lcc}, nextId(), null);
                    }
                } else if (TypeMapper.isSimpleObject(rv)) {
                    if (lcc == null) {
                        writer.writeInt(2065);
                        // `computeTypeCode` gives the field-code numbering that
                        // `writeValueWithType` turns into a code byte plus raw value, which the
                        // 2065 branch reads back.
                        writeValueWithType(rv, SerializationFieldMap.computeTypeCode(rv.getClass(), false));
                    } else {
                        writer.writeInt(2113);
                        writeValueWithType(rv, SerializationFieldMap.computeTypeCode(rv.getClass(), false));
                        writeArray(new Object[]{lcc}, nextId(), null);
                    }
                } else if (rv instanceof TimeSpan) {
                    if (lcc == null) {
                        writer.writeInt(2065);
                        // Tag 12 plus a long, the pair `readValue` case 12 turns back into a
                        // `TimeSpan`.
                        writer.write(12);
                        writer.writeLong(((Long) SerializationRegistry.getSerializer(((timeSpanClass == null)
                                ? (timeSpanClass = loadClass("com.dorrotor.janet.System.TimeSpan")) : timeSpanClass).getName())
                                .serialize(rv, "binary")).longValue());
                    } else {
                        writer.writeInt(2113);
                        writer.write(12);
                        writer.writeLong(((Long) SerializationRegistry.getSerializer(((timeSpanClass == null)
                                ? (timeSpanClass = loadClass("com.dorrotor.janet.System.TimeSpan")) : timeSpanClass).getName())
                                .serialize(rv, "binary")).longValue());
                        writeArray(new Object[]{lcc}, nextId(), null);
                    }
                } else {
                    if (lcc == null) {
                        writer.writeInt(4113);
                    } else {
                        writer.writeInt(4161);
                    }

                    // Any other value is sent as the single item of an array (plus the context),
                    // so its fields follow as queued records.
                    writeArray((lcc == null) ? new Object[]{rv} : new Object[]{rv, lcc}, nextId(), null);
                }
            }

            // Writes each queued object; the loop bound is read on every pass, so objects queued
            // while writing earlier ones are written too.
            for (int i = 0; i < pendingIds.size(); i++) {
                Object retOb = pendingIds.elementAt(i);
                readRefsOrWrite(((Integer) retOb).intValue(), pos.getAssemblyName());
            }
            writer.write(11);
        } catch (IOException ioe) {
            throw new RemoteException(ioe);
        }
    }

    /**
     * Writes a reply carrying the exception built from `t` and, when `calledMethod` is given, a
     * signature text. Example: with no entries in `typesMapping`, `void run(int,
     * java.lang.String)` gives "void run(int, java.lang.String)". A null `calledMethod` gives the
     * method text "RemoteMethod".
     */
    public void serializeException(Throwable t, Method calledMethod, String callMode)
            throws RemoteException {
        try {
            String methodName = "";
            String declaringClass = "";
            StringBuffer msgSig = new StringBuffer();

            if (calledMethod != null) {
                methodName = calledMethod.getName();
                declaringClass = calledMethod.getDeclaringClass().getName();
                String retType = (String) CustomException.typesMapping.get(calledMethod.getReturnType());
                Class[] parameters = calledMethod.getParameterTypes();

                if (retType == null) {
                    retType = calledMethod.getReturnType().getName();
                }
                msgSig.append(retType + " " + methodName);
                msgSig.append("(");

                for (int i = 0; i < parameters.length; i++) {
                    String currentType = (String) CustomException.typesMapping.get(parameters[i]);
                    if (currentType == null) {
                        currentType = parameters[i].getName();
                    }
                    msgSig.append(currentType);
                    if (i < parameters.length - 1) {
                        msgSig.append(", ");
                    }
                }
                msgSig.append(")");
            }

            writer = new ChannelWriter();

            LogicalCallContext lcc = LogicalCallContext.internalGetLogicalCallContext();
            // The queue is replaced here so only objects reached from this exception reply are
            // drained below.
            pendingIds = new Vector();

            writer.writeBytes(BinaryConstants.RESPONSE_HEADER);

            com.dorrotor.janet.System.Exception e = CustomException.getException(t.getClass(), callMode);

            StringWriter stack = new StringWriter();
            t.printStackTrace(new PrintWriter(stack));
            String trace = stack.toString();
            if (calledMethod == null) {
                e._exceptionMethod = "RemoteMethod";
            } else {
                // The empty strings add no separators, so name, call mode, declaring class and
                // signature are joined directly.
                e._exceptionMethod = "" + methodName
                        + "" + callMode + ""
                        + declaringClass + ""
                        + msgSig.toString();
            }
            e._message = t.getMessage();
            // Keeps the trace from the first carriage return on, dropping the first line when
            // lines end in "\r\n"; a trace with no '\r' is kept whole.
            int idx = trace.indexOf("\r");
            if (idx == -1) {
                e._stackTraceString = trace;
            } else {
                e._stackTraceString = trace.substring(idx);
            }
            e._HResult = -2146233088;

            Object[] writeThis = (lcc == null ? new Object[]{e} : new Object[]{e, lcc});
            // These are the two codes that `deserialize` converts back into a thrown exception.
            writer.writeInt(lcc == null ? 8721 : 8769);

            writeArray(writeThis, nextId(), null);

            for (int i = 0; i < pendingIds.size(); i++) {
                Object retOb = pendingIds.elementAt(i);
                readRefsOrWrite(((Integer) retOb).intValue(), callMode);
            }
            writer.write(11);
        } catch (IOException io) {
            throw new RemoteException(io);
        }
    }

    /**
     * `rootObject` and `destSlot` say where the value lives, so a deferred object can be read back
     * later. `arrayBase` drops the tag 8 plus code prefix for elements of typed arrays. Strings
     * always get an inline record with a new id; other objects get tag 9, a new id on every call
     * and a queue entry.
     */
    private void writeValue(Object rootObject, Object obj, int destSlot, boolean arrayBase)
            throws RemoteException, IOException {
        if (obj == null) {
            writer.write(10);
            return;
        }

        // Looked up by the exact runtime class name, so a subclass of a listed class falls through
        // to the later cases.
        Integer iRef = (Integer) classToCode.get(obj.getClass().getName());

        if (iRef != null) {
            switch (iRef.intValue()) {
                case 1:
                    if (!arrayBase) {
                        writer.write(8);
                        writer.write(1);
                    }
                    writer.writeBoolean(((Boolean) obj).booleanValue());
                    break;
                case 2:
                    if (!arrayBase) {
                        writer.write(8);
                        writer.write(2);
                    }
                    writer.writeByte(((Byte) obj).byteValue());
                    break;
                case 3:
                    if (!arrayBase) {
                        writer.write(8);
                        writer.write(3);
                    }
                    writer.writeChar(((Character) obj).charValue());
                    break;
                case 5:
                    {
                        Serializer ser = SerializationRegistry.getSerializer("java.math.BigDecimal");
                        if (!arrayBase) {
                            writer.write(8);
                            writer.write(5);
                        }
                        byte[] data = (byte[]) ser.serialize(obj, "binary");
                        // The length comes before the bytes, as `readValue` case 5 expects.
                        writer.write(data.length);
                        writer.writeBytes(data);
                        break;
                    }
                case 6:
                    if (!arrayBase) {
                        writer.write(8);
                        writer.write(6);
                    }
                    writer.writeDouble(((Double) obj).doubleValue());
                    break;
                case 7:
                    if (!arrayBase) {
                        writer.write(8);
                        writer.write(7);
                    }
                    writer.writeShort(((Short) obj).shortValue());
                    break;
                case 8:
                    if (!arrayBase) {
                        writer.write(8);
                        writer.write(8);
                    }
                    writer.writeInt(((Integer) obj).intValue());
                    break;
                case 9:
                    if (!arrayBase) {
                        writer.write(8);
                        writer.write(9);
                    }
                    writer.writeLong(((Long) obj).longValue());
                    break;
                case 11:
                    if (!arrayBase) {
                        writer.write(8);
                        writer.write(11);
                    }
                    writer.writeFloat(((Float) obj).floatValue());
                    break;
                case 13:
                    {
                        if (!arrayBase) {
                            writer.write(8);
                            writer.write(13);
                        }
                        Long val = (Long) SerializationRegistry.getSerializer("java.util.Date").serialize(obj, "binary");
                        writer.writeLong(val.longValue());
                        break;
                    }
                case 18:
                    {
                        writer.write(6);
                        writer.writeInt(nextId());
                        StringBuffer sb = new StringBuffer(obj.toString());
                        writer.writeUtf8(sb);
                        break;
                    }
                default:
                    break;
            }
            return;
        }

        if (obj instanceof TimeSpan) {
            TimeSpan span = (TimeSpan) obj;
            if (!arrayBase) {
                writer.write(8);
                writer.write(12);
            }
            writer.writeLong(((Long) span.serialize(obj, "binary")).longValue());
            return;
        }

        // anything else is written later as a referenced object
        int lastCode = nextId();
        writer.write(9);
        writer.writeInt(lastCode);
        ValueBinding data = new ValueBinding(rootObject, destSlot, 0, null);
        writeRefs.addSubscriber(lastCode, data);
        pendingIds.add(new Integer(lastCode));
    }

    /**
     * Raw value by field code (1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 boolean, 8
     * char, 9 string record with a new id); any other code writes nothing.
     */
    private void writeValueBody(Object obj, int code)
            throws RemoteException, IOException {
        if (obj == null) {
            writer.write(10);
            return;
        }
        switch (code) {
            case 1:
                writer.writeByte(((Byte) obj).byteValue());
                break;
            case 2:
                writer.writeShort(((Short) obj).shortValue());
                break;
            case 3:
                writer.writeInt(((Integer) obj).intValue());
                break;
            case 4:
                writer.writeLong(((Long) obj).longValue());
                break;
            case 5:
                writer.writeFloat(((Float) obj).floatValue());
                break;
            case 6:
                writer.writeDouble(((Double) obj).doubleValue());
                break;
            case 7:
                writer.writeBoolean(((Boolean) obj).booleanValue());
                break;
            case 8:
                writer.writeChar(((Character) obj).charValue());
                break;
            case 9:
                {
                    writer.write(6);
                    writer.writeInt(nextId());
                    StringBuffer sb = new StringBuffer(obj.toString());
                    writer.writeUtf8(sb);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Writes the `readValue` code byte before the raw value: field code 3 writes 8 and then the
     * int, and a string writes 18 and its text with no id. Used for inline return values read by
     * the 2065 and 2113 branches.
     */
    private void writeValueWithType(Object obj, int code)
            throws RemoteException, IOException {
        if (obj == null) {
            writer.write(10);
            return;
        }
        switch (code) {
            case 1:
                writer.write(2);
                writer.writeByte(((Byte) obj).byteValue());
                break;
            case 2:
                writer.write(7);
                writer.writeShort(((Short) obj).shortValue());
                break;
            case 3:
                writer.write(8);
                writer.writeInt(((Integer) obj).intValue());
                break;
            case 4:
                writer.write(9);
                writer.writeLong(((Long) obj).longValue());
                break;
            case 5:
                writer.write(11);
                writer.writeFloat(((Float) obj).floatValue());
                break;
            case 6:
                writer.write(6);
                writer.writeDouble(((Double) obj).doubleValue());
                break;
            case 7:
                writer.write(1);
                writer.writeBoolean(((Boolean) obj).booleanValue());
                break;
            case 8:
                writer.write(3);
                writer.writeChar(((Character) obj).charValue());
                break;
            case 9:
                {
                    writer.write(18);
                    StringBuffer sb = new StringBuffer(obj.toString());
                    writer.writeUtf8(sb);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Field values: dates and decimals are written raw, primitive-flagged slots and simple objects
     * go through `writeValueBody` with the low four bits of the field index, and TimeSpans as a
     * long. Any other object is written as tag 9 plus an id.
     */
    private void writeField(Object rootObject, Object obj, Field f, int destSlot)
            throws RemoteException, IOException {
        if (obj == null) {
            writer.write(10);
            return;
        }

        if (obj instanceof Date) {
            Long val = (Long) SerializationRegistry.getSerializer("java.util.Date").serialize(obj, "binary");
            writer.writeLong(val.longValue());
            return;
        }
        if (obj instanceof BigDecimal) {
            byte[] data = (byte[]) SerializationRegistry.getSerializer("java.math.BigDecimal").serialize(obj, "binary");
            writer.write(data.length);
            writer.writeBytes(data);
            return;
        }

        if (TypeMapper.isPrimitiveFlag(destSlot) || TypeMapper.isSimpleObject(obj)) {
            writeValueBody(obj, destSlot & 0xf);
            return;
        }

        if (obj instanceof TimeSpan) {
            writer.writeLong(((Long) SerializationRegistry.getSerializer(((timeSpanClass == null)
                    ? (timeSpanClass = loadClass("com.dorrotor.janet.System.TimeSpan")) : timeSpanClass).getName())
                    .serialize(obj, "binary")).longValue());
            return;
        }

        // Unlike `writeValue`, an object already given an id is reused, so an object held by
        // several fields is queued and written once.
        int objID = getObjectId(obj);

        if (objID == -1) {
            objID = nextId();
            ValueBinding data = new ValueBinding(rootObject, f, destSlot, null);
            writeRefs.addSubscriber(objID, data);
            pendingIds.add(new Integer(objID));
            putObjectId(obj, objID);
        }

        writer.write(9);
        writer.writeInt(objID);
    }

    /**
     * Writes one queued object under `oID`. Arrays go to `writeArray`; other objects may be
     * replaced by their registered serializer's output, and those not sent by value become object
     * references. The first object of each class writes a full layout; later ones write kind 1
     * with the id of that first object.
     */
    private void readRefsOrWrite(int oID, String typeName)
            throws RemoteException, IOException {
        Object obj = null;

        try {
            obj = writeRefs.getFirstSubscriber(oID).getValue();
        } catch (IllegalAccessException iae) {
            throw new RemoteException("JaNET internal error " + iae.toString());
        }

        if (obj.getClass().isArray()) {
            writeArray(obj, oID, typeName);
            return;
        }

        Serializer sf = SerializationRegistry.getSerializer(obj.getClass().getName());

        if (sf != null) {
            obj = sf.serialize(obj, "binary");
        }
        if (!TypeMapper.isSerializedByValue(obj)) {
            // A proxy sends its own reference, marked as marshalled; any other object is
            // marshalled, with a type name of "<class>, <typeName>" when `typeName` is given.
            if (obj instanceof RemoteProxy) {
                com.dorrotor.janet.remoting.ObjRef proxyRef = new com.dorrotor.janet.remoting.ObjRef(
                        ((RemoteProxy) obj).getObjRef().toSystemObjRef());
                proxyRef.toSystemObjRef().fIsMarshalled = 1;
                obj = proxyRef.toSystemObjRef();
            } else {
                obj = com.dorrotor.janet.remoting.ObjRef.marshal(obj,
                        typeName == null ? null : obj.getClass().getName() + ", " + typeName, true).toSystemObjRef();
            }
        }

        SerializationFieldMap fm = null;
        try {
            if (obj instanceof CustomException) {
                fm = SerializationRegistry.resolveType(obj, ((CustomException) obj)._className);
            } else {
                fm = SerializationRegistry.resolveType(obj, obj.getClass().getName());
            }
        } catch (ClassNotFoundException e) {
            throw new RemoteException("Could not find class " + obj.getClass().getName());
        }

        // Names of types the members refer to are emitted as type-name records before the object,
        // so their ids already exist when the layout mentions them.
        String[] referencedTypes = fm.getExternalTypeNames();
        for (int i = 0; i < referencedTypes.length; i++) {
            writeTypeName(referencedTypes[i], typeName);
        }

        int msID = -1;
        Integer iRef = (Integer) typeRefs.get(obj.getClass().getName());

        // Kind 4 is used for system types and kind 5 otherwise; kind 5 is followed by the
        // type-name record id that `writeObjectBody` appends and `readClassInfo` reads.
        if (iRef == null) {
            if (TypeMapper.isSystemType(obj.getClass().getName())) {
                writer.write(4);
            } else {
                msID = writeTypeName(obj.getClass().getName(), typeName);
                writer.write(5);
            }
            writer.writeInt(oID);

            typeRefs.put(obj.getClass().getName(), new Integer(oID));
            StringBuffer buffer = new StringBuffer(fm.getAlias());
            writer.writeUtf8(buffer);
            writeObjectBody(obj, fm, msID, true);
        } else {
            writer.write(1);
            writer.writeInt(oID);
            writer.writeInt(iRef.intValue());
            writeObjectBody(obj, fm, msID, false);
        }
    }

    /**
     * A first pass reads every field and writes defaults into null fields of `obj` itself, where
     * `defaultValues` has one. With `classInfo` it then writes member count, names, kind bytes,
     * per-kind extras and, if `msType` is not -1, the type-name id, in the order `readClassInfo`
     * reads them. The field values come last.
     */
    public void writeObjectBody(Object obj, SerializationFieldMap fm, int msType, boolean classInfo)
            throws RemoteException, IOException {

        FieldEntry[] fields = fm.getDescriptors();
        Object[] objTypes = new Object[fields.length];

        // null fields get their type's default value
        for (int i = 0; i < fields.length; i++) {
            FieldEntry fe = fields[i];
            try {
                objTypes[i] = fe.field.get(obj);
                if (objTypes[i] == null) {
                    Field f = fe.field;
                    Object fieldObj = defaultValueOf(f.getType().getName());
                    if (fieldObj != null) {
                        f.setAccessible(true);
                        f.set(obj, fieldObj);
                        objTypes[i] = fieldObj;
                    }
                }
            } catch (IllegalArgumentException iae) {
                throw new RemoteException("Error accessing field " + fe.field.getName() + "" + fm.getTargetClass().getName());
            } catch (IllegalAccessException iae) {
                throw new RemoteException("Error accessing field " + fe.field.getName() + "" + fm.getTargetClass().getName());
            }
        }

        if (classInfo) {

            writer.writeInt(fields.length);
            StringBuffer buffer = new StringBuffer();
            buffer.append("");
            for (int i = 0; i < fields.length; i++) {
                buffer.delete(0, buffer.length());
                if (fields[i] != null) {
                    buffer.append(fm.resolveAlias(fields[i].name));
                    writer.writeUtf8(buffer);
                }
            }

            for (int i = 0; i < fields.length; i++) {
                if (fields[i] != null) {
                    writeFieldType(fields[i].index, fields[i].field.getType().getName());
                }
            }
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] != null) {
                    writeFieldTypeCode(fields[i]);
                }
            }
            if (msType != -1) {
                writer.writeInt(msType);
            }
        }

        for (int i = 0; i < fields.length; i++) {
            FieldEntry fe = fields[i];

            if (fe != null) {
                Object o;
                try {
                    o = fe.field.get(obj);
                } catch (IllegalArgumentException iae) {
                    throw new RemoteException("Error accessing field " + fe.field.getName() + "" + fm.getTargetClass().getName());
                } catch (IllegalAccessException iae) {
                    throw new RemoteException("Error accessing field " + fe.field.getName() + "" + fm.getTargetClass().getName());
                }
                writeField(obj, o, fe.field, fe.index);
            }
        }
    }

    /**
     * Reference-flagged fields (bits 8–11) write 6 for strings (low code 9) and 5 otherwise, e.g.
     * index 0x109 gives 6 and 0x103 gives 5. A field class with a known type-name id writes 4;
     * anything else uses `codeToKind` on the low four bits.
     */
    private void writeFieldType(int ft, String inClassName)
            throws RemoteException, IOException {
        if ((ft & 0xf00) != 0) {
            if ((ft & 0xf) == 9) {
                writer.write(6);
                return;
            }
            writer.write(5);
            return;
        }

        Integer iRef = (Integer) typeIds.get(inClassName);

        if (iRef != null) {
            writer.write(4);
            return;
        }

        iRef = (Integer) codeToKind.get(new Integer(ft & 0xf));
        writer.write(iRef.intValue());
    }

    /**
     * Writes the per-member extra data that `readClassInfo` reads. Reference-flagged fields have
     * none. Kind 0 writes one value code: 11 for float fields, 5 for decimals, otherwise
     * `codeToWireCode` on the index. Kind 3 writes the class name and, when a type-name id is
     * known, that id.
     */
    private void writeFieldTypeCode(FieldEntry fe)
            throws RemoteException, IOException {
        if ((fe.index & 0xf00) != 0) {
            return;
        }

        int ft = (Integer) codeToKind.get(new Integer(fe.index & 0xf));
        if (ft == 0) {
            if (fe.field.getType().equals(Float.TYPE) || fe.field.getType().equals((floatClass == null) ? (floatClass = loadClass("java.lang.Float")) : floatClass)) {
                writer.write(11);
                return;
            }
            if (fe.field.getType().equals((decimalClass == null) ? (decimalClass = loadClass("java.math.BigDecimal")) : decimalClass)) {
                writer.write(5);
                return;
            }

            Integer typeID = (Integer) codeToWireCode.get(new Integer(fe.index));
            writer.write(typeID.intValue());
            return;
        }

        if (ft == 3) {
            Class classDefined = fe.field.getType();
            Integer sRef = (Integer) typeIds.get(classDefined.getName());
            StringBuffer sb = new StringBuffer(TypeMapper.applyArraySpec(classDefined.getName(), false, true));
            writer.writeUtf8(sb);
            if (sRef == null) {
                return;
            }

            writer.writeInt(sRef.intValue());
        }
    }

    /**
     * Chooses the record kind: 17 for `String[]`, 15 for a simple component type not written as
     * rectangular, 16 for `Object[]`, and 7 for the rest, which carries dimensions and an element
     * description. Items follow: rectangular arrays through `writeArrayItems`, others one
     * `writeValue` each, raw for typed arrays.
     */
    public void writeArray(Object obj, int oID, String classType)
            throws RemoteException, IOException {

        boolean isGenericObject = obj.getClass().getComponentType().equals((objectClass == null) ? (objectClass = loadClass("java.lang.Object")) : objectClass);
        boolean isGenericString = obj.getClass().getComponentType().equals((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass);
        boolean isTyped = TypeMapper.isSimpleClass(obj.getClass().getComponentType());
        int sType = 0;
        boolean isFixedType = true;

        // only an array of arrays goes as a rectangular array; one dimension goes as a single array
        boolean requiresCache = sharedObjects.contains(obj) && obj.getClass().getComponentType().isArray();
        // the innermost element of a rectangular array: a primitive goes by its code, as raw values
        Class element = obj.getClass().getComponentType();
        while (element.isArray()) {
            element = element.getComponentType();
        }
        boolean stringElements = element.equals(String.class);
        Integer primitiveCode = requiresCache && !stringElements ? (Integer) classToCode.get(element.getName()) : null;

        // Arrays of other classes need a type name: non-system names get a type-name record whose
        // id goes after the element description.
        if (!isGenericObject && !isGenericString && !isTyped) {
            String assemblyName = TypeMapper.applyArraySpec(obj.getClass().getComponentType().getName(), requiresCache, false);
            isFixedType = TypeMapper.isSystemType(assemblyName);
            if (!isFixedType) {
                sType = writeTypeName(assemblyName, classType);
            }
        }

        if (isGenericString) {
            writer.write(17);
        } else if (isTyped && !requiresCache) {
            writer.write(15);
        } else if (isGenericObject) {
            writer.write(16);
        } else {
            writer.write(7);
        }

        Integer[] lengths;
        if (requiresCache) {
            lengths = TypeMapper.getArrayDimensions(obj);
        } else {
            lengths = new Integer[1];
            lengths[0] = new Integer(Array.getLength(obj));
        }

        writer.writeInt(oID);

        if (!requiresCache && (isGenericObject || isGenericString)) {
            writer.writeInt(lengths[0].intValue());
        } else if (!requiresCache && isTyped) {
            writer.writeInt(lengths[0].intValue());
            writer.write(((Integer) classToCode.get(obj.getClass().getComponentType().getName())).intValue());
        } else {
            String assemblyName;
            if (requiresCache) {
                assemblyName = TypeMapper.applyArraySpec(obj.getClass().getComponentType().getName(), requiresCache, false);
                // 2 marks a rectangular array (`readMultiArray` then reads every element) and 0 a
                // single dimension of tagged items.
                writer.write(2);
            } else {
                assemblyName = TypeMapper.applyArraySpec(obj.getClass().getComponentType().getName(), requiresCache, true);
                writer.write(0);
            }
            writer.writeInt(lengths.length);
            for (int i = 0; i < lengths.length; i++) {
                writer.writeInt(lengths[i].intValue());
            }
            // Element description: 0 plus a primitive code, 1 for strings, or 3/4 plus a type name
            // (and the type-name id for 4). `readArrayElementCode` and `readArrayElementType` read
            // the same bytes.
            if (primitiveCode != null) {
                writer.write(0);
                writer.write(primitiveCode.intValue());
            } else if (requiresCache && stringElements) {
                writer.write(1);
            } else {
                if (isFixedType) {
                    writer.write(3);
                } else {
                    writer.write(4);
                }
                writer.writeUtf8(new StringBuffer(assemblyName));
                if (!isFixedType) {
                    writer.writeInt(sType);
                }
            }
        }

        if (requiresCache) {
            // With a primitive element code the values are written raw, matching `fillMultiArray`,
            // which reads them without tags.
            writeArrayItems(lengths, 0, obj, primitiveCode != null);
            return;
        }

        for (int i = 0; i < lengths[0].intValue(); i++) {
            writeValue(obj, Array.get(obj, i), i, isTyped);
        }
    }

    /**
     * Walks down one level per entry of `lengths` and writes each innermost element with its
     * parent array and index as its location. Any exception, IO failures included, is rethrown as
     * `RemoteException` with a fixed message.
     */
    private void writeArrayItems(Integer[] lengths, int index, Object theArray, boolean isGenericObject)
            throws RemoteException, IOException {
        try {
            int size = Array.getLength(theArray);
            for (int i = 0; i < size; i++) {

                Object ele = Array.get(theArray, i);
                if (index != lengths.length - 1) {
                    writeArrayItems(lengths, index + 1, ele, isGenericObject);
                } else {
                    writeValue(theArray, ele, i, isGenericObject);
                }
            }
        } catch (Exception e) {
            throw new RemoteException("Error processing Multidimensional array - are you sure it is multidimensional?");
        }
    }

    /**
     * The first request for a name writes record 12 with a new id and the qualified name; later
     * requests write nothing and return the same id.
     */
    private int writeTypeName(String assemblyName, String skip)
            throws RemoteException, IOException {
        Integer typeRef = (Integer) typeIds.get(assemblyName);
        if (typeRef == null) {
            typeRef = new Integer(nextId());
            typeIds.put(assemblyName, typeRef);
            writer.write(12);
            writer.writeInt(typeRef.intValue());

            StringBuffer buffer = new StringBuffer(TypeMapper.buildAssemblyQualifiedName(assemblyName, skip));
            writer.writeUtf8(buffer);
        }

        return typeRef.intValue();
    }

    public String getContentType() {
        return ChannelConfig.CONTENT_TYPE_BINARY;
    }

    /**
     * Needs `writer`, so it only works after `serialize` or `serializeException`.
     */
    public int getLength() {
        return writer.getLength();
    }

    /**
     * Copies the written bytes to `os`, closes the writer and flushes `os`; the writer is closed
     * afterwards, so this is called once per serialized message.
     */
    public void setOutput(OutputStream os) throws RemoteException {
        try {
            writer.writeTo(os);
            writer.close();
            os.flush();
        } catch (IOException ioe) {
            throw new RemoteException(ioe);
        }
    }

    private boolean isRefCode(int code) {
        if ((code & 0xf) == 11) {
            return false;
        }
        if ((code & 0xf) == 10) {
            return false;
        }
        return (code & 0xf00) != 0;
    }

    /**
     * Null for any class name not listed in the constructor.
     */
    private Object defaultValueOf(String cn) {
        return defaultValues.get(cn);
    }

    /**
     * Turns `ClassNotFoundException` into `NoClassDefFoundError`, an unchecked error that callers
     * do not declare.
     */
    static Class loadClass(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {

            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
