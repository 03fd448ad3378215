/*
 * Builds one Swing frame whose menu opens the library's dialogs, whose top form checks a number
 * and echoes an enum choice, and whose center shows a TextScreen log. The menu and form handlers
 * share two print streams from that screen: out for normal messages and err, tinted pink, for
 * rejected input. main queues show on the event dispatch thread.
 */
import ch.abacus.lib.swing.ErrorDialog;
import ch.abacus.lib.swing.PasswordDialog;
import ch.abacus.lib.swing.components.JAbaMenuBar;
import ch.abacus.lib.swing.components.JEnumComboBox;
import ch.abacus.lib.swing.components.JValidatedTextField;
import ch.abacus.lib.swing.progress.JAProgress;
import ch.abacus.lib.swing.util.ColumnLayout;
import ch.abacus.lib.swing.util.ConsoleFrame;
import ch.abacus.lib.swing.util.TextScreen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.PrintStream;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * One frame that shows how the library is used: a menu bar opening its dialogs, a form laid out
 * by ColumnLayout and a TextScreen fed through its print stream.
 */
public class Example {

	enum Level { Info, Warning, Error }

	public static void main(String[] args) {
		// Swing components must be created on the event dispatch thread, so show is queued there
		// instead of being run on the main thread.
		SwingUtilities.invokeLater(Example::show);
	}

	private static void show() {
		final JFrame frame = new JFrame("ch.abacus.lib.swing example");
		final TextScreen screen = new TextScreen();
		// Both streams write into the same screen, and only the colour argument differs: null
		// here, pink for err.
		final PrintStream out = screen.getPrintStream(null);
		final PrintStream err = screen.getPrintStream(Color.pink);

		final JAbaMenuBar menuBar = new JAbaMenuBar();
		final JMenu menu = new JMenu("Show");
		addItem(menu, "Error Dialog", () -> ErrorDialog.showError("Example", "Something went wrong", "Reason of the error",
				"<html>Detail of the <b>error</b></html>", new IllegalStateException("example")));
		addItem(menu, "Password Dialog", () -> {
			final PasswordDialog dialog = new PasswordDialog(frame, "Password").labelText("Enter a password");
			dialog.setVisible(true);
			out.println("Password dialog closed with " + dialog.getResultButton());
		});
		addItem(menu, "Progress", () -> new JAProgress<JAProgress<?>>(frame, "Progress", progress -> {
			progress.setIndeterminate(false);
			progress.setValueRange(0, 10);
			// The loop covers steps 0 through 10, eleven values that fit the range set above, and
			// stops early once the dialog reports cancel; at 300 ms a step, a full run takes about
			// 3.3 seconds.
			for (int i = 0; i <= 10 && !progress.isCanceled(); i++) {
				progress.setText("Step " + i + " of 10");
				progress.setValue(i);
				Thread.sleep(300);
			}
		}, true, () -> out.println("Progress job done"), true).start());
		addItem(menu, "Console", ConsoleFrame::showConsole);
		menuBar.add(menu);
		frame.setJMenuBar(menuBar);

		final JPanel form = new JPanel(new ColumnLayout(2));
		final JValidatedTextField number = new JValidatedTextField();
		number.addActionListener(e -> {
			// matches needs the whole text to be digits, so "" and "12a" fail while "0042" passes.
			final boolean valid = number.getText().matches("\\d+");
			// A failed check carries one message, and a passing one carries an empty list.
			number.setValidationResult(valid, valid ? Collections.emptyList() : Collections.singletonList("Not a number"));
			(valid ? out : err).println("Number: " + number.getText());
		});
		final JEnumComboBox<Level> level = new JEnumComboBox<>(Level.class);
		level.addActionListener(e -> out.println("Level: " + level.getSelectedItem()));
		form.add(new JLabel("Number (Enter checks it)"));
		form.add(number);
		form.add(new JLabel("Level"));
		form.add(level);

		frame.setLayout(new BorderLayout());
		frame.add(form, BorderLayout.NORTH);
		frame.add(new JScrollPane(screen), BorderLayout.CENTER);
		frame.setSize(600, 400);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setVisible(true);
		out.println("Example started");
	}

	private static void addItem(JMenu menu, String text, Runnable action) {
		final JMenuItem item = new JMenuItem(text);
		item.addActionListener(e -> action.run());
		menu.add(item);
	}
}
