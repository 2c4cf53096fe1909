/*
 * Robolectric tests that drive EagleAnalyseProxy against a TestBackend, which records each upload
 * by report kind and can queue set answers. Each test starts the SDK, waits with pumpUntil until
 * the expected reports arrive, and then checks their data fields. The tests cover SUID storage and
 * server time, each report type, storing and resending failed reports, the heartbeat lifecycle,
 * host settings and where the SUID is read from. Singletons and static fields carry over from one
 * test to the next, so the tests count reports relative to earlier ones.
 */
package com.dalrerio.mixsdk.analyse.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleExternalOverFroyo;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleSQLiteOpenHelper;
import com.dalrerio.mixsdk.analyse.sdk.dk.SQLiteOperation;
import com.dalrerio.mixsdk.analyse.sdk.net.EagleHttpHelper;
import com.dalrerio.mixsdk.analyse.sdk.net.HeartbeatTask;
import com.dalrerio.mixsdk.analyse.sdk.utils.SUIDUtils;
import com.dalrerio.mixsdk.sdk.EagleAnalyseProxy;
import com.dalrerio.mixsdk.sdk.EagleSDK;
import com.dalrerio.mixsdk.sdk.UToken;
import com.dalrerio.mixsdk.sdk.did.ThinkFlyUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EagleAnalyseTest {
    private Application app;
    /**
     * A new backend is made for every test and stopped in tearDown.
     */
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new TestBackend(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void initAnalyse() throws InterruptedException {
        // Counting startups first lets the wait work on a second init, when earlier startup
        // reports already exist.
        int startups = backend.reports("startup").size();
        EagleAnalyseProxy.getInstance().initAnalyse(app, 101, 2, 3, "ext", "1.0", "u1");
        backend.pumpUntil(() -> backend.reports("startup").size() == startups + 1);
    }

    private static JSONObject data(List<JSONObject> reports, int index) throws Exception {
        // Each recorded upload keeps its report fields under "data".
        return reports.get(index).getJSONObject("data");
    }

    @Test
    public void initAnalyseStoresSuidSetsServerTimeAndSendsInstallOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission granted and the device id set, getImei returns "imei-1", which the
        // test later finds as idfa.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("imei-1");
        initAnalyse();
        // Install and SUID arrive on background tasks, so the test waits for both before
        // asserting.
        backend.pumpUntil(() -> backend.reports("install").size() == 1
                && TestBackend.SUID.equals(app.getSharedPreferences(Const.sp_name, 0).getString("suid", null)));
        // The SUID is expected in the external file as well as in preferences.
        assertEquals(TestBackend.SUID, EagleExternalOverFroyo.getInstance(app, Const.AnalyseFile.Analyse_file).read());

        JSONObject startup = data(backend.reports("startup"), 0);
        // Landing within 60 s of the server clock shows that the timestamp comes from the server
        // offset, not the device clock.
        assertTrue(Math.abs(startup.getLong("timestamp") - TestBackend.SERVER_TIME) < 60_000);
        assertEquals(101, startup.getInt("app_id"));
        assertEquals("u1", startup.getString("userid"));
        assertEquals(app.getPackageName(), startup.getString("game_bundle"));
        assertEquals(Build.VERSION.RELEASE, startup.getString("os_version"));
        assertEquals(ThinkFlyUtils.getDeviceID(app), startup.getString("deviceid"));
        assertEquals("imei-1", startup.getString("idfa"));

        // A second start reads the SUID and the install flag back: startup only.
        initAnalyse();
        // The sleep gives any unwanted second install report time to arrive before the count is
        // checked.
        Thread.sleep(300);
        backend.pumpUntil(() -> true);
        assertEquals(1, backend.reports("install").size());
        JSONObject again = data(backend.reports("startup"), 1);
        assertEquals(TestBackend.SUID, again.getString("suid"));
        assertEquals(startup.getString("deviceid"), again.getString("deviceid"));
    }

    @Test
    public void eachReportReachesTheServerSignedWithItsFields() throws Exception {
        initAnalyse();
        // The token is set after init, and the activation report takes its userid from it: 77
        // becomes "77".
        EagleSDK.getInstance().setUToken(new UToken(77));
        EagleAnalyseProxy proxy = EagleAnalyseProxy.getInstance();
        proxy.reportToken(1, "u2", "name", "tok", "cu", "cname", 0, "ok");
        proxy.reportActive("code", "link", "evt", "guid");
        proxy.reportGameEvent("u2", 1, "s1", "server", "r1", "role", "10");
        proxy.reportPayment("o1", "u2", "p1", "gem", 6, "s1", "server", "r1", "role", "10");
        backend.pumpUntil(() -> backend.reports("token").size() + backend.reports("activation").size()
                + backend.reports("event").size() + backend.reports("payment").size() == 4);

        assertEquals("tok", data(backend.reports("token"), 0).getString("token"));
        assertEquals("77", data(backend.reports("activation"), 0).getString("userid"));
        assertEquals(1, data(backend.reports("event"), 0).getInt("event"));
        JSONObject payment = data(backend.reports("payment"), 0);
        assertEquals("o1", payment.getString("order_id"));
        // The 6 passed to reportPayment arrives as 600.
        assertEquals(600, payment.getInt("money"));
    }

    private int storedRows() {
        // All-null query arguments return every stored row.
        Cursor cursor = new EagleSQLiteOpenHelper(app).query(null, null, null, null, null, null, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    @Test
    public void failedReportsAreStoredThenResentOrExpiredByTheRepeatLoop() throws Exception {
        initAnalyse(); // the service starts here; its first repeat pass comes 5 minutes later
        EagleAnalyseProxy proxy = EagleAnalyseProxy.getInstance();
        // The queued answers go to the next two reports in order. Both an unparseable body and
        // status 500 count as failures, so both reports are stored.
        backend.reportAnswers.add("not json");
        backend.reportAnswers.add("{\"status\":500,\"msg\":\"down\"}");
        proxy.reportGameEvent("u1", 1, "s1", "server", "r1", "role", "10");
        proxy.reportPayment("o1", "u1", "p1", "gem", 6, "s1", "server", "r1", "role", "10");
        backend.pumpUntil(() -> storedRows() == 2);
        long fourMinutesAgo = System.currentTimeMillis() - 4 * 60 * 1000;
        // A token row recorded four minutes ago is expected to be dropped as expired, not resent.
        SQLiteOperation.getInstance(app).add("token", String.valueOf(fourMinutesAgo), "{\"data\":{}}");

        // The pass drops the expired row and resends the two failed reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        backend.pumpUntil(() -> storedRows() == 0);
        assertEquals(2, backend.reports("event").size());
        assertEquals(2, backend.reports("payment").size());
        // A token count of 0 shows the old row was dropped, not sent.
        assertEquals(0, backend.reports("token").size());
    }

    private int heartbeats() {
        int count = 0;
        for (JSONObject event : backend.reports("event")) {
            // Heartbeats are event reports whose data.event is 5.
            count += event.optJSONObject("data").optInt("event") == 5 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void eventTwoStartsTheHeartbeatUntilOnDestoryAndAgainAfterIt() throws Exception {
        Field sleepTime = HeartbeatTask.class.getDeclaredField("Sleep_Time");
        sleepTime.setAccessible(true);
        // Setting the static Sleep_Time to 50 by reflection makes heartbeats arrive quickly. The
        // change stays for the rest of the JVM run.
        sleepTime.set(null, 50);
        initAnalyse();
        EagleAnalyseProxy.getInstance().reportGameEvent("u1", 2, "s1", "server", "r1", "role", "10");
        // One event-2 report plus at least two heartbeats shows the heartbeat started and repeats.
        backend.pumpUntil(() -> backend.reports("event").size() == 1 + heartbeats() && heartbeats() >= 2);

        // The current task is kept so the test can wait for it to finish after onDestory.
        HeartbeatTask first = HeartbeatTask.getInstance(app);
        EagleAnalyse.getInstance().onDestory();
        backend.pumpUntil(() -> first.getStatus() == AsyncTask.Status.FINISHED);
        int sent = heartbeats();
        // No new heartbeats after the pause shows the task really stopped.
        Thread.sleep(200);
        assertEquals(sent, heartbeats());

        // A later start runs it again.
        EagleAnalyse.getInstance().reportHeartbeat();
        backend.pumpUntil(() -> heartbeats() >= sent + 2);
        // The second task is a new instance, since a finished AsyncTask cannot run again.
        HeartbeatTask second = HeartbeatTask.getInstance(app);
        EagleAnalyse.getInstance().onDestory();
        backend.pumpUntil(() -> second.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void setEagAnalyseHostTakesTheGivenUrlOrFallsBackToEagleSDK() {
        EagleSDK.getInstance().setAnalyseSUidURL("http://suid.test/");
        EagleAnalyseProxy.getInstance().setEagAnalyseHost("http://report.test/api");
        // The given report URL gets "?sign=" appended, while the SUID host comes from EagleSDK
        // plus "gen?sign=".
        assertEquals("http://report.test/api?sign=", Const.Eagle_Analyse_Host);
        assertEquals("http://suid.test/gen?sign=", Const.Eagle_Analyse_SUID_Host);

        EagleAnalyseProxy.getInstance().setEagAnalyseHost("");
        // An empty host falls back to the EagleSDK base URL plus "eagle/api/v1?sign=".
        assertEquals(backend.url + "eagle/api/v1?sign=", Const.Eagle_Analyse_Host);
    }

    @Test
    public void startTaskPostsOneSignedBody() throws Exception {
        // The body's "what" value decides which report kind the backend files it under.
        EagleHttpHelper.getInstance().startTask("{\"what\":\"custom\"}");
        backend.pumpUntil(() -> backend.reports("custom").size() == 1);
    }

    @Test
    public void suidIsReadFromTheFileWhenPreferencesHaveNone() throws Exception {
        EagleExternalOverFroyo file = EagleExternalOverFroyo.getInstance(app, Const.AnalyseFile.Analyse_file);
        // The leading space and newline are expected to be trimmed when the SUID is read.
        file.write(" file-suid\n");
        initAnalyse();
        assertEquals("file-suid", data(backend.reports("startup"), 0).getString("suid"));
        // No request goes to /gen when the file already holds a SUID.
        assertEquals(0, backend.count("/gen"));

        SUIDUtils.getInstance().save("pref-suid");
        // With both sources set, preferences win over the file.
        file.write("other");
        assertEquals("pref-suid", SUIDUtils.getInstance().read());
    }
}
