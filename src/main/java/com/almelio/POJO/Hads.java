/*
 * Top-level reply that Gson fills from JSON: an error flag, a status string, a grouped block
 * leading through Grouped, CategoryGroups and GroupEntry down to lists of Responses, and a single
 * Responses under response. The setters let callers build or change a reply by hand.
 */
package com.almelio.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Hads implements Serializable
{
    @SerializedName("error")
    Boolean error;

    /**
     * Gson uses the implicit no-arg constructor here, so this initializer runs and a reply without
     * a status key keeps an empty string rather than null.
     */
    @SerializedName("status")
    private String status="";

    @SerializedName("grouped")
    private Grouped grouped;

    @SerializedName("response")
    private Responses response;
    public Boolean getError() {
        return error;
    }

    public Grouped getGrouped() {
        return grouped;
    }

    public Responses getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public void setGrouped(Grouped grouped) {
        this.grouped = grouped;
    }

    public void setResponse(Responses response) {
        this.response = response;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
