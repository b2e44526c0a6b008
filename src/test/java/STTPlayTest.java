/*
 * Plays the puzzle with simulated keys and clicks, then checks the rules by reading the field's
 * modes, its line and stage strings, and the colors it paints. Rows are filled directly in the
 * field array before a piece is dropped, so line clearing is tested without steering any pieces.
 * The view tests paint the panel into an off-screen image and compare one pixel against an
 * expected color, within a tolerance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

/*
 * プレイ・鑑賞・情報と、その規則(ライン消去、ボーナス、クリア、ゲームオーバー)
 */
public class STTPlayTest extends STTTestBase {

	/* PLAYボタン、フィールドをクリックして、テトロミノが出るまで待つ */
	void startPlay() throws Exception {
		clickField(STTPanel.PLAY, 0);
		// The PLAY button only switches the mode. The click inside the field is what lets the
		// first piece appear.
		clickField(-1, 0);
		waitForPiece();
	}

	String lines() {
		return frame.field.general.getLineStrData(STTPanel.PLAY);
	}

	//プレイ：SPACEで一時停止・再開、揃った行が消えてライン数が増え、表の画像が薄くなる
	@Test
	public void playClearsRowAndPauses() throws Exception {
		startPlay();
		key(KeyEvent.VK_SPACE, 0);
		assertEquals(STTPanel.REST, frame.field.mode_sub);
		key(KeyEvent.VK_SPACE, 0);
		assertEquals(STTPanel.RUN, frame.field.mode_sub);
		//1回の待ちの間に停止・再開しても、落下のスレッドは1つ(新しいスレッドが待ちに入ってから数える)
		waitFor("新しいスレッド", () -> frame.field.timerThread.getState() == Thread.State.TIMED_WAITING);
		// Scans the stack of every live thread for a frame of STTPanel.run. A fall thread left
		// over from the pause would make the count two.
		waitFor("スレッド1つ", () -> Thread.getAllStackTraces().values().stream().filter(s -> java.util.Arrays.stream(s)
				.anyMatch(e -> e.getClassName().equals("STTPanel") && e.getMethodName().equals("run"))).count() == 1);
		fillAndDrop(1);
		waitFor("1ライン消去", () -> lines().equals("1/5"));
		// The stage has 5 lines, so clearing 1 leaves the front picture at alpha 1 - 1/5 = 0.8.
		assertEquals(0.8f, frame.field.general.getAlpha(STTPanel.PLAY), 0.001f);
	}

	//規則：まとめて消すと+α(2行で3ライン)
	@Test
	public void twoRowsAtOnceCountThree() throws Exception {
		startPlay();
		fillAndDrop(2);
		waitFor("2行消去", () -> lines().equals("3/5"));
	}

	//規則：最後のラインでクリア、クリックで次のステージ、最終ステージで全クリア
	@Test
	public void lastLineClearsStageThenAllClear() throws Exception {
		click(frame.menuItemDebugOn);
		startPlay();
		// The debug increase is expected to bring the count to one line short of the maximum, so a
		// single cleared row then clears the stage.
		click(frame.menuItemDebugIncrease);
		fillAndDrop(1);
		waitFor("ステージクリア", () -> frame.field.mode_sub == STTPanel.CLEAR);
		clickField(-1, 0);
		assertEquals("2/3", frame.field.general.getStageStrData(STTPanel.PLAY));
		assertTrue(frame.menuItemStage[1].isSelected());
		// Jumps to the last stage, so the next clear is the final one.
		click(frame.menuItemDebugLastStage);
		clickField(-1, 0);
		waitForPiece();
		click(frame.menuItemDebugIncrease);
		fillAndDrop(1);
		waitFor("全クリア", () -> frame.field.mode_sub == STTPanel.CONGRA);
	}

