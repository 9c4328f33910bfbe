package com.dorrotor.janet;

/**
 * One bucket entry of a JHashtable; entries of the same bucket are chained through next.
 */
class JHashtableEntry {
  /**
   * The key's identity hash, cached so that a rehash can re-bucket the entry without computing it
   * again.
   */
  int hash;
  Object key;
  Object value;
  JHashtableEntry next;
}
