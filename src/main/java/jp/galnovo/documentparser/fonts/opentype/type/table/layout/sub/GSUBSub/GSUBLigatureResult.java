/*
 * Holds the outcome of a ligature match: the replacing ligature glyph and a copy of the input
 * glyphs it replaces, as filled in by the ligature set lookup.
 */
package jp.galnovo.documentparser.fonts.opentype.type.table.layout.sub.GSUBSub;

public class GSUBLigatureResult
{
	protected int ligatureGlyphId;
	protected int[] componentGlyphs;
	
	public GSUBLigatureResult()
	{
		
	}
	
	public void setLigatureGlyphId(int ligatureGlyphId)
	{
		this.ligatureGlyphId = ligatureGlyphId;
	}
	
	/**
	 * Copies componentCount glyphs starting at startIndex; a null list or a range past the end
	 * leaves the previous components untouched.
	 */
	public void setComponentGlyphs(int[] componentGlyphList, int startIndex, int componentCount)
	{
		if (componentGlyphList == null){
			return;
		}
		
		if (componentGlyphList.length < (startIndex + componentCount)){
			return;
		}
		
		this.componentGlyphs = new int[componentCount];
		for (int idx = 0; idx < componentCount; idx++){
			this.componentGlyphs[idx] = componentGlyphList[startIndex + idx];
		}
	}
	
	public int getLigatureGlyphId()
	{
		return ligatureGlyphId;
	}
	
	/**
	 * Returns 0 while no components have been set.
	 */
	public int getComponentCount()
	{
		int componentCount = 0;
		
		if (this.componentGlyphs != null){
			componentCount = this.componentGlyphs.length;
		}
		
		return componentCount;
	}
	
	public int[] getComponentGlyphs()
	{
		return componentGlyphs;
	}
	
}
