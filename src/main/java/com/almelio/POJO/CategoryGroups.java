/*
 * Carries the groups array Gson reads from JSON as GroupEntry objects, returned unchanged by
 * getGroups.
 */
package com.almelio.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CategoryGroups implements Serializable
{
    @SerializedName("groups")
    List<GroupEntry> groups;

    public List<GroupEntry> getGroups() {
        return groups;
    }
}
