/*
 * Resolves an invitation ID passed in the intent into a full invitation record and routes the user
 * onward. The ID is read once from the database path /app_data/invitations/<id>; a found record
 * opens InvitationDetailsActivity with it as the "invitation" extra, while a missing ID, missing
 * record or cancelled read opens PrideRenActivity. Every path finishes this activity.
 */
package com.prideren.app.activities.invitation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.prideren.app.R;
import com.prideren.app.PrideRenActivity;
import com.prideren.app.models.InvitationItem;

import base.BaseActivity;

public class FetchInvitationDetailsActivity extends BaseActivity {

    String invitationId;

    /**
     * Back is ignored so the user waits for the single database read to route them.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fetch_invitation);
        invitationId = getIntent().getStringExtra("invitationId");
        // Covers both a missing extra and an empty string, skipping the database read.
        if (TextUtils.isEmpty(invitationId)) {
            startActivity(new Intent(getContext(), PrideRenActivity.class));
            finish();
            return;
        }
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child("/app_data/invitations/" + invitationId).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                        startActivity(new Intent(getContext(), PrideRenActivity.class));
                        finish();
                    }

                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                        // getValue returns null when nothing is stored at the path, which sends
                        // the user to PrideRenActivity.
                        InvitationItem invitationItem = dataSnapshot.getValue(InvitationItem.class);
                        if (invitationItem != null) {
                            Intent intent = new Intent(getContext(), InvitationDetailsActivity.class);
                            intent.putExtra("invitation", invitationItem);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(getContext(), PrideRenActivity.class));
                        }
                        finish();
                    }
                });
    }
}
