/*
 * Shows customer full names in a RecyclerView and turns a tap on a row into an EventBus post. The
 * list is given through setCustomerList, which also refreshes the view, and until then the adapter
 * shows nothing. A tap refreshes all rows, then posts a Message on the default bus with what 1 and
 * obj set to the tapped CustomerBean.
 */
package com.zenvito.servicecentre.adptr;

import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvito.okhttp.responseBean.CustomerBean;
import com.zenvito.servicecentre.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AdptLoginCustomer extends RecyclerView.Adapter<AdptLoginCustomer.ViewHolder> {

    /**
     * Null until setCustomerList is called, and getItemCount then reports 0.
     */
    private ArrayList<CustomerBean> list;

    public AdptLoginCustomer() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if(list!=null){

            // Reads the holder's current adapter position rather than the position argument.
            final CustomerBean customBean = list.get(holder.getAdapterPosition());
            holder.mTvText.setText(customBean.fullName);
            holder.mView.setOnClickListener(new View.OnClickListener() {//RecyclerView的child item的点击事件处理
                @Override
                public void onClick(View v) {

                    notifyDataSetChanged();//数据刷新

                    //推送EventBus刷新事件
                    Message message = Message.obtain();
                    message.what=1;
                    message.obj=customBean;
                    EventBus.getDefault().post(message);

                }
            });
        }
    }

    public void setCustomerList(ArrayList<CustomerBean> list){
        this.list =  list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvText;
        private View mView;

        public ViewHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_customer_info, parent, false));
            mTvText = ((TextView) itemView.findViewById(R.id.tv_text));
            mView = itemView.findViewById(R.id.rl_root);
        }
    }
}
