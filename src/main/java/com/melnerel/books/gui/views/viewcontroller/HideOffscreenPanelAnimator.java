/*
 * Slides a view along one axis between an on-screen resting place and a spot just outside its
 * parent. It does this by animating the view's absolute x or y property with an ObjectAnimator.
 * The reveal and hide paths share one animator field and a hiding flag. While an animation runs,
 * getState reads those two; once idle it falls back to the view's visibility, so a view must start
 * VISIBLE to count as revealed. Either path cancels a running animation and starts the new one
 * from wherever the view currently is, and panel and parent sizes may be passed in or read from
 * the views at the first animation.
 */
package com.melnerel.books.gui.views.viewcontroller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Simple helper class to hide and reveal panels
 */
public class HideOffscreenPanelAnimator {

    private static final String TAG = "HideOffscreenPanelAnimator";


    /**
     * Animation length in milliseconds, passed to ObjectAnimator.setDuration for both directions.
     */
    private final long duration;
    @NonNull
    private final View panelView;
    @NonNull
    private final HideDirection direction;

    /**
     * Sizes of zero or less count as unknown and are filled from the views by cacheSizes.
     */
    private int panelWidth = 0;
    private int panelHeight = 0;

    private int parentWidth = 0;
    private int parentHeight = 0;
    @Nullable
    private ObjectAnimator animator;

    public enum HideDirection {
        LEFT,       // to left with shared left edge
        RIGHT,      // to right with shared right edge
        TOP,        // to top with shared top edge
        BOTTOM      // to bottom with shared bottom edge
    }

    public enum PanelState {
        STATE_IDLE_REVEALED,
        STATE_IDLE_HIDDEN,
        STATE_MOVING_REVEALING,
        STATE_MOVING_HIDING
    }

    /**
     * Read only while the animator runs, to tell a hide from a reveal.
     */
    private boolean hiding = false;


    /**
     * Create the animator of the panel
     */
    public HideOffscreenPanelAnimator(@NonNull View panelView, @NonNull HideDirection direction, int panelWidth, int panelHeight, long duration, int parentWidth, int parentHeight) {
        this.panelView = panelView;
        this.direction = direction;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.duration = duration;
    }

    /**
     * Create the animator which will compute panel and parent sizes from views.
     * Should be similar to calling {@link #HideOffscreenPanelAnimator(View, HideDirection, int, int, long, int, int)} with zeros.
     */
    HideOffscreenPanelAnimator(@NonNull View panelView, @NonNull HideDirection direction, long duration) {
        this.panelView = panelView;
        this.direction = direction;
        this.duration = duration;
    }

    public void revealPanel() {
        animateReveal(panelView);
    }

    public boolean hidePanel() {
        return animateHide(panelView);
    }

    public PanelState getState() {
        if (animator != null && animator.isRunning()) {
            if (hiding) {
                return PanelState.STATE_MOVING_HIDING;
            } else {
                return PanelState.STATE_MOVING_REVEALING;
            }
        } else {
            if (panelView.getVisibility() == View.VISIBLE) {
                return PanelState.STATE_IDLE_REVEALED;
            } else {
                return PanelState.STATE_IDLE_HIDDEN;
            }
        }
    }

    private boolean animateHide(@NonNull final View view) {
        boolean result = false;
        // Hiding starts from a resting revealed panel or one still sliding in; a hidden or already
        // hiding panel is left alone and false is returned.
        if (getState() == PanelState.STATE_IDLE_REVEALED ||
                getState() == PanelState.STATE_MOVING_REVEALING) {
            // The old animation is cancelled before the new animator is stored, because Android's
            // cancel also fires its end callback, which nulls this field and would otherwise wipe
            // out the new animator.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            hiding = true;
            cacheSizes(view);

            final int translation = getHideTranslation();


            // With a single value, ofFloat animates from the view's current x or y to this
            // absolute target, so an interrupted reveal continues from mid-way.
            animator = ObjectAnimator.ofFloat(view, getAxisProperty(), translation);
            animator.setDuration(duration);
            // Panel accelerates while leaving the screen
            animator.setInterpolator(new FastOutLinearInInterpolator());

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    HideOffscreenPanelAnimator.this.animator = null;
                    // INVISIBLE rather than GONE keeps the panel's layout space; getState then
                    // reports STATE_IDLE_HIDDEN.
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animator.start();
            result = true;
        }
        return result;
    }

    private void animateReveal(@NonNull final View view) {
        // Revealing acts only on a hidden or hiding panel; unlike hidePanel it reports nothing
        // back.
        if (getState() == PanelState.STATE_IDLE_HIDDEN ||
                getState() == PanelState.STATE_MOVING_HIDING) {
            // Cancelling a hide runs its end callback, which makes the view INVISIBLE; the new
            // animation's start callback makes it VISIBLE again.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            hiding = false;
            cacheSizes(view);

            final int translation = getRevealTranslation();

            animator = ObjectAnimator.ofFloat(view, getAxisProperty(), translation);
            animator.setDuration(duration);
            // Panel decelerates at the end
            animator.setInterpolator(new LinearOutSlowInInterpolator());

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    HideOffscreenPanelAnimator.this.animator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animator.start();

        }
    }

    /**
     * We need to figure out size of panel and parent view but only lazily and at the time
     * when we need it. Because otherwise we risk that this animator will be created
     * before layout and measurement phases.
     */
    private void cacheSizes(@NonNull final View view) {
        // Either dimension being unknown makes both be re-read; before layout the views still
        // report zero.
        if (panelWidth <= 0 || panelHeight <= 0) {
            panelWidth = view.getWidth();
            panelHeight = view.getHeight();
        }

        if (parentWidth <= 0 || parentHeight <= 0) {
            final ViewParent parent = view.getParent();
            // When the parent is missing or not a ViewGroup, the parent sizes keep their current
            // values.
            if (parent != null && parent instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) parent;
                parentWidth = group.getWidth();
                parentHeight = group.getHeight();
            }
        }
    }

    @NonNull
    private String getAxisProperty() {
        // LEFT and RIGHT move along x, TOP and BOTTOM along y; the strings name the View
        // properties ObjectAnimator drives through setX and setY.
        switch (direction) {
            case LEFT:
            case RIGHT:
                return "x";
            case TOP:
            case BOTTOM:
                return "y";
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * For LEFT and TOP the panel ends one panel size before the parent's start edge; for RIGHT and
     * BOTTOM its near edge sits on the parent's far edge. With RIGHT, parentWidth 1080 and
     * panelWidth 300, the panel goes to x = 1080.
     */
    private int getHideTranslation() {
        switch (direction) {
            case LEFT:
                return -panelWidth;
            case RIGHT:
                return parentWidth;
            case TOP:
                return -panelHeight;
            case BOTTOM:
                return parentHeight;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * On-screen targets keep the shared edge: LEFT and TOP return 0, RIGHT and BOTTOM align the
     * far edges. With RIGHT, 1080 - 300 gives x = 780, so the panel's right edge meets the
     * parent's.
     */
    private int getRevealTranslation() {

        switch (direction) {
            case LEFT:
                return 0;
            case RIGHT:
                return parentWidth - panelWidth;
            case TOP:
                return 0;
            case BOTTOM:
                return parentHeight - panelHeight;
            default:
                throw new IllegalStateException();
        }
    }


}
