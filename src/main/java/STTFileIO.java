/*
 * Reads, writes and tracks the game settings, either as an eleven-line text file or as a play-only
 * zip handed to frame.outZipDialog. load parses the text lines with getParamInt and
 * getParamIntArrange, sends the values to frame.field, and resolves stage images, the bonus image
 * and sounds. getSaveString rebuilds the text in the same line order from frame.field and the
 * confirmed files. Each resource has a pending "pre" field filled by the chooser dialogs and a
 * confirmed field: the get* methods promote pending to confirmed, the getTabData* methods copy
 * confirmed back to pending, and saving writes only confirmed values. changed marks unsaved edits
 * for needSave and the title.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * ファイル読み込み・保存クラス
 */
public class STTFileIO extends Component
{
	//定数フィールド
//--------パラメータ番号----------------------------------------------------------
	// 自由テキストの行の配列番号
	static final int S_BLOCK = 0;			//ブロック
	/**
	 * Each S_ value is the zero-based line index of a setting in the text file; setSaveString
	 * reads by these indices, so they must follow the line order getSaveString writes.
	 */
	static final int S_WIDTH = 1;			//横
	static final int S_HEIGHT = 2;			//縦
	static final int S_STAGE = 3;			//ステージ数
	static final int S_LINE = 4;			//ステージごとの消えるライン数
	static final int S_TIMES = 5;			//自動落下の更新（秒）
	static final int S_UNIT = 6;			//自動落下の単位
	static final int S_IMAGE = 7;			//ステージ画像(ファイル名)
	static final int S_PREMIUM = 8;			//おまけ画像(ファイル名)
	static final int S_SOUND = 9;			//効果音格納フォルダ(ファイル名)
	static final int S_SOUNDTYPE = 10;		//効果音(拡張子)
	/**
	 * A valid file must have exactly this many lines; setSaveString rejects any extra or missing
	 * line.
	 */
	static final int S_END = 11;			//要素数
	
//--------拡張子番号--------------------------------------------------------------
	// 効果音拡張子の配列番号
	static final int ST_AU = 0;			//.au
	/**
	 * soundType holds one of these indices into ST_EXT, and setSaveString clamps the stored value
	 * to this range.
	 */
	static final int ST_WAV = 1;		//.wav

	// 各拡張子の文字列配列
	static final String ST_EXT[] = {".au", ".wav"};

	/**
	 * Prefix that stands for thisDir in saved paths, so a settings file still resolves after the
	 * program folder moves.
	 */
	static final String RELATIVE = "\\/:*?\"<>|";	//相対パスに省略してある文字列の記号
	/**
	 * NO_USE and DEFAULT are written in place of a path and compared by exact string when loading.
	 */
	static final String NO_USE = "<*nouse*>";		//付属画像・効果音なし
	static final String DEFAULT = "<*default*>";	//デフォルトの効果音を使う
	
	/**
	 * Ends with the file separator, so a prefix match only matches a whole directory and appending
	 * a relative remainder gives a valid path.
	 */
	String thisDir;				//プログラムのあるフォルダ
	
	STTFrame frame;				//メインクラス
	
	File saveFile;				//保存用ファイル(設定txtファイル)
	
	/**
	 * Confirmed values that getSaveString writes; stageImage holds stage+1 files, indices 0
	 * through stage.
	 */
	File stageImage[];			//ステージ画像(ファイル形式)(保存確定)
	File premiumImage;			//おまけ画像(ファイル形式)(保存確定)
	File soundFolder;			//効果音格納フォルダ(ファイル形式)(保存確定)
	int soundType;				//効果音拡張子
	
	// 以下のフィールドは、プログラム実行中、指定や確定中に使う一時的なfileクラス
	File preStageImage[];		//ステージ画像(ファイル形式)(保存未定)
	/**
	 * Set when any numbered stage file is missing; checkPreStageImageAdjust refuses to confirm
	 * while it is true.
	 */
	boolean preStageImageNotExist;	//上の配列に、見つからなかったファイルがあるかどうか
	File prePremiumImage;		//おまけ画像(ファイル形式)(保存未定)
	File preSoundFolder;		//効果音格納フォルダ(ファイル形式)(保存未定)
	
	// セーブが必要な変更がされた時にtrueになる
	boolean changed;
	
	
	
