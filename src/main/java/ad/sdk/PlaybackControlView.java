/*
 * Builds the movie control bar as one horizontal row: optional start buttons, elapsed time, a
 * percentage seek bar, total time and optional end buttons. Sizes come from the window width and
 * orientation. The seek bar's listener records user drags and hands the result to the SeekListener
 * when the touch ends, with a flag saying whether a drag actually happened. Play/pause and sound
 * buttons pick their icons from the PlaybackHost's state and call its controller when tapped;
 * every created button is kept in buttonViews with its type. All listeners and click handlers log
 * any Throwable to RemoteLogger instead of letting it escape.
 */
package ad.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import common.Orientation;
import common.ScreenInfo;
import control.ButtonType;
import control.EndButtonType;
import control.ScaleFactors;
import control.ViewConfig;
import ui.PlaybackIcons;
import android.util.Pair;

public class PlaybackControlView extends FrameLayout {
    /**
     * Called once the touch ends. progress is on the 0 to 100 scale, and fromUser is true only if
     * a drag moved the bar while config.seekEnabled was set.
     */
    public interface SeekListener {
        void onSeekFinished(SeekBar sb, int progress, boolean fromUser);
    }

    /**
     * Each created button paired with the ButtonType or EndButtonType it came from; a type whose
     * button came back null is left out.
     */
    public final List<Pair<Object, ImageView>> buttonViews = new ArrayList<>();
    public final Context context;
    public final PlaybackHost player;
    public final SeekBar seekBar;
    public final TextView elapsedText;
    /**
     * Set by a user drag while seeking is enabled, and cleared again in onStopTrackingTouch.
     */
    public boolean seeking;
    public final ScaleFactors layoutScale;
    public final Bitmap pauseBitmap;
    public final Bitmap playBitmap;
    public final Bitmap muteBitmap;
    public final Bitmap soundOnBitmap;
    public final Bitmap soundOffBitmap;

    /**
     * Total length in the milliseconds formatTime expects. It is read once here and is the divisor
     * for the initial bar position, so it must not be zero.
     */
    public final int duration;

