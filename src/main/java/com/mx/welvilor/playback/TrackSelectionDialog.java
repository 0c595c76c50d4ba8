/*
 * Shows a dialog that lets the user pick tracks for one renderer of a player using
 * `MappingTrackSelector`. `show` reads the renderer's track groups and its current
 * disabled/override settings into fields, and `createView` builds one checkable row per track plus
 * "disabled", "default" and, when any group is adaptive, a random-adaptation row. Each row click
 * only edits the pending state (`disabled`, `selectionOverride`), and `updateViews` then re-syncs
 * every checkmark. Pressing OK writes that state back to the selector, and cancel drops it.
 */
package com.mx.welvilor.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.mx.welvilor.R;

import java.util.Arrays;

final class TrackSelectionDialog implements DialogInterface.OnClickListener, View.OnClickListener {

  /**
   * Shared factories: the fixed one is used whenever an override holds exactly one track, and the
   * random one when the random-adaptation row is checked.
   */
  private static final TrackSelection.Factory fixedFactory = new FixedTrackSelection.Factory();
  private static final TrackSelection.Factory randomFactory = new RandomTrackSelection.Factory();

  private final MappingTrackSelector trackSelector;

  /**
   * When null, no group is treated as adaptive, so every track row is single choice and an
   * override never holds more than one track.
   */
  private final TrackSelection.Factory fallbackFactory;

  /**
   * Pending state for the renderer being edited; `trackSelector` only changes when OK is pressed.
   */
  private int rendererIndex;
  private TrackGroupArray trackGroups;
  private boolean[] adaptiveGroups;
  private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
  private boolean disabled;
  private MappingTrackSelector.SelectionOverride selectionOverride;

  private CheckedTextView disabledView;
  private CheckedTextView defaultView;
  private CheckedTextView randomView;
  /**
   * Indexed `[groupIndex][trackIndex]`, matching `trackGroups`, so `updateViews` can test each row
   * against the override.
   */
  private CheckedTextView[][] trackViews;

  /**
   * Creates a dialog for selecting tracks.
   *
   * @param trackSelector The track selector used by the player.
   * @param fallbackFactory A factory for multi-track selections when random adaptation is off, or null.
   */
  public TrackSelectionDialog(MappingTrackSelector trackSelector, TrackSelection.Factory fallbackFactory) {
    this.trackSelector = trackSelector;
    this.fallbackFactory = fallbackFactory;
  }

  /**
   * Shows the selection dialog for a given renderer.
   *
   * @param activity The parent activity.
   * @param titleId The dialog's title.
   * @param mappedTrackInfo The current tracks information.
   * @param rendererIndex The renderer index.
   */
  public void show(Activity activity, CharSequence titleId, MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
      int rendererIndex) {
    this.mappedTrackInfo = mappedTrackInfo;
    this.rendererIndex = rendererIndex;
    trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
    // A group allows multi-track selection only if a fallback factory exists, the renderer reports
    // some adaptive support for it, and it has more than one track; for example, a group with a
    // single track is always false.
    adaptiveGroups = new boolean[trackGroups.length];
    for (int i = 0; i < trackGroups.length; i++) {
      adaptiveGroups[i] = fallbackFactory != null
          && mappedTrackInfo.getAdaptiveSupport(rendererIndex, i, false)
              != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
          && trackGroups.get(i).length > 1;
    }
    // Starting from the selector's current settings makes the dialog open showing what is in
    // effect now.
    disabled = trackSelector.getRendererDisabled(rendererIndex);
    selectionOverride = trackSelector.getSelectionOverride(rendererIndex, trackGroups);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // The view is inflated with the builder's themed context. The cancel button has no listener,
    // so cancelling just dismisses and the edited state is never applied.
    builder.setTitle(titleId)
        .setView(createView(builder.getContext()))
        .setPositiveButton(android.R.string.ok, this)
        .setNegativeButton(android.R.string.cancel, null)
        .create().show();
  }

