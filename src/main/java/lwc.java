/*
 * A Swing window that counts the words of a plain text or LaTeX file, opened by a dialog, given as
 * the first command-line argument, or counted again with the Count button. count reads the file
 * line by line, splits it into tokens at spaces and apostrophes, and skips LaTeX commands, comment
 * lines and '&' tokens. Along the way it collects \include and \input names and, in section mode,
 * chapter and section titles. printResultInLog then writes this file's totals into logStr and
 * counts each included file through a second lwc built by the four-argument constructor. That
 * child's strInt result brings back its words, its log text and the running chapter number.
 * Counters live in instance fields, so every caller resets them before calling count.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.DisplayMode;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * The window is its own listener for menu items, the button, the check box and keys, and each
 * handler dispatches on the event source.
 */
public class lwc extends JFrame implements ActionListener, ItemListener, KeyListener {

	private Container container;

	private JPanel controlsPanel, resultPanel;
	private JButton countButton;
	private JLabel filenameLabel, totalLabel;
	private JTextField totalTextField;
	private JCheckBox latexCheckBox;

	private JMenuBar menuBar;
	private JMenu fileMenu, optionsMenu, helpMenu, typeLogMenu;
	private JMenuItem openMenuItem, exitMenuItem, aboutMenuItem;
	private JRadioButtonMenuItem fileRadioButtonMenuItem, chapterRadioButtonMenuItem;
	private JCheckBoxMenuItem titleMenuItem, logMenuItem;
	private JSeparator separatorSeparator;

	private LogFrame logFrame;

	/**
	 * Opened by openFile; count closes it before returning once the open has succeeded.
	 */
	private BufferedReader fileInput;
	/**
	 * When false, tokens starting with a backslash, "{\" or '%' are counted as words; only '&'
	 * tokens are still skipped.
	 */
	private boolean latex;
	private File fileName;
	/**
	 * filePath is the folder part of name, including the trailing separator; it is stripped from
	 * name for display and prepended to included file names.
	 */
	private String name, chapter, filePath, word, nextPart, line, logStr;
	/**
	 * chaptSect turns true at the first \chapter; after that \section marks a section rather than
	 * a chapter, and \subsection is no longer tracked.
	 */
	private boolean title, firstFile, chaptSect;
	/**
	 * nbChapter of -1 means counting by files; 0 or more means counting by sections and holds the
	 * latest chapter number. nbWords covers this file only, and nbWordsInIncludedFiles sums the
	 * totals of its included files.
	 */
	private int nbWords, nbLatexCommands, nbChapter, nbWordsInIncludedFiles;
	/**
	 * Opening braces minus closing braces seen so far in the command being read; above zero, its
	 * argument continues on later tokens or lines.
	 */
	private int nbBraces;

	/**
	 * sections[0] is never written, so titles start at index 1. sectionsWords[k] holds the words
	 * of section k, and sectionsWords[0] holds the words before the first section.
	 */
	private String includedFiles[], sections[];
	private short nbIncludedFiles, nbSections;
	private int sectionsWords[];

	public lwc() {

		super("LaTeX Word Counter");

		commonInit();

		firstFile = true;
		title = false;
		nbChapter = -1;

		// The first screen device's display mode sets the height used to place the window.
		DisplayMode dm = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0].getDisplayMode();

		// With a height of 1080 this gives 540 - 216 = 324, which is used for both this window and
		// the log frame.
		int positionY = dm.getHeight() / 2 - dm.getHeight() / 5;

		// The look and feel is set before initGUI so the new components use it; a failure only
		// prints the stack trace.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		initGUI(positionY);

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(250, 120);
		setLocation(0, positionY);
		setResizable(true);
		setVisible(true);
		addKeyListener(this);

