/*
 * Static helpers that append, copy, insert and remove ArrayList elements; they add no checks of
 * their own, so ArrayList's exceptions reach the caller.
 */
package media.icelink;

import java.util.ArrayList;

///<summary>
///Helper operations on <code>ArrayList</code>. 
///</summary>
public class Lists {
	
	public static <T> void  addAll(ArrayList<T> list, Iterable<T> values){

		for(T i : values) {
			list.add(i);
		}
	}
	
	public static <T> void addAllArray(ArrayList<T> list, T[] objectArray){
		
		for(T i : objectArray){
			list.add(i);
		}
	}

	public static <T> ArrayList<T> fromArray(T[] objectArray){
		ArrayList<T> out = new ArrayList<T>(objectArray.length);
		
		for(T i : objectArray){
			out.add(i);
		}
		
		return out;
	}
	

	
	public static <T> int size(ArrayList<T> list){
		return list.size();
	}
	
	public static <T> ArrayList<T> copyRange(ArrayList<T> list, int offset, int length){
		
		// Copies the elements from offset through offset+length-1; for example offset 2 and length
		// 3 copy indices 2, 3 and 4. A range past the end throws IndexOutOfBoundsException, and a
		// negative length makes the constructor throw IllegalArgumentException.
		ArrayList<T> newList = new ArrayList<T>(length);
		
		for(int i = 0; i < length; i++){
			newList.add(list.get(offset+i));
		}
		
		return newList;
	}
	
	public static <T> void insertAt(ArrayList<T> list, int index, T element){
		list.add(index, element);
	}
	
	public static <T> void removeAt(ArrayList<T> list, int index){
		list.remove(index);
	}
	
	public static <T> ArrayList<T> identity(ArrayList<T> list){
		return list;
	}
	
	
	
}
