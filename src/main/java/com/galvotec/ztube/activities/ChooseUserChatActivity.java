/*
 * Lists the user's contacts as users, lets a search box filter them, and refreshes them by
 * starting a background fetch service whose result comes back as a local broadcast. Its data
 * arrives through static fields set by the four-argument constructor before the system creates the
 * activity; without them the list is not set up. A refresh first needs READ_CONTACTS, asked for
 * through a confirmation dialog, and then a Firebase ID token to hand to the service. The result
 * receiver is registered only between onResume and onPause, while a system-dialog receiver lives
 * from onCreate to onDestroy.
 */
package com.galvotec.ztube.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.galvotec.ztube.R;
import com.galvotec.ztube.adapters.MenuUsersRecyclerAdapter;
import com.galvotec.ztube.models.User;
import com.galvotec.ztube.services.FetchMyUsersService;
import com.galvotec.ztube.utils.ConfirmationDialogFragment;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.util.ArrayList;

public class ChooseUserChatActivity extends AppCompatActivity {

    /**
     * Static, so values passed to the four-argument constructor are still there for the instance
     * the system creates with the no-argument constructor.
     */
    private static Context mContext;
    private static Helper helper;
    /**
     * Matched in onRequestPermissionsResult to pick out this permission request.
     */
    private final int CONTACTS_REQUEST_CODE = 321;
    private static String CONFIRM_TAG = "confirmtag";
    private static ArrayList<User> myUsers;
    private static User userMe;
    private LocalBroadcastManager localBroadcastManager;
    private RecyclerView menuRecyclerView;
    private MenuUsersRecyclerAdapter menuUsersRecyclerAdapter;
    private SwipeRefreshLayout swipeMenuRecyclerView;
    private EditText searchContact;
    private BroadcastReceiver closeDialogReceiver;

    public ChooseUserChatActivity() {

    }

    /**
     * Only fills the static fields; onCreate sets up the list only if mContext and myUsers were
     * filled this way.
     */
    public ChooseUserChatActivity(Context mContext, ArrayList<User> myUsers, User userMe, Helper helper) {
        this.mContext = mContext;
        this.myUsers = myUsers;
        this.userMe = userMe;
        this.helper = helper;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The else branch covers a null manager by fetching the shared instance before
        // unregistering.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(myUsersReceiver);
        } else {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.unregisterReceiver(myUsersReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.markWelcome();
        // onCreate has already set localBroadcastManager, since the framework calls it before
        // onResume. Fetch results therefore reach the list only while the activity is in the
        // foreground.
        localBroadcastManager.registerReceiver(myUsersReceiver, new IntentFilter("com.opuslabs.yoohoo.MY_USERS"));
    }

    @Override
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeDialogReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        String preference = new SharedPreferenceHelper(this).getStringPreference("theme");
        if ("light".equalsIgnoreCase(preference)) {
            setTheme(R.style.lightTheme);
        } else if ("dark".equalsIgnoreCase(preference)) {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_user_chat);
        searchContact = findViewById(R.id.searchContact);
        menuRecyclerView = findViewById(R.id.menu_recycler_view);
        swipeMenuRecyclerView = findViewById(R.id.menu_recycler_view_swipe_refresh);
        // Both values come from the constructor; if either is null, the list, its search box and
        // the first refresh are skipped.
        if (mContext != null && myUsers != null) {
            setupMenu();
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Set after setupMenu so it replaces the empty refresh listener installed there; a
        // pull-to-refresh then runs refreshMyContacts.
        swipeMenuRecyclerView.setOnRefreshListener(() -> refreshMyContacts());

        /* intent filter to catch system dialogs closing (home / recent apps key) */
        IntentFilter closeDialog = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
         /* registering the broadcasts */

        registerReceiver(closeDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        }, closeDialog);



    }

    /**
     * Attaches the adapter to myUsers and wires the search text to the adapter's filter. It then
     * shows any users Helper already holds and starts a fresh fetch, so cached users appear before
     * the service result.
     */
    private void setupMenu() {
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        menuUsersRecyclerAdapter = new MenuUsersRecyclerAdapter(mContext, myUsers, this);
        menuRecyclerView.setAdapter(menuUsersRecyclerAdapter);
        swipeMenuRecyclerView.setColorSchemeResources(R.color.blue);
        swipeMenuRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        searchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit with the whole current text, including an empty string.
                menuUsersRecyclerAdapter.getFilter().filter(s.toString());

            }
        });

        ArrayList<User> users = helper.getMyUsers();
        if (users != null && !users.isEmpty()) {
            myUsersResult(users);
        }
        refreshMyContacts();
    }

    /**
     * Without READ_CONTACTS it asks through a dialog: Okay requests the permission with
     * CONTACTS_REQUEST_CODE, and No finishes the activity. With the permission, and only while
     * FetchMyUsersService.STARTED is false, it shows the spinner and asks Firebase for the
     * signed-in user's ID token. Passing false lets Firebase return a cached token instead of
     * forcing a new one. The service is started with userMe's id and that token, and its answer
     * arrives through myUsersReceiver.
     */
    private void refreshMyContacts() {

        // Check Permissions Now
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            ConfirmationDialogFragment confirmationDialogFragment = ConfirmationDialogFragment.newConfirmInstance(
                    getString(R.string.permission_contact_title),
                    getString(R.string.permission_contact_message),
                    getString(R.string.okay),
                    getString(R.string.no),
                    v -> {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                CONTACTS_REQUEST_CODE);
                    },
                    v -> {
                        finish();
                    });
            confirmationDialogFragment.show(fragmentManager, CONFIRM_TAG);
        } else {
            // Skips starting a second fetch while the flag shows one running.
            if (!FetchMyUsersService.STARTED) {
                if (!swipeMenuRecyclerView.isRefreshing()) {
                    swipeMenuRecyclerView.setRefreshing(true);
                }
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser != null) {
                    // With no signed-in user, or a failed token task, no service is started.
                    firebaseUser.getIdToken(false).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            FetchMyUsersService.startMyUsersService(this, userMe.getId(), idToken);
                        }
                    });
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fetch starts as soon as the contacts permission is granted.
        if (requestCode == CONTACTS_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshMyContacts();
        }
    }



    private BroadcastReceiver myUsersReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Users come under the "data" extra; a broadcast without it is ignored.
            ArrayList<User> users = intent.getParcelableArrayListExtra("data");
            if (users != null) {
                // Stored in Helper first, so the next setupMenu can show them before its own
                // refresh.
                helper.setMyUsers(users);
                myUsersResult(users);
            }
        }
    };

    /**
     * Refills the list given to the adapter in place rather than replacing it, then notifies the
     * adapter and stops the spinner. Both the cached users from setupMenu and each broadcast pass
     * through here.
     */
    private void myUsersResult(ArrayList<User> users) {
        myUsers.clear();
        myUsers.addAll(users);
        menuUsersRecyclerAdapter.notifyDataSetChanged();
        swipeMenuRecyclerView.setRefreshing(false);
    }
}
