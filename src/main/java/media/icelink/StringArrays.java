/*
 * Copies slices of string arrays into new arrays. For example, dropFirst on three elements with
 * count 1 copies the last two.
 */
package media.icelink;

public class StringArrays{
	public static String[] dropFirst(String[] array, int count){
		return subArray(array, count,  ArrayLengths.objectArrayLength(array) - count);
	}

	public static String[] subArray(String[] array, int pos, int len){
		String[] newArray = new String[len];
		for(int i = 0; i < len; i++){
			newArray[i] = array[pos + i];
		}
		return newArray;
	}

}
