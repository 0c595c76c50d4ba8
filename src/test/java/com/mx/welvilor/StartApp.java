/*
 * One Robolectric test drives the app end to end against a stub server held in a static field for
 * the whole class. The main looper is advanced by hand between screens, because Robolectric only
 * records the intents an activity starts, so each next activity is built from the recorded intent.
 */
package com.mx.welvilor;

import static com.mx.welvilor.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.welvilor.activity.MainActivity;
import com.mx.welvilor.playback.ExoPlayerActivity;
import com.mx.welvilor.utils.HttpClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command (see README): the stub server, then the app as Android starts it under
 * Robolectric: the App, the launcher activity, the feed, and the first video in the player. It
 * prints what each screen shows and writes screenshots under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static StubServer stub;

    @BeforeClass
    public static void startStubServer() throws Exception {
        // The port comes from a system property and is 0 when it is unset; data files are read
        // from stubs/data.
        stub = new StubServer(Integer.getInteger("welvilor.port", 0), new File("stubs/data"));
        stub.start();
        // The URL is set before the test builds any activity, so the app is already pointed at the
        // stub when it starts.
        System.setProperty(HttpClient.SERVER_PROPERTY, stub.url());
        System.out.println("Stub server at " + stub.url());
    }

    @AfterClass
    public static void stopStubServer() {
        stub.stop();
    }


    /**
     * Depth-first walk: an invisible view stops the walk for its whole subtree, only TextViews
     * with non-empty text are printed, and the indent is passed down unchanged, so the listing
     * stays flat.
     */
    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent, out);
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        describe(root, "  ", text);
        // The bitmap matches the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The tiles fade their placeholder colour out over 500 ms from their first drawing.
        root.draw(new Canvas(bitmap));
        // Waiting 600 ms, past the 500 ms fade, before the second draw means the saved picture
        // shows the final colours rather than the placeholder.
        Thread.sleep(600);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " shows (" + file + "):\n" + text);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The launcher activity is looked up for this package through a MAIN/LAUNCHER intent
        // instead of a named class, so the test follows whatever the manifest declares.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        show(splash, "welvilor-splash");
        // One second on the main looper lets the splash's delayed start of the next activity run;
        // that start is only recorded, not launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        final MainActivity home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final RecyclerView feed = (RecyclerView) home.findViewById(R.id.recycler_view);
        // The feed counts as shown once it has more than one item, more than one laid-out child,
        // and a visible second child (the title) in the first tile.
        waitFor("the feed", () -> feed.getAdapter().getItemCount() > 1 && feed.getChildCount() > 1
                && ((ViewGroup) feed.getChildAt(0).findViewById(R.id.item_layout)).getChildAt(1).getVisibility() == View.VISIBLE);
        // Three more seconds let delayed main-looper tasks finish before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        show(home, "welvilor-home");

        feed.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click starts the player for a result, so its intent comes from
        // getNextStartedActivityForResult.
        final ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // The video counts as showing when both the thumbnail and the reload layout are gone.
        waitFor("the video", () -> player.findViewById(R.id.thumbnail).getVisibility() == View.GONE
                && player.findViewById(R.id.reload_layout).getVisibility() == View.GONE);
        show(player, "welvilor-player");
        System.out.println("Tracking posts received: " + stub.trackingPosts.get());
    }
}
