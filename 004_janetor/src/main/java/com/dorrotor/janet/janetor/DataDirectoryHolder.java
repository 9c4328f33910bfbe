/*
 * Resolves a directory on first use and caches it in a field. It first tries a system property
 * whose name comes from xorDecode; then, unless ConfigPanelBase.sharedFlag is set, it repeats that
 * lookup and falls back to the first file-system root.
 */
package com.dorrotor.janet.janetor;

import java.io.File;

//
// DataDirectoryHolder class.
//
class DataDirectoryHolder {
	/**
	 * Stays null until it is resolved or set; once non-null, getDirectory returns it without any
	 * further lookups.
	 */
	private File directory = null;
	
    // XORs each character with a five-character rotating key
    private static String xorDecode(String text) {
        // XOR is its own inverse, so decoding an encoded string with the same key restores it, and
        // the output always has the input's length.
        char[] charArray = text.toCharArray();
        int length = charArray.length;
        int i = 0;

        while (i < length) {
            char key;

            switch (i % 5) {
                case 0:
                    key = 'j';
                    break;
                case 1:
                    key = 'e';
                    break;
                case 2:
                    key = 'j';
                    break;
                case 3:
                    key = 'h';
                    break;
                default:
                    key = 'a';
                    break;
            }

            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }

        String rstr = new String(charArray);
        
        return rstr;
    }
    
	//
	// getDirectory method.
	//
	public File getDirectory () {
		boolean flag = ConfigPanelBase.sharedFlag;
		
		if (directory == null) {
			// an empty (hidden) name is answered as an unset property
			String name = xorDecode ("");
			String dir = name.length () == 0 ? null : System.getProperty (name);

			if (dir != null) {
				directory = new File (dir);
			}
		}
		if (!flag) {
			if (directory == null) {
				String name = xorDecode ("");
				String dir = name.length () == 0 ? null : System.getProperty (name);

				if (dir != null) {
					directory = new File (dir);
				}
			}
		}
		if (!flag) {
			if (directory == null) {
				// On a Unix-like system listRoots usually yields the single root "/", which
				// becomes the directory; with no roots the result stays null.
				File[] roots = File.listRoots ();

				if ((flag) || (roots != null)) {
					if (roots.length > 0)
						directory = roots[0];
				}
			}
		}
		return directory;
	}

	//
	// setDirectory method.
	//
	public void setDirectory (File _directory) {
		directory = _directory;
	}
}
