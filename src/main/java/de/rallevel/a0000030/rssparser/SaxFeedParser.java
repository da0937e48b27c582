/*
 * Downloads the feed at the URL given to the constructor and walks it with a SAX handler. Each
 * item start tag begins a new RSSFeed; the text of each child element is gathered and stored on
 * its end tag; the item's end tag fills empty content from the description, sets the checksum and
 * adds the entry to the list. Elements outside an item are ignored.
 */
package de.rallevel.a0000030.rssparser;

import android.util.Log;

import de.rallevel.a0000030.helpers.CryptoHelper;
import de.rallevel.a0000030.models.RSSFeed;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the items of an RSS 2.0 feed. The checksum of an entry is the md5 of its guid, else of its
 * link.
 */
public class SaxFeedParser {
	private final String _feedUrl;

	public SaxFeedParser(String feedUrl) {
		_feedUrl = feedUrl;
	}

	/**
	 * A feed that cannot be read or parsed gives the entries read up to the fault.
	 */
	public List<RSSFeed> parse() {
		final List<RSSFeed> feeds = new ArrayList<RSSFeed>();
		try {
			InputStream is = new URL(_feedUrl).openStream();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
					private RSSFeed _item = null;
					private String _guid = "";
					private StringBuilder _text = new StringBuilder();

					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes) {
						// Text is reset at every start tag, so an element's text is only what
						// follows its last child tag.
						_text.setLength(0);
						if (qName.equals("item")) {
							_item = new RSSFeed();
							_guid = "";
						}
					}

					@Override
					public void characters(char[] ch, int start, int length) {
						// The parser may deliver one text node in several calls, so pieces are
						// appended until the end tag.
						_text.append(ch, start, length);
					}

					@Override
					public void endElement(String uri, String localName, String qName) {
						// Channel-level title, link and description arrive with no open item and
						// are skipped.
						if (_item == null) return;
						String text = _text.toString().trim();
						if (qName.equals("title")) {
							_item.setTitle(text);
						} else if (qName.equals("link")) {
							_item.setLink(text);
						} else if (qName.equals("description")) {
							_item.setDescription(text);
						} else if (qName.equals("content:encoded")) {
							_item.setContent(text);
						} else if (qName.equals("pubDate")) {
							_item.setPubDate(text);
							_item.setDate(text);
						} else if (qName.equals("guid")) {
							_guid = text;
						} else if (qName.equals("item")) {
							// Feeds without content:encoded show the description as their content.
							if (_item.getContent().length() == 0) {
								_item.setContent(_item.getDescription());
							}
							// E.g. guid "abc-1" gives md5("abc-1"); without a guid the link is
							// hashed, and with neither an empty key is hashed.
							String key = _guid.length() > 0 ? _guid : (_item.getLink() == null ? "" : _item.getLink().toString());
							_item.setChecksum(CryptoHelper.md5(key));
							feeds.add(_item);
							_item = null;
						}
					}
				});
			} finally {
				// Closed even when parsing fails; the entries added before the failure stay in the
				// list.
				is.close();
			}
		} catch (Exception e) {
			Log.e("feedapp-rssparser", "Feed " + _feedUrl + " konnte nicht gelesen werden", e);
		}
		return feeds;
	}
}
