/*
 * Swing panel that edits a named server's lease time and renew-on-call time. Each is a number in a
 * text field plus a unit picked from four shared unit names. The constructor fills unitNames with
 * codes 0 to 3 before buildUi adds those names to both unit boxes in the same order and attaches
 * listeners that receive this panel. loadConfig shows the stored numbers and units. saveConfig
 * parses the text fields, falls back to ServerConfig defaults on text that does not parse, maps
 * the chosen unit names back to codes and stores the result under serverName.
 */
package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class LeaseSettingsPanel
    extends JPanel
{
    /**
     * Shared by both unit boxes, so a given code means the same unit for lease time and renew
     * time.
     */
    private IntKeyPairList unitNames = null;
    private ProductTabsPanel owner = null;
    /**
     * Key for this panel's ServerConfig in CommonConfig.
     */
    private String serverName = null;

    private JComboBox leaseUnitBox = new JComboBox();
    private JComboBox renewUnitBox = new JComboBox();
    private JLabel leaseLabel = new JLabel();
    private JLabel renewLabel = new JLabel();
    private JPanel bottomPanel = new JPanel();
    private JPanel renewPanel = new JPanel();
    private JPanel leasePanel = new JPanel();
    private DefaultModelTextField leaseField = new DefaultModelTextField();
    private DefaultModelTextField renewField = new DefaultModelTextField();

    private Border emptyBorder;
    private GridBagLayout leasePanelLayout = new GridBagLayout();
    private GridBagLayout renewPanelLayout = new GridBagLayout();
    private GridBagLayout mainLayout = new GridBagLayout();

    public LeaseSettingsPanel(ProductTabsPanel owner, String serverName)
    {
        this.owner = owner;
        this.serverName = serverName;

        // Codes 0 to 3 must exist before buildUi, which copies their names into both boxes.
        unitNames = new IntKeyPairList();
        unitNames.put(0,
            Messages.bundle.getString(decodeString("")));
        unitNames.put(1,
            Messages.bundle.getString(decodeString("")));
        unitNames.put(2,
            Messages.bundle.getString(decodeString("")));
        unitNames.put(3,
            Messages.bundle.getString(decodeString("")));

        // Build failures are printed and swallowed, leaving a possibly partial panel.
        try
        {
            buildUi();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void buildUi() throws Exception
    {
        emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

        // Both labels get the same preferred size of 75 by 17, so the lease and renew rows line
        // up.
        leaseLabel.setPreferredSize(new Dimension(75, 17));
        leaseLabel.setText(Messages.bundle.getString(decodeString("")));
        leaseLabel.setDisplayedMnemonic
            (Messages.bundle.getString(decodeString("")).charAt(0));
        leaseLabel.setLabelFor(leaseField);
        leaseField.setToolTipText(Messages.bundle.getString(decodeString("")));
        leaseField.addKeyListener(new DuKeyTypedFlagger(this));

        // Names are added in code order, so box positions 0 to 3 equal the unit codes.
        leaseUnitBox.addItem(unitNames.getValue(0));
        leaseUnitBox.addItem(unitNames.getValue(1));
        leaseUnitBox.addItem(unitNames.getValue(2));
        leaseUnitBox.addItem(unitNames.getValue(3));
        leaseUnitBox.setToolTipText(Messages.bundle.getString(decodeString("")));
        leaseUnitBox.addItemListener(new ConfigItemListener(this));

        renewLabel.setPreferredSize(new Dimension(75, 17));
        renewLabel.setText(Messages.bundle.getString(decodeString("")));
        renewLabel.setDisplayedMnemonic
            (Messages.bundle.getString(decodeString("")).charAt(0));
        renewLabel.setLabelFor(renewField);
        renewField.setToolTipText(Messages.bundle.getString(decodeString("")));
        renewField.addKeyListener(new DuKeyTypedNotifier(this));

        renewUnitBox.addItem(unitNames.getValue(0));
        renewUnitBox.addItem(unitNames.getValue(1));
        renewUnitBox.addItem(unitNames.getValue(2));
        renewUnitBox.addItem(unitNames.getValue(3));
        
        renewUnitBox.setToolTipText(Messages.bundle.getString(decodeString("")));
        renewUnitBox.addItemListener(new ConfigItemListenerAlt(this));

        leasePanel.setLayout(leasePanelLayout);
        renewPanel.setLayout(renewPanelLayout);
        this.setLayout(mainLayout);
        this.setBorder(emptyBorder);
        this.setMinimumSize(new Dimension(320, 290));
        this.setPreferredSize(new Dimension(320, 290));

        // Each row is its own three-column grid. Extra width splits 0.3, 0.4 and 0.3 between
        // label, field and unit box, so with 100 spare pixels the field gains 40 and the other two
        // 30 each.
        this.add(leasePanel, new GridBagConstraints(0, 0,
            1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        leasePanel.add(leaseLabel, new GridBagConstraints(
            0, 0, 1, 1, 0.3, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        leasePanel.add(leaseField, new GridBagConstraints(
            1, 0, 1, 1, 0.4, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        leasePanel.add(leaseUnitBox, new GridBagConstraints(
            2, 0, 1, 1, 0.3, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        this.add(renewPanel, new GridBagConstraints(0, 1,
            1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        renewPanel.add(renewLabel, new GridBagConstraints(0, 0,
            1, 1, 0.3, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        renewPanel.add(renewField, new GridBagConstraints(
            1, 0, 1, 1, 0.4, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        renewPanel.add(renewUnitBox, new GridBagConstraints(
            2, 0, 1, 1, 0.3, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        // Empty filler with weighty 1 that takes spare height so both rows stay at the top.
        this.add(bottomPanel, new GridBagConstraints(0,
            2, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTH,
            GridBagConstraints.VERTICAL, new Insets(5, 0, 0, 0), 0, 0));
    }

    /**
     * Numbers are shown with String.valueOf. Unit codes become display names for setSelectedItem,
     * and a name not in the box leaves the selection unchanged.
     */
    public void loadConfig(CommonConfig config)
    {
		 ServerConfig serverConfig = config.getServerConfig(serverName);

       leaseField.setText(String.valueOf(serverConfig.getLeaseTime()));
        leaseUnitBox.setSelectedItem(unitNames.getValue(serverConfig.getLeaseUnit()));
        renewField.setText(String.valueOf(serverConfig.getRenewOnCallTime()));
        renewUnitBox.setSelectedItem(unitNames.getValue(serverConfig.getRenewOnCallUnit()));
    }
    /**
     * Fetches the existing ServerConfig and updates its four lease fields. It then stores the
     * object back, leaving the server's other settings as they were.
     */
    public void saveConfig(CommonConfig config)
    {
   	 	ServerConfig serverConfig = config.getServerConfig(serverName);

        int iVal = 0;
        String sVal = null;

        // Lease time: note ServerConfig specifies defaults if the value is invalid
        sVal = leaseField.getText();
        // Integer.valueOf accepts only an optional sign and digits: "30" stores 30. Text such as
        // "abc", "30" with a surrounding space, an empty field or a number beyond int range throws
        // NumberFormatException and stores DEFAULT_LEASE_TIME. Negative numbers parse and are
        // stored as given.
        try
        {
            iVal = Integer.valueOf(sVal).intValue();
            serverConfig.setLeaseTime(Integer.valueOf(iVal));
        }
        catch (NumberFormatException e)
        {
            serverConfig.setLeaseTime
                (Integer.valueOf(ServerConfig.DEFAULT_LEASE_TIME));
        }
        // The unit is saved even when the time fell back to its default. getIndex turns the chosen
        // name back into its code.
        serverConfig.setLeaseUnit
            (unitNames.getIndex((String)leaseUnitBox.getSelectedItem()));

        // Renew on call time: note ServerConfig specifies defaults if the value is invalid
        sVal = renewField.getText();
        try
        {
            // Same parsing rule as the lease time, with DEFAULT_RENEW_ON_CALL_TIME stored on
            // failure.
            iVal = Integer.valueOf(sVal).intValue();
            serverConfig.setRenewOnCallTime(Integer.valueOf(iVal));
        }
        catch (NumberFormatException e)
        {
            serverConfig.setRenewOnCallTime(
                Integer.valueOf(ServerConfig.DEFAULT_RENEW_ON_CALL_TIME));
        }
        serverConfig.setRenewOnCallUnit(
            unitNames.getIndex((String)renewUnitBox.getSelectedItem()));

        config.setServerConfig(serverName,serverConfig);
    }

    /**
     * Package-level accessor to the private owner field.
     */
    static ProductTabsPanel getOwner(LeaseSettingsPanel panel)
    {
        return panel.owner;
    }

	// XORs each character with a key that repeats every five characters
	private static String decodeString(String value) {
	   	char [] charArr=value.toCharArray();
	   	int len=charArr.length;
	   	int index=0;
	   	// Same self-inverse XOR scheme as elsewhere, with its own masks; for example, index 8
	   	// gives 8 % 5 = 3 and mask 121.
	   	while (index < len) {
	   		int mask;
	   		switch (index % 5) {
	   			case 0: mask=19; break;
	   			case 1: mask=14; break;
	   			case 2: mask=5; break;
	   			case 3: mask=121; break;
	   			default: mask=74; break;
	   		}
	   		charArr[index]=(char)(charArr[index]^mask);
	   		index++;
	   	}

	   	return new String(charArr);
	   }

}
