/*
 * Handles SAX events for an XML config and turns them into a server URL and a list of
 * notifications. Element names are lower-cased and trimmed. Each known element sets its in_ flag
 * on start and clears it on end, and characters() stores text into the field whose flag is on.
 * Closing a notification element turns the fields collected so far into an entry through
 * initNotificationByType. The list is never cleared, so reusing one handler for several documents
 * accumulates entries. A number that fails to parse aborts the parse with a SAXException.
 */
package com.valvizo.util;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ValviZoConfigHandler implements ContentHandler {
	/**
	 * Nothing checks nesting. An id outside any notification still sets its flag, but its text is
	 * ignored because in_notification is false.
	 */
	private boolean in_server_url = false;
	private boolean in_notification = false;
	private boolean in_id = false;
	private boolean in_type = false;
	private boolean in_action = false;
	private boolean in_title = false;
	private boolean in_text = false;
	private boolean in_interval = false;
	private boolean in_lastTimeSend = false;
	private boolean in_coin_remains = false;
	private boolean in_coin_max = false;
	private boolean in_coin_rate = false;
	
	private String server_url = null;
	
	/**
	 * -1 (or null) means the element was absent or empty.
	 */
	private int notification_id = -1;
	private int notification_type = -1;
	private int notification_action = -1;
	private String notification_title = null;
	private String notification_text = null;
	private long notification_interval = -1;
	private long lastTimeSend = -1;
	
	private int coin_remains = -1;
	private int coin_max = -1;
	private int coin_rate = -1;
	
	/**
	 * Only ever appended to, in document order.
	 */
	private ArrayList<ValviZoNotificationAbstract> notification_list = null;
	
	public ValviZoConfigHandler() {
		super();
		
		notification_list = new ArrayList<ValviZoNotificationAbstract>();
	}

	
	@Override
	public void startDocument() throws SAXException {
		return;
	}
	
	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes atts) throws SAXException {
		
		// localName is empty when the parser is not namespace-aware, so qName is used instead.
		String name = (localName.length() != 0) ? localName : qName;
		name = name.toLowerCase().trim();
		
		if( name.equals("server_url") ) {
			in_server_url = true;
			// Reset, so an empty server_url element yields null rather than an earlier value.
			server_url = null;
		}
		
		// Every field of the entry is reset here, so a child element that a notification omits
		// does not carry over the previous notification's value.
		if( name.equals("notification") ) {
			in_notification = true;
			notification_id = -1;
			notification_type = -1;
			notification_action = -1;
			notification_title = null;
			notification_text = null;
			notification_interval = -1;
			lastTimeSend = -1;
		}
		
		// Each field is reset on its own start tag, so an empty element leaves -1 or null instead
		// of a stale value.
		if( name.equals("id") ) {
			in_id = true;
			notification_id = -1;
		}
		
		if( name.equals("type") ) {
			in_type = true;
			notification_type = -1;
		}
		
		if( name.equals("action") ) {
			in_action = true;
			notification_action = -1;
		}
		
		if( name.equals("title") ) {
			in_title = true;
			notification_title = null;
		}
		
		if( name.equals("text") ) {
			in_text = true;
			notification_text = null;
		}
		
		if( name.equals("interval") ) {
			in_interval = true;
			notification_interval = -1;
		}
		
		if( name.equals("last_send_time") ) {
			in_lastTimeSend = true;
			lastTimeSend = -1;
		}
		
		if( name.equals("coin_remains") ) {
			in_coin_remains = true;
			coin_remains = -1;
		}
		
		if( name.equals("coin_max") ) {
			in_coin_max = true;
			coin_max = -1;
		}
		
		if( name.equals("coinrate") ) {
			in_coin_rate = true;
			coin_rate = -1;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String name = (localName.length() != 0) ? localName : qName;
		name = name.toLowerCase().trim();
		
		if( name.equals("server_url") ) {
			in_server_url = false;
		}
		
		if( name.equals("notification") ) {
			in_notification = false;
			// The entry is built when the closing tag is seen, so any child elements after the
			// notification has closed do not reach it.
			initNotificationByType();
			notification_type = -1;
		}
		
		if( name.equals("id") ) {
			in_id = false;
		}
		
		if( name.equals("type") ) {
			in_type = false;
		}
		
		if( name.equals("action") ) {
			in_action = false;
		}
		
		if( name.equals("title") ) {
			in_title = false;
			// The joined chunks are trimmed only here, once the whole value is known.
			if( notification_title != null ) {
				notification_title = notification_title.trim();
			}
		}
		
		if( name.equals("text") ) {
			in_text = false;
			if( notification_text != null ) {
				notification_text = notification_text.trim();
			}
		}
		
		if( name.equals("interval") ) {
			in_interval = false;
		}
		
		if( name.equals("last_send_time") ) {
			in_lastTimeSend = false;
		}
		
		if( name.equals("coin_remains") ) {
			in_coin_remains = false;
		}
		
		if( name.equals("coin_max") ) {
			in_coin_max = false;
		}
		
		if( name.equals("coinrate") ) {
			in_coin_rate = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// chunk keeps its surrounding whitespace for title and text, while str is trimmed for
		// numbers. A chunk that is only whitespace is dropped entirely, even inside a title or
		// text.
		String str = new String(ch,start,length);
		String chunk = str;
		str = str.trim();
		if(str.length() == 0) {
			return;
		}
		
		if( in_server_url ) {
			// Each chunk overwrites the last, so the stored value is the last non-blank chunk.
			server_url = str;
		}
		// Numbers, texts and coin values are read only while inside a notification element.
		if( in_notification == true ) {
			
			if( in_id ) {
				try {
					// The text is trimmed first, so " 42 " parses as 42, while "4a" aborts the
					// whole parse.
					notification_id = Integer.parseInt(str);
				}catch(Exception e) {
					throw new SAXException("notification_id error in parse: "+str);
				}
			}
			
			if( in_type ) {
				try {
					notification_type = Integer.parseInt(str);
				}catch(Exception e) {
					throw new SAXException("notification_id error in parse: "+str);
				}
			}
			
			if( in_action ) {
				try {
					notification_action = Integer.parseInt(str);
				}catch(Exception e) {
					throw new SAXException("notification_action error in parse: "+str);
				}
			}
			
			// A title or text may come in several chunks (an entity reference splits it). The chunks
			// are joined untrimmed, and the whole is trimmed when its element closes.
			if( in_title ) {
				notification_title = (notification_title == null) ? chunk : notification_title + chunk;
			}
			
			if( in_text ) {
				notification_text = (notification_text == null) ? chunk : notification_text + chunk;
			}
			
			if( in_interval) {
				try {
					notification_interval = Long.parseLong(str);
				}catch(Exception e) {
					throw new SAXException("notification_interval error in parse: "+str);
				}
			}
			
			if( in_lastTimeSend) {
				try {
					lastTimeSend = Long.parseLong(str);
				}catch(Exception e) {
					throw new SAXException("lastTimeSend error in parse: "+str);
				}
			}
			
			if( in_coin_remains) {
				try {
					coin_remains = Integer.parseInt(str);
				}catch(Exception e) {
					throw new SAXException("coin_remains error in parse: "+str);
				}
			}
			
			if( in_coin_max) {
				try {
					coin_max = Integer.parseInt(str);
				}catch(Exception e) {
					throw new SAXException("coin_max error in parse: "+str);
				}
			}
			
			if( in_coin_rate) {
				try {
					coin_rate = Integer.parseInt(str);
				}catch(Exception e) {
					throw new SAXException("coin_rate error in parse: "+str);
				}
			}
		}
		
		
	}
	/**
	 * Only type 16 yields an entry. Any other type, including -1 when no type was given, is logged
	 * and dropped. Example: type 16, id 3, interval 3600000 becomes a ValviZoNotificationForPlay
	 * with those values.
	 */
	public void initNotificationByType() {
		ValviZoNotificationAbstract pna = null;
		
		switch( notification_type ) {
		case 16:
			pna = new ValviZoNotificationForPlay(
					notification_id,
					notification_title,
					notification_text,
					notification_interval,
					notification_action
					);
			// lastTimeSend is copied only when it is positive. Otherwise the entry keeps -1, and
			// getNextSendTime starts timing from its first call.
			if( lastTimeSend > 0 ) {
				pna.lastSendTime = lastTimeSend;
			}

			notification_list.add(pna);
			break;
		default:
			Log.e("DEBUG","Undefined notification type!");
		}
		
	}
	
	/**
	 * Whitespace the parser reports as ignorable is discarded.
	 */
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		return;
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
		return;
	}
	
	public String getServerUrl() {
		return server_url;
	}
	
	public ArrayList<ValviZoNotificationAbstract> getNotificationList(){
		return notification_list;
	}
	
	@Override
	public void endDocument() throws SAXException {
		return;
	}
	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		return;
	}
	@Override
	public void skippedEntity(String name) throws SAXException {
		return;
	}
	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		return;
	}
	
	@Override
	public void setDocumentLocator(Locator locator) {
		return;
	}
	
	/**
	 * Logs "null" for a null list, "listsize = 0" for an empty one, and otherwise each entry's
	 * toString().
	 */
	public static void printNotificationList(
			ArrayList<ValviZoNotificationAbstract> list) 
	{
		if( list == null ) {
			Log.d("DEBUG","null");
		}else{
			if( list.size() == 0 ) {
				Log.d("DEBUG","listsize = 0");
			}else{
				for(ValviZoNotificationAbstract pcna : list ) {
					Log.d("DEBUG",pcna.toString() );
				}
			}
		}
	}
}
