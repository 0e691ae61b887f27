/*
 * Feeds a RecyclerView with communications interleaved with ad images. Each position is either a
 * com row (view type 1) or an ad row (type 2). When there are fewer coms than adEvery, a single ad
 * follows the last com; otherwise every adEvery-th position is an ad. getItemCount asks a listener
 * for the ad count, and both setCom and the row click handler subtract the ads before a position
 * to find the com index.
 */
package com.tordatix.clubapp.contract.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.CircleTransformation;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyString;
import com.tordatix.clubapp.my_model.Ad;
import com.tordatix.clubapp.my_model.Com;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class ComAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<Com> comList;
    private int iduser;
    private List<Ad> adList;
    /**
     * Ad spacing, used as a divisor and modulus below, so it must be positive. With adEvery 5 and
     * enough coms, positions 4, 9, 14 and so on are ads.
     */
    private int adEvery;
    private OnComClickListener onComClickListener;
    /**
     * Supplies the ad count added in getItemCount; it is queried on every call, not fixed at
     * construction.
     */
    private OnNumberOfAdListener onNumberOfAdListener;

    ComAdapter(
            Context context,
            OnComClickListener onComClickListener,
            OnNumberOfAdListener numberOfAdListener,
            List<Com> comList,
            List<Ad> adList,
            int adEvery,
            int iduser){

        this.context = context;
        this.onComClickListener = onComClickListener;
        this.onNumberOfAdListener = numberOfAdListener;
        this.comList = comList;
        this.iduser = iduser;
        this.adEvery = adEvery;
        this.adList = adList;
    }

    public interface OnComClickListener{
        void onComClicked(Com com);
    }

    public interface OnNumberOfAdListener{
        int onNumberOfAdListened();
    }

    @Override
    public int getItemCount() {
        // With ads present, the total is the com count plus the listener's count, e.g. 12 coms and
        // 2 ads give 14 rows.
        return !adList.isEmpty() ? comList.size() + onNumberOfAdListener.onNumberOfAdListened() : comList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (!comList.isEmpty() && !adList.isEmpty()){
            // Fewer than adEvery coms: rows 0 to size-1 are coms and row size is the single ad,
            // e.g. 3 coms with adEvery 5 put the ad at position 3.
            if (comList.size() <= adEvery - 1){
                if (position < comList.size()){
                    return 1;
                }else if (position == comList.size()){
                    return 2;
                }
            }else if (comList.size() > adEvery - 1){
                // Long list: a row is an ad when position+1 is a multiple of adEvery. With adEvery
                // 5, positions 4 and 9 are ads, and 0 to 3 and 5 to 8 are coms.
                return (position + 1) % adEvery == 0 ? 2 : 1;
            }
        }else if (!comList.isEmpty()){
            return 1;
        }else if (!adList.isEmpty()){
            // Ads but no coms: every row is an ad.
            return 2;
        }

        // Reached when both lists are empty, or for a short-list position past the single ad.
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Mirrors getItemViewType. The outer test passes every position except a short list's
        // single ad slot, and the inner test sends long-list ad slots to the ad branch. All other
        // positions bind a com.
        if (comList.size() >= adEvery || position != comList.size()){
            if (! (comList.size() >= adEvery && position > 0 && ( (position + 1) % adEvery == 0))){
                setCom(holder, position);
                return;
            }
        }

        // An ad slot with an empty adList falls back to binding a com.
        if (!adList.isEmpty()){

            // Picks a random ad on each bind, so a slot can show a different ad after scrolling.
            // With 3 ads, Math.random()*3+1 lies in [1,4), truncates to 1..3, and minus 1 gives an
            // index of 0..2.
            int index = adList.size() > 1 ? (int) (Math.random() * adList.size() + 1) - 1 : 0;

            String imgUrl = adList.get(index).getImage();
            Picasso.get()
                    .load(imgUrl)
                    .into(((AdViewHolder)holder).adIv);

            if (adList.get(index).getUrl() != null){
                String url = adList.get(index).getUrl();
                if (!url.startsWith("http")){
                    url = "http://" + url;
                }
                // An effectively final copy is needed because the lambda cannot capture the
                // reassigned url.
                String finalUrl = url;

                ((AdViewHolder)holder).adIv.setOnClickListener(view->{
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl)));
                });
            }else{
                ((AdViewHolder)holder).adIv.setClickable(false);
            }

        }else{
            setCom(holder, position);
        }
    }

    /**
     * Counts the ad rows before a position as floor(position / adEvery). For example, adEvery 5
     * and position 7 give (7 - 2) / 5 = 1, so the row shows com 6.
     */
    private int getNumberOfAdToSubstract(int position){
        return (position - (position % adEvery)) / adEvery;
    }

    private void setCom(RecyclerView.ViewHolder holder, int position){
        // Below adEvery no ad can come before the row, and without ads nothing is interleaved, so
        // nothing is subtracted in either case.
        int numberOfAdToSubtract = !adList.isEmpty() && position >= adEvery
                ? getNumberOfAdToSubstract(position) : 0;
        int comIndex = position - numberOfAdToSubtract;
        Com com = comList.get(comIndex);

        Picasso.get().load(com.getLogo())
                .transform(new CircleTransformation())
                .into(((ComViewHolder)holder).logoIv);

        // Sender shown as initial, surname and entity, e.g. "A. Surname @Entity"; substring(0,1)
        // needs a non-empty first name.
        String from = com.getSenderFirstname().substring(0,1) + ". " + com.getSenderLastname();
        from += " @" + com.getEntname();
        // The receiver's first name is appended only when the com was addressed to someone other
        // than the current user, comparing ids as strings.
        if (!com.getReceiverId().equals(String.valueOf(iduser))) from += " - " + com.getReceiverFirstname();
        ((ComViewHolder)holder).fromTv.setText(from);

        ((ComViewHolder)holder).subjectTv.setText(com.getSubject());

        // Keeps only the first five characters of the time, so "14:30:00" shows as "14:30".
        String sdate = context.getString(R.string.receivedat) + " " + MyString.fromSqlDate(com.getDate()) + ", " + com.getTime().substring(0,5);
        ((ComViewHolder)holder).dateTimeTv.setText(sdate);

        ((ComViewHolder)holder).notifLayout.setVisibility(com.isSeen() ? View.GONE : View.VISIBLE);

        // Importance 1, 2 and 3 map to the low, medium and high colors; any other id leaves 0,
        // which is fully transparent.
        int cl = 0;
        if (com.getImportanceId() == 1) cl = context.getResources().getColor(R.color.priority_low);
        else if (com.getImportanceId() == 2) cl = context.getResources().getColor(R.color.priority_medium);
        else if (com.getImportanceId() == 3) cl = context.getResources().getColor(R.color.priority_high);

        ((ComViewHolder)holder).priorityLayout.setBackgroundColor(cl);

        // Striping uses comIndex rather than position, so interleaved ads do not shift the
        // alternation. Even rows get the primary color drawn at alpha 10 out of 255.
        if (comIndex % 2 == 0){
            try {
                ((ComViewHolder)holder).comLayout.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
            }catch (Exception e){
                ((ComViewHolder)holder).comLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            }
            ((ComViewHolder)holder).comLayout.getBackground().setAlpha(10);
        }else{
            ((ComViewHolder)holder).comLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates a com row and type 2 an ad row; any other type yields null.
        switch (viewType){
            case 1:
                View comView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_com, parent, false);
                return new ComViewHolder(comView);
            case 2:
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ad, parent, false);
                return new AdViewHolder(adView);
        }

        return null;
    }

    /**
     * A non-static inner class, so its click handler can read the adapter's lists and listener.
     */
    public class ComViewHolder extends RecyclerView.ViewHolder{

        private ImageView logoIv, notifIv;
        private RelativeLayout notifLayout, comLayout;
        private TextView fromTv, subjectTv, dateTimeTv, msgTv;
        private LinearLayout priorityLayout;

        ComViewHolder(@NonNull View itemView) {
            super(itemView);

            fromTv = itemView.findViewById(R.id.fromTv);
            subjectTv = itemView.findViewById(R.id.subjectTv);
            dateTimeTv = itemView.findViewById(R.id.dateTimeTv);
            logoIv = itemView.findViewById(R.id.logoIv);
            msgTv = itemView.findViewById(R.id.msgTv);
            notifLayout = itemView.findViewById(R.id.notifLayout);
            comLayout = itemView.findViewById(R.id.comLayout);
            priorityLayout = itemView.findViewById(R.id.priorityLayout);
            notifIv = itemView.findViewById(R.id.notifIv);

            itemView.setOnClickListener(view->{
                // NO_POSITION occurs while the row is being removed or before layout catches up;
                // the click is dropped then.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Applies the same ad offset as setCom, so the com actually shown in the row is
                // the one passed to the listener.
                onComClickListener.onComClicked(!adList.isEmpty() ?
                        comList.get(getAdapterPosition() - getNumberOfAdToSubstract(getAdapterPosition()))
                        : comList.get(getAdapterPosition()));
            });
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder{

        private ImageView adIv;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);

            adIv = itemView.findViewById(R.id.adIv);
        }
    }
}
