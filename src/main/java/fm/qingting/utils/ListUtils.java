/*
 * Widens a list of any element type to a List of Object by copying it.
 */
package fm.qingting.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
	/**
	 * A new list holding the same elements; null gives an empty list.
	 */
	public static List<Object> convertToObjectList(List<?> list) {
		// A fresh ArrayList, so adding to or removing from the result never reaches the argument.
		List<Object> result = new ArrayList<Object>();
		if (list != null)
			result.addAll(list);
		return result;
	}
}
