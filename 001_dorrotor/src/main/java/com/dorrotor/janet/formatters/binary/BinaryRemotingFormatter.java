/*
 * Reads and writes remote call and response messages in a tagged binary record format. readMessage
 * checks a header, reads a leading int code that picks the message layout, and reads the inline
 * part. It then reads records (object layouts, objects, arrays, type names) until record code 11,
 * and fills the slots waiting on each record id through the fixups table. writeMessage,
 * writeException and writeExceptionDetails write a leading code and a root array; each non-inline
 * value they meet gets a fresh id in registry and pendingIds. That queue is drained by
 * writeFieldValueById, which may queue more ids while it runs, and the stream ends with 11. The
 * static type tables are shared by all instances and refilled by every constructor call; the ids,
 * the string cache and the reference tables belong to one instance and are not cleared between
 * calls.
 */
package com.dorrotor.janet.formatters.binary;

import com.dorrotor.janet.CustomException;
import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.LogicalCallContext;
import com.dorrotor.janet.System.Runtime.Remoting.ObjRef;
import com.dorrotor.janet.System.Runtime.Remoting.RemotingException;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.janet.System.Type;
import com.dorrotor.janet.channels.ChannelSettings;
import com.dorrotor.janet.channels.MessageReader;
import com.dorrotor.janet.channels.MessageWriter;
import com.dorrotor.janet.formatters.ObjectEntry;
import com.dorrotor.janet.formatters.ObjectEntryList;
import com.dorrotor.janet.formatters.RemotingFormatter;
import com.dorrotor.janet.formatters.RemotingMessage;
import com.dorrotor.janet.formatters.TypeFormatter;
import com.dorrotor.janet.serialization.FieldBinding;
import com.dorrotor.janet.serialization.FieldDescriptor;
import com.dorrotor.janet.serialization.ReferenceTable;
import com.dorrotor.janet.serialization.ReflectiveFieldMap;
import com.dorrotor.janet.serialization.TypeRegistry;
import com.dorrotor.janet.serialization.ValueSerializer;
import com.dorrotor.janet.serialization.VoidResult;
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

/**
 * The static tables translate between one-byte wire codes, Java classes and field type codes; the
 * instance fields hold the id and reference state of the message being read or written.
 */
public class BinaryRemotingFormatter implements RemotingFormatter {
    /**
     * Maps a primitive wire code to the array class loaded for it; readType returns the entry for
     * type-info code 7.
     */
    static Hashtable typeByCode = new Hashtable();
    /**
     * Maps a wire code to the element class that readArray and getTypeForCode pass to
     * Array.newInstance; a code with no entry yields null.
     */
    static Hashtable primitiveClasses = new Hashtable();
    /**
     * Maps a class name to the wire code that writeValue and writeArray write for it; several
     * names share one code, so the table is consulted only in the name-to-code direction.
     */
    static Hashtable codeByClassName = new Hashtable();
    /**
     * Keyed by the low four bits of a field type code; the value is the member kind byte (0, 1 or
     * 3) that writeTypeInfo writes and writeMemberType branches on.
     */
    static Hashtable primitiveFlags = new Hashtable();
    /**
     * Turns a field type code into the wire code written after member kind 0; for example field
     * code 3 becomes 8 and field code 7 becomes 1.
     */
    static Hashtable binaryTypeCodes = new Hashtable();
    /**
     * Keyed by field type name; writeObjectMembers puts these values into fields that are null
     * before it writes them.
     */
    static Hashtable defaultValues = new Hashtable();
    // Classes resolved lazily by name and cached for the type tables.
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
    static Class timeSpanSerializerClass;
    static Class elementClass;
    public Object state;
    public Object[] stateValues;
    /**
     * A single counter for object records, inline strings and type-name records, so within one
     * instance no two records share an id; the first id handed out is 1.
     */
    private int nextId = 1;
    /**
     * Strings read so far, keyed by their record id, so a later reference (tag 9) to an already
     * read string can be set at once rather than only at fixup time.
     */
    private Hashtable strings = new Hashtable();
    /**
     * Type-name records (code 12) read from the stream, keyed by their id.
     */
    Hashtable typeNames;
    /**
     * Writer side: type name to the id of the code-12 record already written for it, so
     * writeTypeId writes each name once; writeTypeInfo and writeMemberType only test whether a
     * name is present.
     */
    Hashtable assemblyIds;
    /**
     * Reader side: object id to the member layout read with that object, so a later code-1 record
     * can name the id and reuse the layout.
     */
    Hashtable classInfos;
    /**
     * Arguments whose parameter flags, masked with 3840, equal 256; writeArray sends arrays found
     * here in the rank-and-dimensions form with code 7.
     */
    HashSet marshalledSet;
    /**
     * Writer side: value to the id already assigned to it by writeFieldValue, so an object reached
     * from several fields is queued and written only once.
     */
    Hashtable objectIds;
    /**
     * Writer side: class name to the id of the first object record that carried that class's
     * member layout; later objects of the class refer to it with code 1.
     */
    Hashtable classIds;
    MessageReader reader;
    MessageWriter writer;
    /**
     * Reader side: record id to the slots (array index or field) that must receive that record's
     * object once it is read.
     */
    ReferenceTable fixups = new ReferenceTable();
    /**
     * Writer side: record id to the binding from which writeFieldValueById reads the value to
     * write for that id.
     */
    ReferenceTable registry = new ReferenceTable();
    /**
     * Ids queued in registry and still to be written; the drain loops read size() on each pass, so
     * ids added while draining are also written.
     */
    Vector pendingIds = new Vector();
    ObjectEntryList entries = new ObjectEntryList();
    /**
     * Number of slots still to leave null from a run record (tag 13 or 14); readValue and
     * readTypedValue consume it before reading any byte.
     */
    int skipCount = 0;
    /**
     * Handed by readObjectArray to readValue as the array in which to note each slot's reference
     * id; while it is null nothing is noted.
     */
    int[] idArray = null;

    /**
     * Post-increment, so on a fresh instance the first call returns 1 and the second returns 2.
     */
    private int allocateId() {
        return nextId++;
    }

    /**
     * Fills the static tables on every construction, overwriting equal entries; the class fields
     * behind them are loaded only the first time they are needed.
     */
    public BinaryRemotingFormatter() {
        typeNames = new Hashtable();
        assemblyIds = new Hashtable();
        classInfos = new Hashtable();
        marshalledSet = new HashSet();
        objectIds = new Hashtable();
        classIds = new Hashtable();

        // Each class is loaded once and cached in its static field; loadClass turns a missing
        // class into NoClassDefFoundError.
        if (intArrayClass == null) {
            intArrayClass = loadClass(decode(""));
        }
        typeByCode.put(new Integer(8), intArrayClass);
        if (shortArrayClass == null) {
            shortArrayClass = loadClass(decode(""));
        }
        typeByCode.put(new Integer(7), shortArrayClass);
        if (dateArrayClass == null) {
            dateArrayClass = loadClass(decode(""));
        }
        typeByCode.put(new Integer(13), dateArrayClass);
        if (longArrayClass == null) {
            longArrayClass = loadClass(decode(""));
        }
        typeByCode.put(new Integer(9), longArrayClass);
        if (charArrayClass == null) {
            charArrayClass = loadClass(decode(""));
        }
        typeByCode.put(new Integer(3), charArrayClass);
        if (byteArrayClass == null) {
            byteArrayClass = loadClass(decode(""));
        }
        typeByCode.put(new Integer(2), byteArrayClass);
        if (stringArrayClass == null) {
            stringArrayClass = loadClass(decode(""));
        }
        typeByCode.put(new Integer(18), stringArrayClass);
        if (floatArrayClass == null) {
            floatArrayClass = loadClass(decode(""));
        }
        typeByCode.put(new Integer(11), floatArrayClass);
        if (doubleArrayClass == null) {
            doubleArrayClass = loadClass(decode(""));
        }
        typeByCode.put(new Integer(6), doubleArrayClass);
        if (booleanArrayClass == null) {
            booleanArrayClass = loadClass(decode(""));
        }
        typeByCode.put(new Integer(1), booleanArrayClass);
        // Keys follow readPrimitive's codes, so for example code 8 gives int.class and readArray
        // with code 8 creates an int[].
        primitiveClasses.put(new Integer(8), int.class);
        primitiveClasses.put(new Integer(7), short.class);
        primitiveClasses.put(new Integer(9), long.class);
        primitiveClasses.put(new Integer(3), char.class);
        primitiveClasses.put(new Integer(2), byte.class);
        if (dateClass == null) {
            dateClass = loadClass(decode(""));
        }
        primitiveClasses.put(new Integer(13), dateClass);
        if (decimalClass == null) {
            decimalClass = loadClass(decode(""));
        }
        primitiveClasses.put(new Integer(5), decimalClass);
        if (stringClass == null) {
            stringClass = loadClass(decode(""));
        }
        primitiveClasses.put(new Integer(18), stringClass);
        primitiveClasses.put(new Integer(11), float.class);
        primitiveClasses.put(new Integer(6), double.class);
        primitiveClasses.put(new Integer(1), boolean.class);
        // signed byte and the unsigned types, read as readPrimitive reads them
        primitiveClasses.put(new Integer(10), byte.class);
        primitiveClasses.put(new Integer(14), short.class);
        primitiveClasses.put(new Integer(15), int.class);
        primitiveClasses.put(new Integer(16), long.class);
        // Entries are read back by writeValue and writeArray by the value's class name, so each
        // key must be a name that getClass().getName() can return.
        codeByClassName.put(decode(""), new Integer(1));
        codeByClassName.put(decode(""), new Integer(8));
        codeByClassName.put(decode(""), new Integer(7));
        codeByClassName.put(decode(""), new Integer(9));
        codeByClassName.put(decode(""), new Integer(3));
        codeByClassName.put(decode(""), new Integer(2));
        codeByClassName.put(decode(""), new Integer(18));
        codeByClassName.put(decode(""), new Integer(11));
        codeByClassName.put(decode(""), new Integer(6));
        codeByClassName.put(decode(""), new Integer(13));
        codeByClassName.put(decode(""), new Integer(5));
        codeByClassName.put(decode(""), new Integer(1));
        codeByClassName.put(decode(""), new Integer(8));
        codeByClassName.put(decode(""), new Integer(7));
        codeByClassName.put(decode(""), new Integer(9));
        codeByClassName.put(decode(""), new Integer(3));
        codeByClassName.put(decode(""), new Integer(2));
        codeByClassName.put(decode(""), new Integer(11));
        codeByClassName.put(decode(""), new Integer(6));
        // Values 0 mark kinds whose code writeMemberType writes as one byte, 3 marks kinds written
        // as a class name, and 1 marks kinds with no extra type information.
        primitiveFlags.put(new Integer(6), new Integer(0));
        primitiveFlags.put(new Integer(5), new Integer(0));
        primitiveFlags.put(new Integer(3), new Integer(0));
        primitiveFlags.put(new Integer(2), new Integer(0));
        primitiveFlags.put(new Integer(4), new Integer(0));
        primitiveFlags.put(new Integer(1), new Integer(0));
        primitiveFlags.put(new Integer(7), new Integer(0));
        primitiveFlags.put(new Integer(8), new Integer(0));
        primitiveFlags.put(new Integer(13), new Integer(0));
        primitiveFlags.put(new Integer(10), new Integer(3));
        primitiveFlags.put(new Integer(11), new Integer(3));
        primitiveFlags.put(new Integer(9), new Integer(1));
        // Used by writeMemberType for kind 0; these pairs agree with the code bytes
        // writeUntypedPrimitive writes for the same field codes, such as 4 to 9 and 8 to 3.
        binaryTypeCodes.put(new Integer(6), new Integer(6));
        binaryTypeCodes.put(new Integer(3), new Integer(8));
        binaryTypeCodes.put(new Integer(2), new Integer(7));
        binaryTypeCodes.put(new Integer(4), new Integer(9));
        binaryTypeCodes.put(new Integer(1), new Integer(2));
        binaryTypeCodes.put(new Integer(7), new Integer(1));
        binaryTypeCodes.put(new Integer(8), new Integer(3));
        binaryTypeCodes.put(new Integer(13), new Integer(13));
        // The Date entry holds the time of the latest constructor call, since each construction
        // puts a new Date under the same key.
        defaultValues.put(decode(""), new Date());
        defaultValues.put(decode(""), new Boolean(false));
        defaultValues.put(decode(""), new Integer(0));
        defaultValues.put(decode(""), new Short((short) 0));
        defaultValues.put(decode(""), new Long(0L));
        defaultValues.put(decode(""), new Double(0.0D));
        defaultValues.put(decode(""), new Float(0.0F));
    }

