package com.dortano.app.utilities;

import android.app.Fragment;

/**
 * The common base of the record and reminder screens: a platform Fragment.
 */
public class DortaNoFragment extends Fragment {
}
