/*
 * Builds the three unembedded font dictionaries needed to draw MS932 text with a system TrueType
 * font: a Type0 font, its CIDFontType2 descendant and a font descriptor. getFontObject numbers
 * them firstObjNum, firstObjNum + 1 and firstObjNum + 2 and links each to the next through
 * indirect references with generation 0, so the caller must keep those three object numbers free
 * for them. enumFontNames lists the family names the local graphics environment offers as choices
 * for fontName.
 */
package jp.galnovo.documentparser.pdf.util;

import java.awt.GraphicsEnvironment;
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

/**
 * システムのTrueTypeフォントを埋め込まずに参照するフォントオブジェクトを作る。
 * 文字列はMS932のバイト列で書かれるので、Type0フォントのCMapは90ms-RKSJ-H、
 * 子孫フォントはAdobe-Japan1のCIDFontType2とする。太字・斜体はフォント名の ",Bold" / ",Italic" で指定する。
 */
public class TrueTypeScripter {

	/** MS932のCMap */
	private static final String ENCODING = "/90ms-RKSJ-H";
	/** 90ms-RKSJ-Hの1バイト文字(半角英数・半角カナ)のCID範囲 */
	private static final int HALF_WIDTH_FIRST_CID = 231;
	private static final int HALF_WIDTH_LAST_CID = 389;

	/**
	 * 利用できるフォントファミリ名を取得する。
	 * @return フォントファミリ名の一覧
	 */
	public String[] enumFontNames() {
		// The names come from the Java runtime's list of installed font families, not from any PDF
		// data.
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}

	/**
	 * 埋め込みなしのフォントオブジェクトを作る。
	 * @param fontName フォント名(例: "ＭＳ ゴシック")
	 * @param bold 太字
	 * @param italic 斜体
	 * @param firstObjNum 最初のオブジェクト番号。この番号がType0フォント辞書、続いてCIDフォント、FontDescriptor
	 * @return PDFObjectのVector
	 */
	public Vector getFontObject(String fontName, boolean bold, boolean italic, int firstObjNum) {
		// Example: bold and italic with "ＭＳ ゴシック" give "/ＭＳ ゴシック,BoldItalic", which serves as
		// BaseFont in both font dictionaries and as FontName in the descriptor.
		String style = bold ? (italic ? ",BoldItalic" : ",Bold") : (italic ? ",Italic" : "");
		String baseFont = "/" + fontName + style;
		Vector<PDFObject> objects = new Vector<PDFObject>();

		// Type0フォント
		PDFObject type0 = newDictionaryObject(firstObjNum);
		type0.addParameter("/Type", new PDFDataName("/Font"));
		type0.addParameter("/Subtype", new PDFDataName("/Type0"));
		type0.addParameter("/BaseFont", new PDFDataName(baseFont, PDFImplements.SVFPDF_ENCODING));
		type0.addParameter("/Encoding", new PDFDataName(ENCODING));
		// Refers to the CID font built next, which must carry object number firstObjNum + 1.
		type0.addParameter("/DescendantFonts", array(new PDFDataIndirect(firstObjNum + 1, 0)));
		objects.add(type0);

		// CIDフォント
		PDFObject cidFont = newDictionaryObject(firstObjNum + 1);
		PDFDataDictionary systemInfo = new PDFDataDictionary();
		systemInfo.addParameter("/Registry", new PDFDataString("Adobe"));
		systemInfo.addParameter("/Ordering", new PDFDataString("Japan1"));
		// Registry, Ordering and Supplement together name the character collection whose CIDs the
		// Encoding CMap produces.
		systemInfo.addParameter("/Supplement", new PDFDataDecimal(2));
		cidFont.addParameter("/Type", new PDFDataName("/Font"));
		cidFont.addParameter("/Subtype", new PDFDataName("/CIDFontType2"));
		cidFont.addParameter("/BaseFont", new PDFDataName(baseFont, PDFImplements.SVFPDF_ENCODING));
		cidFont.addParameter("/CIDSystemInfo", systemInfo);
		cidFont.addParameter("/FontDescriptor", new PDFDataIndirect(firstObjNum + 2, 0));
		// /DW is the width of any CID not listed in /W; /W uses the first-last-width form, so
		// every CID from 231 to 389 is drawn at 500, half the default.
		cidFont.addParameter("/DW", new PDFDataDecimal(1000));
		cidFont.addParameter("/W", array(new PDFDataDecimal(HALF_WIDTH_FIRST_CID),
				new PDFDataDecimal(HALF_WIDTH_LAST_CID), new PDFDataDecimal(500)));
		objects.add(cidFont);

		// FontDescriptor (Flags: 4 = Symbolic, 64 = Italic)
		PDFObject descriptor = newDictionaryObject(firstObjNum + 2);
		descriptor.addParameter("/Type", new PDFDataName("/FontDescriptor"));
		descriptor.addParameter("/FontName", new PDFDataName(baseFont, PDFImplements.SVFPDF_ENCODING));
		// Italic adds the 64 bit to the Symbolic flag, giving 68 instead of 4.
		descriptor.addParameter("/Flags", new PDFDataDecimal(italic ? 4 + 64 : 4));
		descriptor.addParameter("/FontBBox", array(new PDFDataDecimal(0), new PDFDataDecimal(-141),
				new PDFDataDecimal(1000), new PDFDataDecimal(859)));
		descriptor.addParameter("/ItalicAngle", new PDFDataDecimal(italic ? -11 : 0));
		descriptor.addParameter("/Ascent", new PDFDataDecimal(859));
		descriptor.addParameter("/Descent", new PDFDataDecimal(-141));
		descriptor.addParameter("/CapHeight", new PDFDataDecimal(859));
		// Bold doubles the stem width.
		descriptor.addParameter("/StemV", new PDFDataDecimal(bold ? 156 : 78));
		objects.add(descriptor);

		return objects;
	}

	private static PDFObject newDictionaryObject(int objNum) {
		// Objects are created without an owning PDF and with generation 0, matching the generation
		// used in the indirect references above.
		PDFObject obj = new PDFObject((PDF) null, objNum, 0);
		obj.add(new PDFDataDictionary());
		return obj;
	}

	/**
	 * Wraps the values in a PDFDataArray in argument order.
	 */
	private static PDFDataArray array(PDFData... values) {
		PDFDataArray array = new PDFDataArray();
		for (PDFData value : values) {
			array.add(value);
		}
		return array;
	}
}
