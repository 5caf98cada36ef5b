/*
 * A six-byte language-system record: a tag and an offset to its LangSys table.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

public class    LangSysRecord
        extends LayoutCommonRecordBase
{
	public static final String 
				cvsid = "$Revision: 1.1 $";
}
