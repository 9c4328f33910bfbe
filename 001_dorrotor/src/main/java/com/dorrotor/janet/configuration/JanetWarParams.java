package com.dorrotor.janet.configuration;

import java.io.File;
import java.util.ArrayList;

public class JanetWarParams {

  /**
   * Constructor
   * @param janetConfigPath the jnclient.config path to use in the generated .war
   */
  public JanetWarParams(String janetConfigPath) {
    //try to auto-fill the janet lib path
    File f = new File("janet.jar");
    // Tries janet.jar in the working directory first, then lib/janet.jar; if neither exists
    // janetLibPath stays "".
    if(!f.exists())
      f= new File("lib"+File.separator+"janet.jar");

    if(f.exists())
      janetLibPath = f.getPath();

    this.janetConfigPath = janetConfigPath;
  }

  /**
   * Adds the specified EJB to list of imported EJBs
   * @param ref EJB to import
   */
  public void addEjbRef(JanetWarEjbRef ref) {
    // Refs are keyed by ejbName, so adding one with an existing name replaces the old entry and
    // moves it to the end.
    removeEjbRef(ref);  //remove old one if it's there
    ejbRefs.add(ref);
  }

  /**
   * Removes EJB from the list of imported EJBs
   * @param ref EJB to remove
   */
  public void removeEjbRef(JanetWarEjbRef ref) {
    // Only the first match is removed; the list never holds two refs with the same name when every
    // add goes through addEjbRef.
    for(int i = 0; i< ejbRefs.size(); i++) {
      JanetWarEjbRef oldRef = (JanetWarEjbRef) ejbRefs.get(i);
      // A null ejbName on a stored ref throws NullPointerException here.
      if(oldRef.ejbName.equals(ref.ejbName)) {
        ejbRefs.remove(i);
        return;
      }
    }
  }

  /**
   * The JANET library that gets used in the generated .war
   */
  public String janetLibPath = "";
  /**
   * User library that gets used in the generated .war
   */
  public String userLibPath = "";
  /**
   * Display name of the servlet
   */
  public String displayName = "J-Integra for .NET Servlet";
  /**
   * The path to the Janet configuration file to use
   */
  public String janetConfigPath = "";
  /**
   * path to the .war file that gets generated
   */
  public String outputPath = "janet.war";
  /**
   * EJBs to list as imported in the .war file
   */
  public ArrayList ejbRefs = new ArrayList();
  /**
   * Whether to generate a 2.2 descriptor
   */
  public boolean use22Descriptor = false;
}
