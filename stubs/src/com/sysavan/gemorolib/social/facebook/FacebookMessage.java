// Stand-in for the maker's social-share library, which can't be had: the message meant for Facebook.
package com.sysavan.gemorolib.social.facebook;

public class FacebookMessage {
	public final String name;
	public final String link;
	public final String caption;
	public final String description;
	public final String picture;

	public FacebookMessage(String name, String link, String caption, String description, String picture) {
		this.name = name;
		this.link = link;
		this.caption = caption;
		this.description = description;
		this.picture = picture;
	}
}
