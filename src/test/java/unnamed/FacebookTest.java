package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ZalnoRex.UltimateFun.CLevel;
import com.ZalnoRex.UltimateFun.UltimateFun;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.FacebookStandIn;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    static final String[] PERMISSIONS = {"user_birthday", "user_likes"};
    FacebookStandIn server;
    UltimateFun fun;

    @Before
    public void startTheStandIn() throws Exception {
        server = new FacebookStandIn(
                new FacebookStandIn.Account("tok-ann", "1001", "Ann Lee", "02/03/1990", 3600, "page7"),
                new FacebookStandIn.Account("tok-bo", "1002", "Bo Ray", "11/12/1985", 0)).point();
        fun = Robolectric.buildActivity(UltimateFun.class).setup().get();
    }

    @After
    public void stopTheStandIn() {
        server.stop();
        UltimateFun.setFeedPending(false);
    }

    /** waits up to 5 s for what a background request sets */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
    }

    static Object await(int id) throws InterruptedException {
        waitFor(() -> CLevel.readVariable(id) != null);
        return CLevel.readVariable(id);
    }

    /** the page's part: loads the dialog's address from the stand-in and hands its redirect to the client */
    static void loadPage(WebView view) throws Exception {
        String address = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, address, null);
        client.onPageFinished(view, address);
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        assertTrue(client.shouldOverrideUrlLoading(view, conn.getHeaderField("Location")));
    }

    static ProgressWebDialog dialog() {
        return (ProgressWebDialog) ShadowDialog.getLatestDialog();
    }

    void signIn(int id) throws Exception {
        forget(id);
        fun.facebookLogin("app-1", id, PERMISSIONS);
        loadPage(dialog().webView);
    }

    static void forget(int... ids) {
        for (int id : ids) CLevel.setVariable(id, null);
    }

    @Test
    public void signInThroughTheDialogFetchesTheProfile() throws Exception {
        fun.facebookLogin("app-1", 11, PERMISSIONS);
        assertEquals(0, fun.getLoginState());
        ProgressWebDialog dialog = dialog();
        assertTrue(shadowOf(dialog.webView).getLastLoadedUrl().startsWith(server.address() + "dialog/oauth?"));
        loadPage(dialog.webView);
        assertFalse(dialog.isShowing());
        assertEquals(1, fun.getLoginState());
        assertEquals("tok-ann", fun.getAccessToken());
        waitFor(() -> !fun.getBirthday().equals("01/01/1970"));
        assertEquals("1001", fun.getUserId());
        assertEquals("Ann Lee", fun.getUserName());
        assertEquals("02/03/1990", fun.getBirthday());
        assertEquals(1, CLevel.readVariable(11));

        // The next start signs in at once with the kept token.
        UltimateFun again = Robolectric.buildActivity(UltimateFun.class).setup().get();
        forget(12);
        android.app.Dialog last = ShadowDialog.getLatestDialog();
        again.facebookLogin("app-1", 12, PERMISSIONS);
        assertEquals(1, again.getLoginState());
        assertSame(last, ShadowDialog.getLatestDialog());
        waitFor(() -> !again.getUserName().equals("unknown"));
        assertEquals("Ann Lee", again.getUserName());
    }

    @Test
    public void signOnThroughTheFacebookAppWhenOneAnswers() throws Exception {
        UltimateFun.featureEnabled = true;
        try {
            fun.facebookLogin("app-1", 13, PERMISSIONS);
            assertNotNull(dialog().webView);
            shadowOf(fun.getPackageManager()).addActivityIfNotPresent(
                    new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
            fun.facebookLogin("app-1", 14, PERMISSIONS);
            ShadowActivity.IntentForResult asked = shadowOf(fun).getNextStartedActivityForResult();
            assertEquals("com.facebook.katana.ProxyAuth", asked.intent.getComponent().getClassName());
            shadowOf(fun).receiveResult(asked.intent, Activity.RESULT_OK,
                    new Intent().putExtra("access_token", "tok-bo").putExtra("expires_in", "0"));
            assertEquals(1, fun.getLoginState());
            assertEquals("tok-bo", fun.getAccessToken());
            waitFor(() -> !fun.getUserName().equals("unknown"));
            assertEquals("Bo Ray", fun.getUserName());
        } finally {
            UltimateFun.featureEnabled = false;
        }
    }

    @Test
    public void deniedAndFailedSignInsReportAndShowTheError() throws Exception {
        server.signingIn = null;
        forget(15, 16);
        signIn(15);
        assertEquals(2, fun.getLoginState());
        assertEquals(1, CLevel.readVariable(15));

        fun.facebookLogin("app-1", 16, PERMISSIONS);
        WebView view = dialog().webView;
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED",
                shadowOf(view).getLastLoadedUrl());
        assertEquals(2, fun.getLoginState());
        assertEquals(0, CLevel.readVariable(16));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(alert).getMessage().toString());
        assertTrue(AppContext.dialogOpen);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertFalse(AppContext.dialogOpen);
    }

    @Test
    public void anUnknownTokenFailsTheProfile() throws Exception {
        fun.getSharedPreferences(UltimateFun.prefsName, 0).edit().putString("access_token", "tok-gone").commit();
        forget(17);
        fun.facebookLogin("app-1", 17, PERMISSIONS);
        assertEquals(1, fun.getLoginState());
        waitFor(() -> !Integer.valueOf(1).equals(CLevel.readVariable(17)));
        assertEquals(0, CLevel.readVariable(17));
        assertEquals("unknown", fun.getUserName());
    }

    @Test
    public void logoutEndsTheSessionWithOrWithoutOne() throws Exception {
        forget(21, 22);
        fun.facebookLogout(21);
        assertEquals(1, CLevel.readVariable(21));
        assertEquals(2, fun.getLoginState());

        signIn(20);
        fun.facebookLogout(22);
        assertEquals(1, await(22));
        assertEquals(2, fun.getLoginState());
        assertNull(fun.getAccessToken());
        SharedPreferences prefs = fun.getSharedPreferences(UltimateFun.prefsName, 0);
        assertFalse(prefs.contains("access_token"));
        // the server has forgotten the token too
        forget(23);
        UltimateFun.getFacebookSession(fun).setAccessToken("tok-ann");
        fun.checkLike("page7", 23);
        assertEquals(0, await(23));
    }

    @Test
    public void feedPostsThroughTheDialog() throws Exception {
        signIn(30);
        forget(31);
        fun.publishFeed("{\"message\":\"High score!\",\"properties\":{\"level\":3}}", 31);
        assertTrue(UltimateFun.isFeedPending());
        assertEquals(0, fun.getFeedResult());
        Uri address = Uri.parse(shadowOf(dialog().webView).getLastLoadedUrl());
        assertEquals(server.address() + "dialog/feed", address.buildUpon().clearQuery().toString());
        assertEquals("High score!", address.getQueryParameter("message"));
        assertEquals("{\"level\":3}", address.getQueryParameter("properties"));
        loadPage(dialog().webView);
        assertEquals(2, CLevel.readVariable(31));
        assertFalse(UltimateFun.isFeedPending());
        assertEquals(1, fun.getFeedResult());
    }

    @Test
    public void feedEndsWithNoSessionAndOnCloseErrorCancelAndBadJson() throws Exception {
        forget(32, 33, 34, 35, 36, 37);
        fun.publishFeed("{\"message\":\"a\"}", 37);
        assertEquals(0, CLevel.readVariable(37));
        assertFalse(UltimateFun.isFeedPending());
        signIn(30);
        fun.publishFeed("{\"message\":\"a\"}", 32);
        dialog().closeButton.performClick();
        assertEquals(1, CLevel.readVariable(32));
        CLevel.setVariable(32, null);
        fun.publishFeed("{\"message\":\"a\"}", 32);
        WebView page = dialog().webView;
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success?error_code=4201");
        assertEquals(1, CLevel.readVariable(32));

        fun.publishFeed("{\"message\":\"b\"}", 34);
        ProgressWebDialog pending = dialog();
        fun.publishFeed("{\"message\":\"c\"}", 36);
        assertSame(pending, dialog());
        fun.onFBFeedCancelled();
        assertEquals(1, CLevel.readVariable(34));
        loadPage(pending.webView);
        assertEquals(1, CLevel.readVariable(34));
        assertNull(CLevel.readVariable(36));

        fun.publishFeed("{bad", 35);
        assertEquals(0, CLevel.readVariable(35));
        assertFalse(UltimateFun.isFeedPending());

        UltimateFun.getFacebookSession(fun).setAccessToken("tok-gone");
        fun.publishFeed("{\"message\":\"d\"}", 33);
        loadPage(dialog().webView);
        assertEquals(0, CLevel.readVariable(33));
    }

    @Test
    public void likeCheckAnswersLikedNotLikedAndNoSession() throws Exception {
        forget(41, 42, 43);
        fun.checkLike("page7", 43);
        assertEquals(0, CLevel.readVariable(43));
        signIn(40);
        fun.checkLike("page7", 41);
        fun.checkLike("page8", 42);
        assertEquals(1, await(41));
        assertEquals(0, await(42));
    }

    @Test
    public void webDialogReportsItsOutcomeForTheId() throws Exception {
        forget(51, 52);
        fun.showWebDialog(server.address() + "dialog/oauth?redirect_uri=" + Uri.encode("fbconnect://success"), 51);
        WebAuthDialog dialog = (WebAuthDialog) ShadowDialog.getLatestDialog();
        loadPage(dialog.webView);
        assertEquals(1, CLevel.readVariable(51));
        fun.showWebDialog(server.address() + "dialog/oauth", 52);
        dialog = (WebAuthDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.webView).getWebViewClient().onPageFinished(dialog.webView, "");
        assertEquals(android.view.View.VISIBLE, dialog.closeButton.getVisibility());
        dialog.closeButton.performClick();
        assertEquals(0, CLevel.readVariable(52));
        assertFalse(dialog.isShowing());
    }
}
