/*
 * Feeds a RecyclerView with a mixed list of event rows, advert rows and an optional trailing
 * progress row. getItemViewType decides each position's kind from the sizes of the two lists and
 * adEvery, placing an advert at every adEvery-th position. setEvent and the row click listener
 * undo that interleaving with getNumberOfAdToSubstract to find the event index. The row count
 * comes from the ad-count callback, so that count and the advert slots have to stay in step. Both
 * lists are kept by reference, so a caller that changes them must notify the adapter afterwards.
 */
package com.tordatix.clubapp.contract.event;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.CircleTransformation;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_model.Ad;
import com.tordatix.clubapp.my_model.Event;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class EventAdapter extends RecyclerView.Adapter {

    /**
     * Kept as passed in, not copied; a null last element marks the loading row at the end of the
     * list.
     */
    private List<Event> eventList;
    private List<Ad> adList;
    private Context context;
    private OnEventClickListener onEventClickListener;
    /**
     * Spacing of adverts: when adverts exist, each position p with (p + 1) % adEvery == 0 is an
     * advert. It is divided by, so it must be non-zero whenever adList has entries.
     */
    private int adEvery;
    /**
     * User id supplied by the fragment; events owned by a different user get their first name
     * appended to the posted-by line.
     */
    private int iduser;
    /**
     * getItemCount adds its result to the event count, so it should equal the number of advert
     * slots getItemViewType yields for the current events.
     */
    private OnNumberOfAdListener onNumberOfAdListener;

    EventAdapter(Context context, OnEventClickListener onEventClickListener, OnNumberOfAdListener onNumberOfAdListener,
                 List<Event> eventList, List<Ad> adList, int adEvery, int iduser) {
        this.context = context;
        this.onEventClickListener = onEventClickListener;
        this.onNumberOfAdListener = onNumberOfAdListener;
        this.eventList = eventList;
        this.adList = adList;
        this.iduser = iduser;
        this.adEvery = adEvery;
    }

    /**
     * Number of advert rows before a position, i.e. floor(position / adEvery). With adEvery 5,
     * position 7 gives (7 - 2) / 5 = 1, so the row shows event index 6; positions 4 and 9 are
     * adverts and never reach here.
     */
    private int getNumberOfAdToSubstract(int position) {
        return (position -(position % adEvery)) / adEvery;
    }

    /**
     * Binds one event row: maps the position to an event, then resets the visibility, alpha and
     * strike-through that a previous binding of this reused holder may have left, before applying
     * the event's own state.
     */
    @SuppressWarnings("deprecation")
    private void setEvent(RecyclerView.ViewHolder holder, int position) {
        // Stays 0 without adverts, so position and event index coincide.
        int s = 0;
        if (!adList.isEmpty()) {
            s = getNumberOfAdToSubstract(position);
        }

        Event event = eventList.get(position - s);

        ((EventViewHolder) holder).recurIv.setVisibility(View.GONE);
        // Hidden first because holders are reused; a positive batch id shows the recurrence icon.
        if (event.getBatch_id() > 0) {
            ((EventViewHolder) holder).recurIv.setVisibility(View.VISIBLE);
        }

        // Picasso loads the logo asynchronously and crops it to a circle before placing it in the
        // holder's image view.
        RequestCreator requestCreator = Picasso.get().load(event.getLogo());
        requestCreator.transform(new CircleTransformation());
        requestCreator.into(((EventViewHolder) holder).logoIv);

        // Builds text such as "J. Doe @Team": the first-name initial and the last name are each
        // dropped when null or empty, and the team follows an at sign.
        String posted = (event.getUfFirstname() != null && !event.getUfFirstname().isEmpty() ? event.getUfFirstname().substring(0, 1) + ". " : "") +
                (event.getUfLastname() != null && !event.getUfLastname().isEmpty() ? event.getUfLastname() : "") + " " +
                "@" + event.getTeamname();
            // Only for an event owned by another user, " - " plus that user's first name is
            // appended.
            if (event.getIduser() != iduser) {
                posted += " - " + event.getFirstname();
            }

        ((EventViewHolder) holder).fromTv.setText(posted);
        ((EventViewHolder) holder).subjectTv.setText(event.getAname());

        // The month arrives as a French month name; parsing it with the French locale and
        // reformatting in the device locale translates it, e.g. "mars" becomes "March" on an
        // English device. A failed parse leaves month null.
        Date month = null;
        try {
            month = new SimpleDateFormat("MMMM", Locale.FRANCE).parse(event.getMonth());
        } catch (ParseException e) {
        }

        if (month != null) {
            SimpleDateFormat format = new SimpleDateFormat("MMMM", Locale.getDefault());
            String monthString;
            monthString = format.format(month);
            String dateTime = event.getDay() + " " + monthString + " " + event.getYear() + ", " + event.getTime();
            ((EventViewHolder) holder).dateTimeTv.setText(dateTime);
        } else {
            // Fallback when parsing failed: the month text is shown exactly as received.
            String dateTime = event.getDay() + " " + event.getMonth() + " " + event.getYear() + ", " + event.getTime();
            ((EventViewHolder) holder).dateTimeTv.setText(dateTime);
        }


        ((EventViewHolder) holder).eventLayout.setAlpha(1.0F);
        ((EventViewHolder) holder).subjectTv.setPaintFlags(0);
        // Deletion takes precedence over participation: cancel colour, struck-through subject,
        // delete icon and a row faded to 30 percent.
        if (event.getIs_deleted() == 1) {
            //Canceled
            ((EventViewHolder) holder).subjectTv.setTextColor(context.getResources().getColor(R.color.event_cancel));
            ((EventViewHolder) holder).subjectTv.setPaintFlags(((EventViewHolder) holder).subjectTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            ((EventViewHolder) holder).recurIv.setColorFilter(context.getResources().getColor(R.color.event_cancel));

            ((EventViewHolder) holder).iconIv.setImageResource(R.drawable.round_delete_forever_black_24);
            ((EventViewHolder) holder).iconIv.setColorFilter(ContextCompat.getColor(context, R.color.event_cancel));
            ((EventViewHolder) holder).eventLayout.setAlpha(0.3F);
        } else {
            // Participation values: -1 fades the row with a close icon, 0 uses the accent colour
            // with a help icon, 1 shows waiting (hourglass) or confirmed (check) depending on
            // participate_waiting. Any other value leaves the colours and icon from the holder's
            // previous binding.
            switch (event.getParticipate()) {
                case -1:
                    //Non participé
                    ((EventViewHolder) holder).subjectTv.setTextColor(context.getResources().getColor(R.color.event_nopart));

                    ((EventViewHolder) holder).recurIv.setColorFilter(context.getResources().getColor(R.color.event_nopart));

                    ((EventViewHolder) holder).iconIv.setImageResource(R.drawable.ic_close_black_24dp);
                    ((EventViewHolder) holder).iconIv.setColorFilter(ContextCompat.getColor(context, R.color.event_nopart));
                    ((EventViewHolder) holder).eventLayout.setAlpha(0.3F);
                    break;
                case 0:
                    //Inconnu
                    try {
                        ((EventViewHolder) holder).subjectTv.setTextColor(Color.parseColor(MyEnv.colorAccent));
                    } catch (Exception e) {
                        ((EventViewHolder) holder).subjectTv.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    }

                    // Each parseColor call tries the configurable accent from MyEnv and falls back
                    // to the bundled resource colour when that string does not parse.
                    try {
                        ((EventViewHolder) holder).recurIv.setColorFilter(Color.parseColor(MyEnv.colorAccent));
                    } catch (Exception e) {
                        ((EventViewHolder) holder).recurIv.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                    }

                    ((EventViewHolder) holder).iconIv.setImageResource(R.drawable.ic_help_black_24dp);
                    try {
                        ((EventViewHolder) holder).iconIv.setColorFilter(Color.parseColor(MyEnv.colorAccent));
                    } catch (Exception e) {
                        ((EventViewHolder) holder).iconIv.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                    }

                    break;
                case 1:
                    //Participé
                    if (event.getParticipate_waiting() == 1) {
                        ((EventViewHolder) holder).subjectTv.setTextColor(context.getResources().getColor(R.color.event_waiting));

                        ((EventViewHolder) holder).recurIv.setColorFilter(context.getResources().getColor(R.color.event_waiting));

                        ((EventViewHolder) holder).iconIv.setImageResource(R.drawable.round_hourglass_empty_black_24);
                        ((EventViewHolder) holder).iconIv.setColorFilter(ContextCompat.getColor(context, R.color.event_waiting));
                    } else {
                        ((EventViewHolder) holder).subjectTv.setTextColor(context.getResources().getColor(R.color.event_part));

                        ((EventViewHolder) holder).recurIv.setColorFilter(context.getResources().getColor(R.color.event_part));

                        ((EventViewHolder) holder).iconIv.setImageResource(R.drawable.ic_check_black_24dp);
                        ((EventViewHolder) holder).iconIv.setColorFilter(ContextCompat.getColor(context, R.color.event_part));
                    }
                    break;
                default:
                    break;
            }
        }

        // Importance 1 to 3 colours the priority strip low, medium or high; any other value sets
        // colour 0, which is fully transparent.
        switch (event.getImportanceId()) {
            case 1:
                ((EventViewHolder) holder).priorityLayout.setBackgroundColor(context.getResources().getColor(R.color.priority_low));
                break;
            case 2:
                ((EventViewHolder) holder).priorityLayout.setBackgroundColor(context.getResources().getColor(R.color.priority_medium));
                break;
            case 3:
                ((EventViewHolder) holder).priorityLayout.setBackgroundColor(context.getResources().getColor(R.color.priority_high));
                break;
            default:
                ((EventViewHolder) holder).priorityLayout.setBackgroundColor(0);
                break;
        }

        //Alternate row background by event index
        if ((position - s) % 2 == 0) {
            // Even events get the primary colour with its background alpha set to 10 out of 255, a
            // faint tint; the bundled colour is used when MyEnv's string does not parse.
            try {
                ((EventViewHolder) holder).eventLayout.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
            } catch (Exception e) {
                ((EventViewHolder) holder).eventLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            }
            ((EventViewHolder) holder).eventLayout.getBackground().setAlpha(10);
        } else {
            ((EventViewHolder)holder).eventLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * Event count plus the advert count from the callback; a trailing null loading marker is part
     * of eventList, so that row is counted too.
     */
    @Override
    public int getItemCount() {
        if (!adList.isEmpty()) {
            return eventList.size() + onNumberOfAdListener.onNumberOfAdListened();
        }
        return eventList.size();
    }

    // 0 = progress, 1 = event, 2 = ad
    @Override
    public int getItemViewType(int position) {
        // Row kind is chosen in order. With both lists filled, a short event list gets one advert
        // after it; a longer one yields the progress row for a null last event at the final
        // position and otherwise an advert wherever (position + 1) % adEvery == 0, e.g. 4, 9, 14
        // for adEvery 5. With only events, each row is an event except a possible progress row.
        // With only adverts, each row is an advert. -1 is returned when nothing matches.
        if (!eventList.isEmpty() && !adList.isEmpty()) {
            // With adEvery 5 and 3 events, positions 0 to 2 are events and 3 is the advert; any
            // later position falls through to -1.
            if (eventList.size() <= adEvery -1) {
                if (position < eventList.size()) {
                    return 1;
                } else if (position == eventList.size()) {
                    return 2;
                }
            } else if (eventList.size() > adEvery - 1) {
                // The progress check comes before the advert rule, so the last row stays a spinner
                // even where it would land on an advert slot.
                if (eventList.get(eventList.size() - 1) == null && position == getItemCount() - 1) {
                    return 0;
                } else if (position < adEvery - 1) {
                    return 1;
                } else if ((position + 1)%(adEvery) == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        } else if (!eventList.isEmpty()) {
            if (eventList.get(eventList.size() - 1) == null && position == getItemCount() - 1) {
                return 0;
            } else {
                return 1;
            }
        } else if (!adList.isEmpty()) {
            return 2;
        }
        return -1;
    }

    /**
     * Only kinds 1 and 2 are bound; the progress row has no data to show.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            setEvent(holder, position);
        } else if (getItemViewType(position) == 2) {
            //Set View_Ad
            int ran = 0;
            if (adList.size() > 1) {
                // Uniform pick in 0..size-1: with 3 adverts, Math.random() * 3 + 1 lies in [1, 4),
                // truncates to 1..3, and subtracting 1 gives 0..2. A single advert always uses
                // index 0.
                ran = (int) (Math.random() * adList.size() + 1) - 1;
            }

            String adUrl = adList.get(ran).getImage();
            RequestCreator requestCreator = Picasso.get().load(adUrl);
            requestCreator.into(((AdViewHolder) holder).adIv);
            if (adList.get(ran).getUrl() != null) {
                String url = adList.get(ran).getUrl();
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }

                final String finalUrl = url;
                ((AdViewHolder) holder).adIv.setOnClickListener(v -> {
                    Intent i;
                    // Opening the link needs an app that handles ACTION_VIEW; when none exists the
                    // tap does nothing.
                    try {
                        i = new Intent("android.intent.action.VIEW", Uri.parse(finalUrl));
                        context.startActivity(i);
                    } catch (ActivityNotFoundException ignored) {
                    }
                });
            } else {
                ((AdViewHolder) holder).adIv.setClickable(false);
            }
        }
    }

    /**
     * Inflates the layout for each kind from getItemViewType: 1 event, 2 advert, 0 progress. Any
     * other kind returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event, parent, false);
                return new EventViewHolder(itemView);
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ad, parent, false);
                return new AdViewHolder(itemView);
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress, parent, false);
                return new ProgressViewHolder(itemView);
            default:
                return null;
        }
    }

    /**
     * Receives the tapped event; the row holder skips deleted events before calling it.
     */
    public interface OnEventClickListener {
        void onEventClicked(Event event);
    }

    /**
     * Returns how many advert rows getItemCount adds; it is asked only while adList has entries.
     */
    public interface OnNumberOfAdListener {
        int onNumberOfAdListened();
    }

    /**
     * Holds the loading row, which has no data bound to it.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        ProgressViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Wraps the advert image that onBindViewHolder loads and makes tappable.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        private ImageView adIv;

        AdViewHolder(View itemView) {
            super(itemView);

            adIv = itemView.findViewById(R.id.adIv);
        }
    }

    /**
     * Caches the event row's views once per inflated row, so setEvent can update them on every
     * rebinding.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {

        private TextView fromTv, subjectTv, dateTimeTv;
        private ImageView logoIv, iconIv, recurIv;
        private RelativeLayout eventLayout, priorityLayout;

        EventViewHolder(View itemView) {
            super(itemView);

            fromTv = itemView.findViewById(R.id.fromTv);
            subjectTv = itemView.findViewById(R.id.subjectTv);
            dateTimeTv = itemView.findViewById(R.id.dateTimeTv);
            logoIv = itemView.findViewById(R.id.logoIv);
            eventLayout = itemView.findViewById(R.id.eventLayout);
            priorityLayout = itemView.findViewById(R.id.priorityLayout);
            iconIv = itemView.findViewById(R.id.iconIv);
            recurIv = itemView.findViewById(R.id.recurIv);

            itemView.setOnClickListener(v -> {
                // No position means the row is being removed or the adapter is mid-update, so the
                // tap is dropped.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Maps the adapter position back to an event index the same way setEvent does, by
                // subtracting the advert rows that come before it.
                int index = adList.isEmpty() ? getAdapterPosition() : getAdapterPosition() - getNumberOfAdToSubstract(getAdapterPosition());
                if (eventList.get(index).getIs_deleted() != 1) {
                    onEventClickListener.onEventClicked(eventList.get(index));
                }
            });
        }
    }
}
