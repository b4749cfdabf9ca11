/*
 * Resolves the launcher through the package manager rather than naming a class, so changing the
 * manifest's MAIN entry changes what starts. The activity is driven through its lifecycle before
 * its view tree is walked and drawn.
 */
package com.example.testrec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Stubs;

/**
 * The start command (README): starts the stand-ins of stubs/, then the activity that the
 * manifest names MAIN/LAUNCHER under Robolectric, the host here. It prints the screen's views with
 * their texts and saves a picture of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        Stubs.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        // The first match is used. With no launcher entry the list is empty and get(0) throws.
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> screen = Class.forName(name).asSubclass(Activity.class);
        // setup runs create, start and resume. visible attaches the window so the decor view is
        // laid out and has the size the bitmap below needs, since createBitmap rejects a zero
        // width or height.
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + name + " (" + activity.getTitle() + ")");
        print(root, "  ");
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        // Buttons and edit fields are TextView subclasses, so their labels and hints print too.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            line.append(" \"").append(tv.getText()).append('"');
            if (tv.getHint() != null) {
                line.append(" hint \"").append(tv.getHint()).append('"');
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
