package com.dorrotor.util.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.JTextArea;

/**
 *
 * Wrapping text area for the Details Panel.
 *
 */
class WrappedTextArea extends JTextArea {

    /**
     * Constructor
     * @param owner the owning MessageDialog
     * @param message Text to display in the panel.
     * @param fontSize font size
     */
    public WrappedTextArea(MessageDialog owner, String message, int fontSize) {
        super(message);
        this.owner = owner;
        this.setWrapStyleWord(true);
        this.setLineWrap(true);
        this.setEnabled(true);
        setDisabledTextColor(Color.black);
        setBackground(SystemColor.control);
        setEditable(false);
        setFont(new Font(decodeString(""),Font.PLAIN,fontSize));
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
            array[n] ^= (char) (n2 != 0 ? (n2 != 1 ? (n2 != 2 ? (n2 != 3 ? '\u000f' : 'L') : 'R') : 'e') : 'j');
            n++;
        }
        return new String(array);
    }
}
