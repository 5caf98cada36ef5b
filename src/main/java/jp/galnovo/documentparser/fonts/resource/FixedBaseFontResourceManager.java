package jp.galnovo.documentparser.fonts.resource;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import jp.galnovo.documentparser.fonts.BaseFont;
import jp.galnovo.documentparser.util.ResourceLoader;

/*******************************************************************************
 * <h3>FixedBaseFontResourceManager Class</h3>
 * <b>概要: </b>
 * フォント情報を管理するクラスです.
 * 
 ******************************************************************************/
public class FixedBaseFontResourceManager
{
	/**
	 *  Form load a font resource
	 */
	private static ArrayList<FixedBaseFontResource> fResourceList = null;

    /**
     * フォントファイルのリソース管理を行います.<br>
 	 * <b>入力: </b>
 	 * <dl><dd>
 	 *   String _resource : 	リソースファイルパス <br>
 	 *  </dd></dl>
 	 * <b>出力: </b>
 	 * <dl><dd>
 	 *   BaseFont :  NativeFontから生成されたBaseFont情報	<br>
 	 *  </dd></dl>
     * @param _resource リソースファイルパス
     * @return BaseFont情報
     * @throws java.io.IOException IO異常
     */
    static public synchronized BaseFont getResource(String _resource) throws IOException
    {
    	// Lookup only: none of the getResource overloads loads a font, so a miss returns null
    	// until addResource has stored one. This overload matches by URL alone and the first entry
    	// wins.
    	FixedBaseFontResource resource = null;
    	resource = getFBResource(_resource);
    	return resource == null ? null : resource.getBF();
    }

    /**
     * フォントファイルのリソース管理を行います.<br>
 	 * <b>入力: </b>
 	 * <dl><dd>
 	 *   String _resource : 	リソースファイルパス <br>
 	 *   int _fontnum	:  フォント数 <br>
 	 *   boolean _surrogatePair	: サロゲートペア状態<br>
 	 *  </dd></dl>
 	 * <b>出力: </b>
 	 * <dl><dd>
 	 *   BaseFont :  NativeFontから生成されたBaseFont情報	<br>
 	 *  </dd></dl>
     * @param _resource リソースファイルパス
     * @param _fontnum フォント数
     * @param _surrogatePair サロゲートペア状態
     * @return BaseFont情報
     * @throws java.io.IOException IO異常
     */
    static public synchronized BaseFont getResource(String _resource, int _fontnum, boolean _surrogatePair) throws IOException
    {
    	// Matches URL, font number and surrogate flag; the stored date is ignored.
    	FixedBaseFontResource resource = null;
    	resource = getFBResource(_resource, _fontnum, _surrogatePair);
    	return resource == null ? null : resource.getBF();
    }

    /**
     * フォントファイルのリソース管理を行います.<br>
 	 * <b>入力: </b>
 	 * <dl><dd>
 	 *   String _resource : 	リソースファイルパス <br>
 	 *   int _fontnum	:  フォント数 <br>
 	 *   long _date		:  日付<br>
 	 *   boolean _surrogatePair	: サロゲートペア状態<br>
 	 *  </dd></dl>
 	 * <b>出力: </b>
 	 * <dl><dd>
 	 *   BaseFont :  NativeFontから生成されたBaseFont情報	<br>
 	 *  </dd></dl>
     * @param _resource リソースファイルパス
     * @param _fontnum フォント数
     * @param _date 日付
     * @param _surrogatePair サロゲートペア状態
     * @return BaseFont情報
     * @throws java.io.IOException IO異常
     */
    static public synchronized BaseFont getResource(String _resource, int _fontnum, long _date, boolean _surrogatePair) throws IOException
    {
    	// All four keys must match, including the date.
    	FixedBaseFontResource resource = null;
    	resource = getFBResource(_resource, _fontnum, _date, _surrogatePair);
    	return resource == null ? null : resource.getBF();
    }

