package com.android.dazhihui.trade.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.quote.QuoteData;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * The trade protocol layer against the trade stand-in: handshake, the CryptoPacket frame with its
 * cipher and checksum, the message text, and the order book (entrust, query, cancel).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeProtocolTest {

    static class Recorder implements ResponseListener {
        TradeResponse2 reply;
        int timeouts;
        int exceptions;

        @Override
        public void handleResponse(NetRequest request, NetResponse response) {
            reply = (TradeResponse2) response;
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

    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = new TradeServer(new TradeBook(QuoteData.load()));
        server.start(0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        CryptoPacket.reset();
        TradeUtils.setLoggedIn(false);
        TradeChannel.getInstance(RuntimeEnvironment.getApplication()).setServer("127.0.0.1", server.getPort());
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
    }

    @After
    public void tearDown() {
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        server.stop();
    }

    private static Recorder send(CryptoPacket... packets) throws InterruptedException {
        Recorder r = new Recorder();
        TradeRequest request = new TradeRequest(packets);
        request.setListener(r);
        NetworkManager.getInstance().sendRequest(request);
        long end = System.currentTimeMillis() + 10000;
        while (r.reply == null && r.timeouts == 0 && r.exceptions == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        return r;
    }

    private static TradePacket call(TradePacket packet) throws InterruptedException {
        Recorder r = send(new CryptoPacket(packet.getBytes()));
        assertNotNull("no reply to " + packet.getProtocol(), r.reply);
        return TradePacket.parse(r.reply.getTradePack().getPayload());
    }

    /** The handshake as the login screen sends it; returns the session key, or null when the check fails. */
    private static byte[] handshake(String commPassword) throws InterruptedException {
        byte[] clientRandom = CryptoPacket.randomBytes(16);
        DataBuffer body = new DataBuffer();
        body.writeBytes(CryptoPacket.toPaddedBytes(TradeUtils.encodeVersion("V8.36"), 20));
        body.writeInt(0);
        body.writeBytes(CryptoPacket.toPaddedBytes(TradeBook.TEST_MOBILE, 20));
        body.writeBytes(clientRandom);
        body.writeInt(CryptoPacket.nextRandomId());
        Recorder r = send(new CryptoPacket(13, body.toByteArray()));
        assertNotNull(r.reply);
        DataBuffer in = new DataBuffer(r.reply.getTradePack().getPayload());
        assertTrue(in.readBoolean());
        byte[] serverRandom = in.readBytes(16);
        byte[] check = in.readBytes(16);
        int token = in.readInt();
        byte[] pw = commPassword.getBytes();
        byte[] all = new byte[32 + pw.length];
        System.arraycopy(serverRandom, 0, all, 0, 16);
        System.arraycopy(pw, 0, all, 16, pw.length);
        System.arraycopy(clientRandom, 0, all, 16 + pw.length, 16);
        byte[] key = Md5.digest(all);
        if (!CryptoPacket.bytesEqual(serverRandom, CipherUtil.decryptWithKey(check, key))) {
            return null;
        }
        CryptoPacket.setSessionKey(key, token);
        return key;
    }

    private static void login() throws InterruptedException {
        assertNotNull(handshake(TradeBook.TEST_COMM_PASSWORD));
        TradePacket login = TradeUtils.createPacket(TradeUtils.LOGIN_FUNCTION);
        login.put("1016", TradeBook.TEST_ACCOUNT).put("1030", TradeBook.TEST_PASSWORD).put("1021", "Z");
        TradePacket reply = call(login);
        assertTrue(reply.getMessage(), reply.isSuccess());
        TradeUtils.applyLogin(reply, 0);
    }

    @Test
    public void requestBuiltByTheAppComesBackAsRows() throws Exception {
        login();
        assertEquals(4, TradeUtils.accounts.length);
        assertEquals("A000000001", TradeUtils.accounts[0][1]);
        TradePacket funds = call(TradeUtils.createPacket("11104"));
        assertTrue(funds.isSuccess());
        assertEquals(1, funds.getRowCount());
        assertEquals("100000.00", funds.getString(0, "1079"));
    }

    @Test
    public void replyOfARequestRemovedOnTheWireGoesToNoOtherRequest() throws Exception {
        login();
        // the funds query leaves and is dropped (as a timeout drops it), the orders query leaves
        // after it; the channel reads their replies only then
        Recorder dropped = new Recorder();
        TradeRequest funds = new TradeRequest(new CryptoPacket[]{new CryptoPacket(TradeUtils.createPacket("11104").getBytes())});
        funds.setListener(dropped);
        Recorder next = new Recorder();
        TradeRequest orders = new TradeRequest(new CryptoPacket[]{new CryptoPacket(TradeUtils.createPacket("11132").getBytes())});
        orders.setListener(next);
        synchronized (TradeChannel.getInstance()) {
            NetworkManager.getInstance().sendRequest(funds);
            NetworkManager.getInstance().removeRequest(funds);
            NetworkManager.getInstance().sendRequest(orders);
        }
        long end = System.currentTimeMillis() + 10000;
        while (next.reply == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(next.reply);
        assertEquals("11132", TradePacket.parse(next.reply.getTradePack().getPayload()).getProtocol());
    }

    @Test
    public void aResentRequestGetsTheReplyToItsResendNotTheStaleOne() throws Exception {
        login();
        // the funds query is dropped (as a timeout drops it), an order leaves, then the same request
        // is sent again: only the reply to the resend, after the order, reaches it
        List<String> funds = new ArrayList<>();
        Recorder queried = new Recorder() {
            @Override
            public void handleResponse(NetRequest request, NetResponse response) {
                funds.add(TradePacket.parse(((TradeResponse2) response).getTradePack().getPayload()).getString(0, "1079"));
            }
        };
        TradeRequest query = new TradeRequest(new CryptoPacket[]{new CryptoPacket(TradeUtils.createPacket("11104").getBytes())});
        query.setListener(queried);
        Recorder bought = new Recorder();
        TradeRequest buy = new TradeRequest(new CryptoPacket[]{new CryptoPacket(TradeUtils.createPacket("11116").put("1026", "0")
                .put("1021", "1").put("1036", "600000").put("1041", "1.00").put("1040", "1000").getBytes())});
        buy.setListener(bought);
        synchronized (TradeChannel.getInstance()) {
            NetworkManager.getInstance().sendRequest(query);
            NetworkManager.getInstance().removeRequest(query);
            NetworkManager.getInstance().sendRequest(buy);
            // as a retry sends it again
            query.setCryptoPackets(new CryptoPacket[]{new CryptoPacket(TradeUtils.createPacket("11104").getBytes())});
            NetworkManager.getInstance().sendRequest(query);
        }
        long end = System.currentTimeMillis() + 10000;
        while ((bought.reply == null || funds.isEmpty()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNotNull(bought.reply);
        assertEquals(Arrays.asList("99000.00"), funds);
    }

    @Test
    public void handshakeWithAnotherCommPasswordFailsTheKeyCheck() throws Exception {
        assertNull(handshake("654321"));
        assertFalse(CryptoPacket.hasSessionKey());
    }

    @Test
    public void frameWithABadChecksumIsRejected() throws Exception {
        assertNotNull(handshake(TradeBook.TEST_COMM_PASSWORD));
        byte[] frame = CryptoPacket.encodePackets(
                new CryptoPacket[]{new CryptoPacket(TradeUtils.createPacket("11104").getBytes())},
                new TradeRequest(new CryptoPacket[0]));
        CryptoPacket.clearPending();
        frame[frame.length - 1] ^= 1;
        assertNull(CryptoPacket.decodePackets(frame));
        frame[frame.length - 1] ^= 1;
        assertNotNull(CryptoPacket.decodePackets(frame));
    }

    @Test
    public void frameSplitInsideItsHeaderDecodesWhenTheRestArrives() throws Exception {
        assertNotNull(handshake(TradeBook.TEST_COMM_PASSWORD));
        byte[] frame = CryptoPacket.encodePackets(
                new CryptoPacket[]{new CryptoPacket(TradeUtils.createPacket("11104").getBytes())},
                new TradeRequest(new CryptoPacket[0]));
        CryptoPacket.clearPending();
        assertNull(CryptoPacket.decodePackets(Arrays.copyOf(frame, 10)));
        CryptoPacket[] packets = CryptoPacket.decodePackets(Arrays.copyOfRange(frame, 10, frame.length));
        assertEquals(1, packets.length);
        assertEquals("11104", TradePacket.parse(packets[0].getPayload()).getProtocol());
    }

    @Test
    public void messageTextKeepsHeaderAndRowsApart() {
        TradePacket p = TradePacket.parse("21004=11132\u000121008=0\u00011289=2\u000121000=2\u0001"
                + "21002=0\u00011042=7\u00011036=600000\u000121003=0\u0001"
                + "21002=1\u00011042=8\u000121003=1\u000121001=2\u0001");
        assertEquals("11132", p.getProtocol());
        assertTrue(p.isSuccess());
        assertEquals(2, p.getInt("1289"));
        assertEquals(2, p.getRowCount());
        assertEquals("600000", p.getString(0, "1036"));
        assertNull(p.getString(1, "1036"));
        assertNull(p.getString("1042"));
        assertEquals(-1, p.getInt("1206"));

        TradePacket built = new TradePacket("11114").put("1042", "7").setRowCount(1).beginRow(0)
                .putRowValue("1036", "600000").endRow(0).endRows(1);
        TradePacket back = TradePacket.parse(built.getBytes());
        assertEquals("7", back.getString("1042"));
        assertEquals("600000", back.getString(0, "1036"));
    }

    @Test
    public void sessionExpiredReplyLogsTheTradeOut() throws Exception {
        assertNotNull(handshake(TradeBook.TEST_COMM_PASSWORD));
        TradeUtils.setLoggedIn(true);
        Recorder r = send(new CryptoPacket(TradeUtils.createPacket("11104").getBytes()));
        assertEquals(1, r.exceptions);
        assertFalse(TradeUtils.isLoggedIn());
    }

    @Test
    public void entrustShowsInTheOrdersAndCancelGivesTheFundsBack() throws Exception {
        login();
        TradePacket buy = TradeUtils.createPacket("11116").put("1026", "0").put("1021", "1")
                .put("1036", "600000").put("1041", "1.00").put("1040", "1000");
        TradePacket placed = call(buy);
        assertTrue(placed.getMessage(), placed.isSuccess());
        String no = placed.getString(0, "1042");

        TradePacket open = call(TradeUtils.createPacket("11132").setInt("1206", 0).setInt("1277", 20));
        assertEquals(1, open.getRowCount());
        assertEquals(no, open.getString(0, "1042"));
        assertEquals("99000.00", call(TradeUtils.createPacket("11104")).getString(0, "1079"));

        TradePacket cancel = call(TradeUtils.createPacket("11114").put("1042", no).put("1036", "600000"));
        assertTrue(cancel.getMessage(), cancel.isSuccess());
        assertEquals(0, call(TradeUtils.createPacket("11132")).getRowCount());
        assertEquals("100000.00", call(TradeUtils.createPacket("11104")).getString(0, "1079"));
        assertFalse(call(TradeUtils.createPacket("11114").put("1042", no)).isSuccess());

        TradePacket fill = TradeUtils.createPacket("11116").put("1026", "0").put("1036", "600000")
                .put("1041", "999.00").put("1040", "100");
        assertTrue(call(fill).isSuccess());
        TradePacket held = call(TradeUtils.createPacket("11146"));
        assertEquals(1, held.getRowCount());
        assertEquals("100", held.getString(0, "1060"));
    }
}
