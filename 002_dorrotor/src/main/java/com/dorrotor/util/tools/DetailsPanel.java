package com.dorrotor.util.tools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.dorrotor.util.settingsserialization.SerializationCounter;

/**
 * The details panel for the MessageDialog, shows the message, brief and
 * detail texts above a ButtonPanel.
 * <p/>
 */
class DetailsPanel
        extends JPanel {
    /**
     * Constructor, builds and initializes the DetailsPanel.
     *
     * @param owner  the owning MessageDialog
     * @param eiInfo the ErrorInfo object
     * @param dlg    MessageDialog that owns this DetailsPanel
     */
    public DetailsPanel(MessageDialog owner, ErrorInfo eiInfo, MessageDialog dlg) {
        boolean debugMode = ErrorInfo.debugFlag;
        this.owner = owner;

        String message = eiInfo.getMessage();
        String briefText = eiInfo.getMessageText();
        String fullTrace = eiInfo.getFullTrace();

        WrappedTextArea messageText = new WrappedTextArea(owner, message, TITLE_FONT_SIZE);
        WrappedTextArea brief = new WrappedTextArea(owner, briefText, BODY_FONT_SIZE);
        WrappedTextArea detail = new WrappedTextArea(owner, fullTrace, DETAIL_FONT_SIZE);

        JScrollPane spMessage = new JScrollPane(messageText);
        JScrollPane spBrief = new JScrollPane(brief);
        JScrollPane spDetail = new JScrollPane(detail);

        this.setLayout(new GridBagLayout());
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        add(new JLabel(decodeString("")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(spMessage, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(new JLabel(decodeString("")), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(spBrief, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.4
                , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(new JLabel(decodeString("")), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(spDetail, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.6
                , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(new ButtonPanel(owner, decodeString(""), 'S', dlg),
                new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST
                , GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        Dimension dim = this.getPreferredSize();

        if (!debugMode) {
            if (dim.width < MAX_WIDTH) {
                dim.width = MAX_WIDTH;
            }
            if (dim.height > MAX_HEIGHT) {
                dim.height = MAX_HEIGHT;
            }
        } else if (dim.width > MAX_WIDTH) {
            dim.height = MAX_HEIGHT;
        }
        this.setPreferredSize(dim);

        if (debugMode) SerializationCounter.count++;
    }

    /**
     * Minimum width of this panel.
     */
    private static final int MAX_WIDTH = 640;

    /**
     * Max height of this panel.
     */
    private static final int MAX_HEIGHT = 400;

    /**
     * Label font size for messageText (at the top of the panel).
     */
    private static final int TITLE_FONT_SIZE = 14;

    /**
     * Text font size for brief text.
     */
    private static final int BODY_FONT_SIZE = 11;

    /**
     * Text font size for detail text.
     */
    private static final int DETAIL_FONT_SIZE = 11;

    /**
     * The owning MessageDialog.
     */
    private final MessageDialog owner;

    private static String decodeString(String string) {
        char[] array = string.toCharArray();
        int length = array.length;
        int n = 0;
        // XOR each character with a five-value rotating key
        while (n < length) {
            int n2 = n % 5;
            array[n] ^= (char) (n2 != 0 ? (n2 != 1 ? (n2 != 2 ? (n2 != 3 ? '\u0015' : '\u001f') : '\u0003') : '\u0010') : '_');
            n++;
        }
        return new String(array);
    }
}
