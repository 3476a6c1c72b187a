package com.lge.band.protocol.instruction;

import android.content.Context;

/**
 * Returns the full message text for the band. Its content may depend on state, as with delete
 * versus add in ReqRegisterGuest.
 */
interface Packable {
    /**
     * Packs the current instruction into a message to send to the band.
     * @param context the context you can use to retrieve a remote package's resources and class loader,
     * and to receive broadcasts, etc.
     * @param phoneNumber phone number of the band
     * @return message to send.
     */
    public String pack(Context context, String phoneNumber);
}
