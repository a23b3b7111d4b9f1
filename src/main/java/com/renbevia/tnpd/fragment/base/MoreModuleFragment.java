/*
 * Hosts one child fragment per sub-tab of a delivery module and switches between them. The base
 * class fills fragmentTags with the child names and adds the tabs. onTabSelected calls
 * showFragment, which reuses a child found by its tag or builds one through instantFragment from
 * the module id and service id, then hides the rest. The selected index is kept across recreation
 * in the saved state. For module 10003 a scan icon asks for the camera permission, opens the zxing
 * scanner and forwards a decoded code to the query screen.
 */
package com.renbevia.tnpd.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.OrderSendListActivity;
import com.renbevia.tnpd.activity.view.QueryCodeActivity;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.fragment.view.BangWoMaiFragment;
import com.renbevia.tnpd.fragment.view.BangWoQuFragment;
import com.renbevia.tnpd.fragment.view.BangWoSongFragment;
import com.renbevia.tnpd.fragment.view.ChengShiGongPeiFragment;
import com.renbevia.tnpd.fragment.view.ChengShiGongPeiNetFragment;
import com.renbevia.tnpd.fragment.view.CollectCompanyFragment;
import com.renbevia.tnpd.fragment.view.CollectFragment;
import com.renbevia.tnpd.fragment.view.KuaiDiBaoFragment;
import com.renbevia.tnpd.fragment.view.KuaiDiBaoQueryFragment;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;

/** 模块页面 */
public class MoreModuleFragment extends PeiSongBaseFragment {
    /**
     * Saved-state key for childCurrIndex, the position of the visible sub-tab, which indexes both
     * fragmentTags and menuBean's children.
     */
    private static final String CURR_INDEX = "currIndex";
    //son fragment
    protected int childCurrIndex = 0;
    FragmentManager fragmentManager;

    public static MoreModuleFragment newInstance() {
        MoreModuleFragment fragment = new MoreModuleFragment();
        return fragment;
    }

