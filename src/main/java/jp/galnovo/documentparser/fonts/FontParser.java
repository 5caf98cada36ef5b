/*
 * Wraps one TrueType font (one sfnt member, possibly inside a TTC) through OpenType, records the
 * glyph IDs a document uses, and writes a reduced TrueType file for embedding.
 * rebuildSubsetOpenType rebuilds glyf and loca from the used-glyph map, copies the other tables
 * listed in SUBSET_TAGS, and writes a new sfnt header, table directory and checksums.
 */
package jp.galnovo.documentparser.fonts;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import jp.galnovo.documentparser.fonts.opentype.OpenType;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.table.BaseTable;
import jp.galnovo.documentparser.fonts.opentype.type.table.glyf;

/**
 * TrueTypeフォントを読み込み、使用グリフを記録してサブセットフォント（FontFile2用）を作るクラス
 */
public class FontParser extends OpenType {
	/** サブセットに含めるテーブル（タグ順） */
	private static final int[] SUBSET_TAGS = {
		Tag.cvt, Tag.fpgm, Tag.glyf, Tag.head, Tag.hhea, Tag.hmtx, Tag.loca, Tag.maxp, Tag.prep,
	};

	/**
	 * The path or URI the bytes came from; it is only returned by getFontUri.
	 */
	private String fFontUri;

	/**
	 * @param data フォントファイル
	 * @param offset sfntヘッダの位置（TTCの場合は各フォントのオフセット）
	 * @param uri フォントファイルのパス又はURI
	 */
	public FontParser(byte[] data, int offset, String uri) {
		super(data, offset);
		fFontUri = uri;
	}

	/** グリフID（Identityエンコーディングの文字コード）を使用グリフとして登録する。複合グリフの構成グリフも登録する */
	public void registGlyph2(char code) {
		registGlyphByGlyphID2(code);
	}

	public String getFontUri() {
		return fFontUri;
	}

	/**
	 * 使用グリフのみのTrueTypeフォントを作る。
	 * グリフIDを保つため全グリフの枠を残し、未使用グリフは長さ0にする（GID 0は常に残す）。
	 */
	public byte[] rebuildSubsetOpenType() {
		glyf glyfTable = (glyf)getTable(Tag.glyf);
		boolean[] used = getGIDMap();
		int numGlyphs = getNumGlyphs();
		int[] offsets = new int[numGlyphs + 1];
		ByteArrayOutputStream glyfData = new ByteArrayOutputStream();
		// Every GID keeps a loca slot, so glyph IDs used in the document stay valid. An unused
		// glyph starts where the next one starts, which makes its length 0. GID 0 is always
		// copied.
		for (int gid = 0; gid < numGlyphs; gid++) {
			offsets[gid] = glyfData.size();
			if (gid == 0 || used[gid]) {
				byte[] b = glyfTable.getGlyphData((char)gid);
				glyfData.write(b, 0, b.length);
			}
		}
		offsets[numGlyphs] = glyfData.size();
		// The short loca format (0) stores offset / 2 in 2 bytes and the long format stores the
		// byte offset in 4 bytes. Both have numGlyphs + 1 entries, and the last entry marks the
		// end of glyf.
		ByteBuffer locaData = ByteBuffer.allocate((numGlyphs + 1) * (getIndexToLocFormat() == 0 ? 2 : 4));
		for (int i = 0; i <= numGlyphs; i++) {
			if (getIndexToLocFormat() == 0) {
				locaData.putShort((short)(offsets[i] / 2));
			} else {
				locaData.putInt(offsets[i]);
			}
		}

		byte[][] tables = new byte[SUBSET_TAGS.length][];
		int numTables = 0;
		int fileSize = 0;
		// Tables are collected in SUBSET_TAGS order, which is ascending tag order, the order the
		// table directory needs. Optional tables that the font lacks stay null and are skipped
		// below.
		for (int i = 0; i < SUBSET_TAGS.length; i++) {
			if (SUBSET_TAGS[i] == Tag.glyf) {
				tables[i] = glyfData.toByteArray();
			} else if (SUBSET_TAGS[i] == Tag.loca) {
				tables[i] = locaData.array();
			} else {
				BaseTable table = getTable(SUBSET_TAGS[i]);
				if (table == null) {
					continue;
				}
				tables[i] = table.getBytes().clone();
			}
			if (SUBSET_TAGS[i] == Tag.head) {
				// checkSumAdjustment is zeroed before the head checksum and the file sum are
				// taken, as the sfnt checksum rule requires.
				BaseType.putBE4Bytes(tables[i], 8, 0);	// checkSumAdjustment
			}
			numTables++;
			// Each table is padded to a multiple of 4 bytes; e.g. a 13-byte table takes 16.
			fileSize += (tables[i].length + 3) & ~3;
		}

		// entrySelector is floor(log2(numTables)). With all 9 tables it is 3, searchRange is 128,
		// and rangeShift is 9 * 16 - 128 = 16.
		int entrySelector = 31 - Integer.numberOfLeadingZeros(numTables);
		int searchRange = (1 << entrySelector) * 16;
		int dirSize = 12 + numTables * 16;
		ByteBuffer file = ByteBuffer.allocate(dirSize + fileSize);
		file.putInt(0x00010000).putShort((short)numTables).putShort((short)searchRange)
			.putShort((short)entrySelector).putShort((short)(numTables * 16 - searchRange));
		int tableOffset = dirSize;
		int headOffset = 0;
		for (int i = 0; i < SUBSET_TAGS.length; i++) {
			if (tables[i] == null) {
				continue;
			}
			file.putInt(SUBSET_TAGS[i]).putInt(BaseTable.calcSum(tables[i])).putInt(tableOffset).putInt(tables[i].length);
			// The buffer starts zero-filled, so the padding bytes after each table stay 0.
			System.arraycopy(tables[i], 0, file.array(), tableOffset, tables[i].length);
			if (SUBSET_TAGS[i] == Tag.head) {
				headOffset = tableOffset;
			}
			tableOffset += (tables[i].length + 3) & ~3;
		}
		byte[] result = file.array();
		// checkSumAdjustment is still 0 here, so the whole-file sum is taken and 0xB1B0AFBA minus
		// that sum is written into head.
		BaseType.putBE4Bytes(result, headOffset + 8, 0xB1B0AFBA - BaseTable.calcSum(result));
		return result;
	}
}
