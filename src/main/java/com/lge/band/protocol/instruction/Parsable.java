package com.lge.band.protocol.instruction;

import android.content.Context;

/**
 * Message constructors call parse and drop its result, so a failed parse still yields an instance.
 */
interface Parsable {
    /**
     * It is parse method to parse the command of band.
     * @param context the context you can use to retrieve a remote package's resources and class loader,
     * and to receive broadcasts, etc.
     * @param message original message to parse.
     * @return true if there were no errors, otherwise false.
     */
    public boolean parse(Context context, String message);
}
