/*
 * Shows the signed-in user's invitations as a vertical list, or a login prompt when no user is
 * signed in. initViews builds the list once around the invitations field. loadData then refills
 * that same list in place from a PopulateInvitations background task, which fetches JSON over
 * HTTPS with a freshly issued Firebase token and parses it with Gson. Returning with RESULT_OK
 * from login (code 6579) or from an invitation's details screen (code 3) reruns loadData.
 */
package com.prideren.app.fragments;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Tasks;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.reflect.TypeToken;
import com.prideren.app.R;
import com.prideren.app.activities.authentication.LoginActivity;
import com.prideren.app.activities.invitation.InvitationDetailsActivity;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.utilities.AnalyticsUtils;
import com.prideren.app.utilities.DisplayUtils;
import com.prideren.app.utilities.ThemeUtils;
import com.prideren.app.widgets.LabelView;
import com.prideren.app.widgets.RaisedButton;

import app.ui.adapters.InvitationAdapter;

import base.BaseAsyncTask;
import base.BaseFragment;

import decorations.SpacingItemDecoration;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class MyVideosFragment extends BaseFragment {

    View rootView;
    RecyclerView invitationsList;
    /**
     * Passed to the adapter in initViews, then only cleared and refilled in place, never
     * reassigned.
     */
    ArrayList invitations;
    CircularProgressIndicator progressIndicator;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 6579: returning from LoginActivity
        if (requestCode == 6579 && resultCode == Activity.RESULT_OK) {
            // A successful login is logged as a sign-up before the list is reloaded for the new
            // user.
            AnalyticsUtils.logSignUp();
            loadData();
        }

        // Code 3 comes from InvitationDetailsActivity; a successful result reloads the list from
        // the server.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_my_videos, container, false);
        getBaseActivity().setToolbarTitle("My Orders");
        getBaseActivity().setToolbarTypeface(ThemeUtils.getRobotoMediumTypeface(getBaseActivity()));
        initViews();
        loadData();
        setupListeners();
        return rootView;
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // The error button is made visible only in the signed-out branch of loadData, which is why
        // it leads to login.
        rootView.findViewById(R.id.error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                startActivityForResult(intent, 6579);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        progressIndicator = rootView.findViewById(R.id.progress_view);
        // Hidden until loadData starts a fetch.
        progressIndicator.setVisibility(View.GONE);
        invitationsList = rootView.findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        invitationsList.setLayoutManager(layoutManager);
        invitationsList.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(8.0F, getResources()), DisplayUtils.dpToPx(0.0F, getResources())));
        invitations = new ArrayList<>();
        InvitationAdapter invitationAdapter = new InvitationAdapter(this, invitations, new InvitationAdapter.OnInvitationClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getBaseActivity(), InvitationDetailsActivity.class);
                // The item is passed as a Parcelable extra, so list elements must implement
                // Parcelable or this cast throws.
                Parcelable item = (Parcelable) invitations.get(position);

                intent.putExtra("invitation", item);
                startActivityForResult(intent, 3);
            }
        });
        invitationsList.setAdapter(invitationAdapter);
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Every call first hides the error text, button and list, so the login prompt does not
        // linger after signing in.
        rootView.findViewById(R.id.error_text).setVisibility(View.GONE);
        rootView.findViewById(R.id.error_button).setVisibility(View.GONE);
        invitationsList.setVisibility(View.GONE);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser == null) {
            LabelView label = rootView.findViewById(R.id.error_text);
            RaisedButton button = rootView.findViewById(R.id.error_button);
            label.setVisibility(View.VISIBLE);
            label.setText("You have not logged in yet. Login to view your invitations.");

            button.setVisibility(View.VISIBLE);
            button.setText("Login");
        } else {
            // Signed-in path: progress and a toast show, and the status container stays hidden
            // until results arrive.
            progressIndicator.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.video_status_container).setVisibility(View.GONE);
            Toast.makeText(getBaseActivity(), "Fetching your orders. Please wait. ", Toast.LENGTH_SHORT).show();

            new PopulateInvitations(getBaseActivity()).setCallback(new BaseAsyncTask.Callback() {
                @Override
                public void onSuccess(Object liveInvitations) {
                    showInvitations((ArrayList) liveInvitations);
                }

                @Override
                public void onFailure(int responseCode) {
                    // Every failure, whether a non-200 status or an exception, arrives here with
                    // code -1 and shows the same text as an empty list.
                    progressIndicator.setVisibility(View.GONE);
                    LabelView label = rootView.findViewById(R.id.error_text);
                    label.setVisibility(View.VISIBLE);
                    label.setText("You have not created any invitations yet. ");
                }

                public void showInvitations(final ArrayList liveInvitations) {
                    progressIndicator.setVisibility(View.GONE);

                    // An empty result shows the message, but the posted runnable below still
                    // reveals the list and the status container.
                    if(liveInvitations.size() == 0) {
                        LabelView label = rootView.findViewById(R.id.error_text);
                        label.setVisibility(View.VISIBLE);
                        label.setText("You have not created any invitations yet. ");
                    }

                    // A Handler built with no arguments binds to the looper of the thread running
                    // this callback, so the list update runs after the current message.
                    Handler handler = new Handler();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing and refilling the same list object keeps the adapter's
                            // reference valid. Sorting uses the elements' natural order, so they
                            // must be Comparable.
                            invitations.clear();
                            invitations.addAll(liveInvitations);
                            Collections.sort(invitations);
                            rootView.findViewById(R.id.video_status_container).setVisibility(View.VISIBLE);
                            invitationsList.setVisibility(View.VISIBLE);
                            invitationsList.getAdapter().notifyDataSetChanged();
                        }
                    });
                }

            }).execute();
        }
    }

    // Fetches the signed-in user's invitations from the server
    private static class PopulateInvitations extends BaseAsyncTask<Void, Void, Boolean> {
        public PopulateInvitations(Context context) {
            super(context);
        }

        /**
         * Set by doInBackground only on a 200 response, then handed to the callback in
         * onPostExecute.
         */
        ArrayList invitations;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                // Blocks this background thread until a token is issued; passing true forces a
                // refresh. A failed task makes await throw, which ends in return false.
                GetTokenResult tokenResult = Tasks.await(firebaseAuth.getAccessToken(true));

                OkHttpClient client = new OkHttpClient();
                // The token travels as the accessToken query parameter of an HTTPS GET to
                // api/user/invitations.
                HttpUrl invitationsUrl = new HttpUrl.Builder()
                        .scheme("https")
                        .host("app-portal.example")
                        .addPathSegments("api/user/invitations")
                        .addQueryParameter("accessToken", tokenResult.getToken())
                        .build();

                Request request = new Request.Builder()
                        .url(invitationsUrl)
                        .get()
                        .build();

                Response serverResponse = client.newCall(request).execute();

                // Only status 200 counts as success. Any other status closes the response without
                // reading the body and falls through to return false.
                if (serverResponse.code() == 200) {
                    String results = serverResponse.body().string();
                    // TypeToken keeps the element type, so Gson builds InvitationItem objects
                    // rather than generic maps.
                    Type listType = new TypeToken<ArrayList<InvitationItem>>() {}.getType();
                    Gson gson = new Gson();
                    invitations = (ArrayList) gson.fromJson(results, listType);
                    return true;
                }
                serverResponse.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // The boolean from doInBackground picks the callback. Failures report -1 because no
            // HTTP status is passed on.
            if (!success) {
                notifyFailure(-1);
            } else {
                notifySuccess(invitations);
            }
        }
    }


}
