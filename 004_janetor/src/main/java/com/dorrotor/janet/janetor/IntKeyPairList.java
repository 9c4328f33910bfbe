/*
 * PairList with int keys stored as boxed Integers, so key lookups match by Integer.equals. Because
 * put appends, a repeated key keeps its first value for getValue.
 */
package com.dorrotor.janet.janetor;

//
// IntKeyPairList class.
//
class IntKeyPairList extends PairList {
	//
	// IntKeyPairList constructor. 
	//
	public IntKeyPairList () {
		super ();
	}
	
	//
	// put method. 
	//
	public void put (int k, String v) {
		add (new Integer (k), v);
	}
	
	//
	// getValue method. 
	//
	public String getValue (int k) {
		return (String)super.getValue (new Integer (k));
	}
	
	//
	// getIndex method. 
	//
	public int getIndex (String v) {
		boolean flag = ConfigPanelBase.sharedFlag;
		// Defaults to -1 when no entry holds v.
		int i = -1;
		Integer key = (Integer)super.getKey (v);
		if ((flag) || (key != null)) {
			i = key.intValue ();
		}
		return i;
	}
}
