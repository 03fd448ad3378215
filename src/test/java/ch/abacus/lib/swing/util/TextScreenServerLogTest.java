/*
 * Checks server logging of TextScreen against a ClientLogReceiver on 127.0.0.1. The provider is
 * static and shared, so the first test resets it to null at the end, and the second test relies on
 * none being set.
 */
package ch.abacus.lib.swing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.abacus.stub.ClientLogReceiver;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Server logging against the stand-in client-log receiver on 127.0.0.1. */
public class TextScreenServerLogTest {

	@Test
	public void printedLinesReachTheServerUntilItAnswersOtherThanOK() throws Exception {
		try (ClientLogReceiver receiver = ClientLogReceiver.start()) {
			TextScreen.setServerLogProvider(new TextScreen.ServerLogProvider() {
				@Override
				public String getURL() {
					return receiver.getURL();
				}

				@Override
				public void authorizeConnection(HttpURLConnection pConnection) {
				}
			});
			TextScreen screen = new TextScreen();
			// Text that is already on the screen is sent once logging starts.
			SwingUtilities.invokeAndWait(() -> screen.setText("before"));
			screen.setLogToServer(true);
			PrintStream out = screen.getPrintStream(null);

			out.println("first");
			// The first upload holds two header lines, the existing text and first: four lines in
			// all.
			receiver.awaitLines(4, 10000);
			out.println("second");
			List<String> lines = receiver.awaitLines(5, 10000);
			assertEquals(5, lines.size());
			assertTrue(lines.get(0), lines.get(0).startsWith("ClientOS: "));
			assertTrue(lines.get(1), lines.get(1).startsWith("ClientJRE: " + System.getProperty("java.version")));
			assertEquals(List.of("before", "first", "second"), lines.subList(2, 5));
			// Any thread named ServerLoggerThread must be a daemon, so that it cannot keep the JVM
			// alive.
			assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> "ServerLoggerThread".equals(t.getName())).allMatch(Thread::isDaemon));

			// A reply other than OK turns server logging off after the line it answered.
			receiver.setReply("DENIED");
			out.println("third");
			assertEquals("third", receiver.awaitLines(6, 10000).get(5));
			// Gives the sender time to handle the refusal before the next line is printed.
			Thread.sleep(500);
			out.println("fourth");
			// Runs an empty task so that pending event-thread work is done before the flag is
			// read.
			SwingUtilities.invokeAndWait(() -> {
			});
			assertFalse(screen.isLogToServer());
			Thread.sleep(500);
			// fourth was never sent.
			assertEquals(6, receiver.getLines().size());
		}
		finally {
			TextScreen.setServerLogProvider(null);
		}
	}

	@Test
	public void aMissingProviderIsReportedAndStopsServerLogging() throws Exception {
		TextScreen screen = new TextScreen();
		screen.setLogToServer(true);
		PrintStream out = screen.getPrintStream(null);
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(console, true));
		try {
			for (int i = 0; i < 100 && screen.isLogToServer(); i++) {
				out.println("line " + i);
				Thread.sleep(50);
			}
			SwingUtilities.invokeAndWait(() -> {
			});
		}
		finally {
			System.setOut(stdout);
		}
		assertFalse(screen.isLogToServer());
		// Without a provider, the URL is reported as null and the error is written to standard
		// output.
		assertTrue(console.toString(), console.toString().contains("Could not send ServerLog to 'null': java.lang.IllegalStateException: Missing ServerLogProvider"));
	}
}