	/**
	 * コンストラクタ
	 */
	public STTFileIO(STTFrame frm)
	{
		frame = frm;
		
		//実行時のカレントフォルダのパスを取得
		thisDir = System.getProperty("user.dir") + System.getProperty("file.separator");
		
		saveFile = null;
		
		preStageImage = null;
		stageImage = null;
		preStageImageNotExist = false;
		
		prePremiumImage = null;
		premiumImage = null;
		
		preSoundFolder = null;
		soundFolder = null;
		soundType = ST_WAV;
		
		changed = false;
	}
	
	
	/**
	 * 現在のファイルの名を取得(拡張子付き)<br>
	 * タイトルに使う
	 */
	public String getFileName()
	{
		if (saveFile != null)
		{
			return saveFile.getName();
		}
		else
		{
			return "無題";
		}
	}
	
	
	/**
	 * 設定ファイルを読み込む
	 */
	public void load()
	{
		// Starts at the current file and accepts .txt or .zip; exist is false, so a missing file
		// only shows up when reading it fails.
		File preSaveFile = getTargetFile("開く", "開く", saveFile, JFileChooser.FILES_ONLY, false, false, new FileNameExtensionFilter("設定保存ファイル(*.txt)、プレイ専用ファイル(*.zip)", "txt", "zip"));
		if (preSaveFile == null)
		{
			return;
		}
		
		// Decided by the text after the last dot, ignoring case: "Stage.ZIP" loads as a zip, while
		// "a.txt" or a name with no dot loads as text.
		String fn = preSaveFile.getName().toLowerCase();
		int pr = fn.lastIndexOf(".");
		if ((pr == -1) || !(fn.substring(pr + 1).equals("zip")))
		{
			// 設定パネルを使用できる状態でロードする
			
			String fileString[] = getFileString(preSaveFile);
			if (fileString == null)
			{
				frame.showErrorMessage("設定ファイルの読み込みに失敗しました。");
				return;
			}
			// setSaveString fails only before it sends anything to frame.field, so after a failure
			// the current settings and saveFile remain.
			if (!setSaveString(fileString))
			{
				frame.showErrorMessage("設定ファイルのデータが正しくありません。");
				return;
			}
			frame.remakeMenuToText();
		}
		else
		{
			// プレイ専用ファイルとしてロードする
			
			if (!frame.outZipDialog.inputZip(preSaveFile))
			{
				return;
			}
			frame.remakeMenuToZip();
		}
		
		// 保存先ファイルを設定
		saveFile = preSaveFile;
		
		changed = false;
		frame.setTitleString();
		
		// Fieldクラスにステージを設定
		if (frame.checkEdit())	//編集可能な時
		{
			// The reach step runs only in editable mode; both modes then prepare the first stage
			// and resize the frame.
			frame.field.finalizeReach();
		}
		
		frame.field.prepareStartStage();
		frame.fitFrameSize(false);
	}

	
	/**
	 * 文字列の配列を各設定に反映する<br>
	 * セットに失敗したらfalse
	 */
	private boolean setSaveString(String[] s)
	{
		if (s.length != S_END)
		{
			return false;
		}
		
		int stage;
		int block;
		int width;
		int height;
		int line[];
		int times[];
		int unit;
		
		boolean premiumE;
		
		//<*ファイル名を記憶*>ステージ画像ファイルの取得
		//ステージ枚数取得
		stage = getParamInt(s[S_STAGE], 1, 1, STTGeneral.C_STAGE_MAX);
		
		//0枚目の画像からファイルを配置してみる
		if (makeImageFileArrange(new File(changeFromRelativePath(s[S_IMAGE])), stage) == null)
		{
			return false;
		}
		
		//フィールドサイズの設定
		block = getParamInt(s[S_BLOCK], STTPanel.C_BLOCK_DEF, STTPanel.C_BLOCK_MIN, -1);
		width = getParamInt(s[S_WIDTH], STTPanel.C_WIDTH_DEF, STTPanel.C_WIDTH_MIN, -1);
		height = getParamInt(s[S_HEIGHT], STTPanel.C_HEIGHT_DEF, STTPanel.C_HEIGHT_MIN, -1);
		frame.field.setFieldSize(block, width, height);
		
		//ステージごとの消すライン数の設定
		line = getParamIntArrange(s[S_LINE], stage, STTGeneral.C_LINE_DEF, STTGeneral.C_LINE_MIN, STTGeneral.C_LINE_MAX, false);
		frame.field.setStageLine(stage, line);
		
		//メッセージ表示のテンプレートを設定
		frame.field.setMessage(false);
		
		//<*ファイル名を記憶*>おまけ画像ファイルの取得
		Image[] stageI;
		// With missing stage files the paths are still confirmed, so saving writes them back
		// unchanged, and null images go to the field.
		if (preStageImageNotExist)	//見つからなかったファイルがある場合、セットごと保存
		{
			stageImage = preStageImage;
			stageI = null;	//ファイルごと保存する場合はこの時点でロードしない
		}
		else
		{
			// Also confirms preStageImage; returns null if any file fails to load.
			stageI = getStageImages();
		}
		Image premiumI;
		premiumE = false;
		// premiumE tells the field that a path was given but could not be loaded, unlike NO_USE,
		// where the image is null and the flag false.
		if (s[S_PREMIUM].equals(NO_USE))			//なし
		{
			notifyUnusePremiumImage();
			premiumI = null;
		}
		else
		{
			prePremiumImage = new File(changeFromRelativePath(s[S_PREMIUM]));
			premiumI = getPremiumImage();
			if (premiumI == null)
			{
				premiumE = true;
			}
		}
		
		//Fieldクラスに起動時の画像を送信
		frame.field.setImages(stageI, premiumI, premiumE);
		
		//<*ファイル名を記憶*>効果音フォルダ・音種確定
		if (s[S_SOUND].equals(DEFAULT))			//デフォルトの効果音を使う
		{
			notifyUnuseSoundFolder();
			frame.field.setSound(true, getDefaultSE());
		}
		else if (s[S_SOUND].equals(NO_USE))			//なし
		{
			notifyUnuseSoundFolder();
			frame.field.setSound(false, null);
		}
		else
		{
			preSoundFolder = new File(changeFromRelativePath(s[S_SOUND]));
			// Defaults to ST_WAV and is clamped to ST_AU..ST_WAV.
			int sType = getParamInt(s[S_SOUNDTYPE], ST_WAV, ST_AU, ST_WAV);
			
			//Fieldクラスに起動時の効果音を送信
			frame.field.setSound(true, getSoundEffects(sType));
		}
		
		//自動落下時間を設定
		times = getParamIntArrange(s[S_TIMES], stage, STTPanel.FALL_DECREASE[0][0], 1, -1, true);
		unit = getParamInt(s[S_UNIT], STTPanel.C_UNIT_DEF, STTPanel.C_UNIT_MIN, -1);
		frame.field.setThreadTimer(times, unit);	//Fieldクラスに送信
		
		return true;
	}
	
	
	/**
	 * 相対パスから完全パスに戻す
	 */
	public String changeFromRelativePath(String pathStr)
	{
		// Only a leading marker is replaced, e.g. marker + "img/a0.png" with thisDir "C:\game\"
		// gives "C:\game\img/a0.png".
		if (pathStr.indexOf(RELATIVE) == 0)
		{
			return thisDir
			+ pathStr.substring(RELATIVE.length(), pathStr.length());
		}
		
		return pathStr;
	}
	
	
	/**
	 * 設定ファイル保存
	 */
	public void save()
	{
		// 保存先ファイルが未指定の時は、「別名で保存」と同じように、どこに保存するか指定する
		if (saveFile != null)
		{
			// An existing target is overwritten without asking; only a first save opens the
			// dialog.
			savePuzzleData(saveFile);
		}
		else
		{
			saveAs();
		}
	}
	
	
	/**
	 * 設定ファイル別名で保存
	 */
	public void saveAs()
	{
		// overwrite=true makes getTargetFile append .txt when needed and ask before replacing an
		// existing file.
		File preSaveFile = getTargetFile("保存", "保存", saveFile, JFileChooser.FILES_ONLY, false, true, new FileNameExtensionFilter("設定保存ファイル(*.txt)", "txt"));
		if (preSaveFile != null)
		{
			savePuzzleData(preSaveFile);
		}
	}

	
	/**
	 * 実際の保存処理
	 */
	private void savePuzzleData(File file)
	{
		// On a write failure saveFile and changed stay as they were, so the title still shows
		// unsaved changes.
		if (!makeTextFile(file, getSaveString()))
		{
			frame.showErrorMessage("設定ファイルの書き込みに失敗しました。");
			return;
		}
		
		// セーブファイルの指定
		saveFile = file;
		
		changed = false;
		frame.setTitleString();
	}
	
	
	/**
	 * テキスト保存用文字列取得
	 */
	public String getSaveString()
	{
		StringBuffer buf = new StringBuffer("");

		int retBlock[];
		int retLineSpeed[][];
		int retUnitTime;

		//ブロック設定の取得
		retBlock = frame.field.getTabDataBlock();
		// Written in the order S_BLOCK, S_WIDTH, S_HEIGHT.
		buf.append(retBlock[0] + "\n");
		buf.append(retBlock[1] + "\n");
		buf.append(retBlock[2] + "\n");

		//落下スピード設定の取得
		retLineSpeed = frame.field.getTabDataLineSpeed();
		// The stage count is the length of the first row; each row becomes one line, with the
		// trailing comma replaced, e.g. {3,4,5} becomes "3,4,5\n".
		buf.append(retLineSpeed[0].length + "\n");
		for (int i = 0; i < retLineSpeed.length; i++)
		{
			for (int s = 0; s < retLineSpeed[0].length; s++)
			{
				buf.append(retLineSpeed[i][s] + ",");
			}
			buf.replace(buf.length() - 1, buf.length(), "\n");
		}
		retUnitTime = frame.field.getTabDataUnitTime();
		buf.append(retUnitTime + "\n");

		//ステージ画像・おまけ画像・効果音配置フォルダの取得
		buf.append(changeToRelativePath(stageImage[0].getPath()) + "\n");
		if (premiumImage != null)
		{
			buf.append(changeToRelativePath(premiumImage.getPath()) + "\n");
		}
		else
		{
			buf.append(NO_USE + "\n");
		}
		// Folder path if one is confirmed, else DEFAULT when the field has sound on, else NO_USE.
		if (soundFolder != null)
		{
			buf.append(changeToRelativePath(soundFolder.getPath()) + "\n");
		}
		else if (frame.field.getTabDataSound())
		{
			buf.append(DEFAULT + "\n");
		}
		else
		{
			buf.append(NO_USE + "\n");
		}
		buf.append(soundType + "\n");

		return buf.toString();
	}


