/*
 * Builds, writes, reads back and updates a password-protected ZIP that holds a game's settings,
 * stage images, an optional premium image, sound effects, reach-line data and description text.
 * The dialog collects a target path, the reach-line option and the description fields. On OK it
 * hides itself and starts process 0 on frame.thDialog. outputZip and saveZip take that
 * STTThreadDialog, check it for cancellation and report their outcome through setResult. inputZip
 * reads an archive into frame.field, fileIO and frame.infoDialog. All three archive methods set
 * the password from PASS encoded as MS932, so an archive written by one can be read by the others.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipFile;
import jp.hishidama.zip.ZipOutputStream;
import jp.hishidama.zip.ZipPasswordException;

/**
 * ZIPファイル出力操作用ダイアログクラス
 */
public class STTOutZipDialog extends JDialog implements ActionListener{
	/**暗号*/
	final static String PASS = "ZIP_PASSWORD_PLACEHOLDER";
	/**中間ZIPファイル名*/
	final static String TMP_ZIP = "_tmp_.zip";
	
	/**"no"文字列*/
	final static String NO_STR = "no";
	
	/**設定データファイル名*/
	final static String SET_FILE = "set.txt";
	/**到達ライン情報ファイル名*/
	final static String REACH_FILE = "reach.txt";
	/**説明ファイル名*/
	final static String INFO_FILE = "info.txt";
	
	
	
	/**STTFrame参照*/
	STTFrame frame;
	/**STTFileIO参照*/
	STTFileIO fileIO;
	/**ファイル選択操作用JFileChooser*/
	JFileChooser chooser;
	
	
	/**出力先表示用テキストフィールド*/
	JTextField fieldPath = new JTextField(15);
	/**出力先選択用ボタン*/
	JButton buttonPath = new JButton("ZIPファイル");
	
	/**タイトル用テキストフィールド*/
	JTextField fieldTitle = new JTextField(18);
	/**画者・コメント記入用パネル*/
	STTInfoPanel infoPanel = new STTInfoPanel(true);
	/**クリア後メッセージ用テキストフィールド*/
	JTextField fieldMessage = new JTextField(18);
	
	/**到達ライン開放有効項目のラジオボタン*/
	JRadioButton radioReachOn = new JRadioButton("on");
	/**到達ライン開放無効項目のラジオボタン*/
	JRadioButton radioReachOff = new JRadioButton("off", true);
	
	/**OKボタン*/
	JButton buttonOk = new JButton("出力");
	/**キャンセルボタン*/
	JButton buttonCancel = new JButton("取消");	
	
	
	/**出力先ファイルのFileクラス*/
	File targetFile;
	
	/**クリア後のメッセージ*/
	String infoMessage;
	
	/**テーマ*/
	String infoTitle;
	
	
	
