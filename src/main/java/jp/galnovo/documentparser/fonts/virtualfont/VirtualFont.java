/*
 * Converts font metrics to and from a plain-text "VFNT" format. The static writers turn a
 * BaseFont's names, metrics, flags, glyph-presence bitmap and width runs into CRLF-terminated
 * key=value lines. The constructor parses those bytes back through PropertyFile into fields. Glyph
 * IDs here are the code points themselves, so widths and glyph presence are looked up directly by
 * code. Writer and reader must agree on two things: the HasGlyph bit order, where the first code
 * of each 32-code word sits in bit 31, and width runs that are contiguous from code 0.
 */
package jp.galnovo.documentparser.fonts.virtualfont;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.List;
import java.util.StringTokenizer;

import jp.galnovo.documentparser.fonts.BaseFont;
import jp.galnovo.documentparser.pdf.util.PDFFont;
import jp.galnovo.documentparser.util.ByteArrayInputStreamEx;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.PropertyFile;

public class VirtualFont extends BaseFont {


	/**
	 * Advance widths indexed directly by code point, because getGlyphID returns its argument
	 * unchanged.
	 */
	private int[] fWidths;
	/**
	 * One bit per code point, set when the parsed HasGlyph bitmap marks that code as present.
	 */
	private BitSet fHasGlyph;

	/**
	 * Parses VFNT bytes with PropertyFile under the MS932 charset. A key that is absent takes the
	 * default passed with it, so a partial file still builds an instance.
	 */
	public VirtualFont( byte[] fontFileInfo ){

		ByteArrayInputStreamEx bis = new ByteArrayInputStreamEx( fontFileInfo );
		PropertyFile pf = new PropertyFile( fontFileInfo, "MS932" );

		fName = pf.getProperty("Name", "");
		fOutlineFormat = pf.getProperty("OutlineFormat", "");
		fPostscriptName = pf.getProperty("PostscriptName", "");

		fFamilyNames = pf.getProperty("FamilyNames", new String[0] );
		for( int i = 0; i < fFamilyNames.length; i++){
			// Names written by encodeToHex start with "<" and are turned back into text here. Any
			// other value is kept as it is.
			if( fFamilyNames[i].startsWith("<")){
				fFamilyNames[i] = decodeFromHex( fFamilyNames[i] );
			}
		}

		fFamilyNamesLanguages = pf.getProperty("FamilyNamesLanguage", new int[0] );
		fNumGlyphs = pf.getProperty("NumberOfGlyphs", 0);

		fFirstChar = (char)pf.getProperty("FirstChar", 0);
		fLastChar = (char)pf.getProperty("LastChar", 0);

		fUnit = pf.getProperty("Unit", 0);
		fAscent = pf.getProperty("Ascent", 0);
		fDescent = pf.getProperty("Descent", 0);

		fXMin = pf.getProperty("XMin", 0);
		fYMin = pf.getProperty("YMin", 0);
		fXMax = pf.getProperty("XMax", 0);
		fYMax = pf.getProperty("YMax", 0);

		fItalicAngle = (double)pf.getProperty("ItalicAngle", 0);
		fDefaultWidth = pf.getProperty("DefaultWidth", 0);
		fWeightClass = pf.getProperty("WeightClass", 0);
		fCapHeight = pf.getProperty("CapHeight", 0);

		// Without a Panose key the default is ten zeros.
		fPanose = pf.getProperty("Panose", new int[]{ 0,0,0,0,0,0,0,0,0,0} );
		fFamilyClass = pf.getProperty("FamilyClass", 0);
		fFamilySubClass = pf.getProperty("FamilySubClass", 0);

		fIsFixPitch = pf.getProperty("FixPitch", false);
		fIsBold = pf.getProperty("Bold", false);
		fIsItalic = pf.getProperty("Italic", false);
		fIsSerif = pf.getProperty("Serif", false);

		// one bit per code point, 32 code points per int, covering 0..0x10FFFF
		int[] hg = pf.getProperty("HasGlyph", new int[0x10FFFF/32+1]);
		// Copying into a full-size array zero-pads a shorter HasGlyph list, so words missing from
		// the file read as "no glyph". A list longer than 34816 words would make arraycopy throw.
		int[] tmp = new int[0x10FFFF/32+1];
		System.arraycopy(hg, 0, tmp, 0, hg.length);

		hg = tmp;

		if( hg != null ){
			fHasGlyph = new BitSet();
			for( int i = 0; i <= 0x10FFFF; i++){
				// Code i lives in word i/32, and its bit is counted from the top. For example,
				// code 65 is in word 2 with mask 1<<30, since 65%32 is 1 and 31-1 is 30.
				boolean hasGlyph = ((hg[i/32] & (1<<(31-i%32))) != 0);
				if( hasGlyph ){
					fHasGlyph.set( i );
				}
			}
		}

		// If parsing the run triples fails, for instance on a non-numeric token or a count not
		// divisible by three, the Widths value is read as a plain int list instead.
		try{
			fWidths = getWidthsInfo( pf );
		}catch(Exception e ){
			fWidths = pf.getProperty("Widths", new int[0]);
		}

	}

