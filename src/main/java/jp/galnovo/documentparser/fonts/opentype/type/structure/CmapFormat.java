/*
 * Base for cmap subtable parsers. needParse decides whether a subclass constructor decodes fields
 * or only keeps its raw bytes, and getFormat reads the format number from the first two stored
 * bytes.
 */
package jp.galnovo.documentparser.fonts.opentype.type.structure;

import jp.galnovo.documentparser.fonts.BaseType;
import jp.galnovo.documentparser.fonts.opentype.type.USHORT;

public abstract class CmapFormat extends BaseType {
	public boolean needParse(){
		boolean needparse=false;
		// Every branch, and the default, gives false, so the result is false for any subclass.
		if(this instanceof CmapFormat0){
			needparse=false;
		}else if(this instanceof CmapFormat2){
			needparse=false;
		}else if(this instanceof CmapFormat4){
			needparse=false;
		}else if(this instanceof CmapFormat6){
			needparse=false;
		}else if(this instanceof CmapFormat8){
			needparse=false;
		}else if(this instanceof CmapFormat10){
			needparse=false;
		}else if(this instanceof CmapFormat12){
			needparse=false;
		}else if(this instanceof CmapFormat14){
			needparse=false;
		}
		return needparse;
	}
	/**
	 * Needs fRaw filled first, e.g. by a subclass constructor's setRawData.
	 */
	public int getFormat(){
		return new USHORT(fRaw,0).get();
	}
}
