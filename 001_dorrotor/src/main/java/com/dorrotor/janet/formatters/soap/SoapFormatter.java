/*
 * Turns remote method calls into SOAP-encoded XML envelopes and reads them back. deserialize
 * parses either a request, building a new MethodMessage from the body element and its arguments,
 * or a response, filling the return value into the MethodMessage it is given. serialize and
 * serializeException build an envelope in a SoapWriter, and setOutput later copies it to a stream.
 * When reading, id and href links are resolved through shared state: valuesById keeps decoded
 * values, objectTracker keeps bindings waiting for an id, and outArgs holds remote references that
 * are proxied once the body has been read. When writing, any value that is not simple gets an href
 * and is written after the method element through pendingIds and valueTracker. Only
 * serializeException resets any of this state (pendingIds), so a reused instance carries ids and
 * bindings into its next message.
 */
package com.dorrotor.janet.formatters.soap;

import com.dorrotor.janet.JHashtable;
import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.System.Runtime.Remoting.ObjRef;
import com.dorrotor.janet.System.Runtime.Remoting.RemotingException;
import com.dorrotor.janet.System.Runtime.Serialization.Formatters.ServerFault;
import com.dorrotor.janet.System.Runtime.Serialization.Formatters.SoapFault;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.janet.channels.Base64Codec;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.formatters.ArgumentEntry;
import com.dorrotor.janet.formatters.MethodMessage;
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
import com.dorrotor.util.soap.SoapReader;
import com.dorrotor.util.soap.SoapWriter;
import com.dorrotor.util.xml.XmlException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps parsing and writing state in instance fields, so each call leaves the reader, writer,
 * trackers and id counter in place for the helper methods that follow it.
 */
public class SoapFormatter implements com.dorrotor.janet.formatters.Formatter {
    /**
     * Maps Java class names, both wrapper and primitive, to the XSD names getXsdType uses for
     * array element types; char and Object are not in it and are handled separately there.
     */
    private static Hashtable xsdTypeMap = new Hashtable();
    /**
     * Maps each object already given an id while writing to that id, so a second reference to the
     * same value emits an href to the first copy instead of writing it again.
     */
    private JHashtable objectIds = new JHashtable();
    /**
     * Values decoded so far, keyed by their id attribute, so an href read later can pick up a
     * value that has already been parsed.
     */
    private Hashtable valuesById = new Hashtable();
    /**
     * Ids are handed out from 1 upward by allocateId and are not reused within one instance.
     */
    private int nextId = 1;
    SoapWriter writer;
    SoapReader reader;
    /**
     * Used when reading: for each id, the bindings waiting for the element with that id; dispatch
     * stores the decoded value into every waiting target.
     */
    SubscriberRegistry objectTracker = new SubscriberRegistry();
    /**
     * Used when writing: maps an id to the binding whose slot holds the value that writeReference
     * will emit later under that id.
     */
    SubscriberRegistry valueTracker = new SubscriberRegistry();
    /**
     * Ids of values still to be written as separate elements after the method element, in the
     * order added; the write loops re-read size, so ids added during those loops are written too.
     */
    Vector pendingIds = new Vector();
    /**
     * Remote references met among the top-level elements while reading; they are wrapped in
     * proxies and dispatched only after the whole body has been read.
     */
    ParameterList outArgs = new ParameterList();
    /**
     * Public so that retValField can reach it by reflection, which lets a ValueBinding set the
     * return value when it arrives later as an href-linked element.
     */
    public Object retVal;
    private static Field retValField;
    /**
     * Argument array of the message being serialized; bindings made by writeParam index into it,
     * and paramValuesField exposes it by reflection like retVal.
     */
    public Object[] paramValuesForSerialization;
    private static Field paramValuesField;
    /**
     * One row per space-separated token of the __MethodSignature header, holding the local name
     * and namespace the reader resolved for it; null when no such header was read.
     */
    String[][] paramTypeNames;
    /**
     * Raw text of the __MethodSignature header, or empty when the request carried none.
     */
    String methodSignatureText = "";

    private int allocateId() {
        // Post-increment: the first call returns 1, the next 2, and so on.
        return nextId++;
    }
    
    /**
     * Returns -1 when no id is recorded for o; any failure of the table lookup is rethrown as a
     * RemoteException.
     */
    private int getObjectId(Object o) throws RemoteException {
        Integer id = null;
        try {
            id = (Integer)objectIds.get(o);
        }
        catch (Throwable t) {
            throw new RemoteException("Exception raised fetching " + o + " from Hashtable");
        }
        if (id == null) {
            return -1;
        }
        else {
            return id.intValue();
        }
    }
    
    /**
     * Records the id under which o is written, so later writeField calls for the same value reuse
     * it.
     */
    private void putObjectId(Object o, int id) throws RemoteException {
        try {
            objectIds.put(o, new Integer(id));
        }
        catch (Throwable t) {
            throw new RemoteException("Exception raised storing " + o + " in Hashtable");
        }
    }
    
    static {
        // Wrapper and primitive names map to the same XSD type, for example both Integer and int
        // give xsd:int; String gives SOAP-ENC:string.
        xsdTypeMap.put(Boolean.class.getName(), "xsd:boolean");
        xsdTypeMap.put(Integer.class.getName(), "xsd:int");
        xsdTypeMap.put(Long.class.getName(), "xsd:long");
        xsdTypeMap.put(Byte.class.getName(), "xsd:unsignedByte");
        xsdTypeMap.put(String.class.getName(), "SOAP-ENC:string");
        xsdTypeMap.put(Float.class.getName(), "xsd:float");
        xsdTypeMap.put(Double.class.getName(), "xsd:double");
        xsdTypeMap.put(Short.class.getName(), "xsd:short");
        xsdTypeMap.put(boolean.class.getName(), "xsd:boolean");
        xsdTypeMap.put(int.class.getName(), "xsd:int");
        xsdTypeMap.put(long.class.getName(), "xsd:long");
        xsdTypeMap.put(byte.class.getName(), "xsd:unsignedByte");
        xsdTypeMap.put(float.class.getName(), "xsd:float");
        xsdTypeMap.put(double.class.getName(), "xsd:double");
        xsdTypeMap.put(short.class.getName(), "xsd:short");
        // Looked up once for ValueBinding targets; if either lookup throws, the exception is
        // swallowed and the Field stays null.
        try {
            retValField = SoapFormatter.class.getField("retVal");
            paramValuesField = SoapFormatter.class.getField("paramValuesForSerialization");
        }
        catch (NoSuchFieldException nsfe) {
        }
        catch (SecurityException nsfe) {
        }
    }
    
    public SoapFormatter() {
    }
    
    /**
     * A non-null responseMeth selects the response path and returns that same object filled in;
     * null selects the request path, which builds a new MethodMessage. The stream is decoded as
     * UTF-8, and XML parse errors come back as a RemoteException starting with "Error parsing
     * call".
     */
    public MethodMessage deserialize(InputStream stream, ChannelConfig config, MethodMessage responseMeth) throws RemoteException {
        try {
            if (responseMeth != null) {
                try {
                    reader = new SoapReader(new BufferedReader(
                        new InputStreamReader(stream, "UTF8")
                    ));
                }
                catch (UnsupportedEncodingException uee) {
                    throw new RemoteException(uee.toString());
                }
                readResponseEnvelope(responseMeth);
                return responseMeth;
            }
            else {
                try {
                    reader = new SoapReader(new BufferedReader(
                        new InputStreamReader(stream, "UTF8")
                    ));
                }
                catch (UnsupportedEncodingException uee) {
                    throw new RemoteException(uee.toString());
                }
                return readRequestEnvelope(config);
            }
        }
        catch (XmlException e) {
            throw new RemoteException("Error parsing call: " + e.getMessage());
        }
    }
    
