/*
 * Lists files chosen for upload, one row per path, showing the name after the last slash. Each
 * row's delete icon reports its current adapter position to the listener. The adapter holds the
 * caller's list, so removals made by the listener need a matching notify call here.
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

public final class FileAdapter extends RecyclerView.Adapter{
    /**
     * Receives an index into fileList that is valid when the tap happens.
     */
    interface OnFileClickListener{ void onFileDeleteClicked(int position); }
    private List<String> fileList;
    private OnFileClickListener onFileClickListener;

    public FileAdapter(List<String> fileList, OnFileClickListener onFileClickListener) {
        this.fileList = fileList;
        this.onFileClickListener = onFileClickListener;
    }

    @Override
    public int getItemCount() { return fileList.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder fileViewHolder   = (FileViewHolder)  holder;
        // "tmp/x.png" shows "x.png", and a path without a slash is shown whole.
        fileViewHolder.nameTv.setText(fileList.get(holder.getAdapterPosition())
                .substring(fileList.get(position).lastIndexOf("/")+1));

        // The position is read at click time, so the reported index stays correct after earlier
        // removals. It is -1 while the row is being removed, and a click then is ignored.
        fileViewHolder.deleteIv.setOnClickListener(v -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) onFileClickListener.onFileDeleteClicked(holder.getAdapterPosition());
        });
    }

    /**
     * Has a single row type, using the same layout as ExistingFileAdapter.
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