	private String fName;
	private String fOutlineFormat;
	private int fUnit;
	private int fAscent;
	private int fDescent;
	private int fXMin;
	private int fYMin;
	private int fXMax;
	private int fYMax;
	private double fItalicAngle;
	private int fDefaultWidth;
	private int fWeightClass;
	private int fCapHeight;
	private int[] fPanose;
	private int fFamilyClass;
	private int fFamilySubClass;
	private boolean fIsFixPitch;
	private boolean fIsBold;
	private boolean fIsItalic;
	private boolean fIsSerif;



	/**
	 * Written into the "%% Version" header line by every writer.
	 */
	public static final String VERSION = "1.5";

	public String getOutlineFormat(){
		return fOutlineFormat;
	}

	/**
	 * The char is used directly as the table index. An index past the table, or a table that was
	 * never set, raises an exception that is turned into 0.
	 */
	public int getWidth( char glyphID ){
		try{
			return fWidths[getGlyphID(glyphID)];
		}catch(Exception e ){
			return 0;
		}
	}

	/**
	 * Reads the bit set filled in the constructor. A code whose bit was never set returns false.
	 */
	public boolean hasGlyph( char code ){
		return fHasGlyph.get( code & 0x000FFFFF );
	}

	public int getUnit(){
		return fUnit;
	}

	public int getAscent(){
		return fAscent;
	}

	public int getDescent(){
		return fDescent;
	}

	public int getXMin(){
		return fXMin;
	}

	public int getYMin(){
		return fYMin;
	}

	public int getXMax(){
		return fXMax;
	}

	public int getYMax(){
		return fYMax;
	}

	public double getItalicAngle(){
		return fItalicAngle;
	}

	public int getDefaultWidth(){
		return fDefaultWidth;
	}

	public int getWeightClass(){
		return fWeightClass;
	}

	public int getCapHeight(){
		return fCapHeight;
	}

	public int[] getPanose(){
		return fPanose;
	}

	public int getFamilyClass(){
		return fFamilyClass;
	}

	public int getFamilySubClass(){
		return fFamilySubClass;
	}

	public boolean isFixPitch(){
		return fIsFixPitch;
	}

	public boolean isBold(){
		return fIsBold;
	}

	public boolean isItalic(){
		return fIsItalic;
	}

	public boolean isSerif(){
		return fIsSerif;
	}


