package com.almelio.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the small action calls (favourite, report, push to top): only the message is read.
 */
public class ApiResponse {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