	/**
	 * セーブ時に相対パスに直す
	 */
	private String changeToRelativePath(String pathStr)
	{
		// Prefix replacement only: with thisDir "C:\game\", "C:\game\img\a0.png" becomes marker +
		// "img\a0.png"; other paths stay absolute.
		if (pathStr.indexOf(thisDir) == 0)
		{
			return RELATIVE
			+ pathStr.substring(thisDir.length(), pathStr.length());
		}

		return pathStr;
	}
	
	
	/**
	 * 設定が変更された時に呼ばれる<br>
	 * 変更フラグを立てる
	 */
	public void changePuzzle(boolean newPuzzle)
	{
		// A new puzzle drops saveFile so the next save asks for a name, and switches the menus to
		// text mode.
		if (newPuzzle)
		{
			// テンプレート(新規作成)
			saveFile = null;
			frame.setTitleString();
			frame.remakeMenuToText();
		}
		
		changed = true;
		frame.setTitleString();
	}
	
	
	/**
	 * セーブ要求チェック
	 */
	public boolean needSave()
	{
		return (changed);
	}

	
	/**
	 * 0枚目のステージ画像を取得
	 */
	public String[][] selectFirstStageImage(int stage)
	{
		File retFile;
		
		if (preStageImage != null)
		{
			// The dialog opens at the pending 0th image when there is one.
			retFile = getTargetFile("0枚目のステージ画像を選択", "選択", preStageImage[0], JFileChooser.FILES_ONLY, true, false, null);
		}
		else
		{
			retFile = getTargetFile("0枚目のステージ画像を選択", "選択", null, JFileChooser.FILES_ONLY, true, false, null);
		}
		
		if (retFile != null)
		{
			return makeImageFileArrange(retFile, stage);
		}
		
		return null;
	}


