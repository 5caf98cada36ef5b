package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/**
 * Reads a GPOS ValueRecord laid out with all eight 2-byte fields at fixed offsets.
 */
public class GPOSValueRecord{
	protected static final long   OFFSET_X_PLACEMENT = 0;
	protected static final long   OFFSET_Y_PLACEMENT = 2;
	protected static final long   OFFSET_X_ADVANCE = 4;
	protected static final long   OFFSET_Y_ADVANCE = 6;
	protected static final long   OFFSET_X_PLA_DEVICE_OFFSET = 8;
	protected static final long   OFFSET_Y_PLA_DEVICE_OFFSET = 10;
	protected static final long   OFFSET_X_ADV_DEVICE_OFFSET = 12;
	protected static final long   OFFSET_Y_ADV_DEVICE_OFFSET = 14;

	/**
	 * Bits of valueFormat. Each set bit marks one field as present.
	 */
	protected static final int VALUE_FORMAT_NONE                   = 0x0000;
	protected static final int VALUE_FORMAT_X_PLACEMENT            = 0x0001;
	protected static final int VALUE_FORMAT_Y_PLACEMENT            = 0x0002;
	protected static final int VALUE_FORMAT_X_ADVANCE              = 0x0004;
	protected static final int VALUE_FORMAT_Y_ADVANCE              = 0x0008;
	protected static final int VALUE_FORMAT_X_PLA_DEVICE_OFFSET    = 0x0010;
	protected static final int VALUE_FORMAT_Y_PLA_DEVICE_OFFSET    = 0x0020;
	protected static final int VALUE_FORMAT_X_ADV_DEVICE_OFFSET    = 0x0040;
	protected static final int VALUE_FORMAT_Y_ADV_DEVICE_OFFSET    = 0x0080;
	
	protected byte[] gposData = null;
	protected long offset = 0;
	
	public static final String cvsid = "$Revision: 1.1 $";
	
	/**
	 * Length with every field present: 8 fields × 2 bytes = 16.
	 */
	public static int GetDataLength() {
		int length = 0;
		
		// 全8項目（各2バイト）の長さ
		length = 16;
		
		return length;
	}
	
	/**
	 * Keeps a reference to tableData. The offset is the absolute position of the record in that
	 * array.
	 */
	public void setGPOSData(byte[] tableData, long offset) {
		this.gposData = tableData;
		this.offset = offset;
	}
	
	/**
	 * Placement and advance values are signed 16-bit design units.
	 */
	public int getXPlacement(){
		return LayoutCommonTableDataType.Int16ToInt(gposData, offset + OFFSET_X_PLACEMENT);
	}
	
	public int getYPlacement(){
		return LayoutCommonTableDataType.Int16ToInt(gposData, offset + OFFSET_Y_PLACEMENT);
	}
	
	public int getXAdvance(){
		return LayoutCommonTableDataType.Int16ToInt(gposData, offset + OFFSET_X_ADVANCE);
	}
	
	public int getYAdvance(){
		return LayoutCommonTableDataType.Int16ToInt(gposData, offset + OFFSET_Y_ADVANCE);
	}
	
	/**
	 * Device fields are offsets read unsigned. A value of 0 means there is no Device table.
	 */
	public int getXPlaDeviceOffset(){
		return LayoutCommonTableDataType.OffsetToInt(gposData, offset + OFFSET_X_PLA_DEVICE_OFFSET);
	}
	
	public int getYPlaDeviceOffset(){
		return LayoutCommonTableDataType.OffsetToInt(gposData, offset + OFFSET_Y_PLA_DEVICE_OFFSET);
	}
	
	public int getXAdvDeviceOffset(){
		return LayoutCommonTableDataType.OffsetToInt(gposData, offset + OFFSET_X_ADV_DEVICE_OFFSET);
	}
	
	public int getYAdvDeviceOffset(){
		return LayoutCommonTableDataType.OffsetToInt(gposData, offset + OFFSET_Y_ADV_DEVICE_OFFSET);
	}
}
