package com.dorrotor.janet.janetor;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class AboutDialog extends JDialog implements ActionListener {
  JButton okButton = new JButton();
  JLabel iconLabel = new JLabel();
  JLabel headingLabel = new JLabel();
  JLabel versionLabel = new JLabel();
  JLabel copyrightLabel = new JLabel();
  JLabel licenseLabel = new JLabel();
  JPanel contentPanel = new JPanel();
  JPanel centerPanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JPanel textPanel = new JPanel();
  JPanel infoPanel = new JPanel();
  BorderLayout outerLayout = new BorderLayout();
  BorderLayout centerLayout = new BorderLayout();
  FlowLayout flowLayout = new FlowLayout();
  GridLayout gridLayout = new GridLayout();
  /**
   * These four lookups run during field initialization, before the constructor body, so
   * JanetorApp.resources must already be loaded when the dialog is created.
   */
  String headingText = JanetorApp.resources.getString(decode(""));
  String productText = JanetorApp.resources.getString(decode(""));
  String copyrightText = JanetorApp.resources.getString(decode(""));
  String licenseText = JanetorApp.resources.getString(decode(""));

  /** Creates a new modeless About dialog. */
  public AboutDialog(Frame owner) {
    super(owner);
    // Enabling the mask lets processWindowEvent receive WINDOW_CLOSING even though no
    // WindowListener is registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    // Initialize
    try {
      // A failure while building components is only printed, so the dialog is still packed and
      // returned, possibly missing parts.
      initComponents();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    // pack sizes the window from the preferred sizes of the components, so it has to follow
    // initComponents.
    pack();
  }

  /** Initialize components of the dialog. */
  private void initComponents() throws Exception {
    // Set title and icon
    iconLabel.setIcon(new ImageIcon((iconLoaderClass == null ? (iconLoaderClass = loadClass(decode(""))) : iconLoaderClass).getResource(decode(""))));
    setTitle(JanetorApp.resources.getString(decode("")));
    setResizable(false);

    // Initialize layout
    contentPanel.setLayout(outerLayout);
    centerPanel.setLayout(centerLayout);
    buttonPanel.setLayout(flowLayout);
    // textPanel and buttonPanel share the same FlowLayout instance.
    textPanel.setLayout(flowLayout);
    textPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    // Four rows of one column, matching the four labels added to infoPanel below.
    gridLayout.setRows(4);
    gridLayout.setColumns(1);

    // Labels
    headingLabel.setText(headingText);
    versionLabel.setText(productText + " " + JanetorApp.getVersion());
    copyrightLabel.setText(copyrightText);
    licenseLabel.setText(licenseText);

    infoPanel.setLayout(gridLayout);
    infoPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

    // Buttons
    okButton.setText(JanetorApp.resources.getString(decode("")));
    okButton.addActionListener(this);

    textPanel.add(iconLabel, null);

    // centerPanel and contentPanel use BorderLayout, so the decoded strings passed to add act as
    // region constraints for the child panels.
    centerPanel.add(textPanel, decode(""));


    // Add to window
    getContentPane().add(contentPanel, null);
    infoPanel.add(headingLabel, null);
    infoPanel.add(versionLabel, null);
    infoPanel.add(copyrightLabel, null);
    infoPanel.add(licenseLabel, null);
    centerPanel.add(infoPanel, decode(""));
    buttonPanel.add(okButton, null);
    contentPanel.add(buttonPanel, decode(""));
    contentPanel.add(centerPanel, decode(""));
  }

  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == (e.WINDOW_CLOSING)) {
      closeDialog();
    }
    // The superclass still receives every event after closeDialog, so registered window listeners
    // run as usual.
    super.processWindowEvent(e);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      closeDialog();
    }
  }

  private void closeDialog() {
    dispose();
  }

  /**
   * Wraps the checked ClassNotFoundException in NoClassDefFoundError, so a missing class surfaces
   * as an Error that callers need not declare.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Filled on first use by the icon lookup in initComponents; because it is static, every later
   * dialog reuses the loaded class.
   */
  static Class iconLoaderClass;

  // Decodes an encoded string literal by XOR with a repeating five-value key
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    int length = chars.length;
    int index = 0;
    while (index < length) {
      int key;
      // The key cycles with index mod 5, for example index 7 gives 7 % 5 = 2 and key 28, and index
      // 5 wraps back to 42. XOR with the same key twice restores a char, so this routine both
      // encodes and decodes.
      switch (index % 5) {
        case 0:
          key = 42;
          break;
        case 1:
          key = 5;
          break;
        case 2:
          key = 28;
          break;
        case 3:
          key = 112;
          break;
        default:
          key = 23;
          break;
      }
      // toCharArray returns a new array, so the argument string itself is left unchanged.
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }

}
