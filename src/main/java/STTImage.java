/*
 * Keeps the stage images and builds the translucent block tiles. setImages stores the base and
 * premium images and sets the error flag if any of these hold: the premium load was reported
 * failed, the base array is missing, an image has not finished loading, or a base image differs in
 * size from the first one. getFrontImage and getBackImage map a stage number to an image, sending
 * negative stages to the premium image or the last base image. setBlockAlpha fills blockImages,
 * whose entries start out null.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/*
 * ステージ画像とブロック画像
 */
public class STTImage{
	//ブロックの色(テトロミノの種類順)
	static final Color[] BLOCK_COLOR = {Color.cyan,Color.magenta,Color.yellow,Color.red,Color.green,Color.orange,Color.blue};
	//ブロック透明度ごとの不透明度
	static final float[] BLOCK_ALPHA = {0.25f,0.5f,0.75f,1.0f};
	static final int BLOCK_SIZE = 30;

	Image[] baseImages;
	Image premiumImage;
	boolean imageError = true;

	Image[] blockImages = new Image[BLOCK_COLOR.length];

	/*
	 * 画像設定(読み込みを待ってから大きさを確かめる)
	 */
	public void setImages(Image[] base,Image premium,boolean premiumError){
		baseImages = base;
		premiumImage = premium;
		// checkLoaded returns true for null, so a missing premium image does not count as an error
		// here.
		imageError = premiumError || base == null || !checkLoaded(premium);
		for(int s=0;!imageError && s<base.length;s++){
			if(base[s] == null || !checkLoaded(base[s])
				|| base[s].getWidth(null) != base[0].getWidth(null) || base[s].getHeight(null) != base[0].getHeight(null)){
				imageError = true;
			}
		}
	}
	/*
	 * 画像の読み込みが終わって使えるか(ImageIconがMediaTrackerで待つ)
	 */
	private boolean checkLoaded(Image img){
		// Building an ImageIcon waits on a MediaTracker, so the status read here is final.
		return img == null || new ImageIcon(img).getImageLoadStatus() == MediaTracker.COMPLETE;
	}
	/*
	 * 表の画像(stageの画像)
	 */
	public Image getFrontImage(int stage){
		if(stage >= 0) return baseImages[stage];
		return getBackImage(stage);
	}
	/*
	 * 裏の画像(stage+1の画像)
	 */
	public Image getBackImage(int stage){
		// The back image is the next one, so a non-negative stage only works up to length minus 2.
		if(stage >= 0) return baseImages[stage + 1];
		if(stage == STTGeneral.PREMIUM) return premiumImage;
		return baseImages[baseImages.length - 1];
	}
	public boolean checkError(){
		return imageError;
	}
	public boolean checkPremium(){
		return premiumImage != null;
	}
	/*
	 * ブロック画像をalphaの透明度で描く
	 */
	public void setBlockAlpha(int alpha){
		for(int t=0;t<blockImages.length;t++){
			BufferedImage img = new BufferedImage(BLOCK_SIZE,BLOCK_SIZE,BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = img.createGraphics();
			// SRC with extra alpha replaces pixels at a scaled opacity, e.g. alpha 1 gives 0.5;
			// alpha must be 0 to 3.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC,BLOCK_ALPHA[alpha]));
			g2.setColor(BLOCK_COLOR[t]);
			g2.fillRect(0,0,BLOCK_SIZE,BLOCK_SIZE);
			g2.setColor(BLOCK_COLOR[t].darker());
			// The width and height are one less so the outline's right and bottom edges stay
			// inside the 30-pixel tile.
			g2.drawRect(0,0,BLOCK_SIZE-1,BLOCK_SIZE-1);
			g2.dispose();
			blockImages[t] = img;
		}
	}
}
