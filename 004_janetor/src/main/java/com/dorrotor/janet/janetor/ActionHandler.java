package com.dorrotor.janet.janetor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The list of EJB references of the WAR panel, with add, remove and edit buttons; one reference
 * is edited in a SettingsDialog.
 */
class ActionHandler extends JPanel {
    private EditorPanel owner = null;

    private DefaultListModel entryModel = new DefaultListModel();
    private JList entryList = new JList(entryModel);
    private JButton addButton = new JButton("Add");
    private JButton removeButton = new JButton("Remove");
    private JButton editButton = new JButton("Edit");

    ActionHandler(EditorPanel owner) {
        this.owner = owner;

        addButton.addActionListener(new ActionDispatchFirst(this));
        removeButton.addActionListener(new ActionDispatchSecond(this));
        editButton.addActionListener(new ActionDispatchThird(this));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(addButton);
        buttonPanel.add(editButton);
        buttonPanel.add(removeButton);
        setLayout(new BorderLayout());
        add(new JScrollPane(entryList), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    DefaultListModel getModel() {
        return entryModel;
    }

    /**
     * The dialog is modal, so setVisible blocks until it closes. A null result means the dialog
     * was cancelled.
     */
    private ProductDescriptor showDialog(ProductDescriptor settings) {
        SettingsDialog dialog = new SettingsDialog(owner.getOwner(), settings);
        dialog.setModal(true);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        return dialog.settings;
    }

    static void onAdd(ActionHandler handler, ActionEvent e) {
        // A null descriptor opens an empty dialog for a new reference.
        ProductDescriptor settings = handler.showDialog(null);
        if (settings != null) {
            handler.entryModel.addElement(settings);
            handler.owner.setChanged(true);
        }
    }

    static void onRemove(ActionHandler handler, ActionEvent e) {
        int index = handler.entryList.getSelectedIndex();
        // The index is -1 when nothing is selected, and then the click does nothing.
        if (index >= 0) {
            handler.entryModel.removeElementAt(index);
            handler.owner.setChanged(true);
        }
    }

    static void onEdit(ActionHandler handler, ActionEvent e) {
        int index = handler.entryList.getSelectedIndex();
        // The dialog's result is not stored. The element is set to itself so the list fires a
        // change event and redraws the edited entry.
        if (index >= 0 && handler.showDialog((ProductDescriptor) handler.entryModel.get(index)) != null) {
            handler.entryModel.set(index, handler.entryModel.get(index));
            handler.owner.setChanged(true);
        }
    }
}
