/*
 * Builds a Swing window with an icon on the left and, on the right, a card area above a row of
 * three command buttons. The three cards are a description with a host list from
 * ToolTalkClient.discoverHosts, a settings page with file and directory fields and browse buttons,
 * and an output text area. The constructor picks a look and feel, sets layouts and sizes, fills
 * the cards through the init methods and then assembles the panels; showWindow later sets button
 * states, packs, sets the icon and centers the window. Button clicks reach the private handlers
 * through small listener classes and the static dispatch methods, and the command handlers forward
 * to GenJavaApp. updateButtons reads the app's page and active state, and showNextCard and
 * showPreviousCard move between cards.
 */
package com.dorrotor.janet.genjava;

import com.dorrotor.janet.tooltalk.ToolTalkClient;
import com.dorrotor.util.settingsserialization.SettingsState;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

/**
 * Main frame window.
 *
 */
public class GenJavaFrame extends JFrame
{

  // buttons

  JButton primaryButton = new JButton();

  /**
   * Starts disabled in initButtons; updateButtons enables it on pages 2 and 3.
   */
  JButton secondaryButton = new JButton();

  /**
   * Made the root pane's default button in the constructor, so Enter triggers it.
   */
  JButton tertiaryButton = new JButton();

  /**
   * Sits beside dirField in row 3 of pathPanel.
   */
  JButton browseDirButton = new JButton();

  /**
   * Sits beside fileField; BrowseFileListener routes its clicks to browseFile, and
   * setFileControlsEnabled turns it on or off.
   */
  JButton browseFileButton = new JButton();

  // list

  JList clientList = new JList();

  /**
   * Scrolls clientList and fills listPanel.
   */
  JScrollPane listScrollPane = new JScrollPane();

  // labels

  private JLabel iconLabel = new JLabel();

  private JLabel infoLabel = new JLabel();

  /**
   * Caption above fileField; setFileControlsEnabled replaces its text.
   */
  private JLabel fileLabel = new JLabel();

  /**
   * Caption above dirField.
   */
  private JLabel dirLabel = new JLabel();

  // file chooser

  private JFileChooser directoryChooser = new JFileChooser();

  // panels

  private JPanel mainPanel = new JPanel();

  /**
   * Holds cardPanel above buttonPanel, with a 300x200 minimum and preferred size.
   */
  private JPanel rightPanel = new JPanel();

  private JPanel buttonPanel = new JPanel();

  /**
   * Uses cardLayout; cards are added in the order description, settings, output, which is the
   * order next and previous step through.
   */
  private JPanel cardPanel = new JPanel();

  /**
   * First card: descriptionArea above listPanel.
   */
  private JPanel descriptionPanel = new JPanel();

  private JPanel listPanel = new JPanel();

  /**
   * Second card: settingsArea above pathPanel.
   */
  private JPanel settingsPanel = new JPanel();

  /**
   * Grid of the path labels, fields and browse buttons.
   */
  private JPanel pathPanel = new JPanel();

  /**
   * Third card, holding the scrolling outputArea.
   */
  private JPanel outputPanel = new JPanel();

  // panel subcomponents

  JScrollPane outputScrollPane = new JScrollPane();

  // text areas

  JTextArea descriptionArea = new JTextArea();

  JTextArea settingsArea = new JTextArea();

  JTextArea outputArea = new JTextArea();

  // text fields

  JTextField extraField = new JTextField();

  /**
   * Starts with app.settings.getOutput(); browseFile overwrites it with the chosen file.
   */
  JTextField fileField = new JTextField();

  /**
   * Starts with app.settings.getExtra(); browseDirectory overwrites it with the chosen directory.
   */
  JTextField dirField = new JTextField();

  // borders

  private Border emptyBorder;

  // layouts

  private CardLayout cardLayout = new CardLayout();

  /**
   * Each panel gets its own layout instance, assigned in the constructor.
   */
  private GridBagLayout mainLayout = new GridBagLayout();

  private GridBagLayout rightLayout = new GridBagLayout();

  private GridBagLayout descriptionLayout = new GridBagLayout();

  private GridBagLayout settingsLayout = new GridBagLayout();

  private GridBagLayout outputLayout = new GridBagLayout();

  private GridBagLayout listLayout = new GridBagLayout();

  private GridBagLayout pathLayout = new GridBagLayout();

  /** Stringtable */
  private ResourceBundle messages = null;

  /**
   * Supplies the saved paths, the current page and the active state, and receives the three
   * command actions.
   */
  private GenJavaApp app = null;

  /** Resource links */
  static Class resourceClass;

