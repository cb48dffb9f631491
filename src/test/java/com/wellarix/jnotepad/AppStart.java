/*
 * Walks the app's start-up chain under Robolectric. It seeds storage with a few files and a folder
 * and builds the launcher activity from the package's launch intent. It then keeps building
 * whichever activity the current one started until none is started. Finally it prints the last
 * screen's class, title, path, list items and drawer titles, showing what a user would first see.
 */
package com.wellarix.jnotepad;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import app.model.FileItem;

import com.google.android.material.navigation.NavigationView;
import com.wellarix.jnotepad.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Starts the app as its host does: the launcher activity the manifest names, then each activity
 * the app starts in turn, and prints the screen it ends on. Run it with the README's start command.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        write(new File(storage, "notes.txt"), "Shopping list");
        write(new File(storage, "todo.md"), "- call back");
        write(new File(storage, "photo.png"), new byte[]{1, 2, 3});
        new File(storage, "Documents").mkdirs();

        // The launch intent comes from the manifest's launcher entry, and its component names the
        // class to build.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            System.out.println("start " + intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            ShadowLooper.idleMainLooper();
            // Each new screen is built from the intent the previous one started; a null ends the
            // walk, leaving screen at the last one built.
            intent = Shadows.shadowOf(screen).getNextStartedActivity();
        }

        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("title: " + screen.getTitle());
        // These lookups expect the last screen to have a path text, a ListView with the list id
        // and a navigation drawer.
        System.out.println("path: " + ((TextView) screen.findViewById(R.id.text_path)).getText());
        ListView list = screen.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  item: " + ((FileItem) list.getAdapter().getItem(i)).getName());
        }
        Menu drawer = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("  drawer: " + drawer.getItem(i).getTitle());
        }
    }
}
