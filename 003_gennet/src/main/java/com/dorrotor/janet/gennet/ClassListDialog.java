/*
 * Dialog for entering class names as one line of text. Each edit, through FilterTextListener,
 * reruns validateInput. That method splits the text into tokens, tries to load each one with
 * ClassLoaderHolder, and refills items with the names that loaded. When controlFlag is zero, OK is
 * enabled only if there is at least one token and every token loads. OK is wired to
 * DisposeListener and Cancel to ClearDialogListener.
 */
package com.dorrotor.janet.gennet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog to enter a list of class names.
 */
class ClassListDialog extends JDialog {

    /**
     * Rebuilt on each validation. Holds only the names that loaded, in input order, with
     * duplicates kept.
     */
    public List items = new ArrayList();

    GridBagLayout layout = new GridBagLayout();

    JButton cancelButton = new JButton();
    JButton okButton = new JButton();

    JLabel label = new JLabel();

    JPanel contentPanel = new JPanel();
    JPanel buttonPanel = new JPanel();

    JTextField inputField = new JTextField();

    /**
     * Any failure while building the components is printed and swallowed, so the dialog may come
     * up partly built.
     */
    public ClassListDialog(JFrame parent) {
        super(parent);
        try {
            initComponents();
        } // end of try
        catch (Exception ex) {
            ex.printStackTrace();
        } // end of catch
    }

    private void initComponents() throws Exception {

        // Every label comes from GenNetApp.resources. The mnemonic calls take charAt(0), so an
        // empty resource value throws, and the constructor's handler catches it.
        setTitle(GenNetApp.resources.getString(decodeString("")));

        contentPanel.setLayout(layout);

        okButton.setText(GenNetApp.resources.getString(decodeString("")));
        okButton.setMnemonic(GenNetApp.resources.getString(decodeString("")).charAt(0));
        okButton.addActionListener(new DisposeListener(this));

        cancelButton.setText(GenNetApp.resources.getString(decodeString("")));
        cancelButton.setMnemonic(GenNetApp.resources.getString(decodeString("")).charAt(0));
        cancelButton.addActionListener(new ClearDialogListener(this));

        label.setText(GenNetApp.resources.getString(decodeString("")));
        label.setDisplayedMnemonic(GenNetApp.resources.getString(decodeString("")).charAt(0));

        // Equal minimum and preferred sizes keep GridBagLayout from collapsing the field below 250
        // by 21 pixels.
        inputField.setMinimumSize(new Dimension(250, 21));
        inputField.setPreferredSize(new Dimension(250, 21));
        inputField.setFocusAccelerator(GenNetApp.resources.getString(decodeString("")).charAt(0));
        inputField.setToolTipText(GenNetApp.resources.getString(decodeString("")));

        getContentPane().add(contentPanel, decodeString(""));
        contentPanel.add(label,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 5), 0, 0));

        contentPanel.add(inputField,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 10, 5), 0, 0));

        // Only the button row has a vertical weight, so extra dialog height goes to that row.
        contentPanel.add(buttonPanel,
                new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.add(okButton,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));

        buttonPanel.add(cancelButton,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));

        // set the default close operation for the dialog
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Run once before the listener is attached so OK starts disabled for the empty field.
        validateInput();

        inputField.getDocument().addDocumentListener(new FilterTextListener(this));
    }

    /**
     * Iterate over input tokens and ensure all of them resolve to
     * valid classes. If not disable the OK button
     */
    private void validateInput() {
        String tmp = inputField.getText().trim();
        String className = new String();
        StringTokenizer tokens;
        int n, errors;
        n = errors = 0;
        // Cleared first so items never keeps names from earlier text.
        items.clear();
        tokens = new StringTokenizer(tmp, decodeString(""));
        while (tokens.hasMoreTokens()) {
            try {
                className = tokens.nextToken();
                // Loading is the only test. A ClassNotFoundException and any other exception both
                // count as one error for that token.
                ClassLoaderHolder.loadClass(className);
                items.add(className);
                n++;
            } catch (ClassNotFoundException ex1) {
                errors++;
                continue;
            } catch (Exception ex2) {
                errors++;
                if (ClassSourceFrame.controlFlag != 0) {
                    break;
                }
                continue;
            }
            if (ClassSourceFrame.controlFlag != 0) {
                okButton.setEnabled(false);
                return;
            }
        }
        // For two tokens that both load, n=2 and errors=0, so errors becomes 2 and OK is enabled.
        // If one fails, errors=1 becomes 0 and OK is disabled. For blank text, n=0 also leaves OK
        // disabled.
        if (ClassSourceFrame.controlFlag == 0) {
            // any unresolved class leaves the OK button disabled
            errors = errors == 0 ? n : 0;
        }
        if (errors > 0) {
            okButton.setEnabled(true);
            if (ClassSourceFrame.controlFlag == 0) {
                return;
            }
        }
        okButton.setEnabled(false);
    }

    /**
     * Static hook that reruns validation for a given dialog.
     */
    static void revalidate(ClassListDialog dialog) {
        dialog.validateInput();
    }

    /**
     * Same character-by-index XOR routine as in AssemblyBuildThread, with its own five key values.
     */
    private static String decodeString(String str) {
        char[] dst = str.toCharArray();
        boolean done = dst.length != 1;
        for (int i = 0; true;) {
            if (done) {
                if (i >= dst.length) {
                    return new String(dst);
                }
                done = false;
            } else {
                char[] chars = dst;
                int pos = i;
                chars[pos] = (char) (chars[pos] ^ switch (i % 5) {
                    case 0:
                        yield 0x31;
                    case 1:
                        yield 0x6a;
                    case 2:
                        yield 0x5a;
                    case 3:
                        yield 0x60;
                    default:
                        yield 0x60;
                });
                i++;
                done = dst.length != 0;
            }
        }
    }
}
