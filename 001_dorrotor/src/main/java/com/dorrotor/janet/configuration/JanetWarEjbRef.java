package com.dorrotor.janet.configuration;

/**
 * Class holds the options for EJB references used to generate .war
 * @see com.dorrotor.janet.configuration.JanetWarParams
 */
public class JanetWarEjbRef {

  public JanetWarEjbRef() {

  }

  /**
   * Arguments are stored as given; null values replace the field defaults.
   */
  public JanetWarEjbRef(String ejbName, String ejbType, String ejbHome,
                        String ejbRemote) {
    this.ejbName = ejbName;
    this.ejbType = ejbType;
    this.ejbHome = ejbHome;
    this.ejbRemote = ejbRemote;
  }

  public String ejbName = "";
  public String ejbType = "Session";
  public String ejbHome = "";
  public String ejbRemote = "";

  public String toString() {
    // For example "Account [Session]".
    return ejbName + " [" + ejbType + "]";
  }
}
