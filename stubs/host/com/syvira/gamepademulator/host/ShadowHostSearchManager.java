/*
 * The host's part of search: as Android does, SearchManager.getSearchableInfo reads the
 * activity's "android.app.searchable" meta-data, so a SearchView launches its query at the app's
 * searchable activity. Robolectric's returns null.
 */
package com.syvira.gamepademulator.host;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

@Implements(SearchManager.class)
public class ShadowHostSearchManager extends ShadowSearchManager {
    @Implementation
    @Override
    protected SearchableInfo getSearchableInfo(ComponentName componentName) {
        Context context = RuntimeEnvironment.getApplication();
        try {
            ActivityInfo info = context.getPackageManager()
                    .getActivityInfo(componentName, PackageManager.GET_META_DATA);
            // Only the activity's own android.app.searchable meta-data counts here; unlike
            // Android, an android.app.default_searchable pointer to another searchable activity is
            // not followed, so that activity gets null.
            int xml = info.metaData == null ? 0 : info.metaData.getInt("android.app.searchable");
            if (xml == 0) {
                return null;
            }
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, context),
                    ClassParameter.from(XmlPullParser.class, context.getResources().getXml(xml)),
                    ClassParameter.from(ComponentName.class, componentName));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
