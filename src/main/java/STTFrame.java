/*
 * Builds and runs the main window of a tetromino puzzle game that can also edit puzzles. It lays
 * out the menu bar, places STTPanel in a scroll pane, and creates the file handler and the
 * dialogs. Every menu item reports to one actionPerformed dispatcher, which forwards the choice to
 * the panel, the file handler or a dialog. The window has two menu layouts: in edit mode the
 * output menu is visible, and in zip mode it is hidden, so that menu's visibility is the mode flag
 * that checkEdit reads. New, Open and closing the window all go through checkChangedData first, so
 * unsaved edits can be saved or the action cancelled.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * The frame is its own listener for menu actions and window events, so every menu choice and close
 * request goes through the methods below.
 */
public class STTFrame extends JFrame implements ActionListener, WindowListener {
  //アプリケーション本体
  public static void main(String[] args) {
    STTFrame frame = new STTFrame();
    // Closing is left to windowClosing, so checkExit can keep the window open when the user
    // cancels the save prompt.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.setVisible(true);
    // Centring with a null reference places the frame in the middle of the screen.
    frame.setLocationRelativeTo(null);
  }

  /**
   * Appended after the file name in edit mode, or after outZipDialog.infoTitle in zip mode.
   */
  static String TITLE_STRING = " - SeeThroughTetrominon";              //Windowバーの表記

  //---------------各コンポーネント---------------
  STTFileIO fileIO;        //ファイルの読み込み・保存
  STTPanel field;           //ゲーム全体
  STTSetDialog setDialog;      //メニューの[新規]選択で出るダイアログ
  STTOutZipDialog outZipDialog;   //メニューの[出力zip]選択で出るダイアログ
  STTInfoDialog infoDialog;     //メニューの[情報]選択で出るダイアログ
  /**
   * Built with outZipDialog and used for the background save of reach lines.
   */
  STTThreadDialog thDialog;     //プロセス処理をするためのダイアログ

  //---------------メニュー--------------
  JMenuBar mainMenu = new JMenuBar();

  //パズル
  JMenu menuFile = new JMenu("パズル(P)");
  JMenuItem menuItemNew = new JMenuItem("新規(N)...");
  JMenuItem menuItemOpen = new JMenuItem("開く(O)");
  JMenuItem menuItemSave = new JMenuItem("上書き保存(S)");
  JMenuItem menuItemSaveAs = new JMenuItem("名前を付けて保存(R)...");
  /**
   * This item and the next are hidden in the constructor and shown only by remakeMenuToZip.
   */
  JMenuItem menuItemReachFormat = new JMenuItem("到達ラインを初期化(F)");      //zipモードのみ
  JMenuItem menuItemReachZipSave = new JMenuItem("到達ラインを保存(S)");      //zipモードのみ
  JMenuItem menuItemStageImage = new JMenuItem("ステージ数・画像(I)...");
  JMenuItem menuItemLineSpeed = new JMenuItem("ライン数･落下時間(L)...");
  JMenuItem menuItemBlockSound = new JMenuItem("ブロック・効果音(B)...");
  JMenuItem menuItemExit = new JMenuItem("終了(X)");

  //ステージ
  JMenu menuStage = new JMenu("ステージ(S)");
  /**
   * Nine fixed entries, while the loops run to STTGeneral.C_STAGE_MAX, so that constant must not
   * exceed nine.
   */
  JRadioButtonMenuItem[] menuItemStage = {
                         new JRadioButtonMenuItem("ステージ１(1)"),
                         new JRadioButtonMenuItem("ステージ２(2)"),
                         new JRadioButtonMenuItem("ステージ３(3)"),
                         new JRadioButtonMenuItem("ステージ４(4)"),
                         new JRadioButtonMenuItem("ステージ５(5)"),
                         new JRadioButtonMenuItem("ステージ６(6)"),
                         new JRadioButtonMenuItem("ステージ７(7)"),
                         new JRadioButtonMenuItem("ステージ８(8)"),
                         new JRadioButtonMenuItem("ステージ９(9)")
                                         };

