/*
 * Builds a SOAP 1.1 message by driving an XmlWriter one element at a time. For each element the
 * caller picks a namespace with beginNamespace, names it with startElement, adds attributes,
 * optionally marks content with beginContent and endContent, and closes the start tag with
 * endElement. The Envelope, Header, Body and Array helpers are fixed sequences of those calls.
 * Namespace prefixes come from a table seeded with SOAP-ENV and SOAP-ENC and handed to the
 * XmlWriter. The id and href values written here use the ref- forms that SoapReader parses back.
 */
package com.dorrotor.util.soap;

import com.dorrotor.util.xml.XmlWriter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class SoapWriter {
  private XmlWriter xmlWriter;
  /**
   * Maps each namespace URI to its prefix; getPrefix adds entries on demand.
   */
  private Hashtable namespacePrefixes;

  /**
   * Method SoapWriter.
   */
  public SoapWriter() {
    this.namespacePrefixes = new Hashtable();
    this.namespacePrefixes.put(SoapConstants.ENCODING_NS, SoapConstants.ENC_PREFIX);
    this.namespacePrefixes.put(SoapConstants.ENVELOPE_NS, SoapConstants.ENV_PREFIX);

    // The writer is created only after the two fixed prefixes are stored, and it receives this
    // same table instance.
    this.xmlWriter = new XmlWriter(this.namespacePrefixes);
  }

  /**
   * beginNamespace
   *
   * @param namespace String
   */
  public void beginNamespace(String namespace) {
    this.xmlWriter.setElementNamespace(namespace);
  }

  /**
   * getPrefix
   *
   * @param namespace String
   * @return String
   */
  public String getPrefix(String namespace) {
    // A known namespace keeps its prefix; otherwise a generated prefix is stored so later calls
    // for that namespace return the same one.
    if (this.namespacePrefixes.containsKey(namespace)) {
      return (String) this.namespacePrefixes.get(namespace);
    }
    else {
      String prefix = this.xmlWriter.generatePrefix();
      this.namespacePrefixes.put(namespace, prefix);
      return prefix;
    }
  }

  /**
   * startElement
   *
   * @param localname String
   */
  public void startElement(String localname) {
    this.xmlWriter.setElementLocalName(localname);
  }

  /**
   * writeText
   *
   * @param text String
   */
  public void writeText(String text) {
    this.xmlWriter.setElementValue(text);
  }

  /**
   * beginContent
   */
  public void beginContent() {
    this.xmlWriter.markHasChildren();
  }

  /**
   * endContent
   */
  public void endContent() {
    this.xmlWriter.markContentStarted();
  }

  /**
   * startHeader
   */
  public void startHeader() {
    this.beginNamespace(SoapConstants.ENVELOPE_NS);
    this.startElement(SoapConstants.HEADER_TAG);
  }

  /**
   * startEnvelope
   */
  public void startEnvelope() {
    this.beginNamespace(SoapConstants.ENVELOPE_NS);
    this.startElement(SoapConstants.ENVELOPE_TAG);
  }

  /**
   * startBody
   */
  public void startBody() {
    this.beginNamespace(SoapConstants.ENVELOPE_NS);
    this.startElement(SoapConstants.BODY_TAG);
  }

  /**
   * startArray
   *
   * @param arrayType String
   */
  public void startArray(String arrayType) {
    this.beginNamespace(SoapConstants.ENCODING_NS);
    this.startElement( SoapConstants.ARRAY_TAG);
    // arrayType is written verbatim, for example "xsd:int[2,3]", which SoapReader splits at the
    // last '['.
    this.xmlWriter.writeAttribute(SoapConstants.ENCODING_NS, SoapConstants.ARRAY_TYPE_ATTR, arrayType);
  }

  /**
   * writeType
   *
   * @param type String
   */
  public void writeType(String type) {
    this.xmlWriter.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", SoapConstants.TYPE_ATTR, type);
  }

  /**
   * writeAttribute
   *
   * @param ns String
   * @param name String
   */
  public void writeAttribute(String ns, String name) {
    // The attribute name is always type; the second argument becomes its value in namespace ns.
    this.xmlWriter.writeAttribute(ns, SoapConstants.TYPE_ATTR, name);
  }

  /**
   * writeArrayType
   *
   * @param arrayType String
   */
  public void writeArrayType(String arrayType) {
    this.xmlWriter.writeAttribute(SoapConstants.ENCODING_NS, SoapConstants.ARRAY_TYPE_ATTR, arrayType);
  }

  /**
   * writeNullType
   */
  public void writeNullType() {
    // Marks a null value with type xsd:ur-type plus null="1"; SoapReader only checks that null is
    // present.
    this.xmlWriter.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", SoapConstants.TYPE_ATTR, "xsd:ur-type");
    this.xmlWriter.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", SoapConstants.NULL_VALUE, "1");
  }

  /**
   * writeNull
   */
  public void writeNull() {
    this.xmlWriter.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", SoapConstants.NULL_VALUE, "1");
  }

  /**
   * writeIdRef
   *
   * @param refId int
   */
  public void writeIdRef(int refId) {
    // With refId 3 this writes id="ref-3" with no namespace, which matches SoapReader's
    // unqualified-attribute branch.
    this.xmlWriter.writeAttribute(null, SoapConstants.ID_ATTR, SoapConstants.REF_PREFIX + String.valueOf(refId));
  }

  /**
   * writeHrefRef
   *
   * @param refId int
   */
  public void writeHrefRef(int refId) {
    // With refId 3 this writes href="#ref-3", which SoapReader turns back into 3.
    this.xmlWriter.writeAttribute(null, SoapConstants.HREF_ATTR, SoapConstants.HREF_REF_PREFIX + String.valueOf(refId));
  }

  public void writeRoot(int n) {
	  // Written in the encoding namespace; SoapReader accepts root there and ignores it.
	  this.xmlWriter.writeAttribute(SoapConstants.ENCODING_NS, SoapConstants.ROOT_ATTR, String.valueOf(n));
  }
  /**
   * endElement
   */
  public void endElement() {
    this.xmlWriter.closeStartTag();
  }

  /**
   * writeTo
   *
   * @param out DataOutputStream
   * @throws IOException
   */
  public void writeTo(DataOutputStream out) throws IOException {
    this.xmlWriter.writeTo(out);
  }

  /**
   * The Empty variants skip beginContent and endContent, while writeEnvelope, writeHeader and
   * writeBody mark children and content before closing the start tag.
   */
  public void writeEmptyEnvelope() {
    this.beginNamespace(SoapConstants.ENVELOPE_NS);
    this.startElement(SoapConstants.ENVELOPE_TAG);
    this.endElement();
  }

  public void writeEnvelope() {
    this.beginNamespace(SoapConstants.ENVELOPE_NS);
    this.startElement(SoapConstants.ENVELOPE_TAG);
    this.beginContent();
    this.endContent();
    this.endElement();
  }

  public void writeEmptyHeader() {
    this.beginNamespace(SoapConstants.ENVELOPE_NS);
    this.startElement(SoapConstants.HEADER_TAG);
    this.endElement();
  }

  public void writeHeader() {
    this.beginNamespace(SoapConstants.ENVELOPE_NS);
    this.startElement(SoapConstants.HEADER_TAG);
    this.beginContent();
    this.endContent();
    this.endElement();
  }

  public void writeEmptyBody() {
    this.beginNamespace(SoapConstants.ENVELOPE_NS);
    this.startElement(SoapConstants.BODY_TAG);
    this.endElement();
  }

  public void writeBody() {
    this.beginNamespace(SoapConstants.ENVELOPE_NS);
    this.startElement(SoapConstants.BODY_TAG);
    this.beginContent();
    this.endContent();
    this.endElement();
  }

  public void flush() {
    // Delegates to XmlWriter.insertNamespaceDeclarations.
    this.xmlWriter.insertNamespaceDeclarations();
  }

  public int getLength() {
    // Reports the length that the XmlWriter holds.
    return this.xmlWriter.getLength();
  }

}
