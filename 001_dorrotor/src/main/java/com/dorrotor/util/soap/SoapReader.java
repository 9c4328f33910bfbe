/*
 * Reads a SOAP document element by element on top of an XmlReader. Each time the cursor moves,
 * parseCurrent recomputes the Envelope, Header, Body and encoding Array flags and decodes the
 * element's attributes into id, href, type, null and array-dimension fields. The constructor
 * parses the first element at once; callers then read the getters and call next to move on, so the
 * getters answer only for the element last parsed. Any attribute outside the recognised namespaces
 * and names raises a SoapException carrying the line number and source.
 */
package com.dorrotor.util.soap;

import com.dorrotor.util.xml.XmlException;
import com.dorrotor.util.xml.XmlReader;

import java.io.BufferedReader;

public class SoapReader {
  private XmlReader xmlReader;
  private boolean header;
  private boolean body;
  private boolean envelope;
  private boolean nil;
  private boolean array;
  private String typeNamespace;
  private String typeName;
  /**
   * Holds the number after the "#ref-" prefix of an href attribute, or UNDEFINED_INDEX (-1) when
   * the element has none.
   */
  private int hrefId = SoapConstants.UNDEFINED_INDEX;
  /**
   * Holds the number after the "ref-" prefix of an id attribute, or UNDEFINED_INDEX (-1) when the
   * element has none.
   */
  private int refId = SoapConstants.UNDEFINED_INDEX;

  /**
   * Sizes from the last arrayType attribute parsed, one entry per comma-separated number.
   */
  private int[] arrayDimensions;
  private boolean singleDimensional;


  /**
   * @param source BufferedReader
   * @throws XmlException
   */
  public SoapReader(BufferedReader source) throws XmlException {
    // Parsing the first element here lets the getters answer for it without a call to next.
    this.xmlReader = new XmlReader(source);
    this.parseCurrent();
  }

