/*
 * Robolectric tests of how the device identifier is obtained through the provider classes. Before
 * each test the id is written as ANDROID_ID, which the stub IdSupplier hands back as the OAID. The
 * shared getter gathers ids and failure messages into two lists that the tests check. The cases
 * cover the id reaching the H5 params after the game starts, which provider the wrapper picks, and
 * the failure codes that reach onOAUIDGetFail.
 */
package oaid.sdk.gid.core.msa.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;

import com.sh.moblie.xx888.MainActivity;
import com.xx.commom.gid.IGetter;

import game.sdk.ui.login.bridge.JsBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OaidProviderWrapperTest {
    private static final String ID = "5f2c9a1e7b3d4c60";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> ids = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final IGetter getter = new IGetter() {
        @Override
        public void onOAUIDGetSuccess(String oauid) {
            ids.add(oauid);
        }

        @Override
        public void onOAUIDGetFail(Exception exception) {
            errors.add(exception.getMessage());
        }
    };

    @Before
    public void setDeviceId() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ID);
    }

    @Test
    public void gameStartKeepsDeviceIdForH5Params() throws Exception {
        // setup() takes the activity through create, start and resume, and the bridge's parameters
        // are expected to carry the id under oaid.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject params = new JSONObject(new JsBridge(activity, null, false).getAllParam());
        assertEquals(ID, params.getString("oaid"));
    }

    @Test
    public void modernLayoutIsPickedWhenThere() {
        OaidProviderWrapper wrapper = new OaidProviderWrapper(context);
        assertTrue(wrapper.provider instanceof ModernMsaProvider);
        assertTrue(wrapper.isSupported());
    }

    @Test
    public void legacyProviderGetsIdThroughItsLayout() {
        LegacyMsaProvider provider = new LegacyMsaProvider(context);
        provider.requestOaid(getter);
        assertEquals(Collections.singletonList(ID), ids);
        assertEquals(Collections.emptyList(), errors);
        // The proxy for the older listener layout must answer toString and hashCode without
        // failing, and its hash must stay the same across calls.
        Object listener = provider.createListenerProxy(getter, "com.bun.supplier.IIdentifierListener", context.getClassLoader());
        assertTrue(listener.toString().length() > 0);
        assertEquals(listener.hashCode(), listener.hashCode());
    }

    @Test
    public void sdkOutOfTheContextLoaderGivesLegacyAndCode1008615() {
        Context hidden = new ContextWrapper(context) {
            @Override
            public ClassLoader getClassLoader() {
                // A loader with no parent sees only bootstrap classes, so no SDK class is found
                // through this context.
                return new ClassLoader(null) {
                };
            }
        };
        OaidProviderWrapper wrapper = new OaidProviderWrapper(hidden);
        assertTrue(wrapper.provider instanceof LegacyMsaProvider);
        wrapper.requestOaid(getter);
        assertEquals(Arrays.asList("get oauid error code:1008615"), errors);
    }

    @Test
    public void listedInitSdkCodeReachesGetFail() {
        // An empty ANDROID_ID makes the stub InitSdk return 1008612 without calling the listener;
        // that code is expected in the failure message, and no id arrives.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        new OaidProviderWrapper(context).requestOaid(getter);
        assertEquals(Arrays.asList("get oauid error code:1008612"), errors);
        assertEquals(Collections.emptyList(), ids);
    }
}
