/*
 * An empty abstract layer over the platform Fragment that adds no behaviour.
 */
package com.wellaren.fragment;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
