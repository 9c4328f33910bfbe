/*
 * Names, namespace URIs and prefixes of the SOAP 1.1 envelope and encoding vocabulary, used by
 * SoapReader to recognise elements and attributes and by SoapWriter to produce them.
 */
package com.dorrotor.util.soap;

public class SoapConstants {
  /**
   * SoapReader reports this value for id and href when the current element carries neither
   * attribute.
   */
  public static final int UNDEFINED_INDEX = -1;

  public static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
  public static final String ENCODING_NS = "http://schemas.xmlsoap.org/soap/encoding/";

  public static final String ENV_PREFIX="SOAP-ENV";
  public static final String ENC_PREFIX="SOAP-ENC";
  public static final String ENVELOPE_TAG="Envelope";
  public static final String HEADER_TAG="Header";
  public static final String BODY_TAG = "Body";
  public static final String RESPONSE_TAG = "Response";

  public static final String ENCODING_STYLE_ATTR="encodingStyle";

  public static final String ARRAY_TAG = "Array";
  public static final String ARRAY_TYPE_ATTR="arrayType";
  public static final String TYPE_ATTR="type";
  public static final String FAULT_TAG = "Fault";
  public static final String NULL_VALUE = "null";
  public static final String ID_ATTR="id";
  public static final String HREF_ATTR="href";
  public static final String REF_PREFIX="ref-";
  /**
   * Evaluates to "#ref-"; an href of "#ref-7" points at the element whose id is "ref-7".
   */
  public static final String HREF_REF_PREFIX="#"+REF_PREFIX;
  public static final String ROOT_ATTR = "root";
  public static final String BASE64_TAG="Base64";
  public static final String BASE64_VALUE="base64";


  /**
   * Evaluates to "SOAP-ENC:Base64", the encoding prefix joined to the tag by a colon.
   */
  public static final String BASE64_QNAME = ENC_PREFIX+":"+BASE64_TAG;

}
