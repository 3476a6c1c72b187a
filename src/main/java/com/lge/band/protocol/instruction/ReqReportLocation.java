/*
 * Represents a request asking a band to report its location, with a three-bit source code in the
 * instruction word. pack sends only the header under the location group, and parse checks the
 * header. onSend writes a location-request log row. onWaiting either closes a still-waiting
 * request on timeout or send failure, or records elapsed seconds during the wait. Closing resets
 * the status to NORMAL, broadcasts REQUEST_LOCATION_FAIL and updates the log row. Recording stores
 * the seconds in the band's BandStatus and broadcasts REQUEST_LOCATION_TICK. Both onWaiting paths
 * need a stored band id for the number and a BandStatus from the StatusMachine singleton.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.SourceType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;

import java.util.Locale;

public class ReqReportLocation extends Instruction {

    private static final String TAG = "ReqReportLocation";
    private static final long OPCODE = OpCode.REQ_REPORT_LOCATION;

    /**
     * Bits 11 to 13 of the instruction word hold the source code; 7 << 11 is 14336.
     */
    protected static final long MASK_SOURCE = 7L << 11;
    protected static final int DIGITS_SOURCE = 3;
    protected static final int SHIFT_SOURCE = 11;

    /**
     * Codes written to the source bits; only 0 to 3 are defined, so codes 4 to 7 read back as
     * UNKNOWN.
     */
    interface Source {
        int UNKNOWN = 0;
        int GPS = 1;
        int BASESTATION = 2;
        int GEOLOCATION = 3;
    }

    /**
     * Builds an outgoing request; the family-service flag is handed to setExtra.
     */
    public ReqReportLocation(int version, int idx,
                             SourceType sourceType,
                             boolean serviceForFamilies,
                             GuardianType authority,
                             Locale localeType) {
        this.setVersion(version);
        this.setIdx(idx);
        this.setOpCode(OPCODE);
        this.setSourceType(sourceType);
        this.setFail(0);
        this.setAuthorityType(authority);
        this.setLocaleType(localeType);
        this.setExtra(serviceForFamilies);
    }

    public ReqReportLocation(Context context, String input) {
        this.parse(context, input);
    }

    /**
     * Parses received text, then applies the family-service flag, which parse does not read.
     */
    public ReqReportLocation(Context context, String input, boolean serviceForFamilies) {
        this.parse(context, input);
        this.setExtra(serviceForFamilies);
    }

    /**
     * Reads the raw code via getSource; 0 and any code from 4 to 7 map to UNKNOWN.
     */
    public SourceType getSourceType() {
        switch ((int) this.getSource()) {
            case Source.GPS:
                return SourceType.GPS;
            case Source.BASESTATION:
                return SourceType.BASESTATION;
            case Source.GEOLOCATION:
                return SourceType.GEOLOCATION;
            case Source.UNKNOWN:
            default:
                return SourceType.UNKNOWN;
        }
    }

    private long getSource() {
        return ((this.mInstruction & MASK_SOURCE) >> SHIFT_SOURCE);
    }

    /**
     * UNKNOWN and any enum value not listed write 0.
     */
    public void setSourceType(SourceType sourceType) {
        int numType;
        switch (sourceType) {
            case GPS:
                numType = Source.GPS;
                break;
            case BASESTATION:
                numType = Source.BASESTATION;
                break;
            case GEOLOCATION:
                numType = Source.GEOLOCATION;
                break;
            case UNKNOWN:
            default:
                numType = Source.UNKNOWN;
                break;
        }
        this.setSource(numType);
    }

    /**
     * Clears bits 11 to 13 before ORing in the code, so an older source never mixes with the new
     * one.
     */
    private void setSource(long source) {
        this.mInstruction &= (~MASK_SOURCE);
        this.mInstruction |= (source << SHIFT_SOURCE);
    }

    @Override
    public String toString() {
        // Pads the binary code to DIGITS_SOURCE digits: BASESTATION (2) gives "10", which is
        // formatted as " 10" and then becomes "010".
        String source = String.format("%" + DIGITS_SOURCE + "s", Long.toBinaryString(
                this.getSource())).replace(' ', '0');
        String sourceType = " (" + this.getSourceType() + ")";
        return this.toStringInfo(TAG, "SOURCE TYPE = " + source + sourceType, null);

    }

    @Override
    public boolean parse(Context context, String contents) {
        Header header = this.parseHeader(context, contents, OPCODE);
        return (header != null) ? true : false;
    }

    @Override
    public String pack(Context context, String to) {
        String contents = this.packContents(context, to,
                R.string.tag_group,
                R.string.group_location,
                R.string.req_report_location);
        return contents;
    }

    @Override
    public void onReceived(Context context, String number, long date, String extra) {
        // do nothing
    }

    /**
     * Logs the request with status "1", the current time and this request's idx, whatever success
     * is. On failure, onWaiting later calls updateLocationRequestLog with the same number and idx
     * and status "0".
     */
    @Override
    public void onSend(Context context, String number, boolean success) {
        // log the location request
        DatabaseHelper.insertLocationRequestLog(context, number, "1", true,
                String.valueOf(System.currentTimeMillis()),
                0,
                String.valueOf(this.getIdx()), "");
    }

    @Override
    public void onUpdate(Context context,
                         String number,
                         boolean success,
                         long date,
                         String contents,
                         Object object) {
        // do nothing
    }

    @Override
    public void onWaiting(Context context,
                          String number,
                          boolean onSendFailure,
                          long millisUntilFinished) {

        String bandId = DatabaseHelper.getBandId(context, number);

        // Without a stored band id, neither the failure path nor the tick path can find a status,
        // so the call ends.
        if (bandId == null) {
            return;
        }

        if (onSendFailure || millisUntilFinished == 0) {
            // response fail

            try {
                StatusMachine bandMachine = StatusMachine.getInstance(context);

                // A non-numeric band id throws NumberFormatException here, and it is only logged.
                BandStatus status = bandMachine.getBandStatus(Long.parseLong(bandId));

                if (status == null) {
                    return;
                }

                // if still locating
                if (status.getRequestLocation() == BandStatus.STATUS.WAIT) {
                    // Only a request still in WAIT is closed; resetting it to NORMAL keeps a later
                    // failure call from broadcasting again.
                    status.setRequestLocation(BandStatus.STATUS.NORMAL);

                    Intent fail = new Intent("com.lge.band.action.REQUEST_LOCATION_FAIL");
                    fail.putExtra("bandId", Long.parseLong(bandId));
                    context.sendBroadcast(fail);

                    DatabaseHelper.updateLocationRequestLog(context, number, "0", true,
                            String.valueOf(System.currentTimeMillis()),
                            0,
                            String.valueOf(this.getIdx()), "");
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

        } else {
            // time ticker
            int current = (int) (FeatureConfig.getWaitTime(context, number, false) -
                    millisUntilFinished) / 1000;
            // current is elapsed whole seconds, measured against the wait time fetched with the
            // false flag, where the registration request passes true. If that wait is 30000 ms and
            // 25000 ms are left, current is 5, so the status gets 5 and a tick carrying the band
            // id is broadcast; other seconds send nothing.
            boolean send = true;

            StatusMachine bandMachine = StatusMachine.getInstance(context);
            BandStatus status = bandMachine.getBandStatus(Long.parseLong(bandId));

            if (status == null) {
                return;
            }

            switch (current) {
                case 5:
                    status.setLocationRequestSec(5);
                    break;
                case 10:
                    status.setLocationRequestSec(10);
                    break;
                case 20:
                    status.setLocationRequestSec(20);
                    break;
                case 30:
                    status.setLocationRequestSec(30);
                    break;
                default:
                    send = false;
            }

            if (send) {
                Intent ticker = new Intent("com.lge.band.action.REQUEST_LOCATION_TICK");
                ticker.putExtra("bandId", Long.parseLong(bandId));

                context.sendBroadcast(ticker);
            }
        }
    }
}
