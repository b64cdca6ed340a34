/*
 * Saves one M-server string through NetworkConfig and checks every getter that reads it back: the
 * whole host, its address, its port as a number, the place name and the SOAP base URL built from
 * address and port.
 */
package com.solrelio.zong.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The M server chosen at login is kept as "ip:port,place"; SOAP and the live lists read it back in parts. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConfigTest {

    @Test
    public void mHostConfigSplitsIntoAddressPortAndPlace() {
        // Nothing has been saved in a fresh test app, so the host reads as null.
        assertNull(NetworkConfig.getMHost());
        NetworkConfig.saveMHostConfig("127.0.0.1:8085,南京");
        assertEquals("127.0.0.1:8085", NetworkConfig.getMHost());
        assertEquals("127.0.0.1", NetworkConfig.getMIP());
        assertEquals(8085, NetworkConfig.getMPort());
        assertEquals("南京", NetworkConfig.getMName());
        assertEquals("http://127.0.0.1:8085/Interface.asmx", NetworkConfig.getMBaseUrl());
    }
}