  //環境設定
  JMenu menuOtherSet = new JMenu("環境設定(E)");
  JMenuItem menuItemFitSize = new JMenuItem("フレームサイズ調節(F)");
  JMenu menuBlock = new JMenu("ブロック透明度(B)");
  JRadioButtonMenuItem menuItemBlock0 = new JRadioButtonMenuItem("最も透明(0)");
  JRadioButtonMenuItem menuItemBlock1 = new JRadioButtonMenuItem("普通に透明(1)");
  JRadioButtonMenuItem menuItemBlock2 = new JRadioButtonMenuItem("少し透明(2)");
  JRadioButtonMenuItem menuItemBlock3 = new JRadioButtonMenuItem("不透明(3)");

  /**
   * Its four action items stay disabled until debug is switched on.
   */
  JMenu menuDebug = new JMenu("デバッグモード(D)");      //テキストモードのみ
  JRadioButtonMenuItem menuItemDebugOn = new JRadioButtonMenuItem("on(N)");
  JRadioButtonMenuItem menuItemDebugOff = new JRadioButtonMenuItem("off(F)");
  JMenuItem menuItemDebugLastStage = new JMenuItem("最終ステージ(L)");
  JMenuItem menuItemDebugErase = new JMenuItem("ブロック消去(E)");
  JMenuItem menuItemDebugIncrease = new JMenuItem("ステージクリア直前(I)");
  JMenuItem menuItemDebugChangeNext = new JMenuItem("待機テトロミノ変更(C)");

  //出力
  JMenu menuOut = new JMenu("出力(O)");
  /**
   * The visibility of the menu holding this item doubles as the edit-mode flag.
   */
  JMenuItem menuItemOutZip = new JMenuItem("プレイ専用ファイル(P)");       //テキストモードのみ

  //ヘルプ
  JMenu menuHelp = new JMenu("ヘルプ(H)");
  JMenuItem menuItemInfo = new JMenuItem("情報(I)");            //zipモードのみ
  JMenuItem menuItemAbout = new JMenuItem("SeeThroughTetrominonについて(A)");

