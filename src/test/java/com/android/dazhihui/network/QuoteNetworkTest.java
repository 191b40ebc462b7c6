/*
 * Tests the quote network layer against the quote server from StubServers and against bare local
 * sockets. It covers framing requests, parsing replies that arrive split across reads, routing
 * each reply to the request that asked for it, replies to unknown codes and commands, and
 * timeouts. Most tests first run bootstrap, whose reply sets the market host and port in the
 * NetworkManager singleton; later requests go through sendRequest to that server. Listeners are
 * Recorder objects, and await idles the Robolectric main looper until the expected replies, a
 * timeout or an exception have been recorded. ResponsePacket.parseStream keeps bytes between
 * calls, and the split-read tests rely on this.
 */
package com.android.dazhihui.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.delegate.view.minchart.MinuteChartController;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.quote.StubServers;

/** The quote layer against the quote stand-in: frames, matching of replies, unknown codes, timeouts. */
@RunWith(RobolectricTestRunner.class)
public class QuoteNetworkTest {

    /** Collects what the layer hands a request's listener on the main thread. */
    static class Recorder implements ResponseListener {
        /**
         * Replies in the order they were delivered; the listener assumes each response is a
         * ResponsePacket.
         */
        final List<ResponsePacket> replies = new ArrayList<>();
        /**
         * timeouts and exceptions are counted rather than stored, and await stops at the first of
         * either.
         */
        int timeouts;
        int exceptions;

        @Override
        public void handleResponse(NetRequest request, NetResponse response) {
            replies.add((ResponsePacket) response);
        }

        @Override
        public void handleTimeout(NetRequest request) {
            timeouts++;
        }

