package app.core;

/**
 * Provides to listeners within this application a text response.
 */
public interface StringCallback {

    /**
     * Sends a text response to listener.
     *
     * @param text the response to send
     */
    void onText(String text);
}
