/*
 * Lists the user's invitations with a thumbnail, id, design name, price and status line. Binding
 * picks the thumbnail source by Android version and download state: a MediaStore thumbnail on
 * Android Q and later, the local video file before Q, or else the preview image, which Glide loads
 * while a progress indicator shows. The play icon uses isVideoDownloaded to choose between opening
 * the downloaded video in an external player, handing a fulfilled invitation to the listener, and
 * playing a sample video with a notice. A tap elsewhere on the row goes straight to the listener.
 */
package app.ui.adapters;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.prideren.app.R;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.utilities.TemplateUtils;
import com.prideren.app.widgets.LabelView;

import constants.CategoryTitles;
import com.bumptech.glide.load.engine.GlideException;
import base.BaseFragment;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

public class InvitationAdapter extends RecyclerView.Adapter {

    private final RequestManager glide;
    /**
     * Kept for requireActivity and startActivity in the click handler and for the content resolver
     * during binding, so these calls need the fragment attached.
     */
    private final BaseFragment fragment;
    private final OnInvitationClickListener listener;
    private final ArrayList<InvitationItem> invitations;

    public InvitationAdapter(BaseFragment fragment, ArrayList<InvitationItem> invitations, OnInvitationClickListener listener) {
        this.fragment = fragment;
        this.invitations = invitations;
        this.glide = Glide.with(fragment);
        this.listener = listener;
    }

