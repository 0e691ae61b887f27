/*
 * Shows a message's attached files in one RecyclerView list built from four URL lists laid end to
 * end: images first, then PDFs, then spreadsheets, then text files. getItemViewType maps a flat
 * row position to the list it falls in, and onCreateViewHolder inflates the matching row layout.
 * onBindViewHolder then subtracts the sizes of the earlier lists to reach the entry. Each row
 * shows, in blue, the part of the URL after its last slash, and its download icon passes the URL
 * and that name to the download listener. The lists are held by reference, so a change to them
 * needs a notify call on this adapter.
 */
package com.tordatix.clubapp.contract.com_detail;

import android.graphics.Color;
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
     * Gets the full URL of the tapped row together with the name shown for it.
     */
    interface OnDownloadClickListener{
        void onDownloadClicked(String url, String filename);
    } interface OnFileClickListener {
        /**
         * Only image and PDF rows call these; spreadsheet and text rows set no listener on the
         * name.
         */
        void onImageClicked(String url);
        void onPdfClicked(String url);
    }

    /**
     * The four lists share one position space in this order, and their sizes add up to
     * getItemCount.
     */
    private List<String> imageList;
    private List<String> pdfList;
    private List<String> spreadsheetList;
    private List<String> textList;
    private OnDownloadClickListener onDownloadClickListener;
    private OnFileClickListener onFileClickListener;

    FileAdapter(List<String> imageList,
                List<String> pdfList,
                List<String> spreadsheetList,
                List<String> textList,
                OnDownloadClickListener onDownloadClickListener,
                OnFileClickListener onFileClickListener)
    {
        this.imageList = imageList;
        this.pdfList = pdfList;
        this.spreadsheetList = spreadsheetList;
        this.textList = textList;
        this.onDownloadClickListener = onDownloadClickListener;
        this.onFileClickListener = onFileClickListener;
    }

    /**
     * With 2 images, 3 PDFs, 1 spreadsheet and 2 text files, the list has 8 rows.
     */
    @Override public int getItemCount() { return imageList.size() + pdfList.size()
            + spreadsheetList.size() + textList.size(); }

    /**
     * Returns 0 for image, 1 for PDF, 2 for spreadsheet and 3 for text by testing the cumulative
     * bounds in order. With sizes 2, 3, 1 and 2, position 4 falls in [2, 5) and gives 1, and any
     * position outside [0, 8) gives -1. The sizes are read on each call, so the result follows the
     * current lists.
     */
    @Override public int getItemViewType(int position) {
        if (position < imageList.size() && position >= 0){ return 0; }
        else if (position < imageList.size() + pdfList.size()
                && position >= imageList.size()){ return 1; }
        else if (position < imageList.size() + pdfList.size() + spreadsheetList.size()
                && position >= imageList.size() + pdfList.size()){ return 2; }
        else if (position < imageList.size() + pdfList.size() + spreadsheetList.size()
                + textList.size() && position >= imageList.size() + pdfList.size()
                + spreadsheetList.size()){ return 3; }
        else { return -1; }
    }

    /**
     * Each branch finds its entry by subtracting the sizes of the lists before it, so for type 1
     * at position 4 the PDF index is 4 - 2 = 2.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        if( type == 0 ) {
            // lastIndexOf gives -1 when there is no slash, so start becomes 0 and the whole string
            // is shown. For "files/a/photo.jpg" the slash is at 7, start is 8 and the name is
            // "photo.jpg"; a trailing slash yields an empty name.
            int start = imageList.get(position).lastIndexOf("/")+1;
            int end = imageList.get(position).length();
            String nameWithExt = imageList.get(position).substring(start, end);

            ImageViewHolder imageViewHolder   = (ImageViewHolder)  holder;
            imageViewHolder.nameTv.setText(nameWithExt);
            imageViewHolder.nameTv.setTextColor(Color.rgb(0, 0, 255));

            // The lambda captures position and nameWithExt at bind time and looks the URL up again
            // in imageList when tapped.
            imageViewHolder.downloadIv.setOnClickListener(v ->
                    onDownloadClickListener.onDownloadClicked(imageList.get(position), nameWithExt));

            imageViewHolder.nameTv.setOnClickListener(v ->
                    onFileClickListener.onImageClicked(imageList.get(position)));
        }

        else if( type == 1 ){
            // PDF entries come after the images, so imageList.size() is taken off the row
            // position.
            int start = pdfList.get(position-imageList.size()).lastIndexOf("/")+1;
            int end = pdfList.get(position-imageList.size()).length();
            String nameWithExt = pdfList.get(position-imageList.size()).substring(start, end);

            PdfViewHolder pdfViewHolder = (PdfViewHolder) holder;
            pdfViewHolder.nameTv.setText(nameWithExt);
            pdfViewHolder.nameTv.setTextColor(Color.rgb(0, 0, 255));

            pdfViewHolder.downloadIv.setOnClickListener(v ->
                    onDownloadClickListener.onDownloadClicked(pdfList.get(position-imageList.size()), nameWithExt));

            pdfViewHolder.nameTv.setOnClickListener(v ->
                    onFileClickListener.onPdfClicked(pdfList.get(position-imageList.size())));
        }

        else if( type == 2 ){
            // The spreadsheet index skips both images and PDFs; with sizes 2, 3, 1 and 2, row 5
            // reads spreadsheetList entry 0.
            int start = spreadsheetList.get(position-imageList.size()-pdfList.size())
                    .lastIndexOf("/")+1;
            int end = spreadsheetList.get(position-imageList.size()-pdfList.size()).length();
            String nameWithExt = spreadsheetList.get(position-imageList.size()-pdfList.size())
                    .substring(start, end);

            SpreadsheetViewHolder spreadsheetViewHolder = (SpreadsheetViewHolder) holder;
            spreadsheetViewHolder.nameTv.setText(nameWithExt);
            spreadsheetViewHolder.nameTv.setTextColor(Color.rgb(0, 0, 255));

            // Spreadsheet rows get only a download handler, and their name is not clickable.
            spreadsheetViewHolder.downloadIv.setOnClickListener(v ->
                    onDownloadClickListener.onDownloadClicked(spreadsheetList.get(position
                            -imageList.size()-pdfList.size()), nameWithExt));
        }

        else if( type == 3 ){
            // The text index skips images, PDFs and spreadsheets; with the sizes above, row 6
            // reads textList entry 0.
            int start = textList.get(position-imageList.size()-pdfList.size()
                    -spreadsheetList.size()).lastIndexOf("/")+1;
            int end = textList.get(position-imageList.size()-pdfList.size()
                    -spreadsheetList.size()).length();
            String nameWithExt = textList.get(position-imageList.size()-pdfList.size()
                    -spreadsheetList.size()).substring(start, end);

            TextViewHolder textViewHolder   = (TextViewHolder)  holder;
            textViewHolder.nameTv.setText(nameWithExt);
            textViewHolder.nameTv.setTextColor(Color.rgb(0, 0, 255));

            textViewHolder.downloadIv.setOnClickListener(v ->
                    onDownloadClickListener.onDownloadClicked(textList.get(position-imageList.size()
                            -pdfList.size()-spreadsheetList.size()), nameWithExt));
        }
    }

    /**
     * Inflates one layout per view type without attaching it, since RecyclerView adds the row
     * itself. The holder class made for each type number must match the cast that onBindViewHolder
     * applies to the same number.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        if( viewType == 0 ) {
            view            = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_file_image, parent, false);
            holder          = new ImageViewHolder(view);
        } else if( viewType == 1 ){
            view            = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_file_pdf, parent, false);
            holder          = new PdfViewHolder(view);
        } else if( viewType == 2 ){
            view            = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_file_spreadsheet, parent, false);
            holder          = new SpreadsheetViewHolder(view);
        } else if( viewType == 3 ){
            view            = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_file_text, parent, false);
            holder          = new TextViewHolder(view);
        }
        return holder;
    }

    /**
     * The four holder classes differ only in type, and each looks up downloadIv and nameTv, so
     * every row layout needs both ids.
     */
    public class PdfViewHolder extends RecyclerView.ViewHolder{
        private ImageView downloadIv;
        private TextView nameTv;

        PdfViewHolder(View view) {
            super(view);
            downloadIv      = view.findViewById(R.id.downloadIv);
            nameTv          = view.findViewById(R.id.nameTv);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{
        private ImageView downloadIv;
        private TextView nameTv;

        ImageViewHolder(View view) {
            super(view);
            downloadIv      = view.findViewById(R.id.downloadIv);
            nameTv          = view.findViewById(R.id.nameTv);
        }
    }

    public class SpreadsheetViewHolder extends RecyclerView.ViewHolder{
        private ImageView downloadIv;
        private TextView nameTv;

        SpreadsheetViewHolder(View view) {
            super(view);
            downloadIv      = view.findViewById(R.id.downloadIv);
            nameTv          = view.findViewById(R.id.nameTv);
        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder{
        private ImageView downloadIv;
        private TextView nameTv;

        TextViewHolder(View view) {
            super(view);
            downloadIv      = view.findViewById(R.id.downloadIv);
            nameTv          = view.findViewById(R.id.nameTv);
        }
    }
}
