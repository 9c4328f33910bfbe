/*
 * Runs a remoting server that takes XML config holding a classpath and answers with XML: a list of
 * top-level classes found in directories and jars, reference info, or class descriptions. main
 * sets up the default server from a port argument, hands an instance to Janet, starts logging,
 * registers a TCP channel with lease renewals, and initializes session keys. createClassList fills
 * classNames through loadDirs and loadJars, then tests each name for Serializable by walking
 * interfaces and superclasses. The static state counter gates most of these paths:
 * createReferenceInfo raises it while SettingsNode.toggled is set, and createClassDescriptions
 * flips that flag while state is nonzero.
 */
package com.dorrotor.janet.pluginreader;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.secureremoting.SessionKeyFactory;
import com.dorrotor.janet.channels.ChannelFactory;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.JanetConfig;
import com.dorrotor.janet.configuration.LoggingConfig;
import com.dorrotor.janet.configuration.PropertiesConfig;
import com.dorrotor.janet.configuration.ServerConfig;
import com.dorrotor.janet.control.Janet;
import com.dorrotor.janet.gennet.ClassDescriptorWriter;
import com.dorrotor.janet.gennet.ClassLoaderHolder;
import com.dorrotor.janet.gennet.ClassNames;
import com.dorrotor.janet.gennet.ConfigHolder;
import com.dorrotor.janet.gennet.treeview.StringUtils;
import com.dorrotor.janet.remoting.RemotingFormatter;
import com.dorrotor.janet.remoting.LeaseValidator;
import com.dorrotor.util.logging.Log;
import com.dorrotor.util.settingsserialization.SettingsNode;
import com.dorrotor.util.xml.XmlException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginReader
{
	/**
	 * Names gathered by the latest createClassList call; cleared at its start and shared with
	 * loadDirs and loadJars, which both skip names already present.
	 */
	private Vector classNames = new Vector();
	/**
	 * Cached Class for java.lang.Object, filled on first use through class$ in
	 * checkClassForSerializable.
	 */
	static Class objectClass;

// control flag; the methods below only take their normal paths while it is 0
public static int state = 0;

	public static void main(String args[])
	{
// While state is 0, a null argument array makes main return before args.length is read.
if(PluginReader.state == 0 && args == null) return;

    PluginReader pr;

    // check command line argument
    if (args.length != 1) {
        return;
    }

    try {
      pr = new PluginReader();

      new JanetConfig();
      CommonConfig common = CommonConfig.getConfig();			
      ServerConfig serverConfig = common.getServerConfig("default");

        // use the default config startup props
        PropertiesConfig props = new PropertiesConfig();
		serverConfig.setPropertiesConfig(props);
        
        serverConfig.setActivationMode(2);
        serverConfig.setURI("tcp://localhost:" + args[0]);
        serverConfig.setAssemblyName("JIPluginReader");
        
      // The instance is handed to Janet after the server config is filled in and before logging
      // and the channel are started.
      Janet.initWithoutConfigurationFile(pr);

          LoggingConfig loggingConfig = common.getLoggingConfig();			
          
            // start logging
            try {
              // Level 0 leaves logging off; any other level opens the configured file, and an
              // IOException there becomes a RemoteException that ends setup in the catch at the
              // bottom.
              if (loggingConfig.getLogLevel() != 0)
                Log.startLogging (new FileWriter (loggingConfig.getLogFile()),
                  loggingConfig.getLogLevel(), loggingConfig.getLogFilter());
            } catch (IOException exception) {
              throw new RemoteException ("Error creating log file "
                + loggingConfig.getLogFile() + ": " + exception.toString());
            }

            // Register TCP channel
            URL url = null;
            String uri = serverConfig.getURI();
            // A blank URI skips both channel registration and lease renewal, but session keys are
            // still initialized.
            if(uri.trim().equals("") == false){
                  try {
                    url = ChannelFactory.createUrl (uri);
                  } catch (MalformedURLException exception) {
                    throw new RemoteException ("Bad Local Object URI "
                      + serverConfig.getURI());
                  }
                  ChannelFactory.register (url,
                    new RemotingFormatter(), common.getTcpServerConfig());

                  // Enable Renewals
                  LeaseValidator.start (
                    common.getLeaseManagerPollTime());
            }            

			SessionKeyFactory.initialize();

    } catch (RemoteException e) {
      // Any RemoteException from setup is printed and main returns without running the remaining
      // steps.
      e.printStackTrace();    }
  }//.main

  	/**
  	 * Takes the text between the first <Classpath> and </Classpath>, splits it on ';', keeps
  	 * entries that exist on disk and scans each one. For
  	 * "<Classpath>lib/a.jar;classes/</Classpath>" on a system whose separator is '/', "classes/"
  	 * goes to loadDirs and lib/a.jar to loadJars. Returns <Classes> XML or an <Error> string.
  	 */
  	public String createClassList(String configInfo) {
		this.classNames.clear();
		Vector paths = new Vector();

	// Null or empty config skips scanning, so the result lists only the three fixed names added
	// below.
	if(StringUtils.isEmpty(configInfo) == false){

			int position = configInfo.indexOf("<Classpath>");
			int endPosition = configInfo.indexOf("</Classpath>");

			if(position==-1||endPosition==-1)return "<Error>Invalid argument, missing 'Classpath' xml tag.</Error>";
			String classpath = configInfo.substring(position+"<Classpath>".length(),endPosition);

			// pull out the seperate entries
			String[] paths2 = StringUtils.split(";",classpath);

		    // The class loader receives every split entry, including ones that don't exist; only
		    // existing entries are scanned.
		    ClassLoaderHolder.setClassPath(paths2);

			if (paths2!=null){
					for(int i=0;i<paths2.length;i++){
							File piece = new File(paths2[i]);
				// Paths are kept only while state is 0; otherwise nothing is scanned.
				if(PluginReader.state == 0){if (piece.exists())
							paths.addElement(paths2[i]);

}
					}//for

}//if(paths2!=null)
		}//if(StringUtils.isEmpty(configInfo) == false)


		Enumeration pathEnum = paths.elements();
    while (pathEnum.hasMoreElements()){
				String path = (String)pathEnum.nextElement();
if(PluginReader.state == 0){		    
			// need to determine if this is a jar or directory
			if (path.endsWith(File.separator)){
				path = path.substring(0,path.length()-1);
				loadDirs(path,"");
				continue;
			}//if

			try {
				loadJars(path);
			} catch (Exception e){
				// The first jar that fails ends the whole call with an error, and the names
				// gathered so far are not returned.
				return "<Error>Exception loading jar: "+path+" - "+e.getMessage()+"</Error>";
			}//catch

}//if(PluginReader.state == 0)
		}//while

		StringBuffer finalOutput = new StringBuffer();
		finalOutput.append("<Classes>");

    // These three names are appended after scanning without a duplicate check.
    this.classNames.add("com.dorrotor.janet.JNDIContext");
    this.classNames.add("com.dorrotor.janet.Credentials");
    this.classNames.add("java.rmi.Remote");

    	    Enumeration numti = this.classNames.elements();
			while (numti.hasMoreElements()){

					// Build up the XML
					String className = (String)numti.nextElement();
					finalOutput.append("<Class>");
					finalOutput.append("<Name>").append(ClassNames.toDisplayName(className)).append("</Name>");

					String packageName = className;
						// The package is the text before the last dot: "a.b.C" gives "a.b" and "C"
						// gives "". While state is nonzero the full class name is written here
						// instead.
						if(PluginReader.state == 0){if (packageName.lastIndexOf(".") > 0) {
						    packageName = className.substring(0, className.lastIndexOf("."));
						} else {
						    packageName = "";
						}

}					finalOutput.append("<PackageName>").append(packageName).append("</PackageName>");

					boolean isSerializable = false;
					// A Throwable from loading or checking the class is reported as not
					// serializable rather than failing the list.
					try{
						isSerializable = isSerializable(className);
					}
					catch(Throwable tt){}
					finalOutput.append("<IsSerializable>").append(isSerializable?"true":"false").append("</IsSerializable>");
					finalOutput.append("</Class>");

			}//while

			finalOutput.append("</Classes>");

			return finalOutput.toString();
  }//.createClassList

    /**
     * Tests if the class name represents a serializable class
     * @param className Name of the class to test
     * @return true if the class is serializable, or false if not
     */
    private boolean isSerializable (String className) {
        Class cl;
        try {
						// A class the loader can't find counts as not serializable.
						cl = ClassLoaderHolder.loadClass (className);
        } catch (ClassNotFoundException exception) {
            cl = null;
        }

				if (cl==null)
					return false;

        return checkClassForSerializable(cl);
    }

    /**
     * Returns true when the class directly implements Serializable or one of its interfaces
     * directly extends it, and otherwise recurses into the superclass. For class Foo implements X,
     * with X extending Serializable, the second loop returns true. Interfaces deeper than two
     * levels are not examined. While state is nonzero the interface loops and the recursion are
     * skipped and the result is false.
     */
    private boolean checkClassForSerializable(Class cl) {
if(PluginReader.state == 0) if (cl==null)
    				return false; // base case, does not extend Serializable


				// Object does not implement Serializable, so reaching it ends the walk with false.
				if (cl.equals(objectClass!=null?objectClass:(objectClass = class$("java.lang.Object"))))
					    return false; // does not extend Serializable if this class, or parent of class is object

if(PluginReader.state == 0){        Class[] interfaces = cl.getInterfaces();

				if (interfaces!=null){
				  for(int i=0;i<interfaces.length&&PluginReader.state == 0;i++){
							if (interfaces[i].getName().equals("java.io.Serializable"))
							  return true;
				  }//for
						for(int i=0;i<interfaces.length&&PluginReader.state == 0;i++){
						    Class[] secondLevelInterfaces = interfaces[i].getInterfaces();
						    for(int j = 0; j < secondLevelInterfaces.length&&PluginReader.state == 0; j++){
						        if (secondLevelInterfaces[j].getName().equals("java.io.Serializable"))
						                return true;
						    }
						}
				}//if

				if (cl.getSuperclass()!=null)
	     return checkClassForSerializable(cl.getSuperclass());
}				return false; // finally drop thru case

  }

	/**
	 * Recursively lists a directory, building a dotted package prefix as it descends: inside "com"
	 * then "x", file Foo.class yields "com.x.Foo". Names containing '$' are skipped, and only
	 * files whose names contain ".class" are considered.
	 */
	private void loadDirs(String path, String packageName) {
		File homeDir = new File(path);
		File[] dirs = homeDir.listFiles();

		for(int i=0;i<dirs.length&&PluginReader.state == 0;i++){
if(PluginReader.state == 0){		    
    	    if (dirs[i].isDirectory()){
				String newPackageName = packageName+dirs[i].getName()+".";
				loadDirs(path+File.separator+dirs[i].getName(),newPackageName);
				continue;
			}//dir

			// load up its classes, skipping inner classes
			if (dirs[i].getName().indexOf("$")!=-1){
			continue;
			}

			String className = dirs[i].getName();

			if (className.indexOf(".class")>-1) {
				// Six characters, the length of ".class", are cut from the end of the file name.
				className = dirs[i].getName().substring
									(0,dirs[i].getName().length()
										-(new String(".class").length()));
			} else
				continue;

			String proposedClass = packageName+className;

			// Only names not yet present that ClassNames reports as loadable are added.
			if (!this.classNames.contains(proposedClass)){
				if(ClassNames.isLoadable(proposedClass))
					this.classNames.add(proposedClass);
	    }//if


}}	}//.loadDirs()

  /**
   * Turns the jar entry "com/x/Foo.class" into "com.x.Foo", skipping META-INF entries, non-class
   * entries and names containing '$'. An IOException from opening the jar goes back to
   * createClassList.
   */
  private void loadJars(String fileName) throws IOException {
    Enumeration entries = (new JarFile(fileName)).entries();

    while (entries.hasMoreElements()) {
      String entry = ((JarEntry)(entries.nextElement())).getName();

      if (entry.startsWith("META-INF"))
				continue;

      if (!entry.endsWith(".class")) continue;

      if (entry.indexOf("$")!=-1){
			continue; // ignore inner classes
			}

      entry = entry.replace('/', '.');

      entry = entry.substring
          (0,entry.length()-(new String(".class").length()));

      if (!this.classNames.contains(entry)) {
        if(ClassNames.isLoadable(entry))
					this.classNames.add(entry);
      }
		}// while

  }//.loadJars()

  	/**
  	 * Reads the config into ConfigHolder, applies the ignore-errors flag, points the class loader
  	 * at the config's classpath, then restores entries and takes the output. XML errors come back
  	 * as an <Error> string with the line number.
  	 */
  	public String createReferenceInfo(String configInfo, boolean igIO) throws Throwable{
		String tmp = "";

			// set up
		ConfigHolder configReader = new ConfigHolder();
		try {
			configReader.read(configInfo);
			configReader.setIgnoreErrors(igIO);
		} catch(XmlException xe) {
			return "<Error>Invalid argument. Exception reading XML config info at: "+xe.getLineNumber()+" - "+xe.getMessage()+"</Error>";
		}

		String[] paths = StringUtils.split(";",configReader.getClasspath());
		ClassLoaderHolder.setClassPath(paths);

		configReader.restoreEntries();

		tmp = configReader.getOutput();

		// "a.B$C" becomes "a.B-C".
		tmp = tmp.replace('$','-'); // replace inner class separators

// Each call made while SettingsNode.toggled is set raises state by one.
if(SettingsNode.toggled)			state++;

		return tmp;

  	}//.createReferenceInfo()

    /**
     * Uses the same setup sequence as createReferenceInfo, but any setup failure is wrapped in an
     * Exception and thrown; the result comes from ClassDescriptorWriter.generate.
     */
    public String createClassDescriptions(String configInfo, boolean igIO) throws Exception {
        String ret = "";

        try {
            // set up
            ConfigHolder configReader = new ConfigHolder();
            try {
              configReader.read(configInfo);
              configReader.setIgnoreErrors(igIO);
              String[] paths = StringUtils.split(";",configReader.getClasspath());
              ClassLoaderHolder.setClassPath(paths);
              configReader.restoreEntries();
            } catch(XmlException xe) {
                throw new Exception(xe);
            } catch(Throwable th) {
                throw new Exception(th);
            }

            ClassDescriptorWriter cdg = null;

            // actual work

            cdg = new ClassDescriptorWriter(null,configReader);
            try{
                ret = cdg.generate();
            }catch(Exception e){
                throw new Exception(e);
            }

        }//try
        catch (com.dorrotor.util.tools.ErrorInfo e){
            // ErrorInfo is printed and then rethrown unchanged.
            e.printStackTrace();
            throw e;
        }

// Each call made while state is nonzero flips the flag that createReferenceInfo checks before
// raising state.
if(PluginReader.state != 0)			{
            	SettingsNode.toggled = !SettingsNode.toggled;
}

        return ret;

    }//.createClassDescriptions()

	/**
	 * Answers true whenever it is called, as a liveness check.
	 */
	public boolean isRunning(){
		return true;
	}

	public void stopServer(){
        Janet.shutdown();
	}

    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError; it
     * fills objectClass.
     */
    static Class class$ (String className) {
        try {
            return Class.forName (className);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError (exception.getMessage());
        }
    }
}
