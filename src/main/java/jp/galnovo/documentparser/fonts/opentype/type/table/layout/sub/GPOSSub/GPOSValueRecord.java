package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GPOSSub;

import jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.LayoutCommonTableDataType;

/**
 * Reads a GPOS ValueRecord. Only the fields whose valueFormat bit is set are stored, in bit order,
 * 2 bytes each. The OFFSET_ constants are the offsets when every field is present.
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
	protected int valueFormat = 0xFF;
	
	public static final String cvsid = "$Revision: 1.1 $";
	
	/**
	 * Length of a record of this valueFormat: 2 bytes per set bit, 16 with every field present.
	 */
	public static int GetDataLength(int valueFormat) {
		int length = 0;
		
		// 存在する項目（各2バイト）の長さ
		length = 2 * Integer.bitCount(valueFormat & 0xFF);
		
		return length;
	}
	
	/**
	 * Keeps a reference to tableData. The offset is the absolute position of the record in that
	 * array, and valueFormat is the one of the subtable that holds it.
	 */
	public void setGPOSData(byte[] tableData, long offset, int valueFormat) {
		this.gposData = tableData;
		this.offset = offset;
		this.valueFormat = valueFormat;
	}
	
	/**
	 * A field that is not present reads as 0. A present one lies after the present fields of the
	 * lower bits.
	 */
	protected int getField(int formatBit, boolean signed) {
		if ((valueFormat & formatBit) == 0) {
			return 0;
		}
		long fieldOffset = offset + 2 * Integer.bitCount(valueFormat & (formatBit - 1));
		return signed ? LayoutCommonTableDataType.Int16ToInt(gposData, fieldOffset)
				: LayoutCommonTableDataType.OffsetToInt(gposData, fieldOffset);
	}
	
	/**
	 * Placement and advance values are signed 16-bit design units.
	 */
	public int getXPlacement(){
		return getField(VALUE_FORMAT_X_PLACEMENT, true);
	}
	
	public int getYPlacement(){
		return getField(VALUE_FORMAT_Y_PLACEMENT, true);
	}
	
	public int getXAdvance(){
		return getField(VALUE_FORMAT_X_ADVANCE, true);
	}
	
	public int getYAdvance(){
		return getField(VALUE_FORMAT_Y_ADVANCE, true);
	}
	
	/**
	 * Device fields are offsets read unsigned. A value of 0 means there is no Device table.
	 */
	public int getXPlaDeviceOffset(){
		return getField(VALUE_FORMAT_X_PLA_DEVICE_OFFSET, false);
	}
	
	public int getYPlaDeviceOffset(){
		return getField(VALUE_FORMAT_Y_PLA_DEVICE_OFFSET, false);
	}
	
	public int getXAdvDeviceOffset(){
		return getField(VALUE_FORMAT_X_ADV_DEVICE_OFFSET, false);
	}
	
	public int getYAdvDeviceOffset(){
		return getField(VALUE_FORMAT_Y_ADV_DEVICE_OFFSET, false);
	}
}
