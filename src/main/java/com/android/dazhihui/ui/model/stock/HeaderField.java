/*
 * Request header values: fixed defaults for client "2" and API version "1.0", a dealer value taken
 * from util.AppConfig, plus a service number and an optional channel.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.AppConfig;

public class HeaderField extends FieldBase
{

    private String service = "";
    private String channelNum = "";
    private String client = "2";
    private String clientVersion = "";
    private String apiVersion = "1.0";
    private String dealer = String.valueOf(AppConfig.getFlag());

    /**
     * channelNum and clientVersion stay empty strings; a service of 114 is stored as "114".
     */
    public HeaderField(int service)
    {
        this.service = String.valueOf(service);
    }

    public HeaderField(int service, String channelNum)
    {
        this.service = String.valueOf(service);
        this.channelNum = channelNum;
        // The version name comes from com.android.dazhihui.AppConfig, a different class from the
        // imported util.AppConfig.
        clientVersion = com.android.dazhihui.AppConfig.getInstance().getVersionName();
    }

}