  /**
   * @throws XmlException
   */
  private void parseCurrent() throws XmlException {
    boolean nsMatch;

    // Per-element state is cleared first so flags, ids and types from the previous element never
    // carry over. arrayDimensions and singleDimensional are not reset, so they keep the values of
    // the last arrayType seen.
    this.header = false;
    this.body = false;
    this.envelope = false;
    this.array = false;
    this.hrefId = SoapConstants.UNDEFINED_INDEX;
    this.refId = SoapConstants.UNDEFINED_INDEX;
    this.nil = false;
    this.typeNamespace = null;
    this.typeName = null;
    // A flag is set only when both the namespace and the local name match, so a Body element in
    // any other namespace leaves every flag false.
    if (SoapConstants.ENVELOPE_NS.equals(this.xmlReader.getNamespace())) {
      this.header = this.xmlReader.getLocalName().equals(SoapConstants.HEADER_TAG);
      this.body = this.xmlReader.getLocalName().equals(SoapConstants.BODY_TAG);
      this.envelope = this.xmlReader.getLocalName().equals(SoapConstants.ENVELOPE_TAG);
    }
    else if (SoapConstants.ENCODING_NS.equals(this.xmlReader.getNamespace())) {
      this.array = this.xmlReader.getLocalName().equals(SoapConstants.ARRAY_TAG);
    }
    // Each pass handles the attribute the XmlReader currently exposes; the loop ends once advance
    // returns true.
    for (nsMatch = this.xmlReader.advance(); !nsMatch; ) {
      String attrName=this.xmlReader.getAttributeName();
      String attrNs=this.xmlReader.getAttributeNamespace();
      String attrVal=this.xmlReader.getAttributeValue();
      // Among unqualified attributes, only id, href and root are accepted.
      if (attrNs == null) {
        if (attrName.equals(SoapConstants.ID_ATTR)) {
          try {
            // Strips the four characters of "ref-", so "ref-12" gives 12; any failure here, such
            // as a non-numeric rest, is rethrown as a SoapException with the line.
            this.refId = Integer.parseInt(attrVal.substring(SoapConstants.REF_PREFIX.length()));
          }
          catch (Exception e) {
            throw new SoapException("Invalid id value: " + attrVal+" at line: "+this.xmlReader.getLineNumber(),xmlReader.getLineNumber(),xmlReader.getSource());
          }
        }
        else if (attrName.equals(SoapConstants.HREF_ATTR)) {
          try {
            // Strips the five characters of "#ref-", so "#ref-7" gives 7, the form
            // SoapWriter.writeHrefRef produces.
            this.hrefId = Integer.parseInt(attrVal.substring(SoapConstants.HREF_REF_PREFIX.length()));
          }
          catch (Exception e) {
            throw new SoapException("Invalid href value: " + attrVal+" at line: "+this.xmlReader.getLineNumber(),xmlReader.getLineNumber(),xmlReader.getSource());
          }
        }
        else if(attrName.equals(SoapConstants.ROOT_ATTR)) {
        	// root is ignored
        }
        else {
          throw new SoapException("Unknown attribute: " + attrName+" at line: "+this.xmlReader.getLineNumber(),xmlReader.getLineNumber(),xmlReader.getSource());
        }
      }
      else if (SoapConstants.ENCODING_NS.equals(attrNs)) {
        // Encoding attributes
        if (attrName.equals(SoapConstants.ARRAY_TYPE_ATTR)) {
          // Array Type attribute
          final int s = attrVal.lastIndexOf('[');
          final int p  = attrVal.lastIndexOf('[');

          // set when the dimensions hold no comma
          int index = attrVal.indexOf(',');
          if(index < 0)
            singleDimensional = true;
          else
            singleDimensional = false;

          // The text before the last '[' is the qualified element type; for "xsd:int[2,3]" both
          // resolvers receive "xsd:int".
          this.typeNamespace = this.xmlReader.resolveNamespace(attrVal.substring(0, s));

          this.typeName = this.xmlReader.resolveLocalName(attrVal.substring(0, s));

          final int e = attrVal.lastIndexOf(']');
          final String numbers = attrVal.substring(p + 1, e);
          // The dimension count is one more than the comma count, so "2,3" gives 2.
          int numberofdi = 0;
          if(singleDimensional)
            numberofdi = 1;
          else {
            // one dimension more than there are commas
            numberofdi = 1;
            for (String numstring = numbers; (index = numstring.indexOf(',')) >= 0;
                 numstring = numstring.substring(index + 1)) {
              numberofdi++;
            }
          }
          this.arrayDimensions = new int[numberofdi];
          // astart stays 0; in the multi-dimensional case dimstring is cut after each comma, so
          // the next number always starts at index 0.
          int astart = 0;
          String dimstring = attrVal.substring(p + 1, e);
          // Trace for "2,3": z=0 finds the comma at 1, stores 2 and keeps "3"; z=1 finds no comma,
          // takes the whole rest and stores 3, which gives {2,3}.
          for (int z = 0; z < this.arrayDimensions.length; z++) {
            if(singleDimensional)
              index = dimstring.length();
            else
              index = dimstring.indexOf(',');
            if (index < 0) {
              index = dimstring.length();
            }
            String rstring = dimstring.substring(astart, index);
            // A non-numeric size throws NumberFormatException from here rather than a
            // SoapException.
            this.arrayDimensions[z] = Integer.parseInt(rstring);
            if(!singleDimensional) {
              if (index < dimstring.length()) {
                dimstring = dimstring.substring(index + 1);
              }
            }
          }
        }
        else if (attrName.equals(SoapConstants.ROOT_ATTR)) {
        	// root is ignored
        }
        else {
          throw new SoapException("Unknown attribute: " + attrName+" at line: "+this.xmlReader.getLineNumber(),xmlReader.getLineNumber(),xmlReader.getSource());
        }
      }
      else if (SoapConstants.ENVELOPE_NS.equals(attrNs)) {
        if (attrName.equals(SoapConstants.ENCODING_STYLE_ATTR)) {
          // Encoding style attribute
          // skip this.
        }
        else {
          throw new SoapException("Unknown attribute: " + attrName+" at line: "+this.xmlReader.getLineNumber(),xmlReader.getLineNumber(),xmlReader.getSource());
        }
      }
      else if ("http://www.w3.org/2001/XMLSchema-instance".equals(attrNs) || "http://www.w3.org/1999/XMLSchema-instance".equals(attrNs)) {
        if (attrName.equals(SoapConstants.TYPE_ATTR)) {
          // These assignments overwrite anything an arrayType attribute on the same element set,
          // so whichever of the two attributes comes last wins.
          this.typeNamespace=this.xmlReader.resolveNamespace(attrVal);
          this.typeName=this.xmlReader.resolveLocalName(attrVal);
        }
        else if (attrName.equals(SoapConstants.NULL_VALUE)) {
          // The attribute's presence alone sets nil; its value is not examined.
          this.nil = true;
        }
        else {
          throw new SoapException("Unknown attribute: " + attrName+" at line: "+this.xmlReader.getLineNumber(),xmlReader.getLineNumber(),xmlReader.getSource());
        }
      }
      else if ("xmlns".equals(attrNs)) {
        // namespace declarations are skipped
      }
      else {
        throw new SoapException("Unknown attribute: " + attrName+" at line: "+this.xmlReader.getLineNumber(),xmlReader.getLineNumber(),xmlReader.getSource());
      }
      // Runs after every accepted attribute, before the reader is advanced for the next loop test.
      this.xmlReader.finishAttributes();
      nsMatch = this.xmlReader.advance();
    }
  }

