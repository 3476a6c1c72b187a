package com.lge.band.protocol.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	@Test
	public void payloadRoundTripsThroughTheCipher() {
		String key = "GwgBwA";
		String payload = "37.527951/126.929071+01023456789=z";
		String sealed = Security.encryptionDataS2S(key, payload);
		assertNotEquals(payload, sealed);
		assertEquals(payload.length(), sealed.length());
		assertEquals(payload, Security.decryptionDataS2S(key, sealed));
	}
}