    /**
     * 根据当前点击的位置实例化（模块id-子模块id）
     *
     * @param index 位置
     */
    public Fragment instantFragment(int index) {
        // Example: module 10004 with service 1000402 at the given index yields
        // KuaiDiBaoQueryFragment. A service id not listed under its module breaks out and returns
        // null, and so does an unknown module. The index must be valid in the children list, or
        // get throws before any case is checked.
        int moduleId = menuBean.getModuleId();
        int childSvId = menuBean.getChildren().get(index).getServiceId();
        switch (moduleId) {
            case 10001:
                switch (childSvId) {
                    case 1000101://bangwosong
                        return BangWoSongFragment.newInstance(menuBean, index);
                    case 1000102://bangwomai
                        return BangWoMaiFragment.newInstance(menuBean, index);
                    case 1000103://bangwoqu
                        return BangWoQuFragment.newInstance(menuBean, index);
                }
                break;
            case 10003:
                //iv
                ImageView iv = (ImageView) rootView.findViewById(R.id.iv);
                iv.setImageResource(R.drawable.main_saoma);
                iv.setVisibility(View.VISIBLE);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查快递扫码
                        qCode();
                    }
                });
                switch (childSvId) {
                    case 1000301://chengshigongpei
                        return ChengShiGongPeiFragment.newInstance(menuBean, index);
                    case 1000302://chengshigongpeinet
                        return ChengShiGongPeiNetFragment.newInstance(menuBean, index);
                }
                break;
            case 10004:
                switch (childSvId) {
                    case 1000401://kuaidibao
                        return KuaiDiBaoFragment.newInstance(menuBean, index);
                    case 1000402://kuaidiquery
                        return KuaiDiBaoQueryFragment.newInstance(menuBean, index);
                }
                break;
            case 10005:
                switch (childSvId) {
                    case 1000501://chengpeizhuanche
                        return MoreViewFragment.newInstance(menuBean, index);
                    case 1000502://chengpei collecttab
                        return CollectFragment.newInstance(menuBean, index);
                }
                break;
            case 10006:
                switch (childSvId) {
                    case 1000601://lingdanzhuanxian
                        return MoreViewFragment.newInstance(menuBean, index);
                    case 1000602://lingdanzhuanxian
                        return CollectCompanyFragment.newInstance(menuBean, index);
                }
                break;
            case 10007:
                switch (childSvId) {
                    case 1000701://chengjizhengche
                        return MoreViewFragment.newInstance(menuBean, index);
                    case 1000702://chengjizhengche collecttab
                        return CollectFragment.newInstance(menuBean, index);
                }
                break;
            default:
                return null;
        }
        return null;
    }

    //查快递扫码
    private void qCode() {
        // Only requests the permission; the scanner is opened from succeedPermission.
        permission("android.permission.CAMERA");
    }

    @Override
    protected void succeedPermission() {
        // Request code 101 is what onActivityResult matches to recognise the scanner's reply.
        startActivityForResult(new Intent(activity, CaptureActivity.class), 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // result_type: 1 = decoded, 2 = failed
            if (bundle.getInt("result_type") == 1) {
                // A decoded code goes to QueryCodeActivity as number, together with module id
                // 10003. A result with no Intent, no extras or another result_type does nothing.
                String result = bundle.getString("result_string");
                startActivity(new Intent(activity, QueryCodeActivity.class).putExtra("moduleId", 10003).putExtra("number", result));
            } else if (bundle.getInt("result_type") == 2) {
                showToast("解析二维码失败");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base initFindView also assigns a fresh list to fragmentTags.
        fragmentManager = getChildFragmentManager();
        fragmentTags = new ArrayList<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onViewStateRestored; a new instance starts at 0.
        outState.putInt(CURR_INDEX, childCurrIndex);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            childCurrIndex = savedInstanceState.getInt(CURR_INDEX);
        }
    }

    /**
     * 控制fragment显示与隐藏
     */
    public void showFragment(int childCurrIndex) {
        // The field is set first because getCurrentFragment reads it. Example with tags A and B
        // and index 1: the fragment tagged A is hidden if it is added. The one tagged B is shown,
        // or else it is created by instantFragment and added to the container under tag B.
        this.childCurrIndex = childCurrIndex;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment currFragment = getCurrentFragment();
        if (currFragment == null) {
            currFragment = instantFragment(this.childCurrIndex);
        }
        //遍历隐藏其他所有fragment
        for (int i = 0; i < fragmentTags.size(); i++) {
            if (i != this.childCurrIndex) {
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags.get(i));
                if (fragment != null && fragment.isAdded()) {
                    transaction.hide(fragment);
                }
            }
        }
        // Returning here leaves the transaction uncommitted, so the hide steps above are not
        // applied either.
        if (currFragment == null) {
            return;
        }
        if (currFragment.isAdded()) {
            transaction.show(currFragment);
        } else {
            // The tab name doubles as the tag, so the next switch finds this instance; two
            // children with the same name would share a tag.
            transaction.add(getFragmentContainer(), currFragment, fragmentTags.get(this.childCurrIndex));
        }
        // Allowing state loss lets a switch commit even after state was saved. Executing at once
        // makes the add visible to findFragmentByTag immediately, so a quick second selection
        // reuses it rather than building another.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    //拿到当前的fragment
    public Fragment getCurrentFragment() {
        // Null when the tags are not built yet or are shorter than the index, and also when no
        // fragment carries that tag.
        if (fragmentTags != null && fragmentTags.size() > this.childCurrIndex) {
            return getChildFragmentManager().findFragmentByTag(fragmentTags.get(this.childCurrIndex));
        }
        return null;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showFragment(tab.getPosition());
        // For module 10001 the icon follows the selected child. isEleme 1 shows it and opens
        // OrderSendListActivity on click, 2 hides it, and any other value leaves it unchanged.
        if (menuBean.getModuleId() == 10001) {
            //iv
            ImageView iv = (ImageView) rootView.findViewById(R.id.iv);
            iv.setImageResource(R.drawable.main_elm);
            // showFragment has just set childCurrIndex to the tab's position.
            int isEleme = menuBean.getChildren().get(childCurrIndex).getIsEleme();
            switch (isEleme) {
                case 1://iv显示
                    iv.setVisibility(View.VISIBLE);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(activity, OrderSendListActivity.class));
                        }
                    });
                    break;
                case 2://iv隐藏
                    iv.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public int getFragmentContainer() {
        // Container in fragment_more_module that receives the child fragments.
        return R.id.module_container;
    }

    @Override
    protected int getLayoutModuleViewResId() {
        // The base class inflates this into its fragment_container.
        return R.layout.fragment_more_module;
    }
}
