/*
 * Shows a modal dialog for entering a search term and a replacement text. The search term is
 * chosen or typed in an editable combo box that starts with a fixed list of options. The
 * constructor builds the components, preselects the caller's search and replace values, packs,
 * centers the dialog over the owning frame and then shows it. Because the dialog is modal,
 * setVisible blocks, so construction only finishes once the dialog has been closed. The OK and
 * Cancel buttons hand the dialog to ChoiceOkListener and ChoiceCancelListener, and the static
 * getComboBox and getReplaceField accessors expose the otherwise private inputs.
 */
package com.dorrotor.janet.janetor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class SearchDialog extends JDialog {

  /**
   * Thirteen entries, each decoded at class initialization, which become the initial items of
   * searchComboBox.
   */
  private static final String searchOptions[] = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
  };


  // Data returned from this dialog
  public String selectedText = null;
  /**
   * Both fields start as null, and this class never assigns them itself.
   */
  public String replaceText = null;

  // Layout managers
  private GridBagLayout layout = new GridBagLayout();

  // Buttons
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();

  // Labels
  private JLabel searchLabel = new JLabel();
  private JLabel replaceLabel = new JLabel();

  // Data panels
  private JPanel mainPanel = new JPanel();
  private JPanel buttonPanel = new JPanel();

  // Fields
  private JComboBox searchComboBox = new JComboBox(searchOptions);
  private TrimmedTextField replaceField = new TrimmedTextField();

  // Create dialog
  public SearchDialog(JFrame frame, String search, String replace) {
    super(frame);
    try {
      initComponents();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    // This must follow initComponents: the combo box is editable by then, so a search value that
    // matches none of the list items is still shown as the current item.
    searchComboBox.setSelectedItem(search);
    replaceField.setText(replace);

    // pack runs before getSize so that the centering below uses the real dialog size.
    pack();

    Rectangle bounds = frame.getBounds();
    Dimension size = this.getSize();
    // Modality has to be set before setVisible for the call to block.
    this.setModal(true);
    // For example, with the frame at x 100 and 800 wide and the dialog 300 wide, x = 100 + (800 -
    // 300) / 2 = 350; a dialog wider than its frame gets a negative offset and extends past the
    // frame's left edge.
    this.setLocation( bounds.x + (bounds.width - size.width) / 2, bounds.y + (bounds.height - size.height) / 2);

    // Blocks until the dialog is hidden or disposed, so code after the constructor sees the final
    // state of the inputs.
    this.setVisible(true);
  }


  // Initialize components of dialog window
  private void initComponents() throws Exception {
      // Set title
      setTitle(JanetorApp.resources.getString(decode("")));

      mainPanel.setLayout(layout);
      mainPanel.setMinimumSize(new Dimension(100, 75));

      cancelButton.setText(JanetorApp.resources.getString(decode("")));
      // The mnemonic is the first character of the resource value; a value with no characters
      // would throw StringIndexOutOfBoundsException here.
      cancelButton.setMnemonic(JanetorApp.resources.getString(decode("")).charAt(0));
      cancelButton.addActionListener(new ChoiceCancelListener(this));

      okButton.setText(JanetorApp.resources.getString(decode("")));
      okButton.setMnemonic(JanetorApp.resources.getString(decode("")).charAt(0));
      okButton.addActionListener(new ChoiceOkListener(this));

      searchLabel.setText(JanetorApp.resources.getString(decode("")));
      searchLabel.setDisplayedMnemonic(JanetorApp.resources.getString(decode("")).charAt(0));
      searchLabel.setLabelFor(searchComboBox);

      replaceLabel.setText(JanetorApp.resources.getString(decode("")));
      replaceLabel.setDisplayedMnemonic(JanetorApp.resources.getString(decode("")).charAt(0));

      searchComboBox.setEditable(true);
      // Equal minimum and preferred sizes keep the combo box at least 250 by 21 pixels, while its
      // HORIZONTAL fill and weight 1.0 let it widen with the dialog.
      searchComboBox.setMinimumSize(new Dimension(250, 21));
      searchComboBox.setPreferredSize(new Dimension(250, 21));
      searchComboBox.setToolTipText(JanetorApp.resources.getString(decode("")));

      replaceField.setMinimumSize(new Dimension(250, 21));
      replaceField.setPreferredSize(new Dimension(250, 21));
      replaceField.setFocusAccelerator(JanetorApp.resources.getString(decode("")).charAt(0));
      replaceField.setToolTipText(JanetorApp.resources.getString(decode("")));


      // Add items
      getContentPane().add(mainPanel, decode(""));

      buttonPanel.setLayout(new GridBagLayout());
      buttonPanel.add(cancelButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      // The 10-pixel left inset is the gap between Cancel in column 0 and OK in column 1.
      buttonPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

      mainPanel.add(searchLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
      mainPanel.add(searchComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
              ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));
      mainPanel.add(replaceLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
      mainPanel.add(replaceField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
              ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
      // buttonPanel spans both columns on row 2 and has weighty 1.0, so all extra vertical space
      // goes to this row, with the buttons anchored at its bottom.
      mainPanel.add(buttonPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
              ,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
  }


  /**
   * Static accessors give classes outside this one, such as the button listeners, access to the
   * private inputs.
   */
  static JComboBox getComboBox(SearchDialog searchdialog)
  {
    return searchdialog.searchComboBox;
  }

  static TrimmedTextField getReplaceField(SearchDialog searchdialog)
  {
    return searchdialog.replaceField;
  }

  // Decodes an encoded string literal by XOR with a repeating five-value key
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    int length = chars.length;
    int index = 0;
    while (index < length) {
      int key;
      switch (index % 5) {
        case 0:
          key = 51;
          break;
        case 1:
          key = 71;
          break;
        case 2:
          key = 59;
          break;
        case 3:
          key = 104;
          break;
        default:
          key = 43;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }

}
