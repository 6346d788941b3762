/*
 * Keeps three public, non-final static endpoint URLs: two for a missed-call verification flow and
 * one for checking user ads.
 */
package com.almelio;

public class ApiUrls {

    public static String missedCallUrl = "https://www.cognalys.com/api/v2/request_missed_call/";
    public static String verifyUrl = "https://www.cognalys.com/api/v2/confirm_verification/";

    public static String checkAdsUrl = "https://www.sample-site.example/check_user_ads.php";
}
