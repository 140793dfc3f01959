/*
 * Runs the main screen: a bottom navigation bar bound to a NavController, a toolbar whose
 * right-side buttons are swapped per mode, and a right-edge drawer that holds collapsible header
 * sections. onCreate must assign the toolbar before addHomeMenu runs, and must build the
 * FilterDrawer before setFilterEvent. Toolbar taps, switch changes and FilterDrawer callbacks all
 * go to the first child fragment of the NavHostFragment, cast to BaseFragment. Most actions then
 * reset the toolbar to the home set 400 ms later on the UI thread. The toolbar's button sets are
 * told apart only by view ids, and removeHomeIcon uses those ids to clear them.
 */
package com.cn.ralravex.dashcam.mobile.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.filter.FilterDrawer;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.BaseFragment;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.camvideo.CamVideoFragment;
import com.cn.ralravex.dashcam.mobile.util.AppbarUtils;
import com.cn.ralravex.dashcam.mobile.util.FontUtils;
import com.cn.ralravex.dashcam.mobile.util.SizeUtils;
import com.cn.ralravex.dashcam.mobile.view.BaseDialog;
import com.cn.ralravex.dashcam.mobile.view.SwitchTrackTextDrawable;
import com.cn.ralravex.module.host.common.utils.BarUtils;
import com.cn.ralravex.module.host.common.utils.ThreadUtils;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.List;

