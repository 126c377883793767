/**
 * Holds one count's result: its words including included files, the log text, and the latest
 * chapter number.
 */
class strInt {
	private String log;
	private int words;
	private int chapter;

	public strInt(int words, String log, int chapter) {
		this.words = words;
		this.log = log;
		this.chapter = chapter;
	}

	public int getInt() {
		return words;
	}

	public String getStr() {
		return log;
	}

	public int getChapter() {
		return chapter;
	}
}
