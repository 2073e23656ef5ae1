// Stand-in for ExpandingPager's ExpandingFragment: a front/back card; a tap opens it, a tap on the open card reaches the activity.
package expanding.pager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public abstract class ExpandingFragment extends Fragment {
    public interface OnExpandingClickListener {
        void onExpandingClick(View v);
    }

    private FrameLayout front, back;
    private boolean opened;

    public abstract Fragment getFragmentFront();

    public abstract Fragment getFragmentBack();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout card = new LinearLayout(inflater.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        front = new FrameLayout(inflater.getContext());
        front.setId(1);
        back = new FrameLayout(inflater.getContext());
        back.setId(2);
        back.setVisibility(View.GONE);
        card.addView(front, new LinearLayout.LayoutParams(-1, 0, 1));
        card.addView(back, new LinearLayout.LayoutParams(-1, 0, 1));
        card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!opened) open();
                else if (getActivity() instanceof OnExpandingClickListener) ((OnExpandingClickListener) getActivity()).onExpandingClick(front);
            }
        });
        return card;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(front.getId(), getFragmentFront())
                    .replace(back.getId(), getFragmentBack()).commit();
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        opened = true;
        if (back != null) back.setVisibility(View.VISIBLE);
    }

    public void close() {
        opened = false;
        if (back != null) back.setVisibility(View.GONE);
    }
}
