/*
 * Contract for a source that returns a list of RSSItem entries; HttpFeedSource and MockFeedSource
 * implement it.
 */
package com.pelneren.remle.net.webservice;

import java.util.List;

interface FeedSource 
{
	public List<RSSItem> getFeed();
}
