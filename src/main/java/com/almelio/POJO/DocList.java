/*
 * Holds one group's result block as Gson reads it: numFound kept as text and the docs array parsed
 * into Responses objects.
 */
package com.almelio.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DocList implements Serializable
{
    @SerializedName("numFound")
    private String numFound;

    @SerializedName("docs")
    List<Responses> docs;

    public String getNumFound() {
        return numFound;
    }

    public List<Responses> getDocs() {
        return docs;
    }
}
