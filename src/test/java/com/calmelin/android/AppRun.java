package com.calmelin.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmelin.android.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.StoryModel;

/**
 * Starts the app the way a user does, from its launcher, in Robolectric: follows the activity that
 * SplashActivity starts, saves a PNG of that screen as target/home.png and prints the names of the
 * stories that the home list shows. Not part of the test run: `mvn -B test -Dtest=AppRun`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + home.getClass().getSimpleName() + " saved as " + png.getAbsolutePath());

        RecyclerView list = home.findViewById(R.id.storiesList);
        System.out.println("Stories on the home list:");
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            StoryModel story = (StoryModel) shadowOf(home).getNextStartedActivity()
                    .getSerializableExtra("storyModel");
            System.out.println("  " + story.getName());
        }
    }
}
