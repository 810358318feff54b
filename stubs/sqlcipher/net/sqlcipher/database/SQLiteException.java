package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher (the encrypted SQLite library): its database error.
 */
public class SQLiteException extends RuntimeException {
    public SQLiteException(String message) {
        super(message);
    }
}
