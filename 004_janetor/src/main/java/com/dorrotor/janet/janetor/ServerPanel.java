/*
 * Edits one named server's activation mode, assembly name, pass-by-reference flag and a URI that
 * is split over a protocol combo and three text fields. loadFrom reads the webserver settings and
 * the server's ServerConfig, parses the stored URI with ChannelFactory.createUrl and spreads its
 * parts over the fields. saveTo rebuilds a URI string from the combo and the fields, or from the
 * webserver port and servlet path, and stores it with the other settings. setWebServer and
 * refreshEnabledState drive updateEnabledState, which swaps the user's field values for the
 * webserver values and back while enabling or disabling the fields. ConfigPanelBase.sharedFlag,
 * read during layout, enabling, load, save and trimming, switches off most of this branching.
 */
package com.dorrotor.janet.janetor;

import com.dorrotor.janet.channels.ChannelFactory;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ServerPanel extends JPanel {
	
	private static final int GAP_SMALL = 10;
	
	private static final int GAP_LARGE = 15;

	/**
	 * Maps stored integer modes to display text. The combo lists them in the order 0, 2, 1, so a
	 * stored mode of 2 selects the second item, and saveTo maps the selected text back with
	 * getIndex.
	 */
	private IntKeyPairList activationModes = null;
	
	private ProductTabsPanel configEditor = null;
	
	private String serverName = null;
	
	private JCheckBox passByReferenceBox = new JCheckBox();
	private JComboBox activationModeCombo = new JComboBox();
	private JComboBox protocolCombo = new JComboBox();
	private JLabel activationModeLabel = new JLabel();
	private JLabel assemblyLabel = new JLabel();
	private JLabel pathLabel = new JLabel();	
	private JLabel servletPathLabel = new JLabel();
	private JLabel protocolLabel = new JLabel();	
	private JLabel hostLabel = new JLabel();
	
    private JPanel leftPanel = new JPanel();
    private JPanel rightPanel = new JPanel();
    private JPanel bottomPanel = new JPanel();
	private TrimmedTextField assemblyField = new TrimmedTextField();
	private DefaultModelTextField hostField = new DefaultModelTextField();
	private TrimmedTextField portField = new TrimmedTextField();
	private TrimmedTextField servletPathField = new TrimmedTextField();

	private Border emptyBorder;
	private GridBagLayout leftLayout = new GridBagLayout();
	private GridBagLayout rightLayout = new GridBagLayout();
	private GridBagLayout bottomLayout = new GridBagLayout();
	private GridBagLayout mainLayout = new GridBagLayout();
	
	/**
	 * Last webserver flag received from loadFrom or setWebServer. It decides whether the URI
	 * fields give way to the webserver values.
	 */
	private boolean runWebserver;
	/**
	 * Enabled state that updateEnabledState last applied. Values are swapped only when the new
	 * state differs from it. It starts false.
	 */
	private boolean webserverToggled;
	
	/**
	 * Webserver values shown in the fields while they are disabled, and appended to the URI in
	 * saveTo.
	 */
	private String webPort;
	private String webServletPath;
	
	/**
	 * Hold the user's field text while the webserver values are shown. loadFrom also fills them
	 * from the parsed URI.
	 */
	private String savedPort;
	private String savedPath;
	private String savedHost;

    public ServerPanel(ProductTabsPanel configEditor, String serverName ) {
		this.configEditor = configEditor;
		this.serverName = serverName;
		
		// Filled before jbInit runs, because jbInit builds the combo items from this map.
		activationModes = new IntKeyPairList();
		activationModes.put(0, Messages.bundle.getString(decode("")));
		activationModes.put(2, Messages.bundle.getString(decode("")));
		activationModes.put(1, Messages.bundle.getString(decode("")));
		
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Labels, tooltips, mnemonics and listeners are always set up, but the grid of labels, fields
     * and checkbox is added only when sharedFlag is false. The bottom spacer is always added.
     */
    private void jbInit() throws Exception {
    	emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    	activationModeLabel.setText(Messages.bundle.getString(decode("")));
    	activationModeLabel.setDisplayedMnemonic(Messages.bundle.getString(decode("")).charAt(0));
    	activationModeLabel.setLabelFor(activationModeCombo);
    	// Same 0, 2, 1 order as the map entries, so the combo positions match the constructor.
    	activationModeCombo.addItem(activationModes.getValue(0));
    	activationModeCombo.addItem(activationModes.getValue(2));
    	activationModeCombo.addItem(activationModes.getValue(1));
    	activationModeCombo.setToolTipText(Messages.bundle.getString(decode("")));
    	activationModeCombo.addActionListener(new ServerSelectionListener(this));
    	activationModeCombo.addItemListener(new ServerItemStateListener(this));
    	assemblyLabel.setText(Messages.bundle.getString(decode("")));
    	assemblyLabel.setDisplayedMnemonic(Messages.bundle.getString(decode("")).charAt(0));
    	assemblyLabel.setLabelFor(assemblyField);
    	assemblyField.setFocusAccelerator(Messages.bundle.getString(decode("")).charAt(0));
    	assemblyField.setToolTipText(Messages.bundle.getString(decode("")));
    	assemblyField.addKeyListener(new PanelKeyListener(this));
    	protocolLabel.setText(decode(""));
    	protocolCombo.addItem(decode(""));
    	protocolCombo.addItem(decode(""));
    	protocolCombo.addActionListener(new ServerActionListener(this));
    	protocolCombo.addItemListener(new ServerComboListener(this));
    	pathLabel.setText(decode(""));
    	hostLabel.setText(decode(""));
    	servletPathLabel.setText(decode(""));
    	servletPathLabel.setDisplayedMnemonic(Messages.bundle.getString(decode("")).charAt(0));
    	servletPathLabel.setLabelFor(servletPathField);    	
    	servletPathField.setFocusAccelerator(Messages.bundle.getString(decode("")).charAt(0));    	
    	servletPathField.setToolTipText(Messages.bundle.getString(decode("")));
    	servletPathField.addKeyListener(new TypedKeyAdapter(this));
    	hostField.addKeyListener(new TypedKeyAdapter(this));
    	portField.addKeyListener(new TypedKeyAdapter(this));
    	passByReferenceBox.setText(Messages.bundle.getString(decode("")));
    	passByReferenceBox.setMnemonic(Messages.bundle.getString(decode("")).charAt(0));
    	// The checkbox for the server whose name equals the constant stays in the grid but is
    	// hidden.
    	if( !ConfigPanelBase.sharedFlag ) {
        	if( serverName.equals(decode("")) )
        	{
        		passByReferenceBox.setVisible(false);
        	}
        	setLayout(mainLayout);
        	setBorder(emptyBorder);
        	setMinimumSize(new Dimension(320, 290));
        	setPreferredSize(new Dimension(320, 290));
            leftPanel.setLayout(leftLayout);
            rightPanel.setLayout(rightLayout);
        	leftPanel.add(activationModeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        	GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(GAP_LARGE, 0, 0, 0), 0, 0));
        	leftPanel.add(assemblyLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        	GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(GAP_LARGE, 0, 0, 0), 0, 0));
        	leftPanel.add(servletPathLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
        	GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(GAP_LARGE, 0, 0, 0), 0, 0));
        	leftPanel.add(hostLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
        	GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(GAP_LARGE, 0, 0, 0), 0, 0));
        	leftPanel.add(pathLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
        	GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(GAP_LARGE, 0, 0, 0), 0, 0));
        	leftPanel.add(protocolLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
        	GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(GAP_LARGE, 0, 0, 0), 0, 0));
        	rightPanel.add(activationModeCombo, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        	GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(GAP_SMALL, 0, 0, 0), 0, 0));
        	rightPanel.add(assemblyField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
        	GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(GAP_SMALL, 0, 0, 0), 0, 0));
        	rightPanel.add(servletPathField, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
        	GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(GAP_SMALL, 0, 0, 0), 0, 0));
        	rightPanel.add(hostField, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
        	GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(GAP_SMALL, 0, 0, 0), 0, 0));
        	rightPanel.add(portField, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
        	GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(GAP_SMALL, 0, 0, 0), 0, 0));
        	rightPanel.add(protocolCombo, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0,
        	GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(GAP_SMALL, 0, 0, 0), 0, 0));        
        	add(leftPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        	,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        	add(rightPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
        	,GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        	add(passByReferenceBox, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
        	GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(GAP_LARGE, 0, 0, 0), 0, 0));
    	}
        // Row 2 with weighty 1 and vertical fill takes up any extra height, which keeps the rows
        // above it at the top.
        add(bottomPanel, new GridBagConstraints(0, 2, 2, 1, 0.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    
    private void updateEnabledState() {
    	// With sharedFlag false, enabled ends up as (protocol matches) or (not runWebserver). For
    	// example, a non-matching protocol with the webserver running gives false. With sharedFlag
    	// true, only the protocol match counts and no swap happens.
    	boolean e = ConfigPanelBase.sharedFlag;
    	
    	/* Fields are disabled while the webserver is running, unless the matching protocol is selected */
    	boolean enabled = ((String) protocolCombo.getSelectedItem()).equalsIgnoreCase(decode(""));
    	if( !e ) {
    		if( !enabled ) {
    			if( !runWebserver ) {
    				enabled = true;
    			} else {
    				enabled = false;    			
    			}
    		} else {
    			enabled = true;
    		}
    	}
    	
    	// Swap only on a change of state. Disabling stores the current text in the saved fields
    	// and shows the webserver values. Enabling puts the stored text back.
    	if( !e && (enabled != webserverToggled) ) {
    		
    		webserverToggled = enabled;
    		
    		/* Remember the user's values while the webserver values are shown */
    		if( !webserverToggled ) {
    			savedPort = hostField.getText();
    			savedPath = portField.getText();
    			savedHost = servletPathField.getText();
    			hostField.setText(webPort);
    			portField.setText(webServletPath);
    			servletPathField.setText(decode(""));
    		} else {
    			hostField.setText(savedPort);
    			portField.setText(savedPath);    			
    			servletPathField.setText(savedHost);    			
    		}
    	} else if( !enabled ) {
    		hostField.setText(webPort);
    		portField.setText(webServletPath);
    		servletPathField.setText(decode(""));    		    		
    	}

    	hostLabel.setEnabled(enabled);
    	hostField.setEnabled(enabled);
    	servletPathLabel.setEnabled(enabled);
    	servletPathField.setEnabled(enabled);    	
    	pathLabel.setEnabled(enabled);
    	
    	portField.setEnabled(enabled);
    }
    
    public void loadFrom(CommonConfig configData) {
    	boolean e = ConfigPanelBase.sharedFlag;
    	ServerConfig sc = configData.getServerConfig(serverName);
    	String uriString = null;
    	URL uri = null;
    	
    	runWebserver = configData.getRunWebserver();
    	// The integer port is kept as decimal text. For example, 8080 becomes "8080".
    	webPort = Integer.toString(configData.getWebServerConfig().getWebserverPort());
    	webServletPath = configData.getWebServerConfig().getServletPath();
    	
        activationModeCombo.setSelectedItem(activationModes.getValue(sc.getActivationMode()));
        
        int index = 0;
        
        // Defaults are set before parsing, so a MalformedURLException, which the empty catch
        // swallows, leaves these values in the fields.
        savedHost = decode("");
        savedPort = decode("");
        savedPath = "";
     	try {
	        uriString = sc.getURI();
	        // An empty URI is skipped when sharedFlag is false. When it is true, parsing is tried
	        // even for an empty URI.
	        if( e || !uriString.equals("") ) {
		        uri = ChannelFactory.createUrl(uriString);
		        if( !e ) {
			        if( uri.getProtocol().equalsIgnoreCase(decode("")) ) {
			        	index = 1;
			        }
			        savedHost = uri.getHost();
			        savedPath = trimSlashes(uri.getPath());
		        }
		        // java.net.URL.getPort gives -1 when the URI has no explicit port, so the text
		        // becomes "-1".
		        savedPort = Integer.toString(uri.getPort());
	        }
		} catch( MalformedURLException ex ) {
		}  
    	
        // loadFrom does not recompute the enabled state itself. That happens only through
        // setWebServer or refreshEnabledState.
        hostField.setText(savedPort);
        portField.setText(savedPath);
        servletPathField.setText(savedHost);
        protocolCombo.setSelectedIndex(index);		    	
		
        assemblyField.setText(sc.getAssemblyName());
        passByReferenceBox.setSelected(sc.getPassByReference());		        
    }

    public void saveTo(CommonConfig configData) 
    {
    	boolean e = ConfigPanelBase.sharedFlag;
    	ServerConfig sc = configData.getServerConfig(serverName);
    	
    	String uriString = "";
    	// Picks one of three URI prefixes: two depend on whether the protocol matches when
    	// sharedFlag is false, and the third is used when it is true.
    	boolean protocolMatches = ((String) protocolCombo.getSelectedItem()).equalsIgnoreCase(decode(""));
    	if( !e ) {
    		if( !protocolMatches ) {
    			uriString = decode("");
    		} else {
    			uriString = decode("");
    		}
    	} else {
        	uriString = decode("");
    	}
    	// Only the webserver part is appended when the webserver runs and the protocol matches
    	// with sharedFlag false. Only the field part is appended when it does not match or the
    	// webserver is off. With sharedFlag true and the webserver running, both parts are
    	// appended.
    	boolean viaWebserver = runWebserver && (e || protocolMatches);
    	if( viaWebserver ) {
    		uriString = uriString + decode("") + webPort + "" + webServletPath;
    	}
    	if( e || !viaWebserver ) {
    		// Appends the trimmed servlet path field, the host field and the trimmed port field,
    		// in that order.
    		uriString = uriString + trimSlashes(servletPathField.getText()) + "" + hostField.getText() + "" + trimSlashes(portField.getText());
        }
    	sc.setURI(uriString);    	
        // Turns the selected display text back into its integer mode, the reverse of the lookup in
        // loadFrom.
        sc.setActivationMode(activationModes.getIndex((String) activationModeCombo.getSelectedItem()));
        sc.setAssemblyName(assemblyField.getText());
        sc.setPassByReference(passByReferenceBox.isSelected());
        configData.setServerConfig(serverName, sc);
    }
    
    public void setWebServer(boolean runWebserver, String p, String servletPath) {
    	this.runWebserver = runWebserver;
    	webPort = p;
    	webServletPath = servletPath;
    	// Recomputes at once, so the field values swap as soon as the webserver settings change.
    	updateEnabledState();
    }
    
    public String trimSlashes(String path) {
    	boolean e = ConfigPanelBase.sharedFlag;
    	// With sharedFlag true or a null path, the input is returned unchanged. Otherwise,
    	// characters found in the separator literal are stripped from both ends, and the loops
    	// stop once the string is empty.
    	if( !e && (path != null) ) {
    		/* Strip leading separators */
    		while( path.length() > 0 && "".indexOf(path.charAt(0)) >= 0 ) {
    			path = path.substring(1);
    		}
    		/* Strip trailing separators */
    		while( path.length() > 0 && "".indexOf(path.charAt(path.length() - 1)) >= 0 ) {
    			path = path.substring(0, path.length() - 1);
    		}
    	}
    	return path;
    }

    /* Accessors used by the listener classes */
    static JComboBox getActivationModeCombo(ServerPanel panel) {
    	return panel.activationModeCombo;
    }

    static ProductTabsPanel getConfigEditor(ServerPanel panel) {
    	return panel.configEditor;
    }

    static void refreshEnabledState(ServerPanel panel) {
    	// Lets listener classes trigger the private recomputation of the enabled state.
    	panel.updateEnabledState();
    }

    private static String decode(String s) {
    	// Same per-index XOR scheme as in JndiPanel, but the keys cycle 79, 88, 33, 32, 27. For
    	// example, index 4 uses 27 and index 5 goes back to 79.
    	char[] chars = s.toCharArray();
    	int length = chars.length;
    	int i = 0;
    	while (i < length) {
    		int key;
    		switch (i % 5) {
    			case 0:
    				key = 79;
    				break;
    			case 1:
    				key = 88;
    				break;
    			case 2:
    				key = 33;
    				break;
    			case 3:
    				key = 32;
    				break;
    			default:
    				key = 27;
    				break;
    		}
    		chars[i] = (char) (chars[i] ^ key);
    		i++;
    	}
    	return new String(chars);
    }
}
