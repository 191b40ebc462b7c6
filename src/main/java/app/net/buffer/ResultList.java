/*
 * ArrayList carrying an extra value that only the first non-null set stores.
 */
package app.net.buffer;

import java.util.ArrayList;

public class ResultList<T> extends ArrayList<T>{
	private Object value;
	synchronized public <V> void setValue(V value){
		if(this.value==null){
			this.value =value;
		}
	}
	synchronized public <V> V getValue(){
		return (V) this.value;
	}
}
