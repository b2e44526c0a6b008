/*
 * Starts the program for each test by calling STTFrame.main on the event thread, and disposes of
 * every window afterwards. The helpers post mouse, key and button events with invokeLater and then
 * call sync. This way the test thread is never stuck inside a modal dialog, yet it continues only
 * after the event has been handled. Dialogs and conditions are polled every 50 ms for up to 300
 * tries, about 15 seconds. picture, series and settings write into the temporary folder, and
 * openQuickPuzzle combines them into a small two-stage puzzle.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/*
 * テスト共通：STTFrame.mainで起動し、メニュー・ボタン・キー・マウスで操作する
 */
public abstract class STTTestBase {
	//プログラムのフォルダ(user.dir)の中に作り、保存パスが相対になるようにする
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder(new File("target").getAbsoluteFile());

	/**
	 * The STTFrame shown by main for the current test.
	 */
	STTFrame frame;

	//MouseEventのクラス初期化をウィンドウより先に済ませる(AWTの初期化と競合して止まるのを防ぐ)
	static {
		MouseEvent.getMaskForButton(MouseEvent.BUTTON1);
	}

	@Before
	public void startProgram() throws Exception {
		new File("target").mkdirs();
		SwingUtilities.invokeAndWait(() -> STTFrame.main(new String[0]));
		for (Frame f : Frame.getFrames()) {
			// Frames from earlier tests have been disposed and are no longer showing, so only the
			// frame just started matches.
			if (f instanceof STTFrame && f.isShowing()) frame = (STTFrame) f;
		}
		assertNotNull(frame);
	}

	@After
	public void stopProgram() throws Exception {
		// Stops the fall thread before the windows are disposed.
		frame.field.pauseIfRuning();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	/* EDTの処理が一巡するまで待つ */
	void sync() throws Exception {
		// invokeAndWait with an empty task returns once every event queued before it has run.
		// While a modal dialog is open, the dialog's own loop keeps the queue running, so this
		// still returns.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/* メニュー項目・ボタンを押す(モーダルダイアログが開いても戻る) */
	void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeLater(b::doClick);
		sync();
	}

	/* 表示中のダイアログを題名で待つ */
	JDialog dialog(String title) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
			}
			Thread.sleep(50);
		}
		fail("ダイアログが出ない: " + title);
		// Not reached, because fail throws; the line only satisfies the return type.
		return null;
	}

	/* JOptionPaneに答え、そのメッセージを返す */
	String answer(String title, int option) throws Exception {
		JOptionPane pane = find(dialog(title), JOptionPane.class, null);
		// Setting the value closes the pane's dialog, just as pressing that option's button would.
		SwingUtilities.invokeLater(() -> pane.setValue(option));
		sync();
		return String.valueOf(pane.getMessage());
	}

	/* ファイル選択ダイアログでファイルを選ぶ */
	void choose(String title, File file) throws Exception {
		JFileChooser chooser = find(dialog(title), JFileChooser.class, null);
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		sync();
	}

	/* 中の部品を型と文字で探す */
	<T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			// When text is given, each component of the right type is cast to AbstractButton to
			// read its label, so text only works with button types.
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/* フィールド上をクリック(button: 0 VIEW, 1 PLAY, 2 INFO, 3 MSG, -1 フィールド) */
	void clickField(int button, int modifiers) throws Exception {
		STTPanel p = frame.field;
		SwingUtilities.invokeLater(() -> {
			// A negative button value clicks one point at offset squa inside the field; 0 to 2 use
			// the mode button rectangles, and 3 uses the message button.
			Rectangle r = button < 0 ? new Rectangle(p.squa, p.squa, 1, 1)
					: button < 3 ? p.button_rect[button] : p.messageButtonRect;
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers,
					p.bx + r.x + 2, p.by + r.y + 2, 1, false));
		});
		sync();
	}

	/* フィールドでキーを押して離す(メニューのショートカットもここから届く) */
	void key(int code, int modifiers) throws Exception {
		STTPanel p = frame.field;
		SwingUtilities.invokeLater(() -> {
			p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
			p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
		});
		sync();
	}

	/* 条件が成り立つまで待つ */
	void waitFor(String what, java.util.function.BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) Thread.sleep(50);
		if (!cond.getAsBoolean()) fail("待っても成り立たない: " + what);
	}

	/* 落ちてくるテトロミノが出るまで待つ */
	void waitForPiece() throws Exception {
		// Any color below NO_TETRA means a falling piece is present.
		waitFor("テトロミノ出現", () -> frame.field.tetro.getNowColor() < STTTetromino.NO_TETRA);
	}

	/* 下からrows行を埋め、テトロミノを落とす */
	void fillAndDrop(int rows) throws Exception {
		int[][] f = frame.field.field;
		// Writes 0 into every cell of the bottom rows. The tests treat 0 as a block color, so
		// these rows are already full when the dropped piece lands.
		for (int i = f.length - rows; i < f.length; i++) java.util.Arrays.fill(f[i], 0);
		key(KeyEvent.VK_UP, 0);
	}

	/* 単色の画像ファイル */
	File picture(String name, int w, int h, Color c) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		File f = new File(tmp.getRoot(), name);
		ImageIO.write(img, "png", f);
		return f;
	}

	/* 連番画像 name0.png ... nameN.png を作り、0枚目を返す */
	File series(String name, int stage) throws Exception {
		// Creates stage+1 images, because stage s uses pictures s and s+1. Each image gets its own
		// color, 40 apart in red and green.
		for (int s = 0; s <= stage; s++) picture(name + s + ".png", 100, 150, new Color(40 * s, 255 - 40 * s, 128));
		return new File(tmp.getRoot(), name + "0.png");
	}

	/* 設定ファイル(11行)を書く */
	File settings(String name, String... lines) throws Exception {
		File f = new File(tmp.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Every line, including the last, ends with a newline, and getBytes uses the
			// platform's default charset.
			out.write((String.join("\n", lines) + "\n").getBytes());
		}
		return f;
	}

	/* 設定ファイルを開く(Ctrl+O) */
	void open(File f) throws Exception {
		key(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK);
		choose("開く", f);
	}

	/* 2ステージ、各1ライン、落下100ミリ秒のパズルを開く */
	File openQuickPuzzle() throws Exception {
		File first = series("q", 2);
		// One line per stage and a timer value of 1 let a single cleared row finish a stage
		// quickly.
		File txt = settings("quick.txt", "30", "10", "15", "2", "1,1", "1,1", "100", first.getPath(), "<*nouse*>", "<*nouse*>", "1");
		open(txt);
		waitFor("開いた", () -> frame.getTitle().startsWith("quick.txt"));
		return txt;
	}
}
