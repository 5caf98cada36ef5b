/*
 * Stamps a text string onto selected pages of a PDF, adding objects to the given PDF and returning
 * it. The two shorter exec overloads fill in defaults and end in the full exec. That method
 * validates and normalizes input, builds the font objects, an optional optional-content group for
 * view/print control and an optional ExtGState for transparency. It then writes one content stream
 * holding either the text or a rectangle filled with a tiling pattern of it. The stream is linked
 * into each target page's /Contents, and setPageResources registers the font, OCG, ExtGState and
 * pattern under fresh keys. Object numbers come from getNextObjectNumber in turn, so the order of
 * creation fixes each object's number.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.awt.geom.AffineTransform;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFImplements;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataName;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;
import jp.galnovo.documentparser.pdf.util.PDFFont;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.xaml.util.Utility;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.ui.DrawStringUI;
import jp.co.cybelio.pdfutilities.util.ClusteredString;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;
import jp.co.cybelio.pdfutilities.util.Position;
import jp.co.cybelio.pdfutilities.util.ThaiFormatConverter;

/**
 * 文字列を描画するプラグイン.
 */
public class DrawString extends PDFUtilPlugin {
	
	/**
	 * プラグインコンストラクタ.
	 * @throws NoSuchMethodException NoSuchMethodException
	 */
	public DrawString() throws NoSuchMethodException {
	}	

	/** 
	 * 対応PDFUtilPluginUIインターフェイス.
	 * @return PDFUtilPluginUI
	 */
	@Override
	public PDFUtilPluginUI getPanel() {
		// A new panel is built on each call and given the same name and version string that this
		// plugin reports.
		return new DrawStringUI(getPluginName(), getPluginVersion());
	}
	
	/**
	 * プラグインのバージョン.
	 * @return バージョン文字列
	 */
	@Override
	public String getPluginVersion() {
		// This value is also the version passed to DrawStringUI by getPanel.
		return "1.0.4";		
	}
	
	/**
	 * プロパティを使用する実行メソッド.
	 * 
	 * @param pdf 入力PDFオブジェクト
	 * @param param prpertyfile
	 * 
	 * @return 出力PDFオブジェクト
	 * @throws Exception 
	 */
	@Override
public PDF exec(PDF pdf, PropertyFile param) throws Exception {
		// 項目の指定がない場合、デフォルト値を使用する
		return exec(pdf, param.getProperty("X", 0d),
		 param.getProperty("Y", 0d),
		 param.getProperty("String", ""),
		 param.getProperty("Font", "ＭＳ ゴシック"),
		 param.getProperty("Bold", false),
		 param.getProperty("Italic", false),
		 param.getProperty("Outline", false),												   
		 param.getProperty("Points", 60d),
		 param.getProperty("HRatio", 100d),
		 param.getProperty("Color", new double[]{0d,0d,0d}),
		 param.getProperty("LastLayer", true),
		 param.getProperty("Page", new int[]{0}),
		 param.getProperty("StrokeWidth", 1d),
		 param.getProperty("RotationAngle", 0),
         param.getProperty("Transparency", 100),
         param.getProperty("Action", 0),
		 param.getProperty("TilePage", false),
		 param.getProperty("EmbeddedFont", false),
		 param.getProperty("EmbeddedFontURI", ""),
		 param.getProperty("EmbeddedFontNum", 1));
	}
	
	/**
	 * プラグイン実装メソッド.
	 * 
	 * @param pdf PDFオブジェクト
	 * @param x 開始位置X
	 * @param y 開始位置Y
	 * @param inputString 文字列
	 * @param font フォント
	 * @param bold 太字
	 * @param italic イタリック
	 * @param outline アウトライン
	 * @param fontSize ポイント
	 * @param horizontalRatio 拡縮率
	 * @param color 色(RGB)
	 * @param lastLayerZOrder 最前面z順序
	 * @param pageList 対象ページ
	 * @param strokeWidth 線の幅
	 * @param rotationAngle テキスト回転角度
	 * @param transparency 透明度
	 * @param action 0-2 印刷・表示のON/OFFを制御
	 * @param tilePage タイル表示するかどうか
	 * @return 出力PDFオブジェクト
	 * @throws Exception ファイルが見つからない場合、ファイルフォーマットが異なる場合、その他入出力に関わるエラー 
	 */
	public PDF exec(PDF pdf, double x, double y,
			String inputString, String font, boolean bold, boolean italic, boolean outline,
			double fontSize, double horizontalRatio, double color[],
			boolean lastLayerZOrder, int[] pageList, double strokeWidth,
			int rotationAngle, int transparency, int action, boolean tilePage) 
			throws Exception {
		// Delegates with the embedded font switched off (usePreFont false, empty file, index 1),
		// so the font is built by pdf.makeFontObject from the font name and the bold and italic
		// flags.
		return exec(pdf, x, y, inputString, font, bold, italic, outline, fontSize, horizontalRatio, color,
				lastLayerZOrder, pageList, strokeWidth, rotationAngle, transparency, action, tilePage, false, "", 1);
	}
	
