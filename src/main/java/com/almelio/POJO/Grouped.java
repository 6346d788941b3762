/*
 * Wraps the grouping result under the JSON key ad_category, which Gson parses into a
 * CategoryGroups object.
 */
package com.almelio.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Grouped implements Serializable
{
    @SerializedName("ad_category")
    private CategoryGroups category;

    public CategoryGroups getCategory() {
        return category;
    }
}
