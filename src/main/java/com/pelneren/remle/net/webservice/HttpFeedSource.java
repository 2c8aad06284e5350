/*
 * Fetches and parses an RSS feed from the given URL through NewsParser. It copies each parsed
 * item's title, description, link, date and content into a new RSSItem list. Network or parse
 * failures reach the caller of getFeed as the RuntimeException that NewsParser.parse throws.
 */
package com.pelneren.remle.net.webservice;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HttpFeedSource implements FeedSource
{
	private String URL;

	public HttpFeedSource(final String url)
	{ 
		URL = url;
	}

	public List<RSSItem> getFeed()
	{
		List<RSSItem> feed = new ArrayList<RSSItem>();
		NewsParser saxpp = new NewsParser(URL);
		saxpp.parse();
		NewsParser.RssFeed rssfeed = saxpp.getFeed();
		// A feed without <channel> or without <item> gives an empty list.
		if(rssfeed != null && rssfeed.getItems() != null)
			for(NewsParser.Item item : rssfeed.getItems())
				feed.add(new RSSItem(item.title, item.description, item.link,
									 item.pubDate, item.content));
		return feed;
	}
	
	private void print(final String txt)
	{
		Log.i("HttpFeedSource", txt);
	}
}
