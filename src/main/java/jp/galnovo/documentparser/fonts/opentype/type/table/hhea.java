/*
 * Parses the horizontal header table from a byte buffer into typed public fields, read one after
 * another in a fixed order, with each position advanced by its type's length(). When needParse()
 * is false the constructor only stores the raw bytes and every field stays null, so the two
 * getters work only after a parse. The parsed count of long horizontal metrics is the value hmtx
 * takes as numberOfHMetrics to split its records.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table;

import jp.galnovo.documentparser.fonts.opentype.type.FWORD;
import jp.galnovo.documentparser.fonts.opentype.type.Fixed;
import jp.galnovo.documentparser.fonts.opentype.type.SHORT;
import jp.galnovo.documentparser.fonts.opentype.type.Tag;
import jp.galnovo.documentparser.fonts.opentype.type.UFWORD;
import jp.galnovo.documentparser.fonts.opentype.type.USHORT;

public class hhea extends BaseTable {

  public Fixed _version;
  public FWORD _Ascender;
  public FWORD _Descender;
  public FWORD _LineGap;
  public UFWORD _advanceWidthMax;

  public FWORD _minLeftSideBearing;
  public FWORD _minRightSideBearing;
  public FWORD _xMaxExtent;
  public SHORT _caretSlopeRise;

  public SHORT _caretSlopeRun;

  public SHORT _caretOffset;
  public SHORT _reserved1;
  public SHORT _reserved2;
  public SHORT _reserved3;

  public SHORT _reserved4;
  public SHORT _metricDataFormat;
  public USHORT _numberOfHMetrics;

  public hhea(byte[] b, int offset, int length) {
    _tag = new Tag(Tag.get("hhea"));
    if( needParse() == true ) {
      // pos is relative to offset and no field is read at a fixed offset, so reordering or
      // dropping any read below shifts every later field.
      int pos = 0;
      _version = new Fixed(b, offset + pos);
      pos += Fixed.length();
      _Ascender = new FWORD(b, offset + pos);
      pos += FWORD.length();
      _Descender = new FWORD(b, offset + pos);
      pos += FWORD.length();
      _LineGap = new FWORD(b, offset + pos);
      pos += FWORD.length();
      _advanceWidthMax = new UFWORD(b, offset + pos);
      pos += UFWORD.length();
      _minLeftSideBearing = new FWORD(b, offset + pos);
      pos += FWORD.length();
      _minRightSideBearing = new FWORD(b, offset + pos);
      pos += FWORD.length();
      _xMaxExtent = new FWORD(b, offset + pos);
      pos += FWORD.length();
      _caretSlopeRise = new SHORT(b, offset + pos);
      pos += SHORT.length();
      _caretSlopeRun = new SHORT(b, offset + pos);
      pos += SHORT.length();
      _caretOffset = new SHORT(b, offset + pos);
      pos += SHORT.length();
      _reserved1 = new SHORT(b, offset + pos);
      pos += SHORT.length();
      _reserved2 = new SHORT(b, offset + pos);
      pos += SHORT.length();
      _reserved3 = new SHORT(b, offset + pos);
      pos += SHORT.length();
      _reserved4 = new SHORT(b, offset + pos);
      pos += SHORT.length();
      _metricDataFormat = new SHORT(b, offset + pos);
      pos += SHORT.length();
      _numberOfHMetrics = new USHORT(b, offset + pos);
      pos += USHORT.length();
      // fRaw keeps only the pos bytes actually consumed, not the declared length, so any bytes
      // past the last field are not copied.
      fRaw = new byte[pos];
      System.arraycopy(b, offset, fRaw, 0, fRaw.length);
      // A mismatch between size() and the declared length is reported through setError but does
      // not abort, so the parsed fields remain set.
      if( size() != length ) setError("Length mismatch : " + _tag.get() + " table.");
    } else {
      setRawData(b,offset,length);
    }
  }

  public int getAdvanceWidthMax() {
    return _advanceWidthMax.get();
  }

  public int getNumberOfHMetrics() {
    return _numberOfHMetrics.get();
  }
}
