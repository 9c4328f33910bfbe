/*
 * Configuration page for web server settings, shown as one tab. The tab has a run checkbox above a
 * connection group (server name, servlet path, port) and a threads group (max threads, min
 * threads, max idle time). load copies the CommonConfig run flag and WebServerConfig values into
 * the controls, clears the changed flag, and enables the six labels and six fields only if the run
 * box is ticked. save writes the controls back, parsing each number with a fallback to its
 * WebServerConfig default. Listener classes in this package, attached in buildUi, reach private
 * controls through the static accessors at the end.
 */
package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.WebServerConfig;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The configuration panel used for webserver setting.
 */
public class WebServerConfigPanel extends ConfigPanelBase {
    private String title = null;

    private JPanel mainPanel = new JPanel();
    private JTabbedPane tabbedPane = new JTabbedPane();

    private JPanel webServerTab = new JPanel();
    private JCheckBox runWebserverBox = new JCheckBox();
    /**
     * Labels are created during field initialisation, which runs after the superclass constructor
     * and before buildUi, so every control exists when the layout is built. decodeString is
     * static, so it can be called here.
     */
    private JLabel serverNameLabel = new JLabel(decodeString(""));
    private JTextField serverNameField = new JTextField();
    private JLabel servletPathLabel = new JLabel(decodeString(""));
    private JTextField servletPathField = new JTextField();
    private JLabel webserverPortLabel = new JLabel(decodeString(""));
    /**
     * The port and the three thread values use DefaultModelTextField, and their text is only
     * parsed to numbers in save.
     */
    private DefaultModelTextField webserverPortField = new DefaultModelTextField();
    private JLabel maxThreadsLabel = new JLabel(decodeString(""));
    private DefaultModelTextField maxThreadsField = new DefaultModelTextField();
    private JLabel minThreadsLabel = new JLabel(decodeString(""));
    private DefaultModelTextField minThreadsField = new DefaultModelTextField();
    private JLabel maxIdleLabel = new JLabel(decodeString(""));
    private DefaultModelTextField maxIdleField = new DefaultModelTextField();

