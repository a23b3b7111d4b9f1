/*
 * Runs the home screen. MainPresenter loads the default address and the module list, then calls
 * back through ViewInterface and MainRefreshView to fill the drawer header, rebuild one tab and
 * one fragment per module, and show the message icon. BaseActivity's hooks run in a fixed order:
 * views are found in initFindView before initListener wires them, and the presenter is created
 * only in initGetData. A full reload starts from getCollectDefault on first open, on a new intent
 * and on the refresh broadcast. A changed start address reloads the modules only when its city
 * differs. Tabs and fragments stay matched through one shared index into modules and fragmentTags.
 */
package com.renbevia.tnpd.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.activity.main.inter.MainRefreshView;
import com.renbevia.tnpd.activity.main.presenter.MainPresenter;
import com.renbevia.tnpd.activity.main.view.ViewInterface;
import com.renbevia.tnpd.activity.view.HomePageActivity;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.bean.UserMsgBean;
import com.renbevia.tnpd.fragment.base.PeiSongBaseFragment;
import com.renbevia.tnpd.util.LocalParameter;

import org.devio.takephoto.view.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

import xw.library.util.TextUtil;

/**
 * 首页: one tab per service module (each holding that module's fragment), the user header and the
 * menu in the drawer, and the message icon once the IM client is connected.
 */
public class MainActivity extends BaseActivity implements ViewInterface, MainRefreshView, TabLayout.OnTabSelectedListener {

    /**
     * Sent by AddressActivity when the default address changes.
     */
    public static final String ACTION_REFRESH_MAIN = "action.refreshMain";

    /**
     * Drawer menu entries. initListener looks up each one, so the layout must contain all seven.
     * Their clicks fall through onClick to presenter.onMenuItemClick with the view id.
     */
    private static final int[] MENU_IDS = {R.id.order, R.id.account, R.id.address, R.id.task,
            R.id.share, R.id.help, R.id.setting};

    /**
     * Created in initGetData; the refresh receiver, the menu clicks and rightViewClick all go
     * through it.
     */
    MainPresenter presenter;

    DrawerLayout drawerLayout;
    ImageView ivMenu;
    TabLayout tabLayout;
    View layHeader;
    ImageView ivHead;
    TextView tvName;
    TextView tvPhone;

