/*
 * Abstract Swing panel that plugin settings screens extend. Subclasses turn their controls into
 * profile text and back, and answer the enableInput, enableOutput, enableTask, enableLoad,
 * enableSave, enableApply and enableViewer queries that decide which controls the host window
 * offers. The constructor sets a GridBagLayout with a 10-pixel empty border and creates the
 * GBLayouter that subclasses reach through getPosition. Static helpers draw shadowed labels, and
 * paintComponent fills the background with a gradient.
 */
package jp.co.cybelio.pdfutilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.ui.GBLayouter;
import jp.co.cybelio.pdfutilities.util.L10nUtility;

/**
 * PDFの加工機能UI抽象クラス<br>
 * プラグイングループの共通ロジックを記述しているクラスでもある<br>
 * 共通のUIを作成する際はprivateメソッドを作成して管理する。
 *
 * @see jp.co.cybelio.pdfutilities.plugins
 */
public abstract class PDFUtilPluginUI extends JPanel implements ActionListener, ChangeListener {

	/**
	 * プログラム名
	 */
	private String fPluginName;
	
	/**
	 * バージョン情報
	 */
	private String fPluginVersion;

	/**
	 * 表示文字列取得クラス
	 */
	protected static L10nUtility l10n = L10nUtility.getL10n("jp.co.cybelio.pdfutilities.resource.DispString");
	
	/**
	 * プロファイルの文字コード
	 */
	public static String PROFILE_DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * ラベルの文字色
	 */
	public static Color LABEL_COLOR = new Color(0, 0, 0);

	/**
	 * Created once in the constructor and returned by getPosition, so all of a subclass's layout
	 * calls share this one instance.
	 */
	private GBLayouter fPos;
	
	/**
	 * コンストラクタ<br>
	 * ※継承後はデフォルトコンストラクタとして使用可能にすること
	 */
	public PDFUtilPluginUI(String argPluginName, String argPluginVersion) {
		
		fPluginName = argPluginName;
		fPluginVersion = argPluginVersion;
		
		// Subclasses add their controls with GridBagConstraints, so this layout must already be in
		// place when their own constructors run.
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		fPos = new GBLayouter();
	}

	/**
	 * UIの設定内容からプロファイル文字列を作成する
	 */
	public abstract String createProfileFromUi();
	
	/**
	 * プロファイルの内容をUIに反映する
	 * @param argProfileFile 読み込んだプロファイル
	 */
	public abstract void buildUiFromProfile(PropertyFile argProfileFile);
	
	/**
	 * 入力ファイル指定を有効にする場合true
	 */
	public abstract boolean enableInput();
	
	/**
	 * 出力ファイル指定を有効にする場合true
	 */
	public abstract boolean enableOutput();
	
	/**
	 * タスクモードで使用するコマンドの場合はtrueを返す
	 */
	public abstract boolean enableTask();
	
	/**
	 * プロファイル読み込みボタンを有効にする場合はtrueを返す
	 * @return プロファイル読み込みボタンを有効にする場合true
	 */
	public abstract boolean enableLoad();

	/**
	 * プロファイル保存ボタンを有効にする場合はtrueを返す
	 * @return プロファイル保存ボタンを有効にする場合true
	 */
	public abstract boolean enableSave();

	/**
	 * 設定ボタンを有効にする場合はtrueを返す
	 */
	public abstract boolean enableApply();

	/**
	 * ビューアボタンを有効に出来るかを返す
	 */
	public boolean enableViewer() {
		// The viewer is offered unless a subclass overrides this.
		return true;
	}

	/**
	 * @return Returns the fPluginName.
	 */
	public String getPluginName() {
		return fPluginName;
	}

	/**
	 * @return Returns the fPluginVersion.
	 */
	public String getPluginVersion() {
		return fPluginVersion;
	}

	/**
	 * @return Returns the fPos.
	 */
	public GBLayouter getPosition() {
		return fPos;
	}
	
