package com.jaldaren.utile;

import com.jaldaren.entity.EntitySortModel;

import java.util.Comparator;

/**
 * Orders contacts by sortLetters, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<EntitySortModel> {

	@Override
	public int compare(EntitySortModel o1, EntitySortModel o2) {
		if (o1.sortLetters.equals(o2.sortLetters)) {
			return 0;
		} else if (o1.sortLetters.equals("#")) {
			return 1;
		} else if (o2.sortLetters.equals("#")) {
			return -1;
		} else {
			return o1.sortLetters.compareTo(o2.sortLetters);
		}
	}

}
