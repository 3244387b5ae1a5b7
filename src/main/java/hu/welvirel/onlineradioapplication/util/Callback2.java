/*
 * A single-method listener taking two values at once, of types T and U.
 */
package hu.welvirel.onlineradioapplication.util;

public interface Callback2<T, U> {
    void handle(T value, U value2);
}
