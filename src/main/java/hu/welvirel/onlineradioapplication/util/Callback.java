/*
 * A single-method listener taking one value of type T, so a lambda can implement it.
 */
package hu.welvirel.onlineradioapplication.util;

public interface Callback<T> {
    void handle(T value);
}
