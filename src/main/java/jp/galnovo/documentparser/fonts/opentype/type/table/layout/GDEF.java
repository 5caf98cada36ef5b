package jp.galnovo.documentparser.fonts.opentype.type.table.layout;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.TableBase;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.ClassDefinition;

/**
 * OpenType Specification
 * O T F   G D E F   T A B L E
 *
 */
public class GDEF extends TableBase {

  // Table Name
  public static String GetTagName() {
    return "GDEF";
  }


  /*
   GDEF TABLE FORMAT
  */
  // Version of the GDEF table
  // Fixed : 4-bytes
  protected static final long OFFSET_VERSION = 0;

  // Offset to class definition table for glyph type, from beginning of GDEF header (may be NULL)
  // see : ClassDefinitionTable
  // Offset16 : 2-bytes
  protected static final long OFFSET_GLYPH_CLASS_DEF = 4;

  // Offset to attachment point list table, from beginning of GDEF header (may be NULL)
  // see : AttachmentPointListTable
  // Offset16 : 2-bytes
  protected static final long OFFSET_ATTACH_LIST = 6;

  // Offset to ligature caret list table, from beginning of GDEF header (may be NULL)
  // see : LigatureCaretListTable
  // Offset16 : 2-bytes
  protected static final long OFFSET_LIG_CARET_LIST = 8;

  // Offset to class definition table for mark attachment type, from beginning of GDEF header (may be NULL)
  // Offset16 : 2-bytes
  protected static final long OFFSET_MARK_ATTACH_CLASS_DEF = 10;


  /**
   * get Class Type of a glyph
   *
   * @return glyph class, or -1 if the table has no glyph class definition
   */
  public int getGlyphClass(int glyphID) {
    int classType = -1;
    // start ClassDef Table Offset
    int classDefTableOffset = LayoutCommonTableDataType.Uint16ToInt(tableData, OFFSET_GLYPH_CLASS_DEF);

    if (classDefTableOffset != 0) {
      ClassDefinition classDefTable = new ClassDefinition(); 
      classDefTable.setTableData(tableData, classDefTableOffset);
      classType = classDefTable.getClassType(glyphID);
    }
    return classType;
  } // end of getGlyphClass()


  /**
   * get Mark Type (MarkAttach)
   *
   * @return mark attachment class, or -1 if the table has no mark attachment class definition
   */
  public int getMarkClass(int glyphID) {
    int classType = -1;
    int markAttachClassOffset = LayoutCommonTableDataType.Uint16ToInt(tableData, OFFSET_MARK_ATTACH_CLASS_DEF);
    if (markAttachClassOffset != 0) {
      ClassDefinition classDefTable = new ClassDefinition();
      classDefTable.setTableData(tableData, markAttachClassOffset);
      classType = classDefTable.getClassType(glyphID);
    }
    return classType;
  }

}
