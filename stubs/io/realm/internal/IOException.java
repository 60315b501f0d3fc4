// Stands in for io.realm.internal.IOException (Realm Java 4.x): a file error of the database.
package io.realm.internal;

public class IOException extends RuntimeException {
    public IOException(String message, Throwable cause) {
        super(message, cause);
    }
}
