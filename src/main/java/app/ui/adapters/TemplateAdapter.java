/*
 * Binds each TemplateItem to a card showing its thumbnail, title, category line, tier icon, price
 * block and photo count. Each card is built by inflating the card layout and finding its views
 * once; binding then sets every view for the row's item, because holders are reused across rows. A
 * tap on the card's container passes the row position to the listener, and the preview button
 * opens the item's video. The currency code and the Glide request manager are fixed in the
 * constructor. The app-wide flags showStartingPrice and showOfferPrice are read on every bind.
 */
package app.ui.adapters;

import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.prideren.app.PrideRenApplication;
import com.prideren.app.R;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.models.sub_models.PricingItem;
import com.prideren.app.utilities.PaymentUtils;
import com.prideren.app.utilities.TemplateUtils;
import com.prideren.app.widgets.LabelView;

import base.BaseActivity;

import java.util.ArrayList;

/**
 * Adapter for the template cards of a category list, on the home page's card layout. Prices are
 * shown in the currency selected when the adapter is made. In a regional list every card is of
 * the one regional category, so the card leaves out its category line.
 */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {

    /**
     * Glide.with(activity) ties image loads to the activity's lifecycle.
     */
    private final RequestManager glide;
    private final ArrayList<TemplateItem> templates;
    private final boolean regional;
    private final OnItemClickListener listener;
    private final String currencyCode;

    public TemplateAdapter(BaseActivity activity, ArrayList<TemplateItem> templates, boolean regional, OnItemClickListener listener) {
        this.glide = Glide.with(activity);
        this.templates = templates;
        this.regional = regional;
        this.listener = listener;
        // Read once, so a later change of the selected currency shows only in a newly built
        // adapter.
        this.currencyCode = PaymentUtils.getSelectedCurrencyCode(activity);
    }

    /**
     * Receives the row index of the tapped card.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, videoTypeIcon;
        /**
         * The card has two price layouts: startingPrice and previousPrice carry prefixed text, and
         * the *Amount labels inside pricingContainer carry the bare amounts.
         */
        LabelView title, category, startingPrice, startingPriceAmount, previousPrice, previousPriceAmount, photoCount;
        View photosContainer, pricingContainer;

        TemplateViewHolder(final View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            videoTypeIcon = itemView.findViewById(R.id.video_type);
            title = itemView.findViewById(R.id.title);
            category = itemView.findViewById(R.id.category);
            startingPrice = itemView.findViewById(R.id.invitation_price);
            startingPriceAmount = itemView.findViewById(R.id.invitation_price_1);
            previousPrice = itemView.findViewById(R.id.original_price);
            previousPriceAmount = itemView.findViewById(R.id.original_price_1);
            photoCount = itemView.findViewById(R.id.total_photos);
            photosContainer = itemView.findViewById(R.id.photos_container);
            pricingContainer = itemView.findViewById(R.id.pricing_container);

            // Strike-through is set once per holder, because the paint flags stay on the view
            // across rebinds.
            previousPrice.setPaintFlags(previousPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            previousPriceAmount.setPaintFlags(previousPriceAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // The position is read at tap time, not bind time, so it follows the row if items
            // move.
            itemView.findViewById(R.id.container).setOnClickListener(v -> listener.onItemClick(getBindingAdapterPosition()));
            itemView.findViewById(R.id.preview).setOnClickListener(v -> {
                TemplateItem item = templates.get(getBindingAdapterPosition());
                // Plays the item's video with its id and orientation.
                TemplateUtils.openYouTubeVideo(itemView.getContext(), item.videoId, item.portraitOrientation);
            });
        }
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_homepage_category_item, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        TemplateItem item = templates.get(position);

        // Glide replaces any earlier load into this reused ImageView.
        glide.load(item.thumbnail).into(holder.thumbnail);
        holder.title.setText(item.title);

        // Both branches set visibility, because a recycled holder may carry the other state.
        if (regional) {
            holder.category.setVisibility(View.GONE);
        } else {
            holder.category.setVisibility(View.VISIBLE);
            holder.category.setText(TemplateUtils.templateCategoryLabel(item));
        }

        // A pro item gets the pro icon even if it is also marked elite. Neither flag hides the
        // icon.
        if (item.isProVersion) {
            holder.videoTypeIcon.setVisibility(View.VISIBLE);
            holder.videoTypeIcon.setImageResource(R.drawable.ic_pro_accent);
        } else if (item.isEliteVersion) {
            holder.videoTypeIcon.setVisibility(View.VISIBLE);
            holder.videoTypeIcon.setImageResource(R.drawable.ic_elite_accent);
        } else holder.videoTypeIcon.setVisibility(View.GONE);

        // The price and the struck original price follow the same rules as the home page cards.
        holder.previousPrice.setVisibility(View.GONE);
        // Both struck prices start hidden, so a recycled card never keeps another item's discount;
        // only the discount path below shows them again.
        holder.previousPriceAmount.setVisibility(View.GONE);
        if (item.freeTemplate) {
            holder.startingPrice.setText(Html.fromHtml("<b>FREE</b>"));
            holder.startingPriceAmount.setText(Html.fromHtml("<b>FREE</b>"));
        } else {
            // Looks up the item's pricing in the adapter's currency. With no match, the card reads
            // "Contact for Price.".
            PricingItem.CurrencyItem currencyItem = PaymentUtils.findCurrencyItem(item.pricingId, currencyCode);
            if (currencyItem != null) {
                // The first resolution is taken as the lowest price, hence "Starts at".
                PricingItem.CurrencyItem.ResolutionItem baseResolution = currencyItem.resolutionItems.get(0);
                String offerPrice = PaymentUtils.formatPrice(baseResolution.offerPrice, currencyCode);
                holder.startingPrice.setText(Html.fromHtml("Starts at <strong>" + offerPrice + "</strong>"));
                holder.startingPriceAmount.setText(Html.fromHtml("<strong>" + offerPrice + "</strong>"));
                // The original price appears only if it is positive and the app-wide
                // showOfferPrice flag is on.
                if (baseResolution.originalPrice > 0 && PrideRenApplication.showOfferPrice) {
                    String originalPrice = PaymentUtils.formatPrice(baseResolution.originalPrice, currencyCode);
                    holder.previousPrice.setVisibility(View.VISIBLE);
                    holder.previousPriceAmount.setVisibility(View.VISIBLE);
                    holder.previousPrice.setText(Html.fromHtml("Previously <strong>" + originalPrice + "</strong>"));
                    // The bare amount gets plain text; its strike-through comes from the paint
                    // flag.
                    holder.previousPriceAmount.setText(originalPrice);
                }
            } else {
                holder.startingPrice.setText("Contact for Price.");
                holder.startingPriceAmount.setText("Contact for Price.");
            }
        }

        // The count comes from the images list when it has entries and from totalPhotos otherwise.
        // For example, with images null and totalPhotos 5 it shows 5; with three images it shows 3
        // whatever totalPhotos holds.
        int photos = (item.images == null || item.images.size() == 0) ? item.totalPhotos : item.images.size();
        // A count of zero hides the whole photo line.
        holder.photosContainer.setVisibility(photos == 0 ? View.GONE : View.VISIBLE);
        holder.photoCount.setText(String.valueOf(photos));

        // This runs after the price block and overrides its visibility. With showStartingPrice
        // off, the prefixed lines are hidden, including a previousPrice the discount path just
        // showed, and only pricingContainer's amounts remain.
        if (PrideRenApplication.showStartingPrice) {
            holder.pricingContainer.setVisibility(View.GONE);
            holder.startingPrice.setVisibility(View.VISIBLE);
        } else {
            holder.pricingContainer.setVisibility(View.VISIBLE);
            holder.startingPrice.setVisibility(View.GONE);
            holder.previousPrice.setVisibility(View.GONE);
        }
    }
}