	/**
	 * ステージ画像配置格納する
	 * 配置できたらファイル名と有無の配列
	 * 配置できなかったらnull
	 */
	private String[][] makeImageFileArrange(File first, int stage)
	{
		String path = first.getPath();
		// If there is no dot, the whole path counts as the name.
		int piriod = path.lastIndexOf(".");	//拡張子
		if (piriod == -1)
		{
			piriod = path.length();
		}

		// The character before the extension must be '0'. E.g. "st0.png" with stage 3 gives
		// beforePath "st", afterPath ".png" and the files st0 to st3.png.
		if (path.charAt(piriod - 1) == '0')	//ファイル名の拡張子前は0
		{
			String beforePath = path.substring(0, piriod - 1);
			String afterPath = path.substring(piriod);

			preStageImage = new File[stage + 1];
			preStageImage[0] = first;

			String[][] retStr = new String[stage + 1][2];
			retStr[0][0] = preStageImage[0].getName();
			// The chosen 0th file is marked found without an existence check.
			retStr[0][1] = "found";
			
			// Reset before the loop so the flag reflects only this set.
			preStageImageNotExist = false;
			
			for (int s = 1; s < stage + 1; s++)
			{
				preStageImage[s] = new File(beforePath + s + afterPath);
				retStr[s][0] = preStageImage[s].getName();
				
				if (preStageImage[s].exists())
				{
					retStr[s][1] = "found";
				}
				else
				{
					retStr[s][1] = "not found";
					preStageImageNotExist = true;
				}
			}
			
			if (preStageImageNotExist)
			{
				frame.showErrorMessage("見つからない画像があります。");
			}

			return retStr;
		}
		else
		{
			// 拡張子の前が増加にならないテンプレートならエラー
			frame.showErrorMessage("0枚目の画像はファイル名の最後が「0」でなくてはいけません。");
			return null;
		}
	}
	
	
	/**
	 * おまけ画像を取得
	 */
	public String selectPremiumImage()
	{
		// exist=true: the dialog rejects a missing file and returns null, leaving prePremiumImage
		// unchanged.
		File ret = getTargetFile("おまけ画像を選択", "選択", prePremiumImage, JFileChooser.FILES_ONLY, true, false, null);
		if (ret != null)
		{
			prePremiumImage = ret;
			return prePremiumImage.getName();
		}
		return null;
	}