	/**
	 * プラグイン実装メソッド.
	 * 
	 * @param pdf PDFオブジェクト
	 * @param x 開始位置X
	 * @param y 開始位置Y
	 * @param inputString 文字列
	 * @param font フォント
	 * @param bold 太字
	 * @param italic イタリック
	 * @param outline アウトライン
	 * @param fontSize ポイント
	 * @param horizontalRatio 拡縮率
	 * @param color 色(RGB)
	 * @param lastLayerZOrder 最前面z順序
	 * @param pageList 対象ページ
	 * @param strokeWidth 線の幅
	 * @param rotationAngle テキスト回転角度
	 * @param transparency 透明度
	 * @param action 0-2 印刷・表示のON/OFFを制御
	 * @param tilePage タイル表示するかどうか
	 * @param usePreFont Embedded Font使用指定
	 * @param fontFile Embedded Font URI
	 * @param fontIndex Embedded Font 番号
	 * @return 出力PDFオブジェクト
	 * @throws Exception ファイルが見つからない場合、ファイルフォーマットが異なる場合、その他入出力に関わるエラー 
	 */
	public PDF exec(PDF pdf, double x, double y,
			String inputString, String font, boolean bold, boolean italic, boolean outline,
			double fontSize, double horizontalRatio, double color[],
			boolean lastLayerZOrder, int[] pageList, double strokeWidth,
			int rotationAngle, int transparency, int action, boolean tilePage, 
			boolean usePreFont, String fontFile, int fontIndex) 
		throws Exception {

//  validate input values.
		validate(pdf, x, y, inputString, font, bold, italic, outline, fontSize, horizontalRatio, color,
			lastLayerZOrder, pageList, strokeWidth, rotationAngle, transparency, action, tilePage);

// 初期設定
	// pageListチェック	
		if(pageList != null) {
			// A single entry outside 1..last discards the whole list, so every page is targeted.
			// An entry of 0, which is the property default {0}, does this without a warning.
			// Example: on a 5-page PDF, {2,7} logs a warning for 7 and falls back to pages 1..5.
			int last = pdf.getLastPageNumber();
			for(int i=0; i<pageList.length; i++) {
				if(pageList[i] < 1 || pageList[i] > last) {
					if(pageList[i]!=0) {
						PDFUtilLogger.warn("pdfutility.007", new Integer[]{Integer.valueOf(pageList[i])}, DrawString.class);
					}
					pageList = null;
					break;
				}
			}
		}
		// Page numbers are 1-based here; every later lookup in pageList_ subtracts 1.
		if(pageList == null) {
			pageList = new int[pdf.getLastPageNumber()];
			for(int i=0; i<pageList.length; i++) {
				pageList[i] = i+1;
			}
		}	
	// 色指定チェック
		if(color==null || color.length!=3) {
			// A missing color or one with the wrong number of components becomes black (three
			// zeros).
			color = new double[3];
		} else {
			for(int i=0; i<color.length; i++) {
				// Clamps each RGB component to 0..1; for example 1.5 becomes 1 and -0.2 becomes 0.
				color[i] = color[i] < 0 ? 0 : color[i] > 1 ? 1 : color[i];
			}
		}
	// 回転エラー処理
		if(rotationAngle<0 || 360<rotationAngle) {
			// Only angles from 0 to 360 inclusive are kept; any other value is logged and drawn
			// unrotated.
			PDFUtilLogger.warn("pdfutility.errors.invaliddefault", new String[]{"RotationAngle",Integer.toString(rotationAngle), "0"}, DrawString.class);
			rotationAngle = 0;
		}

		// 内部フラグ	Thaiチェック
		boolean bThai = false;
		// These one-element arrays act as out-parameters that getThaiLayoutInfo fills with glyph
		// ids, positions and character codes.
		int[][] thaiGlyphIds = new int[1][];
		Position[][] ThaiPos = new Position[1][];
		int[][] thaiCodes = new int[1][];
		// 変換用文字列
		ClusteredString convString = new ClusteredString(inputString);
		
		// 入力文字列　Thai変換＆チェック
		if(usePreFont) {
			// embeddedFont使用時、Thai処理チェック
			if(ThaiFormatConverter.isContainThaiCharacter(convString.getFullString()) ) {
				// Thai layout is attempted only with an embedded font and only when the string
				// contains Thai characters. Any exception here leaves bThai false, so the plain
				// per-code-point glyph path below is used instead.
				try {
				// canThaiLayout decides whether the font can position glyphs. If it can,
				// getThaiLayoutInfo fills the three out-arrays, and its return value becomes the
				// final bThai.
				bThai = ThaiFormatConverter.canThaiLayout( PDFFont.createOpenTypeInstanceDirect(fontFile, fontIndex) );
					if(bThai) {
						bThai = ThaiFormatConverter.getThaiLayoutInfo( PDFFont.createOpenTypeInstanceDirect(fontFile, fontIndex),
							convString.getFullString(), thaiGlyphIds, ThaiPos, thaiCodes);
					} else {
						// When the font cannot lay out Thai itself, the string is replaced by the
						// converter's output, and that output is what the glyph lookup below
						// draws.
						ThaiFormatConverter formatConverter = new ThaiFormatConverter(convString.getFullString());
						convString.setString( new String(formatConverter.getNewStr()));
					}
				} catch (Exception e) {
					// 失敗したら、Thaiレイアウトを使用しない
					bThai = false;
				}
			}
		}
		// サロゲートペアチェック
		boolean bSurPair = isSurrogatePair(convString.getFullString());
		// create dictionary for Font.
		int objNo = pdf.getNextObjectNumber();
		// The embedded path fills this with byte[] entries, while makeFontObject's result is read
		// as PDFObject entries; the two write-out branches further down cast accordingly.
		Vector fontParam = null;
		PDFFont convFont = null;
		// glyph
		char[] glyphId = null;
		if(usePreFont) { // create font object use embedded font.
			// fontFile check
			if(fontFile==null || fontFile.length()<1) {
				// The embedded path cannot run without a font file, so a missing or empty URI is
				// an input error instead of a fallback.
				throw new InputValidationException("pdfutility.errors.required", new String[]{"EmbeddedFontURI"});
			}
			try {
				// One of three PDFFont constructors is chosen by the Thai and surrogate-pair
				// flags. fontIndex-1 is passed, so the default index 1 reaches the constructor as
				// 0.
				if(bThai) {
					convFont = new PDFFont(null, fontFile, fontIndex-1, null, "Embed", 1033, bSurPair,
							bThai);
				} else if(bSurPair) {
					convFont = new PDFFont(null, fontFile, fontIndex-1, null, "Embed", 1033, bSurPair);
				} else {
					convFont = new PDFFont(null, fontFile, fontIndex-1, null, "Embed", 1033);
				}
			} catch (Exception e) {
				// Any failure to load the font file is reported as an input error that names the
				// file.
				throw new InputValidationException("pdfutility.013", new String[]{fontFile}, e);
			}
			// グリフ変換
			if(bThai) {
				// On the Thai path, the layout glyph ids are written, and each is tied to its
				// character code in the font.
				glyphId = new char[thaiGlyphIds[0].length];
				for(int i=0; i<thaiGlyphIds[0].length;i++) {
					// The cast to char keeps the low 16 bits of each layout glyph id, matching the
					// two-byte glyph codes written later.
					glyphId[i] = (char) thaiGlyphIds[0][i];
					convFont.setGlyphId(glyphId[i]);
					convFont.setGlyphID(glyphId[i], thaiCodes[0][i]);
				}
			} else {
				// The array is sized by the UTF-16 length of the full string, an upper bound, and
				// is trimmed to the real glyph count cnt afterwards.
				glyphId = new char[convString.getFullString().length()];
				int cnt = 0;
				for(int i=0; i<convString.length(); i++) {
					int idx = convString.codePointAt(i);
					int[] idxExt = convString.additionalCodePointsAt(i);
					if(idxExt!=null) {
						// In a cluster whose base is Thai, the base and each extra code point get
						// a glyph of their own. For any other base, only the first extra code
						// point is combined with it into a single glyph lookup.
						if(ThaiFormatConverter.isThaiCharacter(idx)) {
							glyphId[cnt++] = convFont.getGlyphId(idx);
							for(int j=0; j<idxExt.length; j++) {
								glyphId[cnt++] = convFont.getGlyphId(idxExt[j]);
							}
						} else {
							glyphId[cnt++] = convFont.getGlyphId(idx, idxExt[0]);
						}
					} else {
						glyphId[cnt++] = convFont.getGlyphId(idx);
					}
				}
				// Example: a string of 4 chars that maps to 3 glyphs leaves one unused slot, so
				// the array is copied down to length 3.
				if(glyphId.length > cnt) {
					char[] resGlyphId = new char[cnt];
					System.arraycopy(glyphId, 0, resGlyphId, 0, cnt);
					glyphId = resGlyphId;
				}
			}
			// thai check
			convFont.setThaiOpenTypeLayoutStatus(bThai);
			// fontfile 内のfontを出力fontに変更
			font = fontFile;
			// The returned byte[] objects are numbered from objNo upward. objNo is the number that
			// setPageResources later puts into each page's /Font dictionary.
			fontParam = convFont.getFontResource(objNo, true, null);
		} else { // create font object use default settings.
			// Builds the font from its name and style flags, numbered from objNo.
			fontParam = pdf.makeFontObject(font, bold, italic, objNo);
		}
		// create check.
		if(fontParam==null) {
			// Reached when makeFontObject or getFontResource returns null. The message names the
			// font name, or the file path on the embedded path.
			throw new InputValidationException("pdfutility.013", new String[]{font} );
		}
		// FontParamをPDF用にセット
		if(usePreFont) {
			for(int i=0; i<fontParam.size(); i++) {
				// Entry i becomes object objNo+i, matching the numbering that getFontResource was
				// asked for.
				pdf.setObject(new PDFObject((byte[])fontParam.get(i), pdf, objNo+i , 0));
			}
		} else {
			//  SurrogatePairのときは、出力辞書のエンコーディングを/UniJIS-UTF16-Hに変更する。
			if(bSurPair) {
				// 出力するObjectに対して実施する
				for(Iterator it = fontParam.iterator(); it.hasNext(); ) {
					PDFObject obj = (PDFObject)it.next();
					// Surrogate-pair text is written as UTF-16BE further down, so the font's
					// encoding must match it.
					if(obj.getParameter(	"/Encoding")!=null) {
						obj.setParameter(	"/Encoding",	new PDFDataName("/UniJIS-UTF16-H"));
					}
				}
			}
			// The whole vector of PDFObjects is added, including any whose /Encoding was switched
			// above.
			pdf.setObject(fontParam);
		}
		if(PDFUtilLogger.isDebugEnabled()) {
			PDFUtilLogger.debug("\r\n" + "[Font Info]" );
			for(int i=0; i<fontParam.size(); i++) {
				Object obj = fontParam.get(i);
				if(obj instanceof PDFObject) {
					if(obj!=null) PDFUtilLogger.debug(new String(((PDFObject)obj).getBytes()));
				} else if(obj instanceof byte[]) {
					// Only the first three byte[] entries are logged, which keeps large embedded
					// font data out of the debug log.
					if(obj!=null && i < 3) {
						PDFUtilLogger.debug(new String(((byte[])obj)));
					}
				}
			}
			PDFUtilLogger.debug("\r\n");
		}
		
		// create OCG
		int ocgObjNo = createOCGObject(pdf, action);
		// create ExtGstate
		int gsObjNo = createExtGStateObject(pdf, transparency);
		// adjust version number.
		double ver = Double.parseDouble( pdf.getHeader().getVersion() );
		// Optional content raises the header to 1.5, which also covers transparency's 1.4. So the
		// else-if only raises to 1.4 when there is an ExtGState without an OCG. Example: version
		// 1.3 with both gives 1.5, and 1.4 with only an ExtGState is left unchanged.
		if(ocgObjNo > 0 && ver < 1.5) {
			pdf.getHeader().setVersion(1.5);
			PDFUtilLogger.info("pdfutility.023", DrawString.class);
		} else if(gsObjNo > 0 && ver < 1.4) {
			pdf.getHeader().setVersion(1.4);
			PDFUtilLogger.info("pdfutility.024", DrawString.class);
		}

		// The resource keys carry a System.nanoTime() suffix, so a repeated run on the same page
		// picks new keys instead of reusing earlier ones.
		String fontKeyName = new StringBuffer("/T").append(System.nanoTime()).toString();
		String ocKeyName = ocgObjNo>0 ? new StringBuffer("/oc").append(System.nanoTime()).toString() : null;
		String gsKeyName = gsObjNo>0 ? new StringBuffer("/TransOn").append(System.nanoTime()).toString() : null;
		
		// グラフィック状態設定用ストリーム
		// 線の幅
		// 文字色
		// 縮小比率
		StringBuffer sb = new StringBuffer();
		
		// グラフィック状態オブジェクトを使用する場合、tileモード以外はすべて、0.18倍とする。
		double scale = 1;  
		// With an ExtGState, the cm before the gs operator shrinks user space by 0.18, so stroke
		// width, font size and position are divided by the same factor to keep the printed size.
		// For example, 60 pt becomes 333.33 in Tf and is 60 pt again after the cm. Tile mode keeps
		// scale 1, so that cm is the identity.
		if(gsKeyName != null && !tilePage) {
			scale = 0.18d;
		}
		// With scale 0.18, a stroke width of 1 is written as about 5.5556, which the cm below
		// shrinks back to 1.
		sb.append(Utility.toOrdinaryDecimalString(
				strokeWidth/scale)).append(" w\r");
		// The same RGB is set for fill (rg) and stroke (RG), so outlines and the fill-and-stroke
		// bold match the fill color.
		sb.append(Utility.toOrdinaryDecimalString(color[0])).append(' ');
		sb.append(Utility.toOrdinaryDecimalString(color[1])).append(' ');
		sb.append(Utility.toOrdinaryDecimalString(color[2])).append(" rg\r");
		sb.append(Utility.toOrdinaryDecimalString(color[0])).append(' ');
		sb.append(Utility.toOrdinaryDecimalString(color[1])).append(' ');
		sb.append(Utility.toOrdinaryDecimalString(color[2])).append(" RG\r");
		// フォント定義
		sb.append(fontKeyName).append(' ').append(
				Utility.toOrdinaryDecimalString(fontSize/scale)).
				append(" Tf ");
		// 縮小・拡大率
		sb.append(Utility.toOrdinaryDecimalString(horizontalRatio)).append(" Tz ");
		// 輪郭線による文字の生成
		if(outline) {
			// Tr 1 strokes outlines only. Tr 2 fills and strokes to thicken embedded glyphs, and
			// its "1 w" replaces the width set by the "w" above.
			sb.append(" " + 1 + " Tr\r");
		} else if(usePreFont && bold){
			// facebold
			sb.append(" " + 2 + " Tr");
			sb.append(" ").append(1).append(" w\r");
		} else {
			// Tr 0 is normal filled text.
			sb.append(" " + 0 + " Tr\r");
		}
		// Kept as a string because the tile pattern stream reuses it as well as the direct text
		// block.
		String graphicState = sb.toString(); 
		
		if(PDFUtilLogger.isDebugEnabled()) {
			PDFUtilLogger.debug("\r\n" + "[文字状態(色、幅、フォント)設定用コマンド]" );
			PDFUtilLogger.debug(sb.toString());
			PDFUtilLogger.debug("\r\n");
		}
		
		// 書き込み座標系を座標系に変更	/ステート変更
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The q and Q pair confines the cm, gs, color and font changes to this stream. This
		// matters because the stream may be placed before the page's own content.
		sb = new StringBuffer("q\r");
		//ＯＣＧ使用の場合、指定する
		if(ocKeyName!=null) sb.append("/OC ").append(ocKeyName).append(" BDC\r");
		// 透明度使用の場合、座標系をscale倍にしてグラフィック状態を指定する
		if(gsKeyName!=null) {
			// StringBuffer.append(double) writes the scale as, for example, "0.18" or "1.0". The
			// cm applies to everything after it up to Q, including the pattern fill.
			sb.append(scale).append(" ").append("0 0 ").append( scale).append(" 0 0 cm\r");
			sb.append(gsKeyName).append(" gs\r");
		}
		
		// This list holds every page object; target pages are looked up in it by pageNumber-1.
		List pageList_ = pdf.getAllPageList();
		// tilePage使用モジュール
		String patKeyName = null;
		int tileObjNo = 0;
		if(tilePage) {
			patKeyName = new StringBuffer("/Ptn").append(System.nanoTime()).toString();
			// TileStreamに渡す文字列変数
			String tjCommand=null;
			// In tile mode scale is always 1, so this is the unscaled font size. The Thai glyph
			// commands are built before the pattern, which embeds them.
			if(bThai) tjCommand = makeTjCommandForThaiOpenTypeFont(convFont, fontSize/scale, horizontalRatio, glyphId, ThaiPos);
			
			// The pattern object is created after the OCG and ExtGState, so it takes the next
			// object number.
			tileObjNo = createTilePatternObject(pdf, inputString,
					graphicState, x, y, fontSize, horizontalRatio,
					rotationAngle, fontKeyName, objNo,
					glyphId, usePreFont, italic, tjCommand);
			// 対象ページのMediaBoxの最大幅・高さ
			double clipX = 0;
			double clipY = 0;
			// The fill rectangle is sized to the largest MediaBox width and height among the
			// target pages, using entries 2 and 3. Example: pages of 595x842 and 612x792 give
			// 612x842. Only a /MediaBox on the page object itself is read; if no target page has
			// one, the rectangle is 0 by 0.
			for(int i=0; i<pageList.length; i++) { 
				PDFData data = ((PDFObject)pageList_.get(pageList[i]-1)).getParameter("/MediaBox");
				if(data!=null && data.isArray()) {
					double x1 = ((PDFDataDecimal)((PDFDataArray)data).get(2)).get();
					double y1 =	((PDFDataDecimal)((PDFDataArray)data).get(3)).get();
					if(x1 > clipX)	clipX = x1;
					if(y1 > clipY)	clipY = y1;
				}
			}
			// パターンで塗りつぶし
			sb.append("/Pattern cs\r").append(patKeyName).append(" scn\r");
			sb.append('0').append(' ').append('0').append(' ').append(
					clipX).append(' ').append(
					clipY).append(" re\r");
			sb.append("f\r");
		} else {
			// In the text branch the header is written to the stream below, and sb is then reused
			// for the closing operators.
			sb.append("BT\r");
			sb.append(graphicState);
			
			//パラメーターセット(回転か水平か)
			
			if(rotationAngle!=0) {
				// The text matrix starts at the scaled position, rotates about that point, and
				// applies the italic shear before the rotation. Example: angle 90 at (100,200)
				// with scale 1 gives about 0 1 -1 0 100 200.
				AffineTransform af = new AffineTransform(1, 0, 0, 1, 
						x/scale, y/scale);
				af.rotate(Math.toRadians(rotationAngle));
				if(usePreFont && italic) 
					af.concatenate(AffineTransform.getShearInstance(0.24, 0));
				sb.append(Utility.toOrdinaryDecimalString(af.getScaleX())).append(' ');
				sb.append(Utility.toOrdinaryDecimalString(af.getShearY())).append(' ');
				sb.append(Utility.toOrdinaryDecimalString(af.getShearX())).append(' ');
				sb.append(Utility.toOrdinaryDecimalString(af.getScaleY())).append(' ');
				sb.append(Utility.toOrdinaryDecimalString(af.getTranslateX())).append(' ');
				sb.append(Utility.toOrdinaryDecimalString(af.getTranslateY())).append
					(" Tm\r");
			} else {
				// 左下にあるので、移動させる
				if(x!=0 || y!=0) {
					// italicを使う場合こっち
					if(usePreFont && italic) {
						// A shear of 0.24 in the text matrix slants glyphs by about 13.5 degrees,
						// standing in for italic with an embedded font.
						sb.append("1 0 0.24 1 ").append(
								Utility.toOrdinaryDecimalString(x/scale)).
								append(' ').append(Utility.toOrdinaryDecimalString(
								y/scale)).append
								(" Tm\r");	
					} else {
						// Td moves from the BT origin, where the text matrix is the identity, to
						// the scaled position.
						sb.append(Utility.toOrdinaryDecimalString(x/scale)).
							append(' ').append(Utility.toOrdinaryDecimalString(
							y/scale)).append
							(" Td\r");	
					}
				} else if (usePreFont && italic){
					// italicを使う場合こっち
					sb.append("1 0 0.24 1 ").append(
							x).append(' ').append(
							y).append
							(" Tm\r");
				}
			}
			
			// Everything up to the text-positioning operator is written first; the glyph data
			// follows directly.
			stream.write(sb.toString().getBytes());
			if(usePreFont) {
				if(bThai) {
					// The Thai command already contains a Td and Tj for each glyph, so no trailing
					// Tj is needed and sb is emptied.
					stream.write(makeTjCommandForThaiOpenTypeFont(convFont, fontSize/scale, horizontalRatio, glyphId, ThaiPos).getBytes());
					sb = new StringBuffer();
				} else {
					// Embedded fonts are addressed by glyph id, written as a hex string of the ids
					// collected above.
					stream.write(new PDFDataString(glyphId).getHexValue());
					sb = new StringBuffer(" Tj\r");
				}
			} else if (bSurPair) {
				// UTF-16BE bytes match the /UniJIS-UTF16-H encoding set on the font for surrogate
				// pairs.
				stream.write(new PDFDataString(convString.getBaseString(),
						"UTF-16BE").getHexValue());
				sb = new StringBuffer(" Tj\r");
			} else {
				stream.write(new PDFDataString(convString.getBaseString()).getHexValue());
				sb = new StringBuffer(" Tj\r");
			}
			// In tile mode nothing has been written to the stream yet; there, sb holds the whole
			// q...f block and is written below in one piece.
			sb.append("ET\r");
		}

		//ＯＣＧ使用の場合、差し替えに指定する
		if(ocKeyName!=null) sb.append("EMC\r");
		// Matches the opening q, so the page content after this stream sees its original graphics
		// state.
		sb.append("Q\r");
		
		if(PDFUtilLogger.isDebugEnabled()) {
			PDFUtilLogger.debug("\r\n" + "[表示制御コマンド]" );
			PDFUtilLogger.debug(sb.toString());
			PDFUtilLogger.debug("\r\n");
		}
		stream.write(sb.toString().getBytes());
		// Stream Create
		byte[] data = stream.toByteArray();
		// The content stream is numbered last, after the font, OCG, ExtGState and pattern objects.
		int streamObjNo = pdf.getNextObjectNumber();
		// The buffer is reused to wrap the finished bytes as an indirect object.
		stream.reset();
		
		sb = new StringBuffer();
		// /Length is the byte count of the drawing commands alone, without the stream and
		// endstream keywords around them.
		sb.append(streamObjNo).append(" 0 obj\r<< /Length ").append(data.length).append(" >>\r");
		sb.append("stream\r\n");
		stream .write(sb.toString().getBytes());
		stream.write(data);
		stream.write("\rendstream\rendobj\r".getBytes());
		
		pdf.setObject(new PDFObject(stream.toByteArray(), pdf, streamObjNo, 0));

		for(int i=0; i<pageList.length; i++) {
			PDFObject page = (PDFObject)(pageList_.get(pageList[i]-1));
			//最前面なら、Fix処理を実行する.
			if(!lastLayerZOrder) {
			//Svf6 hack fix.
				if(PDFImplements.FIX_SVF6_STREAM_BUGS==1) {
					// The SVF6 fixes run only when the new stream is appended after existing
					// content, and the constant's value (1 or 2) selects which fix is applied.
					fixSvf6StreamBugs2(page, pdf);
				} else if(PDFImplements.FIX_SVF6_STREAM_BUGS==2) {
					fixSvf6StreamBugs3(page, pdf);
				}
			}
			
			PDFData value = page.getParameter("/Contents");
			
			// A missing /Contents becomes the new stream alone. An array or a single indirect
			// /Contents is rewritten; both cases become an array that includes the new stream.
			if(value==null) {
				page.addParameter("/Contents", new PDFDataIndirect(streamObjNo, 0));
			} else if(value.isArray()) {
				PDFDataArray array2 = new PDFDataArray();
				// When the flag is true the new stream goes first, so it is painted before the
				// page's own content and therefore beneath it.
				if(lastLayerZOrder) {
					// 先頭に挿入
					array2.add(new PDFDataIndirect(streamObjNo, 0));
					for(int j=0; j<((PDFDataArray)value).size(); j++) {
						array2.add(((PDFDataArray)value).get(j));
					}
				} else {
					for(int j=0; j<((PDFDataArray)value).size(); j++) {
						array2.add(((PDFDataArray)value).get(j));
					}
					array2.add(new PDFDataIndirect(streamObjNo, 0));
				}
				// set parameter
				page.setParameter("/Contents", array2);
				
			} else if (value.isIndirect()) {
				PDFDataArray array2 = new PDFDataArray();
				if(lastLayerZOrder) {
						// 先頭に挿入
					array2.add(new PDFDataIndirect(streamObjNo, 0));
					array2.add(value);
				} else {
					array2.add(value);
					array2.add(new PDFDataIndirect(streamObjNo, 0));
				}
				
				// set parameter
				page.setParameter("/Contents", array2);
			}
			// Resources are added for every target page, including one whose /Contents was of a
			// type not handled above and so was left without the new stream.
			setPageResources(pdf, page, fontKeyName, objNo, ocKeyName,
					ocgObjNo, gsKeyName, gsObjNo, patKeyName, tileObjNo);
		}	
		return pdf;
	}
	
