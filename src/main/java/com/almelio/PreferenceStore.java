/*
 * Reads and writes a few string values in two private SharedPreferences files. "EmailTable" holds
 * "email" and "buylead"; "MeriProfile" holds three review flags keyed "review_ad_posted_once",
 * "review_ad_sold_once" and "review_chat_back_once". Each getter opens its file again, reads its
 * key with "" as the default, and keeps the value in a field before returning it. Each setter
 * writes one key with commit(), so the write finishes before the call returns. Nothing checks the
 * values, so any string, empty included, is stored as given.
 */
package com.almelio;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    /**
     * Holds the last email or buylead read. The getters always read from preferences again and
     * never return this cached value.
     */
    String cachedValue;
    Context context;
    SharedPreferences emailPrefs;
    SharedPreferences.Editor emailEditor;
    SharedPreferences profilePrefs;
    SharedPreferences.Editor profileEditor;
    String reviewAdPosted;
    String reviewAdSold;
    String reviewChatBack;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    /**
     * Returns "" when no email has been saved yet, so callers cannot tell "never set" from "set to
     * empty".
     */
    public String getEmail() {
        this.emailPrefs = this.context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
        this.cachedValue = this.emailPrefs.getString("email", "");
        return this.cachedValue;
    }

    public void setEmail(String email) {
        this.emailPrefs = this.context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
        this.emailEditor = this.emailPrefs.edit();
        this.emailEditor.putString("email", email);
        // commit() writes synchronously on the calling thread. Its boolean result is ignored, so a
        // failed write goes unnoticed.
        this.emailEditor.commit();
    }

    /**
     * buylead shares the "EmailTable" file with email but uses its own key, so writing one value
     * never changes the other.
     */
    public String getBuyLead() {
        this.emailPrefs = this.context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
        this.cachedValue = this.emailPrefs.getString("buylead", "");
        return this.cachedValue;
    }

    public void setBuyLead(String buylead) {
        this.emailPrefs = this.context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
        this.emailEditor = this.emailPrefs.edit();
        this.emailEditor.putString("buylead", buylead);
        this.emailEditor.commit();
    }

    public String getReviewAdPosted() {
        // The review flags live in "MeriProfile", separate from "EmailTable". Clearing one file
        // leaves the other intact.
        this.profilePrefs = this.context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
        this.reviewAdPosted = this.profilePrefs.getString("review_ad_posted_once", "");
        return this.reviewAdPosted;
    }

    public void setReviewAdPosted(String reviewAdPosted) {
        this.profilePrefs = this.context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
        this.profileEditor = this.profilePrefs.edit();
        this.profileEditor.putString("review_ad_posted_once", reviewAdPosted);
        this.profileEditor.commit();
    }

    public String getReviewAdSold() {
        this.profilePrefs = this.context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
        this.reviewAdSold = this.profilePrefs.getString("review_ad_sold_once", "");
        return this.reviewAdSold;
    }

    public void setReviewAdSold(String reviewAdSold) {
        this.profilePrefs = this.context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
        this.profileEditor = this.profilePrefs.edit();
        this.profileEditor.putString("review_ad_sold_once", reviewAdSold);
        this.profileEditor.commit();
    }

    public String getReviewChatBack() {
        this.profilePrefs = this.context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
        this.reviewChatBack = this.profilePrefs.getString("review_chat_back_once", "");
        return this.reviewChatBack;
    }

    public void setReviewChatBack(String reviewChatBack) {
        this.profilePrefs = this.context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
        this.profileEditor = this.profilePrefs.edit();
        this.profileEditor.putString("review_chat_back_once", reviewChatBack);
        this.profileEditor.commit();
    }
}
