/*
 * Holds facts about one method as public fields. It also decides whether a set of export options
 * matches one already recorded in the parameters list. matchesMember reads that list as
 * ExportOptions entries. It reports a match when one entry has the same outputDir and the same
 * classPrefix, and when sameParameters finds equal excludedNames lists. Those lists hold
 * DisplayOptions and are compared pair by pair in order.
 */
package com.dorrotor.janet.genjava;

import java.util.Iterator;
import java.util.List;

//=============================================================================
/**
 * MethodInfo instances contain the export options for an exported method.
 */
class MethodInfo {
	//=========================================================================
	public List annotations;
	public List exceptions;
	public List locals;
	public List parameters;
	public List typeParameters;
	public String name;
	public String returnType;
	public String sourceFile;
	public String declaringClass;
	public String signature;
	public boolean isAbstract;
	public boolean isConstructor;
	public boolean isDeprecated;
	public boolean isFinal;
	public boolean isNative;
	public boolean isStatic;
	public boolean isSynchronized;
	public boolean isVarargs;

	//=========================================================================
    public String describe() {
    	return (isConstructor) ? decodeString("") : decodeString("");
	}

	//=========================================================================
	public boolean matchesMember(ExportOptions options) {
		// A null list gives false, and an empty list also ends in false because the loop never
		// runs.
		if (parameters == null) return false;
		for(Iterator it = parameters.iterator(); it.hasNext();) {
			ExportOptions ei = (ExportOptions) it.next();
			// Two null prefixes count as equal; a null prefix against a non-null one does not.
			boolean classesMatch = (ei.classPrefix == null &&
				options.classPrefix == null) ||
				(ei.classPrefix != null && ei.classPrefix.equals(options.classPrefix));

			// ei.outputDir is dereferenced, so each stored entry needs a non-null outputDir, while
			// a null options.outputDir just makes equals return false.
			if ((ei.outputDir.equals(options.outputDir)) &&
				(classesMatch) &&
				(sameParameters(ei, options))
			) return true;
		}
		return false;
	}
	
	//=========================================================================
	private boolean sameParameters(ExportOptions elevation, ExportOptions selection) {
		// A null list on either side gives false, so two entries that both lack excludedNames
		// never match each other.
		if (elevation == null || selection == null) return false;
		if (elevation.excludedNames == null || selection.excludedNames == null) return false;
		// Checking sizes first lets the loop advance both iterators together without either
		// running out.
		if (elevation.excludedNames.size() != selection.excludedNames.size()) return false;
		Iterator boxes = elevation.excludedNames.iterator();
		Iterator templates = selection.excludedNames.iterator();
		while(boxes.hasNext()) {
			DisplayOptions box = (DisplayOptions) boxes.next();
			DisplayOptions symbol = (DisplayOptions) templates.next();
            // Comparison is by position, so the same DisplayOptions in a different order do not
            // match; fontName of each element from the first list must be non-null.
            if (!(box.fontName.equals(symbol.fontName) &&
                  box.showComments == symbol.showComments &&
                  box.showTypes == symbol.showTypes &&
                  box.showHeaders == symbol.showHeaders)) {
				return false;
			}
		}
		return true;
	}
	
	//=========================================================================
    // XORs each character with a five-value repeating key.
    private static String decodeString(String source) {
        char[] c = source.toCharArray();
        int n = 0;
        while (n < c.length) {
            c[n] = (char)
                ((int) c[n] ^ (n % 5 == 0 ? 0x60 : (n % 5 == 1 ? 0x76 : (n % 5 == 2 ? 0x28 : (n % 5 == 3 ? 0x7C : 0x50)))));
            ++n;
        }
        return new String(c);
    }

}