    /**
     * Guards a tag byte read from the stream; the thrown message carries both the expected and the
     * found value.
     */
    private void checkEqual(int expected, int found) throws RemoteException {
        if (expected != found) {
            throw new RemoteException(decode("") + expected + decode("") + found);
        }
    }

    /**
     * Returns -1 for a value not yet given an id; any Throwable from the lookup, such as a null
     * key or a failing hashCode, becomes a RemoteException.
     */
    private int getObjectId(Object obj) throws RemoteException {
        Integer id;
        try {
            id = (Integer) this.objectIds.get(obj);
        } catch (Throwable e) {
            throw new RemoteException(decode("") + obj + decode(""));
        }
        return (id == null) ? -1 : id.intValue();
    }

    /**
     * Same wrapping as getObjectId for the store, since the value's hashCode and equals run during
     * put.
     */
    private void putObjectId(Object obj, int id) throws RemoteException {
        try {
            this.objectIds.put(obj, new Integer(id));
        } catch (Throwable e) {
            throw new RemoteException(decode("") + obj + decode(""));
        }
    }

    /**
     * When msg is null the stream is read as a request and the RemotingMessage built from it is
     * returned; otherwise it is read as the answer to msg, whose return value is set from
     * values[0].
     */
    public RemotingMessage readMessage(InputStream stream, ChannelSettings settings, RemotingMessage msg) throws RemoteException {
        try {
            // Only the reader is new per call; fixups, entries, strings and the other tables keep
            // what earlier calls put in them.
            this.reader = new MessageReader(stream);
            Object[] values = new Object[0];
            Object[] args = null;
            RemotingMessage returnMessage = null;
            this.reader.readHeader(BinaryHeaders.inputHeader);
            // This int selects the layout below; the first three groups need a non-null msg, since
            // they call it straight away.
            int typeCode = this.reader.readInt();
            switch (typeCode) {
                // Codes 8721 and 8769 carry an exception and end in a throw further down; all four
                // read the values from an object array record placed inline.
                case 8721:
                case 4113:
                case 4161:
                case 8769:
                    // The tag byte and the int before the array length are read and not checked.
                    this.reader.readByte();
                    this.reader.readInt();
                    values = this.readObjectArray();
                    msg.resolveMethod();
                    msg.getMethodName();
                    msg.getTypeName();
                    break;
                // The return value is inline as its wire code followed by its bytes; for example
                // code 8 then an int is read back by readPrimitive(8) as an Integer.
                case 2065:
                case 2113: {
                    msg.resolveMethod();
                    msg.getMethodName();
                    msg.getTypeName();
                    int id = this.reader.readByte();
                    values = new Object[]{this.readPrimitive(id)};
                    // Only 2113 has a call-context array after the value, matching what
                    // writeMessage writes when a context exists.
                    if (typeCode == 2113) {
                        this.reader.readByte();
                        this.reader.readInt();
                        LogicalCallContext logicalCallContext = (LogicalCallContext) this.readObjectArray()[0];
                    }
                    break;
                }
                // No return value travels with these codes, so values holds a single null that
                // becomes msg's return value.
                case 529:
                case 1041:
                case 1089:
                case 577: {
                    msg.resolveMethod();
                    msg.getMethodName();
                    msg.getTypeName();
                    values = new Object[]{null};
                    if (typeCode == 1089 || typeCode == 577) {
                        this.reader.readByte();
                        this.reader.readInt();
                        LogicalCallContext logicalCallContext = (LogicalCallContext) this.readObjectArray()[0];
                    }
                    break;
                }
                // Request layout: tag 18 and the method name, then tag 18 and the type string;
                // checkEqual stops the read if either tag differs.
                default: {
                    this.checkEqual(18, this.reader.readByte());
                    String methodName = this.reader.readString();
                    this.checkEqual(18, this.reader.readByte());
                    String uri = this.reader.readString();
                    String className = TypeFormatter.getClassName(uri);
                    String assemblyName = TypeFormatter.getAssemblyName(uri);
                    returnMessage = new RemotingMessage(className, assemblyName, methodName, null, settings.getUri(), null, null, true);
                    // indexOf(44) finds the first comma and +2 skips it and one more character, so
                    // a type string "A.B, Lib" gives "Lib"; with no comma the text from index 1 is
                    // used.
                    returnMessage.setAssemblyInfo(uri.substring(uri.indexOf(44) + 2, uri.length()));
                    switch (typeCode) {
                        // Arguments are inline: code 17 has none, the others give a count and then
                        // each argument as a wire code plus its bytes.
                        case 17:
                        case 18:
                        case 66:
                        case 146:
                        case 194: {
                            if (typeCode == 17) {
                                values = new Object[0];
                            } else {
                                values = new Object[this.reader.readInt()];
                            }

                            for (int i = 0; i < values.length; ++i) {
                                values[i] = this.readPrimitive(this.reader.readByte());
                            }

                            // For 146 and 194 an object array follows whose first element holds
                            // the parameter types, unpacked after the records are read.
                            if (typeCode == 146 || typeCode == 194) {
                                this.reader.readByte();
                                this.reader.readInt();
                                args = this.readObjectArray();
                            } else if (typeCode == 66) {
                                this.reader.readByte();
                                this.reader.readInt();
                                LogicalCallContext logicalCallContext = (LogicalCallContext) this.readObjectArray()[0];
                            }
                            break;
                        }
                        // Arguments travel in an object array record; codes 145, 152, 200 and 72
                        // wrap them with types or a context, unpacked further down.
                        case 20:
                        case 68:
                        case 72:
                        case 145:
                        case 152:
                        case 200:
                            this.reader.readByte();
                            this.reader.readInt();
                            values = this.readObjectArray();
                            break;
                        // Only a context array follows, so values stays the empty array set at the
                        // start.
                        case 65: {
                            this.reader.readByte();
                            this.reader.readInt();
                            LogicalCallContext logicalCallContext = (LogicalCallContext) this.readObjectArray()[0];
                            break;
                        }
                        default:
                            throw new RemoteException(decode("") + typeCode);
                    }
                    break;
                }
            }

            // Code 11 ends the record stream; code 0 records are skipped.
            for (int type = this.reader.readByte(); type != 11; type = this.reader.readByte()) {
                // Each record read here ends up in entries unless it is a type name, and its
                // object is only placed into slots by the passes below.
                if (type != 0) {
                    this.readObjectByCode(type);
                }
            }

            // Walks entries from last to first and fills every slot waiting on each entry's id;
            // ObjRef entries wait for the next pass, which needs the slot to choose their
            // identity.
            for (int count = this.entries.size() - 1; count >= 0; --count) {
                ObjectEntry entry = this.entries.get(count);
                if (!(entry.value instanceof ObjRef)) {
                    try {
                        this.fixups.resolve(entry.id, entry.value);
                    } catch (IllegalAccessException e) {
                        throw new RemoteException(e.toString());
                    }
                }
            }

            // Undoes the wrapping writeMessage builds: for 152 and 200 the root array is {args,
            // types} or {args, types, context}, so values[0] holds the arguments and values[1] the
            // types.
            if (typeCode == 152 || typeCode == 200) {
                if (typeCode == 200) {
                    LogicalCallContext logicalCallContext = (LogicalCallContext) values[2];
                }
                args = (Object[]) values[1];
                values = (Object[]) values[0];
            } else if (typeCode == 145) {
                args = (Object[]) values[0];
                values = new Object[0];
            } else if (typeCode == 146 || typeCode == 194) {
                if (typeCode == 194) {
                    LogicalCallContext logicalCallContext = (LogicalCallContext) args[1];
                }
                args = (Object[]) args[0];
            } else if (typeCode == 72) {
                LogicalCallContext logicalCallContext = (LogicalCallContext) values[1];
                values = (Object[]) values[0];
            }

            // args is only set on the request paths, which also build returnMessage, and it holds
            // Type objects after the unpacking above.
            if (args != null) {
                returnMessage.setParameterTypes(TypeFormatter.toClasses((Type[]) args));
            }

            if (returnMessage != null) {
                returnMessage.setArguments(values);
            }

            // An ObjRef takes the member name its slot was registered with, unless it sits
            // directly in the argument array: then the last of msg's type names, or for a request
            // the declared parameter class at that index, names it.
            for (int i = 0; i < this.entries.size(); ++i) {
                ObjectEntry entry = this.entries.get(i);
                if (entry.value instanceof ObjRef) {
                    String identity = entry.name;
                    if (msg != null) {
                        Object p = this.fixups.get(entry.id).getTarget();
                        if (p.getClass().isArray()) {
                            Object[] arguments = (Object[]) p;
                            if (values == arguments) {
                                String[] msgReflectionKeys = msg.getTypeNames();
                                if (msgReflectionKeys != null) {
                                    identity = msgReflectionKeys[msgReflectionKeys.length - 1];
                                }
                            }
                        }
                    } else {
                        FieldBinding parameter = this.fixups.get(entry.id);
                        Object argument = parameter.getTarget();
                        if (argument == values && returnMessage != null) {
                            returnMessage.resolveParameterTypes();
                            Class[] msgParameterTypes = returnMessage.getParameterClasses();
                            if (msgParameterTypes != null) {
                                identity = msgParameterTypes[parameter.getIndex()].getName();
                            }
                        }
                    }

                    // The rebound value replaces the entry before its waiting slots are filled, so
                    // the slots receive the rebound object.
                    entry.value = com.dorrotor.janet.remoting.ObjRef.rebind((ObjRef) entry.value, identity);

                    try {
                        this.fixups.resolve(entry.id, entry.value);
                    } catch (IllegalAccessException e) {
                        throw new RemoteException(e.toString());
                    }
                }
            }

            // The first value is taken as the exception; one class name, compared through decode,
            // produces a message built from it and its inner exception, every other name goes
            // through RemoteException.getException.
            if (typeCode == 8721 || typeCode == 8769) {
                com.dorrotor.janet.System.Exception pe = (com.dorrotor.janet.System.Exception) values[0];
                if (pe._className != null && pe._className.equals(decode(""))) {
                    throw new RemoteException(decode("") + pe._className + decode("") + pe._message + decode("")
                            + pe._innerException._className + decode("") + pe._innerException._message);
                }

                throw RemoteException.getException(pe);
            }

            if (msg == null) {
                return returnMessage;
            }

            // For an answer the first value is the return value; with the 529 group that is null.
            msg.setReturnValue(values[0]);
            return msg;
        } catch (IOException e) {
            throw new RemoteException(e);
        }
    }

