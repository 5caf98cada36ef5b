package jp.galnovo.documentparser.pdf.parser;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * トレーラ (trailer &lt;&lt; ... &gt;&gt; startxref n %%EOF) です。
 */
public class PDFTrailer extends PDFElement {

	private static final long serialVersionUID = 1L;

	/** startxref の値。 */
	private long fStartXref;

	/**
	 * @param raw "trailer" から "%%EOF" までのバイト列。
	 * @param parent 親の PDF 。
	 */
	public PDFTrailer(byte[] raw, PDF parent) {
		super(raw, parent);
	}

	/**
	 * 辞書に加えて startxref の値を読みます。
	 */
	@Override
	public void parse() {
		super.parse();
		if(fRaw != null) {
			Matcher m = Pattern.compile("startxref\\s+(\\d+)").matcher(new String(fRaw, StandardCharsets.ISO_8859_1));
			if(m.find()) {
				fStartXref = Long.parseLong(m.group(1));
			}
		}
	}

	/**
	 * @param offset 相互参照表のオフセット。
	 */
	public void setStartXref(int offset) {
		if(!isParsed()) {
			parse();
		}
		fStartXref = offset;
		fIsModified = true;
	}

	@Override
	protected byte[] getBytesPrefix() {
		return "trailer\r".getBytes(StandardCharsets.ISO_8859_1);
	}

	@Override
	protected byte[] getBytesSurfix() {
		return ("startxref\r" + fStartXref + "\r%%EOF\r").getBytes(StandardCharsets.ISO_8859_1);
	}
}
