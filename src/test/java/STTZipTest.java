/*
 * Builds a puzzle with stage images, a bonus picture and a sound folder, and exports it through
 * the output dialog to play.zip. The tests then read that zip back, either directly with the zip
 * library or by opening it in the program. The zip field carries the output path from
 * fillOutputDialog to the tests that reopen it. After opening, the frame title becomes the title
 * typed into the dialog, and the tests wait for it. The reach tests play, save the reached lines
 * into the zip, reset them, and reopen the zip to see the saved reach come back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/*
 * プレイ専用ファイルの出力・読み込み、到達ライン、その規則
 */
public class STTZipTest extends STTTestBase {
	File zip;

	/* 2ステージ・おまけ画像・効果音フォルダのパズルを開き、出力ダイアログに書き込む */
	void fillOutputDialog(boolean fromStart) throws Exception {
		File first = series("z", 2);
		File premium = picture("bonus.png", 100, 150, Color.white);
		File snd = tmp.newFolder("snd");
		// Loaded from the class path relative to the default package, so se/land.au must be among
		// the test resources.
		try (InputStream in = getClass().getResourceAsStream("se/land.au")) {
			Files.copy(in, new File(snd, "land.au").toPath());
		}
		// The bonus image and the sound folder take line indexes 8 and 9 of the settings file.
		open(settings("zip.txt", "30", "10", "15", "2", "1,1", "1,1", "100", first.getPath(), premium.getPath(), snd.getPath(), "0"));
		waitFor("開いた", () -> frame.getTitle().startsWith("zip.txt"));
		key(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK);
		dialog("プレイ専用ファイルに出力");
		STTOutZipDialog od = frame.outZipDialog;
		zip = new File(tmp.getRoot(), "play.zip");
		click(od.buttonPath);
		choose("出力先ファイル(*.zip)選択", zip);
		SwingUtilities.invokeAndWait(() -> {
			od.fieldTitle.setText("透ける庭");
			od.infoPanel.setAuther("作者A");
			od.infoPanel.setComment("一行目\n二行目");
			od.fieldMessage.setText("おめでとう");
			// Selecting this radio is expected to make every stage of the exported zip open from
			// the start.
			if (fromStart) od.radioReachOn.setSelected(true);
		});
	}

	/* 出力して、成功のメッセージを確かめる */
	void output(boolean fromStart) throws Exception {
		fillOutputDialog(fromStart);
		click(frame.outZipDialog.buttonOk);
		assertEquals("プレイ専用ファイルを出力しました。", answer("完了", JOptionPane.OK_OPTION));
	}

	/* 出力して、できたzipを開く */
	void outputAndOpen(boolean fromStart) throws Exception {
		output(fromStart);
		open(zip);
		waitFor("zipモード", () -> frame.getTitle().equals("透ける庭 - SeeThroughTetrominon"));
	}

	//出力：パスワード付きzipに設定・情報・到達・画像・おまけ・効果音
	@Test
	public void outputWritesEncryptedZip() throws Exception {
		output(true);
		try {
			// The JDK's zip reader is expected to refuse the file with a message containing
			// "encrypted", which shows that the entries were written with a password.
			new java.util.zip.ZipFile(zip).close();
			throw new AssertionError("暗号化されていない");
		} catch (java.util.zip.ZipException expected) {
			assertTrue(expected.getMessage().contains("encrypted"));
		}
		List<String> names = new ArrayList<String>();
		jp.hishidama.zip.ZipFile zf = new jp.hishidama.zip.ZipFile(zip);
		// The password is given as the MS932 bytes of PASS.
		zf.setPassword(STTOutZipDialog.PASS.getBytes("MS932"));
		for (jp.hishidama.zip.ZipEntry e : Collections.list(zf.entries())) names.add(e.getName());
		// The first entry, set.txt, must hold exactly the program's save string.
		assertEquals(frame.fileIO.getSaveString(), new String(zf.getInputStream(zf.entries().nextElement()).readAllBytes()));
		zf.close();
		// Entries are expected in this order: the settings, reach and info text files, the three
		// stage images, the bonus picture and the sound file.
		assertEquals(List.of("set.txt", "reach.txt", "info.txt", "z0.png", "z1.png", "z2.png", "bonus.png", "land.au"), names);
	}

	//規則：起動時のパズルと出力先なしは断られる
	@Test
	public void outputWithoutPuzzleOrTargetIsRefused() throws Exception {
		key(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK);
		assertEquals("起動時のゲームは出力できません。", answer("エラー", JOptionPane.OK_OPTION));
		openQuickPuzzle();
		key(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK);
		click(frame.outZipDialog.buttonOk);
		assertEquals("出力先を指定してください。", answer("エラー", JOptionPane.OK_OPTION));
	}

