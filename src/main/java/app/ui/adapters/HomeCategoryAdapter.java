/*
 * Shows template cards on the home screen in a RecyclerView, with a Glide-loaded thumbnail, title,
 * category label, pro or elite badge, price and photo count for each row. Prices come from
 * PaymentUtils, using the template's pricingId and the adapter's single currency code. Two global
 * flags on PrideRenApplication decide whether the offer price and the starting-price line appear.
 * A tap on the card passes the row position to the caller's listener, while the preview button
 * opens the template's video through TemplateUtils without involving the listener.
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
import com.prideren.app.R;
import com.prideren.app.PrideRenApplication;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.models.sub_models.PricingItem;
import com.prideren.app.utilities.PaymentUtils;
import com.prideren.app.utilities.TemplateUtils;
import com.prideren.app.widgets.LabelView;

import base.BaseFragment;

import java.util.ArrayList;

public class HomeCategoryAdapter extends RecyclerView.Adapter {

    /**
     * Glide.with binds this to the fragment's lifecycle, so loads for these rows stop with the
     * fragment.
     */
    private final RequestManager glide;
    private final OnCategoryClickListener listener;
    /**
     * Held by reference and read at bind time, so the owner must call a matching notify method
     * after changing it before rows reflect the change.
     */
    private final ArrayList<TemplateItem> templates;
    /**
     * Used for every row, both to look up the pricing entry and to format prices.
     */
    private final String currencyCode;

    public HomeCategoryAdapter(BaseFragment fragment, ArrayList<TemplateItem> templates, String currencyCode, OnCategoryClickListener listener) {
        this.templates = templates;
        this.glide = Glide.with(fragment);
        this.listener = listener;
        this.currencyCode = currencyCode;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_homepage_category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, videoTypeIcon;
        LabelView previousPrice, previousPriceAmount, startingPriceAmount, title, category, startingPrice, photoCount;
        View container, photosContainer, pricingContainer;

        CategoryViewHolder(final View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);

            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            category = itemView.findViewById(R.id.category);
            previousPrice = itemView.findViewById(R.id.original_price);
            startingPrice = itemView.findViewById(R.id.invitation_price);
            previousPriceAmount = itemView.findViewById(R.id.original_price_1);
            startingPriceAmount = itemView.findViewById(R.id.invitation_price_1);

            photoCount = itemView.findViewById(R.id.total_photos);
            photosContainer = itemView.findViewById(R.id.photos_container);

            pricingContainer = itemView.findViewById(R.id.pricing_container);
            videoTypeIcon = itemView.findViewById(R.id.video_type);

            // Strike-through is applied once per holder here, not on each bind, so the old price
            // always renders crossed out.
            previousPrice.setPaintFlags(previousPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            previousPriceAmount.setPaintFlags(previousPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // getAdapterPosition can return RecyclerView.NO_POSITION while the row is being
            // removed or before layout, and that value goes to the listener unchanged.
            container.setOnClickListener(v -> listener.onItemClick(getAdapterPosition()));

            itemView.findViewById(R.id.preview).setOnClickListener(v -> {

                // Reads videoId and portraitOrientation from the template at the current position
                // when tapped, not at bind time.
                TemplateUtils.openYouTubeVideo(itemView.getContext(),
                        templates.get(getAdapterPosition()).videoId, templates.get(getAdapterPosition()).portraitOrientation);
            });
        }
    }

    public interface OnCategoryClickListener {
        void onItemClick(int position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    /**
     * Sets each view from scratch because holders are reused, so any view left untouched here
     * would keep the previous row's state.
     */
    public void bindCategory(CategoryViewHolder holder, int position) {

        final TemplateItem item = templates.get(position);

        glide.load(item.thumbnail).into(holder.thumbnail);
        holder.title.setText(item.title);

        holder.category.setVisibility(View.VISIBLE);
        holder.category.setText(TemplateUtils.templateCategoryLabel(item));

        // isProVersion wins when both flags are set; with neither set, the badge is removed from
        // layout with GONE.
        if (item.isProVersion) {
            holder.videoTypeIcon.setVisibility(View.VISIBLE);
            holder.videoTypeIcon.setImageResource(R.drawable.ic_pro_accent);
        } else if (item.isEliteVersion) {
            holder.videoTypeIcon.setVisibility(View.VISIBLE);
            holder.videoTypeIcon.setImageResource(R.drawable.ic_elite_accent);
        } else holder.videoTypeIcon.setVisibility(View.GONE);

        // The old-price views show only when the branch below sets them for this row.
        holder.previousPrice.setVisibility(View.GONE);
        holder.previousPriceAmount.setVisibility(View.GONE);
        if (!item.freeTemplate) {
            // A null result means there is no price in this currency, which leads to the contact
            // text instead of an amount.
            final PricingItem.CurrencyItem currencyItem = PaymentUtils.findCurrencyItem(item.pricingId, currencyCode);
            if (currencyItem != null) {
                // Only the first resolution entry serves as the base price, so resolutionItems
                // must hold at least one entry whenever a currency item is found.
                final PricingItem.CurrencyItem.ResolutionItem baseResolution = currencyItem.resolutionItems.get(0);
                holder.startingPrice.setText(Html.fromHtml("Starts at <strong>" + PaymentUtils.formatPrice(baseResolution.offerPrice, currencyCode) + "</strong>"));
                holder.startingPriceAmount.setText(Html.fromHtml("<strong>" + PaymentUtils.formatPrice(baseResolution.offerPrice, currencyCode) + "</strong>"));
                // Both conditions are needed: with originalPrice 0 or showOfferPrice false the old
                // price stays hidden, so a zero original price never shows struck out.
                if (baseResolution.originalPrice > 0 && PrideRenApplication.showOfferPrice) {
                    holder.previousPrice.setVisibility(View.VISIBLE);
                    holder.previousPriceAmount.setVisibility(View.VISIBLE);
                    holder.previousPrice.setText(Html.fromHtml("Previously <strong>" + PaymentUtils.formatPrice(baseResolution.originalPrice, currencyCode) + "</strong>"));
                    holder.previousPriceAmount.setText(Html.fromHtml(PaymentUtils.formatPrice(baseResolution.originalPrice, currencyCode)));
                } else {
                    holder.previousPrice.setVisibility(View.GONE);
                    holder.previousPriceAmount.setVisibility(View.GONE);
                }
            } else {
                holder.startingPrice.setText("Contact for Price.");
                holder.startingPriceAmount.setText("Contact for Price.");
            }

        } else {
            // Free templates skip the pricing lookup altogether.
            holder.startingPrice.setText(Html.fromHtml("<b>FREE</b>"));
            holder.startingPriceAmount.setText(Html.fromHtml("<b>FREE</b>"));
        }

        // A non-empty images list takes precedence over totalPhotos. Images of size 2 show 2
        // whatever totalPhotos says, while with no images a totalPhotos of 3 shows 3 and a
        // totalPhotos of 0 hides the photo badge.
        if (item.images == null || item.images.size() == 0) {
            if (item.totalPhotos == 0) {
                holder.photosContainer.setVisibility(View.GONE);
            } else {
                holder.photosContainer.setVisibility(View.VISIBLE);
                holder.photoCount.setText(String.valueOf(item.totalPhotos));
            }
        } else {
            holder.photosContainer.setVisibility(View.VISIBLE);
            holder.photoCount.setText(String.valueOf(item.images.size()));
        }

        // This block runs last on purpose. It overrides the startingPrice visibility, and hides
        // previousPrice with the pricing container, so it must stay after the pricing branch
        // above. With the starting price shown, previousPrice follows the old-price rule there.
        if (PrideRenApplication.showStartingPrice) {
            holder.pricingContainer.setVisibility(View.GONE);
            holder.startingPrice.setVisibility(View.VISIBLE);
            holder.previousPrice.setVisibility(holder.previousPriceAmount.getVisibility());
        } else {
            holder.pricingContainer.setVisibility(View.VISIBLE);
            holder.startingPrice.setVisibility(View.GONE);
            holder.previousPrice.setVisibility(View.GONE);
        }
    }
}