	/**
	 * バーチャルフォントファイルの作成
	 * @param fi 元のフォント
	 * @return ファイルの内容。失敗時は null
	 */
	public static byte[] createVirtualFontFile(BaseFont fi) {

		// All output is buffered in memory and returned only after every section is written.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			// getBytes() with no argument encodes using the platform default charset, which the
			// reader must be able to parse.
			bos.write( "%% VFNT\r\n".getBytes() );
			bos.write( "%% Version ".getBytes() );
			bos.write( VERSION.getBytes() );
			bos.write( "\r\n\r\n".getBytes() );

			bos.write( "PostscriptName=".getBytes());
			// String concatenation writes a null name as the text "null".
			bos.write( ("" + fi.getPostscriptName() + "\r\n" ).getBytes());

			int[] familyNamesLanguages = fi.getFamilyNamesLanguages();
			// List values end with a trailing comma, for example "1041,1033," for two entries. A
			// null array writes an empty value.
			bos.write( "FamilyNamesLanguage=".getBytes());
			if( familyNamesLanguages != null ){
				for( int i=0; i<familyNamesLanguages.length; i++ ){
					bos.write( ("" + familyNamesLanguages[i] + ",").getBytes() );
				}
			}
			bos.write( "\r\n".getBytes() );

			String[] familyNames = fi.getFamilyNames();
			bos.write( "FamilyNames=".getBytes());
			if( familyNames != null ){
				for( int i=0; i<familyNames.length; i++ ){
					// Names are stored as hex so that commas or non-ASCII characters in a name
					// cannot break the comma-separated list.
					bos.write( (encodeToHex(familyNames[i])+",").getBytes() );
				}
			}
			bos.write( "\r\n".getBytes() );

			bos.write( "OutlineFormat=".getBytes());
			bos.write( ("" + fi.getOutlineFormat() + "\r\n").getBytes());

			bos.write( "NumberOfGlyphs=".getBytes());
			bos.write( ("" + fi.getNumGlyphs() + "\r\n" ).getBytes());

			bos.write( "FirstChar=".getBytes());
			// The char is cast to int so that the code is written as a number rather than as the
			// character.
			bos.write( ("" + (int)fi.getFirstChar() + "\r\n" ).getBytes());

			bos.write( "LastChar=".getBytes());
			bos.write( ("" + (int)fi.getLastChar() + "\r\n" ).getBytes());

			bos.write( "Unit=".getBytes());
			bos.write( ("" + fi.getUnit() + "\r\n" ).getBytes());

			bos.write( "Ascent=".getBytes());
			bos.write( ("" + fi.getAscent() + "\r\n" ).getBytes());

			bos.write( "Descent=".getBytes());
			bos.write( ("" + fi.getDescent() + "\r\n" ).getBytes());

			bos.write( "XMin=".getBytes());
			bos.write( ("" + fi.getXMin() + "\r\n" ).getBytes());
			bos.write( "YMin=".getBytes());
			bos.write( ("" + fi.getYMin() + "\r\n" ).getBytes());
			bos.write( "XMax=".getBytes());
			bos.write( ("" + fi.getXMax() + "\r\n" ).getBytes());
			bos.write( "YMax=".getBytes());
			bos.write( ("" + fi.getYMax() + "\r\n" ).getBytes());

			bos.write( "ItalicAngle=".getBytes());
			bos.write( ("" + fi.getItalicAngle() + "\r\n" ).getBytes());

			bos.write( "DefaultWidth=".getBytes());
			bos.write( ("" + fi.getDefaultWidth() + "\r\n" ).getBytes());

			bos.write( "WeightClass=".getBytes());
			bos.write( ("" + fi.getWeightClass() + "\r\n" ).getBytes());

			bos.write( "CapHeight=".getBytes());
			bos.write( ("" + fi.getCapHeight() + "\r\n" ).getBytes());

			bos.write( "Panose=".getBytes());
			if( fi.getPanose() != null ){
				for( int i=0; i<fi.getPanose().length; i++ ){
					bos.write( ("" + fi.getPanose()[i] + ",").getBytes() );
				}
			}
			bos.write( "\r\n".getBytes() );

			bos.write( "FamilyClass=".getBytes());
			bos.write( ("" + fi.getFamilyClass() + "\r\n" ).getBytes());
			bos.write( "FamilySubClass=".getBytes());
			bos.write( ("" + fi.getFamilySubClass() + "\r\n" ).getBytes());


			bos.write( "FixPitch=".getBytes());
			bos.write( ("" + fi.isFixPitch() + "\r\n" ).getBytes());

			bos.write( "Bold=".getBytes());
			bos.write( ("" + fi.isBold() + "\r\n" ).getBytes());

			bos.write( "Italic=".getBytes());
			bos.write( ("" + fi.isItalic() + "\r\n" ).getBytes());

			bos.write( "Serif=".getBytes());
			bos.write( ("" + fi.isSerif() + "\r\n" ).getBytes());


			bos.write( "\r\n".getBytes());
			bos.write( "HasGlyph={\r\n".getBytes());
			// Covers codes 0 to 0xFFFF, 32 codes per word, which gives 2048 words. The inner loop
			// advances i, so the outer loop has no increment.
			for( int i = 0; i <= 0xFFFF;   ){
				int mask = 0x00000000;
				for (int j = 31;  j >= 0;j-- ) {
					// j counts down from 31, so the first code of each group lands in the top bit.
					// This matches the order the constructor reads.
					if( fi.hasGlyph( (char)(i) ) ){
						mask |= 1 << j;
					}
					i++;
				}
				bos.write( ("" + mask + ",").getBytes() );
				// i is a multiple of 512 after every 16 words, so a line break follows each group
				// of 16 words.
				if( i % 512 == 0 && i != 0 ){
					bos.write( "\r\n".getBytes() );
				}
			}
			bos.write( "\r\n}\r\n".getBytes());



			bos.write( "Widths={\r\n".getBytes());

			// Writes the widths as run triples, which getWidthsInfo expands back into a per-code
			// table.
			writeWidthByGlyphIDInfo( fi, bos );


			bos.write( "\r\n}\r\n".getBytes());

			bos.write( "\r\n%% End Of VFNT.\r\n".getBytes());

		} catch (Exception e) {
			// Any write or getter failure is printed and reported as null rather than as partial
			// data.
			e.printStackTrace();
			return null;
		}


