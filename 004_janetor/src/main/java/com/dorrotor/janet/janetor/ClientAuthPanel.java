package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.ClientConfig;
import com.dorrotor.janet.configuration.CommonConfig;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Panel that allows user to enter client authorization info
 * 
 */
public class ClientAuthPanel extends JPanel {

  // references
  private PairList owner = null;
  private ActivationPanel dialog = null;
  private String clientName = null;

  // authorization method drop down box
  private JComboBox authMethodBox = new JComboBox();

  // swing components
  private JLabel userLabel = new JLabel();
  private JLabel passwordLabel = new JLabel();
  private JLabel confirmLabel = new JLabel();
  private JLabel methodLabel = new JLabel();
  private JPanel labelPanel = new JPanel();
  private JPanel fieldPanel = new JPanel();
  private JPanel spacerPanel = new JPanel();
  private JTextField userIdField = new JTextField();
  private JPasswordField passwordField = new JPasswordField();
  private JPasswordField confirmPasswordField = new JPasswordField();

  // grid layout manager instances
  private GridBagLayout mainLayout = new GridBagLayout();
  private GridBagLayout fieldLayout = new GridBagLayout();
  private GridBagLayout labelLayout = new GridBagLayout();

  // borders
  private Border emptyBorder;

  // definitions for gap between text fields and gap between rows
  private static final int FIELD_GAP = 10;
  private static final int LABEL_GAP = 15;

  /**
   * Constuctor
   * 
   * @param dialog
   *          reference to active dialog
   * @param clientName
   *          reference to client name
   */
  public ClientAuthPanel(ActivationPanel dialog, String clientName) {
    this.dialog = dialog;
    this.clientName = clientName;

    // initialize components
    try {
      initComponents();
    } catch (Exception e) {
      // report exception
      e.printStackTrace();
    }

  }

