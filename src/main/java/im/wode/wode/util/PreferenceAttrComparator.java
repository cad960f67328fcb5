/*
 * Orders PreferenceAttr objects by ascending rank, using comparisons rather than subtraction so
 * large ranks cannot overflow.
 */
package im.wode.wode.util;

import im.wode.wode.bean.preference.PreferenceAttr;

import java.util.Comparator;

public class PreferenceAttrComparator implements Comparator<PreferenceAttr> {

	@Override
	public int compare(PreferenceAttr lhs, PreferenceAttr rhs) {
		return (lhs.getRank() == rhs.getRank() ? 0 : (lhs.getRank()<rhs.getRank() ? -1 : 1));
	}

}
