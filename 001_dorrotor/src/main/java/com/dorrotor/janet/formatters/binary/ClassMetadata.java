/*
 * Holds a class name with its members' names, type codes and indexes.
 */
package com.dorrotor.janet.formatters.binary;

class ClassMetadata {
  String name;
  String[] memberNames;
  int[] memberTypeCodes;
  int[] memberIndexes;
  String[] typeNames;
}
