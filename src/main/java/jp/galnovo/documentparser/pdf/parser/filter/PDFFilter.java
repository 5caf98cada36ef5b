/*
 * Converts stream data to and from the standard PDF filter encodings. getFilter resolves a name,
 * including the short inline-image forms, to its full name, and encode and decode dispatch on that
 * name to a private codec. Flate and LZW output goes through predict, which undoes the PNG or TIFF
 * predictor described by /DecodeParms. Unknown names and image filters such as DCT or CCITT return
 * the input array unchanged. An instance holds only its name, so nothing but the read-only name
 * table is shared between calls.
 */
package jp.galnovo.documentparser.pdf.parser.filter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;

/**
 * ストリームフィルタ (ISO 32000-1 7.4) の符号化と復号を行うクラスです。
 * FlateDecode (PNG / TIFF 予測子付き)、LZWDecode、ASCIIHexDecode、ASCII85Decode、
 * RunLengthDecode を扱い、DCTDecode などの画像フィルタはデータをそのまま通します。
 */
public class PDFFilter {

	/** 省略名 (インライン画像) を含むフィルタ名から正式名への対応。 */
	private static final HashMap<String, String> NAMES = new HashMap<String, String>();
	static {
		// Both the full name and the abbreviation map to the full name, so lookups accept either
		// spelling.
		String[][] names = {
			{"/FlateDecode", "/Fl"}, {"/LZWDecode", "/LZW"}, {"/ASCIIHexDecode", "/AHx"},
			{"/ASCII85Decode", "/A85"}, {"/RunLengthDecode", "/RL"}, {"/DCTDecode", "/DCT"},
			{"/CCITTFaxDecode", "/CCF"}
		};
		for(String[] n : names) {
			NAMES.put(n[0], n[0]);
			NAMES.put(n[1], n[0]);
		}
	}

	/** フィルタ名 ("/FlateDecode" など)。 */
	private final String fName;

	private PDFFilter(String name) {
		fName = name;
	}

	/**
	 * フィルタを取得します。
	 * @param name "/FlateDecode" のようにスラッシュ付きのフィルタ名 (省略名も可)。
	 * @return フィルタ。扱わない名前ではデータをそのまま通すフィルタ。
	 */
	public static PDFFilter getFilter(String name) {
		String full = NAMES.get(name);
		// Names not in the table are kept as given, so the filter falls to the default branch and
		// passes data through.
		return new PDFFilter(full != null ? full : name);
	}

	/**
	 * @return フィルタ名 ("/FlateDecode" など)。
	 */
	public String getFilterName() {
		return fName;
	}

	/**
	 * データを符号化します。
	 * @param data 元データ。
	 * @return 符号化したデータ (画像フィルタなどでは元データのまま)。
	 */
	public byte[] encode(byte[] data) {
		switch(fName) {
		case "/FlateDecode":
			Deflater deflater = new Deflater();
			deflater.setInput(data);
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// deflate fills at most one buffer per call, so the loop drains output until finish()
			// has completed.
			while(!deflater.finished()) {
				out.write(buf, 0, deflater.deflate(buf));
			}
			deflater.end();
			return out.toByteArray();
		case "/LZWDecode":
			return lzwEncode(data);
		case "/ASCIIHexDecode":
			return asciiHexEncode(data);
		case "/ASCII85Decode":
			return ascii85Encode(data);
		case "/RunLengthDecode":
			return runLengthEncode(data);
		default:
			return data;
		}
	}

