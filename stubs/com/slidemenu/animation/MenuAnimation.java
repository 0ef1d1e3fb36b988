package com.slidemenu.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.slidemenu.listener.MenuListener;

/**
 * Stands for the side-menu library (com.slidemenu, not served here): a menu view that lies over
 * the content and slides in from the left when the opening view is tapped, and out again when the
 * closing view is tapped (or close() is called). While it is open the action bar view is faded
 * out. A closed menu is INVISIBLE. The listener hears of each finished open and close.
 */
public class MenuAnimation {

    static final long DURATION = 300L;

    private final View menuRoot;
    private final View actionBarView;
    private final long delay;
    private final MenuListener listener;
    private boolean opened;
    private boolean animating;

    private MenuAnimation(Builder builder) {
        menuRoot = builder.menuRoot;
        actionBarView = builder.actionBarView;
        delay = builder.delay;
        listener = builder.listener;

        builder.openingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        builder.closingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        opened = !builder.closedOnStart;
        menuRoot.setVisibility(opened ? View.VISIBLE : View.INVISIBLE);
        if (actionBarView != null && opened) {
            actionBarView.setAlpha(0f);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    /** Slides the menu in; nothing while it is open or moving. */
    public void open() {
        if (opened || animating) {
            return;
        }
        menuRoot.setVisibility(View.VISIBLE);
        animate(-menuWidth(), 0f, 0f, true);
    }

    /** Slides the menu out; nothing while it is closed or moving. */
    public void close() {
        if (!opened || animating) {
            return;
        }
        animate(0f, -menuWidth(), 1f, false);
    }

    private float menuWidth() {
        return menuRoot.getWidth() > 0 ? menuRoot.getWidth() : menuRoot.getResources().getDisplayMetrics().widthPixels;
    }

    private void animate(float fromX, float toX, float actionBarAlpha, final boolean opening) {
        animating = true;
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator slide = ObjectAnimator.ofFloat(menuRoot, View.TRANSLATION_X, fromX, toX);
        if (actionBarView != null) {
            set.playTogether(slide, ObjectAnimator.ofFloat(actionBarView, View.ALPHA, actionBarAlpha));
        } else {
            set.play(slide);
        }
        set.setDuration(DURATION);
        set.setStartDelay(delay);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                opened = opening;
                if (!opening) {
                    menuRoot.setVisibility(View.INVISIBLE);
                    menuRoot.setTranslationX(0f);
                }
                if (listener != null) {
                    if (opening) {
                        listener.onOpened();
                    } else {
                        listener.onClosed();
                    }
                }
            }
        });
        set.start();
    }

    public static class Builder {
        private final View menuRoot;
        private final View closingView;
        private final View openingView;
        private View actionBarView;
        private long delay;
        private boolean closedOnStart;
        private MenuListener listener;

        /**
         * menuRoot: the menu; closingView: the view in the menu that closes it; openingView: the
         * view on the content that opens it.
         */
        public Builder(View menuRoot, View closingView, View openingView) {
            this.menuRoot = menuRoot;
            this.closingView = closingView;
            this.openingView = openingView;
        }

        /** Wait before each slide starts, in milliseconds. */
        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setActionBarView(View actionBarView) {
            this.actionBarView = actionBarView;
            return this;
        }

        public Builder setClosedOnStart(boolean closedOnStart) {
            this.closedOnStart = closedOnStart;
            return this;
        }

        public Builder setListener(MenuListener listener) {
            this.listener = listener;
            return this;
        }

        public MenuAnimation build() {
            return new MenuAnimation(this);
        }
    }
}
