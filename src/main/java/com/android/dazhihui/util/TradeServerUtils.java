/*
 * Chooses one trading-server address from a JSON list bundled in the app assets.
 * getTradeServerAddress picks the test or production file, loadServerAddresses extracts every
 * entry's address, and pickServerAddress splits them into domain-style entries containing "/" and
 * IP entries, then draws one at random from the pool selected by the low two bits of
 * ConnectionHandler.getAddressFlags().
 */
package com.android.dazhihui.util;

import com.android.dazhihui.network.ConnectionHandler;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeServerUtils {
    public static String getTradeServerAddress() {
        boolean testMode = AppConfig.isTestMode();
        if (testMode) {
            return loadServerAddresses("tradeserver_list_test.txt");
        } else {
            return loadServerAddresses("tradeserver_list.txt");
        }
    }

    public static String loadServerAddresses(String fileName) {
        String tradeserver_list = DataUtils.readAssetFile(fileName);
        String address = "";
        try {
            JSONArray array = new JSONArray(tradeserver_list);

            String[] addresses= new String[array.length()];
            for (int i=0;i<array.length();i++) {
                JSONObject object = array.getJSONObject(i);
                // name and line are read and discarded, yet getString throws JSONException when
                // either is missing, which makes the whole load return the empty string.
                object.getString("name");
                String addr = object.getString("address");
                object.getString("line");
                addresses[i] = addr;
            }

            address = pickServerAddress(addresses);
        } catch (JSONException e) {
            Functions.logException(e);
        }
        return address;
    }
    
    public static String pickServerAddress(String[] addresses) {
        ArrayList<String> ip = new ArrayList<>();
        ArrayList<String> domain = new ArrayList<>();

        for (String address : addresses) {
            if (address.contains("/")) {
                domain.add(address);
            } else {
                ip.add(address);
            }
        }

        // Masking keeps bits 0 and 1: 0x01 draws from IPs, 0x02 from domains, 0x03 from every
        // address, and 0 falls back to IPs; flags 0x07 therefore mean any address.
        int flag = ConnectionHandler.getAddressFlags() & 0x03;
        String val = null;

        if (flag == 0x01) {
            if (ip.size() > 0)
                val = ip.get(new Random().nextInt(ip.size()));
        } else if (flag == 0x02) {
            if (domain.size() > 0)
                val = domain.get(new Random().nextInt(domain.size()));
        } else if (flag == 0x03) {
            if (addresses != null && addresses.length >0)
                val = addresses[new Random().nextInt(addresses.length)];
        } else {
            if (ip.size() > 0)
                val = ip.get(new Random().nextInt(ip.size()));
        }
        // null when the chosen pool is empty, for instance flag 0x02 with no address containing
        // "/".
        return val;
    }
    
    /**
     * Draws uniformly from all addresses without the IP and domain split; null or empty input
     * gives null.
     */
    public static String pickRandomAddress(String[] addresses) {
        if (addresses == null || addresses.length <= 0) {
            return null;
        }
        return addresses[new Random().nextInt(addresses.length)];
    }

}
