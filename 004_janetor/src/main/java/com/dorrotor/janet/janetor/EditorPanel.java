package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.JanetConfig;
import com.dorrotor.janet.configuration.WarConfig;
import com.dorrotor.janet.configuration.WarEjbRefConfig;
import com.dorrotor.janet.configuration.WarEjbRefConfigMap;
import com.dorrotor.util.tools.ErrorInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The WAR settings of the configuration, its EJB references, and the command that writes the WAR
 * through JanetConfig.writeWarFile. Labels are the settings' names in janet.xml.
 */
public class EditorPanel extends ConfigPanelBase {
    /**
     * Error code reported when writing the WAR throws.
     */
    private static final int ERROR_WAR = 1002;

    private JPanel panel = new JPanel(new GridBagLayout());
    private TrimmedTextField displayNameField = new TrimmedTextField();
    private TrimmedTextField janetArchiveField = new TrimmedTextField();
    private TrimmedTextField userArchiveField = new TrimmedTextField();
    private TrimmedTextField warFileField = new TrimmedTextField();
    /**
     * The box is labelled with the 2.2 descriptor version. Ticked saves 2.2; unticked saves 2.3.
     */
    private JCheckBox descriptor22Box = new JCheckBox(JanetConfig.WAR_DESCRIPTOR_VERSION_22);
    private ActionHandler ejbRefs = new ActionHandler(this);
    private JButton writeButton = new JButton("Write WAR");

    public EditorPanel(int index, String title, Messages owner) {
        super(index, title, null, owner);

        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        addRow(0, "DisplayName", displayNameField);
        addRow(1, "JanetArchiveFileName", janetArchiveField);
        addRow(2, "UserArchiveFileName", userArchiveField);
        addRow(3, "WarFileName", warFileField);
        descriptor22Box.addItemListener(new EditorPanelItemStateListener(this));
        panel.add(descriptor22Box, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        panel.add(ejbRefs, new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
        writeButton.addActionListener(this::writeWar);
        panel.add(writeButton, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

        // The base class shows this panel as the tab's content.
        component = panel;
    }

    private void addRow(int row, String name, JTextField field) {
        field.addKeyListener(new EditorPanelKeyTypedListener(this));
        panel.add(new JLabel(name), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        panel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    }

    public void load(CommonConfig config) {
        WarConfig warConfig = config.getWarConfig();
        displayNameField.setText(warConfig.getDisplayName());
        janetArchiveField.setText(warConfig.getJanetArchiveFileName());
        userArchiveField.setText(warConfig.getUserArchiveFileName());
        warFileField.setText(warConfig.getWarFileName());
        descriptor22Box.setSelected(JanetConfig.WAR_DESCRIPTOR_VERSION_22.equals(warConfig.getDescriptorVersion()));
        // The list is cleared first so that loading again doesn't duplicate references.
        ejbRefs.getModel().clear();
        WarEjbRefConfigMap refs = warConfig.getWarEjbRefConfigMap();
        String[] names = refs.getChildNames();
        for (int i = 0; i < names.length; i++) {
            WarEjbRefConfig ref = refs.getWarEjbRefConfig(names[i]);
            ejbRefs.getModel().addElement(new ProductDescriptor(ref.getName(), ref.getType(), ref.getHome(), ref.getRemote()));
        }
        // A freshly loaded configuration counts as unchanged.
        setChanged(false);
    }

    public void save(CommonConfig config) {
        // a configuration without WAR settings gets its own, not the shared default
        WarConfig warConfig = config.getWarConfig() == CommonConfig.DEFAULT_WAR_CONFIG ? new WarConfig() : config.getWarConfig();
        warConfig.setDisplayName(displayNameField.getText());
        warConfig.setJanetArchiveFileName(janetArchiveField.getText());
        warConfig.setUserArchiveFileName(userArchiveField.getText());
        warConfig.setWarFileName(warFileField.getText());
        warConfig.setDescriptorVersion(descriptor22Box.isSelected()
                ? JanetConfig.WAR_DESCRIPTOR_VERSION_22 : JanetConfig.WAR_DESCRIPTOR_VERSION_23);
        // A new map is built on each save so removed references drop out. References are keyed by
        // name, so of two with the same name the later one wins.
        WarEjbRefConfigMap refs = new WarEjbRefConfigMap();
        for (int i = 0; i < ejbRefs.getModel().size(); i++) {
            ProductDescriptor descriptor = (ProductDescriptor) ejbRefs.getModel().get(i);
            WarEjbRefConfig ref = new WarEjbRefConfig();
            // Type goes to value, home to label and remote to description. This must stay in step
            // with the constructor call in load.
            ref.setName(descriptor.name);
            ref.setType(descriptor.value);
            ref.setHome(descriptor.label);
            ref.setRemote(descriptor.description);
            refs.putWarEjbRefConfig(descriptor.name, ref);
        }
        warConfig.setWarEjbRefConfigMap(refs);
        config.setWarConfig(warConfig);
        setChanged(false);
    }

    /*
     *   Saves the configuration, then writes the WAR from the saved file.
     */
    private void writeWar(ActionEvent e) {
        // The WAR is written from the saved file, so the configuration is saved first.
        getOwner().fileSave(e);
        // No file name, or this panel still marked changed, means the file on disk does not hold
        // the shown settings, so no WAR is written.
        if (getOwner().getFileName() == null || isChanged()) {
            return;
        }
        try {
            new JanetConfig(getOwner().getFileName()).writeWarFile();
        } catch (Exception ex) {
            // The failure goes to the owner with the WAR file name as its message.
            getOwner().setChanged(new ErrorInfo(ERROR_WAR, warFileField.getText(), ex), true);
        }
    }
}
