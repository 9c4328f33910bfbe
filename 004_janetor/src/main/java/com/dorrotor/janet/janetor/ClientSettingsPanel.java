/*
 * Swing panel that edits one named client's settings: an activation mode picked from two entries,
 * a URI typed into a text field, and a format picked from two entries. The constructor fills the
 * two lookup lists before buildUi, which reads them to fill the combo boxes and attaches key and
 * item listeners that receive this panel. loadConfig copies the client's stored values into the
 * widgets. saveConfig writes them back to the same CommonConfig entry keyed by clientName. The
 * lists translate between stored codes or keys and the display names the combo boxes hold.
 */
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
import javax.swing.border.Border;

public class ClientSettingsPanel extends JPanel
{
    /**
     * Top inset in pixels above each field row. Labels use LABEL_GAP (15) instead, so each label
     * starts 5 pixels lower than the field beside it.
     */
    private static final int FIELD_GAP = 10;
    private static final int LABEL_GAP = 15;

    /**
     * Maps activation mode codes 0 and 1 to their display names. saveConfig reverses the mapping
     * with getIndex.
     */
    private IntKeyPairList activationModes = null;
    /**
     * Pairs format keys with display names. The combo box holds only names, and saveConfig maps
     * the selection back to a key via getKey.
     */
    private PairList formats = null;

    private ActivationPanel owner = null;
    /**
     * Key used both to fetch and to store this panel's ClientConfig in CommonConfig.
     */
    private String clientName = null;

    private JComboBox formatBox = new JComboBox();
    private JComboBox activationModeBox = new JComboBox();
    private JLabel uriLabel = new JLabel();
    private JLabel activationModeLabel = new JLabel();
    private JLabel formatLabel = new JLabel();
    private JPanel labelPanel = new JPanel();
    private JPanel fieldPanel = new JPanel();
    private JPanel bottomPanel = new JPanel();
    private TrimmedTextField uriField = new TrimmedTextField();

    private Border emptyBorder;
    private GridBagLayout mainLayout = new GridBagLayout();
    private GridBagLayout fieldLayout = new GridBagLayout();
    private GridBagLayout labelLayout = new GridBagLayout();

