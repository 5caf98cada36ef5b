package jp.co.cybelio.pdfutilities.util;

/**
 * 2次元の座標のクラス(int用).
 * 
 *
 */
public class Position {
	
	 public static final String cvsid =
	        "$Revision: 1.1 $"; //$NON-NLS-1$
	
	/** X座標 */
	private int fPosX;
	/** Y座標 */
	private int fPosY;
	
	/**
	 * コンストラクタ.
	 */
	public Position() {
		// Defaults to the origin (0, 0).
		this(0, 0);
		
	}
	
	/**
	 * コンストラクタ.
	 * @param x X座標
	 * @param y Y座標
	 */
	public Position(int x, int y) {
		this.set(x, y);		
	}
	
	/**
	 * 座標をセットする.
	 * @param x X座標
	 * @param y Y座標
	 */
	public void set(int x, int y) {
		// Instances are mutable; every holder of a shared Position sees the change.
		this.fPosX = x;
		this.fPosY = y;
	}
	
	/**
	 * X座標を返す.
	 * @return X座標
	 */
	public int getX() {
		return(this.fPosX);
	}
	
	/**
	 * Y座標を返す.
	 * @return Y座標
	 */
	public int getY() {
		return(this.fPosY);
	}
}