    /**
     * Checks the tag the reader is on: name and namespace must match, and isEnd must equal whether
     * it is a closing tag. Either mismatch throws with the reader's line number.
     */
    private void expectEndTag(String name, String namespace, boolean isEnd) throws RemoteException {
        if (!reader.getName().equals(name) || !reader.getNamespace().equals(namespace)) {
            throw new RemoteException("Expected SOAP tag: " + namespace + ":" + name + ", received: " + reader.getNamespace() + ":" + reader.getName() + " at line " + reader.getLineNumber());
        }
        if (isEnd != reader.isComplete()) {
            throw new RemoteException("Expected end tag for: " + namespace + ":" + name + " at line " + reader.getLineNumber());
        }
    }
    
    /**
     * Unlike expectEndTag this tolerates nulls: a null name or namespace matches only a null from
     * the reader, which is how unqualified elements such as return are matched.
     */
    private boolean matchesTag(String name, String namespace, boolean isEnd) {
        boolean nameMatches = (reader.getName() == null ? name == null : reader.getName().equals(name));
        boolean namespaceMatches = (reader.getNamespace() == null ? namespace == null : reader.getNamespace().equals(namespace));
        return nameMatches && namespaceMatches && isEnd == reader.isComplete();
    }
    
    /**
     * Each step leaves the reader on the next tag, so the order is fixed: Envelope start, an
     * optional Header that is skipped, the Body, then Envelope end.
     */
    private void readResponseEnvelope(MethodMessage responseMeth) throws RemoteException, XmlException {
        expectEndTag("Envelope", "http://schemas.xmlsoap.org/soap/envelope/", false);
        reader.next();
        skipHeaders();
        readBody(responseMeth);
        expectEndTag("Envelope", "http://schemas.xmlsoap.org/soap/envelope/", true);
    }
    
    /**
     * The header is read before the body because readRequestBody hands paramTypeNames and
     * methodSignatureText to the new MethodMessage.
     */
    private MethodMessage readRequestEnvelope(ChannelConfig config) throws RemoteException, XmlException {
        MethodMessage meth;
        expectEndTag("Envelope", "http://schemas.xmlsoap.org/soap/envelope/", false);
        reader.next();
        readHeader();
        meth = readRequestBody(config);
        expectEndTag("Envelope", "http://schemas.xmlsoap.org/soap/envelope/", true);
        return meth;
    }
    
    private void readHeader() throws RemoteException, XmlException {
        // Without a Header start tag the reader is not moved, so the Body start must be the
        // current tag.
        if (!matchesTag("Header", "http://schemas.xmlsoap.org/soap/envelope/", false)) {
            return;
        }
        reader.next();
        while (!matchesTag("Header", "http://schemas.xmlsoap.org/soap/envelope/", true)) {
            if (matchesTag("__MethodSignature", "http://schemas.microsoft.com/clr/soap/messageProperties", false)) {
                methodSignatureText = reader.getValue();
                if (methodSignatureText != null) {
                    // For example a header value with two space-separated tokens gives a 2 by 2
                    // array, one row per token, with column 0 the local name and column 1 the
                    // namespace.
                    StringTokenizer st = new StringTokenizer(methodSignatureText, " ");
                    paramTypeNames = new String[st.countTokens()][2];
                    int index = 0;
                    while (st.hasMoreTokens()) {
                        String s = st.nextToken();
                        paramTypeNames[index][0] = reader.resolveLocalName(s);
                        paramTypeNames[index][1] = reader.resolveNamespace(s);
                        index++;
                    }
                }
            }
            reader.next();
        }
        reader.next();
    }
    
    /**
     * Consumes an optional Header the same way readHeader does, but ignores its contents.
     */
    private void skipHeaders() throws RemoteException, XmlException {
        if (!matchesTag("Header", "http://schemas.xmlsoap.org/soap/envelope/", false)) {
            return;
        }
        reader.next();
        while (!matchesTag("Header", "http://schemas.xmlsoap.org/soap/envelope/", true)) {
            reader.next();
        }
        reader.next();
    }
    
    private void readBody(MethodMessage responseMeth) throws RemoteException, XmlException {
        // The last entry of getArgIndexes describes the return value; its low four bits are the
        // base type code that parseValue switches on, so an entry of 0x203 gives code 3 and an
        // Integer.
        int type = responseMeth.getArgIndexes()[responseMeth.getArgIndexes().length - 1] & 0x0f;
        Class returnClass = responseMeth.getReturnClass();
        String responseName = responseMeth.getMethodName() + "Response";
        expectEndTag("Body", "http://schemas.xmlsoap.org/soap/envelope/", false);
        reader.next();
        // The response element is named after the method plus "Response" in the target URI
        // namespace; any other first child, such as a Fault, is handled by readElement.
        if (matchesTag(responseName, responseMeth.getTargetUri(), false)) {
            reader.next();
            while (!matchesTag(responseName, responseMeth.getTargetUri(), true)) {
                if (matchesTag("return", null, false)) {
                    // An inline return value is decoded from character references and parsed
                    // straight into retVal.
                    retVal = parseValue(decodeCharRefs(reader.getValue()), type, returnClass, reader.getTypeNamespace(), reader.getTypeName());
                }
                else if (matchesTag("return", null, true)) {
                    // A return that links by href to a later element gets a binding on
                    // retValField, so dispatching that id's element sets retVal.
                    if (reader.getHref() != -1) {
                        objectTracker.addSubscriber(reader.getHref(), new ValueBinding(
                        this, retValField, type, responseMeth.getLastArgComponentType().getName()
                        ));
                    }
                }
                
                reader.next();
            }
        }
        else {
            readElement();
        }
        
        // Elements after the response element up to the end of the Body are the href targets, and
        // each readElement dispatches to the bindings waiting on its id.
        reader.next();
        while (!matchesTag("Body", "http://schemas.xmlsoap.org/soap/envelope/", true)) {
            readElement();
            reader.next();
        }
        
        // readElement adds only ObjRef values to outArgs, so each entry is replaced by a client
        // proxy named after its first waiting binding, and the targets receive the proxy rather
        // than the raw reference.
        for (int i = 0; i < outArgs.size(); i++) {
            ArgumentEntry entry = outArgs.get(i);
            //decorate a client proxy if this is an ObjRef
            entry.value = com.dorrotor.janet.remoting.ObjRef.createProxy((ObjRef)entry.value, entry.name);
            try {
                objectTracker.dispatch(entry.index, entry.value);
            }
            catch(IllegalAccessException iae) {
                throw new RemoteException(iae.toString());
            }
        }
        
        // Set only after all dispatches, so a return value delivered through an href is already in
        // retVal.
        responseMeth.setReturnValue(retVal);
        expectEndTag("Body", "http://schemas.xmlsoap.org/soap/envelope/", true);
        reader.next();
    }
    
