/*
 * Serves as a movable cursor for GridBagLayout. nextCol, nextRow and setCol change the cell and
 * reset span, weight, fill and anchor. The width, height, expand and align methods adjust the
 * current cell and return this for chaining. Insets are set once and kept for every cell.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridBagLayout の配置位置を順に進めるための制約クラス.<br>
 * 各メソッドは自身を返すので、呼び出しを連ねて使います。
 */
public class GBLayouter extends GridBagConstraints {

	private static final long serialVersionUID = 1L;

	/**
	 * 左上(0, 0)のセルから始めます。
	 */
	public GBLayouter() {
		gridx = 0;
		gridy = 0;
		// GridBagLayout copies the constraints when a component is added, so one instance can
		// serve every cell.
		insets = new Insets(2, 4, 2, 4);
		reset();
	}

	/** 新しいセルの幅・高さ・伸縮・寄せを初期値に戻します。 */
	private GBLayouter reset() {
		gridwidth = 1;
		gridheight = 1;
		weightx = 0;
		weighty = 0;
		fill = NONE;
		anchor = CENTER;
		return this;
	}

	/** 右隣のセルへ進みます。 */
	public GBLayouter nextCol() {
		gridx++;
		return reset();
	}

	/** 次の行の先頭セルへ進みます。 */
	public GBLayouter nextRow() {
		gridx = 0;
		gridy++;
		return reset();
	}

	/** 現在の行の指定した列へ移ります。 */
	public GBLayouter setCol(int col) {
		gridx = col;
		return reset();
	}

	/** 横方向に n セル使います。 */
	public GBLayouter width(int n) {
		gridwidth = n;
		return this;
	}

	/** 行の残りをすべて使います。 */
	public GBLayouter width() {
		gridwidth = REMAINDER;
		return this;
	}

	/** 縦方向に n セル使います。 */
	public GBLayouter height(int n) {
		gridheight = n;
		return this;
	}

	/** 残りの行をすべて使います。 */
	public GBLayouter height() {
		gridheight = REMAINDER;
		return this;
	}

	/** 横方向に伸ばします。 */
	public GBLayouter expandW() {
		weightx = 1.0;
		// After an earlier expandH, fill becomes BOTH rather than being replaced.
		fill = (fill == VERTICAL || fill == BOTH) ? BOTH : HORIZONTAL;
		return this;
	}

	/** 縦方向に伸ばします。 */
	public GBLayouter expandH() {
		weighty = 1.0;
		fill = (fill == HORIZONTAL || fill == BOTH) ? BOTH : VERTICAL;
		return this;
	}

	/** セル内の寄せ方を指定します。 */
	public GBLayouter align(int anchor) {
		this.anchor = anchor;
		return this;
	}
}