	//規則：処理中の取消でzipは残らない
	@Test
	public void cancelDuringOutputLeavesNoZip() throws Exception {
		fillOutputDialog(false);
		//0枚目の画像の後ろに大きな余白を付け、書き込みに時間をかける
		try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "z0.png"), true)) {
			// 8 << 20 is 8,388,608 bytes.
			out.write(new byte[8 << 20]);
		}
		click(frame.outZipDialog.buttonOk);
		click(find(dialog("処理中"), JButton.class, "取消"));
		assertEquals("処理がキャンセルされました。", answer("エラー", JOptionPane.OK_OPTION));
		// A cancelled output must delete the partly written zip.
		assertFalse(zip.exists());
	}

	//zipを開く：zipモードのメニューと題名、到達までロック、情報で作者とコメント
	@Test
	public void openZipEntersZipMode() throws Exception {
		outputAndOpen(false);
		assertFalse(frame.menuItemSave.isVisible());
		assertFalse(frame.menuItemStageImage.isVisible());
		assertFalse(frame.menuDebug.isVisible());
		assertFalse(frame.menuOut.isVisible());
		assertTrue(frame.menuItemReachFormat.isVisible());
		assertTrue(frame.menuItemReachZipSave.isVisible());
		assertTrue(frame.menuItemInfo.isVisible());
		// Stage 2 is locked because no lines have been reached yet.
		assertFalse(frame.menuItemStage[1].isEnabled());
		assertTrue(frame.field.getTabDataSound());
		assertNotNull(frame.fileIO.soundFolder);
		assertTrue(frame.field.images.checkPremium());
		clickField(STTPanel.VIEW, 0);
		key(KeyEvent.VK_RIGHT, 0);
		key(KeyEvent.VK_UP, 0);
		// RIGHT and UP leave the view at stage 1 with 0 of 1 lines, since nothing has been
		// reached.
		assertEquals("0/1", frame.field.general.getLineStrData(STTPanel.VIEW));
		assertEquals("1/2", frame.field.general.getStageStrData(STTPanel.VIEW));
		click(frame.menuItemInfo);
		dialog("情報");
		assertEquals("作者A", frame.infoDialog.infoPanel.getAuther());
		// The comment's \n comes back as the platform line separator.
		assertEquals("一行目" + System.lineSeparator() + "二行目", frame.infoDialog.infoPanel.getComment());
		click(frame.infoDialog.buttonOk);
	}

	//規則：最初から開放なら全ステージを選べ、MSGボタンでクリア後のメッセージ
	@Test
	public void zipOpenFromStartUnlocksAndShowsMessage() throws Exception {
		outputAndOpen(true);
		assertTrue(frame.menuItemStage[1].isEnabled());
		// Button index 3 is the message button.
		clickField(3, 0);
		assertEquals("おめでとう", answer("メッセージ", JOptionPane.OK_OPTION));
	}

	//規則：壊れたzip、違うパスワードのzipは断られる
	@Test
	public void brokenOrForeignZipIsRefused() throws Exception {
		// A text file named .zip is not a zip at all.
		File broken = settings("broken.zip", "not a zip");
		open(broken);
		assertTrue(answer("エラー", JOptionPane.OK_OPTION).startsWith("プレイ専用ファイルの読み込みに失敗しました。"));
		File foreign = new File(tmp.getRoot(), "foreign.zip");
		jp.hishidama.zip.ZipOutputStream zos = new jp.hishidama.zip.ZipOutputStream(new FileOutputStream(foreign));
		// Because the password differs, reading the settings entry fails with
		// ZipPasswordException, and the program's error message includes that name.
		zos.setPassword("another".getBytes());
		zos.putNextEntry(new jp.hishidama.zip.ZipEntry(STTOutZipDialog.SET_FILE));
		zos.write("30\n".getBytes());
		zos.closeEntry();
		zos.close();
		open(foreign);
		assertTrue(answer("エラー", JOptionPane.OK_OPTION).contains("ZipPasswordException"));
		assertEquals("無題 - SeeThroughTetrominon", frame.getTitle());
	}

	//到達ライン：プレイで2面に届き、保存すると次に開いた時も続き、初期化で1面から
	@Test
	public void reachIsSavedIntoZipAndFormatted() throws Exception {
		outputAndOpen(false);
		clickField(STTPanel.PLAY, 0);
		clickField(-1, 0);
		waitForPiece();
		fillAndDrop(1);
		waitFor("ステージクリア", () -> frame.field.mode_sub == STTPanel.CLEAR);
		clickField(-1, 0);
		assertTrue(frame.menuItemStage[1].isEnabled());
		assertTrue(frame.menuItemStage[1].isSelected());
		//1面をやり直してラインを消しても、2面の到達ラインは増えない
		key(KeyEvent.VK_1, KeyEvent.CTRL_DOWN_MASK);
		clickField(-1, 0);
		waitForPiece();
		fillAndDrop(1);
		waitFor("ステージクリア", () -> frame.field.mode_sub == STTPanel.CLEAR);
		clickField(STTPanel.VIEW, 0);
		key(KeyEvent.VK_RIGHT, 0);
		key(KeyEvent.VK_UP, 0);
		// Viewing stage 2 confirms that its reach stayed at 0 of 1.
		assertEquals("0/1", frame.field.general.getLineStrData(STTPanel.VIEW));
		clickField(STTPanel.PLAY, 0);
		click(frame.menuItemReachZipSave);
		assertEquals("到達ラインを保存しました。", answer("完了", JOptionPane.OK_OPTION));
		// Formatting clears the reach in memory, which locks stage 2 again and returns to stage 1.
		click(frame.menuItemReachFormat);
		assertFalse(frame.menuItemStage[1].isEnabled());
		assertEquals("1/2", frame.field.general.getStageStrData(STTPanel.PLAY));
		open(zip);
		// Reopening the zip reads the reach saved before formatting, so stage 2 unlocks again.
		waitFor("保存した到達ラインで開き直す", () -> frame.menuItemStage[1].isEnabled());
	}
}
