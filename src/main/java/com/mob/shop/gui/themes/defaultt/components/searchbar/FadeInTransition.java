/*
 * Offers a static factory for a 200 ms AutoTransition (grouped fade and bounds changes); the
 * private constructor leaves the factory as the only entry, and it returns a plain AutoTransition.
 */
package com.mob.shop.gui.themes.defaultt.components.searchbar;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.AutoTransition;
import android.transition.Transition;

/**
 * 淡入过渡动画效果
 * 父类 AutoTransition 是一个动画效果集，如渐隐、渐现、边界变化等
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class FadeInTransition extends AutoTransition {

    private static final int FADE_IN_DURATION = 200;

    private FadeInTransition() {
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Transition createTransition() {
        AutoTransition transition = new AutoTransition();
        transition.setDuration(FADE_IN_DURATION);
        return transition;
    }
}
