// Stand-in for the Tapsell ad SDK (ir.tapsell.sdk), which is not served. An ad service, so a plain
// stand-in: there is no ad server to register with, and no ads are shown.
package ir.tapsell.sdk;

import android.content.Context;

public class Tapsell {

    public static void initialize(Context context, String appKey) {
    }
}