    /**
     * Construct the config panel
     * 
     * @param index
     *            the index of the panel
     * @param title
     *            the title of the panel
     * @param owner
     *            the configuration dialog owner
     */
    public WebServerConfigPanel(int index, String title, Messages owner) {
        super(index, title, null, owner);

        this.title = title;

        // construct the ui
        try {
            buildUi();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // The tabbed pane, not mainPanel, is exposed as the page's component, even though it was
        // added to mainPanel during buildUi.
        component = tabbedPane;
    }

    private void buildUi() throws Exception {
        JPanel cxnLabelPanel, cxnFieldPanel, cxnPanel;
        JPanel threadsLabelPanel, threadsFieldPanel, threadsPanel;

        // Uses the same 320 by 290 minimum and preferred size as the other configuration pages.
        tabbedPane.setMinimumSize(new Dimension(320, 290));
        tabbedPane.setPreferredSize(new Dimension(320, 290));

        mainPanel.setMinimumSize(new Dimension(320, 290));
        mainPanel.setPreferredSize(new Dimension(320, 290));
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        tabbedPane.add(webServerTab, decodeString(""));

        // Each group has two columns: a label panel with weight 0 and a field panel with weight 1,
        // so only the fields stretch when the page widens. The labels' 5 top and 3 bottom insets
        // against the fields' 3 top inset keep each label roughly level with its field.
        cxnLabelPanel = new JPanel();
        cxnLabelPanel.setLayout(new GridBagLayout());
        cxnLabelPanel.add(serverNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 3, 0), 0, 0));
        cxnLabelPanel.add(servletPathLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 3, 0), 0, 0));
        cxnLabelPanel.add(webserverPortLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 3, 0), 0, 0));

        cxnFieldPanel = new JPanel();
        cxnFieldPanel.setLayout(new GridBagLayout());
        cxnFieldPanel.add(serverNameField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
        cxnFieldPanel.add(servletPathField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
        cxnFieldPanel.add(webserverPortField, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));

        cxnPanel = new JPanel();
        cxnPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ""));
        cxnPanel.setLayout(new GridBagLayout());
        cxnPanel.add(cxnLabelPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        cxnPanel.add(cxnFieldPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

        threadsLabelPanel = new JPanel();
        threadsLabelPanel.setLayout(new GridBagLayout());
        threadsLabelPanel.add(maxThreadsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 3, 0), 0, 0));
        threadsLabelPanel.add(minThreadsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 3, 0), 0, 0));
        threadsLabelPanel.add(maxIdleLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 3, 0), 0, 0));

        threadsFieldPanel = new JPanel();
        threadsFieldPanel.setLayout(new GridBagLayout());
        threadsFieldPanel.add(maxThreadsField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
        threadsFieldPanel.add(minThreadsField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
        threadsFieldPanel.add(maxIdleField, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));

        threadsPanel = new JPanel();
        threadsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), decodeString("")));
        threadsPanel.setLayout(new GridBagLayout());
        threadsPanel.add(threadsLabelPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        threadsPanel.add(threadsFieldPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

        runWebserverBox.setText(decodeString(""));
        runWebserverBox.addActionListener(new WebServerApplyListener(this));

        // One key listener instance is shared by all six text fields. Key listeners fire only on
        // typing, not when load calls setText.
        WebServerKeyPressedListener cxKeyListener = new WebServerKeyPressedListener(this);

        serverNameField.addKeyListener(cxKeyListener);
        servletPathField.addKeyListener(cxKeyListener);
        webserverPortField.addKeyListener(cxKeyListener);
        maxThreadsField.addKeyListener(cxKeyListener);
        minThreadsField.addKeyListener(cxKeyListener);
        maxIdleField.addKeyListener(cxKeyListener);

        // Unlike the key listener, these document listeners also fire when load calls setText, so
        // they run during load as well as during editing.
        servletPathField.getDocument().addDocumentListener(new ServletPathListener(this));
        webserverPortField.getDocument().addDocumentListener(new WebserverPortListener(this));

        webServerTab.setLayout(new GridBagLayout());
        // The checkbox, connection group and threads group are stacked in rows 0 to 2, and each
        // one fills the tab's width.
        webServerTab.add(runWebserverBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        webServerTab.add(cxnPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        webServerTab.add(threadsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 50, 0), 0, 0));
        webServerTab.add(Box.createVerticalGlue());
    }

    /**
     * Loads the config
     * 
     * @param config
     *            the configuration to load from
     */
    public void load(CommonConfig config) {

        // set webserver config
        runWebserverBox.setSelected(config.getRunWebserver());
        // This may be the shared CommonConfig.DEFAULT_WEBSERVER_CONFIG instance, which is harmless
        // here because load only reads from it.
        WebServerConfig webServerConfig = config.getWebServerConfig();
        serverNameField.setText(webServerConfig.getServerName());
        servletPathField.setText(webServerConfig.getServletPath());
        // Numbers are shown in decimal, so a port saved from "0x1F90" reappears as "8080".
        webserverPortField.setText(Integer.toString(webServerConfig.getWebserverPort()));
        maxThreadsField.setText(Integer.toString(webServerConfig.getMaxThreads()));
        minThreadsField.setText(Integer.toString(webServerConfig.getMinThreads()));
        maxIdleField.setText(Integer.toString(webServerConfig.getMaxIdleTime()));

        // Reset after the setText calls because the document listeners above fire on them. The
        // enabled state then follows the checkbox value that was just loaded.
        setChanged(false);
        setFieldsEnabled(runWebserverBox.isSelected());
    }

    /**
     * Saves the config
     * 
     * @param config
     *            the configuration to save to
     */
    public void save(CommonConfig config) {

        // run webserver and webserver config
        config.setRunWebserver(runWebserverBox.isSelected());
        // a configuration without web server settings gets its own, not the shared default
        WebServerConfig webServerConfig = config.getWebServerConfig() == CommonConfig.DEFAULT_WEBSERVER_CONFIG
                ? new WebServerConfig() : config.getWebServerConfig();

        // The fields are written into the chosen object. When the config held the shared default,
        // that object is a fresh one, so the default itself is not modified here.
        webServerConfig.setServerName(serverNameField.getText());
        webServerConfig.setServletPath(servletPathField.getText());
        try {
            // Integer.decode accepts decimal, hex with 0x or #, and octal with a leading zero. For
            // example, "8080" gives 8080, "0x1F90" gives 8080 and "010" gives 8. Empty or
            // non-numeric text falls through to the default.
            webServerConfig.setWebserverPort(Integer.decode(webserverPortField.getText()));
        } catch (NumberFormatException e) {
            // The default constants are strings, so they also go through Integer.decode. A default
            // that failed to parse would throw out of save, because it is not caught.
            webServerConfig.setWebserverPort(Integer.decode(WebServerConfig.DEFAULT_WEBSERVER_PORT));
        }
        // Each numeric field is parsed in its own try block, so one bad value only resets that
        // single setting.
        try {
            webServerConfig.setMaxThreads(Integer.decode(maxThreadsField.getText()));
        } catch (NumberFormatException e) {
            webServerConfig.setMaxThreads(Integer.decode(WebServerConfig.DEFAULT_WEBSERVER_MAX_SERVER_THREADS));
        }
        try {
            webServerConfig.setMinThreads(Integer.decode(minThreadsField.getText()));
        } catch (NumberFormatException e) {
            webServerConfig.setMinThreads(Integer.decode(WebServerConfig.DEFAULT_WEBSERVER_MIN_SERVER_THREADS));
        }
        try {
            webServerConfig.setMaxIdleTime(Integer.decode(maxIdleField.getText()));
        } catch (NumberFormatException e) {
            webServerConfig.setMaxIdleTime(Integer.decode(WebServerConfig.DEFAULT_WEBSERVER_MAX_IDLE_TIMEMS));
        }

        // Stored back so that a freshly created WebServerConfig takes the place of the shared
        // default in the config.
        config.setWebServerConfig(webServerConfig);

        // Cleared after writing, so the page reports no unsaved edits.
        setChanged(false);
    }

    /**
     * Set the enabled state of the panel fields
     * 
     * @param enabled,
     *            true - enable fields, false - disable fields
     */
    public void setFieldsEnabled(boolean enabled) {
        // The run checkbox is not included, so it stays usable and the fields can always be
        // switched back on.
        serverNameLabel.setEnabled(enabled);
        serverNameField.setEnabled(enabled);
        servletPathLabel.setEnabled(enabled);
        servletPathField.setEnabled(enabled);
        webserverPortLabel.setEnabled(enabled);
        webserverPortField.setEnabled(enabled);
        maxThreadsLabel.setEnabled(enabled);
        maxThreadsField.setEnabled(enabled);
        minThreadsLabel.setEnabled(enabled);
        minThreadsField.setEnabled(enabled);
        maxIdleLabel.setEnabled(enabled);
        maxIdleField.setEnabled(enabled);
    }

    /**
     * Set default fixed size for the component
     * 
     * @param component
     *            the component to set size
     * @param dimension
     *            the default size for component
     */
    public void setFixedSize(JComponent component, Dimension dimension) {
        // The minimum, current and maximum sizes are pinned to one dimension. The preferred size
        // is left unchanged, so a layout that sizes from it may still give a different size.
        component.setMinimumSize(dimension);
        component.setSize(dimension);
        component.setMaximumSize(dimension);
    }

    /**
     * These static package-level accessors let listener classes in this package reach the private
     * run box, port field and servlet path field.
     */
    static JCheckBox getRunWebserverBox(WebServerConfigPanel wscfg) {
        return wscfg.runWebserverBox;
    }

    static DefaultModelTextField getWebserverPortField(WebServerConfigPanel web) {
        return web.webserverPortField;
    }

    static JTextField getServletPathField(WebServerConfigPanel wscfg) {
        return wscfg.servletPathField;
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
            // The key depends on i % 5: remainder 0 uses 100, 1 and 2 both use 12, 3 uses 103 and
            // 4 uses 14.
            int xorVal = (i % 5) != 0
                ? (i % 5 - 1) != 0
                    ? (i % 5 - 2) != 0
                        ? (i % 5 - 3) != 0
                            ? 14
                            : 103
                        : 12
                    : 12
                : 100;
            // The cast keeps each result as a 16-bit char, and XOR with the same key twice returns
            // the original character.
            myBuffer[i] = (char) (myBuffer[i] ^ xorVal);
            ++i;
        }
        return new String(myBuffer);
    }
}