  /**
   * Method to initialize and align components
   * 
   * @throws Exception
   */
  private void initComponents() throws Exception {
    // set the default border for this panel
    emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    // configure the user label
    userLabel.setText(Messages.messages
        .getString(decode("")));

    // define the userLabel mnemonic
    userLabel.setDisplayedMnemonic(Messages.messages
        .getString(decode("")).charAt(0));

    // define the userIdField accelerator key
    userIdField.setFocusAccelerator(Messages.messages.getString(
        decode("")).charAt(0));

    // configure the userIdField
    userIdField.setToolTipText(Messages.messages
        .getString(decode("")));
    userIdField.addKeyListener(new DwKeyTypedFlagger(this));

    // configure the passwordLabel
    passwordLabel.setText(Messages.messages
        .getString(decode("")));

    // define the passwordLabel mnemonic
    passwordLabel.setDisplayedMnemonic(Messages.messages
        .getString(decode("")).charAt(0));

    // define the passwordField accelerator key
    passwordField.setFocusAccelerator(Messages.messages.getString(
        decode("")).charAt(0));

    // configure the passwordField
    passwordField.setToolTipText(Messages.messages
        .getString(decode("")));
    passwordField.addKeyListener(new DwKeyTypedNotifier(this));

    // configure the confirmLabel
    confirmLabel.setText(Messages.messages
        .getString(decode("")));

    // define the confirmLabel mnemonic
    confirmLabel.setDisplayedMnemonic(Messages.messages
        .getString(decode("")).charAt(0));

    // define the confirmPasswordField accelerator key
    confirmPasswordField.setFocusAccelerator(Messages.messages.getString(
        decode("")).charAt(0));

    // configure confirmPasswordField
    confirmPasswordField.setToolTipText(Messages.messages
        .getString(decode("")));
    confirmPasswordField.addActionListener(new PasswordMatchListener(this));
    confirmPasswordField.addKeyListener(new DwKeyTypedUpdater(this));

    // configure the method label
    methodLabel.setText(Messages.messages
        .getString(decode("")));
    methodLabel.setLabelFor(authMethodBox);

    methodLabel.setDisplayedMnemonic(Messages.messages.getString(
        decode("")).charAt(0));

    authMethodBox.addItem(decode(""));
    authMethodBox.addItem(decode(""));
    authMethodBox.addItem(decode(""));
    authMethodBox.addItem(decode(""));
    authMethodBox.setToolTipText(Messages.messages.getString(
        decode("")));
    authMethodBox.addItemListener(new PasswordItemListener(this));

    // configure our panel
    this.setLayout(mainLayout);
    this.setBorder(emptyBorder);
    this.setMinimumSize(new Dimension(320, 290));
    this.setPreferredSize(new Dimension(320, 290));

    labelPanel.setLayout(labelLayout);
    fieldPanel.setLayout(fieldLayout);

    // add all of the labels to the label panel
    labelPanel.add(methodLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(LABEL_GAP, 0, 0, 0), 0, 0));
    labelPanel.add(userLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
            LABEL_GAP, 0, 0, 0), 0, 0));
    labelPanel.add(passwordLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
            LABEL_GAP, 0, 0, 0), 0, 0));
    labelPanel.add(confirmLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
            LABEL_GAP, 0, 0, 0), 0, 0));

    // add all of the text fields to the field panel
    fieldPanel.add(authMethodBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
            FIELD_GAP, 0, 0, 0), 0, 0));
    fieldPanel.add(userIdField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
            FIELD_GAP, 0, 0, 0), 0, 0));
    fieldPanel.add(passwordField,
        new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(FIELD_GAP, 0, 0, 0), 0, 0));
    fieldPanel.add(confirmPasswordField, new GridBagConstraints(0, 3, 1, 1,
        1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(FIELD_GAP, 0, 0, 0), 0, 0));

    // add both panels to this panel
    this.add(labelPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0,
            0), 0, 0));

    this.add(fieldPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0,
            5, 0, 0), 0, 0));

    this.add(spacerPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(5, 0, 0,
            0), 0, 0));

  }

  /**
   * Method to transfer configuration settings from storage to gui
   * 
   * @param config
   *          the current configuration
   */
  public void loadConfig(CommonConfig config) {
    // get the client settings
    ClientConfig clientConfig = config.getClientConfig(clientName);

    // transfer the authorization settings
    authMethodBox.setSelectedItem(clientConfig.getAuthMethod());
    userIdField.setText(clientConfig.getAuthUserid());
    passwordField.setText(clientConfig.getAuthPassword());
    confirmPasswordField.setText(clientConfig.getAuthPassword());
  }

  /**
   * Method to transfer configuration settings from GUI to storage
   * 
   * @param config
   *          the one and only configuration object
   * @return false when the passwords differ and nothing was saved
   */
  public boolean saveConfig(CommonConfig config) {
    // the password and its confirmation must match
    if (!(new String(passwordField.getPassword()).equals((new String(
        confirmPasswordField.getPassword()))))) {
      dialog.showTrialMessage();
      if (!ConfigPanelBase.sharedFlag) {
        return false;
      }
    }

    // get the client settings
    ClientConfig clientConfig = config.getClientConfig(clientName);

    // transfer the authorization settings
    clientConfig.setAuthUserid(userIdField.getText());
    clientConfig.setAuthPassword(new String(passwordField.getPassword()));
    clientConfig.setAuthMethod((String) authMethodBox.getSelectedItem());

    // set the updated configuration info
    config.setClientConfig(clientName, clientConfig);
    return true;
  }

  static ActivationPanel getDialog(ClientAuthPanel panel) {
    return panel.dialog;
  }

  static JPasswordField getPasswordField(ClientAuthPanel panel) {
    return panel.passwordField;
  }

  static JPasswordField getConfirmPasswordField(ClientAuthPanel panel) {
    return panel.confirmPasswordField;
  }

  /**
   * Reverses the XOR obfuscation of a string constant
   * 
   * @param encoded
   *          the obfuscated string
   * @return the plain string
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    int length = chars.length;
    int i = 0;
    while (i < length) {
      int key;
      switch (i % 5) {
        case 0:
          key = 67;
          break;
        case 1:
          key = 34;
          break;
        case 2:
          key = 97;
          break;
        case 3:
          key = 48;
          break;
        default:
          key = 86;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    return new String(chars);
  }

}
