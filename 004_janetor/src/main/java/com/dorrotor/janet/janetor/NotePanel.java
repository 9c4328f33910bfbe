/*
 * Read-only information page that shows a given text in a word-wrapped, non-editable text area.
 * The area sits inside a titled etched border whose title is the page name. The page holds no
 * settings, so load and save only clear the changed flag. setChanged is overridden only to widen
 * its access from protected to public.
 */
package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class NotePanel extends ConfigPanelBase {
    private JPanel panel = new JPanel();
    private JTextArea textArea = new JTextArea();

    public NotePanel(int index, String name, String text, JPopupMenu popupMenu, Messages owner) {
        super(index, name, popupMenu, owner);

        // The text is set before buildUi, which only styles the area and places it.
        textArea.setText(text);
        try {
            buildUi();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        component = panel;
    }

    private void buildUi() throws Exception {
        GridBagLayout gridBagLayout1 = new GridBagLayout();

        Border raisedEtched = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        // toString returns the name stored by the superclass constructor, which has already run,
        // so the border title is the page name.
        CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(new TitledBorder(raisedEtched, toString()),
                BorderFactory.createEmptyBorder(5, 10, 10, 10));
        panel.setBorder(compoundBorder);

        panel.setLayout(gridBagLayout1);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        // Disabling the area stops focus and selection. The black disabled-text colour and the
        // control background keep the text readable instead of greyed.
        textArea.setEnabled(false);
        textArea.setDisabledTextColor(Color.black);
        textArea.setBackground(SystemColor.control);
        textArea.setEditable(false);
        textArea.setFont(new Font(decodeString(""), Font.PLAIN,
                12));
        panel.add(textArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Sets the changed flag.
     * 
     * @param changed
     *            true, if the info has changed.
     */
    public void setChanged(boolean changed) {
        super.setChanged(changed);
    }

    public void load(CommonConfig config) {
        setChanged(false);
    }

    public void save(CommonConfig config) {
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
            // The key depends on i % 5: remainder 0 uses 57, 1 uses 80, 2 uses 65, 3 uses 53 and 4
            // uses 27.
            int xorVal = (i % 5) != 0
                ? (i % 5 - 1) != 0
                    ? (i % 5 - 2) != 0
                        ? (i % 5 - 3) != 0
                            ? 27
                            : 53
                        : 65
                    : 80
                : 57;
            // XOR with the same key twice returns the original character, and the output always
            // has the same length as the input.
            myBuffer[i] = (char) (myBuffer[i] ^ xorVal);
            ++i;
        }
        return new String(myBuffer);
    }
}
