/*
 * Manages a grid of selectable tags for one demand. The list holds preset tags plus hand-added
 * tags, which carry code 0. When custom tags are allowed, one extra trailing slot shows a "+"
 * button. Tapping a tag selects it by the demand's operation mode, single or multiple, and edit
 * mode shows a delete icon on code-0 tags. Adding and deleting both post the demand's baseID and
 * the full resulting set of hand-added tags to setDemandTags, and change the local list only after
 * that call succeeds. getCount is 0 while demandBean is null, so setDemandBean must run before
 * anything is shown.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.TagBean;
import com.renbevia.tnpd.bean.TagsBaseBean;
import com.renbevia.tnpd.bean.TagsSelectBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.AddDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

/**
 * 标签管理
 */
public class TagsAdapter extends BaseAdapter implements View.OnClickListener {
    Context context;
    LayoutInflater inflater;
    /**
     * Null until setDemandBean. The click handlers and the add slot read it, and they are
     * reachable only once getCount lets rows exist.
     */
    TagBean.DemandBean demandBean;
    /**
     * When true, code-0 tags show the delete icon. It is toggled only by isEdit.
     */
    boolean isEditStatus;

    /**
     * 编辑
     * @param view
     */
    public void isEdit(TextView view) {
        // Flips the mode and relabels the caller's button ("edit" or "done"). notifyDataSetChanged
        // then redraws every row with the new delete-icon state.
        if (isEditStatus) {
            isEditStatus = false;
            view.setText("编辑");
        } else {
            isEditStatus = true;
            view.setText("完成");
        }
        notifyDataSetChanged();
    }

    public List<TagsBaseBean> getDataBeen() {
        return dataBeen;
    }

    /**
     * 设置需求标签
     * @param demandBean
     */
    public void setDemandBean(TagBean.DemandBean demandBean) {
        this.demandBean = demandBean;
        // Appends the preset tags and then the hand-added ones to the constructor's list, so that
        // list must not be null. The adapter is not refreshed here.
        dataBeen.addAll(demandBean.getTags());
        if (demandBean.getTagsHand()!=null){
            dataBeen.addAll(demandBean.getTagsHand());
        }
    }

    /**
     * 获取选中标签及备注
     *
     * @param detail
     * @return
     */
    public TagsSelectBean getTagsSelectBean(String detail) {
        TagsSelectBean bean = new TagsSelectBean();
        //标签
        List<TagsBaseBean> tags = new ArrayList<>();

        //标签+备注
        String tag = "";
        // Selected names are joined in list order with a trailing space each. For example, A and B
        // selected with detail "note" give "A B note".
        for (TagsBaseBean dataBean : dataBeen) {
            if (dataBean.isSelect()) {
                tags.add(dataBean);
                tag += dataBean.getName() + " ";
            }
        }
        tag = tag + TextUtil.returnEmpty(detail);
        bean.setTag(tag);
        bean.setTags(tags);
        //备注
        bean.setDetail(detail);
        return bean;
    }

    /**
     * 设置选中标签及备注
     *
     * @param tagsSelectBean
     * @param editText
     */
    public void setTagsSelectBean(TagsSelectBean tagsSelectBean, EditText editText) {
        if (tagsSelectBean == null) return;
        // Tags are matched by name and only switched on. Tags already selected stay selected, and
        // names not in the list are ignored.
        if (tagsSelectBean.getTags() != null && tagsSelectBean.getTags().size() > 0) {
            for (TagsBaseBean dataBean1 : tagsSelectBean.getTags()) {
                for (TagsBaseBean dataBean2 : dataBeen) {
                    if (dataBean1.getName().equals(dataBean2.getName())) {
                        dataBean2.setSelect(true);
                    }
                }
            }
        }
        if (editText != null && !TextUtil.isEmpty(tagsSelectBean.getDetail())) {
            editText.setText(tagsSelectBean.getDetail());
        }

    }

    /**
     * The same List object the constructor receives and getDataBeen returns, so adds and removals
     * here are visible to the caller.
     */
    List<TagsBaseBean> dataBeen;


