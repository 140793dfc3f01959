/*
 * One guide page whose image resource id arrives in the arguments bundle under "res". onCreate
 * reads the id, then onCreateView inflates a layout scaled by ScreenAdapterUtils. It shows the
 * image and picks the tip text and the highlighted dot by comparing the id against the four guide
 * images that GuidPagerAdapter passes.
 */
package com.cn.ralravex.dashcam.mobile.ui.guidlist.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.util.ScreenAdapterUtils;

public class GuidFragment extends Fragment {

    private TextView tips_show;
    private ImageView image_show;

    private int drawable_id;

    private ScreenAdapterUtils screenAdapterUtils;

    private ViewGroup linear_content;
    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * image id travels in the arguments and not in a field.
     */
    public GuidFragment() {
    }

    /**
     * Stored with setArguments, the id survives recreation after a configuration change or process
     * restore.
     */
    public static GuidFragment getInstance(int res){
        GuidFragment fragment = new GuidFragment();
        Bundle args = new Bundle();
        args.putInt("res", res);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenAdapterUtils = ScreenAdapterUtils.getInstance(getContext(), 750, 1334);
        Bundle args = getArguments();
        // With no arguments, drawable_id stays 0. With arguments that lack "res", it falls back to
        // the page-one image.
        if (args != null){
            drawable_id = args.getInt("res", R.mipmap.guid_list_page_one);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated through screenAdapterUtils rather than the given inflater, so container is not
        // used.
        View root = screenAdapterUtils.adapterViewW(R.layout.guid_list_fragment_one_item);
        // The casts below expect linear_content to hold at least four ImageView children, one dot
        // per page.
        linear_content = root.findViewById(R.id.linear_content);
        tips_show = root.findViewById(R.id.tips_show);
        image_show = root.findViewById(R.id.image_show);
        image_show.setImageResource(drawable_id);
        // Exactly one of these four blocks matches a known page id. For page three, child 2 gets
        // the selected dot and the other three get the unselected one. An id matching none of them
        // leaves the tip text and dots as the layout defines them.
        if (drawable_id == R.mipmap.guid_list_page_one){
            tips_show.setText(R.string.guide_list_page_one_tips);
            ((ImageView)linear_content.getChildAt(0)).setImageResource(R.drawable.sp_dot_guide_selected);
            ((ImageView)linear_content.getChildAt(1)).setImageResource(R.drawable.sp_dot_guide_unselected);
            ((ImageView)linear_content.getChildAt(2)).setImageResource(R.drawable.sp_dot_guide_unselected);
            ((ImageView)linear_content.getChildAt(3)).setImageResource(R.drawable.sp_dot_guide_unselected);
        }
        if (drawable_id == R.mipmap.guid_list_page_two){
            tips_show.setText(R.string.guide_list_page_two_tips);
            ((ImageView)linear_content.getChildAt(0)).setImageResource(R.drawable.sp_dot_guide_unselected);
            ((ImageView)linear_content.getChildAt(1)).setImageResource(R.drawable.sp_dot_guide_selected);
            ((ImageView)linear_content.getChildAt(2)).setImageResource(R.drawable.sp_dot_guide_unselected);
            ((ImageView)linear_content.getChildAt(3)).setImageResource(R.drawable.sp_dot_guide_unselected);
        }
        if (drawable_id == R.mipmap.guid_list_page_three){
            tips_show.setText(R.string.guide_list_page_three_tips);
            ((ImageView)linear_content.getChildAt(0)).setImageResource(R.drawable.sp_dot_guide_unselected);
            ((ImageView)linear_content.getChildAt(1)).setImageResource(R.drawable.sp_dot_guide_unselected);
            ((ImageView)linear_content.getChildAt(2)).setImageResource(R.drawable.sp_dot_guide_selected);
            ((ImageView)linear_content.getChildAt(3)).setImageResource(R.drawable.sp_dot_guide_unselected);
        }
        if (drawable_id == R.mipmap.guid_list_page_four){
            tips_show.setText(R.string.guide_list_page_four_tips);
            ((ImageView)linear_content.getChildAt(0)).setImageResource(R.drawable.sp_dot_guide_unselected);
            ((ImageView)linear_content.getChildAt(1)).setImageResource(R.drawable.sp_dot_guide_unselected);
            ((ImageView)linear_content.getChildAt(2)).setImageResource(R.drawable.sp_dot_guide_unselected);
            ((ImageView)linear_content.getChildAt(3)).setImageResource(R.drawable.sp_dot_guide_selected);
        }
        return root;
    }
}