  /**
   * @throws XmlException
   */
  public void next() throws XmlException {
    this.xmlReader.next();
    // Reparsing after the move resets the per-element state, so the getters describe the new
    // element.
    this.parseCurrent();
  }

  /**
   * @return String
   */
  public String getName() {
    return this.xmlReader.getLocalName();
  }

  /**
   * @return String
   */
  public String getNamespace() {
    return this.xmlReader.getNamespace();
  }

  /**
   * @return boolean
   */
  public boolean isComplete() {
    return this.xmlReader.isComplete();
  }

  /**
   * @return boolean
   */
  public boolean isEmptyElement() {
    return this.xmlReader.isEmptyElement();
  }

  /**
   * @return boolean
   */
  public boolean isNull() {
    return this.nil;
  }

  /**
   * @return boolean
   */
  public boolean isHeader() {
    return this.header;
  }

  /**
   * @return boolean
   */
  public boolean isBody() {
    return this.body;
  }

  /**
   * @return boolean
   */
  public boolean isEnvelope() {
    return this.envelope;
  }

  /**
   * @return int
   */
  public int getHref() {
    return this.hrefId;
  }

  /**
   * @return int
   */
  public int getId() {
    return this.refId;
  }

  /**
   * @return String
   */
  public String getTypeNamespace() {
    return this.typeNamespace;
  }

  /**
   * @return String
   */
  public String getTypeName() {
    return this.typeName;
  }

  /**
   * @return int
   */
  public int getLineNumber() {
    return this.xmlReader.getLineNumber();
  }

  /**
   * @return String
   */
  public String getTypeUri() {
    // Returns the same field as getTypeNamespace, just as getTypeLocalName returns the same field
    // as getTypeName.
    return typeNamespace;
  }

  /**
   * @return String
   */
  public String getTypeLocalName() {
    return typeName;
  }


  /**
   * @return int[]
   */
  public int[] getArrayDimensions() {
    // Returns the field itself, which may still describe an earlier element's arrayType.
    return arrayDimensions;
  }

  /**
   * @return String
   */
  public String getValue() {
   return this.xmlReader.getText();
  }
  /**
   * @return boolean
   */
  public boolean isArray() {
     return array;
  }

  /**
   * @param s String
   * @return String
   */
  public String resolveNamespace(String s)   {
    return xmlReader.resolveNamespace(s);
  }
  /**
   * @param s String
   * @return String
   */
  public String resolveLocalName(String s) {
    return xmlReader.resolveLocalName(s);
  }


  /**
   * @return boolean
   */
  public boolean isSingleDimensional() {
    // Stays false until an arrayType is parsed, then keeps its last value.
    return singleDimensional;
  }
}
