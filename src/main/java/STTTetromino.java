/*
 * Tracks the falling piece on an int grid field[y][x], where NO_TETRA marks an empty cell and any
 * other value is the type of a settled piece. Each type has four rotation states, each a set of
 * four cell offsets (width as x, height as y) added to pos_x and pos_y. A move or turn is taken
 * only if checkMovable finds every cell inside the grid and empty. fallDown writes the piece into
 * the field once it can drop no further and then clears type_now. After that, goNextType must
 * place the queued piece at the top centre or report that it is blocked.
 */
import java.awt.Dimension;

public class STTTetromino {
	final static int NO_TETRA = 7;

	/**
	 * Indexed as [type][angle][cell], with angle cycling 0..3. Shapes that repeat reuse the same
	 * offsets across angles, so turning them changes only angle_now.
	 */
	final Dimension [][][]type_dim = {
			// [0] 縦長
			{
				{new Dimension(-2, 0), new Dimension(-1, 0), new Dimension(0, 0), new Dimension(1, 0)},
				{new Dimension(0, -1), new Dimension(0,  0), new Dimension(0, 1), new Dimension(0, 2)},
				{new Dimension(-2, 0), new Dimension(-1, 0), new Dimension(0, 0), new Dimension(1, 0)},
				{new Dimension(0, -1), new Dimension(0,  0), new Dimension(0, 1), new Dimension(0, 2)}
			},
			// [1] T字
			{
				{new Dimension(-1, 0), new Dimension(0,  0), new Dimension(1, 0), new Dimension(0, 1)},
				{new Dimension(0, -1), new Dimension(-1, 0), new Dimension(0, 0), new Dimension(0, 1)},
				{new Dimension(0,  0), new Dimension(-1, 1), new Dimension(0, 1), new Dimension(1, 1)},
				{new Dimension(0, -1), new Dimension(0,  0), new Dimension(1, 0), new Dimension(0, 1)}
			},
			// [2] 四角形
			{
				{new Dimension(-1, 0), new Dimension(0,  0), new Dimension(-1, 1), new Dimension(0, 1)},
				{new Dimension(-1, 0), new Dimension(0,  0), new Dimension(-1, 1), new Dimension(0, 1)},
				{new Dimension(-1, 0), new Dimension(0,  0), new Dimension(-1, 1), new Dimension(0, 1)},
				{new Dimension(-1, 0), new Dimension(0,  0), new Dimension(-1, 1), new Dimension(0, 1)}
			},
			// [3] Z字
			{
				{new Dimension(-1, 0), new Dimension(0,  0), new Dimension(0, 1), new Dimension(1, 1)},
				{new Dimension(1, -1), new Dimension(0,  0), new Dimension(1, 0), new Dimension(0, 1)},
				{new Dimension(-1, 0), new Dimension(0,  0), new Dimension(0, 1), new Dimension(1, 1)},
				{new Dimension(1, -1), new Dimension(0,  0), new Dimension(1, 0), new Dimension(0, 1)}
			},
			// [4] 逆Z字
			{
				{new Dimension(0, 0), new Dimension(1, 0), new Dimension(-1, 1), new Dimension(0, 1)},
				{new Dimension(-1, -1), new Dimension(-1,  0), new Dimension(0, 0), new Dimension(0, 1)},
				{new Dimension(0, 0), new Dimension(1, 0), new Dimension(-1, 1), new Dimension(0, 1)},
				{new Dimension(-1, -1), new Dimension(-1,  0), new Dimension(0, 0), new Dimension(0, 1)}
			},
			// [5] L字
			{
				{new Dimension(-1, 0), new Dimension(0,  0), new Dimension(1, 0), new Dimension(1, 1)},
				{new Dimension(0, -1), new Dimension(0,  0), new Dimension(0, 1), new Dimension(-1,1)},
				{new Dimension(-1, 0), new Dimension(-1, 1), new Dimension(0, 1), new Dimension(1, 1)},
				{new Dimension(0, -1), new Dimension(1, -1), new Dimension(0, 0), new Dimension(0, 1)}
			},
			// [6] 逆L字
			{
				{new Dimension(-1, 0), new Dimension(0,  0), new Dimension(1, 0), new Dimension(-1, 1)},
				{new Dimension(-1, -1),new Dimension(0, -1), new Dimension(0, 0), new Dimension(0,  1)},
				{new Dimension(1,  0), new Dimension(-1, 1), new Dimension(0, 1), new Dimension(1,  1)},
				{new Dimension(0, -1), new Dimension(0,  0), new Dimension(0, 1), new Dimension(1,  1)}
			}
	}; // end of type_dim[][][]

