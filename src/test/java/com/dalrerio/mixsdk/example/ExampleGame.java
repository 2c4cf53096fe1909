/*
 * Uses the SDK the way a game does against a running back end: it sets the report and SUID URLs,
 * initialises analytics and queues five reports. It then loops as TestBackend.pumpUntil does,
 * running the main looper and handing each started intent to one AnalyseService. The loop ends
 * once six answers are logged under Const.TAG, or after 1000 rounds, and prints the stored SUID.
 * Nothing is asserted, so the test does not fail when answers are missing.
 */
package com.dalrerio.mixsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.service.AnalyseService;
import com.dalrerio.mixsdk.analyse.sdk.utils.SUIDUtils;
import com.dalrerio.mixsdk.sdk.EagleAnalyseProxy;
import com.dalrerio.mixsdk.sdk.EagleSDK;
import com.dalrerio.mixsdk.sdk.UToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * What a game does with the SDK, against the stand-in back end (stubs/EagleServer.java):
 *
 *   java stubs/EagleServer.java 8080
 *   mvn -q test -Dtest=ExampleGame -Deagle.server=http://127.0.0.1:8080/
 *
 * Robolectric is the Android host; this class also plays Android's part by starting AnalyseService
 * for each intent the SDK starts and running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        // Prints captured log lines to standard output; answered reads the same captured log to
        // count the answers.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // When the eagle.server property is not set, the default address is used.
        String server = System.getProperty("eagle.server", "http://127.0.0.1:8080/");

        // What sign-in and the SDK's configuration set in a real game.
        EagleSDK.getInstance().setAnalyseURL(server);
        EagleSDK.getInstance().setAnalyseSUidURL(server);
        EagleSDK.getInstance().setUToken(new UToken(10086));

        EagleAnalyseProxy analyse = EagleAnalyseProxy.getInstance();
        analyse.setEagAnalyseHost("");
        // Must come before the report calls below, which queue work for the context and ids set
        // here.
        analyse.initAnalyse(app, 1001, 1, 0, "", "1.1.1", "player-1");
        analyse.reportToken(1, "player-1", "Player One", "token-abc", "ch-1", "player_one", 0, "");
        analyse.reportActive("INVITE42", "https://game.example/invite", "1", "guid-1");
        analyse.reportGameEvent("player-1", 1, "s1", "Server 1", "role-1", "Knight", "12");
        analyse.reportPayment("order-1", "player-1", "gems-60", "60 Gems", 6, "s1", "Server 1", "role-1", "Knight", "12");

        // Android's part, until the six reports (install, startup, token, activation, event,
        // payment) are answered.
        ServiceController<AnalyseService> service = null;
        // The loop runs at most 1000 rounds of at least 20 ms each, about 20 s. It then falls
        // through to the print even with fewer than six answers.
        for (int i = 0; i < 1000 && answered() < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                service = service == null ? Robolectric.buildService(AnalyseService.class, intent).create()
                        : service.withIntent(intent);
                service.startCommand(0, 1);
            }
            Thread.sleep(20);
        }
        System.out.println("stored SUID: " + SUIDUtils.getInstance().read());
    }

    private static int answered() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Const.TAG)) {
            // The prefix, including its leading space, must match the SDK's log text exactly; each
            // matching line counts as one answered request.
            n += item.msg.startsWith(" onPostExecute result") ? 1 : 0;
        }
        return n;
    }
}
