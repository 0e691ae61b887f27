/*
 * Shows the people linked to an event or a communication as swipeable pages. It reads the intent
 * extras in one of two ways. It either reads Participation objects and splits them by their
 * participate value into participants, non-participants and invited, or, when the "com" extra is
 * present, it reads a JSON map of recipients and splits them into seen and not seen. Each group
 * goes to its own ParticipationFragment through an arguments bundle, and the circle indicator
 * tracks the current page. initView needs its order: extras are read first, then the lists and
 * fragments are built, then the pager is filled and attached to the indicator.
 */
package com.tordatix.clubapp.contract.participation;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.Participation;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParticipationActivity extends AppCompatActivity
{
    /**
     * comMode is true when the "com" extra is present; it selects the seen/not-seen layout instead
     * of the participation layout.
     */
    private boolean event, comMode;
    /**
     * The unsplit list from the extras; it is null when the extra is missing.
     */
    private ArrayList<Participation> allPartList = null;
    private ArrayList<Participation> partList = null;
    private ArrayList<Participation> noPartList = null;
    private ArrayList<Participation> invitedList = null;
    private ArrayList<String> seenList = null;
    private ArrayList<String> notSeenList = null;
    /**
     * Only one set is created per mode: three fragments for participation, two for com.
     */
    private ParticipationFragment partFrag, noPartFrag, invitedFrag, seenFrag, unseenFrag;

    private Toolbar toolbar;
    private CirclePageIndicator circlePageIndicator;
    /**
     * Parsed from the "comInvitedMemberJson" string extra; it is null when the extra is absent or
     * cannot be parsed.
     */
    private JSONObject comInvitedMemberJson = null;




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participation);

        // All setup happens here, with no use of savedInstanceState beyond the superclass call.
        initView();
    }

    private void getFromBundle()
    {
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null)
        {
            if (bundle.containsKey("allPartList"))
                allPartList = bundle.getParcelableArrayList("allPartList");
            else
                allPartList = null;

            event = bundle.containsKey("event");
            comMode = bundle.containsKey("com");

            try
            {
                comInvitedMemberJson = (bundle.containsKey("comInvitedMemberJson") ?
                        new JSONObject(bundle.getString("comInvitedMemberJson")) : null);
            }
            catch (JSONException e)
            {
                comInvitedMemberJson = null;
            }
        }
    }

    private void initView()
    {
        circlePageIndicator = findViewById(R.id.indicator);
        ViewPager viewPager = findViewById(R.id.viewPager);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // setBackArrow must run before setParticipantList, because that method sets the title on
        // the support action bar it installs.
        setBackArrow();
        setColors();

        // Fills the lists and comMode that the next two calls depend on.
        getFromBundle();
        setParticipantList();
        setupViewPager(viewPager);

        // Attached after the adapter is set, so the indicator reads the final page count.
        circlePageIndicator.setViewPager(viewPager);
    }

    private void setBackArrow()
    {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        Drawable back = ContextCompat.getDrawable(ParticipationActivity.this, R.drawable.baseline_arrow_back_white_24);
        // getSupportActionBar is non-null here only because setSupportActionBar was called just
        // above.
        getSupportActionBar().setHomeAsUpIndicator(back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(view->onBackPressed());
    }

    private void setColors()
    {
        // A null or malformed MyEnv color makes parseColor throw, so the resource color is used
        // instead; the toolbar below works the same way.
        try
        {
            circlePageIndicator.setFillColor(Color.parseColor(MyEnv.colorAccent));
        }
        catch (Exception e)
        {
            circlePageIndicator.setFillColor(getResources().getColor(R.color.colorAccent));
        }

        toolbar = findViewById(R.id.toolbar);
        try
        {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        }
        catch (Exception e)
        {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void setParticipantList()
    {
        if (!comMode)
        {
            // This is only the starting title; each fragment puts its own title into the action
            // bar when its page becomes visible.
            toolbar.setTitle(getString(R.string.parti));

            partList = new ArrayList<>();
            noPartList = new ArrayList<>();
            invitedList = new ArrayList<>();

            if (allPartList != null)
            {
                for (int j = 0; j < allPartList.size(); j++)
                {
                    ArrayList<Participation> list = null;

                    // Participate 0 means invited, -1 not participating and 1 participating; any
                    // other value is dropped. Example: values [1, 0, 2, -1] give one entry each in
                    // partList, invitedList and noPartList, and the 2 is skipped.
                    if (allPartList.get(j).getParticipate() == 0)
                        list = invitedList;
                    else if (allPartList.get(j).getParticipate() == -1)
                        list = noPartList;
                    else if (allPartList.get(j).getParticipate() == 1)
                        list = partList;

                    if (list != null)
                        list.add(allPartList.get(j));
                }
            }

            partFrag = new ParticipationFragment();
            noPartFrag = new ParticipationFragment();
            invitedFrag = new ParticipationFragment();
        }
        else
        {
            toolbar.setTitle(getString(R.string.seen_by));
            seenList = new ArrayList<>();
            notSeenList = new ArrayList<>();

            try
            {
                Iterator<String> index = comInvitedMemberJson.keys();
                while (index.hasNext())
                {
                    String key = index.next();
                    JSONObject obj = comInvitedMemberJson.getJSONObject(key);

                    // Each value in the map is an object whose first and last names are joined
                    // with one space.
                    String nom = obj.getString("receiverFirstname") + " " + obj.getString("receiverLastname");

                    ArrayList<String> list = null;

                    // Only a non-null "seen" equal to "1" counts as seen. A missing or null
                    // "seen", or any other value, goes to notSeenList.
                    if (!obj.isNull("seen") && obj.getString("seen").equals("1"))
                        list = seenList;
                    else
                        list = notSeenList;

                    list.add(nom);
                }
            }
            catch (JSONException e)
            {
                // Any malformed entry empties both lists, so both pages show the empty-state text
                // instead of partial lists.
                seenList.clear();
                notSeenList.clear();
            }

            seenFrag = new ParticipationFragment();
            unseenFrag = new ParticipationFragment();
        }
    }

    private void setupViewPager(ViewPager viewPager)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        if (!comMode)
        {
            // The keys "partList" and "title" match those read in
            // ParticipationFragment.getFromBundle.
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("partList", partList);
            bundle.putString("title", getString(R.string.parti));

            Bundle nopartBundle = new Bundle();
            nopartBundle.putParcelableArrayList("partList", noPartList);
            nopartBundle.putString("title", getString(R.string.noparti));

            Bundle invitedBundle = new Bundle();
            invitedBundle.putParcelableArrayList("partList", invitedList);
            invitedBundle.putString("title", getString(R.string.invited));

            partFrag.setArguments(bundle);
            noPartFrag.setArguments(nopartBundle);
            invitedFrag.setArguments(invitedBundle);

            // Pages appear in this order: participants, non-participants, invited. The titles are
            // empty because each page shows its title in the toolbar instead.
            adapter.addFragment(partFrag, "");
            adapter.addFragment(noPartFrag, "");
            adapter.addFragment(invitedFrag, "");
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("viewList", seenList);
            // The fragment tests only for the presence of the "com" key, so its boolean value does
            // not matter.
            bundle.putBoolean("com", comMode);
            bundle.putString("title", getString(R.string.seen_by));

            Bundle unseenBundle = new Bundle();
            unseenBundle.putStringArrayList("viewList", notSeenList);
            unseenBundle.putBoolean("com", comMode);
            unseenBundle.putString("title", getString(R.string.not_seen_by));

            seenFrag.setArguments(bundle);
            unseenFrag.setArguments(unseenBundle);

            adapter.addFragment(seenFrag, "");
            adapter.addFragment(unseenFrag, "");
        }

        viewPager.setAdapter(adapter);
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Shares the static foreground flag with MainPresenter.
        MyState.appOnForeground = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A new token check is started on every resume.
        new CheckToken(this);
        MyState.appOnForeground = true;
    }


    /**
     * Keeps fragments and titles in parallel lists at the same index. addFragment has to be called
     * before setAdapter, since getCount reads the list size.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mFragmentTitleList.get(position);
        }
    }
}
