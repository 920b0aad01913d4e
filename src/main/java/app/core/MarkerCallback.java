package app.core;

/**
 * Receives the text entered in a dialog.
 */
public interface MarkerCallback {

    void onString(String text);
}
