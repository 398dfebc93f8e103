/*
 * Portal constants: the host comes from the portal.host system property or a default, and BASE_URL
 * appends /SalesPortal to it.
 */
package com.mitano.bida.cliu.wallpaperstore;

public class AppConstants {
	
	public final static String HOST=System.getProperty("portal.host", "http://sales.portal.example");
	public final static String BASE_URL = HOST+"/SalesPortal";
	public final static String TRADERID = "80762";
	public final static String OS = "android";

}
