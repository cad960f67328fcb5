/*
 * Orders feeds in ascending order of getCreatedTime, giving -1, 1, or 0 when the two times are
 * equal.
 */
package im.wode.wode.util;

import im.wode.wode.bean.Feed;

import java.util.Comparator;

public class FeedComparator implements Comparator<Feed>{

	@Override
	public int compare(Feed f1, Feed f2) {
		int isBigger = 0;
			if (f1.getCreatedTime() < f2.getCreatedTime()) {
				isBigger = -1;
			} else if (f1.getCreatedTime() > f2.getCreatedTime()) {
				isBigger = 1;
			} 
		return isBigger;
	}

}
