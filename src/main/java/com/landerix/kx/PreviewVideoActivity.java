/*
 * Previews the pictures as a video built by the native slide editor. onCreate reads the pictures
 * and the stored seconds-per-picture option, wires the tabs, the filter and MV lists, the edit
 * panel and the options popup, then builds the media group. Each change to the filter, MV, edit
 * values, trim or seconds goes through reload, which stops and releases playback and then
 * rebuilds. Saving runs on a background task while the main handler polls its progress; committing
 * and committed keep repeated next clicks from saving again, and once the video is saved, next
 * returns its file Uri.
 */
package com.landerix.kx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landerix.kx.model.MvItem;
import com.landerix.kx.ui.HorizontalListView;
import com.rd.util.AppEnv;
import com.rd.util.DialogHelper;
import com.rd.util.LogUtil;
import com.rd.util.TaskRunner;
import com.rd.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频预览和编辑：图片做成的视频，可选滤镜、MV、调节、每张时长、标题和剪辑，由原生引擎保存。
 * Started with the pictures' file paths (a String ArrayList) in EXTRA_PICTURES; "下一步" saves
 * and returns RESULT_OK with the saved video's file Uri as data.
 */
public class PreviewVideoActivity extends Activity {
	public static final String EXTRA_PICTURES = "pictures";

