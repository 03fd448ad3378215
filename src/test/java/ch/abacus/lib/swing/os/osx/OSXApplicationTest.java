/*
 * Checks that OSXApplication passes handlers, dock settings and the quit strategy to
 * com.apple.eawt.Application, reading them back from the Application returned by getLastCreated.
 * The handlers are this test's public methods, found with getMethod and called reflectively, and
 * each call is recorded in mCalls. The quit check shows a frame and waits for it to become active,
 * so it needs a display.
 */
package ch.abacus.lib.swing.os.osx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.apple.eawt.AppEvent;
import com.apple.eawt.AppForegroundListener;
import com.apple.eawt.Application;
import com.apple.eawt.QuitResponse;
import com.apple.eawt.QuitStrategy;

import java.awt.KeyboardFocusManager;
import java.awt.PopupMenu;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The stand-in com.apple.eawt.Application plays the operating system: it holds what OSXApplication installs. */
public class OSXApplicationTest {

	/**
	 * Handler calls in order. The list is new for each test, since JUnit creates a new instance
	 * for each test method.
	 */
	private final List<Object> mCalls = new CopyOnWriteArrayList<>();

	/**
	 * Public, because getMethod finds only public methods.
	 */
	public void raised() {
		mCalls.add("raised");
	}

	public void openFiles(List<File> pFiles) {
		mCalls.add(pFiles);
	}

	@Test
	public void menuInitDropsAboutAndPreferencesAndQuitClosesTheActiveWindow() throws Exception {
		OSXApplication app = OSXApplication.getInstance();
		Method noArg = getClass().getMethod("raised");
		// The same no-argument method serves as both the about and the preferences handler; the
		// test only checks whether each is installed.
		app.setAboutHandler(this, noArg);
		app.setPreferencesHandler(this, noArg);
		Application eawt = Application.getLastCreated();
		assertNotNull(eawt.getAboutHandler());
		assertNotNull(eawt.getPreferencesHandler());

		// Setting up the application menu removes the about and preferences handlers again.
		OSXApplication.initMacApplicationMenu();
		assertNull(eawt.getAboutHandler());
		assertNull(eawt.getPreferencesHandler());

		CountDownLatch closing = new CountDownLatch(1);
		JFrame frame = new JFrame("quit");
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent pEvent) {
				closing.countDown();
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			frame.setSize(200, 100);
			frame.setVisible(true);
			frame.toFront();
		});
		try {
			// Waits up to 5 seconds for the frame to become active, without failing if it does
			// not.
			for (int i = 0; i < 100 && !frame.isActive(); i++) {
				Thread.sleep(50);
			}
			QuitResponse response = new QuitResponse();
			// With an active window, the quit request is cancelled and that window is sent a
			// closing event instead.
			eawt.getQuitHandler().handleQuitRequestWith(new AppEvent(null, null), response);
			assertEquals("cancelQuit", response.getAnswer());
			assertTrue(closing.await(5, TimeUnit.SECONDS));
		}
		finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
		// Waits up to 5 seconds until no window is active.
		for (int i = 0; i < 100 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() != null; i++) {
			Thread.sleep(50);
		}
		QuitResponse response = new QuitResponse();
		// With no active window, the quit request is cancelled as well.
		eawt.getQuitHandler().handleQuitRequestWith(new AppEvent(null, null), response);
		assertEquals("cancelQuit", response.getAnswer());
	}

	@Test
	public void openFilesForegroundListenerAndDockReachTheApplication() throws Exception {
		OSXApplication app = OSXApplication.getInstance();
		// openFiles takes the file list, so it is looked up with a List parameter.
		app.setOpenFileHandler(this, getClass().getMethod("openFiles", List.class));
		app.getAppEventHelper().setRaisedToForegroundHandler(this, getClass().getMethod("raised"));
		Application eawt = Application.getLastCreated();

		List<File> files = List.of(new File("a.txt"), new File("b.txt"));
		eawt.getOpenFileHandler().openFiles(new AppEvent(files, null));
		// Setting the raised handler registers exactly one listener, which is then called as if
		// the application had come to the front.
		assertEquals(1, eawt.getAppEventListeners().size());
		((AppForegroundListener) eawt.getAppEventListeners().get(0)).appRaisedToForeground(new AppEvent(null, null));
		// The file list arrives unchanged, and before the raised call.
		assertEquals(List.of(files, "raised"), mCalls);

		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		PopupMenu menu = new PopupMenu("dock");
		app.setDockIconBadge("3");
		app.setDockIcon(image);
		app.setDockMenu(menu);
		// Dock settings and the quit strategy are passed through. Image and menu are kept as the
		// same instances, and the library's quit-strategy constant maps to
		// QuitStrategy.CLOSE_ALL_WINDOWS.
		app.setQuitStrategy(OSXApplication.QUIT_STRATEGY_CLOSE_ALL_WINDOWS);
		assertEquals("3", eawt.getDockIconBadge());
		assertSame(image, app.getDockImage());
		assertSame(menu, app.getDockMenu());
		assertSame(menu, eawt.getDockMenu());
		assertEquals(QuitStrategy.CLOSE_ALL_WINDOWS, eawt.getQuitStrategy());
	}
}
