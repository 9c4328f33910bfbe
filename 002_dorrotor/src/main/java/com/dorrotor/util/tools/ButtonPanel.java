package com.dorrotor.util.tools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The lower panel for the MessageDialog, contains the OK button and a second,
 * caller-supplied button.
 * <p/>
 */
class ButtonPanel
        extends JPanel {
    /**
     * Constructor, builds and initializes the ButtonPanel.
     *
     * @param owner        the owning MessageDialog
     * @param mnemomic     character for the second button
     * @param buttonStr    label for the second button
     * @param messageDialog parent MessageDialog
     */
    public ButtonPanel(MessageDialog owner, String buttonStr,
                       char mnemomic, MessageDialog messageDialog) {
        this.owner = owner;
        dialog = null;
        dialog = messageDialog;
        JButton button = null;
        JButton customButton = null;

        customButton = new JButton();
        customButton.setText(decodeString(""));
        customButton.setMnemonic('O');

        customButton.addActionListener(new ConfirmAction(this));
        button = new JButton();
        button.setText(buttonStr);
        button.setMnemonic(mnemomic);
        button.addActionListener(new CancelAction(this));
        this.setLayout(new GridBagLayout());
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        add(customButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(button, new GridBagConstraints(0, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));


        // make this button the default button
        customButton.setDefaultCapable(true);
        dialog.getRootPane().setDefaultButton(customButton);
    }

    /**
     * Accesor method for the parent dialog.
     *
     * @return MessageDialog the parent dialog
     */
    static MessageDialog getDialog(ButtonPanel buttonPanel) {
        return buttonPanel.dialog;
    }

    private final MessageDialog owner;
    private MessageDialog dialog = null;

    private static String decodeString(String string) {
        char[] array = string.toCharArray();
        int length = array.length;
        int n = 0;
        // XOR each character with a five-value rotating key
        while (n < length) {
            int n2 = n % 5;
            array[n] ^= (char) (n2 != 0 ? (n2 != 1 ? (n2 != 2 ? (n2 != 3 ? 'Q' : 2) : 94) : 115) : 65);
            n++;
        }
        return new String(array);
    }
}