    /**
     * Reads a length and then one element per slot; run tags inside can leave several slots null,
     * counted through skipCount.
     */
    private Object[] readObjectArray() throws RemoteException, IOException {
        int length = this.reader.readInt();
        Object[] array = new Object[length];

        for (int i = 0; i < array.length; ++i) {
            this.readValue(array, i, this.idArray);
        }

        return array;
    }

    /**
     * Reads the count and the element code; codes 2 and 10 both create a byte[] and fill it in one
     * read, other codes read each element, for example count 3 with code 8 reads three ints.
     */
    private Object readArray() throws RemoteException, IOException {
        int total = this.reader.readInt();
        int type = this.reader.readByte();
        Object array = java.lang.reflect.Array.newInstance((Class) primitiveClasses.get(new Integer(type)), total);
        if (type == 2 || type == 10) {
            this.reader.readBytes((byte[]) array);
            return array;
        }

        for (int i = 0; i < total; ++i) {
            java.lang.reflect.Array.set(array, i, this.readPrimitive(type));
        }

        return array;
    }

    /**
     * Array.newInstance with the lengths array creates the nested arrays for every rank; code 2 is
     * followed by an element code and the elements, other codes by an element class and references
     * for the first rank only.
     */
    private Object readMultiArray() throws RemoteException, IOException {
        int type = this.reader.readByte();
        int[] lengths = new int[this.reader.readInt()];

        for (int i = 0; i < lengths.length; ++i) {
            lengths[i] = this.reader.readInt();
        }

        Object array;
        switch (type) {
            case 2:
                type = this.readTypeCode();
                array = java.lang.reflect.Array.newInstance(this.getTypeForCode(type), lengths);
                this.fillArrayElements(lengths, -1, array, type);
                break;
            default:
                array = java.lang.reflect.Array.newInstance(this.readType(), lengths);

                for (int i = 0; i < lengths[0]; ++i) {
                    this.readValue(array, i, (int[]) null);
                }
        }

        return array;
    }

    /**
     * Turns a type-info byte into a class: 3 is a class name, 4 a class name followed by a
     * type-name id that is read and dropped, 7 a primitive code looked up in typeByCode; any other
     * byte except 6 is rejected.
     */
    private Class readType() throws RemoteException, IOException {
        int code = this.reader.readByte();
        switch (code) {
            case 3:
                return TypeFormatter.loadType(this.reader.readString(), "");
            case 4: {
                Class type = TypeFormatter.loadType(this.reader.readString(), "");
                this.reader.readInt();
                return type;
            }
            case 6:
                if (stringArrayClass == null) {
                    stringArrayClass = loadClass(decode(""));
                }
                return stringArrayClass;
            case 7:
                return (Class) typeByCode.get(new Integer(this.reader.readByte()));
            default:
                throw new RemoteException(decode("") + code);
        }
    }

    /**
     * Maps a type-info byte to an element code: 0 is followed by the primitive code itself, while
     * 3 and 4 become 85 and 86, values above all primitive codes, so getTypeForCode and
     * readTypedValue read a class name for them.
     */
    private int readTypeCode() throws RemoteException, IOException {
        int code = this.reader.readByte();
        switch (code) {
            case 0:
                return this.reader.readByte();
            case 1:
                return 18;
            case 3:
                return 85;
            case 4:
                return 86;
            default:
                throw new RemoteException(decode("") + code);
        }
    }

    /**
     * Codes 85 and 86 read the class name from the stream at this point, so the call must come
     * where that name sits, right after the element code.
     */
    private Class getTypeForCode(int code) throws RemoteException, IOException {
        switch (code) {
            case 18:
                if (stringClass == null) {
                    stringClass = loadClass(decode(""));
                }
                return stringClass;
            case 85:
                return TypeFormatter.loadType(this.reader.readString(), "");
            case 86: {
                Class t = TypeFormatter.loadType(this.reader.readString(), "");
                this.reader.readInt();
                return t;
            }
            default:
                return (Class) primitiveClasses.get(new Integer(code));
        }
    }

    /**
     * Same element reading as readObjectArray but into a String[], so each element read must be a
     * string or null.
     */
    private Object[] readStringArray() throws RemoteException, IOException {
        int length = this.reader.readInt();
        String[] array = new String[length];

        for (int i = 0; i < array.length; ++i) {
            this.readValue(array, i, (int[]) null);
        }

        return array;
    }

    /**
     * Recurses down the nested arrays, starting with level -1 so the first call uses level 0; for
     * lengths {2, 3} it reads three values into each of the two inner arrays, and for lengths {4}
     * it reads four values into the array itself.
     */
    private void fillArrayElements(int[] lengths, int level, Object array, int type) throws RemoteException, IOException {
        int total = Array.getLength(array);
        ++level;

        for (int i = 0; i < total; ++i) {
            Object ignored = Array.get(array, i);
            // At the second-to-last level the loop body reads the inner array and returns, so the
            // loop never goes past i = 0 there.
            if (level >= lengths.length - 1) {
                for (int j = 0; j < lengths[level]; ++j) {
                    this.readTypedValue(array, j, type);
                }

                return;
            }

            this.fillArrayElements(lengths, level, ignored, type);
        }
    }