	/**
	 * 3Dラベルを指定ラベルの座標に描画する
	 * @param jc 描画コンポーネント
	 * @param argLabel ラベル文字列
	 * @param argColor 文字色
	 * @param argPos 座標 [x, y, width, height]
	 */
	public static void draw3DLabel(JComponent jc, String argLabel, Color argColor, int[] argPos) {

		// The first label carries the real colour. argPos needs at least four entries. The bounds
		// only take effect when jc has no layout manager.
		JLabel jlabel = new JLabel(argLabel);
		jlabel.setBounds(argPos[0], argPos[1], argPos[2], argPos[3]);
		jlabel.setForeground(argColor);
		jc.add(jlabel);

		JLabel jlabel2 = new JLabel(argLabel);
		// The lighter shadow copy sits 2 pixels right and down. Each channel gets 150 added, so
		// every channel of argColor must be at most 105 or the Color constructor throws
		// IllegalArgumentException; for example, black LABEL_COLOR gives grey 150,150,150.
		jlabel2.setBounds(argPos[0] + 2, argPos[1] + 2, argPos[2], argPos[3]);
		jlabel2.setForeground(new Color(argColor.getRed() + 150, argColor.getGreen() + 150, argColor.getBlue() + 150));
		jc.add(jlabel2);

	}
	
	/**
	 * 3Dラベルを指定ラベルの座標に描画する<br>
	 * GBConstraintsで位置を指定する場合はこちらを使用する
	 * @param jc 描画コンポーネント
	 * @param argLabel ラベル文字列
	 * @param argColor 文字色
	 * @param argPos 座標 new GridBagConstraints(x, y, width, height, weightx, weighty, anchor, fill, insets, ipadx, ipady)
	 */
	public static void draw3DLabel(JComponent jc, String argLabel, Color argColor, GridBagConstraints argPos) {

		JLabel jlabel = new JLabel(argLabel);
		jlabel.setForeground(argColor);
		jc.add(jlabel, argPos);

		JLabel jlabel2 = new JLabel(argLabel);
		jlabel2.setForeground(new Color(argColor.getRed() + 150, argColor.getGreen() + 150, argColor.getBlue() + 150));
		GridBagConstraints gbc2 = new GridBagConstraints();
		// The first label keeps the caller's constraints. The shadow goes into the same grid cell,
		// shifted by 3 pixels of top inset and 2 of left inset.
		gbc2 = (GridBagConstraints) argPos.clone();
		gbc2.insets.top += 3;
		gbc2.insets.left += 2;
		jc.add(jlabel2, gbc2);

	}
	
	/**
	 * 背景のグラデーションを描画する
	 */
	@Override
	public void paintComponent(Graphics g) {
		// The parent paints first and the gradient is laid over it, so anything painted by super
		// is covered inside the filled square.
		super.paintComponent(g);

		// The gradient runs diagonally from getBackground at the top-left to getForeground at
		// (width, width). The filled square's side is the panel width whatever the height, so a
		// 400 by 300 panel is filled over 400 by 400.
		int width = getWidth();
		((Graphics2D) g).setPaint(new GradientPaint(0, 0, getBackground(), width, width, getForeground()));
		((Graphics2D) g).fill(new Rectangle2D.Float(0, 0, width, width));
	}
	
	/**
	 * ダミーコンポーネントクラス
	 */
	public class DummyComponent extends JComponent{

		private static final long serialVersionUID = 1L;

		/**
		 * Zero minimum and preferred size with an unbounded maximum makes a filler that takes no
		 * room itself but can be stretched by a layout that honours maximum size.
		 */
		public DummyComponent() {
			Dimension size = new Dimension(0, 0);
			Dimension size2 = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
			setMinimumSize(size);
			setPreferredSize(size);
			setMaximumSize(size2);
		}
		
		/**
		 * A fixed square spacer: its minimum, preferred and maximum sizes are all argValue pixels
		 * on each side.
		 */
		public DummyComponent(int argValue) {
			Dimension size = new Dimension(argValue, argValue);
			setMinimumSize(size);
			setPreferredSize(size);
			setMaximumSize(size);
		}

	}

}