    public PlaybackControlView(
            final Context context,
            final PlaybackHost player,
            final ScreenInfo info,
            final ViewConfig config,
            final SeekListener seekListener) {
        super(context);
        this.context = context;
        this.player = player;
        duration = player.getDuration();
        final int currentPosition = player.getPosition();

        // Tablets use the large icon set; phones take play and pause from the platform's stock
        // media drawables and the small icons for sound.
        if (config.tablet) {
            pauseBitmap = PlaybackIcons.pauseLarge;
            playBitmap = PlaybackIcons.playLarge;
            muteBitmap = PlaybackIcons.muteLarge;
            soundOnBitmap = PlaybackIcons.soundOnLarge;
            soundOffBitmap = PlaybackIcons.soundOffLarge;
        } else {
            pauseBitmap = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_media_pause);
            playBitmap = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_media_play);
            muteBitmap = PlaybackIcons.mute;
            soundOnBitmap = PlaybackIcons.soundOn;
            soundOffBitmap = PlaybackIcons.soundOff;
        }

        seekBar = new SeekBar(context);
        seekBar.setMax(100); // seek barの値は100分率で管理する。
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress chosen by the user. onStopTrackingTouch reports this value instead of
            // the bar's current one whenever a seek was recorded.
            public int progress;

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                try {
                    // Progress set by code, and drags while seeking is disabled, are ignored and
                    // leave seeking false.
                    if (config.seekEnabled && fromUser) {

                        seeking = true;
                        this.progress = progress;
                    }
                } catch (Throwable e) {
                    RemoteLogger.logException(e);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
                try {
                    // seekbar操作が入ったら自動非表示をキャンセルする。
                    Animation anim = PlaybackControlView.this.getAnimation();
                    if (anim != null) {
                        anim.setAnimationListener(null);
                        anim.cancel();
                    }
                    PlaybackControlView.this.clearAnimation();
                } catch (Throwable e) {
                    RemoteLogger.logException(e);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                int progress = 0;
                boolean seeking = false;
                try {
                    // If no seek was recorded, the bar's current progress is sent with fromUser
                    // false. The shared flag is reset so the next drag starts clean.
                    progress = PlaybackControlView.this.seeking ? this.progress : sb.getProgress();
                    seeking = PlaybackControlView.this.seeking;
                    PlaybackControlView.this.seeking = false;
                } catch (Throwable e) {
                    RemoteLogger.logException(e);
                    // If reading the drag state fails, the SeekListener is not called for this
                    // touch.
                    return;
                }
                try {
                    seekListener.onSeekFinished(sb, progress, seeking);
                } catch (Throwable e) {
                    RemoteLogger.logException(e);
                }
            }
        });
        // Converts the current position to a percentage in integer math. For example, 15000 of
        // 60000 gives 15000 * 100 / 60000 = 25.
        seekBar.setProgress(currentPosition * seekBar.getMax() / duration);
        // These are starting fractions: the row is 90% of the window width, and its height is
        // 11.1% (portrait) or 6.25% (landscape) of that row width. The height fractions are
        // overwritten below.
        layoutScale = new ScaleFactors();
        layoutScale.portraitWidth = 0.9;
        layoutScale.portraitHeight = 0.111;
        layoutScale.landscapeWidth = 0.9;
        layoutScale.landscapeHeight = 0.0625;
        final Orientation orientation = info.getOrientation();
        final int windowWidth = info.getWidth();
        final int windowHeight = info.getHeight();
        // tabletの場合は48dpを基準にする。スマホの場合は標準サイズを用いる。
        final int minDimension = config.tablet ? info.dpToPx(48) : 0;
        // On a tablet the floor is 48dp scaled by 10/9; if dpToPx(48) returns 96, that is 960 / 9
        // = 106 px. On a phone the floor is 0, so it never wins.
        final int minSizePx = minDimension * 10 / 9;
        int seekBarHeight;
        int buttonSize;
        int controlSize;
        if (orientation == Orientation.PORTRAIT) {
            // Height is the largest of the drawable's minimum, the width-based size and the floor.
            // With a 1080 px portrait window, (int)(1080 * 0.9 * 0.111) = (int)107.89 = 107.
            seekBarHeight = Math.max(
                    Math.max(
                            seekBar.getProgressDrawable().getMinimumHeight(),
                            (int) (windowWidth * layoutScale.portraitWidth * layoutScale.portraitHeight)),
                    minSizePx);
            // A tenth of the row width, raised to the floor on tablets. For 1080 px, (int)972 / 10
            // = 97.
            controlSize = Math.max((int) (windowWidth * layoutScale.portraitWidth) / 10, minSizePx);
            // Stores the height actually used back as a fraction of the row width, so a
            // floor-raised height shows up in layoutScale.
            layoutScale.portraitHeight = seekBarHeight / (windowWidth * layoutScale.portraitWidth);
        } else {
            // Landscape also derives from the window width, with the smaller fraction. For 1920
            // px, (int)(1728 * 0.0625) = 108, and the control size is 1728 / 10 = 172.
            seekBarHeight = Math.max(
                    Math.max(
                            seekBar.getProgressDrawable().getMinimumHeight(),
                            (int) (windowWidth * layoutScale.landscapeWidth * layoutScale.landscapeHeight)),
                    minSizePx);
            controlSize = Math.max((int) (windowWidth * layoutScale.landscapeWidth) / 10, minSizePx);
            layoutScale.landscapeHeight = seekBarHeight / (windowWidth * layoutScale.landscapeWidth);
        }
        // Buttons are sized from the same value as the time labels' height.
        buttonSize = controlSize;

        final TextView durationText = new TextView(context);
        elapsedText = new TextView(context);
        elapsedText.setText(formatTime(currentPosition));
        elapsedText.setTextColor(Color.WHITE);
        elapsedText.setGravity(Gravity.CENTER);
        elapsedText.setSingleLine(true);
        durationText.setText(formatTime(duration));
        durationText.setTextColor(Color.WHITE);
        durationText.setGravity(Gravity.CENTER);
        durationText.setSingleLine(true);

        LinearLayout startButtonsLayout = null;
        // Start buttons keep the configured order; a null or empty list adds no group to the row.
        if (config.startButtons != null && config.startButtons.size() > 0) {
            startButtonsLayout = new LinearLayout(context);
            startButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            startButtonsLayout.setGravity(Gravity.CENTER_VERTICAL);
            for (int i = 0; i < config.startButtons.size(); i++) {
                final ButtonType b = config.startButtons.get(i);
                final ImageView button = createButton(b);
                if (button != null) {
                    buttonViews.add(Pair.<Object, ImageView>create(b, button));
                    // Each button is a square at 90% of buttonSize with a 5% margin on every side.
                    // For 97 that is 87 px with 4 px margins.
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonSize * 9 / 10, buttonSize * 9 / 10);
                    int margin = buttonSize / 20;
                    buttonParams.setMargins(margin, margin, margin, margin);
                    startButtonsLayout.addView(button, buttonParams);
                }
            }
        }

        // The seek bar is laid out at the thumb drawable's intrinsic height.
        int thumbHeight = seekBar.getThumb().getIntrinsicHeight();

        LinearLayout endButtonsLayout = null;
        if (config.endButtons != null && config.endButtons.size() > 0) {
            endButtonsLayout = new LinearLayout(this.context);
            endButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            endButtonsLayout.setGravity(Gravity.CENTER_VERTICAL);
            // End buttons are walked from last to first, so the row shows them in reverse of the
            // configured list. They are added to buttonViews after all start buttons.
            for (int i = config.endButtons.size() - 1; i >= 0; i--) {
                final EndButtonType b = config.endButtons.get(i);
                final ImageView button = createButtonForEnd(b);
                if (button != null) {
                    buttonViews.add(Pair.<Object, ImageView>create(b, button));
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonSize * 9 / 10, buttonSize * 9 / 10);
                    int margin = buttonSize / 20;
                    buttonParams.setMargins(margin, margin, margin, margin);
                    endButtonsLayout.addView(button, buttonParams);
                }
            }
        }

        final LinearLayout controlLayout = new LinearLayout(context);
        controlLayout.setOrientation(LinearLayout.HORIZONTAL);
        controlLayout.setGravity(Gravity.CENTER);
        if (startButtonsLayout != null) {
            LinearLayout.LayoutParams startButtonsParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            controlLayout.addView(startButtonsLayout, startButtonsParams);
        }
        LinearLayout.LayoutParams elapsedTextParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, controlSize);
        controlLayout.addView(elapsedText, elapsedTextParams);
        // Weight 1 lets the seek bar take all the width left after the labels and button groups.
        LinearLayout.LayoutParams seekBarParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        thumbHeight,
                        1.0f);
        controlLayout.addView(seekBar, seekBarParams);
        LinearLayout.LayoutParams durationTextParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, controlSize);
        controlLayout.addView(durationText, durationTextParams);
        if (endButtonsLayout != null) {
            LinearLayout.LayoutParams endButtonsParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            controlLayout.addView(endButtonsLayout, endButtonsParams);
        }
        LayoutParams controlLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        this.addView(controlLayout, controlLayoutParams);
        ViewBinder.bind(this, ViewBinder.wrap(ViewBinder.unwrap(config.source)));
    }

    public final Bitmap getButtonBitmap(Object buttonType) {
        // The play/pause icon is the mute icon while muted, pause while the session is playing,
        // and play otherwise. The sound icon follows the controller's sound-on state.
        final Bitmap pausePlayBitmap = player.isMuted() ? muteBitmap :
                player.session.isPlaying() ? pauseBitmap : playBitmap;
        final Bitmap soundBitmap = player.controller.isSoundOn() ? soundOnBitmap : soundOffBitmap;

        if (buttonType instanceof ButtonType) {
            switch ((ButtonType) buttonType) {
                case PAUSE_RESUME:
                    return pausePlayBitmap;
                case TOGGLE_SOUND:
                    return soundBitmap;
            }
        }
        // Both enum types map PAUSE_RESUME and TOGGLE_SOUND the same way. Any other constant or
        // object gives null, which makes the create methods return null and the button is skipped.
        if (buttonType instanceof EndButtonType) {
            switch ((EndButtonType) buttonType) {
                case PAUSE_RESUME:
                    return pausePlayBitmap;
                case TOGGLE_SOUND:
                    return soundBitmap;
            }
        }

        return null;
    }

    public final ImageView createPlayPauseButton() {
        // ButtonType.PAUSE_RESUME is used here even for end buttons, because both enums resolve to
        // the same bitmap.
        final Bitmap bitmap = getButtonBitmap(ButtonType.PAUSE_RESUME);
        if (bitmap == null) {
            return null;
        }

        final ImageView pausePlayButton = new ImageView(context);

        pausePlayButton.setImageBitmap(bitmap);

        pausePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // While muted, a tap only unmutes; otherwise it pauses a playing movie and
                    // plays a paused one.
                    if (player.isMuted()) {
                        player.unmute();
                    } else if (player.session.isPlaying()) {
                        player.controller.onPause();
                    } else {
                        player.controller.resume();
                    }
                } catch (Throwable e) {
                    RemoteLogger.logException(e);
                }
            }
        });
        return pausePlayButton;
    }

    /**
     * Only PAUSE_RESUME and TOGGLE_SOUND produce a view; any other constant returns null and the
     * caller skips it.
     */
    public final ImageView createButton(ButtonType button) {
        switch (button) {
            case PAUSE_RESUME:
                return createPlayPauseButton();
            case TOGGLE_SOUND:
                return createMuteButton();
        }
        return null;
    }

    public final ImageView createButtonForEnd(EndButtonType button) {
        switch (button) {
            case PAUSE_RESUME:
                return createPlayPauseButton();
            case TOGGLE_SOUND:
                return createMuteButton();
        }
        return null;
    }

    public final String formatTime(int positionMillis) {
        // Splits the milliseconds into whole minutes and leftover seconds, truncating both. For
        // example, 125500 gives 2 and 5, shown as "02:05". Minutes above 99 print with more
        // digits.
        final int minutes = positionMillis / 1000 / 60;
        final int seconds = (positionMillis - minutes * 1000 * 60) / 1000;
        return String.format("%02d:%02d", minutes, seconds);
    }

    public final ImageView createMuteButton() {
        final Bitmap bitmap = getButtonBitmap(ButtonType.TOGGLE_SOUND);
        if (bitmap == null) {
            return null;
        }

        final ImageView muteButton = new ImageView(context);

        muteButton.setImageBitmap(bitmap);

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final PlaybackHost host = player;
                    // Flips the controller's sound flag. Unlike the play/pause button, this does
                    // not check the muted state first.
                    final boolean nextSoundOn = !host.controller.isSoundOn();
                    host.controller.setSoundEnabled(nextSoundOn);
                } catch (Throwable error) {
                    RemoteLogger.logException(error);
                }
            }
        });
        return muteButton;
    }
}
