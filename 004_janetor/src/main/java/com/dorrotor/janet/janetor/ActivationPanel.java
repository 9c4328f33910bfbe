/*
 * Configuration panel that shows one product's settings as two tabs, a ClientSettingsPanel and a
 * ClientAuthPanel, inside a tabbed pane that becomes the panel's component. load and save pass the
 * same CommonConfig to both tabs in turn and then set the changed flag, while showTrialMessage
 * posts a StatusMessage to the owner. Tab titles and message texts are looked up in the Messages
 * resource bundle, with each key first run through decodeString.
 */
package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.util.tools.StatusMessage;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

public class ActivationPanel extends ConfigPanelBase {

    /**
     * Passed unchanged as the first argument of the StatusMessage that showTrialMessage builds.
     */
    private static final int TIMEOUT_SECONDS = 1800;

    /*
     *   The name of the product configured on this panel.
     */
    private String productName = null;

    /*
     *   Each product has two tabs on this panel.
     */
    private JTabbedPane tabbedPane = new JTabbedPane();
    private ClientSettingsPanel firstTab = null;
    private ClientAuthPanel secondTab = null;

    private JPanel panel = new JPanel();

    public ActivationPanel(int id, String name, JPopupMenu popupMenu, Messages messages) {
        super(id, name, popupMenu, messages);
        productName = name;
        // A failure while building the tabs is only printed, so construction still finishes and
        // component is still set to the tabbed pane.
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.component = tabbedPane;
    }

    private void initComponents() throws Exception {
        firstTab = new ClientSettingsPanel(this, productName);
        secondTab = new ClientAuthPanel(this, productName);

        // Set Size of JTabbedPane components

        panel.setMinimumSize(new Dimension(320, 290));
        panel.setPreferredSize(new Dimension(320, 290));
        tabbedPane.setMinimumSize(new Dimension(320, 290));
        tabbedPane.setPreferredSize(new Dimension(320, 290));

        panel.add(tabbedPane, null);

        // The order of these adds fixes the tab indexes: the settings tab is index 0 and the auth
        // tab index 1.
        tabbedPane.add(firstTab, Messages.bundle.getString(decodeString("")));
        tabbedPane.add(secondTab, Messages.bundle.getString(decodeString("")));

    }

    public void load(CommonConfig config) {
        firstTab.loadConfig(config);
        secondTab.loadConfig(config);
        // Clearing the flag after both tabs have loaded means freshly loaded values never count as
        // an edit.
        setChanged(false);
    }

    public void save(CommonConfig config) {
        firstTab.saveConfig(config);
        // the entry stays changed while its passwords differ
        setChanged(!secondTab.saveConfig(config));
    }

    /**
     * Shows a message built from two resource strings.
     */
    public void showTrialMessage() {
        getOwner().setChanged(new StatusMessage(
                TIMEOUT_SECONDS,
                Messages.bundle.getString(decodeString("")),
                Messages.bundle.getString(decodeString(""))), true);
    }

    /**
     * Picks each character's key from its position modulo 5, so index 7 uses 62 because 7 % 5 = 2,
     * and index 10 starts the cycle again with 72. Because XOR undoes itself, passing the result
     * through again gives back the input.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        // XOR every character with a five-value repeating key
        while (index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars);
    }

}
