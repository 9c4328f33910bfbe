/*
 * Holds a named list of ProductDescriptor entries together with several path fields. Construction
 * probes for a file: it tests one location first and, unless ConfigPanelBase.sharedFlag is set,
 * falls back to a second path built as directory plus File.separator plus file name. The path of
 * whichever file exists ends up in foundPath, which otherwise stays empty. The path strings come
 * from unscramble, so they cannot be read directly in the source.
 */
package com.dorrotor.janet.janetor;

import java.io.File;
import java.util.ArrayList;

class ConfigEntryList
{

    public ConfigEntryList(String name)
    {
        resourcePath = unscramble("");
        foundPath = "";
        tag = "";
        fallbackPath = unscramble("");
        entryName = "";
        loaded = false;
        entries = new ArrayList();
        File f = new File(unscramble(""));
		boolean b = f.exists();
		// The fallback is tried only when the first file is missing and sharedFlag is false, and b
		// is refreshed so the check below reflects the second file.
		if(!ConfigPanelBase.sharedFlag) {
        	if(!b)
        		f = new File(new StringBuffer(String.valueOf(unscramble(""))).append(File.separator).append(unscramble("")).toString());
			b = f.exists();
		}
        if(b) {
        	foundPath = f.getPath();
        }
        entryName = name;
    }

    /**
     * Keeps names unique by removing any entry with the same name before appending, so a replaced
     * entry moves to the end: for entries [a, b], adding a new a gives [b, a].
     */
    public void addEntry(ProductDescriptor entry)
    {
        removeEntry(entry);
        entries.add(entry);
    }

    /**
     * Matches on name only and removes the first hit. If no entry matches, nothing changes.
     */
    public void removeEntry(ProductDescriptor entry)
    {
        for(int i=0;i<entries.size();i++)
        {
            ProductDescriptor d = (ProductDescriptor)entries.get(i);
            if(d.name.equals(entry.name))
            {
                entries.remove(i);
                break;
            }
        }

    }

    public String resourcePath;
    public String foundPath;
    public String tag;
    public String fallbackPath;
    public String entryName;
    public boolean loaded;
    public ArrayList entries;

    /**
     * Each character is XORed with one of five keys chosen by its index mod 5. Because XOR undoes
     * itself, the same routine both scrambles and restores text.
     */
    private static String unscramble(String v)
    {
        char[] chars = v.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
