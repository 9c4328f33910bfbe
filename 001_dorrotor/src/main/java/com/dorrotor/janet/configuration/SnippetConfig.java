/*
 * Serves as the root node of a snippet document, holding a licensee string and an optional
 * InstalledProductsMap, and loads or saves the whole tree as XML. The installed-products methods
 * follow the same lazy pattern as JanetLicenseConfig: the map is created on the first put, and a
 * missing map yields null. Reading replaces children with a new table before parsing, so loaded
 * values never merge with earlier ones. Writing builds the whole tree in memory before the output
 * file is opened.
 */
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

public class SnippetConfig extends SettingsNode {
  private static final String DEFAULT_LICENSEE = "";
  public static final JanetLicenseConfig DEFAULT_JANET_LICENSE_CONFIG = new JanetLicenseConfig();
  
  public SnippetConfig() {
    super("snippet");
  }
  
  public void setLicensee(String licensee) {
    children.put("licensee",licensee);
  }
  
  public String getLicensee() {
      return getValue("licensee",DEFAULT_LICENSEE);
  }
  
  public InstalledProductsMap getInstalledProductsMap() {
    InstalledProductsMap map =
        (InstalledProductsMap) getChildOr("installed_products",
        (InstalledProductsMap)null);
    return map;
  }
  
  public void setInstalledProductsMap(InstalledProductsMap map) {
    children.put("installed_products",map);
  }
  
  public void setInstalledProducts(String productName,InstalledProductsConfig config) {
    InstalledProductsMap map = getInstalledProductsMap();
    if(map == null) {
      map = new InstalledProductsMap();
      setInstalledProductsMap(map);
    }
    map.putInstalledProducts(productName,config);
  }
  
  public InstalledProductsConfig getInstalledProducts(String productName) {
    InstalledProductsMap map = getInstalledProductsMap();
    if(map==null)
      return null;
    return map.getInstalledProducts(productName);
  }  
  
  
  public void readFromFile(String filename) throws IOException,XmlException {
    // force all settings under us to be removed
    children = new Hashtable();
    // force all settings under us to be read in
    FileReader filereader = new FileReader(filename);
    XmlReader reader = new XmlReader(new BufferedReader(filereader));
    // readHeader runs before readChildren. FileReader decodes with the platform default charset,
    // so a file written under a different default may read differently.
    reader.readHeader();
    this.readChildren(reader);
    filereader.close();
  }
  
   public void readFromStream(InputStream s) throws IOException,XmlException {
    // force all settings under us to be removed
    children = new Hashtable();
    // force all settings under us to be read in
    XmlReader reader = new XmlReader(new BufferedReader(new InputStreamReader(s)));
    reader.readHeader();
    this.readChildren(reader);
    // The caller's stream is closed here and cannot be reused after this returns.
    s.close();
  }
  
  public void writeToFile(String filename) throws IOException,XmlException{
	  // use a fresh xml writer
    XmlWriter writer = new XmlWriter(new Hashtable());
    this.writeElement(writer);
    // The file is opened only after writeElement has succeeded, so an XmlException while building
    // the tree leaves any existing file unchanged.
    FileOutputStream out = new FileOutputStream(filename);
    // make our elements be written out
    writer.writeTo(new DataOutputStream(out));
    out.close();
    
  }
}
