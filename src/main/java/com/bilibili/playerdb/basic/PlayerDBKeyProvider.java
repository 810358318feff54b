/*
 * Extracts a record's primary key, secondary key and data value, each as a string.
 */
package com.bilibili.playerdb.basic;

public interface PlayerDBKeyProvider<DATA extends IPlayerDBData> {
	String getPrimaryKey(DATA t);

	String getSecondaryKey(DATA t);

	String getDataValue(DATA t);
}
