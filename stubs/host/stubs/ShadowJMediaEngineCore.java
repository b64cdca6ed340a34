// Stands in for libopenh264/libmediacore-jni, the native side of org.dorradex.core.JMediaEngineCore
// (a Robolectric shadow). There is no media engine here: the context is accepted and not used.
package stubs;

import android.content.Context;

import org.dorradex.core.JMediaEngineCore;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.EglBase;

@Implements(JMediaEngineCore.class)
public class ShadowJMediaEngineCore {

    /** Skips System.loadLibrary. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * The EGL context is ignored too.
     */
    @Implementation
    protected static void nativeInitCtx(Context context, EglBase.Context eglContext) {
    }
}
