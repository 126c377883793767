/*
 * Tests the LaTeX Word Counter by building its windows through the lwc constructors and then
 * working them as a user would. find walks the Swing component tree to locate controls by type and
 * by the text they show. Clicks run on the event thread, and results are read from the total
 * field, the filename label and the Log window's text area. An action that opens a modal dialog is
 * started with invokeLater, so the test thread stays free to find that dialog, answer it and then
 * drain the event queue. After each test every window is disposed and recorded in a shared static
 * set, so later Log lookups skip frames left over from earlier tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job of the LaTeX Word Counter, driven through its real windows as main starts them.
 */
public class LwcTest {

	/**
	 * Gives each test a fresh empty folder, which is deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Per-file lines appear in the order the files are reached, and the total is their sum: 7 + 3
	 * + 2 + 3 = 15.
	 */
	private static final String FILES_LOG = "main.tex: 7 words\nsub/part.tex: 3 words\nsub/deep.tex: 2 words\n"
			+ "ch2.tex: 3 words\nTotal: 15 words\n\n";

	/**
	 * Static because Frame.getFrames still returns frames disposed by earlier tests; logWindow
	 * uses this set to pass over them.
	 */
	private static final Set<Window> closed = new HashSet<>();

	@After
	public void closeWindows() throws Exception {
		// Runs on the event thread and waits until it finishes, so the next test or case starts
		// with no live windows.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
				closed.add(w);
			}
		});
	}

	/** A book: the main file \inputs a file in a subfolder, which \inputs another, and \includes a chapter. */
	private File book() throws IOException {
		// sub/part.tex names sub/deep rather than deep, so this book only counts as logged if
		// inputs are resolved against the main file's folder.
		write("sub/part.tex", "Eight nine ten\n\\input{sub/deep}\n");
		write("sub/deep.tex", "Deep words\n");
		write("ch2.tex", "\\chapter{Next One}\nEleven twelve\n\\section{More}\nThirteen\n");
		// Main's own 7 words are One two three (3), Four five (2, since & is no word) and Six
		// seven (2); the comment line and the chapter and section titles add nothing by default.
		return write("main.tex", "\\documentclass{book}\n\\begin{document}\n\\chapter{The Start}\nOne two three.\n"
				+ "% a comment here\nFour & five\n\\section{First Part}\n{\\em Six} seven\n\\input{sub/part}\n"
				+ "\\include{ch2}\n\\end{document}\n");
	}

	private File write(String name, String text) throws IOException {
		// The name may hold a folder part, which mkdirs creates; Files.writeString replaces an
		// existing file, so tests can rewrite main.tex between counts.
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}

	/**
	 * Searches depth-first and returns the first match. A JMenu's items live in its popup, so they
	 * come from getMenuComponents and not getComponents. A null text matches any component of the
	 * type, while a non-null text only matches button or label text.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(k instanceof AbstractButton
					? ((AbstractButton) k).getText() : k instanceof JLabel ? ((JLabel) k).getText() : null)))
				return type.cast(k);
			// A component whose type matches but whose text differs is still searched through.
			T t = k instanceof Container ? find((Container) k, type, text) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	private static AbstractButton item(Container w, String text) {
		AbstractButton b = find(w, AbstractButton.class, text);
		assertNotNull(text, b);
		return b;
	}

	/**
	 * invokeAndWait blocks until the handler returns, so it only suits actions that open no modal
	 * dialog; those are started with invokeLater and then answered.
	 */
	private static void click(Container w, String text) throws Exception {
		AbstractButton b = item(w, text);
		SwingUtilities.invokeAndWait(b::doClick);
	}

	private static String total(lwc w) {
		// Takes the first text field in the main window, which holds the total word count.
		return find(w, JTextField.class, null).getText();
	}

	private static String label(lwc w) {
		// Takes the first label, which holds the file name after three leading spaces.
		return find(w, JLabel.class, null).getText();
	}

	private static Frame logWindow() {
		for (Frame f : Frame.getFrames())
			if (f.getTitle().equals("Log") && !closed.contains(f))
				return f;
		throw new AssertionError("no Log window");
	}

	private static String log() {
		return find(logWindow(), JTextArea.class, null).getText();
	}

	/** Waits for the modal dialog that an action left open on the event thread. */
	private static JDialog dialog() throws InterruptedException {
		// Polls up to 200 times at 50 ms, giving about 10 seconds.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	/** Reads the open message dialog's text, presses OK and waits for the action to end. */
	private static String answer() throws Exception {
		JDialog d = dialog();
		String message = find(d, JOptionPane.class, null).getMessage().toString();
		SwingUtilities.invokeAndWait(item(d, "OK")::doClick);
		// The empty task runs only after every event queued ahead of it, so the rest of the
		// action, after the dialog closes, has ended.
		SwingUtilities.invokeAndWait(() -> {
		});
		return message;
	}

	/** Answers the open file chooser with a file, or with Cancel when file is null; returns its folder. */
	private static File choose(File file) throws Exception {
		JFileChooser chooser = find(dialog(), JFileChooser.class, null);
		// Read before answering, so callers can check which folder the chooser opened in.
		File folder = chooser.getCurrentDirectory();
		SwingUtilities.invokeAndWait(() -> {
			if (file == null)
				chooser.cancelSelection();
			else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		SwingUtilities.invokeAndWait(() -> {
		});
		return folder;
	}

	@Test
	public void startWithoutArgumentShowsTheEmptyWindow() {
		lwc w = new lwc();
		assertEquals("LaTeX Word Counter", w.getTitle());
		assertTrue(w.isVisible());
		// Each control only has to exist; item fails if any is missing.
		for (String text : new String[] { "File", "Open...", "Exit", "Options", "Count titles", "Log...", "Count by",
				"files", "sections", "Help", "About...", "Count" })
			item(w, text);
		assertTrue(item(w, "files").isSelected());
		assertFalse(item(w, "Latex").isSelected());
		assertEquals("   Filename", label(w));
		assertEquals("", total(w));
		assertFalse(logWindow().isVisible());
	}

	@Test
	public void startWithArgumentCountsFileOrSetsFolder() throws Exception {
		// Giving a .tex path counts it at once and ticks the Latex box.
		lwc w = new lwc(book().getPath());
		assertEquals("15", total(w));
		assertEquals("   main.tex", label(w));
		assertTrue(item(w, "Latex").isSelected());
		assertEquals(FILES_LOG, log());
		// Disposes this case's windows, so that logWindow finds the next case's Log frame.
		closeWindows();

		File sub = new File(tmp.getRoot(), "sub");
		// A folder argument counts nothing but makes the file chooser start in that folder.
		w = new lwc(sub.getPath());
		assertEquals("", total(w));
		assertEquals("   Filename", label(w));
		SwingUtilities.invokeLater(item(w, "Open...")::doClick);
		assertEquals(sub.getCanonicalFile(), choose(null).getCanonicalFile());
		closeWindows();

		// A path to a file that does not exist leaves the total, the label and the log empty.
		w = new lwc(new File(tmp.getRoot(), "none.tex").getPath());
		assertEquals("", total(w));
		assertEquals("   Filename", label(w));
		assertEquals("", log());
	}

	@Test
	public void startWithBareNameCountsInWorkingFolder() throws Exception {
		// Relative names resolve against the working folder, which is why these files are deleted
		// in finally; ab has no extension and is only two characters long.
		File main = new File("bare-main.tex"), part = new File("bare-part.tex"), shortName = new File("ab");
		try {
			Files.writeString(main.toPath(), "Three bare words\n\\input{bare-part}\n");
			Files.writeString(part.toPath(), "Two more\n");
			lwc w = new lwc("bare-main.tex");
			assertEquals("5", total(w));
			assertEquals("   bare-main.tex", label(w));
			Files.writeString(shortName.toPath(), "a b\n");
			assertEquals("2", total(new lwc("ab")));
		} finally {
			main.delete();
			part.delete();
			shortName.delete();
		}
	}

	@Test
	public void openCountsTheChosenFileAndCancelChangesNothing() throws Exception {
		File main = book();
		lwc w = new lwc();
		SwingUtilities.invokeLater(item(w, "Open...")::doClick);
		choose(main);
		assertEquals("15", total(w));
		assertEquals("   main.tex", label(w));
		assertTrue(item(w, "Latex").isSelected());

		SwingUtilities.invokeLater(item(w, "Open...")::doClick);
		// Cancel leaves the count as it was, and the chooser starts in the folder of the last
		// opened file.
		assertEquals(tmp.getRoot().getCanonicalFile(), choose(null).getCanonicalFile());
		assertEquals("15", total(w));
		assertEquals(FILES_LOG, log());

		// A plain file from another folder is named by itself.
		SwingUtilities.invokeLater(item(w, "Open...")::doClick);
		choose(new File(tmp.getRoot(), "sub/deep.tex"));
		SwingUtilities.invokeLater(item(w, "Open...")::doClick);
		choose(write("n.txt", "x y\n"));
		assertEquals("   n.txt", label(w));
		assertEquals("2", total(w));
	}

	@Test
	public void countRecountsTheFileOrSaysNoneIsOpen() throws Exception {
		lwc w = new lwc();
		SwingUtilities.invokeLater(item(w, "Count")::doClick);
		// The message ends with a space.
		assertEquals("No Opened File ", answer());
		closeWindows();

		// Closing quotes written as two apostrophes make no word of their own.
		File f = write("notes.txt", "one ''two''\n");
		w = new lwc(f.getPath());
		assertEquals("2", total(w));
		Files.writeString(f.toPath(), "one ''two'' three\n");
		click(w, "Count");
		assertEquals("3", total(w));
		// Each count appends its own line, so the log keeps both counts.
		assertEquals("notes.txt: 2 words\nnotes.txt: 3 words\n", log());
	}

	@Test
	public void latexBoxSwitchesBetweenLatexAndPlainCounting() throws Exception {
		lwc w = new lwc(book().getPath());
		assertEquals("15", total(w));
		// With Latex off, only main.tex is counted and logged, giving 21 words, and its inputs are
		// not followed.
		click(w, "Latex");
		click(w, "Count");
		assertEquals("21", total(w));
		assertTrue(log().endsWith("Total: 15 words\n\nmain.tex: 21 words\n"));
		closeWindows();

		// A missing included file is logged and reported, and the rest is still counted.
		File lost = write("lost.tex", "Alone here\n\\input{sub/deep.tex}\n\\include{missing}\n");
		// The constructor shows a modal error dialog, so it runs on a pool thread while this
		// thread answers the dialog.
		CompletableFuture<lwc> started = CompletableFuture.supplyAsync(() -> new lwc(lost.getPath()));
		assertEquals("Error Opening File: \nmissing.tex", answer());
		w = started.get(10, TimeUnit.SECONDS);
		// The error does not stop the count: Alone here (2) plus sub/deep.tex (2) gives 4.
		assertEquals("4", total(w));
		assertEquals("lost.tex: 2 words\nsub/deep.tex: 2 words\nmissing.tex: File does not exist\nTotal: 4 words\n\n",
				log());
	}

	/**
	 * The timeout makes a hang fail the test instead of blocking the run.
	 */
	@Test(timeout = 60000)
	public void countTitlesAddsTheTitleWords() throws Exception {
		lwc w = new lwc(book().getPath());
		click(w, "Count titles");
		assertTrue(item(w, "Count titles").isSelected());
		click(w, "Count");
		// The titles add The Start (2), First Part (2), Next One (2) and More (1) to the 15 words,
		// giving 22.
		assertEquals("22", total(w));
		closeWindows();

		// A title whose first word ends the line goes on to the next line; quotes make no words.
		lwc titled = new lwc(write("long.tex", "\\section{Long\n''title'' here}\nWord\n").getPath());
		click(titled, "Count titles");
		click(titled, "Count");
		// Long, title and here make 3 title words, plus Word makes 4.
		assertEquals("4", total(titled));
	}

	@Test
	public void countBySectionsLogsChaptersAndSections() throws Exception {
		lwc w = new lwc(book().getPath());
		click(w, "sections");
		// files and sections are exclusive choices, so picking one clears the other.
		assertFalse(item(w, "files").isSelected());
		click(w, "Count");
		assertEquals("15", total(w));
		// Section lines follow the file lines; a chapter's count includes its sections, so Next
		// One's 3 are Eleven twelve plus Thirteen under More.
		assertTrue(log().endsWith(FILES_LOG + "1 The Start: 7 words\n1.1 First Part: 2 words\n"
				+ "2 Next One: 3 words\n2.1 More: 1 words\nTotal: 15 words\n\n"));

		// Without \chapter, \section is the chapter level and \subsection the section level, and
		// nothing of the earlier count's chapters is left.
		write("main.tex", "\\section{Intro}\nA b\n\\subsection{Detail}\nC\n");
		// Clearing first leaves only the next count's lines in the log.
		click(logWindow(), "Clear");
		click(w, "Count");
		assertEquals("1 Intro: 3 words\n1.1 Detail: 1 words\n", log());

		// Thirty sections in one chapter each get their line.
		StringBuilder many = new StringBuilder("\\chapter{Many}\n");
		// Section numbers run on past the single digits, up to 1.30.
		for (int n = 1; n <= 30; n++)
			many.append("\\section{S" + n + "}\nw\n");
		write("main.tex", many.toString());
		click(w, "Count");
		assertTrue(log().endsWith("1.29 S29: 1 words\n1.30 S30: 1 words\n"));

		click(w, "files");
		click(logWindow(), "Clear");
		click(w, "Count");
		// Each section holds one w, making 30, and its title adds nothing.
		assertEquals("main.tex: 30 words\n", log());
	}

	@Test
	public void logMenuShowsHidesAndClears() throws Exception {
		lwc w = new lwc(book().getPath());
		Frame log = logWindow();
		click(w, "Log...");
		assertTrue(log.isVisible());
		assertTrue(item(w, "Log...").isSelected());
		click(w, "Log...");
		assertFalse(log.isVisible());
		assertFalse(item(w, "Log...").isSelected());

		click(w, "Log...");
		click(log, "Clear");
		assertEquals("", log());
		// Closing the Log window through its close event hides it and also unticks the menu item.
		SwingUtilities.invokeAndWait(() -> log.dispatchEvent(new WindowEvent(log, WindowEvent.WINDOW_CLOSING)));
		assertFalse(log.isVisible());
		assertFalse(item(w, "Log...").isSelected());
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		lwc w = new lwc();
		SwingUtilities.invokeLater(item(w, "About...")::doClick);
		String about = answer();
		assertTrue(about, about.startsWith("LaTeX Word Counter\nversion 0.1.3\n"));
	}

	/** In a child JVM: starts the program, then leaves it by File > Exit or by closing the window. */
	public static void main(String[] args) throws Exception {
		// The first argument picks the way of leaving: exit clicks File > Exit, and anything else
		// closes the window.
		lwc w = new lwc();
		if (args[0].equals("exit"))
			SwingUtilities.invokeLater(item(w, "Exit")::doClick);
		else
			SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		// If the program is still running after 20 seconds, exit code 3 makes the parent test
		// fail.
		Thread.sleep(20000);
		System.exit(3);
	}

	@Test
	public void exitAndClosingTheWindowEndTheProgram() throws Exception {
		for (String how : new String[] { "exit", "close" }) {
			// Starts the same Java with the same class path, running this class's main; inheritIO
			// shows the child's output.
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					System.getProperty("java.class.path"), "LwcTest", how).inheritIO().start();
			// The 30 second wait is longer than the child's 20 second fallback, so a child that
			// hangs still exits with code 3 and fails the check.
			assertTrue(how, p.waitFor(30, TimeUnit.SECONDS));
			assertEquals(how, 0, p.exitValue());
		}
	}

	/** Gives the focus to a control of the main window, then types a key to the focus owner. */
	private static void type(Component control, char key, boolean wait) throws Exception {
		// Focus arrives later and asynchronously, so this polls up to 100 times at 50 ms and
		// carries on even if focus never comes.
		SwingUtilities.invokeAndWait(control::requestFocus);
		for (int i = 0; i < 100 && !control.isFocusOwner(); i++)
			Thread.sleep(50);
		Runnable typed = () -> {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			// A KEY_TYPED event must carry VK_UNDEFINED as its key code, with the character passed
			// separately.
			owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, key));
		};
		// Pass wait as false for a key that opens a modal dialog, so the test thread stays free to
		// answer it.
		if (wait)
			SwingUtilities.invokeAndWait(typed);
		else
			SwingUtilities.invokeLater(typed);
	}

	@Test
	public void singleKeysActOnceFromTheFocusedControl() throws Exception {
		lwc w = new lwc(book().getPath());
		type(find(w, JButton.class, "Count"), 'd', false);
		assertTrue(answer().endsWith("A depth of 3 is used"));

		// The 22 shows the key turned titles on while the focused Latex box kept LaTeX counting in
		// effect.
		type(find(w, JCheckBox.class, "Latex"), 'T', true);
		assertTrue(item(w, "Count titles").isSelected());
		click(w, "Count");
		assertEquals("22", total(w));

		type(find(w, JTextField.class, null), 'l', true);
		assertTrue(logWindow().isVisible());
		assertTrue(item(w, "Log...").isSelected());
	}
}
