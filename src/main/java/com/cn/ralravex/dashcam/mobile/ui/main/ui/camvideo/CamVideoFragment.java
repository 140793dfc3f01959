/*
 * Lists the camera's remote video files in a three-column grid and lets the user refresh, filter,
 * select, delete, download and play them. The fragment builds a CamVideoViewModel through its own
 * factory and watches three of its LiveData streams: the refresh flag drives the swipe spinner,
 * the file list replaces the adapter contents, and progress strings update the download dialog.
 * Loads use the filter values held by MainActivity's filter drawer, except filter(), which
 * receives them directly. Selection mode is entered by select_item and left by backToNormalModel,
 * which clears the adapter's selection and restores the title. Several methods cast getActivity()
 * to MainActivity without checking, so the host must be that activity.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.camvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceFile;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.BaseFragment;
import com.cn.ralravex.dashcam.mobile.ui.player.ExoSurfacePlayerActivity;
import com.cn.ralravex.dashcam.mobile.util.ToastUtils;
import com.cn.ralravex.dashcam.mobile.view.IItemOnClick;
import com.cn.ralravex.dashcam.mobile.view.RalravexProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class CamVideoFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, Observer<Boolean>, IItemOnClick<RemoteDeviceFile> {

    /**
     * Matched in onActivityResult so that only results from the player started in itemCLick are
     * handled.
     */
    public static final int PLAY_REQUEST_CODE = 1000;

    private CamVideoViewModel itemViewModel;
    private RecyclerView recyclerView;
    private CamVideoItemAdapter itemAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RalravexProgressDialog downProgressDialog, deleteProgressDialog;
    private Handler handler;

    private P2PCameraBusiness p2PCameraBusiness;

    /**
     * Both branches replace the adapter's whole list, so an empty result clears the grid instead
     * of leaving the old items on screen.
     */
    private final Observer<List<RemoteDeviceFile>> listener = new Observer<List<RemoteDeviceFile>>() {
        @Override
        public void onChanged(List<RemoteDeviceFile> fileItemList) {
            if (!fileItemList.isEmpty()) {
                itemAdapter.addItemAll(fileItemList);
            } else {
                itemAdapter.addItemAll(new ArrayList<>());
            }
        }
    };

    private final Observer<String> progress_listener = new Observer<String>() {
        @Override
        public void onChanged(String progress) {
            try {
                // The progress string holds three underscore-separated fields: percent, extra tip
                // text and a last-item flag. For example, "100_3/3_true" gives 100, appends "3/3"
                // to the tip and sets isLastItem to true, which ends selection mode.
                int progress_int = Integer.parseInt(progress.split("_")[0]);
                downProgressDialog.getBtn_cancel().setVisibility(View.VISIBLE);
                downProgressDialog.setTv_progress(progress_int);
                downProgressDialog.setProgressTips(getString(R.string.downloading_the_selected_files)+ progress.split("_")[1]);
                boolean isLastItem = Boolean.parseBoolean(progress.split("_")[2]);
                if (progress_int >= 100 && isLastItem) {
                    backToNormalModel();
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).homeIcon();
                    }
                }
            } catch (Exception e) {
                // A string with fewer than three fields or a non-numeric percent throws here, and
                // that update is skipped without touching the dialog further.
                e.printStackTrace();
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        p2PCameraBusiness = P2PCameraBusiness.getInstance();
        // Created in onCreate on the main thread, so delete_item's delayed reset runs on the UI
        // thread.
        handler = new Handler();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cam_video, container, false);
        // The layout's root view is the SwipeRefreshLayout itself, which this cast relies on.
        mSwipeRefreshLayout = (SwipeRefreshLayout) root;
        recyclerView = root.findViewById(R.id.list);

        // A custom factory is needed because the view model's constructor takes the activity. The
        // provider calls it only when this fragment has no CamVideoViewModel yet.
        itemViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new CamVideoViewModel(getActivity());
            }
        }).get(CamVideoViewModel.class);


        // The layout manager must be set before setAdapter. The adapter's onAttachedToRecyclerView
        // reads it to install the span lookup that stretches headers across all three columns.
        final GridLayoutManager layout = new GridLayoutManager(getActivity(), 3);
        DefaultItemAnimator animator = new DefaultItemAnimator();

        recyclerView.setItemAnimator(animator);
        recyclerView.setLayoutManager(layout);
        itemAdapter = new CamVideoItemAdapter();
        itemAdapter.setItemOnClick(this);
        itemAdapter.setOnSelectedChangedListener(new CamVideoItemAdapter.OnSelectedChangedListener() {
            @Override
            public void onSelectedCountChanged(int currCount) {
                //update title text with current select count;
                ((MainActivity) getActivity()).setTitle("Selected "+currCount);
            }
        });
        recyclerView.setAdapter(itemAdapter);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).homeIcon();
        }

        // Cancelling with back or outside touch only leaves selection mode. The cancel button also
        // stops the view model's download task and closes the dialog.
        downProgressDialog = new RalravexProgressDialog(inflater.getContext());
        downProgressDialog.setProgressTips(getString(R.string.downloading_the_selected_files));
        downProgressDialog.setFinishedTips(getString(R.string.download_finish));
        downProgressDialog.setCancelable(true);
        downProgressDialog.setOnCancelListener(dialogInterface -> backToNormalModel());
        downProgressDialog.getBtn_cancel().setVisibility(View.VISIBLE);
        downProgressDialog.getBtn_cancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemViewModel.cancelDownTask();
                backToNormalModel();
                downProgressDialog.dismiss();
            }
        });

        // This dialog is handed to the view model in delete_item, which drives its progress from
        // there.
        deleteProgressDialog = new RalravexProgressDialog(inflater.getContext());
        deleteProgressDialog.setTextTips(getString(R.string.deleting_the_selected_files));
        deleteProgressDialog.setProgressTips(getString(R.string.deleting_the_selected_files));
        deleteProgressDialog.setFinishedTips(getString(R.string.deleted_the_selected_files));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Observers are bound to the view lifecycle, so they detach when the view is destroyed and
        // are not added twice when it is recreated.
        itemViewModel.getRefreshState().observe(getViewLifecycleOwner(), this);
        itemViewModel.getRefresh_data().observe(getViewLifecycleOwner(), listener);
        itemViewModel.getDialog_progress_state().observe(getViewLifecycleOwner(), progress_listener);

        // The first load uses whatever filter values the drawer currently holds.
        itemViewModel.loadData(((MainActivity) getActivity()).getFilterDrawer().getTime_type(),
                ((MainActivity) getActivity()).getFilterDrawer().getEvent_type(),
                ((MainActivity) getActivity()).getFilterDrawer().getCamera_type());

        ((MainActivity) getActivity()).setTitle(getString(R.string.video_thumbnail));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getFilterDrawer().unlocked();
    }

    /**
     * setSelectMode(false) also empties the selected list and unchecks every item.
     */
    @Override
    public void backToNormalModel() {
        itemAdapter.setSelectMode(false);
        ((MainActivity) getActivity()).setTitle(getString(R.string.video_thumbnail));
    }

    @Override
    public void onRefresh() {
        itemViewModel.loadData(((MainActivity) getActivity()).getFilterDrawer().getTime_type(),
                ((MainActivity) getActivity()).getFilterDrawer().getEvent_type(),
                ((MainActivity) getActivity()).getFilterDrawer().getCamera_type());
    }

    @Override
    public void onChanged(Boolean aBoolean) {
        // true shows the pull-to-refresh spinner and false hides it, so the view model controls
        // the spinner in both directions.
        mSwipeRefreshLayout.setRefreshing(aBoolean);
    }

    @Override
    public void event_filter() {
        backToNormalModel();
    }

    @Override
    public void select_item() {
        itemAdapter.setSelectMode(true);
    }

    @Override
    public void delete_item() {
        if (itemAdapter.getSelectedItems().isEmpty()) {
            ToastUtils.show(getActivity().getApplicationContext(), R.string.delete_empty);
        } else {
            // Resets the dialog from any earlier run before the view model starts reporting
            // progress into it.
            deleteProgressDialog.setTv_progress(0);
            // The adapter's live selected list is passed, not a copy.
            itemViewModel.deleteSelectItem(itemAdapter.getSelectedItems(), deleteProgressDialog);
            deleteProgressDialog.show();
        }
        // Selection mode ends 500 ms later in both the empty and the non-empty case.
        handler.postDelayed(new Runnable() {
            public void run() {
                backToNormalModel();
            }
        }, 500);
    }

    @Override
    public void delete_item_cancel() {
        backToNormalModel();
    }

    @Override
    public void download_details() {
        if (itemAdapter.getSelectedItems().isEmpty()) {
            ToastUtils.show(getActivity().getApplicationContext(), R.string.download_empty);
            // With items selected, selection mode stays on until the progress observer sees the
            // last item at 100, or the user cancels.
            backToNormalModel();
        } else {
            itemViewModel.downloadItems(itemAdapter.getSelectedItems());
        }
    }

    @Override
    public void itemCLick(View view, RemoteDeviceFile data, int position) {
        // Taps are ignored while the camera is offline, because the stream URL comes from the
        // selected camera.
        if (!p2PCameraBusiness.isCameraOnline()) {
            return;
        }

        MainActivity activity = (MainActivity) requireActivity();

        String remoteUrl = p2PCameraBusiness.getSelectedCamera().get_URL_DEVICE_SERVER() + data.getPath();
        Intent intent = new Intent(activity, ExoSurfacePlayerActivity.class);
        intent.putExtra(ExoSurfacePlayerActivity.VIDEO_REMOTE, data);
        intent.putExtra(ExoSurfacePlayerActivity.VIDEO_URL, remoteUrl);
        // The title drops ".mp4" and appends the size after two spaces. For example, "clip1.mp4"
        // with size "12.3MB" becomes "clip1  12.3MB".
        intent.putExtra(ExoSurfacePlayerActivity.TITLE, data.getName().replace(".mp4","")+"  "+data.getFormat_size());
        startActivityForResult(intent, PLAY_REQUEST_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The player can return the path of a file in FILE_PATH. The matching item is then
        // dropped from the grid without a reload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PLAY_REQUEST_CODE) {
                if(data != null) {
                    String filePath = data.getStringExtra(ExoSurfacePlayerActivity.FILE_PATH);
                    itemAdapter.removeItem(filePath);
                }
            }
        }
    }

    @Override
    public void filter(String time_type, String event_type, String camera_type) {
        // Clears the grid first, so items from the old filter are not shown while the new load
        // runs.
        itemAdapter.clear();
        itemViewModel.loadData(time_type,event_type,camera_type);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the dialog is closed. cancelDownTask is not called here, so the download task
        // itself is not cancelled.
        downProgressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending selection reset from delete_item, which needs the activity.
        handler.removeCallbacksAndMessages(null);
    }

}
