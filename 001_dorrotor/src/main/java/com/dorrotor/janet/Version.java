package com.dorrotor.janet;

import com.dorrotor.janet.control.Janet;

/**
 * Prints the product version
 */
public class Version{
	/**
	 * Prints the Version string
	 * @param args (unused)
	 */
    public static void main(String[] args){
        // Prints the version string reported by Janet to standard output.
        System.out.println(Janet.getVersion());
    }
}