	CheckedTextView bottomListTab;
	CheckedTextView mvTab;
	CheckedTextView editTab;
	CheckedTextView optionOne;
	CheckedTextView optionTwo;
	CheckedTextView optionThree;
	CheckedTextView optionFour;
	EditPanel editPanel;
	HorizontalListView filterListView;
	int filterIndex;
	/**
	 * Checked rows of the filter and MV lists; mvIndex starts at 0, the "无" row.
	 */
	int mvIndex;
	MediaEditor mediaEditor;
	/**
	 * Starts true, and onPause copies playing into it before pausing.
	 */
	boolean autoPlay = true;
	/**
	 * True from the start of a save until onSaved runs.
	 */
	boolean committing;
	/**
	 * Set when a save starts; cleared by a failed save or by any rebuild through applyMv, so the
	 * next click saves again.
	 */
	boolean committed;
	boolean playing;
	TextView titleView;
	/**
	 * Set by next, so a save that succeeds goes straight on to returning the video.
	 */
	private boolean goNext;
	/**
	 * Seconds each picture shows, stored in the "preview" preferences under "option" with 2 as the
	 * default.
	 */
	private int option;
	private PopupWindow popup;
	File video;
	private ProgressDialog progressDialog;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_video);
		ArrayList<String> pictures = getIntent().getStringArrayListExtra(EXTRA_PICTURES);
		option = getSharedPreferences("preview", MODE_PRIVATE).getInt("option", 2);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The screen size is the playback size. The pictures list must not be empty, because build
		// and the still image below both read index 0.
		mediaEditor = new MediaEditor(pictures, option, metrics.widthPixels, metrics.heightPixels);

		bottomListTab = (CheckedTextView) findViewById(R.id.preview_tab_filter);
		bottomListTab.setOnClickListener(new PreviewVideoBottomTabClickListener(this));
		mvTab = (CheckedTextView) findViewById(R.id.preview_tab_mv);
		mvTab.setOnClickListener(new PreviewVideoMvTabClickListener(this));
		editTab = (CheckedTextView) findViewById(R.id.preview_tab_edit);
		editTab.setOnClickListener(new PreviewVideoFilterTabClickListener(this));
		editPanel = new EditPanel(this);

		filterListView = (HorizontalListView) findViewById(R.id.priview_bottom_layout_listView);
		filterListView.setAdapter(new ArrayAdapter<String>(this, R.layout.preview_item,
				getResources().getStringArray(R.array.preview_filters)));
		filterListView.setOnCheckListener(new PreviewVideoFilterListListener(this));
		List<MvItem> mvs = new ArrayList<MvItem>();
		for (String name : getResources().getStringArray(R.array.preview_mvs)) {
			mvs.add(new MvItem(name, AppEnv.getFilePath(name, "mp4")));
		}
		MvListAdapter mvAdapter = new MvListAdapter(this, mvs, new PreviewVideoMvSelectListener(this));
		HorizontalListView mvListView = (HorizontalListView) findViewById(R.id.priview_mv_layout_listView);
		mvListView.setAdapter(mvAdapter);
		mvListView.setOnCheckListener(mvAdapter);
		mvListView.setCheckedIndex(mvIndex);

		PreviewVideoViewClickListener viewClickListener = new PreviewVideoViewClickListener(this);
		titleView = (TextView) findViewById(R.id.preview_title);
		titleView.setOnClickListener(viewClickListener);
		ImageView preview = (ImageView) findViewById(R.id.preview_view);
		try {
			// Decodes the first picture as the preview image; a read failure is only printed.
			FileInputStream in = new FileInputStream(pictures.get(0));
			preview.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		preview.setOnClickListener(viewClickListener);
		findViewById(R.id.preview_back).setOnClickListener(new PreviewVideoBackClickListener(this));
		findViewById(R.id.preview_edit).setOnClickListener(new PreviewVideoEditClickListener(this));
		findViewById(R.id.preview_trim).setOnClickListener(new PreviewVideoTrimClickListener(this));
		findViewById(R.id.preview_next).setOnClickListener(new PreviewVideoNextClickListener(this));
		findViewById(R.id.preview_commit).setOnClickListener(new PreviewVideoCommitClickListener(this));

		View options = getLayoutInflater().inflate(R.layout.preview_options, null);
		optionOne = (CheckedTextView) options.findViewById(R.id.preview_option_one);
		optionOne.setOnClickListener(new PreviewVideoOptionOneClickListener(this));
		optionTwo = (CheckedTextView) options.findViewById(R.id.preview_option_two);
		optionTwo.setOnClickListener(new PreviewVideoOptionTwoClickListener(this));
		optionThree = (CheckedTextView) options.findViewById(R.id.preview_option_three);
		optionThree.setOnClickListener(new PreviewVideoOptionThreeClickListener(this));
		optionFour = (CheckedTextView) options.findViewById(R.id.preview_option_four);
		optionFour.setOnClickListener(new PreviewVideoOptionFourClickListener(this));
		options.findViewById(R.id.preview_options_done).setOnClickListener(new PreviewVideoToggleClickListener(this));
		popup = new PopupWindow(options, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popup.setOnDismissListener(new PreviewVideoDismissListener(this));
		// Checks the stored option before the first build, which uses the same seconds value.
		refreshOptions();
		mediaEditor.build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted rather than run inline, so it runs after onResume returns.
		handler.post(new PreviewVideoRefreshRunnable(this));
	}

	@Override
	protected void onPause() {
		// Must be read before pausePreview, which clears playing.
		autoPlay = playing;
		pausePreview();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops pending reloads and progress polls before the save is stopped and playback is
		// released.
		handler.removeCallbacksAndMessages(null);
		mediaEditor.stop();
		stopPreview();
		resetPreview();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			// A result for request code 5 carries an MV Uri; its last path segment becomes the MV
			// name, and the MV is applied at the current mvIndex.
			new PreviewVideoMvSelectListener(this).onMvSelected(mvIndex, new MvItem(uri.getLastPathSegment(), uri.toString()));
		}
	}

	void refreshFilterList() {
		filterListView.setCheckedIndex(filterIndex);
	}

	void selectFilter(int position) {
		filterIndex = position;
		// The index is copied into every MediaObject's filter on the next build.
		mediaEditor.filter = position;
		reload();
	}

	void logEvent(String event, int value) {
		LogUtil.log("PreviewVideo", event + ": " + value);
	}

	void pausePreview() {
		MobileSlideEditorJni.pausePlayback();
		playing = false;
	}

	/** fromStart: play from the beginning, else go on from where it paused. */
	void startPreview(boolean fromStart) {
		if (fromStart) {
			MobileSlideEditorJni.seekPlayback(0);
		}
		MobileSlideEditorJni.startPlayback();
		playing = true;
	}

	void stopPreview() {
		MobileSlideEditorJni.stopPlayback();
		playing = false;
	}

	void resetPreview() {
		MobileSlideEditorJni.releasePlayback();
	}

	/** Builds the preview with this MV (null: none) and the editor's values, then plays it. */
	void applyMv(MvItem item) {
		// build reads mv, so it must be set first. Any rebuild makes an earlier save stale, so
		// committed is cleared.
		mediaEditor.mv = item;
		mediaEditor.build();
		committed = false;
		handler.post(new PreviewVideoReloadRunnable(this));
	}

	void removeMv() {
		applyMv(null);
	}

	/** Rebuilds the preview after the editor's values changed. */
	void reload() {
		// The running save and playback are stopped, and playback is released, before the engine's
		// media objects are reset and rebuilt.
		mediaEditor.stop();
		stopPreview();
		resetPreview();
		mediaEditor.reset();
		applyMv(mediaEditor.mv);
	}

	/** Saves the video through the engine, showing its progress. */
	void commit() {
		// Removes pending reloads so none rebuild the engine during the save.
		handler.removeCallbacksAndMessages(null);
		final String title = title();
		// Each save gets a new file named after the current time in milliseconds.
		video = new File(AppEnv.getFilePath("video" + System.currentTimeMillis(), "mp4"));
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在保存视频...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		// save blocks, so it runs off the main thread; its result is posted back so onSaved runs
		// on the main thread.
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				final int result = mediaEditor.save(video.getPath(), title);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onSaved(result);
					}
				});
			}
		});
		// Polls progress every 100 ms while committing is set; onSaved clears committing, which
		// ends the loop. onNextClick sets committing before calling commit, so the first poll
		// already sees it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (committing) {
					progressDialog.setProgress(MobileSlideEditorJni.getMediaEditProgress());
					handler.postDelayed(this, 100);
				}
			}
		});
	}

	void onSaved(int result) {
		committing = false;
		progressDialog.dismiss();
		// A non-zero result means failure; clearing committed and goNext makes the next click save
		// again.
		if (result != 0) {
			committed = false;
			goNext = false;
			ToastUtils.show(this, "保存失败");
			return;
		}
		ToastUtils.show(this, "视频已保存");
		if (goNext) {
			// After a successful save, this second call finds committed set and returns the file.
			onNextClick();
		}
	}

	/** Saves the video unless it is saved, then hands it back to the caller. */
	void onNextClick() {
		goNext = true;
		// A click during a save only sets goNext, so the video is returned once the save ends.
		if (committing) {
			return;
		}
		if (!committed) {
			pausePreview();
			committing = true;
			commit();
			// Set before the save finishes; onSaved clears it again on failure.
			committed = true;
			return;
		}
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		finish();
	}

	void onEditClick() {
		switchPanel(true);
	}

	/** Trims the video to end where the preview is now, or makes it whole again. */
	void onTrimClick() {
		pausePreview();
		// Works as a toggle: an existing trim is removed, otherwise the current position in ms
		// becomes the end. For a 10000 ms video paused at 4000, build plays 0 to 4000; a second
		// click sets 0 and build uses the whole 10000.
		mediaEditor.trimTo = mediaEditor.trimTo > 0 ? 0 : MobileSlideEditorJni.getPlaybackCurrentPosition();
		reload();
	}

	/** The title opens the title dialog; the preview plays or pauses. */
	void onViewClick(View view) {
		if (view == titleView) {
			DialogHelper.showTitleDialog(this, title(), new PreviewVideoTitleCallback(this));
		} else if (playing) {
			pausePreview();
		} else {
			startPreview(false);
		}
	}

	/** Shows or hides the options panel (seconds a picture). */
	void switchPanel(boolean show) {
		if (show) {
			popup.showAtLocation(titleView, Gravity.CENTER, 0, 0);
		} else {
			popup.dismiss();
		}
	}

	void setOption(int option) {
		this.option = option;
		getSharedPreferences("preview", MODE_PRIVATE).edit().putInt("option", option).commit();
	}

	void checkOption(View view) {
		optionOne.setChecked(view == optionOne);
		optionTwo.setChecked(view == optionTwo);
		optionThree.setChecked(view == optionThree);
		optionFour.setChecked(view == optionFour);
	}

	void onPopupDismiss() {
		// Rebuilds only when the value changed; going from 2 to 3 makes each picture last 3000 ms.
		if (mediaEditor.seconds != option) {
			mediaEditor.seconds = option;
			reload();
		}
	}

	void refreshOptions() {
		// Values 1, 2 and 3 check their own options; any other value checks optionFour.
		checkOption(option == 1 ? optionOne : option == 2 ? optionTwo : option == 3 ? optionThree : optionFour);
	}

	private String title() {
		String title = titleView.getText().toString();
		// The hint text counts as no title, so it is never saved as the video's title.
		return title.equals(getString(R.string.preview_title_hint)) ? "" : title;
	}
}
