/*
 * Loads the notification config as XML, first from the app-private file that
 * writeConfigToPrivateFile writes and, if that is missing or fails to parse, from the bundled
 * asset. Both readers pull bytes through one shared static buffer into a stream and decode UTF-8
 * once at the end. parseXml runs the text through ValviZoConfigHandler, whose notification list
 * and server URL become the static state returned by fillNotificationList and getServerUrl. The
 * class also holds millisecond timing constants and short key strings, and offers helpers to
 * merge, find and log notification lists by id.
 */
package com.valvizo.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ValviZoNotificationConfigManger {
	
	/**
	 * The same name is used to read and to write the private copy, so a write is what the next
	 * private read sees.
	 */
	public static final String configFileName = "PushService";
	
	public static final String Debug = "debug";
	public static final String Release ="release";
	public static final String NotificationVerion = "2";
	public static final String Release_URL ="http://push.example/index.php?";
	public static final String Debug_URL = "http://push-test.example/index.php?";
	/**
	 * 24 hours, 86,400,000 ms.
	 */
	public static final long Release_GetSkuList_DisTime = 1000*60*60*24;
	/**
	 * 8 hours, 28,800,000 ms; TimeStrategy returns this when its list is empty.
	 */
	public static final long Release_GetNtfList_DisTime = 1000*60*60*8;
	public static final int Debug_DisTime = 1000*60;
	public static final int Debug_Version = 2;
	public static final int Release_Version = 1;
	/**
	 * Seven days, 604,800,000 ms, which still fits in an int product.
	 */
	public static final long Get_RewardStrage_DisTime = 1000 * 60 * 60 * 24 * 7;
	/**
	 * Returned by TimeStrategy.GetSkuSkeduTime as the sku schedule delay.
	 */
	public static final long OneDayTime = 1000 * 60 * 60 * 24;
	
	
	public static final String skuList = "skus";
	public static final String lastGetSkuListTime = "lstSkuTime";
	public static final String RwdSkdStrage = "rwdskd";
	public static final String skedulTime = "skedul";
	public static final String lastGetNotificatonTime = "lstNtfcTime";//上一次取得服务器通知的时间
	public static final String PacketName = "pckName";
	public static final String MaxNotifIndex = "maxNtfIndex";
	public static final String LastSendRewardTime = "lstSendRwdTime";
	public static final String LastGetRewardTime = "lstRwdTime";
	public static final String RewardData = "rwdData";
	public static final String LastSendEveryDayRewarTime = "lstEveryDayReward_";
	public static final String LastStartTime = "lstStartTime_";
	public static final String WeeklyDate = "wkDate";
	public static final String MaxWeekIndex = "maxWkIndex";
	public static final String UserLstOpt = "ulstOpt";
	
	
 
	/**
	 * Classpath path of the bundled copy, read only when the private copy yields no list.
	 */
	private static final String configPathInJar = "/assets/notification_config.xml";
	/**
	 * Changes only after a successful parse, so it keeps the last good value and is null until the
	 * first one.
	 */
	private static String serverUrl = null;
	private static ArrayList<ValviZoNotificationAbstract> notificationBuffer = null;
	/**
	 * Scratch space for both readers; each pass copies only the filled part into its own stream.
	 */
	private static byte[] buffer = new byte[1024];
	private ValviZoNotificationConfigManger() {
		
	}
	
	/**
	 * Returns null when neither source yields a parsed list. The jar copy is tried only while the
	 * buffer is still null after the private attempt.
	 */
	public static ArrayList<ValviZoNotificationAbstract> fillNotificationList(ValviZoDaemonService daemonService) {
		String configContent;
		ValviZoConfigHandler contentHandler;
		// Reset so that a list from an earlier call is never returned for this one.
		notificationBuffer = null;
		configContent = readConfigFromPrivate(daemonService);
		if (configContent != null)
		{
			contentHandler = new ValviZoConfigHandler();
			Log.d("DEBUG", "parseConfigFromPrivate");
			if (parseXml(configContent, contentHandler))
			{
				notificationBuffer = contentHandler.getNotificationList();
				serverUrl = contentHandler.getServerUrl();
			}
			else
			{
				notificationBuffer = null;
			}
		}
		else
		{
			notificationBuffer = null;
		}
		if (notificationBuffer == null)
		{
			Log.d("DEBUG", "error in parseConfigFromPrivate");
		}		
		
		if (notificationBuffer == null)
		{
			Log.d("DEBUG", "readConfigFromJar");
			configContent = readConfigFromJar();
			if (configContent != null)
			{
				Log.d("DEBUG", "parseConfigFromJar");
				contentHandler = new ValviZoConfigHandler();
				Log.d("DEBUG", "parseConfigFromJar");
				if (parseXml(configContent, contentHandler))
				{
					notificationBuffer = contentHandler.getNotificationList();
					serverUrl = contentHandler.getServerUrl();
				}
				else
				{
					notificationBuffer = null;
				}
			}
		}
		
		if (notificationBuffer == null)
		{
			Log.d("DEBUG", "error in parseConfigFromPrivate");
		}
		return notificationBuffer;
	}
	
	/**
	 * Feeds the whole string to a SAX reader wired to the given handler. Any exception in setup or
	 * parsing is logged with the full input and reported as false, which fillNotificationList
	 * treats like an unreadable file.
	 */
	private static boolean parseXml(String xmlStr, ContentHandler contentHandler)
	{
		InputSource is;
		XMLReader xr;
		SAXParser sp;
		SAXParserFactory spf;
		
		is = new InputSource();
		is.setCharacterStream(new StringReader(xmlStr));
		
		spf = SAXParserFactory.newInstance();
		boolean toReturn = false;
		try 
		{
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			xr.setContentHandler(contentHandler);
			// external entities resolve to nothing
			xr.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			
			xr.parse(is);
			toReturn = true;
		}
		catch (Exception e)
		{
			Log.d("DEBUG", "error in parserXml : " + xmlStr);
			e.printStackTrace();
			toReturn = false;
		}
		return toReturn;
	}
	
	/**
	 * A missing resource makes getResourceAsStream return null; the read then throws into the
	 * catch and the method returns null.
	 */
	public static String readConfigFromJar()
	{
		if (buffer == null)
		{
			buffer = new byte[1024];
		}
		try
		{
			InputStream in = ValviZoNotificationConfigManger.class.getResourceAsStream(configPathInJar);
			// The bytes are decoded once at the end, so a character split across reads stays whole.
			ByteArrayOutputStream fileContents = new ByteArrayOutputStream();
			int length = in.read(buffer);
			// read returns -1 at end of stream, which ends the loop.
			while(length > 0)
			{
				fileContents.write(buffer, 0, length);
				length = in.read(buffer);
			}
			in.close();
			return fileContents.toString("UTF-8");
		}
		catch (Exception e)
		{
			Log.d("DEBUG", "error in read jar file: " + configPathInJar);
			e.printStackTrace();
			return null;
		}
	}
	
	public static String readConfigFromPrivate(ValviZoDaemonService daemonService) {
		if (buffer == null) {
			buffer = new byte[1024];
		}
		try {
			// openFileInput throws when the file has never been written; the catch returns null,
			// sending fillNotificationList to the bundled copy.
			FileInputStream fis = daemonService.openFileInput(configFileName);
			ByteArrayOutputStream fileContents = new ByteArrayOutputStream();
			int length = fis.read(buffer);
			while (length > 0) {
				fileContents.write(buffer, 0, length);
				length = fis.read(buffer);
			}
			fis.close();
			return fileContents.toString("UTF-8");
		} catch (Exception e) {
			Log.d("DEBUG", "error in read private file: " + configFileName);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Replaces the private file's whole content. Failures are only printed, so callers cannot tell
	 * whether the write happened.
	 */
	public static void writeConfigToPrivateFile(String status, ValviZoDaemonService daemonService) {
		try {
			FileOutputStream fos = daemonService.openFileOutput(configFileName, ValviZoDaemonService.MODE_PRIVATE);
			fos.write(status.getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateStatusToNotificationList(ArrayList<ValviZoNotificationAbstract> notificationList) {
	}
	public static String getServerUrl() {
		return serverUrl;
	}
	/**
	 * Does nothing if either list is null. Each source entry is matched to the destination entry
	 * with the same id; a source entry with no such destination entry is skipped.
	 */
	public static void updateNotificationList(ArrayList<ValviZoNotificationAbstract> dst, ArrayList<ValviZoNotificationAbstract> src) {
		if ((dst != null) && (src != null)) {
			for (ValviZoNotificationAbstract n : src)
			{
				ValviZoNotificationAbstract dstNotification = findNotificationById(dst, n.id);
				if (dstNotification != null)
					updateNotification(dstNotification, n);
			}
		}
	}
	
	/**
	 * Linear search that returns the first match, so with duplicate ids only the earliest entry is
	 * updated; a miss is logged and gives null.
	 */
	private static ValviZoNotificationAbstract findNotificationById(ArrayList<ValviZoNotificationAbstract> list, int id)
	{
		int notificationListSize = list.size();
		for (int i = 0; i < notificationListSize; i++)
		{
			ValviZoNotificationAbstract pNotification = list.get(i);
			if (pNotification.id == id)
			{
				return pNotification;
			}
		}
		Log.d("DEBUG", "No such notification id for id : " + id);
		return null;
	}
	
	/**
	 * Dispatches on the destination's type; the only branch is default, which returns without
	 * touching either object.
	 */
	public static void updateNotification(ValviZoNotificationAbstract dst, ValviZoNotificationAbstract src)
	{
		switch (dst.type)
		{
		default:
			return;
		}
	}
	
	/**
	 * Prints "null" for a null list, otherwise one line per entry's toString; an empty list prints
	 * only the size line.
	 */
	public static void printNotificationList(ArrayList<ValviZoNotificationAbstract> list) {
		if (list == null)
		{
			Log.d("DEBUG", "null");
		}
		else 
		{
			if (list.size() == 0)
			{
				Log.d("DEBUG", "listsize = 0");
			}
			for (ValviZoNotificationAbstract pcna : list)
			{
				Log.d("DEBUG", pcna.toString());
			}
		}	
	}
}
