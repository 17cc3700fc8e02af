/*
 * Holds one news item's text, image, date, link and category fields. Every field starts as an
 * empty string, so the news parser can append text chunks with += without a null check.
 */
package com.sysavan.cyclingzone.objects;

public class News {

	public String Title;
	public String Preview;
	public String Details;
	
	public String Thumbnail;
	public String Photo;
	public String Groot;
	
	public String Date;
	public String Link;
	
	public String CategoryId;
	
	public News() {
		Title = "";
		Preview = "";
		Details = "";
		Thumbnail = "";
		Photo = "";
		Groot = "";
		Date = "";
		Link = "";
		CategoryId = "";
	}
}