    /**
     * Stores into slot idx of obj, which must be an array since Array.set is used; tag 9 refers to
     * another record, 6 is an inline string, 8 a primitive with its code, 10 a null, 13 and 14 a
     * run of nulls.
     */
    private void readValue(Object obj, int idx, int[] array_keys) throws RemoteException, IOException {
        int code = this.skipCount;
        if (code > 0) {
            --this.skipCount;
        } else {
            code = this.reader.readByte();
            if (code == 9) {
                int refId = this.reader.readInt();
                // The slot is registered even when the string is already cached, so the fixup pass
                // can fill it again with the same object.
                this.fixups.register(refId, new FieldBinding(obj, idx, 0, (String) null));
                if (array_keys != null) {
                    array_keys[idx] = refId;
                }

                // A referenced string already read is set at once; any other reference leaves the
                // slot empty until the fixup pass.
                Object value = this.strings.get(new Integer(refId));
                if (value == null) {
                    return;
                }

                Array.set(obj, idx, value);
            } else if (code == 6) {
                int refId = this.reader.readInt();
                String str = this.reader.readString();
                this.fixups.register(refId, new FieldBinding(obj, idx, 0, (String) null));
                Array.set(obj, idx, str);
                this.strings.put(new Integer(refId), str);
            } else if (code == 8) {
                Array.set(obj, idx, this.readPrimitive(this.reader.readByte()));
            } else if (code == 10) {
            } else if (code == 13) {
                // The count includes the current slot, so a byte count of 3 leaves this slot and
                // the next two null and sets skipCount to 2.
                this.skipCount = this.reader.readByte() - 1;
            } else if (code == 14) {
                this.skipCount = this.reader.readInt() - 1;
            } else {
                throw new RemoteException(decode("") + code);
            }
        }
    }

    /**
     * Reads one element of a rank array whose element code was read earlier: named classes and
     * strings carry a tag, primitive codes carry only their bytes.
     */
    private void readTypedValue(Object array, int idx, int type) throws RemoteException, IOException {
        if (this.skipCount > 0) {
            --this.skipCount;
            return;
        }

        // For named classes any tag other than 10 is taken as a reference, and the id after it is
        // registered for the fixup pass.
        if (type == 85 || type == 86) {
            int code = this.reader.readByte();
            if (code == 10) {
                return;
            }

            this.fixups.register(this.reader.readInt(), new FieldBinding(array, idx, 0, (String) null));
            return;
        }

        if (type != 18) {
            Array.set(array, idx, this.readPrimitive(type));
            return;
        }

        int code = this.reader.readByte();
        if (code == 10) {
            return;
        }

        if (code == 9) {
            this.fixups.register(this.reader.readInt(), new FieldBinding(array, idx, 0, (String) null));
            return;
        }

        // Any tag other than 10 or 9 is taken as an inline string: its id is registered and the
        // text is stored at once.
        this.fixups.register(this.reader.readInt(), new FieldBinding(array, idx, 0, (String) null));
        Array.set(array, idx, this.reader.readString());
    }

    /**
     * Turns a wire code into a boxed value read from the stream: 5 reads a length with readChar
     * then that many bytes for a serializer, 12 and 13 read a long for a serializer, 17 reads
     * nothing and gives null, and unknown codes are rejected.
     */
    private Object readPrimitive(int fType) throws RemoteException, IOException {
        switch (fType) {
            case 1:
                return new Boolean(this.reader.readByte() != 0);
            case 2:
            // Codes 10, 14, 15 and 16 share the reads of 2, 7, 8 and 9, so they come back as the
            // same boxed types.
            case 10:
                return new Byte((byte) this.reader.readByte());
            case 3:
                return new Character(this.reader.readChar());
            case 5: {
                byte[] bytes = new byte[this.reader.readChar()];
                this.reader.readBytes(bytes);
                return TypeRegistry.getSerializer(decode("")).deserialize(bytes, decode(""));
            }
            case 6:
                return new Double(this.reader.readDouble());
            case 7:
            case 14:
                return new Short(this.reader.readShort());
            case 8:
            case 15:
                return new Integer(this.reader.readInt());
            case 9:
            case 16:
                return new Long(this.reader.readLong());
            case 11:
                return new Float(this.reader.readFloat());
            case 12:
                if (timeSpanSerializerClass == null) {
                    timeSpanSerializerClass = loadClass(decode(""));
                }
                return TypeRegistry.getSerializer(timeSpanSerializerClass.getName())
                        .deserialize(new Long(this.reader.readLong()), decode(""));
            case 13: {
                ValueSerializer serializer = TypeRegistry.getSerializer(decode(""));
                long timeTicks = this.reader.readLong();
                return serializer.deserialize(new Long(timeTicks), decode(""));
            }
            case 17:
                return null;
            case 18:
                return this.reader.readString();
            default:
                throw new RemoteException(decode("") + fType);
        }
    }

    private void ignoreMember(String typeName, String memberName, Object valueToMap, ReflectiveFieldMap reflectionTypeDescriptor) throws RemoteException {
    }

    /**
     * Every record starts with its own int id; code 12 only stores a type name, the others build
     * an object that is added to entries under that id.
     */
    private void readObjectByCode(int code) throws RemoteException, IOException {
        Object obj = null;
        int objectStartPos;
        switch (code) {
            case 1:
                objectStartPos = this.reader.readInt();
                // A code-1 record gives its own id and then the id of the earlier object whose
                // layout it reuses.
                obj = this.instantiateClass(this.reader.readInt());
                break;
            case 4:
                objectStartPos = this.reader.readInt();
                obj = this.readClassInfo(objectStartPos, false);
                break;
            case 5:
                objectStartPos = this.reader.readInt();
                obj = this.readClassInfo(objectStartPos, true);
                break;
            case 7:
                objectStartPos = this.reader.readInt();
                obj = this.readMultiArray();
                break;
            case 12:
                objectStartPos = this.reader.readInt();
                this.typeNames.put(new Integer(objectStartPos), this.reader.readString());
                break;
            case 15:
                objectStartPos = this.reader.readInt();
                obj = this.readArray();
                break;
            case 16:
                objectStartPos = this.reader.readInt();
                obj = this.readObjectArray();
                break;
            case 17:
                objectStartPos = this.reader.readInt();
                obj = this.readStringArray();
                break;
            default:
                throw new RemoteException(decode("") + code);
        }

        if (obj == null) {
            return;
        }

        // An ObjRef keeps the name its first waiting slot was registered with, which needs a slot
        // already registered under that id when the record is read.
        if (obj instanceof ObjRef) {
            FieldBinding binding = this.fixups.get(objectStartPos);
            this.entries.add(objectStartPos, binding.getName(), obj);
            return;
        }

        this.entries.add(objectStartPos, null, obj);
    }

    /**
     * Stores the layout under the object's own id before the members are read, so code-1 records
     * can reuse it.
     */
    private Object readClassInfo(int idObj, boolean isSystem) throws RemoteException, IOException {
        ClassInfo map = new ClassInfo();
        this.classInfos.put(new Integer(idObj), map);
        map.typeName = this.reader.readString();
        map.memberNames = this.readMemberNames();
        // One kind byte per member, read by readIntArray as single bytes.
        map.memberTypes = this.readIntArray(map.memberNames.length);
        map.memberTypeCodes = new int[map.memberNames.length];
        map.memberTypeNames = new String[map.memberTypes.length];
        ReflectiveFieldMap rd = null;

        try {
            rd = TypeRegistry.getDescriptor(map.typeName);
        } catch (ClassNotFoundException e) {
            throw new RemoteException(decode("") + map.typeName + decode(""));
        }

        Object obj = null;

        try {
            // The class from the descriptor must have an accessible no-argument constructor;
            // failures become RemoteException with the class name.
            obj = rd.getType().newInstance();
        } catch (InstantiationException e) {
            throw new RemoteException(decode("") + rd.getType().getName() + " " + e.toString());
        } catch (IllegalAccessException e) {
            throw new RemoteException(decode("") + rd.getType().getName() + " " + e.toString());
        }

        // Kinds 0 and 7 carry a primitive code byte, 3 a class name, 4 a class name and a
        // type-name id that is read and dropped; kinds 1, 2, 5 and 6 carry nothing here.
        for (int i = 0; i < map.memberTypes.length; ++i) {
            int t = map.memberTypes[i];
            if (t == 0) {
                map.memberTypeCodes[i] = this.reader.readByte();
            } else if (t == 7) {
                map.memberTypeCodes[i] = this.reader.readByte();
            } else if (t == 3) {
                map.memberTypeNames[i] = this.reader.readString();
            } else if (t == 4) {
                map.memberTypeNames[i] = this.reader.readString();
                this.reader.readInt();
            }
        }

        // Record 5 has one more int after the member type information, matching the type-name id
        // writeObjectMembers writes when refId is not -1.
        if (isSystem) {
            this.reader.readInt();
        }

        this.readMembers(obj, rd, map.memberNames, map.memberTypes, map.memberTypeNames, map.memberTypeCodes);
        return obj;
    }

    /**
     * Reuses the layout stored under typeIdx, so the member values follow straight after the two
     * ids.
     */
    private Object instantiateClass(int typeIdx) throws RemoteException, IOException {
        ClassInfo map = (ClassInfo) this.classInfos.get(new Integer(typeIdx));
        ReflectiveFieldMap rd = null;

        try {
            rd = TypeRegistry.getDescriptor(map.typeName);
        } catch (ClassNotFoundException e) {
            throw new RemoteException(decode("") + map.typeName + decode(""));
        }

        Object obj = null;

        try {
            obj = rd.getType().newInstance();
        } catch (InstantiationException e) {
            throw new RemoteException(decode("") + rd.getType().getName() + " " + e.toString());
        } catch (IllegalAccessException e) {
            throw new RemoteException(decode("") + rd.getType().getName() + " " + e.toString());
        }

        this.readMembers(obj, rd, map.memberNames, map.memberTypes, map.memberTypeNames, map.memberTypeCodes);
        return obj;
    }