		return bos.toByteArray();

	}


	/**
	 * バーチャルフォントファイルの作成(HasGlyph なし)
	 * @param fi 元のフォント
	 * @return ファイルの内容。失敗時は null
	 */
	public static byte[] createVirtualFontFile_P2SWAT_Temp(BaseFont fi) {

		// Same output as createVirtualFontFile without the HasGlyph block. A reader of this output
		// gets the all-zero default bitmap, so hasGlyph returns false for every code.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			bos.write( "%% VFNT\r\n".getBytes() );
			bos.write( "%% Version ".getBytes() );
			bos.write( VERSION.getBytes() );
			bos.write( "\r\n\r\n".getBytes() );

			bos.write( "PostscriptName=".getBytes());
			bos.write( ("" + fi.getPostscriptName() + "\r\n" ).getBytes());

			int[] familyNamesLanguages = fi.getFamilyNamesLanguages();
			bos.write( "FamilyNamesLanguage=".getBytes());
			if( familyNamesLanguages != null ){
				for( int i=0; i<familyNamesLanguages.length; i++ ){
					bos.write( ("" + familyNamesLanguages[i] + ",").getBytes() );
				}
			}
			bos.write( "\r\n".getBytes() );

			String[] familyNames = fi.getFamilyNames();
			bos.write( "FamilyNames=".getBytes());
			if( familyNames != null ){
				for( int i=0; i<familyNames.length; i++ ){
					bos.write( (encodeToHex(familyNames[i])+",").getBytes() );
				}
			}
			bos.write( "\r\n".getBytes() );

			bos.write( "OutlineFormat=".getBytes());
			bos.write( ("" + fi.getOutlineFormat() + "\r\n").getBytes());

			bos.write( "NumberOfGlyphs=".getBytes());
			bos.write( ("" + fi.getNumGlyphs() + "\r\n" ).getBytes());

			bos.write( "FirstChar=".getBytes());
			bos.write( ("" + (int)fi.getFirstChar() + "\r\n" ).getBytes());

			bos.write( "LastChar=".getBytes());
			bos.write( ("" + (int)fi.getLastChar() + "\r\n" ).getBytes());

			bos.write( "Unit=".getBytes());
			bos.write( ("" + fi.getUnit() + "\r\n" ).getBytes());

			bos.write( "Ascent=".getBytes());
			bos.write( ("" + fi.getAscent() + "\r\n" ).getBytes());

			bos.write( "Descent=".getBytes());
			bos.write( ("" + fi.getDescent() + "\r\n" ).getBytes());

			bos.write( "XMin=".getBytes());
			bos.write( ("" + fi.getXMin() + "\r\n" ).getBytes());
			bos.write( "YMin=".getBytes());
			bos.write( ("" + fi.getYMin() + "\r\n" ).getBytes());
			bos.write( "XMax=".getBytes());
			bos.write( ("" + fi.getXMax() + "\r\n" ).getBytes());
			bos.write( "YMax=".getBytes());
			bos.write( ("" + fi.getYMax() + "\r\n" ).getBytes());

			bos.write( "ItalicAngle=".getBytes());
			bos.write( ("" + fi.getItalicAngle() + "\r\n" ).getBytes());

			bos.write( "DefaultWidth=".getBytes());
			bos.write( ("" + fi.getDefaultWidth() + "\r\n" ).getBytes());

			bos.write( "WeightClass=".getBytes());
			bos.write( ("" + fi.getWeightClass() + "\r\n" ).getBytes());

			bos.write( "CapHeight=".getBytes());
			bos.write( ("" + fi.getCapHeight() + "\r\n" ).getBytes());

			bos.write( "Panose=".getBytes());
			if( fi.getPanose() != null ){
				for( int i=0; i<fi.getPanose().length; i++ ){
					bos.write( ("" + fi.getPanose()[i] + ",").getBytes() );
				}
			}
			bos.write( "\r\n".getBytes() );

			bos.write( "FamilyClass=".getBytes());
			bos.write( ("" + fi.getFamilyClass() + "\r\n" ).getBytes());
			bos.write( "FamilySubClass=".getBytes());
			bos.write( ("" + fi.getFamilySubClass() + "\r\n" ).getBytes());


			bos.write( "FixPitch=".getBytes());
			bos.write( ("" + fi.isFixPitch() + "\r\n" ).getBytes());

			bos.write( "Bold=".getBytes());
			bos.write( ("" + fi.isBold() + "\r\n" ).getBytes());

			bos.write( "Italic=".getBytes());
			bos.write( ("" + fi.isItalic() + "\r\n" ).getBytes());

			bos.write( "Serif=".getBytes());
			bos.write( ("" + fi.isSerif() + "\r\n" ).getBytes());


			bos.write( "\r\n".getBytes());

			bos.write( "Widths={\r\n".getBytes());
			writeWidthByGlyphIDInfo( fi, bos );


			bos.write( "\r\n}\r\n".getBytes());

			bos.write( "\r\n%% End Of VFNT.\r\n".getBytes());

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}


		return bos.toByteArray();

	}





	/**
	 * バーチャルフォントファイルの作成(CMAP 付き)
	 * @param fi 元のフォント
	 * @return ファイルの内容。失敗時は null
	 */
	public static byte[] createVirtualFontFile_Old_DependGID(BaseFont fi) {

		// Same header and metrics as createVirtualFontFile, then a CMAP block in place of
		// HasGlyph. The constructor reads no CMAP key.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			bos.write( "%% VFNT\r\n".getBytes() );
			bos.write( "%% Version ".getBytes() );
			bos.write( VERSION.getBytes() );
			bos.write( "\r\n\r\n".getBytes() );

			bos.write( "PostscriptName=".getBytes());
			bos.write( ("" + fi.getPostscriptName() + "\r\n" ).getBytes());

			int[] familyNamesLanguages = fi.getFamilyNamesLanguages();
			bos.write( "FamilyNamesLanguage=".getBytes());
			if( familyNamesLanguages != null ){
				for( int i=0; i<familyNamesLanguages.length; i++ ){
					bos.write( ("" + familyNamesLanguages[i] + ",").getBytes() );
				}
			}
			bos.write( "\r\n".getBytes() );

			String[] familyNames = fi.getFamilyNames();
			bos.write( "FamilyNames=".getBytes());
			if( familyNames != null ){
				for( int i=0; i<familyNames.length; i++ ){
					bos.write( (encodeToHex(familyNames[i])+",").getBytes() );
				}
			}
			bos.write( "\r\n".getBytes() );

			bos.write( "OutlineFormat=".getBytes());
			bos.write( ("" + fi.getOutlineFormat() + "\r\n").getBytes());

			bos.write( "NumberOfGlyphs=".getBytes());
			bos.write( ("" + fi.getNumGlyphs() + "\r\n" ).getBytes());

			bos.write( "FirstChar=".getBytes());
			bos.write( ("" + (int)fi.getFirstChar() + "\r\n" ).getBytes());

			bos.write( "LastChar=".getBytes());
			bos.write( ("" + (int)fi.getLastChar() + "\r\n" ).getBytes());

			bos.write( "Unit=".getBytes());
			bos.write( ("" + fi.getUnit() + "\r\n" ).getBytes());

			bos.write( "Ascent=".getBytes());
			bos.write( ("" + fi.getAscent() + "\r\n" ).getBytes());

			bos.write( "Descent=".getBytes());
			bos.write( ("" + fi.getDescent() + "\r\n" ).getBytes());

			bos.write( "XMin=".getBytes());
			bos.write( ("" + fi.getXMin() + "\r\n" ).getBytes());
			bos.write( "YMin=".getBytes());
			bos.write( ("" + fi.getYMin() + "\r\n" ).getBytes());
			bos.write( "XMax=".getBytes());
			bos.write( ("" + fi.getXMax() + "\r\n" ).getBytes());
			bos.write( "YMax=".getBytes());
			bos.write( ("" + fi.getYMax() + "\r\n" ).getBytes());

			bos.write( "ItalicAngle=".getBytes());
			bos.write( ("" + fi.getItalicAngle() + "\r\n" ).getBytes());

			bos.write( "DefaultWidth=".getBytes());
			bos.write( ("" + fi.getDefaultWidth() + "\r\n" ).getBytes());

			bos.write( "WeightClass=".getBytes());
			bos.write( ("" + fi.getWeightClass() + "\r\n" ).getBytes());

			bos.write( "CapHeight=".getBytes());
			bos.write( ("" + fi.getCapHeight() + "\r\n" ).getBytes());

			bos.write( "Panose=".getBytes());
			if( fi.getPanose() != null ){
				for( int i=0; i<fi.getPanose().length; i++ ){
					bos.write( ("" + fi.getPanose()[i] + ",").getBytes() );
				}
			}
			bos.write( "\r\n".getBytes() );

			bos.write( "FamilyClass=".getBytes());
			bos.write( ("" + fi.getFamilyClass() + "\r\n" ).getBytes());
			bos.write( "FamilySubClass=".getBytes());
			bos.write( ("" + fi.getFamilySubClass() + "\r\n" ).getBytes());


			bos.write( "FixPitch=".getBytes());
			bos.write( ("" + fi.isFixPitch() + "\r\n" ).getBytes());

			bos.write( "Bold=".getBytes());
			bos.write( ("" + fi.isBold() + "\r\n" ).getBytes());

			bos.write( "Italic=".getBytes());
			bos.write( ("" + fi.isItalic() + "\r\n" ).getBytes());

			bos.write( "Serif=".getBytes());
			bos.write( ("" + fi.isSerif() + "\r\n" ).getBytes());


			bos.write( "\r\n".getBytes());
			StringBuffer res = new StringBuffer();
			res.setLength(0);

			bos.write( "CMAP={\r\n".getBytes());
			// Writes the source font's glyph ID for every code from 0 to 0x10FFFF, in code order.
			// Passing false as the second argument selects the getGlyphID(int, boolean) overload.
			for( int j=0; j <= 0x10FFFF; j++ ){
				res.append( "" + (int)fi.getGlyphID( j, false) + "," );
				// Lines are flushed once the buffered text passes 60 characters, so each line
				// carries a variable number of IDs.
				if( res.toString().length() > 60 ){
					res.append( "\r\n" );
					bos.write( res.toString().getBytes() );
					res.setLength(0);
				}
			}
			// Writes the IDs left over after the last full line.
			bos.write( res.toString().getBytes() );
			bos.write( "\r\n}\r\n".getBytes());
			res.setLength(0);


			bos.write( "Widths={\r\n".getBytes());
			writeWidthByGlyphIDInfo( fi, bos );
			bos.write( "\r\n}\r\n".getBytes());

			bos.write( "\r\n%% End Of VFNT.\r\n".getBytes());

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}


		return bos.toByteArray();

	}


	/**
	 * Each char becomes four uppercase hex digits inside angle brackets. For example, "AB" becomes
	 * "<00410042>" and a null name becomes the hex form of "null".
	 */
	private static String encodeToHex( String str ){
		StringBuffer sb = new StringBuffer();

		if( str == null ){
			str = "null";
		}
		sb.append("<");
		for( int j = 0; j < str.length(); j++ ){
			int value = (int)str.charAt(j);
			String valueStr = Integer.toHexString( value );
			// Zero-pads the hex string to four digits, so decodeFromHex can read fixed
			// four-character groups.
			while( valueStr.length() < 4 ){
				valueStr = "0"+valueStr;
			}
			sb.append( valueStr.toUpperCase() );
		}
		sb.append(">");

		return sb.toString();

	}

	/**
	 * Reverses encodeToHex by skipping the "<" and reading four-digit groups up to the final ">".
	 * For "<00410042>" (length 10) it reads j=1 and j=5, which yields "AB".
	 */
	private static String decodeFromHex( String strHex ){
		StringBuffer sb = new StringBuffer();
		for( int j = 1; j < (strHex.length()-1); j+=4 ){
			String val = strHex.substring(j,j+4);
			int intval = Integer.parseInt( val, 16);
			sb.append( (char)intval );
		}
		return sb.toString();
	}


	/**
	 * Round-trip check: builds a font from a font file, writes its VFNT data, reloads it through
	 * the constructor, and dumps the glyph presence for each code below 0xFFFF as MS932 text.
	 */
	public static void main(String[] args) throws Exception {

		PDFFont pdffont = new PDFFont("", "D:/Works/Font/$$$SupportFontsMaster$$$/SUFont/SUJPGBF.TTF", 0, null, "Embed", 1041);

		BaseFont fontFileInfo = pdffont.getFontInstance();

		byte[] data;

		data = VirtualFont.createVirtualFontFile(fontFileInfo);
		DocumentParserImplements.saveimg("D:/SuGothic.vft",data);

		VirtualFont fi = new VirtualFont(DocumentParserImplements.loadimg("D:/SuGothic.vft"));



		StringBuffer sb = new StringBuffer();
		for( int i=0; i<0xFFFF; i++ ){
			char code = (char)i;
			if( fi.hasGlyph((char)i) ){
				sb.append( Integer.toHexString( i ) + " : " +  code + "\r\n" );
			}else{
				sb.append( Integer.toHexString( i ) + " : " + "Missing" + "\r\n" );
			}
		}
		DocumentParserImplements.saveimg("D:/aaa.txt", sb.toString().getBytes("MS932"));

	}



	// writes runs of equal width as "start,end,width" triples, five per line
	private static void writeWidthByGlyphIDInfo( BaseFont fi, ByteArrayOutputStream bos ) throws IOException{

		int firstCharCode = -1;
		// Seeding with the width of code 0 makes the first run start at code 0. getWidthsInfo
		// relies on this, since it fills from index 0.
		int firstWidth = fi.getWidth((char)0);
		int count = 0;
		int startCode = 0;

		StringBuffer buf = new StringBuffer();

		for( int code = 0; code <= 0x10FFFF; code++ ){
			int width = fi.getWidth(code);

			// A run closes when the width changes or the last code is reached. For example, if
			// codes 0 to 2 are 500 wide and code 3 is 1000 wide, "0,2,500," is emitted at code 3.
			if( firstWidth != width ||
					code == 0x10FFFF){

				// The run ends just before the current code. At 0x10FFFF the pending run is
				// therefore closed at 0x10FFFE.
				int endCode = code - 1;
				buf.append(startCode);
				buf.append(",");
				buf.append(endCode);
				buf.append(",");
				buf.append(firstWidth);
				// A comma follows every triple except the final one, so the list has no trailing
				// separator.
				if( code < 0x10FFFF){
					buf.append(",");
				}

				startCode = code;

				count++;
				// Five triples are buffered per line before being written. Reaching the last code
				// flushes whatever remains.
				if( count > 4 || code == 0x10FFFF ){
					if( code < 0x10FFFF){
						buf.append("\r\n");
					}
					bos.write( buf.toString().getBytes());
					buf.setLength(0);
					count = 0;
				}
			}
			// The width of the current code becomes the value that the next code is compared
			// against.
			firstWidth = width;
		}
	}



	/**
	 * Expands "start,end,width" triples into a per-code table. It throws if a token is not a
	 * number or if a triple is incomplete.
	 */
	private static int[] getWidthsInfo(PropertyFile pf) throws Exception{
		String str = pf.getProperty("Widths", "");
		StringTokenizer st = new StringTokenizer( str, "," );

		int prefirstCharCode = -1;
		int prelastCharCode = -1;
		int prevWidth = -1;

		int[] widths = new int[114111];

		int count = 0;
		while( st.hasMoreTokens() ){
			int firstCharCode = Integer.parseInt(st.nextToken());
			int lastCharCode = Integer.parseInt(st.nextToken());
			int _width = Integer.parseInt(st.nextToken());

			// Slots are filled in sequence by a running count rather than at firstCharCode. This
			// gives code-indexed results because the writer emits contiguous runs starting at 0.
			// Entries beyond the array length are counted but not stored.
			for( int i = firstCharCode; i <= lastCharCode; i++ ){
				if( count < widths.length){
					widths[count] = _width;
				}
				count++;
			}
		}

		return widths;

	}

	/**
	 * Identity mapping, so each code point serves as its own glyph ID and width index.
	 */
	public char getGlyphID(char ch, boolean used) {
		return ch;
	}

	public char getGlyphID(char ch) {
		return ch;
	}

	/**
	 * Width lookup by glyph ID is not supported by this font: the method prints an error marker
	 * and returns 0.
	 */
	public int getWidthByGlyphID(char glyphid) {
		System.out.println("##### Error #####");
		return 0;
	}

	public void registGlyphByGlyphID(char glyphid) {
	}

	public char getGlyphID(int code) {
		return (char)code;
	}

	public int getWidthByGlyphID(int glyphid) {
		System.out.println("##### Error #####");
		return 0;
	}

	/**
	 * Looks up the bit for the given code in the bit set. A negative code makes BitSet throw
	 * IndexOutOfBoundsException.
	 */
	public boolean hasGlyph( int code ){
		return fHasGlyph.get( code );
	}

	public char getGlyphID(int code, boolean used) {
		return (char)code;
	}

	/**
	 * Like getWidth(char), but for int codes beyond 0xFFFF. The code is cast to char in
	 * getGlyphID, so it wraps to its low 16 bits before the lookup. Any lookup failure gives 0.
	 */
	public int getWidth( int code ){
		try{
			return fWidths[getGlyphID(code)];
		}catch(Exception e ){
			return 0;
		}
	}

	public void setGlyphID(char glyphid) {
	}

	/**
	 * No horizontal or vertical metrics are held here, so these methods return 0.
	 */
	public int getHorizontalAdvance(int glyphid) {
		return 0;
	}

	public int getVerticalAdvance(int glyphid) {
		return 0;
	}

	public int getVhea(int glyphid) {
		return 0;
	}

	public int getVmtx(int glyphid) {
		return 0;
	}

	/**
	 * The vertical and variation lookups below always return 0, false or null, meaning no vertical
	 * glyphs and no glyph references.
	 */
	public char getGlyphID(boolean vertical, int code) {
		return 0;
	}

	public boolean getVertical() {
		return false;
	}

	public char getGlyphID_NoRegist(int code, int variation) {
		return 0;
	}

	public char getGlyphID(int code, int variation) {
		return 0;
	}

	public char[] getRegistGlyphID(char glyphid) {
		return null;
	}

	public char getGlyphID_Vertical(int code) {
		return 0;
	}

	public List<Integer> getRefGlyphIdList(char glyphid) {
		return null;
	}

}
