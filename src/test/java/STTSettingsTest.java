/*
 * Fills in the puzzle dialog or writes settings files by hand, then checks what the field, the
 * frame title and the saved file hold. The eleven-line files written here show the order the
 * loader expects: three block values, stage count, lines per stage, timer_max values per stage,
 * fall unit time, path of image 0, bonus image, sound folder and a final flag. An asterisk before
 * the title marks unsaved changes. Tests that open a file wait for the new title before reading
 * the field.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/*
 * 新規・編集ダイアログ、設定ファイルの保存と読み込み、その規則
 */
public class STTSettingsTest extends STTTestBase {

	//新規：ダイアログの値がフィールドに反映される
	@Test
	public void newPuzzleAppliesDialogValues() throws Exception {
		// Two stages need three images, n0 to n2, because stage s shows picture s in front of
		// picture s+1.
		File first = series("n", 2);
		key(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK);
		dialog("パズル設定");
		STTSetDialog sd = frame.setDialog;
		// Index 1 of the stage count list is expected to mean two stages.
		SwingUtilities.invokeAndWait(() -> sd.tabStageImages.stageNum.setSelectedIndex(1));
		click(sd.tabStageImages.imageButton);
		choose("0枚目のステージ画像を選択", first);
		// Choosing image 0 makes the dialog look for the rest of the numbered series, and index 2
		// is the last image that two stages need.
		assertEquals("found", sd.tabStageImages.imageCheck[2].getText());
		SwingUtilities.invokeAndWait(() -> {
			sd.tabLineSpeed.lineSpnMod[1].setValue(7);
			sd.tabLineSpeed.unitSpnMod.setValue(150);
			sd.tabLineSpeed.timesSpnMod[1].setValue(4);
			sd.tabBlockSound.blockSize.setValue(20);
			sd.tabBlockSound.blockWidth.setValue(12);
		});
		// Unit time 150 times the stage 2 count of 4 gives 600.
		assertEquals("600", sd.tabLineSpeed.calcText[1].getText());
		// Block size 20 times width 12 gives a field 240 wide.
		assertEquals("240", sd.tabBlockSound.fieldWidth.getText());
		assertEquals("290", sd.tabBlockSound.puzzleWidth.getText());
		click(sd.tabBlockSound.offRadio);
		click(sd.buttonOk);
		STTPanel p = frame.field;
		// Only stage 2 was changed, so stage 1 keeps the dialog's initial 15 lines and count 5.
		assertArrayEquals(new int[] {15, 7}, p.general.lineMax);
		assertArrayEquals(new int[] {5, 4}, p.timer_max);
		assertEquals(150, p.unittime);
		assertArrayEquals(new int[] {20, 12, 15}, p.getTabDataBlock());
		assertFalse(p.getTabDataSound());
		// With two stages, the third stage menu item is hidden.
		assertFalse(frame.menuItemStage[2].isVisible());
		assertEquals("*無題 - SeeThroughTetrominon", frame.getTitle());
	}

