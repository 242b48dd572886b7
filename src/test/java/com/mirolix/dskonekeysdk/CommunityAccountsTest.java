package com.mirolix.dskonekeysdk;

import static com.mirolix.dskonekeysdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.mirolix.dskonekeysdk.dialogs.DialogMain;
import com.mirolix.dskonekeysdk.servers.connects.User;
import com.mirolix.dskonekeysdk.settings.UserSigned;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import community.CommunityServer;

@RunWith(RobolectricTestRunner.class)
public class CommunityAccountsTest {
    private CommunityServer server;
    private HostActivity host;

    @Before
    public void setUp() throws Exception {
        server = server();
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private static void signUp(String account, String password) {
        assertEquals("1", User.signUp(account, password, "Name " + account, "", "", account + "@mail.example",
                "2", "3", "4", "1990", "Street 1").optString("result"));
    }

    @Test
    public void signInFromDialogMain() throws Exception {
        signUp("anna01", "secret1");
        new DialogMain().show(host.getSupportFragmentManager(), DialogMain.class.getSimpleName());
        idle();
        Dialog dialog = dialogOf(host, DialogMain.class);
        click(dialog, R.id.btSignIn);
        assertNotNull(dialog.findViewById(R.id.etSignInAccount).getAnimation());
        assertNull(ShadowToast.getLatestToast());

        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        type(dialog, R.id.etSignInAccount, "anna01");
        type(dialog, R.id.etSignInPassword, "wrong");
        click(dialog, R.id.btSignIn);
        assertEquals(host.getString(R.string.toastErrorNoInternet), toastText());
        shadowOf(cm).setActiveNetworkInfo(network);

        signIn(host, "anna01", "wrong");
        assertEquals(host.getString(R.string.toastWrongPassword), toastText());
        assertTrue(isVisible(dialog, R.id.layoutGuest));
        signIn(host, "nobody", "secret1");
        assertEquals(host.getString(R.string.toastAccountNotFound), toastText());

        signIn(host, "anna01", "secret1");
        assertTrue(UserSigned.isUserLogged(host));
        assertEquals("Name anna01", UserSigned.getUserName(host));
        assertTrue(isVisible(dialog, R.id.layoutLogged));
        assertEquals("http://community.example/signin.php?account=anna01&password=secret1&ima=yes",
                shadowOf((WebView) dialog.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