	/**
	 * データを復号します。
	 * @param data 符号化されたデータ。
	 * @param decodeParms /DecodeParms 辞書 (/Predictor /Colors /BitsPerComponent /Columns /EarlyChange)。null 可。
	 * @return 復号したデータ (画像フィルタなどでは元データのまま)。
	 */
	public byte[] decode(byte[] data, PDFDataDictionary decodeParms) {
		switch(fName) {
		case "/FlateDecode":
			return predict(inflate(data), decodeParms);
		case "/LZWDecode":
			// LZW defaults to EarlyChange 1 when the parameter is absent, and its output then gets
			// the same predictor step as Flate.
			return predict(lzwDecode(data, param(decodeParms, "/EarlyChange", 1)), decodeParms);
		case "/ASCIIHexDecode":
			return asciiHexDecode(data);
		case "/ASCII85Decode":
			return ascii85Decode(data);
		case "/RunLengthDecode":
			return runLengthDecode(data);
		default:
			return data;
		}
	}

	/** 整数パラメータを取得します (無ければ既定値)。 */
	private static int param(PDFDataDictionary parms, String key, int def) {
		PDFData value = parms == null ? null : parms.getParameter(key);
		// A null dictionary, a missing key or a non-numeric value all yield the default.
		return value instanceof PDFDataDecimal ? ((PDFDataDecimal)value).getInt() : def;
	}

