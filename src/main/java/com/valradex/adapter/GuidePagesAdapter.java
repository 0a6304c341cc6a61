package com.valradex.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valradex.R;
import com.valradex.activity.MedMainActivity;
import com.valradex.preference.MedPreference;

/**
 * Pages of the guide (GuidePagesActivity): one picture per page; the last page has the button
 * that enters the main screen.
 */
public class GuidePagesAdapter extends FragmentPagerAdapter {

    private static final int[] PAGES = {R.drawable.screens_guide_page_1, R.drawable.screens_guide_page_2, R.drawable.screens_guide_page_3};

    public GuidePagesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return GuidePageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    /**
     * One guide page. Public and static with an empty constructor, so the system can recreate it.
     */
    public static class GuidePageFragment extends Fragment {
        private static final String KEY_INDEX = "index";

        public static GuidePageFragment newInstance(int index) {
            GuidePageFragment fragment = new GuidePageFragment();
            Bundle args = new Bundle();
            args.putInt(KEY_INDEX, index);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_guide_page, container, false);
            int index = getArguments().getInt(KEY_INDEX);
            ((ImageView) view.findViewById(R.id.guide_page_image)).setImageResource(PAGES[index]);
            View enter = view.findViewById(R.id.guide_page_enter);
            if (index == PAGES.length - 1) {
                enter.setVisibility(View.VISIBLE);
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // SplashActivity shows the guide only while this flag is set.
                        MedPreference.setGuidePageShowFlag(getActivity(), false);
                        startActivity(new Intent(getActivity(), MedMainActivity.class));
                        getActivity().finish();
                    }
                });
            } else {
                enter.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
