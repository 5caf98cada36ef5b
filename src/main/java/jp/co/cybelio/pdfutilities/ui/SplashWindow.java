/*
 * Shows an image in an undecorated window: the constructor sizes the window to the image with
 * pack, and doSplash centres it on screen and makes it visible.
 */
package jp.co.cybelio.pdfutilities.ui;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * 起動時に画像を表示するスプラッシュウィンドウ.<br>
 */
public class SplashWindow extends JWindow {

	private static final long serialVersionUID = 1L;

	/**
	 * 表示する画像を指定して生成します。
	 *
	 * @param image スプラッシュ画像
	 */
	public SplashWindow(Image image) {
		getContentPane().add(new JLabel(new ImageIcon(image)));
		pack();
	}

	/**
	 * 画面中央に表示します。
	 */
	public void doSplash() {
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
