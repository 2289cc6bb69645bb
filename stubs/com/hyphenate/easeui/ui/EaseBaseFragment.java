// Stand-in for EaseUI (com.hyphenate.easeui): base of the chat screens, with a title bar.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

/**
 * Subclasses make titleBar in onCreateView; onActivityCreated then calls setUpView.
 */
public abstract class EaseBaseFragment extends Fragment {
    protected TextView titleBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpView();
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    protected TextView newTitleBar(CharSequence title) {
        titleBar = new TextView(getActivity());
        titleBar.setText(title);
        titleBar.setTextSize(18);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleBar.setPadding(pad, pad, pad, pad);
        return titleBar;
    }

    protected abstract void setUpView();
}
