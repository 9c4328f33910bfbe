/*
 * Shared SOAP strings: namespace URI prefixes, element names and XML type names. It also keeps a
 * table from Java wrapper classes and String to the SOAP type name written for each. The static
 * initializer fills the table once when the class loads. getSoapTypeName reads it by the value's
 * runtime class.
 */
package com.dorrotor.janet.formatters.soap;

import java.util.Hashtable;

public class SoapConstants
{
    public static final String NS_ASSEMBLY_PREFIX =
        "http://schemas.microsoft.com/clr/nsassem/";

    public static final String ASSEMBLY_PREFIX =
        "http://schemas.microsoft.com/clr/assem/";

    public static final String NS_PREFIX =
        "http://schemas.microsoft.com/clr/ns/";

    public static final String SOAP_ENCODING_NS =
        "http://schemas.xmlsoap.org/soap/encoding/";

    public static final String CLR_SYSTEM_NS =
        "http://schemas.microsoft.com/clr/ns/System";

    public static final String RETURN_ELEMENT = "return";

    public static final String MESSAGE_PROPERTIES_NS = "http://schemas.microsoft.com/clr/soap/messageProperties";

    public static final String METHOD_SIGNATURE_ELEMENT = "__MethodSignature";

    public static final String METHOD_SIGNATURE_TYPE = "SOAP-ENC:methodSignature";

    public static final String UR_TYPE = "ur-type";

    public static final String ANY_TYPE = "anyType";

    public static final String EMPTY_VALUE_L = "";

    public static final String EMPTY_VALUE_M = "";

    public static final String EMPTY_VALUE_N = "";

    public static final String EMPTY_VALUE_O = "";

    public static final String EMPTY_VALUE_P = "";

    public static final String EMPTY_VALUE_Q = "";

    public static final String STRING_TYPE = "string";

    public static final String DURATION_TYPE = "duration";

    public static final String ESCAPED_PLUS = "_x002B_";

    /**
     * Public and mutable, so other code can add or replace mappings; keys are Class objects
     * matched exactly, and primitive classes such as int.class have no entry.
     */
    public static Hashtable typeNames;

    static
    {
        //CLASS_TO_SOAP_TYPE:BEGIN
        typeNames = new Hashtable();
        typeNames.put(Boolean.class, "xsd:boolean");
        typeNames.put(Byte.class, "xsd:byte");
        // This is the only entry without an "xsd:" or "SOAP-ENC:" prefix.
        typeNames.put(Character.class, "Char");
        typeNames.put(Double.class, "xsd:double");
        typeNames.put(Float.class, "xsd:float");
        typeNames.put(Integer.class, "xsd:int");
        typeNames.put(Long.class, "xsd:long");
        typeNames.put(Short.class, "xsd:short");
        typeNames.put(String.class, "SOAP-ENC:string");
        //CLASS_TO_SOAP_TYPE:END
    }

    /**
     * Returns null for any class not in the table and throws NullPointerException when obj is
     * null.
     */
    static String getSoapTypeName(Object obj)
    {
        return (String)typeNames.get(obj.getClass());
    }

}