	//規則：最後が0でない画像、足りない連番は断られる
	@Test
	public void badSeriesIsRefused() throws Exception {
		picture("a1.png", 100, 150, Color.red);
		// This makes m0 and m1, but a two-stage puzzle also needs m2.
		File missing = series("m", 1);
		click(frame.menuItemNew);
		STTSetDialog sd = frame.setDialog;
		click(sd.tabStageImages.imageButton);
		choose("0枚目のステージ画像を選択", new File(tmp.getRoot(), "a1.png"));
		assertEquals("0枚目の画像はファイル名の最後が「0」でなくてはいけません。", answer("エラー", JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> sd.tabStageImages.stageNum.setSelectedIndex(1));
		click(sd.tabStageImages.imageButton);
		choose("0枚目のステージ画像を選択", missing);
		assertEquals("見つからない画像があります。", answer("エラー", JOptionPane.OK_OPTION));
		assertEquals("not found", sd.tabStageImages.imageCheck[2].getText());
		click(sd.buttonOk);
		assertEquals("ステージ画像が足りません。", answer("エラー", JOptionPane.OK_OPTION));
		// The refused OK leaves the dialog open, so Cancel can still discard the new puzzle.
		assertTrue(sd.isVisible());
		click(sd.buttonCancel);
		assertEquals("無題 - SeeThroughTetrominon", frame.getTitle());
	}

	//編集：F1・F2・F3で今のパズルの値が入ったダイアログ、取消で変わらない
	@Test
	public void editTabsShowCurrentPuzzle() throws Exception {
		openQuickPuzzle();
		STTSetDialog sd = frame.setDialog;
		key(KeyEvent.VK_F1, 0);
		dialog("パズル設定");
		assertEquals(0, sd.tabs.getSelectedIndex());
		// The quick puzzle has two stages, which the list shows as index 1.
		assertEquals(1, sd.tabStageImages.stageNum.getSelectedIndex());
		assertEquals("q2.png", sd.tabStageImages.imageName[2].getText());
		click(sd.buttonCancel);
		key(KeyEvent.VK_F2, 0);
		dialog("パズル設定");
		assertEquals(1, sd.tabs.getSelectedIndex());
		assertEquals(1, sd.tabLineSpeed.lineSpnMod[1].getValue());
		assertEquals(100, sd.tabLineSpeed.unitSpnMod.getValue());
		SwingUtilities.invokeAndWait(() -> sd.tabLineSpeed.lineSpnMod[1].setValue(9));
		click(sd.buttonCancel);
		// Cancel throws away the 9 typed into the spinner, so the field keeps 1.
		assertEquals(1, frame.field.general.lineMax[1]);
		key(KeyEvent.VK_F3, 0);
		dialog("パズル設定");
		assertEquals(2, sd.tabs.getSelectedIndex());
		assertEquals(30, sd.tabBlockSound.blockSize.getValue());
		assertTrue(sd.tabBlockSound.offRadio.isSelected());
		// OK marks the puzzle as changed even though no value was altered.
		click(sd.buttonOk);
		assertEquals("*quick.txt - SeeThroughTetrominon", frame.getTitle());
	}

	//保存：起動時のパズルは断られる。上書き保存、名前を付けて保存(上書きは確認)で11行、フォルダ内は相対パス
	@Test
	public void saveWritesSettingsFile() throws Exception {
		key(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
		assertEquals("起動時のゲームはセーブできません。", answer("エラー", JOptionPane.OK_OPTION));
		File txt = openQuickPuzzle();
		key(KeyEvent.VK_F2, 0);
		SwingUtilities.invokeAndWait(() -> frame.setDialog.tabLineSpeed.lineSpnMod[0].setValue(4));
		click(frame.setDialog.buttonOk);
		key(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
		assertEquals("quick.txt - SeeThroughTetrominon", frame.getTitle());
		List<String> lines = Files.readAllLines(txt.toPath());
		assertEquals(11, lines.size());
		// Line index 4 holds the lines per stage, joined by a comma: stage 1 was set to 4 and
		// stage 2 keeps 1.
		assertEquals("4,1", lines.get(4));
		// The image path is written relative to the program folder, because the temporary folder
		// sits under target inside the working directory.
		assertEquals(STTFileIO.RELATIVE + "target/" + tmp.getRoot().getName() + "/q0.png", lines.get(7));
		// other.txt already exists, so Save As asks before overwriting it.
		File other = settings("other.txt", "old");
		key(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK);
		choose("保存", other);
		answer("確認", JOptionPane.YES_OPTION);
		assertEquals(lines, Files.readAllLines(other.toPath()));
		assertEquals("other.txt - SeeThroughTetrominon", frame.getTitle());
	}

	//開く：保存したものを開くと同じパズル、編集モード
	@Test
	public void openSavedFileGivesSamePuzzle() throws Exception {
		openQuickPuzzle();
		String saved = frame.fileIO.getSaveString();
		File copy = settings("copy.txt", saved.split("\n"));
		click(frame.menuItemNew);
		// Making and cancelling a new puzzle and then moving to stage 2 changes the state that
		// opening the copy has to replace.
		click(frame.setDialog.buttonCancel);
		key(KeyEvent.VK_2, KeyEvent.CTRL_DOWN_MASK);
		open(copy);
		waitFor("開いた", () -> frame.getTitle().equals("copy.txt - SeeThroughTetrominon"));
		assertEquals(saved, frame.fileIO.getSaveString());
		assertTrue(frame.checkEdit());
		// Opening a file returns to stage 1 of 2.
		assertEquals("1/2", frame.field.general.getStageStrData(STTPanel.PLAY));
	}

	//規則：設定ファイルでないものは断られる
	@Test
	public void notSettingsFileIsRefused() throws Exception {
		open(settings("memo.txt", "hello", "world"));
		assertEquals("設定ファイルのデータが正しくありません。", answer("エラー", JOptionPane.OK_OPTION));
		assertEquals("無題 - SeeThroughTetrominon", frame.getTitle());
		// The refused file leaves the three-stage startup puzzle in place.
		assertEquals(3, frame.field.general.stageMax);
	}

	//規則：数値の既定値と範囲
	@Test
	public void settingsValuesFallBackAndClamp() throws Exception {
		File first = series("b", 2);
		open(settings("bounds.txt", "10", "abc", "99", "2", "0", "0,7", "20", first.getPath(), "<*nouse*>", "<*default*>", "1"));
		waitFor("開いた", () -> frame.getTitle().startsWith("bounds.txt"));
		// Block size 10 is raised to 20, the unreadable "abc" falls back to 10, and 99 is kept.
		assertArrayEquals(new int[] {20, 10, 99}, frame.field.getTabDataBlock());
		// A single 0 gives both stages 1 line.
		assertArrayEquals(new int[] {1, 1}, frame.field.general.lineMax);
		// A timer value of 0 becomes 1, and the unit time of 20 is expected to come out as 100.
		assertArrayEquals(new int[] {1, 7}, frame.field.timer_max);
		assertEquals(100, frame.field.unittime);
		assertTrue(frame.field.getTabDataSound());
	}

	//規則：見つからない・大きさの違う・読めない画像はエラー画面、プレイできず保存・出力も不可
	@Test
	public void unusablePicturesGiveErrorScreen() throws Exception {
		File first = series("e", 1);
		// This makes only e0 and e1, but the file asks for two stages, so e2 is missing.
		open(settings("missing.txt", "30", "10", "15", "2", "5", "5", "200", first.getPath(), "<*nouse*>", "<*nouse*>", "1"));
		assertEquals("見つからない画像があります。", answer("エラー", JOptionPane.OK_OPTION));
		waitFor("開いた", () -> frame.getTitle().startsWith("missing.txt"));
		assertTrue(frame.field.images.checkError());
		assertEquals(STTPanel.INFO_AND_MAX, frame.field.mode_main);
		clickField(STTPanel.PLAY, 0);
		// On the error screen, the PLAY button does not leave INFO.
		assertEquals(STTPanel.INFO_AND_MAX, frame.field.mode_main);
		assertFalse(frame.menuItemSave.isEnabled());
		assertFalse(frame.menuItemOutZip.isEnabled());

		// e2 now exists, but it is 120 wide instead of 100, so the set is still unusable.
		picture("e2.png", 120, 150, Color.black);
		open(settings("mixed.txt", "30", "10", "15", "2", "5", "5", "200", first.getPath(), "<*nouse*>", "<*nouse*>", "1"));
		waitFor("開いた", () -> frame.getTitle().startsWith("mixed.txt"));
		assertTrue(frame.field.images.checkError());

		File broken = series("k", 1);
		// k1.png exists but holds text that cannot be decoded as an image. The message names it by
		// its index, 1.
		Files.write(new File(tmp.getRoot(), "k1.png").toPath(), "not a picture".getBytes());
		open(settings("broken.txt", "30", "10", "15", "1", "5", "5", "200", broken.getPath(), "<*nouse*>", "<*nouse*>", "1"));
		assertEquals("ステージ画像の1枚目をロードできませんでした。", answer("エラー", JOptionPane.OK_OPTION));
		waitFor("開いた", () -> frame.getTitle().startsWith("broken.txt"));
		assertTrue(frame.field.images.checkError());
		// One stage needs only e0 and e1, both 100 by 150, so this file loads without error.
		open(settings("good.txt", "30", "10", "15", "1", "5", "5", "200", first.getPath(), "<*nouse*>", "<*nouse*>", "1"));
		waitFor("開いた", () -> frame.getTitle().startsWith("good.txt"));
		assertFalse(frame.field.images.checkError());
		assertTrue(frame.menuItemSave.isEnabled());
	}
}
