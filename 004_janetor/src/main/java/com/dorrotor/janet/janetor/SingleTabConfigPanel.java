/*
 * Configuration page with a single tab holding a TcpServerPanel, created with this page and its
 * title. load and save hand the CommonConfig to that tab and then clear the changed flag. The
 * tab's label is looked up in the shared Messages.bundle resource bundle. The tabbed pane, not its
 * wrapping panel, becomes the page's component.
 */
package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SingleTabConfigPanel extends ConfigPanelBase {
    private String title = null;

    private JPanel panel = new JPanel();
    private JTabbedPane tabbedPane = new JTabbedPane();

    private TcpServerPanel monitorTab = null;

    public SingleTabConfigPanel(int index, String title, Messages owner) {
        super(index, title, null, owner);

        this.title = title;

        // A failure in buildUi is only printed. If it happens before the tab is created,
        // monitorTab stays null and a later load or save would throw.
        try {
            buildUi();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        component = tabbedPane;
    }

    private void buildUi() throws Exception {
        monitorTab = new TcpServerPanel(this, title);

        tabbedPane.setMinimumSize(new Dimension(320, 290));
        tabbedPane.setPreferredSize(new Dimension(320, 290));

        panel.setMinimumSize(new Dimension(320, 290));
        panel.setPreferredSize(new Dimension(320, 290));
        panel.setLayout(new GridBagLayout());
        panel.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // ResourceBundle.getString throws MissingResourceException when the key is absent, so the
        // bundle must contain this key or construction falls into the catch above.
        tabbedPane.add(monitorTab,
                Messages.bundle.getString(decodeString("")));
    }

    public void load(CommonConfig config) {
        monitorTab.loadConfig(config);
        // Cleared after the tab is filled, so the freshly loaded page reports no pending edits.
        setChanged(false);
    }

    public void save(CommonConfig config) {
        monitorTab.saveConfig(config);
        setChanged(false);
    }

    /**
     * Restores an obfuscated string by XOR-ing each character with a
     * repeating five-value key.
     */
    private static String decodeString(String encodedString) {
        char[] myBuffer = encodedString.toCharArray();
        int bufferLength = myBuffer.length;
        int i = 0;
        while (i < bufferLength) {
            // The key depends on i % 5: remainder 0 uses 123, 1 uses 21, 2 uses 109, 3 uses 1 and
            // 4 uses 102.
            int xorVal = (i % 5) != 0
                ? (i % 5 - 1) != 0
                    ? (i % 5 - 2) != 0
                        ? (i % 5 - 3) != 0
                            ? 102
                            : 1
                        : 109
                    : 21
                : 123;
            myBuffer[i] = (char) (myBuffer[i] ^ xorVal);
            ++i;
        }
        return new String(myBuffer);
    }
}
