package com.pelneren.remle.net.webservice;

import java.util.Date;

/**
 * One entry of an RSS feed, as built by HttpFeedSource from a NewsParser.Item.
 */
public class RSSItem 
{
	private String title;
	private String description;
	private String link;
	private Date pubDate;
	private String content;

	public RSSItem(String title, String description, String link, Date pubDate, String content)
	{
		this.title = title;
		this.description = description;
		this.link = link;
		this.pubDate = pubDate;
		this.content = content;
	}
}
