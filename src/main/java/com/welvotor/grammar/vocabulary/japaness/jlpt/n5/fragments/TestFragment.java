/*
 * Renders one test page inside a tab pager and rebuilds it from scratch on every resume. The page
 * comes from a JSON object that the host MainTestActivity supplies for this position, and each
 * sub-question becomes a radio group whose selection is written back through setAnswer. Once the
 * test is finished, the same rows are redrawn read-only, with correct, wrong and disabled markings
 * and optional explanations. A page may also carry an image and an audio clip. The clip is
 * downloaded once into the app file directory under the question id and played by a MediaPlayer,
 * whose position a Handler loop pushes to a seek bar. onPause resets the player, so playback after
 * a resume prepares again from the cached file.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.App;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.MainTestActivity;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.R;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper.TrungstormsixHelper;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper.Utilities;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own completion and seek-bar listener, so its player and seek bar report back
 * to the methods at the end of this class.
 */
public class TestFragment extends Fragment implements OnCompletionListener, OnSeekBarChangeListener {
    MainTestActivity mainTestActivity;
    int position;
    /**
     * Set in onAttach from the same arguments as position, so the audio and image setup in
     * _setQuestions runs for this fragment's own page.
     */
    int attachedPos = 0;
    LinearLayout questionsView;
    TextView textView;
    TextView tvExplaination;
    ImageView imageView;
    RelativeLayout audioView;
    /**
     * A Handler built with no arguments binds to the looper of the constructing thread, and the
     * progress task posted to it updates views there.
     */
    private Handler mHandler = new Handler();
    private MediaPlayer mp;
    private boolean isRepeat = false;
    /**
     * isPrepaired is 0 when not prepared, 1 once prepare() has returned, and 2 once onPrepared has
     * fired. Play and seek act only at 2. isLoading is 1 while the audio downloads, and must be 0
     * for a cached file to be set as the data source.
     */
    private int isPrepaired = 0, isLoading = 0;
    /**
     * Created only in _playAudio, which always runs before the progress task is first posted, so
     * the task can use it without a null check.
     */
    private Utilities utils;
    /**
     * audioFile is the remote URL, audioFileName is the local name built from the question id, and
     * filename is the full local path built from that name.
     */
    private String audioFile = null, filename, audioFileName = null;
    private IconicsImageView btnPlay;
    private SeekBar songProgressBar;
    private TextView songCurrentDurationLabel, songTotalDurationLabel;
    /**
     * maxProgress is the seek bar's scale, which both the updater and the seek handler divide by;
     * delayHandler is the update interval in milliseconds.
     */
    protected int maxProgress = 1000, delayHandler = 10;
    protected ProgressBar downloadProgressBar;

