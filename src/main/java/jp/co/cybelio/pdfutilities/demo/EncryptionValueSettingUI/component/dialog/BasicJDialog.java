/*
 * Abstract JDialog base that centres itself over an owner frame, wires Escape to cancel, and
 * offers a static error popup. Subclasses must supply actionPerformed, because the class
 * implements ActionListener without defining it.
 */
package jp.co.cybelio.pdfutilities.demo.EncryptionValueSettingUI.component.dialog;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * ダイアログの基底クラス.<br>
 * 中央表示、Escキーでの終了、エラーメッセージ表示を提供します。
 */
public abstract class BasicJDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * 親フレームを指定して生成します。
	 *
	 * @param owner 親フレーム
	 */
	public BasicJDialog(Frame owner) {
		super(owner);
	}

	/**
	 * 親フレームの中央に配置します。
	 *
	 * @param owner 親フレーム
	 */
	public void setCenterPosition(Frame owner) {
		// pack must run first so the dialog has its final size before setLocationRelativeTo
		// computes the centred position.
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Escキーでダイアログを閉じるようにします。
	 */
	public void setEscClose() {
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Goes through the overridable cancel, so a subclass's cancel logic also runs on
				// Escape.
				cancel();
			}
		});
	}

	/**
	 * ダイアログを閉じます。
	 */
	public void cancel() {
		dispose();
	}

	/**
	 * エラーメッセージを表示します。
	 *
	 * @param parent 親コンポーネント
	 * @param message メッセージ
	 * @param title タイトル
	 * @param cause 原因(null可)
	 */
	public static void showErrorMessageDialog(Component parent, String message, String title, Throwable cause) {
		// With a cause, its toString is appended on a new line, e.g. "Save failed" plus
		// "java.io.IOException: ..." below it.
		JOptionPane.showMessageDialog(parent, cause == null ? message : message + "\n" + cause,
				title, JOptionPane.ERROR_MESSAGE);
	}
}
