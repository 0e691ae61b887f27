package com.tordatix.clubapp.contract.extrafield;

import static com.tordatix.clubapp.contract.com.ComSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The extra fields screen for coms: the answers to a com's extra fields. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ExtrafieldComTest {

    @Test
    public void showsEachReceiversAnswersAndTheVotes() throws Exception {
        try (AppHost host = AppHost.start()) {
            menu(host, openKitPickup(host), R.id.extrafield);
            ExtrafieldActivity stats = host.await(ExtrafieldActivity.class);
            View answers = stats.findViewById(R.id.efLayout);
            host.until("answers", () -> stats.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                    && !all(answers, TextView.class).isEmpty());
            List<String> texts = new ArrayList<>();
            for (TextView t : all(answers, TextView.class)) texts.add(t.getText().toString());
            // a field's title; for choices: the choices, a row per receiver who answered (a check
            // mark or "-" per choice), the votes per choice; for texts: who answered what
            assertEquals(List.of("Which items?", "-", "Shirt", "Shorts", "Socks", "C. Diaz", "-", "-", "-", "1", "0", "0",
                    "Remarks?", "Cara Diaz : Size S please"), texts);
        }
    }
}
