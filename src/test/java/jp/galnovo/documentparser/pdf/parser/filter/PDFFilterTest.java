/*
 * Exercises the PDFFilter codecs by name. It round-trips five codecs on empty, tiny, all-zero,
 * run-heavy and random inputs, checks abbreviated names, and checks that DCT data passes through
 * unchanged. It also decodes fixed ASCII85, LZW, RunLength and hex vectors and PNG and TIFF
 * predictor rows, and checks the partial output from cut Flate data. b and bytes build inputs,
 * parms builds the decode parameters, and null is passed where no parameters apply.
 */
package jp.galnovo.documentparser.pdf.parser.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;

/**
 * ストリームフィルタ (ISO 32000-1 7.4) の符号化と復号を確かめます。
 */
class PDFFilterTest {

	private static byte[] b(String s) {
		// ISO_8859_1 maps each char below 256 to one byte, so string literals can carry any byte
		// value.
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] bytes(int... v) {
		byte[] out = new byte[v.length];
		for(int i = 0; i < v.length; i++) {
			// The cast keeps the low 8 bits, so 0xFF becomes -1.
			out[i] = (byte)v[i];
		}
		return out;
	}

	private static PDFDataDictionary parms(String... keyValues) {
		PDFDataDictionary dict = new PDFDataDictionary();
		for(int i = 0; i < keyValues.length; i += 2) {
			// Arguments come in key/value pairs and each value must parse as an int.
			dict.addParameter(keyValues[i], new PDFDataDecimal(Integer.parseInt(keyValues[i + 1])));
		}
		return dict;
	}

	@Test
	void everyCodecRoundTripsShortAndLongData() {
		// A fixed seed makes the data the same on every run.
		Random random = new Random(7);
		// 長いデータは LZW の表を何度も満たし (クリア符号)、ランレングスの 128 バイト境界も越えます。
		byte[] mixed = new byte[70000];
		for(int i = 0; i < mixed.length; i++) {
			// About four bytes in five follow runs of 200 equal values cycling 0, 1, 2; the rest
			// are random. For example, i = 450 gives 2 unless the random branch is taken.
			mixed[i] = (byte)(random.nextInt(5) == 0 ? random.nextInt(256) : (i / 200) % 3);
		}
		byte[] noise = new byte[20000];
		random.nextBytes(noise);
		for(String name : new String[] {"/FlateDecode", "/LZWDecode", "/ASCIIHexDecode", "/ASCII85Decode", "/RunLengthDecode"}) {
			PDFFilter filter = PDFFilter.getFilter(name);
			// new byte[4] is one group of four zeros, the case ASCII85 writes as z.
			for(byte[] data : new byte[][] {new byte[0], b("a"), b("abcde"), new byte[4], mixed, noise}) {
				assertArrayEquals(data, filter.decode(filter.encode(data), null), name + " " + data.length);
			}
		}
	}

	@Test
	void abbreviatedNamesAndImageFilters() {
		assertEquals("/FlateDecode", PDFFilter.getFilter("/Fl").getFilterName());
		assertEquals("/ASCII85Decode", PDFFilter.getFilter("/A85").getFilterName());
		byte[] jpeg = bytes(0xFF, 0xD8, 0xFF, 0xE0);
		PDFFilter dct = PDFFilter.getFilter("/DCTDecode");
		// DCT data is returned unchanged in both directions.
		assertArrayEquals(jpeg, dct.decode(jpeg, null));
		assertArrayEquals(jpeg, dct.encode(jpeg));
	}

	@Test
	void ascii85Vectors() {
		PDFFilter a85 = PDFFilter.getFilter("/ASCII85Decode");
		assertArrayEquals(b("Hello World!"), a85.decode(b("87cURD]i,\"Eb\r\no80~>"), null));
		// Eleven bytes make two full groups of five characters plus a three-byte tail of four
		// characters, 14 in all before ~>.
		assertArrayEquals(b("87cURD]j7BEbo7~>"), a85.encode(b("Hello world")));
		// 4 バイトの 0 は z 、末尾の半端なグループは n+1 文字です。
		assertArrayEquals(b("z!!~>"), a85.encode(bytes(0, 0, 0, 0, 0)));
		assertArrayEquals(bytes(0, 0, 0, 0, 0), a85.decode(b("z!!~>"), null));
	}

