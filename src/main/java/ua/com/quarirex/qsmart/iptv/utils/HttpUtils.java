/*
 * Wraps HttpURLConnection setup so callers only have to handle IOException: openHttpConnection and
 * connectAndGetCode rethrow the runtime exceptions they catch as IOException carrying the
 * original's toString(). A caller opens with openHttpConnection, applies request settings, then
 * calls connectAndGetCode. detectCharset separately runs a juniversalchardet UniversalDetector
 * over a byte buffer.
 */
package ua.com.quarirex.qsmart.iptv.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.mozilla.universalchardet.UniversalDetector;

public class HttpUtils {
	
	public static int connectAndGetCode(HttpURLConnection connection) throws IOException
	{
		try
		{
			// connect() and getResponseCode() each get their own wrapper, so unchecked failures
			// from either step reach the caller as IOException.
			connection.connect();
		}
		catch(NullPointerException e)
		{
			throw new IOException(e.toString());
		}
		catch(IllegalArgumentException e)
		{
			throw new IOException(e.toString());
		}
		catch(SecurityException e)
		{
			throw new IOException(e.toString());
		}
		catch(IndexOutOfBoundsException e)
		{
			throw new IOException(e.toString());
		}
		
		try
		{
			return connection.getResponseCode();
		}
		catch(NullPointerException e)
		{
			throw new IOException(e.toString());
		}
		catch(IllegalArgumentException e)
		{
			throw new IOException(e.toString());
		}		
	}
	
	/**
	 * Only the first length bytes are examined. The finally block runs detector.reset() even when
	 * detection throws.
	 */
	public static String detectCharset(byte[] bytes, int length) {
        // With a null listener the result is read only from getDetectedCharset(); length must not
        // exceed bytes.length.
        UniversalDetector detector = new UniversalDetector(null);

        try {
            detector.handleData(bytes, 0, length);
            detector.dataEnd();
            return detector.getDetectedCharset();
        } finally {
            detector.reset();
        }
    }
	
	public static HttpURLConnection openHttpConnection(URL url) throws IOException
	{	 
		URLConnection connection;
		
		try
		{
			connection = url.openConnection();
		}
		catch(NullPointerException e)
		{
			throw new IOException(e.toString());
		}			
		 
		// A URL whose scheme does not yield an HttpURLConnection, such as a file: URL, is rejected
		// with an IOException that has no message.
		if ( !(connection instanceof HttpURLConnection))
		{
			throw new IOException();
		}
		
		return (HttpURLConnection)connection;
	}	
}
