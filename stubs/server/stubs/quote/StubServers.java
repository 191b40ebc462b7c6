/*
 * Starts the local stand-ins the app talks to instead of the broker's servers: the quote TCP
 * server (QuoteServer, 127.0.0.1:12345), the HTTP server (HttpStub, 127.0.0.1:8080) and the trade
 * TCP server (stubs.trade.TradeServer, 127.0.0.1:12346). Ports are
 * settable (0 picks a free one, as tests do). Run from the project root:
 * java -cp ... stubs.quote.StubServers [quotePort] [httpPort] [tradePort]
 */
package stubs.quote;

import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

import java.io.IOException;

public class StubServers {
    public static final int QUOTE_PORT = 12345;
    public static final int HTTP_PORT = 8080;
    public static final int TRADE_PORT = 12346;

    public final QuoteServer quote;
    public final HttpStub http;
    public final TradeServer trade;

    private StubServers(QuoteServer quote, HttpStub http, TradeServer trade) {
        this.quote = quote;
        this.http = http;
        this.trade = trade;
    }

    public static StubServers start(int quotePort, int httpPort, int tradePort) throws IOException {
        QuoteData data = QuoteData.load();
        TradeServer trade = new TradeServer(new TradeBook(data));
        trade.start(tradePort);
        QuoteServer quote = new QuoteServer(data, trade.getPort());
        try {
            quote.start(quotePort);
        } catch (IOException e) {
            trade.stop();
            throw e;
        }
        HttpStub http = new HttpStub(HttpStub.defaultRoot(), "127.0.0.1", quote.getPort());
        try {
            http.start(httpPort);
        } catch (IOException e) {
            quote.stop();
            trade.stop();
            throw e;
        }
        return new StubServers(quote, http, trade);
    }

    public void stop() {
        http.stop();
        quote.stop();
        trade.stop();
    }

    public static void main(String[] args) throws Exception {
        int q = args.length > 0 ? Integer.parseInt(args[0]) : QUOTE_PORT;
        int h = args.length > 1 ? Integer.parseInt(args[1]) : HTTP_PORT;
        int t = args.length > 2 ? Integer.parseInt(args[2]) : TRADE_PORT;
        StubServers s = start(q, h, t);
        System.out.println("quote stand-in on 127.0.0.1:" + s.quote.getPort() + ", http stand-in on 127.0.0.1:" + s.http.getPort()
                + ", trade stand-in on 127.0.0.1:" + s.trade.getPort() + " (mobile " + TradeBook.TEST_MOBILE + "/"
                + TradeBook.TEST_COMM_PASSWORD + ", trade account " + TradeBook.TEST_ACCOUNT + "/" + TradeBook.TEST_PASSWORD + ")");
        Thread.currentThread().join();
    }
}