    /**
     * Returns false when there is no primary video or its localUrl is empty. Otherwise it returns
     * true when a file exists at localUrl. From Android Q on, an empty sharedLocalUri forces
     * false.
     */
    public static boolean isVideoDownloaded(InvitationItem item) {
        if (item.videoPrimary != null && !TextUtils.isEmpty(item.videoPrimary.localUrl)) {
            boolean videoDownloaded = new File(item.videoPrimary.localUrl).exists();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && TextUtils.isEmpty(item.videoPrimary.sharedLocalUri))
                videoDownloaded = false;
            return videoDownloaded;
        } else {
            return false;
        }
    }

    public interface OnInvitationClickListener {
        void onItemClick(int position);
    }

    @NonNull
    @Override
    public InvitationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_invitation_item, parent, false);
        return new InvitationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return invitations.size();
    }

    class InvitationViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, playIcon;
        CircularProgressIndicator progressView;
        LabelView invitationId, designName, invitationPrice, statusLabel;
        View container;

        InvitationViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            progressView = itemView.findViewById(R.id.progress_view);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            playIcon = itemView.findViewById(R.id.play_icon);
            invitationId = itemView.findViewById(R.id.invitation_id);
            designName = itemView.findViewById(R.id.design_name);
            invitationPrice = itemView.findViewById(R.id.invitation_price);
            statusLabel = itemView.findViewById(R.id.invitation_status);

            // Underlined once per holder, not on each bind.
            statusLabel.setPaintFlags(statusLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // The whole row forwards its position to the listener, and that position can be
            // RecyclerView.NO_POSITION during removal.
            itemView.setOnClickListener(v -> listener.onItemClick(getAdapterPosition()));
            playIcon.setOnClickListener(v -> {
                final InvitationItem item = invitations.get(getAdapterPosition());
                // Uses the same test as the static method, so on Android Q and later a file on
                // disk without a sharedLocalUri counts as not downloaded.
                if (isVideoDownloaded(item)) {
                    final Uri videoUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Q on, the shared MediaStore uri is opened directly, and
                        // isVideoDownloaded has already made sure it is not empty.
                        videoUri = Uri.parse(item.videoPrimary.sharedLocalUri);
                    } else {
                        final File videoFile = new File(item.videoPrimary.localUrl);
                        // Before Q the private file is exposed through FileProvider. The authority
                        // must match a declared provider and the file must sit under that
                        // provider's paths, or getUriForFile throws IllegalArgumentException.
                        videoUri = FileProvider.getUriForFile(fragment.requireActivity(), "com.prideren.app.FILE_PROVIDER", videoFile);
                    }
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(videoUri, "video/*");
                    // Without the read grant the receiving player could not open the content uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fragment.startActivity(intent);
                } else if (item.invitationStatus == CategoryTitles.InvitationStatus.FULFILLED.getValue()) {
                    listener.onItemClick(getAdapterPosition());
                } else {
                    // Any other status plays the template's sample video and tells the user why.
                    TemplateUtils.openYouTubeVideo(fragment.requireActivity(), item.sampleId, item.portraitOrientation);
                    Toast.makeText(container.getContext(), "Your Video Invitation is not ready yet. Playing the sample video now.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Each row starts out loading, with the play icon hidden and progress shown; the thumbnail
     * paths below reveal the icon once an image is in place.
     */
    public void bindInvitation(InvitationViewHolder holder, int position) {

        final InvitationItem item = invitations.get(position);

        holder.playIcon.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.VISIBLE);

        // Stays null when the Q path sets a MediaStore thumbnail itself, or when previewImage is
        // null. A null value skips Glide, and in the second case the progress indicator stays on.
        String imageUrl = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (item.videoPrimary != null && !TextUtils.isEmpty(item.videoPrimary.sharedLocalUri)) {
                    final Uri srcUri = Uri.parse(item.videoPrimary.sharedLocalUri);
                    // The last path segment is taken as the MediaStore row id, so a uri ending in
                    // /42 gives id 42; a missing or non-numeric segment throws and falls to the
                    // catch below.
                    final long id = Long.parseLong(srcUri.getLastPathSegment());
                    final Uri contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    // loadThumbnail returns the bitmap synchronously, so this branch fills the
                    // thumbnail without Glide and leaves imageUrl null.
                    final Bitmap bitmap = fragment.requireActivity().getContentResolver().loadThumbnail(
                            contentUri, new Size(512, 384), null);
                    holder.thumbnail.setImageBitmap(bitmap);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                } else {
                    imageUrl = item.previewImage;
                }
            } else {
                if (item.videoPrimary != null && !TextUtils.isEmpty(item.videoPrimary.localUrl)) {
                    final boolean exists = new File(item.videoPrimary.localUrl).exists();
                    if (exists) {
                        // Before Q the video file's own path is given to Glide as the image source
                        // when the file exists; otherwise the preview image is used.
                        imageUrl = item.videoPrimary.localUrl;
                    } else imageUrl = item.previewImage;
                } else {
                    imageUrl = item.previewImage;
                }
            }
        }
        catch (Exception e) {
            // Any failure above, such as a bad id or a thumbnail that cannot be loaded, falls back
            // to the preview image.
            imageUrl = item.previewImage;
            e.printStackTrace();
        }

        // Portrait invitations always use the preview image, overriding every choice above. On Q
        // and later this can follow a MediaStore thumbnail already set, which the Glide load then
        // replaces.
        if (item.portraitOrientation) {
            imageUrl = item.previewImage;
        }

        if (imageUrl != null) {
            // onResourceReady returns false so Glide still places the loaded image into the target
            // itself. onLoadFailed returns true so Glide keeps the missing-image icon set there.
            glide.load(imageUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                            boolean isFirstResource) {
                    holder.thumbnail.setImageResource(R.drawable.ic_missing_image);
                    holder.progressView.setVisibility(View.GONE);
                    return true;
                }
            }).into(holder.thumbnail);
        }

        holder.invitationId.setText(item.invitationId);
        holder.designName.setText(item.templateName);

        // A price of 0 or below shows FREE instead of the price text.
        if (item.totalInvitationPrice > 0) {
            holder.invitationPrice.setText(item.totalInvitationPriceText);
        } else holder.invitationPrice.setText("FREE");

        // PROCESSING and ON_HOLD_INTERNAL share one label, so the internal hold is not shown
        // separately.
        if (item.invitationStatus == CategoryTitles.InvitationStatus.PROCESSING.getValue()
                || item.invitationStatus == CategoryTitles.InvitationStatus.ON_HOLD_INTERNAL.getValue()) {
            holder.statusLabel.setText("Processing");
        } else if (item.invitationStatus == CategoryTitles.InvitationStatus.FULFILLED.getValue()) {
            // This label checks only that the file exists, unlike isVideoDownloaded, which on Q
            // and later also needs sharedLocalUri.
            if (item.videoPrimary != null && !TextUtils.isEmpty(item.videoPrimary.localUrl)) {
                final boolean exists = new File(item.videoPrimary.localUrl).exists();
                if (exists) {
                    holder.statusLabel.setText("Created");
                } else holder.statusLabel.setText("Download Now");
            } else holder.statusLabel.setText("Download Now");

        } else if (item.invitationStatus == CategoryTitles.InvitationStatus.REJECTED.getValue()) {
            holder.statusLabel.setText("Rejected. Contact support.");
        } else if (item.invitationStatus == CategoryTitles.InvitationStatus.ON_HOLD.getValue()) {
            holder.statusLabel.setText("On Hold. Contact support.");
        } else if (item.invitationStatus == CategoryTitles.InvitationStatus.REFUNDED.getValue()) {
            holder.statusLabel.setText("Refunded");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindInvitation((InvitationViewHolder) holder, position);
    }
}
