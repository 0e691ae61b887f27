/*
 * Shows one page of names. In participation mode the names come from Participation objects, with a
 * waiting marker added where it applies. In com mode they come from plain strings. The names are
 * sorted with MyList and bound to a ParticipantAdapter; when there are none, the empty-state text
 * replaces the list. When the page becomes visible while the fragment is resumed, it writes its
 * title into the host activity's action bar.
 */
package com.tordatix.clubapp.contract.participation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyList;
import com.tordatix.clubapp.my_model.Participation;

import java.util.ArrayList;
import java.util.List;

public final class ParticipationFragment extends Fragment
{
    private RecyclerView recyclerView;
    private TextView noPartTv;
    private String title;
    private ArrayList<Participation> partList;
    private ParticipantAdapter participantAdapter;
    private List<String> participantList;
    private boolean comMode;
    private ArrayList<String> viewList;

    private void getFromBundle()
    {
        Bundle bundle = this.getArguments();
        if (bundle != null)
        {
            partList = bundle.getParcelableArrayList("partList");
            title = bundle.getString("title");
            // Com mode depends only on the presence of the key, not on its value.
            comMode = bundle.containsKey("com");
            // Null outside com mode, where this key is never set.
            viewList = (bundle.containsKey("viewList") ? bundle.getStringArrayList("viewList") : null);
        }
    }

    private void hideNoPartTv()
    {
        noPartTv.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void initView(View view)
    {
        recyclerView  = view.findViewById(R.id.recyclerView);
        noPartTv = view.findViewById(R.id.noPartTv);

        // Recreated on each view creation, so rebuilding the view does not add the names twice.
        participantList = new ArrayList<>();

        getFromBundle();
        setParticipantList();
    }

    private void setParticipantList()
    {
        if (!comMode)
        {
            // A null list returns without changing either view's visibility, which leaves the
            // layout's default state.
            if (partList == null)
                return;

            if (partList.size() != 0)
            {
                hideNoPartTv();

                for (int n = 0; n < partList.size(); n++)
                {
                    // A waiting flag of 1 appends the localized waiting text in brackets; for
                    // example, "Ana Roy" becomes "Ana Roy (" plus the waiting string plus ")".
                    if (partList.get(n).getParticipate_waiting() == 1)
                    {
                        String waiting = partList.get(n).getFullName() + " (" + getResources().getString(R.string.waiting) + ")" ;
                        participantList.add(waiting);
                    }
                    else
                    {
                        String simple = partList.get(n).getFullName();
                        participantList.add(simple);
                    }
                }

                // The sorted result, not participantList itself, is what the adapter shows.
                List<String> sortedParticipantList = MyList.sortByAlphabeticalOrder(participantList);
                setRecyclerAdapter(sortedParticipantList);
                return;
            }
        }
        else
        {
            if (viewList != null && !viewList.isEmpty())
            {
                hideNoPartTv();
                participantList.addAll(viewList);
                List<String> sortedParticipantList = MyList.sortByAlphabeticalOrder(participantList);
                setRecyclerAdapter(sortedParticipantList);
                return;
            }
        }
        // Reached in either mode when there is nothing to show, including an empty list in
        // participation mode and a null or empty viewList in com mode.
        showNoPartTv();
    }

    private void setRecyclerAdapter(List<String> list)
    {
        // getActivity supplies the context the adapter uses for its fallback color.
        participantAdapter = new ParticipantAdapter(getActivity(), list);
        recyclerView.setAdapter(participantAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void showNoPartTv()
    {
        noPartTv.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_participation, container, false);

        initView(rootView);

        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible)
    {
        super.setMenuVisibility(menuVisible);
        // The title changes only for the page that becomes visible while the fragment is resumed;
        // the cast requires the host to be ParticipationActivity.
        if (menuVisible && isResumed())
            ((ParticipationActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

}