	// create OCG Object
	static int createOCGObject(PDF pdf, int action) {
		// if both view and print are on, no OCG is created.
		boolean view = action !=2;
		// Action 1 turns view off and keeps print on, and action 2 does the reverse. Action 0, or
		// any other value, leaves both on, and then no OCG is created.
		boolean print = action !=1;
		if(view && print) return 0;
		
		// create ocg obj No	
		int ocObjNo = pdf.getNextObjectNumber();
		
		// create ocproperties
		PDFObject root = pdf.getCatalogObject();
		// /OCProperties is read from the catalog, directly or through its reference. On first
		// creation, /AS and /ON are given the same array of View, Print and Export usage entries
		// for this OCG.
		PDFData ocData = root.getParameter("/OCProperties");
		if(ocData!=null && ocData.isIndirect()) {
			ocData = pdf.getObject((PDFDataIndirect)ocData).getDictionary();
		}
		// A missing /OCProperties gives null here and leads to the creation branch; a present one
		// is assumed to resolve to a dictionary.
		PDFDataDictionary ocprop = (PDFDataDictionary)ocData;
		if(ocprop==null) {
			ocprop = new PDFDataDictionary();
			PDFDataDictionary d = new PDFDataDictionary();
			// /Order Array
			d.addParameter("/Order", new PDFDataArray());
			// /RBGroups Array
			d.addParameter("/RBGroups", new PDFDataArray());
			PDFDataArray arr2 = new PDFDataArray();
				// View
			PDFDataDictionary od1 = new PDFDataDictionary();
			PDFDataArray arr3 = new PDFDataArray();
			arr3.add(new PDFDataIndirect(ocObjNo, 0));
			od1.addParameter("/OCGs", arr3);
			PDFDataArray arr4 = new PDFDataArray();
			arr4.add(new PDFDataName("/View"));
			od1.addParameter("/Category", arr4);
			od1.addParameter("/Event",new PDFDataName("/View"));
			arr2.add(od1);
				// Print
			PDFDataDictionary od2 = new PDFDataDictionary();
			PDFDataArray arr5 =new PDFDataArray();
			arr5.add(new PDFDataIndirect(ocObjNo, 0));
			od2.addParameter("/OCGs", arr5);
			PDFDataArray arr6 = new PDFDataArray();
			arr6.add(new PDFDataName("/Print"));
			od2.addParameter("/Category",arr6);
			od2.addParameter("/Event",new PDFDataName("/Print"));
			arr2.add(od2);
				// Export
			PDFDataDictionary od3 = new PDFDataDictionary();
			PDFDataArray arr7 = new PDFDataArray();
			arr7.add(new PDFDataIndirect(ocObjNo, 0));
			od3.addParameter("/OCGs", arr7);
			PDFDataArray arr9 = new PDFDataArray();
			arr9.add(new PDFDataName("/Export"));
			od3.addParameter("/Category",arr9);
			od3.addParameter("/Event",new PDFDataName("/Export"));
			arr2.add(od3);
				
			// add/AS
			d.addParameter("/AS", arr2);
			// add/ON
			d.addParameter("/ON", arr2);

			ocprop.addParameter("/D", d);
			
			// /OCGs Array
			PDFDataArray ocgs = new PDFDataArray();
			ocgs.add(new PDFDataIndirect(ocObjNo, 0));
			ocprop.addParameter("/OCGs",ocgs);
			// The new /OCProperties dictionary is placed directly in the catalog, not as an
			// indirect object.
			root.addParameter("/OCProperties", ocprop);
		} else {
			// add to existing /OCGs.
			PDFDataArray ocgs = (PDFDataArray)ocprop.getParameter("/OCGs");
			// An existing configuration gets the new OCG added to its /OCGs list and to each usage
			// entry under /D, so viewers apply its view and print states.
			ocgs.add(new PDFDataIndirect(ocObjNo, 0));
			
			// /D
			PDFDataDictionary ocDictionary = (PDFDataDictionary)ocprop.getParameter("/D");
			PDFDataArray ocDicts1 = (PDFDataArray)ocDictionary.getParameter("/AS");
			for(int i=0; ocDicts1!=null && i<ocDicts1.size(); i++) {
				((PDFDataArray)((PDFDataDictionary)ocDicts1.get(i)).getParameter("/OCGs")).
					add(new PDFDataIndirect(ocObjNo, 0));
			}
			
			PDFDataArray ocDicts2 = (PDFDataArray)ocDictionary.getParameter("/ON");
			for(int i=0; ocDicts2!=null && i<ocDicts2.size(); i++) {
				PDFData ocDicts2_1 = ocDicts2.get(i);
				if(ocDicts2_1.isDictionary()) {
					((PDFDataArray)((PDFDataDictionary)ocDicts2_1).getParameter("/OCGs")).
					add(new PDFDataIndirect(ocObjNo, 0));
				}
			}
		}
		
		// create OCG Object
		PDFObject ocgo = new PDFObject(pdf, ocObjNo, 0);
		PDFDataDictionary ocgDic = new PDFDataDictionary();
		PDFDataDictionary usageDic = new PDFDataDictionary();
		ocgDic.addParameter("/Type", new PDFDataName("/OCG"));
		ocgDic.addParameter("/Name", new PDFDataString("Background"));
		
			// add export
		PDFDataDictionary d1 = new PDFDataDictionary();
		d1.addParameter("/ExportState", new PDFDataName("/ON"));
		usageDic.addParameter("/Export", d1);
			// add print
		d1 = new PDFDataDictionary();
		d1.addParameter("/PrintState", new PDFDataName(print?"/ON":"/OFF"));
		usageDic.addParameter("/Print", d1);
			// add view
		d1 = new PDFDataDictionary();
		d1.addParameter("/ViewState", new PDFDataName(view?"/ON":"/OFF"));
		usageDic.addParameter("/View", d1);
			// pageElement
		d1 = new PDFDataDictionary();
		d1.addParameter("/Subtype", new PDFDataName("/BG"));
		usageDic.addParameter("/PageElement", d1);

		ocgDic.addParameter("/Usage", usageDic);
		ocgo.add(ocgDic);
		pdf.addObject(ocgo);
		
		return ocObjNo;
	}
	
