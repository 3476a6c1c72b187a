package com.lge.band.protocol.instruction;

import android.content.Context;

/**
 * Lifecycle callbacks every instruction provides: received, sent, answered and waiting. An
 * instruction with nothing to do leaves them empty, as ReqCheckVersion does. The instructions
 * shown treat onWaiting with sendFail true or wait 0 as the final failure and clear their pending
 * state there.
 */
interface Observable {
    /**
     * It is called when the current instruction has been received.
     * @param context the context you can use to retrieve a remote package's resources and class loader,
     * and to receive broadcasts, etc.
     * @param phoneNumber phone number of the band.
     * @param date date of the message.
     * @param message original message.
     */
    public void onReceived(Context context, String phoneNumber, long date, String message);

    /**
     * It is called when the current instruction has been sent.
     * @param context the context you can use to retrieve a remote package's resources and class loader,
     * and to receive broadcasts, etc.
     * @param phoneNumber phone number of the band.
     * @param result result of sending.
     */
    public void onSend(Context context, String phoneNumber, boolean result);

    /**
     * It is called when the response to the current instruction arrives.
     * @param context the context you can use to retrieve a remote package's resources and class loader,
     * and to receive broadcasts, etc.
     * @param phoneNumber phone number of the band.
     * @param result true on success.
     * @param date date of the message.
     * @param message original message.
     * @param extra purpose depends on the instructions.
     */
    public void onUpdate(Context context, String phoneNumber, boolean result,
            long date, String message, Object extra);

    /**
     * It is called while waiting for the response to the current instruction.
     * @param context the context you can use to retrieve a remote package's resources and class loader,
     * and to receive broadcasts, etc.
     * @param phoneNumber phone number of the band
     * @param sendFail sendFail true for failures.
     * @param wait remaining waiting time, 0 when it has run out.
     */
    public void onWaiting(Context context, String phoneNumber, boolean sendFail, long wait);
}
