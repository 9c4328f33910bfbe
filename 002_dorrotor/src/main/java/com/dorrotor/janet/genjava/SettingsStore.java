/*
 * Keeps TemplateNode entries under string names in a TreeMap, so they are held sorted by name.
 * setValue creates a node or updates an existing one, and it may attach a LineWrapper. applyOption
 * passes parameter data to a node that already exists. getValue asks a node for its value, passing
 * the store itself along.
 */
package com.dorrotor.janet.genjava;

import java.util.Map;
import java.util.TreeMap;

//=============================================================================
/**
 * SettingsStore instances store named template entries.
 *
 */
class SettingsStore {
    private Map entries = null;

	//=========================================================================
	public SettingsStore() {
		entries = new TreeMap();
	}

	//=========================================================================
	public void setValue(String name, String value) {
		setValue(name, value, null);
	}

	//=========================================================================
	public void setValue(String name, String value, LineWrapper wrapper) {
		// Reusing an existing node replaces only its template, so a formatter set earlier survives
		// when no new wrapper is given.
		TemplateNode node = getEntry(name);
		if (node == null) {
			node = new TemplateNode(name, value);
		} else {
			node.setTemplate(value);
		}
		// A null wrapper leaves the current formatter untouched, so the two-argument setValue
		// never clears one.
		if (wrapper != null) node.setFormatter(wrapper);
		entries.put(name, node);
	}

	//=========================================================================
	public void applyOption(String name, int n, String string, String value) {
		applyOption(name, n, string, value, null);
	}
	
	//=========================================================================
	public void applyOption(String name, int n, String string, String value, LineWrapper wrapper) {
		TemplateNode node = getEntry(name);
		// Options for a name that has no entry yet are dropped silently, so setValue must run
		// before applyOption for that name.
		if (node == null) return;
		node.declareParameter(this, n, string, value, wrapper);
	}
	
	//=========================================================================
	public TemplateNode getEntry(String name) {
		return (TemplateNode) entries.get(name);
	}

	//=========================================================================
	public String getValue(String name) {
		TemplateNode node = getEntry(name);
		// A null return means no entry exists under that name.
		if (node == null) return null;
		return node.getValue(this, null);
	}
}
