package com.sylatix.mp.checkout;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sylatix.mp.checkout.stubs.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitializeJobTest {

    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    @Test
    public void initializeSucceedsAgainstTheStandInServer() {
        assertNull(standIn.initialize());
        StandInServer server = standIn.server;
        assertTrue(server.hits.containsKey(StandInServer.MEXW + "getcertificate"));
        assertTrue(server.hits.containsKey(StandInServer.SWITCH + "/environments_config.json"));
        assertTrue(server.hits.containsKey(StandInServer.SWITCH + "/common/default-card-schema.json"));
    }
}
