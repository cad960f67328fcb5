/*
 * Orders Friend objects by ascending first character, returning 0 when both characters are equal.
 */
package im.wode.wode.util;

import im.wode.wode.bean.Friend;

import java.util.Comparator;

public class FriendComparator implements Comparator<Friend> {
	@Override
	public int compare(Friend lhs, Friend rhs) {
		int result = 0;
		if(lhs.getFirstChar()>rhs.getFirstChar())
			result = 1;
		else if(lhs.getFirstChar()<rhs.getFirstChar())
			result = -1;
        return result;
	}
}