    /**
     * The method element's local name is the method name and its namespace URI yields the assembly
     * name and assembly. Each child is one positional argument, and the referenced elements after
     * the method element fill any href arguments. The Vector is converted to the argument array
     * only after every dispatch has written into it.
     */
    private MethodMessage readRequestBody(ChannelConfig config) throws RemoteException, XmlException {
        Vector args = new Vector();
        expectEndTag("Body", "http://schemas.xmlsoap.org/soap/envelope/", false);
        reader.next();
        String name = reader.getName();
        String namespace = reader.getNamespace();
        MethodMessage meth = new MethodMessage(TypeMapper.getAssemblyNameFromUri(namespace), TypeMapper.getAssemblyFromNamespaceUri(namespace), name, namespace, config.getEncoding(), null, null, true);
        meth.setParamTypeNames(paramTypeNames);
        meth.setFault(methodSignatureText);
        meth.getMethod();
        // May be null; href arguments then get bindings with no type name.
        Class[] paramTypes = meth.getParamTypes();
        reader.next();
        int argIndex = 0;
        // Arguments are kept in order by argIndex. An href adds a placeholder from valuesById and
        // a binding on that slot; text is parsed with its xsi type and remembered under its id; a
        // nil element adds null. Other tags, such as end tags, add no argument.
        while (!matchesTag(name, namespace, true)) {
            if (reader.getHref() != -1) {
                objectTracker.addSubscriber(reader.getHref(), new ValueBinding(
                args, argIndex, 0, (paramTypes == null ? null : paramTypes[argIndex].getName())
                ));
                // For an href to an element not yet read this adds null, for example at argument
                // 0, and the later readElement for that id dispatches the real value into args
                // slot 0.
                args.add(valuesById.get(new Integer(reader.getHref())));
                argIndex++;
            }
            else if (reader.getValue() != null) {
                Object value = getValue(decodeCharRefs(reader.getValue()), reader.getTypeNamespace(), reader.getTypeName());
                args.add(value);
                if (reader.getId() != -1) {
                    valuesById.put(new Integer(reader.getId()), value);
                }
                
                argIndex++;
            }
            else if (reader.isNull()) {
                args.add(null);
                argIndex++;
            }
            reader.next();
        }
        
        // Skips the method end tag; the remaining Body children are referenced elements that fill
        // the bindings made above.
        reader.next();
        while (!matchesTag("Body", "http://schemas.xmlsoap.org/soap/envelope/", true)) {
            readElement();
            reader.next();
        }
        
        // plain values are dispatched first, remote references afterwards
        for (int i = 0; i < outArgs.size(); i++) {
            ArgumentEntry entry = outArgs.get(i);
            if (!(entry.value instanceof ObjRef)) {
                try {
                    objectTracker.dispatch(entry.index, entry.value);
                }
                catch(IllegalAccessException iae) {
                    throw new RemoteException(iae.toString());
                }
            }
        }
        
        for (int i = 0; i < outArgs.size(); i++) {
            ArgumentEntry entry = outArgs.get(i);
            //decorate a client proxy if this is an ObjRef
            if (entry.value instanceof ObjRef) {
                // The proxy replaces the entry's value before dispatch, so the bound argument or
                // field receives the proxy.
                entry.value = com.dorrotor.janet.remoting.ObjRef.createProxy((ObjRef)entry.value, entry.name);
                try {
                    objectTracker.dispatch(entry.index, entry.value);
                }
                catch(IllegalAccessException iae) {
                    throw new RemoteException(iae.toString());
                }
            }
        }
        
        expectEndTag("Body", "http://schemas.xmlsoap.org/soap/envelope/", true);
        reader.next();
        // Converted only now, because the bindings write into the Vector itself during dispatch.
        meth.setArgs(args.toArray());
        return meth;
    }
    
    private void readArray() throws RemoteException, XmlException {
        // The element type comes from the type local name and URI the reader reports for the
        // array.
        Class type = TypeMapper.resolveTypeByUri(reader.getTypeLocalName(), reader.getTypeUri());
        Object array;
        // Read before the reader moves on, since the id belongs to the Array start tag.
        int id = reader.getId();
        // A byte array with text content is one Base64 string decoded in a single step instead of
        // item by item.
        if (type.equals(byte[].class) && reader.getValue() != null) {
            String bytes = reader.getValue();
            array = Base64Codec.decode(bytes);
            reader.next();
        }
        else {
            int[] dimensions = reader.getArrayDimensions();
            // Builds a rectangular array of the element type with all dimensions at once, for
            // example dimensions {2,3} give a 2 by 3 array.
            array = Array.newInstance(type, dimensions);
            reader.next();
            if (reader.isSingleDimensional()) {
                int index = 0;
                // Items are placed at consecutive indexes until the SOAP-ENC Array end tag.
                while (!matchesTag("Array", "http://schemas.xmlsoap.org/soap/encoding/", true)) {
                    readArrayItem(array, index++);
                    reader.next();
                }
            }
            else {
                readArrayElements(dimensions, -1, array);
            }
            
        }
        try {
            // The filled array goes to every binding waiting on its id and is stored for hrefs
            // read later.
            objectTracker.dispatch(id, array);
            valuesById.put(new Integer(id), array);
        }
        catch (IllegalAccessException iae) {
            throw new RemoteException(iae.toString());
        }
    }
    
    /**
     * Walks nested arrays depth first. dimDepth starts at -1 and is raised on entry, so the top
     * call works on depth 0. At the innermost depth it reads dimensions[dimDepth] items into the
     * array it was given. For dimensions {2,3} it recurses into row 0 and reads 3 items, then into
     * row 1 and reads 3 more.
     */
    private void readArrayElements(int[] dimensions, int dimDepth, Object array) throws RemoteException, XmlException {
        int n = Array.getLength(array);
        dimDepth++;
        for (int i = 0; i < n; i++) {
            Object nested = Array.get(array, i);
            if (dimDepth >= dimensions.length - 1) {
                for (int j = 0; j < dimensions[dimDepth]; j++) {
                    readArrayItem(array, j);
                    reader.next();
                }
                return;
            }
            else {
                readArrayElements(dimensions, dimDepth, nested);
            }
        }
    }
    
    /**
     * A text item is converted by setArrayElement and the reader advances once here, in addition
     * to the caller's advance. An item with neither text nor href, such as a nil item, leaves the
     * slot at its default.
     */
    private void readArrayItem(Object array, int index) throws RemoteException, XmlException {
        if (reader.getValue() != null) {
            setArrayElement(array, index, decodeCharRefs(reader.getValue()), reader.getTypeNamespace(), reader.getTypeName());
            reader.next();
            return;
        }
        Object item = null;
        if (reader.getHref() == -1) {
            return;
        }
        else {
            item = valuesById.get(new Integer(reader.getHref()));
        }
        // A value already read is set at once; the binding is still registered, so an element with
        // that id read later also fills the slot.
        if (item != null) {
            Array.set(array, index, item);
        }
        
        objectTracker.addSubscriber(reader.getHref(), new ValueBinding(
        array, index, 0, null
        ));
    }
    
    /**
     * Without a type namespace the text is returned unchanged as a String. Otherwise the type is
     * resolved from namespace and name, and a registered Serializer takes precedence over
     * TypeMapper.parseValue.
     */
    private Object getValue(String value, String namespace, String typeName) throws RemoteException {
        if (namespace == null) {
            return value;
        }
        else {
            Class cls = TypeMapper.resolveTypeByUri(typeName, namespace);
            Serializer ser = SerializationRegistry.getSerializer(cls.getName());
            return (ser == null ? TypeMapper.parseValue(cls, value) : ser.deserialize(value, "soap"));
        }
    }
    
    private void setField(SerializationFieldMap map, Object target, String fieldName, String value, String fieldTypeUri, String fieldTypeName) throws RemoteException {
        try {
            // An untyped value is converted by the field map from the string; a typed one is
            // parsed by getValue first.
            if (fieldTypeUri == null) {
                map.setFieldFromString(target, fieldName, value);
            }
            else {
                map.setFieldValue(target, fieldName, getValue(value, fieldTypeUri, fieldTypeName));
            }
        }
        catch (IllegalAccessException iae) {
            throw new RemoteException(iae.toString());
        }
        catch (IllegalArgumentException iae) {
            throw new RemoteException(iae.toString());
        }
        catch (NoSuchFieldException iae) {
            // An unknown field on a received exception object is logged at WARNING and skipped; on
            // any other type it fails the call.
            if (target instanceof com.dorrotor.janet.System.Exception) {
                if (Log.isEnabled(Log.WARNING, Log.OBJECT_ACCESS)) {
                    Log.log(Log.WARNING, Log.OBJECT_ACCESS, "Exception received with unknown field " + target);
                }
                return;
            }
            throw new RemoteException(iae.getMessage());
        }
    }
    