    /**
     * フォントファイルのリソース管理を行います.<br>
 	 * <b>入力: </b>
 	 * <dl><dd>
 	 *   String _resource : 	リソースファイルパス <br>
 	 *   long _date		:  日付<br>
 	 *   boolean _surrogatePair	: サロゲートペア状態<br>
 	 *  </dd></dl>
 	 * <b>出力: </b>
 	 * <dl><dd>
 	 *   BaseFont :  NativeFontから生成されたBaseFont情報	<br>
 	 *  </dd></dl>
     * @param _resource リソースファイルパス
     * @param _date 日付
     * @param _surrogatePair サロゲートペア状態
     * @return BaseFont情報
     * @throws java.io.IOException IO異常
     */
    static public synchronized BaseFont getResource(String _resource , long _date, boolean _surrogatePair) throws IOException
    {
    	// Matches URL, date and surrogate flag; the font number is ignored.
    	FixedBaseFontResource resource = null;
    	resource = getFBResource(_resource, _date, _surrogatePair);
    	return resource == null ? null : resource.getBF();
    }
    
    /**
     * フォントファイルのリソース管理を追加します.<br>
 	 * <b>入力: </b>
 	 * <dl><dd>
 	 *   String _resource : 	リソースファイルパス <br>
 	 *   int _fontnum	:  フォント数 <br>
 	 *   long _date		:  日付<br>
 	 *   BaseFont  : BaseFont情報<br>
 	 *   boolean _surrogatePair	: サロゲートペア状態<br>
 	 *  </dd></dl>
 	 * <b>出力: </b>
 	 * <dl><dd>
 	 *    なし	<br>
 	 *  </dd></dl>
     * @param _resource リソースファイルパス
     * @param _fontnum フォント数
     * @param _date 日付
     * @param _baseFont BaseFont情報
     * @param _surrogatePair サロゲートペア状態
     * @throws java.io.IOException IO異常
     */
    static public synchronized void addResource(String _resource, int _fontnum, long _date, BaseFont _baseFont, boolean _surrogatePair) throws IOException
    {
    	// Replaces the first entry with the same URL, font number and surrogate flag, whatever its
    	// date; otherwise appends.
    	addFixedFontResource(_resource, _fontnum, _date, _baseFont, _surrogatePair);
    }

    /**
     * フォントファイルのリソース管理を追加します.<br>
 	 * <b>入力: </b>
 	 * <dl><dd>
 	 *   String _resource : 	リソースファイルパス <br>
 	 *   int _fontnum	:  フォント数 <br>
 	 *   BaseFont  : BaseFont情報<br>
 	 *   boolean _surrogatePair	: サロゲートペア状態<br>
 	 *  </dd></dl>
 	 * <b>出力: </b>
 	 * <dl><dd>
 	 *    なし	<br>
 	 *  </dd></dl>
     * @param _resource リソースファイルパス
     * @param _fontnum フォント数
     * @param _baseFont BaseFont情報
     * @param _surrogatePair サロゲートペア状態
     * @throws java.io.IOException IO異常
     */
    static public synchronized void addResource(String _resource, int _fontnum, BaseFont _baseFont, boolean _surrogatePair) throws IOException
    {
    	// Always appends, even when an equal entry exists; lookups then return the earliest of the
    	// duplicates.
    	addFixedFontResource(_resource, _fontnum, _baseFont, _surrogatePair);
    }
    
    /**
     * Every method here is static synchronized on the class, so the shared list is never read and
     * changed at the same time.
     */
    static private synchronized  FixedBaseFontResource getFBResource(String _resource)
    {
		FixedBaseFontResource fixedFontResource = null;

		// The list exists only after the first add; before that every lookup returns null.
		if(fResourceList == null)
		{
			return fixedFontResource;
		}
		if(fResourceList.size() == 0)
		{
			return fixedFontResource;
		}

		for(int i = 0 ; i < fResourceList.size() ; i++)
		{
			fixedFontResource = fResourceList.get(i);

			if(fixedFontResource.toURL().equals(_resource))
			{
				break;
			}
			else
			{
				// Reset so that the loop ends with null when nothing matched, not with the last
				// entry examined.
				fixedFontResource = null;
			}
		}
		return fixedFontResource;
    }

