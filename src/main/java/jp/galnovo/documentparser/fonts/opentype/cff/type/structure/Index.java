/*
 * Reads a CFF INDEX in place and returns its elements by number. build writes a new INDEX, which
 * StringTable uses to append a string and then parses again.
 */
package jp.galnovo.documentparser.fonts.opentype.cff.type.structure;

import java.io.ByteArrayOutputStream;
import java.util.List;

import jp.galnovo.documentparser.fonts.BaseType;

/**
 * <p>Description: CFFのINDEX (Adobe TN 5176 5章)</p>
 * count(Card16), offSize(OffSize), offset[count+1], data の並び。
 * getBytes() はINDEX全体のバイト列を返す。
 */
public class Index extends BaseType {

	/** 各要素の開始位置 (fRaw内の位置、要素数+1個) */
	private int[] fOffsets;

	public Index(byte[] data, int offset) {
		parse(data, offset);
	}

	protected void parse(byte[] data, int offset) {
		int count = getBE2Unsigned(data, offset);
		int length = 2;
		fOffsets = new int[count + 1];
		// An empty INDEX is only the 2-byte count, with no offSize or offsets.
		if (count > 0) {
			int offSize = data[offset + 2] & 0xFF;
			int pos = offset + 3;
			// オフセットは1始まりでオフセット配列の直後を基準とする
			int base = 3 + (count + 1) * offSize - 1;
			for (int i = 0; i <= count; i ++) {
				int v = 0;
				for (int b = 0; b < offSize; b ++) {
					v = (v << 8) | (data[pos ++] & 0xFF);
				}
				fOffsets[i] = base + v;
			}
			// The INDEX ends where its last element ends.
			length = fOffsets[count];
		}
		setRawData(data, offset, length);
	}

	/** 要素数 */
	public int count() {
		return fOffsets.length - 1;
	}

	/** i番目の要素のバイト列 */
	public byte[] get(int i) {
		return readBytes(fRaw, fOffsets[i], fOffsets[i + 1] - fOffsets[i]);
	}

	/** 要素の列から(最小のoffSizeで)INDEXを作る */
	public static byte[] build(List<byte[]> items) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The count is written big-endian, so an empty list gives only the two bytes 00 00.
		out.write(items.size() >>> 8);
		out.write(items.size());
		if (items.size() == 0) {
			return out.toByteArray();
		}
		int last = 1;
		for (byte[] item : items) {
			last += item.length;
		}
		// offSize is the fewest bytes that can hold the last offset; e.g. items of 100 and 200
		// bytes end at offset 301, which needs 2 bytes.
		int offSize = last < 0x100 ? 1 : last < 0x10000 ? 2 : last < 0x1000000 ? 3 : 4;
		out.write(offSize);
		int v = 1;
		out.write(getBEBytes(v, offSize), 0, offSize);
		for (byte[] item : items) {
			v += item.length;
			out.write(getBEBytes(v, offSize), 0, offSize);
		}
		for (byte[] item : items) {
			out.write(item, 0, item.length);
		}
		return out.toByteArray();
	}
}
