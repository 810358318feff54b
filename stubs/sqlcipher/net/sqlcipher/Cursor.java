package net.sqlcipher;

/**
 * Stand-in for SQLCipher (the encrypted SQLite library), whose native library can't be loaded
 * here: a cursor over a query's rows.
 */
public interface Cursor extends android.database.Cursor {
}
