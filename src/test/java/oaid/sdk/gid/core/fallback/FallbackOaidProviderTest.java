/*
 * Checks that FallbackOaidProvider says it is unsupported, and that requestOaid answers through
 * onOAUIDGetFail with an OaidException before it returns, never through onOAUIDGetSuccess.
 */
package oaid.sdk.gid.core.fallback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xx.commom.gid.IGetter;

import oaid.sdk.gid.core.OaidException;

import org.junit.Test;

public class FallbackOaidProviderTest {
    @Test
    public void unsupportedAndRequestFailsThroughGetter() {
        // A one-element array lets the anonymous getter hand the exception back to the test.
        final Exception[] failure = new Exception[1];
        FallbackOaidProvider provider = new FallbackOaidProvider();
        provider.requestOaid(new IGetter() {
            @Override
            public void onOAUIDGetSuccess(String oauid) {
                throw new AssertionError(oauid);
            }

            @Override
            public void onOAUIDGetFail(Exception exception) {
                failure[0] = exception;
            }
        });
        assertTrue(failure[0] instanceof OaidException);
        assertFalse(provider.isSupported());
    }
}