/**
 * Registered as the click listener for every toolbar button it creates, as the checked listener
 * for the switch built by addHomeRF, and as the FilterDrawer's event target. Each callback either
 * dispatches by view id or forwards straight to the current fragment.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, FilterDrawer.FilterEvent {

    public static final String PAGE = "page_position";

    private BottomNavigationView navView;
    private Toolbar toolbar;
    private FilterDrawer filterDrawer;
    /**
     * Id of the current navigation destination, written by the destination listener. It holds the
     * home destination id until the first change arrives.
     */
    private int curMenuId = R.id.navigation_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_drawer);
        // The header is inflated through screenAdapterUtils, inherited from BaseActivity, rather
        // than placed in the layout. Further down it is wrapped in a ScrollView, so expanded
        // sections can scroll inside the drawer.
        View headerView = screenAdapterUtils.adapterViewWH(R.layout.activity_main_header);
        View event_type_layout = headerView.findViewById(R.id.layout_event_type);
        View dsm_type_layout = headerView.findViewById(R.id.layout_dsm_type);
        View adas_type_layout = headerView.findViewById(R.id.layout_adas_type);
        View event_type_iv_arrow = headerView.findViewById(R.id.iv_arrow);
        View dsm_type_iv_arrow = headerView.findViewById(R.id.iv_arrow2);
        View adas_type_iv_arrow = headerView.findViewById(R.id.iv_arrow3);
        View event_type_layout_content = headerView.findViewById(R.id.layout_event_type_content);
        View dsm_type_layout_content = headerView.findViewById(R.id.layout_dsm_type_content);
        View adas_type_layout_content = headerView.findViewById(R.id.layout_adas_type_content);

        // Each section gets its own listener bound to its own arrow and content view, so tapping
        // one section toggles only that section.
        event_type_layout.setOnClickListener(new OnArrowClickListener(event_type_iv_arrow, event_type_layout_content));
        dsm_type_layout.setOnClickListener(new OnArrowClickListener(dsm_type_iv_arrow, dsm_type_layout_content));
        adas_type_layout.setOnClickListener(new OnArrowClickListener(adas_type_iv_arrow, adas_type_layout_content));

        View close = headerView.findViewById(R.id.drawer_close);
        // Pushing the close button down by the status bar height keeps it clear of the status bar.
        // The cast requires the button's parent to supply margin layout params.
        ViewGroup.MarginLayoutParams mlp  = (ViewGroup.MarginLayoutParams)close.getLayoutParams();
        mlp.topMargin = BarUtils.getStatusBarHeight();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The panel is 500 units wide, scaled by screenAdapterUtils, and full height.
        // Gravity.RIGHT is what makes DrawerLayout treat it as the right-edge drawer.
        DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(screenAdapterUtils.getScaledSize(500), DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(headerView);
        scrollView.setBackgroundColor(getResources().getColor(R.color.bg_white));
        drawer.addView(scrollView, layoutParams);

        BarUtils.setStatusBarVisibility(getWindow(), true);

        AppbarUtils.setToolBar(MainActivity.this, null, getResources().getString(R.string.video_thumbnail), null);

        navView = findViewById(R.id.nav_view);
        FontUtils.applyFont(getApplicationContext(), navView, Typeface.NORMAL);

        // The NavController is looked up in the nav_host_fragment container inflated by
        // setContentView, so this line must come after that call.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        // If a destination is already current, the Navigation library calls this listener at once,
        // while toolbar is still null. The null checks in getToolbarRightView and
        // getToolbarLeftImageBtn cover that first call.
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
                curMenuId = destination.getId();
                // All labels are reset to normal weight before one is bolded, so after each change
                // only the current tab's label stays bold.
                FontUtils.applyFont(getApplicationContext(), navView, Typeface.NORMAL);
                // Child 0 of the BottomNavigationView is its menu view, whose children are the tab
                // items in menu order. The indices below assume home, cam_video, cam_view and
                // about_app are the first four items, in that order.
                ViewGroup bottomNavigationMenuView = (ViewGroup) navView.getChildAt(0);

                switch (curMenuId){
                    case R.id.navigation_home:
                        FontUtils.applyFont(getApplicationContext(), bottomNavigationMenuView.getChildAt(0), Typeface.BOLD);
                        break;
                    case R.id.navigation_cam_video:
                        FontUtils.applyFont(getApplicationContext(), bottomNavigationMenuView.getChildAt(1), Typeface.BOLD);
                        break;
                    case R.id.navigation_cam_view:
                        FontUtils.applyFont(getApplicationContext(), bottomNavigationMenuView.getChildAt(2), Typeface.BOLD);
                        // This case returns instead of breaking. For the cam_view destination, the
                        // toolbar's right image and back button therefore keep whatever visibility
                        // they already had.
                        return;
                    case R.id.navigation_about_app:
                        FontUtils.applyFont(getApplicationContext(), bottomNavigationMenuView.getChildAt(3), Typeface.BOLD);
                        break;
                    // Destinations outside the four tabs leave every label at normal weight.
                    default:
                        break;
                }

                // For every destination except cam_view, the toolbar's right image and back button
                // are hidden on each change.
                ImageView toolbarRightView = getToolbarRightView();
                if (toolbarRightView != null) {
                    toolbarRightView.setVisibility(View.GONE);
                }
                View btn_back = getToolbarLeftImageBtn();
                if (btn_back != null) {
                    btn_back.setVisibility(View.GONE);
                }

            }
        });

        navView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);

        // setupWithNavController makes tab taps navigate and keeps the selected tab in step with
        // the current destination; each change then fires the listener above.
        NavigationUI.setupWithNavController(navView, navController);

        toolbar = findViewById(R.id.tool_bar);

        // The FilterDrawer is given the same drawer layout that holds the header panel. Its event
        // target is attached at the end of onCreate.
        filterDrawer = new FilterDrawer(this, findViewById(R.id.drawer_layout));

        // addHomeMenu adds views to toolbar, so it must run after toolbar is assigned above.
        addHomeMenu();

        adjustNavigationIcoSize(navView);

        // Only the top padding changes: it becomes the status bar height so the toolbar content
        // sits below the status bar. Left, right and bottom padding are kept.
        toolbar.setPadding(toolbar.getPaddingLeft(), BarUtils.getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());

        filterDrawer.setFilterEvent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The icon size is reapplied on every resume at 22 dp, converted by dip2px. At density 3.0
        // this is 22 times 3 plus 0.5 = 66.5, truncated to 66 px.
        navView.setItemIconSize(dip2px(getApplicationContext(), 22));
    }

    /**
     * Selecting the item through the BottomNavigationView goes through the NavigationUI binding,
     * so it navigates to cam_view just as a tap would.
     */
    private void selectCamViewTab(){
        navView.setSelectedItemId(R.id.navigation_cam_view);
    }

    /**
     * Converts dp to pixels using the display density, adding 0.5 before the int cast so that
     * positive results round to the nearest pixel. At density 2.625, 22 dp gives 57.75 plus 0.5 =
     * 58.25, which becomes 58.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * An overload of Activity.setTitle for String only; calls passing a CharSequence or a resource
     * id go to the Activity versions instead. The title view is looked up on each call rather than
     * cached.
     */
    public void setTitle(String title){
        TextView titleTextView = findViewById(R.id.title);
        // Not attached yet while setContentView builds the start fragment; onCreate sets the title.
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * Resizes each bottom tab by reaching into the BottomNavigationView's children. In each item
     * view, child 0 is treated as the icon and child 1 as the label container. The first icon gets
     * a height of 22 dp and the rest 20 dp, all with wrap-content width, and every TextView in a
     * label container is set to 10 sp. At density 2.0 that is 44 px and 40 px. applyDimension
     * results are truncated by the int cast, and a different child structure makes the casts
     * throw.
     */
    private void adjustNavigationIcoSize(BottomNavigationView topMenu){
        BottomNavigationMenuView pTopNavigationMenu = (BottomNavigationMenuView) topMenu.getChildAt(0);

        for (int i = 0; i < pTopNavigationMenu.getChildCount(); i++) {
            final ViewGroup pitem = (ViewGroup) pTopNavigationMenu.getChildAt(i);

            final View home_item = pitem.getChildAt(0);
            ViewGroup.LayoutParams layoutParams = home_item.getLayoutParams();
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            if (i == 0) {
                int navigationIcoSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, displayMetrics);
                layoutParams.height = navigationIcoSize;
            } else {
                int selected_navigationIcoSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
                layoutParams.height = selected_navigationIcoSize;
            }

            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            home_item.setLayoutParams(layoutParams);
            final ViewGroup content_text = (ViewGroup) pitem.getChildAt(1);
            for (int j = 0; j < content_text.getChildCount(); j++) {
                View child = content_text.getChildAt(j);
                if (child instanceof TextView) {
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                }
            }
        }

    }


    /**
     * Toggles one header section. If the content is GONE, it becomes visible and the arrow turns
     * to 0 degrees; otherwise the content is set to GONE and the arrow turns to 180 degrees. Only
     * GONE counts as closed, so content that starts INVISIBLE is treated as open, and the first
     * tap sets it to GONE.
     */
    private static class OnArrowClickListener implements View.OnClickListener {
        private final View arrow, content;

        public OnArrowClickListener(View arrow, View content) {
            this.arrow = arrow;
            this.content = content;
        }

        @Override
        public void onClick(View view) {
            int visibility = content.getVisibility();
            // The pivot is set to the arrow's centre on each click because the size is only known
            // after layout. Halves are integer, so a 25 px wide arrow pivots at 12.
            arrow.setPivotX(arrow.getWidth()/2);
            arrow.setPivotY(arrow.getHeight()/2);
            if (visibility == View.GONE) {
                arrow.setRotation(0);
                content.setVisibility(View.VISIBLE);
            } else {
                arrow.setRotation(180);
                content.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the default toolbar set: a select button and a filter button, both right-aligned.
     * Their ids route taps into onClick and let removeHomeIcon find them. Every later caller runs
     * removeHomeIcon first, because adding the set twice would leave two views per id, and
     * removeHomeIcon takes out only one per id.
     */
    private void addHomeMenu() {

        ImageButton select_item = new ImageButton(this);
        Toolbar.LayoutParams lpSelectItem = new Toolbar.LayoutParams(SizeUtils.dp2px(30), SizeUtils.dp2px(40));
        lpSelectItem.gravity = Gravity.RIGHT;
        lpSelectItem.rightMargin = SizeUtils.dp2px(10);
        select_item.setImageResource(R.mipmap.ic_baseline_check_circle_outline_24);
        select_item.setBackgroundResource(R.drawable.red_button_ripple_main);
        select_item.setId(R.id.select_item);
        select_item.setClickable(true);
        select_item.setFocusable(true);
        select_item.setOnClickListener(this);

        ImageButton filter = new ImageButton(this);
        Toolbar.LayoutParams lpFilter = new Toolbar.LayoutParams(SizeUtils.dp2px(20), SizeUtils.dp2px(40));
        lpFilter.rightMargin = SizeUtils.dp2px(3);
        lpFilter.gravity = Gravity.RIGHT;
        filter.setImageResource(R.mipmap.ic_filter);
        filter.setClickable(true);
        filter.setFocusable(true);
        // MATRIX with no matrix set draws the icon at its own size from the top-left corner
        // instead of fitting it into the 20 by 40 dp button.
        filter.setScaleType(ImageView.ScaleType.MATRIX);
        filter.setBackgroundResource(R.drawable.red_button_ripple_main);
        filter.setId(R.id.filter);
        filter.setOnClickListener(this);

        toolbar.addView(select_item, lpSelectItem);
        toolbar.addView(filter, lpFilter);

    }

    /**
     * Builds a switch whose look comes only from its background image, since the thumb and track
     * are set transparent. onCheckedChanged swaps that background as the switch toggles and
     * forwards the checked state to the fragment.
     */
    private void addHomeRF() {

        Switch switch_rf = new Switch(this);
        switch_rf.setBackgroundResource(R.mipmap.ic_f_on);
        switch_rf.setSwitchTextAppearance(getApplicationContext(), R.style.switch_theme);
        switch_rf.setThumbResource(R.drawable.sp_transparent);
        switch_rf.setTrackResource(R.drawable.sp_transparent);
        Drawable[] layers = new Drawable[2];
        layers[0] = getResources().getDrawable(R.drawable.switch_rectangle_track);
        layers[1] = new SwitchTrackTextDrawable(this,"F", "R");
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(SizeUtils.dp2px(65), SizeUtils.dp2px(20));
        lp.gravity = Gravity.RIGHT;
        lp.rightMargin = SizeUtils.dp2px(10);
        switch_rf.setId(R.id.switch_rf_item);
        switch_rf.setClickable(true);
        switch_rf.setFocusable(true);
        switch_rf.setOnCheckedChangeListener(this);
        toolbar.addView(switch_rf, lp);

    }

    /**
     * Selection-mode set used for fragments other than CamVideoFragment: a back button on the
     * left, then delete and filter on the right. The filter button reuses the filter id, so
     * onClick treats it exactly like the home filter.
     */
    private void addHomeDeleteMenu() {
        addBackMenu();

        ImageButton delete_item = new ImageButton(this);
        Toolbar.LayoutParams lpDeleteItem = new Toolbar.LayoutParams(SizeUtils.dp2px(30), SizeUtils.dp2px(40));
        lpDeleteItem.gravity = Gravity.RIGHT;
        lpDeleteItem.rightMargin = SizeUtils.dp2px(10);
        delete_item.setImageResource(R.mipmap.ic_delete);
        delete_item.setBackgroundResource(R.drawable.red_button_ripple_main);
        delete_item.setId(R.id.delete_item);
        delete_item.setClickable(true);
        delete_item.setFocusable(true);
        delete_item.setOnClickListener(this);

        ImageButton filter = new ImageButton(this);
        Toolbar.LayoutParams lpFilter = new Toolbar.LayoutParams(SizeUtils.dp2px(20), SizeUtils.dp2px(40));
        lpFilter.rightMargin = SizeUtils.dp2px(3);
        lpFilter.gravity = Gravity.RIGHT;
        filter.setImageResource(R.mipmap.ic_filter);
        filter.setClickable(true);
        filter.setFocusable(true);
        filter.setScaleType(ImageView.ScaleType.MATRIX);
        filter.setBackgroundResource(R.drawable.red_button_ripple_main);
        filter.setId(R.id.filter);
        filter.setOnClickListener(this);

        toolbar.addView(delete_item, lpDeleteItem);
        toolbar.addView(filter, lpFilter);

    }

    /**
     * Left-aligned back button used by both selection-mode sets. Its id leads onClick to
     * backToNormalModel and then to the reset to the home set.
     */
    private void addBackMenu() {
        ImageButton back_item = new ImageButton(this);
        Toolbar.LayoutParams lpDeleteItem = new Toolbar.LayoutParams(SizeUtils.dp2px(30), SizeUtils.dp2px(40));
        lpDeleteItem.gravity = Gravity.LEFT;
        lpDeleteItem.leftMargin = SizeUtils.dp2px(10);
        back_item.setImageResource(R.drawable.ic_baseline_arrow_back_ios_24);
        back_item.setBackgroundResource(R.drawable.red_button_ripple_main);
        back_item.setId(R.id.back_item);
        back_item.setClickable(true);
        back_item.setFocusable(true);
        back_item.setOnClickListener(this);

        toolbar.addView(back_item, lpDeleteItem);
    }

    /**
     * Selection-mode set used when the current fragment is a CamVideoFragment: back on the left,
     * then delete and download on the right. Tapping delete or download opens a confirmation
     * dialog.
     */
    private void addRemoteDeviceMenu() {

        addBackMenu();

        ImageButton delete_item = new ImageButton(this);
        Toolbar.LayoutParams lpDeleteItem = new Toolbar.LayoutParams(SizeUtils.dp2px(30), SizeUtils.dp2px(40));
        lpDeleteItem.gravity = Gravity.RIGHT;
        lpDeleteItem.rightMargin = SizeUtils.dp2px(10);
        delete_item.setImageResource(R.mipmap.ic_delete);
        delete_item.setBackgroundResource(R.drawable.red_button_ripple_main);
        delete_item.setId(R.id.delete_item);
        delete_item.setClickable(true);
        delete_item.setFocusable(true);
        delete_item.setOnClickListener(this);

        ImageButton lock_item = new ImageButton(this);
        Toolbar.LayoutParams lpLock = new Toolbar.LayoutParams(SizeUtils.dp2px(30), SizeUtils.dp2px(40));
        lpLock.rightMargin = SizeUtils.dp2px(3);
        lpLock.gravity = Gravity.RIGHT;
        lock_item.setImageResource(R.drawable.ic_lock);
        lock_item.setClickable(true);
        lock_item.setFocusable(true);
        lock_item.setBackgroundResource(R.drawable.red_button_ripple_main);
        lock_item.setId(R.id.lock_item);
        lock_item.setOnClickListener(this);

        ImageButton download_item = new ImageButton(this);
        Toolbar.LayoutParams lpDownload = new Toolbar.LayoutParams(SizeUtils.dp2px(30), SizeUtils.dp2px(40));
        lpDownload.rightMargin = SizeUtils.dp2px(3);
        lpDownload.gravity = Gravity.RIGHT;
        download_item.setImageResource(R.mipmap.ic_download);
        download_item.setClickable(true);
        download_item.setFocusable(true);
        download_item.setBackgroundResource(R.drawable.red_button_ripple_main);
        download_item.setId(R.id.download_item);
        download_item.setOnClickListener(this);

        toolbar.addView(delete_item, lpDeleteItem);
        toolbar.addView(download_item, lpDownload);

    }

    /**
     * Removes the toolbar view with each mode id, whichever set is showing. findViewById returns
     * the first match, so each call removes at most one view per id. The title and the views with
     * ids iv_right and back_button are not in the list and stay.
     */
    public void removeHomeIcon() {
        toolbar.removeView(toolbar.findViewById(R.id.event_details));
        toolbar.removeView(toolbar.findViewById(R.id.select_item));
        toolbar.removeView(toolbar.findViewById(R.id.delete_item));
        toolbar.removeView(toolbar.findViewById(R.id.download_item));
        toolbar.removeView(toolbar.findViewById(R.id.lock_item));
        toolbar.removeView(toolbar.findViewById(R.id.switch_rf_item));
        toolbar.removeView(toolbar.findViewById(R.id.filter));
        toolbar.removeView(toolbar.findViewById(R.id.back_item));


    }

    /**
     * Returns null until onCreate has assigned toolbar; the destination listener relies on this
     * for its first call.
     */
    public ImageView getToolbarRightView() {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return null;
        }
        return toolbar.findViewById(R.id.iv_right);
    }

    public View getToolbarLeftImageBtn() {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return null;
        }

        return toolbar.findViewById(R.id.back_button);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Clears every mode button and adds none. The toolbar stays without the home set until
     * homeIcon or a delayed reset adds it back.
     */
    public void liveVideo() {
        removeHomeIcon();
    }

    public void homeIcon() {
        // The start fragment is built while setContentView inflates the nav host, before the
        // toolbar is set; onCreate adds the home set itself afterwards.
        if (toolbar == null) {
            return;
        }
        removeHomeIcon();
        addHomeMenu();
    }

    /**
     * Asks the user to confirm deleting the selected items, with a title that depends on whether
     * the home tab is selected. Both buttons dismiss the dialog first and forward to the current
     * fragment: delete_item on confirm, delete_item_cancel on cancel. Both then schedule the 400
     * ms reset to the home toolbar set.
     */
    private void delete_file_dialog(){

        BaseDialog dialog = new BaseDialog(MainActivity.this);
        if (navView.getSelectedItemId() == R.id.navigation_home){
            dialog.setTitle(R.string.mobile_video_delete_tips);
        }else {
            dialog.setTitle(R.string.cam_video_delete_tips);
        }
        dialog.setLeftButton(R.string.cancel);
        dialog.setRightButton(R.string.delete);
        dialog.setOkOnClickListener(v -> {

            dialog.dismiss();

            // The current screen is taken as the first child fragment of the NavHostFragment. That
            // child must exist and be a BaseFragment, or get(0) or the cast throws.
            List<Fragment> containerFragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : containerFragments) {
                if (fragment instanceof NavHostFragment) {
                    List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
                    BaseFragment navHostFragment = (BaseFragment) fragments.get(0);
                    navHostFragment.delete_item();
                }
            }

            // The reset is posted 400 ms later on the UI thread, so the selection-mode buttons
            // stay visible until then, and a tap in that window still reaches onClick.
            ThreadUtils.runOnUiThreadDelayed(() -> {
                MainActivity.this.removeHomeIcon();
                MainActivity.this.addHomeMenu();
            }, 400);

        });

        dialog.setCancelOnClickListener(v -> {
            dialog.dismiss();

            List<Fragment> containerFragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : containerFragments) {
                if (fragment instanceof NavHostFragment) {
                    List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
                    BaseFragment navHostFragment = (BaseFragment) fragments.get(0);
                    navHostFragment.delete_item_cancel();
                }
            }

            ThreadUtils.runOnUiThreadDelayed(() -> {
                MainActivity.this.removeHomeIcon();
                MainActivity.this.addHomeMenu();
            }, 400);
        });
        dialog.show();

    }

    /**
     * Confirms a download. OK calls download_details on the current fragment, while cancel calls
     * delete_item_cancel, the same call used when cancelling a delete. Either way the home set
     * returns after 400 ms.
     */
    private void download_file_dialog(){
        BaseDialog dialog = new BaseDialog(MainActivity.this);
        dialog.setTitle(R.string.download_tips);
        dialog.setLeftButton(R.string.cancel);
        dialog.setRightButton(R.string.ok);
        dialog.setOkOnClickListener(v -> {

            dialog.dismiss();

            List<Fragment> containerFragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : containerFragments) {
                if (fragment instanceof NavHostFragment) {
                    List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
                    BaseFragment navHostFragment = (BaseFragment) fragments.get(0);
                    navHostFragment.download_details();
                }
            }

            ThreadUtils.runOnUiThreadDelayed(() -> {
                MainActivity.this.removeHomeIcon();
                MainActivity.this.addHomeMenu();
            }, 400);

        });

        dialog.setCancelOnClickListener(v -> {
            dialog.dismiss();

            List<Fragment> containerFragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : containerFragments) {
                if (fragment instanceof NavHostFragment) {
                    List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
                    BaseFragment navHostFragment = (BaseFragment) fragments.get(0);

                    navHostFragment.delete_item_cancel();
                }
            }

            ThreadUtils.runOnUiThreadDelayed(() -> {
                MainActivity.this.removeHomeIcon();
                MainActivity.this.addHomeMenu();
            }, 400);
        });
        dialog.show();

    }

    /**
     * Dispatches toolbar taps by view id. Every tap first calls filterDrawer.locked_closed; only
     * the filter branch follows that with unlocked and open.
     */
    @Override
    public void onClick(View view) {
        filterDrawer.locked_closed();
        List<Fragment> containerFragments = getSupportFragmentManager().getFragments();
        // Handled like the filter branch but without the drawer: event_filter is called on the
        // fragment, then the home set returns after 400 ms.
        if (R.id.event_details == view.getId()) {
            //eventDetails
            for (Fragment fragment : containerFragments) {
                if (fragment instanceof NavHostFragment) {
                    List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
                    BaseFragment navHostFragment = (BaseFragment) fragments.get(0);
                    navHostFragment.event_filter();
                }
            }
            ThreadUtils.runOnUiThreadDelayed(() -> {
                MainActivity.this.removeHomeIcon();
                MainActivity.this.addHomeMenu();
            }, 400);
        } else if (R.id.select_item == view.getId()) {

            //select_item
            for (Fragment fragment : containerFragments) {
                if (fragment instanceof NavHostFragment) {
                    List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
                    BaseFragment navHostFragment = (BaseFragment) fragments.get(0);

                    // The set chosen depends on the fragment type. CamVideoFragment gets back,
                    // delete and download; any other fragment gets back, delete and filter. The
                    // swap is only scheduled here, so select_item runs on the fragment before the
                    // buttons change.
                    if (navHostFragment instanceof CamVideoFragment){
                        ThreadUtils.runOnUiThreadDelayed(()->{
                            MainActivity.this.removeHomeIcon();
                            MainActivity.this.addRemoteDeviceMenu();
                        }, 400);
                    } else {
                        ThreadUtils.runOnUiThreadDelayed(()->{
                            MainActivity.this.removeHomeIcon();
                            MainActivity.this.addHomeDeleteMenu();
                        }, 400);
                    }
                    navHostFragment.select_item();

                }
            }

        } else if (R.id.delete_item == view.getId()) {

            //delete_item
            delete_file_dialog();

        } else if (R.id.download_item == view.getId()) {

            //download
            download_file_dialog();

        } else if (R.id.lock_item == view.getId()) {

            //lock_item
            for (Fragment fragment : containerFragments) {
                if (fragment instanceof NavHostFragment) {
                    List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
                    BaseFragment navHostFragment = (BaseFragment) fragments.get(0);
                    navHostFragment.delete_item_cancel();
                }
            }
            ThreadUtils.runOnUiThreadDelayed(() -> {
                MainActivity.this.removeHomeIcon();
                MainActivity.this.addHomeMenu();
            }, 400);

        } else if (R.id.filter == view.getId()) {

            //filter
            for (Fragment fragment : containerFragments) {
                if (fragment instanceof NavHostFragment) {
                    List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
                    BaseFragment navHostFragment = (BaseFragment) fragments.get(0);
                    navHostFragment.event_filter();
                }
            }
            ThreadUtils.runOnUiThreadDelayed(() -> {
                MainActivity.this.removeHomeIcon();
                MainActivity.this.addHomeMenu();
            }, 400);
            // The drawer is unlocked and opened right after the tap, while the home toolbar reset
            // is still waiting out its 400 ms.
            filterDrawer.unlocked();
            filterDrawer.open();

        } else if (R.id.back_item == view.getId()) {

            //back_item
            for (Fragment fragment : containerFragments) {
                if (fragment instanceof NavHostFragment) {
                    List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
                    BaseFragment navHostFragment = (BaseFragment) fragments.get(0);
                    // backToNormalModel is called on the fragment at once; the toolbar follows 400
                    // ms later.
                    navHostFragment.backToNormalModel();
                }
            }
            ThreadUtils.runOnUiThreadDelayed(() -> {
                MainActivity.this.removeHomeIcon();
                MainActivity.this.addHomeMenu();
            }, 400);

        }

    }

    /**
     * Only a button with id switch_rf_item has its background swapped: ic_r_on when checked,
     * ic_f_on otherwise. The checked state itself is forwarded to live_video_switch for any button
     * using this listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (R.id.switch_rf_item == buttonView.getId()) {
            if (isChecked) {
                buttonView.setBackgroundResource(R.mipmap.ic_r_on);
            } else {
                buttonView.setBackgroundResource(R.mipmap.ic_f_on);
            }
        }

        List<Fragment> containerFragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : containerFragments) {
            if (fragment instanceof NavHostFragment) {
                List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
                BaseFragment navHostFragment = (BaseFragment) fragments.get(0);

                navHostFragment.live_video_switch(isChecked);
            }
        }
    }

    /**
     * FilterDrawer callback, registered through setFilterEvent. The three selected values go
     * unchanged to the current fragment's filter method, with no null or empty checks here.
     */
    @Override
    public void filter(String time_type, String event_type, String camera_type) {

        List<Fragment> containerFragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : containerFragments) {
            if (fragment instanceof NavHostFragment) {
                List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
                BaseFragment navHostFragment = (BaseFragment) fragments.get(0);
                navHostFragment.filter(time_type, event_type, camera_type);
            }
        }

    }

    /**
     * Returns the drawer built in onCreate; it is null before that.
     */
    public FilterDrawer getFilterDrawer() {
        return filterDrawer;
    }

}