  @SuppressLint("InflateParams")
  private View createView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View dialogView = inflater.inflate(R.layout.track_selection_dialog, null);
    ViewGroup root = (ViewGroup) dialogView.findViewById(R.id.root);

    // Resolves the theme's selectable-item background so every row gets the standard touch
    // feedback; the `TypedArray` must be recycled after use.
    TypedArray attributeArray = context.getTheme()
        .obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground});
    int selectableItemBackgroundResourceId = attributeArray.getResourceId(0, 0);
    attributeArray.recycle();

    disabledView = (CheckedTextView) inflater.inflate(
        android.R.layout.simple_list_item_single_choice, root, false);
    disabledView.setBackgroundResource(selectableItemBackgroundResourceId);
    disabledView.setText(R.string.selection_disabled);
    disabledView.setFocusable(true);
    disabledView.setOnClickListener(this);
    root.addView(disabledView);
    defaultView = (CheckedTextView) inflater.inflate(
        android.R.layout.simple_list_item_single_choice, root, false);
    defaultView.setBackgroundResource(selectableItemBackgroundResourceId);
    defaultView.setText(R.string.selection_default);
    defaultView.setFocusable(true);
    defaultView.setOnClickListener(this);
    root.addView(inflater.inflate(R.layout.list_divider, root, false));
    root.addView(defaultView);

    // `enableAdaptiveSelections` becomes true if at least one group is adaptive, and only then is
    // the random-adaptation row added.
    trackViews = new CheckedTextView[trackGroups.length][];
    boolean enableAdaptiveSelections = false;
    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
      TrackGroup trackGroup = trackGroups.get(groupIndex);
      boolean adaptiveAllowed = adaptiveGroups[groupIndex];
      enableAdaptiveSelections |= adaptiveAllowed;
      trackViews[groupIndex] = new CheckedTextView[trackGroup.length];
      for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
        if (trackIndex == 0) {
          root.addView(inflater.inflate(R.layout.list_divider, root, false));
        }
        // Adaptive groups use checkbox-style rows so several tracks can be toggled, and other
        // groups use radio-style rows.
        int trackViewLayoutId = adaptiveAllowed ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice;
        CheckedTextView trackView = (CheckedTextView) inflater.inflate(trackViewLayoutId, root,
                false);
        trackView.setBackgroundResource(selectableItemBackgroundResourceId);
        trackView.setText(TrackNameProvider.getTrackName(trackGroup.getFormat(trackIndex)));
        // Only tracks the renderer can handle get a tag and a click listener; the others are
        // disabled, so the tag cast in `onClick` only ever sees handled tracks.
        if (mappedTrackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex)
                == RendererCapabilities.FORMAT_HANDLED) {
          trackView.setFocusable(true);
          trackView.setTag(Pair.create(groupIndex, trackIndex));
          trackView.setOnClickListener(this);
        } else {
          trackView.setFocusable(false);
          trackView.setEnabled(false);
        }
        trackViews[groupIndex][trackIndex] = trackView;
        root.addView(trackView);
      }
    }

    // `randomView` stays null when no group is adaptive, which is why `updateViews` checks it for
    // null.
    if (enableAdaptiveSelections) {
      randomView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_multiple_choice, root, false);
      randomView.setBackgroundResource(selectableItemBackgroundResourceId);
      randomView.setText(R.string.enable_random_adaptation);
      randomView.setOnClickListener(this);
      root.addView(inflater.inflate(R.layout.list_divider, root, false));
      root.addView(randomView);
    }

    updateViews();

    return dialogView;
  }

  private void updateViews() {
    disabledView.setChecked(disabled);
    // "Default" means not disabled and no override; with an override set, neither of the first two
    // rows is checked.
    defaultView.setChecked(!disabled && selectionOverride == null);
    for (int i = 0; i < trackViews.length; i++) {
      for (int j = 0; j < trackViews[i].length; j++) {
        trackViews[i][j]
            .setChecked(selectionOverride != null && selectionOverride.groupIndex == i
                    && selectionOverride.containsTrack(j));
      }
    }
    if (randomView != null) {
      // The random row is usable only for an override with at least two tracks; for example,
      // tracks `{0,2}` enable it and `{1}` disables it. While disabled, its checked state is left
      // unchanged.
      boolean enableRandomView = !disabled && selectionOverride != null
          && selectionOverride.length > 1;
      randomView.setEnabled(enableRandomView);
      randomView.setFocusable(enableRandomView);
      if (enableRandomView) {
        randomView.setChecked(!disabled && selectionOverride.factory instanceof RandomTrackSelection.Factory);
      }
    }
  }

  // DialogInterface.OnClickListener

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Applies the pending state: a null override clears any earlier overrides for this renderer
    // instead of leaving them in place.
    trackSelector.setRendererDisabled(rendererIndex, disabled);
    if (selectionOverride != null) {
      trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
    } else {
      trackSelector.clearSelectionOverrides(rendererIndex);
    }
  }

  // View.OnClickListener

  @Override
  public void onClick(View view) {
    if (view == disabledView) {
      disabled = true;
      selectionOverride = null;
    } else if (view == defaultView) {
      disabled = false;
      selectionOverride = null;
    } else if (view == randomView) {
      // Flips random adaptation for the current tracks; `setOverride` then picks the random or
      // fallback factory.
      setOverride(selectionOverride.groupIndex, selectionOverride.tracks, !randomView.isChecked());
    } else {
      disabled = false;
      Pair tag = (Pair) view.getTag();
      int groupIndex = (Integer) tag.first;
      int trackIndex = (Integer) tag.second;
      // A click on a non-adaptive group, with no override, or in a different group than the
      // current override replaces the override with just that track. For example, clicking track 2
      // of group 1 while the override is on group 0 gives a fixed override of group 1, track 2.
      if (!adaptiveGroups[groupIndex] || selectionOverride == null
          || selectionOverride.groupIndex != groupIndex) {
        selectionOverride = new MappingTrackSelector.SelectionOverride(fixedFactory, groupIndex, trackIndex);
      } else {
        // The group being modified is adaptive and we already have a non-null override.
        boolean isEnabled = ((CheckedTextView) view).isChecked();
        int overrideLength = selectionOverride.length;
        if (isEnabled) {
          // Remove the track from the override.
          if (overrideLength == 1) {
            selectionOverride = null;
            disabled = true;
          } else {
            setOverride(groupIndex, removeTrack(selectionOverride, trackIndex), randomView.isChecked());
          }
        } else {
          setOverride(groupIndex, appendTrack(selectionOverride, trackIndex), randomView.isChecked());
        }
      }
    }
    updateViews();
  }

  // Internal methods.

  private void setOverride(int group, int[] tracks, boolean enableRandomAdaptation) {
    // Picks the factory from the track count: `{0,2}` with random off uses `fallbackFactory`, and
    // any single track uses the fixed factory.
    TrackSelection.Factory factory = tracks.length == 1 ? fixedFactory
        : (enableRandomAdaptation ? randomFactory : fallbackFactory);
    selectionOverride = new MappingTrackSelector.SelectionOverride(factory, group, tracks);
  }

  // Track array manipulation.

  private static int[] appendTrack(MappingTrackSelector.SelectionOverride override, int newTrackIndex) {
    int[] tracks = override.tracks;
    // Copying keeps the current override's array unchanged and adds the new index at the end, so
    // track order follows click order.
    tracks = Arrays.copyOf(tracks, tracks.length + 1);
    tracks[tracks.length - 1] = newTrackIndex;
    return tracks;
  }

  private static int[] removeTrack(MappingTrackSelector.SelectionOverride override, int removedTrackIndex) {
    // Expects the removed index to appear exactly once in the override. For example, `{3,1,4}`
    // with 1 removed gives `{3,4}`.
    int[] tracks = new int[override.length - 1];
    int trackCount = 0;
    for (int i = 0; i < tracks.length + 1; i++) {
      int trackIndex = override.tracks[i];
      if (trackIndex != removedTrackIndex) {
        tracks[trackCount++] = trackIndex;
      }
    }
    return tracks;
  }

}
