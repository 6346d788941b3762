// Stand-in for a Facebook Account Kit phone number, which can't be had. The app reads it through
// toString(), which gives "+" country code and number (e.g. "+91" + "9876543210").
package com.facebook.accountkit;

public class PhoneNumber {

    private final String countryCode;
    private final String number;

    public PhoneNumber(String countryCode, String number) {
        this.countryCode = countryCode;
        this.number = number;
    }

    @Override
    public String toString() {
        return "+" + countryCode + number;
    }
}
