/*
 * Binds each Location to a row showing its file name without the extension and its plan image,
 * which Picasso loads from the location's path. The list is held by reference, so the owner's
 * changes appear after notifyDataSetChanged. A row tap reports the row's current adapter position
 * through OnLocationClickListener, and the owner maps that position back to a Location.
 */
package com.tordatix.clubapp.contract.account_setting_location;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_model.Location;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter {
    private List<Location> locationList;
    private OnLocationClickListener onLocationClickListener;

    public LocationAdapter(List<Location> locationList, OnLocationClickListener onLocationClickListener){
        this.locationList=locationList;
        this.onLocationClickListener=onLocationClickListener;
    }

    @Override
    public int getItemCount() { return locationList.size(); }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The text comes from the part before the last dot: "floor1.jpg" gives "floor1",
        // "plan.v2.png" gives "plan.v2", and ".png" gives an empty label.
        String filename = locationList.get(holder.getAdapterPosition()).getFilename();
        int extPos = filename.lastIndexOf(".");
        // no extension: show the whole file name
        if (extPos < 0) extPos = filename.length();
        ((LocationViewHolder) holder).locationTv.setText(locationList.get(holder.getAdapterPosition())
                .getFilename().substring(0, extPos));

        // Picasso loads asynchronously into planIv, so the image can appear after the text.
        Picasso.get().load(locationList.get(holder.getAdapterPosition()).getPath()).into(((LocationViewHolder) holder).planIv);

        ((LocationViewHolder) holder).mainframe.setOnClickListener(v -> {
            // The position is read again at click time; NO_POSITION means the row has been removed
            // or is still pending a layout, and that click is ignored.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) onLocationClickListener.onLocationClicked(holder.getAdapterPosition());
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.view_location, parent, false);
        return new LocationViewHolder(view);
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        private ImageView planIv;
        private LinearLayout mainframe;
        private TextView locationTv;

        LocationViewHolder(View v){
            super(v);
            locationTv=v.findViewById(R.id.locationTv);
            planIv=v.findViewById(R.id.planIv);
            mainframe=v.findViewById(R.id.mainframe);
        }
    }

    interface OnLocationClickListener{
        void onLocationClicked(int pos);
    }
}