	/**
	 * Gives each type a shift used when drawing the next piece, and is indexed by type_next.
	 */
	final Dimension []view_dim = { // 次のテトリミノ表示用のオフセット
			new Dimension(0, 2), new Dimension(-1, 1), new Dimension(0, 1), new Dimension(-1, 1),
			new Dimension(-1, 1), new Dimension(-1, 1), new Dimension(-1, 1)
	};

	/**
	 * type_now equals NO_TETRA whenever no piece is falling, and type_next is always 0..6.
	 */
	int type_next, type_now, angle_now, pos_x, pos_y;

	//////////////////// コンストラクタ ////////////////////
	public STTTetromino(int [][]field) {
		// Only the next piece is chosen here; no piece is active until goNextType runs. For
		// example, a 10-wide field gives pos_x 5.
		changeNextType();
		type_now = NO_TETRA;
		angle_now = 0;
		pos_x = field[0].length / 2;
		pos_y = 0;
	}

	//////////////////// テトリミノの消去（そのまま使うと不具合が発生する状態になるので注意） ////////////////////
	public void forcedDeleteTetra() {
		type_now = NO_TETRA;
	}

	//////////////////// テトリミノ情報の取得 ////////////////////
	public int getNextColor() {
		return type_next;
	}

	public Dimension[] getNextType() {
		return type_dim[type_next][0];
	}

	public int getNowColor() {
		return type_now;
	}

	public Dimension[] getNowType() {
		// Needs an active piece, because NO_TETRA is one past the last index of type_dim.
		return type_dim[type_now][angle_now];
	}

	public int getNextViewX() {
		return view_dim[type_next].width;
	}

	public int getNextViewY() {
		return view_dim[type_next].height;
	}

	public int getPosX() {
		return pos_x;
	}

	public int getPosY() {
		return pos_y;
	}

	//////////////////// 角度の変更 ////////////////////
	// オブジェクトの向きを右方向（時計回り）に変更する。
	public synchronized boolean turnRight(int [][]field) {
		// Wraps 3 back to 0. If the turned shape does not fit in place, it is tried one column
		// right, then one column left; the first fit wins and shifts pos_x with it.
		int ang = angle_now + 1;
		if(ang >= 4) { ang = 0; }
		// 変更後の向きが有効か確認
		if(checkMovable(pos_x, pos_y, ang, field)) {
			angle_now = ang;
			return true;
		} else if(checkMovable(pos_x + 1, pos_y, ang, field)) {
			angle_now = ang;
			pos_x++;
			return true;
		} else if(checkMovable(pos_x - 1, pos_y, ang, field)) {
			angle_now = ang;
			pos_x--;
			return true;
		}
		return false;
	}

	// オブジェクトの向きを左方向（反時計回り）に変更する。
	public synchronized boolean turnLeft(int [][]field) {
		// Wraps 0 back to 3, trying in place, then right, then left, in the same order as
		// turnRight.
		int ang = angle_now - 1;
		if(ang < 0) { ang = 3; }
		// 変更後の向きが有効か確認
		if(checkMovable(pos_x, pos_y, ang, field)) {
			angle_now = ang;
			return true;
		} else if(checkMovable(pos_x + 1, pos_y, ang, field)) {
			angle_now = ang;
			pos_x++;
			return true;
		} else if(checkMovable(pos_x - 1, pos_y, ang, field)) {
			angle_now = ang;
			pos_x--;
			return true;
		}
		return false;
	}

	//////////////////// 移動 ////////////////////
	// オブジェクトを左へ移動させる。
	public synchronized boolean goLeft(int [][]field) {
		// Like the other moves this method is synchronized, so position and angle updates from
		// concurrent callers do not interleave.
		if(checkMovable(pos_x - 1, pos_y, angle_now, field)) {
			pos_x--;
			return true;
		}
		return false;
	}

