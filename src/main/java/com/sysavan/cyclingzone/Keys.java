/*
 * Intent extra key carrying a news row id to the details screen.
 */
package com.sysavan.cyclingzone;

public class Keys 
{	
	public static final String NEWS_ID = "NEWS_ID";
}