	@Test
	void lzwSpecificationExample() {
		// ISO 32000-1 7.4.4.2 の例 (EarlyChange 1)。
		byte[] plain = bytes(45, 45, 45, 45, 45, 65, 45, 45, 45, 66);
		// encode already produces these bytes, so the encoder uses the early change that decoding
		// with EarlyChange 1 expects.
		byte[] coded = bytes(0x80, 0x0B, 0x60, 0x50, 0x22, 0x0C, 0x0C, 0x85, 0x01);
		PDFFilter lzw = PDFFilter.getFilter("/LZWDecode");
		assertArrayEquals(coded, lzw.encode(plain));
		assertArrayEquals(plain, lzw.decode(coded, parms("/EarlyChange", "1")));
		// 符号長が 10 ビットになる位置は EarlyChange で 1 符号ずれます。
		byte[] longer = new byte[3000];
		new Random(1).nextBytes(longer);
		// Decoding with null parameters matches the encoder, while EarlyChange 0 below does not.
		assertArrayEquals(longer, lzw.decode(lzw.encode(longer), null));
		assertFalse(Arrays.equals(longer, lzw.decode(lzw.encode(longer), parms("/EarlyChange", "0"))));
	}

	@Test
	void runLengthAndHexVectors() {
		// Length byte 2 copies the next 3 bytes, and 0xFE repeats 'x' 257 - 254 = 3 times. 0x80
		// ends the data, so 'q' is ignored.
		assertArrayEquals(b("abcxxx"), PDFFilter.getFilter("/RunLengthDecode").decode(bytes(2, 'a', 'b', 'c', 0xFE, 'x', 0x80, 'q'), null));
		// 空白は無視し、奇数個の最後の桁には 0 を補います。
		assertArrayEquals(bytes('H', 'e', 'l', 'l', 'o', 0x70), PDFFilter.getFilter("/ASCIIHexDecode").decode(b("48 65\n6C6c 6F7>9"), null));
	}

	@Test
	void pngPredictorsAllRowTypes() {
		// With Columns 3 and one 8-bit colour, each row is one PNG tag byte plus 3 bytes, and the
		// left neighbour is 1 byte back. In the Paeth row, the first byte has left 0, up 1 and
		// up-left 0, so the predictor picks up: 5 + 1 = 6.
		byte[] rows = bytes(
				1, 1, 1, 1,		// Sub
				2, 1, 1, 1,		// Up
				3, 0, 0, 0,		// Average
				4, 5, 0, 0,		// Paeth
				0, 9, 8, 7);	// None
		PDFFilter flate = PDFFilter.getFilter("/FlateDecode");
		// Predictor 15 takes the algorithm from each row's tag byte. The Average row uses
		// floor((left + up) / 2): (0 + 2) / 2 = 1, then (1 + 3) / 2 = 2, then (2 + 4) / 2 = 3.
		byte[] decoded = flate.decode(flate.encode(rows), parms("/Predictor", "15", "/Columns", "3"));
		assertArrayEquals(bytes(1, 2, 3, 2, 3, 4, 1, 2, 3, 6, 6, 6, 9, 8, 7), decoded);
		// 16 ビットの色成分 2 つでは左隣の画素は 4 バイト前です。
		byte[] wide = bytes(1, 0, 1, 0, 2, 0, 3, 0, 4);
		// The single row's tag is 1 (Sub) even though Predictor is 12, and a row is 2 colours × 2
		// bytes × 2 columns = 8 bytes. The last four bytes therefore add the first four: 3 + 1 = 4
		// and 4 + 2 = 6.
		assertArrayEquals(bytes(0, 1, 0, 2, 0, 4, 0, 6),
				flate.decode(flate.encode(wide), parms("/Predictor", "12", "/Colors", "2", "/BitsPerComponent", "16", "/Columns", "2")));
	}

	@Test
	void tiffPredictorOnBytesAndPackedComponents() {
		PDFFilter flate = PDFFilter.getFilter("/FlateDecode");
		// TIFF predictor 2 with 3 colours adds each component of the first pixel to the second: 1
		// + 10, 2 + 20, 3 + 30.
		assertArrayEquals(bytes(10, 20, 30, 11, 22, 33),
				flate.decode(flate.encode(bytes(10, 20, 30, 1, 2, 3)), parms("/Predictor", "2", "/Colors", "3", "/Columns", "2")));
		// 4 ビット成分 1,1,1,15 は 1,2,3,2 (16 で桁あふれ) になります。各行は独立です。
		assertArrayEquals(bytes(0x12, 0x32, 0x12, 0x32),
				flate.decode(flate.encode(bytes(0x11, 0x1F, 0x11, 0x1F)), parms("/Predictor", "2", "/BitsPerComponent", "4", "/Columns", "4")));
	}

	@Test
	void truncatedFlateDataGivesWhatCouldBeDecoded() {
		byte[] data = new byte[50000];
		new Random(3).nextBytes(data);
		PDFFilter flate = PDFFilter.getFilter("/FlateDecode");
		byte[] coded = flate.encode(data);
		// Cuts the Flate data in half; decoding returns what it could decode instead of failing.
		byte[] part = flate.decode(Arrays.copyOf(coded, coded.length / 2), null);
		// The partial output must be an exact prefix of the original.
		assertArrayEquals(Arrays.copyOf(data, part.length), part);
	}
}
