package com.wellarix.jnotepad;

import android.content.Intent;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import com.wellarix.jnotepad.activity.BrowseActivity;
import com.wellarix.jnotepad.activity.MainActivity;
import com.wellarix.jnotepad.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launch() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), next.getComponent().getClassName());
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, next).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("TITLE " + browse.getTitle());
        System.out.println("PATH " + ((TextView) browse.findViewById(R.id.text_path)).getText());
    }
}