		// An empty filePath makes getFileName open the chooser in its default folder.
		filePath = "";
	}

	/**
	 * If the path exists, it is counted as soon as the window is shown; a folder only becomes the
	 * chooser's starting folder, and a missing path leaves the window empty.
	 */
	public lwc(String path) {
		this();
		File file = new File(path);
		if (!file.exists())
			return;
		if (file.isDirectory()) {
			filePath = path;
			return;
		}
		name = path;
		fileName = file;
		if (name.endsWith(".tex")) {
			latex = true;
			latexCheckBox.setSelected(true);
		} else {
			latex = false;
			latexCheckBox.setSelected(false);
		}
		int i = 0;
		// Scans back to the last separator: for "/a/b.tex" i ends at 6, so filePath is "/a/". With
		// no separator, i ends at length + 1 and filePath is "".
		while (i++ < name.length() && name.charAt(name.length() - i) != File.separator.charAt(0))
			;
		filePath = name.substring(0, name.length() - i + 1);
		filenameLabel.setText("   " + name.substring(filePath.length(), name.length()));
		nbWords = 0;
		nbLatexCommands = 0;
		nbIncludedFiles = 0;
		nbSections = 0;
		// Resets the chapter number only in section mode, so file mode keeps its -1.
		if (nbChapter != -1)
			nbChapter = 0;
		nbWordsInIncludedFiles = 0;
		firstFile = true;
		// count adds to the counter fields, so they must be zeroed first; its result already
		// includes the words of included files.
		String total = Integer.toString(count().getInt());
		totalTextField.setText(total);
		// logStr holds this file's lines and its included files' lines; it is cleared afterwards
		// so the next count starts empty.
		logFrame.addText(logStr);
		if (nbIncludedFiles > 0) {
			logFrame.addText("Total: " + total + " words\n\n");
		}
		logStr = "";

	}

	/**
	 * Used only to count one included file: it builds no controls, always treats the file as
	 * LaTeX, and takes the title option and chapter number from the parent so numbering continues.
	 */
	public lwc(File fileName, String path, boolean title, int nbChapter) {
		firstFile = false;
		this.fileName = fileName;
		latex = true;
		name = fileName.toString();
		filePath = path;
		this.title = title;
		this.nbChapter = nbChapter;
		commonInit();
	}

	/**
	 * Gives the instance fresh counters and arrays; both constructors that do not delegate call
	 * it.
	 */
	private void commonInit() {
		logStr = "";
		nbWords = 0;
		nbLatexCommands = 0;
		// Room for at most 100 included files; the 30 section slots grow as needed.
		includedFiles = new String[100];
		nbIncludedFiles = 0;
		nbWordsInIncludedFiles = 0;
		sections = new String[30];
		nbSections = 0;
		sectionsWords = new int[30];
		chaptSect = false;
	}

	public void initGUI(int positionY) {
		container = getContentPane();
		container.setLayout(new BorderLayout());

		// result panel
		resultPanel = new JPanel();
		resultPanel.setLayout(new FlowLayout());

		// total components
		totalLabel = new JLabel("Total:");
		totalTextField = new JTextField("", 6);
		totalTextField.setEditable(false);
		resultPanel.add(totalLabel);
		resultPanel.add(totalTextField);

		// main panel
		controlsPanel = new JPanel();
		// The 2x2 grid fills in reading order: filename label, Count button, Latex box, result
		// panel.
		controlsPanel.setLayout(new GridLayout(2, 2, 5, 5));

		// main components
		filenameLabel = new JLabel("   Filename");
		latexCheckBox = new JCheckBox("Latex");
		latexCheckBox.addItemListener(this);
		countButton = new JButton("Count");
		countButton.addActionListener(this);
		// Key listeners sit on each focusable control so the one-letter shortcuts in keyTyped work
		// whichever control has focus.
		countButton.addKeyListener(this);
		latexCheckBox.addKeyListener(this);
		totalTextField.addKeyListener(this);
		controlsPanel.add(filenameLabel);

		controlsPanel.add(countButton);
		controlsPanel.add(latexCheckBox);

		controlsPanel.add(resultPanel);
		container.add(controlsPanel);

		// menuBar
		menuBar = new JMenuBar();
		fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');

		openMenuItem = new JMenuItem("Open...");
		openMenuItem.setMnemonic('O');
		// The accelerator uses the platform's menu shortcut modifier, for example Ctrl or Command.
		openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		openMenuItem.addActionListener(this);

		exitMenuItem = new JMenuItem("Exit");
		exitMenuItem.setMnemonic('Q');
		exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		exitMenuItem.addActionListener(this);

		fileMenu.add(openMenuItem);
		fileMenu.add(exitMenuItem);

		optionsMenu = new JMenu("Options");
		optionsMenu.setMnemonic('P');

		titleMenuItem = new JCheckBoxMenuItem("Count titles");
		titleMenuItem.setMnemonic('T');
		titleMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		titleMenuItem.addActionListener(this);
		titleMenuItem.setState(false);

		separatorSeparator = new JSeparator();

		logMenuItem = new JCheckBoxMenuItem("Log...");
		logMenuItem.setMnemonic('L');
		logMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		logMenuItem.addActionListener(this);
		logMenuItem.setState(false);

		// Option "Count by"
		fileRadioButtonMenuItem = new JRadioButtonMenuItem("files");
		fileRadioButtonMenuItem.setMnemonic('I');
		fileRadioButtonMenuItem.addActionListener(this);
		fileRadioButtonMenuItem.setSelected(true);

		chapterRadioButtonMenuItem = new JRadioButtonMenuItem("sections");
		chapterRadioButtonMenuItem.setMnemonic('S');
		chapterRadioButtonMenuItem.addActionListener(this);
		chapterRadioButtonMenuItem.setSelected(false);

		typeLogMenu = new JMenu("Count by");
		typeLogMenu.setMnemonic('C');
		typeLogMenu.addActionListener(this);
		typeLogMenu.add(fileRadioButtonMenuItem);
		typeLogMenu.add(chapterRadioButtonMenuItem);

		optionsMenu.add(titleMenuItem);
		optionsMenu.add(separatorSeparator);
		optionsMenu.add(logMenuItem);
		optionsMenu.add(typeLogMenu);

		helpMenu = new JMenu("Help");
		helpMenu.setMnemonic('H');

		aboutMenuItem = new JMenuItem("About...");
		aboutMenuItem.setMnemonic('A');
		aboutMenuItem.addActionListener(this);
		helpMenu.add(aboutMenuItem);

		menuBar.add(fileMenu);
		menuBar.add(optionsMenu);
		menuBar.add(helpMenu);

		container.add(menuBar, BorderLayout.NORTH);

		logFrame = new LogFrame(positionY, this);

	}

	/**
	 * Only clears the Log check mark; the log frame itself is not touched.
	 */
	public void logInvisible() {
		logMenuItem.setState(false);
	}

	private void openMenuAction() {
		// A cancelled dialog leaves the previous file, totals and log untouched.
		if (getFileName() == -1)
			return;

		filenameLabel.setText("   " + name.substring(filePath.length(), name.length()));
		nbWords = 0;
		nbLatexCommands = 0;
		nbIncludedFiles = 0;
		nbSections = 0;
		if (nbChapter != -1)
			nbChapter = 0;
		nbWordsInIncludedFiles = 0;
		firstFile = true;
		String total = Integer.toString(count().getInt());

		totalTextField.setText(total);
		logFrame.addText(logStr);

		if (nbIncludedFiles > 0)
			logFrame.addText("Total: " + total + " words\n\n");

		logStr = "";
	}

	/**
	 * Toggles the log frame, then mirrors its resulting visibility in the menu check mark.
	 */
	private void logMenuAction() {
		logFrame.changeVisibility();
		if (!logFrame.getVisibility()) {
			logMenuItem.setState(false);
		} else
			logMenuItem.setState(true);
	}

	/**
	 * Flips the option and then syncs the check mark, since both the menu item and the T key come
	 * here.
	 */
	private void countTitle() {
		title = !title;
		titleMenuItem.setState(title);
	}

	private void fileCount() {
		chapterRadioButtonMenuItem.setSelected(false);
		fileRadioButtonMenuItem.setSelected(true);
		// -1 turns off chapter and section tracking in count and printResultInLog.
		nbChapter = -1;
	}

	private void sectionCount() // also count chapter
	{
		chapterRadioButtonMenuItem.setSelected(true);
		fileRadioButtonMenuItem.setSelected(false);
		// 0 turns tracking on, and the next count numbers chapters from 1.
		nbChapter = 0;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == openMenuItem) {
			openMenuAction();
		} else if (e.getSource() == exitMenuItem) {
			System.exit(0);
		} else if (e.getSource() == titleMenuItem) {
			countTitle();
		} else if (e.getSource() == logMenuItem) {
			logMenuAction();
		} else if (e.getSource() == fileRadioButtonMenuItem) {
			fileCount();
		} else if (e.getSource() == chapterRadioButtonMenuItem) {
			sectionCount();
		} else if (e.getSource() == aboutMenuItem) {
			JOptionPane
					.showMessageDialog(
							this,
							"LaTeX Word Counter\nversion 0.1.3\nCopyleft 2004-2009   Sam Example\nLaTeX Word Counter is under GPL",
							"About", JOptionPane.INFORMATION_MESSAGE);

		} else if (e.getSource() == countButton) {
			// Recounts the file last opened, so changed options or file contents take effect
			// without reopening it.
			if (name != null) {
				nbWords = 0;
				nbLatexCommands = 0;
				nbIncludedFiles = 0;
				nbWordsInIncludedFiles = 0;
				nbSections = 0;
				if (nbChapter != -1)
					nbChapter = 0;
				firstFile = true;
				String total = Integer.toString(count().getInt());
				totalTextField.setText(total);
				logFrame.addText(logStr);
				if (nbIncludedFiles > 0)
					logFrame.addText("Total: " + total + " words\n\n");
				logStr = "";
			} else
				JOptionPane.showMessageDialog(this, "No Opened File ", "Error: ", JOptionPane.ERROR_MESSAGE);
		}

	}

	public void itemStateChanged(ItemEvent e) {
		// Keeps latex in step with the box, including the setSelected calls made when a file is
		// chosen.
		if (e.getSource() == latexCheckBox)
			latex = latexCheckBox.isSelected();
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
		// The VK_ letter constants equal the uppercase character codes, so typing 'o' or 'O' both
		// open a file; D only shows a message.
		char key = Character.toUpperCase(e.getKeyChar());
		if (key == KeyEvent.VK_O) {
			openMenuAction();
		} else if (key == KeyEvent.VK_Q) {
			System.exit(0);
		} else if (key == KeyEvent.VK_T) {
			countTitle();
		} else if (key == KeyEvent.VK_L) {
			logMenuAction();
		} else if (key == KeyEvent.VK_I) {
			fileCount();
		} else if (key == KeyEvent.VK_S) {
			sectionCount();
		} else if (key == KeyEvent.VK_D) {
			JOptionPane.showMessageDialog(this, "For the moment, this option is fixed.\nA depth of 3 is used", "Depth",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Returns the words of this file plus all its included files, together with the log text and
	 * the last chapter number; it stops early if the file ends inside an open brace.
	 */
	private strInt count() {
		int nbWordsInCurrentfile = 0;
		// The main window counts again and again: no chapter of an earlier count is carried over.
		chapter = null;
		chaptSect = false;
		if (openFile() == -1) {
			logStr += name.substring(filePath.length(), name.length()) + ": File does not exist" + "\n";
			return new strInt(0, logStr, nbChapter);
		}
		try {
			while ((line = fileInput.readLine()) != null) {
				int i = 0;
				while (i < line.length() && line.charAt(i) == ' ')
					i++;
				nextWordLoop: while (i < line.length()) {
					int j = 0;
					// Unused slots stay '\0'; the fixed-length substring comparisons below depend
					// on this.
					char[] nextWord = new char[200];
					// A token ends at a space or an apostrophe, which is not copied, so "l'homme"
					// yields "l" and "homme".
					while (i < line.length() && line.charAt(i) != ' ') {
						if (line.charAt(i) == '\'')
							break;
						nextWord[j++] = line.charAt(i++);
					}
					// Always steps at least one character, past the space or apostrophe that ended
					// the token.
					do {
						i++;
					} while (i < line.length() && line.charAt(i) == ' ');
					if ((latex && (nextWord[0] == '\\' || (nextWord[0] == '{' && nextWord[1] == '\\') || nextWord[0] == '%'))
							|| (nextWord[0] == '&')) {
						// Tokens starting with \item, \fbox or \resizebox are dropped without
						// reading a brace argument, so the words after them are still counted.
						if (nextWord[0] == '\\'
								&& !(new String(nextWord).substring(0, 5).equals("\\item"))
								&& !(new String(nextWord).substring(0, 5).equals("\\fbox"))
								&& !(new String(nextWord).substring(0, 10).equals("\\resizebox"))) {
							// LaTeX command, count if it is a include, an input or a title/section
							if (i < line.length() && line.charAt(i) == '{') {
								// Handles a space before the argument, as in "\section {Intro}",
								// by appending the braced text to the token.
								nbBraces = 1;
								i++;
								nextWord[j++] = ' ';
								nextWord[j++] = '{';
								while (i < line.length() && nbBraces > 0) {
									if (line.charAt(i) == '{')
										nbBraces++;
									else if (line.charAt(i) == '}')
										nbBraces--;
									nextWord[j++] = line.charAt(i++);
								}
							}
							word = new String(nextWord, 0, j);
							nbBraces = 0;
							for (int k = 0; k < j; k++) {
								if (word.charAt(k) == '{')
									nbBraces++;
								else if (word.charAt(k) == '}')
									nbBraces--;
							}
							// For "\section{Intro to X}" the token "\section{Intro" leaves one
							// brace open, so "to" and "X}" are appended before the command is
							// handled.
							do {// until the command is complete or the end of file is reached
								if (nbBraces <= 0) {
									String firstWord = extractCommand(word);

									if (firstWord.equals("\\include") || firstWord.equals("\\input")) {
										if (firstWord.equals("\\include")) {
											// Strips "\include{" (9 characters) and the closing
											// brace, e.g. "\include{ch1}" gives "ch1.tex";
											// "\input{" is 7 characters, and an \input name that already
											// ends in ".tex" keeps it. Names are later resolved against
											// filePath.
											includedFiles[nbIncludedFiles++] = word.substring(9, word.length() - 1) + ".tex";
										} else
											includedFiles[nbIncludedFiles++] = word.substring(7, word.length() - 1)
													+ (word.endsWith(".tex}") ? "" : ".tex");
										// \include and \input are counted neither as words nor as
										// commands.
										continue nextWordLoop;
									} else if (nbChapter >= 0
											&& (firstWord.equals("\\chapter") || (!chaptSect && firstWord
													.equals("\\section")))) {
										// In section mode, \chapter starts a new chapter, and so
										// does \section while no \chapter has been seen.
										nbChapter++;
										if (firstWord.equals("\\chapter"))
											chaptSect = true;
										// rebuild the chapter name if it spans more than one line
										int k = firstWord.length();
										int l = k + 1;
										// m is where the title starts: for "\chapter{Intro}", k is
										// 8 and m is 9, so the title becomes "Intro".
										int m = word.charAt(k + 1) == '{' ? k + 2 : k + 1;
										while (l < word.length()
												&& (word.charAt(l) != '\\' || word.charAt(l + 1) == '&')
												&& word.charAt(l) != '}') {
											l++;
										}
										// When the scan stops at an inner command, the text before
										// it is kept, everything through the next '}' is dropped,
										// and the rest is appended.
										if (l < word.length() && word.charAt(l) != '}') {
											String first = word.substring(m, l);
											while (l < word.length()) {
												if (word.charAt(l++) == '}') {
													break;
												}
											}
											if (l < word.length()) {
												chapter = first.concat(word.substring(l, word.length() - 1));
											}
										} else {
											chapter = word.substring(m, word.length() - 1);
										}
									} else if (nbChapter >= 0
											&& (firstWord.equals("\\section") || (!chaptSect && firstWord
													.equals("\\subsection")))) {
										// sections is written at nbSections + 1, so both arrays
										// double in step before that index would fall off the end:
										// with 30 slots, they grow to 60 at nbSections 29.
										if (nbSections + 1 == sections.length) {
											sections = Arrays.copyOf(sections, 2 * sections.length);
											sectionsWords = Arrays.copyOf(sectionsWords, sections.length);
										}
										// Closes the previous section's word count before the new
										// title is stored.
										sectionsWords[nbSections] = nbWordsInCurrentfile;
										nbWordsInCurrentfile = 0;
										// rebuild the section name if it spans more than one line
										int k = firstWord.length();
										int l = k + 1;
										int m = word.charAt(k + 1) == '{' ? k + 2 : k + 1;
										while (l < word.length()
												&& (word.charAt(l) != '\\' || word.charAt(l + 1) == '&')
												&& word.charAt(l) != '}') {
											l++;
										}
										if (l < word.length() && word.charAt(l) != '}') {
											String first = word.substring(m, l);
											while (l < word.length()) {
												if (word.charAt(l++) == '}') {
													break;
												}
											}
											if (l < word.length()) {
												sections[++nbSections] = first.concat(word.substring(l,
														word.length() - 1));
											}
										} else {
											sections[++nbSections] = word.substring(m, word.length() - 1);
										}
									}
									// With the title option, words inside heading arguments are
									// added to nbWords but not to nbWordsInCurrentfile, so
									// per-section totals leave them out; "\section{Intro to X}"
									// adds 3.
									if (title
											&& (firstWord.equals("\\chapter") || firstWord.equals("\\section")
													|| firstWord.equals("\\subsection")
													|| firstWord.equals("\\subsubsection")
													|| firstWord.equals("\\paragraph") || firstWord
													.equals("\\subparagraph"))) {
										// count words
										int k = firstWord.length() + 1;
										int m = 0;
										while (k < word.length()) {
											m = 0;
											while (k < word.length() && word.charAt(k) != ' '
													&& word.charAt(k) != '\'') {
												nextWord[m++] = word.charAt(k++);
											}
											do {
												k++;
											} while (k < word.length() && word.charAt(k) == ' ');
											if (m > 0)
												nbWords++;
										}
									}
									// Every completed command other than \include and \input is
									// counted here.
									nbLatexCommands++;
									continue nextWordLoop;
								}
								j = 0;
								nextWord = new char[100];
								// append the next part of the unfinished command
								while (i < line.length() && line.charAt(i) != ' ') {
									nextWord[j++] = line.charAt(i++);
								}
								while (i < line.length() && line.charAt(i) == ' ')
									i++;
								// Once the line is used up, the next one is read so a command can
								// continue across lines; a null line ends the loop.
								if (i >= line.length() && (line = fileInput.readLine()) != null) {
									i = 0;
									while (i < line.length() && line.charAt(i) == ' ')
										i++;
								}

								nextPart = new String(nextWord, 0, j);
								for (int k = 0; k < j; k++) {
									if (nextPart.charAt(k) == '{')
										nbBraces++;
									else if (nextPart.charAt(k) == '}')
										nbBraces--;
								}
								// Parts are joined with one space, which the title scans above
								// split on.
								word = word.concat(" ");
								word = word.concat(nextPart);
							} while (line != null);

							// Reached only when the file ends with a brace still open.
							closeFile();
							printResultInLog(nbWordsInCurrentfile);
							return new strInt(nbWords + nbWordsInIncludedFiles, logStr, nbChapter);
						} else if (nextWord[0] == '{' && nextWord[1] == '\\') {
							// A "{\" group, such as "{\bf", counts as a command while the words
							// inside it go on being counted.
							word = new String(nextWord, 0, j);
							nbLatexCommands++;
						} else if (nextWord[0] == '%') { // ignore the line
							// Only a token that starts with '%' drops the rest of its line, so a
							// '%' after text inside a token does not.
							if ((line = fileInput.readLine()) == null) {
								closeFile();
								printResultInLog(nbWordsInCurrentfile);
								return new strInt(nbWords + nbWordsInIncludedFiles, logStr, nbChapter);
							} else {
								i = 0;
								while (i < line.length() && line.charAt(i) == ' ')
									i++;
							}
						}

					} else { // count words
						// Tokens are padded with '\0', so only a token whose first 13 characters
						// are "documentclass" is left uncounted; an empty token, as between two
						// apostrophes, is no word.
						word = new String(nextWord);
						word = word.substring(0, 13);
						if (j > 0 && word.compareTo("documentclass") != 0) {
							nbWords++;
							nbWordsInCurrentfile++;
						}
					}
				}// end of while (i < line.length())
			}

			// Normal end of file.
			closeFile();
			printResultInLog(nbWordsInCurrentfile);

		} catch (IOException e) {
			// A read error ends the whole program with status 1.
			JOptionPane.showMessageDialog(this,
					"Error reading File:\n" + name.substring(filePath.length(), name.length()), "Error: ",
					JOptionPane.ERROR_MESSAGE);
			closeFile();
			System.exit(1);
		}

		return new strInt(nbWords + nbWordsInIncludedFiles, logStr, nbChapter);
	}

	/**
	 * Writes this file's log lines, then counts its included files in order, so the log shows each
	 * parent before its children, depth-first.
	 */
	private void printResultInLog(int nbWordsInCurrentfile) {
		if (nbChapter == -1)
			logStr += name.substring(filePath.length(), name.length()) + ": " + nbWords + " words\n";
		else {
			// Stores the words after the last heading; in chapter 2 with sections A and B, the
			// lines read "2 ..." followed by "2.1 A: 40 words".
			sectionsWords[nbSections++] = nbWordsInCurrentfile;
			if (chapter != null)
				logStr += nbChapter + " " + chapter + ": " + nbWords + " words\n";
			for (int k = 1; k < nbSections; k++) {
				logStr += nbChapter + "." + k + " " + sections[k] + ": "
						+ sectionsWords[k] + " words\n";
			}
		}

		// Included files are followed only in LaTeX mode.
		if (latex && nbIncludedFiles > 0) {
			for (int k = 0; k < nbIncludedFiles; k++) {
				// Every level resolves names against the top file's folder, because each child
				// receives the same filePath.
				includedFiles[k] = filePath.concat(includedFiles[k]);
				// The child has its own counters and arrays; only its total, log text and chapter
				// number come back.
				strInt included = new lwc(new File(includedFiles[k]), filePath, title, nbChapter).count();
				nbWordsInIncludedFiles += included.getInt();
				logStr += included.getStr();
				if (nbChapter != -1)
					nbChapter = included.getChapter();
			}
		}
	}

	/**
	 * Returns the token up to the first '{' or space, searching from index 1: "\section{Intro}"
	 * gives "\section".
	 */
	private String extractCommand(String token) {
		int i = 0;
		do {
			i++;
		} while (i < token.length() && token.charAt(i) != '{' && token.charAt(i) != ' ');
		return token.substring(0, i);
	}

	/**
	 * Returns -1 on cancel. The choice's folder becomes filePath, which the next dialog opens in.
	 */
	private int getFileName() {
		JFileChooser dialog;
		if (filePath.compareTo("") != 0)
			dialog = new JFileChooser(filePath);
		else
			dialog = new JFileChooser();
		dialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (dialog.showOpenDialog(this) == JFileChooser.CANCEL_OPTION)
			return -1;
		fileName = dialog.getSelectedFile();
		name = fileName.toString();
		if (name.endsWith(".tex")) {
			latex = true;
			latexCheckBox.setSelected(true);
		} else {
			latex = false;
			latexCheckBox.setSelected(false);
		}
		int i = 0;
		// Same backward scan as the path constructor: "/a/b.tex" leaves i at 6 and filePath as
		// "/a/".
		while (name.charAt(name.length() - i++ - 1) != File.separator.charAt(0))
			;
		filePath = name.substring(0, name.length() - i + 1);
		return 0;
	}

	/**
	 * On failure it shows a dialog and returns -1, and count then logs that the file does not
	 * exist.
	 */
	private int openFile() {
		try {
			FileReader fr = new FileReader(fileName);
			fileInput = new BufferedReader(fr);
			return 0;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Error Opening File: \n" + name.substring(filePath.length(), name
					.length()), "Error: ", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
	}

	private void closeFile() {
		// The null check covers a reader that was never opened.
		if (fileInput != null) {
			try {
				fileInput.close();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, "Error Closing File", "Error: ", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Only the first argument is used.
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			new lwc();
		} else {
			new lwc(args[0]);
		}
	}

}