	// create extgstate
	static int createExtGStateObject(PDF pdf, int transparency) {
		// A value of 100 (opaque) or anything outside 0..100 creates no ExtGState and returns 0.
		if(transparency < 0 || transparency > 99) return 0;
		// Example: 40 becomes an alpha of 0.4 for both fill (/ca) and stroke (/CA); 0 makes the
		// text fully transparent.
		double trance = transparency / 100.0D;
		// create ExtGState Object
		int extGObjNo = pdf.getNextObjectNumber();
		PDFObject ext = new PDFObject(pdf, extGObjNo, 0);
		PDFDataDictionary dic = new PDFDataDictionary();
		dic.addParameter("/Type", new PDFDataName("/ExtGState"));
		dic.addParameter("/ca", new PDFDataDecimal(trance));
		dic.addParameter("/CA", new PDFDataDecimal(trance));
		ext.add(dic);
		pdf.addObject(ext);
		
		return extGObjNo;
	}
	
	// create tile pattern object
	private int createTilePatternObject(PDF pdf,
			String inputStr, String graphicState,
			double x, double y, double fontSize,
			double horizontalRatio,int rotationAngle,
			String fontKeyName, int fontObjNo, char[] glyphId, boolean prepareFont,
			boolean italic, String tjCommand
			) throws IOException {
		
			ClusteredString convString = new ClusteredString(inputStr);
		// create pattern(text)
			StringBuffer sb = new StringBuffer(); 
			// The cell's text is placed 0.3*fontSize above the cell's bottom edge; for example, 60
			// pt gives 18. The x and y arguments do not move the text inside the cell.
			sb.append("BT\r");
			sb.append(graphicState);
			// 移動(PDFドキュメント上のサイズでセット
			// italicを使う場合こっち
			if(prepareFont && italic) {
				sb.append("1 0 0.24 1 ").append(
						0).append(' ').append(
								Utility.toOrdinaryDecimalString(fontSize*3/10)).
						append(" Tm\r");	
			} else {
				sb.append(0).
					append(' ').append(
					Utility.toOrdinaryDecimalString(fontSize*3/10)).
					append(" Td\r");
			}
			// byte write
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			stream.write(sb.toString().getBytes());
			// Tj指定
			if(prepareFont) {
				// A Thai command already positions and shows each glyph, so only ET is appended.
				if(tjCommand!=null) {
					stream.write(tjCommand.getBytes());
					stream.write("ET\r".getBytes());
					sb = new StringBuffer();
				} else {
					stream.write(new PDFDataString(glyphId).getHexValue());
					stream.write(" Tj\rET\r".getBytes());
				}
			} else if (isSurrogatePair(convString.getFullString())) {
					stream.write(new PDFDataString(convString.getBaseString(),
							"UTF-16BE").getHexValue());
				stream.write(" Tj\r".getBytes());
				stream.write("ET\r".getBytes());
			} else {
				stream.write(new PDFDataString(convString.getBaseString()).
						getHexValue());
				stream.write(" Tj\rET\r".getBytes());
			}
		byte[] streamdata = stream.toByteArray();
		if(PDFUtilLogger.isDebugEnabled()) {
			PDFUtilLogger.debug("[create.. streamdata]");
			PDFUtilLogger.debug(new String(streamdata));
		}

		//get boundingbox value
//		horizontalRatio − 拡縮数
//		1000 + ∑[半角=500,全角=1000]
//		fontSize − ポイント
		int xstep = 1000; 
		// The tile width starts at 1000 units plus 500 for each half-width cluster and 1000 for
		// each other. Example: "AB" plus one full-width character gives 3000. At 60 pt and a ratio
		// of 100 this becomes 3000*60*100/100000 = 180.
		for(int i=0; i<convString.length(); i++) {
			xstep += convString.isHalfWidth(i) ?
					500 : 1000;
		}
		xstep = (int)(xstep * fontSize * horizontalRatio / 100000D);
		// The tile height is twice the font size, for example 120 for 60 pt.
		int ystep = (int)(fontSize*2); 

		// xstep bounding check
		if((xstep+x) > fontSize) xstep += x; 
		if((ystep+y) > fontSize) ystep += y; 
		// A zero step is raised to 1, so the bounding box and step never have zero size, for
		// example with a very small font size.
		xstep = xstep == 0 ? 1 : xstep;
		ystep = ystep == 0 ? 1 : ystep;
		int originXstep = 0;
		int originYstep = 0;
		// streamの幅をセット
		int streamXstart = originXstep;
		int streamYstart = originYstep; 
		int streamXstep = xstep;
		int streamYstep = ystep; 
			
		// create pattern
		int objNo = pdf.getNextObjectNumber();
		sb = new StringBuffer();
		sb.append(objNo).append(" 0 obj\r<<");
		sb.append("/Type /Pattern\r/PatternType 1\r/PaintType 1\r/TilingType 1\r");
		sb.append("/BBox [").append(streamXstart).append(' ').
			append(streamYstart).append(' ').
			append(streamXstep).append(' ').
			append(streamYstep).append(']').append('\r');
		// XStep and YStep equal the box size, so the tiles sit edge to edge.
		sb.append("/XStep ").append(streamXstep).append('\r');
		sb.append("/YStep ").append(streamYstep).append('\r');
		// The rotation matrix turns the whole tile grid about the pattern-space origin. Example:
		// 45 degrees gives about 0.7071 0.7071 -0.7071 0.7071 0 0.
		if(rotationAngle!=0) {
			double cos = Math.cos(Math.toRadians(rotationAngle));
			double sin = Math.sin(Math.toRadians(rotationAngle));
			sb.append("/Matrix [").
				append(Utility.toOrdinaryDecimalString(cos)).append(' ').
				append(Utility.toOrdinaryDecimalString(sin)).append(' ').
				append(Utility.toOrdinaryDecimalString(-1.0d*sin)).append(' ').
				append(Utility.toOrdinaryDecimalString(cos)).append(' ').
				append(0).append(' ').
				append(0).append(']').append('\r');
		}
		// A pattern's content stream uses its own resources, so the font is registered here under
		// the same key used in the Tf of graphicState.
		sb.append("/Resources <<").append("/Font <<").append(
				fontKeyName).append(" ").append(
				fontObjNo).append(" 0 R>> ").append(
				"/ProcSet [/PDF /Text]").append(">>\r");
		sb.append("/Length ").append(streamdata.length).append('\r');
		sb.append(">>\r").append("stream\r\n");
		// Clearing the buffer here lets the pattern header, the text commands and the trailer be
		// written as one object.
		stream.reset();
		
		if(PDFUtilLogger.isDebugEnabled()) {
			PDFUtilLogger.debug("[create.. TilePatternObject]");
			PDFUtilLogger.debug(sb.toString());
		}
		
		stream.write(sb.toString().getBytes());
		stream.write(streamdata);
		stream.write("\rendstream\rendobj\r".getBytes());
		
		// create PDFObject
		PDFObject patternObj = new PDFObject(stream.toByteArray(), pdf, objNo, 0);
		pdf.addObject(patternObj);
		return objNo;
	}
	