    /**
     * Reads child elements until the end tag of the object's own element, whose name and namespace
     * readObject captured. Only unqualified children are fields; qualified ones are passed over. A
     * child is a field in one of three forms: text, an href, or a nested object that is neither
     * text, href nor nil.
     */
    private void readMembers(String fieldName, String namespace, Object o, SerializationFieldMap map) throws RemoteException, XmlException {
        while (!matchesTag(fieldName, namespace, true)) {
            if (reader.getNamespace() == null) {
                if (reader.getValue() != null) {
                    String value = decodeCharRefs(reader.getValue());
                    // The raw text is remembered under its id so later hrefs to it resolve.
                    if (reader.getId() != -1) {
                        valuesById.put(new Integer(reader.getId()), value);
                    }
                    
                    setField(map, o, reader.getName(), value, reader.getTypeNamespace(), reader.getTypeName());
                    reader.next();
                }
                else if (reader.getHref() != -1) {
                    Object object = valuesById.get(new Integer(reader.getHref()));
                    if (object != null) {
                        try {
                            map.setFieldValue(o, reader.getName(), object);
                        }
                        catch (IllegalAccessException iae) {
                            throw new RemoteException(iae.toString());
                        }
                        catch (NoSuchFieldException iae) {
                            if (o instanceof com.dorrotor.janet.System.Exception) {
                                if (Log.isEnabled(Log.WARNING, Log.OBJECT_ACCESS)) {
                                    Log.log(Log.WARNING, Log.OBJECT_ACCESS, "Exception received with unknown field " + o);
                                }
                            }
                            else {
                                throw new RemoteException(iae.getMessage());
                            }
                        }
                    }
                    else {
                        // The referenced value has not been read yet, so the descriptor's field
                        // and index are bound and dispatch sets the field when that id arrives.
                        FieldEntry entry = map.getDescriptor(reader.getName());
                        objectTracker.addSubscriber(reader.getHref(), new ValueBinding(
                        o, entry.field, entry.index, entry.field.getType().getName()
                        ));
                    }
                }
                else if (!reader.isNull()) {
                    try {
                        // A nested inline object is read recursively with its own xsi type and
                        // consumes tags up to its end tag.
                        map.setFieldValue(o, reader.getName(), readObject(reader.getTypeNamespace(), reader.getTypeName()));
                    }
                    catch (IllegalAccessException iae) {
                        throw new RemoteException(iae.toString());
                    }
                    catch (NoSuchFieldException iae) {
                        if (o instanceof com.dorrotor.janet.System.Exception) {
                            if (Log.isEnabled(Log.WARNING, Log.OBJECT_ACCESS)) {
                                Log.log(Log.WARNING, Log.OBJECT_ACCESS, "Exception received with unknown field " + o);
                            }
                        }
                        else {
                            throw new RemoteException(iae.getMessage());
                        }
                    }
                }
            }
            reader.next();
        }
    }
    
    /**
     * Handles one top-level body element by its namespace. A SOAP-ENC Array goes to readArray. An
     * element in one of the clr/ns, clr/nsassem or clr/assem namespaces is read as an object. An
     * envelope Fault is read and rethrown. Anything else fails.
     */
    private void readElement() throws RemoteException, XmlException {
        Object o;
        if (reader.getNamespace().equals("http://schemas.xmlsoap.org/soap/encoding/") && reader.getName().equals("Array")) {
            readArray();
            return;
        }
        if ((reader.getNamespace().startsWith("http://schemas.microsoft.com/clr/ns/")) || (reader.getNamespace().startsWith("http://schemas.microsoft.com/clr/nsassem/")) || (reader.getNamespace().startsWith(("http://schemas.microsoft.com/clr/assem/")))) {
            // Captured before readObject advances the reader past the start tag.
            int id = reader.getId();
            try {
                o = readObject(reader.getNamespace(), reader.getName());
                // A remote reference is deferred to outArgs, under the name of the first binding
                // waiting on its id, so it can be proxied once the body is read; other objects are
                // dispatched at once.
                if (o instanceof ObjRef) {
                    ValueBinding binding = objectTracker.getFirstSubscriber(id);
                    outArgs.add(id, binding.getName(), o);// the [out] value
                }
                else {
                    objectTracker.dispatch(id, o);
                }
                // Stored under its id in both cases, so hrefs read later can find it.
                valuesById.put(new Integer(id), o);
            }
            catch (IllegalAccessException iae) {
                throw new RemoteException(iae.toString());
            }
        }
        else if (reader.getNamespace().equals("http://schemas.xmlsoap.org/soap/envelope/") && reader.getName().equals("Fault")) {
            SoapFault fault;
            // Reads the fault as a SoapFault object and throws with its fault string, so a server
            // fault always ends parsing with a RemoteException.
            Object value = readObject("http://schemas.microsoft.com/clr/ns/System.Runtime.Serialization.Formatters", "SoapFault");
            fault = (SoapFault)value;
            throw new RemoteException("Server threw an exception:" + fault.faultString);
        }
        else {
            throw new RemoteException("Unrecognised Namespace " + reader.getNamespace());
        }
    }
    
    /**
     * Maps the element to a registered type and fills a new instance from its children. It leaves
     * the reader on the element's end tag, where the caller's advance continues.
     */
    private Object readObject(String namespace, String className) throws RemoteException, XmlException {
        try {
            String name = TypeMapper.getNamespaceName(namespace);
            // An empty namespace name gives no prefix, otherwise the name and a dot go before the
            // class name.
            String toAppend = ("".equals(name) ? "" : name + ".");
            // Only the first escaped plus is restored, so "Outer_x002B_Inner" becomes
            // "Outer+Inner"; localTypeName writes this escape for nested types.
            int symIdx = className.indexOf("_x002B_");
            if (symIdx >= 0) {
                StringBuffer sb = new StringBuffer(className);
                sb.replace(symIdx, symIdx + "_x002B_".length(), "+");
                className = sb.toString();
            }
            SerializationFieldMap map = SerializationRegistry.getTypeInfo(toAppend + className);
            // Created through the no-argument constructor; instantiation or access failures are
            // rethrown as RemoteException.
            Object o = map.getTargetClass().newInstance();
            String name1 = reader.getName();
            String namespace1 = reader.getNamespace();
            // Moves past the start tag, so readMembers begins on the first child.
            reader.next();
            readMembers(name1, namespace1, o, map);
            return o;
        }
        catch (ClassNotFoundException cnfe) {
            throw new RemoteException(cnfe.toString());
        }
        catch (InstantiationException ie) {
            throw new RemoteException(ie.toString());
        }
        catch (IllegalAccessException iae) {
            throw new RemoteException(iae.toString());
        }
    }
    
    /**
     * Writes the envelope start, an optional signature header, the body and the envelope end, then
     * flushes. The output stays in the writer until setOutput copies it. The arguments are
     * captured first because the bindings made by writeResponse read them through
     * paramValuesForSerialization.
     */
    public void serialize(MethodMessage meth, ChannelConfig config) throws RemoteException {
        writer = new SoapWriter();
        paramValuesForSerialization = meth.getArgs();
        writer.writeEmptyEnvelope();
        writeMethodSignature(meth);
        writeResponse(meth);
        writer.writeEnvelope();
        writer.flush();
    }
    
