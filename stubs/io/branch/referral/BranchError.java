// Stand-in for Branch (io.branch.referral): an error of a Branch call (the offline stand-in reports none).
package io.branch.referral;

public class BranchError {
    private final String mMessage;

    BranchError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