	/**
	 * 効果音格納フォルダを取得
	 * 読み込み用ファイルを取得
	 */
	public String selectSoundFolder()
	{
		File ret = getTargetFile("効果音格納フォルダを選択", "選択", preSoundFolder, JFileChooser.DIRECTORIES_ONLY, true, false, null);
		if (ret != null)
		{
			preSoundFolder = ret;
			return preSoundFolder.getName();
		}
		return null;
	}
	

	/**
	 * 一時的な0枚目ステージ画像群を削除
	 */
	public void deletePreStageImages()
	{
		// These delete methods clear only pending choices; confirmed fields are untouched.
		preStageImage = null;
		preStageImageNotExist = false;
	}


	/**
	 * 一時的なおまけ画像を削除
	 */
	public void deletePrePremiumImage()
	{
		prePremiumImage = null;
	}


	/**
	 * 一時的な効果音格納フォルダを削除
	 */
	public void deletePreSoundFolder()
	{
		preSoundFolder = null;
	}
	

	/**
	 * 一時的なステージ画像群をpreファイルに戻す
	 */
	public String[][] getTabDataStageImage()
	{
		if (stageImage != null)
		{
			// Copies the confirmed set into pending for a new edit and checks again whether each
			// file exists; returns null when no set is confirmed.
			preStageImage = stageImage;
			preStageImageNotExist = false;
			
			String[][] retStr = new String[stageImage.length][2];
			
			for (int s = 0; s < stageImage.length; s++)
			{
				retStr[s][0] = stageImage[s].getName();
				
				if (stageImage[s].exists())
				{
					retStr[s][1] = "found";
				}
				else
				{
					retStr[s][1] = "not found";
					preStageImageNotExist = true;
				}
			}
			return retStr;
		}
		else
		{
			return null;
		}
	}
	

	/**
	 * 一時的なおまけ画像群をpreファイルに戻す
	 */
	public String getTabDataPremiumImage()
	{
		// 上と仕様が同じ
		
		prePremiumImage = premiumImage;
		// Pending is copied even when null, so a confirmed "none" also clears the pending choice.
		if (premiumImage != null)
		{
			return premiumImage.getName();
		}
		
		return null;
	}


	/**
	 * 一時的な効果音格納フォルダをpreファイルに戻す
	 */
	public String[] getTabDataSound()
	{
		// 上と仕様が同じ
		
		preSoundFolder = soundFolder;
		String ret[] = new String[2];
		// Null when no folder is confirmed (default or no sound); otherwise the folder name and
		// its extension.
		if (soundFolder != null)
		{
			ret[0] = soundFolder.getName();
			ret[1] = ST_EXT[soundType];
			return ret;
		}
		
		return null;
	}
	

	/**
	 * 一時的なステージ画像を確定できるかチェック
	 */
	public boolean checkPreStageImageAdjust()
	{
		// The check methods only test and report; confirmation happens in the get* methods.
		if ((preStageImage == null) || (preStageImageNotExist))
		{
			frame.showErrorMessage("ステージ画像が足りません。");
			return false;
		}
		// ステージ画像確定
		return true;
	}


