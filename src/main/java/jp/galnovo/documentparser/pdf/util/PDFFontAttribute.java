/*
 * Gathers the values a PDF font descriptor and CID font dictionary need from a BaseFont and a
 * locale, and keeps them in public fields for other code to read. Each constructor reads the
 * naming, metrics, weight, style and PANOSE data from the font, scales the metrics from the font's
 * own unit to 1000 units per em, and makes a random subset tag. It then loads the per-locale
 * encoding entry from the bundled language properties file. The two constructors do the same work,
 * except that the four-argument one can switch the encoding to its vertical form.
 */
package jp.galnovo.documentparser.pdf.util;

import java.util.Random;

import jp.galnovo.documentparser.fonts.BaseFont;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.galnovo.documentparser.util.ResourceLoader;

/**
 * Fields are filled in by a constructor and are not changed afterwards by this class. Metric
 * fields hold values already scaled to 1000 units per em.
 */
public class PDFFontAttribute{
	public String	subsettag;
	public String	postname;
	public String	fontname;
	public double	unit;
	public double	unitpdf;
	public int		ascent;
	public int		descent;
	public int		xmin;
	public int		ymin;
	public int		xmax;
	public int		ymax;
	public int		italicangle;
	public int		dw;
	public int		stemv;
	public int		capheight;
	public char		firstchar;
	public char		lastchar;
	public String	outlineformat;
	public boolean	iscid;
	public boolean	isembed;
	public boolean	isidentity;
	public String	locale;
	public String	encoding;
	public String	registry;
	public String	ordering;
	public int		supplement;
	public int		flags = 0;
	public String	panose;
	public String	embedtable;

	/**
	 * Builds every field from the font and from the locale entry, in the same order as the
	 * vertical constructor.
	 */
	public PDFFontAttribute(BaseFont f, String locale, int encodingid){

		StringBuffer buf = new StringBuffer();

		this.locale = locale;

		// postscript nameの存在チェック
		postname = f.getPostscriptName();
		// The fallback order is the PostScript name, then the family name for encodingid, then the
		// literal "NoName", so postname is never null or empty.
		if(postname == null || postname.length() == 0){
			postname = f.getFamilyName(encodingid);
			if(postname == null || postname.length() == 0){
				postname = "NoName";
			}
		}

		// Bold or italic faces use the PostScript name, because the family name alone would not
		// tell the style. Plain faces use the family name, which is not checked for null here.
		if(f.isBold() || f.isItalic()){
			fontname = postname;
		}
		else{
			fontname = f.getFamilyName(encodingid);
		}

		outlineformat = f.getOutlineFormat();

		unit = f.getUnit();
		unitpdf = 1000;		// PDFでのデフォルトのunit数。
		// The metrics are scaled to 1000 units per em and truncated toward zero. For example, with
		// unit 2048 an ascent of 1854 becomes (int)(1854 / 2048 * 1000) = 905.
		ascent = (int)(f.getAscent() / unit * unitpdf);
		descent = (int)(f.getDescent() / unit * unitpdf);
		xmin = (int)(f.getXMin() / unit * unitpdf);
		ymin = (int)(f.getYMin() / unit * unitpdf);
		xmax = (int)(f.getXMax() / unit * unitpdf);
		ymax = (int)(f.getYMax() / unit * unitpdf);
		italicangle = (int)(f.getItalicAngle());
		dw = (int)(f.getDefaultWidth() / unit * unitpdf);
		double weight = f.getWeightClass() / 65.0;
		// Example: weight class 400 gives weight 6.1538, then 6.1538 * 400 / 65 = 37.87, and
		// (int)(37.87 + 50) = 87.
		stemv = (int)((weight * f.getWeightClass() / 65.0) + 50);
		capheight = (int)(f.getCapHeight() / unit * unitpdf);
		firstchar = f.getFirstChar();
		lastchar = f.getLastChar();
		// Every construction draws a fresh tag, so two instances for the same font get different
		// tags.
		subsettag = makeSubsetTag();

		// ロケールに対応するエンコーディング情報を取得（無い場合は"Embed"の設定を使う）
		PropertyFile locs = new PropertyFile(ResourceLoader.load("jp/galnovo/documentparser/pdf/resource/pdfparser.Lang.properties"), "MS932");
		// The entry must have at least seven comma-split fields, read by position: encoding,
		// registry, ordering, supplement as an integer, "embed", "cid", and the embed table.
		String[] value = locs.getProperty(this.locale,new String[0]);
		if(value.length == 0){
			value = locs.getProperty("Embed",new String[0]);
		}
		encoding = value[0];
		registry = value[1];
		ordering = value[2];
		supplement = Integer.parseInt(value[3]);
		isembed = value[4].equalsIgnoreCase("embed");
		iscid = value[5].equalsIgnoreCase("cid");
		embedtable = value[6];
		isidentity = value[0].startsWith("Identity");

		// フォントディスクリプタのFlags（FixedPitch, Serif, Symbolic, Italic）とPanose
		flags = 0;
		if(f.isFixPitch()){flags |= 1;}
		if(f.isItalic()){flags |= 0x40;}
		if(f.isSerif()){flags |= 0x02;}
		flags |= 0x04;
		buf.setLength(0);
		// The string is made of the family class, the subclass and then the ten PANOSE bytes, in
		// that order, each cast to a byte before conversion to hex.
		buf.append(new String(DocumentParserImplements.ByteToHex((byte)(f).getFamilyClass())));
		buf.append(new String(DocumentParserImplements.ByteToHex((byte)(f).getFamilySubClass())));
		for(int i=0;i<10;i++){
			buf.append(new String(DocumentParserImplements.ByteToHex((byte)(f).getPanose()[i])));
		}
		panose = buf.toString();
	}

