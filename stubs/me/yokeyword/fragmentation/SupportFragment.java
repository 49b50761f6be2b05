// Stand-in (stubs/) for the Fragmentation library, which no registry serves.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Stand-in for the Fragmentation library's SupportFragment, which no registry serves: a
 * support-library Fragment that calls onLazyInitView once its view exists.
 */
public class SupportFragment extends Fragment implements ISupportFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onLazyInitView(savedInstanceState);
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /**
     * Opens toFragment; a fragment that opens others overrides this with how it does so.
     */
    public void start(ISupportFragment toFragment) {
    }
}
