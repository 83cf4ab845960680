/*
 * Callback through which the zoom ruler reports each new value.
 */
package listener;

/**
 * Told each new value of the zoom ruler (KeduView).
 */
public interface ZoomListener {
    void onScaleChanged(float scale);
}