	/**
	 * 一時的なおまけ画像を確定できるかチェック
	 */
	public boolean checkPrePremiumImageAdjust()
	{
		if (prePremiumImage == null)
		{
			frame.showErrorMessage("おまけ画像が未指定です。");
			return false;
		}
		// おまけ画像確定
		return true;
	}

	/**
	 * 一時的な効果音格納フォルダを確定できるかチェック
	 */
	public boolean checkPreSoundFolderAdjust()
	{
		if (preSoundFolder == null)
		{
			frame.showErrorMessage("効果音格納フォルダが未指定です。");
			return false;
		}
		// 効果音格納フォルダ確定
		return true;
	}


	/**
	 * 一時的なステージ画像群をメインのステージ画像群として使う
	 */
	public Image[] getStageImages()
	{
		// Confirms before loading, so stageImage is replaced even if a load fails; preStageImage
		// must be non-null.
		stageImage = preStageImage;

		Image ret[] = new Image[preStageImage.length];
		for (int s = 0; s < preStageImage.length; s++)
		{
			ret[s] = getTargetImage(preStageImage[s]);
			if (ret[s] == null)
			{
				// ロードできない場合
				frame.showErrorMessage("ステージ画像の" + s + "枚目をロードできませんでした。");
				return null;
			}
		}
		return ret;
	}


	/**
	 * 一時的なおまけ画像をメインのおまけ画像として使う
	 */
	public Image getPremiumImage()
	{
		// Confirms before loading, so a file that fails to load stays confirmed and is saved.
		premiumImage = prePremiumImage;

		Image ret = getTargetImage(prePremiumImage);
		if (ret == null)
		{
			// ロードできない場合
			frame.showErrorMessage("おまけ画像をロードできませんでした。");
		}
		return ret;
	}


	/**
	 * ターゲットの画像を取得する<br>
	 */
	private Image getTargetImage(File f)
	{
		// Blocks until the image has fully loaded; an interruption or a decode error both give
		// null.
		MediaTracker mt = new MediaTracker(this);
		Image ret = Toolkit.getDefaultToolkit().getImage(f.getPath());
		mt.addImage(ret, 0);
		try
		{
			// 指定したイメージがロードし終わるまで待機
			mt.waitForID(0);
		}
		catch (InterruptedException e)
		{
			return null;
		}
		if (mt.isErrorID(0))
		{
			// 画像として読めない場合
			return null;
		}
		
		return ret;
	}


	/**
	 * 一時的な効果音フォルダを読み取り、メインの効果音フォルダとして使う
	 */
	public AudioClip[] getSoundEffects(int sType)
	{
		// Confirms the folder and type, then looks up each clip by its SE_FILENAME name plus the
		// extension.
		soundFolder = preSoundFolder;
		soundType = sType;

		AudioClip[] ret = new AudioClip[STTSound.SE_ALL];
		for (int s = 0; s < STTSound.SE_ALL; s++)
		{
			ret[s] = getSoundEffectFile(preSoundFolder, STTSound.SE_FILENAME[s], ST_EXT[soundType]);
		}

		return ret;
	}


	/**
	 * 効果音ファイルを読み取る<br>
	 * フォルダに見つからない場合はデフォルトの.auファイルを使う
	 */
	private AudioClip getSoundEffectFile(File dir, String name, String ext)
	{
		try
		{
			// If the file is missing, the bundled se/<name>.au is used instead, so each entry
			// falls back per file.
			File file = new File(dir.getPath()
								+ System.getProperty("file.separator")
								+ name
								+ ext);
			if (file.exists())
			{
				return Applet.newAudioClip(file.toURI().toURL());
			}
			else
			{
				// 効果音ファイルが見つからない場合は.auを読み込む
				return Applet.newAudioClip(getClass().getResource("se/" + name + ".au"));
			}
		}
		catch (MalformedURLException exception)
		{
			// URLに変換できなかった場合
			return Applet.newAudioClip(getClass().getResource("se/" + name + ".au"));
		}
	}


	/**
	 * おまけ画像をなしに変更
	 */
	public void notifyUnusePremiumImage()
	{
		premiumImage = null;
	}

	
	/**
	 * 効果音をなしに変更
	 */
	public void notifyUnuseSoundFolder()
	{
		soundFolder = null;
	}
	
	
	/**
	 * 起動用ステージ画像取得
	 */
	public Image[] getStartImages()
	{
		// Loads the four bundled images pict0.jpg to pict3.jpg from the classpath.
		final int MAX_PICT_NUMBER = 4;
		Image baseImages[] = new Image[MAX_PICT_NUMBER];
		for (int i = 0; i < MAX_PICT_NUMBER; i++)
		{
			baseImages[i] = new ImageIcon(getClass().getResource("pict" + i + ".jpg")).getImage();
		}
		return baseImages;
	}


