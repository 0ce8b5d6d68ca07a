/*
 * Common abstract base for the fragments; adds nothing to android.app.Fragment.
 */
package com.pridevan.lpmandroid.fragments;

import android.app.Fragment;

public abstract class SuperFragment extends Fragment {

}