	/** zlib データを展開します。途中で壊れているデータは展開できた所までを返します。 */
	private static byte[] inflate(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			while(!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Zero output with needsInput means the input ended before the stream end marker;
				// breaking here keeps a truncated stream from looping forever.
				if(n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, n);
			}
		}
		catch(DataFormatException e) {
			// Partial output is kept; the error is raised only when nothing at all could be
			// inflated.
			if(out.size() == 0) {
				throw new IllegalArgumentException("FlateDecode: " + e.getMessage(), e);
			}
		}
		finally {
			inflater.end();
		}
		return out.toByteArray();
	}

	/** 予測子 (ISO 32000-1 7.4.4.4) を元に戻します。 */
	private static byte[] predict(byte[] data, PDFDataDictionary parms) {
		int predictor = param(parms, "/Predictor", 1);
		// Predictor 2 is TIFF, and every value from 3 up takes the PNG path below.
		if(predictor < 2) {
			return data;
		}
		int colors = param(parms, "/Colors", 1);
		int bpc = param(parms, "/BitsPerComponent", 8);
		int columns = param(parms, "/Columns", 1);
		// Row length in bytes is rounded up: 3 colors × 8 bits × 10 columns gives 30, and 1 color
		// × 1 bit × 10 columns gives (10+7)/8 = 2.
		int rowLength = (colors * bpc * columns + 7) / 8;
		if(predictor == 2) {
			byte[] out = data.clone();
			// TIFF rows carry no tag byte. Each component after the first pixel adds the same
			// component of the pixel to its left, going left to right so the left value is already
			// decoded. A trailing partial row is left as is.
			for(int row = 0; row + rowLength <= out.length; row += rowLength) {
				for(int i = colors; i < colors * columns; i++) {
					int v = component(out, row, i, bpc) + component(out, row, i - colors, bpc);
					setComponent(out, row, i, bpc, v);
				}
			}
			return out;
		}
		// bpp is the distance back to the same byte of the previous pixel, at least 1 for sub-byte
		// depths; prior starts as zeros, so type 2 (up) leaves the first row unchanged.
		int bpp = Math.max(1, colors * bpc / 8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] prior = new byte[rowLength];
		byte[] cur = new byte[rowLength];
		// Each PNG row is one filter-type byte followed by rowLength bytes; a short last row is
		// zero-padded for the arithmetic, but only its n real bytes are written.
		for(int pos = 0; pos < data.length; pos += rowLength + 1) {
			int type = data[pos] & 0xFF;
			int n = Math.min(rowLength, data.length - pos - 1);
			Arrays.fill(cur, (byte)0);
			System.arraycopy(data, pos + 1, cur, 0, Math.max(n, 0));
			for(int i = 0; i < rowLength; i++) {
				int a = i >= bpp ? cur[i - bpp] & 0xFF : 0;
				int b = prior[i] & 0xFF;
				int c = i >= bpp ? prior[i - bpp] & 0xFF : 0;
				int x = cur[i] & 0xFF;
				switch(type) {
				case 1: x += a; break;
				case 2: x += b; break;
				case 3: x += (a + b) / 2; break;
				case 4:
					int p = a + b - c, pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
					// Paeth takes whichever of left, up and upper-left is closest to a + b - c,
					// preferring a, then b, on ties.
					x += (pa <= pb && pa <= pc) ? a : (pb <= pc ? b : c);
					break;
				default: break;
				}
				cur[i] = (byte)x;
			}
			out.write(cur, 0, Math.max(n, 0));
			// Swapping buffers makes the decoded row the prior row for the next one without
			// copying.
			byte[] t = prior; prior = cur; cur = t;
		}
		return out.toByteArray();
	}

	/** 行 row の i 番目の色成分を取得します。 */
	private static int component(byte[] b, int row, int i, int bpc) {
		if(bpc == 16) {
			return ((b[row + 2 * i] & 0xFF) << 8) | (b[row + 2 * i + 1] & 0xFF);
		}
		// Components are packed most significant bit first: with bpc 4 and i 3, bit is 12, so the
		// value is the low nibble of byte row+1 (shift 8-4-4 = 0).
		int bit = i * bpc;
		return ((b[row + bit / 8] & 0xFF) >> (8 - bpc - bit % 8)) & ((1 << bpc) - 1);
	}

	/** 行 row の i 番目の色成分を設定します (桁あふれは切り捨て)。 */
	private static void setComponent(byte[] b, int row, int i, int bpc, int v) {
		if(bpc == 16) {
			b[row + 2 * i] = (byte)(v >> 8);
			b[row + 2 * i + 1] = (byte)v;
			return;
		}
		int bit = i * bpc;
		int shift = 8 - bpc - bit % 8;
		// The mask drops any carry above bpc bits, so sums wrap modulo 2^bpc; for example, 15 + 1
		// with bpc 4 stores 0.
		int mask = ((1 << bpc) - 1) << shift;
		int k = row + bit / 8;
		b[k] = (byte)((b[k] & ~mask) | ((v << shift) & mask));
	}

	/** LZW の符号長を求めます (表の大きさ size、EarlyChange ec)。 */
	private static int lzwWidth(int size, int ec) {
		int width = 9;
		// Width grows once size + ec reaches the next power of two: with ec 1 it becomes 10 bits
		// at size 511, with ec 0 at 512, and it never exceeds 12.
		while(width < 12 && size + ec >= (1 << width)) {
			width++;
		}
		return width;
	}

	/** LZW 復号 (ISO 32000-1 7.4.4)。 */
	private static byte[] lzwDecode(byte[] data, int ec) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Codes 0 to 255 are single bytes, 256 is clear and 257 is end of data, so new entries
		// start at 258 and stop at 4096.
		byte[][] table = new byte[4096][];
		for(int i = 0; i < 256; i++) {
			table[i] = new byte[] {(byte)i};
		}
		int size = 258;
		byte[] prev = null;
		long bits = 0;
		int nbits = 0;
		int pos = 0;
		while(true) {
			int width = lzwWidth(size, ec);
			while(nbits < width && pos < data.length) {
				// Bytes are shifted in high end first; only the low nbits of bits are pending, and
				// older bits are masked off when the code is extracted.
				bits = (bits << 8) | (data[pos++] & 0xFF);
				nbits += 8;
			}
			if(nbits < width) {
				break;
			}
			int code = (int)(bits >> (nbits - width)) & ((1 << width) - 1);
			nbits -= width;
			if(code == 256) {
				size = 258;
				prev = null;
				continue;
			}
			if(code == 257) {
				break;
			}
			byte[] entry;
			if(code < size) {
				entry = table[code];
			}
			else if(code == size && prev != null) {
				entry = new byte[prev.length + 1];
				System.arraycopy(prev, 0, entry, 0, prev.length);
				entry[prev.length] = prev[0];
			}
			else {
				// Any other unknown code ends decoding with what was produced so far.
				break;
			}
			// No entry is added for the first code after a clear, since there is no previous
			// string to extend.
			if(prev != null && size < 4096) {
				byte[] add = new byte[prev.length + 1];
				System.arraycopy(prev, 0, add, 0, prev.length);
				add[prev.length] = entry[0];
				table[size++] = add;
			}
			out.write(entry, 0, entry.length);
			prev = entry;
		}
		return out.toByteArray();
	}

	/** LZW 符号化 (EarlyChange 1)。 */
	private static byte[] lzwEncode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HashMap<Integer, Integer> dict = new HashMap<Integer, Integer>();
		int[] acc = new int[2];	// 溜まっているビットとその数
		int next = 258;			// 次に登録する符号
		int size = 258;			// 復号側の表の大きさ
		boolean first = true;	// クリア直後の最初の符号か
		lzwPut(out, acc, 256, 9);
		int w = -1;
		for(byte d : data) {
			int c = d & 0xFF;
			if(w < 0) {
				w = c;
				continue;
			}
			// Keys pack the current code (at most 4095) with the next byte, so (w << 8) | c fits
			// in an int.
			Integer code = dict.get((w << 8) | c);
			if(code != null) {
				w = code;
				continue;
			}
			// The width comes from size, the decoder's table size, not from next, so widths change
			// at the same codes the decoder uses with EarlyChange 1.
			lzwPut(out, acc, w, lzwWidth(size, 1));
			// The decoder adds no entry for the first code after a clear, so size is not advanced
			// then.
			if(!first) {
				size++;
			}
			first = false;
			dict.put((w << 8) | c, next++);
			// Once the table is full, a clear code is emitted and both sides restart from 258.
			if(next == 4096) {
				lzwPut(out, acc, 256, lzwWidth(size, 1));
				dict.clear();
				next = size = 258;
				first = true;
			}
			w = c;
		}
		if(w >= 0) {
			lzwPut(out, acc, w, lzwWidth(size, 1));
			if(!first) {
				size++;
			}
		}
		lzwPut(out, acc, 257, lzwWidth(size, 1));
		if(acc[1] > 0) {
			// Leftover bits are flushed left-aligned in a final byte, with zero low bits.
			out.write(acc[0] << (8 - acc[1]));
		}
		return out.toByteArray();
	}

	/** 符号を上位ビットから書き出します。 */
	private static void lzwPut(ByteArrayOutputStream out, int[] acc, int code, int width) {
		// acc[0] holds pending bits and acc[1] their count; whole bytes are written high end
		// first, and the final mask keeps fewer than 8 bits pending so the shift stays within an
		// int.
		acc[0] = (acc[0] << width) | code;
		acc[1] += width;
		while(acc[1] >= 8) {
			out.write(acc[0] >> (acc[1] - 8));
			acc[1] -= 8;
		}
		acc[0] &= (1 << acc[1]) - 1;
	}

	/** ASCIIHexDecode の復号。空白は無視し、&gt; で終わります。 */
	private static byte[] asciiHexDecode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int high = -1;
		for(byte b : data) {
			if(b == '>') {
				break;
			}
			// Non-hex bytes such as whitespace are skipped.
			int v = Character.digit(b, 16);
			if(v < 0) {
				continue;
			}
			if(high < 0) {
				high = v;
			}
			else {
				out.write((high << 4) | v);
				high = -1;
			}
		}
		// An odd final digit becomes the high nibble, so "ABC>" yields AB C0.
		if(high >= 0) {
			out.write(high << 4);
		}
		return out.toByteArray();
	}

	/** ASCIIHexDecode の符号化。 */
	private static byte[] asciiHexEncode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for(byte b : data) {
			out.write(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			out.write(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		out.write('>');
		return out.toByteArray();
	}

	/** ASCII85Decode の復号。空白は無視し、~&gt; で終わります。 */
	private static byte[] ascii85Decode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long value = 0;
		int n = 0;
		for(byte b : data) {
			if(b == '~') {
				break;
			}
			// 'z' stands for four zero bytes only at the start of a group.
			if(b == 'z' && n == 0) {
				out.write(0); out.write(0); out.write(0); out.write(0);
				continue;
			}
			if(b < '!' || b > 'u') {
				continue;
			}
			// The value is a long because five base-85 digits can exceed 2^32.
			value = value * 85 + (b - '!');
			if(++n == 5) {
				for(int s = 24; s >= 0; s -= 8) {
					out.write((int)(value >> s));
				}
				value = 0;
				n = 0;
			}
		}
		// A partial group of n characters is padded with 'u' (84) and yields n - 1 bytes; a single
		// leftover character gives nothing.
		if(n > 1) {
			for(int i = n; i < 5; i++) {
				value = value * 85 + 84;
			}
			for(int i = 0; i < n - 1; i++) {
				out.write((int)(value >> (24 - 8 * i)));
			}
		}
		return out.toByteArray();
	}

	/** ASCII85Decode の符号化。 */
	private static byte[] ascii85Encode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for(int i = 0; i < data.length; i += 4) {
			int n = Math.min(4, data.length - i);
			long value = 0;
			for(int j = 0; j < 4; j++) {
				value = (value << 8) | (j < n ? data[i + j] & 0xFF : 0);
			}
			// Only a full all-zero group becomes 'z'; a zero partial group is written in digits so
			// its length stays known.
			if(value == 0 && n == 4) {
				out.write('z');
				continue;
			}
			byte[] group = new byte[5];
			for(int j = 4; j >= 0; j--) {
				group[j] = (byte)('!' + value % 85);
				value /= 85;
			}
			// A partial group of n bytes, zero-padded to four, writes only n + 1 digits; one byte
			// gives two characters.
			out.write(group, 0, n + 1);
		}
		out.write('~');
		out.write('>');
		return out.toByteArray();
	}

	/** RunLengthDecode の復号。 */
	private static byte[] runLengthDecode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while(i < data.length) {
			int len = data[i++] & 0xFF;
			if(len == 128) {
				break;
			}
			if(len < 128) {
				// Lengths 0 to 127 copy the next len + 1 bytes literally, clipped to the data
				// left.
				int n = Math.min(len + 1, data.length - i);
				out.write(data, i, n);
				i += n;
			}
			else if(i < data.length) {
				// Lengths 129 to 255 repeat the next byte 257 - len times, so 0xFE followed by 'A'
				// gives AAA.
				for(int k = 0; k < 257 - len; k++) {
					out.write(data[i]);
				}
				i++;
			}
		}
		return out.toByteArray();
	}

	/** RunLengthDecode の符号化。2 バイト以上の繰り返しは反復、それ以外はそのまま (最大 128 バイト)。 */
	private static byte[] runLengthEncode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while(i < data.length) {
			int run = 1;
			while(i + run < data.length && run < 128 && data[i + run] == data[i]) {
				run++;
			}
			// A run of 2 to 128 equal bytes becomes 257 - run and the byte; three equal bytes give
			// 254.
			if(run > 1) {
				out.write(257 - run);
				out.write(data[i]);
				i += run;
				continue;
			}
			int start = i;
			// A literal run stops at 128 bytes or just before a byte that starts a repeat, and it
			// takes at least one byte because run was 1.
			while(i < data.length && i - start < 128
					&& (i + 1 >= data.length || data[i + 1] != data[i])) {
				i++;
			}
			out.write(i - start - 1);
			out.write(data, start, i - start);
		}
		// The end-of-data marker 128 closes the output, even for empty input.
		out.write(128);
		return out.toByteArray();
	}
}
