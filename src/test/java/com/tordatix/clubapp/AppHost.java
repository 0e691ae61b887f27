package com.tordatix.clubapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.google.firebase.FirebaseApp;
import com.tordatix.clubapp.contract.login.LoginActivity;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.Extension;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Server;

/**
 * Does the host's part for the app under Robolectric, and no more: runs the backend replacement
 * at the address of R.string.rest_url, creates the content providers of the manifest as a new
 * process does, starts activities the app asks for (a task stack with
 * results), finishes them, and runs the main looper while the server answers. Intents no activity
 * of the app handles are kept in {@link #external}.
 */
public final class AppHost implements AutoCloseable {
    public final Server server;
    public final List<Intent> external = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();

    private final FileChannel lock;
    private long lastStep = System.currentTimeMillis();

    private AppHost(Server server, FileChannel lock) {
        this.server = server;
        this.lock = lock;
    }

    /** Starts the backend replacement on the port of R.string.rest_url, and a new process. */
    public static AppHost start() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        int port = Uri.parse(context.getString(R.string.rest_url)).getPort();
        // One backend on this port per machine: runs of other work trees wait for it.
        FileChannel lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"),
                "clubapp-backend-" + port + ".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        lock.lock();
        AppHost host;
        try {
            host = new AppHost(Server.start(port), lock);
        } catch (IOException | RuntimeException e) {
            lock.close();
            throw e;
        }
        try {
            host.newProcess();
        } catch (RuntimeException e) {
            host.close();
            throw e;
        }
        return host;
    }

    /**
     * Ends the app's activities and starts a new process, as Android does after it killed the app:
     * the app's process-wide state is reset, the manifest's content providers are created again;
     * stored preferences and the server stay.
     */
    public void newProcess() {
        // the app's answers in flight arrive first, as they would before Android kills the process
        if (!stack.isEmpty()) {
            settle();
        }
        while (!stack.isEmpty()) {
            pop(false);
        }
        for (Class<?> type : new Class<?>[] {MyPreferences.class, MyEnv.class, MyState.class, Extension.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        field.set(null, field.getType() == int.class ? (Object) 0
                                : field.getType() == boolean.class ? (Object) false : null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // Android enables a compatibility change by the app's target SDK, Robolectric all of them:
        // clearing preferences tells listeners of a null key only from target SDK 30 (the app's is 29).
        try {
            android.compat.Compatibility.setOverrides(new android.compat.Compatibility.ChangeConfig(
                    java.util.Collections.emptySet(), java.util.Collections.singleton(119147584L)));
        } catch (IllegalStateException alreadySet) {
            // set by an earlier start in this sandbox
        }
        // A spinner tells its listener of a selection once it has laid out the selected row, as on Android.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        FirebaseApp.clearInstancesForTest();
        Context context = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(
                        Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher activity, as the home screen would. */
    public Activity launchApp() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch(intent);
    }

    public Activity launch(Intent intent) {
        return launch(intent, -1);
    }

    private Activity launch(Intent intent, int requestCode) {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                external.add(intent);
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            external.add(intent);
            return null;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                pop(false);
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == type) {
                    while (stack.size() > i) {
                        pop(false);
                    }
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            stop(top());
        }
        Intent launchIntent = new Intent(intent).setComponent(component);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launchIntent);
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
        return controller.get();
    }

    /** The activity on top of the task stack, or null when the app has closed. */
    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    public <T extends Activity> T current(Class<T> type) {
        return type.cast(current());
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Destroys the top activity; with resumeNext, hands its result to the one below and resumes it. */
    private void pop(boolean resumeNext) {
        ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        Activity finished = controller.get();
        stop(controller);
        controller.destroy();
        stopped.remove(controller);
        if (resumeNext && !stack.isEmpty()) {
            if (requestCode >= 0) {
                shadowOf(top().get()).callOnActivityResult(requestCode,
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            top().restart().resume();
            stopped.remove(top());
        }
    }

    private void stop(ActivityController<? extends Activity> controller) {
        if (stopped.add(controller)) {
            controller.pause().stop();
        }
    }

    /** The user leaves the app with the home button: the screen on top is paused and stopped. */
    public void home() {
        stop(top());
    }

    /** One round of the host: the main looper, then started and finished activities. */
    private boolean step() {
        // the main looper's clock follows the time that passes while the server answers
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(1000, Math.max(10, now - lastStep))));
        lastStep = now;
        boolean changed = false;
        IntentForResult started;
        while (!stack.isEmpty() && (started = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            launch(started.intent, started.requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                if (i == stack.size() - 1) {
                    pop(true);
                } else {
                    ActivityController<? extends Activity> below = stack.remove(i);
                    requestCodes.remove(i);
                    below.destroy();
                    stopped.remove(below);
                }
                changed = true;
            }
        }
        return changed;
    }

    /** Runs the host until nothing has changed for half a second (at most 20 s). */
    public Activity settle() {
        long end = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
            sleep();
        }
        return current();
    }

    /** Runs the host until the condition holds; fails after 30 s. */
    public void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on " + current());
            }
            sleep();
        }
    }

    /** Runs the host until the given activity is on top, and returns it. */
    public <T extends Activity> T await(Class<T> type) {
        until(type.getSimpleName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Types the e-mail and password on the login screen and taps its button. */
    public static void typeLogin(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.emailEt)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEt)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /** From the app's start, logs in on the login screen; returns the main screen once it is up. */
    public MainActivity login(String email, String password) {
        launchApp();
        typeLogin(await(LoginActivity.class), email, password);
        return await(MainActivity.class);
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog shown last. */
    public static void clickDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(which).performClick();
    }

    /** Text of the snackbar shown last on the activity, or null. */
    public static String snackbar(Activity activity) {
        TextView text = find(activity.getWindow().getDecorView(),
                com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The last view with the id in drawing order (the one on top). */
    private static TextView find(View view, int id) {
        TextView found = view.getId() == id && view instanceof TextView ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView inChild = find(((ViewGroup) view).getChildAt(i), id);
                if (inChild != null) {
                    found = inChild;
                }
            }
        }
        return found;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() throws IOException {
        try {
            while (!stack.isEmpty()) {
                pop(false);
            }
        } finally {
            server.stop();
            lock.close();
        }
    }

    /**
     * An app outside this one (a file picker...) answers the intent the top screen started for a
     * result: as on a device, that screen was stopped under it, gets the result and resumes.
     */
    public void answerExternal(Intent request, int resultCode, Intent data) {
        ActivityController<? extends Activity> controller = top();
        stop(controller);
        shadowOf(controller.get()).receiveResult(request, resultCode, data);
        controller.restart().resume();
        stopped.remove(controller);
    }
}
