/*
 * Shows reader settings as a tabbed panel that slides up from the bottom edge of the screen and
 * can be dragged, flung, revealed or hidden. onCreateView inflates the views, and
 * setupSettingsPanel measures the screen, wires the tabs to the pager and installs one touch
 * listener on the panel, pager and tabs; that listener moves the panel during a drag and calls
 * settlePanel on release. Panel motion animates the view's y property through panelAnimator, then
 * folds the result back into the layout position, so closed means a top of screenHeight and open
 * means screenHeight minus the panel height. setPanelVisibility, revealSettingsPanel and
 * isSettingsPanelVisible use settingsLayout unchecked, so they need onCreateView to have run
 * first.
 */
package com.melnerel.books.gui.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melnerel.books.R;
import com.melnerel.books.data.ICompletionEventListener;
import com.melnerel.books.gui.activities.IFullScreenSupportingActivity;
import com.melnerel.books.gui.activities.IReaderInterface;
import com.melnerel.books.gui.adapters.SettingsTabsAdapter;
import com.melnerel.books.gui.views.HorizontalSwipeConsumingViewPager;
import com.melnerel.books.gui.views.ITouchSensitiveViewGroup;
import com.melnerel.books.gui.views.NavigationBarHelper;
import com.melnerel.books.utils.CompatibilityUtils;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

