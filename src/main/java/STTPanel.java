/*
 * Runs a falling-block puzzle game on a Swing panel: it draws the playfield over a stage picture,
 * takes keys and clicks, and runs a timer thread that repeats held moves and drops the active
 * piece. mode_main picks the view, play or info screen, and mode_sub tracks the play state, which
 * mouseClicked and the timer thread move along. keyPressed moves the piece at once and marks the
 * key as held, and run repeats held moves every unittime milliseconds, lands pieces, clears full
 * rows and reports progress to general. The field array is shared by the key handlers, the timer
 * thread and painting. All drawing and hit testing is offset from the base point bx, by, which is
 * recomputed on resize.
 */
import java.applet.AudioClip;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/*
 * 標準パネル
 */
public class STTPanel extends JPanel implements Runnable,MouseListener,MouseMotionListener,KeyListener,ComponentListener{
	/**
	 * Values of mode_main; they are also indices into button_rect and button_str, so the button
	 * order must match VIEW, PLAY, INFO.
	 */
	static final int VIEW = 0;
	static final int PLAY = 1;
	static final int INFO_AND_MAX = 2;

	/**
	 * Values of mode_sub on the play screen: waiting to start, running, stage cleared, game over,
	 * paused, and final stage cleared.
	 */
	static final int START = 0;
	static final int RUN   = 1;
	static final int CLEAR = 2;
	static final int OVER  = 3;
	static final int REST  = 4;
	static final int CONGRA  = 5;

	//基本設定
	static final int C_BLOCK_DEF = 30;//ブロック大
	static final int C_BLOCK_MIN = 20;//ブロック小
	static final int C_WIDTH_DEF = 10;
	static final int C_WIDTH_MIN = 10;
	static final int C_HEIGHT_DEF = 15;
	static final int C_HEIGHT_MIN = 15;

	/*
	 * スレッドの単位時間
	 */
	static final int C_UNIT_DEF = 200;
	static final int C_UNIT_MIN = 100;

	static final int[][] FALL_DECREASE = {
		{5,0,0,0,0,0,0,0,0},
		{5,3,0,0,0,0,0,0,0},
		{5,3,2,0,0,0,0,0,0},
		{5,4,3,2,0,0,0,0,0},
		{5,4,3,2,1,0,0,0,0},
		{5,5,4,3,2,1,0,0,0},
		{5,5,4,4,3,2,1,0,0},
		{5,5,4,4,3,3,2,1,0},
		{5,5,4,4,3,3,2,2,1}
	};
	STTFrame frame;

	int mode_main;
	int mode_sub;

	/**
	 * Held-key flags: set on press, cleared on release, and while set run repeats that action once
	 * per tick.
	 */
	boolean f_goleft,f_goright,f_godown,f_turnleft,f_turnright;
	boolean f_landdown;

	/**
	 * Skip-once flags, set on press together with the f_ flag; the first tick only clears this, so
	 * the move keyPressed already made is not repeated until the second tick.
	 */
	boolean n_goleft,n_goright,n_godown,n_turnleft,n_turnright;
	boolean n_landdown;

	/**
	 * squa is the block size in pixels and squa_half is half of it; s_width and s_height are the
	 * field size in cells.
	 */
	int squa,squa_half;
	int s_width,s_height;
	/**
	 * Pixel position of the field's top-left corner; every drawing call and button hit test is
	 * relative to it.
	 */
	int bx,by;
	/**
	 * Indexed [row][column] with row 0 at the top; a value below NO_TETRA is a colour index into
	 * images.blockImages and NO_TETRA marks an empty cell.
	 */
	int[][] field;

	STTGeneral general;
	STTImage images;
	STTTetromino tetro;
	STTSound sounds;

	/**
	 * Button rectangles are stored relative to bx, by, not in panel coordinates.
	 */
	Rectangle[] button_rect;
	String[] button_str = {"VIEW","PLAY","INFO"};
	Rectangle messageButtonRect;
	String messageButtonStr = "MSG";

	/**
	 * The thread currently allowed to tick; an older thread sees that it has been replaced and
	 * exits.
	 */
	Thread timerThread;
	/**
	 * Ticks since the last fall step; a fall step happens when this reaches the timer_max entry
	 * for general.stageNow[mode_main].
	 */
	int timer;
	int[] timer_max;
	int unittime;
	boolean threadStop;

	/**
	 * When true, the next fall step spawns the next piece instead of dropping the current one.
	 */
	boolean timingFlag;

	boolean debugFlag;

	/**
	 * Filled by setScrollEdge and read by getSizeDifference.
	 */
	JScrollPane scrollEdge;
	Dimension edgeMargin;