	/*  set object to page object parameter */
	private void setPageResources(PDF pdf, PDFObject pageObject,
			String fontKey, int fontObjNo, String ocKey, int ocObjNo,
			String gsKey, int gsObjNo, String patKey, int patObjNo) {
		/* create/get Resources Dictionary */
		// The page's own /Resources is read, or else the nearest one inherited through /Parent:
		// either as a direct dictionary or through its indirect object. A new dictionary is added
		// only when none is found.
		PDFData resData = getInheritedParameter(pdf, pageObject, "/Resources");
		PDFDataDictionary resDic = null;
		if(resData==null) {
			resDic = new PDFDataDictionary();
			// The new dictionary goes on the page itself; a found dictionary, whether direct or
			// indirect, is modified in place.
			pageObject.addParameter("/Resources", resDic);
		} else if (resData.isDictionary()) {
			resDic = (PDFDataDictionary)resData;
		} else if (resData.isIndirect()) {
			resDic = pdf.getObject(
					(PDFDataIndirect)resData).getDictionary();
		}
		/* create/get Font Dictionary */
		PDFData fontData = resDic.getParameter("/Font");
		PDFDataDictionary fontDic = null;
		if(fontData==null) {
			fontDic = new PDFDataDictionary();
			resDic.addParameter("/Font", fontDic);
		} else if (fontData.isDictionary()) {
			fontDic = (PDFDataDictionary)fontData;
		} else if (fontData.isIndirect()) {
			fontDic = pdf.getObject(
					(PDFDataIndirect)fontData).getDictionary();
		}
		
		/* add font parameter */
		fontDic.addParameter(fontKey, new PDFDataIndirect(fontObjNo, 0));
		
		/* create/get ocOptionalDictionary */
		if(ocKey!=null) { 
			PDFData propData = resDic.getParameter("/Properties");
			PDFDataDictionary propDic = null;
			if(propData==null) {
				propDic = new PDFDataDictionary();
				resDic.addParameter("/Properties", propDic);
			} else if (propData.isDictionary()) {
				propDic = (PDFDataDictionary)propData;
			} else if (propData.isIndirect()) {
				propDic = pdf.getObject(
						(PDFDataIndirect)propData).getDictionary();
			}
			
			// add ocParameter
			propDic.addParameter(ocKey, new PDFDataIndirect(ocObjNo, 0));
		}
		/* create/get GsOptionalDictionary */
		if(gsKey!=null) {
			PDFData gsData = resDic.getParameter("/ExtGState");
			PDFDataDictionary GsDic = null;
			if(gsData==null) {
				GsDic = new PDFDataDictionary();
				resDic.addParameter("/ExtGState", GsDic);
			} else if (gsData.isDictionary()) {
				GsDic = (PDFDataDictionary)gsData;
			} else if (gsData.isIndirect()) {
				GsDic = pdf.getObject(
						(PDFDataIndirect)gsData).getDictionary();
			}
			
			// add gsParameter
			GsDic.addParameter(gsKey, new PDFDataIndirect(gsObjNo, 0));
		}
		/* create/get Pattern Dictionary */
		if(patKey!=null) {
			PDFData patternData = resDic.getParameter("/Pattern");
			PDFDataDictionary patDic = null;
			if(patternData==null) {
				patDic = new PDFDataDictionary();
				resDic.addParameter("/Pattern", patDic);
			} else if (patternData.isDictionary()) {
				patDic = (PDFDataDictionary)patternData;
			} else if (patternData.isIndirect()) {
				patDic = pdf.getObject(
						(PDFDataIndirect)patternData).getDictionary();
			}
			
			/* add pattern parameter */
			patDic.addParameter(patKey, new PDFDataIndirect(patObjNo, 0));
		}
	}		

