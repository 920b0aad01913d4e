/*
 * Parses a JSON error body of a request ID plus an error object with code and message, and exposes
 * only the message. fromJson never returns null: malformed, null or empty input yields an empty
 * instance.
 */
package com.talvolia.network.tl.body;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

/**
 * Class to parse json string containing error response.
 */
public class ErrorResponse {
    public static ErrorResponse fromJson(String jsonString) {
        ErrorResponse errResp = null;
        Gson gson = new Gson();
        try {
            errResp = gson.fromJson(jsonString, ErrorResponse.class);
        }
        catch (JsonSyntaxException ex) {
            // malformed JSON yields an empty response
        }

        // Gson returns null for empty input, so both that case and a syntax error fall back to a
        // blank instance.
        return (errResp != null) ? errResp : new ErrorResponse();
    }

    public static class Error
    {
        @SerializedName("code")
        private int code;

        @SerializedName("message")
        private String message;

        private Error() {}
    }

    @SerializedName("requestId")
    private String requestId;

    @SerializedName("error")
    private Error error;

    public String getMessage() {
        String message = error == null ? null : error.message;
        // A missing error object and a missing message both become "", so callers never receive
        // null.
        return message == null ? "" : message;
    }
}
