/*
 * SAX handler that turns a category feed into Category objects and stores them through DbAdapter
 * when the document ends. startElement creates a Category for each item and raises a flag for
 * titel, categorieID or url. characters appends text to the field whose flag is up, and endElement
 * either clears that flag or adds the finished item to the list.
 */
package com.sysavan.cyclingzone.xml;

import com.sysavan.cyclingzone.adapters.DbAdapter;
import com.sysavan.cyclingzone.objects.Category;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryListXMLHandler extends DefaultHandler {
	private boolean isUrl = false;
	private boolean isTitle = false;
	private boolean isCategoryId = false;
	private ArrayList<Category> mCategories;
	private Category mCategory;
	String Error;
	private DbAdapter mDbAdapter;

	public CategoryListXMLHandler (DbAdapter dbAdapter) {
		mDbAdapter = dbAdapter;
	}
	
	@Override
	public void startDocument() throws SAXException {
		mCategories = new ArrayList<Category>();
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		// Stored data is replaced only when at least one item was parsed, so an empty feed keeps
		// what is already stored; when it is replaced, stored news is deleted along with the
		// categories.
		if (mDbAdapter != null && mCategories.size() > 0) {
			mDbAdapter.clearCategories();
			mDbAdapter.clearNews();
			mDbAdapter.saveCategories(mCategories);
		}
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (localName.compareTo("item") == 0)
			mCategory = new Category();
		else if (localName.compareTo("titel") == 0)
			isTitle = true;
		else if (localName.compareTo("categorieID") == 0)
			isCategoryId = true;
		else if (localName.compareTo("url") == 0)
			isUrl = true;

		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.compareTo("item") == 0)
			mCategories.add(mCategory);
		else if (localName.compareTo("titel") == 0)
			isTitle = false;
		else if (localName.compareTo("categorieID") == 0)
			isCategoryId = false;
		else if (localName.compareTo("url") == 0)
			isUrl = false;

		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {

		// SAX may deliver one text node in several chunks, so each chunk is appended rather than
		// assigned.
		String s = new String(ch, start, length);

		if (isTitle)
			mCategory.Title += s;
		else if (isCategoryId)
			mCategory.CategoryId += s;
		else if (isUrl)
			mCategory.Url += s;

	}

	/**
	 * Valid only after startDocument has created the list.
	 */
	public int size() {
		return mCategories.size();
	}

	public ArrayList<Category> get() {
		return mCategories;
	}
}
