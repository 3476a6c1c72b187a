/*
 * Reads and writes a password-failure reason kept in bits 10 and 11 of the shared instruction word
 * mInstruction, and converts between those bits plus the separate fail flag and a
 * PasswordFailType. setFailType always writes the error bits and the fail flag together.
 * getFailType needs both to tell GENERAL from NONE, because both store error code 0.
 */
package com.lge.band.protocol.instruction;

import com.lge.band.protocol.PasswordFailType;

public abstract class InstructionPasswordFail extends Instruction {
    protected interface Error {
        int NONE     = 0;
        int GENERAL = 0;
        int CODE     = 1;
        int FORMAT   = 2;
        int OBSOLETE = 3;
    }

    protected static final int  SHIFT_ERROR    = 10;
    protected static final int  DIGITS_ERROR   = 2;
    /**
     * Equals (2 << 11) - (1 << 10) = 4096 - 1024 = 3072, which covers exactly bits 10 and 11.
     */
    protected static final long MASK_ERROR     = ((2L << (DIGITS_ERROR + SHIFT_ERROR - 1)) - (1L << SHIFT_ERROR));

    public PasswordFailType getFailType() {
        long error = getError();
        long fail  = getFail();
        PasswordFailType failType = PasswordFailType.NONE;

        switch((int) error) {
        // Error code 0 reads as GENERAL only when the fail flag is 1, and as NONE otherwise; codes
        // 1 to 3 map without looking at the flag.
        case Error.GENERAL:
            if (fail == 1L)
                failType = PasswordFailType.GENERAL;
            break;
        case Error.CODE:
            failType = PasswordFailType.INCORRECT_PASSWORD;
            break;
        case Error.FORMAT:
            failType = PasswordFailType.INVALID_FORMAT;
            break;
        case Error.OBSOLETE:
            failType = PasswordFailType.OBSOLETE_PASSWORD;
            break;
        default:
        }
        return failType;
    }

    protected long getError() {
        return (mInstruction & MASK_ERROR) >> SHIFT_ERROR;
    }

    public void setFailType(PasswordFailType failType) {
        boolean fail = false;
        int error = Error.NONE;

        switch (failType) {
        // GENERAL falls through to NONE, so both store error 0 and differ only in the fail flag.
        case GENERAL:
            fail = true;
        case NONE:
            error = Error.GENERAL;
            break;
        case INCORRECT_PASSWORD:
            error = Error.CODE;
            fail = true;
            break;
        case INVALID_FORMAT:
            error = Error.FORMAT;
            fail = true;
            break;
        case OBSOLETE_PASSWORD:
            error = Error.OBSOLETE;
            fail = true;
            break;
        default:
        }

        // the field ERROR is valid if and only if the field FAIL is on.
        setError(error);
        setFail(fail ? 1 : 0);
    }

    private void setError(long error) {
        // Accepts only values below 1 << DIGITS_ERROR = 4. For example, 2 clears bits 10-11 and
        // ORs in 2 << 10 = 2048.
        if (error >= (1L << DIGITS_ERROR))
            throw new IllegalArgumentException("ERROR = " + error);
        mInstruction = (mInstruction & (~MASK_ERROR)) | (error << SHIFT_ERROR);
    }
}