    public TestFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainTestActivity = (MainTestActivity) getActivity();
        position = FragmentPagerItem.getPosition(this.getArguments());

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main_test, container, false);
        questionsView = rootView.findViewById(R.id.questions);
        textView = rootView.findViewById(R.id.text);
        audioView = rootView.findViewById(R.id.mediaplayer);
        imageView = rootView.findViewById(R.id.image);

        int random = new Random().nextInt(3);
        if (1 == random) {
            App._loadBannerFragment(rootView, getActivity());
        }

        return rootView;
    }

    /**
     * Rebuilds the whole page for the given position and returns silently when the activity has no
     * question. A JSONException while reading the question's own fields abandons the rest of the
     * page. One raised while building a single row drops only that row.
     */
    private void _setQuestions(int position) {
        JSONObject question = mainTestActivity.getQuestions(position);
        if (question == null)
            return;
        try {
            // Required because every onResume calls this method; without clearing, each resume
            // would append a second copy of every row.
            questionsView.removeAllViews();
            String text = question.getString("text");
            textView.setText(Html.fromHtml(text));
            if (attachedPos == position) {
                String aFile = question.getString("audio");
                if (aFile != null && aFile.length() > 0 && !aFile.equals("null")) {
                    audioView.setVisibility(View.VISIBLE);
                    audioFile = aFile;
                    // Naming the cached file by question id means every resume, and every later
                    // tap, finds the same download instead of fetching it again.
                    audioFileName = question.getString("id") + ".mp3";
                    _initAudio(audioView);
                } else
                    audioView.setVisibility(View.GONE);

                String imageUrl = question.getString("image");

                // Uses the same filter as the lesson thumbnails: more than one character, not the
                // text "null", and a live connection; otherwise the image view is hidden.
                if (imageUrl != null && imageUrl.length() > 1 && !imageUrl.equals("null") && mainTestActivity.helper.isInternetConnected()) {
                    Ion.with(imageView)
                            // a smaller image to load first
                            .placeholder(R.drawable.loading)
                            // error image if the load fails
                            .error(R.drawable.no_image)
                            // animate the image in
                            .animateLoad(R.anim.spin)
                            .animateIn(R.anim.push_right_in)
                            // load the image for real now
                            .load(imageUrl);
                } else
                    imageView.setVisibility(View.GONE);
            }

            JSONArray array = question.getJSONArray("questions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // The inflater comes from the activity's system service; a fresh one is looked up
                // for each row.
                final LayoutInflater inflater = (LayoutInflater) mainTestActivity.getSystemService(MainTestActivity.LAYOUT_INFLATER_SERVICE);
                final View rowView = inflater.inflate(R.layout.item_question,
                        questionsView, false);
                TextView tvQuestion = rowView.findViewById(R.id.question);
                // The field is overwritten on every row, so it only refers to the row currently
                // being built.
                tvExplaination = rowView.findViewById(R.id.explaination);
                if (item.getString("question").length() > 0)
                    tvQuestion.setText(Html.fromHtml(item.getString("question")));
                else
                    tvQuestion.setVisibility(View.GONE);
                final RadioGroup answers = rowView.findViewById(R.id.answes);

                try {
                    // The choices are stored as a JSON array inside a string and parsed here. A
                    // malformed string throws, jumps to the catch below and leaves the row out of
                    // the page.
                    final JSONArray _answers = new JSONArray(item.getString("answers"));
                    for (int j = 0; j < _answers.length(); j++) {
                        RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.item_radio,
                                questionsView, false);

                        radioButton.setPadding(0, 1, 0, 5);
                        radioButton.setText(Html.fromHtml(_answers.getString(j).trim()));
                        answers.addView(radioButton);
                        Log.v("answer", _answers.getString(j).trim());
                        try {
                            // Restores an earlier selection by comparing the trimmed choice with
                            // user_answer. This runs before the group's listener is attached, so
                            // restoring does not report the answer again. A missing user_answer
                            // makes getString throw, and the broad catch then records a null
                            // answer for this sub-question, once for each choice.
                            if (_answers.getString(j).trim().equals(item.getString("user_answer"))) {
                                radioButton.setChecked(true);
                            }
                        } catch (NullPointerException e) {
                        } catch (Exception e) {
                            mainTestActivity.setAnswer(position, i, null, false);
                        }
                        // In finished mode every choice is first drawn disabled, and the checks
                        // below override that for the user's pick and for the correct answer.
                        if (mainTestActivity.isTestFinish()) {
                            IconicsDrawable disabledDrawable = new IconicsDrawable(getActivity()).colorRes(R.color.disabled).sizeDp(20).icon(FontAwesome.Icon.faw_ban);
                            IconicsDrawable correctDrawable = new IconicsDrawable(getActivity()).colorRes(R.color.correct).sizeDp(21).icon(FontAwesome.Icon.faw_check_circle_o);
                            IconicsDrawable wrongDrawable = new IconicsDrawable(getActivity()).colorRes(R.color.wrong).sizeDp(21).icon(FontAwesome.Icon.faw_times_circle_o);

                            radioButton.setButtonDrawable(disabledDrawable);
                            radioButton.setTextColor(getResources().getColor(R.color.disabled));

                            // Example: choices A, B and C, correct B, user picked A. A gets the
                            // cross icon and wrong colour, B gets the check, correct colour and
                            // bold, and C stays disabled. Had the user picked B, B would get the
                            // check here and again below.
                            if (_answers.getString(j).trim().equals(item.getString("user_answer").trim())) {
                                if (item.getString("user_answer").trim().equals(item.getString("correct").trim()))
                                    radioButton.setButtonDrawable(correctDrawable);
                                else {
                                    radioButton.setButtonDrawable(wrongDrawable);
                                    radioButton.setTextColor(getResources().getColor(R.color.wrong));
                                }
                            }
                            if (_answers.getString(j).trim().equals(item.getString("correct").trim())) {
                                radioButton.setTextColor(getResources().getColor(R.color.correct));
                                radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                radioButton.setButtonDrawable(correctDrawable);
                            }
                            // The larger left padding makes room for the 20 to 21 dp icons that
                            // replace the standard radio buttons.
                            radioButton.setPadding(25, 6, 4, 0);
                            String explaination = item.getString("explaination");
                            // The explanation belongs to the sub-question, not the choice, so it
                            // is set again with the same text on every choice; a missing value
                            // also rejects empty text and the literal "null".
                            if (explaination != null && !item.getString("explaination").equals("null") && item.getString("explaination").length() > 0) {
                                rowView.findViewById(R.id.expTitle).setVisibility(View.VISIBLE);
                                tvExplaination.setVisibility(View.VISIBLE);
                                tvExplaination.setText(Html.fromHtml(item.getString("explaination")));
                            } else {
                                rowView.findViewById(R.id.expTitle).setVisibility(View.GONE);
                                tvExplaination.setVisibility(View.GONE);
                            }
                        }
                    }
                    // A final copy of the loop index, so the listener reports the answer for its
                    // own sub-question.
                    final int finalI = i;
                    answers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            RadioButton checked_rb = group.findViewById(checkedId);
                            // The trimmed choice as sent, not its rendered text, so that it
                            // matches the choices and "correct" when restored and graded.
                            mainTestActivity.setAnswer(position, finalI, _answers.optString(group.indexOfChild(checked_rb)).trim(), true);
                        }
                    });
                    // Appending keeps rows in JSON order; a skipped row leaves no gap.
                    questionsView.addView(rowView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        // Rebuilding before super.onResume means every return to this page redraws it from the
        // activity's current answers and finish state. This also sets up a fresh player after
        // onPause reset the old one.
        _setQuestions(position);
        super.onResume();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Reads the same argument value that onCreateView later stores in position.
        attachedPos = FragmentPagerItem.getPosition(this.getArguments());
    }

    /**
     * Binds the player controls inside the audio view and creates a new player for this resume.
     * The time labels stay hidden until the first progress tick shows them.
     */
    private void _initAudio(View rootView) {
        btnPlay = rootView.findViewById(R.id.btnPlay);
        btnPlay.setImageDrawable(mainTestActivity.helper.createIcon(FontAwesome.Icon.faw_play_circle_o, FontAwesome.Icon.faw_pause_circle_o, (int) (getResources().getDimension(R.dimen.width_36) * 1.2)));
        songProgressBar = rootView.findViewById(R.id.songProgressBar);
        songCurrentDurationLabel = rootView.findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = rootView.findViewById(R.id.songTotalDurationLabel);
        songCurrentDurationLabel.setVisibility(View.GONE);
        songTotalDurationLabel.setVisibility(View.GONE);
        // The player of the previous resume is released before it is replaced.
        if (mp != null) mp.release();
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        songProgressBar.setOnSeekBarChangeListener(this);
        mp.setOnCompletionListener(this);
        // All playback starts from this listener: a tap either plays the cached file or downloads
        // it first and then plays.
        btnPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Once a touch, on its down event, and not while the audio is still downloading.
                if (event.getAction() == MotionEvent.ACTION_DOWN && isLoading == 0)
                    _downloadAudio(audioView);
                // Returning false lets the touch continue to default handling.
                return false;
            }

        });
    }

    /**
     * Schedules the first tick after delayHandler ms; the task then keeps rescheduling itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, delayHandler);
    }

    /**
     * Repeats every delayHandler ms until removed in onCompletion, on a pause or when seeking
     * starts. For example, 30,000 ms of 120,000 ms gives progress 0.25 * 1000 = 250.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();
            // Displaying Total Duration time
            songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
            // Updating progress bar
            int progress = (int) ((double) currentDuration / totalDuration * maxProgress);
            songProgressBar.setProgress(progress);
            // Running this thread again after delayHandler milliseconds
            mHandler.postDelayed(this, delayHandler);
            // Shown here rather than at setup, so the labels appear only once there are real times
            // to display.
            songCurrentDurationLabel.setVisibility(View.VISIBLE);
            songTotalDurationLabel.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Handles three cases. If the clip is playing it pauses; if it is fully prepared it starts;
     * otherwise it prepares from the cached file. isPlay decides whether onPrepared starts
     * playback or only readies the controls.
     */
    private void _playAudio(final boolean isPlay) {
        btnPlay.setSelected(true);
        utils = new Utilities();
        // Mediaplayer
        if (mp.isPlaying()) {
            mp.pause();
            mHandler.removeCallbacks(mUpdateTimeTask);
            btnPlay.setPressed(false);
        } else {
            if (mp != null && isPrepaired == 2) {
                mp.start();
                // Keeps the screen on during playback; onCompletion clears the flag.
                mainTestActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                btnPlay.setPressed(true);
                updateProgressBar();
            } else {
                try {
                    mp.reset();
                    filename = TrungstormsixHelper.getFileDir(getActivity()) + "/" + audioFileName;
                    File f = new File(filename);
                    // The source is set only for a cached file that is not still being written.
                    // With no source set, prepare fails and the IllegalStateException handler
                    // below reports it.
                    if (f.exists() && isLoading == 0) {
                        mp.setDataSource(filename);
                    }
                    songCurrentDurationLabel.setText(R.string.preparing_audio);
                    mp.prepare();
                    // At 1 the player is not yet treated as ready; start, seek and the progress
                    // loop wait for onPrepared to set 2.
                    isPrepaired = 1;
                    mp.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer arg0) {
                            isPrepaired = 2;
                            if (isPlay) {
                                arg0.start();
                                btnPlay.setPressed(true);
                            } else
                                btnPlay.setPressed(false);
                            // Setting max to maxProgress keeps the bar on the same 0 to 1000 scale
                            // that the updater and onStopTrackingTouch use.
                            songProgressBar.setProgress(0);
                            songProgressBar.setMax(maxProgress);
                            updateProgressBar();
                        }
                    });
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    songCurrentDurationLabel.setText("Error while preparing audio!");
                    File f = new File(filename);
                    if (f.exists()) {
                        // Deleting the cached file after a failed prepare means the next tap
                        // downloads it again instead of retrying a broken copy.
                        f.delete();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    songCurrentDurationLabel.setText("Error while preparing audio!");
                    File f = new File(filename);
                    if (f.exists()) {
                        // Same recovery as above: the file that failed to prepare is removed so
                        // the next tap fetches a new one.
                        f.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    songCurrentDurationLabel.setText("Error while preparing audio!");
                    File f = new File(filename);
                    if (f.exists()) {
                        // Same recovery again for I/O failures while preparing.
                        f.delete();
                    }
                }
            }

        }
    }

    /**
     * Plays at once when the clip is already cached. Offline with no cache it only shows a
     * message. Otherwise it downloads the clip to the cache path with a visible progress bar and
     * plays it when the download completes.
     */
    private void _downloadAudio(final View view) {
        final TrungstormsixHelper helper = mainTestActivity.helper;
        downloadProgressBar = view.findViewById(R.id.download_progress);
        filename = TrungstormsixHelper.getFileDir(getActivity()) + "/" + audioFileName;
        File f = new File(filename);
        if (f.exists()) {
            _playAudio(true);
        } else {
            if (!helper.isInternetConnected()) {
                helper.toast(R.string.connect_internet_to_load_test);
            } else {
                downloadProgressBar.setVisibility(View.VISIBLE);
                // While this is 1, the touch listener ignores taps, and _playAudio will not use
                // the partly written file as a source.
                isLoading = 1;
                // Ion.with(this) ties the request to this fragment.
                Ion.with(this)
                        .load(audioFile)
                        .progressBar(downloadProgressBar)
                        .progress(new ProgressCallback() {
                            @Override
                            public void onProgress(long downloaded, long total) {
                                Log.v("download", "download " + downloaded + "/" + total);
                            }
                        })
                        .write(f)
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File file) {
                                try {
                                    // On success the flag is cleared before playing, so _playAudio
                                    // accepts the new file as its source.
                                    if (file.exists()) {
                                        downloadProgressBar.setVisibility(View.GONE);
                                        isLoading = 0;
                                        _playAudio(true);
                                    }
                                } catch (Exception e1) {
                                    // Download failed
                                    downloadProgressBar.setVisibility(View.GONE);
                                    // Reached when anything in the try block throws, such as a
                                    // completed callback that has no usable file. The loading flag
                                    // is cleared so a later tap can try the download again.
                                    isLoading = 0;
                                    Log.e("error", e.toString());
                                    helper.toast(e.getMessage());
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Undoes what starting playback set: the screen may sleep again, the button looks
        // released, the bar shows the end and the update loop stops.
        mainTestActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        btnPlay.setPressed(false);
        songProgressBar.setProgress(maxProgress);
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the update loop while the user drags, so its ticks do not move the thumb under the
        // finger.
        if (isPrepaired == 2)
            mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        // Converts the bar's 0 to 1000 scale back to milliseconds. For example, progress 250 of a
        // 120,000 ms clip gives 250 * 120000 / 1000 = 30,000 ms.
        int currentPosition = seekBar.getProgress() * totalDuration / maxProgress;

        // The seek and the restarted loop happen only for a fully prepared player; otherwise the
        // drag just leaves the bar where the user dropped it.
        if (isPrepaired == 2) {
            mp.seekTo(currentPosition);
            updateProgressBar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // reset drops the source and prepared state. Playing after a resume therefore prepares
        // again from the cached file, and starts the progress updater again.
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (mp != null) {
            mp.reset();
            // Both flags go back to their initial state, so after a resume a tap can start a
            // download or prepare again.
            isPrepaired = 0;
            isLoading = 0;
        }
    }

    @Override
    public void onDestroy() {
        // Releasing frees the player's native resources; setting the field to null lets the null
        // checks in this class see that no player exists.
        super.onDestroy();
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

}
