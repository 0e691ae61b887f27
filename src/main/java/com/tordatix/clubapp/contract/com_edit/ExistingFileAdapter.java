/*
 * Lists a message's already attached files, each row showing the text after the last slash of its
 * path, plus a delete icon. A tap on the name or icon passes the row's current adapter position to
 * the listener, and that position matches an index in the list the adapter was given. The list is
 * held by reference, so removals made by the listener must be followed by a notify call on this
 * adapter.
 */
package com.tordatix.clubapp.contract.com_edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;

import java.util.List;

public final class ExistingFileAdapter extends RecyclerView.Adapter{
    /**
     * Both methods receive an index into existingFileList that is valid when the tap happens.
     */
    interface OnExistingFileClickListener{
        void onExistingFileDeleteClicked(int position);
        void onExistingFileNameClicked(int position);
    }
    private List<String> existingFileList;
    private OnExistingFileClickListener onExistingFileClickListener;

    public ExistingFileAdapter(List<String> existingFileList, OnExistingFileClickListener onExistingFileClickListener) {
        this.existingFileList = existingFileList;
        this.onExistingFileClickListener = onExistingFileClickListener;
    }

    @Override
    public int getItemCount() { return existingFileList.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder fileViewHolder   = (FileViewHolder)  holder;
        // With no slash, lastIndexOf gives -1 and the whole entry is shown; "docs/plan.pdf" shows
        // "plan.pdf".
        fileViewHolder.nameTv.setText(existingFileList.get(holder.getAdapterPosition())
                .substring(existingFileList.get(position).lastIndexOf("/")+1));

        // The position is read when the click happens, so clicks report the current index after
        // earlier rows were removed. While a row is being removed, the position is -1 and a click
        // is ignored.
        fileViewHolder.nameTv.setOnClickListener(v -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) onExistingFileClickListener.onExistingFileNameClicked(holder.getAdapterPosition());
        });
        fileViewHolder.deleteIv.setOnClickListener(v -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) onExistingFileClickListener.onExistingFileDeleteClicked(holder.getAdapterPosition());
        });
    }

    /**
     * Every row uses the same layout, so viewType is not consulted.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view   = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_file_delete, parent, false);
        return new FileViewHolder(view);
    }

    public class FileViewHolder extends RecyclerView.ViewHolder{
        private ImageView deleteIv;
        private TextView nameTv;

        FileViewHolder(View view) {
            super(view);
            deleteIv        = view.findViewById(R.id.deleteIv);
            nameTv          = view.findViewById(R.id.nameTv);
        }
    }
}
