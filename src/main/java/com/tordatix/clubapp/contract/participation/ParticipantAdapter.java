/*
 * Binds a list of names to rows. Each row shows the full name and, as a logo, the name's first
 * character over an icon tinted with the club's primary color.
 */
package com.tordatix.clubapp.contract.participation;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;

import java.util.List;

public class ParticipantAdapter extends RecyclerView.Adapter
{
    /**
     * Held by reference; the fragment passes its already sorted list.
     */
    private List<String> participantList;
    private Context context;

    public class ParticipantViewHolder extends RecyclerView.ViewHolder
    {
        private TextView logoTv, nameTv;
        private ImageView logoIv;

        ParticipantViewHolder(View view)
        {
            super(view);
            logoTv = view.findViewById(R.id.logoTv);
            nameTv = view.findViewById(R.id.nameTv);
            logoIv = view.findViewById(R.id.logoIv);
        }
    }

    ParticipantAdapter(Context mContext, List<String> mParticipantList)
    {
        context = mContext;
        participantList = mParticipantList;
    }


    @Override
    public int getItemCount()
    {
        // The row count follows the list size, so an empty list shows no rows.
        return participantList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        ((ParticipantViewHolder) holder).nameTv.setText(participantList.get(holder.getAdapterPosition()));

        String parti = participantList.get(holder.getAdapterPosition());
        // Requires every name to be non-empty, since charAt(0) throws on an empty string. For
        // example, "Marie Dupont" shows "M".
        char parti_char = parti.charAt(0);
        String parti_string = String.valueOf(parti_char);
        ((ParticipantViewHolder) holder).logoTv.setText(parti_string);

        // Color.parseColor fails on a null or malformed MyEnv.colorPrimary, for instance before
        // any slug reply. The catch then uses the app's colorPrimary resource.
        try
        {
            ((ParticipantViewHolder) holder).logoIv.setColorFilter(Color.parseColor(MyEnv.colorPrimary));
        }
        catch (Exception e)
        {
            ((ParticipantViewHolder) holder).logoIv.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_participant, parent, false);

        return new ParticipantViewHolder(v);
    }


}
