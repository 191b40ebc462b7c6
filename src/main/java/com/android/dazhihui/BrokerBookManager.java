/*
 * Keeps a map from broker code to broker name, read from a tab-separated hkbroker.txt in app
 * storage or, when that file is missing or unreadable, from the bundled asset of the same name,
 * and refreshes it from the server. Construction loads the map and sends a download request
 * carrying the stored checksum; a reply with data stores the new checksum, rewrites the file,
 * rebuilds the map and notifies the weakly held listener. requestBroker sends a separate version
 * request whose reply fills two int tables exposed by getters. Replies are routed by comparing the
 * request object with the two latest requests, and the downloading flag keeps lookupBroker from
 * starting a second download.
 */
package com.android.dazhihui;

import android.content.Context;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.ResponsePacket.Payload;
import com.android.dazhihui.util.PacketCodec.ByteCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BrokerBookManager implements ResponseListener {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile BrokerBookManager instance = null;
    private Context context;
    private HashMap<String, String> entries;
    /**
     * Checksum sent with each download request; kept in preferences so it survives restarts.
     */
    private int bookCrc;
    /**
     * Set when a download is sent and cleared on its reply, timeout or network exception; while
     * set, lookupBroker does not reload or request again.
     */
    private boolean downloading = false;
    private int[][] firstTable;
    private int[][] secondTable;
    private int bookVersion;
    private String brokerName;
    private BatchRequest versionRequest;
    private BatchRequest downloadRequest;
    /**
     * Holds one listener at a time without keeping it alive; addListener replaces it and
     * removeListener clears it.
     */
    private WeakReference<BookUpdateListener> callback;

    private BrokerBookManager(Context context) {
        super();
        this.context = context;
        initialize();
    }

    public static BrokerBookManager getInstance() {
        if (instance == null) {
            synchronized (BrokerBookManager.class) {
                if (instance == null) {
                    // Uses the application context, so the long-lived singleton does not hold on
                    // to an activity.
                    instance = new BrokerBookManager(DzhApplication.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void initialize() {
        // Falls back to a built-in checksum when none has been stored yet.
        bookCrc = context.getSharedPreferences("HK_QUEUE", Context.MODE_PRIVATE).getInt("HK_QUEUE_BOOK_CRC", 290665553);
        loadBookFile(false);
        // Sent even when a stored file was just loaded, so a reply with data can replace it.
        requestDownload();
    }

    private void requestVersion() {
        versionRequest = new BatchRequest();
        PacketWriter pkt = new PacketWriter(2999);
        // bookVersion is 0 after requestBroker switched to a new broker name, otherwise the
        // version from the last table reply.
        pkt.writeShort(bookVersion);
        pkt.writeString(brokerName);
        versionRequest.addPacket(pkt);
        versionRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(versionRequest);
    }

    private void requestDownload() {
        downloading = true;
        downloadRequest = new BatchRequest();
        PacketWriter pkt = new PacketWriter(3200);
        pkt.writeInt(bookCrc);
        pkt.writeString("hkbroker.txt");
        downloadRequest.addPacket(pkt);
        downloadRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(downloadRequest);
    }

    /**
     * The key is the decimal text of the code, e.g. 1234 looks up "1234"; an unknown code yields
     * "" rather than null. If the map is null and no download is in flight, it reloads and
     * requests a download, but this call still returns "".
     */
    public String lookupBroker(int brokerCode) {
        String result = "";
        if (entries != null) {
            result = entries.get(brokerCode + "");
        } else if (!downloading) {
            loadBookFile(false);
            requestDownload();
        }
        if (result == null) {
            return "";
        }
        return result;
    }

    public int[][] getFirstTable() {
        return firstTable;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Identity comparison: only replies to the most recently created request objects are
        // handled, so replies to older requests are dropped.
        if (request == versionRequest) {
            ResponsePacket pkt = (ResponsePacket) response;
            Payload payload = pkt.getPayload();
            parseTablePacket(payload);
        } else if (request == downloadRequest) {
            ResponsePacket pkt = (ResponsePacket) response;
            Payload payload = pkt.getPayload();
            boolean extended = pkt.getExtended();
            parseBookPacket(payload, extended);
            // Cleared only after parsing, so lookups during the save and reload do not trigger
            // another download.
            downloading = false;
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Only the download request affects the flag; version request timeouts are ignored.
        if (request == downloadRequest) {
            downloading = false;
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        if (request == downloadRequest) {
            downloading = false;
        }
    }

    public void removeListener(BookUpdateListener listener) {
        // Clears only when the given listener is the one currently held, so removing a stale
        // listener leaves a newer one in place.
        if (callback != null && callback.get() == listener) {
            callback.clear();
        }
    }

    public int[][] getSecondTable() {
        return secondTable;
    }

    public void addListener(BookUpdateListener listener) {
        if (callback == null || callback.get() != listener) {
            callback = new WeakReference<BookUpdateListener>(listener);
        }
    }

    public void requestBroker(String name, BookUpdateListener listener) {
        addListener(listener);
        // Compares references, not text, so a different String object holding the same name also
        // resets the version to 0.
        if (brokerName != name) {
            bookVersion = 0;
        }
        brokerName = name;
        requestVersion();
    }

    //读取经纪商缓存文件
    private void loadBookFile(boolean refresh) {
        // With refresh the old entries are discarded; otherwise lines read are merged into the
        // existing map.
        if (entries == null || refresh == true) {
            entries = new HashMap<String, String>();
        }
        String filename = context.getFilesDir().getPath() + "/hkbroker.txt";
        File file = new File(filename);
        // A missing or unreadable downloaded file falls back to the asset, after which the method
        // returns without touching the file.
        if (!file.exists() || file.canRead() == false) {
            InputStreamReader in = null;
            BufferedReader reader = null;
            try {
                in = new InputStreamReader(context.getAssets().open("hkbroker.txt"), "UTF-8");
                reader = new BufferedReader(in);
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Splits on runs of tabs; a line needs at least four fields, and field 0
                    // becomes the key and field 2 the name, e.g. "1234\tA\tName\tB" maps "1234" to
                    // "Name". Shorter lines are skipped.
                    String[] parts = line.split("(\t)+");
                    if (parts.length > 3) {
                        entries.put(parts[0], parts[2]);
                    }
                }
            } catch (Exception e) {
            } finally {

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return;
        }

        FileReader s = null;
        BufferedReader reader = null;
        try {
            s = new FileReader(file);
            reader = new BufferedReader(s);
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Same line format as the asset; a read error leaves whatever entries were parsed
                // before it.
                String[] parts = line.split("(\t)+");
                if (parts.length > 3) {
                    entries.put(parts[0], parts[2]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //保存经纪商代码文件
    private void saveBookFile(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        if (context.getFilesDir() == null) {
            return;
        }
        String filename = context.getFilesDir().getPath() + "/hkbroker.txt";
        File file = new File(filename);
        // The old file is removed before the new bytes are written in its place.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            out.write(buffer);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Rebuilds the map from scratch so entries missing from the new file do not linger, then
        // notifies the listener.
        loadBookFile(true);
        if (callback != null && callback.get() != null) {
            callback.get().onBookUpdated();
        }
    }

    //解析代码版本包
    private void parseTablePacket(Payload payload) {
        if (payload == null) {
            return;
        }
        byte[] data = payload.data;
        int i;
        if (data != null && data.length > 0) {
            PacketReader reader = new PacketReader(data);
            // Layout: an unsigned short version, two ints that are skipped, then for each table an
            // unsigned short count followed by that many short arrays.
            bookVersion = reader.readUnsignedShort();
            reader.readInt();
            reader.readInt();
            i = reader.readUnsignedShort();
            // A count of zero leaves the table null rather than empty.
            firstTable = null;
            if (i > 0) {
                firstTable = new int[i][];
                for (int j = 0; j < firstTable.length; j++) {
                    firstTable[j] = reader.readShortArray();
                }
            }
            i = reader.readUnsignedShort();
            secondTable = null;
            if (i > 0) {
                secondTable = new int[i][];
                for (int j = 0; j < secondTable.length; j++) {
                    secondTable[j] = reader.readShortArray();
                }
            }
            reader.close();
            // The listener is notified only when the reply carried data.
            if (callback != null && callback.get() != null) {
                callback.get().onBookUpdated();
            }
        }
    }

    //解析代码缓存文件
    private void parseBookPacket(Payload payload, boolean isCompress) {
        if (payload == null) {
            return;
        }
        byte[] data = payload.data;
        if (data != null && data.length > 0) {
            PacketReader reader = new PacketReader(data);
            // The checksum is stored and persisted even when no book follows, so the next download
            // request sends it.
            bookCrc = reader.readInt();
            context.getSharedPreferences("HK_QUEUE", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("HK_QUEUE_BOOK_CRC", bookCrc)
                    .commit();
            int bookSize = reader.readInt();
            if (bookSize > 0) {
                // Everything after the size field is taken as the book; the size itself is only
                // checked for being positive.
                byte[] book = reader.readRemaining();
                // The response's extended flag marks a compressed book; a decompression failure
                // saves nothing and keeps the current map.
                if (isCompress) {
                    try {
                        saveBookFile(ByteCodec.decompress(book));
                    } catch (java.util.zip.DataFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    saveBookFile(book);
                }
            }
            reader.close();
        }
    }

    public interface BookUpdateListener {
        void onBookUpdated();
    }
}
