/*
 * Swing panel that edits a named server's list of name and value properties, held as NameValuePair
 * entries in a DefaultListModel shown by a JList. Add, Edit and Remove buttons are wired to relay
 * listeners that receive this panel, and the static relay methods forward to the private onAdd,
 * onEdit and onRemove handlers. Add and edit open a SearchDialog for the pair and refuse a pair
 * the model already contains with a message dialog (on edit only when the name changes). Otherwise
 * they flag the owning ProductTabsPanel as changed. loadConfig refills the model from the server's
 * PropertiesConfig, and saveConfig replaces that PropertiesConfig with one built from the model.
 */
package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.PropertiesConfig;
import com.dorrotor.janet.configuration.ServerConfig;
import com.dorrotor.util.tools.DialogMessage;
import com.dorrotor.util.tools.MessageDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class PropertiesListPanel
    extends JPanel
{
    /**
     * Width passed to DialogMessage for the duplicate-entry messages.
     */
    private static final int DIALOG_WIDTH = 1400;

    private ProductTabsPanel owner = null;
    private String serverName = null;

    /**
     * saveConfig reads only this model, so any entry not in it is dropped on save.
     */
    private DefaultListModel entryModel = new DefaultListModel();
    private JButton addButton = new JButton();
    private JButton removeButton = new JButton();
    private JButton editButton = new JButton();
    private JList entryList = new JList(entryModel);
    private JPanel buttonPanel = new JPanel();
    private JScrollPane listScroll = new JScrollPane();

    private Border emptyBorder;
    private GridBagLayout mainLayout = new GridBagLayout();
    private GridBagLayout buttonLayout = new GridBagLayout();
    private GridBagLayout spareLayout = new GridBagLayout();

    public PropertiesListPanel(ProductTabsPanel owner, String serverName)
    {
        this.owner = owner;
        this.serverName = serverName;

        try
        {
            buildUi();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Runs after buildUi so the edit and remove buttons start disabled while the model is
        // empty.
        updateButtonStates();
    }
    private void buildUi()
        throws Exception
    {
        emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

        this.setLayout(mainLayout);
        this.setBorder(emptyBorder);

        buildButtons();

        entryList.setToolTipText(Messages.bundle.getString(decodeString("")));

        // The scroll pane takes all spare space in both directions (weights 1.0), while the button
        // row below stretches only horizontally.
        this.add(listScroll, new GridBagConstraints(0, 0,
            1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        listScroll.getViewport().add(entryList, null);
        this.add(buttonPanel, new GridBagConstraints(0, 1,
            1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
    }
    private void buildButtons()
    {
        addButton.setMnemonic(Messages.bundle.getString(decodeString("")).charAt(0));
        addButton.setText(Messages.bundle.getString(decodeString("")));
        addButton.addActionListener(new PropertiesAddRelay(this));

        removeButton.setMnemonic(Messages.bundle.getString(decodeString("")).charAt(0));
        removeButton.setText(Messages.bundle.getString(decodeString("")));
        removeButton.addActionListener(new PropertiesRemoveRelay(this));

        editButton.setMnemonic(Messages.bundle.getString(decodeString("")).charAt(0));
        editButton.setText(Messages.bundle.getString(decodeString("")));
        editButton.addActionListener(new PropertiesEditRelay(this));

        buttonPanel.setLayout(buttonLayout);
        // Buttons are laid out add, edit, remove from left to right, which differs from the order
        // they are configured above.
        buttonPanel.add(addButton, new GridBagConstraints(0, 0,
            1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        buttonPanel.add(editButton, new GridBagConstraints(1, 0,
            1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        buttonPanel.add(removeButton, new GridBagConstraints(2, 0,
            1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Clears the model first so a reload does not append to entries from an earlier load. Entries
     * appear in the order getKeysEnum yields keys.
     */
    public void loadConfig(CommonConfig config)
    {
        PropertiesConfig propertiesConfig = config.getServerConfig(serverName).getPropertiesConfig();

        Enumeration e = propertiesConfig.getKeysEnum();
        String key;
        String value;

        entryModel.clear();
        while (e.hasMoreElements())
        {
            key = (String)e.nextElement();
            value = propertiesConfig.getProperty(key);
            entryModel.addElement(new NameValuePair(this, key, value));
        }

        updateButtonStates();
    }
    /**
     * Builds a fresh PropertiesConfig rather than editing the existing one, so removed entries
     * vanish and the stored set matches the model exactly.
     */
    public void saveConfig(CommonConfig config)
    {
        ServerConfig serverConfig = config.getServerConfig(serverName);
        PropertiesConfig propertiesConfig = new PropertiesConfig();

        int entryCnt = entryModel.getSize();
        NameValuePair nvp;
        for (int i = 0; i < entryCnt; i++)
        {
            nvp = (NameValuePair)entryModel.get(i);
            propertiesConfig.setProperty(nvp.name, nvp.value);
        }
        serverConfig.setPropertiesConfig(propertiesConfig);
        config.setServerConfig(serverName,serverConfig);
    }
    private void onAdd(ActionEvent e)
    {
        // The dialog opens with empty name and value. A null selectedText ends the method with
        // nothing changed.
        SearchDialog zDialog = new SearchDialog((JFrame)getTopLevelAncestor(),
            "", "");

        if (zDialog.selectedText == null)
        {
            return;
        }

        NameValuePair nameValuePair = new NameValuePair(this,
            zDialog.selectedText, zDialog.replaceText);

        // contains and indexOf rely on NameValuePair.equals. On a duplicate only a message is
        // shown and the changed flag is left alone. The selection still moves to the existing
        // equal entry, because indexOf finds it.
        if (entryModel.contains(nameValuePair))
        {
            new MessageDialog(
            	new DialogMessage(DIALOG_WIDTH, Messages.bundle.getString(decodeString("")),
                Messages.bundle.getString(decodeString(""))), owner.getOwner());
        }
        else
        {
            entryModel.addElement(nameValuePair);
            owner.setChanged(true);
        }
        
        entryList.setSelectedIndex(entryModel.indexOf(nameValuePair));
        updateButtonStates();
    }
    private void onRemove(ActionEvent e)
    {
        // Nothing happens when no row is selected.
        int index = entryList.getSelectedIndex();
        if (index < 0)
        {
            return;
        }
        entryModel.removeElementAt(index);
        owner.setChanged(true);

        // Update the selection.
        if (index >= entryModel.getSize())
        {
            // Selection moves to the row that took the removed row's place, or to the new last
            // row. For example, removing index 2 of 3 entries leaves size 2, so index becomes 1.
            index = entryModel.getSize() - 1;
        }
        // Removing the only entry leaves index at -1, so no selection is set.
        if (index >= 0)
        {
            entryList.setSelectedIndex(index);
        }
        updateButtonStates();
    }
    private void onEdit(ActionEvent e)
    {
        // Editing needs a selected row. The dialog opens prefilled with that pair, and a null
        // selectedText leaves the entry unchanged.
        int index = entryList.getSelectedIndex();
        if (index < 0)
        {
            return;
        }

        SearchDialog zDialog;
        NameValuePair entryValues;
        NameValuePair newEntryValues;

        entryValues = (NameValuePair)entryModel.elementAt(index);
        if (entryValues != null)
        {
            zDialog = new SearchDialog((JFrame)getTopLevelAncestor(),
                entryValues.name, entryValues.value);
            if (zDialog.selectedText != null)
            {
                newEntryValues = new NameValuePair(this,
                    zDialog.selectedText, zDialog.replaceText);

                // The contains check runs only when the name changes. With an unchanged name the
                // new pair replaces the old one at the same index without a check.
                if (!newEntryValues.name.equals(entryValues.name))
                {
                    if (entryModel.contains(newEntryValues))
                    {
                        new MessageDialog(
                            new DialogMessage(DIALOG_WIDTH, Messages.bundle.getString(decodeString("")),
                            Messages.bundle.getString(decodeString(""))),owner.getOwner());
                    }
                    else
                    {
                        entryModel.setElementAt(newEntryValues, index);
                        owner.setChanged(true);
                    }
                }
                else
                {
                    entryModel.setElementAt(newEntryValues, index);
                    owner.setChanged(true);
                }
            }
        }

        updateButtonStates();
    }
    /**
     * Edit and remove depend only on whether the model has entries, not on the selection. onEdit
     * and onRemove return early when nothing is selected.
     */
    private void updateButtonStates()
    {
        addButton.setEnabled(true);

        if (entryModel.getSize() > 0)
        {
            editButton.setEnabled(true);
            removeButton.setEnabled(true);
        }
        else
        {
            editButton.setEnabled(false);
            removeButton.setEnabled(false);
        }
    }

    /**
     * Package-level entry to the private onAdd. The edit and remove relays below do the same for
     * their handlers.
     */
    static void relayAdd(PropertiesListPanel panel, ActionEvent event)
    {
        panel.onAdd(event);
    }

    static void relayEdit(PropertiesListPanel panel, ActionEvent event)
    {
        panel.onEdit(event);
    }

    static void relayRemove(PropertiesListPanel panel, ActionEvent event)
    {
        panel.onRemove(event);
    }

	// XORs each character with a key that repeats every five characters
	private static String decodeString(String value) {
	   	char [] charArr=value.toCharArray();
	   	int len=charArr.length;
	   	int index=0;
	   	// The last position of each five-character cycle falls to the default branch; for example,
	   	// index 9 gives 9 % 5 = 4 and mask 15.
	   	while (index < len) {
	   		int mask;
	   		switch (index % 5) {
	   			case 0: mask=66; break;
	   			case 1: mask=68; break;
	   			case 2: mask=33; break;
	   			case 3: mask=102; break;
	   			default: mask=15; break;
	   		}
	   		charArr[index]=(char)(charArr[index]^mask);
	   		index++;
	   	}

	   	return new String(charArr);
	   }

}
