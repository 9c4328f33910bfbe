/*
 * Dialog that asks for one name and keeps it only if it passes a Java-identifier check that also
 * allows dots. The buttons and the text field share one ActionListener, actionPerformed, which
 * validates and stores the text before disposing the dialog; closing the window or cancelling
 * leaves the result null. Labels, mnemonics and messages come from Messages.bundle, and
 * ConfigPanelBase.sharedFlag changes both the handling and the validation.
 */
package com.dorrotor.janet.janetor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class IdentifierDialog extends JDialog
    implements ActionListener
{
    JButton cancelButton = new JButton();
    JButton okButton = new JButton();
    JPanel contentPanel = new JPanel();
    JPanel inputPanel = new JPanel();
    JPanel labelPanel = new JPanel();
    JPanel fieldPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JLabel nameLabel = new JLabel();
    TrimmedTextField nameField = new TrimmedTextField();
    /**
     * Stays null unless OK or Enter accepted a valid name.
     */
    private String resultName = null;

    public IdentifierDialog(Frame parentWindow)
    {
        super(parentWindow);
        // 64 is AWTEvent.WINDOW_EVENT_MASK, so processWindowEvent receives window events even
        // without a WindowListener.
        enableEvents(64L);
        try
        {
            // A failure here, such as a missing bundle key or an empty mnemonic string where
            // charAt(0) throws, is only printed, and the dialog is still packed with whatever was
            // built.
            initComponents();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        pack();
    }

    private void initComponents() throws Exception
    {
        cancelButton.setText(Messages.bundle.getString(decrypt("")));
        cancelButton.addActionListener(this);
        cancelButton.setMnemonic(Messages.bundle.getString(decrypt("")).charAt(0));
        okButton.setText(Messages.bundle.getString(decrypt("")));
        okButton.addActionListener(this);
        okButton.setMnemonic(Messages.bundle.getString(decrypt("")).charAt(0));
        nameLabel.setPreferredSize(new Dimension(100, 21));
        nameLabel.setText(Messages.bundle.getString(decrypt("")));
        nameLabel.setDisplayedMnemonic(Messages.bundle.getString(decrypt("")).charAt(0));
        nameField.setPreferredSize(new Dimension(200, 21));
        nameField.addActionListener(this);
        nameField.setFocusAccelerator(Messages.bundle.getString(decrypt("")).charAt(0));
        nameField.setToolTipText(Messages.bundle.getString(decrypt("")));
        labelPanel.setLayout(new GridBagLayout());
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        // The int arguments are GridBagConstraints constants: anchor 18 NORTHWEST, 17 WEST, 13
        // EAST, 10 CENTER; fill 0 NONE, 2 HORIZONTAL, 3 VERTICAL, 1 BOTH.
        labelPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(0, 0, 0, 0), 0, 0));
        fieldPanel.setLayout(new GridBagLayout());
        fieldPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        fieldPanel.add(nameField, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 0, 0, 0), 0, 0));
        setTitle(Messages.bundle.getString(decrypt("")));
        getContentPane().add(contentPanel, null);
        inputPanel.setLayout(new GridBagLayout());
        inputPanel.setBorder(BorderFactory.createTitledBorder(Messages.bundle.getString(decrypt(""))));
        inputPanel.add(labelPanel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 1.0D, 17, 3, new Insets(0, 0, 0, 0), 0, 0));
        inputPanel.add(fieldPanel, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, 13, 1, new Insets(0, 0, 0, 0), 0, 0));
        buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
        // The left inset of 10 spaces the Cancel button from OK.
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 10, 0, 0), 0, 0));
        contentPanel.setLayout(new GridBagLayout());
        contentPanel.add(inputPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(0, 5, 5, 5), 0, 0));
        contentPanel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 5, 0), 0, 0));
    }

    protected void processWindowEvent(WindowEvent e)
    {
        // 201 is WindowEvent.WINDOW_CLOSING, so the close box acts like Cancel; the event still
        // goes to the superclass afterwards.
        if(e.getID() == 201)
        {
            resultName = null;
            closeDialog();
        }
        super.processWindowEvent(e);
    }

    /**
     * Enter in the text field fires an action like OK. With the flag clear a failed check keeps
     * the dialog open with a null result; with the flag set nothing closes the dialog here, and
     * only Cancel or the field clear the result.
     */
    public void actionPerformed(ActionEvent e)
    {
        boolean sharedFlag = ConfigPanelBase.sharedFlag;
        if(!sharedFlag)
        {
            if(e.getSource() == cancelButton)
            {
                resultName = null;
                closeDialog();
                return;
            }
            if(e.getSource() == okButton || e.getSource() == nameField)
            {
                if(validateInput())
                {
                    resultName = nameField.getText();
                    closeDialog();
                } else
                {
                    resultName = null;
                }
            }
            return;
        }
        if(e.getSource() == cancelButton || e.getSource() == nameField)
        {
            resultName = null;
        }
    }

    /**
     * Read after the dialog is disposed; null means cancelled, closed, or not yet accepted.
     */
    public String getResultName()
    {
        return resultName;
    }

    private void closeDialog()
    {
        dispose();
    }

    /**
     * With the flag clear, "com.foo.Bar" passes, "1abc" fails on its first character and "a-b"
     * fails at index 1; empty and null text each get their own message. With the flag set the text
     * itself becomes the error message, so any non-null text fails.
     */
    private boolean validateInput()
    {
        boolean sharedFlag = ConfigPanelBase.sharedFlag;
        boolean success = true;
        String errorMessage = null;
        String name = nameField.getText();
        if(sharedFlag)
        {
            errorMessage = name;
        } else if(name != null)
        {
            if(name.length() > 0)
            {
                if(!Character.isJavaIdentifierStart(name.charAt(0)))
                {
                    errorMessage = Messages.bundle.getString(decrypt(""));
                }
                if(errorMessage == null)
                {
                    for(int i = 1; i < name.length(); i++)
                    {
                        char c = name.charAt(i);
                        // dots are accepted besides identifier characters
                        if(!Character.isJavaIdentifierPart(c) && c != '.')
                        {
                            errorMessage = Messages.bundle.getString(decrypt(""));
                            break;
                        }
                    }
                }
            } else
            {
                errorMessage = Messages.bundle.getString(decrypt(""));
            }
        } else
        {
            errorMessage = Messages.bundle.getString(decrypt(""));
        }
        if(errorMessage != null)
        {
            // Message type 0 is JOptionPane.ERROR_MESSAGE; the call blocks until the message is
            // dismissed.
            JOptionPane.showMessageDialog(this, errorMessage, Messages.bundle.getString(decrypt("")), 0);
            success = false;
        }
        return success;
    }

    // XOR-decodes an obfuscated string constant
    private static String decrypt(String s)
    {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int key;
            // Same scheme as in ArchiveWriter but with different keys, so a constant encoded for
            // one class does not decode in the other; index 6 gives 6 % 5 = 1 and key 79.
            switch(i % 5)
            {
            case 0:
                key = 3;
                break;
            case 1:
                key = 79;
                break;
            case 2:
                key = 30;
                break;
            case 3:
                key = 37;
                break;
            default:
                key = 74;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