	/**
	 * Makes six characters, each 'A' plus a random offset from 0 to 25, so the result is six
	 * uppercase ASCII letters.
	 */
	public String makeSubsetTag(){
		char[] tag = new char[6];
		Random random = new Random();
		for(int i=0;i<tag.length;i++){
			tag[i] = (char)(random.nextInt(26) + 65);
		}
		return new String(tag);
	}

	/**
	 * vertical = trueの場合、Encoding名の末尾の文字を'V'に置き換える
	 */
	public PDFFontAttribute(BaseFont f, String locale, int encodingid, boolean vertical){

		StringBuffer buf = new StringBuffer();

		this.locale = locale;

		// postscript nameの存在チェック
		postname = f.getPostscriptName();
		if(postname == null || postname.length() == 0){
			postname = f.getFamilyName(encodingid);
			if(postname == null || postname.length() == 0){
				postname = "NoName";
			}
		}

		if(f.isBold() || f.isItalic()){
			fontname = postname;
		}
		else{
			fontname = f.getFamilyName(encodingid);
		}

		outlineformat = f.getOutlineFormat();

		unit = f.getUnit();
		unitpdf = 1000;		// PDFでのデフォルトのunit数。
		ascent = (int)(f.getAscent() / unit * unitpdf);
		descent = (int)(f.getDescent() / unit * unitpdf);
		xmin = (int)(f.getXMin() / unit * unitpdf);
		ymin = (int)(f.getYMin() / unit * unitpdf);
		xmax = (int)(f.getXMax() / unit * unitpdf);
		ymax = (int)(f.getYMax() / unit * unitpdf);
		italicangle = (int)(f.getItalicAngle());
		dw = (int)(f.getDefaultWidth() / unit * unitpdf);
		double weight = f.getWeightClass() / 65.0;
		stemv = (int)((weight * f.getWeightClass() / 65.0) + 50);
		capheight = (int)(f.getCapHeight() / unit * unitpdf);
		firstchar = f.getFirstChar();
		lastchar = f.getLastChar();
		subsettag = makeSubsetTag();

		// ロケールに対応するエンコーディング情報を取得（無い場合は"Embed"の設定を使う）
		PropertyFile locs = new PropertyFile(ResourceLoader.load("jp/galnovo/documentparser/pdf/resource/pdfparser.Lang.properties"), "MS932");
		String[] value = locs.getProperty(this.locale,new String[0]);
		if(value.length == 0){
			value = locs.getProperty("Embed",new String[0]);
		}
		// Example: "UniJIS-UCS2-H" becomes "UniJIS-UCS2-V". Only the last character is
		// overwritten, so the name must not be empty.
		if(vertical){
			StringBuffer temp= new StringBuffer(value[0]);
			int len = value[0].length();
			temp.setCharAt(len-1,'V');
			encoding = temp.toString();
		}
		else{
			encoding = value[0];
		}
		registry = value[1];
		ordering = value[2];
		supplement = Integer.parseInt(value[3]);
		isembed = value[4].equalsIgnoreCase("embed");
		iscid = value[5].equalsIgnoreCase("cid");
		embedtable = value[6];
		// This test uses the table value from before the 'V' replacement, and it gives the same
		// answer because only the last character differs.
		isidentity = value[0].startsWith("Identity");

		// フォントディスクリプタのFlags（FixedPitch, Serif, Symbolic, Italic）とPanose
		flags = 0;
		if(f.isFixPitch()){flags |= 1;}
		if(f.isItalic()){flags |= 0x40;}
		if(f.isSerif()){flags |= 0x02;}
		flags |= 0x04;
		buf.setLength(0);
		buf.append(new String(DocumentParserImplements.ByteToHex((byte)(f).getFamilyClass())));
		buf.append(new String(DocumentParserImplements.ByteToHex((byte)(f).getFamilySubClass())));
		for(int i=0;i<10;i++){
			buf.append(new String(DocumentParserImplements.ByteToHex((byte)(f).getPanose()[i])));
		}
		panose = buf.toString();
	}

}
