/*
 * Holds the sound-effect clips and an on/off switch, and plays, loops or stops one clip chosen by
 * its SE_ index. setSound must supply the clips before any call made with the switch on. With the
 * switch off, every call returns at once.
 */
import java.applet.AudioClip;

public class STTSound {
	final static int SE_LAND = 0;
	final static int SE_LINE = 1;
	final static int SE_CLEAR = 2;
	final static int SE_ALLCLEAR = 3;
	final static int SE_OVER = 4;
	final static int SE_MOVE = 5;
	final static int SE_TURN = 6;
	final static int SE_BUTTON = 7;
	final static int SE_ALL = 8;

	/**
	 * Names are listed in SE_ index order, eight entries for indices 0..7; SE_ALL counts them and
	 * is not itself a clip.
	 */
	final static String []SE_FILENAME = {"land", "line", "clear", "allclear", "over", "move", "turn", "button"};

	AudioClip []soundEffect;
	boolean playFlag;

	public void setSound(boolean f, AudioClip []audio) {
		playFlag = f;
		soundEffect = audio;
	}

	public boolean getTabDataSound() {
		return playFlag;
	}

	public void playSE(int soundNum) {
		if(playFlag == false) { return; }
		// Indices of SE_ALL or above are ignored.
		if(soundNum < SE_ALL) { soundEffect[soundNum].play(); }
	}

	public void loopSE(int soundNum) {
		if(playFlag == false) { return; }
		if(soundNum < SE_ALL) { soundEffect[soundNum].loop(); }
	}

	public void stopSE(int soundNum) {
		if(playFlag == false) { return; }
		if(soundNum < SE_ALL) { soundEffect[soundNum].stop(); }
	}
}
