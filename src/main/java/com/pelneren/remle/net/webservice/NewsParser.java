/*
 * SAX handler that downloads an RSS document over HTTP and builds an RssFeed of Item objects from
 * it. parse must run before getFeed, which returns null if no channel element was seen.
 * startElement opens the channel, item and image blocks, and characters gathers text into one
 * shared buffer. endElement assigns the trimmed buffer to a field of the current item, image block
 * or channel, then clears the buffer. Item and RssFeed only hold data; RssFeed also groups items
 * by category.
 */
package com.pelneren.remle.net.webservice;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

class NewsParser extends DefaultHandler
{
	private Item item;
	private RssFeed rssFeed;
	/**
	 * Matches RFC 822 style dates with English day and month names, so parsing does not depend on
	 * the device locale.
	 */
	public static SimpleDateFormat sdf =
		new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",Locale.ENGLISH);
	private StringBuilder text;
	private String urlString;
	/**
	 * True while inside an image element, so that its title and link go to the image fields
	 * instead of the channel's.
	 */
	private boolean imgStatus;

	public NewsParser(final String urlString)
	{
		this.urlString = urlString;
		text = new StringBuilder();
	}

	public void parse()
	{
		InputStream urlStream = null;
		InputSource s = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(urlString);
			httpGet.setHeader("Accept", "text/html,application/xhtml+xml,"+
									    "application/xml;");
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			urlStream = httpEntity.getContent();
			s = new InputSource(urlStream);
			// Sets ISO-8859-1 as the encoding the parser applies to the response bytes.
			s.setEncoding("iso-8859-1");
			SAXParserFactory factory = SAXParserFactory.newInstance();
			if(factory != null)
				factory.newSAXParser().parse(s, this);
		} catch(Exception e) {
			// Any network or parse failure reaches the caller as an unchecked RuntimeException
			// wrapping the cause. This includes an exception thrown from a handler method during
			// parsing.
			throw new RuntimeException(e);
		} finally {
			if(urlStream != null) {
				try {
					urlStream.close();
				} catch(Exception e) {
					throw new RuntimeException(e);
				}
			} 
		}
	}

	public RssFeed getFeed()
	{
		return rssFeed;
	}

	public void startElement(final String namespaceURI, final String localName,
			final String qName, final Attributes atts)
	{
			// Elements are matched on qName without regard to case, so "ITEM" and "item" are the
			// same. An item or image that appears before any channel is ignored.
			if(qName.equalsIgnoreCase("channel"))
				rssFeed = new RssFeed();
			else if(qName.equalsIgnoreCase("item") && rssFeed!= null)
			{
				// The item is added to the feed at once, and its fields are filled in as its child
				// elements end.
				item = new Item();
				rssFeed.addItem(item);
			}
			else if(qName.equalsIgnoreCase("image") && rssFeed!=null)
				imgStatus = true;
	}

	/**
	 * Text can arrive in several chunks for one element, so each chunk is appended until the next
	 * end tag clears the buffer.
	 */
	public void characters(final char[] ch, final int start, final int length)
	{ text.append(ch, start, length); }

	public void endElement(final String namespaceURI, final String localName,
			final String qName)
	{
		// Before a channel starts, nothing is assigned and the buffer is not cleared.
		if(rssFeed==null) return;
				/* end item feed */
			if(qName.equalsIgnoreCase("item"))
				item = null;
			else if(qName.equalsIgnoreCase("image"))
				imgStatus = false;
				/* title */
			else if(qName.equalsIgnoreCase("title"))
			{
				if(item != null)
					item.title = text.toString().trim();
				else
					if(imgStatus)
						rssFeed.imageTitle = text.toString().trim();
					else
						rssFeed.title = text.toString().trim();
			}
				/* content:encoded */
			else if(qName.equalsIgnoreCase("content:encoded"))
			{
				if(item != null)
					item.content = text.toString().trim();
				else
					rssFeed.content = text.toString().trim();
			}
				/* link */
			else if(qName.equalsIgnoreCase("link"))
			{
				if(item != null)
					item.link = text.toString().trim();
				else
					if(imgStatus)
						rssFeed.imageLink = text.toString().trim();
					else
						rssFeed.link = text.toString().trim();
			}
				/* description */
			else if(qName.equalsIgnoreCase("description"))
			{
				if(item != null)
					item.description = text.toString().trim();
				else
					rssFeed.description = text.toString().trim();
			}
				/* image url */
			else if(qName.equalsIgnoreCase("url"))
			{
				if(imgStatus)
					rssFeed.imageUrl = text.toString().trim();
			}
			else if(qName.equalsIgnoreCase("language"))
				rssFeed.language = text.toString().trim();
			else if(qName.equalsIgnoreCase("generator"))
				rssFeed.generator = text.toString().trim();
			else if(qName.equalsIgnoreCase("copyright"))
				rssFeed.copyright = text.toString().trim();
				/* pubDate */
			else if(qName.equalsIgnoreCase("pubDate") && item != null)
			{
				try {
					item.pubDate=sdf.parse(text.toString().trim());
				} catch(ParseException e) {
					throw new RuntimeException();
				}
			}
				/* category */
			else if(qName.equalsIgnoreCase("category") && item != null)
				rssFeed.addItem(text.toString().trim(), item);
		/* reset */
		text.setLength(0);
	}

	public static class Item implements Comparable<Item>
	{
			public Date pubDate;
			public String title;
			public String description;
			public String link;
			public String content;

			public String toString()
			{
				return title + ": " + pubDate + "\n" + description + 
					   "\n" + content;
			}

			/**
			 * The comparison is reversed, so a later pubDate sorts first. Both items need a
			 * non-null pubDate.
			 */
			public int compareTo(final Item o)
			{
				return o.pubDate.compareTo(pubDate);
			}
			
			public Date getPubDate() { return pubDate; }
			public String getDescription() { return description; }
			public String getContent() { return content; }
			public String getTitle() { return title; }
			public String getUrl() { return link; }
	}    

	/**
	 * Holds the channel fields plus its items in document order. Both collections are created on
	 * first use, so getItems returns null when the channel had no item.
	 */
	public static class RssFeed
	{
			private ArrayList<Item> items;
			private HashMap<String,ArrayList<Item>> category;
			public String generator;
			public String language;
			public String title;
			public String description;
			public String link;
			public String copyright;
			public String content;
			public String imageUrl;
			public String imageTitle;
			public String imageLink;

			public RssFeed()
			{
			}

			public void addItem(final Item i)
			{
				if(items == null)
					items = new ArrayList<Item>();
				items.add(i);
			}

			/**
			 * Groups items by category name, creating the map and each list on first use.
			 */
			public void addItem(final String ctg, final Item i)
			{
				if(category == null)
					category = new HashMap<String,ArrayList<Item>>();
				if(!category.containsKey(ctg))
					category.put(ctg,new ArrayList<Item>());
				category.get(ctg).add(i);
			}

			public ArrayList<Item> getItems()
			{
				return items;
			}
	}
}