public class ReaderSettingsFragment
        extends Fragment
{
    private static final String LOG_TAG = "ReaderSettingsFragment";
    private HorizontalSwipeConsumingViewPager settingsPager;
    private TabLayout settingsTabs;
    private RelativeLayout settingsLayout;
    /**
     * Most recent panel animation; a new touch-down cancels it while it runs, so the finger takes
     * over mid-slide.
     */
    private ObjectAnimator panelAnimator;
    /**
     * Full screen height in pixels, set in setupSettingsPanel; a panel top at this value means
     * fully hidden below the screen.
     */
    private int screenHeight;
    /**
     * Tag read back from the arguments and logged to statistics whenever the panel closes.
     */
    private String previousScreenTag;

    public ReaderSettingsFragment()
    {
    }

    /**
     * Tells the pager which children own a touch: any SeekBar and the two brightness controls
     * report true, every other child and a null child report false.
     */
    static class SettingsTouchConsumeDelegate
            implements ITouchSensitiveViewGroup.ITouchConsumeDelegate
    {
        private SettingsTouchConsumeDelegate()
        {
        }

        @Override
        public boolean isTouchEventConsumedByChild(@Nullable View childView, @NonNull MotionEvent ev)
        {
            if( childView != null )
            {
                if( childView instanceof SeekBar ||
                        childView.getId() == R.id.chkAutoBrightness ||
                        childView.getId() == R.id.imgMaximumBrightness )
                {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Stores the tag under "previous_screen_tag", the same key setupSettingsPanel reads, so the
     * tag survives fragment re-creation through the arguments bundle.
     */
    public static ReaderSettingsFragment newInstance(@NonNull String previousScreenTag)
    {
        Bundle args = new Bundle();
        args.putString("previous_screen_tag", previousScreenTag);

        ReaderSettingsFragment fragment = new ReaderSettingsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_reader_settings, container, false);
        settingsPager = root.findViewById(R.id.pagerSettings);
        settingsTabs = root.findViewById(R.id.tabsSettings);
        settingsLayout = root.findViewById(R.id.layoutSettings);
        // Runs after the three views are found, because setup dereferences all of them.
        setupSettingsPanel(inflater.getContext());

        return root;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The hide animation casts the activity to both interfaces, so a host lacking either fails
        // here at attach time instead of later.
        if( !(context instanceof IFullScreenSupportingActivity) )
        {
            throw new RuntimeException(context.toString() + " must implement IFullScreenSupportingActivity");
        }

        if( !(context instanceof IReaderInterface) )
        {
            throw new RuntimeException(context.toString() + " must implement IReaderInterface");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        if( settingsPager != null )
        {
            // Drops the delegate set in setupSettingsPanel, so the pager no longer holds it once
            // the fragment leaves the activity.
            settingsPager.setIsTouchConsumedDelegate(null);
        }
    }

    private void setupSettingsPanel(@NonNull Context context)
    {
        final int screenWidth; // to be captured by on touch listener

        // When the navigation bar can overlay content, the size comes from CompatibilityUtils;
        // otherwise from the default display's metrics.
        if( NavigationBarHelper.CAN_NAVIGATION_BAR_OVERLAY_CONTENT )
        {
            final Point screenSize = CompatibilityUtils.getScreenSize(context);
            screenHeight = screenSize.y;
            screenWidth = screenSize.x;
        }
        else
        {
            final WindowManager windowManager =
                    (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
        }

        // The panel starts hidden; revealSettingsPanel makes it visible when its animation starts.
        settingsLayout.setVisibility(View.INVISIBLE);
        settingsTabs.setupWithViewPager(settingsPager);
        SettingsTabsAdapter settingsTabsAdapter =
                new SettingsTabsAdapter(getActivity().getSupportFragmentManager(),
                        context.getResources()
                                .getStringArray(R.array.settings_pages_titles));
        settingsPager.setAdapter(settingsTabsAdapter);

        final View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            // -1 marks that no gesture start is recorded; ACTION_MOVE uses it to start a gesture
            // whose down event it did not see.
            private int downY = -1;
            private int downX = -1;
            // Computed once from the width captured at setup, e.g. a 1080 px wide screen gives
            // 540.
            private final int halfScreenWidth = Math.round(screenWidth * 0.5f);

            @Override
            public boolean onTouch(final View view, final MotionEvent event)
            {

                final int currentY = (int) event.getY();
                final int currentX = (int) event.getX();

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:

                        // Positions are relative to the touched view; the down point is the
                        // reference for later vertical deltas and the horizontal swipe test.
                        downY = currentY;
                        downX = currentX;

                        // Stopping a running slide lets the user grab the panel mid-animation;
                        // cancel also runs the listener's cancel and end handlers.
                        if (panelAnimator != null && panelAnimator.isRunning())
                        {
                            panelAnimator.cancel();
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        // we need distance for verification of isFling
                        boolean isFling = false;

                        // The swipe test applies only to touches on the pager; releases on the
                        // panel or tabs settle with isFling false.
                        if (view instanceof ViewPager)
                        {
                            // How far the panel's layout top sits from its fully open position;
                            // e.g. screenHeight 2000, height 1000, top 1200 gives 200.
                            final int distance =
                                    Math.abs(screenHeight - settingsLayout.getHeight() -
                                            settingsLayout.getTop());

                            // True if the horizontal travel beats that distance or half the screen
                            // width, or the panel is within 30% of the screen height of open; with
                            // distance 200 and screenHeight 2000, 200 < 600 makes it true, so
                            // settlePanel keeps it open.
                            isFling = (Math.abs(downX - currentX) > distance ||
                                    Math.abs(downX - currentX) > halfScreenWidth) |
                                    distance < screenHeight * 0.3f;
                        }
                        settlePanel(isFling);
                        // Resetting the start point lets the next gesture start fresh, even if its
                        // down event is missed.
                        downY = -1;
                        downX = -1;

                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (downY == -1)
                        {
                            downY = currentY;
                            downX = currentX;
                        }

                        // Vertical travel since the gesture began, positive when dragging down.
                        final int delta = currentY - downY;

                        final float currentTop =
                                settingsLayout.getTop() + settingsLayout.getTranslationY() + delta;

                        // Drags are applied only while the new top stays at or below the open
                        // position, so the panel cannot be pulled above screenHeight minus its
                        // height.
                        if (currentTop >= screenHeight - settingsLayout.getHeight())
                        {
                            settingsLayout.offsetTopAndBottom(delta);
                        }

                        break;
                    default:
                        // Any other action, such as a cancel, is only logged and leaves the panel
                        // where it is.
                        Log.w(LOG_TAG, "Unexpected MotionEvent! y = " + currentY);
                        break;
                }

                // Returning false leaves each event to the view's own handling, so tabs, pager
                // paging and controls still respond.
                return false;
            }
        };

        settingsLayout.setOnTouchListener(touchListener);
        settingsPager.setOnTouchListener(touchListener);
        settingsTabs.setOnTouchListener(touchListener);

        Bundle args = getArguments();
        if( args != null )
        {
            previousScreenTag = args.getString("previous_screen_tag");
        }

        // Set last, after the adapter and listeners, so the pager knows which children keep their
        // touches.
        settingsPager.setIsTouchConsumedDelegate(new SettingsTouchConsumeDelegate());
    }

    private void settlePanel(boolean isFling)
    {
        float currentTop =
                settingsLayout.getTop() + settingsLayout.getTranslationY();

        // A panel already at or below the screen bottom is closed; nothing to animate or report.
        if (currentTop >= screenHeight)
        {
            return;
        }

        boolean reset = false;

        // Without a fling, the panel closes once less than 70% of it shows; with screenHeight 2000
        // and height 1000 the threshold top is 1300, so a top of 1400 closes and 1200 snaps open
        // at 1000.
        if (!isFling && currentTop > screenHeight - settingsLayout.getHeight() * 0.7f)
        {
            reset = true;
        }

        final int newTop = reset ? screenHeight : screenHeight - settingsLayout.getHeight();

        animatePanelTo(newTop, null);

        if (reset)
        {
            // Reported at the start of the closing animation, not at its end.
            notifyPanelClosed();
        }
    }

    private void animatePanelTo(int y, @Nullable ICompletionEventListener completionListener)
    {
        final float startValue = settingsLayout.getTop() + settingsLayout.getTranslationY();
        // Moving down means hiding, which picks the accelerating interpolator and the hide branch
        // on end.
        final boolean hide = y > startValue;

        panelAnimator = ObjectAnimator.ofFloat(settingsLayout, "y", y);

        // Scaled so a full panel height takes 300 ms; moving 500 px of a 1000 px panel takes 150
        // ms.
        final int duration = Math.round(Math.abs(startValue - y) / settingsLayout.getHeight() * 300f);
        panelAnimator.setDuration(duration);
        panelAnimator.setInterpolator(hide ?
                new FastOutLinearInInterpolator() :
                new LinearOutSlowInInterpolator());

        panelAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (hide)
                {
                    // Sets the layout top to screenHeight and clears the translation, so the y
                    // animation's result becomes the plain layout position.
                    settingsLayout.offsetTopAndBottom(-(settingsLayout.getTop() - screenHeight));
                    settingsLayout.setTranslationY(0F);

                    settingsLayout.setVisibility(View.INVISIBLE);

                    // The activity may be gone by the time the animation ends; only an attached
                    // host gets its controls hidden and full screen restored.
                    if( getActivity() != null )
                    {
                        ((IReaderInterface)getActivity()).setControlsVisibility(false);
                        ((IFullScreenSupportingActivity)getActivity()).setFullscreenMode(true);
                    }
                }
                else
                {
                    settingsLayout.setTranslationY(0F);
                    // Clears translation first, then moves the layout so its bottom meets
                    // screenHeight, the fully open position.
                    settingsLayout.offsetTopAndBottom(-(settingsLayout.getTop() +
                            settingsLayout.getHeight() - screenHeight));
                }

                if( completionListener != null )
                {
                    completionListener.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                // Shifts the layout by the gap between the start position and the open top; when
                // the animation began with zero translation this leaves the top at screenHeight
                // minus the height.
                settingsLayout.offsetTopAndBottom(-((int) startValue - (screenHeight -
                        settingsLayout.getHeight())));
                settingsLayout.setTranslationY(0F);
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

        panelAnimator.start();
    }

    private void notifyPanelClosed()
    {
        // Logs the tag before telling the adapter the panel closed.
        logPreviousScreen();
        ((SettingsTabsAdapter) settingsPager.getAdapter()).onSettingsPanelClosed();
    }

    private void logPreviousScreen()
    {
        if( getContext() != null )
        {
            if( previousScreenTag != null )
            {
                new StatisticsHelper().logCurrentScreen(previousScreenTag);
            }
            else
            {
                Log.e(LOG_TAG, "Previous screen tag is not set");
            }
        }
    }

    public void hideSettingsPanel(@Nullable ICompletionEventListener completionListener)
    {
        // Acts only on a created, visible, measured panel that is at least partly on screen;
        // otherwise nothing animates and completionListener is never called.
        if( settingsLayout != null &&
            settingsLayout.getVisibility() == View.VISIBLE &&
            settingsLayout.getHeight() > 0 &&
            settingsLayout.getTop() + settingsLayout.getTranslationY() < screenHeight )
        {
            animatePanelTo(screenHeight, completionListener);
            // Runs while the slide is starting, so the adapter hears of the close before the
            // animation ends.
            notifyPanelClosed();
        }
    }

    public void setPanelVisibility(boolean visible)
    {
        // Changes only visibility; the panel's position and any running animation are untouched.
        settingsLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void revealSettingsPanel(@Nullable final ICompletionEventListener completionListener)
    {
        // Parks the panel just below the screen with no translation, so every reveal slides up
        // from the same start, whatever position it was left in.
        settingsLayout.offsetTopAndBottom(-(settingsLayout.getTop() - screenHeight));
        settingsLayout.setTranslationY(0f);

        int panelHeight = settingsLayout.getHeight();

        // in landscape the panel covers the whole screen height
        if( getContext() != null && getContext().getResources().getBoolean(R.bool.is_landscape) )
        {
            // Using the screen height makes newTop zero, so the panel fills the screen.
            panelHeight = screenHeight;
        }

        final int newTop = screenHeight - panelHeight;
        // Unlike animatePanelTo, the duration is fixed at 300 ms, whatever the distance.
        panelAnimator = ObjectAnimator.ofFloat(settingsLayout, "y", newTop);
        panelAnimator.setDuration(300);
        panelAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        panelAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Made visible only once the slide begins, so the parked panel never shows.
                settingsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Moves the layout by the translation the animation applied, then clears it,
                // leaving the panel open in layout terms.
                settingsLayout.offsetTopAndBottom((int) settingsLayout.getTranslationY());
                settingsLayout.setTranslationY(0F);

                if( completionListener != null )
                {
                    completionListener.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

        panelAnimator.start();

        // The adapter hears of the reveal as soon as the animation starts, not when it ends.
        if( settingsPager != null && settingsPager.getAdapter() != null )
        {
            ((SettingsTabsAdapter)settingsPager.getAdapter()).onSettingsPanelRevealed();
        }
    }

    public boolean isSettingsPanelVisible()
    {
        // Reports visibility only, so a panel dragged partly off screen still counts as visible.
        return settingsLayout.getVisibility() == View.VISIBLE;
    }
}
