package com.vellenia.immeet.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.vellenia.immeet.EntranceActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest {
    @Test
    public void shot() throws Exception {
        EntranceActivity a = Robolectric.setupActivity(EntranceActivity.class);
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/h5_entrance.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        a.findViewById(com.vellenia.immeet.R.id.btn_register).performClick();
        System.out.println("PROBE next=" + Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
