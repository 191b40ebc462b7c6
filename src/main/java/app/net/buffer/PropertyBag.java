/*
 * String-keyed store whose getter casts to whatever type the caller expects.
 */
package app.net.buffer;

import java.util.Hashtable;

public class PropertyBag {
	private Hashtable<String, Object> values = new Hashtable<String, Object>();
	public void putValue(String key, Object value){
		values.put(key, value);
	}
	public <T> T getValue(String key){
		return (T)values.get(key);
	}
}
