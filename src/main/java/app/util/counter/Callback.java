/*
 * Receives an updated T together with the keyY and keyX it belongs to.
 */
package app.util.counter;

public interface Callback<T> {
    void onUpdate(T list, int keyY, int keyX);
}
