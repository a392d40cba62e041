// Stand-in for droidninja FilePicker's BaseFragment: the app only uses it as the superclass of a
// fragment of its own and calls nothing of it, so it is a plain androidx Fragment.
package droidninja.filepicker.fragments;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
