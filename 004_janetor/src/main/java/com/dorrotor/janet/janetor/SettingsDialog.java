/*
 * Edits a ProductDescriptor through a dialog with four labelled inputs: text fields for name,
 * label and description, and a two-item combo box for value. The constructor picks the descriptor
 * to edit according to ConfigPanelBase.sharedFlag. initComponents then copies the descriptor's
 * fields into the inputs and arranges labels and inputs in two side-by-side grid panels above a
 * button row. Closing the window sets settings to null, while OK and Cancel pass the dialog to
 * OkActionListener and CancelActionListener, which reach the inputs through the static getters.
 * Unlike the search dialog, the constructor neither packs, positions nor shows the window, so
 * those steps are left to the caller.
 */
package com.dorrotor.janet.janetor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;


class SettingsDialog extends JDialog {

    // Constants
    private final static int LABEL_WIDTH = 100;
    private final static int FIELD_WIDTH = 200;


    // Data field returned by this dialog
    public ProductDescriptor settings = null;


    // Layout managers
    private GridBagLayout layout = new GridBagLayout();

    // Buttons
    private JButton cancelButton = new JButton();
    private JButton okButton = new JButton();

    // Panels
    private JPanel mainPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();

    // Panels
    private JPanel labelPanel = new JPanel();
    private JPanel fieldPanel = new JPanel();

    // Labels
    private JLabel firstLabel = new JLabel();
    private JLabel secondLabel = new JLabel();
    private JLabel thirdLabel = new JLabel();
    private JLabel fourthLabel = new JLabel();

    // Fields
    private TrimmedTextField firstField = new TrimmedTextField();
    private JComboBox secondComboBox = new JComboBox();
    private TrimmedTextField thirdField = new TrimmedTextField();
    /**
     * Not created with the other fields; the constructor creates it only when
     * ConfigPanelBase.sharedFlag is false.
     */
    private TrimmedTextField fourthField;

