/*
 * Packs registration options into the shared instruction word mInstruction and holds three network
 * values beside it. Voice-call support is bit 12, location measurement is bit 13 and the guardian
 * type is bits 10-11. Each setter clears its mask before ORing in the shifted value, so the other
 * bits are kept. MCC, MNC and radio are separate nullable fields. They are range-checked when set
 * and reported by getExtraString, not toString.
 */
package com.lge.band.protocol.instruction;

import com.lge.band.protocol.GuardianType;

public abstract class InstructionRegister extends Instruction {

    protected static final int  SHIFT_LOCATION = 13;
    protected static final int  SHIFT_CALL     = 12;
    protected static final int  SHIFT_GUARDIAN = 10;

    protected static final int  DIGITS_LOCATION = 1;
    protected static final int  DIGITS_CALL     = 1;
    protected static final int  DIGITS_GUARDIAN = 2;

    /**
     * Each mask is (1 << (shift + digits)) - (1 << shift): location 16384 - 8192 = 8192 (bit 13),
     * call 8192 - 4096 = 4096 (bit 12), guardian 4096 - 1024 = 3072 (bits 10-11).
     */
    protected static final long MASK_LOCATION   = (2L << (DIGITS_LOCATION + SHIFT_LOCATION - 1)) - (1L << SHIFT_LOCATION);
    protected static final long MASK_CALL       = (2L << (DIGITS_CALL     + SHIFT_CALL     - 1)) - (1L << SHIFT_CALL);
    protected static final long MASK_GUARDIAN   = (2L << (DIGITS_GUARDIAN + SHIFT_GUARDIAN - 1)) - (1L << SHIFT_GUARDIAN);

    /**
     * Null means the value is not set. setMCC and setMNC accept null or 0 to 999; setRadio accepts
     * null or 0 to 9.
     */
    private Integer mMCC = null;
    private Integer mMNC = null;
    private Integer mRadio = null;

    public Integer getMCC() {
        return mMCC;
    }

    public Integer getMNC() {
        return mMNC;
    }

    public Integer getRadio() {
        return mRadio;
    }

    public long getVoiceCall() {
        return(mInstruction & MASK_CALL) >> SHIFT_CALL;
    }

    public long getMeasureLocation() {
        return(mInstruction & MASK_LOCATION) >> SHIFT_LOCATION;
    }

    public boolean getSupportVoiceCall() {
        return getVoiceCall() == 1L;
    }

    public boolean getSupportMeasureLocation() {
        return getMeasureLocation() == 1L;
    }

    public GuardianType getGuardianType() {
        GuardianType type = GuardianType.UNKNOWN;

        // Codes 1, 2 and 3 name the three guardian kinds; 0 reads as UNKNOWN.
        switch((int) getGuardian()) {
        case 1:
            type = GuardianType.PRIMARY;
            break;
        case 2:
            type = GuardianType.SECONDARY;
            break;
        case 3:
            type = GuardianType.GUEST;
            break;
        default:
        }

        return type;
    }

    public long getGuardian() {
        return (mInstruction & MASK_GUARDIAN) >> SHIFT_GUARDIAN;
    }

    public void setSupportVoiceCall(boolean supportVoiceCall) {
        setVoiceCall(supportVoiceCall ? 1 : 0);
    }

    public void setSupportMeasureLocation(boolean supportMeasureLocation) {
        setMeasureLocation(supportMeasureLocation ? 1 : 0);
    }

    /**
     * The public setter passes only 0 or 1; 2 and above throw because the field is one bit wide.
     */
    private void setVoiceCall(long call) {
        if (call >= (1L << DIGITS_CALL))
            throw new IllegalArgumentException("VOICE CALL = " + call);
        mInstruction = (mInstruction & (~MASK_CALL)) | (call << SHIFT_CALL);
    }

    private void setMeasureLocation(long location) {
        if (location >= (1L << DIGITS_LOCATION))
            throw new IllegalArgumentException("LOCAITON = " + location);
        mInstruction = (mInstruction & (~MASK_LOCATION)) | (location << SHIFT_LOCATION);
    }

    public void setGuardianType(GuardianType guardianType) {
        int guardian = 0;

        switch (guardianType) {
        case PRIMARY:
            guardian = 1;
            break;
        case SECONDARY:
            guardian = 2;
            break;
        case GUEST:
            guardian = 3;
            break;
        default:
        }

        // Any type other than PRIMARY, SECONDARY or GUEST, such as UNKNOWN, is rejected, so
        // setGuardian receives only 1 to 3 from here.
        if (guardian == 0)
            throw new IllegalArgumentException("GuardianType = " + guardianType.name());

        setGuardian(guardian);
    }

    /**
     * Has no range check of its own; its only caller here passes 1 to 3, which fit the two
     * guardian bits.
     */
    private void setGuardian(long guardian) {
        mInstruction = (mInstruction & (~MASK_GUARDIAN)) | (guardian << SHIFT_GUARDIAN);
    }

    public void setMCC(Integer MCC) {
        if (MCC != null && (MCC < 0 || MCC >= 1000))
            throw new IllegalArgumentException("MCC = " + MCC);
        mMCC = MCC;
    }

    public void setMNC(Integer MNC) {
        if (MNC != null && (MNC < 0 || MNC >= 1000))
            throw new IllegalArgumentException("MNC = " + MNC);
        mMNC = MNC;
    }

    public void setRadio(Integer radio) {
        if (radio != null && (radio < 0 || radio >= 10))
            throw new IllegalArgumentException("RADIO = " + radio);
        mRadio = radio;
    }

    @Override
    public String toString() {
        String voiceCall = String.format("%1s", Long.toBinaryString(getVoiceCall())).replace(' ', '0');
        String strReceiveVoiceCall = " (" + getSupportVoiceCall() + ")";
        String measureLocation = String.format("%1s", Long.toBinaryString(getMeasureLocation())).replace(' ', '0');
        String strMeasureLocation = " (" + getSupportMeasureLocation() + ")";
        // %2s left-pads the binary string with spaces, and replace turns those spaces into zeros,
        // so guardian 1 prints as 01 (PRIMARY).
        String strGuardian = String.format("%2s", Long.toBinaryString(getGuardian())).replace(' ', '0');
        String guardian = " (" + getGuardianType() + ")";
        return "\nSUPPORT VOICE CALL = " + voiceCall + strReceiveVoiceCall +
                "\nSUPPORT MEASURE LOCATION = " + measureLocation + strMeasureLocation +
                "\nGUARDIAN TYPE = " + strGuardian + guardian;
    }

    /**
     * A field that is not set prints as the text null.
     */
    public String getExtraString() {
        String MCC = "MCC = " + getMCC();
        String MNC = "\nMNC = " + getMNC();
        String radio = "\nRADIO = " + getRadio();
        return MCC + MNC + radio;
    }
}
