/*
 * Loads a key=value text resource from the classpath into a Hashtable. loadProperties reads the
 * whole resource through readResource, splits it on newlines and passes each line to parseLine.
 * parseLine skips lines that start with # or have no '=', and trims both name and value. Any
 * failure, including readResource returning null for a missing resource, stops parsing and returns
 * what was gathered so far.
 */
package com.android.dazhihui.trade.protocol;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class ResourceProperties {

    public ResourceProperties() {
    }
    
    private static void parseLine(Hashtable hashtable, String line) {
	if( line.startsWith("#") ) // 注解行，过滤掉
	    return;
	int idx = line.indexOf("=");
	if( idx == -1 ) // 无等号，过滤掉
	    return;
		
	String name = line.substring(0,idx).trim();
	String value = line.substring(idx + 1).trim();

	hashtable.put(name,value);
    }
    
    public static Hashtable loadProperties(String tradeType) {
    	Hashtable trTable = new Hashtable();
    	try{
    		String content = new String(readResource(tradeType), "UTF-8");
	        int prev = 0;
	        for(int next = 0;(next = content.indexOf("\n", prev)) != -1; prev = next + 1)
	        {
	        	String s = content.substring(prev, next);
	        	parseLine(trTable, s);
	        }
	        // The text after the last newline is parsed too, so a final line without a trailing
	        // newline is kept.
	        String s1 = content.substring(prev, content.length());
	        parseLine(trTable, s1);
    	}catch(Throwable throwable){
    		;
    	}
        return trTable;
    }

    public static byte[] readResource(String fileName){
    	try{
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		// The leading slash makes the name absolute on the classpath rather than relative to
    		// this class's package.
    		InputStream is = (new ResourceProperties()).getClass().getResourceAsStream("/"+fileName);
   		 
    		byte[] buffer = new byte[1024];
    		int count;
    		while((count = is.read(buffer)) != -1 )
    			baos.write(buffer,0,count);
      
    		is.close();
        
        return baos.toByteArray();
    	} catch (final Exception e) {
    		return null;
    	}
    }

    // Load Properties Configuration...
    static {
       // Runs once when the class loads, and the returned table is dropped.
       loadProperties("c");
    }
    
    
}
