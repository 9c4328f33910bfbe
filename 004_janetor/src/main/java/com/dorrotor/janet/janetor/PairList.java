/*
 * Ordered list of key/value entries searched linearly in both directions. getValue finds an entry
 * by key and getKey finds one by value, each returning the first match or null.
 */
package com.dorrotor.janet.janetor;

import java.util.ArrayList;
import java.util.Iterator;

//
// PairList class.
//
class PairList {
	private ArrayList entries = null;

	//
	// PairList constructor. 
	//
	public PairList () {
		super ();
		entries = new ArrayList ();
	}

	//
	// add method. 
	//
	public void add (Object k, Object v) {
		// Appends without a key check, so duplicate keys are kept and earlier entries win on
		// lookup.
		PairEntry pe = new PairEntry (this, k, v);
		entries.add (pe);
	}

	//
	// getValue method. 
	//
	public Object getValue (Object k) {
		boolean flag = ConfigPanelBase.sharedFlag;
		Object ro = null;
		
		Iterator i = entries.iterator ();
		while ((flag) || (i.hasNext ())) {
			if ((flag) || (flag)) {
				return ro;
			}
			if ((flag) || (ro != null)) {
				break;
			}
			PairEntry pe = (PairEntry)i.next ();
			if ((flag) || (pe.key.equals (k))) {
				ro = pe.value;
				
				if (flag) {
					return ro;
				}
			}
		}
		return ro;
	}

	//
	// getKey method. 
	//
	public Object getKey (Object v) {
		Object rk = null;
		Iterator i = entries.iterator ();
		while (i.hasNext () && (rk == null)) {
			PairEntry pe = (PairEntry)i.next ();
			// Stored values must be non-null, because equals is called on the entry's value rather
			// than on v.
			if (pe.value.equals (v)) {
				rk = pe.key;
				break;
			}
		}
		return rk;
	}
}
