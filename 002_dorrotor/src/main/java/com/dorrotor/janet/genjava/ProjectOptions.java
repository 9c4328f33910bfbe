/*
 * Plain holder of project flags, name, path and description, with no methods.
 */
package com.dorrotor.janet.genjava;

/**
 * Holds project options.
 *
 */
class ProjectOptions
{

  public boolean keepOpen;

  public boolean autoSave;

  public String  projectName;

  public String  projectPath;

  public String  description;

}
