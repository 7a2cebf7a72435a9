/*
 * The base for notification entries. It holds the id, texts, interval, action and send
 * bookkeeping, and computes when the next send is due. The next send time is lastSendTime plus
 * interval, with lastSendTime taken from System.currentTimeMillis(). updateNotification merges the
 * non-empty fields of one entry into another.
 */
package com.valvizo.util;


public abstract class ValviZoNotificationAbstract
{
    protected String title = null;
    protected String text = null;
    protected long interval = -1;
    protected int id = -1;
    /**
     * Package-private, so the config handler in this package can set it directly. -1 means no send
     * time has been set.
     */
    long lastSendTime = -1;
    protected int type = -1;
    public int action = -1;
    protected int skuId = -1;
    protected int ntType = -1;
    protected String url = null;

    public ValviZoNotificationAbstract(int initId,
                                      String initTitle,
                                      String initText,
                                      long initInterval,
                                      int initAction) {
        id = initId;
        title = initTitle;
        text = initText;
        interval = initInterval;
        action = initAction;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getNtType() {
        return ntType;
    }

    public void setNtType(int ntType) {
        this.ntType = ntType;
    }

    public void SetSkuId(int skuId)
    {
        this.skuId = skuId;
    }

    public int GetSkuId()
    {
        return this.skuId;
    }

    /**
     * The first call with no send time sets it to now, so the first send lands one interval after
     * the first query. Example: now 1000 and interval 500 give 1500, and later calls keep
     * returning 1500 until updateNextSendTime runs.
     */
    public long getNextSendTime() {
        if (lastSendTime < 0) {
            lastSendTime = System.currentTimeMillis();
        }
        return lastSendTime + interval;
    }

    public void updateNextSendTime() {
        lastSendTime = System.currentTimeMillis();
    }

    /**
     * Copies only non-null texts and positive numbers, so 0 or -1 in src leaves dst unchanged. id,
     * skuId, ntType and url are never copied.
     */
    public static void updateNotification(
            ValviZoNotificationAbstract dst,
            ValviZoNotificationAbstract src
    ) 
    {
        if (src.title != null) {
            dst.title = src.title;
        }
        if (src.text != null) {
            dst.text = src.text;
        }
        if (src.interval > 0) {
            dst.interval = src.interval;
        }
        if (src.type > 0) {
            dst.type = src.type;
        }
        if (src.action > 0) {
            dst.action = src.action;
        }
        if (src.lastSendTime > 0) {
            dst.lastSendTime = src.lastSendTime;
        }
    }



    @Override
    public String toString() {
        StringBuilder rtn = new StringBuilder();
        return rtn.toString();
    }

    public String statusToHtml() {
        return null;
    }
}
