/*
 * Checks that the location kit reports each position its client is given through the start
 * callback. It reports a failure with no result at once, then forwards each position until stop.
 * After stop, the client is no longer started and later positions are not forwarded.
 */
package com.lanterix.tanghulu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.quanotra.map.BDMapKit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Location through BDMapKit: the Application's client reports the position it is given until stopped. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void startReportsThePositionAndStopStops() {
        final List<Object[]> fixes = new ArrayList<Object[]>();
        BDMapKit kit = BDMapKit.init(RuntimeEnvironment.getApplication());
        // Each callback call is recorded as a pair of success and result, so the list's size
        // counts the reports.
        kit.start((success, mapKit, result) -> fixes.add(new Object[]{success, result}));
        assertEquals("no position yet", false, fixes.get(0)[0]);
        assertNull(fixes.get(0)[1]);

        LocationClient client = kit.getClient();
        BDLocation here = new BDLocation();
        client.setLocation(here);
        assertEquals(true, fixes.get(1)[0]);
        assertSame(here, fixes.get(1)[1]);

        kit.stop();
        assertFalse(client.isStarted());
        client.setLocation(new BDLocation());
        // Only the first two reports exist, so the position set after stop was not forwarded.
        assertEquals(2, fixes.size());
    }
}
