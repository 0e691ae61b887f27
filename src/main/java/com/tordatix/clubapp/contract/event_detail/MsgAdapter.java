/*
 * Shows a list of messages, each row with its text and its time, and reports a tap on a row to an
 * OnMsgClickListener by adapter position. The text and the time of a row come from two lists at
 * the same index.
 */
package com.tordatix.clubapp.contract.event_detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;

import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter {

    /**
     * The two lists are kept as given, not copied. msgTimeList must be at least as long as
     * msgList, because the row count comes from msgList alone while binding reads both lists at
     * the same position.
     */
    private List<String> msgList;
    private List<String> msgTimeList;
    private OnMsgClickListener onMsgClickListener;

    public MsgAdapter(List<String> msgList, List<String> msgTimeList, OnMsgClickListener onMsgClickListener){
        this.msgList = msgList;
        this.msgTimeList = msgTimeList;
        this.onMsgClickListener = onMsgClickListener;
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MsgViewHolder, whatever the
        // viewType.
        MsgViewHolder msgViewHolder = (MsgViewHolder) holder;
        msgViewHolder.msgTv.setText(msgList.get(position));
        msgViewHolder.timeTv.setText(msgTimeList.get(position));
        // The position is read at tap time rather than captured at bind time, so it stays current
        // after items move. It is -1 (RecyclerView.NO_POSITION) while the item is being
        // removed, and a tap then is ignored.
        msgViewHolder.mainframe.setOnClickListener(v -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) onMsgClickListener.onMsgClicked(holder.getAdapterPosition());
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater= LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View mView = mLayoutInflater.inflate(R.layout.view_event_msg, parent, false);

        return new MsgAdapter.MsgViewHolder(mView);
    }

    interface OnMsgClickListener{
        void onMsgClicked(int position);
    }

    public class MsgViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout mainframe;
        private TextView msgTv;
        private TextView timeTv;


        MsgViewHolder(View itemView) {
            super(itemView);
            mainframe = itemView.findViewById(R.id.mainframe);
            msgTv = itemView.findViewById(R.id.msgTv);
            timeTv = itemView.findViewById(R.id.timeTv);
        }
    }
}
