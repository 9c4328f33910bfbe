/*
 * Configuration panel that shows one product as a tabbed pane holding a ServerPanel, a
 * LeaseSettingsPanel and a JndiPanel, in that order. load and save hand the same CommonConfig to
 * the three tabs in tab order and then clear the changed flag. The constructor enables the third
 * tab only for one product name, setTabEnabled toggles the second tab, and setCredentials passes
 * its arguments on to the server tab.
 */
package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

public class ProductTabsPanel extends ConfigPanelBase {
    /*
     *   The name of the product configured on this panel.
     */
    private String productName = null;

    private JPanel panel = new JPanel();

    /*
     *   Each product has three tabs on this panel.
     */
    private JTabbedPane tabbedPane = new JTabbedPane();
    private ServerPanel firstTab = null;
    private LeaseSettingsPanel secondTab = null;
    private JndiPanel thirdTab = null;
    private PropertiesListPanel fourthTab = null;

    public ProductTabsPanel(int i, String name, JPopupMenu popupMenu, Messages messages) {
        super(i, name, popupMenu, messages);
        productName = name;
        // If building the tabs throws, the trace is printed and construction goes on, but the
        // setEnabledAt call below needs a tab at index 2 and would then throw
        // IndexOutOfBoundsException.
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.component = tabbedPane;
        // Index 2 is the JndiPanel tab, and it is enabled only when productName equals the decoded
        // string; productName must be non-null here because equals is called on it.
        tabbedPane.setEnabledAt(2, this.productName.equals(decodeString("")));
    }

    private void initComponents() throws Exception {
        firstTab = new ServerPanel(this, productName);
        secondTab = new LeaseSettingsPanel(this, productName);
        thirdTab = new JndiPanel(this, productName);

        tabbedPane.setMinimumSize(new Dimension(320, 290));
        tabbedPane.setPreferredSize(new Dimension(320, 290));
        panel.setMinimumSize(new Dimension(320, 290));
        panel.setPreferredSize(new Dimension(320, 290));
        panel.add(tabbedPane, null);

        // The order of these adds fixes the indexes that the constructor and setTabEnabled rely
        // on: 0 is the server tab, 1 the lease settings tab and 2 the JNDI tab.
        tabbedPane.add(firstTab, Messages.bundle.getString(decodeString("")));
        tabbedPane.add(secondTab, Messages.bundle.getString(decodeString("")));
        tabbedPane.add(thirdTab, Messages.bundle.getString(decodeString("")));
    }

    /*
     *   Enables or disables the second tab.
     */
    public void setTabEnabled(boolean flag) {
        tabbedPane.setEnabledAt(1, flag);
    }

    public void load(CommonConfig config) {
        // Each tab reads its own part of the config, and the changed flag is cleared only after
        // all three have loaded, so any change marked during loading is reset.
        firstTab.loadFrom(config);
        secondTab.loadConfig(config);
        thirdTab.loadFrom(config);
        setChanged(false);
    }

    public void save(CommonConfig config) {
        // Each tab writes back its part in the same order used by load, and the flag is cleared
        // once all three have saved.
        firstTab.saveTo(config);
        secondTab.saveConfig(config);
        thirdTab.saveTo(config);
        setChanged(false);
    }

    public void setReadOnly(boolean flag) {
    }

    public void setCredentials(boolean flag, String user, String pass) {
        // Only the server tab receives the flag and the user and password strings; the other tabs
        // are not told about them.
        firstTab.setWebServer(flag, user, pass);
    }

    /**
     * Uses the same position-keyed XOR as the other decoders, with keys 92, 118, 17, 124 and 77
     * for positions 0 to 4 modulo 5; for example, index 6 uses 118.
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
                    key = 92;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 124;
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
