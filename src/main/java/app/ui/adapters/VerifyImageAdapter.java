/*
 * Shows a read-only list of image tiles, each sized by the aspect ratio stored on the ImageItem
 * itself and labelled with its hint; rows have no click handling.
 */
package app.ui.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.prideren.app.R;
import com.prideren.app.models.sub_models.ImageItem;
import com.prideren.app.widgets.TitleView;

import java.util.ArrayList;

public class VerifyImageAdapter extends RecyclerView.Adapter {

    private final ArrayList<ImageItem> items;
    /**
     * Supplied by the caller, which decides the lifecycle its loads follow.
     */
    private final RequestManager glide;

    public VerifyImageAdapter(RequestManager glide, ArrayList<ImageItem> items) {
        this.items = items;
        this.glide = glide;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public VerifyImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_verify_image_item, parent, false);
        return new VerifyImageViewHolder(view);
    }

    /**
     * Static because it needs no adapter state, unlike the holders that call a listener.
     */
    static class VerifyImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TitleView imageHint;
        View container;

        VerifyImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            container = itemView.findViewById(R.id.container);
            imageHint = itemView.findViewById(R.id.image_hint);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindVerifyImage((VerifyImageViewHolder) holder, position);
    }

    public void bindVerifyImage(VerifyImageViewHolder holder, int position) {

        final ImageItem item = items.get(position);
        final ConstraintLayout.LayoutParams imageLp = (ConstraintLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        // Gives a ConstraintLayout ratio such as 16:9 for aspectRatioX 16 and aspectRatioY 9, and
        // setLayoutParams applies it to the view.
        imageLp.dimensionRatio = item.aspectRatioX + ":" + item.aspectRatioY;
        holder.thumbnail.setLayoutParams(imageLp);

        holder.imageHint.setText(item.hint);

        // A non-empty localUri decides that the tile is shown, and the picture is then loaded from
        // firebaseUri.
        if (!TextUtils.isEmpty(item.localUri)) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            glide.load(item.firebaseUri).into(holder.thumbnail);
        } else {
            // INVISIBLE keeps the sized space of an image slot that has no content.
            holder.thumbnail.setVisibility(View.INVISIBLE);
        }
    }
}
