/*
 * Holds a four-byte table tag as the signed int formed by reading its bytes big-endian, so getId
 * can match a tag read from a font against the constants with a plain int comparison. The static
 * get(String) builds tag bytes from text and pads them with spaces, and the table classes feed
 * those bytes back into the constructors. getBytes rebuilds the four bytes from the int on first
 * call and caches them, and get() decodes them as ISO-8859-1.
 */
package jp.galnovo.documentparser.fonts.opentype.type;

import java.nio.charset.StandardCharsets;

import jp.galnovo.documentparser.fonts.BaseType;

/**
 * OpenType Tag：テーブル等を識別する4バイトのASCII文字列。
 * 定数値はタグの4バイトをビッグエンディアンで読んだ整数で、そのままテーブルタグとして書き出せる。
 */
public class Tag extends BaseType
{
	/**
	 * Each value is the tag's four ASCII codes in order, so 'head' (0x68, 0x65, 0x61, 0x64)
	 * becomes 0x68656164. Every first byte is below 0x80, so every constant is positive.
	 */
	public static final int head = 0x68656164;	// 'head'
	public static final int maxp = 0x6d617870;	// 'maxp'
	public static final int hhea = 0x68686561;	// 'hhea'
	public static final int loca = 0x6c6f6361;	// 'loca'
	public static final int cmap = 0x636d6170;	// 'cmap'
	public static final int hmtx = 0x686d7478;	// 'hmtx'
	public static final int name = 0x6e616d65;	// 'name'
	public static final int OS_2 = 0x4f532f32;	// 'OS/2'
	public static final int post = 0x706f7374;	// 'post'
	/**
	 * Three-letter tags end in a space, 0x20, the same padding that get(String) adds.
	 */
	public static final int cvt = 0x63767420;	// 'cvt '
	public static final int fpgm = 0x6670676d;	// 'fpgm'
	public static final int glyf = 0x676c7966;	// 'glyf'
	public static final int prep = 0x70726570;	// 'prep'
	public static final int CFF = 0x43464620;	// 'CFF '
	public static final int VORG = 0x564f5247;	// 'VORG'
	public static final int EBDT = 0x45424454;	// 'EBDT'
	public static final int EBLC = 0x45424c43;	// 'EBLC'
	public static final int EBSC = 0x45425343;	// 'EBSC'
	public static final int BASE = 0x42415345;	// 'BASE'
	public static final int GDEF = 0x47444546;	// 'GDEF'
	public static final int GPOS = 0x47504f53;	// 'GPOS'
	public static final int GSUB = 0x47535542;	// 'GSUB'
	public static final int JSTF = 0x4a535446;	// 'JSTF'
	public static final int DSIG = 0x44534947;	// 'DSIG'
	public static final int gasp = 0x67617370;	// 'gasp'
	public static final int hdmx = 0x68646d78;	// 'hdmx'
	public static final int kern = 0x6b65726e;	// 'kern'
	public static final int LTSH = 0x4c545348;	// 'LTSH'
	public static final int PCLT = 0x50434c54;	// 'PCLT'
	public static final int VDMX = 0x56444d58;	// 'VDMX'
	public static final int vhea = 0x76686561;	// 'vhea'
	public static final int vmtx = 0x766d7478;	// 'vmtx'
	public static final int acnt = 0x61636e74;	// 'acnt'
	public static final int avar = 0x61766172;	// 'avar'
	public static final int bdat = 0x62646174;	// 'bdat'
	public static final int bhed = 0x62686564;	// 'bhed'
	public static final int bloc = 0x626c6f63;	// 'bloc'
	public static final int bsln = 0x62736c6e;	// 'bsln'
	public static final int cvar = 0x63766172;	// 'cvar'
	public static final int fdsc = 0x66647363;	// 'fdsc'
	public static final int feat = 0x66656174;	// 'feat'
	public static final int fmtx = 0x666d7478;	// 'fmtx'
	public static final int fvar = 0x66766172;	// 'fvar'
	public static final int gvar = 0x67766172;	// 'gvar'
	public static final int hsty = 0x68737479;	// 'hsty'
	public static final int just = 0x6a757374;	// 'just'
	public static final int lcar = 0x6c636172;	// 'lcar'
	public static final int mort = 0x6d6f7274;	// 'mort'
	public static final int morx = 0x6d6f7278;	// 'morx'
	public static final int opbd = 0x6f706264;	// 'opbd'
	public static final int prop = 0x70726f70;	// 'prop'
	public static final int trak = 0x7472616b;	// 'trak'
	public static final int Zapf = 0x5a617066;	// 'Zapf'
	public static final int edt0 = 0x65647430;	// 'edt0'
	public static final int MTfn = 0x4d54666e;	// 'MTfn'

    /**
     * This is a signed read, so a tag whose first byte is 0x80 or more would be negative; equality
     * tests against the constants still hold.
     */
    private int fValue;

    public Tag(byte[] bytes,int offset)
    {
        super();
        fValue = getBE4Signed(bytes,offset);
    }
    /**
     * Reads from index 0, which matches arrays produced by get(String).
     */
    public Tag(byte[] bytes)
    {
        this(bytes,0);
	}
	/** タグ文字列から4バイト（不足分は空白）を得る */
	public static byte[] get(String tagText)
	{
		// Starts as four spaces so that shorter text is padded: 'CFF' becomes 'C', 'F', 'F', ' '.
		byte[] result = {' ',' ',' ',' '};
		// ISO-8859-1 gives one byte per char, so the byte count equals the character count.
		byte[] text = tagText.getBytes(StandardCharsets.ISO_8859_1);
		// Copies at most four bytes, so longer text is cut after its fourth character.
		System.arraycopy(text,0,result,0,Math.min(text.length,result.length));
		return result;
	}
	/** タグ文字列 */
	public String get()
	{
		// Round-trips through the int, so a tag built from 'cvt' reads back as 'cvt ' with its
		// padding.
		return new String(getBytes(),StandardCharsets.ISO_8859_1);
	}
	/** タグID（各定数と比較する） */
	public int getId()
	{
		return fValue;
	}
	public static int length()
    {
        return 4;
    }
	public byte[] getBytes()
    {
        if(fRaw==null)
        {
			// Built from the int on the first call and cached in the inherited fRaw; later calls
			// return the same array.
			fRaw = getBEBytes(fValue,length());
        }
        return fRaw;
    }
}