    static private synchronized  FixedBaseFontResource getFBResource(String _resource, int _fontnum, boolean _surrogatePair) throws IOException
    {
		FixedBaseFontResource fixedFontResource = null;

		if(fResourceList == null)
		{
			return fixedFontResource;
		}
		if(fResourceList.size() == 0)
		{
			return fixedFontResource;
		}

		for(int i = 0 ; i < fResourceList.size() ; i++)
		{
			fixedFontResource = fResourceList.get(i);

			if(fixedFontResource.toURL().equals(_resource) && fixedFontResource.getFontNum() == _fontnum && fixedFontResource.isSurrogatePair() == _surrogatePair)
			{
				break;
			}
			else
			{
				fixedFontResource = null;
			}
		}
		return fixedFontResource;
    }

    static private synchronized  FixedBaseFontResource getFBResource(String _resource, int _fontnum, long _date, boolean _surrogatePair) throws IOException
    {
		FixedBaseFontResource fixedFontResource = null;

		if(fResourceList == null)
		{
			return fixedFontResource;
		}
		if(fResourceList.size() == 0)
		{
			return fixedFontResource;
		}

		for(int i = 0 ; i < fResourceList.size() ; i++)
		{
			fixedFontResource = fResourceList.get(i);

			if(fixedFontResource.toURL().equals(_resource) && fixedFontResource.getFontNum() == _fontnum && fixedFontResource.getDate() == _date && fixedFontResource.isSurrogatePair() == _surrogatePair)
			{
				break;
			}
			else
			{
				fixedFontResource = null;
			}
		}
		return fixedFontResource;
    }

    static private synchronized  FixedBaseFontResource getFBResource(String _resource, long _date, boolean _surrogatePair) throws IOException
    {
		FixedBaseFontResource fixedFontResource = null;

		if(fResourceList == null)
		{
			return fixedFontResource;
		}
		if(fResourceList.size() == 0)
		{
			return fixedFontResource;
		}

		for(int i = 0 ; i < fResourceList.size() ; i++)
		{
			fixedFontResource = fResourceList.get(i);

			if(fixedFontResource.toURL().equals(_resource) && fixedFontResource.getDate() == _date && fixedFontResource.isSurrogatePair() == _surrogatePair)
			{
				break;
			}
			else
			{
				fixedFontResource = null;
			}
		}
		return fixedFontResource;
    }

    static private synchronized void addFixedFontResource(String _uRL, int _fontnum, long _date, BaseFont  _baseFont, boolean _surrogatePair)
    {
		FixedBaseFontResource newResource = new FixedBaseFontResource(_uRL, _fontnum, _date, _baseFont, _surrogatePair);
		
		if(fResourceList == null)
		{
			fResourceList = new ArrayList<FixedBaseFontResource>();
		}
		
		FixedBaseFontResource fixedFontResource = null;
		boolean blReplace = false;
		
		for(int i = 0 ; i < fResourceList.size() ; i++)
		{
			fixedFontResource = fResourceList.get(i);
			// The date is not part of the key, so adding a new date for the same font replaces the
			// old entry in place and keeps its list position.
			if(fixedFontResource.toURL().equals(_uRL) && fixedFontResource.getFontNum() == _fontnum && fixedFontResource.isSurrogatePair() == _surrogatePair)
			{
				fResourceList.set(i, newResource);
				blReplace = true;
				break;
			}
		}

		if(!blReplace)
		{
			fResourceList.add(newResource);
		}
    }

