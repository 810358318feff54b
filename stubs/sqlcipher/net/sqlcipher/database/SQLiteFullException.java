package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher (the encrypted SQLite library): the error of a full disk.
 */
public class SQLiteFullException extends SQLiteException {
    public SQLiteFullException(String message) {
        super(message);
    }
}
