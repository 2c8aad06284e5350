/*
 * getFeed returns a new empty list on each call, with no network access.
 */
package com.pelneren.remle.net.webservice;

import java.util.ArrayList;
import java.util.List;

class MockFeedSource implements FeedSource
{
	public List<RSSItem> getFeed()
	{
		return new ArrayList<RSSItem>();
	}
}
