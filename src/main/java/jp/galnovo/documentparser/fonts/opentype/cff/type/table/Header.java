package jp.galnovo.documentparser.fonts.opentype.cff.type.table;

import jp.galnovo.documentparser.fonts.BaseType;

/**
 * <p>Description: CFF Header (major, minor, hdrSize, offSize)</p>
 * getBytes() はhdrSizeバイトのヘッダを返す。
 */
public class Header extends BaseType {

	/** trueの時、PDFFontが再構成したCFFの各部分をファイルに書き出す (デバッグ用) */
	public boolean _DEBUG_ = false;

	public Header(byte[] data) {
		super(data, 0, data[2] & 0xFF);
	}
}
