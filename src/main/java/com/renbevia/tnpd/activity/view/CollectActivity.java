/*
 * Hosts one of three demand-posting fragments, chosen by the moduleId in the launching intent, and
 * forwards moduleId, serviceId and the drivers list to it. initSetView reads the extras and then
 * calls showFragment, which adds the chosen fragment to the container.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.fragment.base.BaseFragment;
import com.renbevia.tnpd.fragment.childview.ChengJiZhengCheViewFragment;
import com.renbevia.tnpd.fragment.childview.ChengPeiZhuanCheViewFragment;
import com.renbevia.tnpd.fragment.childview.LingDanZhuanXianViewFragment;

import java.util.ArrayList;

public class CollectActivity extends BaseActivity{
    int moduleId;
    int serviceId;
    ArrayList<String> drivers;
    @Override
    public int getLayoutResId() {
        return R.layout.activity_collect;
    }

    @Override
    protected void initFindView() {
        super.initFindView();
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("发布需求");
        Intent intent=getIntent();
        // A missing moduleId or serviceId reads as 0, and drivers is null when that extra is
        // absent.
        moduleId=intent.getIntExtra("moduleId",0);
        serviceId=intent.getIntExtra("serviceId",0);
        drivers=intent.getStringArrayListExtra("drivers");
        showFragment();
    }

    public void showFragment(){
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        BaseFragment fragment=null;
        // Only moduleIds 10005, 10006 and 10007 select a fragment, and each of the three receives
        // the same arguments.
        switch (moduleId){
            case 10005:
                fragment=ChengPeiZhuanCheViewFragment.newInstance(moduleId,serviceId,drivers);
                break;
            case 10006:
                fragment= LingDanZhuanXianViewFragment.newInstance(moduleId,serviceId,drivers);
                break;
            case 10007:
                fragment=ChengJiZhengCheViewFragment.newInstance(moduleId,serviceId,drivers);
                break;
        }
        fragmentTransaction.add(R.id.container,fragment);
        // commitAllowingStateLoss lets the commit go through even after the activity's state is
        // saved, at the cost of the transaction not being restored. executePendingTransactions
        // then runs it right away rather than on a later pass of the main loop.
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }
}