	/**
	 * コンストラクタ
	 * @param owner	STTFrameの参照
	 * @param io	STTFileIOの参照
	 */
	public STTOutZipDialog(STTFrame owner, STTFileIO io){
		// The third argument makes the dialog modal, so the owner frame takes no input while it is
		// open.
		super(owner, "プレイ専用ファイルに出力", true);
		
		frame = owner;
		fileIO = io;
		
		// The chooser starts in the current working directory.
		chooser = new JFileChooser(".");
		
		// The path field is read-only, so targetFile can only be set through the chooser in
		// getTargetZip.
		fieldPath.setEditable(false);
		
		/*出力先操作*/
		JPanel panelExe = new JPanel();
		panelExe.add(fieldPath);
		panelExe.add(buttonPath);
		
		/*オプション操作*/
		ButtonGroup radioGroupAnswer = new ButtonGroup();
		// The group makes on and off exclusive. Off starts selected, so outputZip writes reach.txt
		// only after the user picks on.
		radioGroupAnswer.add(radioReachOn);
		radioGroupAnswer.add(radioReachOff);
		
		JPanel reachPanel = new JPanel();
		reachPanel.add(new Label("最初から開放："));
		reachPanel.add(radioReachOn);
		reachPanel.add(radioReachOff);
		
		
		/*オプション*/
		JPanel optionPanel = new JPanel();
		optionPanel.setLayout(new GridLayout(1, 1));
		optionPanel.setBorder(BorderFactory.createTitledBorder(
												BorderFactory.createEtchedBorder(), "オプション"));
		optionPanel.add(reachPanel);
		
		/*出力先オプション*/
		JPanel functionPanel = new JPanel();
		functionPanel.setLayout(new BorderLayout());
		functionPanel.add(panelExe, BorderLayout.NORTH);
		functionPanel.add(optionPanel, BorderLayout.CENTER);
		
		/*タイトル記入*/
		JPanel panelTitle = new JPanel();
		panelTitle.add(new JLabel("タイトル："));
		panelTitle.add(fieldTitle);
		
		/*メッセージ記入*/
		JPanel panelMessage = new JPanel();
		panelMessage.setLayout(new BorderLayout());
		panelMessage.add(new JLabel("クリア後のメッセージ："), BorderLayout.NORTH);
		panelMessage.add(fieldMessage, BorderLayout.CENTER);
		
		/*説明お書き記入*/
		JPanel panelInfo = new JPanel();
		panelInfo.setBorder(BorderFactory.createTitledBorder(
												BorderFactory.createEtchedBorder(), "説明"));
		panelInfo.setLayout(new BorderLayout());
		panelInfo.add(panelTitle, BorderLayout.NORTH);
		panelInfo.add(infoPanel, BorderLayout.CENTER);
		panelInfo.add(panelMessage, BorderLayout.SOUTH);
		
		/*終了ボタン操作*/
		JPanel panelButton = new JPanel();
		panelButton.add(buttonOk);
		panelButton.add(buttonCancel);
		
		/*ダイアログの構築*/
		Container cp = getContentPane();
		
		cp.add(functionPanel, BorderLayout.NORTH);
		cp.add(panelInfo, BorderLayout.CENTER);
		cp.add(panelButton, BorderLayout.SOUTH);
		
		// Packing first fixes the dialog size, and setLocationRelativeTo(null) then centres that
		// size on the screen.
		pack();
		setLocationRelativeTo(null);
		
		/*リスナー設定*/
		buttonPath.addActionListener(this);
		
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
		
		
		
		// Null means no destination has been chosen yet, and checkDataConform refuses output in
		// that state.
		targetFile = null;
	}
	
	/**
	 * アクションハンドラ
	 */
	@Override
	public void actionPerformed(ActionEvent e){
		// One listener serves all three buttons, so the source is compared by identity.
		Object object = e.getSource();
		
		if(object == buttonPath){	//出力先ボタン
			getTargetZip();
			
		}else if(object == buttonOk){	//OKボタン
			if(checkDataConform()){
				// Hiding does not clear the fields or targetFile, which outputZip reads later.
				setVisible(false);
				frame.thDialog.startProcess(0, "プレイ専用ファイルを出力しています・・・・・・");
			}
			
		}else if(object == buttonCancel){	//キャンセルボタン
			// Cancel only hides the dialog. Entered text and the chosen target stay for the next
			// time it is shown.
			setVisible(false);
			
		}
	}
	
	/**
	 * 出力先指定ダイアログを開く
	 */
	private void getTargetZip(){
		File tmpFile;
		
		// This preselects the previous choice; a null target leaves the chooser's own default.
		chooser.setSelectedFile(targetFile);
		chooser.setDialogTitle("出力先ファイル(*.zip)選択");
		while(true){	//保存先選択ループ
			// Any result other than approve leaves targetFile and the path field unchanged.
			if(chooser.showDialog(this, "選択") != JFileChooser.APPROVE_OPTION) return;	//選択操作
			// The existence check and the stored target use the path returned by
			// STTFileIO.addExtension with "zip", not the raw selection.
			tmpFile = STTFileIO.addExtension(chooser.getSelectedFile(), "zip");	//拡張子を付けた名前で確認
			if(tmpFile.exists()){	//上書きの場合
				// Yes breaks out of the switch to accept the file. No continues the loop and
				// reopens the chooser. Cancel or closing the box abandons the selection.
				switch(JOptionPane.showConfirmDialog(frame, tmpFile.getName()+" は既に存在します。"+System.getProperty("line.separator")+"上書きしますか？",
																																	"確認", JOptionPane.YES_NO_CANCEL_OPTION)){
					case JOptionPane.YES_OPTION:
						break;
					case JOptionPane.NO_OPTION:
						continue;
					case JOptionPane.CANCEL_OPTION:
					case JOptionPane.CLOSED_OPTION:
						return;
				}
			}
			// This is reached only after approval and, for an existing file, a Yes answer.
			targetFile = tmpFile;
			break;
		}
		
		fieldPath.setText(targetFile.getPath());
	}
	