	public STTPanel(STTFrame frm){
		frame = frm;

		f_goleft = false;
		f_goright = false;
		f_godown = false;
		f_turnleft = false;
		f_turnright = false;
		f_landdown = false;

		n_goleft = false;
		n_goright = false;
		n_godown = false;
		n_turnleft = false;
		n_turnright = false;
		n_landdown = false;

		// Runs first because it creates field, which tetro is built from; its setButtonRect call
		// runs while general is still null.
		setFieldSize(C_BLOCK_DEF,C_WIDTH_DEF,C_HEIGHT_DEF);
		general = new STTGeneral(frame);
		images = new STTImage();
		tetro = new STTTetromino(field);
		sounds = new STTSound();

		// Default timing is a single entry of five ticks at 200 ms, so one fall step per second
		// while that entry is in use.
		setThreadTimer(new int[]{5},C_UNIT_DEF);
		prepareStartStage();

		setButtonRect();
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		addComponentListener(this);

		setDebug(false);
	}
	/*
	 * フィールドサイズ設定
	 */
	public void setFieldSize(int block,int w,int h){
		//サイズ設定
		squa = block;
		// Rounds down for odd sizes: 30 gives 15 and 25 gives 12.
		squa_half = squa >> 1;
		s_width = w;
		s_height = h;

		// The preferred size and the button layout both depend on squa and the cell counts, so
		// they are rebuilt on every size change.
		setPreferredPanelSize();
		setButtonRect();

		//フィールドを作成
		field = new int[s_height][s_width];
		formatField();
	}
	/*
	 * ステージライン設定
	 */
	public void setStageLine(int stage,int[] line){
		general.setStageLine(stage,line);
	}
	/*
	 * メッセージ設定
	 */
	public void setMessage(boolean msgF){
		general.setMessage(msgF);
		// Turning the message button on or off changes the button spacing.
		setButtonRect();
	}
	/*
	 * 画像設定
	 */
	public void setImages(Image[] baseImages,Image premiumImage,boolean premiumError){
		images.setImages(baseImages,premiumImage,premiumError);
		// Menus are enabled only when the images loaded without error.
		frame.enableMenuByImageError(!images.checkError());
	}
	/*
	 * アルファ範囲設定
	 */
	public void setBlockAlpha(int alpha){
		images.setBlockAlpha(alpha);
		repaint();
	}
	/*
	 * サウンド設定
	 */
	public void setSound(boolean f,AudioClip[] audio){
		sounds.setSound(f,audio);
	}
	/*
	 * スレッド時間設定
	 */
	public void setThreadTimer(int[] times,int unit){
		timer_max = times;
		unittime = unit;
	}
	/*
	 * デバッグフラグ設定
	 */
	public void setDebug(boolean f){
		debugFlag = f;
		repaint();
	}
	/*
	 * 設定で参照する単位時間
	 */
	public int getTabDataUnitTime(){
		return unittime;
	}
	/*
	 * 設定で参照するライン数・落下時間
	 */
	public int[][] getTabDataLineSpeed(){
		int[][] ret = general.getTabDataLineSpeed();
		// Row 1 is replaced with this panel's per-stage fall tick counts.
		ret[1] = timer_max;
		return ret;
	}
	/*
	 * 設定で参照するブロックサイズ
	 */
	public int[] getTabDataBlock(){
		int[] ret = {squa,s_width,s_height};
		return ret;
	}
	/*
	 * 設定で参照するサウンドフラグ
	 */
	public boolean getTabDataSound(){
		return sounds.getTabDataSound();
	}
	/*
	 * 一時停止
	 */
	public void pauseIfRuning(){
		// Has an effect only on a running game; in every other state nothing changes.
		if(mode_main==PLAY && mode_sub==RUN){
			stopThread();
			mode_sub=REST;
			repaint();
		}
	}
	/*
	 * ステージファイナライズ
	 */
	public void finalizeReach(){
		general.finalizeReach();
	}
	/*
	 * ステージ後始末
	 */
	public void formatReach(){
		general.formatReach();
	}
	/*
	 * ステージを選択
	 */
	public void appointStage(int stage){
		general.advancePlayStage(stage);
		general.formatView();
	}
	/*
	 * スタートステージ準備
	 */
	public void prepareStartStage(){
		// Clears the active piece and sets timingFlag so the first fall step spawns a piece; after
		// an image error the info screen is shown so the error text appears.
		tetro.forcedDeleteTetra();
		timingFlag = true;
		timer = 0;
		mode_main = PLAY;
		mode_sub = START;
		if(images.checkError()) mode_main = INFO_AND_MAX;
		repaint();
	}
	/*
	 * 最終ステージにデバッグ用に進む
	 */
	public void debugLastStage(){
		selectStageAll(general.stageMax - 1);
	}
	/*
	 * デバッグ用に消す
	 */
	public void debugErase(){
		// The debug helpers act only during a running game, so a stray key in other states does
		// nothing.
		if(mode_main==PLAY && mode_sub==RUN){
			formatField();
			repaint();
		}
	}
	/*
	 * ライン消化
	 */
	public void debugIncrease(){
		if(mode_main==PLAY && mode_sub==RUN){
			general.advancePlayLine(general.leftLineNow[1]-1);
			repaint();
		}
	}
	/*
	 * 次のテトロミノタイプを書き換え
	 */
	public void debugChangeNext(){
		if(mode_main==PLAY && mode_sub==RUN){
			tetro.changeNextType();
			repaint();
		}
	}
	/*
	 * ボタン矩形設定
	 */
	private void setButtonRect(){
		// Defaults (squa 30, 10x15 cells) give a first button at x 30, y 465, 60 wide and 15 high;
		// the step is 90, or 75 when the message button is shown.
		Rectangle tmpRec = new Rectangle(s_width * squa_half - squa * 4,squa * s_height + squa_half,squa*2,squa_half);
		int transDist;
		// general is null when this runs from the constructor through setFieldSize, so the check
		// is needed there.
		if(general!=null && general.checkMessage()){
			transDist = squa*3-squa_half;
		}else{
			transDist = squa*3;
		}
		button_rect = new Rectangle[3];
		// After three translations tmpRec sits one step past the third button, which is where the
		// message button goes: x 300 without messages, 255 with them at defaults.
		for(int r=0;r<3;r++){
			button_rect[r] = new Rectangle(tmpRec);
			tmpRec.translate(transDist,0);
		}
		// The message button is one and a half blocks wide, narrower than the two-block mode
		// buttons.
		messageButtonRect = new Rectangle(tmpRec.x,tmpRec.y,squa+squa_half,tmpRec.height);
	}
	/*
	 * フィールド後始末
	 */
	private void formatField(){
		for(int i=0;i<s_height;i++){
			for(int j=0;j<s_width;j++){
				field[i][j] = STTTetromino.NO_TETRA;
			}
		}
	}
	/*
	 *キャンバスの横幅を計算で出す
	 */
	public static int getPuzzleWidth(int b,int w){
		// Field width plus a gauge column and margins: 30*(10+2.5) gives 375.
		return (int)(b*(w+2.5));
	}
	/*
	 *キャンバスの縦幅を計算で出す
	 */
	public static int getPuzzleHeight(int b,int h){
		// Field height plus the header band, button row and margins: 30*(15+5.5) gives 615.
		return (int)(b*(h+5.5));
	}
	/*
	 * 任意のステージ選択
	 */
	public boolean selectStageAll(int num){
		// Refuses after an image error or when num is outside 0 to stageMax-1.
		if(images.checkError()) return false;
		if(num >= general.stageMax || num < 0) return false;
		return goSelectedStage(num);
	}
	/*
	 * ステージ選択
	 */
	private boolean goSelectedStage(int num){
		// Stops the timer and resets to the start state before general moves to the chosen stage.
		forcedStageChangeFirstHalf();
		general.advancePlayStage(num);
		repaint();
		return true;
	}
	public String getSaveDataReachedStage(){
		// Saving while on a clear screen first moves on to the next stage, so the saved values
		// include that clear.
		goNextStageToSave();
		return String.valueOf(general.reachedStage);
	}
	public String getSaveDataReachedLeftLine(){
		goNextStageToSave();
		return String.valueOf(general.reachedLeftLine);
	}
	private void goNextStageToSave(){
		// Does the same as a click on the CLEAR or CONGRA screen.
		if(mode_sub==CLEAR || mode_sub==CONGRA){
			mode_sub = START;
			general.advancePlayStage(STTGeneral.STAGE_NEXT);
			repaint();
		}
	}
	/*
	 * セーブデータ設定
	 */
	public boolean setSaveData(String sReachedStage,String sReachedLeftLine,String sStageNow){
		if(images.checkError()) return false;
		int iReachedStage;
		int iReachedLeftLine;
		int iStageNow;
		// Any string that is not an integer returns false before any state changes.
		try{
			iReachedStage = Integer.parseInt(sReachedStage);
			iReachedLeftLine = Integer.parseInt(sReachedLeftLine);
			iStageNow = Integer.parseInt(sStageNow);
		}catch(NumberFormatException e){
			return false;
		}
		// Applied only when general accepts the whole triple; the reset comes first so the running
		// thread stops before the stage changes.
		if(general.checkSaveDataGeneral(iReachedStage,iReachedLeftLine,iStageNow)){
			forcedStageChangeFirstHalf();
			general.setSaveDataGeneral(iReachedStage,iReachedLeftLine,iStageNow);
			repaint();
			return true;
		}else{
			return false;
		}
	}
	/*
	 * ステージ変更の前半
	 */
	private void forcedStageChangeFirstHalf(){
		// Only raises the flag; a sleeping thread exits at its check after it next wakes.
		stopThread();
		tetro.forcedDeleteTetra();
		timingFlag = true;
		timer = 0;
		mode_main = PLAY;
		mode_sub = START;
	}
	/*
	 * 描画
	 */
	@Override
	public void paintComponent(Graphics g){
		// All fonts scale with the block size, so text keeps its place when squa changes.
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		Font oldFont = g2.getFont();
		Font smallFont = new Font(oldFont.getName(),Font.BOLD,squa_half);
		Font normalFont = new Font(oldFont.getName(),Font.BOLD|Font.ITALIC,squa);
		Font largeFont = new Font(oldFont.getName(),Font.BOLD|Font.ITALIC,squa+squa_half);
		if(mode_main != INFO_AND_MAX){
			// Top of the header band, three and a half blocks above the field.
			int tmpY = by - squa * 3 - squa_half;
			//stage
			g2.setColor(Color.white);
			g2.setFont(normalFont);
			g2.drawString("stage:",bx,tmpY+squa);
			g2.setColor(Color.orange);
			g2.drawString(general.getStageStrData(mode_main),bx+(squa_half*s_width >> 1)-squa_half*5,tmpY+squa*2);
			//view
			g2.drawImage(images.getBackImage(general.getStageNum(mode_main)),bx,by,squa*s_width,squa*s_height,this);
			AlphaComposite comp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,general.getAlpha(mode_main));
			g2.setComposite(comp);
			g2.drawImage(images.getFrontImage(general.getStageNum(mode_main)),bx,by,squa*s_width,squa*s_height,this);
			// Puts the composite back to fully opaque so later drawing is not faded.
			comp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1.0f);
			g2.setComposite(comp);
			//edge
			g2.setColor(Color.white);
			// The border sits one pixel outside the field on every side.
			g2.drawRect(bx-1,by-1,squa*s_width+1,squa*s_height+1);
			//line
			g2.setColor(Color.white);
			// White outlines for the line-count panel and for the tall gauge column right of the
			// field.
			g2.fillRoundRect(bx+(s_width+5)*squa_half,tmpY,(s_width-2)*squa_half,squa*3,squa_half,squa_half);
			g2.fillRoundRect(bx+s_width*squa+squa_half,tmpY,squa*1,squa*(s_height+4)+squa_half,squa_half,squa_half);
			g2.setColor(Color.darkGray);
			g2.fillRoundRect(bx+(s_width+5)*squa_half+1,tmpY+1,(s_width-2)*squa_half-2,squa*3-2,squa_half,squa_half);
			g2.setColor(Color.pink);
			g2.fillRoundRect(bx+s_width*squa+squa_half+1,tmpY+1,squa*1-2,squa*(s_height+4)+squa_half-2,squa_half,squa_half);
			g2.setColor(Color.darkGray);
			// Fills the gauge pink and then draws a dark bar from the top; getLineRateLength
			// scales the full inner height to the bar length.
			g2.fillRoundRect(bx+s_width*squa+squa_half+1,tmpY+1,squa*1-2,general.getLineRateLength(squa*(s_height+4)+squa_half-2,mode_main),squa_half,squa_half);
			//line:
			g2.setFont(normalFont);
			g2.setColor(Color.white);
			g2.drawString("line:",bx+(s_width+6)*squa_half,by-squa*2);
			//left / clear
			g2.setColor(Color.orange);
			g2.drawString(general.getLineStrData(mode_main),bx+((s_width*3>>1)+1)*squa_half,by-squa);
			if(mode_main==PLAY){
				//next frame
				g2.setColor(Color.black);
				// Next-piece box to the left of the line panel in the header band.
				g2.fillRect(bx+(s_width-4)*squa_half,tmpY,squa*4,squa*3-3);
				g2.setColor(Color.white);
				g2.drawRect(bx+(s_width-4)*squa_half,tmpY,squa*4,squa*3-3);
				//next
				if(mode_sub != REST){
					Dimension[] dim = tetro.getNextType();
					for(int i=0;i<4;i++){
						// dim holds the four cell offsets in blocks; getNextViewX and getNextViewY
						// shift the shape in half blocks to centre it in the box.
						g2.drawImage(images.blockImages[tetro.getNextColor()],bx+s_width*squa_half+tetro.getNextViewX()*squa_half+dim[i].width*squa,tmpY+tetro.getNextViewY()*squa_half+dim[i].height*squa,squa,squa,this);
					}
				}
				//falling block and field
				if(mode_sub==RUN || mode_sub==OVER){
					//block
					if(tetro.getNowColor()<STTTetromino.NO_TETRA){
						// Drawn only when the active colour is below NO_TETRA, that is when a
						// piece exists; its cells are offsets from getPosX and getPosY in whole
						// blocks.
						Dimension[] dim = tetro.getNowType();
						for(int i=0;i<4;i++){
							g2.drawImage(images.blockImages[tetro.getNowColor()],bx+squa*tetro.getPosX() +dim[i].width*squa,by+squa*tetro.getPosY() +dim[i].height*squa,squa,squa,this);
						}
					}
					//field
					for(int i=0;i<s_height;i++){
						for(int j=0;j<s_width;j++){
							if(field[i][j]<STTTetromino.NO_TETRA) g2.drawImage(images.blockImages[field[i][j]],bx+j*squa,by+i*squa,squa,squa,this);
						}
					}
				}
				//clear,over,rest,start
				if(mode_sub!=RUN){
					// Each overlay is moved left by a number of half blocks that grows with its
					// text length, so that it sits near the field centre.
					g2.setColor(Color.yellow);
					g2.setFont(largeFont);
					if(mode_sub==START){
						g2.drawString("stage"+general.getStageStrData(mode_main),bx+(s_width-6)*squa_half,by+s_height*squa_half);
						g2.setFont(normalFont);
						g2.drawString("click start",bx+(s_width-5)*squa_half,by+s_height*squa_half+squa*2);
					}else if(mode_sub==OVER){
						g2.drawString("game over",bx+(s_width-7)*squa_half,by+s_height*squa_half);
						g2.setFont(normalFont);
						g2.drawString("click restart",bx+(s_width-6)*squa_half,by+s_height*squa_half+squa*2);
						g2.drawString("CTRL+click continue",bx+(s_width-10)*squa_half,by+s_height*squa_half+squa*3);
					}else if(mode_sub==REST){
						g2.drawString("resting",bx+(s_width-4)*squa_half,by+s_height*squa_half);
						g2.setFont(normalFont);
						g2.drawString("push SPACE key",bx+(s_width-8)*squa_half,by+s_height*squa_half+squa*2);
					}else if(mode_sub==CLEAR){
						g2.drawString("clear",bx+(s_width-4)*squa_half,by+s_height*squa_half);
						g2.setFont(normalFont);
						g2.drawString("click next stage",bx+(s_width-8)*squa_half,by+s_height*squa_half+squa*2);
					}else if(mode_sub==CONGRA){
						g2.drawString("all clear",bx+(s_width-6)*squa_half,by+s_height*squa_half);
						g2.setFont(normalFont);
						g2.drawString("click restart",bx+(s_width-6)*squa_half,by+s_height*squa_half+squa*2);
					}
				}
			}else{
				g2.setFont(normalFont);
				g2.setColor(Color.yellow);
				// The view screen shows a title in place of the next box.
				g2.drawString("Picture",bx+(s_width-4)*squa_half,by-squa*2);
				g2.drawString("Memory",bx+(s_width-3)*squa_half,by-squa*1);
			}
			//debug
			if(debugFlag){
				g2.setFont(smallFont);
				g2.setColor(Color.yellow);
				g2.drawString("DebugMode",bx+squa_half,by+squa_half*2);
			}
		}else{
			//information
			int px = bx + (squa_half * (s_width - 10));
			int py = by - (squa * 4) + (squa_half * (s_height - 15));
			g2.setFont(normalFont);
			g2.setColor(Color.magenta);
			if(!images.checkError()){
				g2.drawString("・鑑賞モード",px,py+squa_half*5);
				g2.drawString("・プレイモード",px,py+squa_half*19);
				g2.drawString("・操作説明",px,py+squa_half*33);
				g2.setFont(smallFont);
				g2.setColor(Color.black);
				// pos counts half-block rows below py.
				int pos = 7;
				g2.drawString("今までに見た画像を閲覧できます",px+squa,py+squa_half*pos);
				pos++;
				g2.drawString("下の「VIEW」ボタンを押してください",px+squa,py+squa_half*pos);
				pos+=2;
				g2.drawString("「←、４」で前ステージ、「→、６」で次",px+squa,py+squa_half*pos);
				pos++;
				g2.drawString("「↓、２」でライン減、「↑、８」で増",px+squa,py+squa_half*pos);
				pos++;
				g2.drawString("「＋SHIFT」で5本まとめてライン増減",px+squa,py+squa_half*pos);
				pos+=2;
				if(images.checkPremium()){
					if(general.checkMessage()){
						g2.drawString("未クリアーの画像は見られません",px+squa,py+squa_half*pos);
						pos++;
						g2.drawString("全クリアーでおまけ画像を見られます",px+squa,py+squa_half*pos);
						pos++;
						g2.drawString("右下「MSG」ボタンでメッセージ表示",px+squa,py+squa_half*pos);
						pos+=5;
					}else{
						g2.drawString("未クリアーの画像は見られません",px+squa,py+squa_half*pos);
						pos++;
						g2.drawString("全クリアーでおまけ画像を見られます",px+squa,py+squa_half*pos);
						pos+=6;
					}
				}else if(general.checkMessage()){
					g2.drawString("未クリアーの画像は見られません",px+squa,py+squa_half*pos);
					pos++;
					g2.drawString("右下「MSG」ボタンでメッセージ表示",px+squa,py+squa_half*pos);
					pos+=6;
				}else{
					g2.drawString("未クリアーの画像は見られません",px+squa,py+squa_half*pos);
					pos+=7;
				}
				// Every branch above leaves pos at 21, two rows below the play heading drawn at
				// row 19.
				g2.drawString("テトリスをプレイします",px+squa,py+squa_half*pos);
				pos++;
				g2.drawString("下の「PLAY」ボタンを押してください",px+squa,py+squa_half*pos);
				pos+=2;
				g2.drawString("「←、４」で左移動、「→、６」で右移動",px+squa,py+squa_half*pos);
				pos++;
				g2.drawString("「↓、２」で下移動、「↑、８」で最大落下",px+squa,py+squa_half*pos);
				pos++;
				g2.drawString("「Ｚ、７」で左回転、「Ｘ、９」で右回転",px+squa,py+squa_half*pos);
				pos++;
				g2.drawString("ラインをまとめて消すと＋αあり",px+squa,py+squa_half*pos);
				pos+=2;
				g2.drawString("「SPACE」で一時停止、再開",px+squa,py+squa_half*pos);
				pos+=6;
				// pos has reached 35 here, two rows below the controls heading at row 33.
				g2.drawString("この文章です",px+squa,py+squa_half*pos);
				pos++;
				g2.drawString("下の「INFO」ボタンを押してください",px+squa,py+squa_half*pos);
				pos+=2;
			}else{
				g2.drawString("・エラー発生",px,py+squa_half*5);
				g2.setFont(smallFont);
				g2.setColor(Color.black);
				int pos = 7;
				g2.drawString("以下の理由が考えられます",px+squa,py+squa_half*pos);
				pos+=3;
				g2.drawString("画像ファイルについて……",px+squa,py+squa_half*pos);
				pos+=2;
				g2.drawString("　・大きさの違う画像が混じっている",px+squa,py+squa_half*pos);
				pos+=2;
				g2.drawString("　・場所や名前の指定が間違っている",px+squa,py+squa_half*pos);
				pos+=2;
				g2.drawString("　・ファイルが足りない、存在しない",px+squa,py+squa_half*pos);
				pos+=2;
				g2.drawString("　・その他",px+squa,py+squa_half*pos);
				pos+=3;
				g2.drawString("確認して、やり直してください",px+squa,py+squa_half*pos);
				pos+=0;
			}
			g2.drawString("by",px+squa_half*11,py+squa_half*3);
			g2.drawString("「SeeThroughTetrominon」version 1.4",px+squa*1,py+squa_half*2);
			g2.setColor(Color.red);
			g2.drawString("サンプル制作室",px+squa_half*13,py+squa_half*3);
			g2.setColor(Color.blue);
			g2.drawString("　SeeThroughTetrominon",px+squa*1,py+squa_half*2);
		}
		//button
		g2.setFont(smallFont);
		// The button whose index equals mode_main is drawn orange with white text; the others are
		// dark with gray text.
		for(int i=0;i<3;i++){
			if(mode_main == i){
				g2.setColor(Color.orange);
				g2.fillRoundRect(bx+button_rect[i].x,by+button_rect[i].y,button_rect[i].width,button_rect[i].height,button_rect[i].height,button_rect[i].height);
				g2.setColor(Color.white);
			}else{
				g2.setColor(Color.darkGray);
				g2.fillRoundRect(bx+button_rect[i].x,by+button_rect[i].y,button_rect[i].width,button_rect[i].height,button_rect[i].height,button_rect[i].height);
				g2.setColor(Color.gray);
			}
			// Text starts one button height in from the left edge, with its baseline one pixel
			// above the bottom.
			g2.drawString(button_str[i],bx+button_rect[i].x+button_rect[i].height,by+button_rect[i].y+button_rect[i].height-1);
			g2.setColor(Color.white);
			g2.drawRoundRect(bx+button_rect[i].x,by+button_rect[i].y,button_rect[i].width,button_rect[i].height,button_rect[i].height,button_rect[i].height);
		}
		//message button
		if(general.checkMessage()){
			// Red when reachedStage is STAGE_FIRST, the same test that makes the button clickable
			// in mouseMoved and mouseClicked; light gray otherwise.
			if(general.reachedStage != STTGeneral.STAGE_FIRST) g2.setColor(Color.lightGray);
			else g2.setColor(Color.red);
			g2.fillRoundRect(bx+messageButtonRect.x,by+messageButtonRect.y,messageButtonRect.width,messageButtonRect.height,messageButtonRect.height,messageButtonRect.height);
			g2.setColor(Color.white);
			g2.drawString(messageButtonStr,bx+messageButtonRect.x+(messageButtonRect.height>>1),by+messageButtonRect.y+messageButtonRect.height-1);
			g2.drawRoundRect(bx+messageButtonRect.x,by+messageButtonRect.y,messageButtonRect.width,messageButtonRect.height,messageButtonRect.height,messageButtonRect.height);
		}
	}
	/*
	 * キー処理
	 */
	@Override
	public void keyPressed(KeyEvent e){
		// All input is ignored after an image error.
		if(images.checkError()) return;
		//play
		if(mode_main==PLAY && mode_sub==RUN){
			// Each move is made once at once and sets both flags; run's first tick only clears the
			// n_ flag, so the auto-repeat starts on the second tick.
			switch(e.getKeyCode()){
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_NUMPAD4:
				if(tetro.goLeft(field)) sounds.playSE(STTSound.SE_MOVE);
				f_goleft = true;
				n_goleft = true;
				break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_NUMPAD6:
				if(tetro.goRight(field)) sounds.playSE(STTSound.SE_MOVE);
				f_goright = true;
				n_goright = true;
				break;
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_NUMPAD2:
				if(tetro.goDown(field)) sounds.playSE(STTSound.SE_MOVE);
				f_godown = true;
				n_godown = true;
				break;
			case KeyEvent.VK_Z:
			case KeyEvent.VK_NUMPAD7:
				if(tetro.turnLeft(field)) sounds.playSE(STTSound.SE_TURN);
				f_turnleft = true;
				n_turnleft = true;
				break;
			case KeyEvent.VK_X:
			case KeyEvent.VK_NUMPAD9:
				if(tetro.turnRight(field)) sounds.playSE(STTSound.SE_TURN);
				f_turnright = true;
				n_turnright = true;
				break;
			case KeyEvent.VK_UP:
			case KeyEvent.VK_NUMPAD8:
				if(tetro.landDown(field)) sounds.playSE(STTSound.SE_MOVE);
				f_landdown = true;
				n_landdown = true;
				break;
			}
		}
	}
	@Override
	public void keyReleased(KeyEvent e){
		// Held flags are cleared in any play sub-state, so a key released while paused does not
		// stay held.
		if(images.checkError()) return;
		//play
		if(mode_main==PLAY){
			switch(e.getKeyCode()){
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_NUMPAD4:
				f_goleft = false;
				break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_NUMPAD6:
				f_goright = false;
				break;
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_NUMPAD2:
				f_godown = false;
				break;
			case KeyEvent.VK_Z:
			case KeyEvent.VK_NUMPAD7:
				f_turnleft = false;
				break;
			case KeyEvent.VK_X:
			case KeyEvent.VK_NUMPAD9:
				f_turnright = false;
				break;
			case KeyEvent.VK_UP:
			case KeyEvent.VK_NUMPAD8:
				f_landdown = false;
				break;
			// Space acts on release and toggles pause; resuming starts a new timer thread.
			case KeyEvent.VK_SPACE:
				//stop or restart
				if(mode_sub==RUN){
					mode_sub=REST;
					stopThread();
					repaint();
				}else if(mode_sub==REST){
					mode_sub=RUN;
					startThread();
				}
				break;
			}
		//view
		}else if(mode_main==VIEW){
			// The view screen acts on release: left and right change stage, down and up change the
			// line count, and Shift makes the step five; the sound plays only when general reports
			// a change.
			switch(e.getKeyCode()){
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_NUMPAD4:
				if(general.changeViewStage(-1,images.checkPremium())) sounds.playSE(STTSound.SE_TURN);
				repaint();
				break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_NUMPAD6:
				if(general.changeViewStage(1,images.checkPremium())) sounds.playSE(STTSound.SE_TURN);
				repaint();
				break;
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_NUMPAD2:
				if(e.isShiftDown()){
					if(general.changeViewLine(-5)) sounds.playSE(STTSound.SE_MOVE);
				}else{
					if(general.changeViewLine(-1)) sounds.playSE(STTSound.SE_MOVE);
				}
				repaint();
				break;
			case KeyEvent.VK_UP:
			case KeyEvent.VK_NUMPAD8:
				if(e.isShiftDown()){
					if(general.changeViewLine(5)) sounds.playSE(STTSound.SE_MOVE);
				}else{
					if(general.changeViewLine(1)) sounds.playSE(STTSound.SE_MOVE);
				}
				repaint();
				break;
			}
		}
		//debug
		if(debugFlag){
			// Debug keys are checked after the mode handling, in every mode.
			switch(e.getKeyCode()){
			case KeyEvent.VK_C:
				debugChangeNext();
				break;
			case KeyEvent.VK_E:
				debugErase();
				break;
			case KeyEvent.VK_I:
				debugIncrease();
				break;
			case KeyEvent.VK_L:
				debugLastStage();
				break;
			}
		}
	}
	@Override
	public void keyTyped(KeyEvent e){
	}
	/*
	 * マウスイベント
	 */
	@Override
	public void mousePressed(MouseEvent e){ 
	}
	@Override
	public void mouseDragged(MouseEvent e){
	}
	@Override
	public void mouseReleased(MouseEvent e){
	}
	@Override
	public void mouseMoved(MouseEvent e){
		if(images.checkError()) return;
		// Rectangles are relative to bx, by, so the pointer is shifted before testing.
		int x = e.getX();
		int y = e.getY();
		for(int i=0;i<3;i++){
			if(button_rect[i].contains(x-bx,y-by)){
				setCursor(new Cursor(Cursor.HAND_CURSOR));
				return;
			}
		}
		// The hand cursor is shown only when the message button would respond to a click.
		if(messageButtonRect.contains(x-bx,y-by)){
			if(general.reachedStage==STTGeneral.STAGE_FIRST && general.checkMessage()){
				setCursor(new Cursor(Cursor.HAND_CURSOR));
				return;
			}
		}
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	@Override
	public void mouseEntered(MouseEvent e){
	}
	@Override
	public void mouseExited(MouseEvent e){
	}
	@Override
	public void mouseClicked(MouseEvent e){
		if(images.checkError()) return;
		// Takes the keyboard focus so key events reach this panel after a click.
		requestFocus();
		int x = e.getX();
		int y = e.getY();
		//mode change
		for(int i=0;i<3;i++){
			if(button_rect[i].contains(x-bx,y-by)){
				// A click on the active mode's button does nothing, but it still stops the click
				// from reaching the play handling below.
				if(mode_main != i){
					pauseIfRuning();
					sounds.playSE(STTSound.SE_BUTTON);
					mode_main = i;
					repaint();
				}
				return;
			}
		}
		//message button
		if(messageButtonRect.contains(x-bx,y-by)){
			// When the button is not active, the click falls through to the play-state handling.
			if(general.reachedStage==STTGeneral.STAGE_FIRST && general.checkMessage()){
				pauseIfRuning();
				sounds.playSE(STTSound.SE_BUTTON);
				frame.showMessage();
				return;
			}
		}
		//start
		if(mode_main==PLAY){
			// START empties the field and starts the timer; CLEAR and CONGRA go to the next stage;
			// OVER restarts the same stage with Ctrl held and the first stage without it.
			if(mode_sub==START){
				formatField();
				mode_sub = RUN;
				startThread();
			//clear,over,congra
			}else if(mode_sub==CLEAR || mode_sub==CONGRA){
				mode_sub = START;
				general.advancePlayStage(STTGeneral.STAGE_NEXT);
				repaint();
			}else if(mode_sub==OVER){
				mode_sub = START;
				if(e.isControlDown()) general.advancePlayStage(STTGeneral.STAGE_SAME);
				else general.advancePlayStage(STTGeneral.STAGE_FIRST);
				repaint();
			}
		}
	}
	private void startThread(){
		// The flag is reset before the new thread is stored and started, so the new thread does
		// not stop at once.
		threadStop = false;
		timerThread = new Thread(this);
		timerThread.start();
	}
	private void stopThread(){
		// Only sets the flag; run checks it after its sleep.
		threadStop = true;
	}
	/*
	 * スレッド
	 */
	@Override
	public void run(){
		while(true){
			try{
				// One tick; an interrupt just ends the sleep early.
				Thread.sleep(unittime);
			}catch(InterruptedException e){}

			// Repeats each held action once per tick, except on the first tick after its press.
			if(f_goleft){
				if(!n_goleft){
					if(tetro.goLeft(field)) sounds.playSE(STTSound.SE_MOVE);
				}else{
					n_goleft = false;
				}
			}
			if(f_goright){
				if(!n_goright){
					if(tetro.goRight(field)) sounds.playSE(STTSound.SE_MOVE);
				}else{
					n_goright = false;
				}
			}
			if(f_godown){
				if(!n_godown){
					if(tetro.goDown(field)) sounds.playSE(STTSound.SE_MOVE);
				}else{
					n_godown = false;
				}
			}
			if(f_turnleft){
				if(!n_turnleft){
					if(tetro.turnLeft(field)) sounds.playSE(STTSound.SE_TURN);
				}else{
					n_turnleft = false;
				}
			}
			if(f_turnright){
				if(!n_turnright){
					if(tetro.turnRight(field)) sounds.playSE(STTSound.SE_TURN);
				}else{
					n_turnright = false;
				}
			}
			if(f_landdown){
				if(!n_landdown){
					if(tetro.landDown(field)) sounds.playSE(STTSound.SE_MOVE);
				}else{
					n_landdown = false;
				}
			}
			// A thread that is no longer timerThread also exits, so after a quick pause and resume
			// only the newest one goes on ticking.
			if(threadStop || timerThread != Thread.currentThread()) break;

			// For example, an entry of 5 with 200 ms ticks makes a fall step every 1000 ms.
			timer += 1;
			if(timer >= timer_max[general.stageNow[mode_main]]){
				timer = 0;
				// The first fall step after a start, clear or game over spawns a piece.
				if(timingFlag){
					timingFlag = false;
					sounds.playSE(STTSound.SE_LAND);
					//next type
					tetro.goNextType(field);
				}else if(tetro.fallDown(field)){
					// fallDown returning true means the piece has landed, so the row check
					// follows.
					sounds.playSE(STTSound.SE_LAND);
					//erase line
					int all = 0;
					int mix = 0;
					boolean f;
					boolean[] f_mix = new boolean[s_height];
					// Scans from the bottom; a row is counted in mix when it is partly filled and
					// in all when it is full, and the first fully empty row ends the scan, so rows
					// above it are never examined.
					for(int i=s_height-1;i>=0;i--){
						//行が全部埋まっているか全部空いているかを判定
						if(field[i][0]<STTTetromino.NO_TETRA) f = true;
						else f = false;
						f_mix[i] = true;
						for(int j=1;j<s_width;j++){
							if(field[i][j]<STTTetromino.NO_TETRA){
								if(!f){
									f_mix[i] = false;
									break;
								}
							}else{
								if(f){
									f_mix[i] = false;
									break;
								}
							}
						}
						// f_mix[i] true means every cell in the row matched the first cell, so the
						// row is either full or empty.
						if(!f_mix[i]){
							mix += 1;
						}else if(!f){
							break;
						}else{
							all += 1;
						}
					}
					//消えるラインがある場合
					if(all>0){
						//消えるラインの数だけ残りの行を下に落とす
						int num = 0;
						// Example with 15 rows: row 14 full, 13 partly filled, 12 full, 11 empty
						// gives all 2 and mix 1; row 14 adds one to num, row 13 moves down one to
						// row 14, and row 12 adds a second.
						for(int i=s_height-1;i>s_height-1-mix-all;i--){
							if(!f_mix[i]){
								//消えない行はnum行分落とす
								if(num>0){
									for(int j=0;j<s_width;j++){
										field[i+num][j] = field[i][j];
									}
								}
							}else{
								//消える行はnumに加える
								num += 1;
							}
						}
						//落とした後に上に残った行を空にする
						for(int i=s_height-1-mix;i>s_height-1-mix-all;i--){
							// The scanned area now holds its mix rows at the bottom, and the all
							// rows above them are emptied; in the example rows 13 and 12 become
							// empty.
							for(int j=0;j<s_width;j++){
								field[i][j] = STTTetromino.NO_TETRA;
							}
						}
						sounds.playSE(STTSound.SE_LINE);
						// Clearing n rows counts as 2n-1 lines: 1 gives 1, 2 give 3, 3 give 5 and
						// 4 give 7.
						all += all-1;
						//clear
						if(general.advancePlayLine(all)){
							// advancePlayLine returning true means the stage is cleared; the last
							// stage leads to CONGRA, any other to CLEAR, and break ends the
							// thread.
							timingFlag = true;
							if(general.stageNow[mode_main]>=general.stageMax-1){
								sounds.playSE(STTSound.SE_ALLCLEAR);
								mode_sub = CONGRA;
							}else{
								sounds.playSE(STTSound.SE_CLEAR);
								mode_sub = CLEAR;
							}
							repaint();
							break;
						}else if(timingFlag){
							continue;
						}
					}
					//next type
					if (tetro.goNextType(field)) {
						// goNextType returning true is treated as game over, and break ends the
						// thread.
						timingFlag = true;
						//game over
						sounds.playSE(STTSound.SE_OVER);
						mode_sub = OVER;
						repaint();
						break;
					}
				}
			}
			// Repaints every tick, so held-key moves show even between fall steps.
			repaint();
		}
	}
	/*
	 * コンポーネントイベント
	 */
	@Override
	public void componentHidden(ComponentEvent e){
	}
	@Override
	public void componentMoved(ComponentEvent e){
	}
	@Override
	public void componentResized(ComponentEvent e){
		// Centres the content again for the new panel size.
		setPaintBasePoint();
	}
	@Override
	public void componentShown(ComponentEvent e){
	}
	private void setPreferredPanelSize(){
		int preferredWidth = getPuzzleWidth(squa,s_width);
		int preferredHeight = getPuzzleHeight(squa,s_height);
		setPreferredSize(new Dimension(preferredWidth,preferredHeight));
		setPaintBasePoint();
	}
	private void setPaintBasePoint(){
		Dimension d = getPreferredSize();
		// Content is centred once the panel is larger than its preferred size: a width of 475
		// against 375 gives bx = 15 + 50 = 65 at defaults.
		if(getWidth() <= d.width) bx = squa_half;
		else bx = squa_half + (getWidth() - d.width >> 1);
		if(getHeight() <= d.height) by = squa * 4;
		else by = squa * 4 + (getHeight() - d.height >> 1);
		repaint();
	}
	public Dimension getSizeDifference(){
		// A negative result means the panel or the scroll view is smaller than the preferred size;
		// setScrollEdge must have been called first.
		int w = Math.min(getWidth(),scrollEdge.getWidth() - edgeMargin.width) - getPreferredSize().width;
		int h = Math.min(getHeight(),scrollEdge.getHeight() - edgeMargin.height) - getPreferredSize().height;
		return new Dimension(w,h);
	}
	public void setScrollEdge(JScrollPane scroll){
		scrollEdge = scroll;
		// The gap between the scroll pane and the panel, with 3 by 3 used when either gap is zero.
		edgeMargin = new Dimension(scrollEdge.getWidth() - getWidth(),scrollEdge.getHeight() - getHeight());
		if(edgeMargin.width==0 || edgeMargin.height==0) edgeMargin = new Dimension(3,3);
	}
}
