// Stand-in for the Tapsell ad SDK's VAST helper (see ir.tapsell.sdk.Tapsell): there is no ad
// server, so the ad tag is empty and names nothing to play.
package ir.tapsell.sdk.vast;

import android.content.Context;

public class TapsellVast {

    public static String getAdTag(Context context, String zoneId, int prerollType, int vastVersion) {
        return "";
    }
}
