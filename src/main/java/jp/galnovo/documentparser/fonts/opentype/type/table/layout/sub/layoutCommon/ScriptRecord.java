/*
 * A six-byte script-list record: a four-byte tag and an offset to its Script table.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

public class    ScriptRecord
        extends LayoutCommonRecordBase
{
    public static final String
                cvsid = "$Revision: 1.1 $";
}
