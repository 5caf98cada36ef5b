/*
 * Reads the Name INDEX and wraps each element's bytes in its own BaseType, one per font name, in
 * INDEX order.
 */
package jp.galnovo.documentparser.fonts.opentype.cff.type.table;

import jp.galnovo.documentparser.fonts.BaseType;
import jp.galnovo.documentparser.fonts.opentype.cff.type.structure.Index;

/**
 * <p>Description: CFF Name INDEX</p>
 */
public class NameTable extends Index {

	/** フォント名 (toString() が名前) */
	public BaseType[] _name;

	public NameTable(byte[] data, int offset) {
		super(data, offset);
		_name = new BaseType[count()];
		for (int i = 0; i < _name.length; i ++) {
			byte[] b = get(i);
			_name[i] = new BaseType(b, 0, b.length);
		}
	}
}
