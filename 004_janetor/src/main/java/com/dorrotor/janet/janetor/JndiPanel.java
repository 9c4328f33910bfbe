/*
 * Edits the initial context factory and provider URL of one named server, plus a nested
 * PropertiesListPanel built for the same server. The constructor stores the editor and server
 * name, then builds the layout. loadFrom copies the server's ServerConfig values into the two text
 * fields and then lets the nested panel load from the same CommonConfig. saveTo writes the field
 * text back, stores the ServerConfig under the same name and then lets the nested panel save. The
 * key listeners on both fields get this panel and reach the owning editor through the static
 * accessor.
 */
package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class JndiPanel extends JPanel {

	private static final int GAP_SMALL = 10;

	private static final int GAP_LARGE = 15;
	
	/**
	 * Kept so the key listeners can reach the editor through getConfigEditor, and handed to the
	 * nested panel when it is built.
	 */
	private ProductTabsPanel configEditor = null;	

	/**
	 * Key for every ServerConfig lookup and store in loadFrom and saveTo, and also passed to the
	 * nested panel, so all three act on the same server entry.
	 */
	private String serverName = null;
	
	private JLabel factoryLabel = new JLabel();
	private JLabel providerUrlLabel = new JLabel();

	private JPanel topPanel = new JPanel();
	private JPanel labelPanel = new JPanel();
	private JPanel fieldPanel = new JPanel();
	private PropertiesListPanel webServerPanel = null;
	
	private TrimmedTextField factoryField = new TrimmedTextField();
	private TrimmedTextField providerUrlField = new TrimmedTextField();
	
	private Border emptyBorder;
	private Border compoundBorder;
	private TitledBorder titledBorder;
	private GridBagLayout labelLayout = new GridBagLayout();
	private GridBagLayout fieldLayout = new GridBagLayout();
	private GridBagLayout mainLayout = new GridBagLayout();
	
	public JndiPanel(ProductTabsPanel configEditor, String serverName ) 
	{
		super();
		this.configEditor = configEditor;
		this.serverName = serverName;
		// Any exception from building the layout is printed and swallowed, so a failure leaves a
		// partly built panel rather than failing construction.
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void initComponents() throws Exception 
	{
		// Grid layout: labels stack in column 0, fields stretch in column 1 (weightx 1), and the
		// nested panel spans both columns below, taking all extra space (weights 1, 1). Label rows
		// use a top inset of 15 and field rows use 10.
		emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		titledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),
                Messages.bundle.getString(decode("")));
		// Titled etched border outside, with 5 pixels of left and right padding inside; it is
		// applied only to the nested panel.
		compoundBorder = BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(0, 5, 0, 5));
		factoryLabel.setText(Messages.bundle.getString(decode("")));
		// The mnemonic is the first character of the bundle text, so an empty bundle value throws
		// here and ends up in the constructor's catch.
		factoryLabel.setDisplayedMnemonic(Messages.bundle.getString(decode("")).charAt(0));
		factoryLabel.setLabelFor(factoryField);
		factoryField.setToolTipText(Messages.bundle.getString(decode("")));
		factoryField.addKeyListener(new DsKeyTypedFlagger(this));
		providerUrlLabel.setText(Messages.bundle.getString(decode("")));
		providerUrlLabel.setDisplayedMnemonic(Messages.bundle.getString(decode("")).charAt(0));
		providerUrlLabel.setLabelFor(providerUrlField);
		providerUrlField.setToolTipText(Messages.bundle.getString(decode("")));
		// The provider URL field gets a different listener class from the factory field, though
		// both are given this panel.
		providerUrlField.addKeyListener(new DsKeyTypedNotifier(this));
		labelPanel.setLayout(labelLayout);
		fieldPanel.setLayout(fieldLayout);
        setLayout(mainLayout);
        setBorder(emptyBorder);
		labelPanel.add(factoryLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(GAP_LARGE, 0, 0, 0), 0, 0));
		labelPanel.add(providerUrlLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(GAP_LARGE, 0, 0, 0), 0, 0));
		fieldPanel.add(factoryField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(GAP_SMALL, 0, 0, 0), 0, 0));
		fieldPanel.add(providerUrlField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(GAP_SMALL, 0, 0, 0), 0, 0));
        add(labelPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        		,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(fieldPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
        		,GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        // Created last, so it is null until initComponents reaches this point, and both loadFrom
        // and saveTo depend on it.
        webServerPanel = new PropertiesListPanel( configEditor, serverName );
        webServerPanel.setBorder(compoundBorder);
        add(webServerPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
        		,GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(GAP_SMALL, 0, 0, 0), 0, 0));
		
	}
			
    public void loadFrom(CommonConfig configData) 
    {
    	ServerConfig sc = configData.getServerConfig(serverName);
		factoryField.setText(sc.getInitialContextFactory());
		providerUrlField.setText(sc.getProviderURL());
		// Runs after the fields are filled, so the nested panel reads the same CommonConfig
		// afterwards.
		webServerPanel.loadConfig(configData);
	}

	public void saveTo(CommonConfig configData) 
	{
		ServerConfig sc = configData.getServerConfig(serverName);
		sc.setInitialContextFactory(factoryField.getText() );
		sc.setProviderURL(providerUrlField.getText() );
		// The changed ServerConfig is stored back under the same name before the nested panel
		// saves into the same CommonConfig.
		configData.setServerConfig(serverName, sc );
		webServerPanel.saveConfig( configData );
	}

	/* Accessor used by the listener classes */
	static ProductTabsPanel getConfigEditor(JndiPanel panel) {
		// Static and package-private, so listener classes in this package can read the editor
		// without a public getter.
		return panel.configEditor;
	}

	private static String decode(String s) {
		// XORs each character with a key chosen by its index mod 5, so keys cycle 117, 70, 19,
		// 101, 117. For example, index 7 gives 7 % 5 = 2, so key 19. The output has the same
		// length as the input, and applying the method twice restores the input.
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 117;
					break;
				case 1:
					key = 70;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 101;
					break;
				default:
					key = 117;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}
}
