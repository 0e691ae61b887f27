/*
 * Shows each file path string from a list as a row holding the text after its last slash and a
 * delete icon. Tapping the icon passes the row's current adapter position to the listener given to
 * the constructor.
 */
package com.tordatix.clubapp.contract.com_add;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;

import java.util.List;

public final class FileAdapter extends RecyclerView.Adapter {

    private List<String> fileList;
    private OnFileDeleteClickListener onFileDeleteClickListener;


    public FileAdapter(List<String> fileList, OnFileDeleteClickListener onFileDeleteClickListener) {
        this.fileList = fileList;
        this.onFileDeleteClickListener = onFileDeleteClickListener;
    }

    @Override
    public int getItemCount() {
        // One row per path, so the list must be non-null.
        return fileList.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only creates FileViewHolder instances.
        FileViewHolder holderView = (FileViewHolder) holder;
        // For "docs/a/report.pdf", lastIndexOf gives 6 and substring(7) yields "report.pdf"; a
        // path with no slash gives -1, so the whole string shows.
        holderView.nameTv.setText(fileList.get(holder.getAdapterPosition()).substring(fileList.get(position).lastIndexOf("/")+1));

        holderView.deleteIv.setOnClickListener(view -> {
            // The position is read at click time and skipped when NO_POSITION, so a removed or
            // pending row reports nothing.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) onFileDeleteClickListener.onFileDeleteClicked(holder.getAdapterPosition());
        });
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_file_delete, parent, false);

        return new FileViewHolder(view);
    }


    public class FileViewHolder extends RecyclerView.ViewHolder {

        private ImageView deleteIv;
        private TextView nameTv;


        FileViewHolder(View itemView) {
            super(itemView);

            deleteIv = itemView.findViewById(R.id.deleteIv);
            nameTv = itemView.findViewById(R.id.nameTv);
        }
    }

    interface OnFileDeleteClickListener {
        void onFileDeleteClicked(int position);
    }
}