	/**
	 * データの確定
	 * @return	データが確定できるかどうか
	 */
	private boolean checkDataConform(){
		/*出力先有無*/
		if(targetFile == null){
			// Returning false keeps the dialog visible so the user can pick a destination.
			frame.showErrorMessage("出力先を指定してください。");
			return false;
		}
		
		return true;
	}
	
	/**
	 * zipファイルに記録する説明文字列を取得する
	 * @return	zipファイルに記録する説明文字列
	 */
	private String getInfoString(){
		StringBuffer out = new StringBuffer();
		
		addStr(out, fieldMessage.getText());
		addStr(out, fieldTitle.getText());
		addStr(out, infoPanel.getAuther());
		addStr(out, infoPanel.getComment());
		
		return out.toString();
	}
	
	/**
	 * 文字列を加える
	 * @param strBuf	追加先のStringBuffer
	 * @param adStr	追加文字列
	 */
	private static void addStr(StringBuffer strBuf, String adStr){
		// Each value ends with the platform line separator. An empty value is written as NO_STR,
		// so an empty title becomes the line "no", and a value typed as "no" reads back the same
		// way.
		final String br = System.getProperty("line.separator");
		
		if(adStr.length() == 0){	//無し
			strBuf.append(NO_STR).append(br);
			
		}else{	//データあり
			strBuf.append(adStr).append(br);
		}
	}
	
	/**
	 * 説明文字列を登録する
	 * @param infoStr	ZIPファイル内の情報ファイルからくみ上げたデータ
	 * @param preZipF	読み込み対象となるZIPファイルのファイル指定オブジェクト
	 */
	public void setInfoString(String[] infoStr, File preZipF){
		// A missing info.txt (null) or fewer than four lines clears the message. The title then
		// comes from the archive's file name, and the author and comment both become "no".
		if((infoStr == null)||(infoStr.length < 4)){
			infoMessage = null;
			frame.field.setMessage(false);
			
			infoTitle = getNoExtensionFileName(preZipF);
			
			frame.infoDialog.setInfoData(NO_STR, NO_STR);
			return;
		}
		
		/*メッセージ*/
		if(infoStr[0].equals(NO_STR)){
			infoMessage = null;
			frame.field.setMessage(false);
		}else{
			infoMessage = infoStr[0];
			frame.field.setMessage(true);
		}
		
		/*テーマ*/
		if(infoStr[1].equals(NO_STR)){
			infoTitle = getNoExtensionFileName(preZipF);
		}else{
			infoTitle = infoStr[1];
		}
		
		StringBuilder comment = new StringBuilder();
		comment.append(infoStr[3]);
		for(int c = 4;c < infoStr.length;c ++){
			comment.append(System.getProperty("line.separator")).append(infoStr[c]);
		}
		frame.infoDialog.setInfoData(infoStr[2], comment.toString());
	}
	
	/**
	 * ファイル名から最初の"."以降を除いた文字列を得る
	 * @param file	対象ファイル
	 * @return	拡張子を除いたファイル名
	 */
	private static String getNoExtensionFileName(File file){
		// The name is cut at the first dot, so "stage.v2.zip" gives "stage".
		String tmpStr = file.getName();
		return tmpStr.substring(0, tmpStr.indexOf("."));
	}
	
