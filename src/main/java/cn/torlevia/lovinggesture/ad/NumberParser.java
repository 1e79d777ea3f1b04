/*
 * Converts an object to an int. Numbers go through intValue, so 3.9 gives 3, and text goes through
 * parseInt. Null, other types and unparsable text such as " 12" return defaultValue.
 */
package cn.torlevia.lovinggesture.ad;

public class NumberParser {
	
	public static int parseIntOr(Object o, int defaultValue){
		if(o == null) return defaultValue;
		int v = defaultValue;
		if(o instanceof Number) {
			v = ((Number)o).intValue();
		} else if(o instanceof CharSequence){
			try {
				v = Integer.parseInt(o.toString());
			} catch (NumberFormatException e) {
			}
		}
		return v;
	}
	
}
