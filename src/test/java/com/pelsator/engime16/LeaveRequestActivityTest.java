package com.pelsator.engime16;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LeaveRequestActivityTest {
    static Process service;
    static String servicePort;

    @BeforeClass
    public static void startSchoolWebService() throws Exception {
        servicePort = freePort();
        service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SchoolWebService.java", servicePort)
                .redirectErrorStream(true).start();
        assertTrue(new BufferedReader(new InputStreamReader(service.getInputStream())).readLine().contains("listening"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", servicePort);
    }

    @AfterClass
    public static void stopSchoolWebService() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        service.destroy();
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void startShowsBothLeaveRequestTabsOnTheWholeDisplay() {
        LeaveRequestActivity activity = Robolectric.setupActivity(LeaveRequestActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.send).isShown());
        assertTrue(activity.findViewById(R.id.list) instanceof ListView);
        PagerTitleStrip titles = (PagerTitleStrip) pager.getChildAt(0);
        assertEquals("New Leave Request", ((TextView) titles.getChildAt(1)).getText().toString());
        assertEquals("Old Leave Requests", ((TextView) titles.getChildAt(2)).getText().toString());
        assertEquals(320, Glob.getDisplayWidth(activity));
        assertEquals(480, Glob.getDisplayHeight(activity));
    }

    @Test
    public void sentRequestsAreStoredAndListedOnTheOldTab() throws Exception {
        LeaveRequestActivity activity = Robolectric.setupActivity(LeaveRequestActivity.class);
        EditText reason = activity.findViewById(R.id.reason);
        send(activity, "2026-12-01", "2026-12-02", "Fever");
        await(() -> reason.length() == 0);
        assertEquals("Leave request sent", ShadowToast.getTextOfLatestToast());
        send(activity, "2026-12-10", "2026-12-11", "Family wedding");
        await(() -> reason.length() == 0);

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        ListView list = activity.findViewById(R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("2026-12-01 - 2026-12-02\nFever\nPending", list.getAdapter().getItem(0));
        assertEquals("2026-12-10 - 2026-12-11\nFamily wedding\nPending", list.getAdapter().getItem(1));
    }

    @Test
    public void emptyFieldIsAskedForAndNothingIsSent() throws Exception {
        LeaveRequestActivity activity = Robolectric.setupActivity(LeaveRequestActivity.class);
        int stored = storedRequests();
        send(activity, "2026-12-01", " ", "Fever");
        assertEquals("Please enter To date", ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(stored, storedRequests());
        assertEquals("Fever", ((EditText) activity.findViewById(R.id.reason)).getText().toString());
    }

    @Test
    public void offlineNeitherTabUsesTheNetwork() throws Exception {
        LeaveRequestActivity activity = Robolectric.setupActivity(LeaveRequestActivity.class);
        int stored = storedRequests();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(activity, "2026-12-01", "2026-12-02", "Fever");
        assertEquals("Netwot not available", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("Netwot not available", ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(stored, storedRequests());
    }

    @Test
    public void unreachableServiceShowsFailures() throws Exception {
        System.setProperty("http.proxyPort", freePort());
        try {
            LeaveRequestActivity activity = Robolectric.setupActivity(LeaveRequestActivity.class);
            await(() -> "Leave requests could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
            send(activity, "2026-12-01", "2026-12-02", "Fever");
            await(() -> "Leave request could not be sent".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Fever", ((EditText) activity.findViewById(R.id.reason)).getText().toString());
            ShadowToast.reset();
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
            await(() -> "Leave requests could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(((ListView) activity.findViewById(R.id.list)).getAdapter());
        } finally {
            System.setProperty("http.proxyPort", servicePort);
        }
    }

    static void send(Activity activity, String fromDate, String toDate, String reason) {
        ((EditText) activity.findViewById(R.id.fromDate)).setText(fromDate);
        ((EditText) activity.findViewById(R.id.toDate)).setText(toDate);
        ((EditText) activity.findViewById(R.id.reason)).setText(reason);
        activity.findViewById(R.id.send).performClick();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    static int storedRequests() throws Exception {
        try (Scanner scanner = new Scanner(new URL(Glob.GetLeave_Result).openStream(), "UTF-8")) {
            return new JSONArray(scanner.useDelimiter("\\A").next()).length();
        }
    }

    static String freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }
}
