package app.core;

/**
 * Provides to listeners within this application a boolean response.
 */
public interface BooleanCallback {

    /**
     * Sends to listener the response.
     *
     * @param response the response to send
     */
    void onResult(boolean response);
}
