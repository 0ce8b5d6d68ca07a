package com.pridevan.lpmandroid;

/** The fragments' attribute arrays (values/attrs.xml) under the names the fragments read them by. */
public final class Styleables {
    public static final class FragmentStyleables {
        public static final int[] LeagueAndGroupFragment = R.styleable.LeagueAndGroupFragment;
        public static final int[] SeekBarLabelFragment = R.styleable.SeekBarLabelFragment;
        public static final int[] SpinnerLabelFragment = R.styleable.SpinnerLabelFragment;
        public static final int[] View = R.styleable.View;
    }
}
