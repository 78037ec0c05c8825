package com.prideren.app.activities.create;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.prideren.app.R;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.utilities.DisplayUtils;

import app.ui.adapters.ImageFieldAdapter;
import decorations.SpacingItemDecoration;
import steps.BaseSectionFragment;

/**
 * Step of the invitation stepper with the template's photo slots; a tap on a slot lets the host
 * pick a picture for it.
 */
public class PhotosSection extends BaseSectionFragment {

    ImageFieldAdapter adapter;

    /**
     * Shown when the template in the "video" argument has image fields.
     */
    @Override
    protected boolean shouldShowSection() {
        TemplateItem template = getArguments().getParcelable("video");
        return template.images != null && template.images.size() > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.section_photos, container, false);
        final CreateVideoInvitationActivity activity = (CreateVideoInvitationActivity) getHostActivity();

        RecyclerView imagesList = rootView.findViewById(R.id.list_view);
        imagesList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        imagesList.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(8.0F, getResources()),
                DisplayUtils.dpToPx(2.0F, getResources())));
        adapter = new ImageFieldAdapter(Glide.with(this), activity.imageItems, activity.templateItem.images,
                position -> activity.pickImage(position));
        imagesList.setAdapter(adapter);
        return rootView;
    }

    /**
     * Shows the picture just picked for the slot.
     */
    void refresh(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Every slot needs a picture; the first empty one gives the message.
     */
    Pair<Boolean, String> validate() {
        CreateVideoInvitationActivity activity = (CreateVideoInvitationActivity) getHostActivity();
        for (int i = 0; i < activity.imageItems.size(); i++) {
            if (TextUtils.isEmpty(activity.imageItems.get(i).localUri)) {
                return new Pair<>(false, "Select the photo. Field Name: " + activity.templateItem.images.get(i).title);
            }
        }
        return new Pair<>(true, "");
    }

    @Override
    public int getStepIconRes() {
        return R.drawable.ic_missing_image;
    }

    @Override
    public String getSectionTitle() {
        return "Photos";
    }
}
