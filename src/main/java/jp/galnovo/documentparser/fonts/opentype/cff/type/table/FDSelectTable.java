/*
 * Expands FDSelect into one Font DICT number per GID, used as an index into FontDictTable and
 * PrivateDictTable.
 */
package jp.galnovo.documentparser.fonts.opentype.cff.type.table;

/**
 * <p>Description: CFF FDSelect (GIDからFont DICTの番号)</p>
 * format 0 と format 3 をGIDごとの配列に展開する。
 */
public class FDSelectTable {

	/** GIDごとのFont DICTの番号 */
	public int[] _fds;

	public FDSelectTable(byte[] data, int offset, int nGlyphs) {
		_fds = new int[nGlyphs];
		int format = data[offset] & 0xFF;
		if (format == 0) {
			for (int i = 0; i < nGlyphs; i ++) {
				// Format 0 stores one byte per glyph, in GID order.
				_fds[i] = data[offset + 1 + i] & 0xFF;
			}
		} else if (format == 3) {
			int nRanges = ((data[offset + 1] & 0xFF) << 8) | (data[offset + 2] & 0xFF);
			int pos = offset + 3;
			for (int r = 0; r < nRanges; r ++) {
				int first = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
				int fd = data[pos + 2] & 0xFF;
				// 次のRangeの先頭 (最後のRangeの次はsentinel)
				int next = ((data[pos + 3] & 0xFF) << 8) | (data[pos + 4] & 0xFF);
				for (int gid = first; gid < next && gid < nGlyphs; gid ++) {
					_fds[gid] = fd;
				}
				pos += 3;
			}
		} else {
			throw new IllegalArgumentException("Unknown FDSelect format : " + format);
		}
	}

	/** 全グリフがFont DICT 0 を使う (name-keyedのフォント) */
	public FDSelectTable(int nGlyphs) {
		// A new int array is all zeros, so every GID maps to Font DICT 0.
		_fds = new int[nGlyphs];
	}
}
