/*
 * Gson wrapper for a response whose "data" key holds an array of ChatMessage objects; it is
 * Serializable so the whole array can be passed between components.
 */
package com.almelio.Chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonResponse implements Serializable {

    @SerializedName("data")
    private ChatMessage[] data;

    public ChatMessage[] getData() {
        return data;
    }

    public void setData(ChatMessage[] data) {
        this.data = data;
    }
}
