/*
 * Stores an on/off flag in bit 10 of the shared instruction word mInstruction and formats it for
 * display; setOnOff clears that bit before ORing in the new value.
 */
package com.lge.band.protocol.instruction;

public abstract class InstructionSetOnOff extends Instruction {
    protected static final int  SHIFT_ONOFF    = 10;
    protected static final int  DIGITS_ONOFF   = 1;
    /**
     * Equals (2 << 10) - (1 << 10) = 2048 - 1024 = 1024, the single bit 10.
     */
    protected static final long MASK_ONOFF     = (2L << (DIGITS_ONOFF  + SHIFT_ONOFF - 1)) - (1L << SHIFT_ONOFF);

    public boolean isOn() {
        return getOnOff() == 1L;
    }

    public long getOnOff() {
        return (mInstruction & MASK_ONOFF) >> SHIFT_ONOFF;
    }

    public void setOn(boolean on) {
        setOnOff(on ? 1 : 0);
    }

    public void setOnOff(long on) {
        // Only 0 and 1 fit the one-bit field; 2 and above throw.
        if (on >= (1L << DIGITS_ONOFF))
            throw new IllegalArgumentException("ON OFF = " + on);
        mInstruction = (mInstruction & (~MASK_ONOFF)) | (on << SHIFT_ONOFF);
    }

    @Override
    public String toString() {
        StringBuilder value = new StringBuilder();

        value.append("ON/OFF = ");
        value.append(String.format("%1s", Long.toBinaryString(getOnOff())).replace(' ', '0'));
        value.append(new StringBuilder(" (").append(isOn() ? "on" : "off").append(")").toString());

        return value.toString();
    }
}
