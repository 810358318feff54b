/*
 * Mutable list of PlayerDBEntity records of one data type; the public entities list can also be
 * read or changed directly.
 */
package com.bilibili.playerdb.basic;

import java.util.ArrayList;
import java.util.List;

public class PlayerDBEntityList<DATA extends IPlayerDBData> {
	public final List<PlayerDBEntity<DATA>> entities = new ArrayList<>();

	public void add(PlayerDBEntity<DATA> item) {
		entities.add(item);
	}

	public boolean isEmpty() {
		return entities.isEmpty();
	}
}
