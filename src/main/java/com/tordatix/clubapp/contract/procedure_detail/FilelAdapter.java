/*
 * Shows a list of file strings as rows inflated from view_file_download, with each row's label
 * taken from MyFileUtils.getNameWithExtension of the entry. A tap on the row's image goes to the
 * download listener and a tap on the label goes to the procedure listener, and both receive the
 * raw list entry rather than the shortened name. The adapter stores the list it was given without
 * copying it, so the owner changes that list and then calls notifyDataSetChanged.
 */
package com.tordatix.clubapp.contract.procedure_detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyFileUtils;

import java.util.List;

/**
 * Only FileViewHolder instances are created here, so the cast in onBindViewHolder always succeeds.
 */
public final class FilelAdapter extends RecyclerView.Adapter {

    private List<String> fileList;
    private OnDownloadClickListener onDownloadClickListener;
    private OnProcedureClickListener onProcedureClickListener;

    interface OnDownloadClickListener {
        void onDownloadClicked(String file);
    }

    interface OnProcedureClickListener {
        void onProcedureClicked(String file);
    }

    FilelAdapter(List<String> fileList, OnDownloadClickListener onDownloadClickListener,
                 OnProcedureClickListener onProcedureClickListener) {
        this.fileList = fileList;
        this.onDownloadClickListener = onDownloadClickListener;
        this.onProcedureClickListener = onProcedureClickListener;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null before the RecyclerView asks for the count; an empty list just
        // shows no rows.
        return fileList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        // Listeners are replaced on every bind, so a recycled holder reports the entry for the
        // position it was last bound to.
        fileViewHolder.downloadIv.setOnClickListener(v -> onDownloadClickListener
                .onDownloadClicked(fileList.get(position)));
        fileViewHolder.nameTv.setOnClickListener(v -> onProcedureClickListener
                .onProcedureClicked(fileList.get(position)));
        fileViewHolder.nameTv.setText(MyFileUtils.getNameWithExtension(fileList.get(position)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.view_file_download, parent, false);

        return new FileViewHolder(view);
    }

    /**
     * Looks up the row's views once at creation, so binding avoids repeated findViewById calls.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {

        private ImageView downloadIv;
        private TextView nameTv, sizeTv;

        FileViewHolder(View view) {
            super(view);
            downloadIv = view.findViewById(R.id.downloadIv);
            nameTv = view.findViewById(R.id.nameTv);
            sizeTv = view.findViewById(R.id.sizeTv);
        }
    }
}
