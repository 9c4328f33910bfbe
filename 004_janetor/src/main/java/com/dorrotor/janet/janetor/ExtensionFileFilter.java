/*
 * File chooser filter that accepts files by exact name, name prefix or name suffix, with results
 * also depending on ConfigPanelBase.sharedFlag.
 */
package com.dorrotor.janet.janetor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter 
{
    private String extension;
    private String baseName;
    private String description;

    public ExtensionFileFilter(String _baseName, String _extension, String _description) 
    {
        baseName = _baseName;
        extension = _extension;
        description = _description;
    }

    /**
     * By case: flag clear with both parts needs the exact name "base.ext"; only baseName needs a
     * prefix match; flag set accepts directories only when baseName is set; otherwise extension is
     * a plain suffix, so "jar" also matches "myjar".
     */
    public boolean accept(File f) 
    {
        boolean sharedFlag = ConfigPanelBase.sharedFlag;
        if (!sharedFlag && baseName != null && extension != null)
        {
            return f.isDirectory() || f.getName().equals(baseName + "." + extension);
        }
        if (!sharedFlag && baseName != null)
        {
            return f.isDirectory() || f.getName().startsWith(baseName);
        }
        if (sharedFlag)
        {
            return baseName != null && f.isDirectory();
        }
        if (extension != null)
        {
            return f.isDirectory() || f.getName().endsWith(extension);
        }
        return false;
    }

    public String getDescription()
    {
        return description;
    }
}
