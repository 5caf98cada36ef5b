/*
 * Prepares Thai text for drawing in one of two ways. For fonts without Thai OpenType layout, the
 * constructor reorders the combining marks after each base into a fixed order, and getNewStr
 * returns the result. For fonts where canThaiLayout is true, getThaiLayoutInfo maps characters to
 * glyphs, splits Sara Am when the font allows, runs GSUB ccmp per cluster, and places marks with
 * GPOS mark and mkmk offsets relative to the base. Characters that ClusteredString.isThai accepts
 * are treated as combining marks throughout.
 */
package jp.co.cybelio.pdfutilities.util;

import java.util.ArrayList;
import java.util.List;

import jp.galnovo.documentparser.fonts.opentype.OpenType;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.table.BaseTable;
import jp.galnovo.documentparser.fonts.opentype.type.table.GPOS;
import jp.galnovo.documentparser.fonts.opentype.type.table.GSUB;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.OpenTypeDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.ScriptList;

/**
 * タイ語文字列のレイアウト変換クラス.
 * <pre>
 * ・OpenTypeレイアウト(GSUB/GPOSの'thai'スクリプト)を持つフォントでは、グリフIDと結合文字の位置を求める。
 * ・持たないフォントでは、結合文字を基底文字の後ろに上下の順で並べ直した文字列を作る。
 * </pre>
 */
public class ThaiFormatConverter {

	/** OpenTypeのスクリプトタグ */
	private static final String SCRIPT = "thai";

	/** 変換後の文字列 */
	private final char[] fNewStr;

	/**
	 * コンストラクタ.
	 * 基底文字に続く結合文字を、下付き母音・上付き母音・声調記号・その他記号・サラアムの順に並べ直す
	 * (同じ種類の中では元の順を保つ)。
	 * @param text 変換元文字列
	 */
	public ThaiFormatConverter(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		List<Integer> marks = new ArrayList<Integer>();
		// The loop runs one step past the end with cp -1 so that pending marks are flushed. Marks
		// are written just before the next non-mark, so they stay after their base.
		for(int i=0; i<=text.length(); ) {
			int cp = i<text.length() ? text.codePointAt(i) : -1;
			if(cp >= 0 && ClusteredString.isThai(cp)) {
				marks.add(cp);
			} else {
				// 溜めた結合文字を種類順に出力する(安定ソート)
				marks.sort((a, b) -> markOrder(a) - markOrder(b));
				for(int m : marks) sb.appendCodePoint(m);
				marks.clear();
				if(cp >= 0) sb.appendCodePoint(cp);
			}
			i += cp >= 0 ? Character.charCount(cp) : 1;
		}
		fNewStr = sb.toString().toCharArray();
	}

	/**
	 * 変換後の文字列を返す.
	 * @return 変換後の文字列
	 */
	public char[] getNewStr() {
		return fNewStr;
	}

	/**
	 * タイ文字を含むか.
	 * @param s 文字列
	 * @return タイ文字(U+0E00-U+0E7F)を含めばtrue
	 */
	public static boolean isContainThaiCharacter(String s) {
		// A null string gives false.
		return s != null && s.codePoints().anyMatch(ThaiFormatConverter::isThaiCharacter);
	}

	/**
	 * タイ文字か.
	 * @param codePoint コードポイント
	 * @return タイ文字ブロック(U+0E00-U+0E7F)ならtrue
	 */
	public static boolean isThaiCharacter(int codePoint) {
		return codePoint >= 0x0E00 && codePoint <= 0x0E7F;
	}

	/**
	 * フォントがタイ語のOpenTypeレイアウトを持つか.
	 * @param font フォント
	 * @return GSUBまたはGPOSに'thai'スクリプトがあればtrue
	 */
	public static boolean canThaiLayout(OpenType font) {
		return hasThaiScript(font.getTable(Tag.GSUB)) || hasThaiScript(font.getTable(Tag.GPOS));
	}

