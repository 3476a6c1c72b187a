/*
 * Process-wide holder of the registration state, created on the first getInstance() and shared by
 * every caller. Only the creation is synchronized; the getters and setters are plain.
 */
package com.lge.band.utils;

/**
 * State of the registration in progress: the code and relationship typed by the user, and the
 * seconds shown by the progress screens.
 */
public class RegisterStatus {
    /**
     * Lives as long as the process; nothing here resets the fields, so values stay until they are
     * set again.
     */
    private static RegisterStatus sInstance;

    private boolean mIsRegistering;
    /**
     * The codes start as empty strings rather than null, so they can be read before anything is
     * set.
     */
    private String mRegisterCode = "";
    private String mRelationshipCode = "";
    private int mRegisterSec;

    public static synchronized RegisterStatus getInstance() {
        if (sInstance == null) {
            sInstance = new RegisterStatus();
        }
        return sInstance;
    }

    public boolean getIsRegistering() {
        return mIsRegistering;
    }

    public void setIsRegistering(boolean isRegistering) {
        mIsRegistering = isRegistering;
    }

    public String getRegisterCode() {
        return mRegisterCode;
    }

    public void setRegisterCode(String registerCode) {
        mRegisterCode = registerCode;
    }

    public String getRelationshipCode() {
        return mRelationshipCode;
    }

    public void setRelationshipCode(String relationshipCode) {
        mRelationshipCode = relationshipCode;
    }

    public int getRegisterSec() {
        return mRegisterSec;
    }

    public void setRegisterSec(int registerSec) {
        mRegisterSec = registerSec;
    }
}
