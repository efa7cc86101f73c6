// Stand-in for the UserVoice SDK: opens the configured feedback site in the browser.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UserVoice
{
    private static Config _config;

    public static void init(Config config, Context context)
    {
        _config = config;
    }

    public static void launchUserVoice(Context context)
    {
        // Browser here; the SDK opens its own screens.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + _config.getSite())));
    }
}
