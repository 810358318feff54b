package app.player;

/**
 * Plain mutable record; fields stay null or 0 until assigned.
 */
public class ShowRecord {
	public String title;
	public String subtitle;
	public String icon;
	public String link;
	public long timestamp;
	public int count;
}