    // Create dialog
    public SettingsDialog(Frame frame, ProductDescriptor newSettings) {
        super(frame);
        // When sharedFlag is false, a null argument is replaced by a fresh ProductDescriptor;
        // otherwise the argument is stored as passed. Either way, settings refers to the object
        // itself rather than a copy.
        if(!ConfigPanelBase.sharedFlag) {
            fourthField = new TrimmedTextField();
            if(newSettings == null)
                settings = new ProductDescriptor();
            else
                settings = newSettings;
        }
        else
            settings = newSettings;
        try {
            // Exceptions while building components are printed and swallowed, leaving the dialog
            // possibly incomplete.
            initComponents();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    // Initialize components of dialog window
    private void initComponents() throws Exception {

        // Title string
        setTitle(JanetorApp.resources.getString(decode("")));

        // Layout managers
        mainPanel.setLayout(layout);

        // Giving maximum, minimum and preferred sizes the same 75 by 27 value pins both buttons to
        // one size under any layout that respects these hints.
        cancelButton.setMaximumSize(new Dimension(75, 27));
        cancelButton.setMinimumSize(new Dimension(75, 27));
        cancelButton.setPreferredSize(new Dimension(75, 27));
        cancelButton.setText(JanetorApp.resources.getString(decode("")));
        cancelButton.setMnemonic(JanetorApp.resources.getString(decode("")).charAt(0));
        cancelButton.addActionListener(new CancelActionListener(this));

        okButton.setMaximumSize(new Dimension(75, 27));
        okButton.setMinimumSize(new Dimension(75, 27));
        okButton.setPreferredSize(new Dimension(75, 27));
        okButton.setText(JanetorApp.resources.getString(decode("")));
        okButton.setMnemonic(JanetorApp.resources.getString(decode("")).charAt(0));
        okButton.addActionListener(new OkActionListener(this));

        firstLabel.setPreferredSize(new Dimension(100, 21));
        firstLabel.setText(JanetorApp.resources.getString(decode("")));
        firstLabel.setDisplayedMnemonic(JanetorApp.resources.getString(decode("")).charAt(0));

        firstField.setPreferredSize(new Dimension(200, 21));
        firstField.setFocusAccelerator(JanetorApp.resources.getString(decode("")).charAt(0));
        firstField.setToolTipText(JanetorApp.resources.getString(decode("")));
        firstField.setText(settings.name);

        secondLabel.setPreferredSize(new Dimension(100, 21));
        secondLabel.setText(JanetorApp.resources.getString(decode("")));
        secondLabel.setDisplayedMnemonic(JanetorApp.resources.getString(decode("")).charAt(0));
        secondLabel.setLabelFor(secondComboBox);

        secondComboBox.setPreferredSize(new Dimension(200, 21));
        secondComboBox.setToolTipText(JanetorApp.resources.getString(decode("")));

        // Adding the first item to an empty combo box also selects it, so that item is the
        // default.
        secondComboBox.addItem(decode(""));

        secondComboBox.addItem(decode(""));
        // The combo box is not editable, so a non-null settings.value that equals neither item
        // leaves the first item selected.
        secondComboBox.setSelectedItem(settings.value);

        thirdLabel.setPreferredSize(new Dimension(100, 21));
        thirdLabel.setText(JanetorApp.resources.getString(decode("")));
        thirdLabel.setDisplayedMnemonic(JanetorApp.resources.getString(decode("")).charAt(0));

        thirdField.setPreferredSize(new Dimension(200, 21));
        thirdField.setFocusAccelerator(JanetorApp.resources.getString(decode("")).charAt(0));
        thirdField.setToolTipText(JanetorApp.resources.getString(decode("")));
        thirdField.setText(settings.label);

        fourthLabel.setPreferredSize(new Dimension(100, 21));
        fourthLabel.setText(JanetorApp.resources.getString(decode("")));
        fourthLabel.setDisplayedMnemonic(JanetorApp.resources.getString(decode("")).charAt(0));

        fourthField.setPreferredSize(new Dimension(200, 21));
        fourthField.setFocusAccelerator(JanetorApp.resources.getString(decode("")).charAt(0));
        fourthField.setToolTipText(JanetorApp.resources.getString(decode("")));
        fourthField.setText(settings.description);

        // Add items
        getContentPane().add(mainPanel, decode(""));

        labelPanel.setLayout(new GridBagLayout());
        labelPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        fieldPanel.setLayout(new GridBagLayout());
        fieldPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Labels and inputs live in separate panels that lay out rows independently. With 21-pixel
        // rows, label tops fall at 7, 35, 63 and 91, while input tops fall at 5, 31, 57 and 83.
        labelPanel.add(firstLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 0, 0, 0), 0, 0));
        labelPanel.add(secondLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 0, 0, 0), 0, 0));
        labelPanel.add(thirdLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 0, 0, 0), 0, 0));
        labelPanel.add(fourthLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 0, 0, 0), 0, 0));

        fieldPanel.add(firstField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        fieldPanel.add(secondComboBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        fieldPanel.add(thirdField, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        fieldPanel.add(fourthField, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

        // buttonPanel keeps JPanel's default FlowLayout, so Cancel and OK sit centered in one row,
        // in that order.
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(okButton, null);

        // labelPanel has weightx 0 and keeps its natural width, fieldPanel takes all extra width,
        // and buttonPanel spans both columns on row 1.
        mainPanel.add(labelPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(fieldPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(buttonPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // The dispose happens in super.processWindowEvent, after the override below has already
        // cleared settings.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // Only the window-close path comes through here, so after closing the window the
            // caller sees settings as null; the OK and Cancel buttons do not pass through this
            // method.
            settings = null;
        }
        super.processWindowEvent(e);
    }

    static TrimmedTextField getFirstField(SettingsDialog settingsdialog)
    {
        return settingsdialog.firstField;
    }

    static JComboBox getSecondComboBox(SettingsDialog settingsdialog)
    {
        return settingsdialog.secondComboBox;
    }

    static TrimmedTextField getThirdField(SettingsDialog settingsdialog)
    {
        return settingsdialog.thirdField;
    }

    /**
     * Returns null when the constructor did not create fourthField, that is, when sharedFlag was
     * true.
     */
    static TrimmedTextField getFourthField(SettingsDialog settingsdialog)
    {
        return settingsdialog.fourthField;
    }

    // Decodes an encoded string literal by XOR with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            // Same cycling XOR scheme as the other dialogs but with its own keys, for example
            // index 3 uses 31 and index 8 gives 8 % 5 = 3, also 31.
            switch (index % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars);
    }
}
