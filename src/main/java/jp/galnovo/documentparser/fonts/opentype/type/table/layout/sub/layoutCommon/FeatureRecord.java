/*
 * A six-byte feature-list record: a tag and an offset, read through the shared record base.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.layoutCommon;

public class    FeatureRecord
        extends LayoutCommonRecordBase
{
    public static final String
                cvsid = "$Revision: 1.1 $";
}
