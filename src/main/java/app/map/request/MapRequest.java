/*
 * Describes a map image to produce: a key, a pixel width and height, and the callback that
 * receives the bitmap.
 */
package app.map.request;

public class MapRequest {
    public String key;
    public int width;
    public int height;
    public BitmapCallback callback;

    public MapRequest() {}

    public MapRequest(String key, int width, int height, BitmapCallback callback) {
        this.key = key;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }
}