  /**
   * Constructor.
   *
   * @param app Main application instance.
   */
  public GenJavaFrame(GenJavaApp app)
  {
    super();
    // Read once here to choose which look-and-feel branch runs.
    boolean modeFlag = GenJavaApp.modeFlag;
    // get the resource bundle
    this.app = app;
    // Every messages.getString call below relies on this bundle being set before the frame is
    // built.
    messages = GenJavaApp.messages;

    // pick the look and feel
    try
    {
      // A system property chosen by a decoded key decides the look and feel: if its value starts
      // with a given prefix one look and feel is set, otherwise another.
      String property = System.getProperty(getResourceId(""));
      if (!modeFlag)
      {
        // If the property is unset, startsWith throws and the catch below keeps the current look
        // and feel.
        if (property.startsWith(getResourceId("")))
        {
          UIManager.setLookAndFeel(getResourceId(""));
          if (modeFlag)
          {
            SettingsState.counter++;
            property = getResourceId("");
            UIManager.setLookAndFeel(property);
          }
        }
        else
        {
          property = getResourceId("");
          UIManager.setLookAndFeel(property);
        }
      }
      else
      {
        // With modeFlag set, the property value itself is used as the look-and-feel class name.
        UIManager.setLookAndFeel(property);
      }
    }
    catch (Exception e)
    {
      // keep the current look and feel
    }

    // set up some borders
    emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    // set title
    setTitle(messages.getString(getResourceId("")));

    // assign layouts
    mainPanel.setLayout(mainLayout);
    rightPanel.setLayout(rightLayout);
    descriptionPanel.setLayout(descriptionLayout);
    settingsPanel.setLayout(settingsLayout);
    outputPanel.setLayout(outputLayout);
    listPanel.setLayout(listLayout);
    pathPanel.setLayout(pathLayout);

    // CardLayout shows one card at a time, and the 5-pixel empty border pads the card area.
    cardPanel.setLayout(cardLayout);
    cardPanel.setBorder(emptyBorder);
    // Minimum and preferred sizes are both set, so pack() in showWindow sizes the main panel to
    // 520x305.
    mainPanel.setMinimumSize(new Dimension(520, 305));
    mainPanel.setPreferredSize(new Dimension(520, 305));
    rightPanel.setMinimumSize(new Dimension(300, 200));
    rightPanel.setPreferredSize(new Dimension(300, 200));

    // The card init calls must keep this order, because the order in which cards are added to
    // cardPanel is the order next and previous walk.
    initButtons();
    initListPanel();
    initSettingsPanel();
    initOutputPanel();

    // add top level panels to main panel
    getContentPane().add(mainPanel, getResourceId(""));
    // The icon takes column 0 with weightx 0.35 and the right panel takes column 1 with 0.65, so
    // extra width splits about 35/65; only the right panel takes extra height (weighty 1.0).
    mainPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0.35, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    mainPanel.add(rightPanel,
      new GridBagConstraints(1, 0, 1, 1, 0.65, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
      0, 0));

    // The card area stretches both ways, while the button row below stretches only horizontally
    // and takes no extra height.
    rightPanel.add(cardPanel,
      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
      0));
    rightPanel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    // set the icon
    iconLabel.setIcon(new ImageIcon((resourceClass == null ? (resourceClass = loadClass(getResourceId("")))
      : resourceClass).getResource(getResourceId(""))));