	//規則：出現できないとゲームオーバー、Ctrl+クリックで同じステージ、クリックで1面から
	@Test
	public void blockedSpawnIsGameOver() throws Exception {
		key(KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK);
		clickField(-1, 0);
		waitForPiece();
		// Puts a block in the top row at the center column, where the next piece is expected to
		// appear. After the drop the piece has no room to spawn.
		frame.field.field[0][frame.field.s_width / 2] = 0;
		key(KeyEvent.VK_UP, 0);
		waitFor("ゲームオーバー", () -> frame.field.mode_sub == STTPanel.OVER);
		clickField(-1, InputEvent.CTRL_DOWN_MASK);
		assertEquals("2/3", frame.field.general.getStageStrData(STTPanel.PLAY));
		clickField(-1, 0);
		waitForPiece();
		frame.field.field[0][frame.field.s_width / 2] = 0;
		key(KeyEvent.VK_UP, 0);
		waitFor("ゲームオーバー", () -> frame.field.mode_sub == STTPanel.OVER);
		clickField(-1, 0);
		assertEquals("1/3", frame.field.general.getStageStrData(STTPanel.PLAY));
	}

	/* 描いたフィールドの画像部分の左上の色 */
	Color pictureColor() throws Exception {
		sync();
		STTPanel p = frame.field;
		BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Paints the panel on the event thread into an RGB image of the same size, so that a
		// single pixel can be read back.
		javax.swing.SwingUtilities.invokeAndWait(() -> p.paint(img.createGraphics()));
		return new Color(img.getRGB(p.bx + 5, p.by + 5));
	}

	void assertColor(Color expected, Color actual) {
		// Allows a difference of up to 11 per channel, because the expected colors are rounded
		// blends.
		assertTrue(expected + " != " + actual, Math.abs(expected.getRed() - actual.getRed()) < 12
				&& Math.abs(expected.getGreen() - actual.getGreen()) < 12 && Math.abs(expected.getBlue() - actual.getBlue()) < 12);
	}

	//鑑賞：画像sが表、s+1が裏、ラインを増やすと表が薄くなる。最後の画像とおまけ画像
	@Test
	public void viewShowsPicturesInOrder() throws Exception {
		Color red = new Color(200, 60, 60), green = new Color(60, 160, 70), blue = new Color(60, 90, 200);
		clickField(STTPanel.VIEW, 0);
		assertColor(red, pictureColor());
		key(KeyEvent.VK_UP, 0);
		assertEquals("1/5", frame.field.general.getLineStrData(STTPanel.VIEW));
		// At 1 of 5 lines, the red front picture is drawn at alpha 0.8 over the green back
		// picture. Red is 200×0.8 + 60×0.2 = 172, green is 60×0.8 + 160×0.2 = 80, and blue is
		// 60×0.8 + 70×0.2 = 62.
		assertColor(new Color(172, 80, 62), pictureColor());
		key(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK);
		assertColor(green, pictureColor());
		key(KeyEvent.VK_DOWN, 0);
		assertEquals("4/5", frame.field.general.getLineStrData(STTPanel.VIEW));
		key(KeyEvent.VK_RIGHT, 0);
		// The next stage's front picture is the previous stage's back picture, so green shows
		// again.
		assertColor(green, pictureColor());
		key(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK);
		key(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK);
		assertColor(blue, pictureColor());
		key(KeyEvent.VK_RIGHT, 0);
		key(KeyEvent.VK_RIGHT, 0);
		assertEquals("+/3", frame.field.general.getStageStrData(STTPanel.VIEW));
		assertColor(new Color(220, 190, 50), pictureColor());
		key(KeyEvent.VK_RIGHT, 0);
		assertEquals("bonus", frame.field.general.getStageStrData(STTPanel.VIEW));
		assertColor(new Color(150, 70, 180), pictureColor());
		//おまけ画像でライン減(↓)は何もしない
		java.util.List<Throwable> errors = new java.util.ArrayList<Throwable>();
		// Exceptions thrown on the event thread reach the default handler. Collecting them there
		// shows whether DOWN on the bonus picture failed.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		try {
			key(KeyEvent.VK_DOWN, 0);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		assertEquals("[]", errors.toString());
		assertEquals("0/0", frame.field.general.getLineStrData(STTPanel.VIEW));
	}

	//情報：INFOボタンで操作説明
	@Test
	public void infoButtonShowsHowToPlay() throws Exception {
		clickField(STTPanel.PLAY, 0);
		assertEquals(STTPanel.PLAY, frame.field.mode_main);
		clickField(STTPanel.INFO_AND_MAX, 0);
		assertEquals(STTPanel.INFO_AND_MAX, frame.field.mode_main);
	}
}
