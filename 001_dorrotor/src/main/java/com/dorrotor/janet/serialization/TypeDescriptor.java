/*
 * Describes a type by name and gives its field accessors and members, singly by name or all
 * together.
 */
package com.dorrotor.janet.serialization;

public interface TypeDescriptor
{
  public abstract MemberAccessor[] getFieldAccessors();
  public abstract Accessor[] getMembers();
  public abstract Accessor getMember(String name);
  public abstract MemberAccessor getFieldAccessor(String name);
  public abstract String getTypeName();
}
