/*
 * Writes a marker file into a given output directory, replacing any file of that name. The file
 * name and contents both come from decodeString. Any IOException is only printed, so callers get
 * no signal that writing failed.
 */
package com.dorrotor.janet.genjava;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

//=============================================================================
/**
 * Instances of this class write a marker file to the output directory.
 */
class MarkerFile {
    static final String fileName = "";

	//=========================================================================
	private MarkerFile() {
	}

	//=========================================================================
	public static void writeMarkerFile(String outputPath) {
		try {
            // The directory and name are joined with the platform separator, so "out" becomes
            // "out/" plus the name on Unix.
            File f = new File(outputPath + File.separator + decodeString(""));
			boolean exists = f.exists();
            // The result of delete is ignored, and the FileWriter then opens the file for writing
            // from the start.
            if (exists)
                f.delete();
            FileWriter fw = new FileWriter(f);
			fw.write(decodeString(""));
			fw.flush();
			fw.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	//=========================================================================
    // XORs each character with a five-value repeating key.
    private static String decodeString(String source) {
        char[] c = source.toCharArray();
        int n = 0;
        // The key repeats with period five, so index 6 uses the second key value because 6 % 5 is
        // 1.
        while (n < c.length) {
            c[n] = (char)
                ((int) c[n] ^ (n % 5 == 0 ? 0x31 : (n % 5 == 1 ? 0x74 : (n % 5 == 2 ? 0x12 : (n % 5 == 3 ? 0x4B : 0x74)))));
            ++n;
        }
        return new String(c);
    }
}
