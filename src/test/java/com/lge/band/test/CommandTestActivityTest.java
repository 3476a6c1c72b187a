/*
 * Opens the command test screen with a stored fake band, types the band's number and presses the
 * set-ringtone button. It then checks that the packed request the band got is the first line of
 * the send result. Next it builds a ringtone reply from the parsed request's index, delivers it
 * through the fake band and checks that the reply is the first line of the receive result.
 */
package com.lge.band.test;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.band.R;
import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.instruction.ReqSetRingtone;
import com.lge.band.protocol.instruction.ResSetRingtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The command test screen: a request goes to the typed number; what is sent and received is shown. */
@RunWith(RobolectricTestRunner.class)
public class CommandTestActivityTest {
    @Test
    public void requestIsSentToTheTypedNumberAndBothWaysAreShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeBand band = new FakeBand(app, "+821012345678").store(GuardianType.PRIMARY, 450, 5);
        CommandTestActivity screen = Robolectric.setupActivity(CommandTestActivity.class);

        ((EditText) screen.findViewById(R.id.number)).setText(band.number);
        screen.findViewById(R.id.REQ_SET_RINGTONE).performClick();
        // What the band got is the exact packed request text.
        String sent = band.receive();
        String shown = ((TextView) screen.findViewById(R.id.send_result)).getText().toString();
        // The shown text goes in as the failure message, so a mismatch prints it.
        assertTrue(shown, shown.startsWith(sent + "\n"));

        ReqSetRingtone request = new ReqSetRingtone(app, sent);
        // The reply echoes the index parsed from the sent request, with result 1 and the primary
        // guardian.
        String reply = new ResSetRingtone(1, (int) request.getIdx(), GuardianType.PRIMARY, Locale.US)
                .pack(app, band.number);
        band.send(reply);
        shown = ((TextView) screen.findViewById(R.id.receive_result)).getText().toString();
        assertTrue(shown, shown.startsWith(reply + "\n"));
    }
}