    /**
     * Starts a fresh writer and pending list, then writes a Fault element with its own id. The
     * fault is a SoapFault with a server fault code and the cause's message, wrapping a
     * ServerFault that holds a RemotingException with the same message. It is written inline with
     * isValueType true, so its nested objects go inside it rather than by href.
     */
    public void serializeException(Throwable cause, Method method, String uri) throws RemoteException {
        writer = new SoapWriter();
        pendingIds = new Vector();
        
        writer.writeEmptyEnvelope();
        writer.writeEmptyBody();
        writer.beginNamespace("http://schemas.xmlsoap.org/soap/envelope/");
        writer.startElement("Fault");
        writer.writeIdRef(allocateId());
        writer.endElement();
        
        SoapFault fault = new SoapFault();
        fault.faultString = cause.getMessage();
        fault.faultCode = "SOAP-ENV:Server";
        ServerFault serverFault = new ServerFault();
        fault.detail = serverFault;
        com.dorrotor.janet.System.Exception dotNetException = new RemotingException();
        dotNetException._message = cause.getMessage();
        dotNetException._stackTraceString = "stackTraceString";
        dotNetException._className = "System.Runtime.Remoting.RemotingException";
        dotNetException._exceptionMethod = "RemoteMethod";
        dotNetException._source = "janettests";
        dotNetException._HResult = -2146233077;
        serverFault.exception = dotNetException;
        writeObject(fault,  true);
        
        // end the call element
        writer.beginNamespace("http://schemas.xmlsoap.org/soap/envelope/");
        writer.startElement("Fault");
        writer.beginContent();
        writer.endContent();
        writer.endElement();
        
        // Any values queued while the fault was written are emitted as separate elements before
        // the body closes.
        for (int i = 0; i < pendingIds.size(); i++) {
            int id = ((Integer)pendingIds.elementAt(i)).intValue();
            writeReference(id, false);
        }
        
        writer.writeBody();
        writer.writeEnvelope();
        writer.flush();
    }
    
    /**
     * Opens the method element with a new id. A response writes one return element. A request
     * writes one param element for each entry of getArgIndexes except the last, so three entries
     * give param0 and param1. The method element is then closed, queued references are written
     * after it, and the body is closed.
     */
    private void writeResponse(MethodMessage meth) throws RemoteException {
        int id;
        writer.writeEmptyBody();
        writer.beginNamespace(meth.getTargetUri());
        writer.startElement(meth.getMethodName());
        id = allocateId();
        writer.writeIdRef(id);
        writer.endElement();
        if (meth.isResponded()) {
            Vector ret = new Vector();
            // Allocated for every return value, whether it is written inline with an id or linked
            // by href.
            int k = allocateId();
            writer.startElement("return");
            Object o = meth.getReturnValue();
            // The return value sits in slot 0 of this Vector, so an href binding can fetch it
            // later in writeReference.
            ret.add(0, o);
            // A null return is written as a nil element.
            if (o == null) {
                writer.writeNull();
                writer.beginContent();
                writer.endElement();
            }
            else if (o instanceof SerializationSupport) {
                // nothing further is written for these return values
            }
            else if (o instanceof String) {
                // Strings and simple values are written inline with the id and an xsi type; a
                // Character is entity-encoded with its space kept as a reference.
                writer.writeIdRef(k);
                writer.writeType(getItemTypeName(o));
                writer.writeText(encodeString(o.toString()));
                writer.beginContent();
                writer.endElement();
            }
            else if (TypeMapper.isSimpleObject(o)) {
                writer.writeIdRef(k);
                writer.writeType(getItemTypeName(o));
                if (o instanceof Character) {
                    writer.writeText(encodeChar(((Character)o).charValue(), true));
                }
                else {
                    writer.writeText(o.toString());
                }
                
                writer.beginContent();
                writer.endElement();
            }
            else if (o instanceof TimeSpan)   {
                // A TimeSpan is written inline as its soap serialization, typed xsd:duration.
                writer.writeText((String)((TimeSpan)o).serialize(o, "soap"));
                writer.writeType("xsd:duration");
                writer.beginContent();
                writer.endElement();
            }
            else {
                // Any other object is written as an href to id k and emitted after the method
                // element through valueTracker and pendingIds.
                int type = SerializationFieldMap.computeTypeCode(o.getClass(), o.getClass().isArray());
                ValueBinding binding = new ValueBinding(ret, 0, type, null);
                writer.writeHrefRef(k);
                valueTracker.addSubscriber(k, binding);
                pendingIds.add(new Integer(k));
                writer.beginContent();
                writer.endElement();
            }
            
        }
        else {
            for (int i = 0; i < meth.getArgIndexes().length - 1; i++) {
                String name = "param" + i;
                Object value = meth.getArgs()[i];
                writeParam(name, paramValuesForSerialization, value, i, meth.getArgIndexes()[i]);
            }
        }
        
        writer.beginNamespace(meth.getTargetUri());
        writer.startElement(meth.getMethodName());
        writer.beginContent();
        writer.endContent();
        writer.endElement();
        for (int i = 0; i < pendingIds.size(); i++) {
            // This local shadows the field of the same name; allocateId still advances the field.
            int nextId = ((Integer)pendingIds.elementAt(i)).intValue();
            writeReference(nextId, false);
        }
        
        writer.writeBody();
    }
    
    /**
     * Writes one named element for a value. Null becomes a nil element. Strings, TimeSpans and
     * primitive or simple values are written inline with their type. Anything else becomes an href
     * to a new id whose binding points at slot index of the container, the argument array or the
     * array being written, so writeReference can fetch it later. The container parameter shadows
     * the field of the same name.
     */
    private void writeParam(String name, Object paramValuesForSerialization, Object value, int index, int type) throws RemoteException {
        if (value != null) {
            writer.startElement(name);
        }
        else {
            writer.startElement(name);
            writer.writeNull();
            writer.beginContent();
            writer.endElement();
            return;
        }
        
        if (value instanceof String) {
            writer.writeType(getItemTypeName(value));
            writer.writeText(encodeString(value.toString()));
        }
        else if (value instanceof TimeSpan)   {
            writer.writeText((String)((TimeSpan)value).serialize(value, "soap"));
            writer.writeType("xsd:duration");
        }
        else if (TypeMapper.isPrimitiveFlag(type) || TypeMapper.isSimpleObject(value)) {
            writer.writeType(getItemTypeName(value));
            if (value instanceof Character) {
                writer.writeText(encodeChar(((Character)value).charValue(), true));
            }
            else {
                writer.writeText(value.toString());
            }
            
        }
        else {
            int k = allocateId();
            writer.writeHrefRef(k);
            ValueBinding binding = new ValueBinding(paramValuesForSerialization, index, type, null);
            valueTracker.addSubscriber(k, binding);
            pendingIds.add(new Integer(k));
        }
        writer.beginContent();
        writer.endElement();
    }
    
