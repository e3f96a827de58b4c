/*
 * Static build flag and version strings; IS_TSTORE switches the store links in preference.
 */
package com.zalritra.secretgallery;

public class store {
	public static boolean IS_TSTORE = false;
	public static String version = "1.4.2";		//	일반 시장용 
	public static String tversion="1.6";		//  티스토어용

}
