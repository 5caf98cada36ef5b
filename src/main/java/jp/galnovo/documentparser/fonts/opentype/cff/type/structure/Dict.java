/*
 * Holds one CFF DICT entry as an operator and its operands. DictData creates the parsed entries,
 * and CompactFontFormat builds new ones when it rewrites the Top DICT.
 */
package jp.galnovo.documentparser.fonts.opentype.cff.type.structure;

import java.io.ByteArrayOutputStream;

import jp.galnovo.documentparser.fonts.BaseType;

/**
 * <p>Description: CFF DICTの1項目 (オペランド列とオペレータ、Adobe TN 5176 4章)</p>
 * エスケープ付きオペレータ(12 x)は 12&lt;&lt;8 | x で表す (例: ROS = 3102)。
 * フォントから読んだ項目は元のバイト列のまま、新しく作った項目は
 * 整数を常に5バイト形式(29 + int32)で符号化する。そのため値を変えても長さは変わらない。
 */
public class Dict extends BaseType {

	public int _operator;

	/** オペランド (Integer 又は Double) */
	private Number[] fOperands;

	public Dict(int operator, int[] operands) {
		_operator = operator;
		fOperands = new Number[operands.length];
		for (int i = 0; i < operands.length; i ++) {
			fOperands[i] = Integer.valueOf(operands[i]);
		}
	}

	/** フォントから読んだ項目 (data[offset, offset+length) がその符号化) */
	Dict(byte[] data, int offset, int length, int operator, Number[] operands) {
		super(data, offset, length);
		_operator = operator;
		fOperands = operands;
	}

	public Number[] getOperands() {
		return fOperands;
	}

	public byte[] getBytes() {
		// E.g. new Dict(3108, {0}) encodes as 29, 0, 0, 0, 0, 12, 36; write(int) keeps only the
		// low byte, so 3108 writes 36. The bytes are cached in fRaw after the first call.
		if (fRaw == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < fOperands.length; i ++) {
				out.write(29);
				out.write(getBEBytes(fOperands[i].intValue(), 4), 0, 4);
			}
			if (_operator > 0xFF) {
				out.write(12);
			}
			out.write(_operator);
			fRaw = out.toByteArray();
		}
		return fRaw;
	}
}
