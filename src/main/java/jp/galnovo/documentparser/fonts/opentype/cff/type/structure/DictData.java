/*
 * Parses a CFF DICT byte range into Dict items and looks up operands by operator. Operand bytes
 * are collected until an operator byte closes them into one Dict, and that Dict keeps its own
 * encoded span.
 */
package jp.galnovo.documentparser.fonts.opentype.cff.type.structure;

import java.util.ArrayList;
import java.util.List;

import jp.galnovo.documentparser.fonts.BaseType;

/**
 * <p>Description: CFF DICT (Top DICT, Font DICT, Private DICT) の項目の並び</p>
 */
public class DictData {

	/** ファイル中の順の項目 */
	public Dict[] _dict;

	/**
	 * Wraps items that are already built, as used for rewritten and empty DICTs.
	 */
	public DictData(Dict[] dict) {
		_dict = dict;
	}

	/** data[offset, offset+length) のDICTを解析する (Adobe TN 5176 表3) */
	public DictData(byte[] data, int offset, int length) {
		List<Dict> list = new ArrayList<Dict>();
		List<Number> operands = new ArrayList<Number>();
		int end = offset + length;
		int start = offset;
		int pos = offset;
		while (pos < end) {
			int b0 = data[pos ++] & 0xFF;
			// Bytes 0 to 21 are operators; 12 is an escape that combines with the next byte, e.g.
			// 12 30 gives 3102.
			if (b0 <= 21) {
				int op = b0;
				if (b0 == 12) {
					op = 12 << 8 | (data[pos ++] & 0xFF);
				}
				// The item's raw span runs from its first operand byte through its operator byte
				// or bytes.
				list.add(new Dict(data, start, pos - start, op, operands.toArray(new Number[operands.size()])));
				operands.clear();
				start = pos;
			} else if (b0 == 28) {
				operands.add(Integer.valueOf(BaseType.getBE2Signed(data, pos)));
				pos += 2;
			} else if (b0 == 29) {
				operands.add(Integer.valueOf(BaseType.getBE4Signed(data, pos)));
				pos += 4;
			} else if (b0 == 30) {
				// A real number is packed two nibbles per byte until nibble 0xF; e.g. E2 A2 5F
				// reads as "-2.25", and an empty number becomes 0.
				StringBuilder sb = new StringBuilder();
				boolean last = false;
				while (last == false) {
					int b = data[pos ++] & 0xFF;
					for (int k = 0; k < 2 && last == false; k ++) {
						int n = (k == 0) ? b >> 4 : b & 0x0F;
						if (n <= 9) {
							sb.append((char) ('0' + n));
						} else if (n == 0x0A) {
							sb.append('.');
						} else if (n == 0x0B) {
							sb.append('E');
						} else if (n == 0x0C) {
							sb.append("E-");
						} else if (n == 0x0E) {
							sb.append('-');
						} else if (n == 0x0F) {
							last = true;
						}
					}
				}
				operands.add(Double.valueOf(sb.length() == 0 ? "0" : sb.toString()));
			} else if (b0 >= 32 && b0 <= 246) {
				// A one-byte integer is b0 - 139, so 32 gives -107 and 139 gives 0.
				operands.add(Integer.valueOf(b0 - 139));
			} else if (b0 >= 247 && b0 <= 250) {
				// Two-byte positives run from 108 to 1131; e.g. 247 0 gives 108 and 250 255 gives
				// 1131. The next branch mirrors this for negatives.
				operands.add(Integer.valueOf((b0 - 247) * 256 + (data[pos ++] & 0xFF) + 108));
			} else if (b0 >= 251 && b0 <= 254) {
				operands.add(Integer.valueOf(-(b0 - 251) * 256 - (data[pos ++] & 0xFF) - 108));
			} else {
				// Bytes 22 to 27, 31 and 255 are not operands, so they stop the parse with an
				// exception.
				throw new IllegalArgumentException("Reserved DICT byte : " + b0);
			}
		}
		// Operands left at the end with no operator after them are not stored.
		_dict = list.toArray(new Dict[list.size()]);
	}

	private Number[] find(int op) {
		// The first item with the operator is returned, so values of a repeated operator later in
		// the DICT are never seen.
		for (int i = 0; i < _dict.length; i ++) {
			if (_dict[i]._operator == op) {
				return _dict[i].getOperands();
			}
		}
		return null;
	}

	/** 最初のオペランドの整数値 (SIDや数値)。項目が無ければ0 */
	public int getInteger(int op) {
		Number[] n = find(op);
		// 0 is returned both for a missing item and for an operand that is really 0.
		return n == null ? 0 : n[0].intValue();
	}

	/** 全オペランドの整数値 (FontBBox, XUID, Private など)。項目が無ければnull */
	public int[] getIntegerArray(int op) {
		Number[] n = find(op);
		if (n == null) {
			return null;
		}
		int[] rv = new int[n.length];
		for (int i = 0; i < n.length; i ++) {
			rv[i] = n[i].intValue();
		}
		return rv;
	}

	/** 全オペランド (Integer 又は Double、ROSなら registry SID, ordering SID, supplement)。項目が無ければnull */
	public Object[] getDictionary(int op) {
		// Returns the item's own operand array, not a copy.
		return find(op);
	}

	/** 最初のオペランドの実数値。項目が無ければ0 */
	public double getDouble(int op) {
		Number[] n = find(op);
		return n == null ? 0 : n[0].doubleValue();
	}
}
