import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

/*
 * 起動・ステージメニュー・フレームサイズ・ブロック透明度・デバッグ・終了
 */
public class STTFrameTest extends STTTestBase {

	//1 起動：起動時のパズルがINFO画面で開く
	@Test
	public void startOpensStartPuzzleOnInfo() throws Exception {
		sync();
		assertEquals("無題 - SeeThroughTetrominon", frame.getTitle());
		assertTrue(frame.menuItemStage[2].isVisible());
		assertFalse(frame.menuItemStage[3].isVisible());
		assertEquals(STTPanel.INFO_AND_MAX, frame.field.mode_main);
		assertFalse(frame.field.images.checkError());
		assertTrue(frame.menuItemSave.isEnabled());
		assertTrue(frame.menuItemOutZip.isEnabled());
	}

	//12 ステージメニュー：Ctrl+2で2面へ
	@Test
	public void ctrlNumberJumpsToStage() throws Exception {
		key(KeyEvent.VK_2, KeyEvent.CTRL_DOWN_MASK);
		assertEquals(1, frame.field.general.getStageNum(STTPanel.PLAY));
		assertTrue(frame.menuItemStage[1].isSelected());
		assertEquals(STTPanel.PLAY, frame.field.mode_main);
	}
}
