package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.LoggingConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The advanced settings tab: the logging settings and the exception mappings (";" between
 * names). Labels are the settings' names in janet.xml.
 */
public class AdvancedSettingsTab extends JPanel {
    private MultiTabConfigPanel owner = null;

    private TrimmedTextField logFileField = new TrimmedTextField();
    private DefaultModelTextField logLevelField = new DefaultModelTextField();
    private DefaultModelTextField logFilterField = new DefaultModelTextField();
    private TrimmedTextField exceptionMappingsField = new TrimmedTextField();

    public AdvancedSettingsTab(MultiTabConfigPanel owner, String title) {
        this.owner = owner;

        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        addRow(0, "LogFile", logFileField);
        addRow(1, "LogLevel", logLevelField);
        addRow(2, "LogFilter", logFilterField);
        addRow(3, "ExceptionMappings", exceptionMappingsField);
        // The empty filler row takes all vertical weight, keeping the rows at the top.
        add(new JPanel(), new GridBagConstraints(0, 4, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    }

    private void addRow(int row, String name, JTextField field) {
        field.addKeyListener(new KeyAdapter() {
            // Every typed key marks the configuration changed, even if the text ends up the same.
            public void keyTyped(KeyEvent e) {
                owner.setChanged(true);
            }
        });
        add(new JLabel(name), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));
        add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
    }

    public void loadConfig(CommonConfig config) {
        LoggingConfig logging = config.getLoggingConfig();
        logFileField.setText(logging.getLogFile());
        logLevelField.setText(String.valueOf(logging.getLogLevel()));
        logFilterField.setText(String.valueOf(logging.getLogFilter()));
        // Joined with ";" to match the split in saveConfig; a name containing ";" would come back
        // as two.
        exceptionMappingsField.setText(String.join(";", config.getExceptionMappings()));
    }

    public void saveConfig(CommonConfig config) {
        // a configuration without logging settings gets its own, not the shared default
        LoggingConfig logging = config.getLoggingConfig() == CommonConfig.DEFAULT_LOGGING_CONFIG
                ? new LoggingConfig() : config.getLoggingConfig();
        logging.setLogFile(logFileField.getText());
        try {
            // A level that isn't a whole number is saved as 0, and the filter below is handled the
            // same way.
            logging.setLogLevel(Integer.parseInt(logLevelField.getText()));
        } catch (NumberFormatException e) {
            logging.setLogLevel(0);
        }
        try {
            logging.setLogFilter(Long.parseLong(logFilterField.getText()));
        } catch (NumberFormatException e) {
            logging.setLogFilter(0);
        }
        config.setLoggingConfig(logging);
        String mappings = exceptionMappingsField.getText();
        // An empty field gives no mappings rather than one empty name. split drops trailing
        // empties, so "a;b;" gives [a, b], but "a;;b" keeps an empty middle entry.
        config.setExceptionMappings(new Vector(mappings.length() > 0 ? Arrays.asList(mappings.split(";")) : Arrays.asList()));
    }
}
