package com.dorrotor.janet.System.Reflection;

/**
 * Mirror of the .NET base class of types and members; System.Type extends it.
 */
public class MemberInfo extends com.dorrotor.janet.System.Object implements ICustomAttributeProvider {
}