    public ClientSettingsPanel(ActivationPanel owner, String clientName)
    {
        this.owner = owner;
        this.clientName = clientName;

        // Both lists are filled before buildUi runs, because buildUi adds their display names to
        // the combo boxes. Moving this after buildUi would have it read lists with no entries yet.
        activationModes = new IntKeyPairList();
        activationModes.put(0, Messages.bundle.getString(decodeString("")));
        activationModes.put(1, Messages.bundle.getString(decodeString("")));

        formats = new PairList();
        formats.add(decodeString(""), Messages.bundle.getString(decodeString("")));
        formats.add(decodeString(""), Messages.bundle.getString(decodeString("")));

        // A failure while building is printed and swallowed, so the constructor still returns a
        // panel that may be only partly laid out.
        try
        {
            buildUi();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void buildUi()
        throws Exception
    {
        emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        uriLabel.setText(Messages.bundle.getString(decodeString("")));
        uriLabel.setDisplayedMnemonic(Messages.bundle.getString(decodeString("")).charAt(0));
        uriField.setFocusAccelerator(Messages.bundle.getString(decodeString("")).charAt(0));
        uriField.setToolTipText(Messages.bundle.getString(decodeString("")));
        uriField.addKeyListener(new DvKeyTypedFlagger(this));
        activationModeLabel.setText(Messages.bundle.getString(decodeString("")));
        activationModeLabel.setLabelFor(activationModeBox);
        activationModeLabel.setDisplayedMnemonic(Messages.bundle.getString(decodeString("")).charAt(0));
        // Items are added in code order 0 then 1, so a box position equals the mode code it stands
        // for.
        activationModeBox.addItem(activationModes.getValue(0));
        activationModeBox.addItem(activationModes.getValue(1));
        activationModeBox.setToolTipText(Messages.bundle.getString(decodeString("")));
        activationModeBox.addItemListener(new ServerItemListener(this));
        formatLabel.setText(Messages.bundle.getString(decodeString("")));
        formatLabel.setLabelFor(formatBox);
        formatLabel.setDisplayedMnemonic(Messages.bundle.getString(decodeString("")).charAt(0));
        formatBox.addItem((String)(formats.getValue(decodeString(""))));
        formatBox.addItem((String)(formats.getValue(decodeString(""))));
        formatBox.setToolTipText(Messages.bundle.getString(decodeString("")));
        formatBox.addItemListener(new ServerItemListenerAlt(this));
        labelPanel.setLayout(labelLayout);
        fieldPanel.setLayout(fieldLayout);
        this.setLayout(mainLayout);
        this.setBorder(emptyBorder);
        this.setMinimumSize(new Dimension(320, 290));
        this.setPreferredSize(new Dimension(320, 290));

        // Labels and fields sit in two separate single-column grids placed side by side. Row r of
        // labelPanel lines up with row r of fieldPanel only through matching gridy values and the
        // inset difference.
        labelPanel.add(activationModeLabel, new GridBagConstraints(0, 0,
            1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(LABEL_GAP, 0, 0, 0), 0, 0));
        labelPanel.add(uriLabel, new GridBagConstraints(0, 1,
            1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(LABEL_GAP, 0, 0, 0), 0, 0));
        labelPanel.add(formatLabel, new GridBagConstraints(0, 2,
            1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(LABEL_GAP, 0, 0, 0), 0, 0));
        fieldPanel.add(activationModeBox, new GridBagConstraints(0, 0,
            1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(FIELD_GAP, 0, 0, 0), 0, 0));
        fieldPanel.add(uriField, new GridBagConstraints(0, 1,
            1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(FIELD_GAP, 0, 0, 0), 0, 0));
        fieldPanel.add(formatBox, new GridBagConstraints(0, 2,
            1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(FIELD_GAP, 0, 0, 0), 0, 0));

        // labelPanel takes no extra width (weightx 0) while fieldPanel has weightx 1, so widening
        // the panel stretches only the fields.
        this.add(labelPanel, new GridBagConstraints(0, 0,
            1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(fieldPanel, new GridBagConstraints(1, 0,
            1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        // Empty filler with weighty 1 that absorbs spare height and keeps the rows packed at the
        // top. Its gridy of 4 leaves rows 1 to 3 of the main grid unused.
        this.add(bottomPanel, new GridBagConstraints(1, 4,
            1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.VERTICAL, new Insets(5, 0, 0, 0), 0, 0));
    }

    /**
     * Combo boxes are selected by display name, so the stored mode code and format key are turned
     * into names first. If a name is not among a non-editable box's items, JComboBox keeps its
     * current selection.
     */
    public void loadConfig(CommonConfig config)
    {
        ClientConfig clientConfig = config.getClientConfig(clientName);

        activationModeBox.setSelectedItem(activationModes.getValue(clientConfig.getActivationMode()));
        formatBox.setSelectedItem(formats.getValue(clientConfig.getFormat()));
        uriField.setText(clientConfig.getURI());
    }
    /**
     * Reads the existing ClientConfig and overwrites the URI and activation mode. It sets the
     * format only when a key is found, then stores the object back under clientName.
     */
    public void saveConfig(CommonConfig config)
    {
    	 ClientConfig clientConfig = config.getClientConfig(clientName);
    	    clientConfig.setURI(uriField.getText());
    	    // getIndex maps the selected display name back to its numeric mode code; for example,
    	    // the second item added yields 1.
    	    clientConfig.setActivationMode
    	        (activationModes.getIndex((String)activationModeBox.getSelectedItem()));
    	    // the combo shows display names; the stored format is its key, kept when the list holds none for it
    	    Object format = formats.getKey(formatBox.getSelectedItem());
    	    if (format != null)
    	        clientConfig.setFormat((String)format);
    	    config.setClientConfig(clientName, clientConfig);
    }

    /**
     * Package-level accessor to the private owner, for package code that holds only a panel
     * reference.
     */
    static ActivationPanel getOwner(ClientSettingsPanel panel)
    {
        return panel.owner;
    }

	// XORs each character with a key that repeats every five characters
	private static String decodeString(String value) {
	   	char [] charArr=value.toCharArray();
	   	int len=charArr.length;
	   	int index=0;
	   	// Applying the same XOR twice restores the input. The mask cycles by position; for
	   	// example, index 7 gives 7 % 5 = 2 and mask 35.
	   	while (index < len) {
	   		int mask;
	   		switch (index % 5) {
	   			case 0: mask=25; break;
	   			case 1: mask=65; break;
	   			case 2: mask=35; break;
	   			case 3: mask=52; break;
	   			default: mask=48; break;
	   		}
	   		charArr[index]=(char)(charArr[index]^mask);
	   		index++;
	   	}

	   	return new String(charArr);
	   }

}
