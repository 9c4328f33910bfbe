/*
 * Mutable key/value record created by PairList.add, with the creating list recorded at
 * construction.
 */
package com.dorrotor.janet.janetor;

//
// PairEntry class.
//
class PairEntry {
	public Object key;
	public Object value;
	private final PairList owner;
		
	public PairEntry (PairList _owner, Object k, Object v) {
		owner = _owner;
		key = k;
		value = v;
	}
}