    // assign the default button
    getRootPane().setDefaultButton(tertiaryButton);
  }

  /**
   * Turns the browse file controls on/off.
   *
   * @param enabled TRUE to enable the controls, FALSE to disable.
   */
  public void setFileControlsEnabled(boolean enabled)
  {

    // Disabling turns the button off and swaps the label text; with modeFlag false the method
    // returns here.
    if (enabled == false)
    {
      browseFileButton.setEnabled(false);

      fileLabel.setText(getResourceId(""));

      if (!GenJavaApp.modeFlag)
      {
        return;
      }
    }

    // The enabling path turns the button on and sets the label text for the enabled state.
    browseFileButton.setEnabled(true);

    fileLabel.setText(getResourceId(""));
  }

  /**
   * Initializes the buttons.
   */
  private void initButtons()
  {

    // set up listeners and labels for the buttons

    // browse dir button
    browseDirButton.setActionCommand(getResourceId(""));
    // Text and mnemonic come from the bundle; the mnemonic is the first char of a bundle entry, so
    // an empty entry would throw at charAt(0).
    browseDirButton.setText(messages.getString(getResourceId("")));
    browseDirButton.setMnemonic(messages.getString(getResourceId("")).charAt(0));
    browseDirButton.addActionListener(new ActionHandler(this));

    // browse file button
    browseFileButton.setActionCommand(getResourceId(""));
    // Unlike the other buttons, the text comes straight from a decoded key rather than the bundle,
    // and the mnemonic is fixed to 'r'.
    browseFileButton.setText(getResourceId(""));
    browseFileButton.setMnemonic('r');
    browseFileButton.addActionListener(new BrowseFileListener(this));

    // secondary button
    secondaryButton.setText(messages.getString(getResourceId("")));
    secondaryButton.setMnemonic(messages.getString(getResourceId("")).charAt(0));
    secondaryButton.addActionListener(new SecondaryCommandListener(this));
    secondaryButton.setEnabled(false);

    // primary button
    primaryButton.setText(messages.getString(getResourceId("")));
    primaryButton.setMnemonic(messages.getString(getResourceId("")).charAt(0));
    primaryButton.addActionListener(new PrimaryCommandListener(this));

    // tertiary button
    tertiaryButton.setText(messages.getString(getResourceId("")));
    tertiaryButton.setMnemonic(messages.getString(getResourceId("")).charAt(0));
    tertiaryButton.addActionListener(new TertiaryCommandListener(this));

    // The three command buttons sit in one row at columns 0 to 2, with 10-pixel top, left and
    // bottom insets and no stretching.
    buttonPanel.setLayout(new GridBagLayout());

    buttonPanel.add(primaryButton,
      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 0),
      0, 0));
    buttonPanel.add(secondaryButton,
      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 0),
      0, 0));

    buttonPanel.add(tertiaryButton,
      new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 0),
      0, 0));
  }

  /**
   * Initializes the list panel.
   */
  private void initListPanel()
  {

    // set up description area

    descriptionArea.setText(messages.getString(getResourceId("")));
    // The text is made to look like a wrapped, read-only label: disabled and non-editable, with
    // black disabled text and the control background.
    descriptionArea.setWrapStyleWord(true);
    descriptionArea.setLineWrap(true);
    descriptionArea.setEnabled(false);
    descriptionArea.setDisabledTextColor(Color.black);
    descriptionArea.setBackground(SystemColor.control);
    descriptionArea.setEditable(false);
    descriptionArea.setFont(new Font(getResourceId(""), Font.PLAIN, 14));

    // As the first card added, it is the one shown when the window opens.
    cardPanel.add(descriptionPanel, getResourceId(""));

    // The text row takes the full width but no extra height, and the list below takes all
    // remaining space.
    descriptionPanel.add(descriptionArea,
      new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
      0, 0));

    descriptionPanel.add(listPanel,
      new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
      0));

    clientList.setMinimumSize(new Dimension(15, 5));

    // Hosts found by ToolTalkClient fill the list, and index 0 is preselected; JList ignores that
    // index when the vector is empty.
    Vector clients = ToolTalkClient.discoverHosts();

    clientList.setListData(clients);

    clientList.setSelectedIndex(0);

    // The list goes into the scroll pane's viewport, and the scroll pane fills listPanel.
    listScrollPane.getViewport().add(clientList, null);
    listPanel.add(listScrollPane,
      new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
      0));
  }

  /**
   * Initializes the settings panel.
   */
  private void initSettingsPanel()
  {

    // set up description area

    settingsArea.setText(messages.getString(getResourceId("")));
    settingsArea.setWrapStyleWord(true);
    settingsArea.setLineWrap(true);
    settingsArea.setEnabled(false);
    settingsArea.setDisabledTextColor(Color.black);
    settingsArea.setBackground(SystemColor.control);
    settingsArea.setEditable(false);
    settingsArea.setFont(new Font(getResourceId(""), Font.PLAIN, 14));

    // Each label shows a mnemonic and its field gets a focus accelerator, both taken as the first
    // char of a bundle entry.
    fileLabel.setText(messages.getString(getResourceId("")));
    fileLabel.setDisplayedMnemonic(messages.getString(getResourceId("")).charAt(0));
    fileField.setFocusAccelerator(messages.getString(getResourceId("")).charAt(0));
    fileField.setToolTipText(messages.getString(getResourceId("")));
    // Both fields start from the saved settings: the output value for the file field and the extra
    // value for the directory field.
    fileField.setText(app.settings.getOutput());
    dirLabel.setText(messages.getString(getResourceId("")));
    dirLabel.setDisplayedMnemonic(messages.getString(getResourceId("")).charAt(0));
    dirField.setFocusAccelerator(messages.getString(getResourceId("")).charAt(0));
    dirField.setToolTipText(messages.getString(getResourceId("")));
    dirField.setText(app.settings.getExtra());

    // Second card, reached by one showNextCard from the description.
    cardPanel.add(settingsPanel, getResourceId(""));

    settingsPanel.add(settingsArea,
      new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
      0, 0));

    settingsPanel.add(pathPanel,
      new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
      0));

    // Grid layout: rows 0 and 2 hold labels, and rows 1 and 3 hold a field (weightx 0.8) with its
    // browse button (0.2) on the right; the directory label gets a 10-pixel top gap.
    pathPanel.add(fileLabel,
      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
      0, 0));

    pathPanel.add(fileField,
      new GridBagConstraints(0, 1, 1, 1, 0.8, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
      0), 0, 0));
    pathPanel.add(browseFileButton,
      new GridBagConstraints(1, 1, 1, 1, 0.2, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
      0));

    pathPanel.add(dirLabel,
      new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0),
      0, 0));

    pathPanel.add(dirField,
      new GridBagConstraints(0, 3, 1, 1, 0.8, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
      0), 0, 0));

    pathPanel.add(browseDirButton,
      new GridBagConstraints(1, 3, 1, 1, 0.2, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
      0));
  }

  /**
   * Initializes the output panel.
   */
  private void initOutputPanel()
  {

    outputArea.setToolTipText(messages.getString(getResourceId("")));

    // Third and last card; showNextCard from here wraps back to the description.
    cardPanel.add(outputPanel, getResourceId(""));

    outputPanel.add(outputScrollPane,
      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
      0));
    // The output area scrolls inside outputScrollPane, which fills outputPanel.
    outputScrollPane.getViewport().add(outputArea, null);
  }

  /**
   * Shows this main window and makes it visible on the screen.
   */
  public void showWindow()
  {

    Dimension dimension = null;

    // update button states
    updateButtons();

    // add a window listener
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    // The window is disposed on close, and WindowCloseAdapter is given this frame.
    addWindowListener(new WindowCloseAdapter(this));

    // size it
    pack();

    // set the icon
    Toolkit toolkit = Toolkit.getDefaultToolkit();

    // resourceClass is loaded on first use and kept in the static field, which the constructor
    // also fills for the icon label.
    Class clazz = resourceClass;

    if (!GenJavaApp.modeFlag)
    {
      if (clazz == null)
      {
        clazz = loadClass(getResourceId(""));
        resourceClass = clazz;
      }
    }

    // The window icon is a resource located relative to that class.
    setIconImage(toolkit.createImage(clazz.getResource(getResourceId(""))));

    // center it
    Rectangle screenBounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    // getSize is read after pack, so it holds the packed size. Centering example: x = screenX +
    // (1920 - 520) / 2 = 700 for a 1920-wide screen.
    dimension = getSize();
    setLocation(screenBounds.x + ((screenBounds.width - dimension.width) / 2),
      screenBounds.y + ((screenBounds.height - dimension.height) / 2));

    // show it
    setVisible(true);
  }

  /**
   * Browses for a file.
   *
   * @param ev Event which triggered this action.
   */
  private void browseFile(ActionEvent ev)
  {
    // Two extensions feed a single ExtensionFileFilter with a description.
    String[] extensions =
    {
      getResourceId(""), getResourceId("")
    };
    // A new chooser is made on each call, so it starts from its default folder, unlike the reused
    // directoryChooser.
    JFileChooser fileChooser = new JFileChooser();

    fileChooser.setMultiSelectionEnabled(false);
    fileChooser.setDialogTitle(getResourceId(""));
    fileChooser.addChoosableFileFilter(new ExtensionFileFilter(extensions, getResourceId("")));

    // Cancel or an error leaves fileField unchanged.
    if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
    {
      return;
    }

    // getPath gives the path as chosen, not converted to absolute as browseDirectory does.
    String filePath = fileChooser.getSelectedFile().getPath();
    fileField.setText(filePath);
  }

  /**
   * Handles the primary command.
   * @param e Event which triggered this invocation.
   */
  private void handlePrimary(ActionEvent e)
  {
    // The event is unused; the action runs in GenJavaApp.
    app.performPrimaryAction();
  }

  /**
   * Handles the secondary command.
   * @param e Event which triggered this invocation.
   */
  private void handleSecondary(ActionEvent e)
  {
    app.performSecondaryAction();
  }

  /**
   * Handles the tertiary command.
   * @param e Event which triggered this invocation.
   */
  private void handleTertiary(ActionEvent e)
  {
    app.performTertiaryAction();
  }

  /**
   * Browses for a directory.
   *
   * @param ev Event which triggered this action.
   */
  private void browseDirectory(ActionEvent ev)
  {

    // The reused directoryChooser keeps its last folder between calls and is limited to
    // directories.
    directoryChooser.setDialogTitle(messages.getString(getResourceId("")));

    directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    // With modeFlag false the dialog must be approved, otherwise dirField keeps its value.
    if (!GenJavaApp.modeFlag)
    {
      if (directoryChooser.showOpenDialog(GenJavaFrame.this) != JFileChooser.APPROVE_OPTION)
      {
        return;
      }
    }

    // get its path

    dirField.setText(directoryChooser.getSelectedFile().getAbsolutePath());
  }

  /**
   * Updates the states of the buttons.
   */
  public void updateButtons()
  {
    boolean modeFlag = GenJavaApp.modeFlag;
    int activePage = app.getCurrentPage();
    boolean active = app.isActive();
    if (!modeFlag)
    {
      // Page 1 disables secondary, page 2 enables all three, and page 3 enables secondary,
      // tertiary only while the app is active and primary only while it is not. Any other page
      // leaves the buttons as they were.
      switch (activePage)
      {

        case 1:
          secondaryButton.setEnabled(false);
          primaryButton.setEnabled(true);
          tertiaryButton.setEnabled(true);
          break;

        case 2:
          // enable all buttons
          secondaryButton.setEnabled(true);
          primaryButton.setEnabled(true);
          tertiaryButton.setEnabled(true);
          break;

        case 3:
          secondaryButton.setEnabled(true);
          // modeFlag is false in this branch, so this evaluates to !active; for example active
          // true gives primary off and tertiary on.
          primaryButton.setEnabled((modeFlag ? active : !active));
          tertiaryButton.setEnabled(active);
          break;
      }

      // Repaints the row so the new enabled states show.
      buttonPanel.repaint();
    }
  }

  /**
   * Shows the next card.
   */
  public void showNextCard()
  {
    // CardLayout.next wraps from the output card back to the description.
    cardLayout.next(cardPanel);
  }

  /**
   * Shows the previous card.
   */
  public void showPreviousCard()
  {
    // CardLayout.previous wraps from the description to the output card.
    cardLayout.previous(cardPanel);
  }

  /**
   * Returns the class for the given name.
   *
   * @param className Class name.
   * @return Class reference.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnf)
    {
      // A missing class becomes a NoClassDefFoundError, an Error that callers need not catch,
      // carrying the same message.
      throw new NoClassDefFoundError(cnf.getMessage());
    }
  }

  /**
   * Dispatches the call to handle the action.
   * @param window Dispatched window.
   * @param ev  Action info.
   */
  static void dispatchBrowseDirectory(GenJavaFrame window, ActionEvent ev)
  {
    // These static dispatchers let the listener classes reach this frame's private handlers.
    window.browseDirectory(ev);
  }

  /**
   * Dispatches the call to handle the action.
   * @param window Dispatched window.
   * @param ev  Action info.
   */
  static void dispatchBrowseFile(GenJavaFrame window, ActionEvent ev)
  {
    window.browseFile(ev);
  }

  /**
   * Dispatches the call to handle the action.
   * @param window Dispatched window.
   * @param ev  Action info.
   */
  static void dispatchSecondary(GenJavaFrame window, ActionEvent ev)
  {
    window.handleSecondary(ev);
  }

  /**
   * Dispatches the call to handle the action.
   * @param window Dispatched window.
   * @param ev  Action info.
   */
  static void dispatchPrimary(GenJavaFrame window, ActionEvent ev)
  {
    window.handlePrimary(ev);
  }

  /**
   * Dispatches the call to handle the action.
   * @param window Dispatched window.
   * @param ev  Action info.
   */
  static void dispatchTertiary(GenJavaFrame window, ActionEvent ev)
  {
    window.handleTertiary(ev);
  }

  /**
   * Returns the application of the given window.
   * @param window Window calling this.
   * @return Application instance.
   */
  static GenJavaApp getApp(GenJavaFrame window)
  {
    // Gives callers holding a frame access to its private app field.
    return window.app;
  }

  /**
   * Decodes an obfuscated string literal.
   *
   * @param s Encoded string.
   * @return Decoded string.
   */
  private static String getResourceId(String s)
  {
    // Each char is XORed with a key chosen by its index mod 5 (80, 26, 67, 40, 77); for example
    // index 6 gives 6 % 5 = 1 and uses 26. The length stays the same.
    char[] chars = s.toCharArray();
    int index = 0;
    while (index < chars.length)
    {
      int key;
      switch (index % 5)
      {
        case 0:
          key = 80;
          break;
        case 1:
          key = 26;
          break;
        case 2:
          key = 67;
          break;
        case 3:
          key = 40;
          break;
        default:
          key = 77;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }
}