    /**
     * The modules shown, in tab order; the fragment of module i is tagged fragmentTags.get(i).
     */
    List<MainBean.ModellistBean> modules = new ArrayList<>();
    /**
     * showContent keeps this the same length as modules, and showModule walks these tags to hide
     * or show fragments.
     */
    List<String> fragmentTags = new ArrayList<>();

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default address becomes the current location, then the modules are reloaded.
            presenter.getCollectDefault();
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main_home;
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // The left control of the title bar opens the drawer instead of going back.
        ivMenu = (ImageView) findViewById(R.id.iv_back);
        // Setting this listener replaces BaseActivity's toolBarListener on the view, so it no
        // longer finishes the activity; onClick opens the drawer instead.
        ivMenu.setImageResource(R.drawable.btn_title_user_selector);
        ivMenu.setOnClickListener(this);
    }

    @Override
    protected void initFindView() {
        super.initFindView();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        tabLayout = (TabLayout) findViewById(R.id.tab_module);
        layHeader = findViewById(R.id.lay_header);
        ivHead = (ImageView) findViewById(R.id.iv_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
    }

    @Override
    protected void initListener() {
        super.initListener();
        tabLayout.addOnTabSelectedListener(this);
        layHeader.setOnClickListener(this);
        for (int id : MENU_IDS) {
            // findViewById returns null for an id missing from the layout, and this call would
            // then throw.
            findViewById(id).setOnClickListener(this);
        }
        // Sent by this app only; from Android 13 on, such a receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH_MAIN), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH_MAIN));
        }
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText(R.string.app_name);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        presenter = new MainPresenter(this);
        // First load; onNewIntent and refreshReceiver repeat this same call.
        presenter.getCollectDefault();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the latest intent rather than the one that first created the
        // activity.
        setIntent(intent);
        // Opened again (e.g. after a new login): reload everything.
        presenter.getCollectDefault();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initListener, which runs once per onCreate.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when the drawer is closed does the activity
        // handle it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The right-side title views keep BaseActivity's toolBarListener and reach rightViewClick,
        // so they never arrive here. Any view not matched below is therefore one of MENU_IDS.
        if (view == ivMenu) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (view == layHeader) {
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new Intent(context, HomePageActivity.class));
        } else {
            presenter.onMenuItemClick(view.getId());
        }
    }

    /**
     * The message icon (shown after the IM client connected) opens the conversation list.
     */
    @Override
    public void rightViewClick(View view) {
        super.rightViewClick(view);
        presenter.startConversationList();
    }

    // ---------------------------------------------------------------- ViewInterface

    @Override
    public void connectSuccess() {
        // Posted to the UI thread because the IM client can report the connection from another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivRight.setImageResource(R.drawable.btn_title_xiaoxi_selector);
                ivRight.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showToastMsg(final String msg) {
        // Also called from the IM client's callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    /**
     * Replaces the tabs and module fragments with the given modules and shows the first one.
     */
    @Override
    public void showContent(List<MainBean.ModellistBean> modellist) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (String tag : fragmentTags) {
            Fragment old = manager.findFragmentByTag(tag);
            if (old != null) {
                transaction.remove(old);
            }
        }
        // Removed synchronously so that a new tag equal to an old one cannot find a fragment still
        // pending removal when showModule runs. For example, index 0 may still hold module 5 and
        // so reuse module_0_5.
        transaction.commitNowAllowingStateLoss();
        modules.clear();
        fragmentTags.clear();
        if (modellist != null) {
            modules.addAll(modellist);
        }
        for (int i = 0; i < modules.size(); i++) {
            // Module id 5 at index 0 gives module_0_5. The index keeps tags unique even when two
            // modules share an id.
            fragmentTags.add("module_" + i + "_" + modules.get(i).getModuleId());
        }

        // The tabs are rebuilt without telling this listener; the first module is then shown.
        tabLayout.removeOnTabSelectedListener(this);
        tabLayout.removeAllTabs();
        for (int i = 0; i < modules.size(); i++) {
            // Only the first tab is selected. With the listener removed, this selection does not
            // call showModule, so the explicit call below is the only one.
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).getName()), i == 0);
        }
        tabLayout.addOnTabSelectedListener(this);
        // Does nothing when the list is empty, since index 0 is then out of range.
        showModule(0);
    }

    @Override
    public void showUserInfo(UserMsgBean bean) {
        Glide.with(this)
                .load(bean.getFace())
                .placeholder(R.drawable.icon_center_photo)
                .error(R.drawable.icon_center_photo)
                .bitmapTransform(new CropCircleTransformation(this))
                .into(ivHead);
        String nickname = bean.getNickname();
        // The account stands in as the name when no nickname is set.
        tvName.setText(TextUtil.isEmpty(nickname) ? bean.getAccount() : nickname);
        tvPhone.setText(bean.getAccount());
    }

    @Override
    public void skipActivity(Class<?> cls) {
        drawerLayout.closeDrawer(GravityCompat.START);
        startActivity(new Intent(context, cls));
    }

    @Override
    public Context getContext() {
        return this;
    }

    // ---------------------------------------------------------------- MainRefreshView

    /**
     * A module's start address was changed. It becomes the current location; when it lies in
     * another city, the modules of that city are loaded.
     */
    @Override
    public void refreshView(AddressListBean.AddressBean item) {
        if (item == null) {
            return;
        }
        // Read before the commit below overwrites it, so the old city can be compared.
        String oldAdCode = LocalParameter.getInstance().getAdCode();
        LocalParameter.getInstance()
                .putProvince(item.getProvince())
                .putCity(item.getCity())
                .putAddress(item.getAddr1())
                .putAddress1(item.getAddr2())
                .putPhone(item.getPhone())
                .putName(TextUtil.returnEmpty(item.getName()))
                .putLatitude(item.getLat())
                .putLongitude(item.getLng())
                .putAdCode(item.getAreaCode())
                .commit();
        // Both codes go through TextUtil.cityFormat before comparing, so a move within the same
        // city keeps the loaded modules. An empty new area code never triggers a reload.
        if (!TextUtil.isEmpty(item.getAreaCode()) && !TextUtil.cityFormat(item.getAreaCode()).equals(TextUtil.cityFormat(oldAdCode))) {
            presenter.getMainData();
        }
    }

    // ---------------------------------------------------------------- tabs

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showModule(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Shows the fragment of module {@code index}, made the first time by PeiSongBaseFragment, and
     * hides the others.
     */
    private void showModule(int index) {
        // Guards both an empty module list and a tab position left over from an earlier list.
        if (index < 0 || index >= modules.size()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragmentTags.size(); i++) {
            Fragment fragment = manager.findFragmentByTag(fragmentTags.get(i));
            if (i == index) {
                if (fragment == null) {
                    // The first visit builds this module's fragment. Later visits only show the
                    // kept instance, so its state survives tab switches.
                    transaction.add(R.id.main_container,
                            PeiSongBaseFragment.newInstance(modules.get(i)), fragmentTags.get(i));
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        // Allows the commit after onSaveInstanceState instead of throwing, at the cost of the
        // change possibly not being restored.
        transaction.commitAllowingStateLoss();
    }
}
