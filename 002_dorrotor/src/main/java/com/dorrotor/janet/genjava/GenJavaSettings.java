package com.dorrotor.janet.genjava;

import com.dorrotor.util.settingsserialization.SettingsNode;
import com.dorrotor.util.xml.XmlException;
import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Save and load the generate java appliaction settings.
 */
class GenJavaSettings extends SettingsNode {

    /** The key for the name of a settings entry */
    private static final String NAME_KEY      = "";

    /** The key for the settings value */
    private static final String VALUE_KEY     = "";

    /** The key for the settings */
    private static final String SETTINGS_KEY = "";

    /**
     * Constructor for genjava settings.
     */
    public GenJavaSettings() {
        super(decode(""));
    }

    /**
     * Set the location of the Janet server.
     *
     * @param location, the server location
     */
    public void setLocation(String location) {
        setValue(decode(""), location);
    }

    /**
     * Get the location of the Janet server.
     *
     * @return  the location
     */
    public String getLocation() {
        return getValue(decode(""),decode(""));
    }

    /**
     * Set the output file or directory
     *
     * @param output, the output location
     */
    public void setOutput(String output) {
        setValue(decode(""), output);
    }

    /**
     * Get the output file or directory
     *
     * @return the output location
     */
    public String getOutput() {
        return getValue(decode(""), "");
    }

    /**
     * Set the extra data directory location.
     *
     * @param extra the location
     */
    public void setExtra(String extra){
        setValue(decode(""), extra);
    }

    /**
     * Get the extra data directory location.
     *
     * @return the extra data directory location
     */
    public String getExtra() {
        return getValue(decode(""), "");
    }

    /**
     * Load the settings.
     *
     * @param filename  the name of the file to load
     *
     * @throws IOException          thrown if the file cannot be read
     * @throws XmlException         thrown if the file format is wrong
     */
    public void loadFromFile(String filename) throws IOException, XmlException {
        children = new Hashtable();
        FileReader reader = new FileReader(filename);
        XmlReader xmlReader = new XmlReader(new BufferedReader(reader));
        xmlReader.parse();
        readChildren(xmlReader);
        reader.close();
    }

    /**
     * Save the settings to a file.
     *
     * @param filename  the name of the file to save
     *
     * @throws IOException          thrown if the file cannot be written
     * @throws XmlException         thrown if there is an XML marshall error
     */
    public void saveToFile(String filename) throws IOException, XmlException {
        XmlWriter xmlWriter = new XmlWriter(new Hashtable());
        writeElement(xmlWriter);
        FileOutputStream outputStream = new FileOutputStream(filename);
        xmlWriter.writeTo(new DataOutputStream(outputStream));
        outputStream.close();
    }

    /* Decodes an obfuscated string constant. */
    private static final int[] initial = {50,70,33,99,117};
    private static String decode(String in)
    {
     char []s = in.toCharArray();
     int l = s.length;
     for (int x = 0; x < l; x++)
     {
      s[x] = (char)(s[x] ^ initial[x%5]);
     }

     return new String(s);
    }

}
