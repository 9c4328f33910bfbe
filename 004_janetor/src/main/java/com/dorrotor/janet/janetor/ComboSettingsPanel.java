package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The general settings tab: remoting version, wrappers, connection pooling, the HTTP client
 * and the lease manager's poll time. Labels are the settings' names in janet.xml.
 */
public class ComboSettingsPanel extends JPanel {
    /**
     * The items are the version constants as strings; loadConfig and saveConfig convert with
     * String.valueOf and Integer.parseInt, so they must stay in this form.
     */
    private static final String[] REMOTING_VERSIONS = {
        String.valueOf(CommonConfig.REMOTING_VERSION_10),
        String.valueOf(CommonConfig.REMOTING_VERSION_11),
        String.valueOf(CommonConfig.REMOTING_VERSION_20)};

    private MultiTabConfigPanel owner = null;

    private JComboBox remotingVersionCombo = new JComboBox(REMOTING_VERSIONS);
    private JCheckBox generateWrappersBox = new JCheckBox("GenerateWrappers");
    private JCheckBox connectionPoolingBox = new JCheckBox("ConnectionPooling");
    private JCheckBox useJanetHttpClientBox = new JCheckBox("UseJanetHttpClient");
    private DefaultModelTextField leasePollTimeField = new DefaultModelTextField();

    public ComboSettingsPanel(MultiTabConfigPanel owner, String title) {
        this.owner = owner;

        remotingVersionCombo.addItemListener(new ComboSettingsItemStateListener(this));
        generateWrappersBox.addItemListener(new ComboSettingsCheckBoxListener(this));
        connectionPoolingBox.addItemListener(new ComboSettingsCheckBoxListener(this));
        useJanetHttpClientBox.addItemListener(new ItemChangeListener(this));
        leasePollTimeField.addKeyListener(new ComboSettingsKeyTypedListener(this));

        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        addRow(0, new JLabel("RemotingVersion"), remotingVersionCombo);
        addRow(1, new JLabel("LeaseManagerPollTime"), leasePollTimeField);
        addRow(2, null, generateWrappersBox);
        addRow(3, null, connectionPoolingBox);
        addRow(4, null, useJanetHttpClientBox);
        // The empty filler row takes all vertical weight, keeping the rows at the top.
        add(new JPanel(), new GridBagConstraints(0, 5, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    }

    private void addRow(int row, JLabel label, java.awt.Component field) {
        // Check box rows have no label; the box still goes in the second column, under the fields.
        if (label != null) {
            add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));
        }
        add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
    }

    public void loadConfig(CommonConfig config) {
        // A version not in the list leaves the current selection unchanged, and that selection is
        // what a later save writes.
        remotingVersionCombo.setSelectedItem(String.valueOf(config.getRemotingVersion()));
        generateWrappersBox.setSelected(config.getGenerateWrappers());
        connectionPoolingBox.setSelected(config.getConnectionPooling());
        useJanetHttpClientBox.setSelected(config.getUseJanetHttpClient());
        leasePollTimeField.setText(String.valueOf(config.getLeaseManagerPollTime()));
    }

    public void saveConfig(CommonConfig config) {
        config.setRemotingVersion(Integer.parseInt((String) remotingVersionCombo.getSelectedItem()));
        config.setGenerateWrappers(generateWrappersBox.isSelected());
        config.setConnectionPooling(connectionPoolingBox.isSelected());
        config.setUseJanetHttpClient(useJanetHttpClientBox.isSelected());
        try {
            config.setLeaseManagerPollTime(Integer.parseInt(leasePollTimeField.getText()));
        } catch (NumberFormatException e) {
            // A poll time that isn't a whole number falls back to the default, which is parsed
            // from its string constant.
            config.setLeaseManagerPollTime(Integer.parseInt(CommonConfig.DEFAULT_LEASE_MANAGER_POLL_TIME_SECONDS));
        }
    }

    /**
     * Both accessors return the same owner.
     */
    static MultiTabConfigPanel getConfigEditor(ComboSettingsPanel panel) {
        return panel.owner;
    }

    static MultiTabConfigPanel getOwner(ComboSettingsPanel panel) {
        return panel.owner;
    }
}
