/*
 * Keeps a delete flag in bit 10 of mInstruction and a 4-bit guest-slot mask in bits 11 to 14.
 * Alongside them it holds a single guest string and the order of the slot set last.
 */
package com.lge.band.protocol.instruction;

public abstract class InstructionGuest extends Instruction {

  protected static final int SHIFT_DELETE = 10;
  protected static final long MASK_DELETE = 0x01 << SHIFT_DELETE;
  protected static final int DIGITS_DELETE = 1;

  /**
   * The guest field starts at bit 11, directly after the 1-bit delete field.
   */
  protected static final int SHIFT_GUESTS = SHIFT_DELETE + DIGITS_DELETE;
  protected static final long MASK_GUESTS = 0x0f << SHIFT_GUESTS;
  protected static final int DIGITS_GUESTS = 4;

  protected String mGuest;
  protected int mOrder;

  /**
   * Returns the stored guest for any slot whose bit is set, and null otherwise; because only one
   * string is kept, every set slot returns that same string.
   */
  public String getGuardianGuest(int order) {
    if (order < 0 || order >= DIGITS_GUESTS) {
      throw new IllegalArgumentException("ORDER = " + order);
    }
    return ((getGuests() & (0x01 << order)) != 0x00 ? mGuest : null);
  }

  protected long getGuests() {
    return (mInstruction & MASK_GUESTS) >> SHIFT_GUESTS;
  }

  public int getGuestOrder() {
    return mOrder;
  }

  public boolean isDelete() {
    return (getDeleteOnOff() == 0x01);
  }

  private long getDeleteOnOff() {
    return (mInstruction & MASK_DELETE) >> SHIFT_DELETE;
  }

  public void setGuardianGuest(int order, String guest) {
    if (order < 0 || order >= DIGITS_GUESTS) {
      throw new IllegalArgumentException("ORDER = " + order);
    }
    // Slots are only ever added: the bit for order is OR-ed in, so order 2 sets 0100 and earlier
    // bits stay set.
    setGuests(getGuests() | (0x01 << order));
    mGuest = guest;
    mOrder = order;
  }

  private void setGuests(long v) {
    if ((v >= (1 << DIGITS_GUESTS))) {
      throw new IllegalArgumentException("GUESTS = " + v);
    }
    mInstruction &= ~MASK_GUESTS;
    mInstruction |= (v << SHIFT_GUESTS);
  }

  public void setDelete(boolean onoff) {
    setDeleteOnOff((onoff ? 0x01 : 0x00));
  }

  private void setDeleteOnOff(long onoff) {
    // Only 0 or 1 fits the 1-bit field.
    if ((onoff >= (1 << DIGITS_DELETE))) {
      throw new IllegalArgumentException("ON OFF = " + onoff);
    }
    mInstruction &= ~MASK_DELETE;
    mInstruction |= (onoff << SHIFT_DELETE);
  }

  @Override
  public String toString() {
    StringBuilder strBuilder = new StringBuilder();
    
    strBuilder.append("GUESTS = ");
    String strGuests =
        String.format("%" + DIGITS_GUESTS + "s", Long.toBinaryString(getGuests())).replace(' ', '0');
    strBuilder.append(strGuests);
    strBuilder.append(" (" + getGuests() + ")");
    
    // Lists slots 1 to 4 through the same lookup, so every set slot shows the one stored guest.
    for (int i = 0; i < DIGITS_GUESTS; i++) {
      strBuilder.append("\nGUEST #" + (i + 1) + " = " + getGuardianGuest(i));
    }

    strBuilder.append("\nDELETE = ");
    String strDel =
        String.format("%" + DIGITS_DELETE + "s", Long.toBinaryString(getDeleteOnOff())).replace(
            ' ', '0');
    strBuilder.append(strDel);
    strBuilder.append(" (" + isDelete() + ")");
    
    return strBuilder.toString();
  }
}
