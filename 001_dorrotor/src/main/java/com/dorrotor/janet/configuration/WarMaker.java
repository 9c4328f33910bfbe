/*
 * Writes a web application archive to the output path taken from JanetWarParams. Its entries are
 * the directory entries, a generated web.xml, a configuration file at a fixed path under
 * WEB-INF/classes, the runtime JAR, and an optional user JAR under WEB-INF/lib. The zip stream
 * lives in a field that write opens and closes, and each private helper writes its entry into it.
 * The helpers therefore only work during a write call, and one instance cannot run two writes at
 * once.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WarMaker {
  private final static int BUFFER_SIZE = 65536;
  private ZipOutputStream zipStream = null;

  public WarMaker() { }

  public void write(JanetWarParams params) throws IOException {
    FileOutputStream fos = new FileOutputStream(params.outputPath);
    zipStream = new ZipOutputStream(fos);

    // directories
    zipStream.putNextEntry(new ZipEntry("WEB-INF/"));
    zipStream.closeEntry();

    zipStream.putNextEntry(new ZipEntry("WEB-INF/classes/"));
    zipStream.closeEntry();

    zipStream.putNextEntry(new ZipEntry("WEB-INF/classes/com/"));
    zipStream.closeEntry();

    zipStream.putNextEntry(new ZipEntry("WEB-INF/classes/com/dorrotor/"));
    zipStream.closeEntry();

    zipStream.putNextEntry(new ZipEntry("WEB-INF/classes/com/dorrotor/janet/"));
    zipStream.closeEntry();

    zipStream.putNextEntry(new ZipEntry("WEB-INF/lib/"));
    zipStream.closeEntry();

    // These are the actual files that are supposed to go in.
    addDeploymentDescriptor(params);
    addConfigFile("WEB-INF/classes/com/dorrotor/janet/janet.xml", params.janetConfigPath);
    addJAR(params.janetLibPath);

    // A null or empty user path skips the second JAR. If its file name equals the runtime JAR's,
    // both map to the same WEB-INF/lib entry, and ZipOutputStream rejects the second with a
    // ZipException.
    if(params.userLibPath != null && params.userLibPath.length() > 0) {
      addJAR(params.userLibPath);
    }

    // Closing writes the zip central directory and closes the file stream; the archive cannot be
    // read as a zip without it.
    zipStream.close();

    if(CommonConfig.flowFlag) {
      SettingsNode.toggled = !SettingsNode.toggled;
    }
  }

  private void addConfigFile(String archivePath, String filePath) throws IOException {
    addFile(archivePath, filePath);
  }

  private void addDeploymentDescriptor(JanetWarParams params) throws IOException {
    ZipEntry e = new ZipEntry("WEB-INF/web.xml");

    // write deployment descriptor file
    String ejbRefText = makeEjbRefsText(params.ejbRefs);
    String urlPattern = null;
    String dtd = null;

    if(params.use22Descriptor) {
      dtd = "<!DOCTYPE web-app\r\n" +
            "  PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN\"\r\n" +
            "  \"http://java.sun.com/j2ee/dtds/web-app_2_2.dtd\">\r\n";

      urlPattern = "    <url-pattern>/</url-pattern>\r\n";
    }
    else {
      dtd = "<!DOCTYPE web-app\r\n" +
            "  PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\"\r\n" +
            "  \"http://java.sun.com/dtd/web-app_2_3.dtd\">\r\n";

      urlPattern = "    <url-pattern>/*</url-pattern>\r\n";
    }

    // Lines end in CRLF, and getBytes uses the platform default charset. With no EJB references,
    // ejbRefText is empty and session-config is followed directly by the closing web-app tag.
    byte[] bytes = (
        dtd +
        "<web-app>\r\n" +
        "  <display-name>" + params.displayName + "</display-name>\r\n" +
        "  <description>\r\n" +
        "    This web application archive file was generated\r\n" +
        "    automatically by J-Integra for .NET, the Java/.NET bridging\r\n" +
        "    solution from Dorrotor Software Inc.\r\n" +
        "  </description>\r\n" +
        "  <servlet>\r\n" +
        "    <servlet-name>JanetServlet</servlet-name>\r\n" +
        "    <description>\r\n" +
        "      This servlet hosts the J-Integra for .NET runtime.\r\n" +
        "    </description>\r\n" +
        "    <servlet-class>com.dorrotor.janet.JanetServlet</servlet-class>\r\n" +
        "  </servlet>\r\n" +
        "  <servlet-mapping>\r\n" +
        "    <servlet-name>JanetServlet</servlet-name>\r\n"+
        urlPattern +
        "  </servlet-mapping>\r\n" +
        "  <session-config>\r\n" +
        "    <session-timeout>30</session-timeout>  <!-- 30 minutes -->\r\n" +
        "  </session-config>\r\n" +
        ejbRefText +
        "</web-app>\r\n").getBytes();

    zipStream.putNextEntry(e);
    zipStream.write(bytes, 0, bytes.length);
    zipStream.closeEntry();
  }

  private String makeEjbRefsText(List ejbRefs) {
    StringBuffer sb = new StringBuffer();

    if(ejbRefs == null) {
      return(sb.toString());
    }

    for(Iterator iter = ejbRefs.iterator(); iter.hasNext(); ) {
      // Each element must be a JanetWarEjbRef or the cast throws ClassCastException. Each one
      // becomes one ejb-ref block of name, type, home and remote, in list order.
      JanetWarEjbRef ref = (JanetWarEjbRef) iter.next();
      sb.append("  <ejb-ref>\r\n");
      sb.append("    <ejb-ref-name>" + ref.ejbName + "</ejb-ref-name>\r\n");
      sb.append("    <ejb-ref-type>" + ref.ejbType + "</ejb-ref-type>\r\n");
      sb.append("    <home>" + ref.ejbHome + "</home>\r\n");
      sb.append("    <remote>" + ref.ejbRemote + "</remote>\r\n");
      sb.append("  </ejb-ref>\r\n");
    }
    return(sb.toString());
  }


  private void addJAR(String filePath) throws IOException {
    // Only the base name is kept, so a path such as libs/x.jar becomes the entry
    // WEB-INF/lib/x.jar.
    File uf = new File(filePath);
    String basename = uf.getName();
    addFile("WEB-INF/lib/" + basename, filePath);
  }

  private void addFile(String entryName, String filePath) throws IOException {
    byte[] buffer = new byte[BUFFER_SIZE];
    int count = 0;
    int size  = 0;
    FileInputStream fis = new FileInputStream(filePath);
    ZipEntry e = new ZipEntry(entryName);

    zipStream.putNextEntry(e);

    // Copies in 64 KiB chunks until read returns -1 at end of file; an empty source file gives a
    // zero-length entry.
    do {
      count = fis.read(buffer);
      if(count > 0) {
        zipStream.write(buffer, 0, count);
        size += count;
      }
    } while(count > 0);

    fis.close();
    zipStream.closeEntry();
  }
}
