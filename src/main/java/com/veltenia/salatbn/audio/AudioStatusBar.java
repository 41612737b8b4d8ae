/*
 * Builds its children in code: setMode clears the bar and rebuilds the views of one mode, so a
 * mode's views, and the progressBar and statusText fields, exist only while that mode is shown.
 * setStatus and setProgress switch to the downloading mode first and then update it. The stopped
 * and playing modes open AudioPanelDialog through showAudioPanel, which finds the ViewerActivity
 * behind the view's context. Buttons either call the AudioBarListener or send ACTION_PAUSE and
 * ACTION_PLAYBACK to AudioService directly. The chosen reciter is read from the "defaultQari"
 * preference once, at construction.
 */
package com.veltenia.salatbn.audio;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioPanelDialog;
import app.audio.QariSpinnerListener;
import app.audio.SuperscriptImageView;
import app.audio.data.AudioInfo;
import app.audio.data.AudioUtils;
import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;
import com.veltenia.salatbn.viewerpage.ViewerActivity;

/**
 * The viewer's audio strip. It shows one of five modes: 1 stopped (play, reciter, close),
 * 2 downloading (cancel, status, progress), 3 playing (stop, pause, repeat, range), 4 paused
 * (stop, play, repeat, range) and 5 asking whether to download (no, question, yes).
 */
public class AudioStatusBar extends LinearLayout {

    /** What the bar asks of its owner. */
    public interface AudioBarListener {
        void onCancelPressed(boolean isDownloading);

        void stopPlayback();

        void retryPlayback();
    }

    /** The reciters the bar offers (R.array.qari_*); their files lie in sub folders of the base URL. */
    public static class QariList {
        /**
         * Filled once in the constructor and handed to the spinner's adapter as it is.
         */
        public final List<AudioInfo> items = new ArrayList<>();

        public QariList(Resources resources, String baseUrl) {
            // The four arrays are read by the same index, so each must be at least as long as
            // qari_ids; a shorter one throws ArrayIndexOutOfBoundsException here.
            final int[] ids = resources.getIntArray(R.array.qari_ids);
            final String[] names = resources.getStringArray(R.array.qari_names);
            final String[] urls = resources.getStringArray(R.array.qari_urls);
            final String[] paths = resources.getStringArray(R.array.qari_paths);
            for (int i = 0; i < ids.length; i++) {
                // The remote address is baseUrl with the reciter's part appended as plain text; no
                // separator is added between them.
                items.add(new AudioInfo(ids[i], names[i], baseUrl + urls[i], paths[i], null));
            }
        }
    }

    public static final int MODE_STOPPED = 1;
    public static final int MODE_DOWNLOADING = 2;
    public static final int MODE_PLAYING = 3;
    public static final int MODE_PAUSED = 4;
    public static final int MODE_PROMPT = 5;

    /**
     * Reciter id used when the preference holds none.
     */
    public static final int DEFAULT_QARI = 23;

    public SharedPreferences preferences;
    public QariList qariList;
    /** Spinner position of the chosen reciter. */
    public int selectedQari;
    /**
     * One of the MODE_ constants; setMode is the only place that changes it.
     */
    public int currentMode;
    /**
     * Kept in the field so the count survives each rebuild of the playing mode.
     */
    public int repeatCount;
    public AudioBarListener audioBarListener;

    public ProgressBar progressBar;
    public TextView statusText;
    public SuperscriptImageView repeatButton;

    public AudioStatusBar(Context context) {
        this(context, null);
    }