	/*
	 * チェック処理
	 */
	public void validate (
		PDF pdf,
		double x, double y,
		String inputString, String font, boolean bold, boolean italic, boolean outline,
		double fontSize, double horizontalRatio,
		double color[], boolean lastLayerZOrder,
		int[] pageList, double strokeWidth,
		int rotationAngle, int transparency, int action, boolean tilePage
	) throws Exception {
		// nullチェック
		validateInputPDF(pdf);
		
		// 必須チェック
		
		if(!InputValidator.isInput(font)) {
			// A missing font name or string is a hard error; most other problems below are only
			// logged.
			throw new InputValidationException(
				"pdfutility.errors.required", new String[]{"Font"});
		}
		if(!InputValidator.isInput(inputString)) {
			throw new InputValidationException(
				"pdfutility.errors.required", new String[]{"String"});
		}
		// 他Validationチェック
		if(action != 0 && action != 1 && action != 2) {
			// An invalid action is only logged; createOCGObject then treats it as leaving both
			// view and print on.
			PDFUtilLogger.warn("pdfutility.errors.invalid", new String[]{"Action", "0|1|2"}, DrawString.class);
			PDFUtilLogger.warn("pdfutility.008", new String[]{"Action", Integer.toString(action)}, DrawString.class);
		}
		if(!InputValidator.inRange(transparency, 0.0, 100.0)) {
			// An out-of-range transparency is only logged; createExtGStateObject then adds no
			// transparency.
			PDFUtilLogger.warn("pdfutility.errors.range", new String[]{"Transparency","0", "100"}, DrawString.class);
			PDFUtilLogger.warn("pdfutility.008", new String[]{"Transparency",Integer.toString(transparency)}, DrawString.class);
		}
		if(!InputValidator.inRange(rotationAngle, 0.0, 360.0)) {
			// Only logged here; exec later logs again and resets the angle to 0.
			PDFUtilLogger.warn("pdfutility.errors.range", new String[]{"RotationAngle","0", "360"}, DrawString.class);
		}
		// A negative stroke width is a hard error; zero is allowed.
		if(strokeWidth < 0) {
			throw new InputValidationException(
					"pdfutility.errors.minus", new String[]{"StrokeWidth"});
		}
		if(color==null || color.length!=3) {
			PDFUtilLogger.warn("pdfutility.errors.requireddefault", new String[]{"Color", "0.0,0.0,0.0"}, DrawString.class);
		} else {
			StringBuffer write = new StringBuffer();
			StringBuffer inserted = new StringBuffer();
			for(int i=0; i<color.length; i++) {
				write.append(color[i]).append(",");
				// This clamps the caller's array in place, and the text before and after is
				// compared so one warning shows both. Example: "1.5,0.0,0.0," becomes
				// "1.0,0.0,0.0,".
				color[i] = color[i] < 0 ? 0 : color[i] > 1 ? 1 : color[i];
				inserted.append(color[i]).append(",");
			}
			if (!write.toString().equals(inserted.toString())) {
				PDFUtilLogger.warn("pdfutility.errors.invaliddefault", new String[]{"Color",write.toString(), inserted.toString()}, DrawString.class);
			}
		}
	}
  
