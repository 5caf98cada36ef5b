package jp.galnovo.documentparser.fonts.opentype.cff.type.table;

import jp.galnovo.documentparser.fonts.BaseType;

/**
 * <p>Description: CFF Local Subr INDEX (Private DICTと同じ順)</p>
 * Subrsを持たないPrivate DICTの要素は長さ0のバイト列とする。
 */
public class LocalSubrTable {

	/** getBytes() がLocal Subr INDEX全体 */
	public BaseType[] _localsubr;

	public LocalSubrTable(BaseType[] localsubr) {
		_localsubr = localsubr;
	}
}
