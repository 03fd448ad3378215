// Stand-in for the client-log server that TextScreen's server logging POSTs to; test scope only.
package ch.abacus.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives POSTed client-log lines on 127.0.0.1 at a port chosen at start, keeps them and answers with the reply
 * set, {@code OK} unless changed.
 */
public final class ClientLogReceiver implements AutoCloseable {

	private final HttpServer mServer;
	private final List<String> mLines = new ArrayList<>();
	private volatile String mReply = "OK";

	private ClientLogReceiver() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::receive);
	}

	public static ClientLogReceiver start() throws IOException {
		ClientLogReceiver receiver = new ClientLogReceiver();
		receiver.mServer.start();
		return receiver;
	}

	public String getURL() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/clientlog";
	}

	public void setReply(String pReply) {
		mReply = pReply;
	}

	private void receive(HttpExchange pExchange) throws IOException {
		String body;
		try (InputStream in = pExchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		byte[] reply = mReply.getBytes(StandardCharsets.UTF_8);
		pExchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = pExchange.getResponseBody()) {
			out.write(reply);
		}
		synchronized (mLines) {
			body.lines().forEach(mLines::add);
			mLines.notifyAll();
		}
	}

	/** a copy of the lines received so far */
	public List<String> getLines() {
		synchronized (mLines) {
			return new ArrayList<>(mLines);
		}
	}

	/** waits until at least pCount lines have arrived or pMillis have passed, and returns a copy of them */
	public List<String> awaitLines(int pCount, long pMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + pMillis;
		synchronized (mLines) {
			for (long left = pMillis; mLines.size() < pCount && left > 0; left = end - System.currentTimeMillis()) {
				mLines.wait(left);
			}
			return new ArrayList<>(mLines);
		}
	}

	@Override
	public void close() {
		mServer.stop(0);
	}
}