	// オブジェクトを右へ移動させる。
	public synchronized boolean goRight(int [][]field) {
		if(checkMovable(pos_x + 1, pos_y, angle_now, field)) {
			pos_x++;
			return true;
		}
		return false;
	}

	// オブジェクトを1段下へ移動させる。
	public synchronized boolean goDown(int [][]field) {
		if(checkMovable(pos_x, pos_y + 1, angle_now, field)) {
			pos_y++;
			return true;
		}
		return false;
	}

	// オブジェクトを真下まで移動させる。
	public synchronized boolean landDown(int [][]field) {
		int d;
		// Counts how many rows the piece can drop at once. If the row below is already blocked, d
		// stays 0, nothing moves and false is returned.
		for(d = 0; checkMovable(pos_x, pos_y + (d + 1), angle_now, field); d++);
		if(d > 0) {
			pos_y += d;
			return true;
		} else {
			return false;
		}
	}

	// オブジェクトを1段落下させ、落下できなければフィールドに固定する。
	public synchronized boolean fallDown(int [][]field) {
		// 1ブロック落下（移動できる場合だけ）
		if(checkMovable(pos_x, pos_y + 1, angle_now, field)) {
			pos_y++;
			// Returns false both when the piece moved and when no piece is active; it returns true
			// only after the piece has been written into the field.
			return false;
		}
		// 落下不可能なのでテトリミノをフィールドに登録
		if(type_now >= NO_TETRA) { return false; }
		for(int i = 0; i < 4; i++) {
			// Each cell gets the piece's type, so the field keeps its colour after it settles.
			field[pos_y + type_dim[type_now][angle_now][i].height][pos_x + type_dim[type_now][angle_now][i].width] = type_now;
		}
		// Clearing type_now blocks further moves until goNextType places the next piece.
		type_now = NO_TETRA;
		return true;
	}

	//////////////////// 次のテトリミノに変更 ////////////////////
	// 出現できたら false を、ゲームオーバーなら true を返します。
	public synchronized boolean goNextType(int [][]field) {
		// The spawn point is the top row at the centre column, for example column 5 in a 10-wide
		// field. The queued piece is tested at angle 0 before it replaces the current one.
		int px = field[0].length / 2;
		int py = 0;
		// 次のテトリミノが出現できるか確認
		if(checkPutable(px, py, field)) {
			// 次のテトリミノに変更
			type_now = type_next;
			pos_x = px;
			pos_y = py;
			angle_now = 0;
			// A new queued piece is drawn only after the old one has been placed.
			changeNextType();
			return false;
		} else {
			return true;
		}
	}

	//////////////////// フィールドにテトリミノが配置できるかどうか確認 ////////////////////
	private boolean checkPutable(int px, int py, int[][] field) {
		for(int i = 0; i < 4; i++) {
			// Bounds hold without a test, because angle-0 offsets lie in x -2..1 and y 0..1. At
			// the spawn point they fit any field at least 4 wide and 2 high.
			if(field[py + type_dim[type_next][0][i].height][px + type_dim[type_next][0][i].width] != NO_TETRA) {
				return false;
			}
		}
		return true;
	}

	//////////////////// 次のテトリミノを作る ////////////////////
	public void changeNextType() {
		// Math.random lies in [0, 1), so the cast gives 0..6 and never NO_TETRA.
		type_next = (int)(Math.random() * NO_TETRA);
	}

	//////////////////// テトリミノが移動できるかどうか確認 ////////////////////
	private boolean checkMovable(int px, int py, int ang, int[][] field) {
		// With no active piece, every move and turn is refused.
		if(type_now >= NO_TETRA) { return false; }
		for(int i = 0; i < 4; i++) {
			int x = px + type_dim[type_now][ang][i].width;
			int y = py + type_dim[type_now][ang][i].height;
			// A cell fails if it leaves the grid on any side or lands on a settled block.
			if((x < 0) || (x >= field[0].length) || (y < 0) || (y >= field.length)
					|| (field[y][x] != NO_TETRA)) {
				return false;
			}
		}
		return true;
	}
}
