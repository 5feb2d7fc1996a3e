/*
 * Streams a fixed list of audio tracks from the network, where descriptions and linkler are
 * equal-length parallel arrays of titles and URLs and global_pos indexes both. Picking a row, or
 * stepping with the back and forward buttons, goes through onItemClick, which resets the one
 * shared MediaPlayer, loads the URL and prepares it in the background; onPrepared then starts
 * playback through cal. While a track plays, a Handler re-runs the seek bar updater every second,
 * and touches on the bar seek the player. A long press on a row offers a DownloadManager download
 * of that URL or the system downloads screen, and a banner ad is loaded into the layout.
 */
package com.zalvorio.ilahidinletisi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the listener for its buttons, seek bar, list and player, so every
 * callback reads and writes the same fields.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OnlineDinleti extends Activity implements OnClickListener,
		OnTouchListener, OnCompletionListener,
		OnBufferingUpdateListener, OnItemClickListener, OnPreparedListener {

	public ImageButton buttonPlayPause;
	public ImageButton buttonGeri;
	public ImageButton buttonIleri;
	public ImageButton goster_btn;

	private SeekBar seekBarProgress;
	/**
	 * Shows the title of the track at global_pos.
	 */
	TextView selectedFile;

	private MediaPlayer mediaPlayer;
	/**
	 * Read from the player each time playback starts, and used as the divisor for the seek bar
	 * percentage and the multiplier when seeking; it stays 0 until the first start.
	 */
	private int mediaFileLengthInMilliseconds;
	CustomListViewAdapter adapter;
	List<RowItem> rowItems;

	ListView listView;
	/**
	 * Created on the main thread, so the progress runnables posted to it run there too.
	 */
	private final Handler handler = new Handler();

	private AdView adView;
	/** Id of the most recent download. */
	private long enqueue;
	private DownloadManager dm;
	/** The download completion receiver, registered by the first download. */
	private BroadcastReceiver receiver;
	/**
	 * Current index into both descriptions and linkler; it must stay between 0 and linkler.length
	 * - 1.
	 */
	int global_pos = 0;
	/**
	 * Entry i is the title for linkler[i]; onItemClick reads both arrays with the same position,
	 * so adding a track means adding to both at the same index.
	 */
	public static final String[] descriptions =

	{ "Amenna İlahisi - Mustafa Cihat",
			"Ya Nebi Selam Aleyke İlahisi-Maher Zain",
			"Burdah İlahisi - Mesut Kurdis", "Kırmızı Güller İlahisi - Abdurahman Önül",
			"Hasbi Rabbi İlahisi - Sami Yusuf", "Yıldızlarıda Alyanına İlahisi - Taha",
			"Zalim Nefsim İlahisi - Sedat Uçan",  "Derdime Dermana Geldim İlahisi",
			"Islandı Seccadem İlahisi", "Ağlama Karanfil İlahisi - Eşref Ziya",
			"La İlahe İla Allah İlahisi - Mishary Rashid",
			"Seni Görmeyen Gözü Neyleyim İlahisi",
			"AbdülKadir Geylani (Hz.) İlahisi", "Çok Pişmanım İlahisi - Abdurahman Önül",
			"Uçun Kuşlar İlahisi - Abdurahman Önül", "Medine Gülü İlahisi - A. Önül",
			"Dilim Tutulur İlahisi - Celaleddin Ada","Tevbe Allahım Tevbe İlahisi ", "40 Yaşındasın İlahisi -Dursun Ali E.",
			"Hasret Gülleri İlahisi -Eşref Ziya", "Yak Sultanım Yak İlahisi -Hasan Dursun","Sübhan Allah İlahisi (Türkçe) - M.Kurdis", "Selam Sana İlahisi (Türkçe) - Maher Zain", "Seni Andım Dün Gece İlahisi ",
			"Gülmeyenler Bahçesinde  İlahisi - M. Cihat", "Emri Olur İlahisi -Mustafa Cihat",
			"The Creator İlahisi - Sami Yusuf", "Allahu Allah İlahisi - Sami Yusuf", "Açtım Ellerimi Semaya İlahisi - Sedat Uçan",
			"Ağlaya Ağlaya İlahisi - Sedat Uçan", "Sultanım Gül İlahisi - Abdurahman Önül",
			"As Salam Alayka  Ya İlahisi - Maher Zain", "Tane Tane İlahisi - Hasan Dursun",
			"Sultanım Günahkarım Neyleyim", "571'de Bir Güneş Doğdu" };

	/**
	 * Its length also sets the last valid index that disables the forward button.
	 */
	public static final String[] linkler =

	{
			"http://media.example/apps/Ilahifon/MustafaCihatAmenna.ogg",
			"http://media.example/apps/Ilahifon/YaNabiSalamAlayka.ogg",
			"http://media.example/apps/Ilahifon/Burdah.ogg",
			"http://media.example/apps/Ilahifon/KirmiziGuller.ogg",
			"http://media.example/apps/Ilahifon/HasbiRabbi.ogg",
			"http://media.example/apps/Ilahifon/YildizlaridaAlYanina.ogg",
			"http://media.example/apps/Ilahifon/ZalimNefsim.ogg",
			"http://media.example/apps/Ilahifon/DerdimeDermanaGeldim.ogg",
			"http://media.example/apps/Ilahifon/ISLANDISECCADEM.ogg",
			"http://media.example/apps/Ilahifon/aglamakaranfil.ogg",
			"http://media.example/apps/Ilahifon/ilahilailaheillallah.ogg",
			"http://media.example/apps/Ilahifon/SeniGormeyenGozuNeyleyim.ogg",
			"http://media.example/apps/Ilahifon/AbdulkadirGeylani-ilahi.ogg",
			"http://media.example/apps/Ilahifon/CokPismanim.ogg",
			"http://media.example/apps/Ilahifon/UcunKuslar.ogg",
			"http://media.example/apps/Ilahifon/MedineGulu.ogg",
			"http://media.example/apps/Ilahifon/DilimTutulur.ogg",
			"http://media.example/apps/Ilahifon/Tevbe.ogg",
			"http://media.example/apps/Ilahifon/40Yasindasin.ogg",
			"http://media.example/apps/Ilahifon/hasretgulleri.ogg",
			"http://media.example/apps/Ilahifon/YAKSULTANIMYAK.ogg",
			"http://media.example/apps/Ilahifon/SubhanaAllah.ogg",
			"http://media.example/apps/Ilahifon/SelamSana.ogg",
			"http://media.example/apps/Ilahifon/SENIANDIMDUNGECE.ogg",
			"http://media.example/apps/Ilahifon/mustafacihatgulmeyenlerbahcesi.ogg",
			"http://media.example/apps/Ilahifon/CihadEmriolur.ogg",
			"http://media.example/apps/Ilahifon/TheCreator.ogg",
			"http://media.example/apps/Ilahifon/ALLAHUALLAH.ogg",
			"http://media.example/apps/Ilahifon/ACTIMELLERIMISEMAYA.ogg",
			"http://media.example/apps/Ilahifon/AglayaAglaya.ogg",
			"http://media.example/apps/Ilahifon/SultaniminGulu.ogg",
			"http://media.example/apps/Ilahifon/AssalamuAlayka.ogg",
			"http://media.example/apps/Ilahifon/TANETANE.ogg",
			"http://media.example/apps/Ilahifon/SultanimGunahkarimNeyleyim.ogg",
			"http://media.example/apps/Ilahifon/571debirgunesdogdu.ogg"

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.onlinedinleti);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		// Only warns; the screen is still built and later playback attempts still go ahead.
		if (!NetControl.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), "İnternete bağlı değilsiniz.",
					Toast.LENGTH_LONG).show();
		}
		// Must run before the lines below, which use selectedFile, buttonGeri and the other views
		// it assigns.
		initView();
		Toast.makeText(getApplicationContext(),
				"İlahi sesleri internet hızına bağlı olarak yüklenmektedir." ,Toast.LENGTH_LONG)
				.show();
		Toast.makeText(getApplicationContext(),
				 "İndirmek istediğiniz ilahinin üzerine uzunca basınız.",
				Toast.LENGTH_LONG).show();
		// Setting the selected file
		selectedFile.setText(descriptions[0]);
		goster_btn = (ImageButton) findViewById(R.id.goster_btn);
		// One RowItem per title in array order, so a list position is directly an index into both
		// arrays.
		rowItems = new ArrayList<RowItem>();
		int i = 0;
		for (i = 0; i < descriptions.length; i++) {
			RowItem item = new RowItem(descriptions[i]);
			rowItems.add(item);
		}
		listView = (ListView) findViewById(R.id.parcalist);
		adapter = new CustomListViewAdapter(this, R.layout.listcust, rowItems);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		// The screen starts at index 0, where there is no earlier track.
		buttonGeri.setEnabled(false);

		// Returning true consumes the long press, so the same touch does not also fire onItemClick
		// and start streaming.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent,
									View v, final int pos, long id) {
								final CharSequence[] items = { "İndir",
										"İndirilenler" };
								AlertDialog.Builder builder = new AlertDialog.Builder(
										OnlineDinleti.this);

								builder.setItems(
										items,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int item) {
												// Item 0 is "İndir" and item 1 is "İndirilenler", by
												// their order in the items array.
												if (item == 0) {

													if (NetControl
															.isNetworkAvailable(OnlineDinleti.this)) {

													// The receiver is registered before dm is assigned,
													// which works because its callbacks arrive later on
													// the main thread, after this handler has finished.
													dosyaindir();
													dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
													// pos is the long-pressed row, so the downloaded
													// file is that row's URL, not necessarily the track
													// that is playing.
													DownloadManager.Request request = new DownloadManager.Request(
															Uri.parse(linkler[pos]));
													enqueue = dm
															.enqueue(request);

													Toast.makeText(
															getApplicationContext(),
															descriptions[pos]
																	+ " dinletisi indiriliyor.",
															Toast.LENGTH_SHORT)
															.show();
													}
													else{
														Toast.makeText(getApplicationContext(), "İnternete bağlı değilsiniz.",
																Toast.LENGTH_LONG).show();
													}

												} else if (item == 1) {

													Intent i = new Intent();
													i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
													startActivity(i);

												}
											}
										});

								AlertDialog alert = builder.create();
								alert.show();
								return true;
							}
						});

		goster_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent i = new Intent();
				i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
				startActivity(i);

			}
		});

		// The banner is created in code and placed into the container view, with the emulator and
		// one listed device registered for test ads.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		LinearLayout layout = (LinearLayout) findViewById(R.id.onlinedinleti_reklam);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
				.build();
		adView.loadAd(adRequest);

	}

	@Override
	public void onResume() {
		super.onResume();
		// adView is assigned in onCreate, so these checks only matter if onCreate did not reach
		// that point.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Drops pending progress runnables so none runs against the released player.
		handler.removeCallbacksAndMessages(null);
		// After release the player must not be used again; this activity does not recreate it.
		mediaPlayer.release();
		super.onDestroy();
	}

	protected void dosyaindir() {
		// Registers at most once; the same receiver then handles completion of every later
		// download.
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Every finished download sends this broadcast with its id, and that row is looked up.
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					// Falls back to 0 when the extra is absent; the query below then finds the
					// matching row, if any.
					long id = intent.getLongExtra(
							DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(id);
					Cursor c = dm.query(query);
					// False when the download has no row, for example after it was removed from
					// the list, and nothing is shown.
					if (c.moveToFirst()) {
						int columnIndex = c
								.getColumnIndex(DownloadManager.COLUMN_STATUS);
						if (DownloadManager.STATUS_SUCCESSFUL == c
								.getInt(columnIndex)) {

							// On success, the downloaded file's local URI is handed to the
							// imageView1 view.
							ImageView view = (ImageView) findViewById(R.id.imageView1);
							String uriString = c
									.getString(c
											.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							view.setImageURI(Uri.parse(uriString));

						}
					}
					// Closed whether or not a row was found.
					c.close();

				}
			}
		};
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

	}

	private void initView() {
		buttonPlayPause = (ImageButton) findViewById(R.id.play);
		buttonPlayPause.setOnClickListener(this);

		buttonIleri = (ImageButton) findViewById(R.id.ileribtn);
		buttonIleri.setOnClickListener(this);

		buttonGeri = (ImageButton) findViewById(R.id.geribtn);
		buttonGeri.setOnClickListener(this);
		selectedFile = (TextView) findViewById(R.id.selectedfile);

		seekBarProgress = (SeekBar) findViewById(R.id.seekbar);
		seekBarProgress.setMax(99); // It means 100% .0-99
		seekBarProgress.setOnTouchListener(this);

		// Created with no data source, which is why the first play press can call setDataSource
		// without a reset.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);

	}

	/**
	 * Method which updates the SeekBar primary progress by current song
	 * playing position
	 */
	private void primarySeekBarProgressUpdater() {
		// Progress is a percentage of the track, for example 30000 ms played of 120000 ms gives
		// 0.25 * 100 = 25; at the very end it reaches 100, which the bar limits to its maximum of
		// 99.
		seekBarProgress
				.setProgress((int) (((float) mediaPlayer
						.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This
																						// math
																						// construction
																						// give
																						// a
																						// percentage
																						// of
																						// "was
																						// playing"/"song
																						// length"
		if (mediaPlayer.isPlaying()) {
			// Reschedules itself only while the player is playing, so pausing or reaching the end
			// stops the once-a-second loop, and each start begins a new one.
			Runnable notification = new Runnable() {
				public void run() {

					primarySeekBarProgressUpdater();
				}
			};
			handler.postDelayed(notification, 1000);
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.play) {

			// We prepair a source of data to be stored in player

			try {

				// On the first press the player is idle, so this loads the current track and
				// prepares it in the background; onPrepared then starts it. On later presses it
				// already holds a source, so setDataSource throws and is caught, and the press only
				// toggles between pause and play.
				mediaPlayer.setDataSource(linkler[global_pos]);

				// Try to initialize the media player
				buttonPlayPause.setEnabled(false);
				// Returns before the toggle below; starting happens later in onPrepared through
				// cal.
				mediaPlayer.prepareAsync();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached only when setDataSource threw, meaning a track is already loaded.
			if (mediaPlayer.isPlaying()) {

				mediaPlayer.pause();
				buttonPlayPause.setImageResource(android.R.drawable.ic_media_play);

			} else {

				seekBarProgress.setProgress(0);
				mediaFileLengthInMilliseconds = mediaPlayer.getDuration();

				mediaPlayer.start();
				buttonPlayPause.setImageResource(android.R.drawable.ic_media_pause);

			}

			// After a pause this sets the bar once and, since nothing is playing, schedules no
			// further update.
			primarySeekBarProgressUpdater();
		}

		if (v.getId() == R.id.geribtn) {

			// At the first track the back button does nothing.
			if (global_pos == 0) {
				return;
			}

			else {

				global_pos--;
				buttonGeri.setEnabled(true);
				buttonIleri.setEnabled(true);

				// onItemClick resets the player and loads the new index; onPrepared starts it.
				onItemClick(null, null, global_pos, 0);

			}
			// After stepping back to index 0 there is no earlier track to go to.
			if (global_pos == 0) {
				buttonGeri.setEnabled(false);
			}
		}

		if (v.getId() == R.id.ileribtn) {
			// At the last track the forward press does nothing.
			if (global_pos == linkler.length - 1) {

			}

			else {

				global_pos++;
				buttonIleri.setEnabled(true);
				buttonGeri.setEnabled(true);
				onItemClick(null, null, global_pos, 0);

			}

			// For example, with 35 tracks, stepping to index 34 disables forward.
			if (global_pos == linkler.length - 1) {
				buttonIleri.setEnabled(false);
			}

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.seekbar) {
			/**
			 * Seekbar onTouch event handler. Method which seeks MediaPlayer to
			 * seekBar primary progress position
			 **/
			if (mediaPlayer.isPlaying()) {
				SeekBar sb = (SeekBar) v;
				// Converts the bar's 0 to 99 progress into milliseconds, for example 120000 / 100
				// = 1200, times 25 gives 30000 ms.
				int playPositionInMilliseconds = (mediaFileLengthInMilliseconds / 100)
						* sb.getProgress();
				mediaPlayer.seekTo(playPositionInMilliseconds);
			}
		}
		// Returning false lets the SeekBar handle the touch itself, so its thumb still moves.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		/**
		 * MediaPlayer onCompletion event handler. Method which calls then song
		 * playing is complete*
		 * */
		buttonPlayPause.setImageResource(android.R.drawable.ic_media_play);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		/**
		 * Method which updates the SeekBar secondary progress by current song
		 * loading from URL position*
		 * */
		seekBarProgress.setSecondaryProgress(percent);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Also called by the back and forward buttons with null parent and view, which this method
		// never reads.
		global_pos = position;

		// Button states follow position, for example position 0 disables back and enables forward,
		// and position linkler.length - 1 does the reverse.
		if (global_pos != 0) {
			buttonGeri.setEnabled(true);
		}

		if (global_pos != linkler.length - 1) {
			buttonIleri.setEnabled(true);
		}

		if (global_pos == 0) {
			buttonGeri.setEnabled(false);
		}

		if (global_pos == linkler.length - 1) {
			buttonIleri.setEnabled(false);
		}

		// Any exception from this block is dropped; if reset or setDataSource throws, the play
		// button keeps its earlier enabled state and no preparation starts.
		try {
			// Returns the player to its idle state, which setDataSource requires when a track was
			// already loaded.
			mediaPlayer.reset();
			buttonPlayPause
					.setImageResource(android.R.drawable.ic_media_play);
			selectedFile.setText(descriptions[position]);
			mediaPlayer.setDataSource(linkler[global_pos]);
			// The stream is prepared in the background; play stays disabled until onPrepared
			// starts it through cal().
			buttonPlayPause.setEnabled(false);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {

		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Re-enables the play button that onClick or onItemClick disabled before prepareAsync.
		buttonPlayPause.setEnabled(true);
		cal();
	}

	/**
	 * Toggles playback. Called from onPrepared, the player is not playing, so this starts the
	 * track from position 0 and shows the pause icon.
	 */
	protected void cal() {
		if (!mediaPlayer.isPlaying()) {
			seekBarProgress.setProgress(0);
			// Duration is only known once the player is prepared, so it is read here, just before
			// start.
			mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
			mediaPlayer.start();
			buttonPlayPause.setImageResource(android.R.drawable.ic_media_pause);
		} else {
			mediaPlayer.pause();
			buttonPlayPause.setImageResource(android.R.drawable.ic_media_play);
		}
		// Starts the once-a-second progress loop when playback has just begun.
		primarySeekBarProgressUpdater();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true marks the key as handled, so the system does not also process it.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mediaPlayer.isPlaying()) {

				mediaPlayer.pause();
				buttonPlayPause
						.setImageResource(android.R.drawable.ic_media_play);

			}
			// Closes the screen; onDestroy then releases the player and unregisters the receiver.
			finish();
		}

		else {
			// Keys other than back get the default Activity handling and its return value.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
