/*
 * Shows a class name with one check box for its selected state and OK/Cancel buttons wired to
 * listeners that receive the dialog. The box is enabled only when the named class loads through
 * ClassLoaderHolder and isTargetClass accepts it. The test accepts a class that is not the cached
 * type when it, or a superclass, implements an interface with the decoded name, either directly or
 * through an interface it implements. The dialog keeps both the starting state and the current
 * state so listeners can compare them through the static helpers.
 */
package com.dorrotor.janet.gennet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The implementation of the <code>JDialog</code> used to change whether an
 * item is selected.
 */
class ValueEditDialog extends JDialog {
   /**
    * Set once from the constructor argument and never changed, so getInitialState can tell whether
    * selected was changed.
    */
   private boolean initialState = false;
   private boolean selected = false;
   private String message = new String();
   
   Border emptyBorder;
   Border groupBorder;
   GridBagLayout outerLayout = new GridBagLayout();
   GridBagLayout innerLayout = new GridBagLayout();
   TitledBorder titledBorder;
   JButton cancelButton = new JButton();
   JButton okButton = new JButton();
   JCheckBox selectCheckBox = new JCheckBox();
   JLabel messageLabel = new JLabel();
   JPanel checkPanel = new JPanel();
   JPanel mainPanel = new JPanel();
   JPanel buttonPanel = new JPanel();
   
   /**
    * Static, so it is loaded by the first dialog that needs it and then shared by every later
    * instance.
    */
   static Class cachedType;
   
   /**
    * Construct the dialog based on the current state of the display
    * @param owner the component this is relative to
    * @param current the current state of selected or not selected
    * @param title the class name shown in the label of the dialog
    */
   public ValueEditDialog(JFrame owner, boolean current, String title) {
      super(owner);
      initialState = current;
      selected = initialState;
      message = title;
      // Only Exceptions are caught here; the NoClassDefFoundError that loadClass can throw is an
      // Error and leaves the constructor.
      try {
         initComponents();
      } catch (Exception evt) {
         evt.printStackTrace();
      }
   }
   
   private void initComponents() throws Exception {
      setTitle(GenNetApp.resources.getString(decode("")));
      this.emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
      this.groupBorder = BorderFactory.createCompoundBorder(
        new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140)), GenNetApp.resources.getString(decode(""))), BorderFactory.createEmptyBorder(5, 10, 5, 10));
      mainPanel.setLayout(outerLayout);
      mainPanel.setPreferredSize(new Dimension(250, 120));
      checkPanel.setBorder(groupBorder);
      checkPanel.setLayout(innerLayout);
      okButton.setText(GenNetApp.resources.getString(decode("")));
      okButton.setMnemonic(GenNetApp.resources.getString(decode("")).charAt(0));
      // OK is handled by CheckboxApplyListener and Cancel by ApplyAndCloseListener, and both
      // receive this dialog.
      okButton.addActionListener(new CheckboxApplyListener(this));
      cancelButton.setText(GenNetApp.resources.getString(decode("")));
      cancelButton.setMnemonic(GenNetApp.resources.getString(decode("")).charAt(0));
      cancelButton.addActionListener(new ApplyAndCloseListener(this));
      selectCheckBox.setSelected(selected);
      // A class that cannot be found leaves the box disabled, so its state cannot be changed from
      // here.
      selectCheckBox.setEnabled(isTargetClassName(message));
      selectCheckBox.setText(GenNetApp.resources.getString(decode("")));
      selectCheckBox.setMnemonic(GenNetApp.resources.getString(decode("")).charAt(0));
      selectCheckBox.setToolTipText(GenNetApp.resources.getString(decode("")));
      this.getContentPane().add(mainPanel, decode(""));
      messageLabel.setText(message);
      mainPanel.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
      mainPanel.add(checkPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      checkPanel.add(selectCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
      mainPanel.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      buttonPanel.setLayout(new GridBagLayout());
      buttonPanel.add(cancelButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
      buttonPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
      // Closing the window disposes it without running either button listener.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
   }
   
   /**
    * Only a ClassNotFoundException from ClassLoaderHolder is turned into false; any other failure
    * propagates.
    */
   private boolean isTargetClassName(String name) {
      boolean result = false;
      Class current = null;
      try {
         current = ClassLoaderHolder.loadClass(name);
      } catch (ClassNotFoundException notFound) {
         current = null;
      }
      if (current != null) {
         result = isTargetClass(current);
      }
      return result;
   }
   
   private boolean isTargetClass(Class current) {
      boolean result = false;
      if (current == null) {
         return result;
      }
      // Loaded on first use through loadClass, which turns a missing class into an Error instead
      // of false.
      if (cachedType == null) {
         cachedType = loadClass(decode(""));
      }
      // the cached type itself is never accepted
      if (!current.equals(cachedType)) {
         // The first check looks only at interfaces the class names directly; interfaces inherited
         // from superclasses are reached through the recursion below.
         Class[] interfaces = current.getInterfaces();
         if (interfaces != null) {
            for (int i = 0; !result && i < interfaces.length; i++) {
               result = interfaces[i].getName().equals(decode(""));
            }
            if (!result) {
               // Looks only one level into the interfaces that the direct interfaces extend;
               // deeper interface chains are not searched.
               for (int i = 0; i < interfaces.length; i++) {
                  Class[] others = interfaces[i].getInterfaces();
                  for (int j = 0; !result && j < others.length; j++) {
                     result = others[j].getName().equals(decode(""));
                  }
                  if (result) {
                     break;
                  }
               }
            }
         }
         if (!result && current.getSuperclass() != null) {
            result = isTargetClass(current.getSuperclass());
         }
      }
      return result; 
   }
   
   /**
    * Return the current selected state of the check control
    * @return boolean
    */
   public boolean isSelected() {
      return this.selected;
   }
   
   /**
    * Set the selected state of the check control
    * @param value the new state value
    */
   public void setSelected(boolean value) {
      this.selected = value;
   }

   /**
    * Has the same effect as setSelected, but also returns the stored value, for callers that hold
    * a dialog reference.
    */
   static boolean updateSelected(ValueEditDialog d, boolean value) {
      d.selected = value;
      return d.selected;
   }
   
   static boolean getInitialState(ValueEditDialog d) {
      return d.initialState;
   }     
   
   /**
    * Uses Class.forName and rethrows a missing class as NoClassDefFoundError, keeping the original
    * message.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfX) {
         throw new NoClassDefFoundError(cnfX.getMessage());
      }   
   }
   
   /**
    * Restores a string kept in masked form by XOR with a repeating key.
    */
   private static String decode(String s) {
      char[] chars = s.toCharArray();
      int length = chars.length;
      int i = 0;
      while (i < length) {
         int key;
         // Uses the same five-position cycle as ConfigTreeDialog but with its own keys; for
         // example, index 6 uses 6 % 5 = 1 and so key 85.
         switch (i % 5) {
            case 0:
               key = 114;
               break;
            case 1:
               key = 85;
               break;
            case 2:
               key = 119;
               break;
            case 3:
               key = 65;
               break;
            default:
               key = 90;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
         i++;
      }
      return new String(chars);
   }
}
