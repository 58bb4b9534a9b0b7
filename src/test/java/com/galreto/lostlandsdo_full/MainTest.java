/*
 * Checks what Main sets up when started through AppRun: the Chartboost ids from string resources,
 * solsaLio's activity, the AWS client state and data object, and a dialog when Play services are
 * missing.
 */
package com.galreto.lostlandsdo_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.galreto.awsclient.AwsClient;
import com.galreto.awsclient.AwsStates;
import com.solsaLio.solsaLio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void startTakesChartboostIdsFromResourcesAndInitialisesTheServices() {
        Main main = AppRun.start(true).get();

        assertEquals(main.getString(R.string.chartboost_appid), Chartboost.getAppId());
        assertEquals(main.getString(R.string.chartboost_appsig), Chartboost.getAppSignature());
        assertSame(main, solsaLio.m_Activity);
        // With Play services installed, no dialog is expected.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(AwsStates.WAITE, AwsClient.getAwsState());
        assertEquals(main.getPackageName(), AwsClient.getCurrentDataObject().getGameId());
        // This is the Android id that AppRun.start writes into the secure settings.
        assertEquals("a1b2c3d4e5f60718",
                AwsClient.getCurrentDataObject().getDeviceID());
    }

    @Test
    public void startWithoutPlayServicesShowsTheirDialog() {
        AppRun.start(false);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
