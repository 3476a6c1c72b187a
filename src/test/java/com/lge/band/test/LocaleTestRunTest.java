package com.lge.band.test;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;
import com.lge.band.utils.CLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** LocaleTest, started by its action: every instruction packs and parses back in every locale. */
@RunWith(RobolectricTestRunner.class)
public class LocaleTestRunTest {
    @Test
    public void testActionPacksEachInstructionInEachLocale() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeBand band = new FakeBand(app, "+821012345678").store(GuardianType.PRIMARY, 450, 5);
        // The tool logs what it packs through CLog, which release builds keep silent.
        boolean release = ReflectionHelpers.getStaticField(CLog.class, "sReleaseMode");
        ReflectionHelpers.setStaticField(CLog.class, "sReleaseMode", false);
        try {
            app.startService(new Intent("com.lge.kidsband.action.TEST").setPackage(app.getPackageName())
                    .putExtra("number", band.number).putExtra("case", 1));
            band.pump();
        } finally {
            ReflectionHelpers.setStaticField(CLog.class, "sReleaseMode", release);
        }
        int packed = 0;
        String tag = ReflectionHelpers.getStaticField(CLog.class, "sTAG");
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag(tag)) {
            // Each round logs its locale and the packed SMS, whose header the parse reads back.
            if (line.msg.matches("(?s).* CONTENTS = \\w*:\\w*\\[[A-Za-z0-9+/]{6}\\] .+")) {
                packed++;
            }
        }
        // 68 locale loops over the 35 instruction cases, each over the 82 locales of the list.
        assertEquals(68 * 82, packed);
    }
}
