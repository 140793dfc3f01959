/*
 * Shows the recorded videos as a three-column grid that the user can refresh, filter, open or
 * delete. The fragment owns the views and hands the work to HomeViewModel. loadData scans in the
 * background, and three LiveData values from the model drive the swipe spinner, the grid contents
 * and the delete progress dialog. Filter values come from MainActivity's filter drawer, and
 * getActivity() is cast to MainActivity in several places, so the fragment must be hosted there.
 * The list reloads on resume, on swipe, on a new filter and after a delete.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.BaseFragment;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.camvideo.CamVideoItemAdapter;
import com.cn.ralravex.dashcam.mobile.ui.player.ExoSurfacePlayerActivity;
import com.cn.ralravex.dashcam.mobile.util.ToastUtils;
import com.cn.ralravex.dashcam.mobile.view.IItemOnClick;
import com.cn.ralravex.dashcam.mobile.view.RalravexProgressDialog;
import com.cn.ralravex.module.host.communication.file.VideoFileInfo;

import java.util.ArrayList;

/**
 * Acts as its own listener for swipe refresh, for the model's refreshing flag and for item clicks,
 * so those callbacks appear below as plain overrides.
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, Observer<Boolean>, IItemOnClick<FileItem> {

    private HomeViewModel itemViewModel;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ItemAdapter itemAdapter;
    private RalravexProgressDialog deleteProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The cast assumes that the root of fragment_home is the SwipeRefreshLayout itself, and it
        // fails if the layout's root changes.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view;
        RecyclerView listView = view.findViewById(R.id.list);
        // A custom factory is needed because HomeViewModel takes a Context. The factory passes the
        // application context, so the model is scoped to this fragment and still holds no
        // activity.
        itemViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new HomeViewModel(getActivity().getApplicationContext());
            }
        }).get(HomeViewModel.class);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(gridLayoutManager);
        itemAdapter = new ItemAdapter();
        itemAdapter.setItemOnClick(this);
        // While select mode is on, the activity title shows the running count, for example
        // "Selected 3".
        itemAdapter.setOnSelectedChangedListener(new CamVideoItemAdapter.OnSelectedChangedListener() {
            @Override
            public void onSelectedCountChanged(int selectedCount) {
                ((MainActivity) getActivity()).setTitle("Selected " + selectedCount);
            }
        });
        listView.setAdapter(itemAdapter);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).homeIcon();
        }

        // One dialog is built per view and reused for every delete. delete_item resets it to 0
        // before each show.
        deleteProgressDialog = new RalravexProgressDialog(inflater.getContext());
        deleteProgressDialog.setTextTips(getString(R.string.deleting_the_selected_files));
        deleteProgressDialog.setProgressTips(getString(R.string.deleting_the_selected_files));
        deleteProgressDialog.setFinishedTips(getString(R.string.deleted_the_selected_files));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The observers are bound to the view lifecycle, so they detach when the view is destroyed
        // and are registered again with the next view.
        itemViewModel.getRefreshState().observe(getViewLifecycleOwner(), this);
        itemViewModel.getRefresh_data().observe(getViewLifecycleOwner(), listener);
        itemViewModel.getDialog_progress_state().observe(getViewLifecycleOwner(), progress_listener);
        ((MainActivity) getActivity()).setTitle(getString(R.string.video_thumbnail));

    }

    private final Observer<ArrayList<VideoFileInfo>> listener = new Observer<ArrayList<VideoFileInfo>>() {
        @Override
        public void onChanged(ArrayList<VideoFileInfo> items) {
            itemAdapter.addItemAll(items);
        }
    };

    /**
     * deleteSelectItem posts one value, 100, after its whole loop. This branch therefore runs once
     * per delete, leaves select mode and restores the home icon.
     */
    private final Observer<Integer> progress_listener = new Observer<Integer>() {
        @Override
        public void onChanged(Integer progress) {
            deleteProgressDialog.setTv_progress(progress);
            if (progress == 100) {
                backToNormalModel();
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).homeIcon();
            }
        }
    };

    @Override
    public void backToNormalModel() {
        itemAdapter.setSelectMode(false);
        ((MainActivity) getActivity()).setTitle(getString(R.string.video_thumbnail));
    }

    /**
     * Reloads with the drawer's current filters each time the fragment returns, leaves any select
     * mode, and unlocks the drawer.
     */
    @Override
    public void onResume() {
        itemViewModel.loadData(((MainActivity) getActivity()).getFilterDrawer().getTime_type(), ((MainActivity) getActivity()).getFilterDrawer().getEvent_type(), ((MainActivity) getActivity()).getFilterDrawer().getCamera_type());
        backToNormalModel();
        ((MainActivity) getActivity()).getFilterDrawer().unlocked();
        super.onResume();
    }

    @Override
    public void onRefresh() {
        itemViewModel.loadData(((MainActivity) getActivity()).getFilterDrawer().getTime_type(), ((MainActivity) getActivity()).getFilterDrawer().getEvent_type(), ((MainActivity) getActivity()).getFilterDrawer().getCamera_type());
    }

    @Override
    public void onChanged(Boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);

    }

    @Override
    public void event_filter() {
        backToNormalModel();
    }

    @Override
    public void select_item() {
        itemAdapter.setSelectMode(true);
    }

    /**
     * An empty selection shows a toast and leaves select mode without calling the model. This
     * keeps the model's progress step from dividing by a zero list size.
     */
    @Override
    public void delete_item() {
        if (itemAdapter.getSelectedItems().isEmpty()) {
            ToastUtils.show(getActivity().getApplicationContext(), R.string.delete_empty);
            backToNormalModel();
        } else {
            deleteProgressDialog.setTv_progress(0);
            itemViewModel.deleteSelectItem(itemAdapter.getSelectedItems());
            deleteProgressDialog.show();
        }

    }

    @Override
    public void delete_item_cancel() {
        backToNormalModel();
    }

    /**
     * The tapped FileItem travels to the player as the VIDEO_LOCAL extra.
     */
    @Override
    public void itemCLick(View itemView, FileItem item, int position) {
        Intent intent = new Intent(itemView.getContext(), ExoSurfacePlayerActivity.class);
        intent.putExtra(ExoSurfacePlayerActivity.VIDEO_LOCAL, item);
        itemView.getContext().startActivity(intent);
    }

    /**
     * The adapter is cleared first, then the model scans again with the new filter values.
     */
    @Override
    public void filter(String time_type, String event_type, String camera_type) {
        itemAdapter.clear();
        itemViewModel.loadData(time_type, event_type, camera_type);
    }
}