    public TagsAdapter(Context context, List<TagsBaseBean> dataBeens) {
        this.context = context;
        this.dataBeen = dataBeens;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        if (demandBean!=null){

        // A custom value of 2 means custom tags are not allowed, so no add slot is counted. For
        // example, 5 tags give 5 rows with custom 2 and 6 rows otherwise.
        if (demandBean.getCustom()==2) {//不能自定义标签

            return dataBeen != null ? dataBeen.size() : 0;
        }else {

            return dataBeen != null ? dataBeen.size()+1 : 0;
        }

        }else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list and "" for the trailing add slot, so callers cannot
        // assume a TagsBaseBean.
        if (dataBeen == null || dataBeen.size() == 0) {
            return null;
        }
        if (position < dataBeen.size()) {
            return dataBeen.get(position);
        }

        return "";

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_tags, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvDel = (ImageView) convertView.findViewById(R.id.tv_del);
            holder.tvName.setOnClickListener(this);
            holder.tvDel.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions below size are real tags; the position equal to size is the add slot counted
        // by getCount.
        if (position < dataBeen.size()) {
            TagsBaseBean bean = dataBeen.get(position);
            if (isEditStatus) {
                //删除
                if (bean.getCode() == 0) {
                    holder.tvDel.setVisibility(View.VISIBLE);
                } else {
                    holder.tvDel.setVisibility(View.GONE);
                }
                //选中状态
                holder.tvName.setBackgroundResource(R.drawable.tag_un_select);
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.black));
            } else {
                holder.tvDel.setVisibility(View.GONE);
            }
            //选中状态
            if (bean.isSelect()) {
                holder.tvName.setBackgroundResource(R.drawable.tag_select);
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.yellow));
            } else {
                holder.tvName.setBackgroundResource(R.drawable.tag_un_select);
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            // The size is reset on every bind because the add slot uses 20sp and rows are recycled
            // between the two kinds.
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.tvName.setText(bean.getName());
            holder.tvName.setTag(position);
            holder.tvDel.setTag(position);
            convertView.setVisibility(View.VISIBLE);
        } else if (position == dataBeen.size()) {
            //没有数据
            if (dataBeen.size() == 0) {
                convertView.setVisibility(View.GONE);
            } else if (TextUtil.isEmpty(LocalParameter.getInstance().getToken())) {
                convertView.setVisibility(View.GONE);
            }else if (demandBean.getCustom()==2){
                convertView.setVisibility(View.GONE);

            }
            else {
                holder.tvName.setTag(position);
                holder.tvDel.setTag(position);
                holder.tvName.setText("+");
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.tvName.setBackgroundResource(R.drawable.tag_un_select);
                holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                holder.tvDel.setVisibility(View.GONE);
                convertView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }


    static class ViewHolder {
        TextView tvName;
        ImageView tvDel;
    }

    @Override
    public void onClick(View v) {
        // Both clickable views carry the position tagged in getView; a position equal to the list
        // size means the "+" slot.
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.tv_name:
                if (position == dataBeen.size()) {//添加
                    add();
                } else {//标签操作(多选、单选)
                    onTag(position);
                }
                break;
            case R.id.tv_del://删除标签
                del(position);
                break;
        }
    }

    private void onTag(int position){
        // Mode 1 selects only the tapped tag; mode 2 toggles it. Any other mode changes nothing
        // but still refreshes.
        switch (demandBean.getOperation()){
            case 1://  单选
                for (int i = 0; i < dataBeen.size(); i++) {
                    TagsBaseBean bean = dataBeen.get(i);
                    if (i==position){
                        bean.setSelect(true);
                        // The listener fires only in single-select mode, with the newly selected
                        // bean.
                        if (dingJinListener!=null){
                            dingJinListener.onDingJin(bean);
                        }
                    }else {
                        bean.setSelect(false);

                    }
                }
                break;
            case 2://多选
                // Multi-select is capped at three only when the hosting context's class name
                // contains this text.
                if (context.getClass().getName().contains("ChengPeiZhuanCheCarActivity")){ //车型只选择三个
                    onCar(position);
                }else {

                    TagsBaseBean bean = dataBeen.get(position);
                    boolean select = bean.isSelect();
                    bean.setSelect(!select);
                }
                break;
        }
        notifyDataSetChanged();
    }
    private void onCar(int position){
        int count=0;
        for (TagsBaseBean bean:dataBeen) {
            if (bean.isSelect()){
                count++;
            }
        }
        // With three or more already selected, the tapped tag is forced off instead of toggled,
        // and a toast is shown. For example, with tags A, B and C selected, tapping D leaves D
        // off, while tapping B deselects B. With two selected, a tap toggles normally, which
        // allows a third.
        if (count>2){
            Toast.makeText(context,"最多选择三个车型",Toast.LENGTH_SHORT).show();
            dataBeen.get(position).setSelect(false);
            notifyDataSetChanged();

        }else {
            TagsBaseBean bean = dataBeen.get(position);
            boolean select = bean.isSelect();
            bean.setSelect(!select);
            notifyDataSetChanged();

        }


    }

    DingJinListener dingJinListener;
    public void setDingJinListener(DingJinListener dingJinListener) {
        this.dingJinListener = dingJinListener;
    }
    public interface DingJinListener{
        void onDingJin(TagsBaseBean bean);
    }
    /**
     * 添加标签
     */
    public void add() {
        AddDialog addDialog = new AddDialog(context, "添加" + demandBean.getName(),
                "输入常用" + demandBean.getName() + "（不超过10个字）");
        addDialog.setDialogListener(new AddDialog.AddDialogListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void clickOK(String name) {

                // The request carries every existing hand-added tag plus the new one, so the
                // server receives the complete custom set.
                List<TagsBaseBean> mTab = new ArrayList<>();
                for (int i = 0; i < dataBeen.size(); i++) {
                    final TagsBaseBean bean = dataBeen.get(i);
                    if (bean.getCode()==0){
                        mTab.add(bean);
                    }
                }
                TagsBaseBean bean=new TagsBaseBean();
                bean.setCode(0);
                bean.setName(name);
                mTab.add(bean);
                JsonObject jsonObject=new JsonObject();
                // The body has three keys: baseID, "tag" holding the new bean, and "tagsHand"
                // holding the full list.
                jsonObject.addProperty("baseID",demandBean.getBaseID());
                jsonObject.add("tag",new Gson().toJsonTree(bean));
                jsonObject.add("tagsHand",new Gson().toJsonTree(mTab));

                // The new bean is appended locally only in the success callback, so a failed
                // request leaves the grid unchanged.
                setDemandTagsAdd(bean,jsonObject.toString());

            }


        });
        addDialog.showDialog();

    }

    /**
     * 删除标签
     *
     * @param position
     */
    public void del(final int position) {
        // Every code-0 tag except the one at position is kept, which gives the hand-added set
        // after the deletion; preset tags are never sent.
        List<TagsBaseBean> mTab = new ArrayList<>();
        for (int i = 0; i < dataBeen.size(); i++) {

            if (i!=position){
                final TagsBaseBean bean = dataBeen.get(i);
                if (bean.getCode()==0){
                    mTab.add(bean);
                }

            }
        }
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("baseID",demandBean.getBaseID());
        // The "tag" field carries a default-constructed TagsBaseBean on delete, unlike add, which
        // sends the new tag.
        jsonObject.add("tag",new Gson().toJsonTree(new TagsBaseBean()));
        jsonObject.add("tagsHand",new Gson().toJsonTree(mTab));
        setDemandTags(position,jsonObject.toString());

    }



    public void setDemandTags(final int position,String data){
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),data);

        ActionHelp.getCallService(context).setDemandTags(body).enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<TagBean> response) {
                // The tag is removed by index, using the position captured when the delete was
                // tapped.
                dataBeen.remove(position);

                notifyDataSetChanged();
            }
        });

    }
    public void setDemandTagsAdd(final TagsBaseBean bean, String data){
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),data);

        ActionHelp.getCallService(context).setDemandTags(body).enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<TagBean> response) {
                // The list refreshes, so the new tag appears before the "+" slot.
                dataBeen.add(bean);
                notifyDataSetChanged();
            }
        });

    }
}
