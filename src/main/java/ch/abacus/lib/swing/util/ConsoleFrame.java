/*
 * Provides one shared window that shows what the process writes to System.out, with a View menu of
 * diagnostic dumps. The first showConsole call builds the frame, and the frame's constructor
 * points System.out at its text area. Later calls only make the frame visible again. hideConsole
 * hides it without disposing it, so the redirect and the text already shown persist.
 */
package ch.abacus.lib.swing.util;

import ch.abacus.java.SystemUtil;
import ch.abacus.java.ThreadUtil;
import ch.abacus.java.annotation.Reviewed;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

@Reviewed("xq")
public class ConsoleFrame extends JFrame {

	/**
	 * Created lazily by showConsole under the class lock and stays null until then.
	 */
	private static ConsoleFrame mConsole;

	private ConsoleFrame() throws HeadlessException {
		super("Example Console");
		final TextScreen console = new TextScreen();
		console.setMaxLines(0);

		setLayout(new BorderLayout());
		add(new JScrollPane(console, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		// Closing only hides the frame, so the singleton and its redirected output stay reusable
		// by showConsole.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		// Sizes the frame to fit 25 rows by 80 columns of text in the console's font.
		setSize(TextScreen.getTextDimension(25, 80, console.getFont()));
		setVisible(true);

		final JMenuBar menuBar = new JMenuBar();
		final JMenu view = new JMenu("View");
		final JMenuItem clear = new JMenuItem("Clear");
		// Clear only empties the text area; System.out stays pointed at the console.
		clear.addActionListener(e -> console.setText(""));
		view.add(clear);

		final JMenuItem sp = new JMenuItem("Dump System Properties");
		sp.addActionListener(e -> {
				printTitle("Dump system properties ...");

				// Dump system properties
				final ArrayList<String> propertyNames = new ArrayList<>(System.getProperties().stringPropertyNames());
				// Sorted so the dump lists properties alphabetically.
				Collections.sort(propertyNames);

				for (String pn : propertyNames) {
					System.out.println(pn + " = " + System.getProperty(pn));
				}
		});

		view.add(sp);

		final JMenuItem mem = new JMenuItem("Memory Info");
		mem.addActionListener(e -> {
				printTitle("Memory Info ...");
				System.out.println(SystemUtil.getMemoryInfo());
		});
		view.add(mem);

		final JMenuItem threads = new JMenuItem("Thread Dump");
		threads.addActionListener(e -> {
				printTitle("Threads Dump ...");
				ThreadUtil.dumpThreads();
		});
		view.add(threads);

		menuBar.add(view);
		setJMenuBar(menuBar);

		// Replaces System.out for the whole process, so the menu actions and the two lines below
		// print into the console; the previous stream is handed over as well.
		System.setOut(console.getPrintStream(null, System.out));

		System.out.println("JRE: " + System.getProperty("java.version") + " " + System.getProperty("java.vm.name"));
		System.out.println("UserHome: " + System.getProperty("user.home"));
	}

	private void printTitle(String title) {
		System.out.println("----------------------------------------------------");
		System.out.println(title);
		System.out.println("----------------------------------------------------");
	}

	/**
	 * Synchronized so concurrent callers create at most one frame and one System.out redirect.
	 */
	public static synchronized void showConsole() {
		if (mConsole == null) {
			mConsole = new ConsoleFrame();
		}
		mConsole.setVisible(true);
	}

	public static synchronized void hideConsole() {
		if (mConsole != null) {
			mConsole.setVisible(false);
		}
	}

}
