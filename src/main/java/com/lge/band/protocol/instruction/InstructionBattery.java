/*
 * Stores a battery percentage as a 7-bit field at bits 10 to 16 of mInstruction, with a
 * range-checked setter and a binary debug string.
 */
package com.lge.band.protocol.instruction;

public abstract class InstructionBattery extends Instruction {

  protected static final int SHIFT_LEVEL = 10;
  protected static final long MASK_LEVEL = 0x7f << SHIFT_LEVEL;
  protected static final int DIGITS_LEVEL = 7;

  public int getPercentage() {
    return (int) getLevel();
  }

  private long getLevel() {
    return (mInstruction & MASK_LEVEL) >> SHIFT_LEVEL;
  }

  public void setPercentage(int percent) {
    setLevel(percent);
  }

  private void setLevel(long v) {
    // Values of 128 or more do not fit in 7 bits and are rejected.
    if ((v >= (1 << DIGITS_LEVEL))) {
      throw new IllegalArgumentException("LEVEL = " + v);
    }
    mInstruction &= ~MASK_LEVEL;
    mInstruction |= (v << SHIFT_LEVEL);
  }

  @Override
  public String toString() {
    // For example, 85 prints as 1010101 (85).
    String strLevel = String.format("%7s", Long.toBinaryString(getLevel())).replace(' ', '0');
    strLevel += " (" + getLevel() + ")";
    return "LEVEL = " + strLevel;
  }
}