    /**
     * Writes one field of o. Strings and simple values are written as text; an xsi type is added
     * only when the field is declared as Object, since the reader otherwise converts from the
     * field's own type. For other values a reference type gets an href, while a value type has its
     * fields written nested inside the element.
     */
    private void writeField(Object o, String name, Object value, Field field, int fieldFlag, boolean isValueType) throws RemoteException {
        writer.startElement(name);
        if (value == null) {
            writer.writeNull();
        }
        else if (value instanceof String) {
            if (field.getType() == Object.class) {
                writer.writeType(SoapConstants.getSoapTypeName(value));
            }
            
            writer.writeText(encodeString(value.toString()));
        }
        else if (TypeMapper.isPrimitiveFlag(fieldFlag) || TypeMapper.isSimpleObject(value)) {
            if (value instanceof Character) {
                if ((field.getType() == Object.class)) {
                    // A Character in an Object field is typed with the prefix of the System
                    // namespace.
                    writer.writeType(writer.getPrefix("http://schemas.microsoft.com/clr/ns/System") + ":" + SoapConstants.getSoapTypeName(value));
                }
                
                writer.writeText(encodeChar(((Character)value).charValue(), true));
            }
            else {
                if (field.getType() == Object.class) {
                    writer.writeType(SoapConstants.getSoapTypeName(value));
                }
                
                writer.writeText(value.toString());
            }
        }
        else if (value instanceof TimeSpan)   {
            writer.writeText((String)((TimeSpan)value).serialize(value, "soap"));
            writer.writeType("xsd:duration");
        }
        else  {
            if (!isValueType) {
                // The first time an object is met it gets a new id, a binding on this field and a
                // pending entry; later fields holding the same object reuse that id, so it is
                // written once.
                int id = getObjectId(value);
                if (id == -1) {
                    id = allocateId();
                    ValueBinding binding = new ValueBinding(o, field, fieldFlag, field.getType().getName());
                    valueTracker.addSubscriber(id, binding);
                    pendingIds.add(new Integer(id));
                    putObjectId(value, id);
                }
                
                writer.writeHrefRef(id);
            }
            else {
                // A value type is written with its own fields inside the field element, typed as
                // prefix and local type name, instead of being linked by href.
                String ns = writer.getPrefix(TypeMapper.buildClrNamespace(TypeMapper.resolveAssemblyName(value.getClass().getName()), value.getClass().getName()));
                String type = localTypeName(value.getClass().getName());
                writer.writeType(ns + ":" + type);
                writer.endElement();
                writeObject(value, false);
                writer.startElement(name);
                writer.endContent();
            }
        }
        writer.beginContent();
        writer.endElement();
    }
    
    /**
     * Writes the __MethodSignature header only for a request whose message has parameter type
     * names. The header is marked as root and typed SOAP-ENC:methodSignature. Its text is a
     * space-separated list of parameter types: a primitive flag goes through getXsdType, and any
     * other parameter through getSoapTypeName of its declared name.
     */
    private void writeMethodSignature(MethodMessage meth) throws RemoteException {
        if (!meth.isResponded() && meth.getParamTypeNames() != null) {
            if (meth.isResponded()) {
                return;
            }
            writer.writeEmptyHeader();
            writer.beginNamespace("http://schemas.microsoft.com/clr/soap/messageProperties");
            writer.startElement("__MethodSignature");
            writer.writeRoot(1);
            writer.writeType("SOAP-ENC:methodSignature");
            writer.beginContent();
            
            StringBuffer sig = new StringBuffer();
            if (meth.isResponded()) {
                writer.writeText(meth.getFault());
                writer.endElement();
                writer.writeHeader();
                return;
            }
            
            // The last entry of getArgIndexes is the return slot, so it is left out of the
            // signature.
            for (int i = 0; i < meth.getArgIndexes().length - 1; i++) {
                if (TypeMapper.isPrimitiveFlag(meth.getArgIndexes()[i])) {
                    sig.append(getXsdType(meth.getArgIndexes()[i], null,
                    null, false) + " "
                    );
                }
                else {
                    sig.append(getSoapTypeName(meth.getParamNames()[i]) + " ");
                }
                writer.writeText(sig.toString().trim());
            }
            
            writer.endElement();
            writer.writeHeader();
        }
    }
    
    /**
     * Emits the value bound to id as its own top-level element. An array goes to writeArray, with
     * the binding's getSlot() as the type argument. Otherwise a registered Serializer first
     * converts the value. A value not serialized by value is replaced by an ObjRef: a copy of a
     * proxy's ObjRef flagged as marshalled, or a newly marshalled one.
     */
    private void writeReference(int id, boolean isValueType) throws RemoteException {
        Object o = null;
        try {
            o = valueTracker.getFirstSubscriber(id).getValue();
        }
        catch (IllegalAccessException iae) {
            throw new RemoteException("JaNET internal error " + iae.toString());
        }

        Class cls = o.getClass();
        if (cls.isArray()) {
            writeArray(o, valueTracker.getFirstSubscriber(id).getSlot(), id);
            return;
        }
        else {
            Serializer ser = SerializationRegistry.getSerializer(o.getClass().getName());
            if (ser != null)   {
                o = ser.serialize(o, "binary");
            }
            
            if (!TypeMapper.isSerializedByValue(o)) {
                if (o instanceof RemoteProxy) {
                    com.dorrotor.janet.remoting.ObjRef or = new com.dorrotor.janet.remoting.ObjRef(((RemoteProxy)o).getObjRef().toSystemObjRef());
                    or.toSystemObjRef().fIsMarshalled = 1;
                    o = or.toSystemObjRef();
                }
                else {
                    o = com.dorrotor.janet.remoting.ObjRef.marshal(o, null, true).toSystemObjRef();
                }
            }
            
            // The element is named by the local type name in the clr namespace built from the
            // value's assembly and class, and carries the id that earlier hrefs point to.
            String ns = TypeMapper.buildClrNamespace(TypeMapper.resolveAssemblyName(o.getClass().getName()), o.getClass().getName());
            String type2 = localTypeName(o.getClass().getName());
            writer.beginNamespace(ns);
            writer.startElement(type2);
            writer.writeIdRef(id);
            writer.endElement();
            writeObject(o, isValueType);
            writer.beginNamespace(ns);
            writer.startElement(type2);
            writer.beginContent();
            writer.endContent();
            writer.endElement();
        }
    }
    
    /**
     * Resolves the field map for the object's runtime class and writes its fields; a class the
     * registry cannot find fails with its name.
     */
    private void writeObject(Object o, boolean isValueType) throws RemoteException {
        SerializationFieldMap map;
        try {
            map = SerializationRegistry.resolveType(o, o.getClass().getName());
        }
        catch (ClassNotFoundException cnfe) {
            throw new RemoteException("Could not find class " + o.getClass().getName());
        }
        
        writeFields(o, map, isValueType);
    }
    
    /**
     * Writes fields in the order of the map's descriptors, each under the descriptor's name; a
     * reflection failure names the field and class.
     */
    public void writeFields(Object o, SerializationFieldMap map, boolean isValueType) throws RemoteException {
        FieldEntry descriptors[] = map.getDescriptors();
        for (int i = 0; i < descriptors.length; i++) {
            FieldEntry desc = descriptors[i];
            Object value = null;
            try {
                value = desc.field.get(o);
            }
            catch (IllegalArgumentException iae) {
                throw new RemoteException("Error accessing field " + desc.field.getName() + " in " + map.getTargetClass().getName());
            }
            catch (IllegalAccessException iae) {
                throw new RemoteException("Error accessing field " + desc.field.getName() + " in " + map.getTargetClass().getName());
            }
            
            writeField(o, desc.name, value, desc.field, desc.index, isValueType);
        }
    }
    
    public void writeArray(Object o, int type, int arrayId) throws RemoteException {
        // A byte array is written as one Base64 Array element holding the encoded text, with no
        // items.
        if (o instanceof byte[]) {
            writer.beginNamespace("http://schemas.xmlsoap.org/soap/encoding/");
            writer.startElement("Array");
            writer.writeArrayType("SOAP-ENC:Base64");
            writer.writeIdRef(arrayId);
            writer.writeText(encodeString(Base64Codec.encode((byte[])o)));
            writer.beginContent();
            writer.endElement();
            return;
        }
        int rank = TypeMapper.getArrayRank(o);
        writer.beginNamespace("http://schemas.xmlsoap.org/soap/encoding/");
        writer.startElement("Array");
        writer.writeIdRef(arrayId);
        // no array kind given: treat as single-dimensional
        if ((type & 0xf00) == 0)  {
            type |= 0x200;
        }
        
        writer.writeArrayType(getXsdType(type, null, o, true));
        writer.endElement();
        // Kind 0x100 marks a multi-dimensional array; other kinds write each element as an item,
        // with the array as container so href items resolve back into it.
        if ((type & 0xf00) == 0x100)  {
            writeMultiArray(TypeMapper.getArrayDimensions(o), 0, o);
        }
        else {
            for (int i = 0; i < Array.getLength(o); i++) {
                Object nextOb = Array.get(o, i);
                writeParam("item", o, nextOb, i, type);
            }
        }
        
        writer.beginNamespace("http://schemas.xmlsoap.org/soap/encoding/");
        writer.startElement("Array");
        writer.beginContent();
        writer.endContent();
        writer.endElement();
    }
    
