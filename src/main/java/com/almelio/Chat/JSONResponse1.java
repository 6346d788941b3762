/*
 * Gson wrapper for a response whose "data" key holds an array of BusinessNews entries; the array
 * is null if the key is missing.
 */
package com.almelio.Chat;

import com.google.gson.annotations.SerializedName;

public class JSONResponse1 {

    @SerializedName("data")
    private BusinessNews[] data;

    public BusinessNews[] getData() {
        return data;
    }

    public void setData(BusinessNews[] data) {
        this.data = data;
    }
}