  //-----------------------------------------
  //本処理
  public STTFrame() {
    //---------メニュー作成---------
    //パズル
    menuFile.add(menuItemNew);
    menuFile.add(menuItemOpen);
    menuFile.addSeparator();
    menuFile.add(menuItemSave);
    menuFile.add(menuItemSaveAs);
    menuFile.add(menuItemReachFormat);      //zipモード用
    menuFile.add(menuItemReachZipSave);     //zipモード用
    menuItemReachFormat.setVisible(false);
    menuItemReachZipSave.setVisible(false);
    // This separator ends up at child index 7 (New 0, Open 1, separator 2, Save 3, SaveAs 4, two
    // reach items 5 and 6). remakeMenuToZip and remakeMenuToText remove it and reinsert it by that
    // index, so adding items above it shifts the index they must use.
    menuFile.addSeparator();
    menuFile.add(menuItemStageImage);
    menuFile.add(menuItemLineSpeed);
    menuFile.add(menuItemBlockSound);
    menuFile.addSeparator();
    menuFile.add(menuItemExit);

    //ステージ
    ButtonGroup bgStage = new ButtonGroup();
    // The ButtonGroup lets only one stage be selected at a time.
    for (int s = 0; s < STTGeneral.C_STAGE_MAX; s++) {
      bgStage.add(menuItemStage[s]);
      menuStage.add(menuItemStage[s]);
    }
    menuItemStage[0].setSelected(true);

    //環境設定
    //ブロック透明度
    ButtonGroup bgBlock = new ButtonGroup();
    bgBlock.add(menuItemBlock0);
    bgBlock.add(menuItemBlock1);
    bgBlock.add(menuItemBlock2);
    bgBlock.add(menuItemBlock3);
    // Matches the field.setBlockAlpha(1) call below, so the menu and the panel start out agreeing.
    menuItemBlock1.setSelected(true);
    menuBlock.add(menuItemBlock0);
    menuBlock.add(menuItemBlock1);
    menuBlock.add(menuItemBlock2);
    menuBlock.add(menuItemBlock3);

    //デバッグモード
    ButtonGroup bgDebug = new ButtonGroup();
    bgDebug.add(menuItemDebugOn);
    bgDebug.add(menuItemDebugOff);
    menuItemDebugOff.setSelected(true);
    //デバッグモード　オフ時はデバッグメニューの不使用
    enableDebugMenu(false);
    //デバッグモード
    menuDebug.add(menuItemDebugOn);
    menuDebug.add(menuItemDebugOff);
    menuDebug.addSeparator();
    menuDebug.add(menuItemDebugLastStage);
    menuDebug.add(menuItemDebugErase);
    menuDebug.add(menuItemDebugIncrease);
    menuDebug.add(menuItemDebugChangeNext);

    menuOtherSet.add(menuItemFitSize);
    menuOtherSet.add(menuBlock);
    menuOtherSet.add(menuDebug);

    //出力
    menuOut.add(menuItemOutZip);

    //ヘルプ
    menuHelp.add(menuItemInfo);
    // Hidden until remakeMenuToZip shows it.
    menuItemInfo.setVisible(false);
    menuHelp.add(menuItemAbout);

    //全部
    mainMenu.add(menuFile);
    mainMenu.add(menuStage);
    mainMenu.add(menuOtherSet);
    mainMenu.add(menuOut);
    mainMenu.add(menuHelp);
    setJMenuBar(mainMenu);

    //---------メニューの詳細設定---------
    //パズル
    menuFile.setMnemonic('P');
    menuItemNew.setMnemonic('N');
    menuItemOpen.setMnemonic('O');
    menuItemSave.setMnemonic('S');
    menuItemSaveAs.setMnemonic('R');
    menuItemReachFormat.setMnemonic('F');
    // Shares 'S' with Save, but the mode switches never show both items at once, so the mnemonics
    // do not clash.
    menuItemReachZipSave.setMnemonic('S');
    menuItemStageImage.setMnemonic('I');
    menuItemLineSpeed.setMnemonic('L');
    menuItemBlockSound.setMnemonic('B');
    menuItemExit.setMnemonic('X');

    //ステージ
    menuStage.setMnemonic('S');
    menuItemStage[0].setMnemonic('1');
    menuItemStage[1].setMnemonic('2');
    menuItemStage[2].setMnemonic('3');
    menuItemStage[3].setMnemonic('4');
    menuItemStage[4].setMnemonic('5');
    menuItemStage[5].setMnemonic('6');
    menuItemStage[6].setMnemonic('7');
    menuItemStage[7].setMnemonic('8');
    menuItemStage[8].setMnemonic('9');

    //環境設定
    menuOtherSet.setMnemonic('E');
    menuItemFitSize.setMnemonic('F');
    //ブロック透明度
    menuBlock.setMnemonic('B');
    menuItemBlock0.setMnemonic('0');
    menuItemBlock1.setMnemonic('1');
    menuItemBlock2.setMnemonic('2');
    menuItemBlock3.setMnemonic('3');
    //デバッグ
    menuDebug.setMnemonic('D');
    menuItemDebugOn.setMnemonic('N');
    menuItemDebugOff.setMnemonic('F');
    menuItemDebugLastStage.setMnemonic('L');
    menuItemDebugErase.setMnemonic('E');
    menuItemDebugIncrease.setMnemonic('I');
    menuItemDebugChangeNext.setMnemonic('C');

    //出力
    menuOut.setMnemonic('O');
    menuItemOutZip.setMnemonic('P');

    //ヘルプ
    menuHelp.setMnemonic('H');
    menuItemAbout.setMnemonic('A');

    //---------ショートカットキー---------
    menuItemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
    menuItemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
    menuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
    menuItemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));

    // Function keys take no modifier, unlike the Ctrl shortcuts above.
    menuItemStageImage.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    menuItemLineSpeed.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
    menuItemBlockSound.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

    menuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));

    menuItemStage[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK));
    menuItemStage[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK));
    menuItemStage[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_DOWN_MASK));
    menuItemStage[3].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK));
    menuItemStage[4].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.CTRL_DOWN_MASK));
    menuItemStage[5].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.CTRL_DOWN_MASK));
    menuItemStage[6].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_7, InputEvent.CTRL_DOWN_MASK));
    menuItemStage[7].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_8, InputEvent.CTRL_DOWN_MASK));
    menuItemStage[8].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_9, InputEvent.CTRL_DOWN_MASK));

    menuItemFitSize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));

    menuItemBlock0.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    menuItemBlock1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
    menuItemBlock2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
    menuItemBlock3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));

    menuItemDebugOn.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
    menuItemDebugOff.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
    // Mapping F10 to "none" in the menu bar's focused-window input map keeps the bar from taking
    // F10, so the debug-off accelerator receives it.
    mainMenu.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), "none");   //F10をメニューバーに取られないように

    menuItemOutZip.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));

    //---------リスナ登録---------
    //パズル
    menuItemNew.addActionListener(this);
    menuItemOpen.addActionListener(this);
    menuItemSave.addActionListener(this);
    menuItemSaveAs.addActionListener(this);
    menuItemReachFormat.addActionListener(this);       //zipモード
    menuItemReachZipSave.addActionListener(this);      //zipモード
    menuItemStageImage.addActionListener(this);
    menuItemLineSpeed.addActionListener(this);
    menuItemBlockSound.addActionListener(this);
    menuItemExit.addActionListener(this);
    //ステージ
    for (int s = 0; s < STTGeneral.C_STAGE_MAX; s++) {
      menuItemStage[s].addActionListener(this);
    }
    //環境設定
    menuItemFitSize.addActionListener(this);
    menuItemBlock0.addActionListener(this);
    menuItemBlock1.addActionListener(this);
    menuItemBlock2.addActionListener(this);
    menuItemBlock3.addActionListener(this);
    //デバッグ
    menuItemDebugOn.addActionListener(this);
    menuItemDebugOff.addActionListener(this);
    menuItemDebugLastStage.addActionListener(this);
    menuItemDebugErase.addActionListener(this);
    menuItemDebugIncrease.addActionListener(this);
    menuItemDebugChangeNext.addActionListener(this);
    //出力
    menuItemOutZip.addActionListener(this);
    //その他
    menuItemInfo.addActionListener(this);
    menuItemAbout.addActionListener(this);

    //---------フレームの詳細設定---------

    //フレームにWindowListenerを追加
    addWindowListener(this);

    //フレームサイズ
    setSize(400, 700);

    //コンテントペイン取得
    Container cp = getContentPane();

    //各コンポーネントの取得
    fileIO = new STTFileIO(this);
    field = new STTPanel(this);
    // The scroll pane is also handed to field.setScrollEdge at the end of the constructor.
    JScrollPane scPanel = new JScrollPane(field);
    cp.add(scPanel, BorderLayout.CENTER);

    //各コンポーネント（パネル以外）の確定
    field.setFieldSize(30, 10, 15);       //フィールドの設定
    field.setStageLine(3, new int[] {5,10,15});     //ステージ設定
    field.setMessage(false);
    field.setImages(fileIO.getStartImages(), fileIO.getStartPremiumImage(), false);    //初期画像代入
    field.setBlockAlpha(1);
    field.setSound(true, fileIO.getDefaultSE());
    field.setThreadTimer(new int[] {5,3,2}, 200);  //タイマーの設定

    //ダイアログの確定
    setDialog = new STTSetDialog(this, fileIO);       //メニューの[新規]選択時
    outZipDialog = new STTOutZipDialog(this, fileIO);   //メニューの[出力]選択時
    infoDialog = new STTInfoDialog(this);        //メニューの[情報]選択時
    // Created after outZipDialog because it receives that dialog.
    thDialog = new STTThreadDialog(this, outZipDialog);

    //ロード用準備
    field.finalizeReach();

    // Must come after the dialogs exist: outside edit mode the title reads outZipDialog.infoTitle.
    setTitleString();
    field.setScrollEdge(scPanel);
  }

  //***********************************************************************************
  //以下、リスナに関する諸々
  public void actionPerformed(ActionEvent e) {
    // Every branch compares the source by identity against the item fields.
    Object object = e.getSource();

    //新規ファイルの作成
    if (object == menuItemNew) {
      // Proceeds only when checkChangedData returns true, meaning nothing was unsaved, the user
      // chose No, or the save succeeded. The game is paused before the modal dialog opens.
      if(checkChangedData()) {
        field.pauseIfRuning();
        // New resets the dialog with formatDialogData, while the settings items below fill it with
        // fitDialogData before opening a tab.
        setDialog.formatDialogData();
        setDialog.tabs.setSelectedIndex(0);
        setDialog.setVisible(true);
      }

    //データを開く
    }else if (object == menuItemOpen) {
      if(checkChangedData()) {
        field.pauseIfRuning();
        fileIO.load();
      }

    //上書き保存
    }else if (object == menuItemSave) {
      field.pauseIfRuning();
      // Pausing happens before the check, so a refused save still leaves the game paused.
      if (isStartPuzzle("起動時のゲームはセーブできません。")) return;
      fileIO.save();

    //名前をつけて保存
    }else if (object == menuItemSaveAs) {
      field.pauseIfRuning();
      if (isStartPuzzle("起動時のゲームはセーブできません。")) return;
      fileIO.saveAs();

    //到達ラインを初期化して最初のステージから
    }else if (object == menuItemReachFormat) {
      field.pauseIfRuning();
      field.formatReach();
      // After the reach data is cleared, play restarts from the first stage.
      field.appointStage(STTGeneral.STAGE_FIRST);
      field.prepareStartStage();

    //到達ラインを保存
    }else if (object == menuItemReachZipSave) {
      field.pauseIfRuning();
      // The save runs through thDialog, which shows the message while the process runs.
      thDialog.startProcess(1, "到達ラインを保存しています・・・・・・");

    //ステージ数・画像の指定
    }else if (object == menuItemStageImage) {
      field.pauseIfRuning();
      setDialog.fitDialogData();
      setDialog.tabs.setSelectedIndex(0);             //ステージ数・画像
      setDialog.setVisible(true);

    //ライン数・落下時間の指定
    }else if (object == menuItemLineSpeed) {
      field.pauseIfRuning();
      setDialog.fitDialogData();
      setDialog.tabs.setSelectedIndex(1);             //ライン数・落下時間
      setDialog.setVisible(true);

    //ブロック・効果音の指定
    }else if (object == menuItemBlockSound) {
      field.pauseIfRuning();
      setDialog.fitDialogData();
      setDialog.tabs.setSelectedIndex(2);             //ブロック・効果音
      setDialog.setVisible(true);

    //終了
    }else if (object == menuItemExit) {
      // Same path as the window close button.
      checkExit();

    //ステージ選択
    }else if (object == menuItemStage[0]) {
      // Each stage item passes its zero-based index, so menu entry N selects index N-1.
      field.selectStageAll(0);
    }else if (object == menuItemStage[1]) {
      field.selectStageAll(1);
    }else if (object == menuItemStage[2]) {
      field.selectStageAll(2);
    }else if (object == menuItemStage[3]) {
      field.selectStageAll(3);
    }else if (object == menuItemStage[4]) {
      field.selectStageAll(4);
    }else if (object == menuItemStage[5]) {
      field.selectStageAll(5);
    }else if (object == menuItemStage[6]) {
      field.selectStageAll(6);
    }else if (object == menuItemStage[7]) {
      field.selectStageAll(7);
    }else if (object == menuItemStage[8]) {
      field.selectStageAll(8);

    //フレームサイズ調整
    }else if (object == menuItemFitSize) {
      // true lets the frame shrink as well as grow; see fitFrameSize.
      fitFrameSize(true);

    //ブロック透明度
    }else if (object == menuItemBlock0) {
      field.setBlockAlpha(0);
    }else if (object == menuItemBlock1) {
      field.setBlockAlpha(1);
    }else if (object == menuItemBlock2) {
      field.setBlockAlpha(2);
    }else if (object == menuItemBlock3) {
      field.setBlockAlpha(3);

    //デバッグON
    }else if (object == menuItemDebugOn) {
      // The panel's debug flag and the enabled state of the debug items are switched together so
      // they stay in step.
      field.setDebug(true);
      enableDebugMenu(true);
    //デバッグOff
    }else if (object == menuItemDebugOff) {
      field.setDebug(false);
      enableDebugMenu(false);
    //デバッグ　最終ステージへ
    }else if (object == menuItemDebugLastStage) {
      field.debugLastStage();
    //デバッグ　ブロック消去
    }else if (object == menuItemDebugErase) {
      field.debugErase();
    //デバッグ　ステージクリア直前へ
    }else if (object == menuItemDebugIncrease) {
      field.debugIncrease();
    //デバッグ　待機テトロミノ変更
    }else if (object == menuItemDebugChangeNext) {
      field.debugChangeNext();

    //zipファイルの出力
    }else if (object == menuItemOutZip) {
      field.pauseIfRuning();
      // Output is refused for the startup puzzle, the same check used for saving.
      if (isStartPuzzle("起動時のゲームは出力できません。")) return;
      outZipDialog.setVisible(true);

    //情報
    }else if (object == menuItemInfo) {
      infoDialog.setVisible(true);

    //このアプリについて
    }else if (object == menuItemAbout) {
      // The game is paused before the modal box opens.
      field.pauseIfRuning();
      JOptionPane.showMessageDialog(this,
          "SeeThroughTetrominon version 1.4"
          + "\n"
          + "\nExample Puzzle Studio"
          + "\nhttp://www.puzzle-studio.example/",
          "SeeThroughTetrominonについて",
          JOptionPane.INFORMATION_MESSAGE);
    }

    // Returns keyboard focus to the game after most menu actions. The early returns after an error
    // message skip this call.
    field.requestFocus();
  }

  //---------フレームの機能---------
  public void windowActivated(WindowEvent e) {}
  public void windowClosed(WindowEvent e) {}
  //×（フレームを閉じるボタン）を押したとき
  public void windowClosing(WindowEvent e) {
    checkExit();
  }
  public void windowDeactivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowOpened(WindowEvent e) {}

  /**
   * When checkChangedData returns false the window simply stays open, because the default close
   * operation does nothing.
   */
  private void checkExit() {
    if(checkChangedData())
      System.exit(0);
  }

  /**
   * Returns whether the caller may discard the current data. Yes first tries to save; if
   * fileIO.needSave() is still true afterwards, the data counts as unsaved and the caller is
   * stopped. No continues without saving. Cancel or closing the prompt stops the caller.
   */
  private boolean checkChangedData() {
    if (fileIO.needSave()) {
      int ret = JOptionPane.showConfirmDialog(this, "内容が変更されています。\n保存しますか？", "確認", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
      if (ret == JOptionPane.YES_OPTION) {
        fileIO.save();
        if (fileIO.needSave()) return false;  //保存されなかった時は残る
      }else if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
        return false;
      }
    }
    return true;
  }

  //---------その他処理---------
  //フレームのサイズをフィールド全体を表示できるぐらいにする
  public void fitFrameSize(boolean shortenFlag) {
    // The frame size is reduced by this difference, so a positive component shrinks the frame and
    // a negative one grows it.
    Dimension differ = field.getSizeDifference();
    // Without shortenFlag, positive components are cut to zero so the frame only grows. For
    // example, a difference of (50, -120) becomes (0, -120): the width stays the same and the
    // height grows by 120.
    if (!shortenFlag) {
      if (differ.width > 0) differ.width = 0;
      if (differ.height > 0) differ.height = 0;
    }
    setSize(getWidth() - differ.width, getHeight() - differ.height);
    // Re-shows the frame after the resize.
    setVisible(true);
  }

  //デバッグモードのON/OFFによる、デバッグメニューの使用可否
  private void enableDebugMenu(boolean enable) {
    menuItemDebugLastStage.setEnabled(enable);
    menuItemDebugErase.setEnabled(enable);
    menuItemDebugIncrease.setEnabled(enable);
    menuItemDebugChangeNext.setEnabled(enable);
  }

  //zipモード用のメニューへ
  public void remakeMenuToZip() {
    // The guard runs only when leaving edit mode, so calling this twice cannot remove a second
    // child at index 7. Removing separator 7 stops two separators appearing side by side once the
    // items between them are hidden. Debug is forced off because its menu is hidden.
    if (checkEdit()) {
      menuItemDebugOff.setSelected(true);
      field.setDebug(false);
      enableDebugMenu(false);
      menuFile.remove(7);
    }
    menuItemSave.setVisible(false);
    menuItemSaveAs.setVisible(false);
    menuItemReachFormat.setVisible(true);
    menuItemReachZipSave.setVisible(true);
    menuItemStageImage.setVisible(false);
    menuItemLineSpeed.setVisible(false);
    menuItemBlockSound.setVisible(false);
    menuDebug.setVisible(false);
    // Hiding this menu switches checkEdit to false, so it must come after the check at the top.
    menuOut.setVisible(false);
    menuItemInfo.setVisible(true);
  }

  //テキストモード用のメニューへ
  public void remakeMenuToText() {
    // Reinserts the separator only when coming from zip mode. The check must come before menuOut
    // is made visible again below.
    if (!checkEdit()) {
      menuFile.insertSeparator(7);
    }
    menuItemSave.setVisible(true);
    menuItemSaveAs.setVisible(true);
    menuItemReachFormat.setVisible(false);
    menuItemReachZipSave.setVisible(false);
    menuItemStageImage.setVisible(true);
    menuItemLineSpeed.setVisible(true);
    menuItemBlockSound.setVisible(true);
    menuDebug.setVisible(true);
    menuOut.setVisible(true);
    menuItemInfo.setVisible(false);
  }

  //起動時のパズルか否かチェックする
  private boolean isStartPuzzle(String message) {
    // Null stage-image tab data marks the startup puzzle, which was neither created nor loaded.
    // The message is shown here, so callers only return.
    if (fileIO.getTabDataStageImage()== null) {
      showErrorMessage(message);
      return true;
    }
    return false;
  }

  //編集可能なモードか否かを取得
  public boolean checkEdit() {
    // Edit mode is read from the visibility of the output menu, which the two remakeMenu methods
    // switch.
    return menuOut.isVisible();
  }

  //Windowバーの文字変更
  public void setTitleString() {
    if (checkEdit()) {
      // A leading "*" marks unsaved changes.
      if (fileIO.needSave()) setTitle("*" + fileIO.getFileName() + TITLE_STRING);
      else setTitle(fileIO.getFileName() + TITLE_STRING);
    }else {
      setTitle(outZipDialog.infoTitle + TITLE_STRING);
    }
  }

  //情報メッセージ
  public void showInfoMessage(String message, String title) {
    JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  //エラーが出たときに行うメッセージ
  public void showErrorMessage(String message) {
    JOptionPane.showMessageDialog(this, message, "エラー", JOptionPane.ERROR_MESSAGE);
  }

  //ステージメニューの決定
  public void setStageMenu(int num) {
    // Shows the first num stage items and hides the rest. For num = 3, stages 1 to 3 are shown and
    // 4 to 9 hidden. num must lie between 0 and C_STAGE_MAX. The selection goes back to the first
    // stage.
    for (int s = 0; s < num; s++) {
      menuItemStage[s].setVisible(true);
    }
    for (int s = num; s < STTGeneral.C_STAGE_MAX; s++) {
      menuItemStage[s].setVisible(false);
    }
    menuItemStage[0].setSelected(true);
  }

  //選択可能なステージの設定
  public void setSelectableStage(int num) {
    // Enables indexes 0 through num inclusive, so num is the highest reachable stage index. For
    // num = 2, stages 1 to 3 are enabled. num + 1 must not exceed C_STAGE_MAX, or the first loop
    // indexes past the array.
    for (int s = 0; s < num + 1; s++) {
      menuItemStage[s].setEnabled(true);
    }
    for (int s = num + 1; s < STTGeneral.C_STAGE_MAX; s++) {
      menuItemStage[s].setEnabled(false);
    }
  }

  //ステージの変更
  public void stageChanged(int num) {
    // Only moves the radio selection to match the panel. setSelected fires no action event, so
    // this does not loop back into selectStageAll.
    menuItemStage[num].setSelected(true);
  }

  //画像エラーによるzip出力禁止など
  public void enableMenuByImageError(boolean enable) {
    // Save, Save As and zip output are switched together, so none of them can be used while
    // disabled here.
    menuItemSave.setEnabled(enable);
    menuItemSaveAs.setEnabled(enable);
    menuItemOutZip.setEnabled(enable);
  }

  //メッセージを出力
  public void showMessage() {
    // Shows the text stored in outZipDialog.infoMessage, with a plain message icon.
    JOptionPane.showMessageDialog(this, outZipDialog.infoMessage, "メッセージ", JOptionPane.PLAIN_MESSAGE);
  }

}
