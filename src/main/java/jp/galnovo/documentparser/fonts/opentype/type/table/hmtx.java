/*
 * Decodes the horizontal metrics table into advance widths and left side bearings, given the
 * long-metric count and the glyph count. The first numberOfHMetrics glyphs each have a 4-byte
 * record of width and bearing. The remaining glyphs have only a 2-byte bearing and reuse the last
 * width, which the width getters reproduce by clamping the index. getAdvanceWidth reads the same
 * widths again straight from fRaw instead of from the parsed arrays.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.OpenTypeDataType;

public class hmtx extends BaseTable {
	private int[]   _advanceWidth;
	private short[] _lsb;
	private short[] _leftSideBearing;

	protected final long OFFSET_H_METRICS = 0;
	protected final long OFFSET_LONG_HOR_METRICS_ADVANCE_WIDTH = 0;
	protected final long OFFSET_LONG_HOR_METRICS_LSB = 2;
	/**
	 * Bytes per long record: a 2-byte advance width followed by a 2-byte bearing.
	 */
	protected final int  LENGTH_LONG_HOR_METRICS = 4;

	public hmtx(byte[] b, int offset, int length, int numberOfHMetrics, int numGlyphs) {
		_tag = new Tag(Tag.get("hmtx"));
		if( needParse() == true ) {
			int pos = 0;

			// Bytes that really exist from offset, capped by length; it is zero when offset lies
			// at or past the end of b, so the loops below never read outside the buffer.
			int available = Math.max(0, Math.min(length, b.length - offset));
			// Example: length 14, numberOfHMetrics 3, numGlyphs 7 gives longCount min(3, 14/4=3)=3
			// and shortCount min(4, (14-12)/2=1)=1, so the error below is set and only one
			// trailing bearing is kept.
			int longCount = Math.max(0, Math.min(numberOfHMetrics, available / LENGTH_LONG_HOR_METRICS));
			int shortCount = Math.max(0, Math.min(numGlyphs - numberOfHMetrics, (available - longCount * LENGTH_LONG_HOR_METRICS) / 2));
			if( longCount != numberOfHMetrics || shortCount != numGlyphs - numberOfHMetrics ) setError("Length mismatch : " + _tag.get() + " table.");

			_advanceWidth = new int[longCount];
			_lsb          = new short[longCount];

			for(int i = 0; i < longCount; i++) {
				_advanceWidth[i] = getBE2Unsigned(b,offset + pos);
				pos += 2;
				_lsb[i]          = getBE2Signed(b,offset + pos);
				pos += 2;
			}

			_leftSideBearing = new short[shortCount];
			for(int i = 0; i < _leftSideBearing.length; i++) {
				_leftSideBearing[i] = getBE2Signed(b,offset + pos);
				pos += 2;
			}

			// Catches trailing bytes beyond what the two arrays account for.
			if( pos != length ) setError("Length mismatch : " + _tag.get() + " table.");

			fRaw = new byte[pos];
			System.arraycopy(b,offset,fRaw,0,fRaw.length);
		} else {
			setRawData(b,offset,length);
		}
	}

	public int getWidth(char i) {
		// Indices past the long records reuse the last advance width; e.g. with 3 long records,
		// index 5 returns entry 2.
		if( i >= _advanceWidth.length ) return _advanceWidth[_advanceWidth.length - 1];
		return _advanceWidth[i];
	}

	public int getWidth(int i) {
		if( i >= _advanceWidth.length ) return _advanceWidth[_advanceWidth.length - 1];
		return _advanceWidth[i];
	}

	public int[] getWidth(char[] chars) {
		int[] ret = new int[chars.length];

		for(int i = 0; i < ret.length; i++) {
			ret[i] = getWidth(chars[i]);
		}

		return ret;
	}

	/**
	 * Returns the field itself, so writes by the caller change later lookups.
	 */
	public int[] getWidth() {
		return _advanceWidth;
	}

	public short[] getLsb() {
		return _lsb;
	}

	public short getLsb(char i) {
		if( i >= _lsb.length ) return _lsb[_lsb.length - 1];
		return _lsb[i];
	}

	public short[] getLeftSideBearing() {
		return _leftSideBearing;
	}

	/**
	 * Reads from fRaw at byte glyphID*4, or at (number_of_hmetrics-1)*4 for later glyphs: with 3
	 * long records, glyphID 5 reads the width at offset 8.
	 */
	public int getAdvanceWidth( int number_of_hmetrics, int glyphID ){
		int calclength;
		int advanceWidth = 0;
		long offset = 0;
		int orglsb = 0;
		long offset_temp;

		offset_temp = offset + OFFSET_H_METRICS;

		if( glyphID < number_of_hmetrics )
		{
			// 先頭からnumber_of_hmetrics個までは長い幅+leftSideBearingの配列になっている。
			calclength = glyphID * LENGTH_LONG_HOR_METRICS;
			// 長いadvance Widthを読み出す。
			advanceWidth= OpenTypeDataType.UshortToInt( fRaw, offset_temp + calclength + OFFSET_LONG_HOR_METRICS_ADVANCE_WIDTH );
		}else
		{
			// glyphIDがnumber_of_hmetrics以上の場合、最後のadvance Widthを参照する。
			calclength = ( number_of_hmetrics - 1) * LENGTH_LONG_HOR_METRICS;
			// 長いadvance Widthを読み出す。
			advanceWidth= OpenTypeDataType.UshortToInt( fRaw, offset_temp + calclength + OFFSET_LONG_HOR_METRICS_ADVANCE_WIDTH );
		}
		return advanceWidth;
	}
}