	/**
	 * 起動用おまけ画像取得
	 */
	public Image getStartPremiumImage()
	{
		return new ImageIcon(getClass().getResource("pict.jpg")).getImage();
	}
	
	
	/**
	 * デフォルトの効果音取得
	 */
	public AudioClip[] getDefaultSE()
	{
		AudioClip[] soundEffect = new AudioClip[STTSound.SE_ALL];
		for (int s = 0; s < STTSound.SE_ALL; s++)
		{
			soundEffect[s] = Applet.newAudioClip(getClass().getResource("se/" + STTSound.SE_FILENAME[s] + ".au"));
		}
		return soundEffect;
	}

	
	/**
	 * 枚数が決まった後に、ダミーファイルを設定
	 */
	public void setDamyPathToStage(int n)
	{
		// Every entry points at thisDir, which keeps the confirmed array non-null with n entries.
		stageImage = new File[n];
		for (int s = 0; s < stageImage.length; s++)
		{
			stageImage[s] = new File(thisDir);
		}
	}


	/**
	 * 枚数が決まった後に、ダミーファイルを設定
	 */
	public void setDamyPathToPremium()
	{
		premiumImage = new File(thisDir);
	}


	/**
	 * 枚数が決まった後に、ダミーファイルを設定
	 */
	public void setDamyPathToSound()
	{
		soundFolder = new File(thisDir);
	}
	
	
	/**
	 * preファイルを表示・選択させる<br>
	 * 取得に成功した場合にファイルを返す<br>
	 * 取得に失敗した場合にnullを返す<br>
	 */
	private File getTargetFile(String title, String button, File path, int mode, boolean exist, boolean overwrite, FileNameExtensionFilter filter)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		if (path != null)
		{
			chooser.setSelectedFile(path);
		}
		else
		{
			// With no starting file, the dialog opens in the working directory.
			chooser.setSelectedFile(new File(System.getProperty("user.dir") + System.getProperty("file.separator") + "."));
		}
		chooser.setFileSelectionMode(mode);
		chooser.resetChoosableFileFilters();
		if (filter != null)
		{
			chooser.addChoosableFileFilter(filter);
		}
		// Loops only when the user answers No to overwriting; every other path returns.
		while (true)
		{
			if (chooser.showDialog(frame, button) == JFileChooser.APPROVE_OPTION)
			{
				File tmpFile = chooser.getSelectedFile();
				if (exist)	//存在するファイルを選択させる
				{
					if (tmpFile.exists())
					{
						return tmpFile;
					}
					else
					{
						frame.showErrorMessage("存在しないファイルです。");
						return null;
					}
				}
				else
				{
					if (overwrite)	//上書きする場合
					{
						// The filter must be non-null when overwrite is true, since its extensions
						// are used here.
						tmpFile = addExtension(tmpFile, filter.getExtensions());	//拡張子を付けた名前で確認
						if (!tmpFile.exists())
						{
 							return tmpFile;
						}
						else
						{
							// 確認メッセージを表示
							int confirm = JOptionPane.showConfirmDialog(frame,
										tmpFile.getName() + " は既に存在します。" + System.getProperty("line.separator") + "上書きしますか？",
										"確認", JOptionPane.YES_NO_CANCEL_OPTION);
							switch (confirm)
							{
								case JOptionPane.YES_OPTION:
									return tmpFile;
								case JOptionPane.NO_OPTION:
									break;
								default:	//CANCEL、CLOSED
									return null;
							}
						}
					}
					else	//上書き確認をしない場合
					{
						return tmpFile;
					}
				}
			}
			else
			{
				return null;
			}
		}
	}
	

	/**
	 * 拡張子がない場合に指定の拡張子をつける<br>
	 * 既に拡張子がついている場合、指定拡張子ならそのまま返す
	 */
	public static File addExtension(File file, String... extension)
	{
		// Compares the text from the last dot, case-sensitively: "save" gives "save.txt",
		// "save.TXT" gives "save.TXT.txt", and "v1.2/save" gives "v1.2/save.txt".
		int period = file.getPath().lastIndexOf(".");
		if (period != -1)	//拡張子がついている
		{
			for (int e = 0; e < extension.length; e++)
			{
				if (file.getPath().substring(period).equals("." + extension[e]))
				{
					return file;
				}
			}

			// 指定の拡張子以外の場合は一番目の拡張子をつける
			return new File(file.getPath() + "." + extension[0]);
		}

		return new File(file.getPath() + "." + extension[0]);
	}


	/**
	 * テキストファイルを作る
	 */
	public static boolean makeTextFile(File file, String data)
	{
		try
		{
			// FileWriter and the FileReader in getFileString both use the platform default
			// charset.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			pw.print(data);
			pw.close();
		}
		catch (IOException e)
		{
			return false;
		}

		return true;
	}
	
	
	/**
	 * テキストファイルから1行ごとの文字の配列を取得<br>
	 * 取得の途中に失敗したらnull
	 */
	private static String[] getFileString(File file)
	{
		try
		{
			ArrayList<String> stringArray = new ArrayList<String>();
			// Each element is one line without its terminator; any exception gives null.
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null)
			{
				stringArray.add(line);
			}
			br.close();
			
			String[] ret = new String[stringArray.size()];
			for (int i = 0; i < stringArray.size(); i++)
			{
				ret[i] = stringArray.get(i);
			}
			return ret;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	
	/**
	 * 文字列から数値を読み取る<br>
	 * 値が指定の範囲に収まってない場合、端の値を使う<br>
	 * min・maxに-1を指定した場合はその側の制限なし
	 */
	public static int getParamInt(String s, int def, int min, int max)
	{
		// E.g. s="0", def 3, min 1 gives 1; s="abc" gives def, which is then clamped too. Because
		// -1 disables a bound, -1 cannot itself be used as a bound.
		int ret;
		try
		{
			if (s != null)
			{
				ret = Integer.parseInt(s);
			}
			else
			{
				ret = def;
			}
		}
		catch (NumberFormatException e)
		{
			ret = def;
		}
		if ((min != -1) && (ret < min))
		{
			ret = min;
		}
		if ((max != -1) && (ret > max))
		{
			ret = max;
		}
		return ret;
	}
	
	
	/**
	 * 文字列からint型数値の配列を読み取る<br>
	 * 足りない要素は前の要素の値を使う<br>
	 * 値が指定の範囲に収まってない場合、端の値を使う<br>
	 * min・maxに-1を指定した場合はその側の制限なし
	 */
	public static int[] getParamIntArrange(String data, int size, int def, int min, int max, boolean decrease)
	{
		int[] ret = new int[size];
		if (data != null)
		{
			// StringTokenizer skips empty tokens, so "5,,x" parses like "5,x".
			StringTokenizer st = new StringTokenizer(data, ",");
			
			for (int i = 0; i < size; i++)
			{
				// カンマがあれば次の数値を取る
				if (st.hasMoreTokens())
				{
					try
					{
						// E.g. "5,x" with size 4, def 2, min 1 gives [5,2,2,2]: x takes def, and
						// later slots copy the already clamped previous value.
						ret[i] = Integer.parseInt(st.nextToken());
					}
					catch (NumberFormatException e)
					{
						ret[i] = def;
					}
				}
				// カンマがなければ前の配列の数値を入れる(2番目の配列以降)
				else
				{
					if (i > 0)
					{
						ret[i] = ret[i - 1];
					}
					else
					{
						ret[i] = def;
					}
				}

				if ((min != -1) && (ret[i] < min))
				{
					ret[i] = min;
				}
				if ((max != -1) && (ret[i] > max))
				{
					ret[i] = max;
				}
			}
		}
		else
		{
			// Only null data reaches here; decrease picks a preset row instead of repeating def.
			if (decrease)	//自動降下時間設定では減少率に合った数値を
			{
				return getParamIntArrangeDecrease(size);
			}
			else
			{
				// 指定数値で統一
				for (int i = 0; i < size; i++)
				{
					ret[i] = def;
				}
			}
		}
		
		return ret;
	}


	/**
	 * 時間指定の配列が指定されていないとき、比率に合った時間を返す
	 */
	private static int[] getParamIntArrangeDecrease(int size)
	{
		int[] ret = new int[size];
		for (int s = 0; s < size; s++)
		{
			// The row index is the stage count, so FALL_DECREASE needs a row for that size with at
			// least size entries.
			ret[s] = STTPanel.FALL_DECREASE[size][s];
		}
		return ret;
	}
}