        @Override
        public void netException(NetRequest request, Exception e) {
            exceptions++;
        }
    }

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        // The three ports of 0 let each server bind a free port; only servers.quote is used here.
        servers = StubServers.start(0, 0, 0);
        // NetworkManager needs the application context before any request is sent.
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private static void await(Recorder r, int replies) throws InterruptedException {
        // The 10 second limit keeps a lost reply from hanging the test; the loop ends as soon as
        // enough replies, a timeout or an exception are recorded.
        long end = System.currentTimeMillis() + 10000;
        while (r.replies.size() < replies && r.timeouts == 0 && r.exceptions == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle runs anything posted to the main looper after the loop's final check.
        ShadowLooper.idleMainLooper();
    }

    private static PacketWriter code(int cmd, String code) {
        // A request packet whose body holds only the stock code string.
        PacketWriter w = new PacketWriter(cmd);
        w.writeString(code);
        return w;
    }

    /** The 1000 reply over a one-shot connection names the quote server; requests then go there. */
    private void bootstrap() throws InterruptedException {
        // The hello packet is written as the strings "android", "1.0" and "test" followed by two
        // zero bytes.
        PacketWriter hello = new PacketWriter(1000);
        hello.writeString("android");
        hello.writeString("1.0");
        hello.writeString("test");
        hello.writeByte(0);
        hello.writeByte(0);
        // The request is marked BEFRORE_LOGIN, as the hello is sent before any session exists.
        BatchRequest request = new BatchRequest(hello, BatchRequest.PageType.BEFRORE_LOGIN);
        Recorder r = new Recorder();
        request.setListener(r);
        // A ConnectionHandler sends this one request over its own connection to the quote server,
        // apart from NetworkManager's quote stream.
        ConnectionHandler handler = new ConnectionHandler(RuntimeEnvironment.getApplication(), "127.0.0.1", servers.quote.getPort());
        handler.setCallback(request);
        handler.start();
        await(r, 1);
        assertEquals(1, r.replies.size());
        // Handling the 1000 reply sets the market host and port to the quote server's, so requests
        // sent after bootstrap go there.
        assertEquals("127.0.0.1", NetworkManager.getInstance().getMarketHost());
        assertEquals(servers.quote.getPort(), NetworkManager.getInstance().getMarketPort());
    }

    @Test
    public void minuteChartOfAStockIsAnsweredAndParsedIntoItsStockVo() throws Exception {
        bootstrap();
        final List<StockVo> pushed = new ArrayList<>();
        // The controller reports parsed data through this listener on the main thread; pushed
        // collects each StockVo it hands over.
        MinuteChartController controller = new MinuteChartController(new MinuteChartController.StockDataListener() {
            @Override
            public void onStockData(boolean isFirst, StockVo stock) {
                pushed.add(stock);
            }
        });
        StockVo stock = new StockVo("浦发银行", "SH600000", 1, false);
        controller.start(stock);
        // Waits up to 10 seconds for the first push, idling the main looper so the parsed data can
        // be delivered.
        long end = System.currentTimeMillis() + 10000;
        while (pushed.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Stopping before the asserts means later pushes cannot change the stock while it is
        // checked, so pushed holds exactly one entry.
        controller.stop();

        assertEquals(1, pushed.size());
        // 2940: latest, high, low and the book (sell 5..1 then buy 1..5)
        assertEquals(1045, stock.getZxj());
        assertEquals(1048, stock.getmUp());
        assertEquals(1029, stock.getmDp());
        assertEquals(10, stock.getMinFiveRange().length);
        // With sell 5..1 followed by buy 1..5, index 4 is sell 1 and index 5 is buy 1: 1045 and
        // 1044, and sell 1 equals the latest price.
        assertEquals(1045, stock.getMinFiveRange()[4][0]);
        assertEquals(1044, stock.getMinFiveRange()[5][0]);
        // 2942, sent compressed with its trading sessions: 0930-1130 and 1300-1500 give 241 points
        assertEquals(241, stock.getMinTotalPoint());
        assertEquals(5, stock.getMinLength());
        // Index 4 is the fifth and last of the 5 points received; columns 0, 1 and 3 hold 934,
        // 1045 and 170000.
        assertEquals(934, stock.getMinData()[4][0]);
        assertEquals(1045, stock.getMinData()[4][1]);
        assertEquals(170000, stock.getMinData()[4][3]);
        // the SCREEN frame's trailer gave the connection a session id
        assertTrue(NetworkManager.getInstance().getMarketSessionId() > 0);
    }

    @Test
    public void repliesGoToTheRequestThatAskedEvenWhenTwoAreInFlight() throws Exception {
        bootstrap();
        // Two separate requests for the same code but with different commands, so a reply can only
        // match its request through its protocol number.
        BatchRequest a = new BatchRequest(code(2939, "SZ000001"));
        BatchRequest b = new BatchRequest(code(2942, "SZ000001"));
        Recorder ra = new Recorder();
        Recorder rb = new Recorder();
        a.setListener(ra);
        b.setListener(rb);
        NetworkManager.getInstance().sendRequest(a);
        NetworkManager.getInstance().sendRequest(b);
        await(ra, 1);
        await(rb, 1);
        // After both awaits, the sleep and a further idle give any extra reply time to be
        // delivered, which would show up as a second entry.
        Thread.sleep(200); // a stray reply (the frames' 2963 trailers) would arrive by now
        ShadowLooper.idleMainLooper();
        assertEquals(1, ra.replies.size());
        assertEquals(2939, ra.replies.get(0).getProtocol());
        assertEquals(1, rb.replies.size());
        assertEquals(2942, rb.replies.get(0).getProtocol());
    }

    @Test
    public void unknownCodeGetsAnEmptyBodyAndUnknownCommandAnInvalidReply() throws Exception {
        bootstrap();
        // Both packets go in one BatchRequest, and the two replies come back to the same listener
        // in the order of the packets.
        BatchRequest request = new BatchRequest(new PacketWriter[]{code(2939, "SH999999"), code(4999, "SH600000")});
        Recorder r = new Recorder();
        request.setListener(r);
        NetworkManager.getInstance().sendRequest(request);
        await(r, 2);
        assertEquals(2, r.replies.size());
        // An unknown code still gets a valid reply, but one whose body is empty.
        assertEquals(0, r.replies.get(0).getPayload().data.length);
        assertTrue(r.replies.get(0).getValid());
        // The unknown command 4999 is echoed in the reply's protocol number, and the reply is
        // marked invalid.
        assertEquals(4999, r.replies.get(1).getProtocol());
        assertFalse(r.replies.get(1).getValid());
    }

    @Test
    public void listRowsAreReadByTheirFieldMask() throws Exception {
        bootstrap();
        PacketWriter w = new PacketWriter(2955);
        w.writeShort(107);
        w.writeShort(0x81F9 | 1 << 12);   // groups of different sizes between the rows' fixed parts
        // Three codes are requested; SH999999 is unknown, so only two rows are expected back.
        w.writeStringVector(java.util.Arrays.asList("SZ300750", "SH999999", "SH601398"));
        BatchRequest request = new BatchRequest(w);
        Recorder r = new Recorder();
        request.setListener(r);
        NetworkManager.getInstance().sendRequest(request);
        await(r, 1);
        // The reply body echoes 107 and the mask, then a short the test skips, then the row count.
        PacketReader reader = new PacketReader(r.replies.get(0).getPayload().data);
        assertEquals(107, reader.readUnsignedShort());
        int mask = reader.readUnsignedShort();
        reader.readUnsignedShort();
        assertEquals(2, reader.readUnsignedShort());   // the unknown code has no row
        MarketStockVo first = new MarketStockVo();
        MarketStockVo second = new MarketStockVo();
        // Each decode reads one row by the mask the server echoed; both must succeed and must
        // consume the body exactly, which the final available() of 0 confirms.
        assertTrue(first.decode(reader, 107, mask));
        assertTrue(second.decode(reader, 107, mask));
        assertEquals("SZ300750", first.getStockCode());
        assertEquals(23880, first.getLatestPrice());
        assertEquals("SH601398", second.getStockCode());
        assertEquals("工商银行", second.getStockName());
        assertEquals(612, second.getClosePrice());
        assertEquals(0, reader.available());
    }

    @Test
    public void frameIsWrittenAsTheServerReadsIt() {
        PacketWriter w = new PacketWriter(2942);
        w.writeString("SH600000");
        w.writeShort(7);
        BatchRequest request = new BatchRequest(w, BatchRequest.PageType.BEFRORE_LOGIN);
        request.setListener(new Recorder());
        // The built frame is a 7-byte header followed by the body.
        byte[] f = request.buildRequest();
        assertEquals(0x7B, f[0] & 255);
        // The command is stored little endian in bytes 1 and 2.
        assertEquals(2942, (f[1] & 255) | (f[2] & 255) << 8);
        assertEquals(2, f[3]);          // minute-chart replies may come compressed
        assertEquals(0, f[4]);
        // Bytes 5 and 6 give the body length, also little endian: 12 bytes, the string followed by
        // the 2-byte 7, which the reader below consumes completely.
        assertEquals(12, (f[5] & 255) | (f[6] & 255) << 8);
        PacketReader body = new PacketReader(java.util.Arrays.copyOfRange(f, 7, f.length));
        assertEquals("SH600000", body.readString());
        assertEquals(7, body.readUnsignedShort());
        assertEquals(0, body.available());
    }

    @Test
    public void replySplitAcrossReadsIsParsedWhenItsRestArrives() {
        // Clears bytes a previous test may have left pending in ResponsePacket, so the first parse
        // starts on a packet boundary.
        ResponsePacket.clearPendingBytes();
        byte[] a = reply(2939, new byte[]{1, 2, 3});
        byte[] b = reply(2940, new byte[]{4, 5});
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        // The reply helper's 10-byte first packet puts the cut at 14, four bytes into the second
        // packet's 7-byte header.
        int cut = a.length + 4; // inside the second packet's header
        // The first chunk yields only the complete 2939 packet; the partial header is kept for the
        // next call.
        List<ResponsePacket> first = ResponsePacket.parseStream(java.util.Arrays.copyOfRange(all, 0, cut));
        assertEquals(1, first.size());
        assertEquals(2939, first.get(0).getProtocol());
        List<ResponsePacket> rest = ResponsePacket.parseStream(java.util.Arrays.copyOfRange(all, cut, all.length));
        assertEquals(1, rest.size());
        assertEquals(2940, rest.get(0).getProtocol());
        // The second parse joins the kept header with the rest, so the 2940 body {4, 5} comes out
        // whole.
        assertEquals(5, rest.get(0).getPayload().data[1]);
    }

    @Test
    public void theOneShotDispatchReplyLeavesTheQuoteStreamItsHalfReadReply() throws Exception {
        // Points the market server at the quote server before anything is sent, so bootstrap's
        // reply names the same server.
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        byte[] quote = reply(2939, new byte[]{1, 2, 3});
        // Five bytes fall short of the 7-byte header, so nothing is parsed and the bytes stay
        // pending.
        assertTrue(ResponsePacket.parseStream(java.util.Arrays.copyOf(quote, 5)).isEmpty());
        bootstrap();   // the 1000 reply (naming the same server) comes on its own connection meanwhile
        // The bootstrap reply, parsed on its own connection, has not consumed the pending bytes:
        // the rest of the 2939 reply completes them into one packet.
        List<ResponsePacket> rest = ResponsePacket.parseStream(java.util.Arrays.copyOfRange(quote, 5, quote.length));
        assertEquals(1, rest.size());
        assertEquals(2939, rest.get(0).getProtocol());
        assertEquals(3, rest.get(0).getPayload().data[2]);
    }

    private static byte[] reply(int cmd, byte[] body) {
        // Builds a reply frame: a 7-byte header, with the command in bytes 1 and 2 and the body
        // length in byte 5, followed by the body.
        byte[] out = new byte[7 + body.length];
        // The command is written little endian; for 2939 the bytes are 123 and 11, since 11 * 256
        // + 123 = 2939.
        out[1] = (byte) cmd;
        out[2] = (byte) (cmd >>> 8);
        // Only the low byte of the length is set, so bodies given to this helper must be shorter
        // than 256 bytes.
        out[5] = (byte) body.length;
        System.arraycopy(body, 0, out, 7, body.length);
        return out;
    }

    @Test
    public void a1000ReplyNamingAnotherServerStillReachesItsRequest() throws Exception {
        // A bare socket with a backlog of 1 on the loopback address plays the first server.
        try (ServerSocket first = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            NetworkManager.getInstance().setMarketServer("127.0.0.1", first.getLocalPort());
            BatchRequest request = new BatchRequest(new PacketWriter(1000), BatchRequest.PageType.BEFRORE_LOGIN);
            Recorder r = new Recorder();
            request.setListener(r);
            NetworkManager.getInstance().sendRequest(request);
            Socket peer = first.accept();
            // Reading one byte waits until the request has arrived before answering.
            peer.getInputStream().read(); // answer once the request is out, as a server does
            // The reply body is a short 1 followed by the quote server's address as "host:port".
            PacketWriter named = new PacketWriter();
            named.writeShort(1);
            named.writeString("127.0.0.1:" + servers.quote.getPort());
            peer.getOutputStream().write(reply(1000, named.toByteArray()));
            peer.getOutputStream().flush();
            await(r, 1);
            assertEquals(1, r.replies.size());
            // The reply still reaches the request's listener, and the market port moves to the
            // server the reply named.
            assertEquals(servers.quote.getPort(), NetworkManager.getInstance().getMarketPort());
            peer.close();
        }
    }

    @Test
    public void unansweredRequestTimesOutAndALateReplyIsNotDelivered() throws Exception {
        // This socket accepts the connection but never answers.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            NetworkManager.getInstance().setMarketServer("127.0.0.1", silent.getLocalPort());
            BatchRequest request = new BatchRequest(code(2939, "SH600000"), BatchRequest.PageType.BEFRORE_LOGIN);
            Recorder r = new Recorder();
            request.setListener(r);
            NetworkManager.getInstance().sendRequest(request);
            Socket peer = silent.accept();
            // Advances the main looper's clock just past the request's timeout, so the timeout
            // fires without waiting in real time.
            ShadowLooper.idleMainLooper(request.getTimeout() + 1, TimeUnit.MILLISECONDS);
            assertEquals(1, r.timeouts);
            assertTrue(r.replies.isEmpty());

            // the server answers after the timeout: nobody is waiting for it any more
            peer.getOutputStream().write(reply(2939, new byte[0]));
            peer.getOutputStream().flush();
            // The sleep and idle give the late reply time to be read and dispatched; no reply may
            // be recorded, because the request already ended with its timeout.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertTrue(r.replies.isEmpty());
            peer.close();
        }
    }
}
