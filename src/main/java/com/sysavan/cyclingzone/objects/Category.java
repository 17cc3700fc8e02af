/*
 * Holds one category's title, id and URL; empty defaults let parsers append text.
 */
package com.sysavan.cyclingzone.objects;

public class Category {

	public String Title;
	public String CategoryId;
	public String Url;
	
	public Category() {
		Title = "";
		CategoryId = "";
		Url = "";
	}
}
