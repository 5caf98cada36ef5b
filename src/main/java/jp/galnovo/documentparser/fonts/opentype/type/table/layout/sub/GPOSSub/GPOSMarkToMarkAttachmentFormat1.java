/*
 * Computes how far one mark glyph must move to attach to another mark, using a format 1
 * mark-to-mark positioning subtable held in gposData at offset. getAdjust looks up both glyphs in
 * their coverage tables. Mark1's coverage index fetches its record and class from the mark array,
 * and mark2's index fetches a mark2 record. The mark2 anchor for mark1's class is then taken, and
 * the two anchors are subtracted. Every offset read from the header is relative to the subtable
 * start, so each one is added to offset before use.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;
import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon.Coverage;

public class GPOSMarkToMarkAttachmentFormat1 extends GPOSMarkToMarkAttachmentFormat{
	protected static final long OFFSET_FORMAT = 0;
	protected static final long OFFSET_MARK1_COVERAGE = 2;
	protected static final long OFFSET_MARK2_COVERAGE = 4;
	protected static final long OFFSET_CLASS_COUNT = 6;
	protected static final long OFFSET_MARK1_ARRAY = 8;
	protected static final long OFFSET_MARK2_ARRAY = 10;
	
	protected static final int FORMAT_ID = 1;
	
	/**
	 * True only when the uint16 at tableOffset is 1; null data gives false without reading
	 * anything.
	 */
	public static boolean EqualsFormat(byte[] tableData, long tableOffset) {
		if(tableData == null) return false;
		if(LayoutCommonTableDataType.Uint16ToInt(tableData, tableOffset + OFFSET_FORMAT) == FORMAT_ID) return true;
		else return false;
	}
		
	/**
	 * Note the argument order: mark2 comes first and mark1 second. The result is {dx, dy}, or null
	 * as soon as any lookup step fails.
	 */
	public int[] getAdjust(int glyphMark2, int glyphMark1) {
		if(gposData == null) return null;
		
		long offsetTmp = 0;
		Coverage coverage = null;
		
		int coverageIndexMark1 = -1;	
		offsetTmp = offset + GPOSMarkToMarkAttachmentFormat1.OFFSET_MARK1_COVERAGE;
		long offsetMark1Coverage = LayoutCommonTableDataType.OffsetToInt(gposData, offsetTmp);
		coverage = new Coverage();
		coverage.setTableData(gposData, offset + offsetMark1Coverage);
		coverageIndexMark1 = coverage.getCoverageIndex(glyphMark1);
		
		int coverageIndexMark2 = -1;	
		offsetTmp = offset + GPOSMarkToMarkAttachmentFormat1.OFFSET_MARK2_COVERAGE;
		long offsetMark2Coverage = LayoutCommonTableDataType.OffsetToInt(gposData, offsetTmp);
		coverage = new Coverage();
		coverage.setTableData(gposData, offset + offsetMark2Coverage);
		coverageIndexMark2 = coverage.getCoverageIndex(glyphMark2);
		
		// A negative coverage index for either glyph ends the lookup with null before any array is
		// read.
		if((coverageIndexMark2 < 0) || (coverageIndexMark1 < 0)) return null;
		
		int classCount = LayoutCommonTableDataType.Uint16ToInt(gposData, offset + GPOSMarkToMarkAttachmentFormat1.OFFSET_CLASS_COUNT);
		
		offsetTmp = offset + GPOSMarkToMarkAttachmentFormat1.OFFSET_MARK1_ARRAY;
		long offsetMark1Array = LayoutCommonTableDataType.OffsetToInt(gposData, offsetTmp);
		GPOSMarkArrayTable gposMarkArrayTableMark1 = new GPOSMarkArrayTable();
		gposMarkArrayTableMark1.setGPOSData(gposData, offset + offsetMark1Array);
		
		int markCountMark1 = LayoutCommonTableDataType.Uint16ToInt(gposData, offset + offsetMark1Array);
		// The first uint16 of the mark array is its record count; an index at or past it would
		// read beyond the records.
		if(coverageIndexMark1 >= markCountMark1) return null;
		
		GPOSMarkRecord gposMarkRecordMark1 = gposMarkArrayTableMark1.getMarkRecord(coverageIndexMark1);
		if(gposMarkRecordMark1 == null) return null;
		// Mark1's class must lie in 0..classCount-1, because it chooses which anchor of the mark2
		// record is used below.
		if((gposMarkRecordMark1.getClassType() < 0) || (gposMarkRecordMark1.getClassType() >= classCount)) return null;
		
		int[] dataMark1 = gposMarkArrayTableMark1.getAnchorInfo(gposMarkRecordMark1.getAnchorOffset());
		
		offsetTmp = offset + GPOSMarkToMarkAttachmentFormat1.OFFSET_MARK2_ARRAY;
		long offsetMark2Array = LayoutCommonTableDataType.OffsetToInt(gposData, offsetTmp);
		GPOSMark2ArrayTable gposMark2ArrayTable = new GPOSMark2ArrayTable();
		gposMark2ArrayTable.setGPOSData(gposData, offset + offsetMark2Array);
		
		int mark2Count = LayoutCommonTableDataType.Uint16ToInt(gposData, offset + offsetMark2Array);
		if(coverageIndexMark2 >= mark2Count) return null;
		
		GPOSMark2Record gposMark2Record = gposMark2ArrayTable.getMark2Record(classCount, coverageIndexMark2);
		if(gposMark2Record == null) return null;
		
		// The mark2 anchor is picked by mark1's class, not by mark2's own data alone.
		int[] dataMark2 = gposMark2ArrayTable.getAnchorInfo(gposMark2Record.getAnchorOffset(gposMarkRecordMark1.getClassType()));
		
		// Each component is mark2's anchor entry minus mark1's: entries (300, 700) and (250, 0)
		// give {50, 700}. A null from either anchor read gives null.
		if((dataMark2 != null) && (dataMark1 != null)){
			int dataAdjust[] = new int[2];
			dataAdjust[0] = dataMark2[0] - dataMark1[0];
			dataAdjust[1] = dataMark2[1] - dataMark1[1];
			return dataAdjust;
		}else{
			return null;
		}
	}
}