    static private synchronized void addFixedFontResource(String _uRL, int _fontnum, BaseFont _baseFont, boolean _surrogatePair)
    {    	
		FixedBaseFontResource newResource = new FixedBaseFontResource(_uRL, _fontnum, _baseFont, _surrogatePair);
		
		if(fResourceList == null)
		{
			fResourceList = new ArrayList<FixedBaseFontResource>();
		}

		fResourceList.add(newResource);
    }

    static public synchronized byte[] getResourceData(String _resource) throws IOException
    {
    	// Reads the data on every call; nothing is cached here.
    	return getFixedFontResourceObject(_resource);
    }
    
    static public synchronized byte[] getResourceData(String _resource, long _date) throws IOException
    {    	
    	return getFixedFontResourceObject(_resource, _date);
    }

	static private synchronized  byte[] getFixedFontResourceObject(String _resource) throws IOException
	{
		byte [] resourceBytes = null;

		InputStream resourceStream = null;
		if(_resource.startsWith("http:") || _resource.startsWith("file:"))
		{
			resourceStream = new URL(_resource).openStream();
			resourceBytes = getResourceBytes(resourceStream);
		}
	        
		else if(_resource.startsWith("jar://"))
		{
			resourceBytes = ResourceLoader.load(_resource);
		}
		else {
			// The FileInputStream overload of getResourceBytes is chosen because it is more
			// specific than InputStream.
			FileInputStream fis = new FileInputStream(_resource);
			resourceBytes = getResourceBytes(fis);
		}

		if(resourceBytes == null){
			return(null);
		}

		// An empty result is reported as null, the same as no data.
		if(resourceBytes.length == 0){
			return(null);
		}

		return(resourceBytes);
	}

	static private synchronized  byte[] getFixedFontResourceObject(String _resource, long _date) throws IOException
	{
		byte [] resourceBytes = null;

		InputStream resourceStream = null;
		if(_resource.startsWith("http:") || _resource.startsWith("file:"))
		{
			resourceStream = new URL(_resource).openStream();
			resourceBytes = getResourceBytes(resourceStream);
		}
	        
		else if(_resource.startsWith("jar://"))
		{
			resourceBytes = ResourceLoader.load(_resource);
		}
		else {
			FileInputStream fis = new FileInputStream(_resource);
			resourceBytes = getResourceBytes(fis);
		}

		if(resourceBytes == null){
			return(null);
		}

		if(resourceBytes.length == 0){
			return(null);
		}

		return(resourceBytes);
	}

	static private synchronized  byte[] getResourceBytes(InputStream in) throws IOException
    {
        byte[] content;
        // 16 KB per read; the loop copies whatever each read returns until end of stream.
        final int bufferSize = 16384;
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        try
        {
            InputStream fontResponceStream = new BufferedInputStream(in);
            try
            {
                byte[] buffer = new byte[bufferSize];
                int c;
                while((c = fontResponceStream.read(buffer)) != -1)
                {
                    outstr.write(buffer, 0, c);
                }
            }
            finally
            {
                // Closing the buffered wrapper also closes the stream passed in; close errors are
                // ignored so they do not replace the read result.
                try
                {
                    fontResponceStream.close();
                }
                catch(IOException ioe)
                {
                }
            }
        }
        finally
        {
            try
            {
                outstr.close();
            }
            catch(IOException ioe)
            {
            }
        }
        // Calling toByteArray after close works because closing a ByteArrayOutputStream has no
        // effect.
        content = outstr.toByteArray();
        return content;
    }
	static private synchronized  byte[] getResourceBytes(FileInputStream fis) throws IOException
    {
		FileChannel fc = fis.getChannel();
		// The buffer is sized to the whole file as it is at the time of the call.
		ByteBuffer bb = ByteBuffer.allocateDirect((int)fc.size());
		fc.read(bb);
		// clear() resets position to 0 and limit to capacity, so the following get copies the
		// whole buffer.
		bb.clear();
		byte[] content = new byte[bb.capacity()];
		bb.get(content);
        // Closing the channel also closes the FileInputStream it came from.
        fc.close();
        return content;
    }
}
