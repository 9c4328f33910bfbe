/*
 * Base for one page of a configuration dialog. Each page holds its index, a display name (returned
 * by toString), an optional popup menu, a Messages owner and a changed flag. Subclasses build a
 * Swing component, store it in the protected component field, and implement load and save against
 * a CommonConfig.
 */
package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;

import java.awt.Component;

import javax.swing.JPopupMenu;

public abstract class ConfigPanelBase {
    private int index = 0;
    private String name = null;
    private boolean changed = false;

    private JPopupMenu popupMenu = null;
    private Messages owner = null;
    public static boolean sharedFlag;
    /**
     * Stays null until a subclass constructor assigns it, so getComponent returns null if it is
     * called before then.
     */
    protected Component component = null;

    public ConfigPanelBase(int index, String name, JPopupMenu popupMenu, Messages owner) {
        this.index = index;
        this.name = name;
        changed = false;
        component = null;
        this.popupMenu = popupMenu;
        this.owner = owner;
    }

    public Component getComponent() {
        return component;
    }

    public Messages getOwner() {
        return owner;
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public int getIndex() {
        return index;
    }

    public String toString() {
        return name;
    }

    public boolean isChanged() {
        return changed;
    }

    protected void setChanged(boolean changed) {
        this.changed = changed;
    }

    public abstract void load(CommonConfig config);

    public abstract void save(CommonConfig config);
}