    private String[] readMemberNames() throws IOException, RemoteException {
        String[] names = new String[this.reader.readInt()];

        for (int i = 0; i < names.length; ++i) {
            names[i] = this.reader.readString();
        }

        return names;
    }

    /**
     * Members are read in layout order; each entry of typeRefNumbers is the primitive code for
     * kind 0 and is 0 for the other kinds.
     */
    private void readMembers(Object obj, ReflectiveFieldMap rd, String[] names, int[] types, String[] typeRefNames, int[] typeRefNumbers) throws IOException, RemoteException {
        for (int i = 0; i < types.length; ++i) {
            this.readMember(obj, rd, names[i], types[i], typeRefNames[i], typeRefNumbers[i]);
        }
    }

    /**
     * Sets one member of obj from the stream; a name not known to rd is tolerated only when obj is
     * a remoting exception object.
     */
    private void readMember(Object obj, ReflectiveFieldMap rd, String name, int type, String className, int assemblyId) throws IOException, RemoteException {
        // indexOf(43) finds '+', so "Base+field" becomes "field"; a name starting with '+' is kept
        // as it is, since split must be above 0.
        int split = name.indexOf(43);
        if (split > 0) {
            name = name.substring(split + 1, name.length());
        }

        try {
            if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
                Log.write(Log.VERBOSE, Log.INTERNAL, decode("") + name);
            }

            switch (type) {
                case 0: {
                    // Kind 0 has no tag: the code from the layout tells readPrimitive how many
                    // bytes to read.
                    Object value = this.readPrimitive(assemblyId);
                    rd.setMember(obj, name, value);
                    break;
                }
                // Kinds 1 and 2 take tag 9 (reference, filled at once if it is a cached string), 8
                // (primitive with code), 10 (null) or 6 (inline string); any other tag fails
                // checkEqual.
                case 1:
                case 2: {
                    int code = this.reader.readByte();
                    if (code == 9) {
                        FieldDescriptor memberInfo = rd.getField(name);
                        // The id is read before the field check, so a tolerated missing field
                        // still leaves the stream at the next member.
                        int refId = this.reader.readInt();
                        if (memberInfo == null) {
                            throw new NoSuchFieldException(decode("") + name + decode("") + rd.getTypeName());
                        }

                        this.fixups.register(refId, new FieldBinding(obj, memberInfo.field, 0, (String) null));
                        Object val = this.strings.get(new Integer(refId));
                        if (val != null) {
                            rd.setMember(obj, name, val);
                        }
                    } else if (code == 8) {
                        Object value1 = this.readPrimitive(this.reader.readByte());
                        rd.setMember(obj, name, value1);
                    } else if (code != 10) {
                        this.checkEqual(6, code);
                        FieldDescriptor memberInfo = rd.getField(name);
                        int refId = this.reader.readInt();
                        // The string is read before the field check for the same reason as the
                        // reference id.
                        String val = this.reader.readString();
                        if (memberInfo == null) {
                            throw new NoSuchFieldException(decode("") + name + decode("") + rd.getTypeName());
                        }

                        this.fixups.register(refId, new FieldBinding(obj, memberInfo.field, 0, (String) null));
                        this.strings.put(new Integer(refId), val);
                        rd.setMember(obj, name, val);
                    }
                    break;
                }
                case 3:
                case 4:
                case 5:
                case 6:
                // Kinds 3 to 7 take only null or a reference; the binding carries the member name,
                // which readObjectByCode later gives to an ObjRef entry.
                case 7: {
                    int code = this.reader.readByte();
                    if (code != 10) {
                        this.checkEqual(9, code);
                        FieldDescriptor memberInfo = rd.getField(name);
                        int refId = this.reader.readInt();
                        if (memberInfo == null) {
                            throw new NoSuchFieldException(decode("") + name + decode("") + rd.getTypeName());
                        }

                        this.fixups.register(refId, new FieldBinding(obj, memberInfo.field, 0, name));
                    }
                    break;
                }
                default:
                    throw new RemoteException(decode("") + type);
            }
        } catch (IllegalAccessException e) {
            throw new RemoteException(e.toString());
        } catch (NoSuchFieldException e) {
            // The missing-field exception ends this member only; the value's bytes were already
            // read, so the caller goes on with the next member.
            if (!(obj instanceof com.dorrotor.janet.System.Exception)) {
                throw new RemoteException(e.getMessage());
            }

            if (Log.isEnabled(Log.WARNING, Log.OBJECT_ACCESS)) {
                Log.write(Log.WARNING, Log.OBJECT_ACCESS, decode("") + obj);
            }
        }

        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.write(Log.VERBOSE, Log.INTERNAL, decode("") + name);
        }
    }

    /**
     * Reads one byte per entry, not one int, matching the single kind byte writeTypeInfo writes
     * per member.
     */
    private int[] readIntArray(int length) throws IOException {
        int[] ints = new int[length];

        for (int i = 0; i < ints.length; ++i) {
            ints[i] = this.reader.readByte();
        }

        return ints;
    }

    /**
     * Requests write the method and type names and a root array; responses pick a code by the kind
     * of return value, and both end by draining pendingIds and writing 11.
     */
    public void writeMessage(RemotingMessage rm, ChannelSettings channel) throws RemoteException {
        StringBuffer methodName = new StringBuffer();

        try {
            this.writer = new MessageWriter();
            // With a context the leading codes change (152 to 200, 20 to 68, 529 to 577 and so on)
            // and the context is written as an extra array element.
            LogicalCallContext callCtx = LogicalCallContext.internalGetLogicalCallContext();

            if (!rm.isResponse()) {
                this.writer.write(new byte[]{});
                Object[] args = rm.getArguments();
                Type[] types = TypeFormatter.toTypes(rm.getMethodSignature());
                Object[] argsMsg;
                if (callCtx == null) {
                    argsMsg = new Object[]{args, types};
                } else {
                    argsMsg = new Object[]{args, types, callCtx};
                }

                // argsMsg[1] holds the Type array from toTypes, so the 152 and 200 layouts are
                // used whenever that array is non-null.
                if (argsMsg[1] != null) {
                    if (callCtx == null) {
                        this.writer.writeInt(152);
                    } else {
                        this.writer.writeInt(200);
                    }
                } else if (callCtx == null) {
                    this.writer.writeInt(20);
                } else {
                    this.writer.writeInt(68);
                }

                this.writer.write(18);
                methodName.append(rm.getMethodName());
                this.writer.writeString(methodName);
                this.writer.write(18);
                // One buffer serves both names; it is emptied between them so the type name is not
                // appended to the method name.
                methodName.delete(0, methodName.length());
                if (rm.getTarget() != null && rm.getTarget().getTypeName() != null) {
                    methodName.append(rm.getTarget().getTypeName());
                    this.writer.writeString(methodName);
                } else {
                    methodName.append(TypeFormatter.qualifyTypeName(rm.getTypeName()));
                    this.writer.writeString(methodName);
                }

                // The flags array is indexed by argument position, so it needs at least as many
                // entries as there are arguments.
                int[] codes = rm.getParameterFlags();

                for (int i = 0; i < args.length; ++i) {
                    int typeCode = codes[i] & 3840;
                    if (typeCode == 256) {
                        this.marshalledSet.add(args[i]);
                    }
                }

                // The root array takes the next id, so on a fresh instance it is 1 and the values
                // it queues get 2, 3 and so on.
                if (argsMsg[1] != null) {
                    this.writeArray(argsMsg, this.allocateId(), (String) null);
                } else if (callCtx == null) {
                    this.writeArray(args, this.allocateId(), (String) null);
                } else {
                    Object[] writeMemberList = new Object[]{args, callCtx};
                    this.writeArray(writeMemberList, this.allocateId(), (String) null);
                }
            } else {
                Object msgReference = rm.getReturnValue();
                this.writer.write(BinaryHeaders.outputHeader);
                // A void result writes no value, and the matching read sets a null return value.
                if (msgReference == null || msgReference instanceof VoidResult) {
                    if (callCtx == null) {
                        this.writer.writeInt(529);
                    } else {
                        this.writer.writeInt(577);
                        Object[] statics_vals = new Object[]{callCtx};
                        this.writeArray(statics_vals, this.allocateId(), (String) null);
                    }
                } else if (TypeFormatter.isPrimitive(msgReference)) {
                    if (callCtx == null) {
                        this.writer.writeInt(2065);
                        this.writeUntypedPrimitive(msgReference, ReflectiveFieldMap.getTypeCode(msgReference.getClass(), false));
                    } else {
                        this.writer.writeInt(2113);
                        this.writeUntypedPrimitive(msgReference, ReflectiveFieldMap.getTypeCode(msgReference.getClass(), false));
                        Object[] statics_vals = new Object[]{callCtx};
                        this.writeArray(statics_vals, this.allocateId(), (String) null);
                    }
                } else if (msgReference instanceof TimeSpan) {
                    if (callCtx == null) {
                        this.writer.writeInt(2065);
                    } else {
                        this.writer.writeInt(2113);
                    }
                    // Code 12 followed by the long the serializer gives, read back by
                    // readPrimitive(12).
                    this.writer.write(12);
                    if (timeSpanSerializerClass == null) {
                        timeSpanSerializerClass = loadClass(decode(""));
                    }
                    this.writer.writeLong(((Long) TypeRegistry.getSerializer(timeSpanSerializerClass.getName())
                            .serialize(msgReference, decode(""))).longValue());
                    if (callCtx != null) {
                        Object[] statics_vals = new Object[]{callCtx};
                        this.writeArray(statics_vals, this.allocateId(), (String) null);
                    }
                } else {
                    if (callCtx == null) {
                        this.writer.writeInt(4113);
                    } else {
                        this.writer.writeInt(4161);
                    }
                    // Any other return value becomes the first element of the root array, and
                    // readMessage's 4113 and 4161 branch takes it back as values[0].
                    Object[] statics_vals = (callCtx == null) ? new Object[]{msgReference} : new Object[]{msgReference, callCtx};
                    this.writeArray(statics_vals, this.allocateId(), (String) null);
                }
            }

            // Each queued id becomes a full record; writing one may queue more, and the loop reads
            // size() on every pass so those are written as well.
            for (int i = 0; i < this.pendingIds.size(); ++i) {
                this.writeFieldValueById(((Integer) this.pendingIds.elementAt(i)).intValue(), rm.getUri());
            }

            // 11 ends the record stream and stops the reader's record loop.
            this.writer.write(11);
        } catch (IOException e) {
            throw new RemoteException(e);
        }
    }

    /**
     * Writes e under codes 8721 or 8769 so the reader throws it; only pendingIds is reset here,
     * not the other writer tables or the id counter.
     */
    public void writeException(Throwable e, String typeDescr) throws RemoteException {
        try {
            this.writer = new MessageWriter();
            LogicalCallContext callCtx = LogicalCallContext.internalGetLogicalCallContext();
            this.pendingIds = new Vector();
            this.writer.write(new byte[]{});
            Object[] argsMsg;
            if (callCtx == null) {
                argsMsg = new Object[]{e};
            } else {
                argsMsg = new Object[]{e, callCtx};
            }

            if (callCtx == null) {
                this.writer.writeInt(8721);
            } else {
                this.writer.writeInt(8769);
            }

            this.writeArray(argsMsg, this.allocateId(), (String) null);
            for (int i = 0; i < this.pendingIds.size(); ++i) {
                this.writeFieldValueById(((Integer) this.pendingIds.elementAt(i)).intValue(), typeDescr);
            }

            this.writer.write(11);
        } catch (IOException ioe) {
            throw new RemoteException(ioe);
        }
    }

    /**
     * Builds a remoting exception object from e and writes it like writeException; the method
     * signature text is only built when metoda is given.
     */
    public void writeExceptionDetails(Throwable e, Method metoda, String language, boolean isJanet) throws RemoteException {
        try {
            String methodName = "";
            String className = "";
            String returnTypeName = "";
            StringBuffer parameterTypes = new StringBuffer();
            if (metoda != null) {
                methodName = metoda.getName();
                className = metoda.getDeclaringClass().getName();
                // A class with an entry in CustomException.typesMapping uses that name; other
                // classes fall back to Class.getName().
                returnTypeName = (String) CustomException.typesMapping.get(metoda.getReturnType());
                Class[] params = metoda.getParameterTypes();
                if (returnTypeName == null) {
                    returnTypeName = metoda.getReturnType().getName();
                }

                parameterTypes.append(returnTypeName + " " + methodName);
                parameterTypes.append("");

                for (int i = 0; i < params.length; ++i) {
                    String typeName = (String) CustomException.typesMapping.get(params[i]);
                    if (typeName == null) {
                        typeName = params[i].getName();
                    }

                    parameterTypes.append(typeName);
                    if (i < params.length - 1) {
                        parameterTypes.append(decode(""));
                    }
                }

                parameterTypes.append("");
            }

            this.writer = new MessageWriter();
            LogicalCallContext callCtx = LogicalCallContext.internalGetLogicalCallContext();
            this.pendingIds = new Vector();
            this.writer.write(new byte[]{});
            com.dorrotor.janet.System.Exception ex;
            // With isJanet the exception keeps the real Java class name; otherwise a
            // RemotingException is sent with a fixed class name.
            if (isJanet) {
                ex = new CustomException();
                ex._className = e.getClass().getName();
            } else {
                ex = new RemotingException();
                ex._className = decode("");
            }

            StringWriter stackTraceString = new StringWriter();
            PrintWriter outPrint = new PrintWriter(stackTraceString);
            e.printStackTrace(outPrint);
            String stackTrace = stackTraceString.toString();
            if (language != null) {
                ex._source = TypeFormatter.getAssemblyName(language);
            } else {
                ex._source = decode("");
            }

            if (metoda != null) {
                ex._exceptionMethod = decode("") + methodName + "" + language + "" + className + "" + parameterTypes.toString();
            } else {
                ex._exceptionMethod = decode("");
            }

            ex._message = e.getMessage();
            ex._stackTraceString = stackTrace.substring(stackTrace.indexOf(decode("")));
            ex._HResult = -2146233088;
            Object[] argsMsg;
            if (callCtx == null) {
                argsMsg = new Object[]{ex};
            } else {
                argsMsg = new Object[]{ex, callCtx};
            }

            if (callCtx == null) {
                this.writer.writeInt(8721);
            } else {
                this.writer.writeInt(8769);
            }

            this.writeArray(argsMsg, this.allocateId(), (String) null);
            for (int i = 0; i < this.pendingIds.size(); ++i) {
                // language is passed to the drain, where it is joined with class names of values
                // that are sent as ObjRef data.
                this.writeFieldValueById(((Integer) this.pendingIds.elementAt(i)).intValue(), language);
            }

            this.writer.write(11);
        } catch (IOException ioe) {
            throw new RemoteException(ioe);
        }
    }

    /**
     * Writes one array element; isMessage is writeArray's is_known_primtype, so elements of
     * primitive arrays are raw bytes while other elements get tag 8 and a wire code before them.
     */
    private void writeValue(Object obj, Object value, int id, boolean isMessage) throws RemoteException, IOException {
        if (value == null) {
            this.writer.write(10);
            return;
        }

        // The class name picks the code; a name with no entry is either a TimeSpan or a value sent
        // as a separate record.
        Integer primTypeFlag = (Integer) codeByClassName.get(value.getClass().getName());
        if (primTypeFlag != null) {
            switch (primTypeFlag.intValue()) {
                case 1:
                    if (!isMessage) {
                        this.writer.write(8);
                        this.writer.write(1);
                    }

                    this.writer.writeBoolean(((Boolean) value).booleanValue());
                    break;
                case 2:
                    if (!isMessage) {
                        this.writer.write(8);
                        this.writer.write(2);
                    }

                    this.writer.write(((Byte) value).byteValue());
                    break;
                case 3:
                    if (!isMessage) {
                        this.writer.write(8);
                        this.writer.write(3);
                    }

                    this.writer.writeChar(((Character) value).charValue());
                    break;
                case 5: {
                    ValueSerializer serializer = TypeRegistry.getSerializer(decode(""));
                    if (!isMessage) {
                        this.writer.write(8);
                        this.writer.write(5);
                    }

                    byte[] rawval = (byte[]) serializer.serialize(value, decode(""));
                    // The length goes out through write(int) before the bytes produced by the
                    // serializer.
                    this.writer.write(rawval.length);
                    this.writer.write(rawval);
                    break;
                }
                case 6:
                    if (!isMessage) {
                        this.writer.write(8);
                        this.writer.write(6);
                    }

                    this.writer.writeDouble(((Double) value).doubleValue());
                    break;
                case 7:
                    if (!isMessage) {
                        this.writer.write(8);
                        this.writer.write(7);
                    }

                    this.writer.writeShort(((Short) value).shortValue());
                    break;
                case 8:
                    if (!isMessage) {
                        this.writer.write(8);
                        this.writer.write(8);
                    }

                    this.writer.writeInt(((Integer) value).intValue());
                    break;
                case 9:
                    if (!isMessage) {
                        this.writer.write(8);
                        this.writer.write(9);
                    }

                    this.writer.writeLong(((Long) value).longValue());
                    break;
                case 11:
                    if (!isMessage) {
                        this.writer.write(8);
                        this.writer.write(11);
                    }

                    this.writer.writeFloat(((Float) value).floatValue());
                    break;
                case 13: {
                    if (!isMessage) {
                        this.writer.write(8);
                        this.writer.write(13);
                    }

                    Long timeVal = (Long) TypeRegistry.getSerializer(decode("")).serialize(value, decode(""));
                    this.writer.writeLong(timeVal.longValue());
                    break;
                }
                case 18: {
                    // Strings always go inline with tag 6 and a fresh id, even inside primitive
                    // arrays, so equal strings are sent more than once.
                    this.writer.write(6);
                    this.writer.writeInt(this.allocateId());
                    StringBuffer buff = new StringBuffer(value.toString());
                    this.writer.writeString(buff);
                    break;
                }
                default:
                    break;
            }
            return;
        }

        if (value instanceof TimeSpan) {
            TimeSpan span = (TimeSpan) value;
            if (!isMessage) {
                this.writer.write(8);
                this.writer.write(12);
            }

            this.writer.writeLong(((Long) span.serialize(value, decode(""))).longValue());
            return;
        }

        // Any other value is queued under a fresh id bound to this array slot; objectIds is not
        // consulted here, so each slot gets its own id.
        int id_assignation = this.allocateId();
        this.writer.write(9);
        this.writer.writeInt(id_assignation);
        FieldBinding iav = new FieldBinding(obj, id, 0, (String) null);
        this.registry.register(id_assignation, iav);
        this.pendingIds.add(new Integer(id_assignation));
    }

    /**
     * type is the low four bits of a field type code, numbered differently from the wire codes: 1
     * byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 boolean, 8 char, 9 string.
     */
    private void writePrimitive(Object value, int type) throws RemoteException, IOException {
        if (value == null) {
            this.writer.write(10);
            return;
        }

        switch (type) {
            case 1:
                this.writer.write(((Byte) value).byteValue());
                return;
            case 2:
                this.writer.writeShort(((Short) value).shortValue());
                return;
            case 3:
                this.writer.writeInt(((Integer) value).intValue());
                return;
            case 4:
                this.writer.writeLong(((Long) value).longValue());
                return;
            case 5:
                this.writer.writeFloat(((Float) value).floatValue());
                return;
            case 6:
                this.writer.writeDouble(((Double) value).doubleValue());
                return;
            case 7:
                this.writer.writeBoolean(((Boolean) value).booleanValue());
                return;
            case 8:
                this.writer.writeChar(((Character) value).charValue());
                return;
            case 9: {
                // Strings take tag 6 and a fresh id here, since readMember expects that tag for
                // string members.
                this.writer.write(6);
                this.writer.writeInt(this.allocateId());
                StringBuffer buff = new StringBuffer(value.toString());
                this.writer.writeString(buff);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Same numbering as writePrimitive, but each value is preceded by its wire code, for example
     * field code 3 writes 8 and then the int, so readPrimitive can read it without a layout.
     */
    private void writeUntypedPrimitive(Object value, int type) throws RemoteException, IOException {
        if (value == null) {
            this.writer.write(10);
            return;
        }

        switch (type) {
            case 1:
                this.writer.write(2);
                this.writer.write(((Byte) value).byteValue());
                return;
            case 2:
                this.writer.write(7);
                this.writer.writeShort(((Short) value).shortValue());
                return;
            case 3:
                this.writer.write(8);
                this.writer.writeInt(((Integer) value).intValue());
                return;
            case 4:
                this.writer.write(9);
                this.writer.writeLong(((Long) value).longValue());
                return;
            case 5:
                this.writer.write(11);
                this.writer.writeFloat(((Float) value).floatValue());
                return;
            case 6:
                this.writer.write(6);
                this.writer.writeDouble(((Double) value).doubleValue());
                return;
            case 7:
                this.writer.write(1);
                this.writer.writeBoolean(((Boolean) value).booleanValue());
                return;
            case 8:
                this.writer.write(3);
                this.writer.writeChar(((Character) value).charValue());
                return;
            // Strings are written with code 18 and no id, the form readPrimitive(18) reads.
            case 9: {
                this.writer.write(18);
                StringBuffer buff = new StringBuffer(value.toString());
                this.writer.writeString(buff);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Member values carry no tag when the layout already gives their code, which is why Date,
     * BigDecimal and primitive values are written bare.
     */
    private void writeFieldValue(Object obj, Object value, Field field, int id) throws RemoteException, IOException {
        if (value == null) {
            this.writer.write(10);
        } else if (value instanceof Date) {
            Long timeVal = (Long) TypeRegistry.getSerializer(decode("")).serialize(value, decode(""));
            this.writer.writeLong(timeVal.longValue());
        } else if (value instanceof BigDecimal) {
            byte[] rawval = (byte[]) TypeRegistry.getSerializer(decode("")).serialize(value, decode(""));
            this.writer.write(rawval.length);
            this.writer.write(rawval);
        } else if (TypeFormatter.isPrimitiveCode(id) || TypeFormatter.isPrimitive(value)) {
            this.writePrimitive(value, id & 15);
        } else if (value instanceof TimeSpan) {
            if (timeSpanSerializerClass == null) {
                timeSpanSerializerClass = loadClass(decode(""));
            }
            this.writer.writeLong(((Long) TypeRegistry.getSerializer(timeSpanSerializerClass.getName())
                    .serialize(value, decode(""))).longValue());
        } else {
            // A value seen before reuses its id, so an object reached from two fields is written
            // once and both fields refer to it.
            int typeId = this.getObjectId(value);
            if (typeId == -1) {
                typeId = this.allocateId();
                FieldBinding pfi = new FieldBinding(obj, field, id, (String) null);
                this.registry.register(typeId, pfi);
                this.pendingIds.add(new Integer(typeId));
                this.putObjectId(value, typeId);
            }

            this.writer.write(9);
            this.writer.writeInt(typeId);
        }
    }

    /**
     * Writes the record for one queued id: arrays go to writeArray under the same id, other values
     * are converted if needed and written with their member layout.
     */
    private void writeFieldValueById(int id, String language) throws RemoteException, IOException {
        Object value;

        try {
            value = this.registry.get(id).getValue();
        } catch (IllegalAccessException e) {
            throw new RemoteException(decode("") + e.toString());
        }

        // value is dereferenced straight away, so a queued binding must give a non-null value.
        if (value.getClass().isArray()) {
            this.writeArray(value, id, language);
            return;
        }

        // A serializer registered for the class replaces the value with its serialized form before
        // the checks below.
        ValueSerializer serializer = TypeRegistry.getSerializer(value.getClass().getName());
        if (serializer != null) {
            value = serializer.serialize(value, decode(""));
        }

        // A value that is not serializable is sent as ObjRef data: a proxy sends its own ObjRef
        // marked as marshalled, anything else is marshalled with its class name joined to
        // language.
        boolean isPrimTypeFlagProcessed = TypeFormatter.isSerializable(value);
        if (!isPrimTypeFlagProcessed) {
            if (value instanceof RemoteProxy) {
                com.dorrotor.janet.remoting.ObjRef oNew = new com.dorrotor.janet.remoting.ObjRef(((RemoteProxy) value).getObjRef().unwrap());
                oNew.unwrap().fIsMarshalled = 1;
                value = oNew.unwrap();
            } else {
                value = com.dorrotor.janet.remoting.ObjRef.marshal(value,
                        language == null ? null : value.getClass().getName() + decode("") + language, true).unwrap();
            }
        }

        ReflectiveFieldMap draw;
        try {
            // A CustomException is described under the class name it stores rather than its own
            // Java class.
            if (value instanceof CustomException) {
                draw = TypeRegistry.getDescriptor(value, ((CustomException) value)._className);
            } else {
                draw = TypeRegistry.getDescriptor(value, value.getClass().getName());
            }
        } catch (ClassNotFoundException e) {
            throw new RemoteException(decode("") + value.getClass().getName());
        }

        String[] names = draw.getLibraryNames();

        // The type-name records must come before the object record, since the reader resolves them
        // by id.
        for (int i = 0; i < names.length; ++i) {
            this.writeTypeId(names[i], language);
        }

        int refId = -1;
        Integer known_refId = (Integer) this.classIds.get(value.getClass().getName());
        // The first object of a class writes its full layout under code 4 (system type) or 5 (with
        // a type-name id); later objects of the class write code 1 with the id of that first
        // record.
        if (known_refId == null) {
            boolean is_primitive = TypeFormatter.isSystemType(value.getClass().getName());
            if (is_primitive) {
                this.writer.write(4);
            } else {
                refId = this.writeTypeId(value.getClass().getName(), language);
                this.writer.write(5);
            }

            this.writer.writeInt(id);
            this.classIds.put(value.getClass().getName(), new Integer(id));
            StringBuffer fields = new StringBuffer(draw.getTypeName());
            this.writer.writeString(fields);
            this.writeObjectMembers(value, draw, refId, true);
        } else {
            this.writer.write(1);
            this.writer.writeInt(id);
            this.writer.writeInt(known_refId.intValue());
            this.writeObjectMembers(value, draw, refId, false);
        }
    }

    /**
     * With is_top it writes the member layout (count, names, kinds, extra type information,
     * optional type-name id) before the values; otherwise only the values, in the same field
     * order.
     */
    public void writeObjectMembers(Object value, ReflectiveFieldMap draw, int refId, boolean is_top) throws RemoteException, IOException {
        FieldDescriptor[] fields = draw.getFields();
        if (is_top) {
            this.writer.writeInt(fields.length);
            Object[] memberValues = new Object[fields.length];

            FieldDescriptor draw_entry;
            for (int i = 0; i < fields.length; ++i) {
                draw_entry = fields[i];

                try {
                    memberValues[i] = draw_entry.field.get(value);
                    // A null field with a default for its type name is set to that default on the
                    // object itself, so the value loop below, which reads the fields again, writes
                    // the default.
                    if (memberValues[i] == null) {
                        Field field = draw_entry.field;
                        Object java_value = this.getDefaultValue(field.getType().getName());
                        if (java_value != null) {
                            field.setAccessible(true);
                            field.set(value, java_value);
                            memberValues[i] = java_value;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    throw new RemoteException(decode("") + draw_entry.field.getName() + decode("") + draw.getType().getName());
                } catch (IllegalAccessException e) {
                    throw new RemoteException(decode("") + draw_entry.field.getName() + decode("") + draw.getType().getName());
                }
            }

            // One buffer is reused for every name and emptied after each, so names are not joined
            // together.
            StringBuffer name = new StringBuffer();
            name.append("");

            int j;

            for (j = 0; j < fields.length; ++j) {
                if (fields[j] != null) {
                    draw_entry = fields[j];
                    name.append(draw.getMemberName(draw_entry.name));
                    this.writer.writeString(name);
                }

                name.delete(0, name.length());
            }

            // Kinds for all members come first and their extra information afterwards, the order
            // readClassInfo reads them in.
            for (j = 0; j < fields.length; ++j) {
                if (fields[j] != null) {
                    this.writeTypeInfo(fields[j].typeCode, fields[j].field.getType().getName());
                }
            }

            for (j = 0; j < fields.length; ++j) {
                if (fields[j] != null) {
                    this.writeMemberType(fields[j]);
                }
            }

            // The trailing id is only written for record 5, matching the extra readInt
            // readClassInfo does for that record.
            if (refId != -1) {
                this.writer.writeInt(refId);
            }
        }

        for (int j = 0; j < fields.length; ++j) {
            FieldDescriptor draw_entry = fields[j];
            if (draw_entry != null) {
                Object java_value;
                try {
                    java_value = draw_entry.field.get(value);
                } catch (IllegalArgumentException e) {
                    throw new RemoteException(decode("") + draw_entry.field.getName() + decode("") + draw.getType().getName());
                } catch (IllegalAccessException e) {
                    throw new RemoteException(decode("") + draw_entry.field.getName() + decode("") + draw.getType().getName());
                }

                this.writeFieldValue(value, java_value, draw_entry.field, draw_entry.typeCode);
            }
        }
    }

    /**
     * Writes one kind byte per member: codes with any of bits 8 to 11 set (mask 3840) give 6 when
     * the low bits are 9 and 5 otherwise, a type already given a type-name record gives 4, and the
     * rest use primitiveFlags on the low four bits.
     */
    private void writeTypeInfo(int typeCode, String objTypeName) throws RemoteException, IOException {
        if ((typeCode & 3840) != 0) {
            if ((typeCode & 15) == 9) {
                this.writer.write(6);
            } else {
                this.writer.write(5);
            }
            return;
        }

        Integer assemblyId = (Integer) this.assemblyIds.get(objTypeName);
        if (assemblyId != null) {
            this.writer.write(4);
            return;
        }

        // The low four bits must have an entry in primitiveFlags, since the result is unboxed
        // directly.
        assemblyId = (Integer) primitiveFlags.get(new Integer(typeCode & 15));
        this.writer.write(assemblyId.intValue());
    }

    /**
     * Writes the extra type information for one member, in the form writeTypeInfo's kind byte
     * announced.
     */
    private void writeMemberType(FieldDescriptor draw_entry) throws RemoteException, IOException {
        if ((draw_entry.typeCode & 3840) != 0) {
            return;
        }

        int kind = ((Integer) primitiveFlags.get(new Integer(draw_entry.typeCode & 15))).intValue();
        // Kind 0 writes one wire code: floats write 11, the decimal class writes 5, and the rest
        // go through binaryTypeCodes, for example field code 3 becomes 8.
        if (kind == 0) {
            if (draw_entry.field.getType().equals(float.class)) {
                this.writer.write(11);
                return;
            }

            if (decimalClass == null) {
                decimalClass = loadClass(decode(""));
            }
            if (draw_entry.field.getType().equals(decimalClass)) {
                this.writer.write(5);
                return;
            }

            Integer typeCode = (Integer) binaryTypeCodes.get(new Integer(draw_entry.typeCode));
            this.writer.write(typeCode.intValue());
            return;
        }

        // Kind 3 writes the class name, followed by its type-name id only when one was registered,
        // which is the case where writeTypeInfo wrote kind 4.
        if (kind == 3) {
            Class fieldType = draw_entry.field.getType();
            Integer assemblyId = (Integer) this.assemblyIds.get(fieldType.getName());
            StringBuffer hidden_name = new StringBuffer(TypeFormatter.formatTypeName(fieldType.getName(), false, true));
            this.writer.writeString(hidden_name);
            if (assemblyId != null) {
                this.writer.writeInt(assemblyId.intValue());
            }
        }
    }

    /**
     * Picks the record code from the component class: 17 for strings, 15 for known primitives not
     * in marshalledSet, 16 for the element class loaded from elementClass, 7 for all others.
     */
    public void writeArray(Object value, int array_id, String language) throws RemoteException, IOException {
        if (elementClass == null) {
            elementClass = loadClass(decode(""));
        }
        boolean isObject = value.getClass().getComponentType().equals(elementClass);
        if (stringClass == null) {
            stringClass = loadClass(decode(""));
        }
        boolean isString = value.getClass().getComponentType().equals(stringClass);
        boolean is_known_primtype = TypeFormatter.isPrimitiveType(value.getClass().getComponentType());
        int typeId = 0;
        boolean isSystemType = true;
        // Arrays compare by identity, so only the very array instances added from the argument
        // list match here.
        boolean containsRefId = this.marshalledSet.contains(value);
        if (!isObject && !isString && !is_known_primtype) {
            String typeName = TypeFormatter.formatTypeName(value.getClass().getComponentType().getName(), containsRefId, false);
            isSystemType = TypeFormatter.isSystemType(typeName);
            if (!isSystemType) {
                // The type-name record goes out before the array record, since the array header
                // refers to its id.
                typeId = this.writeTypeId(typeName, language);
            }
        }

        if (isString) {
            this.writer.write(17);
        } else if (is_known_primtype && !containsRefId) {
            this.writer.write(15);
        } else if (isObject) {
            this.writer.write(16);
        } else {
            this.writer.write(7);
        }

        Integer[] arrayDimensions;
        if (containsRefId) {
            arrayDimensions = TypeFormatter.getDimensions(value);
        } else {
            arrayDimensions = new Integer[]{new Integer(Array.getLength(value))};
        }

        this.writer.writeInt(array_id);
        // Record 16 and 17 headers hold only the id and length; record 15 adds the element code
        // that readArray uses to read each element.
        if (!containsRefId && (isObject || isString)) {
            this.writer.writeInt(arrayDimensions[0].intValue());
        } else if (!containsRefId && is_known_primtype) {
            this.writer.writeInt(arrayDimensions[0].intValue());
            this.writer.write(((Integer) codeByClassName.get(value.getClass().getComponentType().getName())).intValue());
        } else {
            // Record 7 headers write 2 for arrays in marshalledSet and 0 otherwise, then the rank,
            // each dimension, and 3 or 4 with the element class name.
            String typeName;
            if (containsRefId) {
                typeName = TypeFormatter.formatTypeName(value.getClass().getComponentType().getName(), containsRefId, false);
                this.writer.write(2);
            } else {
                typeName = TypeFormatter.formatTypeName(value.getClass().getComponentType().getName(), containsRefId, true);
                this.writer.write(0);
            }

            this.writer.writeInt(arrayDimensions.length);

            for (int i = 0; i < arrayDimensions.length; ++i) {
                this.writer.writeInt(arrayDimensions[i].intValue());
            }

            if (isSystemType) {
                this.writer.write(3);
            } else {
                this.writer.write(4);
            }

            StringBuffer arrayTypeDescriptor = new StringBuffer(typeName);
            this.writer.writeString(arrayTypeDescriptor);
            if (!isSystemType) {
                this.writer.writeInt(typeId);
            }
        }

        // Arrays in marshalledSet are walked through every dimension; the rest write one level,
        // for example an int[] {1, 2} not in marshalledSet writes 15, the id, 2, the element code
        // and the two raw ints.
        if (containsRefId) {
            this.writeArrayElements(arrayDimensions, 0, value, is_known_primtype);
        } else {
            for (int i = 0; i < arrayDimensions[0].intValue(); ++i) {
                Object elem = Array.get(value, i);
                this.writeValue(value, elem, i, is_known_primtype);
            }
        }
    }

    /**
     * Walks depth first; only the count of dimensions is used, while each sub-array's own length
     * sets how many elements are visited.
     */
    private void writeArrayElements(Integer[] dimensions, int level, Object element, boolean is_known_primtype) throws RemoteException, IOException {
        try {
            int elemLen = Array.getLength(element);

            for (int i = 0; i < elemLen; ++i) {
                Object elem = Array.get(element, i);
                if (level != dimensions.length - 1) {
                    this.writeArrayElements(dimensions, level + 1, elem, is_known_primtype);
                } else {
                    this.writeValue(element, elem, i, is_known_primtype);
                }
            }
        } catch (Exception e) {
            throw new RemoteException(decode(""));
        }
    }

    /**
     * Writes a code-12 record (id, full type name) the first time a name is seen and returns the
     * stored id on later calls, so each name is written at most once per instance.
     */
    private int writeTypeId(String objTypeName, String language) throws RemoteException, IOException {
        Integer typeCode = (Integer) this.assemblyIds.get(objTypeName);
        if (typeCode == null) {
            typeCode = new Integer(this.allocateId());
            this.assemblyIds.put(objTypeName, typeCode);
            this.writer.write(12);
            this.writer.writeInt(typeCode.intValue());
            String fullName = TypeFormatter.getFullTypeName(objTypeName, language);
            StringBuffer hidden_name = new StringBuffer(fullName);
            this.writer.writeString(hidden_name);
        }

        return typeCode.intValue();
    }

    /**
     * Length of the buffer built by the latest write call; it needs writer to have been set by one
     * of those calls.
     */
    public int getLength() {
        return this.writer.getLength();
    }

    /**
     * Copies the buffered message to the stream, closes the writer and flushes the stream.
     */
    public void writeTo(OutputStream stream) {
        try {
            this.writer.writeTo(stream);
            this.writer.close();
            stream.flush();
        } catch (IOException e) {
        }
    }

    private boolean hasFlag(int fieldTypeCode) {
        if ((fieldTypeCode & 15) == 11) {
            return false;
        }
        if ((fieldTypeCode & 15) == 10) {
            return false;
        }
        return (fieldTypeCode & 3840) != 0;
    }

    /**
     * Returns null for a type name with no entry, which leaves the field null when written.
     */
    private Object getDefaultValue(String primName) {
        return defaultValues.get(primName);
    }

    /**
     * Loads by name with Class.forName and turns a missing class into an error rather than a
     * checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Reverses the XOR mask applied to embedded strings.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int key;
            // The key depends only on the position modulo five, so the mask repeats every five
            // characters, and XORing with the same key sequence twice gives back the input.
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        return new String(chars);
    }
}
