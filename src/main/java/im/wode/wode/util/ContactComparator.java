/*
 * Orders contacts in ascending order of the value returned by getFirstChar, giving 1, -1, or 0
 * when the two values are equal.
 */
package im.wode.wode.util;

import im.wode.wode.bean.Contact;

import java.util.Comparator;

public class ContactComparator implements Comparator<Contact>{

	@Override
	public int compare(Contact lhs, Contact rhs) {
		int isBigger = 0;
		if (lhs.getFirstChar() > rhs.getFirstChar()) {
			isBigger = 1;
		} else if (lhs.getFirstChar() < rhs.getFirstChar()) {
			isBigger = -1;
		} 
		return isBigger;
	}

}
