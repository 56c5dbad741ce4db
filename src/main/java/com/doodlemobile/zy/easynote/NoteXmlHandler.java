/*
 * Rebuilds a list of notes from XML during a SAX parse. A "note" start tag creates a map holding
 * its title and a packed "note_extra" string of its other attributes. Text that arrives while
 * "note" is the latest started element is collected. The matching end tag stores that text as
 * "content" and appends the map. getNoteList is meaningful only after parsing ends.
 */
package com.doodlemobile.zy.easynote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NoteXmlHandler extends DefaultHandler {
	
	/**
	 * One map per completed note, in document order.
	 */
	private List<Map<String, String>> mNoteList = new ArrayList<Map<String, String>>();
	private String mCurrTag;
	private StringBuilder mContentSB;
	private Map<String, String> mMap;
	
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Updated on every start tag; characters checks it, so text is collected only while "note"
		// is the most recently started element.
		mCurrTag = localName;
		if ("note".equals(localName)) {
			
			String title = attributes.getValue("title");
			mContentSB = new StringBuilder();
			String color = buildExtra(attributes, "color");
			String backup_time = buildExtra(attributes, "backup_time");
			String created_time = buildExtra(attributes, "created_time");
			String id = buildExtra(attributes, "_id");
			String locked = buildExtra(attributes, "locked");
			String modified_time = buildExtra(attributes, "modified_time");
			String reminder_time = buildExtra(attributes, "reminder_time");
			
			mMap = new HashMap<String, String>();
			mMap.put("title", title);
			// Packs the attributes as "key=value;" pairs ending in "endextra". For color="3",
			// _id="7" and no other attributes this gives
			// "color=3;backup_time=null;created_time=null;_id=7;locked=null;modified_time=null;reminder_time=null;endextra",
			// since a missing attribute is concatenated as "null".
			mMap.put("note_extra", color + backup_time + created_time + id + 
					locked + modified_time + reminder_time + "endextra");
			
		}
		super.startElement(uri, localName, qName, attributes);

	}
	
	private String buildExtra(Attributes attr, String key) {
		return key + "=" + attr.getValue(key) + ";";
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (mCurrTag.equals("note")) {
			// SAX may deliver one text node in several chunks, so pieces are appended rather than
			// assigned.
			mContentSB.append(ch, start, length);
		}
		super.characters(ch, start, length);
		
	}	
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("note")) {
			// Content and list entry are added only here, so a note whose end tag never arrives is
			// not returned.
			mMap.put("content", mContentSB.toString());
			mNoteList.add(mMap);
		}
		super.endElement(uri, localName, qName);
	}


	public List<Map<String, String>> getNoteList() {
		return mNoteList;
	}


}