	/**
	 * プレイ専用仕様のZIPファイルを出力する
	 * @param thDialog	STTThreadDialogの参照
	 */
	public void outputZip(STTThreadDialog thDialog){
		// Entries are written in this order: set.txt, optional reach.txt, info.txt, stage images,
		// optional premium image, then sound effects. Cancellation is checked after each stage
		// image and before each sound. On cancel the stream is closed and the partly written
		// target deleted.
		try{
			/*ZIP設定*/
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(targetFile));
			// The same password bytes are set when reading in inputZip and saveZip.
			zos.setPassword(PASS.getBytes("MS932"));
			
			/*設定データ登録*/
			textToEntry(fileIO.getSaveString(), SET_FILE, zos);
			
			/*到達優先データ登録*/
			if(radioReachOn.isSelected()) textToEntry(frame.field.general.getFinalizeReachData(), REACH_FILE, zos);
			
			/*ファイル情報登録*/
			textToEntry(getInfoString(), INFO_FILE, zos);
			
			/*ステージ画像登録*/
			for(int s = 0;s < fileIO.stageImage.length;s ++){
				// Entries are named by bare file name, which is how inputZip finds them through
				// changeToEntryString.
				fileToEntry(fileIO.stageImage[s], zos);
				if(thDialog.checkCancel()){	//処理キャンセル時
					zos.close();
					targetFile.delete();
					thDialog.setResult(false, "処理がキャンセルされました。");
					return;
				}
			}
			
			/*おまけ画像登録*/
			if(fileIO.premiumImage != null) fileToEntry(fileIO.premiumImage, zos);
			
			/*効果音登録*/
			if(fileIO.soundFolder != null){
				File snd;
				for(int s = 0;s < STTSound.SE_ALL;s ++){
					if(thDialog.checkCancel()){	//処理キャンセル時
						zos.close();
						targetFile.delete();
						thDialog.setResult(false, "処理がキャンセルされました。");
						return;
					}
					snd = new File(fileIO.soundFolder.getPath()+System.getProperty("file.separator")+STTSound.SE_FILENAME[s]+STTFileIO.ST_EXT[fileIO.soundType]);
					if(snd.exists()) fileToEntry(snd, zos);
				}
			}
			
			/*終了*/
			zos.close();
			thDialog.setResult(true, "プレイ専用ファイルを出力しました。");
			
		}catch(FileNotFoundException e){	//ファイル読み込みエラー
			// Each failure branch deletes the partial target and reports the exception text
			// through the thread dialog.
			targetFile.delete();
			thDialog.setResult(false, "プレイ専用ファイルの出力に失敗しました。\n"+e.toString());
			
		}catch(UnsupportedEncodingException e){	//暗号化設定エラー
			targetFile.delete();
			thDialog.setResult(false, "プレイ専用ファイルの出力に失敗しました。\n"+e.toString());
			
		}catch(IOException e){	//エントリ登録エラー
			targetFile.delete();
			thDialog.setResult(false, "プレイ専用ファイルの出力に失敗しました。\n"+e.toString());
		}
	}
	
	/**
	 * ファイルデータを登録する
	 * @param outFile	出力対象Fileクラス
	 * @param zos	対象ZIPOutputStream
	 * @throws IOException	load失敗
	 */
	private void fileToEntry(File outFile, ZipOutputStream zos) throws IOException{
		int b;
		// The whole file is copied byte by byte through a buffered stream, and the entry takes
		// only the file's name, with no folder part.
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(outFile));
		zos.putNextEntry(new ZipEntry(outFile.getName()));
		while((b = bis.read()) != -1){
			zos.write(b);
		}
		zos.closeEntry();
		bis.close();
	}
	
	/**
	 * テキストデータを登録する
	 * @param text	文字列
	 * @param file	登録ファイル名
	 * @param zos	対象ZIPOutputStream
	 * @throws IOException	load失敗
	 */
	private void textToEntry(String text, String file, ZipOutputStream zos) throws IOException{
		zos.putNextEntry(new ZipEntry(file));
		// The text is encoded with the platform default charset. getTextFromZip decodes with the
		// default charset too, so both sides rely on the same platform encoding.
		zos.write(text.getBytes());
		zos.closeEntry();
	}
	
	/**
	 * 到達ラインデータを保存する
	 * @param thDialog	STTThreadDialogの参照
	 */
	public void saveZip(STTThreadDialog thDialog){
		// The archive at fileIO.saveFile is rewritten: a fresh reach.txt goes into a temporary
		// ZIP, every other entry is copied after it, and the temporary file then replaces the
		// original.
		File zipFile = fileIO.saveFile;
		File newZipFile = null;
		
		try{
			/*入力zip設定*/
			ZipFile zf = new ZipFile(zipFile);
			zf.setPassword(PASS.getBytes("MS932"));
			zf.setCheckCrc(true);
			
			/*出力zip設定*/
			newZipFile = new File(zipFile.getParent()+System.getProperty("file.separator")+TMP_ZIP);
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(newZipFile));
			zos.setPassword(PASS.getBytes("MS932"));
			
			/*到達ラインファイル作成*/
			textToEntry(frame.field.getSaveDataReachedStage()+"\n"+frame.field.getSaveDataReachedLeftLine()+"\n", REACH_FILE, zos);
			
			/*到達エントリーの有無確認*/
			ZipEntry reachEntry = getTargetEntry(zf, REACH_FILE);
			
			/*ZIPコピー*/
			ZipEntry ze;
			BufferedInputStream bis;
			int b;
			Iterator<ZipEntry> i = zf.getEntriesIterator();
			while(i.hasNext()){	//エントリ登録ループ
				if(thDialog.checkCancel()){	// キャンセルボタン
					zos.close();
					zf.close();
					newZipFile.delete();
					thDialog.setResult(false, "処理がキャンセルされました。");
					return;
				}
				ze = i.next();
				
				if(ze.equals(reachEntry)) continue;
				
				// Each entry is decrypted with CRC checking on read and re-encrypted with the same
				// password on write.
				bis = new BufferedInputStream(zf.getInputStream(ze));
				zos.putNextEntry(new ZipEntry(ze.getName()));
				while((b = bis.read()) != -1){
					zos.write(b);
				}
				zos.closeEntry();
				bis.close();
			}
			
			zos.close();
			zf.close();
			
			// The original must be deleted before the rename. If either step fails, the result is
			// reported as a failure.
			if(!zipFile.delete() || !newZipFile.renameTo(zipFile)){	//差し替え失敗
				thDialog.setResult(false, "到達ライン保存に失敗しました。");
				return;
			}
			
			thDialog.setResult(true, "到達ラインを保存しました。");
			
		}catch(FileNotFoundException e){	//ファイル読み込みエラー
			// newZipFile is still null when the failure happened while opening the source archive,
			// so there is nothing to delete.
			if(newZipFile != null) newZipFile.delete();
			thDialog.setResult(false, "到達ライン保存に失敗しました。\n"+e.toString());
			
		}catch(UnsupportedEncodingException e){	//暗号化設定エラー
			if(newZipFile != null) newZipFile.delete();
			thDialog.setResult(false, "到達ライン保存に失敗しました。\n"+e.toString());
			
		}catch(IOException e){	//エントリ登録エラー
			if(newZipFile != null) newZipFile.delete();
			thDialog.setResult(false, "到達ライン保存に失敗しました。\n"+e.toString());
		}
	}
	
	/**
	 * ZIPファイルからデータを読込む
	 * @param preZipF	読み込み対象となるZIPファイルのファイル指定オブジェクト
	 * @return	ZIPファイルからのデータ読み込みが成功したかどうか
	 */
	public boolean inputZip(File preZipF){
		try{
			/*ZIP読込設定*/
			ZipFile zf = new ZipFile(preZipF);
			zf.setPassword(PASS.getBytes("MS932"));
			zf.setCheckCrc(true);
			
			/*設定データ読込*/
			String[] set = getTextFromZip(zf, SET_FILE);
			if(set == null){
				frame.showErrorMessage("プレイ専用ファイルの読み込みに失敗しました。\n設定ファイルが見つかりません。");
				return false;
			}
			if(set.length != STTFileIO.S_END){
				frame.showErrorMessage("プレイ専用ファイルの読み込みに失敗しました。\n設定ファイルが正しくありません。");
				return false;
			}
			
			/*ステージ数取得*/
			int stage = STTFileIO.getParamInt(set[STTFileIO.S_STAGE], 1, 1, STTGeneral.C_STAGE_MAX);
			
			/*ステージ画像読込*/
			ZipEntry[] stageEntries = makeImageEntryArrange(zf, changeToEntryString(set[STTFileIO.S_IMAGE]), stage);
			if(stageEntries == null){
				frame.showErrorMessage("プレイ専用ファイルの読み込みに失敗しました。\nステージ画像が不足しています。");
				return false;
			}
			// Every image must decode to a non-null Image. One failure aborts the load with an
			// error message.
			Image[] stageImages = new Image[stageEntries.length];
			for(int s = 0;s < stageEntries.length;s ++){
				stageImages[s] = getImageFromZip(zf, stageEntries[s]);
				if(stageImages[s] == null){
					frame.showErrorMessage("プレイ専用ファイルの読み込みに失敗しました。\nステージ画像をロードできません。");
					return false;
				}
			}
			
			/*おまけ画像読込*/
			Image premiumImage;
			// NO_USE means no premium image, and fileIO is told the premium slot is unused.
			if(set[STTFileIO.S_PREMIUM].equals(STTFileIO.NO_USE)){
				premiumImage = null;
				fileIO.notifyUnusePremiumImage();	//おまけ画像使用無効
				
			}else{
				premiumImage = getImageFromZip(zf, getTargetEntry(zf, changeToEntryString(set[STTFileIO.S_PREMIUM])));
				if(premiumImage == null){
					frame.showErrorMessage("プレイ専用ファイルの読み込みに失敗しました。\nおまけ画像をロードできません。");
					return false;
				}
				fileIO.setDamyPathToPremium();
			}
			
			frame.field.setImages(stageImages, premiumImage, false);
			
			
			/*マスサイズ読込*/
			int block = STTFileIO.getParamInt(set[STTFileIO.S_BLOCK], STTPanel.C_BLOCK_DEF, STTPanel.C_BLOCK_MIN, -1);
			int width = STTFileIO.getParamInt(set[STTFileIO.S_WIDTH], STTPanel.C_WIDTH_DEF, STTPanel.C_WIDTH_MIN, -1);
			int height = STTFileIO.getParamInt(set[STTFileIO.S_HEIGHT], STTPanel.C_HEIGHT_DEF, STTPanel.C_HEIGHT_MIN, -1);
			frame.field.setFieldSize(block, width, height);
			
			/*ステージ線数読込*/
			int[] line = STTFileIO.getParamIntArrange(set[STTFileIO.S_LINE], stage, STTGeneral.C_LINE_DEF, STTGeneral.C_LINE_MIN, STTGeneral.C_LINE_MAX, false);
			frame.field.setStageLine(stage, line);
			
			/*効果音読込*/
			if(set[STTFileIO.S_SOUND].equals(STTFileIO.DEFAULT)){	//初期設定
				frame.field.setSound(true, fileIO.getDefaultSE());
				fileIO.notifyUnuseSoundFolder();
				
			}else if(set[STTFileIO.S_SOUND].equals(STTFileIO.NO_USE)){	//無音
				frame.field.setSound(false, null);
				fileIO.notifyUnuseSoundFolder();
				
			}else{	//Zip内
				int soundType = STTFileIO.getParamInt(set[STTFileIO.S_SOUNDTYPE], STTFileIO.ST_WAV, STTFileIO.ST_AU, STTFileIO.ST_WAV);
				frame.field.setSound(true, getSoundEffectsFromZip(zf, STTFileIO.ST_EXT[soundType]));
				fileIO.setDamyPathToSound();
			}
			
			/*タイマー設定読込*/
			int[] times = STTFileIO.getParamIntArrange(set[STTFileIO.S_TIMES], stage, STTPanel.FALL_DECREASE[0][0], 1, -1, true);
			int unit = STTFileIO.getParamInt(set[STTFileIO.S_UNIT], STTPanel.C_UNIT_DEF, STTPanel.C_UNIT_MIN, -1);
			frame.field.setThreadTimer(times, unit);
			
			/*到達ライン保存データ*/
			String[] ret = getTextFromZip(zf, REACH_FILE);
			if((ret != null)&&(ret.length == 2)) frame.field.setSaveData(ret[0], ret[1], "0");
			
			/*説明お書き読込*/
			setInfoString(getTextFromZip(zf, INFO_FILE), preZipF);
			
			
			zf.close();
			
			
			/*データ読込成功*/
			return true;
			
		}catch(ZipPasswordException e){	//パスエラー
			frame.showErrorMessage("プレイ専用ファイルの読み込みに失敗しました。\n"+e.toString());
			return false;
			
		}catch(IOException e){
			frame.showErrorMessage("プレイ専用ファイルの読み込みに失敗しました。\n"+e.toString());
			return false;
		}
	}
	
	/**
	 * Zipファイル内ステージ画像群のエントリ配列を得る
	 * @param zf	読込zipファイル
	 * @param first	一番目の連番画像ファイル名
	 * @param stage	ステージ数
	 * @return	ステージ分のエントリ配列
	 */
	private ZipEntry[] makeImageEntryArrange(ZipFile zf, String first, int stage){
		/*連番末尾0指定か否か*/
		int period = first.lastIndexOf(".");
		if(period == -1) period = first.length();
		if(first.charAt(period -1) != '0') return null;
		
		/*ファイル名配列作成*/
		String beforePath = first.substring(0, period-1);
		String afterPath = first.substring(period);
		
		ZipEntry[] ret = new ZipEntry[stage+1];
		
		ret[0] = getTargetEntry(zf, first);
		
		boolean entryNotExist = false;
		
		for(int s = 1;s < ret.length;s ++){
			// The loop checks every numbered entry from 1 to stage and returns null if any is
			// missing.
			ret[s] = getTargetEntry(zf, beforePath+s+afterPath);
			if(ret[s] == null) entryNotExist = true;
		}
		
		if(entryNotExist) return null;
		
		// fileIO is told the stage image count only after all numbered entries are found.
		fileIO.setDamyPathToStage(ret.length);
		
		
		return ret;
	}
	
	/**
	 * zipファイル内の画像データを読み込み、Imageに変換する
	 * @param zf	読込zipファイル
	 * @param imgEtr	画像ファイルのエントリ
	 * @return	読込Image
	 */
	private Image getImageFromZip(ZipFile zf, ZipEntry imgEtr){
		try{
			// The entry is read fully into memory in 1024-byte chunks and handed to
			// Toolkit.createImage. A ZIP or I/O error returns null.
			InputStream is = zf.getInputStream(imgEtr);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int i;
			while((i = is.read(b)) != -1){
				baos.write(b, 0, i);
			}
			is.close();
			
			byte[] pix = baos.toByteArray();
			
			baos.close();
			
			return Toolkit.getDefaultToolkit().createImage(pix);
			
		}catch(ZipException e){
			return null;
		}catch(IOException e){
			return null;
		}
	}
	
	/**
	 * ZipファイルからAudioClip配列を得る
	 * @param zf	読み込みzipファイル
	 * @param ext	拡張子
	 * @return	AudioClip配列
	 */
	private AudioClip[] getSoundEffectsFromZip(ZipFile zf, String ext){
		// Each archive sound is extracted to a _tmp_snd_ folder under user.dir so a clip can be
		// made from a file URL. The folder and its files are deleted before returning.
		final String workPath = System.getProperty("user.dir")+System.getProperty("file.separator")+"_tmp_snd_";
		
		File workDir = new File(workPath);
		
		workDir.mkdir();
		
		AudioClip[] ret = new AudioClip[STTSound.SE_ALL];
		ZipEntry ze;
		
		// Each of the SE_ALL slots looks for SE_FILENAME[s] plus ext in the archive. The bundled
		// se/NAME.au resource is used when the entry is missing or extraction returns null.
		for(int s = 0;s < STTSound.SE_ALL;s ++){
			ze = getTargetEntry(zf, STTSound.SE_FILENAME[s]+ext);
			if(ze != null){	//Zip内登録
				ret[s] = getSoundEffectFromZip(zf, ze, new File(workPath+System.getProperty("file.separator")+STTSound.SE_FILENAME[s]+ext));
				if(ret[s] == null) ret[s] = Applet.newAudioClip(this.getClass().getResource("se/"+STTSound.SE_FILENAME[s]+".au"));
				
			}else{	//標準設定
				ret[s] = Applet.newAudioClip(this.getClass().getResource("se/"+STTSound.SE_FILENAME[s]+".au"));
			}
		}
		
		// Every file in the work folder is deleted first, so the final workDir.delete acts on an
		// emptied directory.
		String[] list = workDir.list();
		for(int l = 0;l < list.length;l ++){
			new File(workPath+System.getProperty("file.separator")+list[l]).delete();
		}
		workDir.delete();
		
		return ret;
	}
	
	/**
	 * Zip内音声データを読込む
	 * @param zf	読込zipファイル
	 * @param ze	音声データを示すエントリ
	 * @param sound	音声データとして生成する一時Fileクラスオブジェクト
	 * @return	AudioClip(null = 不可能な時)
	 */
	private AudioClip getSoundEffectFromZip(ZipFile zf, ZipEntry ze, File sound){
		try{
			int b;
			// The entry is copied byte by byte into the temporary file before the clip is created
			// from that file's URL. A ZIP or I/O error returns null.
			BufferedInputStream bis = new BufferedInputStream(zf.getInputStream(ze));
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(sound));
			while((b = bis.read()) != -1){
				bos.write(b);
			}
			bis.close();
			bos.close();
			
			return Applet.newAudioClip(sound.toURI().toURL());
			
		}catch(ZipException e){
			return null;
		}catch(IOException e){
			return null;
		}
	}
	
	/**
	 * エントリを検索し、取得する
	 * @param zf	読込zipファイル
	 * @param target	検索エントリ文字列
	 * @return	ヒットしたエントリ(null = 不一致)
	 */
	private ZipEntry getTargetEntry(ZipFile zf, String target){
		// This is a linear scan that returns the first entry whose name exactly equals target, or
		// null when none match.
		Enumeration<? extends ZipEntry> entries = zf.entries();
		ZipEntry ze;
		
		while(entries.hasMoreElements()){
			ze = entries.nextElement();
			if(ze.getName().equals(target)) return ze;
		}
		
		return null;
	}
	
	/**
	 * 設定ファイル内のパスからZip内のエントリ名(ファイル名部分)を得る
	 * @param relativePath	設定ファイル内のパス
	 * @return	エントリ名
	 */
	private String changeToEntryString(String relativePath){
		// The path from set.txt is resolved through fileIO and cut to its last name part, the same
		// form fileToEntry uses for entry names.
		return new File(fileIO.changeFromRelativePath(relativePath)).getName();
	}
	
	/**
	 * Zipファイル内の設定データ読込
	 * @param zFile	読み込みzipファイル
	 * @param fName	対象ファイル名
	 * @return	読込文字列配列
	 * @throws ZipException	zip読み込みエラー
	 * @throws IOException	ファイル読込エラー
	 */
	private String[] getTextFromZip(ZipFile zFile, String fName) throws ZipException, IOException{
		// Null means the entry is absent, unlike an empty entry, which gives a zero-length array.
		// readLine strips the line ends, and the bytes are decoded with the platform default
		// charset.
		ZipEntry ze = getTargetEntry(zFile, fName);
		if(ze != null){
			ArrayList<String> stringArray = new ArrayList<String>();
			String line;
			
			InputStream is = zFile.getInputStream(ze);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			while((line = br.readLine()) != null){
				stringArray.add(line);
			}
			br.close();
			
			String[] ret = new String[stringArray.size()];
			for(int i = 0;i < stringArray.size();i ++){
				ret[i] = stringArray.get(i);
			}
			return ret;
			
		}
		
		return null;
	}
}
