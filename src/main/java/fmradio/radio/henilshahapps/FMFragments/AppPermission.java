/*
 * Fragment that only inflates the permission layout without attaching it to the container; it
 * keeps no state and registers no listeners.
 */
package fmradio.radio.henilshahapps.FMFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fmradio.radio.henilshahapps.R;

public class AppPermission extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission, container,false);
    }
}
