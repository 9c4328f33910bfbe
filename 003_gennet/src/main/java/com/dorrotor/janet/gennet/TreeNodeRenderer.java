/*
 * Renders tree rows. The default renderer lays out the cell, and then the node's selection state
 * (0, 1 or 2) picks one of three icons loaded at construction and a tooltip read from
 * GenNetApp.resources. Resource paths and tooltip keys are stored as encoded literals that
 * decodeString turns into text before use. The class used to resolve resources is looked up once
 * and cached in rendererClass.
 */
package com.dorrotor.janet.gennet;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class TreeNodeRenderer extends DefaultTreeCellRenderer {

	private ImageIcon leafIcon;

	private ImageIcon folderIcon;

	private ImageIcon rootIcon;

	/**
	 * Shared by all instances; the first constructor call fills it through loadClass, and later
	 * lookups reuse it.
	 */
	static Class rendererClass;

	/**
	 * Each icon is resolved through Class.getResource relative to the cached class, so a decoded
	 * path with a leading slash is read from the classpath root.
	 */
	public TreeNodeRenderer() {
		leafIcon = new ImageIcon(((rendererClass == null) ? (rendererClass = loadClass(decodeString(
				""))) : rendererClass).getResource(decodeString(
				"")));
		folderIcon = new ImageIcon(((rendererClass == null) ? (rendererClass = loadClass(decodeString(
				""))) : rendererClass).getResource(decodeString(
				"")));
		rootIcon = new ImageIcon(((rendererClass == null) ? (rendererClass = loadClass(decodeString(
				""))) : rendererClass).getResource(decodeString(
				"")));
	}

	public Component getTreeCellRendererComponent(JTree jtree, Object obj,
			boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// the icon and tooltip are only applied while the mode flag is clear
		if (ClassSourceFrame.mode == 0) {
			super.getTreeCellRendererComponent(jtree, obj, sel, expanded, leaf, row,
					hasFocus);
			// Casts obj, so every node in the tree must be a SelectableTreeNode; states outside 0
			// to 2 keep the icon set by the superclass call.
			switch (((SelectableTreeNode) obj).getSelectionState()) {
			case 0: // '\0'
				setIcon(folderIcon);
				setToolTipText(GenNetApp.resources
						.getString(decodeString("")));
				break;

			case 1: // '\001'
				setIcon(leafIcon);
				setToolTipText(GenNetApp.resources
						.getString(decodeString("")));
				break;

			case 2: // '\002'
				setIcon(rootIcon);
				setToolTipText(GenNetApp.resources
						.getString(decodeString("")));
				break;

			default:
				break;
			}
		}
		// When mode is nonzero the superclass call is skipped, so the component is returned with
		// whatever text and icon the previous row left on it.
		return this;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an Error, so callers such as the
	 * constructor need no checked exception handling.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// XOR-decodes an obfuscated string literal with a repeating five-value key
	private static String decodeString(String s) {
		// Works on a copy of the characters. Position i is XORed with the key entry at i % 5, so
		// the sixth character reuses the first value, and applying the function twice returns the
		// input.
		char ac[] = s.toCharArray();
		int j = ac.length;
		int i1 = 0;
		while (i1 < j) {
			char c1 = ac[i1];
			int i;
			switch (i1 % 5) {
			case 0: // '\0'
				i = 45;
				break;

			case 1: // '\001'
				i = 51;
				break;

			case 2: // '\002'
				i = 1;
				break;

			case 3: // '\003'
				i = 4;
				break;

			default:
				i = 8;
				break;
			}
			ac[i1] = (char) (c1 ^ i);
			i1++;
		}

		return new String(ac);
	}

}