	/**
	 * タイ語のレイアウト情報を求める.
	 * 文字ごとにcmapのグリフを取り、クラスタごとにGSUB 'ccmp'(文脈連鎖置換)を適用し、
	 * 結合文字にGPOS 'mark'/'mkmk'の位置を付ける。
	 * @param font フォント
	 * @param text 文字列
	 * @param glyphIds [0]にグリフIDを返す
	 * @param pos [0]に各グリフの基底文字原点からの位置(フォント単位)を返す。通常送りのグリフはnull
	 * @param codes [0]に各グリフの文字コードを返す
	 * @return レイアウトできればtrue。cmapに無い文字があればfalse
	 */
	public static boolean getThaiLayoutInfo(OpenType font, String text, int[][] glyphIds, Position[][] pos, int[][] codes) {
		GSUB gsub = (GSUB) font.getTable(Tag.GSUB);
		GPOS gpos = (GPOS) font.getTable(Tag.GPOS);
		int[] cps = decomposeSaraAm(font, text.codePoints().toArray());
		List<int[]> glyphs = new ArrayList<int[]>();	// {グリフID, 文字コード}
		// A cluster spans from s up to, but not including, the next character that isThai rejects.
		for(int s=0, e; s<cps.length; s=e) {
			// 基底文字と後続の結合文字を1クラスタとして置換する
			for(e=s+1; e<cps.length && ClusteredString.isThai(cps[e]); e++);
			int[] in = new int[e-s];
			for(int k=0; k<in.length; k++) {
				in[k] = font.getGlyphID(cps[s+k], false);
				// Glyph 0 means the font lacks the character; the method then returns false
				// without filling the output slots.
				if(in[k] == 0) return false;
			}
			// A clone is passed so the GSUB call cannot alter in, which is still needed for the
			// fallback and the length test.
			int[] out = gsub == null ? null : gsub.getDecompositionChainingContextSubstitutionGid(SCRIPT, "", "ccmp", in.clone());
			if(out == null) out = in;
			for(int j=0; j<out.length; j++) {
				// 長さが変われば、文字コードはタイ文字ブロックのcmapから引く(無ければ基底文字)
				int code = out.length == in.length ? cps[s+j] : thaiCodeOf(font, out[j]);
				glyphs.add(new int[]{out[j], code < 0 ? cps[s] : code});
			}
		}
		int n = glyphs.size();
		int[] gids = new int[n];
		int[] chars = new int[n];
		for(int i=0; i<n; i++) {
			gids[i] = glyphs.get(i)[0];
			chars[i] = glyphs.get(i)[1];
		}
		Position[] p = new Position[n];
		int base = -1;
		for(int i=0; i<n; i++) {
			// base tracks the latest non-mark glyph. A mark with no base before it, and any mark
			// when the font has no GPOS, keeps a null position.
			if(!isMark(chars[i])) {
				base = i;
				continue;
			}
			if(gpos == null || base < 0) continue;
			// 位置は基底文字の原点から。アンカーの無い結合文字は基底文字の送り幅の位置に置く
			int[] adj = null;
			// A mark after another mark in the cluster first tries mkmk, adding its offset to the
			// previous mark's position, which is always set by then.
			if(i-1 > base) {
				int[] mm = gpos.getMarkToMarkAdjustment(SCRIPT, "", "mkmk", gids[i-1], gids[i]);
				if(mm != null) adj = new int[]{p[i-1].getX() + mm[0], p[i-1].getY() + mm[1]};
			}
			if(adj == null) adj = gpos.getMarkToBaseAdjustment(SCRIPT, "", "mark", gids[base], gids[i]);
			// Without an anchor, the mark sits at the base's advance width with no vertical shift.
			p[i] = adj != null ? new Position(adj[0], adj[1]) : new Position(font.getHorizontalAdvance(gids[base]), 0);
		}
		glyphIds[0] = gids;
		pos[0] = p;
		codes[0] = chars;
		return true;
	}

	// 結合文字(幅を持つサラアムを除く)か
	private static boolean isMark(int c) {
		return ClusteredString.isThai(c) && !ClusteredString.isThaiSecondaryWithWidth(c);
	}

	// 並べ替えの順位: 下付き母音, 上付き母音, 声調記号, その他記号, サラアム
	private static int markOrder(int c) {
		if(c >= 0x0E38 && c <= 0x0E3A) return 1;
		if(c == 0x0E31 || (c >= 0x0E34 && c <= 0x0E37) || c == 0x0E47) return 2;
		if(c >= 0x0E48 && c <= 0x0E4B) return 3;
		// Marks in none of the listed ranges, such as U+0E4C, rank 4.
		return ClusteredString.isThaiSecondaryWithWidth(c) ? 5 : 4;
	}

	// サラアムをニッカヒット+サラアーに分け、ニッカヒットを直前の声調記号の前へ移す(フォントに両方のグリフがある場合)
	private static int[] decomposeSaraAm(OpenType font, int[] cps) {
		// Nothing is split unless the font has glyphs for both U+0E4D and U+0E32.
		if(font.getGlyphID(0x0E4D, false) == 0 || font.getGlyphID(0x0E32, false) == 0) return cps;
		List<Integer> out = new ArrayList<Integer>();
		for(int cp : cps) {
			if(cp != 0x0E33) {
				out.add(cp);
				continue;
			}
			int k = out.size();
			while(k > 0 && out.get(k-1) >= 0x0E48 && out.get(k-1) <= 0x0E4B) k--;
			out.add(k, 0x0E4D);
			out.add(0x0E32);
		}
		return out.stream().mapToInt(Integer::intValue).toArray();
	}

	// グリフIDに対応するタイ文字をcmapから探す(無ければ-1)
	private static int thaiCodeOf(OpenType font, int gid) {
		for(int c=0x0E00; c<=0x0E7F; c++) {
			// Scans the 128 Thai code points upward, so the lowest one that maps to the glyph
			// wins.
			if(font.getGlyphID(c, false) == gid) return c;
		}
		return -1;
	}

	// レイアウトテーブルのScriptListに'thai'があるか
	private static boolean hasThaiScript(BaseTable table) {
		if(table == null || table.getBytes() == null) return false;
		byte[] data = table.getBytes();
		ScriptList list = new ScriptList();
		// The ScriptList offset is the 16-bit value at byte 4 of the GSUB/GPOS header, right after
		// the 4-byte version.
		list.setTableData(data, OpenTypeDataType.UshortToInt(data, 4));
		return list.getFeatureIndexList(SCRIPT, "") != null;
	}
}
