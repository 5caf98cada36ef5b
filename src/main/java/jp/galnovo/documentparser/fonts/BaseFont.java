/*
 * Abstract base for fonts: it holds font-wide data that subclasses fill in (character range,
 * PostScript name, glyph count, localized family names) and declares the metric and glyph-lookup
 * operations each concrete font must supply. Family names and their language codes sit in two
 * parallel arrays, matched by index. Errors are gathered into one growing string rather than
 * thrown.
 */
package jp.galnovo.documentparser.fonts;

import java.util.List;

public abstract class BaseFont {
	protected char fFirstChar;
	protected char fLastChar;
	protected String fPostscriptName;
	protected int fNumGlyphs;
	/**
	 * Parallel to fFamilyNamesLanguages: entry i is the family name for the language code at index
	 * i, so both arrays must be set, aligned and of equal length before getFamilyName is called.
	 */
	protected String[] fFamilyNames;
	protected int[] fFamilyNamesLanguages;

	public String[] getFamilyNames(){
		return fFamilyNames;
	}

	public int[] getFamilyNamesLanguages(){
		return fFamilyNamesLanguages;
	}

	/**
	 * Linear search, so with duplicate codes the first match wins; for languages {5, 7} and names
	 * {"A", "B"}, code 7 gives "B" and code 9 falls back to the PostScript name.
	 */
	public String getFamilyName(int language){
		for(int loop=0;loop<fFamilyNamesLanguages.length;loop++){
			if(language==fFamilyNamesLanguages[loop]){
				return fFamilyNames[loop];
			}
		}
		return getPostscriptName();
	}

	public char getFirstChar(){
		return fFirstChar;
	}

	public char getLastChar(){
		return fLastChar;
	}

	public String getPostscriptName(){
		return fPostscriptName;
	}

	public int getNumGlyphs(){
		return fNumGlyphs;
	}

	/**
	 * Starts empty and each setError prefixes CRLF, so setError("a") then setError("b") leaves
	 * "\r\na\r\nb".
	 */
	private String fError="";
	public void setError(String arg){
		fError=fError+"\r\n"+arg;
	}

	public String getError(){
		return fError;
	}

	public abstract int getWidth(char c);
	public abstract int getWidth(int charcode);
	public abstract int getWidthByGlyphID(char c);
	public abstract char getGlyphID(char c);
	public abstract char getGlyphID(int charcode);
	public abstract void setGlyphID(char c);
	public abstract char getGlyphID(int code,int vs);
	public abstract char getGlyphID(char c,boolean used);
	public abstract char getGlyphID(int charcode,boolean used);
	public abstract char getGlyphID(boolean vertical,int code);
	public abstract int getUnit();
public abstract boolean hasGlyph(char c);
public abstract void registGlyphByGlyphID(char c);
	public abstract int getAscent();
	public abstract int getDescent();
	public abstract int getXMin();
	public abstract int getYMin();
	public abstract int getXMax();
	public abstract int getYMax();
	public abstract double getItalicAngle();
	public abstract int getDefaultWidth();
	public abstract int getWeightClass();
	public abstract int getCapHeight();
	public abstract int[] getPanose();
	public abstract int getFamilyClass();
	public abstract int getFamilySubClass();

	public abstract boolean isFixPitch();
	public abstract boolean isBold();
	public abstract boolean isItalic();
	public abstract boolean isSerif();
	public abstract String getOutlineFormat();

    public abstract int  getHorizontalAdvance(int gid);
    public abstract int getVerticalAdvance(int gid);
	public abstract int getVhea(int gid);
	public abstract int getVmtx(int gid);
	public abstract boolean getVertical();
	public abstract char getGlyphID_NoRegist(int charcode, int nextCharCode);
	public abstract char[] getRegistGlyphID(char c);
	public abstract char getGlyphID_Vertical(int charcode);
	public abstract List<Integer> getRefGlyphIdList(char c);
}
