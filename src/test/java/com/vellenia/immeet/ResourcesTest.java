/*
 * Loads a string, a layout and a raw resource through the committed R ids under Robolectric, so
 * any id that the built resource table does not answer fails the test.
 */
package com.vellenia.immeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource table that aapt builds answers the ids of the committed R class. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void committedIdsResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("当前没有网络连接", context.getString(R.string.hint_no_network));
        View root = LayoutInflater.from(context).inflate(R.layout.login_layout, null);
        assertNotNull(root);
        // openRawResource throws when the id has no entry, so this line also fails on a missing
        // raw file.
        assertNotNull(context.getResources().openRawResource(R.raw.citys));
    }
}
