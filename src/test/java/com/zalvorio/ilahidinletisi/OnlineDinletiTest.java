/*
 * Drives the OnlineDinleti screen under Robolectric and checks its list, playback buttons, seek
 * bar, download dialog, toasts and ad row. Each test calls launch(), which starts the screen
 * through start() from the launcher intent and fills the activity, player and list fields that
 * every helper reads, so launch() must come first. noNetwork() only affects checks made after it.
 * Called before launch() it changes the startup toasts; called after, only the later download sees
 * no network. setUp gives every media source the same length, and the timing numbers in the seek
 * and track-end tests are derived from it.
 */
package com.zalvorio.ilahidinletisi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OnlineDinletiTest {

	/**
	 * Compared exactly, so it must match the activity's warning character for character.
	 */
	private static final String NO_NETWORK = "İnternete bağlı değilsiniz.";

	private ActivityController<OnlineDinleti> controller;
	private OnlineDinleti activity;
	private MediaPlayer player;
	private ListView list;

	@Before
	public void setUp() {
		// Each source reports a 180000 ms duration and 0 ms preparation delay. So 1% of the track
		// is 1800 ms, 45 s is 25%, and 181 s runs past the end.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	/** Starts the screen from the manifest's launcher entry, as Android does. */
	static ActivityController<OnlineDinleti> start() {
		// The launch intent comes from the manifest's launcher entry, so the test fails if
		// OnlineDinleti stops being the launcher activity. setup() then runs the screen through
		// create, start and resume. The method is static so Launch can reuse it.
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(OnlineDinleti.class, launch).setup();
	}

	private void launch() {
		controller = start();
		activity = controller.get();
		// Reads the private field mediaPlayer by name, so renaming it breaks these tests at run
		// time, not at compile time.
		player = ReflectionHelpers.getField(activity, "mediaPlayer");
		list = activity.findViewById(R.id.parcalist);
	}

	private void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes NetControl.isNetworkAvailable return false through its null
		// check.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private int icon() {
		// Compares the resource the play/pause image was built from, so tests can tell
		// ic_media_play from ic_media_pause.
		return shadowOf(activity.buttonPlayPause.getDrawable()).getCreatedFromResId();
	}

	private void assertPlaying(int row) {
		// Preparation finishes on the main looper, so it is idled first; otherwise isPlaying would
		// still be false. The row index selects both the expected URL in linkler and the expected
		// title in descriptions.
		ShadowLooper.idleMainLooper();
		assertEquals(DataSource.toDataSource(OnlineDinleti.linkler[row]),
				shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertTrue(activity.buttonPlayPause.isEnabled());
		assertEquals(android.R.drawable.ic_media_pause, icon());
		assertEquals(OnlineDinleti.descriptions[row], activity.selectedFile.getText().toString());
	}

	private AlertDialog longPress(int row) {
		// Calls the long-click listener directly with a null view and the row as both position and
		// id. The latest dialog is then the one that listener opened.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String toastText(int i) {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// Reads the shadow toast's private text field; index 0 is the first toast shown since the
		// test began.
		return ReflectionHelpers.getField(shadowOf(toasts.get(i)), "text");
	}

	@Test
	public void opensWithTheTitlesAndTheAd() {
		launch();
		// 35 rows, and row i's text equals descriptions[i] because RowItem.toString returns the
		// title the adapter displays.
		assertEquals(35, list.getAdapter().getCount());
		for (int i = 0; i < 35; i++) {
			assertEquals(OnlineDinleti.descriptions[i], list.getAdapter().getItem(i).toString());
		}
		assertEquals(OnlineDinleti.descriptions[1],
				((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// Before anything plays, the title shows row 0 and the previous button is off, because
		// there is no row before 0.
		assertEquals(OnlineDinleti.descriptions[0], activity.selectedFile.getText().toString());
		assertFalse(activity.buttonGeri.isEnabled());
		LinearLayout reklam = activity.findViewById(R.id.onlinedinleti_reklam);
		assertTrue(reklam.getChildAt(0) instanceof AdView);
		// The AdView child is an empty FrameLayout, so the ad container lays out with zero height.
		assertEquals(0, reklam.getHeight());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void opensWithoutNetworkAfterAWarning() {
		noNetwork();
		launch();
		// One toast more than a normal launch, and the warning is the first shown.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(NO_NETWORK, toastText(0));
		assertEquals(35, list.getAdapter().getCount());
	}

	@Test
	public void playPausesAndResumes() {
		launch();
		activity.buttonPlayPause.performClick();
		// The click returns while the stream is still preparing; assertPlaying then idles the
		// looper until playback starts.
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
		assertPlaying(0);
		activity.buttonPlayPause.performClick();
		assertFalse(player.isPlaying());
		assertEquals(android.R.drawable.ic_media_play, icon());
		activity.buttonPlayPause.performClick();
		assertPlaying(0);
	}

	@Test
	public void tappingARowPlaysItAndSetsTheButtons() {
		launch();
		shadowOf(list).performItemClick(5);
		// The stream is prepared in the background: the tap returns at once, play waits for it.
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
		assertFalse(activity.buttonPlayPause.isEnabled());
		assertPlaying(5);
		assertTrue(activity.buttonGeri.isEnabled());
		assertTrue(activity.buttonIleri.isEnabled());
		// Row 34 is the last of the 35, so next is disabled; row 0 then disables previous and
		// re-enables next.
		shadowOf(list).performItemClick(34);
		assertPlaying(34);
		assertFalse(activity.buttonIleri.isEnabled());
		shadowOf(list).performItemClick(0);
		assertFalse(activity.buttonGeri.isEnabled());
		assertTrue(activity.buttonIleri.isEnabled());
	}

	@Test
	public void nextAndPreviousPlayTheNeighbouringRow() {
		launch();
		shadowOf(list).performItemClick(33);
		activity.buttonIleri.performClick();
		assertPlaying(34);
		assertFalse(activity.buttonIleri.isEnabled());
		// A second next at the last row must leave row 34 playing rather than move past the end of
		// linkler.
		activity.buttonIleri.performClick();
		assertPlaying(34);
		shadowOf(list).performItemClick(1);
		activity.buttonGeri.performClick();
		assertPlaying(0);
		assertFalse(activity.buttonGeri.isEnabled());
		activity.buttonGeri.performClick();
		assertPlaying(0);
	}

	@Test
	public void seekBarFollowsSeeksAndBuffers() {
		launch();
		SeekBar bar = activity.findViewById(R.id.seekbar);
		// A touch-down at (0, 0) is enough to make the activity seek to the bar's current
		// progress.
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		bar.setProgress(40);
		bar.dispatchTouchEvent(touch);
		// With no track chosen, touching the bar must not move the player.
		assertEquals(0, player.getCurrentPosition());

		shadowOf(list).performItemClick(2);
		// Progress is set by work the activity runs on the main looper, so the clock is advanced:
		// 45 s of 180 s gives 25.
		ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
		assertEquals(25, bar.getProgress());
		bar.setProgress(40);
		bar.dispatchTouchEvent(touch);
		ShadowLooper.idleMainLooper();
		// Progress 40 maps to 40 × 1800 ms = 72000 ms, 1800 ms being 1% of the 180000 ms length.
		assertEquals(1800 * 40, player.getCurrentPosition());
		// The listener is called directly, and the buffered percentage goes straight into the
		// secondary progress.
		activity.onBufferingUpdate(player, 60);
		assertEquals(60, bar.getSecondaryProgress());
	}

	@Test
	public void trackEndShowsThePlayIcon() {
		launch();
		shadowOf(list).performItemClick(1);
		// Idling 181 s passes the 180 s end, so completion fires and the icon returns to play.
		ShadowLooper.idleMainLooper(181, TimeUnit.SECONDS);
		assertFalse(player.isPlaying());
		assertEquals(android.R.drawable.ic_media_play, icon());
	}

	@Test
	public void downloadEnqueuesTheRowAndShowsTheFinishedFile() {
		launch();
		// Item 0 of the long-press dialog is the download entry; item 1 opens the downloads view.
		shadowOf(longPress(3)).clickOnItem(0);
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		// enqueue holds the id DownloadManager returned, and the completion broadcast is matched
		// against it.
		long id = ReflectionHelpers.getField(activity, "enqueue");
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		assertEquals(Uri.parse(OnlineDinleti.linkler[3]), shadowOf(request).getUri());
		assertEquals(OnlineDinleti.descriptions[3] + " dinletisi indiriliyor.",
				ShadowToast.getTextOfLatestToast());

		// Robolectric's download service writes no file (and its image decoder fails on a real
		// one at SDK 35): imageView1 is given the URI and logs that it can't show it.
		File file = new File(System.getProperty("java.io.tmpdir"), "ilahi.ogg");
		// A destination and a successful status are set so the completion handler finds a finished
		// file for this id.
		request.setDestinationUri(Uri.fromFile(file));
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowLog.getLogsForTag("ImageView").stream()
				.anyMatch(log -> log.msg.endsWith(Uri.fromFile(file).toString())));

		// One completion receiver however many downloads, and none once the screen is gone.
		shadowOf(longPress(4)).clickOnItem(0);
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The second download must not register a second completion receiver, and destroy must
		// unregister the one there is.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
		controller.destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
	}

	@Test
	public void downloadWithoutNetworkEnqueuesNothing() {
		launch();
		// Called after launch, so startup runs normally and only the download sees no network.
		noNetwork();
		shadowOf(longPress(3)).clickOnItem(0);
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(0, shadowOf(dm).getRequestCount());
		assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dialogAndButtonOpenTheDownloads() {
		launch();
		shadowOf(longPress(0)).clickOnItem(1);
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS,
				shadowOf(activity).getNextStartedActivity().getAction());
		activity.goster_btn.performClick();
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS,
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void backPausesAndCloses() {
		launch();
		shadowOf(list).performItemClick(4);
		assertPlaying(4);
		// Back pauses playback, shows the play icon and finishes the screen; destroy then releases
		// the player into END.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		assertFalse(player.isPlaying());
		assertEquals(android.R.drawable.ic_media_play, icon());
		assertTrue(activity.isFinishing());
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// Nothing queued runs on the released player.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}
}
