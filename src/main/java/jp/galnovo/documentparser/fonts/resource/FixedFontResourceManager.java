/*
 * Caches whole font files as byte arrays in a static list, with one FixedFontResource per resource
 * string. getResource searches the list first. Only on a miss does it read the data through
 * getFixedFontResourceObject, which chooses a URL stream, ResourceLoader or a local file by
 * prefix, and then appends it with addResource. The dated variant also compares the stored date;
 * an entry with the same string but a different date is read again and replaced in its slot. Every
 * method is static synchronized, so all reads and writes of the list hold the class lock.
 */
package jp.galnovo.documentparser.fonts.resource;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import jp.galnovo.documentparser.util.ResourceLoader;

/*******************************************************************************
 * <h3>FixedFontResourceManager Class</h3>
 * <b>概要: </b>
 * フォント情報を管理するクラスです.
 * 
 ******************************************************************************/
public class FixedFontResourceManager
{
	// Form load a font resource
	private static ArrayList fResourceList = null;

    /**
     * フォントファイルのリソース管理を行います.<br>
 	 * <b>入力: </b>
 	 * <dl><dd>
 	 *   String _resource : 	リソースファイルパス <br>
 	 *  </dd></dl>
 	 * <b>出力: </b>
 	 * <dl><dd>
 	 *   byte[] :  リソースデータ	<br>
 	 *  </dd></dl>
     * @param _resource リソースファイルパス
     * @return byte配列
     * @throws java.io.IOException IO異常
     */
    static public synchronized byte[] getResource(String _resource) throws IOException
    {
		FixedFontResource fixedFontResource = null;

		// A hit returns the cached FixedFontResource, whose getBytes hands back the stored array
		// itself, so callers share one array per entry.
		fixedFontResource = getFixedResource(_resource);

		if(fixedFontResource == null)
		{
			fixedFontResource = getFixedFontResourceObject(_resource);

			if(fixedFontResource == null)
			{
				// Null here means either nothing was read or the data had zero length, since
				// getFixedFontResourceObject maps both cases to null.
				throw new IOException("No resource data: " + _resource);
			}

			// Caching only after a successful read leaves the list unchanged on a failed load, so
			// that load is tried again on the next call.
			addResource(fixedFontResource);
		}

		return fixedFontResource.getBytes();
    }

    /**
     * フォントファイルのリソース管理を行います.<br>
 	 * <b>入力: </b>
 	 * <dl><dd>
 	 *   String _resource : 	リソースファイルパス <br>
 	 *   long _date		:  日付<br>
 	 *  </dd></dl>
 	 * <b>出力: </b>
 	 * <dl><dd>
 	 *   byte[] :  リソースデータ	<br>
 	 *  </dd></dl>
     * @param _resource リソースファイルパス
     * @param _date 日付
     * @return byte配列
     * @throws java.io.IOException IO異常
     */
    static public synchronized byte[] getResource(String _resource, long _date) throws IOException
    {
    	FixedFontResource fixedFontResource = null;
    	
    	// This lookup may already read again and swap an entry whose string matches but whose date
    	// differs.
    	fixedFontResource = getFixedResource(_resource, _date);
    	
    	if(fixedFontResource == null)
    	{
    		// Reached only when no entry has this resource string at all, because a string match
    		// always gives a non-null entry in the dated lookup.
    		fixedFontResource = getFixedFontResourceObject(_resource, _date);
    		
    		addResource(fixedFontResource);
    	}
    	
    	return fixedFontResource.getBytes();
    }

    /**
     * Matches on the resource string alone and returns the first such entry, whatever its date.
     */
    static private synchronized  FixedFontResource getFixedResource(String _resource)
    {
		FixedFontResource fixedFontResource = null;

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
			fixedFontResource = (FixedFontResource)fResourceList.get(i);

			if(fixedFontResource.toURL().equals(_resource))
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

    static private synchronized  FixedFontResource getFixedResource(String _resource, long _date) throws IOException
    {
		FixedFontResource fixedFontResource = null;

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
			fixedFontResource = (FixedFontResource)fResourceList.get(i);

			// Example: with a cached date of 100, a request for 200 skips this branch and takes
			// the reload branch. The slot then holds date 200, and the next request for 200 hits
			// here.
			if(fixedFontResource.toURL().equals(_resource) && fixedFontResource.getDate() == _date)
			{
				break;
			}
			else if(fixedFontResource.toURL().equals(_resource)){
				// Same URL with another date: read the data again and, when data was read, overwrite
				// this slot, keeping its position.
				FixedFontResource reloaded = getFixedFontResourceObject(_resource, _date);
				// If the second read gives nothing, the older entry stays in the list and is
				// returned as it is.
				if(reloaded != null)
				{
					fixedFontResource = reloaded;
					fResourceList.set(i, fixedFontResource);
				}
				break;
			}
			else
			{
				// Cleared so that running off the end of the list returns null.
				fixedFontResource = null;
			}
		}

		return fixedFontResource;
    }
    
	static private synchronized  FixedFontResource getFixedFontResourceObject(String _resource) throws IOException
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

		// The date field keeps its default of 0 for entries built here.
		return(new FixedFontResource(_resource, resourceBytes));
	}
	
	static private synchronized  FixedFontResource getFixedFontResourceObject(String _resource, long _date) throws IOException{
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

		return(new FixedFontResource(_resource, resourceBytes, _date));		
	}
		
	/**
	 * Appends without a duplicate check; callers only add after their lookup misses.
	 */
	static private synchronized void addResource(FixedFontResource _resource)
    {
		if(fResourceList == null)
		{
			fResourceList = new ArrayList();
		}

		fResourceList.add(_resource);
    }
    
	static private synchronized  byte[] getResourceBytes(InputStream in) throws IOException
    {
        byte[] content;
        
        // Data is copied in chunks of this size until read reports the end of the stream.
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
                try
                {
                    // Closing the buffered wrapper also closes the stream passed in, and failures
                    // on close are ignored.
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
        // Closing a ByteArrayOutputStream has no effect, so its contents are still available here.
        content = outstr.toByteArray();
        return content;
    }
}
