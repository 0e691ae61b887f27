/*
 * Tests the personal info screen, which edits names, birthday, notification method, mobile phone
 * and avatar. open reaches it from settings and waits until loading ends and the first name is
 * filled. text, phone and fields read the form, and fields joins the values so a whole form
 * compares in one assertion. The tests save every field including a picked picture, check the date
 * picker's starting date, and check that refused input keeps the screen open with the store
 * unchanged. They also check that a picked file deleted before saving gives an error.
 */
package com.tordatix.clubapp.contract.account_setting_profileinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lamudi.phonefield.PhoneEditText;
import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting.SettingActivity;
import com.tordatix.clubapp.contract.account_setting.SettingActivityTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileInfoActivityTest {

    /** Opens the personal info from the settings and waits until it is loaded. */
    private static ProfileInfoActivity open(AppHost host, SettingActivity settings) {
        ProfileInfoActivity info = SettingActivityTest.open(host, settings, R.id.profileTv, ProfileInfoActivity.class);
        // Requiring a non-empty first name as well as the hidden progress bar keeps the wait from
        // ending before the stored user is shown.
        host.until("loaded", () -> info.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && text(info, R.id.firstnameEt).length() > 0);
        return info;
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static EditText phone(Activity screen) {
        // The phone widget wraps an EditText, and text and errors are read and set on that inner
        // field.
        return ((PhoneEditText) screen.findViewById(R.id.phoneEt)).getEditText();
    }

    /** First and last name, birthday, notification method's position and phone, as shown. */
    private static String fields(Activity s) {
        return text(s, R.id.firstnameEt) + " " + text(s, R.id.lastnameEt) + " " + text(s, R.id.birthdayEt) + " "
                + ((Spinner) s.findViewById(R.id.notifSpinner)).getSelectedItemPosition() + " " + phone(s).getText();
    }

    @Test
    public void editsNamesBirthdayMethodPhoneAndAvatarShownOnReopening() throws Exception {
        try (AppHost host = AppHost.start()) {
            SettingActivity settings = SettingActivityTest.openSettings(host, host.login("ann@example.com", "annpass1"));
            ProfileInfoActivity info = open(host, settings);
            // The birthday shows as day-month-year and the method at position 0, and with no
            // avatar the logo block is hidden.
            assertEquals("Ann Lee 12-04-1988 0 +32470111111", fields(info));
            assertEquals(View.GONE, info.findViewById(R.id.logoLayout).getVisibility());

            ((EditText) info.findViewById(R.id.firstnameEt)).setText("Anna");
            ((EditText) info.findViewById(R.id.lastnameEt)).setText("Lee-Smith");
            info.findViewById(R.id.birthdayEt).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from 0, so 4 is May and the field reads 01-05-1990.
            picker.updateDate(1990, 4, 1);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.until("date set", () -> text(info, R.id.birthdayEt).equals("01-05-1990"));
            ((Spinner) info.findViewById(R.id.notifSpinner)).setSelection(2);
            // A local number with spaces is typed; the store later holds it as +32470998877.
            phone(info).setText("0470 99 88 77");

            // The permission is granted before the picture button is tapped, and the tap then
            // sends ACTION_GET_CONTENT.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            info.findViewById(R.id.modifyLogoButton).performClick();
            host.until("picker", () -> !host.external.isEmpty());
            Intent pick = host.external.get(0);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // The stored name is lowercased with the space turned into a hyphen: My Face.png
            // becomes my-face.png.
            File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "My Face.png");
            // The source image is read through a relative path, resolved from the test run's
            // working directory.
            Files.copy(Paths.get("stubs/server/media/club-house.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            host.until("picture", () -> info.findViewById(R.id.logoLayout).getVisibility() == View.VISIBLE);

            info.findViewById(R.id.yesButton).performClick();
            host.await(SettingActivity.class);
            assertEquals(info.getString(R.string.info_modified), ShadowToast.getTextOfLatestToast());
            synchronized (host.server.store()) {
                JSONObject ann = host.server.store().user(1);
                // The birthday is stored as 1990-05-01 (year-month-day), and method position 2 is
                // stored as idmsgmethod 3.
                assertEquals("Anna Lee-Smith 1990-05-01 3 +32470998877", ann.getString("firstname") + " " + ann.getString("lastname")
                        + " " + ann.getString("birthdate") + " " + ann.getInt("idmsgmethod") + " " + ann.getString("mobilephone"));
                assertEquals(host.server.baseUrl() + "media/my-face.png", ann.getString("avatar"));
                assertArrayEquals(Files.readAllBytes(png.toPath()), host.server.store().media.get("my-face.png"));
            }

            ProfileInfoActivity again = open(host, settings);
            // Reopening converts back: 1990-05-01 shows as 01-05-1990 and method 3 as position 2.
            assertEquals("Anna Lee-Smith 01-05-1990 2 +32470998877", fields(again));
            // The avatar drawable is waited for before the logo block is checked.
            host.until("avatar", () -> ((ImageView) again.findViewById(R.id.logoIv)).getDrawable() != null);
            assertEquals(View.VISIBLE, again.findViewById(R.id.logoLayout).getVisibility());
        }
    }

    @Test
    public void theDatePickerOpensOnTheStoredBirthday() throws Exception {
        try (AppHost host = AppHost.start()) {
            SettingActivity settings = SettingActivityTest.openSettings(host, host.login("ann@example.com", "annpass1"));
            ProfileInfoActivity info = open(host, settings);
            info.findViewById(R.id.birthdayEt).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The picker opens on the stored 12 April 1988, with month 3 because months count from
            // 0.
            assertEquals("1988 3 12", picker.getDatePicker().getYear() + " " + picker.getDatePicker().getMonth()
                    + " " + picker.getDatePicker().getDayOfMonth());
        }
    }

    @Test
    public void emptyNamesAndAnInvalidPhoneAreRefused() throws Exception {
        try (AppHost host = AppHost.start()) {
            SettingActivity settings = SettingActivityTest.openSettings(host, host.login("ann@example.com", "annpass1"));
            ProfileInfoActivity info = open(host, settings);
            ((EditText) info.findViewById(R.id.firstnameEt)).setText("");
            ((EditText) info.findViewById(R.id.lastnameEt)).setText("Smith");
            // A number this short is refused with the phone_format error.
            phone(info).setText("0470 12");
            info.findViewById(R.id.yesButton).performClick();
            host.settle();
            // Refused input keeps the same screen current; the empty first name gets validfield
            // while the filled last name gets no error.
            assertEquals(info, host.current());
            assertEquals(info.getString(R.string.validfield), String.valueOf(((EditText) info.findViewById(R.id.firstnameEt)).getError()));
            assertNull(((EditText) info.findViewById(R.id.lastnameEt)).getError());
            assertEquals(info.getString(R.string.phone_format), String.valueOf(phone(info).getError()));
            synchronized (host.server.store()) {
                // The store still holds the old last name, so nothing was saved.
                assertEquals("Lee", host.server.store().user(1).getString("lastname"));
            }
        }
    }

    @Test
    public void aPictureGoneBeforeSaveShowsTheError() throws Exception {
        try (AppHost host = AppHost.start()) {
            SettingActivity settings = SettingActivityTest.openSettings(host, host.login("ann@example.com", "annpass1"));
            ProfileInfoActivity info = open(host, settings);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            info.findViewById(R.id.modifyLogoButton).performClick();
            host.until("picker", () -> !host.external.isEmpty());
            File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Gone.png");
            Files.copy(Paths.get("stubs/server/media/club-house.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(info).receiveResult(host.external.get(0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            host.until("picture", () -> info.findViewById(R.id.logoLayout).getVisibility() == View.VISIBLE);
            // The file is deleted after its preview shows, so the save has to handle a missing
            // source.
            png.delete();

            info.findViewById(R.id.yesButton).performClick();
            // The failure shows the error snackbar; the screen stays current with its main frame
            // visible.
            host.until("error", () -> info.getString(R.string.error).equals(AppHost.snackbar(info)));
            host.settle();
            assertEquals(info, host.current());
            assertEquals(View.VISIBLE, info.findViewById(R.id.mainframe).getVisibility());
        }
    }
}
