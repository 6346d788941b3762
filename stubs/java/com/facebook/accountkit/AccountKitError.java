// Stand-in for the Facebook Account Kit error, which can't be had. Written from the app's callers:
// getErrorType().getMessage().
package com.facebook.accountkit;

public class AccountKitError {

    public enum Type {
        NOT_AVAILABLE("Account Kit is not available");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }
}