	// Thai OpenTypeフォント用に、グリフごとの位置調整をしたTd/Tjコマンドを生成する
  private String makeTjCommandForThaiOpenTypeFont(PDFFont font, double fontSize, 
		  			double Tz, char[] glyphID, Position[][] pos) {
	double oStartPosX = 0, oStartPosY = 0;
	
	// 文字詳細設定用座標、グリフ間
	double lCharWidth = 0;
	double dCharPosX = 0;
	double dDiffX = 0;
	double dDiffY = 0;
	double dHoldX = 0;
	double dHoldY = 0;
	double dAddX = 0;
	// Font units are scaled horizontally by fontSize*Tz/100/unit and vertically by fontSize/unit.
	double charWidthRatio = fontSize * Tz / 100;
	double charHeightRatio = fontSize;
	StringBuffer tjCommandBuilder = new StringBuffer();
	
	// グリフごとに表示位置を判断する
	for(int i=0; i<glyphID.length; i++) {
		// pos[0][i] is parallel to glyphID. A non-null entry marks a glyph positioned relative to
		// the previous base glyph; a null entry marks a base glyph that advances the pen.
		if(pos[0][i]!=null) {
			// 重ね合わせ文字分は差分を引けばいいはず
			dAddX = charWidthRatio * pos[0][i].getX() / font.getUnit();
			// A glyph with a layout offset is placed relative to the preceding base glyph's origin
			// (dCharPosX - lCharWidth). The offset is in font units, scaled by
			// fontSize*Tz/100/unit horizontally and by fontSize/unit vertically. For example,
			// -200 at unit 1000, 60 pt and Tz 100 gives -12.
			oStartPosX = dCharPosX - lCharWidth + dAddX;
			oStartPosY = charHeightRatio * pos[0][i].getY() / font.getUnit();
		} else {
			// 　次の文字分表示位置
			if(i>0) {
				dAddX = dCharPosX;
				// Trace at unit 1000, 60 pt, Tz 100: a base glyph with advance 500 is placed at 0
				// and moves the pen to 30. A mark at (-200,50) goes to (-12,3). A next base glyph
				// with advance 600 goes to (30,0) and moves the pen to 66.
				lCharWidth = charWidthRatio * font.getCharAdvanceByGlyphId(false, glyphID[i]);
				dCharPosX += lCharWidth;
				oStartPosX = dAddX;
				oStartPosY = 0;
			} else {
				// 先頭文字
				dAddX += lCharWidth;
				lCharWidth = charWidthRatio * font.getCharAdvanceByGlyphId(false, glyphID[i]);
				dCharPosX = dAddX + lCharWidth;
				oStartPosX = dAddX;
				oStartPosY = 0;
			}
		}
		// Td 相対移動  コマンド生成
		dDiffX = oStartPosX - dHoldX;
		dDiffY = oStartPosY - dHoldY;
		// 相対移動コマンド作成
		tjCommandBuilder.append( Utility.toOrdinaryDecimalString(dDiffX) ).append(' ');
		tjCommandBuilder.append( Utility.toOrdinaryDecimalString(dDiffY) ).append(" Td\r");
		// 実データ表示コマンド
		tjCommandBuilder.append("<").append( String.format("%04x", (int) glyphID[i])).append(">");
		tjCommandBuilder.append(" Tj\r");
		// 次データのために現カーソルPOSを保持
		dHoldX = oStartPosX;
		dHoldY = oStartPosY;
	}
	return tjCommandBuilder.toString();
  }
	 
}
