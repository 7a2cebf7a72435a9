/*
 * A plain notification tagged type 16. Shared fields are copied only between two type-16 entries,
 * and the status HTML wraps the base output in a notification element.
 */
package com.valvizo.util;

public class ValviZoNotificationForPlay extends ValviZoNotificationAbstract {
	public ValviZoNotificationForPlay(int initId, String initTitle, String initText, long initInterval, int initAction)
	{
		super(initId, initTitle, initText, initInterval, initAction);
		type = 16;
	}
	
	public static void updateNotification(ValviZoNotificationAbstract dst, ValviZoNotificationAbstract src)
	{
		if ((dst.type == 16) && (src.type == 16))
		{
			ValviZoNotificationAbstract.updateNotification(dst, src);
		}
	}

	@Override
	public String statusToHtml() {
		return "<notification>\n" + 
				super.statusToHtml() + 
				"</notification>\n";
	}
}
