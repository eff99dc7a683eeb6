/*
 * Checks how the app is wired under Robolectric: the application class and launcher activity from
 * the manifest, the activity stack, the update DownloadService, the confirm and progress dialog
 * fragments, image loading with video thumbnails and a prefixed disk cache, and the WeChat entry
 * activity. Nothing here goes through the plug-in, so there is no Page rule. Each test drives
 * Android components with Robolectric controllers and drains the main looper where work is queued.
 * ImageLoader is a singleton shared across tests, so the thumbnail test destroys and rebuilds it.
 */
package org.solriro.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.solriro.student.wxapi.WXEntryActivity;
import org.solriro.update.DownloadService;
import org.solriro.util.ActivityStack;
import org.solriro.util.PrefixDiskCache;
import org.solriro.widget.ConfirmDialogFragment;
import org.solriro.widget.ProgressDialogFragment;
import org.solriro.widget.base.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAppStartsFromTheManifestWithItsLauncherScreen() {
        // Robolectric creates the application class the manifest names; the static instance and a
        // PrefixDiskCache behind ImageLoader are in place before any test code runs.
        assertTrue(app instanceof ZuTingApp);
        assertEquals(app, ZuTingApp.getInstance());
        assertTrue(ImageLoader.getInstance().getDiskCache() instanceof PrefixDiskCache);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BaseActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, launch).setup();
        BaseActivity activity = controller.get();
        // Setting up the activity puts it on top of ActivityStack, and destroying it must take it
        // off the top.
        assertEquals(activity, ActivityStack.topActivity());
        // dialog_progress serves only because it holds a tv_title view: the title stays hidden
        // until setTitle shows it with the given text.
        activity.setContentView(R.layout.dialog_progress);
        assertFalse(activity.findViewById(R.id.tv_title).isShown());
        activity.setTitle("Lessons");
        assertTrue(activity.findViewById(R.id.tv_title).isShown());
        assertEquals("Lessons", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        controller.pause().stop().destroy();
        assertFalse(activity == ActivityStack.topActivity());
    }

    /**
     * Starts DownloadService with the update URI, a file name and version 2.1, running create and
     * then one onStartCommand.
     */
    private ServiceController<DownloadService> download(String filename) {
        Intent intent = new Intent(app, DownloadService.class).putExtra("uri", "http://updates.example/app.apk")
                .putExtra("filename", filename).putExtra("version", "2.1");
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void downloadServiceEnqueuesTheUpdateAndOpensTheInstallerWhenDone() {
        // A file name that climbs out of the directory with ".." is refused: the service stops
        // itself and enqueues nothing.
        ServiceController<DownloadService> refused = download("../../app.apk");
        assertTrue(shadowOf(refused.get()).isStoppedBySelf());
        ShadowDownloadManager manager = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(0, manager.getRequestCount());
        refused.destroy();

        ServiceController<DownloadService> service = download("app.apk");
        assertEquals(1, manager.getRequestCount());
        // The request id is the last index widened to long; the title is the app name, and the
        // description is the version_update string followed by the version, so it ends in "2.1".
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(manager.getRequestCount() - 1 + 0L));
        assertEquals(app.getString(R.string.app_name), request.getTitle().toString());
        assertEquals(app.getString(R.string.version_update) + "2.1", request.getDescription().toString());

        // The completion broadcast is handled on the main looper; it starts an ACTION_VIEW
        // installer intent for the APK under /download/ and stops the service.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/download/app.apk"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        // A system restart delivers a null intent with START_FLAG_RETRY; the service answers
        // START_NOT_STICKY and stops itself without a second request, so the count stays at 1.
        ServiceController<DownloadService> restarted = Robolectric.buildService(DownloadService.class).create();
        assertEquals(Service.START_NOT_STICKY, restarted.get().onStartCommand(null, Service.START_FLAG_RETRY, 1));
        assertTrue(shadowOf(restarted.get()).isStoppedBySelf());
        assertEquals(1, manager.getRequestCount());
        restarted.destroy();
    }

    @Test
    public void dialogsShowTheirArgumentsAndReportClicksAndDismissal() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = controller.get();
        List<String> events = new ArrayList<>();
        // Arguments ConfirmDialogFragment reads: title, message, left and right button text,
        // rcolor for the right button's text colour, and reserve, which is passed back on each
        // listener call.
        Bundle args = new Bundle();
        args.putString("title", "Leave class?");
        args.putString("message", "Your answers are kept.");
        args.putString("left", "Stay");
        args.putString("right", "Leave");
        args.putInt("rcolor", Color.RED);
        args.putString("reserve", "r-1");
        ConfirmDialogFragment confirm = (ConfirmDialogFragment) DialogFragment.instantiate(activity, ConfirmDialogFragment.class.getName(), args);
        confirm.setListener(new ConfirmDialogFragment.ConfirmClickListener() {
            @Override
            public void onEmptyAreaClick(DialogFragment dialog, String reserve) {
                events.add("empty " + reserve);
            }

            @Override
            public void onLeftClick(DialogFragment dialog, String reserve) {
                events.add("left " + reserve);
            }

            @Override
            public void onRightClick(DialogFragment dialog, String reserve) {
                events.add("right " + reserve);
            }
        });
        confirm.setDismissListener(reserve -> events.add("dismissed " + reserve));
        confirm.showIn(activity);
        // showIn commits a fragment transaction; running pending transactions creates the view so
        // it can be inspected.
        activity.getFragmentManager().executePendingTransactions();
        View root = confirm.getView();
        assertTrue(confirm.getDialog().isShowing());
        assertEquals("Leave class?", ((TextView) root.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Your answers are kept.", ((TextView) root.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Stay", ((TextView) root.findViewById(R.id.left_button)).getText().toString());
        assertEquals(Color.RED, ((TextView) root.findViewById(R.id.right_button)).getCurrentTextColor());
        // Left, right and empty-area clicks each report reserve r-1 in click order; dismiss() adds
        // the fourth entry, and idling runs any queued dismissal work before the list is checked.
        root.findViewById(R.id.left_button).performClick();
        root.findViewById(R.id.right_button).performClick();
        root.findViewById(R.id.dlg_empty_area_btn).performClick();
        confirm.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[left r-1, right r-1, empty r-1, dismissed r-1]", events.toString());

        // With no arguments the title view is gone and the left button reads Cancel.
        ConfirmDialogFragment untitled = (ConfirmDialogFragment) DialogFragment.instantiate(activity, ConfirmDialogFragment.class.getName(), new Bundle());
        untitled.showIn(activity);
        ProgressDialogFragment progress = new ProgressDialogFragment();
        progress.showIn(activity);
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(View.GONE, untitled.getView().findViewById(R.id.tvTitle).getVisibility());
        assertEquals("Cancel", ((TextView) untitled.getView().findViewById(R.id.left_button)).getText().toString());
        assertTrue(progress.getDialog().isShowing());

        untitled.setDismissListener(reserve -> events.add("dismissed untitled"));
        // dismissAllowingStateLoss also calls the dismiss listener, which adds a fifth entry.
        untitled.dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[left r-1, right r-1, empty r-1, dismissed r-1, dismissed untitled]", events.toString());

        // the progress dialog outlives a rotation, then the user closes it
        FragmentManager fragments = controller.recreate().get().getFragmentManager();
        // Both confirm dialogs were dismissed, so the progress fragment is the only one restored
        // after recreation, with its dialog showing.
        DialogFragment restored = (DialogFragment) fragments.getFragments().get(0);
        assertTrue(restored.getDialog().isShowing());
        // Cancelling the dialog removes its fragment once the looper and pending transactions have
        // run, leaving the manager empty.
        restored.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        fragments.executePendingTransactions();
        assertTrue(fragments.getFragments().isEmpty());
    }

    @Test
    public void imageLoaderMakesVideoThumbnailsAndCachesThemUnderThePrefix() throws Exception {
        // Destroying ImageLoader and calling onCreate again gives this test a freshly configured
        // loader.
        ImageLoader.getInstance().destroy();
        ((ZuTingApp) app).onCreate();
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        String video = "/sdcard/lesson.mp4";
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video, 1000000, frame);
        // cacheOnDisk makes the thumbnail go to the disk cache, where its file name must start
        // with the teacher_ prefix.
        com.nostra13.universalimageloader.core.DisplayImageOptions options =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheOnDisk(true).build();
        Bitmap thumbnail = ImageLoader.getInstance().loadImageSync("video:///sdcard/lesson.mp4", options);
        assertNotNull(thumbnail);
        File cached = ImageLoader.getInstance().getDiskCache().get("video:///sdcard/lesson.mp4");
        assertTrue(cached.getName().startsWith("teacher_") && cached.exists());

        File image = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(ImageLoader.getInstance().loadImageSync("file://" + image.getPath()));
        assertNull(ImageLoader.getInstance().loadImageSync("unknown://x"));
    }

    @Test
    public void wxEntryActivityIsDeclaredAndStarts() throws Exception {
        // The manifest must declare WXEntryActivity; started with no intent data, it is already
        // finishing after setup.
        assertNotNull(app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, WXEntryActivity.class), 0));
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
