package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;
import com.dorrotor.util.xml.XmlException;
import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class LicenseConfig extends SettingsNode {
  private static final String DEFAULT_LICENSEE = "";
  /**
   * This default is shared by every instance, so edits made through the returned object are seen
   * by all LicenseConfigs without a janet child.
   */
  public static final JanetLicenseConfig DEFAULT_JANET_LICENSE_CONFIG = new JanetLicenseConfig();
  
  public LicenseConfig() {
    super("Dorrotor-License");
  }
  
  public void setLicensee(String licensee) {
    children.put("licensee",licensee);
  }
  
  public String getLicensee() {
      return getValue("licensee",DEFAULT_LICENSEE);
  }

  /**
   * There is no setter, so serial only comes from a read file or stream.
   */
  public String getSerial() {
      return getValue("serial","");
  }

  public void setJanetLicenseConfig(JanetLicenseConfig c) {
    children.put("janet",c);
  }
  
  public JanetLicenseConfig getJanetLicenseConfig() {
    JanetLicenseConfig c = (JanetLicenseConfig) getChildOr("janet",DEFAULT_JANET_LICENSE_CONFIG);
    return c;
  }
  
  /**
   * The child table is replaced before reading, so a failed read leaves this node empty rather
   * than holding the old settings.
   */
  public void readFromFile(String filename) throws IOException,XmlException {
    // force all settings under us to be removed
    children = new Hashtable();
    // force all settings under us to be read in
    FileReader filereader = new FileReader(filename);
    XmlReader reader = new XmlReader(new BufferedReader(filereader));
    reader.readHeader();
    this.readChildren(reader);
    // The reader is not closed if reading throws.
    filereader.close();
  }
  
   /**
    * The stream is closed by this method and only on success.
    */
   public void readFromStream(InputStream s) throws IOException,XmlException {
    // force all settings under us to be removed
    children = new Hashtable();
    // force all settings under us to be read in
    XmlReader reader = new XmlReader(new BufferedReader(new InputStreamReader(s)));
    reader.readHeader();
    this.readChildren(reader);
    s.close();
  }
  
  /**
   * The element tree is built in memory before the output file is opened, so an error while
   * building leaves any existing file untouched.
   */
  public void writeToFile(String filename) throws IOException,XmlException{
	  // use a fresh xml writer
    XmlWriter writer = new XmlWriter(new Hashtable());
    this.writeElement(writer);
    FileOutputStream out = new FileOutputStream(filename);
    // make our elements be written out
    writer.writeTo(new DataOutputStream(out));
    // The stream is not closed if writing throws.
    out.close();
    
  }
  
}
