/*
 * Pairs a group's groupValue string with its doclist block, both filled by Gson from JSON and
 * returned as read.
 */
package com.almelio.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupEntry implements Serializable
{
    @SerializedName("groupValue")
    private String groupValue;

    @SerializedName("doclist")
    private DocList doclist;

    public String getGroupValue() {
        return groupValue;
    }

    public DocList getDoclist() {
        return doclist;
    }
}
