/*
 * Drives the running program through key presses, menu clicks and field clicks, then checks the
 * frame title, the menu state, the field mode and the block images. Each test starts from the
 * startup puzzle that STTTestBase opens, so the three-stage menu and the title without a file name
 * come from that puzzle. The exit test installs NoExit so that the program's exit call can be seen
 * without ending the test JVM, and it removes NoExit in a finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/*
 * 起動・ステージメニュー・フレームサイズ・ブロック透明度・デバッグ・終了
 */
public class STTFrameTest extends STTTestBase {

	//起動：起動時のパズルがINFO画面で開く
	@Test
	public void startOpensStartPuzzleOnInfo() throws Exception {
		sync();
		assertEquals("無題 - SeeThroughTetrominon", frame.getTitle());
		// Stage menu items 0 to 2 are shown and item 3 is hidden, so the startup puzzle is
		// expected to have exactly three stages.
		assertTrue(frame.menuItemStage[2].isVisible());
		assertFalse(frame.menuItemStage[3].isVisible());
		assertEquals(STTPanel.INFO_AND_MAX, frame.field.mode_main);
		assertFalse(frame.field.images.checkError());
		assertTrue(frame.menuItemSave.isEnabled());
		assertTrue(frame.menuItemOutZip.isEnabled());
	}

	//ステージメニュー：Ctrl+2で2面へ
	@Test
	public void ctrlNumberJumpsToStage() throws Exception {
		key(KeyEvent.VK_2, KeyEvent.CTRL_DOWN_MASK);
		// Stage numbers are zero-based, so Ctrl+2 selects index 1.
		assertEquals(1, frame.field.general.getStageNum(STTPanel.PLAY));
		assertTrue(frame.menuItemStage[1].isSelected());
		assertEquals(STTPanel.PLAY, frame.field.mode_main);
	}

	//フレームサイズ調節：F4でフィールド全体がちょうど見える大きさ
	@Test
	public void f4FitsFrameToField() throws Exception {
		key(KeyEvent.VK_F4, 0);
		sync();
		assertEquals(new Dimension(0, 0), frame.field.getSizeDifference());
		assertEquals(frame.field.getPreferredSize(), frame.field.getSize());
	}

	int blockAlpha() {
		// Reads the alpha byte of pixel (15,15) in the first block image. The unsigned shift keeps
		// an opaque pixel at 255; a signed shift would give -1.
		return ((BufferedImage) frame.field.images.blockImages[0]).getRGB(15, 15) >>> 24;
	}

	//ブロック透明度：F5で最も透明、F8で不透明
	@Test
	public void blockTransparencyChangesBlockOpacity() throws Exception {
		int normal = blockAlpha();
		key(KeyEvent.VK_F5, 0);
		assertTrue(frame.menuItemBlock0.isSelected());
		assertTrue(blockAlpha() < normal);
		key(KeyEvent.VK_F8, 0);
		assertEquals(255, blockAlpha());
	}

	//デバッグ：F9でon、L・E・I・Cとメニュー、F10でoff
	@Test
	public void debugActionsDoWhatTheySay() throws Exception {
		assertFalse(frame.menuItemDebugErase.isEnabled());
		key(KeyEvent.VK_F9, 0);
		assertTrue(frame.menuItemDebugErase.isEnabled());
		key(KeyEvent.VK_L, 0);
		assertEquals("3/3", frame.field.general.getStageStrData(STTPanel.PLAY));
		clickField(-1, 0);
		waitForPiece();
		// The bottom row is held by reference, so the cells written below and the cell erased by E
		// are read through the same array.
		int[] bottom = frame.field.field[frame.field.s_height - 1];
		java.util.Arrays.fill(bottom, 0, 5, 3);
		key(KeyEvent.VK_E, 0);
		assertEquals(STTTetromino.NO_TETRA, bottom[0]);
		key(KeyEvent.VK_I, 0);
		assertEquals("14/15", frame.field.general.getLineStrData(STTPanel.PLAY));
		int next = frame.field.tetro.getNextColor();
		// The redrawn color can equal the old one, so the menu item is clicked up to 50 times
		// until the color differs.
		for (int i = 0; i < 50 && frame.field.tetro.getNextColor() == next; i++) click(frame.menuItemDebugChangeNext);
		assertTrue(frame.field.tetro.getNextColor() != next);
		key(KeyEvent.VK_F10, 0);
		assertFalse(frame.menuItemDebugLastStage.isEnabled());
		assertFalse(frame.field.debugFlag);
	}

	/* System.exitを止めて記録する */
	static class NoExit extends SecurityManager {
		/**
		 * Written by checkExit on the event thread and read by the test thread, hence volatile.
		 */
		volatile boolean exited;
		/**
		 * The empty check lets every other permission through, so the only thing this manager
		 * blocks is exit, and the later call that removes it is not blocked.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}
		@Override
		public void checkExit(int status) {
			exited = true;
			// Throwing stops Runtime.exit, so the frame stays open and its title can still be
			// checked after an exit is confirmed.
			throw new SecurityException("exit");
		}
	}

	//情報と終了：変更があれば保存を聞く(取消で残る、いいえで終わる、はいで保存して終わる)
	@Test
	public void aboutAndExitAskToSave() throws Exception {
		click(frame.menuItemAbout);
		answer("SeeThroughTetrominonについて", JOptionPane.OK_OPTION);
		File txt = openQuickPuzzle();
		key(KeyEvent.VK_F3, 0);
		// Pressing OK in this tab marks the puzzle as changed, and that makes exit ask whether to
		// save.
		click(frame.setDialog.buttonOk);
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);
		try {
			key(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK);
			answer("確認", JOptionPane.CANCEL_OPTION);
			assertFalse(noExit.exited);
			assertTrue(frame.isShowing());
			//確認を閉じるボタンで閉じても、はいで保存できなくても残る
			key(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK);
			JDialog confirm = dialog("確認");
			// Posted with invokeLater so that the modal confirm dialog is closed on the event
			// thread while the test thread keeps running.
			SwingUtilities.invokeLater(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
			sync();
			txt.delete();
			// A folder now stands where the settings file was, so answering Yes ends in the write
			// error instead of an exit.
			txt.mkdir();
			key(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK);
			answer("確認", JOptionPane.YES_OPTION);
			assertEquals("設定ファイルの書き込みに失敗しました。", answer("エラー", JOptionPane.OK_OPTION));
			sync();
			assertFalse(noExit.exited);
			txt.delete();
			SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			answer("確認", JOptionPane.NO_OPTION);
			assertTrue(noExit.exited);
			// NoExit stopped the exit, and No saved nothing, so the asterisk for unsaved changes
			// is still there.
			assertEquals("*quick.txt - SeeThroughTetrominon", frame.getTitle());
			key(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK);
			answer("確認", JOptionPane.YES_OPTION);
			assertEquals("quick.txt - SeeThroughTetrominon", frame.getTitle());
		} finally {
			System.setSecurityManager(null);
		}
	}
}
