// Stand-in for the maker's basectx library (not served by any registry): opens a scheme url as an ACTION_VIEW intent.
package com.lantalio.core.basectx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SchemeDispatcher {

    public static void sendScheme(Context ctx, String url, Bundle bundle) {
        sendScheme(ctx, url, bundle, false, ctx instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void sendScheme(Context ctx, String url, Bundle bundle, boolean forResult, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(flags);
        ctx.startActivity(intent);
    }
}
