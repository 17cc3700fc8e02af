/*
 * SAX handler that reads one category's news feed into News objects, downloads each thumbnail into
 * a cache on external storage, and saves the items through DbAdapter. startElement creates a News
 * for each item and raises the matching field flag, characters appends text to the flagged field,
 * and endElement lowers the flag. After the fifth item, parsing stops by throwing a SAXException,
 * so at most five items are saved per feed. Existing news rows are not cleared here.
 */
package com.sysavan.cyclingzone.xml;

import android.os.Environment;

import com.sysavan.cyclingzone.adapters.DbAdapter;
import com.sysavan.cyclingzone.objects.News;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsListXMLHandler extends DefaultHandler {
	private boolean isCategoryId = false;
	private boolean isLink = false;
	private boolean isTitle = false;
	private boolean isGroot = false;
	private boolean isPreview = false;
	private boolean isDetails = false;
	private boolean isDate = false;
	private boolean isThumb = false;
	private boolean isPhoto = false;
	
	private ArrayList<News> mNewsList;
	private News mNews;
	/**
	 * Assigned to every item when it ends, replacing any text read from a categorie element.
	 */
	private String mCategoryId;
	private DbAdapter mDbAdapter;
	
	String Error;
	
	public NewsListXMLHandler(DbAdapter dbAdapter, String categoryId) {
		mDbAdapter = dbAdapter;
		mCategoryId = categoryId;
	}

	@Override
	public void startDocument() throws SAXException {
		mNewsList = new ArrayList<News>();
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		// Reached only for feeds with fewer than five items, because a fifth item aborts parsing
		// before the document ends.
		if (mDbAdapter != null && mNewsList.size() > 0)
			mDbAdapter.saveNews(mNewsList);
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (localName.compareTo("item") == 0) 
			mNews = new News();
		else if (localName.compareTo("titel") == 0) 
			isTitle = true;
		else if (localName.compareTo("preview") == 0)
			isPreview = true;
		else if (localName.compareTo("bericht") == 0)
			isDetails = true;
		else if (localName.compareTo("thumb") == 0)
			isThumb = true;
		else if (localName.compareTo("afbeelding") == 0)
			isPhoto = true;
		else if (localName.compareTo("groot") == 0)
			isGroot = true;
		else if (localName.compareTo("pubdate") == 0)
			isDate = true;
		else if (localName.compareTo("url") == 0)
			isLink = true;
		else if (localName.compareTo("categorie") == 0)
			isCategoryId = true;
		else if (localName.compareTo("img") == 0)
			; //NOP
		
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (localName.compareTo("item") == 0) {
			mNews.CategoryId = mCategoryId;
			mNewsList.add(mNews);
			// The "DONE" exception propagates out of the parser with these five items already
			// saved; endDocument is then not called, so they are not saved twice.
			if (mNewsList.size() == 5) {
				mDbAdapter.saveNews(mNewsList);
				throw new SAXException("DONE");
			}
		}
		else if (localName.compareTo("titel") == 0)
			isTitle = false;
		else if (localName.compareTo("preview") == 0)
			isPreview = false;
		else if (localName.compareTo("bericht") == 0)
			isDetails = false;
		else if (localName.compareTo("thumb") == 0)
		{
			isThumb = false;
			// Runs during parsing, so each thumbnail is fetched before the next element is read. A
			// thumb value of "empty" is not a valid URL, so new URL throws MalformedURLException,
			// which is caught and printed, and no file is written.
			downloadImage(mNews.Thumbnail);
		}
		else if (localName.compareTo("afbeelding") == 0)
		{
			isPhoto = false;
		}
		else if (localName.compareTo("groot") == 0)
		{
			isGroot = false;
		}
		else if (localName.compareTo("pubdate") == 0)
			isDate = false;
		else if (localName.compareTo("url") == 0)
			isLink = false;
		else if (localName.compareTo("categorie") == 0)
			isCategoryId = false;
		else if (localName.compareTo("img") == 0)
			; //NOP

		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {

		// Only the first raised flag in this order receives the text, and each chunk is appended.
		String s = new String(ch, start, length);
		
		if (isTitle)
			mNews.Title += s;
		else if (isPreview)
			mNews.Preview += s;
		else if (isDetails )
			mNews.Details += s;
		else if (isThumb)
			mNews.Thumbnail += s;
		else if (isPhoto)
			mNews.Photo += s;
		else if (isGroot)
			mNews.Groot += s;
		else if (isDate)
			mNews.Date += s;
		else if (isLink)
			mNews.Link += s;
		else if (isCategoryId)
			mNews.CategoryId += s;
	}

	public int size() {
		return mNewsList.size();
	}
	
	/**
	 * Saves the image at Url into the cache folder as the URL's hashCode plus .jpg; for example, a
	 * hash of -12345 gives -12345.jpg. IOExceptions are caught and printed rather than passed to
	 * the parser.
	 */
	public void downloadImage(String Url) {
		// The file is named by the URL's hashCode, so the same URL always maps to the same file.
		// The loading screen creates the cache directory before the feeds are parsed.
		String filename = Environment.getExternalStorageDirectory() + "/.cz_image-view-cache/" + Url.hashCode() + ".jpg";
		InputStream is;
		
		try {
			URL url = new URL(Url);
			is = (InputStream) url.getContent();
			if (filename != null) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(filename);
					// Copies in 4096-byte chunks until read returns -1 at end of stream. A failed
					// read deletes the partial file.
					byte[] bytes = new byte[4096];
					int len = 0;
					while((len = is.read(bytes))!=-1){
						fos.write(bytes,0,len);
					}
				} catch (IOException e) {
					e.printStackTrace();
					new File(filename).delete();
				} finally {
					// The input stream is closed in every case; the output stream is flushed and
					// closed only if it was opened.
					is.close();
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
}
