/*
 * Shows one tile per image slot, each sized to the aspect ratio of its slot definition, with the
 * slot's hint text and the locally chosen image if there is one. items and imageFields are
 * parallel lists read at the same position. The row count comes from items, so imageFields must be
 * at least as long as items. Tapping a tile passes its position to the caller's listener.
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
import com.prideren.app.models.dynamic.ImageFieldItem;
import com.prideren.app.models.sub_models.ImageItem;
import com.prideren.app.widgets.TitleView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

public class ImageFieldAdapter extends RecyclerView.Adapter {

    private final ArrayList<ImageItem> items;
    private final OnImageClickListener listener;
    /**
     * Supplied by the caller, so the lifecycle its loads follow is decided outside this adapter.
     */
    private final RequestManager glide;
    private final ArrayList<ImageFieldItem> imageFields;

    public ImageFieldAdapter(RequestManager glide, ArrayList<ImageItem> items, ArrayList<ImageFieldItem> imageFields, OnImageClickListener listener) {
        this.items = items;
        this.imageFields = imageFields;
        this.glide = glide;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ImageFieldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image_item, parent, false);
        return new ImageFieldViewHolder(view);
    }

    public interface OnImageClickListener {
        void onItemClick(int position);
    }

    class ImageFieldViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View container;
        TitleView imageHint;

        ImageFieldViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            container = itemView.findViewById(R.id.container);
            imageHint = itemView.findViewById(R.id.image_hint);

            // The position can be RecyclerView.NO_POSITION during removal or before layout.
            container.setOnClickListener(v -> listener.onItemClick(getAdapterPosition()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindImageField((ImageFieldViewHolder) holder, position);
    }

    public void bindImageField(ImageFieldViewHolder holder, int position) {

        final ImageItem item = items.get(position);
        final ImageFieldItem field = imageFields.get(position);

        final ConstraintLayout.LayoutParams imageLp = (ConstraintLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        // Builds a ConstraintLayout ratio string, so aspectRatioX 4 and aspectRatioY 3 give 4:3;
        // setLayoutParams is what makes the view pick up the change.
        imageLp.dimensionRatio = field.aspectRatioX + ":" + field.aspectRatioY;
        holder.thumbnail.setLayoutParams(imageLp);

        holder.imageHint.setText(item.hint);

        // An empty or null localUri means the slot has no image yet.
        if (!TextUtils.isEmpty(item.localUri)) {
            holder.thumbnail.setVisibility(View.VISIBLE);

            // A time-based signature keeps the cache from showing an older image for the same uri
            final RequestOptions requestOptions = new RequestOptions().signature(new ObjectKey(System.currentTimeMillis()));
            glide.load(item.localUri).apply(requestOptions).into(holder.thumbnail);

        } else {
            // INVISIBLE rather than GONE keeps the tile's sized space, so the hint still sits in a
            // correctly proportioned row.
            holder.thumbnail.setVisibility(View.INVISIBLE);
        }
    }
}
