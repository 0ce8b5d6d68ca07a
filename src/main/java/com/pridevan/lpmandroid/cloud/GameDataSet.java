/*
 * Data record filled from JSON by Gson. Fields tagged with @SerializedName bind to the capitalized
 * keys shown, such as "DownloadsCount", and the other fields bind by their own names. Getters
 * return the fields unchanged, except getCreatedAt, which builds a Date from creationTime.
 */
package com.pridevan.lpmandroid.cloud;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GameDataSet {

    @SerializedName(value = "id")
    public String id;

    public String shortHash;

    public String semanticHash;

    @SerializedName(value = "DownloadsCount")
    public int downloadsCount;

    @SerializedName(value = "Rating")
    public double rating;

    public int rank;

    /**
     * Read by getCreatedAt as milliseconds since the epoch, so a value of 1500 is one and a half
     * seconds after it.
     */
    public long creationTime;

    public String fileContentHash;

    public long fileLength;

    public boolean isFeatured;

    public boolean isFeatured() {
        return this.isFeatured;
    }

    public Date getCreatedAt() {
        // Builds a fresh Date on every call, so changing the returned object leaves creationTime
        // as it was.
        return new Date(this.creationTime);
    }

    @SerializedName(value = "ApiVersion")
    public int apiVersion;

    @SerializedName(value = "ToolVersion")
    public String toolVersion;

    public boolean isActive;

    public boolean isBeta;

    /**
     * contains optional user description
     */
    public String description;

    public int dbModelVersion;

    public String publicAuthorName;

    public String temporaryUploadUrl;

    public String sasQueryString;

    public String getDescription() {
        return this.description;
    }

    public String getShortHash() {
        return shortHash;
    }

    public String getFileContentHash() {
        return fileContentHash;
    }

    public String getSemanticHash() {
        return semanticHash;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isBeta() {
        return isBeta;
    }

    public long getFileLength() {
        return this.fileLength;
    }

    public String getTemporaryUploadUrl() {
        return temporaryUploadUrl;
    }

    public String getSasQueryString() {
        return sasQueryString;
    }

    @Override
    public String toString() {
        // Prints only some of the fields, with createdAt shown as a Date rather than the raw long.
        return String.format("GameDataSet: " + ", shortHash='%s', isFeatured: '%s', description='%s', createdAt=%s, apiVersion=%d, isBeta=%s", shortHash, isFeatured, description, this.getCreatedAt(), apiVersion, isBeta);
    }
}