    /**
     * Recurses through the nested arrays until dimDepth reaches the last dimension, then writes
     * each leaf as an item with type code 11. For a 2 by 3 array this writes 6 items, row by row.
     * Any exception along the way is rethrown as a RemoteException.
     */
    private void writeMultiArray(Integer[] dimensions, int dimDepth, Object o) throws RemoteException {
        try {
            int len = Array.getLength(o);
            for (int i = 0; i < len; i++) {
                Object nested = Array.get(o, i);
                if (dimDepth == dimensions.length - 1) {
                    writeParam("item", o, nested, i, 11);
                }
                else {
                    writeMultiArray(dimensions, dimDepth + 1, nested);
                }
            }
        }
        catch (Exception e) {
            throw new RemoteException("Error processing Multidimensional array - are you sure it is multidimensional?");
        }
    }
    
    public String getContentType() {
        return ChannelConfig.CONTENT_TYPE_XML;
    }

    public int getLength() {
        // Zero before any serialize call has created a writer.
        return (writer == null ? 0 : writer.getLength());
    }
    
    /**
     * Copies the built message through a buffered DataOutputStream and flushes it; before any
     * serialize call nothing is written. Any exception is wrapped in a RemoteException.
     */
    public void setOutput(OutputStream outputStream) throws RemoteException {
        if (writer != null) {
            try {
                DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(outputStream));
                writer.writeTo(stream);
                stream.flush();
            }
            catch (Exception exc) {
                throw new RemoteException(exc);
            }
        }
    }
    
    /**
     * Builds the XSD or clr type name for a type code. The low four bits choose the base type:
     * codes 1 to 9 are fixed names, and 10 or 11 are derived from typeName or from the value's
     * class. An array suffix is then added from the 0xf00 bits, or copied from typeName when one
     * is given.
     */
    private String getXsdType(int type, String typeName, Object value, boolean isLastArg) throws RemoteException {
        StringBuffer ret = new StringBuffer();
        String arraySuffix = "";
        int baseType;
        if (typeName == null) {
            baseType = type & 0x0f;
        }
        else {
            // A typeName such as "Foo[]" is split into "Foo" and the suffix "[]", which is
            // appended unchanged at the end.
            int idx = typeName.indexOf('[');
            if (idx >= 0) {
                arraySuffix = typeName.substring(idx);
                typeName = typeName.substring(0, idx);
            }
            baseType = type & 0x0f;
        }
        
        switch (baseType) {
            case 1 : {
                ret.append("xsd:unsignedByte");
                break;
            }
            case 2 : {
                ret.append("xsd:short");
                break;
            }
            case 3 : {
                ret.append("xsd:int");
                break;
            }
            case 4 : {
                ret.append("xsd:long");
                break;
            }
            case 5 : {
                ret.append("xsd:float");
                break;
            }
            case 6 : {
                ret.append("xsd:double");
                break;
            }
            case 7 : {
                ret.append("xsd:boolean");
                break;
            }
            case 9 : {
                ret.append("xsd:string");
                break;
            }
            case 8 : {
                ret.append(writer.getPrefix("http://schemas.microsoft.com/clr/ns/System"));
                ret.append(":Char");
                break;
            }
            case 10 :
            case 11 : {
                String ns = null;
                String simpleName;
                if (typeName == null) {
                    // The innermost component class names the type, so int[][] gives xsd:int from
                    // xsdTypeMap. Object, char and String have fallbacks, and any other class gets
                    // its local name with its clr namespace prefix.
                    Class cls = value.getClass();
                    while (cls.isArray()) {
                        cls = cls.getComponentType();
                    }
                    
                    simpleName = (String)xsdTypeMap.get(cls.getName());
                    if (simpleName == null) {
                        if (cls.equals(Object.class))    {
                            simpleName = "xsd:anyType";
                        }
                        else if (cls.equals(Character.class) || cls.equals(char.class)) {
                            simpleName = writer.getPrefix("http://schemas.microsoft.com/clr/ns/System") + ":Char";
                        }
                        else if (cls.equals(String.class)) {
                            simpleName = "xsd:string";
                        }
                        else {
                            simpleName = localTypeName(cls.getName());
                            ns = writer.getPrefix(TypeMapper.buildClrNamespace(TypeMapper.resolveAssemblyName(cls.getName()), cls.getName()));
                        }
                    }
                }
                else {
                    simpleName = localTypeName(typeName);
                    ns = writer.getPrefix(TypeMapper.buildClrNamespace(TypeMapper.resolveAssemblyName(typeName), typeName));
                }
                if (ns != null) {
                    ret.append(ns).append(":");
                }
                
                ret.append(simpleName);
                break;
            }
            // Base codes 0 and 12 to 15 are not supported.
            default: {
                throw new RemoteException("Type not supported: " + type);
            }
            
        }
        
        if (typeName == null) {
            // Kind 0x200 adds one bracket pair per rank, with only the last holding the outer
            // length when isLastArg is set; rank 2 gives "[]" then "[n]".
            if ((type & 0xf00) == 512) {
                int rank = TypeMapper.getArrayRank(value);
                for (int i = 0; i < rank; i++) {
                    if (!isLastArg) {
                        ret.append("[]");
                    }
                    else if (i == rank - 1) {
                        ret.append("[");
                        ret.append(Array.getLength(value));
                        ret.append("]");
                    }
                    else {
                        ret.append("[]");
                    }
                }
            }
            else if ((type & 0xf00) == 256) {
                // Kind 0x100 adds a single bracket with commas between dimensions and the sizes
                // only when isLastArg is set: a 2 by 3 array gives "[2,3]", otherwise "[,]".
                Integer[] dimensions = TypeMapper.getArrayDimensions(value);
                ret.append("[");
                for (int i = 0; i < dimensions.length; i++) {
                    if (isLastArg) {
                        ret.append(dimensions[i]);
                    }
                    if (i != dimensions.length - 1) {
                        ret.append(",");
                    }
                }
                
                ret.append("]");
            }
        }
        else {
            ret.append(arraySuffix);
        }
        return ret.toString();
    }
    
    /**
     * The local XML name of a type: its .NET name without namespace, for example "SoapFault"; a
     * nested type's '+' is written as _x002B_, as the reader expects.
     */
    private static String localTypeName(String className) {
        return TypeMapper.getShortClassName(TypeMapper.applyArraySpec(className, false, false)).replace("$", "_x002B_");
    }

    /**
     * Splits off a trailing bracket suffix, then returns the writer's prefix for the type's clr
     * namespace, a colon, the local type name and the suffix, for example prefix:Foo[].
     */
    private String getSoapTypeName(String classOrInterface) throws RemoteException {
        StringBuffer ret = new StringBuffer();
        String arraySuffix = "";
        int idx = classOrInterface.indexOf('[');
        if (idx >= 0) {
            arraySuffix = classOrInterface.substring(idx);
            classOrInterface = classOrInterface.substring(0, idx);
        }
        
        String type = localTypeName(classOrInterface);
        String ns = writer.getPrefix(TypeMapper.buildClrNamespace(TypeMapper.resolveAssemblyName(classOrInterface), classOrInterface));
        ret.append(ns).append(":").append(type).append(arraySuffix);
        return ret.toString();
    }
    
    /**
     *  This method returns an xsd type appropriate to a supplied item as used
     *  in an array element declaration <i>e.g.</i> <code>&lt;item &quot;xsi-type=&quot;xsd:string&quot;>
     */
    private String getItemTypeName(Object item) throws RemoteException {
        if (item instanceof String) {
            return "SOAP-ENC:string";
        }
        if (item instanceof Byte) {
            return "xsd:unsignedByte";
        }
        if (item instanceof Short) {
            return "xsd:short";
        }
        if (item instanceof Integer) {
            return "xsd:int";
        }
        if (item instanceof Long) {
            return "xsd:long";
        }
        if (item instanceof Character) {
            String ns = writer.getPrefix("http://schemas.microsoft.com/clr/ns/System");
            return ns + ":Char";
        }
        if (item instanceof Float) {
            return "xsd:float";
        }
        if (item instanceof Boolean) {
            return "xsd:boolean";
        }
        if (item instanceof TimeSpan) {
            return "xsd:duration";
        }
        if (item instanceof Double) {
            return "xsd:double";
        }
        else {
            // Only the listed wrapper types, String, Character and TimeSpan are supported; any
            // other class fails here.
            throw new RemoteException("Unsupported array item type: " + item.getClass().getName());
        }
    }
    
    /**
     * Replaces each decimal character reference of the form "&#NN;" with its character, so
     * "a&#60;b" becomes "a<b", the reverse of encodeChar. Null returns null. Each search resumes
     * at the position just replaced. Digits that are not decimal make parseInt throw
     * NumberFormatException.
     */
    private String decodeCharRefs(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(value);
        int lastIndex = 0;
        int index = value.indexOf("&#");
        while (index >= lastIndex)  {
            String s = sb.toString();
            int endx = s.indexOf(";", index);
            sb.replace(index, endx + 1, String.valueOf((char)Integer.parseInt(sb.substring(index + 2, endx))));
            lastIndex = index;
            index = sb.toString().indexOf("&#", lastIndex);
        }
        return sb.toString();
    }
    
    /**
     * A single-character string is that character. A string starting with '_' is read as hex
     * between its second and last characters, so "_x0041_" gives "0041" and 'A'. Anything else is
     * read as a decimal "&#NN;" reference.
     */
    private char parseCharRef(String ref) {
        char c;
        if (ref.length() > 1) {
            if (ref.charAt(0) == '_') {
                return (char)Integer.parseInt(ref.substring(2, ref.length() - 1), 16);
            }
            int idx = ref.indexOf(";");
            c = (char)Integer.parseInt(ref.substring(2, idx));
        }
        else {
            c = ref.charAt(0);
        }
        return c;
    }
    
    /**
     * Encodes every character with spaces kept literal; only single values passed to encodeChar
     * directly get their spaces encoded.
     */
    private String encodeString(String value) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            sb.append(encodeChar(value.charAt(i), false));
        }
        return sb.toString();
    }
    
    private String encodeChar(char c, boolean encodeWhitespace) {
        // For example 'é' (U+00E9) becomes its two UTF-8 bytes C3 and A9, each written as one
        // char.
        if (c > 127) {
            // the writer puts out the low byte of each char, so the UTF-8 bytes go as one char each
            byte[] utf8 = String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < utf8.length; i++) {
                sb.append((char)(utf8[i] & 0xFF));
            }
            return sb.toString();
        }
        else if (encodeWhitespace && (int)c == 32) {
            return "&#" + (int)c + ";";
        }
        // Control characters below 32 always become decimal references, so a tab becomes "&#9;".
        if ((int)c < 32) {
            return "&#" + (int)c + ";";
        }
        // XML special characters become decimal references, for example '<' becomes "&#60;", which
        // decodeCharRefs turns back.
        switch (c) {
            case '<': return "&#60;";
            case '>': return "&#62;";
            case '&': return "&#38;";
            case '"': return "&#34;";
            case '\'': return "&#39;";
            case (char)163: return "&#A3;";
            default:  return new Character(c).toString();
        }
    }
    
    /**
     * Parses inline text using the same base codes as getXsdType: code 3 with "42" gives the
     * Integer 42. A char goes through parseCharRef, a string is decoded from character references,
     * and code 10 uses the xsi type through getValue. Code 11 and any others throw.
     */
    private Object parseValue(String value, int type, Class returnBaseType, String typeNamespace, String typeName) throws RemoteException {
        switch (type) {
            case 7 : {
                return new Boolean(value);
            }
            case 1 : {
                return new Byte(value);
            }
            case 2 : {
                return new Short(value);
            }
            case 3 : {
                return new Integer(value);
            }
            case 4 : {
                return new Long(value);
            }
            case 5 : {
                return new Float(value);
            }
            case 6 : {
                return new Double(value);
            }
            case 8 : {
                return new Character(parseCharRef(value));
            }
            case 9 : {
                return decodeCharRefs(value);
            }
            case 10 : {
                return getValue(value, typeNamespace, typeName);
            }
            default: {
                throw new RemoteException("Type not supported: " + type);
            }
            
        }
    }
    
    /**
     * Codes 10 and 11 are never treated as arrays by this test; any other code counts as an array
     * when a bit of 0xf00 is set.
     */
    private boolean hasArrayFlag(int type) {
        switch (type & 0x0f) {
            case 11 : {
                return false;
            }
            case 10 : {
                return false;
            }
            default: {
                return (type & 0xf00) != 0;
            }
            
        }
    }
    
    /**
     * Stores the raw text under the reader's current id, then converts it by the array's component
     * type. Strings are set as they are, Object slots are parsed with their xsi type, and
     * primitives use the matching parse method. Other types use a registered Serializer, or else
     * take the raw string.
     */
    public void setArrayElement(Object array, int index, String value, String fieldTypeUri, String fieldTypeName) throws RemoteException {
        Class t = array.getClass().getComponentType();
        if (reader.getId() != -1) {
            valuesById.put(new Integer(reader.getId()), value);
        }
        
        if (t.equals(String.class)) {
            Array.set(array, index, value);
        }
        else if (t.equals(Object.class)) {
            Array.set(array, index, getValue(value, fieldTypeUri, fieldTypeName));
        }
        else if (t.equals(short.class)) {
            Array.setShort(array, index, Short.parseShort(value));
        }
        else if (t.equals(long.class)) {
            Array.setLong(array, index, Long.parseLong(value));
        }
        else if (t.equals(float.class)) {
            Array.setFloat(array, index, Float.parseFloat(value));
        }
        else if (t.equals(double.class)) {
            Array.setDouble(array, index, Double.parseDouble(value));
        }
        else if (t.equals(boolean.class)) {
            // Boolean.valueOf gives true only for "true" in any case; any other text gives false.
            Array.setBoolean(array, index, Boolean.valueOf(value).booleanValue());
        }
        else if (t.equals(char.class)) {
            Array.setChar(array, index, parseCharRef(value));
        }
        else if (t.equals(int.class)) {
            Array.setInt(array, index, Integer.parseInt(value));
        }
        else if (t.equals(byte.class)) {
            Array.setByte(array, index, Byte.parseByte(value));
        }
        else {
            Serializer ser = SerializationRegistry.getSerializer(t.getName());
            if (ser != null) {
                Array.set(array, index, ser.deserialize(value , "soap"));
            }
            else {
                // With no Serializer the string is set as it is, and Array.set throws
                // IllegalArgumentException if the component type cannot hold a String.
                Array.set(array, index, value);
            }
        }
    }
    
}
