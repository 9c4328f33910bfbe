package com.dorrotor.util.tools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The upper panel for the MessageDialog, contains the message label and a
 * ButtonPanel.
 * <p/>
 */
class LabelPanel
        extends JPanel {

    /**
     * Constructor, builds and initializes the LabelPanal.
     *
     * @param owner  the owning MessageDialog
     * @param eiInfo the ErrorInfo object
     * @param dlg    MessageDialog that owns this LabelPanel
     */
    public LabelPanel(MessageDialog owner, ErrorInfo eiInfo, MessageDialog dlg) {
        this.owner = owner;
        this.setLayout(new GridBagLayout());
        JLabel label = new JLabel(eiInfo.getMessage(), dlg.icon, SwingConstants.LEFT);
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST
                , GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(new ButtonPanel(owner, decodeString(""), 'D', dlg), new GridBagConstraints(0, 1, 1, 1,
                1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                , new Insets(0, 0, 0, 0), 0, 0));
    }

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
            array[n] ^= (char) (n2 != 0 ? (n2 != 1 ? (n2 != 2 ? (n2 != 3 ? 'P' : '\u001a') : '\u0003') : '\u001a') : '\\');
            n++;
        }
        return new String(array);
    }
}
