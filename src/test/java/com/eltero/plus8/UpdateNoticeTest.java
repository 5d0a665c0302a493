/*
 * Serves a download link from a local JDK HttpServer and points MyApplication's "newpackage"
 * config at it. It then runs Home.checkForUpdate three times: with the server up it expects the
 * served link; with the server stopped it still expects the dialog, from the link saved under
 * "pushlink"; with that link removed it expects no dialog. await() polls because the check runs on
 * another thread and shows its dialog through the main looper.
 */
package com.eltero.plus8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.eltero.plus8.launcher.Home;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;

/** Home.checkForUpdate offers the link `newpackage` gives, or the saved one. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {
    @Test
    public void newVersionDialogOpensTheLinkOrTheSavedOne() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line. A backlog
        // of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The trailing newline does not reach the link checked below, which is exactly base +
        // "/app-v2".
        byte[] body = (base + "/app-v2\n").getBytes();
        server.createContext("/newpackage", x -> {
            // The content length is the exact body length, and close() ends the exchange.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        Home home = Launch.start().get();
        MyApplication.getInstance().getConfig().edit().putString("newpackage", base + "/newpackage").commit();

        home.checkForUpdate();
        AlertDialog dialog = await();
        assertEquals("NEW VERSION", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(base + "/app-v2", view.getDataString());

        server.stop(0);
        // Clears the last dialog, so await() waits for a new one instead of returning the old one.
        ShadowAlertDialog.reset();
        home.checkForUpdate();
        assertEquals("NEW VERSION", shadowOf(await()).getTitle().toString());

        // Removing "pushlink" leaves neither a server nor a saved link, so no dialog should appear
        // within the 2 s limit.
        home.getSharedPreferences("gogonea", 0).edit().remove("pushlink").commit();
        ShadowAlertDialog.reset();
        home.checkForUpdate();
        assertNull(await());
    }

    // Runs the main looper until checkForUpdate's thread shows a dialog (2 s at most).
    private static AlertDialog await() throws InterruptedException {
        // At most 100 rounds of 20 ms, which is 2 s. Each sleep gives the worker thread time, and
        // each idle() runs whatever it posted to the main looper.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Gives null if no dialog appeared within the limit.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