    public AudioStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only a bar whose attributes gave it no background gets this default colour.
        if (getBackground() == null) {
            setBackgroundColor(0xFF37474F);
        }
        // one repeat button for the bar's life: it places its count from its last layout
        repeatButton = new SuperscriptImageView(context);
        repeatButton.setImageResource(android.R.drawable.ic_menu_rotate);
        repeatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAudioPanel();
            }
        });
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        qariList = new QariList(getResources(), AudioUtils.getAudioBaseUrl(preferences));
        // The last reciter whose id matches wins; with no match, selectedQari stays 0, the first
        // entry.
        final int qariId = preferences.getInt("defaultQari", DEFAULT_QARI);
        for (int i = 0; i < qariList.items.size(); i++) {
            if (qariList.items.get(i).id == qariId) {
                selectedQari = i;
            }
        }
        // hidden until the viewer's play button shows it
        setVisibility(INVISIBLE);
        // The stopped mode is built even while hidden, so the spinner is ready when the bar
        // appears.
        setMode(MODE_STOPPED);
    }

    public void setAudioBarListener(AudioBarListener listener) {
        audioBarListener = listener;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /** The chosen reciter, or null when there is none. */
    public AudioInfo getAudioInfo() {
        // Also covers an empty reciter list, where 0 is out of range.
        if (selectedQari < 0 || selectedQari >= qariList.items.size()) {
            return null;
        }
        return qariList.items.get(selectedQari);
    }

    public void setMode(int mode) {
        currentMode = mode;
        // Old buttons, their listeners and the spinner are dropped; only repeatButton is reused.
        removeAllViews();
        // Cleared so that they are non-null only in the downloading mode, which sets them again.
        progressBar = null;
        statusText = null;
        switch (mode) {
            case MODE_DOWNLOADING:
                showDownloadingMode();
                break;
            case MODE_PLAYING:
            case MODE_PAUSED:
                showPlayingMode(mode == MODE_PLAYING);
                break;
            case MODE_PROMPT:
                showPromptMode();
                break;
            default:
                showStoppedMode();
                break;
        }
    }

    /** Shows text in the downloading mode; indeterminate also makes the progress indeterminate. */
    public void setStatus(String text, boolean indeterminate) {
        // Changing mode rebuilds the views, so statusText below is always the fresh one.
        if (currentMode != MODE_DOWNLOADING) {
            setMode(MODE_DOWNLOADING);
        }
        statusText.setText(text);
        // false leaves the bar as it was; a freshly built downloading mode starts indeterminate.
        if (indeterminate) {
            progressBar.setIndeterminate(true);
        }
    }

    /** Percent done in the downloading mode; -1 means not known. */
    public void setProgress(int progress) {
        if (currentMode != MODE_DOWNLOADING) {
            setMode(MODE_DOWNLOADING);
        }
        // Example: -1 makes the bar spin, while 40 shows a determinate bar at 40 of its 100
        // maximum.
        if (progress < 0) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
        }
    }

    /** How often each verse repeats, shown on the repeat button; -1 is forever. */
    public void setRepeatCount(int count) {
        repeatCount = count;
        // Example: -1 shows "∞", 0 shows nothing and 3 shows App.toBanglaNumber(3).
        repeatButton.setText(count == -1 ? "∞" : count == 0 ? "" : App.toBanglaNumber(count));
    }

    public void showStoppedMode() {
        // Play opens the range dialog instead of starting audio, so range and repeats are chosen
        // first.
        addButton(android.R.drawable.ic_media_play, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAudioPanel();
            }
        });
        final Spinner qariSpinner = new Spinner(getContext());
        final ArrayAdapter<AudioInfo> adapter = new ArrayAdapter<AudioInfo>(getContext(),
                android.R.layout.simple_spinner_item, qariList.items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qariSpinner.setAdapter(adapter);
        // Restores the chosen reciter each time the stopped mode is rebuilt.
        qariSpinner.setSelection(selectedQari);
        qariSpinner.setOnItemSelectedListener(new QariSpinnerListener(this));
        addView(qariSpinner, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addButton(android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioBarListener != null) {
                    // false tells the owner that no download is running.
                    audioBarListener.onCancelPressed(false);
                }
            }
        });
    }

    public void showDownloadingMode() {
        addButton(android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioBarListener != null) {
                    // true tells the owner that a download is running, so it can cancel it.
                    audioBarListener.onCancelPressed(true);
                }
            }
        });
        final LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        statusText = newText("ডাউনলোড হচ্ছে…");
        column.addView(statusText);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Starts indeterminate until a setProgress call gives a known percentage.
        progressBar.setIndeterminate(true);
        column.addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public void showPlayingMode(boolean playing) {
        addButton(android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioBarListener != null) {
                    // Stop goes through the owner rather than straight to AudioService.
                    audioBarListener.stopPlayback();
                }
            }
        });
        if (playing) {
            addButton(android.R.drawable.ic_media_pause, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startService(AudioUtils.getAudioServiceIntent(getContext(), AudioService.ACTION_PAUSE));
                }
            });
        } else {
            addButton(android.R.drawable.ic_media_play, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Carries no PLAY_INFO, so AudioService only resumes its paused request.
                    getContext().startService(AudioUtils.getAudioServiceIntent(getContext(), AudioService.ACTION_PLAYBACK));
                }
            });
        }
        // An empty weighted view takes the spare width and pushes the repeat and settings buttons
        // to the right end.
        addView(new View(getContext()), new LayoutParams(0, 1, 1));
        // The same repeatButton is added each time; setMode removed it from the previous layout
        // first, so it has no parent here.
        addView(repeatButton, new LayoutParams(dp(48), ViewGroup.LayoutParams.MATCH_PARENT));
        setRepeatCount(repeatCount);
        addButton(android.R.drawable.ic_menu_preferences, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAudioPanel();
            }
        });
    }

    public void showPromptMode() {
        final TextView no = newText("না");
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the stopped mode locally; the listener is not told.
                setMode(MODE_STOPPED);
            }
        });
        addView(no, new LayoutParams(dp(64), ViewGroup.LayoutParams.MATCH_PARENT));
        addView(newText("ডাউনলোড করবেন?"), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final TextView yes = newText("হ্যাঁ");
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioBarListener != null) {
                    // Yes hands the decision to the owner through retryPlayback.
                    audioBarListener.retryPlayback();
                }
            }
        });
        addView(yes, new LayoutParams(dp(64), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens the range and repeat dialog at the viewer's current sura and ayah (ayah 1 when none
     * is chosen).
     */
    public void showAudioPanel() {
        Context context = getContext();
        // Unwraps ContextWrapper layers, since a view's context may wrap the activity, until it
        // reaches a FragmentActivity or a context that wraps nothing.
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Without a ViewerActivity that has an audioPlayer, the panel has no verse to start from,
        // so nothing opens.
        if (!(context instanceof ViewerActivity) || ((ViewerActivity) context).audioPlayer == null) {
            return;
        }
        final ViewerActivity activity = (ViewerActivity) context;
        final Bundle args = new Bundle();
        args.putInt("sura", activity.audioPlayer.startSura);
        // An ayah below 1, such as 0, becomes 1.
        args.putInt("aya", Math.max(1, activity.audioPlayer.startAyah));
        final AudioPanelDialog dialog = new AudioPanelDialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "AudioPanelDialog");
    }

    public ImageButton addButton(int icon, OnClickListener listener) {
        final ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        // Every button is 48 dp wide and as tall as the bar.
        addView(button, new LayoutParams(dp(48), ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    public TextView newText(String text) {
        final TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public int dp(int value) {
        // Example: 48 dp at density 2.0 gives 96 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
